/*
 * Writes pay-bill operations back to a cas_transferapply source bill. Save, submit and pay all run
 * one validation, which requires billstatus C and a false invalidflag on the source bill. The
 * currency comes from payeecurrency, and the entry amount comes from e_payeeamount on the matched
 * entry. The locked amount is taken from every other pay bill on the same entry whose billstatus is
 * neither G nor F. Renote and chargeback are not overridden here.
 */
package kd.tmc.fca.mservice.paywriteback;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.paywriteback.AbstractPayBillWriteBackService;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;

public class TransferApplyPayBillWriteBackService extends AbstractPayBillWriteBackService {

	private final static Log LOGGER = LogFactory.getLog(TransferApplyPayBillWriteBackService.class);

	@Override
	protected void doSaveValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
		LOGGER.info("doSaveValidateExecute begin");
		// The base checks run first, so their failures are raised before the source-bill status
		// checks below.
		super.doSaveValidateExecute(param, sourceBill);
		// The source entity's display name in the current locale is used in both messages.
		// billstatus and invalidflag come from the fields loaded by getSourceBill.
		String entityName = sourceBill.getDataEntityType().getDisplayName().getLocaleValue();
		if(!"C".equals(sourceBill.getString("billstatus"))) {
			throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”单据的源单“%2$s”付款状态应等于已审核。", "TransferApplyPayBillWriteBackService_0", "tmc-fca-mservice", new Object[0]), entityName, sourceBill.getString("billno")));
		}

		if(sourceBill.getBoolean("invalidflag")) {
			throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”单据的源单“%2$s”已作废。", "TransferApplyPayBillWriteBackService_1", "tmc-fca-mservice", new Object[0]), entityName, sourceBill.getString("billno")));
		}
	}

	@Override
	protected void doSubmitValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
		// Submit repeats the save checks, so a source bill whose status changed or that was voided
		// after save is still rejected.
		doSaveValidateExecute(param, sourceBill);
	}

	@Override
	protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
		// Pay applies the same checks again at payment time.
		doSaveValidateExecute(param, sourceBill);
	}

	@Override
	protected DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo) {
		// billstatus and invalidflag are loaded for the validation above; payeecurrency and the
		// entry payee amount feed the methods below.
		return TmcDataServiceHelper.loadSingle(payBillInfo.getSourceBillId(),"cas_transferapply", "id, billno, billstatus, invalidflag, payeecurrency, cas_transferapply_entry.e_payeeamount");
	}

	@Override
	protected Long getSourceBillCurrencyId(DynamicObject sourceBill) {
		return sourceBill.getDynamicObject("payeecurrency").getLong("id");
	}

	@Override
	protected BigDecimal getSourceBillPayAmount(DynamicObject dynamicObject) {
		return null;
	}

	@Override
	protected BigDecimal getSourceBillPayAmount(PayBillWriteBackParam param, DynamicObject sourceBill) {
		DynamicObjectCollection entries = sourceBill.getDynamicObjectCollection("cas_transferapply_entry");
		// Takes the first entry whose primary key equals the source entry id and returns its
		// e_payeeamount. Example: entries 5 and 6 with source entry id 7 give zero.
		Optional<DynamicObject> entry = entries.stream().filter(e -> Objects.equals(e.getPkValue(), param.getPayBill().getSourceBillEntryId())).findFirst();
		if(entry.isPresent()){
			return entry.get().getBigDecimal("e_payeeamount");
		}
		return BigDecimal.ZERO;
	}

	@Override
	protected BigDecimal getSourceBillLockPayAmount(PayBillWriteBackParam param, DynamicObject sourceBill) {
		// entry.e_actamt of other pay bill rows on the same source entry are summed, leaving out
		// billstatus G and F and the current pay bill. Example: other rows of 400 and 100 give 500.
		QFilter filter =  new QFilter("entry.e_sourcebillentryid", "=", param.getPayBill().getSourceBillEntryId());
		filter = filter.and("id", "<>", param.getPayBill().getPayBillId());
		filter = filter.and("billstatus", "not in", Arrays.asList("G", "F"));
		DynamicObjectCollection paybills = QueryServiceHelper.query("cas_paybill", "entry.e_actamt", filter.toArray());
		return paybills.stream().map(p -> p.getBigDecimal("entry.e_actamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
	}

}

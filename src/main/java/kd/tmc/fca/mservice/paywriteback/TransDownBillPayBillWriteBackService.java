/*
 * Writes pay-bill operations back to a fca_transdownbill source bill. getSourceBill loads only the
 * fields the other methods read. The currency, the matched entry's amount and the amount held by
 * other pay bills are all derived from that bill and from existing cas_paybill rows. Every lookup
 * is keyed on the source-bill entry id carried by the PayBillWriteBackParam. Save, submit and pay
 * add no checks, while renote and chargeback are always refused.
 */
package kd.tmc.fca.mservice.paywriteback;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.paywriteback.AbstractPayBillWriteBackService;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackOperateEnum;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;

public class TransDownBillPayBillWriteBackService extends AbstractPayBillWriteBackService {

	/**
	 * Save, submit and pay are overridden with empty bodies, so none of these steps adds a
	 * source-bill check for this bill type at this level.
	 */
	@Override
	protected void doSaveValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
	}

	@Override
	protected void doSubmitValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {

	}

	@Override
	protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {

	}

	@Override
	protected void doRenoteValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
		// Always throws, so a pay bill generated from this source can never be renoted; the
		// message is filled with the operation name from the enum and the display name from
		// getEntityName.
		throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”失败：“%2$s”单据生成的付款单，不支持退票。", "TransDownBillPayBillWriteBackService_0", "tmc-fca-mservice", new Object[0]), PayBillWriteBackOperateEnum.RENOTE.getName(), getEntityName(param, sourceBill)));
	}

	@Override
	protected void doChargeBackValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
		// Chargeback is refused the same way as renote, with its own resource key and operation
		// name.
		throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”失败：“%2$s”单据生成的付款单，不支持退单。", "TransDownBillPayBillWriteBackService_1", "tmc-fca-mservice", new Object[0]), PayBillWriteBackOperateEnum.CHARGEBACK.getName(), getEntityName(param, sourceBill)));
	}

	@Override
	protected DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo) {
		// Only id, billno, currency and entrys.transamt are loaded; any field newly read by the
		// methods below must be added to this list.
		return TmcDataServiceHelper.loadSingle(payBillInfo.getSourceBillId(),"fca_transdownbill", "id, billno, currency, entrys.transamt");
	}

	@Override
	protected Long getSourceBillCurrencyId(DynamicObject sourceBill) {
		return sourceBill.getDynamicObject("currency").getLong("id");
	}

	@Override
	protected BigDecimal getSourceBillPayAmount(DynamicObject dynamicObject) {
		return null;
	}

	@Override
	protected BigDecimal getSourceBillPayAmount(PayBillWriteBackParam param, DynamicObject sourceBill) {
		DynamicObjectCollection entries = sourceBill.getDynamicObjectCollection("entrys");
		// Takes the first entry whose primary key equals the pay bill's source entry id. Example:
		// entries 101 (transamt 500) and 102 (transamt 300) with source entry id 102 give 300; an
		// id matching no entry gives zero.
		Optional<DynamicObject> entry = entries.stream().filter(e -> Objects.equals(e.getPkValue(), param.getPayBill().getSourceBillEntryId())).findFirst();
		if(entry.isPresent()){
			return entry.get().getBigDecimal("transamt");
		}
		return BigDecimal.ZERO;
	}

	@Override
	protected BigDecimal getSourceBillLockPayAmount(PayBillWriteBackParam param, DynamicObject sourceBill) {
		// Sums entry.e_actamt over the cas_paybill rows that point to the same source entry and
		// whose billstatus is neither G nor F. The current pay bill is excluded by id, so its own
		// amount is never counted as locked. Example: two such rows of 200 and 150 give 350; no
		// rows give zero.
		QFilter filter = new QFilter("billstatus", "not in", Arrays.asList("G", "F"));
		QFilter sourceFilter = new QFilter("entry.e_sourcebillentryid", "=", param.getPayBill().getSourceBillEntryId());
		filter = filter.and(sourceFilter);
		filter = filter.and("id", "<>", param.getPayBill().getPayBillId());
		DynamicObjectCollection paybills = QueryServiceHelper.query("cas_paybill", "entry.e_actamt", filter.toArray());
		return paybills.stream().map(p -> p.getBigDecimal("entry.e_actamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	private String getEntityName(PayBillWriteBackParam param, DynamicObject sourceBill) {
		IDataEntityType dataEntityType;
		// Uses the loaded bill's own entity type unless the bill is null or its type is named
		// PlainObject; in that case the type is looked up in metadata by the source bill number.
		if (sourceBill != null && !sourceBill.getDataEntityType().getName().equals("PlainObject")) {
			dataEntityType = sourceBill.getDataEntityType();
		} else {
			dataEntityType = MetadataServiceHelper.getDataEntityType(param.getPayBill().getSourceBillNumber());
		}

		return dataEntityType.getDisplayName().toString();
	}
}

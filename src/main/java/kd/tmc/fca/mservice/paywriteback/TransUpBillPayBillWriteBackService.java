/*
 * Writes pay-bill operations back to a fca_transupbill source bill, mirroring the transfer-down
 * service field for field. getSourceBill loads the bill with just the currency and entry amounts.
 * The entry amount and the locked amount are both matched on the source-bill entry id from the
 * PayBillWriteBackParam. Save, submit and pay perform no checks here, and renote and chargeback
 * always throw.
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

public class TransUpBillPayBillWriteBackService extends AbstractPayBillWriteBackService {

	/**
	 * Empty overrides for save, submit and pay mean this bill type contributes no source-bill
	 * validation to those operations.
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
		// Unconditional refusal: renote is never allowed, and the message names the operation and
		// the source entity's display name.
		throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”失败：“%2$s”单据生成的付款单，不支持退票。", "TransUpBillPayBillWriteBackService_0", "tmc-fca-mservice", new Object[0]), PayBillWriteBackOperateEnum.RENOTE.getName(), getEntityName(param, sourceBill)));
	}

	@Override
	protected void doChargeBackValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
		// Chargeback is refused unconditionally in the same way, under a separate resource key.
		throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”失败：“%2$s”单据生成的付款单，不支持退单。", "TransUpBillPayBillWriteBackService_1", "tmc-fca-mservice", new Object[0]), PayBillWriteBackOperateEnum.CHARGEBACK.getName(), getEntityName(param, sourceBill)));
	}

	@Override
	protected DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo) {
		// The field list covers exactly what the methods below read: currency for
		// getSourceBillCurrencyId and entrys.transamt for the entry amount.
		return TmcDataServiceHelper.loadSingle(payBillInfo.getSourceBillId(),"fca_transupbill", "id, billno, currency, entrys.transamt");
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
		// Picks the first entry whose primary key matches the source entry id and returns its
		// transamt. Example: entries 11 (transamt 80) and 12 (transamt 20) with id 11 give 80; no
		// match returns zero.
		Optional<DynamicObject> entry = entries.stream().filter(e -> Objects.equals(e.getPkValue(), param.getPayBill().getSourceBillEntryId())).findFirst();
		if(entry.isPresent()){
			return entry.get().getBigDecimal("transamt");
		}
		return BigDecimal.ZERO;
	}

	@Override
	protected BigDecimal getSourceBillLockPayAmount(PayBillWriteBackParam param, DynamicObject sourceBill) {
		// Adds up entry.e_actamt of the cas_paybill rows on the same source entry, skipping
		// billstatus G and F and the current pay bill's own id. Example: rows of 60 and 40 give
		// 100, and an empty result gives zero.
		QFilter filter = new QFilter("billstatus", "not in", Arrays.asList("G", "F"));
		QFilter sourceFilter = new QFilter("entry.e_sourcebillentryid", "=", param.getPayBill().getSourceBillEntryId());
		filter = filter.and(sourceFilter);
		filter = filter.and("id", "<>", param.getPayBill().getPayBillId());
		DynamicObjectCollection paybills = QueryServiceHelper.query("cas_paybill", "entry.e_actamt", filter.toArray());
		return paybills.stream().map(p -> p.getBigDecimal("entry.e_actamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	private String getEntityName(PayBillWriteBackParam param, DynamicObject sourceBill) {
		IDataEntityType dataEntityType;
		// Falls back to a metadata lookup by the source bill number when the bill is null or its
		// entity type is PlainObject; otherwise the bill's own type supplies the display name.
		if (sourceBill != null && !sourceBill.getDataEntityType().getName().equals("PlainObject")) {
			dataEntityType = sourceBill.getDataEntityType();
		} else {
			dataEntityType = MetadataServiceHelper.getDataEntityType(param.getPayBill().getSourceBillNumber());
		}

		return dataEntityType.getDisplayName().toString();
	}
}

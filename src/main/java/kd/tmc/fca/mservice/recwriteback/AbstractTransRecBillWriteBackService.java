/*
 * Gives the inherited receipt write-back flow its source-bill lookups for transfer bills, with
 * subclasses naming only the source entity through getSrcEntityName. getSourceBill loads the
 * receipt's source bill once, and the currency and amount getters read only the fields it loaded.
 * The locked amount comes instead from a query: it sums e_actamt across other cas_recbill records
 * that point at the same source bill and entry and whose billstatus is not "G".
 */
package kd.tmc.fca.mservice.recwriteback;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;

abstract class AbstractTransRecBillWriteBackService extends AbstractRecBillWriteBackService {

    /**
     * Makes no change to writeBackParams.
     */
    @Override
    protected void mergeBySourceBillId(List<RecBillWriteBackParam> writeBackParams) {

    }

    @Override
    protected DynamicObject getSourceBill(RecBillWriteBackParam param) {
        // Only these four fields are loaded; any new field read from sourceBill in the methods
        // below must be added to this list.
        return TmcDataServiceHelper.loadSingle(
                param.getRecBill().getSourceBillId(),
                getSrcEntityName(),
                "id, billno, currency, entrys.transamt");
    }

    @Override
    protected Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill) {
        return sourceBill.getDynamicObject("currency").getLong("id");
    }

    @Override
    protected BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill) {
        DynamicObjectCollection entries = sourceBill.getDynamicObjectCollection("entrys");
        // The first entry whose primary key equals the receipt's source entry id wins; later
        // entries with the same key are ignored.
        Optional<DynamicObject> entry = entries.stream()
                .filter(e -> Objects.equals(e.getPkValue(), param.getRecBill().getSourceBillEntryId())).findFirst();
        if(entry.isPresent()){
            return entry.get().getBigDecimal("transamt");
        }
        // A receipt whose source entry id matches no entry gets zero rather than an error.
        return BigDecimal.ZERO;
    }

    @Override
    protected BigDecimal getSourceBillLockRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill) {
        QFilter filter = new QFilter("sourcebillid", "=", sourceBill.get("id"));
        filter = filter.and("billstatus", "!=", "G");
        QFilter sourceFilter = new QFilter("entry.e_sourcebillentryid", "=", param.getRecBill().getSourceBillEntryId());
        filter = filter.and(sourceFilter);
        // Excluding the receipt being written back keeps its own amount out of the locked total.
        filter = filter.and("id", "<>", param.getRecBill().getRecBillId());
        DynamicObjectCollection recbills = QueryServiceHelper.query("cas_recbill", "entry.e_actamt", filter.toArray());

        // An empty result yields zero; two other receipts at 100 and 50 yield 150.
        return recbills.stream().map(p -> p.getBigDecimal("entry.e_actamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    protected abstract String getSrcEntityName();
}

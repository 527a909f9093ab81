/*
 * Stand-in for the treasury base framework's receipt write-back service, which the host calls
 * through validate with the receipts drawn from the subclass's source entity.
 */
package kd.tmc.fbp.service.recwriteback;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public abstract class AbstractRecBillWriteBackService {

    public void validate(List<RecBillWriteBackParam> writeBackParams) {
        mergeBySourceBillId(writeBackParams);
        for (RecBillWriteBackParam param : writeBackParams) {
            RecBillWriteBackParam.RecBillInfo recBill = param.getRecBill();
            DynamicObject sourceBill = getSourceBill(param);
            if (sourceBill == null) {
                throw new KDBizException("收款失败：收款单的源单不存在。");
            }
            if (!Objects.equals(recBill.getCurrencyId(), getSourceBillCurrencyId(param, sourceBill))) {
                throw new KDBizException("收款失败：收款单币别与源单币别不一致。");
            }
            BigDecimal receivable = getSourceBillRecAmount(param, sourceBill);
            BigDecimal locked = getSourceBillLockRecAmount(param, sourceBill);
            if (recBill.getAmount().add(locked).compareTo(receivable) > 0) {
                throw new KDBizException(String.format("收款失败：收款金额%1$s加已占用金额%2$s超过源单金额%3$s。",
                        recBill.getAmount(), locked, receivable));
            }
        }
    }

    protected abstract void mergeBySourceBillId(List<RecBillWriteBackParam> writeBackParams);

    protected abstract DynamicObject getSourceBill(RecBillWriteBackParam param);

    protected abstract Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill);

    protected abstract BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill);

    protected abstract BigDecimal getSourceBillLockRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill);
}

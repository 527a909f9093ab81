/*
 * Stand-in for the treasury base framework's pay-bill write-back service, which the host calls
 * through validate for each operation on a pay bill drawn from the subclass's source entity.
 */
package kd.tmc.fbp.service.paywriteback;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public abstract class AbstractPayBillWriteBackService {

    public void validate(PayBillWriteBackParam param) {
        DynamicObject sourceBill = getSourceBill(param.getPayBill());
        switch (param.getOperate()) {
            case RENOTE:
                doRenoteValidateExecute(param, sourceBill);
                return;
            case CHARGEBACK:
                doChargeBackValidateExecute(param, sourceBill);
                return;
            default:
                break;
        }
        String operate = param.getOperate().getName();
        PayBillWriteBackParam.PayBillInfo payBill = param.getPayBill();
        if (sourceBill == null) {
            throw new KDBizException(String.format("“%1$s”失败：付款单的源单不存在。", operate));
        }
        if (!Objects.equals(payBill.getCurrencyId(), getSourceBillCurrencyId(sourceBill))) {
            throw new KDBizException(String.format("“%1$s”失败：付款单币别与源单币别不一致。", operate));
        }
        BigDecimal payable = getSourceBillPayAmount(param, sourceBill);
        BigDecimal locked = getSourceBillLockPayAmount(param, sourceBill);
        if (payBill.getAmount().add(locked).compareTo(payable) > 0) {
            throw new KDBizException(String.format("“%1$s”失败：付款金额%2$s加已占用金额%3$s超过源单金额%4$s。",
                    operate, payBill.getAmount(), locked, payable));
        }
        switch (param.getOperate()) {
            case SAVE:
                doSaveValidateExecute(param, sourceBill);
                break;
            case SUBMIT:
                doSubmitValidateExecute(param, sourceBill);
                break;
            default:
                doPayValidateExecute(param, sourceBill);
        }
    }

    protected void doSaveValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doSubmitValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doRenoteValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doChargeBackValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected abstract DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo);

    protected abstract Long getSourceBillCurrencyId(DynamicObject sourceBill);

    /** Not called by this flow; validate uses the form that also takes the parameter. */
    protected abstract BigDecimal getSourceBillPayAmount(DynamicObject sourceBill);

    protected abstract BigDecimal getSourceBillPayAmount(PayBillWriteBackParam param, DynamicObject sourceBill);

    protected abstract BigDecimal getSourceBillLockPayAmount(PayBillWriteBackParam param, DynamicObject sourceBill);
}

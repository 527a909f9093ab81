/*
 * Stand-in for the treasury base framework's pay-bill write-back parameter: the operation and the
 * pay bill it is done on.
 */
package kd.tmc.fbp.service.paywriteback;

import java.math.BigDecimal;

public class PayBillWriteBackParam {

    private final PayBillWriteBackOperateEnum operate;
    private final PayBillInfo payBill;

    public PayBillWriteBackParam(PayBillWriteBackOperateEnum operate, PayBillInfo payBill) {
        this.operate = operate;
        this.payBill = payBill;
    }

    public PayBillWriteBackOperateEnum getOperate() {
        return operate;
    }

    public PayBillInfo getPayBill() {
        return payBill;
    }

    public static class PayBillInfo {

        private final Long payBillId;
        private final Long sourceBillId;
        private final Long sourceBillEntryId;
        private final String sourceBillNumber;
        private final Long currencyId;
        private final BigDecimal amount;

        public PayBillInfo(Long payBillId, Long sourceBillId, Long sourceBillEntryId, String sourceBillNumber,
                Long currencyId, BigDecimal amount) {
            this.payBillId = payBillId;
            this.sourceBillId = sourceBillId;
            this.sourceBillEntryId = sourceBillEntryId;
            this.sourceBillNumber = sourceBillNumber;
            this.currencyId = currencyId;
            this.amount = amount;
        }

        public Long getPayBillId() {
            return payBillId;
        }

        public Long getSourceBillId() {
            return sourceBillId;
        }

        public Long getSourceBillEntryId() {
            return sourceBillEntryId;
        }

        /** The source entity's number, such as fca_transupbill. */
        public String getSourceBillNumber() {
            return sourceBillNumber;
        }

        public Long getCurrencyId() {
            return currencyId;
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }
}

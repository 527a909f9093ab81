/*
 * Stand-in for the treasury base framework's receipt write-back parameter: the receipt written back.
 */
package kd.tmc.fbp.service.recwriteback;

import java.math.BigDecimal;

public class RecBillWriteBackParam {

    private final RecBillInfo recBill;

    public RecBillWriteBackParam(RecBillInfo recBill) {
        this.recBill = recBill;
    }

    public RecBillInfo getRecBill() {
        return recBill;
    }

    public static class RecBillInfo {

        private final Long recBillId;
        private final Long sourceBillId;
        private final Long sourceBillEntryId;
        private final Long currencyId;
        private final BigDecimal amount;

        public RecBillInfo(Long recBillId, Long sourceBillId, Long sourceBillEntryId, Long currencyId, BigDecimal amount) {
            this.recBillId = recBillId;
            this.sourceBillId = sourceBillId;
            this.sourceBillEntryId = sourceBillEntryId;
            this.currencyId = currencyId;
            this.amount = amount;
        }

        public Long getRecBillId() {
            return recBillId;
        }

        public Long getSourceBillId() {
            return sourceBillId;
        }

        public Long getSourceBillEntryId() {
            return sourceBillEntryId;
        }

        public Long getCurrencyId() {
            return currencyId;
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }
}

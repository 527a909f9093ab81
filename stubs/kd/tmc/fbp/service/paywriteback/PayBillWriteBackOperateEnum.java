/*
 * Stand-in for the treasury base framework's pay-bill operations written back to a source bill.
 */
package kd.tmc.fbp.service.paywriteback;

public enum PayBillWriteBackOperateEnum {

    SAVE("保存"), SUBMIT("提交"), PAY("付款"), RENOTE("退票"), CHARGEBACK("退单");

    private final String name;

    PayBillWriteBackOperateEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

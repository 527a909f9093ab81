/*
 * Checks the three payment write-back services' validate against bills saved before each test;
 * each call either returns or throws KDBizException, whose message is compared exactly. The limit
 * exercised is that the payment plus what other pay bills occupy on the same source entry must not
 * exceed the entry amount. Also tested: the currency match, which pay bills count as occupying,
 * refusal of renote and chargeback for transfer up and down bills, and the transfer application's
 * status and void checks. Tests change the outcome by saving or editing stored rows before the
 * call.
 */
package kd.tmc.fca.mservice.paywriteback;

import static kd.tmc.fca.example.HostExample.CNY;
import static kd.tmc.fca.example.HostExample.USD;
import static kd.tmc.fca.example.HostExample.entries;
import static kd.tmc.fca.example.HostExample.pay;
import static kd.tmc.fca.example.HostExample.payBill;
import static kd.tmc.fca.example.HostExample.row;
import static kd.tmc.fbp.service.paywriteback.PayBillWriteBackOperateEnum.CHARGEBACK;
import static kd.tmc.fbp.service.paywriteback.PayBillWriteBackOperateEnum.PAY;
import static kd.tmc.fbp.service.paywriteback.PayBillWriteBackOperateEnum.RENOTE;
import static kd.tmc.fbp.service.paywriteback.PayBillWriteBackOperateEnum.SAVE;
import static kd.tmc.fbp.service.paywriteback.PayBillWriteBackOperateEnum.SUBMIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.InMemoryDatabase;
import kd.tmc.fbp.service.paywriteback.AbstractPayBillWriteBackService;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;

public class PayBillWriteBackServiceTest {

    private final TransUpBillPayBillWriteBackService transUp = new TransUpBillPayBillWriteBackService();
    private final TransDownBillPayBillWriteBackService transDown = new TransDownBillPayBillWriteBackService();
    private final TransferApplyPayBillWriteBackService transferApply = new TransferApplyPayBillWriteBackService();

    /**
     * The database is static and shared. Without clear(), rows from an earlier test or from
     * HostExample would change the occupied amounts.
     */
    @Before
    public void saveSourceBills() {
        InMemoryDatabase.clear();
        DynamicObject cny = row("bd_currency", "id", CNY);
        // Display names are set here because the refusal messages quote them.
        InMemoryDatabase.save(new DynamicObject(new DataEntityType("fca_transupbill", "上划单")).set("id", 100L)
                .set("currency", cny).set("entrys", entries(row("entrys", "id", 101L, "transamt", 500), row("entrys", "id", 102L, "transamt", 300))));
        InMemoryDatabase.save(new DynamicObject(new DataEntityType("fca_transdownbill", "下拨单")).set("id", 200L)
                .set("currency", cny).set("entrys", entries(row("entrys", "id", 201L, "transamt", 800))));
        InMemoryDatabase.save(new DynamicObject(new DataEntityType("cas_transferapply", "转账申请")).set("id", 300L)
                .set("billno", "TA-1").set("billstatus", "C").set("invalidflag", false).set("payeecurrency", cny)
                .set("cas_transferapply_entry", entries(row("cas_transferapply_entry", "id", 301L, "e_payeeamount", 1000))));
        // This is the only pay bill counted against entry 101 in most tests: 200 occupied.
        InMemoryDatabase.save(payBill(1001L, "C", 101L, 200));
    }

    /**
     * Returns the refusal text, and fails the test if validate does not throw.
     */
    private static String refusal(AbstractPayBillWriteBackService service, PayBillWriteBackParam param) {
        return assertThrows(KDBizException.class, () -> service.validate(param)).getMessage();
    }

    @Test
    public void transUpBillPaysUpToTheEntryAmountLessOtherPayBills() {
        // Saving 300 gives 300 + 200 = 500, which passes. Submitting 301 gives 501 > 500.
        transUp.validate(pay(SAVE, 1010L, 100L, 101L, "fca_transupbill", CNY, 300));
        assertEquals("“提交”失败：付款金额301加已占用金额200超过源单金额500。",
                refusal(transUp, pay(SUBMIT, 1010L, 100L, 101L, "fca_transupbill", CNY, 301)));
    }

    @Test
    public void transDownBillPaysInTheSourceCurrencyOnly() {
        // The source bill's currency row has id CNY, so a USD payment is refused.
        transDown.validate(pay(PAY, 1010L, 200L, 201L, "fca_transdownbill", CNY, 800));
        assertEquals("“付款”失败：付款单币别与源单币别不一致。",
                refusal(transDown, pay(PAY, 1010L, 200L, 201L, "fca_transdownbill", USD, 800)));
    }

    @Test
    public void transferApplyPaysAnAuditedBill() {
        transferApply.validate(pay(SUBMIT, 1010L, 300L, 301L, "cas_transferapply", CNY, 1000));
    }

    @Test
    public void lockLeavesOutStatusesGAndFThePayBillItselfAndOtherEntries() {
        // G and F rows, bill 1004 on entry 102 and 1010 itself are all left out. So paying 300 on
        // 101 gives 300 + 200 = 500.
        InMemoryDatabase.save(payBill(1002L, "G", 101L, 100));
        InMemoryDatabase.save(payBill(1003L, "F", 101L, 100));
        InMemoryDatabase.save(payBill(1004L, "B", 102L, 100));
        InMemoryDatabase.save(payBill(1010L, "A", 101L, 300));
        transUp.validate(pay(PAY, 1010L, 100L, 101L, "fca_transupbill", CNY, 300));
        // Entry 102 is worth 300 with 100 occupied by 1004, so 201 + 100 = 301 is refused.
        refusal(transUp, pay(PAY, 1010L, 100L, 102L, "fca_transupbill", CNY, 201));
        // An entry id absent from the source bill counts as worth 0 with 0 occupied.
        assertEquals("“保存”失败：付款金额1加已占用金额0超过源单金额0。",
                refusal(transUp, pay(SAVE, 1010L, 100L, 999L, "fca_transupbill", CNY, 1)));
    }

    @Test
    public void renoteAndChargebackAreRefusedNamingTheSourceEntityEvenWhenItIsGone() {
        assertEquals("“退票”失败：“上划单”单据生成的付款单，不支持退票。",
                refusal(transUp, pay(RENOTE, 1001L, 100L, 101L, "fca_transupbill", CNY, 200)));
        assertEquals("“退单”失败：“下拨单”单据生成的付款单，不支持退单。",
                refusal(transDown, pay(CHARGEBACK, 1001L, 999L, 201L, "fca_transdownbill", CNY, 200)));
        assertEquals("“保存”失败：付款单的源单不存在。",
                refusal(transDown, pay(SAVE, 1010L, 999L, 201L, "fca_transdownbill", CNY, 1)));
    }

    @Test
    public void transferApplyLeavesOutStatusesGAndFAndRefusesUnauditedOrVoidBills() {
        // Only 1004 (status B) counts. So 700 + 400 = 1100 exceeds 1000.
        InMemoryDatabase.save(payBill(1002L, "G", 301L, 400));
        InMemoryDatabase.save(payBill(1003L, "F", 301L, 400));
        InMemoryDatabase.save(payBill(1004L, "B", 301L, 400));
        assertEquals("“付款”失败：付款金额700加已占用金额400超过源单金额1000。",
                refusal(transferApply, pay(PAY, 1010L, 300L, 301L, "cas_transferapply", CNY, 700)));
        // Renote and chargeback pass for transfer applications, unlike for transfer up and down
        // bills.
        transferApply.validate(pay(RENOTE, 1002L, 300L, 301L, "cas_transferapply", CNY, 400));
        transferApply.validate(pay(CHARGEBACK, 1002L, 300L, 301L, "cas_transferapply", CNY, 400));

        // Editing the stored row in place is enough, since validate reads it when called.
        DynamicObject bill = InMemoryDatabase.rows("cas_transferapply").get(0);
        bill.set("billstatus", "B");
        assertEquals("“转账申请”单据的源单“TA-1”付款状态应等于已审核。",
                refusal(transferApply, pay(SAVE, 1010L, 300L, 301L, "cas_transferapply", CNY, 100)));
        bill.set("billstatus", "C").set("invalidflag", true);
        assertEquals("“转账申请”单据的源单“TA-1”已作废。",
                refusal(transferApply, pay(PAY, 1010L, 300L, 301L, "cas_transferapply", CNY, 100)));
    }
}

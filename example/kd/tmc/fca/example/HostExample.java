/*
 * Plays the host that loads the six fca services: saves a currency, source bills, pay bills,
 * receipts and role grants into the in-memory database, then calls each service as the host does
 * and prints "ok" or the refusal message, and the number of grants the permission upgrade added.
 */
package kd.tmc.fca.example;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.InMemoryDatabase;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackOperateEnum;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;
import kd.tmc.fca.mservice.paywriteback.TransDownBillPayBillWriteBackService;
import kd.tmc.fca.mservice.paywriteback.TransUpBillPayBillWriteBackService;
import kd.tmc.fca.mservice.paywriteback.TransferApplyPayBillWriteBackService;
import kd.tmc.fca.mservice.recwriteback.TransDownBillRecBillWriteBackService;
import kd.tmc.fca.mservice.recwriteback.TransUpBillRecBillWriteBackService;
import kd.tmc.fca.mservice.upgrade.auth.OpAuthUpgradeService;

public class HostExample {

    /**
     * CNY is the id of the only bd_currency row saved. USD (2) is never saved as a row. It is only
     * passed as the paying or receiving bill's currency id, so that it differs from the source
     * bills' currency.
     */
    public static final long CNY = 1L;
    public static final long USD = 2L;

    public static void main(String[] args) {
        // The source bills below hold this same row object as their currency, not its id.
        DynamicObject cny = row("bd_currency", "id", CNY, "number", "CNY");
        InMemoryDatabase.save(cny);
        // TU-001 has entry 101 worth 500 and entry 102 worth 300; TD-001 has one entry, 201, worth
        // 800.
        InMemoryDatabase.save(row("fca_transupbill", "id", 100L, "billno", "TU-001", "currency", cny,
                "entrys", entries(row("entrys", "id", 101L, "transamt", 500), row("entrys", "id", 102L, "transamt", 300))));
        InMemoryDatabase.save(row("fca_transdownbill", "id", 200L, "billno", "TD-001", "currency", cny,
                "entrys", entries(row("entrys", "id", 201L, "transamt", 800))));
        // TA-001 and TA-002 differ only in status, C against A. The tests show C accepted and B
        // refused.
        InMemoryDatabase.save(row("cas_transferapply", "id", 300L, "billno", "TA-001", "billstatus", "C", "invalidflag", false,
                "payeecurrency", cny, "cas_transferapply_entry", entries(row("cas_transferapply_entry", "id", 301L, "e_payeeamount", 1000))));
        InMemoryDatabase.save(row("cas_transferapply", "id", 310L, "billno", "TA-002", "billstatus", "A", "invalidflag", false,
                "payeecurrency", cny, "cas_transferapply_entry", entries(row("cas_transferapply_entry", "id", 311L, "e_payeeamount", 1000))));
        // Bill 1001 (status C) occupies 200 of entry 101. Bill 1002 (status G) is left out of the
        // occupied amount, as the tests show. So saving 300 gives 300 + 200 = 500, within 500,
        // while paying 350 gives 550 and is refused.
        InMemoryDatabase.save(payBill(1001L, "C", 101L, 200));
        InMemoryDatabase.save(payBill(1002L, "G", 101L, 250));
        // This receipt occupies 300 of TD-001 entry 201. Receiving 500 gives 500 + 300 = 800,
        // which is accepted; 501 gives 801, which is refused.
        InMemoryDatabase.save(row("cas_recbill", "id", 2001L, "billstatus", "C", "sourcebillid", 200L,
                "entry", entries(row("entry", "id", 1L, "e_sourcebillentryid", 201L, "e_actamt", 300))));
        // The cashier role holds the base grant that the upgrade looks for. Saving this row also
        // registers the perm_roleperm type, whose lookup the upgrade needs when it saves the
        // grants it adds.
        InMemoryDatabase.save(row("perm_roleperm", "role", "cashier", "entity", "fca_transupbill", "permitem", "47150e89000000ac"));

        TransUpBillPayBillWriteBackService transUpPay = new TransUpBillPayBillWriteBackService();
        // Pay bill 1003 is not saved, so no row of its own is left out of the occupied amount.
        run("save 300 from TU-001 entry 101", () -> transUpPay.validate(pay(PayBillWriteBackOperateEnum.SAVE, 1003L, 100L, 101L, "fca_transupbill", CNY, 300)));
        run("pay 350 from TU-001 entry 101", () -> transUpPay.validate(pay(PayBillWriteBackOperateEnum.PAY, 1003L, 100L, 101L, "fca_transupbill", CNY, 350)));
        TransDownBillPayBillWriteBackService transDownPay = new TransDownBillPayBillWriteBackService();
        // No saved pay bill points at entry 201, so 800 + 0 is within 800.
        run("pay 800 from TD-001 entry 201", () -> transDownPay.validate(pay(PayBillWriteBackOperateEnum.PAY, 1004L, 200L, 201L, "fca_transdownbill", CNY, 800)));
        // The refusal names the source entity by its display name, which row() sets to
        // "fca_transdownbill".
        run("chargeback from TD-001", () -> transDownPay.validate(pay(PayBillWriteBackOperateEnum.CHARGEBACK, 1004L, 200L, 201L, "fca_transdownbill", CNY, 800)));
        TransferApplyPayBillWriteBackService applyPay = new TransferApplyPayBillWriteBackService();
        // No pay bill points at entry 301, so the full 1000 can be paid.
        run("submit 1000 from TA-001", () -> applyPay.validate(pay(PayBillWriteBackOperateEnum.SUBMIT, 1005L, 300L, 301L, "cas_transferapply", CNY, 1000)));
        run("submit 1000 from TA-002", () -> applyPay.validate(pay(PayBillWriteBackOperateEnum.SUBMIT, 1006L, 310L, 311L, "cas_transferapply", CNY, 1000)));
        TransDownBillRecBillWriteBackService transDownRec = new TransDownBillRecBillWriteBackService();
        run("receive 500 for TD-001 entry 201", () -> transDownRec.validate(rec(2002L, 200L, 201L, CNY, 500)));
        run("receive 501 for TD-001 entry 201", () -> transDownRec.validate(rec(2002L, 200L, 201L, CNY, 501)));
        TransUpBillRecBillWriteBackService transUpRec = new TransUpBillRecBillWriteBackService();
        // No receipt points at entry 102, so 300 fits its 300. The USD call below fails only on
        // currency.
        run("receive 300 for TU-001 entry 102", () -> transUpRec.validate(rec(2003L, 100L, 102L, CNY, 300)));
        run("receive 300 USD for TU-001 entry 102", () -> transUpRec.validate(rec(2003L, 100L, 102L, USD, 300)));
        // upgrade() returns the count of grant rows it saved into perm_roleperm.
        System.out.println("permission upgrade: " + new OpAuthUpgradeService().upgrade() + " grants added");
    }

    /**
     * Only KDBizException is caught and printed. Any other exception ends main, and the later
     * calls do not run.
     */
    private static void run(String label, Runnable call) {
        try {
            call.run();
            System.out.println(label + ": ok");
        } catch (KDBizException e) {
            System.out.println(label + ": " + e.getMessage());
        }
    }

    /** A row of the entity, given as name, value, name, value...; its display name is its number. */
    public static DynamicObject row(String entity, Object... values) {
        DynamicObject row = new DynamicObject(new DataEntityType(entity, entity));
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    /**
     * Wraps the rows as an entry collection, kept in the order given.
     */
    public static DynamicObjectCollection entries(DynamicObject... rows) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.addAll(List.of(rows));
        return entries;
    }

    /** A cas_paybill whose one entry pays the amount against the source entry. */
    public static DynamicObject payBill(long id, String billStatus, long sourceEntryId, int amount) {
        return row("cas_paybill", "id", id, "billstatus", billStatus,
                "entry", entries(row("entry", "id", id, "e_sourcebillentryid", sourceEntryId, "e_actamt", amount)));
    }

    /**
     * Builds the parameter for one pay bill; the int amount becomes an exact BigDecimal.
     */
    public static PayBillWriteBackParam pay(PayBillWriteBackOperateEnum operate, long payBillId, long sourceBillId,
            long sourceEntryId, String sourceNumber, long currencyId, int amount) {
        return new PayBillWriteBackParam(operate, new PayBillWriteBackParam.PayBillInfo(payBillId, sourceBillId,
                sourceEntryId, sourceNumber, currencyId, BigDecimal.valueOf(amount)));
    }

    /**
     * Receipt services take a list of parameters; this list holds one receipt.
     */
    public static List<RecBillWriteBackParam> rec(long recBillId, long sourceBillId, long sourceEntryId, long currencyId, int amount) {
        return List.of(new RecBillWriteBackParam(new RecBillWriteBackParam.RecBillInfo(recBillId, sourceBillId,
                sourceEntryId, currencyId, BigDecimal.valueOf(amount))));
    }
}

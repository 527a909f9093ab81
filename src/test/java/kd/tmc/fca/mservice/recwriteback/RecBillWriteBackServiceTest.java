/*
 * Checks the two receipt write-back services' validate against a transfer down bill, a transfer up
 * bill and one audited receipt saved before each test. A receipt is refused with a KDBizException
 * when its amount plus what other receipts of the same source bill and entry occupy exceeds the
 * entry amount. It is also refused when its currency differs from the source bill's. Messages are
 * compared exactly.
 */
package kd.tmc.fca.mservice.recwriteback;

import static kd.tmc.fca.example.HostExample.CNY;
import static kd.tmc.fca.example.HostExample.USD;
import static kd.tmc.fca.example.HostExample.entries;
import static kd.tmc.fca.example.HostExample.rec;
import static kd.tmc.fca.example.HostExample.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.InMemoryDatabase;

public class RecBillWriteBackServiceTest {

    private final TransDownBillRecBillWriteBackService transDown = new TransDownBillRecBillWriteBackService();
    private final TransUpBillRecBillWriteBackService transUp = new TransUpBillRecBillWriteBackService();

    @Before
    public void saveSourceBills() {
        // Clears the shared static database so earlier rows do not add to the occupied amounts.
        InMemoryDatabase.clear();
        DynamicObject cny = row("bd_currency", "id", CNY);
        InMemoryDatabase.save(row("fca_transdownbill", "id", 200L, "currency", cny,
                "entrys", entries(row("entrys", "id", 201L, "transamt", 800))));
        InMemoryDatabase.save(row("fca_transupbill", "id", 100L, "currency", cny,
                "entrys", entries(row("entrys", "id", 101L, "transamt", 500))));
        // Receipt 2001 (status C) occupies 300 of entry 201.
        InMemoryDatabase.save(recBill(2001L, "C", 200L, 201L, 300));
    }

    /**
     * Unlike pay bills, receipts carry the source bill id in the header. Test 275 shows a receipt
     * of another source bill being left out.
     */
    private static DynamicObject recBill(long id, String billStatus, long sourceBillId, long sourceEntryId, int amount) {
        return row("cas_recbill", "id", id, "billstatus", billStatus, "sourcebillid", sourceBillId,
                "entry", entries(row("entry", "id", id, "e_sourcebillentryid", sourceEntryId, "e_actamt", amount)));
    }

    @Test
    public void transDownBillReceivesUpToTheEntryAmountLessOtherReceipts() {
        // 500 + 300 = 800 passes; 501 + 300 = 801 > 800 is refused.
        transDown.validate(rec(2010L, 200L, 201L, CNY, 500));
        assertEquals("收款失败：收款金额501加已占用金额300超过源单金额800。",
                assertThrows(KDBizException.class, () -> transDown.validate(rec(2010L, 200L, 201L, CNY, 501))).getMessage());
    }

    @Test
    public void transUpBillReceivesInTheSourceCurrencyOnly() {
        transUp.validate(rec(2010L, 100L, 101L, CNY, 500));
        assertEquals("收款失败：收款单币别与源单币别不一致。",
                assertThrows(KDBizException.class, () -> transUp.validate(rec(2010L, 100L, 101L, USD, 500))).getMessage());
    }

    @Test
    public void lockLeavesOutStatusGOtherSourceBillsAndTheReceiptItself() {
        // 2002 (status G), 2003 (another source bill, same entry id) and 2010 itself are all left
        // out, so only 2001's 300 counts.
        InMemoryDatabase.save(recBill(2002L, "G", 200L, 201L, 100));
        InMemoryDatabase.save(recBill(2003L, "C", 100L, 201L, 100));
        InMemoryDatabase.save(recBill(2010L, "A", 200L, 201L, 500));
        transDown.validate(rec(2010L, 200L, 201L, CNY, 500));
        // A missing entry counts as worth 0, so even 1 is refused.
        assertEquals("收款失败：收款金额1加已占用金额0超过源单金额0。",
                assertThrows(KDBizException.class, () -> transDown.validate(rec(2010L, 200L, 999L, CNY, 1))).getMessage());
    }
}

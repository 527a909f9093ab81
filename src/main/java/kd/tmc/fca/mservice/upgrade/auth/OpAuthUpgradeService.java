/*
 * Supplies the permission rows that the inherited auth-upgrade service processes for fca entities.
 * getAppIdEntNumMapObjList builds the whole list, and each row is a five-element Object[] made by
 * buildAuthObj, so every row has the same layout and only the entity and permission id change. The
 * rows cover the transfer bills, the two apply bills and fca_acctgroup.
 */
package kd.tmc.fca.mservice.upgrade.auth;

import java.util.ArrayList;
import java.util.List;

import kd.tmc.fbp.service.common.AbstractAuthUpgradeService;

public class OpAuthUpgradeService extends AbstractAuthUpgradeService {

    /**
     * The permission ids are opaque values and are passed on exactly as written.
     */
    private static final String PERM_TRACK_DOWN = "0K6+MBJ9Z/Y2";
    private static final String PERM_TRACK_UP = "0K6+MBJ9Z/Y3";
    private static final String PERM_VOUCHER_TRACE = "0F5H0E/N0+8K";

    private static final String PERM_QXFCA0010 = "5+9R36GI=16T";
    private static final String PERM_QXFCA0011 = "5+9R6K2KTLG3";
    private static final String PERM_QXFCA0012 = "5+9R7ZHUKUXH";
    private static final String PERM_QXFCA0013 = "5+9R9PAAS9QX";
    private static final String PERM_QXFCA0014 = "5+9RB2AK3=DA";
    private static final String PERM_QXFCA0015 = "5+9UPYU2GX51";
    private static final String PERM_QXFCA0016 = "5+9URB2O1UIE";
    private static final String PERM_PUSH_QXX0019 = "4730fc9f000002ae";
    private static final String PERM_QXFCA0017 = "5+WV8ATGK337";

    @Override
    protected List<Object[]> getAppIdEntNumMapObjList() {
        // The capacity of 50 is more than the 29 rows added, so the list never resizes.
        List<Object[]> list = new ArrayList<>(50);
        list.add(buildAuthObj("fca_applytransdownbill", PERM_TRACK_UP));
        list.add(buildAuthObj("fca_applytransdownbill", PERM_TRACK_DOWN));
        list.add(buildAuthObj("fca_applytransupbill", PERM_TRACK_DOWN));

        // fca_transupbill and fca_transdownbill get the same permission set, built in matching
        // groups, so adding a permission for one usually means adding the matching line for the
        // other.
        list.add(buildAuthObj("fca_transupbill", PERM_VOUCHER_TRACE));
        list.add(buildAuthObj("fca_transdownbill", PERM_VOUCHER_TRACE));
        list.add(buildAuthObj("fca_transupbill", PERM_TRACK_UP));
        list.add(buildAuthObj("fca_transupbill", PERM_TRACK_DOWN));

        list.add(buildAuthObj("fca_transdownbill", PERM_TRACK_UP));
        list.add(buildAuthObj("fca_transdownbill", PERM_TRACK_DOWN));

        list.add(buildAuthObj("fca_transupbill", PERM_QXFCA0010));
        list.add(buildAuthObj("fca_transupbill", PERM_QXFCA0011));
        list.add(buildAuthObj("fca_transupbill", PERM_QXFCA0012));
        list.add(buildAuthObj("fca_transupbill", PERM_QXFCA0013));
        list.add(buildAuthObj("fca_transupbill", PERM_QXFCA0014));
        list.add(buildAuthObj("fca_transupbill", PERM_QXFCA0017));

        list.add(buildAuthObj("fca_transdownbill", PERM_QXFCA0010));
        list.add(buildAuthObj("fca_transdownbill", PERM_QXFCA0011));
        list.add(buildAuthObj("fca_transdownbill", PERM_QXFCA0012));
        list.add(buildAuthObj("fca_transdownbill", PERM_QXFCA0013));
        list.add(buildAuthObj("fca_transdownbill", PERM_QXFCA0014));
        list.add(buildAuthObj("fca_transdownbill", PERM_QXFCA0017));

        // PERM_QXFCA0015 and PERM_QXFCA0016 go only to fca_applytransdownbill.
        list.add(buildAuthObj("fca_applytransdownbill", PERM_QXFCA0015));
        list.add(buildAuthObj("fca_applytransdownbill", PERM_QXFCA0016));

        list.add(buildAuthObj("fca_applytransdownbill", PERM_PUSH_QXX0019));

        list.add(buildAuthObj("fca_applytransdownbill", PERM_PUSH_QXX0019));
        list.add(buildAuthObj("fca_applytransupbill", PERM_PUSH_QXX0019));
        // These ids are written inline rather than as constants, and both apply bills receive
        // them.
        list.add(buildAuthObj("fca_applytransupbill", "4730fc9f000004ae"));
        list.add(buildAuthObj("fca_applytransdownbill", "4730fc9f000004ae"));
        // This is the only row for fca_acctgroup, and it uses its own permission id.
        list.add(buildAuthObj("fca_acctgroup", "4730fc9e000000ac"));
        return list;
    }

    /**
     * The entity name fills both the first and third slots, the second slot is always the same
     * fixed id, and the last slot is an empty Long array. Each call builds a new array, so no two
     * rows share an array.
     */
    private Object[] buildAuthObj(String entity, String newPerm) {
        return new Object[]{entity, "47150e89000000ac", entity, newPerm, new Long[0]};
    }
}

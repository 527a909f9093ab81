/*
 * Checks that the permission upgrade adds the listed grants to each role holding a base grant and
 * leaves other roles alone. It also checks that a second run adds nothing. Results are read back
 * from the perm_roleperm rows in the in-memory database.
 */
package kd.tmc.fca.mservice.upgrade.auth;

import static kd.tmc.fca.example.HostExample.row;
import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryDatabase;

public class OpAuthUpgradeServiceTest {

    /**
     * Collects "entity permitem" pairs for one role. They are compared as a set, so the order does
     * not matter.
     */
    private static Set<String> grants(String role) {
        Set<String> grants = new TreeSet<>();
        for (DynamicObject r : InMemoryDatabase.rows("perm_roleperm")) {
            if (role.equals(r.get("role"))) {
                grants.add(r.get("entity") + " " + r.get("permitem"));
            }
        }
        return grants;
    }

    @Test
    public void grantsTheListedPermissionsOnceToRolesHoldingTheBasePermission() {
        InMemoryDatabase.clear();
        InMemoryDatabase.save(row("perm_roleperm", "role", "r1", "entity", "fca_transupbill", "permitem", "47150e89000000ac"));
        InMemoryDatabase.save(row("perm_roleperm", "role", "r1", "entity", "fca_applytransdownbill", "permitem", "47150e89000000ac"));
        // r2 holds a different item on the same entity, so it receives nothing.
        InMemoryDatabase.save(row("perm_roleperm", "role", "r2", "entity", "fca_transupbill", "permitem", "other"));

        // The 15 new grants are the expected set's 17 entries less r1's 2 base grants: 9 on
        // fca_transupbill and 6 on fca_applytransdownbill.
        assertEquals(15, new OpAuthUpgradeService().upgrade());
        assertEquals(Set.of("fca_transupbill 47150e89000000ac", "fca_applytransdownbill 47150e89000000ac",
                "fca_transupbill 0F5H0E/N0+8K", "fca_transupbill 0K6+MBJ9Z/Y3", "fca_transupbill 0K6+MBJ9Z/Y2",
                "fca_transupbill 5+9R36GI=16T", "fca_transupbill 5+9R6K2KTLG3", "fca_transupbill 5+9R7ZHUKUXH",
                "fca_transupbill 5+9R9PAAS9QX", "fca_transupbill 5+9RB2AK3=DA", "fca_transupbill 5+WV8ATGK337",
                "fca_applytransdownbill 0K6+MBJ9Z/Y3", "fca_applytransdownbill 0K6+MBJ9Z/Y2",
                "fca_applytransdownbill 5+9UPYU2GX51", "fca_applytransdownbill 5+9URB2O1UIE",
                "fca_applytransdownbill 4730fc9f000002ae", "fca_applytransdownbill 4730fc9f000004ae"), grants("r1"));
        assertEquals(Set.of("fca_transupbill other"), grants("r2"));
        // Every listed grant now exists, and upgrade skips grants a role already holds.
        assertEquals(0, new OpAuthUpgradeService().upgrade());
    }
}

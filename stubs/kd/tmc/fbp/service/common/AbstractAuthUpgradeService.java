/*
 * Stand-in for the treasury base framework's permission-upgrade service, working on the role
 * grants (rows of perm_roleperm with role, entity and permitem) in InMemoryDatabase.
 */
package kd.tmc.fbp.service.common;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.InMemoryDatabase;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public abstract class AbstractAuthUpgradeService {

    private static final String ROLE_PERM = "perm_roleperm";

    /**
     * For each row {entity, permItem, targetEntity, newPermItem, ...}, grants newPermItem on
     * targetEntity to every role holding permItem on entity, unless it holds it already.
     * Returns how many grants were added.
     */
    public int upgrade() {
        int added = 0;
        for (Object[] row : getAppIdEntNumMapObjList()) {
            Set<Object> roles = new LinkedHashSet<>();
            QueryServiceHelper.query(ROLE_PERM, "role", grant(null, row[0], row[1]).toArray())
                    .forEach(r -> roles.add(r.get("role")));
            for (Object role : roles) {
                if (QueryServiceHelper.query(ROLE_PERM, "role", grant(role, row[2], row[3]).toArray()).isEmpty()) {
                    InMemoryDatabase.save(new DynamicObject(MetadataServiceHelper.getDataEntityType(ROLE_PERM))
                            .set("role", role).set("entity", row[2]).set("permitem", row[3]));
                    added++;
                }
            }
        }
        return added;
    }

    private static QFilter grant(Object role, Object entity, Object permItem) {
        QFilter filter = new QFilter("entity", "=", entity).and("permitem", "=", permItem);
        return role == null ? filter : filter.and("role", "=", role);
    }

    protected abstract List<Object[]> getAppIdEntNumMapObjList();
}

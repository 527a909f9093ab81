/*
 * Stand-in for the treasury base framework's data helper, reading the rows of InMemoryDatabase.
 */
package kd.tmc.fbp.common.helper;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.InMemoryDatabase;

public class TmcDataServiceHelper {

    /**
     * A copy of the stored bill of that entity and id holding only the listed properties, or null
     * when there is none. For "entry.field" the copy has collection "entry" whose rows hold their
     * id and that field.
     */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        DynamicObject bill = InMemoryDatabase.rows(entityName).stream()
                .filter(r -> Objects.equals(r.getPkValue(), pk)).findFirst().orElse(null);
        if (bill == null) {
            return null;
        }
        DynamicObject copy = new DynamicObject(bill.getDataEntityType());
        for (String property : selectProperties.trim().split("\\s*,\\s*")) {
            int dot = property.indexOf('.');
            if (dot < 0) {
                copy.set(property, bill.get(property));
                continue;
            }
            String name = property.substring(0, dot);
            String field = property.substring(dot + 1);
            DynamicObjectCollection entries = bill.getDynamicObjectCollection(name);
            if (copy.get(name) == null) {
                DynamicObjectCollection copies = new DynamicObjectCollection();
                if (entries != null) {
                    entries.forEach(e -> copies.add(new DynamicObject(e.getDataEntityType()).set("id", e.getPkValue())));
                }
                copy.set(name, copies);
            }
            for (int i = 0; entries != null && i < entries.size(); i++) {
                copy.getDynamicObjectCollection(name).get(i).set(field, entries.get(i).get(field));
            }
        }
        return copy;
    }
}

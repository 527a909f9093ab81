/*
 * Stand-in for the platform's query service, over the rows of InMemoryDatabase. A property
 * "entry.field" is a field of the bill's entry collection "entry", giving one row per entry row;
 * a plain name is a header field. Result rows are of type PlainObject.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private static final DataEntityType PLAIN_OBJECT = new DataEntityType("PlainObject", "PlainObject");

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        List<String> fields = Arrays.asList(selectFields.trim().split("\\s*,\\s*"));
        Set<String> properties = new LinkedHashSet<>(fields);
        Arrays.stream(filters).forEach(f -> properties.addAll(f.getProperties()));
        String entry = properties.stream().filter(p -> p.contains("."))
                .map(p -> p.substring(0, p.indexOf('.'))).findFirst().orElse(null);

        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject bill : InMemoryDatabase.rows(entityName)) {
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry == null) {
                entryRows.add(null);
            } else if (bill.getDynamicObjectCollection(entry) != null) {
                entryRows.addAll(bill.getDynamicObjectCollection(entry));
            }
            for (DynamicObject entryRow : entryRows) {
                DynamicObject flat = new DynamicObject(PLAIN_OBJECT);
                properties.forEach(p -> flat.set(p, p.contains(".") ? entryRow.get(p.substring(p.indexOf('.') + 1)) : bill.get(p)));
                if (Arrays.stream(filters).allMatch(f -> f.test(flat))) {
                    DynamicObject row = new DynamicObject(PLAIN_OBJECT);
                    fields.forEach(f -> row.set(f, flat.get(f)));
                    result.add(row);
                }
            }
        }
        return result;
    }
}

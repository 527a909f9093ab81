/*
 * Stand-in for the platform's database: the host saves rows here, kept in memory under their
 * entity type's name, and the query and metadata stand-ins read them.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class InMemoryDatabase {

    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();
    private static final Map<String, IDataEntityType> TYPES = new HashMap<>();

    /** Keeps the row; a row of the same type with the same id is replaced. */
    public static void save(DynamicObject row) {
        IDataEntityType type = row.getDataEntityType();
        TYPES.put(type.getName(), type);
        List<DynamicObject> table = TABLES.computeIfAbsent(type.getName(), k -> new ArrayList<>());
        if (row.getPkValue() != null) {
            table.removeIf(r -> Objects.equals(r.getPkValue(), row.getPkValue()));
        }
        table.add(row);
    }

    public static List<DynamicObject> rows(String entityName) {
        return TABLES.getOrDefault(entityName, List.of());
    }

    static IDataEntityType getType(String entityName) {
        return TYPES.get(entityName);
    }

    public static void clear() {
        TABLES.clear();
        TYPES.clear();
    }
}

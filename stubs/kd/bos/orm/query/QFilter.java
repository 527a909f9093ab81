/*
 * Stand-in for the platform's query filter: a condition on a property, joined with others by "and",
 * evaluated here against a row. Properties of the form "entry.field" name a field of an entry row.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** This filter's properties and those of the filters joined to it. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>(List.of(property));
        ands.forEach(f -> properties.addAll(f.getProperties()));
        return properties;
    }

    /** Whether the row, holding every property under its name, meets this filter and those joined to it. */
    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        boolean match;
        switch (cp) {
            case "=":
                match = Objects.equals(actual, value);
                break;
            case "<>":
            case "!=":
                match = !Objects.equals(actual, value);
                break;
            case "not in":
                match = !((Collection<?>) value).contains(actual);
                break;
            default:
                throw new UnsupportedOperationException("operator " + cp);
        }
        return match && ands.stream().allMatch(f -> f.test(row));
    }
}

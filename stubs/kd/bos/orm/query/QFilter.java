/*
 * Stand-in for the platform's query filter, matched against rows in memory: "=", "!=" and "in".
 * A reference compares by its id, and values compare by their text, so "1" matches 1.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean matches(DynamicObject row) {
        String actual = text(row.get(property));
        switch (cp) {
            case "=":
                return Objects.equals(actual, text(value));
            case "!=":
                return !Objects.equals(actual, text(value));
            case "in":
                for (Object item : (Collection<?>) value) {
                    if (Objects.equals(actual, text(item))) {
                        return true;
                    }
                }
                return false;
            default:
                throw new IllegalArgumentException("unknown comparison: " + cp);
        }
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        return value == null ? null : value.toString();
    }
}

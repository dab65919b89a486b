/*
 * Stand-in for the platform's data service of one entity: an in-memory store per entity number,
 * rows kept by id. A load hands out copies, so only an update changes the store.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The stored rows of an entity, by id, as the platform's stand-in fills and reads them. */
    public static Map<String, DynamicObject> rows(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        DynamicObject[] found = loadDynamicObjectArray(new QFilter[] {filter});
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", Arrays.asList(pks))});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : rows(entityName).values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.matches(row))) {
                found.add(row.copy());
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        DynamicObject[] found = loadDynamicObjectArray(filters);
        for (int i = 0; i < found.length; i++) {
            DynamicObject selected = new DynamicObject();
            for (String field : selectFields.split(",")) {
                selected.set(field.trim(), found[i].get(field.trim()));
            }
            found[i] = selected;
        }
        return found;
    }

    public void update(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            rows(entityName).put(dataEntity.getString("id"), dataEntity.copy());
        }
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            rows(entityName).remove(String.valueOf(pk));
        }
    }
}

// Stand-in for the host platform: flat queries over the store; a path into an entry gives a row per entry row.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * Selects "a,b.c as d,entry.x as x": each item keyed by its alias, else by its path; a reference gives its id.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection(new MainEntityType(entity));
        String[] items = selectFields.split(",");
        for (DynamicObject row : Store.find(entity, filters)) {
            String entry = null;
            for (String item : items) {
                String first = item.trim().split("[. ]")[0];
                if (row.get(first) instanceof DynamicObjectCollection) {
                    entry = first;
                }
            }
            List<DynamicObject> scopes = entry == null ? List.of(row) : row.getDynamicObjectCollection(entry);
            for (DynamicObject scope : scopes) {
                DynamicObject out = result.addNew();
                for (String item : items) {
                    String[] parts = item.trim().split("\\s+as\\s+");
                    String path = parts[0];
                    Object value = entry != null && path.startsWith(entry + ".")
                            ? Store.values(scope, path.substring(entry.length() + 1)).get(0)
                            : Store.values(row, path).get(0);
                    out.set(parts.length > 1 ? parts[1] : path,
                            value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
            }
        }
        return result;
    }

    /** The first row of the query, or null. */
    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}

// Stand-in for the treasury base layer: data service helpers over the store.
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class TmcDataServiceHelper {

    /** Whether the object was read from the store, not created new. */
    public static boolean isFromDatabase(DynamicObject object) {
        return object.getDataEntityState().getFromDatabase();
    }

    /** The whole objects that match, by pk. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        Store.find(entity, filters).forEach(o -> objects.put(o.getPkValue(), o));
        return objects;
    }
}

// Stand-in for the host platform: creates and loads whole data objects of the store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class BusinessDataServiceHelper {

    /** A new object of the entity, its declared fields at their defaults. */
    public static DynamicObject newDynamicObject(String entity) {
        return Store.newObject(entity);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.load(entity, pk);
    }
}

// Stand-in for the host platform: org functions and parents, read from the bos_org rows of the store.
package kd.bos.servicehelper.org;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class OrgUnitServiceHelper {

    /** Whether the org's functions (like "09,10") include the code. */
    public static boolean checkOrgFunction(Long orgId, String functionCode) {
        DynamicObject org = Store.load("bos_org", orgId);
        return org != null && org.getString("functions") != null
                && Arrays.asList(org.getString("functions").split(",")).contains(functionCode);
    }

    /** Each org's parent id in the view, 0 when it has none. */
    public static Map<Long, Long> getDirectSuperiorOrg(String viewNumber, List<Long> orgIds) {
        Map<Long, Long> parents = new HashMap<>();
        for (Long orgId : orgIds) {
            DynamicObject org = Store.load("bos_org", orgId);
            parents.put(orgId, org == null ? 0L : org.getLong("parent"));
        }
        return parents;
    }
}

// Stand-in for the treasury base layer: the orgs a user may work in; this permission stand-in grants every user all fund orgs.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class TmcOrgDataHelper {

    /** The ids of the bos_org rows with fisbankroll set. */
    public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String entity, String permItem) {
        return Store.find("bos_org", new QFilter("fisbankroll", "=", "1")).stream()
                .map(org -> org.getLong("id")).collect(Collectors.toList());
    }
}

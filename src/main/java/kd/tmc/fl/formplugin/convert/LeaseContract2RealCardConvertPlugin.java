/*
 * Fills the asset-using unit and the accounting unit on each real asset card produced from a lease
 * contract. All source contract orgs are fetched in one query keyed by each card's srcbillid. For
 * each card, the org tree is then walked upward from the contract org, taking the nearest orgs
 * that the current user is authorized for and that carry function "09" and function "10"
 * respectively. If either org cannot be found for a card, the conversion aborts with a business
 * exception.
 */
package kd.tmc.fl.formplugin.convert;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 租赁合同转固定资产卡片
 */
public class LeaseContract2RealCardConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e){
        // 实物卡片数据
        String targetEntity = this.getTgtMainType().getName();
        ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntity);

        // Contract orgs are loaded once for all cards, so the per-card loop makes no contract
        // query.
        Map<Object, Long> contractOrgMap = getContractOrgMap(extendedDataEntities);
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject realCard = dataEntity.getDataEntity();
            Object srcBillId = realCard.get("srcbillid");
            Long orgId = contractOrgMap.get(srcBillId);
            // A null pair means the upward walk ran out of parents before both orgs were found.
            Pair<DynamicObject, DynamicObject> funcOrgPair = getFuncOrgPair(orgId);
            if (EmptyUtil.isEmpty(funcOrgPair)) {
                throw new KDBizException(FlFormResourceEnum.LeaseContract2RealCardConvertPlugin_0.loadKDString());
            }
            // 设置资产使用单位
            realCard.set("assetunit", funcOrgPair.getLeft());
            // 设置资产会计核算单位
            realCard.set("org", funcOrgPair.getRight());
        }
    }

    private Map<Object, Long> getContractOrgMap(ExtendedDataEntity[] extendedDataEntities) {
        // One srcbillid is taken per target card; when several cards come from one contract, the
        // repeated id in the in-filter does no harm.
        Object[] ids = Arrays.stream(extendedDataEntities).map(ExtendedDataEntity::getDataEntity).map(v -> v.get("srcbillid")).toArray();
        DynamicObjectCollection contractBills = QueryServiceHelper.query("fl_leasecontractbill",
                "id,org", new QFilter("ID", "in", ids).toArray());
        return contractBills.stream().collect(Collectors.toMap(v -> v.get("ID"), r -> r.getLong("org")));
    }

    /**
     * Returns (asset-using org, accounting org) as loaded bos_org objects, or null when either
     * cannot be resolved.
     */
    private Pair<DynamicObject, DynamicObject> getFuncOrgPair(Long orgId) {
        List authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), "fl",
                "fl_leasecontractbill", "47156aff000000ac");
        // 资产使用单位
        Long assetOrg = 0L;
        // 资产会计核算单位
        Long accountOrg = 0L;
        Long tempOrgId = orgId;
        // 0L marks an org as not yet found, and each role keeps its first, nearest match. For
        // example, an authorized contract org 300 with function 09 only, under an authorized
        // parent 200 with function 10, gives asset 300 and account 200.
        while (EmptyUtil.isAnyoneEmpty(assetOrg, accountOrg)) {
            // Unauthorized orgs are skipped, the search continues with the parent org
            if (authOrgIds.contains(tempOrgId)) {
                if (EmptyUtil.isEmpty(assetOrg) && OrgUnitServiceHelper.checkOrgFunction(tempOrgId, "09")) {
                    assetOrg = tempOrgId;
                }
                if (EmptyUtil.isEmpty(accountOrg) && OrgUnitServiceHelper.checkOrgFunction(tempOrgId, "10")) {
                    accountOrg = tempOrgId;
                }
                if (!EmptyUtil.isAnyoneEmpty(assetOrg, accountOrg)) {
                    break;
                }
            }
            // Parents are read in the "08" org view. The walk stops when no map comes back, when
            // the parent is 0, or when the org is its own parent, which prevents looping forever
            // on a self-reference.
            Map<Long, Long> orgParentMap = OrgUnitServiceHelper.getDirectSuperiorOrg("08", Collections.singletonList(tempOrgId));
            if (CollectionUtils.isEmpty(orgParentMap)
                    || Objects.equals(orgParentMap.get(tempOrgId), 0L)
                    || Objects.equals(orgParentMap.get(tempOrgId), tempOrgId)) {
                break;
            }
            tempOrgId = orgParentMap.get(tempOrgId);
        }
        if (EmptyUtil.isAnyoneEmpty(assetOrg, accountOrg)) {
            return null;
        }
        // When one org fills both roles, the ids are equal and both sides of the pair get the same
        // object.
        Map<Object, DynamicObject> orgMap = TmcDataServiceHelper.loadFromCache("bos_org",
                new QFilter[]{new QFilter("id", "in", Arrays.asList(assetOrg, accountOrg))});
        return Pair.of(orgMap.get(assetOrg), orgMap.get(accountOrg));
    }

}

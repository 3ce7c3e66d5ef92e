/*
 * Lets a user bulk-replace the rent payment plan entry of the current bill from an import dialog.
 * After the entryimport operation, the user is asked to confirm that unexecuted rows will be
 * overwritten. A Yes opens the modal fl_entryimport form, and its close callback hands back a JSON
 * string. That JSON is parsed, every row whose execute status counts as unexecuted is removed, and
 * the imported rows are added in one batch. Pay account numbers are turned into bank account ids
 * with a single query before any rows are built.
 */
package kd.tmc.fl.formplugin.rentplan;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fl.common.enums.ExecuteStatusEnum;
import kd.tmc.fl.formplugin.resource.FlFormResourceEnum;

/**
 * 租金支付计划分录批量导入
 */
public class RentPlanBillImportPlugin extends AbstractBasePlugIn {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only the entry import operation triggers the prompt; the "importConfirm" id ties the
        // answer to confirmCallBack below.
        if(args.getOperateKey().equals("entryimport")){
            getView().showConfirm(FlFormResourceEnum.RentPlanBillImportPlugin_0.loadKDString(), MessageBoxOptions.YesNo,
                    ConfirmTypes.Default, new ConfirmCallBackListener("importConfirm", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Any answer other than Yes, or a confirm raised under another callback id, leaves the
        // entry untouched.
        if("importConfirm".equals(callBackId) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())){
            showImportForm();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);

        // The action id matches the one given to CloseCallBack in showImportForm; a dialog closed
        // without return data changes nothing.
        if(StringUtils.equals("fl_entryimport", event.getActionId()) && EmptyUtil.isNoEmpty(event.getReturnData())){
            handleImportData(event.getReturnData().toString());
        }
    }

    /**
     * 展示导入分录数据窗口
     */
    private void showImportForm() {
        FormShowParameter showForm = new FormShowParameter();
        showForm.setFormId("fl_entryimport");
        showForm.getOpenStyle().setShowType(ShowType.Modal);
        // The custom params tell the import form which bill and which entry the rows belong to;
        // they are fixed to the lease contract bill and its rent plan entry.
        Map<String, Object> params = new HashMap<String, Object>(16);
        params.put("BillFormId", "fl_leasecontractbill");
        params.put("BillEntryId", "entry_rentplan");
        showForm.setCustomParams(params);
        showForm.setCloseCallBack(new CloseCallBack(this, "fl_entryimport"));
        getView().showForm(showForm);
    }

    /**
     * 导入分录数据
     *
     * @param dataStr 导入分录数据
     */
    private void handleImportData(String dataStr) {
        Map<String,Object> returnData = SerializationUtils.fromJsonString(dataStr, Map.class);
        // Unexecuted rows are deleted before rowDatas is checked, so a return with no rows still
        // clears them while executed rows stay.
        deleteEntry();
        List<Map<String, String>> importData = (List<Map<String, String>>) returnData.get("rowDatas");
        if (null != importData && importData.size() > 0) {
            fillImportData(importData);
        }
    }

    /**
     * 删除未执行的分录行
     */
    private void deleteEntry(){
        int entryRowCount = getModel().getEntryRowCount("entry_rentplan");
        List<Integer> removeIndexes = new ArrayList<>();
        // Indexes are gathered first and deleted in one call, because deleting inside the loop
        // would shift the later indexes and skip rows.
        for (int rowIndex = 0; rowIndex < entryRowCount; rowIndex++) {
            String executeStatus = (String) getModel().getValue("executestatus", rowIndex);
            if (ExecuteStatusEnum.isUnExecuted(executeStatus)){
                removeIndexes.add(rowIndex);
            }
        }
        if (EmptyUtil.isNoEmpty(removeIndexes)) {
            getModel().deleteEntryRows("entry_rentplan", removeIndexes.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    /**
     * 填充导入数据
     *
     * @param importData 导入的数据
     */
    private void fillImportData(List<Map<String, String>> importData) {
        //重新填充分录表
        TableValueSetter vs = new TableValueSetter();
        // Looked up once for all rows; an account number with no match maps to null and leaves the
        // pay account empty.
        Map<String, Object> bankAcctMap = loadBankAcct(importData);
        String entityName = getModel().getDataEntityType().getName();
        for (Map<String, String> map : importData) {
            vs.addField("paydate", parseDate(map.get("paydate")));
            vs.addField("startrevdate", parseDate(map.get("startrevdate")));
            vs.addField("endrevdate", parseDate(map.get("endrevdate")));
            // The amounts and the tax rate are passed on as the imported strings, with no parsing
            // here.
            vs.addField("rentamt", map.get("rentamt"));
            vs.addField("principal", map.get("principal"));
            vs.addField("intamt", map.get("intamt"));
            vs.addField("taxrate", map.get("taxrate"));
            vs.addField("taxamt", map.get("taxamt"));
            vs.addField("excludetaxamt", map.get("excludetaxamt"));
            vs.addField("residueamt", map.get("residueamt"));
            vs.addField("payacct", bankAcctMap.get(map.get("payacct.bankaccountnumber")));
            vs.addField("notes", map.get("notes"));

            //设置数据执行状态。
            String exeStatus = map.get("executestatus");
            //合同单、付款计划单或状态为空时，默认为未执行。
            if (StringUtils.equals(entityName, "fl_leasecontractbill") || StringUtils.equals(entityName, "fl_payplanbill") || EmptyUtil.isEmpty(exeStatus)) {
                exeStatus = ExecuteStatusEnum.UNEXECUTE.getValue();
            }
            vs.addField("executestatus", exeStatus);
        }
        // Records in the page cache that the entry was filled by an import.
        getPageCache().put("importflag", "true");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The cast is needed because batchCreateNewEntryRow is called through
        // AbstractFormDataModel.
        model.batchCreateNewEntryRow("entry_rentplan", vs);
    }

    private Map<String, Object> loadBankAcct(List<Map<String, String>> importData) {
        List<String> bankNumbers = importData.stream().map(v -> v.get("payacct.bankaccountnumber")).collect(Collectors.toList());
        // Repeated numbers in the list do not matter to the in filter; each matching account comes
        // back once per account record.
        DynamicObjectCollection banks = QueryServiceHelper.query("bd_accountbanks", "id,bankaccountnumber", new QFilter[]{new QFilter("bankaccountnumber", "in", bankNumbers)});
        // Keys are account numbers; with no merge function, Collectors.toMap throws
        // IllegalStateException if two returned accounts share a number.
        return banks.stream().collect(Collectors.toMap(v -> v.getString("bankaccountnumber"), r -> r.get("id")));
    }


    private Date parseDate(String dateStr){
        // Null or empty text gives null and leaves the date blank; other text must follow the
        // year-month-day pattern with dashes.
        if (EmptyUtil.isNoEmpty(dateStr)){
            return DateUtils.stringToDate(dateStr, "yyyy-MM-dd");
        }
        return null;
    }



}

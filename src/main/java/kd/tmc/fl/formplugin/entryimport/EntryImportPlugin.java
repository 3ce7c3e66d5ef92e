/*
 * Backs an import dialog that reads entry rows from an uploaded Excel template and hands them back
 * to the form that opened it. The opener passes the custom params BillEntryId and BillFormId. When
 * a file is uploaded, upload() runs parseExcel to check the template header, collect titles and
 * data rows, and record errors. It then checks for blank gaps between data rows. On success it
 * caches the rows as JSON under "rowDatas" and enables btn_upload. Clicking btn_upload reads that
 * cache and returns it to the parent together with the chosen import method, so a successful
 * upload must come first.
 */
package kd.tmc.fl.formplugin.entryimport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EntryImportPlugin extends AbstractFormPlugin implements UploadListener {

    private static Log logger = LogFactory.getLog(EntryImportPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // btn_upload is the confirm button; the separate image control btnupload is the one that
        // receives files and triggers upload().
        this.addClickListeners("btnresetfile", "download", "btn_upload");
        Image fileLabel = this.getControl("btnupload");
        fileLabel.addUploadListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new dialog starts with no file shown and confirm disabled; only a clean upload turns
        // confirm back on.
        this.getView().setVisible(Boolean.FALSE, "filepanel");
        this.getView().setEnable(Boolean.FALSE, "btn_upload");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "download":
                showDownloadForm();
                break;
            case "btnresetfile":
                deleteUploadFile();
                break;
            case "btn_upload":
                uploadAndReturnData();
                break;
            default:
        }
    }

    /**
     * 解析excel使用工具(kd.bos.impt.ExcelReader)
     */
    private void parseExcel(UploadEvent evt, List<Map<String, String>> returnData, List<Integer> dataIndexes, StringBuffer errorInfo) throws Exception {
        // 拿到上传的Excel文件地址
        String url = (String) evt.getUrls()[0];

        Map<Integer, String> title = new HashMap<>(); // key:列索引  value:标题
        FileService service = FileServiceFactory.getAttachmentFileService();
        InputStream inputStream = service.getInputStream(url);
        //必填标题索引
        List<Integer> mustInputIndexes = new ArrayList<>();
        //单据分录标识
        String billEntryId = (String) this.getView().getFormShowParameter().getCustomParam("BillEntryId");
        //单据标识
        String billFormId = (String) this.getView().getFormShowParameter().getCustomParam("BillFormId");
        new ExcelReader().read(inputStream, new SheetHandler() {
            @Override
            public void handleRow(ParsedRow row) {
                //解析行
                if (row.getRowNum() == 0) {
                    //第一行， 判断是否为模板
                    if (row.isEmpty() || (!row.get(0).equalsIgnoreCase(billEntryId))
                            && !afterPrefix(row.get(0)).equalsIgnoreCase(billEntryId)
                            && !afterPrefix(row.get(0)).equals(billFormId)
                            && !afterPrefix(row.get(1)).equalsIgnoreCase(billEntryId)) {
                        throw new KDBizException(ResManager.loadKDString("模板格式错误, 请重新下载模板。", "EntryImportPlugin_0", "tmc-fl-formplugin"));
                    }
                } else if (row.getRowNum() == 2) {
                    //第三行， 获取所有需要导入的标题行
                    Map<Integer, String> rowTitle = row.getData();
                    rowTitle.forEach((k, v) -> {
                        // A title starting with "*" marks a mandatory column, and its column index
                        // is checked on every data row.
                        if (v.startsWith("*")) {
                            mustInputIndexes.add(k);
                        }
                        //模板标题带有前缀, 格式为：前缀 # 标题， 需要截取去掉前缀
                        String titleStr = v;
                        if (v.contains(" # ")) {
                            // Given "prefix # Amount", the stored title is "Amount", which becomes
                            // the key for that column in every returned row map.
                            titleStr = v.split(" # ")[1];
                        }
                        title.put(k, titleStr);
                    });
                } else if (row.getRowNum() > 1 && !row.isEmpty()) {
                    //从第五行开始解析数据
                    if (row.getRowNum() == 3) {
                        //第四行是提示行
                        return;
                    }

                    //记录数据行索引, 用于判断是否存在空行
                    dataIndexes.add(row.getRowNum());

                    //校验必录项, 当前行有为非空项为空,则为导入文件有误
                    for (Integer k : mustInputIndexes) {
                        // row.getRowNum() + 1 turns the zero-based index into the row number Excel
                        // shows, so data row index 4 is reported as row 5. The break keeps it to
                        // one message per row, however many mandatory cells are empty.
                        if (row.get(k) == null || "".equals(row.get(k))) {
                            errorInfo.append(String.format(ResManager.loadKDString("第 %s 行存在必录项未填写, 请补充完整。 \n", "EntryImportPlugin_1", "tmc-fl-formplugin"), row.getRowNum() + 1));
                            break;
                        }
                    }
                    //循环遍历当前行，获取返回值
                    Map<String, String> dataRow = new HashMap<>();
                    // "excelrow" keeps the 1-based sheet row so that later processing can point
                    // back to the source line.
                    dataRow.put("excelrow", row.getRowNum() + 1 + "");

                    //根据标题行， 把模板数据行返回
                    if (title.size() > 0) {
                        for (Map.Entry<Integer, String> entry : title.entrySet()) {
                            dataRow.put(entry.getValue(), row.get(entry.getKey()));
                        }
                        returnData.add(dataRow);
                    }

                }
            }
        });
    }

    /**
     * The part of a template cell after its "prefix # ", or "" when the cell has no prefix.
     */
    private static String afterPrefix(String cell) {
        // The separator is passed to split as a regex, but it contains no metacharacters, so it
        // matches the literal text " # ".
        String[] parts = cell.split(" # ");
        return parts.length > 1 ? parts[1] : "";
    }

    @Override
    public void upload(UploadEvent evt) {
        UploadListener.super.upload(evt);
        //数据行索引
        List<Integer> dataIndexes = new ArrayList<>();
        StringBuffer errorInfo = new StringBuffer();
        List<Map<String, String>> returnData = new ArrayList<>();
        String url = (String) evt.getUrls()[0];
        try {
            // Exceptions from the reader, including the template-format KDBizException, end up in
            // the catch below. Mandatory-field problems are only collected in errorInfo.
            parseExcel(evt, returnData, dataIndexes, errorInfo);
            if (returnData.size() < 1) {
                this.getView().showMessage(ResManager.loadKDString("未解析到有效数据。", "EntryImportPlugin_2", "tmc-fl-formplugin"), errorInfo.toString(), MessageTypes.Default);
                return;
            }

            //校验空行, 剔除连续的数据行索引, 剩余多个索引说明存在空行.
            for (int i = dataIndexes.size() - 1; i > 0; i--) {
                if ((dataIndexes.get(i) - dataIndexes.get(i - 1)) <= 1) {
                    dataIndexes.remove(i);
                }
            }

            if (dataIndexes.size() >= 2) {
                // This throw is caught just below, so it is reported like a parse failure and
                // disables confirm.
                throw new KDBizException(ResManager.loadKDString("存在为空的数据行, 请删除后再继续操作。", "EntryImportPlugin_3", "tmc-fl-formplugin"));
            }

        } catch (Exception e) {
            this.getView().setEnable(Boolean.FALSE, "btn_upload");
            this.getView().showMessage(ResManager.loadKDString("文档解析有误, 请检查。", "EntryImportPlugin_4", "tmc-fl-formplugin"), e.getMessage(), MessageTypes.Default);
            logger.error("EntryImport >>> " + e.getMessage());
            return;
        }
        // When errors were only collected, the message is shown and the cache and button state are
        // left as they were.
        if (errorInfo.length() > 0) {
            this.getView().showMessage(ResManager.loadKDString("文档解析有误, 请检查。", "EntryImportPlugin_4", "tmc-fl-formplugin"), errorInfo.toString(), MessageTypes.Default);
        } else {
            this.getView().setVisible(Boolean.TRUE, "filepanel");
            this.getView().setVisible(Boolean.FALSE, "uploadpanel");
            this.getModel().setValue("filename", url.substring(url.lastIndexOf('/') + 1)); // 获取文件路径中的文件名
            this.getModel().setValue("filepath", url);
            this.getView().setEnable(Boolean.TRUE, "btn_upload");

            String dataStr = SerializationUtils.toJsonString(returnData);
            // uploadAndReturnData reads this same cache key when confirm is clicked.
            this.getPageCache().put("rowDatas", dataStr);
            logger.info("EntryImport >> " + dataStr);
        }


    }


    /**
     * 打开下载模板的弹窗
     */
    private void showDownloadForm() {
        String billFormId = (String) this.getView().getFormShowParameter().getCustomParams().get("BillFormId");
        FormShowParameter showParameter = new FormShowParameter();
        // Opens the platform's template-download form modally for the same bill form, asking for
        // the import-type template.
        showParameter.setFormId("bos_downloadtemplate");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("BillFormId", billFormId);
        showParameter.setCustomParam("TemplateType", "IMPT");
        this.getView().showForm(showParameter);
    }

    /**
     * 删除已上传的文件
     */
    private void deleteUploadFile() {
        // Undoes what a successful upload showed: it clears the file fields, shows the upload
        // panel again and disables confirm. The cached "rowDatas" is not cleared.
        this.getModel().setValue("filename", "");
        this.getModel().setValue("filepath", "");
        this.getView().setVisible(Boolean.FALSE, "filepanel");
        this.getView().setVisible(Boolean.TRUE, "uploadpanel");
        this.getView().setEnable(Boolean.FALSE, "btn_upload");
    }

    /**
     * 上传并返回导入的模板数据。
     */
    private void uploadAndReturnData() {
        String dataStr = this.getPageCache().get("rowDatas");
        // The cached JSON is read back as a list of column-title-to-value maps. This relies on
        // upload() having stored it first.
        List<Map<String, Object>> rowDatas = SerializationUtils.fromJsonString(dataStr, List.class);
        //导入方式
        Object importMethod = this.getModel().getValue("imptmethod");
        Map<String, Object> returnData = new HashMap<>();

        returnData.put("imptmethod", importMethod);
        returnData.put("rowDatas", rowDatas);
        // The parent receives a single JSON string with the keys "imptmethod" and "rowDatas".
        this.getView().returnDataToParent(SerializationUtils.toJsonString(returnData));
        this.getView().close();

    }

}

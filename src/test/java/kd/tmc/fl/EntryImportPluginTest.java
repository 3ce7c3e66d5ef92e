/*
 * Drives the rent plan entry import form with workbooks written through Apache POI. The workbook
 * helper lays out the template the parser reads: the entry id on the first row, headers on the
 * third as caption # field, a hint row, then data from Excel row 5. The tests check that an upload
 * shows the file panel and enables import, and that a good file returns its rows as JSON keyed by
 * field plus the Excel row number. They also check that bad templates, missing required cells,
 * blank rows and empty files each raise their own notice, and that reset and template download
 * work.
 */
package kd.tmc.fl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.FormView;

/**
 * The entry import form.
 */
class EntryImportPluginTest extends HostTestBase {

    /**
     * Each header pairs a caption with a field key after " # ", and a leading asterisk marks a
     * required column, as the missing-paydate case shows.
     */
    static final String[] HEADERS = {"*付款日 # paydate", "租金 # rentamt", "*账号 # payacct.bankaccountnumber"};

    /**
     * JUnit creates a fresh directory for each test.
     */
    @TempDir
    Path dir;

    /** Writes a template: the entry id, a blank line, the headers, a hint, then the data rows (null: no row). */
    static String workbook(Path dir, String[] headers, String first, String[]... data) throws IOException {
        // nanoTime keeps the names distinct when one test writes several files.
        Path file = dir.resolve("plan" + System.nanoTime() + ".xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            // The first row is split on commas into one cell each, so a bad template can put
            // several cells there.
            String[] firstRow = first.split(",");
            write(sheet.createRow(0), firstRow);
            // Index 1 is left empty and the hint goes on index 3, so data starts at index 4, which
            // the form reports as row 5.
            write(sheet.createRow(2), headers);
            write(sheet.createRow(3), new String[]{"hint"});
            for (int i = 0; i < data.length; i++) {
                // A null entry leaves its row uncreated, making a blank line between data rows.
                if (data[i] != null) {
                    write(sheet.createRow(4 + i), data[i]);
                }
            }
            workbook.write(out);
        }
        return file.toString();
    }

    private static void write(Row row, String[] cells) {
        for (int i = 0; i < cells.length; i++) {
            row.createCell(i).setCellValue(cells[i]);
        }
    }

    /**
     * The custom params name the target bill and entry; the template download passes the bill id
     * on.
     */
    static FormView openImport() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fl_entryimport");
        parameter.setCustomParam("BillFormId", "fl_leasecontractbill");
        parameter.setCustomParam("BillEntryId", "entry_rentplan");
        return FormView.open(parameter);
    }

    @Test
    @SuppressWarnings("unchecked")
    void goodFileIsParsedAndReturnedAsJson() throws IOException {
        FormView view = openImport();
        // Before any upload, the file panel is hidden and import is disabled, and clicking import
        // then leaves the form open.
        assertFalse(view.isVisible("filepanel") || view.isEnabled("btn_upload"));
        view.click("btn_upload");
        assertFalse(view.isClosed());
        String path = workbook(dir, HEADERS, "entry_rentplan", new String[]{"2025-01-31", "100", "6222"},
                new String[]{"2025-02-28", "", "6223"});
        view.upload("btnupload", path);
        // filename is the part of the path after the last slash.
        assertEquals(path.substring(path.lastIndexOf('/') + 1), view.getModel().getValue("filename"));
        assertEquals(path, view.getModel().getValue("filepath"));
        assertTrue(view.isVisible("filepanel") && !view.isVisible("uploadpanel") && view.isEnabled("btn_upload"));

        // Import returns the parsed rows as JSON and closes the form.
        view.click("btn_upload");
        Map<String, Object> returned = SerializationUtils.fromJsonString((String) view.getReturnData(), Map.class);
        List<Map<String, String>> rows = (List<Map<String, String>>) returned.get("rowDatas");
        assertTrue(returned.containsKey("imptmethod"));
        // Each row map holds every header field plus excelrow.
        assertEquals(Map.of("paydate", "2025-01-31", "rentamt", "100", "payacct.bankaccountnumber", "6222", "excelrow", "5"),
                rows.get(0));
        // The second row's empty rent is not in a required column, so the row still parses, as row
        // 6.
        assertEquals("6", rows.get(1).get("excelrow"));
        assertTrue(view.isClosed());
    }

    @Test
    void badFilesAreReported() throws IOException {
        FormView view = openImport();
        // A good upload is followed by one missing the required paydate. The notice names Excel
        // row 5, and import stays enabled.
        view.upload("btnupload", workbook(dir, HEADERS, "entry_rentplan", new String[]{"2025-01-31", "100", "6222"}));
        view.upload("btnupload", workbook(dir, HEADERS, "entry_rentplan", new String[]{"", "100", "6222"}));
        assertEquals("message: 文档解析有误, 请检查。 | 第 5 行存在必录项未填写, 请补充完整。 \n", last(view.getNotifications()));
        assertTrue(view.isEnabled("btn_upload"));

        // A first row that does not name the entry is a template error, and it disables import.
        view.upload("btnupload", workbook(dir, HEADERS, "other # other,other # other", new String[]{"2025-01-31", "1", "6"}));
        assertEquals("message: 文档解析有误, 请检查。 | 模板格式错误, 请重新下载模板。", last(view.getNotifications()));
        assertFalse(view.isEnabled("btn_upload"));

        // The null entry makes a blank row between two data rows, which is reported as an empty
        // row.
        view.upload("btnupload", workbook(dir, HEADERS, "entry_rentplan", new String[]{"2025-01-31", "1", "6"}, null,
                new String[]{"2025-03-31", "1", "6"}));
        assertEquals("message: 文档解析有误, 请检查。 | 存在为空的数据行, 请删除后再继续操作。", last(view.getNotifications()));

        // With no data rows at all, the notice says no valid data was found, with nothing after
        // the separator.
        view.upload("btnupload", workbook(dir, HEADERS, "entry_rentplan"));
        assertEquals("message: 未解析到有效数据。 | ", last(view.getNotifications()));
    }

    @Test
    void resetAndTemplateDownload() throws IOException {
        FormView view = openImport();
        view.upload("btnupload", workbook(dir, HEADERS, "entry_rentplan", new String[]{"2025-01-31", "100", "6222"}));
        // Reset empties both file fields and returns to the upload panel with import disabled.
        view.click("btnresetfile");
        assertEquals("", view.getModel().getValue("filename"));
        assertEquals("", view.getModel().getValue("filepath"));
        assertTrue(!view.isVisible("filepanel") && view.isVisible("uploadpanel") && !view.isEnabled("btn_upload"));

        // Download opens the template form modally, passing the bill id and the IMPT type.
        view.click("download");
        FormShowParameter download = view.getShownForms().get(0);
        assertEquals("bos_downloadtemplate", download.getFormId());
        assertEquals(ShowType.Modal, download.getOpenStyle().getShowType());
        assertEquals("fl_leasecontractbill", download.getCustomParam("BillFormId"));
        assertEquals("IMPT", download.getCustomParam("TemplateType"));
    }
}

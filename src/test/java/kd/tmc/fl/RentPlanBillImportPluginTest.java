/*
 * Drives the rent plan import from an opened contract. The entryimport operation first asks for
 * confirmation, a Yes opens the import form as a modal child, and a workbook built from HEADERS
 * and the given rows is uploaded there. importInto gives every contract one executed and two
 * unexecuted rows, so the tests can check which rows the import replaces and how statuses and
 * accounts are read, and that a No opens nothing.
 */
package kd.tmc.fl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.host.FormModel;
import kd.bos.host.FormView;

/**
 * Rent plan import.
 */
class RentPlanBillImportPluginTest extends HostTestBase {

    /**
     * Each header pairs a caption with the field key after " # "; the pay account is matched
     * through its bankaccountnumber rather than given as a key.
     */
    private static final String[] HEADERS = {"*付款日 # paydate", "起 # startrevdate", "止 # endrevdate", "*租金 # rentamt",
        "本金 # principal", "利息 # intamt", "税率 # taxrate", "税额 # taxamt", "账号 # payacct.bankaccountnumber",
        "备注 # notes", "状态 # executestatus"};

    /**
     * JUnit supplies a fresh temporary folder for each test to hold the workbook file.
     */
    @TempDir
    Path dir;

    /**
     * formId selects the regular or the initial contract form; rows are cell texts in HEADERS
     * order.
     */
    private FormView importInto(String formId, String[]... rows) throws IOException {
        DynamicObject contract = create(formId, "startinterestrate", "5");
        plan(contract, "2025-01-31", "100", "90", "10", "executed");
        plan(contract, "2025-02-28", "100", "90", "10", "unexecute");
        plan(contract, "2025-03-31", "100", "90", "10", "unexecute");
        save(contract);
        FormView view = open(formId, contract.getPkValue());
        view.invokeOperation("entryimport");
        // The prompt warns that all unexecuted rows will be overwritten, and only a Yes goes on.
        assertEquals("confirm: 导入后会覆盖所有未执行记录，请谨慎操作。", last(view.getNotifications()));
        view.answer(MessageBoxResult.Yes);
        FormView child = (FormView) view.getChildren().get(0);
        FormShowParameter shown = child.getFormShowParameter();
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        // The import form is given the regular contract form id even when formId is the initial
        // contract form.
        assertEquals("fl_leasecontractbill", shown.getCustomParam("BillFormId"));
        assertEquals("entry_rentplan", shown.getCustomParam("BillEntryId"));
        child.upload("btnupload", EntryImportPluginTest.workbook(dir, HEADERS, "entry_rentplan", rows));
        child.click("btn_upload");
        return view;
    }

    @Test
    void importReplacesTheUnexecutedRows() throws IOException {
        DynamicObject account = save("bd_accountbanks", "number", "A-1", "bankaccountnumber", "6222");
        // The first row asks for status executed and account 6222, and the second for a blank
        // status and account 9999, which no saved account has.
        FormView view = importInto("fl_leasecontractbill",
                new String[]{"2025-04-30", "2025-04-01", "2025-04-30", "300", "280", "20", "6", "1.13", "6222", "a", "executed"},
                new String[]{"2025-05-31", "2025-05-01", "2025-05-31", "400", "380", "20", "6", "1.13", "9999", "b", ""});
        FormModel model = view.getModel();
        // The one executed row survives and the two imported rows replace the two unexecuted ones:
        // 1 + 2 = 3.
        assertEquals(3, model.getEntryRowCount("entry_rentplan"));
        assertEquals("executed", model.getValue("executestatus", 0));
        assertEquals(date("2025-04-30"), model.getValue("paydate", 1));
        assertEquals(date("2025-04-01"), model.getValue("startrevdate", 1));
        assertEquals(new BigDecimal("300"), model.getValue("rentamt", 1));
        assertEquals(new BigDecimal("1.13"), model.getValue("taxamt", 1));
        assertEquals("a", model.getValue("notes", 1));
        // Account 6222 resolves to the saved account, and the executed status that was asked for
        // becomes unexecute on the regular contract.
        assertEquals(account.getPkValue(), ((DynamicObject) model.getValue("payacct", 1)).getPkValue());
        assertEquals("unexecute", model.getValue("executestatus", 1));
        // The unknown number 9999 leaves the account empty rather than failing the row.
        assertNull(model.getValue("payacct", 2));
        // The total covers the kept and imported rows: 100 + 300 + 400 = 800.
        assertEquals(new BigDecimal("800"), model.getValue("totalamt"));
    }

    @Test
    void initialContractKeepsImportedStatus() throws IOException {
        // The initial contract form keeps an imported executed status, while a blank status still
        // becomes unexecute.
        FormModel model = importInto("fl_leasecontractbill_init",
                new String[]{"2025-04-30", "", "", "300", "", "", "", "", "", "", "executed"},
                new String[]{"2025-05-31", "", "", "400", "", "", "", "", "", "", ""}).getModel();
        assertEquals("executed", model.getValue("executestatus", 1));
        assertEquals("unexecute", model.getValue("executestatus", 2));
    }

    @Test
    void answeringNoImportsNothing() {
        // Answering No must open neither a child view nor any other shown form.
        FormView view = openNew("fl_leasecontractbill");
        view.invokeOperation("entryimport");
        view.answer(MessageBoxResult.No);
        assertTrue(view.getChildren().isEmpty() && view.getShownForms().isEmpty());
    }
}

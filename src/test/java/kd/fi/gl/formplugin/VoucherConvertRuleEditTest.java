/*
 * Checks VoucherConvertRuleEdit on the gl_voucher_rulecondition form through a FormView. It fills
 * a new rule from the custom parameters and cancels a save that matches a saved rule's org, source
 * book type and any target book type. Every target book type must exist in every target org, and
 * clearing the voucher filter keeps the entry merge. Results are read from the model and from the
 * view's log, where each save ends with a "save: ..." line.
 */
package kd.fi.gl.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.form.FormView;
import kd.fi.gl.TestDb;

class VoucherConvertRuleEditTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        TestDb.seed("convertrule", "host/examples/rules.sql");
    }

    /** A new rule of org 1 from the main book type, as the rule list opens it. */
    private static FormView opened() {
        // The custom parameters carry org 1 and source book type 1; open(null) runs the plugin's
        // setup on them.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("gl_voucher_rulecondition");
        parameter.setCustomParam("org", "1");
        parameter.setCustomParam("sourceaccbooktype", "1");
        FormView view = new FormView(parameter, List.of(new VoucherConvertRuleEdit()));
        view.open(null);
        return view;
    }

    /** Such a rule with its org set and the given target book types. */
    private static FormView newRule(String targetBookTypes) {
        FormView view = opened();
        view.getModel().setValue("org", "1");
        // Target book types are given as a comma-separated list of ids.
        view.getModel().setValue("targetaccbooktype", targetBookTypes);
        return view;
    }

    /**
     * Returns the last log line, "save: saved id ..." or "save: cancelled"; tips shown during the
     * save come before it.
     */
    private static String save(FormView view) {
        view.invokeOperation("save", OperateOption.create());
        return view.getLog().get(view.getLog().size() - 1);
    }

    @Test
    void newRuleIsFilledAndSavedAndADuplicateIsRefused() {
        FormView view = newRule("2");
        BillModel model = view.getModel();
        // The plugin filled useorg_id and srcacctable_id, both 1, from the opening parameters.
        assertEquals(1L, model.getValue("useorg_id"));
        assertEquals(1L, model.getValue("srcacctable_id"));
        assertTrue(save(view).startsWith("save: saved id "));
        // One row for book type 2 in t_gl_vourulecon_tbt shows that the target list was stored.
        assertEquals(Integer.valueOf(1), DB.query(ROUTE, "SELECT COUNT(*) FROM t_gl_vourulecon_tbt WHERE ffbasedataidid = 2", rs -> rs.next() ? rs.getInt(1) : 0));

        // Targets 3 and 2 share 2 with the saved rule, so that overlap alone cancels the save, and
        // the first log line names Second book.
        FormView again = newRule("3,2");
        assertEquals("save: cancelled", save(again));
        assertTrue(again.getLog().get(0).contains("目标账簿类型:Second book]的折算规则"), again.getLog().get(0));
    }

    @Test
    void aRuleWhoseOrgIsNotSetIsCreatedByTheCurrentOrgSoItsDuplicateIsRefused() {
        assertTrue(save(newRule("2")).startsWith("save: saved id "));
        FormView again = opened();
        // Only the target is set here, so the refusal shows the save uses org 1 in place of the
        // unset org.
        again.getModel().setValue("targetaccbooktype", "2");
        assertEquals("save: cancelled", save(again));
    }

    @Test
    void everyTargetBookTypeMustExistInEveryTargetOrg() {
        FormView view = newRule("3,2");
        BillModel model = view.getModel();
        model.setValue("iscrossorgsyn", "true");
        // Switching cross-org sync on gives six entry rows; row 0 is then filled from org 1 to org
        // 3 at 50.
        assertEquals(6, model.getDataEntity().getDynamicObjectCollection("entryentity").size());
        model.setValue("entryentity", "sourceorg", "1", 0);
        model.setValue("entryentity", "targetorg", "3", 0);
        model.setValue("entryentity", "synration", "50", 0);
        assertEquals("save: cancelled", save(view));
        // Org 3 has no Second book, so the save is cancelled with this tip as the first log line.
        assertEquals("tip: [Org threeSecond book]不存在，请先维护会计账簿。", view.getLog().get(0));
    }

    @Test
    void clearingTheVoucherFilterKeepsTheEntryMerge() {
        FormView view = newRule("2");
        // Each click opens a dialog, and close hands back its return value: a JSON string for the
        // merge, a map of filter text and JSON for the filter.
        view.click("entrymergedesc");
        view.close("gl_entry_mergeop", "{\"despdiff\":true}");
        view.click("voucherfilter");
        view.close("gl_voucher_filter", Map.of("voucherfilter", "billno        like 'V%'", "voucherfilterjson", "{\"filterRow\":[1]}"));
        BillModel model = view.getModel();
        assertEquals("摘要不同，允许合并。", model.getValue("entrymergedesc"));
        // The long run of spaces in the returned filter comes back as two.
        assertEquals("billno  like 'V%'", model.getValue("voucherfilter"));
        // Emptying the filter text empties the filterRow list in its JSON but leaves entrymerge as
        // the merge dialog returned it.
        model.setValue("voucherfilter", "");
        assertEquals("{\"filterRow\":[]}", model.getValue("voucherfilterjson"));
        assertEquals("{\"despdiff\":true}", model.getValue("entrymerge"));
    }
}

/*
 * Checks that the voucher edit plug-in fills group-currency fields on entry rows and shows or
 * hides the group columns to follow the book. Each test reseeds the "voucheredit" data and opens a
 * stored record through open. It then changes values through the form model and reads them back
 * from the rows via row, or from the database.
 */
package kd.fi.gl.formplugin.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.fi.gl.TestDb;

class VoucherEditPluginTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        // Seeding runs before each test, so the save in one test never carries into the next.
        TestDb.seed("voucheredit", "host/examples/mullocal.sql", "host/examples/mullocal-form.sql");
    }

    /** The stored record opened on its edit form, as the Host's form verb opens it. */
    private static FormView open(String form, long id) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(form);
        // The edit plug-in is the view's only plug-in, so every filled value and visibility
        // checked here comes from it.
        FormView view = new FormView(parameter, List.of(new VoucherEditPlugin()));
        view.open(id);
        return view;
    }

    private static DynamicObject row(FormView view, int row) {
        // Rows are indexed from zero in the "entries" collection.
        return view.getModel().getDataEntity().getDynamicObjectCollection("entries").get(row);
    }

    @Test
    void voucherRowGetsGroupRateTypeAndRateAndColumnsFollowTheBook() {
        FormView view = open("gl_voucher", 311);
        assertEquals(Boolean.TRUE, view.getVisible().get("grplocalrate"));
        // Before any change, row 1 holds rate type "0" as loaded.
        assertEquals("0", row(view, 1).get("grpratetype"));

        // Setting row 0's currency to "3" is expected to give that row rate type "1" and a group
        // rate of 0.12.
        view.getModel().setValue("entries", "currency", "3", 0);
        assertEquals("1", row(view, 0).get("grpratetype"));
        // compareTo ignores scale, so a stored 0.120 still equals 0.12.
        assertEquals(0, new BigDecimal("0.12").compareTo(row(view, 0).getBigDecimal("grplocalrate")));
        view.invokeOperation("save", OperateOption.create());
        // The rate type is read back from entry 3111 to show that the save stored it; the result
        // is null when no row matches.
        assertEquals("1", DB.query(ROUTE, "SELECT fgrpratetype FROM t_gl_voucherentry WHERE fentryid = 3111",
                rs -> rs.next() ? rs.getString(1) : null));

        // Moving the voucher to org "4" is expected to hide the group debit column and clear the
        // group currency.
        view.getModel().setValue("org", "4");
        assertEquals(Boolean.FALSE, view.getVisible().get("grplocaldebit"));
        assertNull(view.getModel().getValue("grplocalcur"));
    }

    @Test
    void templateRowsAreFilledAndFollowDirectionAndBookType() {
        FormView view = open("gl_vouchertemplate", 321);
        assertEquals(0, new BigDecimal("790").compareTo(row(view, 0).getBigDecimal("grplocaldebit")));
        assertEquals(0, new BigDecimal("416.67").compareTo(row(view, 1).getBigDecimal("grplocalcredit")));

        // Switching row 1's direction to "1" moves its 416.67 from group credit to group debit and
        // leaves credit at zero.
        view.getModel().setValue("entries", "entrydc", "1", 1);
        assertEquals(0, new BigDecimal("416.67").compareTo(row(view, 1).getBigDecimal("grplocaldebit")));
        assertEquals(0, row(view, 1).getBigDecimal("grplocalcredit").signum());

        // A template whose book type changes to "2" is expected to hide the group rate column.
        view.getModel().setValue("bookstype", "2");
        assertEquals(Boolean.FALSE, view.getVisible().get("grplocalrate"));
    }
}

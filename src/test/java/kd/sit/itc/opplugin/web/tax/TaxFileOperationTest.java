/*
 * Shared setup and helpers for the tax-file operation tests. Before each test both entities are
 * emptied, so no rows leak between tests. The helpers build rows from name/value pairs, write them
 * through HRBaseServiceHelper, read them back by id, and run an operation on either stored ids or
 * rows built in the test.
 */
package kd.sit.itc.opplugin.web.tax;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.OperationRunner;
import kd.bos.stub.Start;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/** Runs the operations of itc_taxfile through the platform's stand-in and its metadata. */
abstract class TaxFileOperationTest {

    static final String TAX_FILE = "itc_taxfile";

    @BeforeEach
    void emptyStore() {
        // itc_overseasperson is cleared too, because the audit test writes overseas-person rows
        // that point at tax files.
        HRBaseServiceHelper.rows(TAX_FILE).clear();
        HRBaseServiceHelper.rows("itc_overseasperson").clear();
    }

    /**
     * Arguments alternate name, value; an odd count throws at namesAndValues[i + 1], and a name
     * that is not a String throws ClassCastException.
     */
    static DynamicObject row(Object... namesAndValues) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    /**
     * A reference holding only an id, which is enough for a dotted read such as person.id.
     */
    static DynamicObject ref(long id) {
        return row("id", id);
    }

    static Date date(String text) throws ParseException {
        return HRDateTimeUtils.parseDate(text);
    }

    static void store(DynamicObject... rows) {
        new HRBaseServiceHelper(TAX_FILE).update(rows);
    }

    /**
     * The store is keyed by the id as text; an id with no row gives null, as the delete test
     * relies on.
     */
    static DynamicObject stored(long id) {
        return HRBaseServiceHelper.rows(TAX_FILE).get(String.valueOf(id));
    }

    /** Runs the operation on the stored rows of the ids; variables are name=value. */
    static OperationRunner.Result run(String operation, String ids, String... variables) throws Exception {
        // The ids are split on commas and loaded in that order, and row numbers in the messages
        // follow this order.
        List<DynamicObject> rows = Arrays.asList(new HRBaseServiceHelper(TAX_FILE).loadDynamicObjectArray(ids.split(",")));
        return run(operation, rows, variables);
    }

    static OperationRunner.Result run(String operation, List<DynamicObject> rows, String... variables) throws Exception {
        return OperationRunner.run(TAX_FILE, operation, rows, Start.variables(Arrays.asList(variables)));
    }
}

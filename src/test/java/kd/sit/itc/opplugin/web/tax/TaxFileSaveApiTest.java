/*
 * Tests for the checks that a save with src=API applies. The first check rejects a repeated
 * person, business unit, region and tax unit, unless the tmpid is the same. The second rejects two
 * files of one person in one region whose dates share a day. The tests check rejections both
 * against stored files and within the batch, and also that abandoned files are ignored and that
 * op=validate stores nothing.
 */
package kd.sit.itc.opplugin.web.tax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.OperationRunner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** save with src=API: TaxFileSaveBizValidator. */
class TaxFileSaveApiTest extends TaxFileOperationTest {

    private static final String REPEATED = "人员编号、个税业务单元、个税管理属地、纳税单位不允许重复";
    private static final String OVERLAP = "同一个人员，不允许个税管理属地相同、有效时间重叠的个税档案存在";

    /** A file of person, org, tax region 20 and tax unit 30. */
    private static DynamicObject file(long tmpId, long person, long org, String bsed, String bsled)
            throws ParseException {
        // Every file gets tax region 20 and tax unit 30, so the repeat key differs only by person
        // and org, and any two files of one person fall under the overlap check.
        return row("tmpid", tmpId, "person", ref(person), "org", ref(org), "taxregion", ref(20), "taxunit", ref(30),
                "bsed", date(bsed), "bsled", bsled == null ? null : date(bsled));
    }

    @Test
    void saveFromTheApiStoresFilesThatPassItsChecks() throws Exception {
        // The store is empty, so the two new rows become ids 1 and 2.
        OperationRunner.Result result = run("save", Arrays.asList(file(1, 100, 10, "2026-01-01", null),
                file(2, 200, 10, "2026-01-01", null)), "src=API");

        assertTrue(result.messages.isEmpty());
        assertEquals(200L, stored(2).getLong("person.id"));
        assertEquals("A", stored(2).getString("status"));
    }

    @Test
    void aRepeatedKeyIsRejectedFromTheStoreAndFromTheBatchUnlessTheTmpidIsTheSame() throws Exception {
        // The stored file has tmpid 1 and id 1.
        DynamicObject old = file(1, 100, 10, "2020-01-01", "2020-12-31");
        old.set("id", 1L);
        store(old);

        // Row 1 repeats the stored file's key. Row 3 repeats row 2 within the batch, so only the
        // later row is rejected. Row 4 has the same key as the stored file but the same tmpid 1,
        // so it passes.
        OperationRunner.Result result = run("save", Arrays.asList(file(2, 100, 10, "2026-01-01", null),
                file(3, 200, 10, "2026-01-01", null), file(4, 200, 10, "2027-01-01", null),
                file(1, 100, 10, "2022-01-01", "2022-12-31")), "src=API");

        assertEquals(Arrays.asList("row 1: Error: " + REPEATED, "row 3: Error: " + REPEATED), result.messages);
        // The store then holds the old file plus batch rows 2 and 4.
        assertEquals(3, HRBaseServiceHelper.rows(TAX_FILE).size());
    }

    @Test
    void overlappingDatesOfThePersonAndRegionAreRejectedButNotThoseOfTheFileItself() throws Exception {
        DynamicObject old = file(1, 100, 10, "2026-01-01", "2026-06-30");
        old.set("id", 1L);
        store(old);

        // Row 1 runs 2026-06-30 to 2026-06-30, which shares the last day of the stored file
        // because both ends count. Row 2 starts the next day, so it does not overlap. Row 3 falls
        // inside row 2's open end.
        OperationRunner.Result result = run("save", Arrays.asList(file(2, 100, 11, "2026-06-30", "2026-06-30"),
                file(3, 100, 12, "2026-07-01", null), file(4, 100, 13, "2030-01-01", "2030-12-31")), "src=API");

        assertEquals(Arrays.asList("row 1: Error: " + OVERLAP, "row 3: Error: " + OVERLAP), result.messages);
        // Rows 1 and 3 fail, so row 2 alone is saved and takes id 2, the next id after the stored
        // 1; its org of 12 shows it is batch row 2.
        assertEquals(12L, stored(2).getLong("org.id"));

        // The stored file is re-saved with an earlier bsed; because it has the same id, it is not
        // compared with its own stored row.
        old.set("bsed", date("2025-07-01"));
        assertTrue(run("save", Arrays.asList(old), "src=API").messages.isEmpty());
        assertEquals(date("2025-07-01"), stored(1).getDate("bsed"));
    }

    @Test
    void anAbandonedFileIsIgnoredAndOpValidateStoresNothing() throws Exception {
        DynamicObject abandoned = file(1, 100, 10, "2026-01-01", null);
        abandoned.set("id", 1L);
        abandoned.set("status", "E");
        store(abandoned);

        // Row 1 matches the abandoned file exactly yet passes, because status E is ignored. Row 2
        // is the same person and region with open dates, so it overlaps row 1.
        OperationRunner.Result result = run("save", Arrays.asList(file(2, 100, 10, "2026-01-01", null),
                file(3, 100, 11, "2026-01-01", null)), "src=API", "op=validate");

        assertEquals(Arrays.asList("row 2: Error: " + OVERLAP), result.messages);
        // op=validate runs the checks and then cancels before anything is stored, so the store
        // still holds only the abandoned file.
        assertTrue(result.cancelled);
        assertEquals(1, HRBaseServiceHelper.rows(TAX_FILE).size());

        // Saved without op=validate, the same file is stored as id 2.
        run("save", Arrays.asList(file(2, 100, 10, "2026-01-01", null)), "src=API");
        assertNotNull(stored(2));
    }
}

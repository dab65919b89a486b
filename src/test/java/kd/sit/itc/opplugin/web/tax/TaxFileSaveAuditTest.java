/*
 * Tests for save, audit, abandon and delete on tax files. A save fills in the status and masterid
 * of a new file after it gets its id, and leaves an edited file's status alone. An audit moves a
 * file to C, or to D if its bsled is past, and a 1020_S type needs an overseas-person row first.
 * An abandon sets E and a delete removes the rows.
 */
package kd.sit.itc.opplugin.web.tax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.OperationRunner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** save, audit, abandon and delete. */
class TaxFileSaveAuditTest extends TaxFileOperationTest {

    @Test
    void saveStoresANewFileWithIdStatusAAndMasteridAndKeepsAnEditedFilesStatus() throws Exception {
        store(row("id", 1L, "masterid", 1L, "status", "C", "bsed", date("2026-01-01")));

        // The first row edits stored file 1; the second is new, with no id, status or masterid.
        run("save", Arrays.asList(row("id", 1L, "masterid", 1L, "status", "C", "bsed", date("2026-02-01")),
                row("person", ref(100), "bsed", date("2026-03-01"))));

        // The edited file keeps its status C and takes the new bsed.
        assertEquals("C", stored(1).getString("status"));
        assertEquals(date("2026-02-01"), stored(1).getDate("bsed"));
        // The new file gets id 2 before the transaction events, so it takes status A and masterid
        // 2, which is its own id.
        assertEquals("A", stored(2).getString("status"));
        assertEquals(2L, stored(2).getLong("masterid"));
        assertEquals(100L, stored(2).getLong("person.id"));
    }

    @Test
    void auditFilesTheFilesAndMarksThosePastTheirBsledD() throws Exception {
        // File 2's bsled is already past; file 3 is not in the audit.
        store(row("id", 1L, "status", "A"),
                row("id", 2L, "status", "A", "bsled", date("2020-01-01")),
                row("id", 3L, "status", "A"));

        run("audit", "1,2");

        // File 1 is filed as C, while file 2 is past its bsled and becomes D.
        assertEquals("C", stored(1).getString("status"));
        assertEquals("D", stored(2).getString("status"));
        // File 3 was not in the batch, so it stays A.
        assertEquals("A", stored(3).getString("status"));
    }

    @Test
    void auditRejects1020SWithoutAnOverseasPersonRow() throws Exception {
        // depcytype is a reference whose number is 1020_S, and no overseas-person row points at
        // file 1 yet.
        store(row("id", 1L, "status", "A", "depcytype", row("id", 5L, "number", "1020_S")));

        OperationRunner.Result result = run("audit", "1");
        assertTrue(result.messages.get(0).startsWith("row 1 (id 1): Error: 外籍员工，必须填写境外人员信息"));
        assertEquals("A", stored(1).getString("status"));

        // An overseas-person row whose taxfile points at id 1 is enough for the same audit to
        // pass.
        new HRBaseServiceHelper("itc_overseasperson").update(new DynamicObject[] {row("id", 7L, "taxfile", ref(1))});
        assertTrue(run("audit", "1").messages.isEmpty());
        assertEquals("C", stored(1).getString("status"));
    }

    @Test
    void abandonSetsStatusEAndRejectsAFileAlreadyAbandoned() throws Exception {
        store(row("id", 1L, "status", "A"), row("id", 2L, "status", "E"));

        OperationRunner.Result result = run("abandon", "1,2");

        // File 2 is already E, so it is rejected; the expected text starts with a colon.
        assertTrue(result.messages.get(0).startsWith("row 2 (id 2): Error: :数据已为废弃状态"));
        // Only file 1 goes through, and it ends as E.
        assertEquals(1, result.rows.size());
        assertEquals("E", stored(1).getString("status"));
    }

    @Test
    void deleteRemovesTheFiles() throws Exception {
        store(row("id", 1L), row("id", 2L), row("id", 3L));

        // Only ids 1 and 3 are deleted, so file 2 must remain.
        run("delete", "1,3");

        assertNull(stored(1));
        assertNull(stored(3));
        assertEquals(1, HRBaseServiceHelper.rows(TAX_FILE).size());
    }
}

/*
 * Tests for the mark, unmark and unable operations on tax files. Each test stores rows, runs one
 * operation through the shared run helper with name=value variables, and then checks two things:
 * the messages, each prefixed "row n (id x): level:" with n the 1-based place in the batch, and
 * the fields left in the store. A row that draws a message is not written, so its stored values
 * must stay as they were.
 */
package kd.sit.itc.opplugin.web.tax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OperationRunner;

/** mark, unmark and unable. */
class TaxFileMarkUnableTest extends TaxFileOperationTest {

    @Test
    void markStampsTheFilesWhoseBsedIsNotLaterThanTheMonth() throws Exception {
        // File 2's bsed is a month after the declare month, and file 3 has no bsed, so only file 1
        // should pass the month check.
        store(row("id", 1L, "bsed", date("2026-01-01"), "declarestatus", "0"),
                row("id", 2L, "bsed", date("2026-11-01"), "declarestatus", "0"),
                row("id", 3L, "declarestatus", "0"));

        // The ids are loaded in the order given, so here each row number equals its id.
        OperationRunner.Result result = run("mark", "1,2,3", "para_declaremonth=2026-10-01");

        // Only rejected rows give messages, and they come in row order; row 1 passes silently.
        assertEquals(2, result.messages.size());
        assertTrue(result.messages.get(0).startsWith("row 2 (id 2): FatalError: 生效日期2026-11-01晚于申报月份2026-10"));
        assertTrue(result.messages.get(1).startsWith("row 3 (id 3): FatalError: 生效日期为空"));
        // The declare month is stored as the date parsed from the variable, and the file is marked
        // with declarestatus "1" and declareway "0".
        assertEquals(date("2026-10-01"), stored(1).getDate("declaremonth"));
        assertEquals("1", stored(1).getString("declarestatus"));
        assertEquals("0", stored(1).getString("declareway"));
        // The user id that RequestContext gives here is the system property user.name, so the
        // modifier must match it.
        assertEquals(System.getProperty("user.name"), stored(1).getString("modifier"));
        assertNotNull(stored(1).getDate("modifytime"));
        // File 2 was rejected, so its declarestatus is still the stored "0".
        assertEquals("0", stored(2).getString("declarestatus"));
    }

    @Test
    void markRejectsEveryRowWhenTheMonthIsEmptyOrNoDate() throws Exception {
        store(row("id", 1L, "bsed", date("2026-01-01"), "declarestatus", "0"));

        // With no para_declaremonth the empty-month message comes back; month 13 cannot be parsed
        // and gives the conversion message instead.
        assertTrue(run("mark", "1").messages.get(0).contains("申报月份为空"));
        assertTrue(run("mark", "1", "para_declaremonth=2026-13").messages.get(0).contains("申报月份2026-13字符串转日期类型错误"));
        // Neither rejected run changed the row.
        assertEquals("0", stored(1).getString("declarestatus"));
    }

    @Test
    void unmarkClearsTheMarkUnlessNotMarkedOrAlreadyReported() throws Exception {
        // File 1 is marked, file 2 was never marked, and file 3 is marked but has reportstatus
        // "1"; only file 1 may be unmarked.
        store(row("id", 1L, "declarestatus", "1", "declaremonth", date("2026-10-01"), "declareway", "0"),
                row("id", 2L, "declarestatus", "0"),
                row("id", 3L, "declarestatus", "1", "reportstatus", "1"));

        OperationRunner.Result result = run("unmark", "1,2,3");

        // Only one of the three rows goes through.
        assertEquals(1, result.rows.size());
        assertTrue(result.messages.get(0).startsWith("row 2 (id 2): FatalError: 报送状态为“未报送”"));
        assertTrue(result.messages.get(1).startsWith("row 3 (id 3): FatalError: 该人员存在已申报的个税记录"));
        // Unmarking resets declarestatus to "0" and clears both declaremonth and declareway to
        // null.
        assertEquals("0", stored(1).getString("declarestatus"));
        assertNull(stored(1).get("declaremonth"));
        assertNull(stored(1).get("declareway"));
        assertEquals(System.getProperty("user.name"), stored(1).getString("modifier"));
        // File 3 was rejected because it is already reported, so it keeps its mark.
        assertEquals("1", stored(3).getString("declarestatus"));
    }

    @Test
    void unableSetsBsledAndStatusDWhenTheDateIsToday() throws Exception {
        store(row("id", 1L, "bsed", date("2026-01-01"), "status", "A"),
                row("id", 2L, "bsed", date("2026-01-01"), "status", "A"));

        // LocalDate.toString gives yyyy-MM-dd, which is the form that date() parses.
        String today = LocalDate.now().toString();
        assertEquals(1, run("unable", "1", "newBrled=" + today).rows.size());
        // An end date of today sets bsled and also moves the status from A to D.
        assertEquals(date(today), stored(1).getDate("bsled"));
        assertEquals("D", stored(1).getString("status"));

        // An end date of tomorrow still sets bsled, but the status stays A.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        run("unable", "2", "newBrled=" + tomorrow);
        assertEquals(date(tomorrow), stored(2).getDate("bsled"));
        assertEquals("A", stored(2).getString("status"));
    }

    @Test
    void unableRejectsABadDateADateNotAfterBsedOrWithNoBsedAndAFiledFileWithItsBsled() throws Exception {
        // File 1's bsed equals the new date, file 2 already has a real bsled while filed as C,
        // file 3 is filed with bsled 2199-12-31, and file 4 has no bsed.
        store(row("id", 1L, "bsed", date("2027-01-01"), "status", "A"),
                row("id", 2L, "bsed", date("2026-01-01"), "bsled", date("2027-06-30"), "status", "C"),
                row("id", 3L, "bsed", date("2026-01-01"), "bsled", date("2199-12-31"), "status", "C"),
                row("id", 4L, "status", "A"));

        // Both a missing newBrled and an impossible date such as 2027-02-30 give the format
        // message.
        assertTrue(run("unable", "1").messages.get(0).contains("失效日期格式错误"));
        assertTrue(run("unable", "1", "newBrled=2027-02-30").messages.get(0).contains("失效日期格式错误"));
        OperationRunner.Result result = run("unable", "1,2,3,4", "newBrled=2027-01-01");

        // Equal dates are rejected, because the end date must be strictly later than bsed.
        assertTrue(result.messages.get(0).startsWith("row 1 (id 1): FatalError: 失效日期必须晚于生效日期"));
        assertTrue(result.messages.get(1).startsWith("row 2 (id 2): FatalError: 您选择的档案失效日期已维护"));
        // A file with no bsed is rejected with the same message as an end date that is not later.
        assertTrue(result.messages.get(2).startsWith("row 4 (id 4): FatalError: 失效日期必须晚于生效日期"));
        assertEquals(1, result.rows.size());
        // Only file 3 passes; its 2199-12-31 bsled counts as not yet maintained, so it is
        // replaced.
        assertEquals(date("2027-01-01"), stored(3).getDate("bsled"));
        // The rejected rows keep their stored bsled: file 2 its own date, and file 1 none at all.
        assertEquals(date("2027-06-30"), stored(2).getDate("bsled"));
        assertNull(stored(1).get("bsled"));
    }
}

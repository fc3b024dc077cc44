/*
 * Tests SqlTuningReport against the "tuning" connection. It covers splitting a statement report's
 * text into per-category details and an unknown task leaving the reports null. It also covers a
 * SQL set report grouped per object, fetching the XML report, and filling the advisor's category
 * tables from finding, recommendation, action and rationale rows. Each test inserts its own rows
 * under its own task name, so the tests do not see each other's data.
 */
package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.worksheet.commands.autotrace.Plans;

import org.junit.jupiter.api.Test;

class SqlTuningReportTest {
	/**
	 * LINE is the separator line the report text puts around section titles.
	 */
	private static final String LINE = "-------------------------------------------------------------------------------\n";
	/**
	 * EXPLAIN is the explain plans section that closes each statement's findings.
	 */
	private static final String EXPLAIN = LINE + "EXPLAIN PLANS SECTION\n" + LINE + "1- Original\nPlan hash value: 42\n" + LINE;

	private static void insert(Connection conn, String table, Object... values) throws SQLException {
		// Builds one mark per value; for example, three values give "?, ?, ?". At least one value
		// is needed, since zero makes repeat get -1 and throw IllegalArgumentException.
		String marks = "?" + ", ?".repeat(values.length - 1);
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameters count from 1.
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}

	private static SqlTuningReport report(String task, boolean sqlSet, String text) throws SQLException {
		Connection conn = Plans.connect("tuning");
		// The task row holds both the text report and the XML report; the sqlSet flag chooses how
		// the text is split, and "PROBLEM" is the finding type.
		insert(conn, "SQLTUNE_TASK_REPORTS", task, text, "<report task=\"" + task + "\"><finding/></report>");
		return new SqlTuningReport(new SqlTuningAdvisor(new SqlTuningCommon(conn, task, sqlSet, "PROBLEM")));
	}

	@Test
	void statementReportIsSplitIntoItsSections() throws Exception {
		SqlTuningReport report = report("STATEMENT_TASK", false, "GENERAL INFORMATION SECTION\n" + LINE
				+ "FINDINGS SECTION (4 findings)\n" + LINE + "\n"
				+ "1- Statistics Finding\n---------------------\n  Table EMP has stale statistics.\n\n"
				+ "2- Index Finding (see explain plans section below)\n-----\n  An index on EMP(DEPTNO) helps.\n\n"
				+ "3- SQL Profile Finding (see explain plans section below)\n-----\n  A profile helps.\n\n"
				+ "4- Restructure SQL finding (see plan 1 in explain plans section)\n-----\n  A join is missing.\n\n"
				+ EXPLAIN);
		// getClobObject fetches the text report and splits it, and the detail getters then read
		// the result.
		report.getClobObject();
		assertEquals("Statistics Finding\n---------------------\n  Table EMP has stale statistics.\n",
				report.getStatisticsDetailedReport());
		assertEquals("Index Finding (see explain plans section below)\n-----\n  An index on EMP(DEPTNO) helps.\n",
				report.getIndexDetailedReport());
		// explain is EXPLAIN without its leading separator line and without the final newline, so
		// it starts at the section title.
		String explain = EXPLAIN.substring(LINE.length(), EXPLAIN.length() - 1);
		// The profile and restructure findings get the explain section appended after blank lines.
		// The index finding does not, even though its title also points at that section.
		assertEquals("SQL Profile Finding (see explain plans section below)\n-----\n  A profile helps.\n\n\n" + explain,
				report.getSqlProfileDetailedReport());
		assertTrue(report.getRestructureSqlDetailedReport()
				.startsWith("Restructure SQL finding (see plan 1 in explain plans section)\n-----\n  A join is missing.\n"));
		assertTrue(report.getRestructureSqlDetailedReport().endsWith("\n\n" + explain));
	}

	@Test
	void failedReportCallLeavesTheReportsEmpty() throws Exception {
		SqlTuningReport report = new SqlTuningReport(
				new SqlTuningAdvisor(new SqlTuningCommon(Plans.connect("tuning"), "NO_SUCH_TASK", false, "PROBLEM")));
		// For an unknown task the report call fails, and the summary and the details stay null
		// rather than empty.
		report.getClobObject();
		assertNull(report.getAllSummaryReport());
		assertNull(report.getStatisticsDetailedReport());
	}

	@Test
	void sqlSetReportListsEachObjectUnderItsCategory() throws Exception {
		StringBuilder text = new StringBuilder("GENERAL INFORMATION SECTION\n" + LINE);
		for (int id = 1; id <= 2; id++) {
			// Each object block opens with a separator line and its Object ID and SQL ID, followed
			// by its own findings and explain section.
			text.append(LINE).append("Object ID  : ").append(id).append("\nSQL ID     : sql").append(id).append("\n\n")
					.append("FINDINGS SECTION (2 findings)\n").append(LINE)
					.append("1- Statistics Finding\n-----\n  Statistics of object ").append(id).append(".\n\n")
					.append("2- Index Finding\n-----\n  Index of object ").append(id).append(".\n\n").append(EXPLAIN);
		}
		SqlTuningReport report = report("SET_TASK", true, text.toString());
		report.getClobObject();
		for (int id = 1; id <= 2; id++) {
			// In a SQL set report each finding is preceded by its object's ID lines and three
			// newlines.
			String key = "Object ID  : " + id + "\nSQL ID     : sql" + id + "\n\n\n";
			assertTrue(report.getStatisticsDetailedReport().contains(key + "Statistics Finding\n-----\n  Statistics of object " + id + ".\n"));
			assertTrue(report.getIndexDetailedReport().contains(key + "Index Finding\n-----\n  Index of object " + id + ".\n"));
		}
		// With no profile findings, the profile report is an empty string rather than null.
		assertEquals("", report.getSqlProfileDetailedReport());
	}

	@Test
	void xmlReportIsFetched() throws Exception {
		SqlTuningReport report = report("XML_TASK", false, "");
		report.getXMLBasedReport();
		// The XML report is returned exactly as stored.
		assertEquals("<report task=\"XML_TASK\"><finding/></report>", report.getXmlReport());
	}

	@Test
	void findingsOfTheTaskAndTypeGoToTheirCategoryTables() throws Exception {
		Connection conn = Plans.connect("tuning");
		// Each pair gives a recommendation type and a finding type. Finding 4 is INFORMATION, so
		// only the PROBLEM findings count: two index findings (1 and 3) and one statistics finding
		// (2).
		String[][] findings = { { "INDEX", "PROBLEM" }, { "STATISTICS", "PROBLEM" }, { "INDEX", "PROBLEM" },
				{ "INDEX", "INFORMATION" } };
		for (int id = 1; id <= findings.length; id++) {
			// Each finding id gets one recommendation, one action and one rationale, all with text
			// numbered the same as the finding.
			insert(conn, "USER_ADVISOR_FINDINGS", "FINDINGS_TASK", id, findings[id - 1][1], "finding " + id);
			insert(conn, "USER_ADVISOR_RECOMMENDATIONS", "FINDINGS_TASK", id, id, findings[id - 1][0]);
			insert(conn, "USER_ADVISOR_ACTIONS", "FINDINGS_TASK", id, 1, "action " + id);
			insert(conn, "USER_ADVISOR_RATIONALE", "FINDINGS_TASK", id, 1, "rationale " + id);
		}
		// A PROBLEM finding of another task must be left out of the tables.
		insert(conn, "USER_ADVISOR_FINDINGS", "OTHER_TASK", 1, "PROBLEM", "finding of another task");
		SqlTuningAdvisor advisor = new SqlTuningAdvisor(new SqlTuningCommon(conn, "FINDINGS_TASK", false, "PROBLEM"));
		SqlTuningReport report = new SqlTuningReport(advisor);

		report.getAllSqlTuningReport();

		assertEquals(2, advisor.getSqlTuningAdvisorIndexesReport().size());
		// Keys are numbered from 1 within each category, so index finding 3 is stored under key 2;
		// slot 0 of the value holds the finding text.
		assertEquals("finding 3", advisor.getSqlTuningAdvisorIndexesReport().get(2)[0]);
		assertEquals(1, advisor.getSqlTuningAdvisorStatisticsReport().size());
		assertTrue(advisor.getSqlTuningAdvisorProfilesReport().isEmpty());
		String indexes = report.printSqlTuningAdvisorIndexesReport();
		// Each printed entry lists its finding, recommendation action and rationale under indented
		// headings.
		assertTrue(indexes.startsWith("\nIndex Report :\n"));
		for (int id : new int[] { 1, 3 }) {
			assertTrue(indexes.contains("    Findings :\n      finding " + id + "\n    Recommendations :\n      action "
					+ id + "\n    Rationale :\n      rationale " + id + "\n"));
		}
		assertTrue(report.printSqlTuningAdvisorStatisticsReport().contains("finding 2"));
	}
}

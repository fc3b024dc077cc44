/*
 * Holds the shared tuning settings and four tables of findings, one for each recommendation
 * category. Each getter returns the live Hashtable itself, so entries one caller puts in are seen
 * by every later caller. The fields are final, so the tables are never replaced, only filled. In
 * the tests, SqlTuningReport fills them and then prints them per category.
 */
package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.util.Hashtable;

/**
 * The tuning advisor's findings, one table per recommendation type, keyed by their number from 1.
 */
public class SqlTuningAdvisor {
	private final SqlTuningCommon m_common;
	private final Hashtable<Integer, String[]> m_statisticsReport = new Hashtable<Integer, String[]>();
	private final Hashtable<Integer, String[]> m_indexesReport = new Hashtable<Integer, String[]>();
	private final Hashtable<Integer, String[]> m_profilesReport = new Hashtable<Integer, String[]>();
	private final Hashtable<Integer, String[]> m_restructuresSQLReport = new Hashtable<Integer, String[]>();

	public SqlTuningAdvisor(SqlTuningCommon common) {
		m_common = common;
	}

	public SqlTuningCommon getSqlTuningCommon() {
		return m_common;
	}

	public Hashtable<Integer, String[]> getSqlTuningAdvisorStatisticsReport() {
		return m_statisticsReport;
	}

	public Hashtable<Integer, String[]> getSqlTuningAdvisorIndexesReport() {
		return m_indexesReport;
	}

	public Hashtable<Integer, String[]> getSqlTuningAdvisorProfilesReport() {
		return m_profilesReport;
	}

	public Hashtable<Integer, String[]> getSqlTuningAdvisorRestructuresSQLReport() {
		return m_restructuresSQLReport;
	}
}

/*
 * Fetches SQL Tuning Advisor results for one tuning task from the database and turns them into
 * per-category text reports: statistics, index, SQL profile and restructure SQL. getClobObject
 * reads the whole text report as a CLOB and then parses it. If getSqlSetsCreation is false it uses
 * parseAllSummaryReport; otherwise it uses parseAllSqlSetSummaryReport, which splits the text per
 * object first. getXMLBasedReport reads the XML form and hands it to SQLTuningXmlReport.
 * getAllSqlTuningReport files query rows into hashtables owned by the advisor, and the print
 * methods format those tables. Every database call locks the shared connection through Connections
 * and unlocks it in a finally block.
 */
package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.CLOB;
import oracle.sql.OPAQUE;
import oracle.xdb.XMLType;

/**
 * The string fields hold the latest fetch and parse results. In the single-statement path a
 * detailed field is only overwritten when its section is found, so it can keep a value from an
 * earlier run.
 */
public class SqlTuningReport {

	/**
	 * Supplies the connection, the query texts by key, the tuning task name, the finding type and
	 * the SQL-set flag.
	 */
	private SqlTuningCommon m_STCommon = null;
	/**
	 * Owns the four hashtables that getAllSqlTuningReport fills and the print methods read.
	 */
	private SqlTuningAdvisor m_STAdvisor = null;
	/**
	 * Raw CLOB text from getClobObject. It is null when the lock was not obtained or the fetch
	 * failed, and every parse method needs it to be non-null.
	 */
	private String m_allsummaryReport = null;
	private String m_statisticsDetailedReport = null;
	private String m_sqlProfileDetailedReport = null;
	private String m_indexDetailedReport = null;
	private String m_restructureSqlDetailedReport = null;
	/**
	 * XML text from getXMLBasedReport, or null on failure; parseXmlFile skips null.
	 */
	private String m_xmlReport = null;
	
	/* STRING CONSTANTS */
	private String statsStr = SqlTuningAdvisorArb.getString("REPORT_STRING_STATISTICS");
	/**
	 * These labels come from the message bundle and must match the text the database writes,
	 * because parsing locates sections by searching for them. The statistics, index, profile and
	 * restructure labels are searched with a "- " prefix; the explain plan label is searched bare.
	 */
	private String indexStr = SqlTuningAdvisorArb.getString("REPORT_STRING_INDEXES");
	private String sqlProfileStr = SqlTuningAdvisorArb.getString("REPORT_STRING_SQL_PROFILE");
	private String restructSqlStr = SqlTuningAdvisorArb.getString("REPORT_STRING_RESTRUCTURE_SQL");
	private String explainPlanStr = SqlTuningAdvisorArb.getString("REPORT_STRING_EXPLAIN_PLAN");
	private String findingSectionStr = SqlTuningAdvisorArb.getString("REPORT_STRING_FINDING_SECTION");
	
	/**
	 * theSTAdvisor must not be null, since its SqlTuningCommon is read straight away.
	 */
	public SqlTuningReport(SqlTuningAdvisor theSTAdvisor)
	{
		setSqlTuningAdvisor(theSTAdvisor);
		setSqlTuningCommon(theSTAdvisor.getSqlTuningCommon());
	}

	public void getClobObject() 
	{
		OracleCallableStatement statement = null;
		String temp = null;
		String query = getSqlTuningCommon().getQuery(getSqlTuningCommon().getConnection(), getSqlTuningCommon().getQueryKey("allReportSTT_sql"));
		// When the connection lock is not obtained or the call fails, the summary report is set to
		// null and nothing is parsed.
		if(Connections.getInstance().lock(getSqlTuningCommon().getConnection())) 
		{
	        try 
	        {
	        	// The prepared call is expected to have the CLOB out parameter at position 1 and
	        	// the task name at position 2; getXMLBasedReport uses the reverse layout.
	        	statement = (OracleCallableStatement) getSqlTuningCommon().getConnection().prepareCall(query);

	        	/* Set the tuning task name here */
	        	statement.setString(2,getSqlTuningCommon().getSQLTuningTaskName());
	
    			statement.registerOutParameter(1, Types.CLOB);
    			statement.execute();
    			CLOB clobReport=statement.getCLOB(1);
    			// getSubString is 1-based, so a 5000-character CLOB is read whole as
    			// getSubString(1, 5000); the int cast limits the text to Integer.MAX_VALUE
    			// characters.
    			temp=clobReport.getSubString(1L,(int)clobReport.length());
                statement.close();
	        }
	        catch (SQLException e) 
	        {
	        	// If the failure comes before the text is read, temp stays null, so the summary
	        	// field is cleared and parsing is skipped below.
	        	ExceptionHandler.handleException(e);
	        }
            finally
            {
                if (statement != null)
                {
                    try
                    {
	    				statement.close();
                    }
                    catch (Exception e)
                    {
                    	ExceptionHandler.handleException(e);
                    }
                }
    			// Unlocking in finally releases the connection on every path that took the lock,
    			// including failures.
    			Connections.getInstance().unlock(getSqlTuningCommon().getConnection());
            }
		}
		// The field is set before the null check, so a failed fetch replaces any earlier summary
		// with null. The detailed fields keep their old values in that case.
		setAllSummaryReport(temp);
		if(temp == null)
			return;

		/* For individual sql tuning parse it for get individual reports */
		if(!getSqlTuningCommon().getSqlSetsCreation())
		{
			// A single-statement task keeps one result per category, with repeated markers
			// concatenated.
			parseAllSummaryReport();
		}
		else
		{
			// An SQL-set task has one block per object; these are split out and prefixed with
			// their object header.
			parseAllSqlSetSummaryReport();
		}		
	}

	public void getXMLBasedReport()
    {       
        OracleCallableStatement statement = null;
        OPAQUE opaque = null;
        String xmlString = null;
        String query = getSqlTuningCommon().getQuery(getSqlTuningCommon().getConnection(), getSqlTuningCommon().getQueryKey("report_xml"));

        // Without the lock nothing is fetched, and xmlString stays null.
        if (Connections.getInstance().lock(getSqlTuningCommon().getConnection())) 
        {
            try 
            {
                statement = (OracleCallableStatement) getSqlTuningCommon().getConnection().prepareCall(query);  
                
                /* Set the tuning task name here */
                statement.setString(1, getSqlTuningCommon().getSQLTuningTaskName());

                // The out parameter is registered by the SQL type name SYS.XMLTYPE so the driver
                // returns it as an OPAQUE that XMLType.createXML can wrap.
                statement.registerOutParameter(2, OracleTypes.OPAQUE, "SYS.XMLTYPE");
                // execute the call
                statement.execute();

                // retrieve returned value as OPAQUE object
                opaque = statement.getOPAQUE(2);
                XMLType sqltXML = XMLType.createXML(opaque);
                xmlString = sqltXML.getStringVal();
                statement.close();
            } 
            catch (SQLException e) 
            {
                ExceptionHandler.handleException(e);
            } 
            finally 
            {
                if (statement != null) 
                {
                    try 
                    {
                    	statement.close();
                    }
                    catch (Exception e) 
                    {
                    	ExceptionHandler.handleException(e);
                    }
                }

                Connections.getInstance().unlock(getSqlTuningCommon().getConnection());
            }
        }
        
        // The field is set even when null, so a failed fetch clears the earlier XML and
        // parseXmlFile then does nothing.
        setXmlReport(xmlString);
        
        parseXmlFile();
	}

    /* Set hashmap for Statistic, index and others */
    public void getAllSqlTuningReport()
    {
    	ResultSet resultSet = null;
    	// This query takes named binds rather than positional ones; the names in the map below
    	// must match the bind names in the query text.
    	String query = getSqlTuningCommon().getQuery(getSqlTuningCommon().getConnection(), getSqlTuningCommon().getQueryKey("reportSTT_sql"));
        String[] rowValues = new String[3];
        Map binds = new HashMap();
        ResultSetWrapper resultSetWrapper = null;
        
        // Each category numbers its rows from 1 in result order, so keys run 1..n per table.
        // Nothing here clears the tables first, so rows from an earlier call with more entries
        // stay under their higher keys.
        int statisticsCount =1;
        int indexCount =1;
        int sqlProfileCount =1;
        int restructureCount =1;
        
        binds.clear();
        binds.put("FINDING_TYPE", getSqlTuningCommon().getFindingType());
        binds.put("SQLTUNINGTASK_NAME", getSqlTuningCommon().getSQLTuningTaskName());
        
    	if(Connections.getInstance().lock(getSqlTuningCommon().getConnection())) 
        {
	        try 
	        {
	        	DBUtil dbutil = DBUtil.getInstance(getSqlTuningCommon().getConnection());
	        	dbutil.setRaiseError(false);
	            resultSetWrapper = dbutil.executeQuery(query, binds);
	            // A null wrapper means no rows are filed and the tables are left as they were.
	            if (resultSetWrapper != null) 
	            {
	            	resultSet = resultSetWrapper.getResultSet();
	                while (resultSet.next()) 
	                {
	                	// Column 1 selects the target table. Columns 2 to 4 fill values[0..2],
	                	// which the print methods label Findings, Recommendations and Rationale.
	                	// Rows of any other type are read but not stored.
	                	String findingType = resultSet.getString(1);
	                	rowValues[0] = resultSet.getString(2);
	                	rowValues[1] = resultSet.getString(3);
	                	rowValues[2] = resultSet.getString(4);
	                    
	                    if(findingType.equals("STATISTICS"))
	                    {
	                    	getSqlTuningAdvisor().getSqlTuningAdvisorStatisticsReport().put(new Integer(statisticsCount), rowValues);
	                    	statisticsCount = statisticsCount + 1;
	                    }
	                    else if(findingType.equals("INDEX"))
	                    {
	                    	getSqlTuningAdvisor().getSqlTuningAdvisorIndexesReport().put(new Integer(indexCount), rowValues);
	                    	indexCount = indexCount + 1; 
	                    }
	                    else if(findingType.equals("SQL PROFILE"))
	                    {
	                    	getSqlTuningAdvisor().getSqlTuningAdvisorProfilesReport().put(new Integer(sqlProfileCount), rowValues);
	                    	sqlProfileCount = sqlProfileCount + 1; 
	                    }
	                    else if(findingType.equals("RESTRUCTURE SQL"))
	                    {
	                    	getSqlTuningAdvisor().getSqlTuningAdvisorRestructuresSQLReport().put(new Integer(restructureCount),rowValues);
	                    	restructureCount = restructureCount + 1; 
	                    }
	                    
	                    // A new array is needed per row because the tables store the array
	                    // reference itself. Reusing one array would make every entry show the last
	                    // row.
	                    rowValues = new String[3];
	                }
	            }
	        }
	        catch (SQLException e) 
	        {
	        	ExceptionHandler.handleException(e);
	        }
            finally
            {
                            // The wrapper and result set are closed before the lock is released,
                            // so the connection is not handed on with an open cursor.
                            if (resultSetWrapper != null) 
                            {
                                    resultSetWrapper.close();
                            }
                            if (resultSet != null)
                            {
                                    try
                                    {
                                            resultSet.close();
                                    }
                                    catch (Exception e)
                                    {
                                    	ExceptionHandler.handleException(e);
                                    }
                            }
        			Connections.getInstance().unlock(getSqlTuningCommon().getConnection());
            }
        } 	
    }
    
	/**
	 * @return the m_STCommon
	 */
	public SqlTuningCommon getSqlTuningCommon()
	{
		return m_STCommon;
	}

	/**
	 * @param common the m_STCommon to set
	 */
	public void setSqlTuningCommon(SqlTuningCommon common)
	{
		m_STCommon = common;
	}

	/**
	 * @return the m_STAdvisor
	 */
	public SqlTuningAdvisor getSqlTuningAdvisor()
	{
		return m_STAdvisor;
	}

	/**
	 * @param advisor the m_STAdvisor to set
	 */
	public void setSqlTuningAdvisor(SqlTuningAdvisor advisor)
	{
		m_STAdvisor = advisor;
	}
	
	/**
	 * Output goes to standard output in the fixed order index, statistics, profile, restructure;
	 * each table gets its own heading even when empty.
	 */
	public void printAllSQLTuningResult()
	{
		System.out.print(printSqlTuningAdvisorIndexesReport());
		System.out.print(printSqlTuningAdvisorStatisticsReport());
		System.out.print(printSqlTuningAdvisorProfilesReport());
		System.out.print(printSqlTuningAdvisorRestructuresSQLReport());
	}

	/**
	 * Hashtable key order does not follow the numeric keys, so entries can print in any order. An
	 * empty table yields only the heading line. Each entry gives three labelled values, each on
	 * its own line indented six spaces.
	 */
	public String printSqlTuningAdvisorIndexesReport()
	{
		Hashtable theSqlTuningAdvisorIndexesReport = getSqlTuningAdvisor().getSqlTuningAdvisorIndexesReport();
		Set hashSet = theSqlTuningAdvisorIndexesReport.keySet();
		Iterator keyIterator = hashSet.iterator();

	    Integer key = null;
	    String[] values = null;
	    String resultString = new String();
	    
	    resultString = resultString + "\nIndex Report :" + "\n";
	    
	    while(keyIterator.hasNext())
	    {
	    	key = (Integer)keyIterator.next();
	    	values = (String[]) theSqlTuningAdvisorIndexesReport.get(key);
	    	
		    resultString = resultString + "    Findings :" + "\n";
		    resultString = resultString + "      " + values[0] + "\n";
		    resultString = resultString + "    Recommendations :" + "\n";
		    resultString = resultString + "      " + values[1] + "\n";
		    resultString = resultString + "    Rationale :" + "\n";
		    resultString = resultString + "      " + values[2] + "\n";
		    
		    resultString = resultString + "\n";
	    }
	    
	    return resultString;
	}
	
	/**
	 * Same layout as the index report, but the keys are walked with an Enumeration; the order is
	 * again not the numeric order.
	 */
	public String printSqlTuningAdvisorStatisticsReport()
	{
		Hashtable theSqlTuningAdvisorStatisticsReport = getSqlTuningAdvisor().getSqlTuningAdvisorStatisticsReport();

		Integer i = null;
	    String[] values = null;
	    String resultStr = new String();
	    resultStr = resultStr + "\nStatistics Report :" + "\n";
		
		for (Enumeration e = theSqlTuningAdvisorStatisticsReport.keys(); e.hasMoreElements();)
		{
			i = (Integer)e.nextElement();
			values = (String[]) theSqlTuningAdvisorStatisticsReport.get(i);

		    resultStr = resultStr + "    Findings :" + "\n";
		    resultStr = resultStr + "      " + values[0] + "\n";
		    resultStr = resultStr + "    Recommendations :" + "\n";
		    resultStr = resultStr + "      " + values[1] + "\n";
		    resultStr = resultStr + "    Rationale :" + "\n";
		    resultStr = resultStr + "      " + values[2] + "\n";
		    resultStr = resultStr + "\n";
		}

		return resultStr;
	}
	
	public String printSqlTuningAdvisorProfilesReport()
	{
		Hashtable theSqlTuningAdvisorProfilesReport = getSqlTuningAdvisor().getSqlTuningAdvisorProfilesReport();
		Set hashSet = theSqlTuningAdvisorProfilesReport.keySet();
		Iterator keyIterator = hashSet.iterator();
	    Integer key = null;
	    String[] values = null;
	    
	    String resultString = new String();
	    
	    resultString = resultString + "\nSQL Profile Report :" + "\n";
	    
	    while(keyIterator.hasNext())
	    {
	    	key = (Integer)keyIterator.next();
	    	values = (String[]) theSqlTuningAdvisorProfilesReport.get(key);
	    	
		    resultString = resultString + "    Findings :" + "\n";
		    resultString = resultString + "      " + values[0] + "\n";
		    resultString = resultString + "    Recommendations :" + "\n";
		    resultString = resultString + "      " + values[1] + "\n";
		    resultString = resultString + "    Rationale :" + "\n";
		    resultString = resultString + "      " + values[2] + "\n";
		    
		    resultString = resultString + "\n";
	    }
	    
	    return resultString;
	}
	
	public String printSqlTuningAdvisorRestructuresSQLReport()
	{
		Hashtable theSqlTuningAdvisorRestructuresSQLReport = 
			getSqlTuningAdvisor().getSqlTuningAdvisorRestructuresSQLReport();
		Set hashSet = theSqlTuningAdvisorRestructuresSQLReport.keySet();
		Iterator keyIterator = hashSet.iterator();
	    Integer key = null;
	    String[] values = null;
	    
	    String resultString = new String();
	    
	    resultString = resultString + "\nRestructure SQL Report :" + "\n";
	    
	    while(keyIterator.hasNext())
	    {
	    	key = (Integer)keyIterator.next();
	    	values = (String[]) theSqlTuningAdvisorRestructuresSQLReport.get(key);
	    	
		    resultString = resultString + "    Findings :" + "\n";
		    resultString = resultString + "      " + values[0] + "\n";
		    resultString = resultString + "    Recommendations :" + "\n";
		    resultString = resultString + "      " + values[1] + "\n";
		    resultString = resultString + "    Rationale :" + "\n";
		    resultString = resultString + "      " + values[2] + "\n";
		    
		    resultString = resultString + "\n";
	    }
	    
	    return resultString;
	}
	
	/**
	 * The SQLTuningXmlReport object is built and unmarshalled here, but it is not kept by this
	 * class.
	 */
	public void parseXmlFile()
    {
		// Parse the Xml file only when reports are available
		if(getXmlReport()!= null)
		{
			SQLTuningXmlReport xmlReport = new SQLTuningXmlReport(getXmlReport());
			xmlReport.unmarshallXML();
		}
    }

	/**
	 * Takes only the first occurrence of each marker. Each section ends at the next marker found
	 * in the fixed order statistics, index, profile, restructure, explain plan. The markers must
	 * appear in that order: otherwise end can fall before start and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public void parseAllSummaryReportOld()
	{
        	StringBuffer textbuffer= new StringBuffer(getAllSummaryReport());
            int endPos  = -1;
            
            int statsStart = textbuffer.indexOf("- " + statsStr);
            int indexStart = textbuffer.indexOf("- " + indexStr);
            int pfileStart = textbuffer.indexOf("- " + sqlProfileStr);
            int rsqlStart  = textbuffer.indexOf("- " + restructSqlStr);            
            int explainStart  = textbuffer.indexOf(explainPlanStr);
            // endPos is length-1, so the last character of the text never lands in any section.
            endPos  = textbuffer.length() -1;

            int start = 0;
            int end = endPos;
            String pfile = null;
            String rsql  = null;
            
            /* check and report the statistics available or not */
            if(statsStart != -1)
            {
            	start = statsStart;
            	if(indexStart != -1)
            		end = indexStart;
            	else if(pfileStart != -1)
            		end = pfileStart;
            	else if(rsqlStart != -1)
            		end = rsqlStart;
            	else if(explainStart != -1)
            		end = explainStart;
            	
        		// start+2 skips the "- " prefix, and end-2 drops the two characters before the
        		// next marker. For example, statistics at 100 and index at 250 gives
        		// substring(102, 248).
        		setStatisticsDetailedReport(textbuffer.substring(start+2,end-2));
            }
                        
            /* check and report the index available or not */
            end = endPos;
            if(indexStart != -1)
            {
            	start = indexStart;
            	if(pfileStart != -1)
            		end = pfileStart;
            	else if(rsqlStart != -1)
            		end = rsqlStart;
            	else if(explainStart != -1)
            		end = explainStart;
            	
        		setIndexDetailedReport(textbuffer.substring(start+2,end-2));
            }
            
            /* check and report the sql profile available or not */
            end = endPos;
            if(pfileStart != -1)
            {
            	start = pfileStart;
            	if(rsqlStart != -1)
            		end = rsqlStart;
            	else if(explainStart != -1)
            		end = explainStart;
            	
        		pfile = textbuffer.substring(start+2,end-2);
            }

            /* Check and report restructure SQL report or not */
            end = endPos;
            if(rsqlStart != -1)
            {
            	start = rsqlStart;
            	if(explainStart != -1)
            		end = explainStart;
            	
        		// Unlike the other sections, the restructure text is cut at end, not end-2, so it
        		// keeps the characters up to the explain plan label.
        		rsql = textbuffer.substring(start+2,end);
        		setRestructureSqlDetailedReport(rsql);
            }

            if(explainStart != -1)
            {
            	start = explainStart;
            	end = textbuffer.length() -1;
            	
            	String explainSQl = "";
        		explainSQl = textbuffer.substring(start,end);

        		// The explain plan is joined to the profile text after a blank line but appended
        		// directly to the restructure text.
        		if(pfile != null)
        			setSqlProfileDetailedReport(pfile + "\n\n" + explainSQl);
        		if(rsql != null)
        			setRestructureSqlDetailedReport(rsql + explainSQl);
            }
	}

	/**
	 * Handles markers that occur more than once: every position of every marker is collected, the
	 * positions are ordered, and each slice runs from one marker to the next. The summary must not
	 * be null, because new StringBuffer(null) throws.
	 */
	public void parseAllSummaryReport()
	{
        StringBuffer textbuffer= new StringBuffer(getAllSummaryReport());

        Hashtable indivReportList = getAllStartPointArray(textbuffer);
        Map reportList = getAllIndividualDetailedReport(textbuffer, indivReportList);
        setAllIndividualReports(reportList);
	}
	
	/**
	 * Maps each match position to the label whose search found it. If two searches hit the same
	 * position, the later put wins, so explain plan would override an earlier label there.
	 */
	private Hashtable getAllStartPointArray(StringBuffer textbuffer)
	{
        ArrayList startPositionList;
        Hashtable startPositionArray = new Hashtable();
        
        /* Get Start point for statistics */
        startPositionList = getStartPointForReportIdentifier(textbuffer,"- " + statsStr);
        for(int i=0;i < startPositionList.size(); i++)
        {
        	startPositionArray.put(startPositionList.get(i),statsStr);
        }
        
        /* Get Start point for index */
        startPositionList = getStartPointForReportIdentifier(textbuffer,"- " + indexStr);
        for(int i=0;i < startPositionList.size(); i++)
        {
        	startPositionArray.put(startPositionList.get(i),indexStr);
        }
        
        /* Get Start point for SQL Profile */
        startPositionList = getStartPointForReportIdentifier(textbuffer,"- " + sqlProfileStr);
        for(int i=0;i < startPositionList.size(); i++)
        {
        	startPositionArray.put(startPositionList.get(i),sqlProfileStr);
        }
        
        /* Get Start point for Restructure SQL */
        startPositionList = getStartPointForReportIdentifier(textbuffer,"- " + restructSqlStr);
        for(int i=0;i < startPositionList.size(); i++)
        {
        	startPositionArray.put(startPositionList.get(i),restructSqlStr);
        }
        
        /* Get Start point for Explain Plan */
        startPositionList = getStartPointForReportIdentifier(textbuffer,explainPlanStr);
        for(int i=0;i < startPositionList.size(); i++)
        {
        	startPositionArray.put(startPositionList.get(i),explainPlanStr);
        }
        
        return startPositionArray;
	}
	
	/**
	 * Each search starts just past the previous match, so matches never overlap. For example, a
	 * 3-character identifier found at 10 and 40 gives [10, 40], and the next search starts at 43.
	 * The loop stops when nothing is found or the position reaches the last index.
	 */
	private ArrayList getStartPointForReportIdentifier(StringBuffer textbuffer, String reportIdentifierStr)
	{
		ArrayList listTemp = new ArrayList();
        int end = -1;
        int endPos = textbuffer.length() -1;

        end = 0;
        /* Get the index of all Started point 	*/
        while(end != -1 && end < endPos)
        {
        	end = textbuffer.indexOf(reportIdentifierStr,end);
           	if (end != -1)
        	{
        		listTemp.add(new Integer(end));
        		end = end + reportIdentifierStr.length();
        	}
        }
		return listTemp;
	}
	
	/**
	 * The slicing relies on the entries being in ascending position order after the sort; each
	 * section ends where the next marker of any kind begins.
	 */
	private HashMap getAllIndividualDetailedReport(StringBuffer textbuffer, Hashtable listTemp)
	{
        /* save individual statistic report */
    	Comparator statWorksheetSorterasc = new SortComparator();
    	String CLOB_STAT = null;
    	String CLOB_INDEX = null;
    	String CLOB_PFILE = null;
    	String CLOB_RSQL  = null;
    	String CLOB_EXPLAIN  = null;
    	HashMap itemIndivReport = new HashMap();
    	Object[] objArray = null;
    	int end = 0;
    	String value = null;
		int key = 0;
		
    	objArray = listTemp.entrySet().toArray();
    	Arrays.sort(objArray,statWorksheetSorterasc);

    	for(int i=0; i < objArray.length; i++)
    	{
    		value = (String) ((Map.Entry)objArray[i]).getValue();
    		key = (Integer) ((Map.Entry)objArray[i]).getKey();
    		/* Get end point of the section */
    		if(i+1 < objArray.length)
    			end = (Integer) ((Map.Entry)objArray[i+1]).getKey();
    		else
    			end = textbuffer.length()-1;
    		
        	// key+2 skips the "- " prefix, and end-2 trims the two characters before the next
        	// marker. For example, a marker at 300 with the next at 520 gives substring(302, 518).
        	// Repeated sections of one kind are joined with a newline.
        	if(value.equals(statsStr))
        	{
        		if(CLOB_STAT == null)
            		CLOB_STAT = textbuffer.substring(key+2,end-2);
            	else
            		CLOB_STAT = CLOB_STAT + "\n" + textbuffer.substring(key+2,end-2);
        	}
        	else if(value.equals(indexStr))
        	{
        		if(CLOB_INDEX == null)
        			CLOB_INDEX = textbuffer.substring(key+2,end-2);
            	else
            		CLOB_INDEX = CLOB_INDEX + "\n" + textbuffer.substring(key+2,end-2);
        	}
        	else if(value.equals(sqlProfileStr))
        	{
        		if(CLOB_PFILE == null)
        			CLOB_PFILE = textbuffer.substring(key+2,end-2);
            	else
            		CLOB_PFILE = CLOB_PFILE + "\n" + textbuffer.substring(key+2,end-2);
        	}
        	else if(value.equals(restructSqlStr))
        	{
        		if(CLOB_RSQL == null)
        			CLOB_RSQL = textbuffer.substring(key+2,end-2);
            	else
            		CLOB_RSQL = CLOB_RSQL + "\n" + textbuffer.substring(key+2,end-2);
        	}
        	else if(value.equals(explainPlanStr))
        	{
        		// Explain plan slices keep their own label because they are cut from key, not
        		// key+2, and run up to end.
        		if(CLOB_EXPLAIN == null)
        			CLOB_EXPLAIN = textbuffer.substring(key,end);
            	else
            		CLOB_EXPLAIN = CLOB_EXPLAIN + "\n" + textbuffer.substring(key,end);
        	}
    	}
    	
		// The map always holds all five labels; a label with no section maps to null.
		itemIndivReport.put(statsStr,CLOB_STAT);
		itemIndivReport.put(indexStr,CLOB_INDEX);
		itemIndivReport.put(sqlProfileStr,CLOB_PFILE);
		itemIndivReport.put(restructSqlStr,CLOB_RSQL);
		itemIndivReport.put(explainPlanStr,CLOB_EXPLAIN);

		return itemIndivReport;
	}
	
	/**
	 * Null entries leave the matching field unchanged. The explain plan is appended after a blank
	 * line to the profile and restructure reports only; the statistics and index reports never get
	 * it.
	 */
	private void setAllIndividualReports(Map itemIndivReportMap)
	{
		String CLOB_STAT = (String)itemIndivReportMap.get(statsStr);
		String CLOB_INDEX = (String)itemIndivReportMap.get(indexStr);
		String CLOB_PFILE = (String)itemIndivReportMap.get(sqlProfileStr);
		String CLOB_RSQL = (String)itemIndivReportMap.get(restructSqlStr);
		String CLOB_EXPLAIN = (String)itemIndivReportMap.get(explainPlanStr);
		
		if(CLOB_STAT != null)
			setStatisticsDetailedReport(CLOB_STAT);
		if(CLOB_INDEX != null)
			setIndexDetailedReport(CLOB_INDEX);
		if(CLOB_PFILE != null)
			if(CLOB_EXPLAIN == null)
				setSqlProfileDetailedReport(CLOB_PFILE);
			else
				setSqlProfileDetailedReport(CLOB_PFILE + "\n\n" + CLOB_EXPLAIN);
				
		if(CLOB_RSQL != null)
			if(CLOB_EXPLAIN == null)
				setRestructureSqlDetailedReport(CLOB_RSQL);
			else
				setRestructureSqlDetailedReport(CLOB_RSQL + "\n\n" + CLOB_EXPLAIN);
	}
	

	/* Parsing the SQL set summary string */
	public void parseAllSqlSetSummaryReport()
	{
		Hashtable indivSQLStatReportList = null;

		indivSQLStatReportList = processEachSqlSetSection(getReportOnEachSqlSetScript());

		setDetailedReport(indivSQLStatReportList);
	}
	
	/**
	 * Cuts the summary at each object id label. Example: labels at 50 and 200 in 1000 characters.
	 * Iteration 0 skips [0,50). Iteration 1 adds [50,200). Iteration 2 finds nothing, adds
	 * [200,999) and stops. With no label at all, the whole text up to endPos becomes one chunk.
	 */
	public ArrayList<String> getReportOnEachSqlSetScript()
	{ 
        StringBuffer textbuffer= new StringBuffer(getAllSummaryReport());
        int endPos  = textbuffer.length() -1;
        String startStr = SqlTuningAdvisorArb.getString("REPORT_STRING_OBJECT_ID");
        ArrayList reportScriptArray = new ArrayList();
        int start = 0;
        int end = 0;
        int i = 0;
        /* The text before the first object id is skipped */
        while(start < endPos)
        {
        	// The search starts past the current label so it does not find the same label again.
        	end = textbuffer.indexOf(startStr,start + startStr.length());
        	if (end != -1 && i != 0)
        		reportScriptArray.add(textbuffer.substring(start,end));
        	if (end == -1)
        	{
        		reportScriptArray.add(textbuffer.substring(start,endPos));
        		end = endPos;
        	}
        	start = end;
        	i++;
        }

    	return reportScriptArray;
	}

	/**
	 * Each chunk's key is its text up to the finding section label, or up to the explain plan
	 * label if that is missing, so the key carries the object header. Chunks with neither label
	 * are skipped. A later chunk with an identical key replaces the earlier one in the Hashtable.
	 */
	private Hashtable processEachSqlSetSection(ArrayList indivAdvisorScriptString)
	{ 
        StringBuffer indivReportBuffer = null;
		Object[] objArray = null;
        Hashtable indivReportList = new Hashtable();
        objArray = indivAdvisorScriptString.toArray();

    	for(int i=0; i < objArray.length; i++)
        {
    		indivReportBuffer = new StringBuffer((String)objArray[i]);
    		String[] values = new String[4];
    		int startReportDelimiter = -1;
    		int endReportDelimiter = -1;
    		String key = null;
    		
            int statsStart = 0;
            int indexStart = 0;
            int pfileStart = 0;
            int rsqlStart  = 0;				
            int explainStart = 0;
            
            // The explain plan slice below ends at this index, so the chunk's final character is
            // left out.
            int endPos  = indivReportBuffer.length() -1;

            int start = 0;
            int end = endPos;
            String pfile = null;
            String rsql  = null;
            
            String statsStatement = null;
            String indexStatement = null;
            String sqlProfileStatement = null;
            String restructSQLStatement = null;
            
    		/* obtain object id */
            startReportDelimiter = indivReportBuffer.indexOf(findingSectionStr);
            endReportDelimiter = indivReportBuffer.indexOf(explainPlanStr);
            if(startReportDelimiter != -1)
            {
            	key = indivReportBuffer.substring(0,indivReportBuffer.indexOf(findingSectionStr));
            }
            else if(endReportDelimiter != -1)
            {
            	key = indivReportBuffer.substring(0,indivReportBuffer.indexOf(explainPlanStr));
            }
            else
            	continue;
            
            /* check and report the statistics available or not */
            statsStart = indivReportBuffer.indexOf("- " + statsStr);
            indexStart = indivReportBuffer.indexOf("- " + indexStr);
            pfileStart = indivReportBuffer.indexOf("- " + sqlProfileStr);
            rsqlStart  = indivReportBuffer.indexOf("- " + restructSqlStr);   
            explainStart = indivReportBuffer.indexOf(explainPlanStr);   
            
            if(statsStart != -1)
            {
            	start = statsStart;
            	if(indexStart != -1)
            		end = indexStart;
            	else if(pfileStart != -1)
            		end = pfileStart;
            	else if(rsqlStart != -1)
            		end = rsqlStart;
            	else if(explainStart != -1)
            		end = explainStart;
            	
        		statsStatement = indivReportBuffer.substring(start + 2,end - 2);
            }
                        
            /* check and report the index available or not */
            end = endPos;
            if(indexStart != -1)
            {
            	start = indexStart;
            	if(pfileStart != -1)
            		end = pfileStart;
            	else if(rsqlStart != -1)
            		end = rsqlStart;
            	else if(explainStart != -1)
            		end = explainStart;
            	
        		indexStatement = indivReportBuffer.substring(start + 2,end - 2);
            }
            
            /* check and report the sql profile available or not */
            end = endPos;
            if(pfileStart != -1)
            {
            	start = pfileStart;
            	if(rsqlStart != -1)
            		end = rsqlStart;
            	else if(explainStart != -1)
            		end = explainStart;
            	
        		pfile = indivReportBuffer.substring(start + 2,end - 2);
        		sqlProfileStatement = pfile;
            }

            /* Check and report restructure SQL report or not */
            end = endPos;
            if(rsqlStart != -1)
            {
            	start = rsqlStart;
            	if(explainStart != -1)
            		end = explainStart;
            	
        		// The restructure slice ends at the explain plan label without the end-2 trim used
        		// for the other sections.
        		rsql = indivReportBuffer.substring(start + 2,end);
        		restructSQLStatement = rsql;
            }

            if(explainStart != -1)
            {
            	start = explainStart;
            	end = indivReportBuffer.length() -1;
            	
            	String explainSQl = "";
        		explainSQl = indivReportBuffer.substring(start,end);

        		if(pfile != null)
        		{
        			sqlProfileStatement = pfile + "\n\n" + explainSQl;
        		}
        		if(rsql != null)
        		{
        			restructSQLStatement = rsql + explainSQl;
        		}
            }
            
    		// Fixed slots: 0 statistics, 1 index, 2 profile (with explain plan), 3 restructure
    		// (with explain plan). Each slot is null when that section is absent.
    		values[0] = statsStatement;
    		values[1] = indexStatement;
    		values[2] = sqlProfileStatement;
    		values[3] = restructSQLStatement;
            indivReportList.put(key,values);
        }
        return indivReportList;
	}

	/**
	 * Each category gets every object's key line followed by its text. Objects come in Hashtable
	 * enumeration order, not report order. The accumulators start as "", so a category no object
	 * has is set to an empty string rather than null.
	 */
	public void setDetailedReport(Hashtable<String, String[]> indivReportList)
	{
		String key = null;
		String[] values = null;
		String CLOB_STAT = "";
    	String CLOB_INDEX = "";
    	String CLOB_PFILE = "";
    	String CLOB_RSQL  = "";
    	
		for (Enumeration e = indivReportList.keys(); e.hasMoreElements();)
		{
			key = (String)e.nextElement();
			values = (String[]) indivReportList.get(key);

			if(values[0] != null)
			{
	            CLOB_STAT = CLOB_STAT + key + "\n";
	            CLOB_STAT = CLOB_STAT + values[0] + "\n";
			}
			if(values[1] != null)
			{
	            CLOB_INDEX = CLOB_INDEX + key + "\n";
	            CLOB_INDEX = CLOB_INDEX + values[1] + "\n";
			}
			if(values[2] != null)
			{
	            CLOB_PFILE = CLOB_PFILE + key + "\n";
	            CLOB_PFILE = CLOB_PFILE + values[2] + "\n";
			}

			if(values[3] != null)
			{
	            CLOB_RSQL = CLOB_RSQL + key + "\n";
	            CLOB_RSQL = CLOB_RSQL + values[3] + "\n";
			}
		}

		setStatisticsDetailedReport(CLOB_STAT);
		setIndexDetailedReport(CLOB_INDEX);
		setSqlProfileDetailedReport(CLOB_PFILE);
		setRestructureSqlDetailedReport(CLOB_RSQL);
	}
	
	/**
	 * @return the m_allsummaryReport
	 */
	public String getAllSummaryReport()
	{
		return m_allsummaryReport;
	}

	/**
	 * @param summaryReport the m_allsummaryReport to set
	 */
	public void setAllSummaryReport(String summaryReport)
	{
		m_allsummaryReport = summaryReport;
	}

	/**
	 * @return the m_statisticsDetailedReport
	 */
	public String getStatisticsDetailedReport()
	{
		return m_statisticsDetailedReport;
	}

	/**
	 * @param detailedReport the m_statisticsDetailedReport to set
	 */
	public void setStatisticsDetailedReport(String detailedReport)
	{
		m_statisticsDetailedReport = detailedReport;
	}

	/**
	 * @return the m_sqlProfileDetailedReport
	 */
	public String getSqlProfileDetailedReport()
	{
		return m_sqlProfileDetailedReport;
	}

	/**
	 * @param detailedReport the m_sqlProfileDetailedReport to set
	 */
	public void setSqlProfileDetailedReport(String detailedReport)
	{
		m_sqlProfileDetailedReport = detailedReport;
	}

	/**
	 * @return the m_indexDetailedReport
	 */
	public String getIndexDetailedReport()
	{
		return m_indexDetailedReport;
	}

	/**
	 * @param detailedReport the m_indexDetailedReport to set
	 */
	public void setIndexDetailedReport(String detailedReport)
	{
		m_indexDetailedReport = detailedReport;
	}

	/**
	 * @return the m_restructureSqlDetailedReport
	 */
	public String getRestructureSqlDetailedReport()
	{
		return m_restructureSqlDetailedReport;
	}

	/**
	 * @param detailedReport the m_restructureSqlDetailedReport to set
	 */
	public void setRestructureSqlDetailedReport(String detailedReport)
	{
		m_restructureSqlDetailedReport = detailedReport;
	}
	/**
	 * @return the m_xmlReport
	 */
	public String getXmlReport()
	{
		return m_xmlReport;
	}

	/**
	 * @param xmlReport the m_xmlReport to set
	 */
	public void setXmlReport(String xmlReport)
	{
		m_xmlReport = xmlReport;
	}
}

package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * The XML form of a tuning report.
 */
public class SQLTuningXmlReport {
	private final String m_xml;
	private Document m_document;

	public SQLTuningXmlReport(String xml) {
		m_xml = xml;
	}

	/**
	 * Parses the XML into its document; a report that does not parse is handed to ExceptionHandler.
	 */
	public void unmarshallXML() {
		try {
			m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(m_xml)));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			ExceptionHandler.handleException(e);
		}
	}
}

package org.brinorel.qms.report.ui.views;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.eclipse.core.runtime.Platform;
import org.hibernate.SessionFactory;

/**
 * A report to show: the compiled report, its parameters and the data source that fills it, and the name and tool
 * tip of the tab that shows it.
 */
public class ReportViewerModel {

	private static final String PLUGIN_URL = "platform:/plugin/"; //$NON-NLS-1$

	/**
	 * Starts as an empty map, so a report fills even when no parameters are set.
	 */
	private Map<String, ?> parameterMap = new HashMap<String, Object>();

	private String completeReportName;

	private String partName;

	private String toolTip;

	private SessionFactory sessionFactory;

	private JRDataSource jrDataSource;

	/**
	 * @param parameterMap the values of the report's parameters, by name
	 */
	public void setParameterMap(Map<String, ?> parameterMap) {
		this.parameterMap = parameterMap;
	}

	/**
	 * @param completeReportName the URL of the compiled report (.jasper), for example
	 *            <code>platform:/plugin/&lt;bundle&gt;/reports/x.jasper</code>
	 */
	public void setCompleteReportName(String completeReportName) {
		this.completeReportName = completeReportName;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	/**
	 * @param sessionFactory the factory of the database whose data the report shows
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * @param jrDataSource the rows of the report
	 */
	public void setJrDataSource(JRDataSource jrDataSource) {
		this.jrDataSource = jrDataSource;
	}

	/**
	 * Loads the compiled report and fills it from the data source.
	 * @return the filled report
	 * @throws JRException when the report can't be read or filled
	 */
	public JasperPrint fillReport() throws JRException {
		JasperReport report;
		// The stream is closed once the report is loaded, and also when loading fails.
		try (InputStream in = openReport()) {
			report = (JasperReport) JRLoader.loadObject(in);
		} catch (IOException e) {
			// A read failure becomes a JRException carrying the URL, so callers handle one
			// exception type.
			throw new JRException(completeReportName, e);
		}
		// The parameters are copied into the Map<String, Object> the fill takes; the caller's map
		// is left as it was.
		return JasperFillManager.fillReport(report, new HashMap<String, Object>(parameterMap), jrDataSource);
	}

	/**
	 * Without the platform (a plain class path) a bundle's entry is found as a resource of the class path.
	 */
	private InputStream openReport() throws IOException {
		// With the platform running, its URL handler resolves platform: URLs; other URLs open as
		// they stand.
		if (Platform.isRunning() || !completeReportName.startsWith(PLUGIN_URL)) {
			return new URL(completeReportName).openStream();
		}
		// The bundle part is dropped: platform:/plugin/a.b/reports/x.jasper gives
		// reports/x.jasper. With no slash after the bundle, indexOf yields -1, so the whole name
		// is looked up and the lookup then fails.
		String entry = completeReportName.substring(completeReportName.indexOf('/', PLUGIN_URL.length()) + 1);
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(entry);
		if (in == null) {
			throw new IOException(completeReportName);
		}
		return in;
	}
}

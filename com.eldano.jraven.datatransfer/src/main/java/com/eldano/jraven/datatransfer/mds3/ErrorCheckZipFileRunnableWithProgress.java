/*
 * Runs validation over every entry of a zip file inside a JFace progress dialog and appends the
 * messages to a list shared with the caller. XML entries are read twice. The first read loads a
 * map and builds a "Last, First Middle" label from items A0500C, A0500A and A0500B. The second
 * opens a fresh stream that goes to the spec collections' appendEW together with that label.
 * Entries of other types get a skip notice plus a blank line. Cancellation and I/O failures both
 * reach the caller as InterruptedException.
 */
package com.eldano.jraven.datatransfer.mds3;

import com.eldano.jraven.commons.mds3.vut.DataSpecFactory;
import com.eldano.jraven.commons.mds3.vut.SpecCollections;
import com.eldano.jraven.datatransfer.Messages;
import com.eldano.jraven.datatransfer.helpers.LoadXMLFile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ErrorCheckZipFileRunnableWithProgress implements IRunnableWithProgress {

	/**
	 * Caller-owned list; run only appends to it, so messages from earlier entries stay in place.
	 */
	private List<String> vutResults = null;

	private String fileName = null;

	private boolean doNotDisplayWarnings = false;

	public ErrorCheckZipFileRunnableWithProgress(String fileName,
		boolean doNotDispWarn,
		List<String> results) {
		super();

		this.doNotDisplayWarnings = doNotDispWarn;
		this.fileName = fileName;
		this.vutResults = results;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException,
		InterruptedException {
		try (ZipFile zipFile = new ZipFile(fileName)) {
			// The entry count is the task total, and every entry, XML or not, advances the monitor
			// by one.
			int max = zipFile.size();
			monitor.beginTask(
				Messages
					.getString("ErrorCheckZipFileRunnableWithProgress.loadingDataSpecs.message"), max);

			SpecCollections sc = DataSpecFactory.getDataSpecCollections();
			sc.loadSpecCollections();

			Enumeration<?> zippedAssessments = zipFile.entries();
			ZipEntry ze = null;

			// One-based counter for the "X of Y" task name, e.g. the third of 10 entries shows 3
			// and 10.
			int x = 1;
			String xmlFileName = null;
			String xmlFileNameExt = null;
			InputStream xmlFile = null;

			String fName = null;
			String lName = null;
			String mName = null;
			StringBuilder displayName = new StringBuilder();
			Map<String, String> xmlData = null;
			// Cancellation is checked only before each entry, so an entry that has already started
			// is finished first.
			while (zippedAssessments.hasMoreElements() && !monitor.isCanceled()) {
				monitor.setTaskName(MessageFormat
					.format(
						Messages
							.getString("ErrorCheckZipFileRunnableWithProgress.processingXofY.message"), x, max));
				x++;
				monitor.worked(1);

				ze = (ZipEntry) zippedAssessments.nextElement();

				xmlFileName = StringUtils.stripToEmpty(ze.getName());
				// The commons-lang substring counts a negative start from the end, so names
				// shorter than four characters are compared whole; "dir/a.XML" yields ".XML",
				// which matches ignoring case.
				xmlFileNameExt = StringUtils.substring(xmlFileName,
					xmlFileName.length() - 4);
				if (StringUtils.equalsIgnoreCase(".xml", xmlFileNameExt)) {
					xmlFile = zipFile.getInputStream(ze);

					// read the patient name items to label the check results
					xmlData = LoadXMLFile.loadXMLAsMap(xmlFile);

					fName = StringUtils.stripToEmpty(xmlData.get("A0500A"));
					// A caret in the first or middle name is treated as blank; the last name is
					// used as is.
					if (StringUtils.equals("^", fName))
						fName = "";

					lName = StringUtils.stripToEmpty(xmlData.get("A0500C"));

					mName = StringUtils.stripToEmpty(xmlData.get("A0500B"));
					if (StringUtils.equals("^", mName))
						mName = "";

					displayName.append(lName);
					// The middle name is added only after a first name, so "Doe", "John", "Q"
					// gives "Doe, John Q", and a missing first name gives just "Doe".
					if (StringUtils.length(fName) > 0) {
						displayName.append(", ").append(fName);

						if (StringUtils.length(mName) > 0)
							displayName.append(" ").append(mName);
					}

					monitor.subTask(MessageFormat
						.format(
							Messages
								.getString("ErrorCheckZipFileRunnableWithProgress.displayName.message"), displayName
								.toString()));

					// A new stream is opened for the same entry because the first one has already
					// been read into the map.
					sc.appendEW(zipFile.getInputStream(ze),
						displayName.toString(), doNotDisplayWarnings, true,
						vutResults);

					// release the per-entry data before the next entry
					xmlData.clear();
					xmlData = null;
					fName = null;
					lName = null;
					mName = null;
					xmlFile = null;
					// The builder is shared across entries, so clearing it keeps one entry's name
					// from prefixing the next.
					displayName.delete(0, displayName.length());
				}
				else {
					// if a file of another type is encountered skip it and report it
					// in the results
					vutResults
						.add(MessageFormat
							.format(Messages
								.getString("ErrorCheckZipFileRunnableWithProgress.vutSkippedFile.message"),
								xmlFileName));
					vutResults.add("");
				}

				ze = null;
				xmlFileName = null;
				xmlFileNameExt = null;
			}

			monitor.done();

			// Throwing after done() lets the caller tell a cancel apart from a normal finish.
			if (monitor.isCanceled())
				throw new InterruptedException(
					Messages
						.getString("ErrorCheckZipFileRunnableWithProgress.interruptedException.message"));
		}
		catch (IOException e) {
			// An I/O error while opening or reading the zip is reported as an interruption that
			// carries the I/O message.
			throw new InterruptedException(e.getMessage());
		}
	}
}

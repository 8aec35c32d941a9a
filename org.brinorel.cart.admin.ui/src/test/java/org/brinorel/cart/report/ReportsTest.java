/*
 * Prints the reports through the dialogs, runners and actions the program uses, on two assessments
 * at one facility. It reads the filled JasperPrint objects back from the tabs of the Reports
 * window. Dialogs are driven from inside their own event loops: a runnable queued with asyncExec
 * before a dialog opens runs once the dialog reads events, then fills in the fields and presses
 * the buttons. The report's text elements are collected and checked for resident lines, item
 * codes, counts and signature lines.
 */
package org.brinorel.cart.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.TestDatabase;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.TopicLTDAO;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.report.action.AssessmentDataEntryByStatusAction;
import org.brinorel.cart.report.action.EventTrackingAction;
import org.brinorel.cart.topic.ui.dialog.SignatureLinesNumberAssessmentSearchDialog;
import org.brinorel.cart.topic.ui.dialog.SignatureLinesNumberDialog;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eldano.jraven.topic.ui.master.detail.PrintAssessmentErrorReportRunner;

/**
 * The reports, printed the way the program asks for them, on assessments of a new cart_app, and shown in the report
 * window.
 */
class ReportsTest {

	private static final TestDatabase DATABASE = new TestDatabase();

	/**
	 * This is the start of each printed signature line; signatureLines counts the lines that carry
	 * this prefix.
	 */
	private static final String SIGNATURE_LINE = "Signature ____"; //$NON-NLS-1$

	private static Display display;

	/**
	 * The EXPORT_READY assessment, with A0310F set to "01"; the signature and error-report tests
	 * print it.
	 */
	private static Topic smiths;

	/**
	 * One facility with two residents: one assessment has A0310F "01" and the other "99", which is
	 * what the event and status reports tell apart.
	 */
	@BeforeAll
	static void start() throws Exception {
		DATABASE.start();
		TestDatabase.createSchema();
		display = Display.getDefault();

		Provider oak = TestDatabase.nursingHome("Oak Lodge", "OAK1", "NY", null);
		smiths = assessment(patient("Smith", "Anna", oak), "NC-Entry", "01", "Entry tracking record");
		assessment(patient("Jones", "Bill", oak), "NC-Quarterly", "99", "None of the above");
	}

	@AfterAll
	static void stop() throws Exception {
		DATABASE.stop();
	}

	/**
	 * Asking for 3 lines closes the dialog and prints an Assessment Report tab with the resident
	 * line, both items with their codes and values, and exactly 3 signature lines.
	 */
	@Test
	void anAssessmentIsPrintedWithItsItemsAndTheSignatureLinesAsked() {
		Shell dialog = openSignatureDialog("3", null, parent -> new SignatureLinesNumberDialog(parent, "admin", smiths.getId()).open());
		assertTrue(dialog.isDisposed());
		List<String> texts = texts(report("Assessment Report"));
		assertTrue(texts.contains("Resident: Smith, Anna"), texts::toString);
		assertTrue(texts.containsAll(Arrays.asList("A0310F", "01", "Entry tracking record", "B0100")), texts::toString);
		assertEquals(3, signatureLines(texts));
	}

	/**
	 * With every assessment selected and 0 lines asked, each assessment gets its own tab titled
	 * with its resident's name, and no tab has a signature line.
	 */
	@Test
	void theAssessmentsSelectedInTheSearchArePrintedEachInItsTab() throws Exception {
		List<TopicLT> selected = new TopicLTDAO().find();
		openSignatureDialog("0", null, parent -> new SignatureLinesNumberAssessmentSearchDialog(parent, "admin",
				new StructuredSelection(selected)).open());
		assertTrue(texts(report("Jones, Bill")).contains("Resident: Jones, Bill"));
		assertEquals(0, signatureLines(texts(report("Smith, Anna"))));
	}

	/**
	 * 41 lies outside the allowed 0 to 40, so the Errors dialog appears. Its message is the only
	 * one recorded, and the signature dialog stays open.
	 */
	@Test
	void anOutOfRangeSignatureCountIsRefusedAndTheDialogStays() {
		List<String> errors = new ArrayList<String>();
		openSignatureDialog("41", errors, parent -> new SignatureLinesNumberDialog(parent, "admin", smiths.getId()).open());
		assertEquals(Arrays.asList("Additional Signature Lines must be 0 - 40"), errors);
	}

	/**
	 * Three errors go in, with B0100 listed first and twice. The report lists A0310F and then
	 * B0100, each once, with both severities and a count of 2. An info line with no item and
	 * severity 0 opens a second tab of the same name, counting 0. An unknown ID loads no report.
	 */
	@Test
	void theEditErrorsArePrintedOncePerItemCodeAndMessageInTheirOrder() {
		List<ValidationError> errors = Arrays.asList(error("B0100", "-3", "B0100 is required.", 2),
				error("A0310F", "-7", "A0310F is out of range.", 1), error("B0100", "-3", "B0100 is required.", 2));
		PrintAssessmentErrorReportRunner runner = new PrintAssessmentErrorReportRunner(smiths.getId(), "admin", errors);
		runner.run();
		assertTrue(runner.isReportLoaded());
		List<String> texts = texts(report("Assessment Error Report"));
		assertEquals(Arrays.asList("A0310F", "B0100"), texts.stream().filter(t -> t.matches("[AB]0\\w+")).collect(Collectors.toList()));
		assertTrue(texts.containsAll(Arrays.asList("Fatal", "Warning", "2 edit error(s)", "Resident: Smith, Anna")), texts::toString);

		// an assessment without errors: the editor's info line alone, which is no error
		new PrintAssessmentErrorReportRunner(smiths.getId(), "admin",
				Arrays.asList(error("", "", "No errors were found for this assessment.", 0))).run();
		assertTrue(texts(report("Assessment Error Report", 1)).contains("0 edit error(s)"));

		PrintAssessmentErrorReportRunner unknown = new PrintAssessmentErrorReportRunner("no such id", "admin", errors);
		unknown.run();
		assertFalse(unknown.isReportLoaded());
	}

	/**
	 * The event report lists only the resident whose A0310F is "01", with one event. The status
	 * report groups the residents under DATA_ENTRY and EXPORT_READY; the filter keeps the headings
	 * and the name lines, which contain a comma.
	 */
	@Test
	void theHomeScreensReportCardsShowTheEventsAndTheAssessmentsByStatus() {
		EventTrackingAction events = new EventTrackingAction();
		events.init(null);
		events.run();
		List<String> texts = texts(report("Event Tracking Report"));
		assertTrue(texts.containsAll(Arrays.asList("Smith, Anna", "Oak Lodge", "01 Entry tracking record", "1 event(s)")), texts::toString);
		assertFalse(texts.contains("Jones, Bill"), texts::toString);

		AssessmentDataEntryByStatusAction byStatus = new AssessmentDataEntryByStatusAction();
		byStatus.init(null);
		byStatus.run();
		texts = texts(report("Assessments by Status"));
		assertEquals(Arrays.asList("Status: DATA_ENTRY", "Jones, Bill", "Status: EXPORT_READY", "Smith, Anna"),
				texts.stream().filter(t -> t.startsWith("Status") || t.contains(", ")).collect(Collectors.toList()));
	}

	/**
	 * Opens a dialog that asks for the signature lines, enters the count and presses OK; an error dialog is closed and
	 * its message added to errors, and then the dialog cancelled.
	 * @return the dialog's shell
	 */
	private static Shell openSignatureDialog(String count, List<String> errors, Consumer<Shell> open) {
		Shell parent = new Shell(display);
		// A one-element array lets the queued runnable hand the shell back, because a lambda can
		// only read effectively final locals.
		Shell[] dialog = new Shell[1];
		// Queued before open, this runs on the UI thread after the dialog's event loop starts,
		// when its shell can be found by title.
		display.asyncExec(() -> {
			dialog[0] = shell("Assessment Report");
			find(dialog[0], Text.class, null).setText(count);
			if (errors != null) {
				// Queued before OK is pressed, so it runs inside the error dialog's own loop. It
				// records the Additional label and closes that dialog so that the OK handler can
				// return.
				display.asyncExec(() -> {
					Shell error = shell("Errors");
					errors.add(find(error, org.eclipse.swt.widgets.Label.class, "Additional").getText());
					error.close();
				});
			}
			find(dialog[0], Button.class, "&OK").notifyListeners(SWT.Selection, new Event());
			// A refused count leaves the dialog open, so the dialog is cancelled to let open
			// return.
			if (errors != null) {
				assertFalse(dialog[0].isDisposed());
				find(dialog[0], Button.class, "Can&cel").notifyListeners(SWT.Selection, new Event());
			}
		});
		open.accept(parent);
		parent.dispose();
		return dialog[0];
	}

	/**
	 * A text element can hold several lines, so the text is split on newlines before counting; an
	 * element with two signature lines counts 2.
	 */
	private static long signatureLines(List<String> texts) {
		return texts.stream().flatMap(t -> Arrays.stream(t.split("\n"))).filter(t -> t.startsWith(SIGNATURE_LINE)).count();
	}

	private static Patient patient(String last, String first, Provider provider) throws Exception {
		Patient patient = new Patient();
		patient.setLastName(last);
		patient.setFirstName(first);
		patient.setBirthDate(new Date(-1234567890000L));
		patient.setGenderCode("2");
		patient.setProvider(provider);
		new PatientDAO().save(patient);
		return patient;
	}

	/**
	 * @return an assessment of the patient whose entry/discharge reporting (A0310F) is code, with an item B0100
	 */
	private static Topic assessment(Patient patient, String name, String code, String description) throws Exception {
		Topic topic = new Topic();
		topic.setName(name);
		// Only "01" gives EXPORT_READY; any other code, such as "99", gives DATA_ENTRY.
		topic.setStatus("01".equals(code) ? "EXPORT_READY" : "DATA_ENTRY");
		topic.setVersion("3.0");
		topic.setCorrectionNumber("00");
		topic.setTargetDate(new Date());
		topic.setPatient(patient);
		// Each row is code, value and description; B0100 always answers "0", No.
		for (String[] item : new String[][] { { "A0310F", code, description }, { "B0100", "0", "No" } }) {
			Answer answer = new Answer();
			answer.setQuestionCode(item[0]);
			answer.setName(item[1]);
			answer.setDescription(item[2]);
			topic.getAnswers().add(answer);
		}
		AssessmentDetermination determination = new AssessmentDetermination();
		determination.setQuestionCode("A0310F");
		determination.setName(code);
		determination.setDescription(description);
		topic.getAssessmentDetermination().add(determination);
		new TopicDAO().save(topic);
		return topic;
	}

	private static ValidationError error(String item, String code, String message, int severity) {
		ValidationError error = new ValidationError(code);
		error.setItem(item);
		error.setMessage(message);
		error.setSeverity(severity);
		return error;
	}

	/**
	 * Returns the first shell whose title matches exactly; get() throws NoSuchElementException
	 * when there is none.
	 */
	private static Shell shell(String text) {
		return Arrays.stream(display.getShells()).filter(s -> text.equals(s.getText())).findFirst().get();
	}

	/**
	 * @return the filled report shown in the report window's tab of that name
	 */
	private static JasperPrint report(String tab) {
		return report(tab, 0);
	}

	/**
	 * @return the filled report shown in the report window's tab of that name, the nth of those opened
	 */
	private static JasperPrint report(String tab, int n) {
		// The Reports window's first child is taken as the tab folder, and each tab carries its
		// JasperPrint as data. n skips earlier tabs with the same title, so n = 1 gives the
		// second.
		CTabFolder folder = (CTabFolder) shell("Reports").getChildren()[0];
		return (JasperPrint) Arrays.stream(folder.getItems()).filter(i -> tab.equals(i.getText())).map(CTabItem::getData)
				.skip(n).findFirst().get();
	}

	/**
	 * Collects the full text of each text element, page by page; other element kinds are skipped.
	 */
	private static List<String> texts(JasperPrint print) {
		List<String> texts = new ArrayList<String>();
		for (JRPrintPage page : print.getPages()) {
			for (JRPrintElement element : page.getElements()) {
				if (element instanceof JRPrintText) {
					texts.add(((JRPrintText) element).getFullText());
				}
			}
		}
		return texts;
	}

	/**
	 * Searches depth first for the first control of the type. A null prefix accepts any such
	 * control; otherwise a Button's or Label's text must start with the prefix, and other controls
	 * match only an empty prefix. Returns null when nothing matches.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, String prefix) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (prefix == null || String.valueOf(child instanceof Button
					? ((Button) child).getText() : child instanceof org.eclipse.swt.widgets.Label
							? ((org.eclipse.swt.widgets.Label) child).getText() : "").startsWith(prefix))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, prefix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

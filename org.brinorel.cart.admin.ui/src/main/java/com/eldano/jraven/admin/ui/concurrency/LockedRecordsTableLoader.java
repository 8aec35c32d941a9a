/*
 * Fills an SWT table with one row per LockTable entry, fetched through LockTableDAO and sorted
 * with Order.dec on lockDate, then tableName. Each row gets the record type text in column 0, a
 * readable identifier in column 1, the locking user in column 2, the formatted lock date in column
 * 3 and the lock id in column 4. The identifier is looked up per row by record type, querying the
 * patient, assessment or provider adapter, so a table of many locks runs one lookup per row. The
 * table is cleared first, so a refresh replaces earlier rows rather than adding to them.
 */
package com.eldano.jraven.admin.ui.concurrency;

import com.eldano.jraven.admin.concurrency.transformers.PatientLockedRecordsResultTransformer;
import com.eldano.jraven.admin.concurrency.transformers.TopicLockedRecordsResultTransformer;
import com.eldano.jraven.commons.concurrency.impl.RecordLockTableDescription;
import com.eldano.jraven.commons.impl.AbstractAssessmentAdapter;
import com.eldano.jraven.commons.impl.AbstractPatientAdapter;
import com.eldano.jraven.commons.impl.AbstractProviderAdapter;
import com.eldano.jraven.commons.mds2.adapter.MDS2AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;
import com.eldano.qutf.admin.text.patient.PatientFormat;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.admin.ui.Messages;
import org.brinorel.cart.dao.LockTableDAO;
import org.brinorel.cart.dao.dt.LockTable;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;

public class LockedRecordsTableLoader {

	/**
	 * Both adapters are taken from the MDS3 manager when the loader is constructed; assessments
	 * are resolved per call instead.
	 */
	private final AbstractProviderAdapter aProvAdapter = MDS3AdaptersManager.getProviderAdapter();
	private final AbstractPatientAdapter aPatAdapter = MDS3AdaptersManager.getPatientAdapter();

	/**
	 * This {@link SimpleDateFormat} corresponds to the {@code MM/dd/yyyy hh:mm:ss a} pattern string.
	 */
	private final SimpleDateFormat dtTimeFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

	public void loadLockedRecords(Table tblLockedRecords) throws HibernateException, ParseException {

		// A null table fails here, before any rows are cleared.
		Assert.isNotNull(tblLockedRecords);

		TableItem tblItem = null;
		String tblName = null;

		// clear the table contents
		tblLockedRecords.removeAll();

		// load the LockTable objects
		CriteriaQuery q = new CriteriaQuery();
		q.add(Order.dec("lockDate"));
		q.add(Order.dec("tableName"));

		List<LockTable> lts = new LockTableDAO().find(q);
		// A null or empty result leaves the table empty, because it was already cleared above.
		if (lts == null) {
			return;
		}

		if (lts.isEmpty()) {
			return;
		}

		for (LockTable lt : lts) {
			// The lower-cased name is used for both the record type and the identifier lookups, so
			// they always resolve the same RecordLockTableDescription.
			tblName = StringUtils.lowerCase(lt.getTableName());
			tblItem = new TableItem(tblLockedRecords, SWT.NONE);

			tblItem.setText(4, lt.getId());
			tblItem.setText(0, getTableDescription(tblName));
			tblItem.setText(1, getIdentifierDescription(tblName, lt.getTableKey()));
			tblItem.setText(2, lt.getUserId());

			// A lock without a date leaves column 3 blank.
			if (lt.getLockDate() != null) {
				tblItem.setText(3, dtTimeFormatter.format(lt.getLockDate()));
			}
		}
	}

	/**
	 * Builds the column 1 text from the locked record's key, matched against the "id" property; a
	 * table name with no RecordLockTableDescription yields the noIdentifier message.
	 */
	private String getIdentifierDescription(String tblName, String dbFk) throws SearchException, ParseException {

		RecordLockTableDescription thisTable = RecordLockTableDescription.getByName(tblName);
		String description = Messages.getString("LockedRecordsTableLoader.noIdentifier.message");

		if (thisTable == null) {
			return description;
		}

		StringBuilder sb = new StringBuilder();
		CriteriaQuery q = new CriteriaQuery();

		switch (thisTable) {
			case PATIENT:
				PatientFormat pf = new PatientFormat();

				q.add(Restrictions.eq("id", dbFk));

				@SuppressWarnings("unchecked")
				List<Patient> patientPojos = aPatAdapter.find(q,
						new String[] {
								"id", "firstName", "middleName", "lastName", "birthDate", "birthSubmitCode"
						}, new PatientLockedRecordsResultTransformer());

				// When no patient matches, description becomes an empty string rather than the
				// noIdentifier message.
				if (patientPojos != null && patientPojos.isEmpty() != true) {
					BirthdateFormat birthdateFormat = new BirthdateFormat();

					Patient patientPojo = patientPojos.get(0);
					// Gives "<formatted patient>, <birth date>", where the birth date display also
					// depends on the birth submit code.
					sb.append(pf.format(patientPojo))
							.append(", ")
							.append(birthdateFormat.getDisplayFormattedDateString(patientPojo.getBirthDate(),
									patientPojo.getBirthDateSubmitCode()));
				}

				description = sb.toString();
				break;

			case TOPIC:
			case ASSESSMENT:

				// MDS 2.0 topics switch to the MDS2 adapter below
				Object assessmentAdapter = MDS3AdaptersManager.getAssessmentAdapter();

				q.add(Restrictions.eq("id", dbFk));
				q.add(new Alias("patient", "pat"));

				@SuppressWarnings("unchecked")
				List<Topic> topicPojos = ((AbstractAssessmentAdapter) assessmentAdapter).find(q,
						new String[] {
								"id", "pat.id", "pat.firstName", "pat.lastName"
						}, new TopicLockedRecordsResultTransformer());

				if (topicPojos != null && topicPojos.isEmpty() != true) {

					Topic topicPojo = topicPojos.get(0);

					// The version check only changes which adapter supplies the topic name below;
					// the find above always ran on the MDS3 adapter.
					if (StringUtils.equals(topicPojo.getVersion(), "2.0")) {
						assessmentAdapter = MDS2AdaptersManager.getAssessmentAdapter();
					}

					// Names stored in the assessment history take precedence over the patient
					// record; the first name is added after ", " only when one of them is
					// non-blank.
					String tmp = topicPojo.getAssessmentHistoryValue("LAST_NAME");
					if (StringUtils.isBlank(tmp) == true) {
						sb.append(topicPojo.getPatient().getLastName());
					} else {
						sb.append(tmp);
					}

					tmp = topicPojo.getAssessmentHistoryValue("FIRST_NAME");
					if (StringUtils.isBlank(tmp) == true) {
						tmp = topicPojo.getPatient().getFirstName();
						if (StringUtils.isNotBlank(tmp) == true) {
							sb.append(", ").append(tmp);
						}
					} else {
						sb.append(", ").append(tmp);
					}
				}

				// The pattern receives the name text as {0} and the topic name as {1}; with no
				// topic found, {0} is empty but the topic name is still looked up by key.
				description = MessageFormat.format(
						Messages.getString("LockedRecordsTableLoader.assessmentIdentifierValue.column.pattern"),
						sb.toString(), ((AbstractAssessmentAdapter) assessmentAdapter).getTopicName(dbFk));

				break;

			case FACILITY:

				description = aProvAdapter.formatProviderInfo(dbFk);
				break;

			case USER:

				// For user locks the key itself is the identifier shown.
				description = dbFk;
				break;
		}

		// A record type without a case in the switch keeps the noIdentifier message.
		return description;
	}

	private String getTableDescription(String tblName) {
		RecordLockTableDescription thisTable = RecordLockTableDescription.getByName(tblName);
		// Table names that match no RecordLockTableDescription are shown as the literal "Unknown".
		return thisTable == null ? "Unknown" : thisTable.getLiteral();
	}
}

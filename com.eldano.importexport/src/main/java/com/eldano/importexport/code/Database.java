package com.eldano.importexport.code;

import com.eldano.jraven.datatransfer.adapter.transform.TopicLtResultTransformer;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.qutf.admin.text.patient.PatientFormat;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.Activator;
import org.brinorel.cart.dao.PrevExpListDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.TopicLTDAO;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.PrevExpList;
import org.brinorel.cart.dao.dt.PrevExpListId;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;

public class Database {

	private static final PrevExpListDAO pelDAO = new PrevExpListDAO();

	public static String getCurrentUser() {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		String currentUserId = null;
		final User currentUser = (User) session.getAttribute("USER");
		if (currentUser == null) {
			// No current user
			currentUserId = "SYSTEM";
		} else {
			currentUserId = currentUser.getId();
		}
		System.out.println("Current user: " + currentUserId);

		return currentUserId;
	}

	/**
	 * Fills the table with the topics/assessments from the database that are
	 * export ready. With an empty facility id the MDS 3.0 assessments are
	 * loaded; otherwise the MDS 2.0 assessments of the given facility are
	 * loaded.
	 * 
	 * @param tab
	 * @param shell
	 * @param facID
	 */
	public static void loadExportReadyAssessments(final Table tab, final Shell shell, final String facID) {
		// The error message box
		final MessageBox errMessageBox = new MessageBox(shell, SWT.ICON_ERROR);

		// Query being set up for searching for assessments.
		CriteriaQuery q = null;

		// the topic DAO used for searching
		final TopicLTDAO topicLtDao = new TopicLTDAO();
		// The sorted set where the topic lts are going to be stored
		final SortedSet<TopicLT> ss = new TreeSet<TopicLT>();
		// An empty facility id selects MDS 3.0 (any version starting with "3"). Any other value
		// selects version 2.0 for that facility's provider. A null facility id throws here.
		if (facID.length() == 0) {
			q = new CriteriaQuery();
			q.add(new Alias("patient", "pat"));
			q.add(Restrictions.eq("status", AssessmentStatus.EXPORT_READY.toString()));
			q.add(Restrictions.like("version", "3%"));
			try {
				// Results that the transformer does not turn into TopicLT are skipped.
				final List<Object[]> results =
						topicLtDao.find(q, new String[] { "id", "name", "correctionNumber", "status", "targetDate", "origId", "pat.id", "pat.firstName", "pat.middleInitial", "pat.lastName" },
								new TopicLtResultTransformer());
				for (Object obj : results) {
					if (obj instanceof TopicLT) {
						ss.add((TopicLT) obj);
					}
				}
			} catch (final SearchException e) {
				errMessageBox.setMessage("Unable to load export ready MDS 3.0 assessments.");
				LogUtils.log("Unable to load export ready MDS 3.0 assessments.", Database.class.getPackage().getName(), e);
				errMessageBox.open();
				return;
			}

		} else {

			q = new CriteriaQuery();
			q.add(new Alias("patient", "pat"));
			q.add(new Alias("pat.provider", "patProv"));
			q.add(Restrictions.eq("status", AssessmentStatus.EXPORT_READY.toString()));
			q.add(Restrictions.eq("version", "2.0"));
			// patProv = topic.patient.provider
			q.add(Restrictions.eq("patProv.id", getProvIdForFacID(facID, shell)));

			try {
				final List<Object[]> results =
						topicLtDao.find(q, new String[] { "id", "name", "correctionNumber", "status", "targetDate", "origId", "pat.id", "pat.firstName", "pat.middleInitial", "pat.lastName" },
								new TopicLtResultTransformer());
				for (Object obj : results) {
					if (obj instanceof TopicLT) {
						ss.add((TopicLT) obj);
					}
				}

			} catch (final SearchException e) {
				errMessageBox.setMessage("Unable to load export ready MDS 2.0 assessments.");
				LogUtils.log("Unable to load export ready MDS 2.0 assessments.", Database.class.getPackage().getName(), e);
				errMessageBox.open();
				return;

			}

		}

		final PatientFormat pf = new PatientFormat();
		TopicLT topicLt = null;
		String targetDateStr = "";
		TableItem item = null;
		// The TreeSet fixes the row order by TopicLT's natural ordering. Entries that compare
		// equal collapse into one row.
		for (final Iterator<TopicLT> iter = ss.iterator(); iter.hasNext();) {
			topicLt = iter.next();
			targetDateStr = DateUtils.getDate(topicLt.getTargetDate(), "MM-dd-yyyy");
			targetDateStr = targetDateStr != null ? targetDateStr : "";
			item = new TableItem(tab, SWT.NONE);
			item.setText(0, pf.format(topicLt.getPatient()));
			item.setText(1, topicLt.getName());
			item.setText(2, topicLt.getCorrectionNumber());
			item.setText(3, targetDateStr);
			// One topic lookup per row, so a large export-ready list costs one query per
			// assessment.
			item.setText(4, getRUG(topicLt.getId()));
			item.setText(5, topicLt.getStatus());
			item.setText(6, topicLt.getId());
			targetDateStr = "";
			topicLt = null;
			item = null;

		}
		targetDateStr = null;
	}

	/**
	 * When several providers share the facility id, the last one in the query result wins. On a
	 * search failure, the error is only logged and an empty string is returned.
	 */
	private static String getProvIdForFacID(final String facId, final Shell shell) {
		String returnable = "";
		final CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("facilityId", facId));
		final ProviderDAO provDao = new ProviderDAO();

		List<Provider> provs = new ArrayList<Provider>();
		try {
			provs = provDao.find(q);
			Provider prov = null;
			// Iterating over the list of providers, keeping the internal
			// facility code (id) of the last one.
			for (final ListIterator<Provider> li = provs.listIterator(); li.hasNext();) {
				prov = li.next();

				returnable = prov.getId();
			}

		} catch (final SearchException e) {
			final String msg =
					MessageFormat.format("Unable to get the internal facility id (id) with the facility id (fac_id) {0}.", facId);
			LogUtils.log(msg, Database.class.getPackage().getName(), e);
		}
		return returnable;
	}

	/**
	 * Retrieves the rug score for an assessment: the description of the first
	 * answer found with the question code Z0100A, T3MDCR or 43a.
	 * 
	 * @param id
	 * 
	 * @return the rug score, or an empty string if none is found
	 */
	private static String getRUG(final String id) {
		String rug = "";
		final TopicDAO topicDao = new TopicDAO();

		try {
			// An assessment that cannot be found may yield a null topic here, which would throw
			// outside the SearchException handler.
			final Topic topic = topicDao.find(id);
			final Set<Answer> answers = topic.getAnswers();
			// The first answer in the set's iteration order that has any of the three codes wins.
			// There is no priority among the codes themselves.
			for (final Answer ans : answers) {
				if (StringUtils.equalsIgnoreCase(ans.getQuestionCode(), "Z0100A")) {
					rug = ans.getDescription();
					break;
				} else if (StringUtils.equalsIgnoreCase(ans.getQuestionCode(), "T3MDCR")) {
					rug = ans.getDescription();
					break;
				} else if (StringUtils.equalsIgnoreCase(ans.getQuestionCode(), "43a")) {
					rug = ans.getDescription();
					break;
				}
			}
		} catch (final SearchException e) {
			final String msg = MessageFormat.format("Unable to get RUG score for assessment id {0}.", id);
			LogUtils.log(msg, Database.class.getPackage().getName(), e);
		}

		return rug;

	}

	/**
	 * Fills the table with the exports already done for the specified
	 * assessment version, taken from the PrevExpList data. Duplicate exports
	 * are filtered out. Backslashes in the export descriptions and locations
	 * are replaced with the file separator, and changed entries are saved back.
	 * 
	 * @param tab
	 * @param shell
	 * @param version
	 * @param facID
	 */
	public static void loadPrevExportList(final Table tab, final Shell shell, final String version, final String facID) {
		// Equivalent of truncate table
		tab.removeAll();

		// The list of exports that are already in the table
		final List<String> alreadyAdded = new ArrayList<String>();

		// The hibernate transaction
		Transaction tx = null;
		try {
			final SessionFactory factory = Activator.getDefault().getSessionFactory();
			final Session session = factory.getCurrentSession();
			tx = session.beginTransaction();
			// The query joins through the "exports" association, so only entries whose export has
			// the requested MDS version are returned. The facility id is not used as a filter.
			final List<PrevExpList> pelList = session.createCriteria(PrevExpList.class).createCriteria("exports").add(Restrictions.eq("mdsver", version)).list();

			// The string builder used for creating the key used in the comparison
			// for when the same export info is already in the table.
			final StringBuilder sb = new StringBuilder();
			TableItem item = null;
			String key = null;
			String expDesc = null;
			String expLoc = null;
			for (PrevExpList pel : pelList) {
				expDesc =
						StringUtils.replace(StringUtils.replace(pel.getExports().getExportDes(), "\\\\", File.separator), "\\\\\\", File.separator);
				expLoc =
						StringUtils.replace(StringUtils.replace(pel.getExports().getExportLoc(), "\\\\", File.separator), "\\\\\\", File.separator);
				// The key joins description, location, export date and batch id. Rows whose
				// exports share all four values produce one table row, however many assessments
				// point at them.
				key =
						sb.append(expDesc).append(expLoc).append(pel.getExports().getExportDate()).append(pel.getExports().getBatchId()).toString();

				if (!alreadyAdded.contains(key)) {
					item = new TableItem(tab, SWT.NONE);

					item.setText(0, expDesc);
					item.setText(1, expLoc);
					item.setText(2, pel.getExports().getExportDate().toString());
					item.setText(3, String.valueOf(pel.getExports().getBatchId()));
					alreadyAdded.add(key);
				}
				// StringUtils.equals returns a primitive boolean that is autoboxed for the
				// comparison, so this saves only when the rewritten description differs from the
				// stored one. On systems where the separator is a backslash, nothing changes and
				// nothing is saved.
				if (StringUtils.equals(expDesc, pel.getExports().getExportDes()) != Boolean.TRUE) {
					pel.getExports().setExportDes(expDesc);
					pelDAO.save(pel);
				}
				if (StringUtils.equals(expLoc, pel.getExports().getExportLoc()) != Boolean.TRUE) {
					pel.getExports().setExportLoc(expLoc);
					pelDAO.save(pel);
				}

				// Deleting the entries in the string builder
				sb.delete(0, sb.length());
				// Destroying all the strings used
				expDesc = expLoc = key = null;

			}
			// The separator corrections saved above are part of this transaction. A
			// HibernateException before the commit leaves the transaction uncommitted and only
			// shows a message.
			tx.commit();
		} catch (final HibernateException e) {
			final int style = SWT.ICON_ERROR;
			final MessageBox messageBox = new MessageBox(shell, style);

			messageBox.setMessage(MessageFormat.format("Error in loading previous export list:{0}", e.toString()));

			messageBox.open();
		}
	}

	/**
	 * Pulls the assessments from the assessment table using the batch id given
	 * in order to populate the table with assessments used in the previous
	 * export. Entries whose assessment no longer exists are deleted.
	 * 
	 * @param tab
	 * @param shell
	 * @param batchID
	 */
	public static void loadPrevExportList_assessments(final Table tab, final Shell shell, final String batchID) {

		final CriteriaQuery q = new CriteriaQuery();
		// The batch id must be a decimal integer string. Anything else throws
		// NumberFormatException, which the handlers below do not catch.
		q.add(Restrictions.eq("id.batchId", new Integer(batchID)));

		try {
			List<PrevExpList> pelList = Collections.emptyList();
			pelList = pelDAO.find(q);
			TableItem item = null;
			String assID = null;

			Topic t = null;
			for (PrevExpList pel : pelList) {
				assID = pel.getId().getAssId();
				t = getTopicForId(assID);
				// Entries whose assessment no longer exists are deleted while the list is being
				// walked. A failed delete is ignored and the entry stays.
				if (t != null) {
					item = new TableItem(tab, SWT.NONE);

					item.setText(1, pel.getRfa());
					item.setText(4, pel.getRugs());
					item.setText(6, assID);
					item.setText(0, getResidentFullName(t));
					item.setText(2, t.getCorrectionNumber());
					// Unlike the export-ready table, this table shows the target date as
					// yyyy-MM-dd.
					item.setText(3, DateUtils.getDate(t.getTargetDate(), "yyyy-MM-dd"));
					item.setText(5, t.getStatus());
				} else {
					try {
						pelDAO.delete(pel);
					} catch (PersistenceException e) {

					}
				}
				item = null;
				assID = null;
				t = null;
			}

		} catch (final SearchException e) {
			final int style = SWT.ICON_ERROR;
			final MessageBox messageBox = new MessageBox(shell, style);

			messageBox.setMessage(MessageFormat.format("Error in loading previously exported assessments: {0}", e.toString()));

			messageBox.open();
		} catch (NullPointerException e) {
			final int style = SWT.ICON_ERROR;
			final MessageBox messageBox = new MessageBox(shell, style);

			messageBox.setMessage(MessageFormat.format("Error in loading previously exported assessments: {0}", e.toString()));

			messageBox.open();
		}

	}

	/**
	 * Returns the first topic with the id, or null when none is found or the search fails.
	 */
	private static Topic getTopicForId(final String assID) {
		final CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("id", assID));
		final TopicDAO topicDao = new TopicDAO();
		try {
			final List<Topic> topicList = topicDao.find(q);
			for (final Iterator iterator = topicList.iterator(); iterator.hasNext();) {
				final Topic t = (Topic) iterator.next();
				return t;

			}
		} catch (final SearchException e) {
			final String msg = MessageFormat.format("Unable to get name for assessment id {0}.", assID);
			LogUtils.log(msg, Database.class.getPackage().getName(), e);
		}
		return null;

	}

	private static String getResidentFullName(final Topic t) {
		// Names stored in the assessment history take precedence. The patient record is used only
		// when the history value is blank. The comma is added only if a first name exists, e.g.
		// "Smith, Ann" or just "Smith".
		String lname = t.getAssessmentHistoryValue("LAST_NAME");
		if (StringUtils.isBlank(StringUtils.stripToEmpty(lname))) {
			lname = t.getPatient().getLastName();
		}
		String fname = t.getAssessmentHistoryValue("FIRST_NAME");
		if (StringUtils.isBlank(StringUtils.stripToEmpty(fname))) {
			fname = t.getPatient().getFirstName();
		}

		final StringBuilder fullName = new StringBuilder().append(lname);
		if (StringUtils.isNotBlank(StringUtils.stripToEmpty(fname))) {
			fullName.append(", ").append(fname);
		}
		return fullName.toString();
	}

	/**
	 * Returns the state code of the facility of the assessment's resident.
	 * 
	 * @param assID
	 * @return the state code, e.g "AL".
	 */
	public static String getStateCd(final String assID) {
		String state = "";
		final TopicDAO topicDao = new TopicDAO();
		// Loading in the topic using the assessment id
		try {
			final Topic topic = topicDao.find(assID);
			// A search failure leaves the empty string. A topic, patient or provider that is
			// missing is not caught here.
			state = topic.getPatient().getProvider().getFacilityStateCode();
		} catch (final SearchException e) {
			final String errMsg = MessageFormat.format("Unable to find state code for assessment id {0}.", assID);
			LogUtils.log(errMsg, Database.class.getPackage().getName(), e);
		}
		return state;

	}

	/**
	 * Returns the target date of the assessment formatted as yyyy-MM-dd.
	 * 
	 * @param assID
	 * @return the target date, or an empty string if the assessment can't be found
	 */
	public static String getTargetDate20(final String assID) {
		String tgDt = "";
		final TopicDAO topicDao = new TopicDAO();
		try {
			final Topic topic = topicDao.find(assID);
			tgDt = DateUtils.getDate(topic.getTargetDate(), "yyyy-MM-dd");
		} catch (final SearchException e) {

		}
		return tgDt;
	}

	/**
	 * Returns the target date of the assessment, see getTargetDate20.
	 */
	public static String getTargetDate(final String assID) {
		return getTargetDate20(assID);
	}

	/**
	 * If several topics share the id, the last one's patient name is returned. If none are found,
	 * an empty string is returned.
	 */
	public static String getNameFrom(final String assID) {
		final PatientFormat pf = new PatientFormat();
		String name = "";
		final CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("id", assID));
		final TopicDAO topicDao = new TopicDAO();
		try {
			final List<Topic> topicList = topicDao.find(q);
			for (final Iterator iterator = topicList.iterator(); iterator.hasNext();) {
				final Topic t = (Topic) iterator.next();
				name = pf.format(t.getPatient());
			}
		} catch (final SearchException e) {
			final String msg = MessageFormat.format("Unable to get name for assessment id {0}.", assID);
			LogUtils.log(msg, Database.class.getPackage().getName(), e);
		}
		return name;
	}

	/**
	 * Gives each topic pojo the exported status, saves the topic pojo, saves
	 * the pel (PrevExpList) object to the database, and fires off the change
	 * in the UI/Assessment manager.
	 * 
	 * @param topicPojos
	 * @param exportDatas
	 * @param batchId
	 * @throws PersistenceException
	 */
	public static synchronized void doExportedStatusUpdatesAndFirePropertyChange(final Map<String, Topic> topicPojos,
			final Map<String, ExportData> exportDatas, final int batchId) throws PersistenceException {
		Assert.isNotNull(exportDatas);
		Assert.isNotNull(topicPojos);

		final TopicDAO topicDao = new TopicDAO();
		Topic tPojo = null;
		ExportData eData = null;
		PrevExpList pel = null;

		for (final String id : topicPojos.keySet()) {
			tPojo = topicPojos.get(id);
			// Every topic id must have matching export data, otherwise eData is null and the loop
			// throws after the status was set on the pojo.
			eData = exportDatas.get(id);
			tPojo.setStatus(AssessmentStatus.EXPORTED.toString());
			tPojo.setUpdateUser(Database.getCurrentUser());
			tPojo.setExportDate(new Date());
			tPojo.setUpdateDate(new Date());
			pel = new PrevExpList();
			pel.setId(new PrevExpListId(batchId, id));
			pel.setRfa(eData.getRFA());
			pel.setCorr(eData.getCorr());
			pel.setTargetDate(eData.getTargetDate());
			pel.setRugs(eData.getRUGs());
			// One extra topic lookup per assessment to find the facility id. A failed lookup
			// stores an empty string.
			pel.setFacId(getFacIdForAss(eData.getID()));
			topicDao.save(tPojo);
			pelDAO.save(pel);
			// Listeners are notified only after both the topic and its list entry are saved.
			AssessmentManager.getInstance().firePropertyChange(tPojo);
		}
	}

	/**
	 * Gets the facility Id of the provider of the assessment's resident.
	 * 
	 * @param assID
	 * 
	 * @return the facility id, or an empty string if the assessment can't be found
	 */
	public static String getFacIdForAss(final String assID) {
		String returnable = "";
		final TopicDAO topicDao = new TopicDAO();
		try {
			// Gets the facility out of the topic using the assessment ID
			final Topic topic = topicDao.find(assID);
			returnable = topic.getPatient().getProvider().getFacilityId();
		} catch (final SearchException e) {
			final String msg = MessageFormat.format("Unable to get the facility id for assessment id {0}.", assID);
			LogUtils.log(msg, Database.class.getPackage().getName(), e);
		}
		return returnable;
	}

	/**
	 * Getting the type of facility (NH or SWB) for the specified provider ID.
	 * 
	 * @param provID
	 * @return
	 * @throws HibernateException
	 */
	public static String getFacType(final String provID) throws HibernateException {

		final ProviderDAO provDao = new ProviderDAO();
		final Provider prov = provDao.find(provID);
		// Provider type "1" maps to NH and "2" to SWB. Any other type gives an empty string.
		if (StringUtils.equals(prov.getProviderType(), "1")) {
			return "NH";
		} else if (StringUtils.equals(prov.getProviderType(), "2")) {
			return "SWB";
		} else {
			return "";
		}
	}

	/**
	 * Loads the facilities, giving their names and their IDs as combo box
	 * entries in the specified combo box. It then returns the hash map of the
	 * combo box entries and their fac. ids.
	 * 
	 * <p>
	 * The items in the combo box look like "facility name - facility id".
	 */
	public static Map<String, String> loadFacilityToCombo(final Combo cmbFac) {
		final Map<String, String> facilityMap = new HashMap<String, String>();
		final CriteriaQuery q = new CriteriaQuery();
		// Providers are added to the combo in ascending name order.
		q.add(Order.asc("facilityName"));

		try {
			final ProviderDAO providerDao = new ProviderDAO();
			// Grabbing the providers from the databases with the given
			// restrictions specified above (they're in q)
			final List<Provider> providers = providerDao.find(q);

			// This will be assigned the providers as they're gotten from the
			// loop below.
			Provider prov = null;
			String entryTxt = "";
			for (final ListIterator<Provider> li = providers.listIterator(); li.hasNext();) {
				prov = li.next();

				// Putting the facility ids in the combobox along with the
				// facility names.

				entryTxt = MessageFormat.format("{0} - {1}", prov.getFacilityName(), prov.getFacilityId());
				// The entry text is the map key. Two providers with identical name and facility id
				// leave a single map entry, but both are added to the combo. A search failure
				// returns an empty map with the combo unchanged.
				facilityMap.put(entryTxt, prov.getFacilityId());
				cmbFac.add(entryTxt);
			}
		} catch (final SearchException e) {
		}

		return facilityMap;
	}
}

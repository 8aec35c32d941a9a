package com.eldano.jraven.commons.mds2.adapter.impl;

import com.eldano.jraven.commons.impl.AbstractAnswerAdapter;
import com.eldano.jraven.commons.mds2.Messages;
import com.eldano.jraven.commons.mds2.adapter.MDS2AdaptersManager;
import com.eldano.jraven.commons.mds2.topic.ReasonForAssessmentCalculator;
import com.eldano.jraven.topic.JRAVENTopicRequest;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.expression.engine.utils.NumberUtils;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;

/**
 * Represents the correct way to add new answers to the collection.
 */
public class AnswerAdapter extends AbstractAnswerAdapter {
	
	private static final long serialVersionUID = -1491372289285010759L;
	
	private final ReasonForAssessmentCalculator rfac;
	
	/**
	 * Construct a new AnswerAdapter object.
	 */
	public AnswerAdapter()
	{
		super();
		this.rfac = new ReasonForAssessmentCalculator();
	}

	protected void clearClinicalItems(Topic childTopicPojo, Topic parentTopicPojo) {
		
	}

	protected void clearFinderRecordItems(Topic topicPojo) {

	}

	protected void clearRUGSCalculatedItems(Topic topicPojo) {

	}

	protected void clearRUGSNonCalculatedItems(Topic childTopicPojo, Topic parentTopicPojo) {

	}

	protected void correctAnswerItemsFromRfAItems(
			Set<Answer> target,
			Map<String, AssessmentDetermination[]> source) {

	}

	protected void populateFinderRecordItems(
			Topic correctionOrInactivationTopic,
			Topic parentTopic, boolean isInactivation) {

	}

	public void populateTypeOfTransaction(
			org.brinorel.qms.topic.Topic topicModel,
			JRAVENTopicRequest.Mode requestMode) {

	}

	public Set<Answer> createAnswerCollection(
			Map<String, String> assessmentData,
			List<String> results)
		throws ParseException
	{
		// TreeSet keeps answers ordered and drops any answer that compares equal to one already
		// added, so duplicates collapse silently.
		final Set<Answer> answerCol = new TreeSet<Answer>();
		
		final AssessmentAdapter assessmentAdapter = MDS2AdaptersManager.getAssessmentAdapter();
		final PatientAdapter patAdapter = MDS2AdaptersManager.getPatientAdapter();
		// The ISC is looked up with the 2.0 time frame; a blank result means no topic can be
		// loaded for this record.
		final String topicName = assessmentAdapter.getISC(
				assessmentData, 
				ProjectUtils.findTimeFrameForVersion("2.0"),
				results);
		// With no topic the record is reported by patient name, SSN and line number, and null is
		// returned instead of an empty set, so callers must check for null.
		if (StringUtils.isBlank(topicName)) {
			String fname = patAdapter.getFirstName(assessmentData);
			String lname = patAdapter.getLastName(assessmentData);
			String mi = patAdapter.getMiddleName(assessmentData);
			String ssn = patAdapter.getSocialSecurityNumber(assessmentData);
			results.add(MessageFormat.format(Messages.getString("AnswerAdapter.invalidISC.message"), fname, mi, lname, ssn, Integer.valueOf(assessmentAdapter.getAsmtLineNumber())));
			return null;
		}
		// Map the Medicare and state numbers onto items 43a and 43b.
		assessmentData.put("43a", StringUtils.stripToEmpty(assessmentData.get("43MDCR")));
		assessmentData.put("43b", StringUtils.stripToEmpty(assessmentData.get("43STATE")));

		//----- Associate resources to session
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		String facStCd = assessmentAdapter.getFacStCd();
		session.setAttribute("visibleState", facStCd);
		session.setAttribute("visibleMDS20RecType", rfac.getRecordType(assessmentData));

		TimePeriod tp = ProjectUtils.findTimeFrameForVersion("2.0");
		PluginResourceManager prm = new PluginResourceManager();
		QMSProjectResources pr = null;
		try {
			pr = prm.loadTopicResources(topicName,
					((XMLCalendar) tp.getStartDate()).getDate(),
					((XMLCalendar) tp.getEndDate()).getDate());
		} catch (Exception e) {
			// Any loading failure is turned into a ParseException at offset 0 so the method keeps
			// its single checked exception.
			throw new ParseException(e.getMessage(), 0);
		}

		org.brinorel.qms.topic.Topic topicModel = pr.getTopic();
		
		boolean isSwingBed = rfac.isSwingBed(assessmentData);

		Display displayType = null;
		boolean addStCd = false;
		String t_name = null;
		String t_mainDesc = null;
		org.brinorel.qms.datamodel.Answer ansModel = null;
		String t_ans = null;
		String t_ans_desc = null;
		String p_name = null;
		String p_ans = null;
		String t_name_ins = null;
		EList<org.brinorel.qms.datamodel.Answer> answers = null;
		Answer ansPojo = null;
		
		// Each item name is handled once; a question whose name, after removing the state prefix,
		// repeats an earlier one is skipped.
		List<String> itemsProcessed = new ArrayList<String>();
		
		StringBuilder sb = new StringBuilder();
		for (Category category : DataModelUtil.hideCategories(topicModel)) {
			
			for (Question questionModel : DataModelUtil.hideQuestions(category)) {
				
				displayType = questionModel.getDisplayType();
				
				t_name = questionModel.getName();
				t_mainDesc = questionModel.getDescription();
				
				// Questions tied to the facility state carry the state code and a space before the
				// item name. The bare name is used to read the data, and the prefix is put back on
				// the answer's question code.
				if (StringUtils.contains(t_name, facStCd + " ")) {
					addStCd = true;
					t_name = StringUtils.replace(t_name, facStCd + " ", "");
				}
				if (!itemsProcessed.contains(t_name)) {
					
					if (Display.COMBO == displayType) {
						String key = t_name;
						// Swing bed records keep the gender item 2 under the gender code.
						if (isSwingBed && "2".equals(t_name)) {
							key = "2/GENDER_CD";
						}
						p_ans = StringUtils.stripToEmpty(assessmentData.get(key));
						String original = StringUtils.stripToEmpty(assessmentData.get(t_name));
						
						answers = questionModel.getAnswer();
						int answersSz = answers.size();
						
						if (!StringUtils.isBlank(p_ans)) {
						
							for (int i = 0; i < answersSz; i++) {
								ansModel = answers.get(i);
								t_ans = ansModel.getName();
								t_ans_desc = ansModel.getDescription();
								
								if (addStCd) {
									sb.delete(0, sb.length());
									t_name_ins = sb.append(facStCd).append(" ").append(t_name).toString();
								} else {
									t_name_ins = t_name;
								}
								
								// A direct match on the item's own value wins; otherwise the
								// value read above is compared, with "-" meaning unable to
								// determine.
								if (StringUtils.equalsIgnoreCase(t_ans, original)) {
									ansPojo = createAnswerRecord(t_name_ins, t_ans, t_ans_desc, 0, null, null);
									if (null != ansPojo) {
										answerCol.add(ansPojo);
									}
								} else {
									if (StringUtils.equals("-", p_ans)) {
										// This UTD answer is built but never added to the
										// collection.
										ansPojo = createAnswerRecord(t_name_ins, "-", "- UTD", 0, null, null);
									} else {
										if (NumberUtils.isNumeric(p_ans)) {
											//	Remove leading zeros on ALL values.
											p_ans = String.valueOf(Integer.parseInt(p_ans));
										}
										if (StringUtils.equalsIgnoreCase(p_ans, t_ans)) {
											// This match is recorded under the item name with its
											// state prefix when one applies.
											ansPojo = createAnswerRecord(t_name_ins, t_ans, t_ans_desc, 0, null, null);
											if (null != ansPojo) {
												answerCol.add(ansPojo);
											}
										}
									}
								}
							}
						}
					} else if ((Display.DATE == displayType) ||
							   (Display.DATE_ONLY == displayType) ||
							   (Display.BIRTH == displayType) ||
							   (Display.DATE_NA == displayType) ||
							   (Display.DATE_ONGOING == displayType)) {
						p_ans = StringUtils.stripToEmpty(assessmentData.get(t_name));
						if (!StringUtils.isBlank(p_ans)) {
							if (addStCd) {
								sb.delete(0, sb.length());
								t_name_ins = sb.append(facStCd).append(" ").append(t_name).toString();
							} else {
								t_name_ins = t_name;
							}
							try {
								String strAnsDt = formatDataSpecificationDateToDisplayDate(p_ans, t_name_ins, results);
								ansPojo = createAnswerRecord(t_name_ins, strAnsDt, strAnsDt, 0, null, null);
								if (null != ansPojo) {
									answerCol.add(ansPojo);
								}
							} catch (ParseException pe) {
								// When the date will not parse, the raw value is kept under the
								// bare item name so the data is not lost.
								ansPojo = createAnswerRecord(t_name, p_ans, p_ans, 0, null, null);
								if (null != ansPojo) {
									answerCol.add(ansPojo);
								}
							}
						}
					} else if ((Display.TEXT == displayType) ||
							   (Display.TEXTAREA == displayType) ||
							   (Display.DISPLAYTEXT == displayType)) {
						
						//	NOTE:	Swing bed records have two special answers: item 3 is a date
						//			and item 5 is the ethnicity, which has its own procedure.
						p_ans = StringUtils.stripToEmpty(assessmentData.get(t_name));
						
						if (isSwingBed) {
							if (StringUtils.equals("3", t_name)) {
								try {
									// A failed date conversion is only logged, and the raw value
									// is used.
									p_ans = formatDataSpecificationDateToDisplayDate(p_ans, "3", results);
								} catch (ParseException pe) {
									ExceptionHandler.handleException(pe, getClass().getName(), false);
								}
							}
							if (StringUtils.equals("5", t_name)) {
								p_ans = patAdapter.getEthnicityDescription(assessmentData, isSwingBed);
							}
						}
						
						if (!StringUtils.isBlank(p_ans)) {
							if (addStCd) {
								sb.delete(0, sb.length());
								t_name_ins = sb.append(facStCd).append(" ").append(t_name).toString();
							} else {
								t_name_ins = t_name;
							}
							ansPojo = createAnswerRecord(t_name_ins, p_ans, p_ans, 0, null, null);
							if (null != ansPojo) {
								answerCol.add(ansPojo);
							}
						}
					} else if ((Display.CHECKBOX == displayType) ||
							   (Display.CHECKBOX_2STATE == displayType)) {
						
						answers = questionModel.getAnswer();
						int answersSz = answers.size();
						// Collects one entry per checkbox answer whose flag is "0"; only the count
						// matters.
						List<String> a110Check = new ArrayList<String>();
						
						boolean ansNameIsXX = false;
						
						for (int i = 0; i < answersSz; i++) {
							ansModel = answers.get(i);
							t_ans = ansModel.getName();
							t_ans_desc = ansModel.getDescription();
							
							if (StringUtils.equalsIgnoreCase("x", t_ans) &&
								StringUtils.equalsIgnoreCase("Question assessed, none selected", t_ans_desc)) {
								// The "none selected" answer is not a real option, so it is taken
								// out of the count that all zeros must reach.
								answersSz--;
							}
							
							if (StringUtils.equalsIgnoreCase("xx", t_ans) &&
									StringUtils.equalsIgnoreCase("Question assessed, none selected", t_ans_desc)) {
								answersSz--;
								ansNameIsXX = true;
							}							
							
							// The AC1 groups share one key prefix; answer "a" of any group is read
							// from key "AC1a".
							if (StringUtils.equalsIgnoreCase(t_name, "AC1_a-h") ||
									StringUtils.equalsIgnoreCase(t_name, "AC1_i-l") ||
									StringUtils.equalsIgnoreCase(t_name, "AC1_m-r") ||
									StringUtils.equalsIgnoreCase(t_name, "AC1_s-x") ||
									StringUtils.equalsIgnoreCase(t_name, "AC1_y")) {
								
								sb.delete(0, sb.length());
								p_name = sb.append("AC1").append(t_ans).toString();
								
							} else {
								sb.delete(0, sb.length());
								p_name = sb.append(t_name).append(t_ans).toString();
							}
							
							p_ans = StringUtils.stripToEmpty(assessmentData.get(p_name));
							
							if (!StringUtils.isBlank(p_ans)) {
								
								if (addStCd) {
									sb.delete(0, sb.length());
									t_name_ins = sb.append(facStCd).append(" ").append(t_name).toString();
								} else {
									t_name_ins = t_name;
								}
								
								// "1" means checked, "-" is stored as the answer name with "|NA"
								// appended, and "0" only counts toward the all-zero test.
								if (StringUtils.equals("1", p_ans)) {
									ansPojo = createAnswerRecord(t_name_ins, t_ans, t_ans_desc, 0, null, null);
									if (null != ansPojo) {
										answerCol.add(ansPojo);
									}
								} else if (StringUtils.equals("-", p_ans)) {
									sb.delete(0, sb.length());
									sb.append(t_ans).append("|NA");
									ansPojo = createAnswerRecord(t_name_ins, sb.toString(), t_ans_desc, 0, null, null);
									if (null != ansPojo) {
										answerCol.add(ansPojo);
									}
								} else if (StringUtils.equals("0", p_ans)) {
									a110Check.add(p_ans);
								}
							}
						}
						
						int a110CheckSz = a110Check.size();
						// Example: four real options all coded "0" give 4 == 4, so the "none
						// selected" answer is added, as XX if the model names it that way, else X.
						// An empty list adds nothing.
						if ((a110CheckSz == answersSz) && (a110CheckSz != 0)) {
							//	All answers are zero: record the "none selected" answer.
							if (ansNameIsXX) {
								ansPojo = createAnswerRecord(t_name, "XX", "Question assessed, none selected", 0, null, null);
								if (null != ansPojo) {
									answerCol.add(ansPojo);
								}
							} else {
								ansPojo = createAnswerRecord(t_name, "X", "Question assessed, none selected", 0, null, null);
								if (null != ansPojo) {
									answerCol.add(ansPojo);
								}
							}
						}
					} else if (Display.GRID == displayType) {
						
						if (StringUtils.equalsIgnoreCase(t_name, "MEDS")) {
							EList<org.brinorel.qms.datamodel.Answer> medAns = questionModel.getAnswer();
							// Only the first MEDS answer's sub-questions are read; an empty answer
							// list throws IndexOutOfBoundsException.
							EList<Question> medQues = medAns.get(0).getQuestion();

							List<Integer> j1 = new ArrayList<Integer>();
							for (int i = 0; i < medQues.size(); i++) {
								// Medication rows run 1 to 17 and are padded to two digits, for
								// example 7 becomes "07" for key U07.
								for (int j = 1; j < 18; j++) {
									String u_num = String.valueOf(j);
									
									if (StringUtils.length(u_num) == 1) {
										sb.delete(0, sb.length());
										u_num = sb.append("0").append(u_num).toString();
									}
									
									int processMedsReturnCode = processMeds(
											answerCol,
											i,
											medQues.get(i).getName(),
											u_num,
											assessmentData,
											medQues,
											medQues.get(i).getDisplayType());
									// j1 holds each row number that produced an answer in some
									// column, so its size is the number of medication rows found.
									if ((processMedsReturnCode > 0) && (!j1.contains(new Integer(j)))) {
										j1.add(new Integer(j));
									}
								}
							}
							try {
								for (int i = 0; i < j1.size(); i++) {
									// One NMDS placeholder is added per row found, with row ids 0
									// up to the count minus 1, not the row numbers themselves.
									ansPojo = createAnswerRecord("NMDS", "UNKNOWN", "UNKNOWN", i, "MEDS", null);
									if (null != ansPojo) {
										answerCol.add(ansPojo);
									}
								}
							} catch (Exception e) {
								ExceptionHandler.handleException(e, getClass().getName(), false);
							}
						} else if (StringUtils.startsWithIgnoreCase(t_name, "I3")) {
							// Items named with "_Other" read their value from the key without that
							// suffix and keep the full name as parent code.
							String i3_name = StringUtils.replace(t_name, "_Other", "");
							// StringUtils.replace is literal, so "\\s+$" is not treated as a
							// pattern; the trim comes from stripToEmpty.
							p_ans = StringUtils.upperCase(StringUtils.stripToEmpty(StringUtils.replace(assessmentData.get(i3_name), "\\s+$", "")));
							if (!StringUtils.isBlank(p_ans)) {
								ansPojo = createAnswerRecord(i3_name, p_ans, p_ans, 0, t_name, null);
								if (null != ansPojo) {
									answerCol.add(ansPojo);
								}
							}
						} else {
							LogUtils.log(
									MessageFormat.format(
											"Item id {0} is of display type {1} but is not addressed in this logic.",  //$NON-NLS-1$
											t_name,
											displayType),
											this.getClass().getName());
						}
					} else if (Display.SSN == displayType) {
						// SSN answers come from the patient adapter, not from the item's own key.
						p_ans = patAdapter.getSocialSecurityNumber(assessmentData);
						if (!StringUtils.isBlank(p_ans)) {
							if (addStCd) {
								sb.delete(0, sb.length());
								t_name_ins = sb.append(facStCd).append(" ").append(t_name).toString();
							} else {
								t_name_ins = t_name;
							}
							ansPojo = createAnswerRecord(t_name_ins, p_ans, p_ans, 0, null, null);
							if (null != ansPojo) {
								answerCol.add(ansPojo);
							}
						}
					} else if (Display.SIGNATURE_LINE == displayType) {
						p_ans = StringUtils.stripToEmpty(assessmentData.get(t_name));
						if (!StringUtils.isBlank(p_ans)) {
							if (addStCd) {
								sb.delete(0, sb.length());
								t_name_ins = sb.append(facStCd).append(" ").append(t_name).toString();
							} else {
								t_name_ins = t_name;
							}
							ansPojo = createAnswerRecord(t_name_ins, p_ans, t_mainDesc, 0, null, null);
							if (null != ansPojo) {
								answerCol.add(ansPojo);
							}
						}
						
					} else {
						LogUtils.log(
								MessageFormat.format(
										"The question's display type of {0} is not found.",	 //$NON-NLS-1$
										displayType),
										this.getClass().getName());
					}
					
					itemsProcessed.add(t_name);
				
				} // end check for item being processed	
				
				// Working values are reset for each question so nothing carries into the next one,
				// including the state flag.
				ansPojo = null;
				t_name_ins = null;
				p_ans = null;
				p_name = null;
				answers = null;
				ansModel = null;
				t_ans = null;
				t_ans_desc = null;
				t_mainDesc = null;
				t_name = null;
				displayType = null;
				addStCd = false;
				
			} // end question loop
			
		} // end category loop
		
		return answerCol;
	}

	protected Answer createAnswerRecord(String questionNameText, String answerText, String answerDescriptionText, int rowId, String parentQuestionNameText, List<String> specialItemInsList) {
		// The question name, answer and description must not be null; Assert fails on null.
		Assert.isNotNull(questionNameText);
		Assert.isNotNull(answerText);
		Assert.isNotNull(answerDescriptionText);
		
		Answer answerPojo = new Answer();
		answerPojo.setQuestionCode(questionNameText);
		answerPojo.setDescription(answerDescriptionText);
		answerPojo.setName(answerText);
		answerPojo.setRowId(rowId);
		answerPojo.setParentQuestionCode(parentQuestionNameText);
		
		return answerPojo;
	}
	/**
	 * Reads one medication cell, key U plus the two-digit row plus a column suffix: FR for Freq,
	 * PR for PRN-n, none otherwise. Example: row "03", Freq gives U03FR.
	 */
	private int processMeds(
			final Set<Answer> ansCol,
			int i,
			String m_name,
			String u_num,
			Map<String, String> assessmentData,
			EList<Question> medQues,
			Display m_dType) {
		
		int insertCnt = 0;
		
		String m_uLookup = "";
		String m_ans_name = "";
		String m_ans_desc = "";
		String p_ans = "";
		String m_abbrvName = "";
		
		if (StringUtils.equalsIgnoreCase("Freq", m_name)) {
			m_abbrvName = "FR";
		} else if (StringUtils.equalsIgnoreCase("PRN-n", m_name)) {
			m_abbrvName = "PR";
		}

		StringBuilder sb = new StringBuilder();
		m_uLookup = sb.append("U").append(u_num).append(m_abbrvName).toString();
		
		p_ans = StringUtils.stripToEmpty(assessmentData.get(m_uLookup));
		
		if (!StringUtils.isBlank(p_ans)) {
			Answer ansPojo = null;
			if (Display.COMBO == m_dType) {
				EList<org.brinorel.qms.datamodel.Answer> m_answers = medQues.get(i).getAnswer();
				// Only the first matching combo answer is recorded, with its index as row id.
				for (int j = 0; j < m_answers.size(); j++) {
					m_ans_name = m_answers.get(j).getName();
					
					if (!StringUtils.isBlank(m_ans_name) &&
						StringUtils.equalsIgnoreCase(m_ans_name, p_ans)) {
						
						m_ans_desc = m_answers.get(j).getDescription();
						ansPojo = createAnswerRecord(m_name, m_ans_name, m_ans_desc, j, "MEDS", null);
						
						if (null != ansPojo) {
							ansCol.add(ansPojo);
							insertCnt++;
							break;
						}
					}
				}
			} else if (Display.TEXT == m_dType) {
				// Text answers are added to the collection and counted, and carry an empty
				// description.
				ansPojo = createAnswerRecord(m_name, p_ans, m_ans_desc, 0, "MEDS", null);
				if (null != ansPojo) {
					ansCol.add(ansPojo);
					insertCnt++;
				}
			}
		}
		
		// Returns the column index i when something was recorded, else 0. For column 0 both cases
		// give 0, so the caller cannot see a hit in that column.
		if (insertCnt > 0) {
			return i;
		}
		return insertCnt;
	}

}

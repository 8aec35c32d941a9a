/*
 * Handles the modify button on the abstraction search screen by letting a system administrator
 * change the sub-requirement code of the selected assessment. widgetSelected loads the Topic for
 * the first selected row and opens ModifySubRecDialog. It writes the chosen code into the matching
 * AssessmentDetermination, adding one if none exists, and saves through TopicDAO. When the code
 * changed on an export-ready assessment, certain code, version and provider type combinations also
 * move it to COMPLETE2 and refresh its row. A message dialog reports either the change or the one
 * rejected combination.
 */
package com.eldano.jraven.topic.ui.edit.editors.events;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.topic.IAssessmentManager;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.jraven.topic.state.AssessmentStatus;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.cart.topic.ui.dialog.ModifySubRecDialog;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class AbstractionSearchModifySubReqButtonSelectionListener extends SelectionAdapter 
{
	private AbstractionEditor assessmentEditor = null;

	/**
	 * Button data value that selects this handler; a button carrying any other Integer does
	 * nothing.
	 */
	public static final int MODIFY_SUBREC   	= 7;
	
	public AbstractionSearchModifySubReqButtonSelectionListener( AbstractionEditor absEd )
	{
		assessmentEditor = absEd;
	}
	
	public void widgetSelected( SelectionEvent event )
	{
		Button btn = (Button) event.widget;
		// Button data is unboxed here, so it must be a non-null Integer.
		switch ( (Integer) btn.getData() )
		{
		case MODIFY_SUBREC:
			try
			{
				UserManager um = AdminManager.getUserManager();
				User user = um.getLoggedInUser();
				PermissionsManager permMan = new PermissionsManager();
				// A user without system admin rights gets no dialog and no change.
				if( permMan.userHasSystemAdminPermission(user) != Boolean.TRUE )
				{
					return;
				}		
				
				IAssessmentManager am = AssessmentManager.getInstance();			
				TableViewer viewer = assessmentEditor.getSearchTableForm().getTableViewer();				
				ISelection selections = viewer.getSelection();  
				
				// Nothing selected means there is nothing to modify.
				if( selections.isEmpty() )
				{
					return;
				}
				
				MessageDialog md = null;							
				ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
				// When the session's enable508features attribute is true, dialogs use no icon
				// instead of the information icon; a missing attribute counts as false.
				boolean enableAccessibility = BooleanUtils.toBoolean((String)session.getAttribute("enable508features"));
				
				TopicDAO topicDao = new TopicDAO(); 
				
				AssessmentAdapter assessmentAdapter = MDS3AdaptersManager.getAssessmentAdapter();
				
				// Only the first selected row is used, and the full Topic is loaded by its id so
				// its determinations and patient are available.
				TopicLT topiclt = (TopicLT)((StructuredSelection )selections).getFirstElement();
				Topic   topic   = assessmentAdapter.find( topiclt.getId() );
				
				Provider currentProvider = (Provider) topic.getPatient().getProvider();
				String providerType = currentProvider.getProviderType();
				boolean isChanged = false;
				String newCode = "";
				
				ModifySubRecDialog d = new ModifySubRecDialog();
				// Cancelling the dialog ends the handler with no change.
				if( ! d.open(assessmentEditor.getSite().getShell(), topic, providerType ) )
				{
					return;
				}
				else
				{
					String subRecType = d.getSubRecType();
					

					if ( "".equals(subRecType) )
					{
						return;
					}
					// The dialog value has the form "description|code", so "Text|1" gives
					// description Text and code 1. A value with no pipe leaves code empty, which
					// passes the check below but changes nothing and shows no dialog.
					String[] newValues = subRecType.split("\\|");
					String code = "";
					String description = "";
					
					if ( newValues.length > 1 )
					{
						description = newValues[0];
						code = newValues[1];
					}
					else
					{
						code = "";
					}
					
					newCode = code;
					
					// The only rejected case is a code of "2" when the version is not "2.0" and
					// the provider type is not "1"; that case gets the message in the else branch.
					if ( StringUtils.equals("2.0",topic.getVersion())  || StringUtils.equals("1", providerType) || ! StringUtils.equals("2", code) ) 
					{
						if (StringUtils.isNotBlank(code)) 
						{
							boolean hasSubReq = false;
							// Only the first determination with question code A0410, SB_SUB_REQ or
							// SUB_REQ is checked. Its name and description are rewritten and saved
							// only if the name differs from the new code, so picking the current
							// code marks nothing as changed.
							Iterator<AssessmentDetermination> adIter = topic.getAssessmentDetermination().iterator();
							
							while (adIter.hasNext()) 
							{
								AssessmentDetermination adItem = adIter.next();
								if (StringUtils.equals(adItem.getQuestionCode(), "A0410") || StringUtils.equals(adItem.getQuestionCode(), "SB_SUB_REQ") || StringUtils.equals(adItem.getQuestionCode(), "SUB_REQ") ) 
								{
									hasSubReq = true;
									if ( ! StringUtils.equals(adItem.getName(), code) )
									{
										adItem.setName(code);
                                        adItem.setDescription(description);
										topicDao.save(topic);
										isChanged = true;
									}
									break;
								}
							}
							// With no matching determination, one is added with question code
							// A0410 for provider type "1" and SB_SUB_REQ for any other type.
							if (!hasSubReq) 
							{
								AssessmentDetermination ad = new AssessmentDetermination();
								ad.setName(code);
								if (providerType.equals("1")) 
								{
									ad.setQuestionCode("A0410");
								}
								else 
								{
									ad.setQuestionCode("SB_SUB_REQ");
								}
								ad.setDescription(description);
								
								Set<AssessmentDetermination> ads = topic.getAssessmentDetermination();
								ads.add(ad);
								topic.setAssessmentDetermination(ads);
								topicDao.save(topic);
								isChanged = true;
							}	
						}
							
						if ( isChanged )
						{
							boolean changeToComplete = false;
							// Status moves to COMPLETE2 only from EXPORT_READY. For version "2.0"
							// the code must be "1" with provider type "1" and "0" otherwise; for
							// any other version it must be "1". For example, version "2.0", type
							// "2" and code "0" complete the assessment.
							if( AssessmentStatus.EXPORT_READY == AssessmentStatus.get(topic.getStatus()) )
							{								
								if ( StringUtils.equals("2.0",topic.getVersion())  )
								{
									if ( StringUtils.equals("1", providerType) )
									{
										if ( StringUtils.equals("1", newCode) )
										{
											changeToComplete = true;
										}
									}
									else
									{
										if ( StringUtils.equals("0",  newCode) )
										{
											changeToComplete = true;
										}
										
									}
								}
								else
								{
									if ( StringUtils.equals("1",  newCode) )
									{
										changeToComplete = true;
									}									
								} 
								
								if ( changeToComplete )
								{
									topic.setStatus(AssessmentStatus.COMPLETE2.toString());			
									topicDao.save(topic);
									// The row object is updated too and then reselected, so the
									// search table shows the new status without a new search.
									topiclt.setStatus(AssessmentStatus.COMPLETE2.toString());			
									assessmentEditor.getSearchTableForm().reselectRow(topiclt);
								}
							}
								
							// The confirmation names the patient and gives the formatted admission
							// date.
							md = new MessageDialog( assessmentEditor.getSite().getShell(),
									Messages.getString("AbstractionSearchModifySubReqButtonSelectionListener.cannotSetSubReqForSwingBed.MessageDialog.title"), null,
									MessageFormat.format(
											Messages.getString("AbstractionSearchModifySubReqButtonSelectionListener.confirmModifySubRecChanged.MessageDialog.messageformat"),
											topiclt.getPatient().getFirstName(), 
											topiclt.getPatient().getLastName(),
											am.getFormattedDate(topic.getAdmitDate() )
											),
											enableAccessibility?MessageDialog.NONE:MessageDialog.INFORMATION,
													new String[] { JFaceResources.getString("ok") }, 0 );
							md.open();	
						}
					}
					else
					{
						md = new MessageDialog( assessmentEditor.getSite().getShell(),
								Messages.getString("AbstractionSearchModifySubReqButtonSelectionListener.cannotSetSubReqForSwingBed.MessageDialog.title"), null,
								Messages.getString("AbstractionSearchModifySubReqButtonSelectionListener.cannotSetSubReqForSwingBed.MessageDialog.message"),
								enableAccessibility?MessageDialog.NONE:MessageDialog.INFORMATION,
										new String[] { JFaceResources.getString("ok") }, 0 );
	
						md.open();
						return;					
					}
				}
			}
			catch( HibernateException he)
			{
				// Only HibernateException is caught here; other exceptions leave the handler.
				ExceptionHandler.handleException(he, this.getClass().getName(), true);
			}
			break;
		}
	}
}

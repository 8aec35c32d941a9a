package com.eldano.jraven.topic.concurrency.impl;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.concurrency.impl.AbstractLockTableHandler;
import com.eldano.jraven.commons.concurrency.impl.RecordLockTableDescription;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.topic.Messages;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.LockTable;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Methods to handle record locking on assessment/topic tables.
 */

public class LockTableTopicHandler extends
		AbstractLockTableHandler {
	
	/**
	 * Both descriptions are resolved once at class load by name; every lock check looks in both
	 * the topic and the assessment tables, so a record counts as locked if either holds a row for
	 * its id.
	 */
	public static final RecordLockTableDescription
	ASSESSMENT = RecordLockTableDescription.getByName( "assessment" );
	
	public static final RecordLockTableDescription
	TOPIC = RecordLockTableDescription.getByName( "topic" );

	private final PermissionsManager permMan = new PermissionsManager();
	private final UserManager um = AdminManager.getUserManager();


	@Override
    public boolean doRecordLockIfNotLocked( Object objPojo ) {

		if ( objPojo == null ) { return false; }

		// Only Topic is accepted here; any other non-null type fails with ClassCastException
		// rather than returning false.
		Topic lt = (Topic) objPojo;

		if ( lt.getId() == null ) { return false; }

		// A lock already held by the current user counts as success, so re-locking an open record
		// is harmless.
		if ( isLockedByCurrentUser( lt ) ) {
			// If we are already locked by the Current User we can consider this topic locked.
			return true;
		}
		else if ( isLocked( lt ) ) {
			return false;
		}
		else {
			User currentUser = um.getLoggedInUser();
			
			// Once the lock is created the record counts as locked by the current user.
			createLock( TOPIC.getTableName(), lt.getId(), currentUser.getId() );
			return true;
		}
	}


	@Override
    public boolean doRecordsUnlock( Object[] objPojos ) {

		if ( objPojos == null ) { return true; }
		if ( objPojos.length == 0 ) { return true; }

		// Stays false when no lock rows match, so unlocking ids that were never locked reports
		// false, not true.
		boolean recordsAreUnlocked = false; /* Used to track the result */

		CriteriaQuery q = new CriteriaQuery();

		// The branch is chosen by the runtime array type, so an Object[] holding Topic elements
		// falls to the unsupported-type log and returns false.
		if ( objPojos instanceof String[] ) {
			/**
			 * This method accepts a string array of row id's when the row locks are to be removed
			 * from the database. The input parameter is not validated: so this method requires
			 * caution from the code that uses it. Only records that are present in the lock table
			 * are removed regardless of whether the parameters have nulls or are malformed.
			 */
			q.add( new Criterion[] { Restrictions.in( "tableKey", (String[]) objPojos ) } );

			try {
				List<LockTable> rowLocks = lockTableDAO.find( q );/*
																 * Note that the concurrency clause
																 * is not set for this, as the are
																 * used for determining the lock
																 * status actively.
																 */

				int rowLocksCnt = rowLocks.size();

				// Rows are deleted one at a time; if a delete throws partway, the earlier
				// deletions stay and the flag is never set.
				for ( int i = 0; i < rowLocksCnt; i++ ) {
					lockTableDAO.delete( new LockTable[] { rowLocks.get( i ) } );
					// The flag is set only after the final row is deleted, so any exception before
					// that leaves the result false.
					if ( i == rowLocksCnt - 1 )
						recordsAreUnlocked = true; /*
													 * The records are considered unlocked only
													 * after making sure that all the specified row
													 * locks are successively removed.
													 */
				}
			}
			catch ( HibernateException e ) {
				// The failure is reported but not rethrown; the caller sees only the false result.
				ExceptionHandler
						.handleException( e, this.getClass().getName(), false );
			}

		}
		else if ( objPojos instanceof Topic[] ) {
			String[] primaryKeys = new String[objPojos.length];

			for ( int i = 0; i < objPojos.length; i++ ) {
				// A null id becomes a null element in the IN list and matches no lock row.
				primaryKeys[i] = ( (Topic) objPojos[i] ).getId();
			}
			q.add( new Criterion[] { Restrictions.in( "tableKey", primaryKeys ) } );

			try {
				List<LockTable> rowLocks = lockTableDAO.find( q );/*
																 * Note that the concurrency clause
																 * is not set for this, as the are
																 * used for determining the lock
																 * status actively.
																 */

				int rowLocksCnt = rowLocks.size();

				for ( int i = 0; i < rowLocksCnt; i++ ) {
					lockTableDAO.delete( new LockTable[] { rowLocks.get( i ) } );
					if ( i == rowLocksCnt - 1 )
						recordsAreUnlocked = true; /*
													 * The records are considered unlocked only
													 * after making sure that all the specified row
													 * locks are successively removed.
													 */
				}
			}
			catch ( HibernateException e ) {
				ExceptionHandler
						.handleException( e, this.getClass().getName(), false );
			}

		}
		else if ( objPojos instanceof TopicLT[] ) {
			String[] primaryKeys = new String[objPojos.length];

			for ( int i = 0; i < objPojos.length; i++ ) {
				primaryKeys[i] = ( (TopicLT) objPojos[i] ).getId();
			}
			q.add( new Criterion[] { Restrictions.in( "tableKey", primaryKeys ) } );

			try {
				List<LockTable> rowLocks = lockTableDAO.find( q );/*
																 * Note that the concurrency clause
																 * is not set for this, as the are
																 * used for determining the lock
																 * status actively.
																 */

				int rowLocksCnt = rowLocks.size();

				for ( int i = 0; i < rowLocksCnt; i++ ) {
					lockTableDAO.delete( new LockTable[] { rowLocks.get( i ) } );
					if ( i == rowLocksCnt - 1 )
						recordsAreUnlocked = true; /*
													 * The records are considered unlocked only
													 * after making sure that all the specified row
													 * locks are successively removed.
													 */
				}
			}
			catch ( HibernateException e ) {
				ExceptionHandler
						.handleException( e, this.getClass().getName(), false );
			}

		}
		else {
			LogUtils.log(MessageFormat.format( "objPojos is of an unsupported data type {0}.",
				objPojos.getClass().getName() ), this.getClass().getName());
		}

		return recordsAreUnlocked;
	}


	/**
	 * Returns the locking user id. If only one such id exists it is returned directly, if there
	 * are more than one, then a label saying "Multiple users" is returned.
	 * 
	 * @param lt the assessment/topic for which locking user ids are to be found.
	 */
	public String getLockingUserNames( TopicLT lt ) {
		/*
		 * Register locks against all tables that one should expect to find in the application.
		 */
		Set<LockTable> rowLocks = new TreeSet<LockTable>();
		// Locks from both tables go into one TreeSet, so LockTable must be Comparable or the add
		// fails; entries that compare equal collapse, and the count only drives the single-user
		// versus "multiple" choice.
		rowLocks.addAll( getRowLocks( lt.getId(), TOPIC.getTableName() ) );
		rowLocks.addAll( getRowLocks( lt.getId(), ASSESSMENT.getTableName() ) );

		// An unlocked record yields an empty string, not null.
		String lockingUser = "";

		if ( !rowLocks.isEmpty() ) {
			if ( rowLocks.size() > 1 ) {
				lockingUser = Messages.getString( "LockTableTopicHandler.lockingUserMultiple.label" ); 
			} else if ( rowLocks.size() == 1 ) {
				for ( Iterator iterator = rowLocks.iterator(); iterator.hasNext(); ) {
					LockTable lockTable = (LockTable) iterator.next();
					// With one lock this returns the stored user id, not a display name.
					lockingUser = lockTable.getUserId();
					break;
				}
			}
		}

		return lockingUser;
	}


	public boolean isLocked( TopicLT lt ) {
		
		/*
		 * Register locks against all tables that one should expect to find in the application.
		 */
		Set<LockTable> rowLocks = new TreeSet<LockTable>();
		// The topic table is checked first and the assessment query is skipped when it already
		// holds a lock.
		rowLocks.addAll( getRowLocks( lt.getId(), TOPIC.getTableName() ) );

		if ( !rowLocks.isEmpty() ) return true;		
		
		rowLocks.addAll( getRowLocks( lt.getId(), ASSESSMENT.getTableName() ) );

		if ( !rowLocks.isEmpty() ) return true;

		return false;
	}


	/**
	 * With all=true the result is true only if every element is locked; with all=false, if any is.
	 * An empty array returns the value of all. Each element must be a TopicLT, or a
	 * ClassCastException is thrown.
	 */
	public boolean isLocked( Object[] lts, boolean all ) {

		for ( Object object : lts ) {

			boolean locked = isLocked( (TopicLT) object );

			if ( all ) {
				if ( !locked ) { return false; }
			}
			else {
				if ( locked ) { return true; }
			}
		}

		return all;
	}


    @Override
    protected boolean isLocked( Object objectPojo ) {
        if ( objectPojo == null ) { return false; }

		String pk = null;
		
		Topic topicPojo = null;
		TopicLT topicLtPojo = null;
		
		if ( objectPojo instanceof Topic ) {			
			topicPojo = (Topic) objectPojo;
			pk = topicPojo.getId();
		}
		else if ( objectPojo instanceof TopicLT ) {
			topicLtPojo = (TopicLT) objectPojo;
			pk = topicLtPojo.getId();
		}
		else {

			LogUtils.log( MessageFormat.format( "{0} is a type that is not handled here.",
			    objectPojo.getClass().getName() ), this.getClass().getName() );
			
			// Unsupported types are logged and then rejected, unlike the null case, which simply
			// returns false.
			throw new IllegalArgumentException( MessageFormat.format( "{0} is a type that isn't not handled here.", objectPojo.getClass().getName() ) );

		}

		if ( pk == null ) { return false; }

		boolean isLocked = false;
		
		// Counts whole rows for the key, whoever owns them; the assessment table is queried only
		// when the topic count is zero.
		int count = getRowLocksCount( pk, TOPIC.getTableName() );

		if ( count == 0 ) {
            count = getRowLocksCount( pk, ASSESSMENT.getTableName() );
        }
		
		if ( count > 0 ) {
			isLocked = true;
		}

		return isLocked;
    }


	public boolean isLockedByCurrentUser( Object objPojo ) {

		if ( objPojo == null ) { return false; }

		String dbPk = null;
		
		if ( objPojo instanceof TopicLT ) {
			TopicLT lt = (TopicLT) objPojo;
			dbPk = lt.getId();
		}
		else if (objPojo instanceof Topic) {
			Topic topic = (Topic) objPojo;
			dbPk = topic.getId();			
		}
		else {
			LogUtils.log( MessageFormat.format( "{0} is a type that is not handled here.",
			    objPojo.getClass().getName() ), this.getClass().getName() );

			throw new IllegalArgumentException( MessageFormat.format( "{0} is a type that isn't not handled here.", objPojo.getClass().getName() ) );
		}
		
		if ( dbPk == null ) { return false; }

		boolean isLocked = false;
		
		// Only a lock row owned by the logged-in user yields true.
		User loggedInUser = um.getLoggedInUser();

		if ( loggedInUser == null || loggedInUser.getId() == null ) { return false; }

		Set<LockTable> rowLocks = new TreeSet<LockTable>();
		rowLocks.addAll( getRowLocks( dbPk, TOPIC.getTableName() ) );
		rowLocks.addAll( getRowLocks( dbPk, ASSESSMENT.getTableName() ) );

		for ( LockTable rowLock : rowLocks ) {
			if ( StringUtils.equalsIgnoreCase( rowLock.getUserId(), loggedInUser.getId() ) ) {
				isLocked = true;
				break;
			}
		}

		return isLocked;
	}


	public boolean isLockedByOthers( Shell shell, Object objectPojo ) {
		
		Assert.isNotNull( shell );
		Assert.isNotNull( objectPojo );
		
		boolean isLockedByOthers = false;

		/*
		 * Register locks against all tables that one should expect to find in the application.
		 */
		
		String dbPk = null;
		Topic topicPojo = null;
		TopicLT topicLtPojo = null;
		
		if ( objectPojo instanceof Topic ) {			
			topicPojo = (Topic) objectPojo;
			dbPk = topicPojo.getId();
		}
		else if ( objectPojo instanceof TopicLT ) {
			topicLtPojo = (TopicLT) objectPojo;
			dbPk = topicLtPojo.getId();
		}
		else {

			LogUtils.log( MessageFormat.format( "{0} is a type that is not handled here.",
			    objectPojo.getClass().getName() ), this.getClass().getName() );
			
			throw new IllegalArgumentException( MessageFormat.format( "{0} is a type that isn't not handled here.", objectPojo.getClass().getName() ) );

		}

		// A missing id or logged-in user is treated as not locked by others, and no dialog is
		// shown.
		if ( dbPk == null ) return isLockedByOthers;

		User loggedInUser = um.getLoggedInUser();
		
		if(loggedInUser == null) return isLockedByOthers;
		
		if(loggedInUser.getId() == null) return isLockedByOthers;		
		
		if( isLocked( objectPojo ) ) {
			
			String lockedUser = "";
			
			Set<LockTable> rowLocks = new TreeSet<LockTable>();

			rowLocks.addAll( getRowLocks( dbPk, TOPIC.getTableName() ) );

			rowLocks.addAll( getRowLocks( dbPk, ASSESSMENT.getTableName() ) );

			if ( !rowLocks.isEmpty() ) {
				
				ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
				// With the accessibility attribute on, the dialog drops its error icon
				// (MessageDialog.NONE); a missing attribute converts to false.
				boolean enableAccessibility = BooleanUtils.toBoolean((String) session.getAttribute("enable508features"));

				for ( Iterator iterator = rowLocks.iterator(); iterator.hasNext(); ) {
											
					LockTable rowLock = (LockTable) iterator.next();					
					lockedUser = rowLock.getUserId();					

					/*
					 * record is not locked by the current user it has to be by someone else.
					 */
					if(!StringUtils.equalsIgnoreCase( lockedUser, loggedInUser.getId() )) {						 
						 
						MessageDialog md = new MessageDialog(shell,
								Messages.getString("LockTableTopicHandler.assessmentLocked.title"),
								null,
								MessageFormat.format(Messages.getString("LockTableTopicHandler.assessmentLocked.message"), lockedUser),
								enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR,
								new String[] { JFaceResources.getString( "ok" ) }, 0);
						
						md.open();						
						isLockedByOthers = true;
						break;						
					}	
				}
			}
		}
		
		return isLockedByOthers;
	}
	
	
	public void refreshUnlockRowButton( TableViewer viewer, Button button, Object objPojo ) {

		if ( viewer == null ) return;
		
		if ( button == null || button.isDisposed() ) return;

		if ( objPojo == null ) return;

		// Only TopicLT is accepted; other types throw ClassCastException.
		TopicLT lt = (TopicLT) objPojo;

		// The button stays enabled for a non-owner only when the admin check returns exactly
		// Boolean.TRUE; a null result counts as no permission.
		if ( !isLockedByCurrentUser( lt )
		        && permMan.userHasSystemAdminPermission( um.getLoggedInUser() ) != Boolean.TRUE ) {

			button.setEnabled( false );
		}
		else if ( !isLocked( lt ) ) {

			button.setEnabled( false );
		}
		else {

			// The cast assumes the viewer's selection is a StructuredSelection; unlock is allowed
			// only for a single selected row.
			StructuredSelection ss = (StructuredSelection) viewer.getSelection();

			button.setEnabled( ss.size() == 1 );

		}
	}

}

package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsException;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCSubjectGroupInterface;
import com.dalnefen.merlin.core.MOMCSubjectRootInterface;

/**
 * The fixed top of the Subject tree. It has no parent, cannot be renamed or given an owner, and
 * holds one lazily created default group.
 */
class MOMerSubjectRoot extends MOMerAbstractCollectionsNode implements MOMCSubjectRootInterface {

	/**
	 * Creates a new MOMerSubjectRoot instance.
	 * 
	 * @param connection
	 *            The <CODE>MOMCCollectionsConnectionInterface</CODE> which
	 *            created this node.
	 */
	public MOMerSubjectRoot(MOMerConnection connection) {
		super(connection);

		_init();
	}

	/**
	 * Gets the default root Subject group of all Subject nodes in the MERLIN 1.x
	 * Collections database.
	 * 
	 * @return The default root Subject group of all Subject nodes in the MERLIN
	 *         1.x Collections database.
	 */
	public MOMCSubjectGroupInterface getDefaultSubjects() {
		// The lock makes sure only one default group is ever created. Once set, the field never
		// changes back to null.
		synchronized (this) {
			if (_defaultNode == null) {
				_defaultNode = new _DefaultSubjectGroup(connection());
			}
		}
		// This read happens outside the lock; it relies on the field only ever moving from null to
		// a single value.
		return _defaultNode;
	}

	/**
	 * Gets the node identifier.
	 * 
	 * @return The node identifier.
	 */
	public long getIdentifier() {
		// -1 sets the root apart from its default group, which reports 0.
		return -1L;
	}

	/**
	 * Gets the parent for the Subject root. This is <B>null</B>.
	 */
	public MOMCCollectionsNodeInterface getParent() {
		return null;
	}

	/**
	 * Gets a flag indicating if the Subject root can be renamed. This is
	 * <B>false</B>.
	 */
	public boolean isRenameable() {
		return false;
	}

	/**
	 * Gets the displayable name for the Subject group.
	 * 
	 * @return The displayable name for the Subject group.
	 */
	public String getName() {
		return "Subject Root";
	}

	/**
	 * Sets the displayable name for the Subject root. This throws an
	 * <CODE>MOMCCollectionsException</CODE> because rename cannot be performed
	 * on the Subject root.
	 * 
	 * @param name
	 *            The new name for the Subject root.
	 * 
	 * @exception MOMCCollectionsException
	 *                Always thrown to indicate that the name cannot be set on
	 *                the Subject root.
	 * @exception MOMCCanceledException
	 *                Never thrown by this method.
	 * @exception MOMCException
	 *                Never thrown by this method.
	 */
	public void setName(String name) throws MOMCCanceledException, MOMCCollectionsException, MOMCException {
		// Always throws, whatever name is passed, even null.
		throw new MOMCCollectionsException("Cannot rename the Subject Root node");
	}

	/**
	 * Gets the owner of the Subject root. This is <B>null</B>.
	 */
	public String getOwner() {
		return null;
	}

	/**
	 * Sets the owner of the Subject root. This always throws an
	 * <CODE>MOMCCollectionsException</CODE>.
	 * 
	 * @param username
	 *            The new owner for the Subject root.
	 * 
	 * @exception MOMCCollectionsException
	 *                Always thrown to indicate that the owner cannot be set on
	 *                the Subject root.
	 * @exception MOMCCanceledException
	 *                Never thrown by this method.
	 * @exception MOMCException
	 *                Never thrown by this method.
	 */
	public void setOwner(String username) throws MOMCCanceledException, MOMCCollectionsException, MOMCException {
		// Always throws; the root never gets an owner.
		throw new MOMCCollectionsException("Cannot set the owner of the Subject Root node.");
	}

	/**
	 * This does nothing.
	 */
	public void invalidateCache() {
	}

	/**
	 * The default Subject group node to return...
	 */
	private MOMCSubjectGroupInterface _defaultNode;

	/**
	 * The default root Subject group implementation.
	 */
	private static class _DefaultSubjectGroup extends MOMerSubjectGroup {

		/**
		 * Creates a new _DefaultSubjectGroup instance.
		 * 
		 * @param connection
		 *            The <CODE>MOMCCollectionsConnectionInterface</CODE> which
		 *            created this node.
		 */
		public _DefaultSubjectGroup(MOMerConnection connection) {
			// The group has no parent and no bridged subject. Its overrides supply the query, sort
			// order, identifier, parent and name.
			super(connection, null, null);
		}

		/**
		 * Gets the <CODE>MOMCQueryInterface</CODE> which defines this Subject
		 * group. For the default root Subject group, this always throws an
		 * exception.
		 * 
		 * @return Never returns; always throws an exception.
		 * 
		 * @exception MOMCCollectionsException
		 *                Always thrown by this method.
		 * @exception MOMCCanceledException
		 *                Never thrown by this method.
		 * @exception MOMCException
		 *                Never thrown by this method.
		 */
		public MOMCQueryInterface getQuery() throws MOMCCanceledException, MOMCException {
			// Always throws, so the group behind getDefaultSubjects never yields a query.
			throw new MOMCCollectionsException("The root Subject node cannot provide a query.");
		}

		/**
		 * Gets the sort order of the node. For the default root Subject group,
		 * this is always 1.
		 * 
		 * @return The sort order of the node.
		 */
		public int getSortOrder() {
			return 1;
		}

		/**
		 * Gets the node identifier.
		 * 
		 * @return The node identifier.
		 */
		public long getIdentifier() {
			return 0L;
		}

		/**
		 * Gets the parent for the default root Subject group. This is always
		 * <B>null</B>.
		 */
		public MOMCCollectionsNodeInterface getParent() {
			return null;
		}

		/**
		 * Gets the displayable name for the Subject group.
		 * 
		 * @return The displayable name for the Subject group.
		 */
		public String getName() {
			return "Subjects";
		}
	}

	private void _init() {
	}
}

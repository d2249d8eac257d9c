package com.dalnefen.merlin.client.traxui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCAssignmentManagerInterface;
import com.dalnefen.merlin.core.MOMCAssignmentUserInfoInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Drives the HUD that reports user info.
 *
 */
public class MOMCTraxUserInfoController extends MOUIRealmOwner implements MOMCTraxConstants
{

	public MOMCTraxUserInfoController(
		MOUIRealm uiRealm,
		MOMCConnectionInterface connection,
		MOMCUrlHandlerInterface urlHandler)
	{
		super(uiRealm);
		this._init(connection, urlHandler);
	}

	/**
	 * The connection on which this controller is operating.
	 * Is established by constructing with non-null value.
	 *
	 * @see #MOMCTraxUserInfoController(MOUIRealm, MOMCConnectionInterface, MOMCUrlHandlerInterface)
	 */
	public MOMCConnectionInterface connection() { return this._connection; }

	public MOMCUrlHandlerInterface getUrlHandler() { return this._urlHandler; }

	/**
	 * Performs lookups on passed record. Starts async operation to look up user in assignment database.
	 * Presents appropriate user info relative to the indicated area of the component.
	 *
	 * @param record The record for which user info is displayed.
	 *
	 * @param relativeToComp The component with respect to which our popup will be displayed.
	 *
	 * @param relativeToBoundsWithinComp The boundaries of that component with respect to which our popup will be displayed..
	 *	This will typically be the bounds of a table cell, list cell, etc.
	 */
	public void presentUserInfoForRecordRelativeTo(
		MOMCRecordInterface record,
		JComponent relativeToComp,
		Rectangle relativeToBoundsWithinComp)
	{
		// The lookup runs on the task runner, off the event thread; presentation is posted back to
		// Swing when it finishes.
		this.getTaskRunner().addTask(
			new _LoadUserInfoTask(record, relativeToComp, relativeToBoundsWithinComp));
	}

	/**
	 * Presents user info for the specified records relative to the indicated area of the component.
	 */
	public void presentUserInfoRelativeTo(
		final MOMCAssignmentUserInfoInterface[] usersInfo,
		final JComponent relativeToComp,
		final Rectangle relativeToBoundsWithinComp)
	{
		// A null component means there is no root pane to place the panel in, so nothing is shown.
		if (relativeToComp == null) return; // short circuit.

		boolean showInfoYet = true;

		// Start by closing last info panel.
		if (this.closeLastInfoPanel()) {
			// Add asyncronous task so closure effects take effect.
			SwingUtilities.invokeLater(
				new Runnable() { public void run() {
					MOMCTraxUserInfoController.this.openInfoPanel(usersInfo, relativeToComp, relativeToBoundsWithinComp);
				}});

			showInfoYet = false;
		}

		if (showInfoYet)
		{
			this.openInfoPanel(usersInfo, relativeToComp, relativeToBoundsWithinComp);
		}
	}

	/**
	 * Returns true only when a still-live panel was disposed; a collected panel counts as nothing
	 * to close.
	 */
	protected boolean closeLastInfoPanel()
	{
		// Start by closing last info panel.
		if (this._lastInfoPanel != null) {
			MOMCTraxUserInfoPanel panel = (MOMCTraxUserInfoPanel)this._lastInfoPanel.get();
			if (panel != null) {
				panel.dispose();
				return true;
			}
		}

		return false;
	}

	protected MOTaskRunner getTaskRunner() {
		// Created lazily on first use and then shared by both load and edit tasks.
		if (this._taskRunner == null) {
			this._taskRunner =
				new MOTaskRunner("MOMCTraxUserInfoController: " + this.toString());
		}

		return this._taskRunner;
	}

	protected void openInfoPanel(
		final MOMCAssignmentUserInfoInterface[] usersInfo,
		final JComponent relativeToComp,
		final Rectangle relativeToBoundsWithinComp)
	{
		// Since the bounds and everything is done with respect to the root pane,
		//	we base the absolute coordinate mapping on the containing root pane,
		//	not the window or anything else.
		final JRootPane rootPane = relativeToComp.getRootPane();

		final MOMCTraxUserInfoPanel panel = new MOMCTraxUserInfoPanel(this.uiRealm(), rootPane);
		// An empty array is passed on as null, so the panel sees one representation for no users.
		if (usersInfo != null && usersInfo.length > 0) {
			panel.setUsersInfo(usersInfo);
		} else {
			panel.setUsersInfo(null);
		}

		Action editAction = new AbstractAction()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// Action method for edit button.
					final MOMCUrlHandlerInterface urlHandler = MOMCTraxUserInfoController.this.getUrlHandler();
					if (urlHandler != null) {
						MOMCAssignmentUserInfoInterface userInfo = null;
						userInfo = panel.getDisplayedUserInfo();
						if (userInfo != null) {
							// Start async task worker that will perform lookup of URL and load it in browser.
							MOMCTraxUserInfoController.this.getTaskRunner().addTask(
								new _EditUserInTraxTask(userInfo));
						}
					}
				}
			};

		panel.getEditUserInfoButton().addActionListener(editAction);

		// The panel's top-left corner starts at the centre of the given cell bounds, e.g. a cell
		// at (10,20) sized 100x30 yields (60,35) before conversion to root pane coordinates.
		Point loc = new Point(
			relativeToBoundsWithinComp.x + relativeToBoundsWithinComp.width/2,
			relativeToBoundsWithinComp.y + relativeToBoundsWithinComp.height/2);

		loc = SwingUtilities.convertPoint(relativeToComp, loc.x, loc.y, rootPane);


		Dimension prefSize = panel.getPreferredSize();

		Rectangle bounds = new Rectangle(loc.x, loc.y, prefSize.width, prefSize.height);

		bounds = this.restrictBounds(rootPane, relativeToComp, bounds);
		panel.setBounds(bounds);
		panel.validate();
		panel.setVisible(true);
		panel.requestFocus();

		// Held weakly so this controller does not keep a disposed panel alive; closeLastInfoPanel
		// copes with it being cleared.
		this._lastInfoPanel = new WeakReference(panel);
	}

	/**
	 * Restricts the bounds so that they never extend outside of the visible area.
	 *
	 * @param rootPane The root pane that will be the parent of the bounds rectangle that is returned.
	 * @param parentComp The component whose parent is the coordinate frame in which the passed bounds were expressed.
	 * @param prefBounds The preferred bounding rectangle for a component that we are intending to display.
	 */
	protected Rectangle restrictBounds(
		JRootPane rootPane,
		JComponent parentComp,
		Rectangle prefBounds)
	{
		// Copied so the caller's rectangle is never modified.
		prefBounds = new Rectangle(prefBounds);
		Rectangle contentBounds = rootPane.getBounds();
		Rectangle parentAbsolute =
			SwingUtilities.convertRectangle(parentComp.getParent(), parentComp.getBounds(), rootPane);

		// Decide if the view is too far down so that it should move up.
		if (prefBounds.getMaxY() > contentBounds.getMaxY()) {
			prefBounds.y = (int)contentBounds.getMaxY() - prefBounds.height;
		}

		// Clamps against the root pane first, then the parent component; the parent's top and left
		// edges are checked last, so they win when the panel is bigger than the parent.
		if (prefBounds.getMaxY() > parentAbsolute.getMaxY()) {
			prefBounds.y = (int)parentAbsolute.getMaxY() - prefBounds.height;
		}

		// Decide if the view is too far up so that it should move down.
		if (prefBounds.getY() < parentAbsolute.getY()) {
			prefBounds.y = (int)parentAbsolute.getY();
		}

		//
		// Decide horizontally whether it should move in one direction or the other.

		// Too far to the right absolute? (We do not want it running off screen,
		//	even if it is to be positioned adjacent to parent component)
		if (prefBounds.getMaxX() > contentBounds.getMaxX()) {
			prefBounds.x = (int)contentBounds.getMaxX() - prefBounds.width;
		}

		if (prefBounds.getMaxX() > parentAbsolute.getMaxX()) {
			prefBounds.x = (int)parentAbsolute.getMaxX() - prefBounds.width;
		}

		// Too far to the left absolute?
		if (prefBounds.getX() < parentAbsolute.getX()) {
			prefBounds.x = (int)parentAbsolute.getX();
		}

		return prefBounds;
	}

	private class _EditUserInTraxTask extends MORunnable
	{

		public _EditUserInTraxTask(MOMCAssignmentUserInfoInterface userInfo)
		{
			super();
			this._userInfo = userInfo;
		}

		public void run()
		{
			try {
				if (this.isRunning()) {
					// The URL lookup runs on the task thread; opening the browser is posted to the
					// event thread.
					URL url = _loadEditUserInfoUrl(this._userInfo);
					if (url != null) {
						SwingUtilities.invokeLater(
							new Runnable() { public void run() {
								// If we have a url handler, open url in browser.
								MOMCUrlHandlerInterface handler = MOMCTraxUserInfoController.this.getUrlHandler();
								if (handler != null) {
									handler.openURLInBrowser(url);
								}
							}});
					}
				}
			} catch (MOMCException e) {
				// MOMCException is shown to the user as a notification; any other failure is only
				// logged.
				e.printStackTrace();
				MOUIRealm uiRealm = MOMCTraxUserInfoController.this.uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm,uiRealm, e.getMessage());
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		private MOMCAssignmentUserInfoInterface _userInfo;


		private URL _loadEditUserInfoUrl(MOMCAssignmentUserInfoInterface userInfo) throws Exception
		{
			// Look up in TraX.
			if (userInfo == null) return null;

			MOMCAssignmentManagerInterface assignmentMgr = MOMCTraxUserInfoController.this.connection().assignmentManager();
			if (assignmentMgr == null) return null;

			return assignmentMgr.getURLForTraxUserIdentifier(new Integer(userInfo.getId()));
		}
	}

	private class _LoadUserInfoTask extends MORunnable
	{

		public _LoadUserInfoTask (
			MOMCRecordInterface record,
			JComponent relativeToComp,
			Rectangle relativeToBoundsWithinComp)
		{
			super();
			this._record = record;
			this._relativeToComp = relativeToComp;
			this._relativeToBounds = relativeToBoundsWithinComp;
		}

		public void run()
		{
			try {
				if (this.isRunning()) {
					// A null result still goes on to presentation, which then opens a panel with
					// no users.
					final MOMCAssignmentUserInfoInterface[] usersInfo = _loadUsersInfoForRecord(this._record);
					SwingUtilities.invokeLater(
						new Runnable() { public void run() {
							MOMCTraxUserInfoController.this.presentUserInfoRelativeTo(
								usersInfo,
								_LoadUserInfoTask.this._relativeToComp,
								_LoadUserInfoTask.this._relativeToBounds);
						}});
				}
			} catch (MOMCException e) {
				e.printStackTrace();
				MOUIRealm uiRealm = MOMCTraxUserInfoController.this.uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm,uiRealm, e.getMessage());
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		private MOMCRecordInterface _record;
		private Rectangle _relativeToBounds;
		private JComponent _relativeToComp;

		private MOMCAssignmentUserInfoInterface[] _loadUsersInfoForRecord (MOMCRecordInterface rec)
			throws Exception
		{
			// Look up in TraX.
			if (rec == null) return null;
			// The byline field value is the name used to search for assignment users; a record
			// without it, or with an empty one, finds nobody.
			if (!rec.hasValuesForFields(new String[] { "cbyline280" })) return null;
			String bylineVal = rec.stringValueForField("cbyline280");
			if (bylineVal == null || bylineVal.length() == 0) return null;

			MOMCAssignmentManagerInterface assignmentMgr = MOMCTraxUserInfoController.this.connection().assignmentManager();
			if (assignmentMgr == null) return null;
			return assignmentMgr.fetchAssignmentUsersWithName(bylineVal,false);
		}
	}


	private void _init(MOMCConnectionInterface connection, MOMCUrlHandlerInterface urlHandler)
	{
		this._connection = connection;
		this._urlHandler = urlHandler;
	}

	private MOMCConnectionInterface _connection;
	private WeakReference _lastInfoPanel;
	private MOTaskRunner _taskRunner;
	private MOMCUrlHandlerInterface _urlHandler;
}

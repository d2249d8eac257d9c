package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyHierarchyInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOAddRemoveButtonPanel;
import com.dalnefen.views.MOButtonPanel;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.keyphrase.MOKeyPhraseDataInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseListModelAdapter;
import com.dalnefen.views.keyphrase.MOKeyPhrasePickerController;
import com.dalnefen.views.keyphrase.MOKeyPhrasePickerPanel;
import com.dalnefen.views.keyphrase.hierarchy.MOKeyPhraseHierarchyDataSource;
import com.dalnefen.views.keyphrase.hierarchy.MOKeyPhraseHierarchyNodeInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * This class is responsible for the Merlin Connection-specific Taxonomy features of
 * the Key Phrase picker dialog. For example, in admin mode, it contains the Add,
 * Remove, and Replace buttons and controls.
 */

public class MOMCTaxonomyPickerEnhancementController extends MOUIRealmOwner {

	/**
	 * Use this to show all display mode options.
	 */

	public static final int ALL_OPTIONS_DISPLAY_MODE = -1;

	/**
	 * Use this as the displayModeFlags constructor argument to create a key phrase
	 * picker that shows the insert button in addition to the other controls.
	 */

	public static final int INSERT_BUTTON_DISPLAY_MODE = 1;

	/**
	 * Values for setAcceptedFilter and getAcceptedFilter. SHOW_ALL_MODE is also the initial value
	 * of _showMode.
	 */
	public static final int SHOW_ALL_MODE = 0;
	public static final int SHOW_NOT_ACCEPTED_MODE = 1;

	/**
	 * These are English keys that are localized before being shown.
	 */
	public static final String SHOW_ALL_TEXT = "Show All";
	public static final String SHOW_NOT_ACCEPTED_TEXT = "Show Not Accepted";

	public static final String REFRESH_BUTTON_TIP_TEXT = "Update list";

	/**
	 * These are privilege bits that enforcePrivileges tests one at a time.
	 */
	protected static final int CAN_ADD_FLAG = 0x01;
	protected static final int CAN_REMOVE_FLAG = 0x02;
	protected static final int CAN_REPLACE_FLAG = 0x04;

	protected static final int SHOW_CONTROLS_FLAG = 0x08;

	/**
	 * The four flags combined give 0x0F, which is 15.
	 */
	protected static final int ALL_PRIV_FLAGS = CAN_ADD_FLAG | CAN_REMOVE_FLAG | CAN_REPLACE_FLAG | SHOW_CONTROLS_FLAG;

	/** Minimum size of a search phrase necessary to display search results. */

	protected static final int MIN_SEARCH_PHRASE_LENGTH = 2;


	/**
	 * Key action that clicks the "Add" button.
	 */

	private Action _addTermKeyAction;

	/**
	 * The action to use when the "Add" button is pressed.
	 */

	private Action _addAction;

	/**
	 * The controller for the "Add" action.
	 */

	private MOMCTaxonomyAddTermFormController _addFormController;

	/**
	 * Flags for which user controls are to be shown.
	 */

	private int _displayModeFlags;


	/**
	 * An admin document also counts as user-editable; see isUserEditableMode.
	 */
	private boolean _isAdminMode;
	private boolean _isUserEditableMode;

	/**
	 * Created in configurePickerPanel and needed by enforcePrivileges.
	 */
	private MOMCTaxonomyListEnhancements _listEnhancements;

	/**
	 * Added to the list model only while in SHOW_NOT_ACCEPTED_MODE.
	 */
	private _KeyPhraseDataItemFilter _notAcceptedFilter;

	private MOKeyPhrasePickerController _pickerController;

	/**
	 * The "refresh" action for updating the key phrase list.
	 */

	private Action _refreshAction;

	/**
	 * The refresh button.
	 */

	private AbstractButton _refreshButton;

	/**
	 * Key action that clicks the "Remove" button.
	 */

	private Action _removeTermKeyAction;


	/**
	 * The action to use when the "Remove" button is pressed.
	 */

	private Action _removeAction;

	/**
	 * The controller for the "Remove" action.
	 */

	private MOMCTaxonomyRemoveTermFormController _removeFormController;

	/**
	 * The action to use when the "Replace" button is pressed.
	 */

	private Action _replaceAction;

	/**
	 * The controller for the "Replace" action.
	 */

	private MOMCTaxonomyReplaceTermFormController _replacementFormController;

	/**
	 * {@link Action} that sets the key phrase picker's visibility filters
	 * from the selected "show" radio button.
	 */

	private Action _showAction;

	private AbstractButton _showAllButton;

	/**
	 * This group contains buttons for choosing how to filter
	 * items.
	 */

	private ButtonGroup _showButtonGroup;

	/**
	 * The "Show Not Accepted" radio button.
	 */

	private AbstractButton _showNotAcceptedButton;

	/**
	 * The current mode of showing/filtering items in the picker list.
	 */

	private int _showMode;

	/**
	 * This panel contains buttons for choosing how to filter
	 * items.
	 */

	private JPanel _showPanel;

	/**
	 * The task runner that performs taxonomy changes in the background.
	 */

	private MOTaskRunner _taskRunner;


	/**
	 * Create a controller enhancement for an instance of the {@link MOKeyPhrasePickerController}
	 * that will host the enhancement.
	 *
	 * @param uiRealm
	 *                            The {@link MOUIRealm} in which this controller will interact with
	 *                            the framework.
	 * @param pickerController
	 *                            The controller to enhance. Use {@link #getPickerController()}
	 *                            to manage its lifetime.
	 */

	public MOMCTaxonomyPickerEnhancementController(final MOUIRealm uiRealm,
								final MOKeyPhrasePickerController pickerController) {

		super(uiRealm);

		this._init(pickerController, ALL_OPTIONS_DISPLAY_MODE);

	}



	/**
	 * Create a controller enhancement for an instance of the {@link MOKeyPhrasePickerController}.
	 *
	 * @param uiRealm
	 *                            The {@link MOUIRealm} in which this controller will interact with
	 *                            the framework.
	 * @param pickerController
	 *                            The controller to enhance. Use {@link #getPickerController()}
	 *                            to manage its lifetime.
	 * @param displayModeFlags
	 *                            A bitset showing which user controls to display.
	 */

	public MOMCTaxonomyPickerEnhancementController(final MOUIRealm uiRealm,
								final MOKeyPhrasePickerController pickerController,
								final int displayModeFlags) {

		super(uiRealm);

		this._init(pickerController, displayModeFlags);

	}



	/**
	 * Return whether this is an Admin document.
	 *
	 * @return <tt>true</tt> if the document associated with this controller is an
	 *                			Administrative document.
	 */

	public boolean isAdminMode() {

		return (this._isAdminMode);

	}



	/**
	 * Set whether this is an Admin document.
	 *
	 * @param newValue
	 *                			<tt>true</tt> if the document associated with this controller is an
	 *                			Administrative document.
	 */

	public void setAdminMode(final boolean newValue) {

		// Privileges are enforced again only when the value actually changes.
		if (newValue != this._isAdminMode) {

			this._isAdminMode = newValue;

			this.enforcePrivileges(this.getPrivilegeFlags());

		}

	}



	/**
	 * Return whether this is an User Editable document.
	 *
	 * @return <tt>true</tt> if the document associated with this controller is an
	 *                			User Editable document.
	 */

	public boolean isUserEditableMode() {

		// Admin mode implies user-editable mode, whatever _isUserEditableMode holds.
		if (this.isAdminMode()) {

			return (true);

		}

		return (this._isUserEditableMode);

	}



	/**
	 * Set whether this is an User Editable document.
	 *
	 * @param newValue
	 *                			<tt>true</tt> if the document associated with this controller is an
	 *                			User Editable document.
	 */

	public void setUserEditableMode(final boolean newValue) {

		// Privileges are enforced again only when the value actually changes.
		if (newValue != this._isUserEditableMode) {

			this._isUserEditableMode = newValue;

			this.enforcePrivileges(this.getPrivilegeFlags());

		}

	}



	/**
	 * Return the {@link MOKeyPhrasePickerController} enhanced by this object.
	 *
	 * @return The enhanced {@link MOKeyPhrasePickerController}.
	 */

	public MOKeyPhrasePickerController getPickerController() {

		return (this._pickerController);

	}


	/**
	 * Return the picker panel for the {@link MOKeyPhrasePickerController} enhanced by this object.
	 *
	 * @return The picker panel of the enhanced controller.
	 *
	 * @see     #getPickerController
	 */

	public MOKeyPhrasePickerPanel getPickerPanel() {

		return (this.getPickerController().getPickerPanel());

	}



	/**
	 * Get the data source for this panel.
	 *
	 * @return An object that knows how to fetch data for the key phrase picker controlled
	 *                             by this object.
	 */

	public MOKeyPhraseHierarchyDataSource getDataSource() {

		// The picker's data source must be a MOKeyPhraseHierarchyDataSource, or this cast fails.
		return ((MOKeyPhraseHierarchyDataSource) this.getPickerController().getDataSource());

	}



	/**
	 * Get the "add" button, used to add a new term to the
	 * Key Phrase Taxonomy.
	 *
	 * @return The "add" button.
	 */

	public AbstractButton getAddButton() {

		// Index 0 of the leading buttons is the add button only because configurePickerPanel
		// replaced the leading buttons with those of a MOAddRemoveButtonPanel. Before that call
		// this lookup refers to the panel's original buttons.
		return ((AbstractButton) this.getPickerPanel().getButtonPanel().getLeadingEdgeButtons()[0]);

	}


	/**
	 * Get the "refresh" button.
	 *
	 * @return The default refresh button.
	 */

	public AbstractButton getRefreshButton() {

		// Created once and reused, so the listener added in configurePickerPanel stays on the same
		// button.
		if (this._refreshButton == null) {

			this._refreshButton = this.createRefreshButton();

		}

		return (this._refreshButton);

	}



	/**
	 * Get the "remove" button, used to remove a term from
	 * the Key Phrase Taxonomy.
	 *
	 * @return The "remove" button.
	 */

	public AbstractButton getRemoveButton() {

		return ((AbstractButton) this.getPickerPanel().getButtonPanel().getLeadingEdgeButtons()[1]);

	}



	/**
	 * Get the "insert" button.
	 *
	 * @return The "insert" button.
	 */

	public AbstractButton getInsertButton() {

		return ((AbstractButton) this.getPickerPanel().getButtonPanel().getTrailingEdgeButtons()[0]);

	}



	/**
	 * Get the "replace" button, used to replace a term in the
	 * Key Phrase Taxonomy.
	 *
	 * @return The "replace" button.
	 */

	public AbstractButton getReplaceButton() {

		// configurePickerPanel appends Replace after the panel's own trailing buttons. Index 1
		// therefore holds it only when the panel started with exactly one trailing button, the
		// insert button at index 0.
		return ((AbstractButton) this.getPickerPanel().getButtonPanel().getTrailingEdgeButtons()[1]);

	}

	/**
	 * Get the "Show Not Accepted" radio button.
	 *
	 * @return The "Show Not Accepted" button.
	 */

	public AbstractButton getShowNotAcceptedButton() {

		// _showAction must already exist when this first runs, or the button gets no listener.
		if (this._showNotAcceptedButton == null) {

			this._showNotAcceptedButton = this.createRadioButton(MOMCTaxonomyPickerEnhancementController.SHOW_NOT_ACCEPTED_TEXT);
			this._showNotAcceptedButton.addActionListener(this._showAction);

		}

		return (this._showNotAcceptedButton);

	}



	/**
	 * Get the "Show All" radio button.
	 *
	 * @return The "Show All" button.
	 */

	public AbstractButton getShowAllButton() {

		// _showAction must already exist when this first runs, or the button gets no listener.
		if (this._showAllButton == null) {

			this._showAllButton = this.createRadioButton(MOMCTaxonomyPickerEnhancementController.SHOW_ALL_TEXT);
			this._showAllButton.addActionListener(this._showAction);

		}

		return (this._showAllButton);

	}


	/**
	 * Get the active accepted filter.
	 *
	 * @return Either {@link #SHOW_ALL_MODE} or {@link #SHOW_NOT_ACCEPTED_MODE}.
	 */

	public int getAcceptedFilter() {

		return this._showMode;

	}


	/**
	 * Install an accepted state filter.
	 *
	 * @param filterMode
	 *                            Either {@link #SHOW_ALL_MODE} or {@link #SHOW_NOT_ACCEPTED_MODE}.
	 */

	public void setAcceptedFilter(final int filterMode) {

		// The model must be a MOKeyPhraseListModelAdapter. The filter is added or removed only on
		// an actual mode change, so it is never added twice.
		if (filterMode != this._showMode) {

			this._showMode = filterMode;

			final JList itemList = this.getPickerPanel().getItemList();
			final MOKeyPhraseListModelAdapter model = (MOKeyPhraseListModelAdapter) itemList.getModel();

			// Any mode other than SHOW_NOT_ACCEPTED_MODE removes the filter, so it behaves as
			// show-all.
			if (this._showMode == MOMCTaxonomyPickerEnhancementController.SHOW_NOT_ACCEPTED_MODE) {

				model.addDataItemFilter(this._notAcceptedFilter);

			} else {

				model.removeDataItemFilter(this._notAcceptedFilter);

			}

		}

	}

	/**
	 * Adds a new term to the Key Phrase Taxonomy in the background.
	 *
	 * @param keyPhraseElements
	 *                            An array of path elements for creating a new key phrase.
	 */

	public void addNewKeyPhrase(final String[] keyPhraseElements) {

		final Runnable task = new Runnable() {

			public void run() {

				try {

					// Any exception from defining the tags, including one caused by a missing
					// connection, is printed and posted as a general error notification rather
					// than thrown.
					MOMCTaxonomyPickerEnhancementController.this.defineTaxonomyTagsForPath(keyPhraseElements);

				} catch (final Exception e) {

					e.printStackTrace();

					final MOUIRealm uiRealm = MOMCTaxonomyPickerEnhancementController.this.uiRealm();

					MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());

				}

			}

		};

		this.getTaskRunner().addTask(task);

	}


	/**
	 * Removes a key phrase from the Key Phrase Taxonomy in the background.
	 *
	 * @param keyPhrase
	 *                            Key phrase to remove.
	 */

	public void removeKeyPhrase(final MOKeyPhraseHierarchyNodeInterface keyPhrase) {

		// The document is saved on the calling thread before the task is queued. The hierarchy is
		// also read now, so the task works on the hierarchy that was current when the removal was
		// requested.
		this.saveDocument();

		final MOMCTaxonomyHierarchyInterface hierarchy = this.getTaxonomyHierarchy();

		final Runnable task = new Runnable() {

			public void run() {

				try {

					final MOMCTaxonomyTagInterface tag = MOMCTaxonomyPickerEnhancementController.this.getTaxonomyTagForHierarchyNode(
						keyPhrase
						);

					hierarchy.deleteTaxonomyTag(tag);

				} catch (final Exception exc) {

					MOMCTaxonomyPickerEnhancementController.this._reportException(exc);

				}

			}

		};

		this.getTaskRunner().addTask(task);

	}



	/**
	 * Replaces an existing key phrase in the Key Phrase Taxonomy in the background.
	 *
	 * @param keyPhrase
	 *                            The key phrase to be replaced.
	 * @param replacementElements
	 *                            Array of key phrase elements to use as a replacement
	 */

	public void replaceKeyPhrase(final MOKeyPhraseHierarchyNodeInterface keyPhrase,
									final String[] replacementElements) {

		this.saveDocument();

		// The accepted state and the replacement path are computed before queueing. The
		// replacement therefore keeps the old term's accepted state as it was at request time.
		final boolean isAccepted = this.isAccepted(keyPhrase);
		final String replacementPath = this.createTaxonomyPath(replacementElements);

		final MOMCTaxonomyHierarchyInterface hierarchy = this.getTaxonomyHierarchy();

		final Runnable task = new Runnable() {

			public void run() {

				try {

					final MOMCTaxonomyTagInterface tag = MOMCTaxonomyPickerEnhancementController.this.getTaxonomyTagForHierarchyNode(
						keyPhrase
						);

					hierarchy.changeTaxonomyTag(tag, replacementPath, isAccepted);

				} catch (final Exception exc) {

					MOMCTaxonomyPickerEnhancementController.this._reportException(exc);

				}

			}

		};

		this.getTaskRunner().addTask(task);

	}



	/**
	 * Changes a key phrase's accepted state in the Key Phrase Taxonomy in the background.
	 *
	 * @param keyPhrase
	 *                            The key phrase to be modified.
	 * @param isAccepted
	 *                            <tt>true</tt> if the key phrase should be accepted, <tt>false</tt> otherwise.
	 */

	public void changeAcceptedState(final MOKeyPhraseHierarchyNodeInterface keyPhrase, final boolean isAccepted) {

		// The node's local attribute is updated at once, so the list and the not-accepted filter
		// reflect the change before the background update runs.
		keyPhrase.getKeyPhraseAttributes().put("accepted", new Boolean(isAccepted));

		final MOMCTaxonomyHierarchyInterface hierarchy = this.getTaxonomyHierarchy();

		final Runnable task = new Runnable() {

			public void run() {

				try {

					final MOMCTaxonomyTagInterface tag = MOMCTaxonomyPickerEnhancementController.this.getTaxonomyTagForHierarchyNode(
						keyPhrase
						);

					// The path is null because only the accepted flag is being changed here.
					hierarchy.changeTaxonomyTag(tag, null, isAccepted);

				} catch (final Exception e) {

					e.printStackTrace();

					final MOUIRealm uiRealm = MOMCTaxonomyPickerEnhancementController.this.uiRealm();

					MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());

				}

			}

		};

		this.getTaskRunner().addTask(task);

	}



	/**
	 * Configure add/remove actions for a specific focus.
	 *
	 * @param comp
	 *                      The JComponent being enhanced. This component will have remove
	 *                      and add actions applied to it.
	 * @param focusMode
	 *                      Which focus mode to enable these key bindings
	 */

	protected void configureAddRemoveActionsForComponent(final JComponent comp, final int focusMode) {

		final String addTerm = "addTermCmd";
		final String removeTerm = "removeTermCmd";

		InputMap iMap = comp.getInputMap(focusMode);

		final int menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

		// The menu shortcut mask makes these Ctrl or Command plus '=' to add and '-' to remove,
		// depending on the platform. The bound actions click the add and remove buttons.
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, menuShortcutMask), addTerm);
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, menuShortcutMask), removeTerm);

		ActionMap aMap = comp.getActionMap();

		aMap.put(addTerm, this._addTermKeyAction);
		aMap.put(removeTerm, this._removeTermKeyAction);

	}



	/**
	 * Configure the picker panel for use in a context in which the taxonomy can
	 * be edited.
	 *
	 * @param panel
	 *                       The picker panel to configure. User controls for taxonomy editing,
	 *                       scoping, etc, are added to this panel.
	 */

	protected void configurePickerPanel(final MOKeyPhrasePickerPanel panel) {

		/*
		 * Prepare and add refresh button to action list and define
		 * autorefresh behavior
		 */

		panel.getFilterFieldContainer().add(this.getRefreshButton(), this.getRefreshButtonConstraints());

		this.getRefreshButton().addActionListener(this.getRefreshAction());

		// Enter goes through a click on the refresh button, so it runs the same listeners as the
		// button, including getRefreshAction.
		final Action doRefreshAction = new AbstractAction() {

			public void actionPerformed(final ActionEvent ae) {

				MOMCTaxonomyPickerEnhancementController.this.getRefreshButton().doClick();

			}

		};

		final JTextComponent filterField = panel.getFilterField();

		if (filterField instanceof JTextField) {

			// Configure <enter> in JTextField

			((JTextField) filterField).addActionListener(doRefreshAction);

		}

		// Configure <enter> in textarea or textfield

		final String doRefreshCmd = "doRefresh";

		// Binding Enter in the field's own input map also covers text components that are not
		// JTextField, which have no action listeners.
		filterField.getActionMap().put(doRefreshCmd, doRefreshAction);
		filterField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), doRefreshCmd);

		final MOAddRemoveButtonPanel arPanel = new MOAddRemoveButtonPanel();

		panel.getButtonPanel().setLeadingEdgeButtons(arPanel.getLeadingEdgeButtons());

		this.getAddButton().addActionListener(this.getAddAction());
		this.getRemoveButton().addActionListener(this.getRemoveAction());

		this.configureAddRemoveActionsForComponent(panel, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// The filter field gets its own WHEN_FOCUSED binding as well, because a focused
		// component's own bindings are consulted before those of its ancestors.
		this.configureAddRemoveActionsForComponent(panel.getFilterField(), JComponent.WHEN_FOCUSED);

		// Initial visibility before privileges are enforced: removal is for admin documents only.
		this.getRemoveButton().setVisible(this.isAdminMode());

		final AbstractButton replaceButton = this.createPushButton("Replace");

		replaceButton.setVisible(this.isAdminMode());
		replaceButton.addActionListener(this.getReplaceAction());

		final MOButtonPanel bp = panel.getButtonPanel();

		// The 4 is only the initial capacity.
		final List buttons = new ArrayList(4);

		buttons.addAll(Arrays.asList(bp.getTrailingEdgeButtons()));
		buttons.add(replaceButton);

		bp.setTrailingEdgeButtons((JComponent[]) buttons.toArray(new JComponent[buttons.size()]));

		final JList itemList = panel.getItemList();

		this._listEnhancements = new MOMCTaxonomyListEnhancements(
										this.uiRealm(),
										itemList,
										new _OptionChangeCallback()
										);

		/*
		 * Show all terms by default.
		 */

		this._showButtonGroup = new ButtonGroup();

		this._showButtonGroup.add(this.getShowAllButton());
		this._showButtonGroup.add(this.getShowNotAcceptedButton());

		// setSelected does not fire action listeners, so _showAction does not run here. _showMode
		// keeps its initial 0, which already equals SHOW_ALL_MODE, so the list starts unfiltered,
		// matching the selected button.
		this.getShowAllButton().setSelected(true);

		panel.add(this.getShowControlsPanel(), this.getShowControlsConstraints());

		this.getShowControlsPanel().setVisible(this.isAdminMode());

		// ALL_OPTIONS_DISPLAY_MODE is -1, with every bit set, so it includes the insert-button bit
		// and keeps the insert button visible.
		if ((this._displayModeFlags & INSERT_BUTTON_DISPLAY_MODE) == 0) {

			this.getInsertButton().setVisible(false);

		}

	}



	/**
	 * Get the active connection bound to the realm.
	 *
	 * @return The current MCA connection shared by all the views bound to this
	 *                			owner's realm, if any, or <tt>null</tt>.
	 */

	protected MOMCConnectionInterface connection() {

		final MOMCConnectionDocRealm docRealm = this.connectionDocRealm();

		if (docRealm == null) {

			return (null);

		}

		return (docRealm.connection());

	}



	/**
	 * Get the active connection document realm bound to the realm.
	 *
	 * @return The current MCA connection document realm shared by all the views bound to this
	 *                			owner's realm, if any, or <tt>null</tt>.
	 */

	protected MOMCConnectionDocRealm connectionDocRealm() {

		return (MOMCConnectionDocRealm.connectionDocRealmForRealm(this.uiRealm()));

	}

	/**
	 * Create a push-button.
	 *
	 * @param title
	 *                  The title of the button. This is the basic english-language string.
	 *                  The string localized for the current locale will be used in the button's
	 *                  user interface.
	 *
	 * @return The new button.
	 */

	protected AbstractButton createPushButton(final String title) {

		final AbstractButton retVal = new JButton(this.uiRealm().localizer().localize(this, title));

		return (retVal);

	}



	/**
	 * Create a radio button.
	 *
	 * @param title
	 *                      The desired new radio button's title
	 *
	 * @return The created radio button.
	 */

	protected AbstractButton createRadioButton(final String title) {

		final MOLocalizer l = this.uiRealm().localizer();

		final JRadioButton retVal = new JRadioButton(l.localize(this, title));

		return (retVal);

	}

	/**
	 * Create an appropriate refresh button.
	 *
	 * @return The refresh button to use for this view.
	 */

	protected AbstractButton createRefreshButton() {

		final MOIconButton retVal = new MOIconButton() {

		};

		retVal.loadIconsForResourcePrefixAndType("DarkRefreshIcon", "png");

		retVal.setToolTipText(this.uiRealm().localizer().localize(this, MOMCTaxonomyPickerEnhancementController.REFRESH_BUTTON_TIP_TEXT));

		try {

			final MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
				"button.iconbutton.taxonomyrefresh"
				);

			style.addComponent(retVal);

		} catch (final MOStyleException se) {

			// A missing style is only printed, and the button is still returned unstyled.
			se.printStackTrace();

		}

		return (retVal);

	}

	/**
	 * Return a fully qualified key phrase.
	 *
	 * @param elements
	 *                       The key phrase elements to create a path for
	 *
	 * @return A fully qualified key phrase.
	 */

	protected String createTaxonomyPath(final String[] elements) {

		// This is the inverse of getKeyPhraseHierarchyElements. If the separator were '/',
		// {"a","b"} gives "a/b" and an empty array gives "". The 256 is only the initial capacity,
		// not a length limit.
		final StringBuffer buff = new StringBuffer(256);

		for (int i = 0; i < elements.length; i++) {

			if (i > 0) {

				buff.append(this.getHierarchySeparatorChar());

			}

			buff.append(elements[i]);

		}

		return (buff.toString());

	}



	/**
	 * Define taxonomy tags for all elements in a key phrase path.
	 *
	 * @param keyPhraseElements
	 *                                The elements for new tag definitions.
	 *
	 * @throws Exception
	 *                    if there is a problem creating the key phrase taxonomy
	 *                    definition.
	 */

	protected void defineTaxonomyTagsForPath(final String[] keyPhraseElements) throws Exception {

		/*
		 * New tags are accepted only when the connection user is an administrator
		 */

		final boolean isAccepted = this.connection().privileges().isAdministrator();

		final MOMCTaxonomyHierarchyInterface hierarchy = this.getTaxonomyHierarchy();

		// Each element is defined under the tag returned for the previous one. {"a","b","c"}
		// defines a under the root, b under a, and c under b.
		MOMCTaxonomyTagInterface parent = hierarchy.getTaxonomyRoot();

		for (int i = 0; i < keyPhraseElements.length; i++) {

			final String tag = keyPhraseElements[i];
			final MOMCTaxonomyTagInterface childTag = hierarchy.defineTaxonomyTag(parent, tag, isAccepted);

			parent = childTag;

		}

	}



	/**
	 * Show a dialog that prompts the user for key phrase data. The new key phrase,
	 * if accepted, will be added to the Key Phrase Taxonomy.
	 *
	 * @see #getAddButton
	 */

	protected void doAdd() {

		final MOMCTaxonomyAddTermFormController formController = this.getAddFormController();

		final Runnable acceptedTask = new Runnable() {

			public void run() {

				// Runs after the form is accepted. The add itself is queued on the task runner.
				MOMCTaxonomyPickerEnhancementController.this.addNewKeyPhrase(
					MOMCTaxonomyPickerEnhancementController.this.getKeyPhraseHierarchyElements(
						formController.getNewTermText()
						)
					);

			}

		};

		formController.showFormPanel(new _FormCallback(acceptedTask, null));

	}



	/**
	 * Perform the full search operation. Reads the search phrase from the filter field and
	 * then requests the data set from the {@link MOMCTaxonomyKeyPhraseDataSource}.
	 *
	 * @see #getRefreshButton
	 */

	protected void doRefresh() {

		final String phrase = this.getPickerPanel().getFilterField().getText();

		// Phrases shorter than MIN_SEARCH_PHRASE_LENGTH clear the list instead of searching. With
		// the limit of 2, "a" clears and "ab" searches.
		if ((phrase == null) ||(phrase.length() < MOMCTaxonomyPickerEnhancementController.MIN_SEARCH_PHRASE_LENGTH)) {

			this.getDataSource().clearAllKeyPhraseData();

		} else {

			final int searchMode = this.getSearchMode();

			// Searching requires the data source to be a MOMCTaxonomyKeyPhraseDataSource, which is
			// narrower than the hierarchy data source type that getDataSource returns.
			final MOMCTaxonomyKeyPhraseDataSource dataSource = (MOMCTaxonomyKeyPhraseDataSource) this.getDataSource();

			dataSource.searchForItems(phrase, searchMode);

		}

	}



	/**
	 * User action for removing a key phrase from the Key Phrase Taxonomy. Overriding
	 * subclasses should query for the key phrase nodes here, and defer to the
	 * {@link #removeKeyPhrase(MOKeyPhraseHierarchyNodeInterface)} method.
	 */

	protected void doRemove() {

		final MOMCTaxonomyRemoveTermFormController formController = this.getRemoveFormController();

		final Runnable acceptedTask = new Runnable() {

			public void run() {

				/*
				 * Locate the node and remove it
				 */

				final MOKeyPhraseHierarchyNodeInterface oldKeyPhrase = MOMCTaxonomyPickerEnhancementController.this.getKeyPhraseForString(
																		formController.getOldTermText()
																		);

				// Beeps instead of removing when the entered text matches no node in the data
				// source.
				if (oldKeyPhrase != null) {

					MOMCTaxonomyPickerEnhancementController.this.removeKeyPhrase(oldKeyPhrase);

				}

				else {

					Toolkit.getDefaultToolkit().beep();

				}

			}

		};

		formController.showFormPanel(new _FormCallback(acceptedTask, null));

	}



	/**
	 * User action for replacing a key phrase in the Key Phrase Taxonomy. Overriding
	 * subclasses should query for the key phrase nodes here, and defer to the
	 * {@link #replaceKeyPhrase(MOKeyPhraseHierarchyNodeInterface, String[])} method.
	 *
	 * @see #getReplaceButton
	 */

	protected void doReplace() {

		final MOMCTaxonomyReplaceTermFormController formController = this.getReplacementFormController();

		final Runnable acceptedTask = new Runnable() {

			public void run() {

				/*
				 * Locate the node and replace it
				 */

				final MOKeyPhraseHierarchyNodeInterface oldKeyPhrase = MOMCTaxonomyPickerEnhancementController.this.getKeyPhraseForString(
																		formController.getOldTermText()
																		);

				final String[] elements = MOMCTaxonomyPickerEnhancementController.this.getKeyPhraseHierarchyElements(
															formController.getNewTermText()
															);

				// Beeps when the old term is not found, or when the new text contains nothing but
				// separators and so yields no elements.
				if (oldKeyPhrase != null && elements != null && elements.length > 0) {

					MOMCTaxonomyPickerEnhancementController.this.replaceKeyPhrase(oldKeyPhrase, elements);

				}

				else {

					Toolkit.getDefaultToolkit().beep();

				}

			}

		};

		formController.showFormPanel(new _FormCallback(acceptedTask, null));

	}



	/**
	 * Enforce the passed privilege flags.
	 *
	 * @param privs
	 *                      The privileges to enforce
	 */

	protected void enforcePrivileges(final int privs) {

		this.getAddButton().setVisible((privs & CAN_ADD_FLAG) != 0);
		this.getReplaceButton().setVisible((privs & CAN_REPLACE_FLAG) != 0);
		this.getRemoveButton().setVisible((privs & CAN_REMOVE_FLAG) != 0);

		this.getShowControlsPanel().setVisible((privs & SHOW_CONTROLS_FLAG) != 0);
		// Only the full set 0x0F (ALL_PRIV_FLAGS) turns on list admin mode. A user-editable,
		// non-admin document gets only CAN_ADD_FLAG (0x01), so its list stays in non-admin mode.
		this._listEnhancements.setAdminMode(privs == ALL_PRIV_FLAGS);

	}



	/**
	 * Return the action to execute when the "Add" button is pressed.
	 *
	 * @return The "add new taxonomy term" action.
	 */

	protected Action getAddAction() {

		if (this._addAction == null) {

			this._addAction = new AbstractAction() {

				public void actionPerformed(final ActionEvent ae) {

					MOMCTaxonomyPickerEnhancementController.this.doAdd();

				}

			};

		}

		return (this._addAction);

	}



	/**
	 * Get the {@link MOMCTaxonomyAddTermFormController} to use when creating a new key phrase.
	 *
	 * @return The {@link MOMCTaxonomyAddTermFormController} controlling the add feature.
	 */

	protected MOMCTaxonomyAddTermFormController getAddFormController() {

		if (this._addFormController == null) {

			this._addFormController = new MOMCTaxonomyAddTermFormController(
												this.uiRealm(),
												this.getPickerController(),
												new MOMCTaxonomyAddTermPanel(this.uiRealm())
												);

		}

		return (this._addFormController);

	}



	/**
	 * This method is responsible for returning the constraints for the add/remove panel.
	 *
	 * @return The layout manager constraints object appropriate to the view manager.
	 */

	protected Object getAddRemovePanelConstraints() {

		final GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0; // col 0
		gbc.gridy = 6; // row 6
		gbc.gridwidth = 1; // one column wide
		gbc.gridheight = 1; // one row tall
		gbc.fill = GridBagConstraints.BOTH; // both horizontal and vertical
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER; // position within cell
		gbc.weightx = 1.0;
		gbc.weighty = 0;

		return (gbc);

	}



	/**
	 * Returns a key phrase hierarchy node from the current data source that
	 * matches the passed string.
	 *
	 * @param keyPhraseStr
	 *                           Key phrase hierarchy path representing a single
	 *                           term
	 *
	 * @return Matching key phrase node or <tt>null</tt> if there is no match
	 */

	protected MOKeyPhraseHierarchyNodeInterface getKeyPhraseForString(final String keyPhraseStr) {

		final MOKeyPhraseHierarchyDataSource ds = this.getDataSource();

		// Returns null when there is no data source, and callers treat that the same as no match.
		if (ds != null) {

			return (ds.getKeyPhraseHierarchyNode(keyPhraseStr));

		}

		else {

			return (null);

		}

	}



	/**
	 * Returns individual key phrase elements from the full path of the given key phrase.
	 *
	 * @param keyPhraseStr
	 *                            Key phrase including hierarchy separator characters
	 *                            to split into component elements.
	 *
	 * @return Array of key phrase hierarchy elements; never <tt>null</tt>, but may be
	 *                in 0 length.
	 */

	protected String[] getKeyPhraseHierarchyElements(final String keyPhraseStr) {

		final List list = new ArrayList();

		char thisChar;

		final char separatorChar = this.getHierarchySeparatorChar();
		final int len = keyPhraseStr.length();

		int start = 0;

		// The loop runs one step past the end and treats that position as a separator, so the last
		// element is flushed without a separate step after the loop. If the separator were '/',
		// "a//b/" yields {"a","b"}, because empty pieces between adjacent separators are dropped.
		// An empty string yields a zero-length array. A null string throws.
		for (int i = 0; i <= len; i++) {

			if (i < len) {

				thisChar = keyPhraseStr.charAt(i);

			}

			else {

				thisChar = separatorChar;

			}

			// For an empty string the virtual end separator yields only an empty piece, which is
			// dropped.
			if (thisChar == separatorChar) {

				final String element = keyPhraseStr.substring(start, i);

				if (element.length() > 0) {

					list.add(element);

				}

				start = i + 1;

			}

		}

		return ((String[]) list.toArray(new String[list.size()]));

	}


	/**
	 * Get the current privilege flags. Overriding classes should calculate
	 * currently active privileges and then use the <tt>|</tt> operator to
	 * combine available privileges. The result of this message will be
	 * passed to the {@link #enforcePrivileges(int)} handler.
	 *
	 * @return The bitmap of enabled privilege flags.
	 *
	 * @see #enforcePrivileges
	 */

	protected int getPrivilegeFlags() {

		if (this.isAdminMode()) {

			return (ALL_PRIV_FLAGS);

		}

		if (this.isUserEditableMode()) {

	// A user-editable document that is not an admin document may only add terms.
	return (CAN_ADD_FLAG);

		}

		return (0);

	}



	/**
	 * Returns the action to be performed when search refresh is requested.
	 *
	 * @return "Refresh" search action responsible for updating the key phrase list.
	 */

	protected Action getRefreshAction() {

		if (this._refreshAction == null) {

			this._refreshAction = new AbstractAction() {

				public void actionPerformed(final ActionEvent ae) {

					MOMCTaxonomyPickerEnhancementController.this.doRefresh();

				}

			};

		}

		return (this._refreshAction);

	}



	/**
	 * This method is responsible for returning the constraints for the refresh button.
	 *
	 * @return The layout manager constraints object appropriate to the view manager.
	 */

	protected Object getRefreshButtonConstraints() {

		final GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 2;              // col 2
		gbc.gridy = 0;              // row 0
		gbc.gridwidth = 1;          // one column wide
		gbc.gridheight = 1;         // one row tall
		gbc.fill = GridBagConstraints.HORIZONTAL;        // horizontal only
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;   // position within cell
		gbc.weightx = 0;
		gbc.weighty = 0;

		return (gbc);

	}



	/**
	 * Return the action to execute when the "Remove" button is pressed.
	 *
	 * @return The "remove taxonomy term" action.
	 */

	protected Action getRemoveAction() {

		if (this._removeAction == null) {

			this._removeAction = new AbstractAction() {

				public void actionPerformed(final ActionEvent ae) {

					MOMCTaxonomyPickerEnhancementController.this.doRemove();

				}

			};

		}

		return (this._removeAction);

	}




	/**
	 * Return the action to execute when the "Replace" button is
	 * pressed.
	 *
	 * @return The "replace taxonomy term" action.
	 */

	protected Action getReplaceAction() {

		if (this._replaceAction == null) {

			this._replaceAction = new AbstractAction() {

				public void actionPerformed(final ActionEvent ae) {

					MOMCTaxonomyPickerEnhancementController.this.doReplace();

				}

			};

		}

		return (this._replaceAction);

	}

	/**
	 * Get the {@link MOMCTaxonomyRemoveTermFormController} to use when removing a key phrase.
	 *
	 * @return The {@link MOMCTaxonomyRemoveTermFormController} controlling the basic remove feature.
	 *                     This is the remove-only feature, which does not allow for term replacement.
	 */

	protected MOMCTaxonomyRemoveTermFormController getRemoveFormController() {

		if (this._removeFormController == null) {

			this._removeFormController = new MOMCTaxonomyRemoveTermFormController(
												this.uiRealm(),
												this.getPickerController(),
												new MOMCTaxonomyRemoveTermPanel(this.uiRealm())
												);

		}

		return (this._removeFormController);

	}



	/**
	 * Get the {@link MOMCTaxonomyReplaceTermFormController} to use when replacing a key phrase.
	 *
	 * @return The {@link MOMCTaxonomyReplaceTermFormController} controlling the replace feature.
	 */

	protected MOMCTaxonomyReplaceTermFormController getReplacementFormController() {

		if (this._replacementFormController == null) {

			this._replacementFormController = new MOMCTaxonomyReplaceTermFormController(
												this.uiRealm(),
												this.getPickerController(),
												new MOMCTaxonomyReplaceTermPanel(this.uiRealm())
												);

		}

		return (this._replacementFormController);

	}



	/**
	 * Get the character that separates key phrase hierarchy elements.
	 *
	 * @return The character used to separate different components of the
	 *                                hierarchy
	 */

	protected char getHierarchySeparatorChar() {

		// The separator is read from the hierarchy root each time it is requested.
		final char retVal = this.getTaxonomyHierarchy().getTaxonomyRoot().getPathSeparatorChar();

		return (retVal);

	}



	/**
	 * Find the current search mode, based on the filter limit checkbox.
	 *
	 * @return The search mode to use when filtering the data set containing key phrase suggestions:
	 *          <tt>SEARCH_LEFT_TO_RIGHT_MODE</tt> when the filter limit checkbox is selected,
	 *          <tt>SEARCH_ANY_MODE</tt> otherwise.
	 */

	protected int getSearchMode() {

		int retVal = MOMCTaxonomyKeyPhraseDataSource.SEARCH_ANY_MODE;

		final JCheckBox cb = this.getPickerPanel().getFilterLimitCheckbox();

		// A selected limit checkbox gives SEARCH_LEFT_TO_RIGHT_MODE; otherwise the mode is
		// SEARCH_ANY_MODE.
		if (cb.isSelected()) {

			retVal = MOMCTaxonomyKeyPhraseDataSource.SEARCH_LEFT_TO_RIGHT_MODE;

		}

		return (retVal);

	}



	/**
	 * Return overriding classes the layout manager constraints object
	 * to add the show list mode controls panel to the dialog.
	 *
	 * @return The layout manager constraints object appropriate to the view manager.
	 */

	protected Object getShowControlsConstraints() {

		final GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0; // col 0
		gbc.gridy = 2; // row 2
		gbc.gridwidth = 1; // one column wide
		gbc.gridheight = 1; // one row tall
		gbc.fill = GridBagConstraints.HORIZONTAL; // horizontal only
		gbc.insets.top = 0;
		gbc.insets.left = 8;
		gbc.insets.right = 8;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER; // position within cell
		gbc.weightx = 1.0;
		gbc.weighty = 0;

		return (gbc);

	}



	/**
	 * This method is responsible for returning the constraints for a "show" radio button.
	 *
	 * @return The layout manager constraints object appropriate to the view manager.
	 */

	protected Object getShowButtonConstraints(final int buttonNum) {

		final GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = buttonNum; // col buttonNum
		gbc.gridy = 0; // row 0
		gbc.gridwidth = 1; // one column wide
		gbc.gridheight = 1; // one row tall
		gbc.fill = GridBagConstraints.HORIZONTAL; // horizontal only
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_START; // position within cell
		gbc.weightx = 1.0;
		gbc.weighty = 0;

		return (gbc);

	}



	/**
	 * Create or return the panel displaying the show list mode controls.
	 *
	 * @return The <tt>JPanel</tt> containing the "show" mode radio buttons.
	 *          These buttons allow the user to switch the list of
	 *          terms displayed in the picker.
	 */

	protected JPanel getShowControlsPanel() {

		if (this._showPanel == null) {

			final JPanel panel = new JPanel();

			// Null foreground, background and font make the panel inherit them from its parent
			// container.
			panel.setForeground(null);
			panel.setBackground(null);
			panel.setFont(null);

			panel.setLayout(new GridBagLayout());

			// "Show All" is in column 0 and "Show Not Accepted" is in column 1.
			panel.add(this.getShowAllButton(), this.getShowButtonConstraints(0));
			panel.add(this.getShowNotAcceptedButton(), this.getShowButtonConstraints(1));

			this._showPanel = panel;

		}

		return (this._showPanel);

	}



	/**
	 * Get the task runner for sending taxonomy modification commands
	 * in the background.
	 *
	 * @return The lazily created {@link MOTaskRunner}.
	 */

	protected MOTaskRunner getTaskRunner() {

		if (this._taskRunner == null) {

			// One runner is created lazily and shared by all taxonomy changes from this
			// controller, named after this object.
			this._taskRunner = new MOTaskRunner(this.toString());

		}

		return (this._taskRunner);

	}



	/**
	 * Get the working key phrase taxonomy hierarchy for this document.
	 *
	 * @return The taxonomy hierarchy of the current data source
	 */

	protected MOMCTaxonomyHierarchyInterface getTaxonomyHierarchy() {

		// The data source must be a MOMCTaxonomyKeyPhraseDataSource.
		return (((MOMCTaxonomyKeyPhraseDataSource) this.getDataSource())
			.getTaxonomyHierarchy());

	}

	/**
	 * Returns the tag with the given key phrase.
	 *
	 * @param  hierarchyNode
	 *                              Key phrase hierarchy node to find the corresponding
	 *                              tag for.
	 *
	 * @return The <tt>MOMCTaxonomyTagInterface</tt> corresponding to the given node, if found.
	 *
	 * @throws Exception
	 *                                         if a matching tag could not be found
	 */

	protected MOMCTaxonomyTagInterface getTaxonomyTagForHierarchyNode(final MOKeyPhraseHierarchyNodeInterface hierarchyNode)
																throws Exception {

		final MOMCTaxonomyHierarchyInterface hierarchy = this.getTaxonomyHierarchy();

		// The node's string form is used as the tag string. Exactly one recognized tag is
		// required; zero or several cause the exception below.
		final MOMCTaxonomyHierarchyInterface.TagConversionInterface conversion = hierarchy.convertTagStringsToTaxonomyTags(
																Arrays.asList(new String[] { hierarchyNode.toString() })
																);

		final MOMCTaxonomyTagInterface[] tags = conversion.getRecognizedTags();

		if (tags.length == 1) {

			// This is the single recognized tag.
			return (tags[0]);

		} else {

			throw (new Exception("Could not convert " + hierarchyNode.toString() + " to a taxonomy tag."));

		}

	}

	/**
	 * Checks the 'acceptance' of given key phrase hierarchy node based on
	 * its attributes.
	 *
	 * @param node
	 *                 Key phrase node to examine
	 */

	protected boolean isAccepted(final MOKeyPhraseHierarchyNodeInterface node) {

		// A missing or non-Boolean "accepted" attribute counts as not accepted.
		return (Boolean.TRUE.equals(node.getKeyPhraseAttributes().get("accepted")));

	}



	/**
	 * Tell the document realm to save the current doc object.
	 */

	protected void saveDocument() {

		final MOMCConnectionDocRealm docRealm = this.connectionDocRealm();

		// Expects the realm to have a connection document realm; this method has no null check.
		docRealm.saveDocument(this);

	}



	/**
	 * Set the key phrase picker controller to enhance, and configure its
	 * picker panel.
	 *
	 * @param controller
	 *                         The key phrase picker controller, or <tt>null</tt>.
	 */

	protected void setPickerController(final MOKeyPhrasePickerController controller) {

		// The panel is configured only when the controller changes to a non-null value. Setting
		// the same controller again adds no duplicate controls.
		if (controller != this._pickerController) {

			this._pickerController = controller;

			if (controller != null) {

				this.configurePickerPanel(controller.getPickerPanel());

			}

		}

	}

	/**
	 * This simple class is a helper class used to handle the various
	 * callback methods the form will invoke.
	 */

	private class _FormCallback implements MOMCTaxonomyFormController.FormCallbackInterface {

		private Runnable _acceptedTask;
		private Runnable _rejectedTask;

		public _FormCallback(final Runnable acceptedTask, final Runnable rejectedTask) {

			this._acceptedTask = acceptedTask;
			this._rejectedTask = rejectedTask;

		}

		public void formDataWasAccepted(final MOMCTaxonomyFormController formController) {

			// A null task means that outcome does nothing. Every caller in this class passes null
			// for rejection.
			if (this._acceptedTask != null) {

				this._acceptedTask.run();

			}

		}

		public void formDataWasRejected(final MOMCTaxonomyFormController formController) {

			if (this._rejectedTask != null) {

				this._rejectedTask.run();

			}

		}

	}



	/**
	 * This is a filter on the accepted attribute that hides
	 * accepted items.
	 */

	private class _KeyPhraseDataItemFilter implements MOKeyPhraseListModelAdapter.DataItemFilterInterface {

		/**
		 * Determines whether the given data item should be included in the data set.
		 *
		 * @param dataItem
		 *                         Item to check
		 *
		 * @return <tt>true</tt> if the item should be presented to the client,
		 *                <tt>false</tt> otherwise.
		 */

	 	public boolean isDisplayedDataItem(final MOKeyPhraseDataInterface dataItem) {

			// Items with no "accepted" attribute are always shown. Any value present must be a
			// Boolean, or the cast fails.
			final Object value = dataItem.getKeyPhraseAttributes().get("accepted");

			if (value != null) {

				return (!((Boolean) value).booleanValue());

			}

			return (true);

		}

	}



	/**
	 * Turns accepted-option changes from the list into background accepted-state updates.
	 */
	private class _OptionChangeCallback implements MOMCTaxonomyListEnhancements.OptionChangeCallback {

		/**
		 * Every option change is handled as an accepted-state change; optionKey is not examined.
		 * newValue must be a Boolean. Data that is not a hierarchy node is first resolved to one
		 * through the data source.
		 */
		public void optionDidChange(MOKeyPhraseDataInterface kpData, final Object optionKey, final Object oldValue, final Object newValue) {

			if (!(kpData instanceof MOKeyPhraseHierarchyNodeInterface)) {

				kpData = MOMCTaxonomyPickerEnhancementController.this.getKeyPhraseForString(kpData.getKeyPhraseString());

			}

			MOMCTaxonomyPickerEnhancementController.this.changeAcceptedState(
				(MOKeyPhraseHierarchyNodeInterface) kpData,
				(Boolean) newValue
				);

		}

	}



	/**
	 * Perform basic initialization.
	 *
	 * @param  controller
	 *                              Key phrase picker controller
	 * @param  displayModeFlags
	 *                              Flags identifying which controls to display.
	 */

	private void _init(final MOKeyPhrasePickerController controller, final int displayModeFlags) {

		// Order matters in this method. The key actions, the filter and _showAction must exist
		// before setPickerController, because configurePickerPanel builds the radio buttons, which
		// attach _showAction when first created. enforcePrivileges must come last, since it needs
		// the buttons and _listEnhancements that configurePickerPanel creates, so the controller
		// passed in must be non-null.
		this._displayModeFlags = displayModeFlags;

		this._addTermKeyAction = new AbstractAction() {

			public void actionPerformed(final ActionEvent evt) {

				MOMCTaxonomyPickerEnhancementController.this.getAddButton().doClick();

			}

		};

		this._notAcceptedFilter = new _KeyPhraseDataItemFilter();

		this._removeTermKeyAction = new AbstractAction() {

			public void actionPerformed(final ActionEvent evt) {

				MOMCTaxonomyPickerEnhancementController.this.getRemoveButton().doClick();

			}

		};

	 	this._showAction = new AbstractAction() {

			public void actionPerformed(final ActionEvent ae) {

				if (MOMCTaxonomyPickerEnhancementController.this.getShowAllButton().isSelected()) {

					MOMCTaxonomyPickerEnhancementController.this.setAcceptedFilter(
						MOMCTaxonomyPickerEnhancementController.SHOW_ALL_MODE
						);

				} else if (MOMCTaxonomyPickerEnhancementController.this.getShowNotAcceptedButton().isSelected()) {

					MOMCTaxonomyPickerEnhancementController.this.setAcceptedFilter(
						MOMCTaxonomyPickerEnhancementController.SHOW_NOT_ACCEPTED_MODE
						);

				}

			}

		};

		this.setPickerController(controller);

		this.enforcePrivileges(this.getPrivilegeFlags());

	}



	/**
	 * Report exception from a long-running task.
	 *
	 * @param exc
	 *                  The exception that was thrown.
	 */

	private void _reportException(final Exception exc) {

		exc.printStackTrace();

		final MOUIRealm uiRealm = this.uiRealm();

		MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, exc.getMessage());

	}

}

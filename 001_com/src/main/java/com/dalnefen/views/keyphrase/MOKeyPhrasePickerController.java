/*
 * Connects a key phrase picker panel to a data source. The controller wraps the source in a list
 * model, listens to the panel's filter field, list and buttons, and reports the user's choice as
 * an "indicatedKeyPhrase" property change. Typing narrows the list through the model adapter,
 * proposes a completion from a sorted, lower-cased term list and selects the first matching row.
 * Completion and row matching run later on the event queue, with at most one run of each pending.
 * Tab accepts a proposed completion and Shift-Tab selects back to the last separator. Enter, the
 * insert button and a double click all end in doActivateSelection.
 */
package com.dalnefen.views.keyphrase;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.keyphrase.hierarchy.MOKeyPhraseHierarchyDataSource;
import com.dalnefen.views.keyphrase.hierarchy.MOKeyPhraseHierarchyNodeInterface;

import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class MOKeyPhrasePickerController
{
	/**
	 * Property name fired by doActivateSelection each time a phrase is activated.
	 */
	public static final String INDICATED_KEY_PHRASE_PROP = "indicatedKeyPhrase";

	// -----------------------------------------------------------------------
	// MEMBER VARIABLES

	private MOKeyPhraseDataSourceInterface _dataSource;
	/**
	 * Null until a panel is passed in or getPickerPanel creates one; replacing it through
	 * setPickerPanel moves the listeners and key bindings to the new panel.
	 */
	private MOKeyPhrasePickerPanel _pickerPanel;
	/**
	 * Last activated phrase; it stays null until the first activation and nothing here clears it
	 * when the selection or the data source changes.
	 */
	private MOKeyPhraseDataInterface _indicatedKeyPhrase;
	/**
	 * These instances are registered on the panel and later removed by identity, so they must
	 * exist before the first setPickerPanel call, which _init ensures.
	 */
	private Action _activateSelectionAction,
		_filterButtonListener, _insertSelectedAction;

	private _KeyPhraseListListener _keyPhraseListListener;
	private _ListMouseListener _listMouseListener;
	/**
	 * Holds the PropertyChangeListeners; every access synchronizes on the list itself.
	 */
	private EventListenerList _listenerList;
	private MOUIRealm _uiRealm;

	// needed for auto-complete
	private _ChangeListener _changeListener;
	/**
	 * Non-null only while the matching Runnable is queued; the Later methods use this to queue at
	 * most one run, and each run resets its field to null.
	 */
	private _AutoCompleteInfo _autoCompleteInfo;
	private _SelectMatchInfo _selectMatchInfo;
	/**
	 * Detached during processAutoComplete so that replacing the text does not trigger another
	 * completion.
	 */
	private _FilterDocumentListener _filterDocListener;
	/**
	 * Sorted term list cached by getAutoCompleteTerms; null means it must be rebuilt from the
	 * current data source.
	 */
	private List _autoCompleteTerms;

	// -----------------------------------------------------------------------
	// CONSTRUCTION INIT

	public MOKeyPhrasePickerController(MOUIRealm uiRealm)
	{
		this(uiRealm,null);
	}
	public MOKeyPhrasePickerController(MOUIRealm uiRealm,
		MOKeyPhrasePickerPanel pickerPanel)
	{
		super();

		// initialize auto complete variables
		_changeListener = new _ChangeListener();
		// Created before _init because _init calls setPickerPanel and setDataSource, which
		// register these two listeners.
		_filterDocListener = new _FilterDocumentListener();

		_init(uiRealm,pickerPanel);
	}

	// -----------------------------------------------------------------------
	// PROPERTIES

	public MOUIRealm uiRealm( ) { return _uiRealm; }

	public MOKeyPhrasePickerPanel getPickerPanel( )
	{
		// The first call without a panel builds one through createPickerPanel and attaches it with
		// setPickerPanel.
		if (_pickerPanel == null)
			setPickerPanel(createPickerPanel());
		return _pickerPanel;
	}
	protected void setPickerPanel(MOKeyPhrasePickerPanel panel)
	{
		// Setting the same panel again does nothing, so listeners and bindings are never added
		// twice.
		if (_pickerPanel != panel)
		{
			// detach from the old panel
			if (_pickerPanel != null)
			{
				unconfigurePanelButtons(_pickerPanel);
				unconfigureList(_pickerPanel.getItemList());
				unconfigureFilterField(_pickerPanel.getFilterField());
				unconfigureKeyBindings(_pickerPanel);
				_pickerPanel.getFilterField().getDocument().removeDocumentListener(_filterDocListener);
			}

			_pickerPanel = panel;

			// attach to the new panel
			if (panel != null)
			{
				// Attach steps mirror the detach steps above, so a panel swapped out keeps none of
				// this controller's listeners for those parts.
				_pickerPanel.getFilterField().getDocument().addDocumentListener(_filterDocListener);
				configureKeyBindings(panel);
				configureFilterField(panel.getFilterField());
				configureFilterLimitButton(panel.getFilterLimitCheckbox());
				configureList(panel.getItemList());
				configurePanelButtons(panel);
			}
		}
	}
	public MOKeyPhraseDataSourceInterface getDataSource()
	{
		if (_dataSource == null)
			setDataSource(new _EmptyDataSource());
		return _dataSource;
	}
	public void setDataSource(MOKeyPhraseDataSourceInterface dataSource)
	{
		// The second test lets setDataSource(null) run when no source is set yet: _dataSource null
		// and dataSource null gives false for the first test but true for the second, so an
		// _EmptyDataSource gets installed.
		if ((_dataSource != dataSource) || (_dataSource == null))
		{
			if (dataSource == null)
				dataSource = new _EmptyDataSource();

			if (_dataSource != null)
			{
				if (_dataSource instanceof MOKeyPhraseMutableDataSourceInterface)
					((MOKeyPhraseMutableDataSourceInterface)_dataSource).removeChangeListener(_changeListener);
			}

			_dataSource = dataSource;
			// The cached terms came from the old source; they are rebuilt lazily on the next
			// auto-complete.
			clearAutoCompleteTerms();

			// configure phrase list
			JList list = getPickerPanel().getItemList();
			ListModel model = createKeyPhraseListModel(dataSource);
			list.setModel(model);
			// Hooks the new model so that any change in its contents, filtering included,
			// reselects the best match.
			configureKeyPhraseList(list);

			if (dataSource != null)
			{
				if (dataSource instanceof MOKeyPhraseMutableDataSourceInterface)
					((MOKeyPhraseMutableDataSourceInterface)dataSource).addChangeListener(_changeListener);
			}
		}
	}
	public MOKeyPhraseDataInterface getSelectedListValue()
	{
		// Assumes the list holds MOKeyPhraseDataInterface items; returns null when nothing is
		// selected.
		return (MOKeyPhraseDataInterface)(getPickerPanel().getItemList().getSelectedValue());
	}
	public MOKeyPhraseDataInterface getIndicatedKeyPhrase() { return _indicatedKeyPhrase; }
	public void setFilterString(String filter)
	{
		// setText goes through the field's document, so the filter listener refilters and
		// auto-completes just as for typed text.
		getPickerPanel().getFilterField().setText(filter);
	}


	// -----------------------------------------------------------------------
	// EVENT LISTENERS

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// firePropertyChange takes its snapshot under the same lock.
		synchronized(_listenerList)
		{
			_listenerList.add(PropertyChangeListener.class, listener);
		}
	}
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		synchronized(_listenerList)
		{
			_listenerList.remove(PropertyChangeListener.class, listener);
		}
	}


	// -----------------------------------------------------------------------
	// HELPERS
	
	// select best match for key phrase
	protected void selectBestKeyPhraseMatch(String matchStr)
	{
		// Selects the first row, in model order, whose string contains the text ignoring case; for
		// "cat" a row "Bobcat" listed before "Cat" wins.
		JList list = getPickerPanel().getItemList();
		
		// clear selection if no more filter string
		if((matchStr == null) || (matchStr.length() == 0))
		{
			list.clearSelection();
			return;
		}
		
		// do a search of the model for a best match
		matchStr = matchStr.toLowerCase();
		ListModel model = list.getModel();
		int size = model.getSize();
		for(int i=0; i<size; i++)
		{
			Object item = model.getElementAt(i);
			if(item instanceof MOKeyPhraseDataInterface)
			{
				MOKeyPhraseDataInterface data = (MOKeyPhraseDataInterface)item;
				if(data.getKeyPhraseString().toLowerCase().indexOf(matchStr) >= 0)
				{
					list.setSelectedIndex(i);
					return;
				}
			}
		}
		
		// found no match -- clear selection
		list.clearSelection();
	}
	protected void selectBestKeyPhraseMatchLater()
	{
		// Coalesces bursts of list events into a single match pass after the model has settled.
		if (_selectMatchInfo == null)
		{
			_selectMatchInfo = new _SelectMatchInfo();
			SwingUtilities.invokeLater(_selectMatchInfo);
		}
	}
	
	protected void setFilterEnabled(boolean isFiltered)
	{
		// Unchecked box gives FILTER_ALL and checked gives FILTER_ROOT; getKeyPhraseListModel
		// returns null unless the list model is the adapter built by createKeyPhraseListModel.
		int mode = MOKeyPhraseListModelAdapter.FILTER_ALL;
		if (isFiltered)
			mode = MOKeyPhraseListModelAdapter.FILTER_ROOT;
		getKeyPhraseListModel().setFilterMode(mode);
	}

	protected void doActivateSelection(Object sender)
	{
		JList list = getPickerPanel().getItemList();
		Object item = list.getSelectedValue();

		// if nothing is selected, sound beep
		if (item == null)
		{
			// Nothing selected: the beep is the only feedback and no event is fired.
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		// set selected key phrase
		_indicatedKeyPhrase = (MOKeyPhraseDataInterface)item;
		// The old value is always null and no comparison is made, so listeners are notified even
		// when the same phrase is activated twice.
		firePropertyChange(INDICATED_KEY_PHRASE_PROP,null,_indicatedKeyPhrase);
	}

	protected void sendKeyEventToComponent(JComponent comp, int keyCode)
	{
		// A synthetic press and release with no modifiers and no character, dispatched straight to
		// the component so its own key bindings react, for example to move the list selection one
		// row.
		comp.dispatchEvent(new KeyEvent(comp, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), 0, keyCode, '\0'));
		comp.dispatchEvent(new KeyEvent(comp, KeyEvent.KEY_RELEASED,
			System.currentTimeMillis(), 0, keyCode, '\0'));
	}

	protected void updateKeyPhraseFilter()
	{
		JTextComponent field = getPickerPanel().getFilterField();
		
		// get caret parameters
		Caret c = field.getCaret();
		int dot = c.getDot();
		int mark = c.getMark();
		// Orders the pair so that mark is the selection start and dot is its end.
		if (dot < mark)
		{
			int tmp = dot;
			dot = mark;
			mark = tmp;
		}
		
		try
		{
			// get model to filter
			String filter = null;
			// The filter uses only the text before a selection, that is the typed part and not a
			// proposed completion: "animals-cat" with "t" selected (mark 10) filters on
			// "animals-ca". With no selection, or a selection from 0, the full text is used.
			if ((mark == dot) || (mark <= 0))
				filter = field.getText();
			else
				filter = field.getText(0,mark);
			MOKeyPhraseListModelAdapter listModel = getKeyPhraseListModel();
			
			// filter items
			listModel.setFilterString(filter);
		} catch (BadLocationException ble)
		{ ble.printStackTrace(); }
	}

	// -----------------------------------------------------------------------
	// CONFIGURE COMPONENTS

	// configuration of the picker panel
	protected void configurePanelButtons(MOKeyPhrasePickerPanel panel)
	{
		// Enter reaches this listener too, because _activateSelectionAction clicks this button.
		panel.getInsertButton().addActionListener(_insertSelectedAction);
	}
	protected void unconfigurePanelButtons(MOKeyPhrasePickerPanel panel)
	{
		panel.getInsertButton().removeActionListener(_insertSelectedAction);
	}
	
	// configuration of the key phrase list
	protected void configureKeyPhraseList(JList list)
	{
		// Any list data event queues selectBestKeyPhraseMatchLater.
		list.getModel().addListDataListener(_keyPhraseListListener);
	}
	protected void unconfigureKeyPhraseList(JList list)
	{
		list.getModel().removeListDataListener(_keyPhraseListListener);
	}
	
	// configuration of filter limit button
	protected void configureFilterLimitButton(AbstractButton b)
	{
		b.addActionListener(_filterButtonListener);
	}

	// configuration of list
	protected void configureList(JComponent list)
	{
		// The mouse listener handles double clicks on rows.
		list.setEnabled(true);
		list.addMouseListener(_listMouseListener);
	}
	protected void unconfigureList(JComponent list)
	{
		list.removeMouseListener(_listMouseListener);
	}

	// configuration of the panel's key bindings
	protected void configureKeyBindings(MOKeyPhrasePickerPanel panel)
	{
		// This binding applies when any descendant has focus, such as the list; the filter field
		// has its own WHEN_FOCUSED binding to the same action.
		InputMap iMap = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),ACTIVATE_SELECTION_CMD);
		
		ActionMap aMap = panel.getActionMap();
		aMap.put(ACTIVATE_SELECTION_CMD, _activateSelectionAction);
	}
	protected void unconfigureKeyBindings(MOKeyPhrasePickerPanel panel)
	{
		InputMap iMap = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		iMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0));
		
		ActionMap aMap = panel.getActionMap();
		aMap.remove(ACTIVATE_SELECTION_CMD);
	}

	// configuration of the filter field
	protected static final String ACTIVATE_SELECTION_CMD = "activateSelection";
	/**
	 * Command keys shared by the input and action maps; unconfigureFilterField removes entries by
	 * these same keys.
	 */
	protected static final String ADVANCE_AUTO_COMPLETE_CMD = "advanceAutoComplete";
	protected static final String REVERT_AUTO_COMPLETE_CMD = "revertAutoComplete";
	protected static final String FOCUS_PICK_LIST_NEXT_CMD = "focusPickListNext";
	protected static final String FOCUS_PICK_LIST_PREV_CMD = "focusPickListPrev";
	protected void configureFilterField(JTextComponent field)
	{
		KeyStroke tabKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0);
		KeyStroke backTabKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,KeyEvent.SHIFT_DOWN_MASK);

		// make Ctrl-Tab forward focus traverse
		{
			// The focus manager consumes traversal keys before input maps see them, so plain Tab
			// is removed here and Ctrl-Tab added, letting Tab reach the auto-complete binding
			// while focus can still leave the field.
			Set focusKeys = new HashSet();
			focusKeys.addAll(field.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
			focusKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB,KeyEvent.CTRL_DOWN_MASK));
			focusKeys.remove(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB,0));
			field.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,focusKeys);
		}

		// make Ctrl-Shift-Tab shift focus backward
		{
			Set focusKeys = new HashSet();
			focusKeys.addAll(field.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
			focusKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB,KeyEvent.CTRL_DOWN_MASK|KeyEvent.SHIFT_DOWN_MASK));
			focusKeys.remove(backTabKeyStroke);
			field.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,focusKeys);
		}
		
		// configure CR key binding to activate button
		InputMap iMap = field.getInputMap(JComponent.WHEN_FOCUSED);
		// Tab and Shift-Tab reach these bindings only because the traversal sets above no longer
		// contain them.
		iMap.put(tabKeyStroke,ADVANCE_AUTO_COMPLETE_CMD);
		iMap.put(backTabKeyStroke,REVERT_AUTO_COMPLETE_CMD);
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),ACTIVATE_SELECTION_CMD);
		// Down moves focus to the list and forwards a Down press there, so the list selection
		// advances one row.
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0),FOCUS_PICK_LIST_NEXT_CMD);

		ActionMap aMap = field.getActionMap();
		aMap.put(ACTIVATE_SELECTION_CMD, _activateSelectionAction);
		aMap.put(ADVANCE_AUTO_COMPLETE_CMD, new _AdvanceAutoCompleteAction());
		aMap.put(REVERT_AUTO_COMPLETE_CMD, new _RevertAutoCompleteAction());
		aMap.put(FOCUS_PICK_LIST_NEXT_CMD, new AbstractAction()
		{
			public void actionPerformed(ActionEvent ae)
			{
				JComponent list = getPickerPanel().getItemList();
				list.requestFocus();
				sendKeyEventToComponent(list,KeyEvent.VK_DOWN);
			}
		});
		aMap.put(FOCUS_PICK_LIST_PREV_CMD, new AbstractAction()
		{
			public void actionPerformed(ActionEvent ae)
			{
				JComponent list = getPickerPanel().getItemList();
				list.requestFocus();
				sendKeyEventToComponent(list,KeyEvent.VK_UP);
			}
		});
	}
	protected void unconfigureFilterField(JTextComponent field)
	{
		// remove CR key binding to activate button
		InputMap iMap = field.getInputMap(JComponent.WHEN_FOCUSED);
		// Removes the keystroke entries and the commands added in configureFilterField.
		iMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0));
		iMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0));
		iMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,KeyEvent.SHIFT_DOWN_MASK));
		iMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0));
		iMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0));
		
		ActionMap aMap = field.getActionMap();
		aMap.remove(ACTIVATE_SELECTION_CMD);
		aMap.remove(ADVANCE_AUTO_COMPLETE_CMD);
		aMap.remove(REVERT_AUTO_COMPLETE_CMD);
		aMap.remove(FOCUS_PICK_LIST_NEXT_CMD);
		aMap.remove(FOCUS_PICK_LIST_PREV_CMD);
	}


	// -----------------------------------------------------------------------
	// ACCESSOR HELPERS

	protected String getHierarchySeparator() { return "-"; }

	protected MOKeyPhraseListModelAdapter getKeyPhraseListModel()
	{
		// Returns null whenever the list model is not a MOKeyPhraseListModelAdapter.
		ListModel model = getPickerPanel().getItemList().getModel();
		if (model instanceof MOKeyPhraseListModelAdapter)
			return ((MOKeyPhraseListModelAdapter)model);
		return null;
	}


	// -----------------------------------------------------------------------
	// PLATFORM INDEPENDENT AUTO COMPLETE LOGIC

	protected boolean isHierarhcical() { return (getDataSource() instanceof MOKeyPhraseHierarchyDataSource); }

	/**
	 * Flat sources give the lower-cased text; hierarchical ones give its segments, "Animals-Ca"
	 * becoming ["animals","ca"]. The separator is a regular expression for split but literal for
	 * endsWith, lastIndexOf and the other searches here.
	 */
	protected Object getTermToken(String givenTerm)
	{
		String retVal = givenTerm.toLowerCase();
		if (isHierarhcical())
		{
			String sep = getHierarchySeparator();
			String[] segments = retVal.split(sep);
			// split drops trailing empty strings, so an empty last segment is added back:
			// "animals-" gives ["animals",""], and handleAutoComplete then stops on the empty
			// segment.
			if (givenTerm.endsWith(sep))
			{
				ArrayList retList = new ArrayList(segments.length + 1);
				retList.addAll(Arrays.asList(segments));
				retList.add("");
				return retList;
			}
			else
				return Arrays.asList(segments);
		}
		return retVal;
	}

	protected String getAutoCompleteSegmentForTermToken(Object termToken)
	{
		// A list token yields its last segment, and an empty list yields null; a string token is
		// returned as is.
		if (termToken instanceof List)
		{
			List list = (List)termToken;
			int size = list.size();
			if (size > 0)
				return (String)list.get(size - 1);
			else
				return null;
		}

		return termToken.toString();
	}
	protected boolean isEligableAutoCompleteTerm(Object termToken, String autoCompleteTerm)
	{
		// validate completion only if is in hierarchy
		if(isHierarhcical() && (termToken instanceof List))
		{
			MOKeyPhraseListModelAdapter model = getKeyPhraseListModel();
			int size = model.getSize();
			
			// iterate through key phrases looking for a match
			for(int i=0; i<size; i++)
			{
				// check if current phrase ends with existing auto-complete term
				String hierarchySep = getHierarchySeparator();
				MOKeyPhraseDataInterface data = (MOKeyPhraseDataInterface)model.getElementAt(i);
				String dataKeyPhraseStr = data.getKeyPhraseString().toLowerCase();
				// Candidates are rows now in the list model, so already filtered, that are
				// hierarchy nodes whose lower-cased string equals the term or ends with the
				// separator plus the term.
				if((data instanceof MOKeyPhraseHierarchyNodeInterface) &&
					((dataKeyPhraseStr.equals(autoCompleteTerm)) ||
					dataKeyPhraseStr.endsWith(hierarchySep+autoCompleteTerm)))
				{
					// validate that hierarchy matches current auto-complete term
					boolean found = false;
					List termList = (List)termToken;
					int listSize = termList.size();
					String term = (termList.get(0)).toString();
					// With a single segment this is the prefix test handleAutoComplete already
					// made; with more segments the loop below sets found again.
					found = autoCompleteTerm.startsWith(term);
					if(listSize > 1)
					{
						// Walks the typed parent segments from nearest to first while stepping up
						// the node's ancestors. For ["animals","ca"] and row "Animals-cat", j=0
						// compares "animals" with parent "Animals" ignoring case and accepts. A
						// comparison is skipped where a parent is missing.
						for(int j=listSize-2; j>=0; j--)
						{
							if(data == null)
								break;
							found = true;
							String termParent = (termList.get(j)).toString();
							MOKeyPhraseHierarchyNodeInterface htmlData = (MOKeyPhraseHierarchyNodeInterface)data;
							MOKeyPhraseHierarchyNodeInterface dataParent = htmlData.getParentHierarchyNode();
							if((termParent != null) && (dataParent != null))
							{
								String dataParentName = dataParent.getHierarchyNodeKeyPhrase();
								if(!dataParentName.equalsIgnoreCase(termParent))
								{
									found = false;
									break;
								}
							}
							data = dataParent;
						}
					}

					if(found)
						return true;
				}
			}

			// No row passed, so the caller tries its next term.
			return false;
		}

		// if nothing is wrong, it is just fine
		return true;
	}

	protected String createAutoCompleteMatchTerm(String givenTerm, String match)
	{
		if (isHierarhcical())
		{
			// Keeps the typed prefix through the last separator: "Animals-ca" with match "cat"
			// gives "Animals-cat".
			int separatorIndex = givenTerm.lastIndexOf(getHierarchySeparator());
			if (separatorIndex >= 0)
				match = givenTerm.substring(0,separatorIndex+1) + match;
		}
		return match;
	}

	// process auto-complete text
	protected void processAutoComplete(String givenTerm, String autoCompleteTerm)
	{
		JTextComponent textComp = getPickerPanel().getFilterField();
		// With the listener off, setText queues no new completion; the queued run refilters right
		// after this call.
		textComp.getDocument().removeDocumentListener(_filterDocListener);
		textComp.setText(autoCompleteTerm);
		textComp.getDocument().addDocumentListener(_filterDocListener);
		Caret c = textComp.getCaret();
		// Marks at the typed length and moves to the end, selecting the added suffix: "animals-ca"
		// becoming "animals-cat" selects 10 to 11, and further typing replaces that selection.
		c.setDot(givenTerm.length());
		c.moveDot(autoCompleteTerm.length());
	}

	protected void handleAutoCompleteLater()
	{
		if (_autoCompleteInfo == null)
		{
			_autoCompleteInfo = new _AutoCompleteInfo();
			SwingUtilities.invokeLater(_autoCompleteInfo);
		}
	}
	protected void handleAutoComplete(Document doc)
	{
		try
		{
			// get document text
			String termEntered = doc.getText(0,doc.getLength());
			Object termToken = getTermToken(termEntered);
			String term = getAutoCompleteSegmentForTermToken(termToken);

			// bail if term is empty
			if ((term == null) || (term.length() == 0))
				return;

			// find terms that this text is a subset of
			String match = null;
			// Terms are sorted ascending, so the first alphabetical term that starts with the
			// segment and passes eligibility wins; "ca" with "cab" and "cat" gives "cab".
			Iterator termsListIter = getAutoCompleteTerms().iterator();
			while (termsListIter.hasNext())
			{
				String autoCompleteTerm = (String)termsListIter.next();
				if (autoCompleteTerm.startsWith(term) && isEligableAutoCompleteTerm(termToken,autoCompleteTerm))
				{
					match = createAutoCompleteMatchTerm(termEntered,autoCompleteTerm);
					break;
				}
			}

			// if found a match, auto complete it
			if (match != null)
				processAutoComplete(termEntered,match);

			return;
		} catch(BadLocationException ble)
		{ ble.printStackTrace(); }
	}

	protected List createAutoCompleteTermsSet()
	{
		MOKeyPhraseDataSourceInterface ds = getDataSource();
		int count = ds.getKeyPhraseCount();
		// TreeSet removes duplicates and sorts; hierarchy nodes add their own node name rather
		// than the full path, matching the last-segment comparison in handleAutoComplete.
		Set retVal = new TreeSet();

		for (int i=0; i<count; i++)
		{
			String phrase;
			MOKeyPhraseDataInterface data = ds.getKeyPhraseAtIndex(i);
			if (data instanceof MOKeyPhraseHierarchyNodeInterface)
				phrase = ((MOKeyPhraseHierarchyNodeInterface)data).getHierarchyNodeKeyPhrase();
			else
				phrase = data.getKeyPhraseString();

			if (phrase != null)
				retVal.add(phrase.toLowerCase());
		}

		// The result is a fixed-size list backed by the array.
		return Arrays.asList(retVal.toArray(new String[retVal.size()]));
	}

	protected List getAutoCompleteTerms()
	{
		if (_autoCompleteTerms == null)
			_autoCompleteTerms = createAutoCompleteTermsSet();
		return _autoCompleteTerms;
	}
	protected void clearAutoCompleteTerms() { _autoCompleteTerms = null; }
	protected void updateAutoCompleteTerms()
	{
		// Rebuilt at once, so the next completion sees the changed phrases.
		clearAutoCompleteTerms();
		getAutoCompleteTerms();
	}

	// -----------------------------------------------------------------------
	// INSTANCE FACTORY METHODS

	protected MOKeyPhrasePickerPanel createPickerPanel()
	{
		// Called by getPickerPanel when no panel exists.
		return new MOKeyPhrasePickerPanel(uiRealm());
	}


	// create list model controller
	protected ListModel createKeyPhraseListModel(MOKeyPhraseDataSourceInterface ds)
	{
		// The filter and auto-complete methods need this model to be a
		// MOKeyPhraseListModelAdapter, since getKeyPhraseListModel returns null otherwise.
		return new MOKeyPhraseListModelAdapter(ds);
	}

	// -----------------------------------------------------------------------
	// PROPERTY CHANGE NOTIFICATION

	protected void firePropertyChange(String prop, Object oldVal, Object newVal)
	{
		// initialize event
		PropertyChangeEvent event = null;

		// get listener listener information
		Object[] listeners;
		synchronized(_listenerList)
		{
			listeners = _listenerList.getListenerList();
		}

		// iterate change listeners and notify about event
		for(int i=listeners.length - 2; i>=0; i-=2)
		{
			if(listeners[i] == PropertyChangeListener.class)
			{
				// event is created lazily, for performance reasons, in the case
				// where no property change listeners are registered
				if(event == null)
					event = new PropertyChangeEvent(this,prop,oldVal,newVal);

				// dispatch event to listeners
				((PropertyChangeListener)listeners[i+1]).propertyChange(event);
			}
		}
	}

	// -----------------------------------------------------------------------
	// EVENT LISTENERS

	private class _KeyPhraseListListener implements ListDataListener
	{
		public void intervalAdded(ListDataEvent e) {
			// Every list change, including refiltering, queues one match pass.
			selectBestKeyPhraseMatchLater();
		}

		public void intervalRemoved(ListDataEvent e) {
			selectBestKeyPhraseMatchLater();
		}

		public void contentsChanged(ListDataEvent e) {
			selectBestKeyPhraseMatchLater();
		}
	}

	private class _ListMouseListener extends MouseAdapter
	{
		public void mousePressed(MouseEvent me) { /* Ignore event */ }
		public void mouseReleased(MouseEvent me) { /* Ignore event */ }

		public void mouseClicked(MouseEvent me)
		{
			// Consumed clicks are ignored; only a double click with the first button activates.
			if (me.isConsumed()) return;
			if ((me.getClickCount() == 2) && (me.getButton() == MouseEvent.BUTTON1))
				doActivateSelection(me.getSource());
		}
	}

	private class _SelectMatchInfo implements Runnable
	{
		public void run()
		{
			// Matches against the full field text, including any proposed completion.
			selectBestKeyPhraseMatch(getPickerPanel().getFilterField().getText());
			_selectMatchInfo = null;
		}
	}

	private class _AutoCompleteInfo implements Runnable
	{
		public void run()
		{
			// Completion runs first and refiltering second, so the filter uses the typed text
			// before the new selection.
			handleAutoComplete(getPickerPanel().getFilterField().getDocument());
			updateKeyPhraseFilter();
			_autoCompleteInfo = null;
		}
	}

	private class _ChangeListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent ce)
		{
			// Only mutable sources are listened to, and any change rebuilds the whole term list.
			updateAutoCompleteTerms();
		}
	}

	private class _FilterDocumentListener implements DocumentListener
	{
		public void insertUpdate(DocumentEvent e) {
			// Completion is deferred, but the list is refiltered at once.
			handleAutoCompleteLater();
			updateKeyPhraseFilter();
		}
	
		public void removeUpdate(DocumentEvent e) {
			// Removal only refilters; running completion here would put back a suggested suffix
			// the user just deleted.
			updateKeyPhraseFilter();
		}
	
		public void changedUpdate(DocumentEvent e) {
			// Attribute changes are treated like insertions.
			handleAutoCompleteLater();
			updateKeyPhraseFilter();
		}
	}

	// -----------------------------------------------------------------------
	// COMMAND HANDLERS

	private void _init(MOUIRealm uiRealm,
		MOKeyPhrasePickerPanel pickerPanel)
	{
		// Listeners and actions are built before setPickerPanel, which registers them.
		_listMouseListener = new _ListMouseListener();
		_keyPhraseListListener = new _KeyPhraseListListener();
		_listenerList = new EventListenerList();

		_uiRealm = uiRealm;

		_activateSelectionAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Clicking the insert button routes Enter through _insertSelectedAction, the same
				// path as a mouse press on the button.
				getPickerPanel().getInsertButton().doClick();
			}
		};

		_filterButtonListener = new AbstractAction()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The checkbox's own selected state picks the filter mode.
				setFilterEnabled(((AbstractButton)ae.getSource()).isSelected());
			}
		};

		_insertSelectedAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent ae)
			{
				doActivateSelection(ae.getSource());
			}
		};
		
		// The panel is set through setPickerPanel, so a panel passed to the constructor is
		// configured here, like a panel created lazily by getPickerPanel.
		setPickerPanel(pickerPanel);
		
		// With no source set this installs _EmptyDataSource, and through getPickerPanel it creates
		// the panel if the constructor got none.
		setDataSource(null);
	}

	private class _RevertAutoCompleteAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent ae)
		{
			// Bound to Shift-Tab in the filter field.
			JTextComponent field = getPickerPanel().getFilterField();

			// get caret parameters
			Caret c = field.getCaret();
			int dot = c.getDot();
			int mark = c.getMark();
			if (dot < mark)
			{
				int tmp = dot;
				dot = mark;
				mark = tmp;
			}

			// if is hierarchical, decrement until separator is found
			if (isHierarhcical() && (mark > 0))
			{
				String text = field.getText();
				// Searches back from just before the selection start: "animals-cat" with mark 10
				// finds the separator at 7 and selects "-cat", so the filter becomes "animals".
				int sepIndex = text.lastIndexOf(getHierarchySeparator(),mark-1);
				if (sepIndex < 0)
					sepIndex = 0;
				c.setDot(sepIndex);
				c.moveDot(field.getDocument().getLength());
			}
			else
			{
				// Flat sources select the whole text.
				c.setDot(0);
				c.moveDot(field.getDocument().getLength());
			}
			
			// update filter
			updateKeyPhraseFilter();
		}
	}

	private class _AdvanceAutoCompleteAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent ae)
		{
			// Bound to Tab in the filter field.
			JTextComponent field = getPickerPanel().getFilterField();

			// get caret parameters
			Caret c = field.getCaret();
			int dot = c.getDot();
			int mark = c.getMark();
			if (dot < mark)
			{
				int tmp = dot;
				dot = mark;
				mark = tmp;
			}
			
			// move dot if not equal to the mark
			if (dot != mark)
			{
				c.setDot(dot);
				updateKeyPhraseFilter();
			}
		}
	}
	
	/**
	 * Installed whenever no source is given: it reports zero phrases, so the list and term list
	 * are empty, and its lookups return null or false.
	 */
	private static class _EmptyDataSource implements MOKeyPhraseDataSourceInterface
	{
		public MOKeyPhraseDataInterface closestMatchForKeyPhrase(MOKeyPhraseDataInterface kpData) {
			return null;
		}
	
		public boolean isKeyPhrase(MOKeyPhraseDataInterface kpData) {
			return false;
		}

		public int getKeyPhraseCount() { return 0; }
		public MOKeyPhraseDataInterface getKeyPhraseAtIndex(int index) { return null; }
	}
}

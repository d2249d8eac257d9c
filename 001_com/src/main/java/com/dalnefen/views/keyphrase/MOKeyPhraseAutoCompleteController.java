package com.dalnefen.views.keyphrase;

import com.dalnefen.views.keyphrase.hierarchy.MOKeyPhraseHierarchyDataSource;
import com.dalnefen.views.keyphrase.hierarchy.MOKeyPhraseHierarchyNodeInterface;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
* Controller that provides auto-complete functionality within a 
* Swing text component, based on a set of completion terms provided by
* a data source.  The set of auto-complete terms is also used to 
* filter a list of key-phrases. <br>
* <br>
* + Control Flow + <br>
* ---------------- <br>
* The auto-complete controller takes as input a text component and a 
* key-phrase data source.  Both of these things can be changed at any time.
* When either of the following conditions are met:
* <ul>
*   <li> The text component is modified (i.e. key pressed, selection
*   changed, etc) </li>
*   <li> The key phrase data source is modified </li>
* </ul>
* The controller will do the following:
* <ol>
*   <li> Based on the TextComponents text String create a set of tokens
*        (List).  Normally there will only be 1 token (flat) for
*        non-hierarchical data source.  Hierarchical data sources
*        produce a List of tokens based on the TextComponents text
*        split by the hierarchy separator.  
*        See: getTermToken(String):Object </li>
*   <li> If additional tokens are found then ensure that the token provided
*        in the previous step belongs to the original. see:
*        isEligableAutoCompleteTerm(Object,String):boolean </li>
*   <li> Using the token (i.e. segment of the original text) based
*        on the TextComponent, we find a possible completion term that 
*        starts with the token.  If so, then insert that term into the
*        TextComponent.  The string from the Token to
*        the end is the auto complete portion.
*        See: getAutoCompleteSegmentForTermToken(Object):String </li>
*   <li> The key-phrase list model will be provided with a filter
*        string, that uses the original text component text 
*        minus the auto-complete portion.</li>
* </ol>
* 
* @see MOKeyPhraseMutableDataSourceInterface
*/
public class MOKeyPhraseAutoCompleteController {

  protected static final String ADVANCE_AUTO_COMPLETE_CMD = "advanceAutoComplete";
  protected static final String REVERT_AUTO_COMPLETE_CMD = "revertAutoComplete";

  /**
  * Constructs an instance of MOKeyPhraseAutoCompleteController with
  * the specified text field.  The text field cannot be null. An empty data
  * source will be used.
  */
  public MOKeyPhraseAutoCompleteController(JTextComponent autoCompleteField) {
    _init(autoCompleteField,null);
  }

  /**
  * Constructs an instance of MOKeyPhraseAutoCompleteController. The
  * text field cannot be null, but the data source provided can be.  This
  * key-phrase data source will be used to populate the list model 
  * which is used to filter the data presented.
  */
  public MOKeyPhraseAutoCompleteController(JTextComponent autoCompleteField,
    MOKeyPhraseDataSourceInterface ds) {
    _init(autoCompleteField,ds);
  }

  /**
  * Returns the text component being used as input to the auto 
  * complete.
  */
  public JTextComponent getAutoCompleteField() {
    return _autoCompleteField;
  }

  /**
  * Returns the key-phrase data source for the model (could be empty).  
  * Calling setDataSource(null) will cause this method to return the empty
  * data source.
  */
  public MOKeyPhraseDataSourceInterface getDataSource() {
    return _dataSource;
  }

  /**
  * Sets the key-phrase data source for the model.  Setting a null
  * data source will result in an empty data source, instead. 
  */
  public void setDataSource(MOKeyPhraseDataSourceInterface dataSource) {
    // The check compares identity, so setting the same source again does not add a second change
    // listener.
    if ( _dataSource != dataSource || _dataSource == null ) {
      if ( dataSource == null ) {
        // A null source is replaced, so _dataSource is never null after this call and callers such
        // as createAutoCompleteTermsSet need no null check.
        dataSource = new _EmptyDataSource();
      }

      // The listener is detached from the old source before the swap, so changes to that source no
      // longer rebuild this controller's terms.
      if ( _dataSource != null ) {
        if ( _dataSource instanceof MOKeyPhraseMutableDataSourceInterface ) {
          ((MOKeyPhraseMutableDataSourceInterface)_dataSource)
            .removeChangeListener(_changeListener);
        }
      }

      _dataSource = dataSource;
      clearAutoCompleteTerms();

      if ( dataSource != null ) {
        if ( dataSource instanceof MOKeyPhraseMutableDataSourceInterface ) {
          ((MOKeyPhraseMutableDataSourceInterface)dataSource)
            .addChangeListener(_changeListener);
        }
      }
    }
  }

  /*---------------------------------+
  | Implementation Methods           |
  +---------------------------------*/
  
  /**
  * Subclasses can implement this to clear the list of auto-complete terms.
  * The internal implementation does. The updateAutoCompleteTerms() method
  * will call this.
  * @see #getAutoCompleteTerms():List
  */
  protected void clearAutoCompleteTerms() {
    //default implementation uses lazy reloading
    _autoCompleteTerms = null;
  }
  
  protected void configureFilterField(JTextComponent field) {
    //create an empty focus traversal set, we will specialize
    Set focusKeys = new HashSet();//currently empty focus keys
    field.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
      focusKeys);
    
    field.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
      focusKeys);

    KeyStroke tabKeyStroke = 
      KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0);

    KeyStroke backTabKeyStroke =
      KeyStroke.getKeyStroke(KeyEvent.VK_TAB,InputEvent.SHIFT_DOWN_MASK);
    
    //get the input map for WHEN_FOCUSED and add our command
    InputMap iMap = field.getInputMap(JComponent.WHEN_FOCUSED);
    // These bindings are removed again by unconfigureFilterField, which must use the same key
    // strokes and command names.
    iMap.put(tabKeyStroke,ADVANCE_AUTO_COMPLETE_CMD);
    iMap.put(backTabKeyStroke,REVERT_AUTO_COMPLETE_CMD);

    //put the action lookup in place too.
    ActionMap aMap = field.getActionMap();
    aMap.put(ADVANCE_AUTO_COMPLETE_CMD,new _AdvanceAutoCompleteAction());
    aMap.put(REVERT_AUTO_COMPLETE_CMD,new _RevertAutoCompleteAction());
  }

  /**
  * Subclasses can override this to create the autocomplete match term.  You are
  * given the String that was given and the match term found.
  * <p>
  * The default behavior will handle the hierarchical case.
  */
  protected String createAutoCompleteMatchTerm(String givenTerm, String match) {
    //default behavior handles the hierarhcical case, 
    //will return just the match if non-hierarchical
    if ( isHierarhcical() ) {
      int separatorIndex = 
        givenTerm.lastIndexOf(getHierarchySeparator());
      // This keeps every earlier segment the user typed and swaps in the match for the last one.
      // For example, given "fruit-ap" and match "apple", the result is "fruit-apple".
      if ( separatorIndex >= 0 ) {
        //preserve up to and including the last separator, this along
        //with the match will be the new term
        match = givenTerm.substring(0,separatorIndex+1) + match;
      }
    }

    return match;
  }

  /**
  * Returns the autocomplete segment of a term token that was 
  * returned from the getTermToken() method.
  */
  protected String getAutoCompleteSegmentForTermToken(Object termToken) {
    if ( termToken instanceof List ) {
      List list = (List)termToken;
      int size = list.size();
      // An empty token list yields null, which handleAutoComplete treats as nothing to complete.
      if ( size > 0 ) {
        return (String)list.get(size-1);
      }
      else {
        return null;
      }
    } else {
      return termToken.toString();
    }
  }

  /**
  * Subclasses can implement this to control which items are members
  * of the auto complete term set.  The internal implementation adds all
  * of the key-phrases to the auto complete set.
  * <p>
  * In the case of hierarchical data, the node's own key-phrase (not the full
  * hierarchical term) will be placed in the set.
  * <p>
  * Another thing to note is that all term tokens will be transformed to lower
  * case to help with matching.
  */
  protected List createAutoCompleteTermsSet() {
    //this goes and builds the terms set, it doesn't worry about caching
    //since caching is handled by getAutoCompleteTerms
    MOKeyPhraseDataSourceInterface ds = getDataSource();
    int count = ds.getKeyPhraseCount();
    // A TreeSet removes duplicate phrases and keeps the terms sorted. Because handleAutoComplete
    // takes the first eligible match, the alphabetically smallest term wins.
    Set retVal = new TreeSet();
    for ( int i = 0; i < count; ++i ) {
      MOKeyPhraseDataInterface data = ds.getKeyPhraseAtIndex(i);
      String phrase;
      if ( data instanceof MOKeyPhraseHierarchyNodeInterface ) {
        phrase = ((MOKeyPhraseHierarchyNodeInterface)data)
          .getHierarchyNodeKeyPhrase();
      } else {
        phrase = data.getKeyPhraseString();
      }

      //if it isn't a null value then add it
      if ( phrase != null ) {
        // Lowercasing means phrases that differ only in case collapse into one term. Typed text is
        // lowercased in getTermToken before matching.
        retVal.add(phrase.toLowerCase());
      }
    }
    
    //take the set of all terms (sorted) and create a List
    return Arrays.asList(retVal.toArray(new String[retVal.size()]));
  }
  
  /**
  * Create the key-phrase list model to be used by the controller.  The 
  * default behavior will return a MOKeyPhraseListModelAdapter. This will
  * occur anytime it is needed and only occur once.
  * @see #getKeyPhraseListModel()
  */
  protected ListModel createKeyPhraseListModel(MOKeyPhraseDataSourceInterface 
    ds) {
    return new MOKeyPhraseListModelAdapter(ds);
  }

  /**
  * Called to return a sorted list of known auto completion terms.  
  * This is based off of all known key-phrases.
  * <p>
  * The internal implementation uses lazy loading and subclasses can implement
  * createAutoCompleteTermsSet() to provide their own implementation of building
  * the filter set.
  * @see #clearAutoCompleteTerms()
  * @see #createAutoCompleteTermsSet():List
  */
  protected List getAutoCompleteTerms() {
    // Terms are built lazily. clearAutoCompleteTerms sets the list to null so the next call
    // rebuilds it.
    if ( _autoCompleteTerms == null ) {
      _autoCompleteTerms = createAutoCompleteTermsSet();
    }
    return _autoCompleteTerms;
  }

  /**
  * Returns the key-phrase list model associated with the controller.
  * If no model exist, then one will be created and cached.
  * Subclasses can call createKeyPhraseListModel to construct their own
  * model, but it will only be called once.
  * @see #createKeyPhraseListModel():ListModel
  */
  protected MOKeyPhraseListModelAdapter getKeyPhraseListModel() {
    // The model is built once, from the data source that is current at the first call. Later calls
    // to setDataSource do not pass the new source to an existing model.
    if ( _listModel == null ) {
      _listModel = createKeyPhraseListModel(getDataSource());
    }
    // Overrides of createKeyPhraseListModel must return a MOKeyPhraseListModelAdapter, or this
    // cast throws ClassCastException.
    return (MOKeyPhraseListModelAdapter)_listModel;
  }

  /**
  * Called to create a term token's based on a given term.  The 
  * internal implementation returns a List of Strings if the hierarchy
  * is hierarchical, and simply an atomic string value if not.
  */
  protected Object getTermToken(String givenTerm) {
    //takes a term and returns a token, default behavior handles hierarchical
    //if you override this then you may want to also override
    //createAutoCompleteTermsSet and getAutoCompleteSegmentForTermToken

    String retVal = givenTerm.toLowerCase();
    if ( isHierarhcical() ) {
      String sep = getHierarchySeparator();
      // String.split takes a regular expression, so the separator is used as a pattern. A plain
      // "-" matches literally. Split also drops trailing empty strings, which is why the case
      // below adds "" back by hand.
      String[] segments = retVal.split(sep);
      // A term ending in the separator becomes a list ending in "". For example, "fruit-" gives
      // ["fruit", ""]. The last segment is then empty, so handleAutoComplete does nothing until a
      // character follows the separator.
      if ( givenTerm.endsWith(sep) ) {
        ArrayList retList = new ArrayList(segments.length+1);
        retList.addAll(Arrays.asList(segments));
        retList.add("");
        return retList;
      } else {
        return Arrays.asList(segments);
      }
    } else {
      return retVal;
    }
  }
  
  /**
  * Called to obtain the hierarchy separator string.  By default 
  * this is a "-", but subclasses should override this is they
  * need to change the value.
  * @return String which corresponds to a string separator that occurs
  * within hierarchal key-phrases.
  */
  protected String getHierarchySeparator() {
    return "-";
  }

  /**
  * Schedules the auto complete processing via invoke later, unless a run
  * is already pending.  This allows a change to occur and then auto
  * complete to kick in.
  */
  protected void handleAutoCompleteLater() {
    // At most one auto-complete pass is queued at a time. Edits made before it runs share that
    // single pass, and _AutoCompleteInfo.run clears the field so the next edit can queue another.
    if ( _autoCompleteInfo == null ) {
      _autoCompleteInfo = new _AutoCompleteInfo();
      SwingUtilities.invokeLater(_autoCompleteInfo);
    }
  }
  /**
  * Called by internal Auto Complete Information runnable to handle the 
  * invoke later runnable.  When invoke later runs then we are ensured that the
  * prior state has been changed.  Then we can handle part of the logic.  When
  * auto complete occurs we can and do expect the text component to be modified.
  */
  protected void handleAutoComplete(Document doc) {
    try {
      //get text and token based on text
      String termEntered = doc.getText(0,doc.getLength());
      Object termToken= getTermToken(termEntered);
      String term = getAutoCompleteSegmentForTermToken(termToken);
      
      //if there is no term or the term is empty then auto complete can't do
      //anything
      if ( term == null || term.length() == 0 ) {
        // An empty or missing last segment means nothing has been typed after the last separator,
        // or the field is empty.
        return;
      }
      
      //Loop through and match (paying attention for eligability)
      String match = null;
      
      //This set should already be sorted.
      Iterator termsListIter = getAutoCompleteTerms().iterator();
      while (termsListIter.hasNext()) {
        String autoCompleteTerm = (String)termsListIter.next();
        if ( autoCompleteTerm.startsWith(term) ) {
          if ( isEligableAutoCompleteTerm(termToken,autoCompleteTerm) ) {
            //found a match lets go
            match = createAutoCompleteMatchTerm(termEntered, autoCompleteTerm);
            // The first eligible term in sorted order is used and the rest are ignored.
            break;
          }
        }
      }
      
      //if we have a match then lets go with the full text as the match term
      if ( match != null ) {
        processAutoComplete(termEntered,match);
      }
    } catch (BadLocationException ble) {
      ble.printStackTrace();
    }
  }

  /**
  * Determines whether the given term is eligable or not.  Non-hierarhcical
  * simply create as a single token per the source, hierarchical term tokens
  * will be broken down by the hierarchy separator.
  */
  protected boolean isEligableAutoCompleteTerm(Object termToken,
    String autoCompleteTerm) {
    //does this term work with the current token, we need to basically loop
    //through all results and do the comparasions
    
    if ( isHierarhcical() && (termToken instanceof List) ) {
      MOKeyPhraseListModelAdapter model = getKeyPhraseListModel();
      int size = model.getSize();
      for ( int i = 0; i<size; ++i ) {
        String hierarchySep = getHierarchySeparator();
        MOKeyPhraseDataInterface data = (MOKeyPhraseDataInterface)
          model.getElementAt(i);
        // Lowercased to match the auto-complete terms, which createAutoCompleteTermsSet always
        // stores in lower case.
        String dataKeyPhraseStr = data.getKeyPhraseString().toLowerCase();
        if ( data instanceof MOKeyPhraseHierarchyNodeInterface ) {
          //good candidate 
          if ( dataKeyPhraseStr.equals(autoCompleteTerm) ||
            dataKeyPhraseStr.endsWith(hierarchySep+autoCompleteTerm) ) {
            //good candidate that matches the autocomplete term
            boolean found = false;
            List termList = (List)termToken;
            int listSize = termList.size();
            
            // if autoCompleteTerm doesn't start with the first element
            // then this isn't a candidate
            String term = termList.get(0).toString();
            found = autoCompleteTerm.startsWith(term);

            //otherwise we need to walk up the tree
            if ( listSize > 1 ) {
              // This walks the typed segments from the second-to-last back to the first. At each
              // step it compares the segment with the next ancestor of the candidate node.
              for ( int j = listSize - 2; j >= 0; --j ) {
                //get the candidate which match term, move to parent
                //stop if no match or no more parents
                if ( data == null ) {
                  break;
                } 
                
                // From here on, the result depends only on the ancestor comparisons. The earlier
                // startsWith check on the first segment is overwritten.
                found = true;
                String termParent = termList.get(j).toString();
                MOKeyPhraseHierarchyNodeInterface dataParent = 
                  ((MOKeyPhraseHierarchyNodeInterface)data)
                    .getParentHierarchyNode();
                // A null segment or a node with no parent skips the comparison, so running out of
                // ancestors is not counted as a mismatch.
                if ( termParent != null && dataParent != null ) {
                  //compare parent term string to the data parent
                  String dataParentName = 
                    dataParent.getHierarchyNodeKeyPhrase();
                  if ( !dataParentName.equalsIgnoreCase(termParent) ) {
                    //if match fails then we're done, match stays false
                    found = false;
                    break;
                  }
                }

                data = dataParent;
              }
            }
            if ( found ) {
              return true;
            }
          } 
        } 
      }
      
      //if nobodies found then there is no match
      return false;
    } else {
      //this is the non-hierarchical situation, always is a match;
      return true;
    }
  }

  /**
  * Returns true if the attached data source has hierarchal key phrases.
  * Currently this is just a check for MOKeyPhraseHierarchy* data
  * sources.  Subclasses can override this to change the logic.
  */
  protected boolean isHierarhcical() {
    return getDataSource() instanceof MOKeyPhraseHierarchyDataSource;
  }

  /**
  * Called to process the matching data.  The internal implementation
  * places the matched term into the text component and then selects the 
  * auto-complete portion of what was done.
  */
  protected void processAutoComplete(String givenTerm, 
    String autoCompleteTerm) {
      JTextComponent textComp = getAutoCompleteField();
      // setText replaces the whole document, which fires this controller's document listener again
      // and queues another auto-complete pass for the new text.
      textComp.setText(autoCompleteTerm);
      Caret c = textComp.getCaret();
      // The caret selects only the completed tail, so typing keeps replacing it. For example,
      // given "ap" and completion "apple", the dot goes to 2 and moveDot(5) selects "ple".
      c.setDot(givenTerm.length());
      c.moveDot(autoCompleteTerm.length());
  }
  
  /**
  * Sets the text field used by the controller.  This can be null in which
  * case if there was a prior field then it will be cleaned up.  Setting
  * the old field back will result in setting it up for the filter per the
  * current controller instance.
  */
  protected void setAutoCompleteField(JTextComponent comp) {
    // Setting the same field again does nothing, so listeners and key bindings are never added
    // twice.
    if ( comp != _autoCompleteField ) {
      if ( _autoCompleteField != null ) {
        // The old field's key bindings and document listener are removed before switching, so that
        // field stops driving this controller.
        unconfigureFilterField(_autoCompleteField);
        
        //remove document listener
        _autoCompleteField.getDocument().removeDocumentListener(
          _filterDocListener);
      }
      
      _autoCompleteField = comp;

      if ( comp != null ) {
        comp.getDocument().addDocumentListener(_filterDocListener);
        
        configureFilterField(comp);
      }
    }
  }

  /**
  * Called so that once the filter field is removed that subclasses
  * can clean it up and unconfigure things.
  * Here we remove the tab and shift-tab key strokes and the actions used
  * for moving between auto complete segments.
  */
  protected void unconfigureFilterField(JTextComponent field) {
    InputMap iMap = field.getInputMap(JComponent.WHEN_FOCUSED);
    iMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0));
    iMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,InputEvent.SHIFT_DOWN_MASK));

    ActionMap aMap = field.getActionMap();
    aMap.remove(ADVANCE_AUTO_COMPLETE_CMD);
    aMap.remove(REVERT_AUTO_COMPLETE_CMD);
  }

  /**
  * Subclasses can implement this to update their internat auto-complete
  * term set.
  * <p>
  * The internal implementation calls clearAutoCompleteTerms and then
  * rebuilds the terms right away.
  */
  protected void updateAutoCompleteTerms() {
    // The terms are rebuilt right away, on the thread that delivered the change event, rather than
    // on the next lookup.
    clearAutoCompleteTerms();
    getAutoCompleteTerms();
  }

  /**
  * Updates the underlying list models filter string based from the
  * text component text.  If the user has selected text, then only from
  * the beginning until the first selection point will be used.
  */
  protected void updateKeyPhraseFilter() {
    JTextComponent field = getAutoCompleteField();
    Caret c = field.getCaret();
    int dot = c.getDot();
    int mark = c.getMark();
    if ( dot < mark ) {
      int tmp = dot;
      dot = mark;
      mark = tmp;
    }
    
    try {
      String filter;
      // With no selection, or a selection that starts at 0, the whole text is the filter.
      // Otherwise only the text before the selection is used, so the selected auto-completed tail
      // does not narrow the list. For example, "apple" with "ple" selected filters on "ap".
      if ( mark == dot || mark <= 0 ) {
        filter = field.getText();
      } else {
        filter = field.getText(0,mark);
      }

      MOKeyPhraseListModelAdapter listModel = getKeyPhraseListModel();
      listModel.setFilterString(filter);
    } catch (BadLocationException ble) {
      ble.printStackTrace();
    }
  }

  /*---------------------------------+
  | Instance Implementation Classes  |
  +---------------------------------*/
  
  private class _AdvanceAutoCompleteAction extends AbstractAction {
    public void actionPerformed(ActionEvent ae) {
      JTextComponent field = getAutoCompleteField();
      Caret c = field.getCaret();
      int dot = c.getDot();
      int mark = c.getMark();
      if ( dot < mark ) {
        int tmp = dot;
        dot = mark;
        mark = tmp;
      }
      // With no selection and the caret at the end, there is nothing to accept, so TAB moves focus
      // on as usual.
      if ( dot == mark && dot == field.getDocument().getLength() ) {
        field.transferFocus();
      } else {
        // If there is a selection, it collapses to its end, which accepts the completed text.
        if ( dot != mark ) {
          //if there is a selection, collapse it to its end so the
          //completed text is accepted
          c.setDot(dot);
          updateKeyPhraseFilter();
        }
      }
    }
  }
  
  
  private class _AutoCompleteInfo implements Runnable {
    
    public _AutoCompleteInfo() {
    }

    public void run() {
      handleAutoComplete(getAutoCompleteField().getDocument());
      
      //update the key phrase filter string, and clear ourself
      updateKeyPhraseFilter();
      // Clearing this last lets the next document change schedule a new pass.
      _autoCompleteInfo = null;
    }
  }
  
  private class _ChangeListener implements ChangeListener {
    
    public void stateChanged(ChangeEvent ce) {
      // update the auto complete terms set
      updateAutoCompleteTerms();
    }
  }

  private class _FilterDocumentListener implements DocumentListener {
    
    public void insertUpdate(DocumentEvent e) {
      // we don't want to disturb any insertion that is occuring
      // but after that insertion we want to examine the new term
      // and if need be adjust it
      
      // queue up auto complete handling
      handleAutoCompleteLater();
      
      // update the filter of the key phrase model
      updateKeyPhraseFilter();
    }

    /**
     * Deletions only refilter. Auto-completing here would put back the text the user just removed.
     */
    public void removeUpdate(DocumentEvent e) {
      // deletions don't trigger auto complete, only the filter is updated
      updateKeyPhraseFilter();
    }

    /**
     * Attribute changes are treated like insertions and queue an auto-complete pass.
     */
    public void changedUpdate(DocumentEvent e) {
      // update but do it such that user input can be processed
      handleAutoCompleteLater();
      
      //update the key phrase filter
      updateKeyPhraseFilter();
    }
  }

  /**
   * Stands in for a null data source. It has no phrases, so the term list is empty and nothing
   * auto-completes.
   */
  private static class _EmptyDataSource implements MOKeyPhraseDataSourceInterface {
    public boolean isKeyPhrase(MOKeyPhraseDataInterface keyPhraseData) {
      return false;
    }

    public MOKeyPhraseDataInterface closestMatchForKeyPhrase(MOKeyPhraseDataInterface keyPhraseData) {
      return null;
    }

    public int getKeyPhraseCount() {
      return 0;
    }

    public MOKeyPhraseDataInterface getKeyPhraseAtIndex(int index) {
      return null;
    }
  }
  
  private class _RevertAutoCompleteAction extends AbstractAction {
    public void actionPerformed(ActionEvent ae) {
      JTextComponent field = getAutoCompleteField();
      Caret c = field.getCaret();
      int dot = c.getDot();
      int mark = c.getMark();
      if ( dot < mark ) {
        int tmp = dot;
        dot = mark;
        mark = tmp;
      }
      // Shift-TAB moves focus back when the caret sits at the start with no selection, or when the
      // whole text is already selected.
      if ( (dot == mark && dot == 0) || 
        (mark == 0 && dot == field.getDocument().getLength()) ) {
        field.transferFocusBackward();
      } else if ( isHierarhcical() && mark > 0 ) {
        //do the naivie hierarhcical selection
        String text = field.getText();
        // The search starts just before the selection, so the separator that ends the current
        // selection is skipped. For example, in "fruit-apple" with "ple" selected (mark 8),
        // sepIndex is 5 and the selection becomes "-apple".
        int sepIndex = 
          text.lastIndexOf(getHierarchySeparator(),mark-1);
        // If there is no earlier separator, the whole text is selected.
        if ( sepIndex < 0 ) {
          sepIndex = 0;
        }
        c.setDot(sepIndex);
        c.moveDot(field.getDocument().getLength());
      } else {
        c.setDot(0);
        c.moveDot(field.getDocument().getLength());
      }
      updateKeyPhraseFilter();
    }
  }

  private void _init(JTextComponent autoCompleteField, 
    MOKeyPhraseDataSourceInterface ds) {
      // The data source is set before the field, so any listener fired while the field is being
      // configured sees a non-null source.
      setDataSource(ds);
    setAutoCompleteField(autoCompleteField);
  }
  
  /*---------------------------------+
  | Instance Data Members            |
  +---------------------------------*/
  
  private _ChangeListener _changeListener = new _ChangeListener();
  private MOKeyPhraseDataSourceInterface _dataSource;
  private JTextComponent _autoCompleteField;
  private _FilterDocumentListener _filterDocListener = 
    new _FilterDocumentListener();
  private ListModel _listModel;
  private _AutoCompleteInfo _autoCompleteInfo;
  private List _autoCompleteTerms;
}

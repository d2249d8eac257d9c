package com.dalnefen.views;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Expands on the MOPopupContainer class by providing auto-completion services.
 *
 * Whenever the end-user changes the contents of the "editor component" (the text component that
 * notifies us of a change by posting a modified-document), and if that text component is
 * editable, the auto-complete data source is asked to find a best match for that text.
 */

public class MOAutoCompletePopupContainer extends MOPopupContainer {

    /**
     * Constructor.
     *
     * @param relativeTo The component the popup is shown relative to.
     */

    public MOAutoCompletePopupContainer(Component relativeTo) {
        super(relativeTo);

        this._init();
    }

    /**
     * Setter for flag that indicates if a match "has" to be made before returning.
     *
     * @param reqMatch The match flag.
     */

    public void setRequiresExactMatch(final boolean reqMatch) {
        // Only a real change of the flag has an effect, so setting the same value twice never
        // triggers reprocessing.
        if ( reqMatch != this._requiresMatch ) {
            this._requiresMatch = reqMatch;

            if ( reqMatch ) {
                // When going from no-match to must-match, we need to reprocess our input text...

                this.processInputText();
            }
        }
    }

    /**
     * Determines if we require an exact match after auto-completion processing is complete.
     *
     * @return The flag.
     */

    public boolean getRequiresExactMatch() {
        return this._requiresMatch;
    }

    /**
     * Autocomplete data source getter.
     *
     * @return The autocomplete data source, or null.
     */

    public MOAutoCompleteDataSourceInterface getAutoCompleteDataSource() {
        return this._dataSource;
    }

    /**
     * Autocomplete data source setter.
     *
     * @param dataSource The data source, or null.
     */

    public void setAutoCompleteDataSource(MOAutoCompleteDataSourceInterface dataSource) {
        // Replacing the data source needs no unregistration because the container hands it only a
        // callback per request.
        if ( this._dataSource != dataSource ) {
            // Old "data source" maintains no callbacks out to us, so nothing special needs to be done here...

            if ( this._dataSource != null ) {
            }

            // Set data source...

            this._dataSource = dataSource;
        }
    }

    /**
     * Editor component getter.
     *
     * @return The text component that sits at the top of this container, or null.
     */

    public JTextComponent getEditorComponent() {
        return this._editorComp;
    }

    /**
     * Editor component setter.
     *
     * Provides a means by which a container can be made to monitor a text component (such as one that sits at the
     * top of this container) so that this object can process changes to text component content...
     *
     * Note that this is "one-to-one" relationship - we cannot monitor multiple text components. Only
     * the most recently set text component will be monitored for changes...
     *
     * @param comp The text component, or null.
     */

    public void setEditorComponent(JTextComponent comp) {
        // Setting the same component again is a no-op, which keeps the document listener add count
        // from growing.
        if ( comp != this._editorComp ) {
            // Teardown runs before _editorComp is reassigned, because
            // _removeEditorDocumentListener() looks up the document through getEditorComponent().
            if ( this._editorComp != null ) {
                // First of all, remove self as listener of document change on existing...

                this._editorComp.removePropertyChangeListener("document", this.getEditorPropertyChangeListener());

                // Next remove document listener...

                _removeEditorDocumentListener();

                // Then make sure to NOT monitor its focus...

                this.setMonitorFocusOf(null);

            }

            // Assign...

            this._editorComp = comp;

            // The document listener is attached before the "document" property listener so that a
            // later document swap finds the listener on the old document.
            if ( comp != null ) {
                // Monitor focus of new...

                this.setMonitorFocusOf(comp);

                // Monitor doc change...

                _addEditorDocumentListener();

                // Allow document property change (can be different document "on-the-fly") to bump up doc listener...

                comp.addPropertyChangeListener("document", this.getEditorPropertyChangeListener());
            }
        }
    }

    /**
     * Asks the autocomplete data source (if one is available) to perform match lookup on content of editor
     * component (if available).
     */

    public void processInputText() {
        final MOAutoCompleteDataSourceInterface dataSource = this.getAutoCompleteDataSource();
        final JTextComponent editor = this.getEditorComponent();

        if ( dataSource != null ) {
            if ( editor != null ) {
                // Non-editable editors are skipped so that auto-completion never rewrites text the
                // user cannot change.
                if ( editor.isEditable() ) {
                    // Do it...

                    final String inputText = editor.getText();

                    // The callback may come back later; dataSourceFoundMatchForString() compares
                    // the text again before it writes anything.
                    dataSource.retrieveBestMatchAndNotify(inputText, this._dataSourceCallback);
                }
            }
        }
    }

    /**
     * Returns the preferred size of the container.
     *
     * @return The preferred size.
     */

    public Dimension getPreferredSize() {
        Dimension retVal = this.getSpecifiedPreferredSize();

        if ( retVal == null ) {

            retVal = super.getPreferredSize();

            // Without an explicit preferred size, 20 pixels are added to the computed width; a
            // computed width of 150 becomes 170.
            retVal.width += 20;
        }

        return retVal;
    }

    /**
     * Removes the specified component from the container, stripping away all listener stuff that
     * may be attached to it...
     *
     * @param index The index of the condemned.
     */

    public void remove(int index) {
        // Locate component at specified index...

        final Component comp = this.getComponent(index);

        // Get the selection event source interface for component (will be null is component does not implement interface)...

        final MOPopupSelectionEventSourceInterface eventSource = (MOPopupSelectionEventSourceInterface)this.getConformingObjectForComponent(comp, MOPopupSelectionEventSourceInterface.class);

        // Unregister...

        if ( eventSource != null ) {
            // Detaches the same listener instance that addImpl() attached, so a removed list no
            // longer closes this container.
            eventSource.removePopupSelectionListener(this._autoCompleteSelectionListener);
        }

        // Remove component...

        super.remove(index);
    }

    /**
     * Sets visibility of container...
     *
     * @param beVisible The visbility flag. true means the container is visible.
     */

    public void setVisible(boolean beVisible) {
        // If we've changed state...

        final boolean wasVis = this.isVisible();

        // Focus is requested only on the change from hidden to shown; calling setVisible(true)
        // again does not move focus.
        if ( wasVis != beVisible ) {
            // For simplicity, we're only going to worry about container "becoming" visible (not "going away")...

            if ( beVisible ) {
                // If we have an editor component, make it first responder...

                final Component editor = this.getEditorComponent();

                if ( editor != null ) {
                    editor.requestFocus();
                }
            }
        }

        // The superclass is called even when the state is unchanged, so its own handling still
        // runs.
        super.setVisible(beVisible);
    }

    /**
     * Notifier method. Called by the BestMatchCallback object after auto-completion process has finished.
     *
     * If the editor contents differ from the match and still begin (ignoring case) with the partial text
     * that was passed to the data source, the editor contents are updated: with the match if it differs
     * from the partial text, or, when no match was found and an exact match is required, with the last text.
     *
     * Otherwise the editor contents have been changed in the meantime and nothing is done.
     *
     * @param match The retrieved best match.
     * @param originalPartialText The original partial text passed to retrieveBestMatchAndNotify().
     */

    protected void dataSourceFoundMatchForString(final String match, final String originalPartialText) {
        // Get editor component. If null, do nothing...

        final JTextComponent editor = this.getEditorComponent();

        if ( editor != null ) {
            // Retrieve current editor contents...

            final String inputText = editor.getText();

            // When the editor already holds the match exactly, nothing is written and _lastText
            // stays as it was.
            if ( ! inputText.equals(match) ) {
                // Determine if editor contents have changed from the partial text that was provided to
                // the data source...

                final String filteredInputText = inputText.toLowerCase(), filteredOriginalPartialText = originalPartialText.toLowerCase();

                // The prefix test ignores case and drops late results. For example, if "ab" was
                // sent and the user has since typed "abx", the result is still used; if the user
                // typed "ac", it is dropped.
                if ( filteredInputText.startsWith(filteredOriginalPartialText) ) {

                    String textToUse = match;

                    if ( textToUse != null ) {
                        // A match equal to the sent text would only rewrite what the user typed,
                        // so it is skipped.
                        if ( ! match.equals(originalPartialText) ) {
                            // The current editor text is the partial text, so the characters the
                            // user typed stay unselected and only the completed tail is selected.
                            final Runnable r = new _UpdateEditorTextRunnable(editor, textToUse, inputText);

                            // Fire!

                            r.run();
                        }
                    } else {
                        // No match was provided by data source...

                        final boolean requiresMatch = this.getRequiresExactMatch();

                        // A null last text becomes "" in the runnable, so with no earlier match
                        // the editor is cleared.
                        if ( requiresMatch ) {
                            // We'll stuff in the last text we had (empty if there is none)...

                            textToUse = this.getLastText();

                            // A null partial text makes the runnable select the whole restored
                            // text.
                            final Runnable r = new _UpdateEditorTextRunnable(editor, textToUse, null);

                            r.run();
                        }
                    }

                    // Keep track of last match...

                    if ( textToUse != null ) {
                        // A match equal to the partial text is still recorded here, even though
                        // the editor was not changed.
                        this.setLastText(textToUse);
                    }
                }
            }
        }
    }

    /**
     * Looks for any components that are "instances" of the required class, and returns the component to the caller.
     *
     * Used when components are added to or removed from this container.
     *
     * @param comp The component.
     * @param requiredClass The conformance class
     * @return The (potentially) conforming component or null.
     */

    protected Object getConformingObjectForComponent(Component comp, Class requiredClass) {
        Object retVal = null;

        // A direct match takes priority over looking into a scroll pane.
        if ( requiredClass.isInstance(comp) ) {
            // Easy...

            retVal = comp;

        } else if ( JScrollPane.class.isInstance(comp) ) {
            // The viewport's view will conform to the required class (or not)...

            retVal = this.getConformingObjectForComponent(((JScrollPane)comp).getViewport().getView(), requiredClass);
        }

        // Scroll panes are followed through their viewport's view recursively; a null view, or any
        // other kind of component, gives null.
        return retVal;
    }

    /**
     * Getter for editor document listener.
     *
     * @return The document listener that processes doc change events, creating if necessary.
     */

    protected DocumentListener getEditorDocumentListener() {
        // If the _editorDocListener ivar hasn't been set, go ahead and set it...

        if ( this._editorDocListener == null ) {
            this._editorDocListener = new _DocumentListener();
        }

        return this._editorDocListener;
    }

    /**
     * Getter for property change listener that listens for editor document changes, creating it if necessary.
     *
     * @return The property change listener.
     */

    protected PropertyChangeListener getEditorPropertyChangeListener() {
        if ( this._editorPropChangeListener == null ) {
            this._editorPropChangeListener = new _EditorPropertyChangeListener();
        }

        return this._editorPropChangeListener;
    }

    /**
     * Returns the most recently successfully retrieved best match.
     *
     * @return The last text retrieved.
     */

    protected String getLastText() {
        return this._lastText;
    }

    /**
     * Sets the last text retrieved.
     *
     * @param text The last text retrieved.
     */

    protected void setLastText(String text) {
        this._lastText = text;
    }

    /**
     * Overridden method. If the editor component hasn't been established, and the supplied component happens to be
     * a text-component (JTextComponent) then make it that editor component...
     *
     * @param comp The component that the popup list is to be "relative" to.
     */

    protected void setRelativeToComponent(Component comp) {
        // If we don't have an editor component...

        if ( this.getEditorComponent() == null ) {
            // Is component supplied a text component?

            if ( JTextComponent.class.isInstance(comp) ) {
                // Yep! Make it the editor component...

                this.setEditorComponent((JTextComponent)comp);
            }
        }

        super.setRelativeToComponent(comp);
    }

    /**
     * Overridden method. We determine if need to subscribe to accept an autocomplete data source or
     * a popup selection event source when components are added.
     * Once attatched, the data source originates auto-completion
     * "matches". Once one or more popup selection event sources are attached, the sources originate selection change
     * messages (which should be detected and acted on as end-user made a selection).
     *
     * This is the "main" method that typically gets called when a container adds a component.
     *
     * @param comp The component being added.
     * @param constraints Constraints.
     * @param index Index.
     */

    protected void addImpl(Component comp, Object constraints, int index) {
        // Is this component an autocomplete data source?

        MOAutoCompleteDataSourceInterface dSource = this.getAutoCompleteDataSource();

        if ( dSource == null ) {

            // Only the first component that conforms becomes the data source; later ones are
            // ignored while one is set.
            MOAutoCompleteDataSourceInterface dSourceView = (MOAutoCompleteDataSourceInterface)this.getConformingObjectForComponent(comp, MOAutoCompleteDataSourceInterface.class);

            if ( dSourceView != null ) {
                // Yes, set data source...

                this.setAutoCompleteDataSource(dSourceView);
            }
        }

        // Is this component a popup selection event source?

        final MOPopupSelectionEventSourceInterface eventSource = (MOPopupSelectionEventSourceInterface)this.getConformingObjectForComponent(comp, MOPopupSelectionEventSourceInterface.class);

        // Selection listeners are attached whether or not a data source is already set.
        if ( eventSource != null ) {
            // Yes, monitor for user selection changes...

            eventSource.addPopupSelectionListener(this._autoCompleteSelectionListener);
        }

        // The component is always added, whether or not it conformed.
        super.addImpl(comp, constraints, index);
    }

    /**
     * Private helper methods - instance initialization.
     */

    private void _init() {
        // Created once so that remove() can detach the exact instance that addImpl() attached.
        this._autoCompleteSelectionListener = new _AutoCompleteSelectionListener();

        this._dataSourceCallback = new _DataSourceCallbacks();
    }

    /**
     * Private helper methods - doc listener management.
     */

    private void _addEditorDocumentListener() {
        // The count lets run() detach and reattach around setText() while the editor is attached;
        // the listener is on the document only while the count is above zero.
        if ( this._editorDocListenerAddCount == 0 ) {
            // This assumes an editor component is set; with no editor this call throws.
            Document doc = this.getEditorComponent().getDocument();

            doc.addDocumentListener(this.getEditorDocumentListener());
        }

        // Keep track of add count...

        this._editorDocListenerAddCount++;
    }

    /**
     * This must be paired with an earlier add. A call with no matching add takes the count below
     * zero, and the listener then stays detached through the following adds.
     */
    private void _removeEditorDocumentListener() {
        // Need to adjust add count...

        this._editorDocListenerAddCount--;

        // The listener is removed only when the count drops to zero, so a nested remove and add
        // during run() leaves the outer registration in place.
        if ( this._editorDocListenerAddCount == 0 ) {

            Document doc = this.getEditorComponent().getDocument();

            doc.removeDocumentListener(this.getEditorDocumentListener());
        }
    }

    // PRIVATE CLASSES

    /**
     * Private helper class
     */

    private class _DocumentListener implements DocumentListener {
        /**
         * Private instance methods to implement document listener.
         */

        public void changedUpdate(DocumentEvent de) {
            // Process...

            MOAutoCompletePopupContainer.this.processInputText();
        }

        /**
         * Only insertions trigger a lookup; deletions are left alone so backspacing does not
         * re-complete the text straight away.
         */
        public void insertUpdate(DocumentEvent de) {
            // Process...

            MOAutoCompletePopupContainer.this.processInputText();
        }

        /**
         * Reacting here would fill the deleted text straight back in, so deletions are ignored.
         */
        public void removeUpdate(DocumentEvent de) {
            // Can't actually do anything here...

        }
    }

    /**
     * Private helper class
     */

    private class _EditorPropertyChangeListener implements PropertyChangeListener {
        /**
         * Instance method. Alters document listeners, if applicable.
         *
         * @param pe Property change descriptor.
         */

        public void propertyChange(PropertyChangeEvent pe) {
            String prop = pe.getPropertyName();

            // The listener is registered for "document" only; the name is checked as well in case
            // it is also attached elsewhere.
            if ( prop.equalsIgnoreCase("document") ) {
                // The listener moves to the new document directly and leaves
                // _editorDocListenerAddCount unchanged.
                Document oldDoc = (Document)pe.getOldValue();
                Document newDoc = (Document)pe.getNewValue();


                // If we have existing doc, stop observing...

                if ( oldDoc != null ) {
                    // De-register from old...

                    oldDoc.removeDocumentListener(MOAutoCompletePopupContainer.this.getEditorDocumentListener());
                }

                // If we have new doc, start observing...

                if ( newDoc != null ) {
                    // Register with doc...

                    newDoc.addDocumentListener(MOAutoCompletePopupContainer.this.getEditorDocumentListener());
                }
            }
        }
    }

    /**
     * Private helper class
     */

    private class _DataSourceCallbacks implements MOAutoCompleteDataSourceInterface.BestMatchCallback {
        /**
         * Instance method summoned when data source retrieves a match for a given partial string...
         *
         * @param bestMatch Match.
         * @param forString The original partial text.
         */

        public void foundBestMatchFor(String bestMatch, String forString) {
            // Hands the result to the container, which checks again whether the editor still
            // starts with forString.
            MOAutoCompletePopupContainer.this.dataSourceFoundMatchForString(bestMatch, forString);
        }
    }

    /**
     * Private helper class - runnable that operates on editor text component to
     * update the component contents with the appropriate text.
     */


    private class _UpdateEditorTextRunnable implements Runnable {
        /**
         * Constructor.
         *
         * @param textComp The text component that serves as the editor.
         * @param updatedText The updated text for the text component
         * @param partialText The (not necessarily verbatim) text from the editor that was used to manufacture the updated text.
         */

        public _UpdateEditorTextRunnable(JTextComponent textComp, String updatedText, String partialText) {
            // Assign...

            if ( updatedText == null ) {
                // A null is turned into "" so that setText() and the length calculation below
                // always have a string.
                updatedText = "";
            }

            _partialText = partialText;

            _textComp = textComp;

            _updatedText = updatedText;
        }

        /**
         * Getter, setter for partial text.
         *
         * @return The partial text.
         */

        public String partialText() {
            return _partialText;
        }

        public void setPartialText(String partial) {
            _partialText = partial;
        }

        /**
         * Getter, setter for updated text.
         *
         * @return The updated text.
         */

        public String updatedText() {
            return _updatedText;
        }

        public void setUpdatedText(String updated) {
            _updatedText = updated;
        }

        /**
         * Runnable instance method...
         *
         * The guts of the auto-completion are here. The partial text and the updated text are used
         * to perform comparison operations to determine what the selection range of the text
         * component should be after the update.
         *
         * The updated text is set into the text component, and the selection range is set such that the
         * unmatched characters are highlighted at the end of the editor text.
         */

        public void run() {
            // Reset contents of editor text component...

            MOAutoCompletePopupContainer.this._removeEditorDocumentListener();

            // Setting the text with the listener detached stops this change from starting another
            // lookup.
            _textComp.setText(_updatedText);

            MOAutoCompletePopupContainer.this._addEditorDocumentListener();

            // Now set selection range...

            int selectStart = 0, selectEnd = _updatedText.length();

            // The selection start comes from a case-insensitive prefix test. For example, partial
            // "ap" and updated "Apple" give a selection from 2 to 5, which selects "ple".
            String lowerUpdatedText = _updatedText.toLowerCase(), lowerPartial = null;

            if ( _partialText != null ) {
                lowerPartial = _partialText.toLowerCase();
            }

            // If the updated text begins with the partial text, set select start...

            if ( lowerPartial != null ) {
                if ( lowerUpdatedText.startsWith(lowerPartial) ) {
                    // Set select start...

                    selectStart = lowerPartial.length();
                }
            }

            // Update selection range on editor...

            _textComp.setSelectionStart(selectStart);

            // Start is set before end. If the updated text does not begin with the partial text,
            // start stays 0 and the whole text is selected.
            _textComp.setSelectionEnd(selectEnd);
        }

        // Private attr

        private JTextComponent _textComp;
        private String _partialText, _updatedText;
    }

    /**
     * Helper class - listens for user selection, puts the selection into the editor component
     * and closes the container.
     */

    private class _AutoCompleteSelectionListener implements MOPopupSelectionListenerInterface {

        /**
         * Instance method that gets called when an item has been selected
         * (most often used by a selection list contained within a container).
         *
         * @param e The selection event.
         */

        public void itemWasSelected(MOPopupSelectionEvent e) {
            // Get the editor component and simply stuff the current selection into it...

            final JTextComponent editor = MOAutoCompletePopupContainer.this.getEditorComponent();

            final Object value = e.getSelection();

            if ( editor != null ) {
                // A null selection leaves the editor text as it is, but the container still
                // closes.
                if ( value != null ) {
                    // Reset text...

                    MOAutoCompletePopupContainer.this.getEditorComponent().setText(value.toString());
                }
            }

            // Close container...

            MOAutoCompletePopupContainer.this.close();
        }
    }

    // PRIVATE ATTR

    private MOAutoCompleteDataSourceInterface _dataSource;

    private JTextComponent _editorComp;

    private DocumentListener _editorDocListener;

    private PropertyChangeListener _editorPropChangeListener;

    private _AutoCompleteSelectionListener _autoCompleteSelectionListener;

    private _DataSourceCallbacks _dataSourceCallback;

    private String _lastText;

    private int _editorDocListenerAddCount;

    private boolean _requiresMatch;
}

/*
 * Keeps a Swing combo box in step with a store of crop templates and with the object holding the
 * current crop state. The box gets a custom model listing two command items, separators, a
 * 'Custom' entry and the saved templates, and its action listener routes each pick to a command
 * click or to setSelectedTemplate, which copies the template's saved state into the crop state
 * owner. A property listener on that owner shows 'Custom' again when the crop is adjusted, unless
 * the controller is itself applying a template. Saving goes through a naming panel whose accept
 * action creates the template and fills it with the owner's current state.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

public class MOMCCropTemplateComboBoxController extends
    MOUIRealmOwner implements MOMCCropStateConstants
{
    /**
     * Used as keys passed to the localizer when the command items are created; the localized
     * result becomes the item text shown in the box.
     */
    public static final String DELETE_TEMPLATE_TEXT = "Delete Template";
    public static final String SAVE_TEMPLATE_AS_TEXT = "Save Template As...";
    
    private Action _acceptNewTemplateAction;
    /**
     * One listener is shared by both command items; it tells them apart by comparing the event
     * source with the cached items.
     */
    private _PopupItemActionListener _actionListener;
    private Action _cancelNewTemplateAction;
    private JComboBox _comboBox;
    private _ComboBoxActionListener _comboBoxListener;
	private _CropStateListener _cropStateListener;
    private MOMCCropDefinitionInterface _cropStateOwner;
    /**
     * One shared instance stands for 'Custom', so setSelectedTemplate can compare combo selections
     * by identity.
     */
    private Object _customElement;
    private AbstractButton _deleteTemplateItem;
    /**
     * Set while a template's state is being pushed into the crop state owner, so that
     * _CropStateListener ignores the change events this produces.
     */
    private boolean _isChangingTemplate;
	private TemplateComboBoxModel _model;
    private MOMCNewCropTemplatePanel _newTemplatePanel;
    private _CellRenderer _renderer;
    private AbstractButton _saveTemplateAsItem;
	/**
	 * Null whenever 'Custom' is shown, including after a failed restore or a delete.
	 */
	private MOMCCropTemplate _selectedTemplate;
    private MOMCCropTemplateModel _templateModel;
	
    public MOMCCropTemplateComboBoxController(
                                                MOUIRealm uiRealm, 
                                                MOMCCropTemplateModel templateModel,
				                                JComboBox comboBox,
				                                MOMCCropDefinitionInterface stateOwner	)
	{
		super(uiRealm);
		_init(templateModel, comboBox, stateOwner);
	}
	
    /**
     * Returns the model across which the controller will update itself.
     */
	public MOMCCropTemplateModel getCropTemplateModel()
	{
		return _templateModel;
	}
	
    /**
     * Returns the combo box managed by the controller.
     */
	public JComboBox getComboBox()
	{
		return _comboBox;
	}

	/**
	 * Returns the object through which the controller can access the state for
	 * crop templates.
	 */
	public MOMCCropDefinitionInterface getCropStateOwner()
	{
		return _cropStateOwner;
	}

    public AbstractButton getSaveTemplateAsItem()
    {
        // Built lazily and cached; the same instance must come back every time because the combo
        // box model holds it and _PopupItemActionListener identifies it by reference.
        if (_saveTemplateAsItem == null) {
            AbstractButton retVal = 
                new JMenuItem(uiRealm().localizer().localize(this, SAVE_TEMPLATE_AS_TEXT));
            retVal.addActionListener(_actionListener);
            _saveTemplateAsItem = retVal;
        }
        
        return _saveTemplateAsItem;
    }
	
    public AbstractButton getDeleteTemplateItem()
    {
        // Cached like the save item; setSelectedTemplate enables it only while a real template is
        // selected.
        if (_deleteTemplateItem == null) {
            AbstractButton retVal = 
                new JMenuItem(uiRealm().localizer().localize(this, DELETE_TEMPLATE_TEXT));
            retVal.addActionListener(_actionListener);
            _deleteTemplateItem = retVal;
        }
        
        return _deleteTemplateItem;
    }
    
    /**
     * Returns the currently selected template, or null if no template is
     * selected.
     */
    public MOMCCropTemplate getSelectedTemplate()
    {
        return _selectedTemplate;
    }
    
    /**
     * Sets the currently selected template to newTemplate.
     */
    protected void cropTemplateSelected(MOMCCropTemplate newTemplate)
    {
        setSelectedTemplate(newTemplate);
    }
    
    /**
     * Sets the currently selected template to null.
     */
    protected void customTemplateSelected()
    {
        setSelectedTemplate(null);
    }
    
    /**
     * Sets the currently selected template to the given template.
     */
    public void setSelectedTemplate(MOMCCropTemplate newTemplate)
    {
        // A null template means 'Custom', so the shared custom element becomes the item to show.
        Object retSelected = newTemplate;
        
        if (retSelected == null) {
            retSelected = getCustomTemplateElement();
        }
        
        Object curSelected = getComboBox().getSelectedItem();
        
        // Work is skipped only when the target item is already shown and is not a template;
        // re-picking the same template still passes, so its state is applied again. E.g. with
        // Custom showing and null requested, both tests fail and nothing happens.
        if ((retSelected != curSelected) || 
            MOMCCropTemplate.class.isInstance(curSelected)) {
            // The previous flag value is restored afterwards rather than cleared, so a call made
            // during another template change does not end that outer change early.
            boolean wasChanging = isChangingTemplate();
            setChangingTemplate(true);
            _selectedTemplate = newTemplate;
            
            JComboBox cb = getComboBox();
            cb.setSelectedItem(retSelected);
            cb.repaint();
            
            if (newTemplate != null) {
                try {
                    Hashtable state = newTemplate.getCropState();
                    // The saved crop values are pushed into the owner while the changing flag is
                    // set, so the owner's own change notifications do not flip the box back to
                    // Custom.
                    restoreStateToCropOwner(state, getCropStateOwner());	
                }
                catch (BackingStoreException bse) {
                    bse.printStackTrace();
                    _selectedTemplate = null;
                    getComboBox().setSelectedItem(getCustomTemplateElement());
                }
            } 
            
            // Delete is offered only for a real template; the renderer greys it out and the combo
            // listener will not click it while disabled.
            getDeleteTemplateItem().setEnabled(_selectedTemplate != null);
            setChangingTemplate(wasChanging);
        }
    }

	/**
	 * Creates a crop template with the given name, or null if the template could
	 * not be created.
	 */
    protected MOMCCropTemplate createNewTemplateWithName(String name)
    {
        MOMCCropTemplate retVal = null;
        MOMCCropTemplateModel model = getCropTemplateModel();
        // Returns null when the model rejects the name, for example when it is empty or the
        // preferences store fails.
        retVal = model.addCropTemplateWithName(name);
        return retVal;
    }

	/**
	 * Deletes the currently selected crop template, if any, clears the crop
	 * state and selects the 'Custom' element.
	 */
    public void performDeleteCurrentTemplate()
    {
        MOMCCropTemplate retVal = getSelectedTemplate();
        
        if (retVal != null) {
            // The template leaves the model and the owner is reset to an empty state; after the
            // cached list is refreshed, setSelectedTemplate(null) passes its check because the box
            // is not showing Custom, and it switches to Custom.
            getCropTemplateModel().removeCropTemplate(retVal);
            getCropStateOwner().restoreState(new Hashtable());
            refreshCropTemplates();  // propagates to combo box model
            setSelectedTemplate(null);
        }
    }

	/**
	 * Brings up a panel allowing the end user to provide a name for a template
	 * matching current crop state.
	 */
    public void performSaveCurrentTemplateAs()
    {
        MOMCNewCropTemplatePanel panel = getNewTemplatePanel();
        // The name field is cleared each time so a previous entry does not carry over.
        panel.getTemplateNameField().setText("");
        panel.setVisible(true);
    }
    
	/**
	 * Stores a crop template with the given name by updating the template
	 * model (invoking setSelectedTemplate() permits the newly created
	 * template to be visually shown in the combo box, and to be checked if
	 * the selected item later changes).
	 */
    public void storeNewTemplateWithName(String name)
    {
        // A null result from the model is passed on to setSelectedTemplate, which then shows
        // Custom.
        MOMCCropTemplate retVal = createNewTemplateWithName(name);
            
        if (retVal != null) {
            // The cache is refreshed first so the new template is already in the list when it
            // becomes the selected item.
            refreshCropTemplates();
            Hashtable state = new Hashtable();
            // The owner writes its current crop values into the fresh table, which is then saved
            // as the new template's state.
            getCropStateOwner().storeState(state);
        
            try {
                retVal.setCropState(state);
            }
            catch (BackingStoreException bse) {
                bse.printStackTrace();
                retVal = null;
            }
        }
        else {
            retVal = null;
        }
        // The box normally still shows the Save Template As item here, so the call passes its
        // check, selects the new template and reapplies the state just captured.
        setSelectedTemplate(retVal);    
    }
    
	/**
	 * Clears the combo box model's cached template list so that it is read
	 * again from the crop template model.
	 */
    public void refreshCropTemplates()
    {
        getComboBoxModel().clearCache();
    }
    
    /**
     * Presents the two command buttons, the separators, Custom and the templates as one flat list;
     * the template array is cached and reread from the crop template model only after clearCache.
     */
    private class TemplateComboBoxModel extends AbstractListModel implements ComboBoxModel
    {
        private AbstractButton[] _commands;
        private MOMCCropTemplateModel _model;
        private Object _selected;
        private JSeparator _separator;
        private MOMCCropTemplate[] _templates;

		public TemplateComboBoxModel(
			MOMCCropTemplateModel aModel,
			AbstractButton saveTemplateAsCommand,
			AbstractButton deleteTemplateCommand)
		{
            // This order fixes the positions: Save Template As at index 0 and Delete Template at
            // 1.
            _commands = new AbstractButton[]{saveTemplateAsCommand, deleteTemplateCommand};
			_model = aModel;
		}

        public void clearCache()
        {
            // The old size must be read before the cache is dropped, since getSize afterwards
            // reloads the templates. E.g. three templates give 8; after one is deleted the size is
            // 7, so index 7 is reported removed and 0 to 6 changed. Deleting the only template
            // also drops the second separator, shrinking 6 to 4 and removing indices 4 and 5.
            int prevSize = getSize();
            _templates = null;
            int curSize = getSize();

            if (prevSize > curSize) {
                fireIntervalRemoved(this, curSize, prevSize-1);
            }

            fireContentsChanged(this, 0, curSize-1);
        }
        
        public AbstractButton[] getCommands()
        {
            return _commands;
        }
        
        public int getCustomTemplateIndex()
        {
            // With two commands this is 3, the slot after the commands and the first separator.
            return (getCommands().length+1);
        }

        public int getFirstTemplateIndex()
        {
            // With two commands and two separators this gives 5. With no templates it gives 4,
            // which getElementAt never reaches because the size then stops at 4.
            return (getCommands().length + getSeparatorCount() + 1);
        }
        
        public int getFirstCommandIndex()
        {	return 0;	}

        public int getSeparatorCount()
        {
            // The separator above Custom is always counted; the second one, between Custom and the
            // templates, appears only when at least one template exists.
            int retVal = 1;
            if (getTemplates().length > 0) {
                retVal++;
            }
            return retVal;
        }
        
        public boolean isSeparatorIndex(int index)
        {
            boolean retVal = false;
            int count = getSeparatorCount();
            // With one separator only index 2 qualifies; with two, indices 2 and 4.
            if (count > 0) {
                if (count == 1) {
                    retVal = (index == (getCustomTemplateIndex() - 1));
                }
                else {
                    retVal = (index == (getCustomTemplateIndex() - 1)) ||
                             (index == (getFirstTemplateIndex() - 1));
                }
            }
            return retVal;
        }
        
        public JSeparator getSeparator()
        {
            if (_separator == null) {
                _separator = new JSeparator();
            }
            
            return _separator;
        }
        
        public MOMCCropTemplate[] getTemplates()
        {
            if (_templates == null) {
                _templates = _model.getCropTemplates();
            }
            return _templates;
        }
        
        /**
         * Returns the element at the following positions:
         *
         * 0  "Save Template As..."
         * 1  "Delete Template"
         * 2  separator
         * 3  "Custom"
         * 4  separator (only if there are templates)
         * 5+ Templates
         */
        public Object getElementAt(int index)
        {
            Object retVal = null;
            
            // Separators are tested first because index 2 also lies inside the command range below
            // and would otherwise index past the two-element command array.
            if (isSeparatorIndex(index)) {
                retVal = getSeparator();
            }
            else {
                int customTemplateIndex = getCustomTemplateIndex();
                
                if ((index >= getFirstCommandIndex()) &&
                    (index < customTemplateIndex)) {
                    retVal = getCommands()[index - getFirstCommandIndex()];
                }
                else if (index == customTemplateIndex) {
                    retVal = getCustomTemplateElement();
                }
                else {
                    // Any index past Custom is offset by the first template index, e.g. index 6
                    // with two separators is template 1.
                    retVal = getTemplates()[index - getFirstTemplateIndex()];
                }
            }
            return retVal;
        }

        public int getSize()
        {
            // The 1 counts the Custom entry. E.g. two commands, two separators and three templates
            // give 8; with no templates the size is 1 + 2 + 1 = 4.
            return 1 + getCommands().length + 
                   getSeparatorCount() + getTemplates().length;
        }
        
        public Object getSelectedItem()
        {
            return _selected;	
        }
        
        public void setSelectedItem(Object anItem)
        {
            _selected = anItem;
        }
	}

	/**
	 * Returns an action that stores a new template under the name entered in
	 * the naming panel, or beeps if the name is empty or already in use.
	 */
    protected Action getAcceptNewTemplateAction()
    {
        // Created once and shared by the OK button and the Enter key binding.
        if (_acceptNewTemplateAction == null) {
            _acceptNewTemplateAction = new AbstractAction() {
                public void actionPerformed(ActionEvent ae) {
                    String name = getNewTemplatePanel().getTemplateNameField().getText();
                    
                    // The duplicate test uses the model's case-insensitive name lookup, so
                    // 'Square' is refused when 'square' already exists.
                    if ((name == null) || (name.length() <= 0) || 
                        (getCropTemplateModel().getCropTemplateWithName(name) != null)) {
                        Toolkit.getDefaultToolkit().beep();
                        // Selecting the text lets the user type over the rejected name straight
                        // away.
                        getNewTemplatePanel().getTemplateNameField().selectAll();
                    }
                    else {
                        // The panel is hidden before the template is stored, and
                        // endSaveCurrentTemplateAs runs last, once the new selection is in place.
                        getNewTemplatePanel().setVisible(false);
                        storeNewTemplateWithName(name);
                        endSaveCurrentTemplateAs();
                    }
                }
                
            };
        }
        
        return _acceptNewTemplateAction;
    }
    
    /**
     * Returns an action that cancels the new-template naming panel.
     */
    protected Action getCancelNewTemplateAction()
    {
        if (_cancelNewTemplateAction == null) {
            // Shared by the close button, the cancel button and the Escape binding.
            _cancelNewTemplateAction = new AbstractAction() {
                public void actionPerformed(ActionEvent ae) {
                    getNewTemplatePanel().setVisible(false);
                    setSelectedTemplate(getSelectedTemplate());	
                    // We need to call set selected template
                    // to restore the combo box selected item to the actual selected item
                    endSaveCurrentTemplateAs();
                }
            };
        }
        
        return _cancelNewTemplateAction;
    }

	/**
	 * Returns the model managing the list of crop templates.
	 */
    protected TemplateComboBoxModel getComboBoxModel()
    {
        if (_model == null) {
            // The same command item instances returned by the getters go into the model, so the
            // popup listener's identity checks match what the box shows.
            _model = new TemplateComboBoxModel(
                                                getCropTemplateModel(), 
                                                getSaveTemplateAsItem(),
                                                getDeleteTemplateItem());
        }
        return _model;
    }
    
    /**
     * Returns the panel used to show the new crop template naming interface.
     */
    protected MOMCNewCropTemplatePanel getNewTemplatePanel()
    {
        if (_newTemplatePanel == null) {
            JComboBox cb = getComboBox();
            // Built on first use, given the combo box and its root pane, with its buttons and keys
            // wired to the shared accept and cancel actions.
            MOMCNewCropTemplatePanel panel = 
                new MOMCNewCropTemplatePanel(uiRealm(), cb.getRootPane(), cb);
            panel.getCloseButton().addActionListener(getCancelNewTemplateAction());
            panel.getCancelButton().addActionListener(getCancelNewTemplateAction());
            panel.getOkButton().addActionListener(getAcceptNewTemplateAction());
            // Translate ESC and ENTER to appropriate actions.
            final int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
            // These bindings fire while focus is anywhere inside the panel, such as in the name
            // text field.
            String command = "cancel";
            panel.getInputMap(mapType).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 
                command);
            panel.getActionMap().put(command, getCancelNewTemplateAction());
            command = "accept";
            panel.getInputMap(mapType).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
                command);
            panel.getActionMap().put(command, getAcceptNewTemplateAction());
            _newTemplatePanel = panel;
        }
        return _newTemplatePanel;
    }

    /**
     * Returns the object used to represent the 'Custom' element.
     */
    protected Object getCustomTemplateElement()
    {
        if (_customElement == null) {
            // Created once; its toString supplies the localized label that the default renderer
            // displays.
            _customElement = new _CustomElement(uiRealm());
        }
        return _customElement;
    }

    /**
     * Invoked when the template-save-as interaction is complete, whether
     * it was canceled or succeeded in saving a new template. 
     *
     * This stub implementation does nothing.
     */
    protected void endSaveCurrentTemplateAs() {}
	
	/**
	 * Returns true if the controller is changing from one template to another,
	 * and should therefore not process events generated as a consequence of
	 * template content updates.
	 */
	protected boolean isChangingTemplate()
	{
		return _isChangingTemplate;
	}

    /**
     * Restores the given state to the given object.
     */
    protected void restoreStateToCropOwner(
                                            Hashtable state, 
                                            MOMCCropDefinitionInterface owner)
    {
        owner.restoreState(state);
    }
    
    /**
	 * Sets the isChangingTemplate state flag.
	 */
	protected void setChangingTemplate(boolean flag)
	{
		_isChangingTemplate = flag;
	}


    /**
     * Sets the combo box managed by the receiver.
     */
    protected void setComboBox(JComboBox box)
    {
        // Detaches listener, model and renderer from the previous box before taking the new one;
        // the new box's existing renderer is wrapped so it still draws the plain items. Passing
        // the same box again does nothing.
        if (box != _comboBox) {
            if (_comboBox != null) {
                _comboBox.removeActionListener(_comboBoxListener);
                _comboBox.setModel(null);
                _comboBox.setRenderer(null);
                _renderer = null;
            }
            _comboBox = box;
            if (box != null) {
                _renderer = new _CellRenderer(box.getRenderer());
                box.setRenderer(_renderer);
                box.setModel(getComboBoxModel());
                box.addActionListener(_comboBoxListener);
            }
        }
    }
    
    /**
     * Sets the object through which controller accesses crop template state.
     */
    protected void setCropStateOwner(MOMCCropDefinitionInterface anOwner)
    {
        // Moves the shared state listener from the old owner to the new one, so only the current
        // owner's adjustments reach the controller.
        if (anOwner != _cropStateOwner) {
            if (_cropStateOwner != null) {
                _cropStateOwner.removePropertyChangeListener(
                    _cropStateListener);
            }
            _cropStateOwner = anOwner;
            if (anOwner != null) {
                anOwner.addPropertyChangeListener(
                    _cropStateListener);
            }
        }
    }

	/**
	 * Wraps the box's original renderer: separators are returned as the cell itself, command
	 * buttons are drawn as their text and greyed when disabled, and Custom appears in italics.
	 */
	private class _CellRenderer implements ListCellRenderer
	{
        private ListCellRenderer _defaultRenderer;
        private Font _italicFont;
        private Font _standardFont;
		public _CellRenderer(ListCellRenderer defaultRenderer)
		{	_defaultRenderer = defaultRenderer;	}

        public Component getListCellRendererComponent(
                                                        JList list, 
                                                        Object value, 
                                                        int index, 
                                                        boolean isSelected, 
                                                        boolean cellHasFocus)
        {
            Component retVal;
            
            if (JSeparator.class.isInstance(value)) {
                retVal = (JSeparator)value;
            }
            else {
                boolean enabled = true;
                
                if (AbstractButton.class.isInstance(value)) {
                    AbstractButton b = (AbstractButton)value;
                    value = b.getText();
                    enabled = b.isEnabled();
                    // A disabled command never shows as highlighted, even when the pointer is over
                    // it.
                    isSelected = isSelected && enabled;
                }
                
                retVal = _defaultRenderer.getListCellRendererComponent(
                                            list, value, index, isSelected, cellHasFocus);

                // Remember the standard font
                if (_standardFont == null) {
                    // The first rendered component's font is taken as the plain font, with the box
                    // font as fallback when the renderer gives none.
                    _standardFont = retVal.getFont();
                    
                    if (_standardFont == null) {
                        _standardFont = getComboBox().getFont();
                    }
                }
                            
                // The font is set on every call because the wrapped renderer may reuse one
                // component, so an italic font set for Custom would otherwise stick to the
                // following rows.
                Font font = _standardFont;
                if (_CustomElement.class.isInstance(value)) {
                    if ((_italicFont == null) && (_standardFont != null)) {
                        // The italic variant is derived once from the plain font and cached.
                        _italicFont = _standardFont.deriveFont(Font.ITALIC);
                    }
                    
                    font = _italicFont;
                }
                
                retVal.setFont(font);		
                retVal.setEnabled(enabled);
            }
            
            return retVal;
        }
	}
    
    private class _ComboBoxActionListener implements ActionListener
    {
		public void actionPerformed(ActionEvent ae)
		{
		    JComboBox cb = (JComboBox)ae.getSource();
		    Object selected = cb.getSelectedItem();

            // A command button picked from the list is turned into a click, which reaches
            // _PopupItemActionListener; disabled commands are ignored.
            if (selected != null) {
                if (AbstractButton.class.isInstance(selected)) {
                    if (((AbstractButton)selected).isEnabled()) {
                        ((AbstractButton)selected).doClick();
                    }
                }
				else if (MOMCCropTemplate.class.isInstance(selected)) {
                    cropTemplateSelected((MOMCCropTemplate)selected);
				}
				else if (_CustomElement.class.isInstance(selected)) {
					customTemplateSelected();
				}
			}
		}
	}
    	
	private class _CropStateListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent pe)
		{
			// Ignored while a template is being applied; otherwise a true 'adjustedTemplate'
			// change from the owner makes the box show Custom.
			if (!isChangingTemplate()) {
				String propName = pe.getPropertyName();
                
				if (("adjustedTemplate".equals(propName)) &&
					(Boolean.TRUE.equals(pe.getNewValue()))) {
					setSelectedTemplate(null);
				}
			}
		}
	}

	/**
	 * This class provides the representation for the 'Custom' element in the
	 * list of template names.
	 */
    private static class _CustomElement extends MOUIRealmOwner
    {
        public _CustomElement(MOUIRealm uiRealm)
        {
            super(uiRealm);
        }
        
        /**
         * This name is the key handed to the localizer by toString.
         */
        public String getName()
        {	return "Custom";	}
        
        public String toString()
        {
            return uiRealm().localizer().localize(this, getName());
        }
    }
    
	private class _PopupItemActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
        {
            Object source = ae.getSource();
			// Sources are matched by reference against the cached command items.
			if (source == getDeleteTemplateItem()) {
                performDeleteCurrentTemplate();
            }
			else if (source == getSaveTemplateAsItem()) {
                performSaveCurrentTemplateAs();
            }
        }
	}
	
	private void _init(
                        MOMCCropTemplateModel templateModel, 
				        JComboBox comboBox,
				        MOMCCropDefinitionInterface stateOwner)
	{
		// Listeners are created before setComboBox and setCropStateOwner, which register them on
		// the box and on the owner.
		_actionListener = new _PopupItemActionListener();
		_comboBoxListener = new _ComboBoxActionListener();
		_cropStateListener = new _CropStateListener();
		_templateModel = templateModel;
        setComboBox(comboBox);
		setCropStateOwner(stateOwner);
	}
}

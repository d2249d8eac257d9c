/*
 * Presents a taxonomy form panel as a sheet over the key-phrase picker's window and reports
 * whether the user accepted or cancelled it. The panel's OK and Cancel buttons run doOk and
 * doCancel, which hide the sheet and then tell the callback given to showFormPanel. While the
 * sheet is shown, each auto-complete controller created for a form field gets the picker
 * controller's data source. Hiding the sheet sets that data source back to null.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.views.MOSheetController;
import com.dalnefen.views.keyphrase.MOKeyPhraseAutoCompleteController;
import com.dalnefen.views.keyphrase.MOKeyPhraseDataSourceInterface;
import com.dalnefen.views.keyphrase.MOKeyPhrasePickerController;
import com.dalnefen.views.keyphrase.MOKeyPhrasePickerPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JRootPane;
import javax.swing.text.JTextComponent;

public class MOMCTaxonomyFormController extends MOUIRealmOwner {

    public interface FormCallbackInterface {

        public void formDataWasAccepted(MOMCTaxonomyFormController formController);

        public void formDataWasRejected(MOMCTaxonomyFormController formController);

    }

    public MOMCTaxonomyFormController(MOUIRealm uiRealm,
                                           MOKeyPhrasePickerController pickerController,
                                           MOMCTaxonomyFormPanel formPanel) {
        super(uiRealm);
        _init(pickerController, formPanel);
    }

    public MOKeyPhrasePickerController getPickerController() {
        return (_pickerController);
    }

    public MOKeyPhrasePickerPanel getPickerPanel() {
        return (getPickerController().getPickerPanel());
    }

    public MOMCTaxonomyFormPanel getFormPanel() {
        return (_formPanel);
    }

    /**
     * The callback is stored before the try block, so it stays set even when showing fails. Any
     * exception is printed and turned into a false result, with the sheet not presented. The
     * panel's width is set just before it is presented.
     */
    public boolean showFormPanel(FormCallbackInterface callback) {
        _callback = callback;
        try {
            MOKeyPhraseDataSourceInterface dataSource = getDataSource();
            for (Iterator fieldsIter = _autoCompleteControllersByField.keySet().iterator(); fieldsIter.hasNext();) {
                MOKeyPhraseAutoCompleteController controller = (MOKeyPhraseAutoCompleteController) _autoCompleteControllersByField.get(fieldsIter.next());
                if (controller != null) {
                    controller.setDataSource(dataSource);
                }
            }
            getSheetController().presentSheet(prepareFormPanelForDisplay(getFormPanel()));
            return (true);
        } catch (Exception e) {
            e.printStackTrace();
            return (false);
        }
    }

    /**
     * Clearing each controller's data source means auto-completion gets no data between showings,
     * until showFormPanel supplies the data source again.
     */
    public void hideFormPanel() {
        getSheetController().hideSheet();
        for (Iterator fieldsIter = _autoCompleteControllersByField.keySet().iterator(); fieldsIter.hasNext();) {
            MOKeyPhraseAutoCompleteController controller = (MOKeyPhraseAutoCompleteController) _autoCompleteControllersByField.get(fieldsIter.next());
            if (controller != null) {
                controller.setDataSource(null);
            }
        }
    }

    /**
     * The sheet is hidden before the callback runs, so the callback sees the form already closed;
     * a null callback only hides it.
     */
    protected void doCancel() {
        hideFormPanel();
        if (_callback != null) {
            _callback.formDataWasRejected(this);
        }
    }

    protected void doOk() {
        hideFormPanel();
        if (_callback != null) {
            _callback.formDataWasAccepted(this);
        }
    }

    /**
     * Controllers are created lazily, one per field and keyed by the field in the map, so repeated
     * calls for the same field return the same instance. Only controllers made here are wired to
     * the data source by showFormPanel and hideFormPanel.
     */
    protected MOKeyPhraseAutoCompleteController getAutoCompleteControllerForField(JTextComponent field) {
        MOKeyPhraseAutoCompleteController controller = (MOKeyPhraseAutoCompleteController) _autoCompleteControllersByField.get(field);
        if (controller == null) {
            controller = new MOKeyPhraseAutoCompleteController(field);
            _autoCompleteControllersByField.put(field, controller);
        }

        return (controller);
    }

    protected MOKeyPhraseDataSourceInterface getDataSource() {
        return (getPickerController().getDataSource());
    }

    /**
     * Built on first use from the picker panel's root pane at that moment; later calls reuse it,
     * even if that root pane changes.
     */
    protected MOSheetController getSheetController() {
        if (_sheetController == null) {
            _sheetController = new MOSheetController(uiRealm(), getPickerPanel().getRootPane());
        }
        return (_sheetController);
    }

    /**
     * The panel is made 30 pixels narrower than the root pane: a 400-wide root pane gives a
     * preferred width of 370. Setting the preferred size explicitly also switches off the panel's
     * 290 minimum width. With no root pane, the size is left as it is.
     */
    protected MOMCTaxonomyFormPanel prepareFormPanelForDisplay(MOMCTaxonomyFormPanel panel) {
        JRootPane rootPane = getSheetController().rootPane();

        if (rootPane != null) {
            Dimension rootSize = rootPane.getSize();
            Dimension prefSize = panel.getPreferredSize();
            int targetWidth = rootSize.width - 30;
            if (prefSize.width != targetWidth) {
                prefSize.width = targetWidth;
                panel.setPreferredSize(prefSize);
            }
        }
        return (panel);
    }

    /**
     * Listeners are moved from the old panel to the new one, so only the current panel's buttons
     * reach doOk and doCancel. Skipping the same panel keeps the listeners from being added twice,
     * which would fire each action twice per click.
     */
    protected void setFormPanel(MOMCTaxonomyFormPanel panel) {
        if (panel != _formPanel) {
            if (_formPanel != null) {
                _formPanel.getCancelButton().removeActionListener(_cancelAction);
                _formPanel.getOkButton().removeActionListener(_okAction);
            }

            _formPanel = panel;

            if (panel != null) {
                panel.getCancelButton().addActionListener(_cancelAction);
                panel.getOkButton().addActionListener(_okAction);
            }
        }
    }

    /**
     * The two actions are created before setFormPanel, so the listeners it adds to the buttons are
     * these live instances.
     */
    private void _init(MOKeyPhrasePickerController pickerController, 
                       MOMCTaxonomyFormPanel formPanel) {
        _okAction = new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                MOMCTaxonomyFormController.this.doOk();
            }
        };
        _cancelAction = new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                MOMCTaxonomyFormController.this.doCancel();
            }
        };
        _pickerController = pickerController;
        setFormPanel(formPanel);
    }


    private AbstractAction _cancelAction;
    private HashMap _autoCompleteControllersByField = new HashMap();
    private FormCallbackInterface _callback;
    private MOMCTaxonomyFormPanel _formPanel;
    private AbstractAction _okAction;
    private MOKeyPhrasePickerController _pickerController;
    private MOSheetController _sheetController;
}

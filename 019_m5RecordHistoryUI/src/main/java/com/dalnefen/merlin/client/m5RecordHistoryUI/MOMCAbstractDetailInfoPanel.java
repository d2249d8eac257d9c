package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOTextComponentGroupPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * <p>
 * This class represents the abstract parent of detail info panels.
 * </p>
 *
 */
public abstract class MOMCAbstractDetailInfoPanel extends JPanel {
    private MOUIRealm _realm;
    private JScrollPane _fieldsPanel;

    /**
     * <p>
     * C'tor. Passes in the UI realm
     * </p>
     *
     * @param uiRealm
     */
    public MOMCAbstractDetailInfoPanel(MOUIRealm uiRealm) {
	// Called from the constructor, so _init runs before subclass fields are initialized.
	this._init(uiRealm);
    }

    /**
     * <p>
     * My app UI realm instance. This is assigned in the _init method.
     * </p>
     *
     * @return MOUIRealm object.
     */
    public MOUIRealm uiRealm() {
	return this._realm;
    }

    /**
     * <p>
     * Returns the fully configured title panel associated with this pane. This panel is added to the NORTH region of
     * my layout manager.
     * </p>
     *
     * @return JComponent object.
     */
    public abstract JComponent getTitlePanel();

    /**
     * <p>
     * Returns the scroll pane that contains the fields to present. This scroll pane is added to the CENTER region of
     * my layout manager.
     * </p>
     *
     * @return JScrollPane object or null if none has been set.
     */
    public JScrollPane getScrollPaneForFields() {
	return this._fieldsPanel;
    }

    /**
     * <p>
     * Sets the fully configured scroll pane associated with this instance. Any previously set pane is removed from my
     * content and the new pane, if not null, is added to it.
     * </p>
     *
     * @param pane
     *            the configured pane
     */
    public void setScrollPaneForFields(JScrollPane pane) {
	// Identity check: setting the same pane again skips removal and relayout.
	if (pane != this._fieldsPanel) {
	    if (this._fieldsPanel != null) {
		this.remove(this._fieldsPanel);
	    }

	    this._fieldsPanel = pane;

	    if (pane != null) {
		this.add(pane, BorderLayout.CENTER);
	    }

	    // Cause the relayout...
	    this.invalidate();
	    // revalidate is needed so the BorderLayout lays out again after the CENTER child is
	    // swapped.
	    this.revalidate();
	}
    }

    /**
     * <p>
     * Helper method that returns the MOTextComponentGroupPanel instance configured in the scroll pane returned by the
     * getScrollPaneForFields() method.
     * </p>
     * <p>
     * If there is no scroll pane or the scroll pane's viewport component is not a text component group panel instance,
     * we return null.
     * </p>
     *
     * @return MOTextComponentGroupPanel object or null.
     */
    public MOTextComponentGroupPanel getTextComponentGroupPanel() {
	MOTextComponentGroupPanel retVal = null;
	JScrollPane sPane = this.getScrollPaneForFields();

	if (sPane != null) {
	    Component view = sPane.getViewport().getView();

	    // isInstance is false for a null view, so an empty viewport returns null.
	    if (MOTextComponentGroupPanel.class.isInstance(view)) {
		retVal = (MOTextComponentGroupPanel) view;
	    }
	}

	return retVal;
    }

    /*
     =========================================================================
      PRIVATE METHODS
     =========================================================================
     */
    /**
     * <p>
     * My class-specific private initializer method.
     * </p>
     */
    private void _init(MOUIRealm uiRealm) {
	// Initialize my realm instance...
	this._realm = uiRealm;

	// Basic configuration...
	this.setFocusable(false);
	this.setBackground(null);
	this.setOpaque(false);
	this.setLayout(new BorderLayout());
	// getTitlePanel is abstract and is called here during construction, before subclass field
	// initializers run; an override that reads its own fields sees them unset.
	this.add(this.getTitlePanel(), BorderLayout.NORTH);
    }


}

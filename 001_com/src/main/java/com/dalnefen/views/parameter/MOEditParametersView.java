package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOComponentPropertiesConstants;
import com.dalnefen.views.MOHeaderFooterView;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;

/**
 * Component which creates an "edit parameters" interface.
 * <p>
 * This is a subclass of MOHeaderFooterView, with contents being provided
 * by your MOEditableParameterForm. To change the style attributes for the
 * header/footer title components, see {@link MOHeaderFooterView}.
 */

public class MOEditParametersView
  extends MOHeaderFooterView
  implements MOComponentPropertiesConstants {

  //
  //  Class Initialization
  //

  /**
   * Standard constructor: initializes a parameter picker view within
   * the specified UI realm.
   */

  public MOEditParametersView(MOUIRealm uiRealm) {
    super();
    _init(uiRealm);
  }

  //
  //  Protocol
  //

  /**
   * Returns the UI realm within which this object was created.
   */

  public MOUIRealm uiRealm() {
    return _uiRealm;
  }

  /**
   * Returns the parameter form. You can use this to get the
   * parameter model.
   */
  
  public MOEditableParameterForm getEditableParameterForm() {
    if (_editableParamForm == null) {
      _editableParamForm = new MOEditableParameterForm(uiRealm());
      _editableParamForm.addPropertyChangeListener(
          new _EditableParameterFormPropertyChangeListener());
    }
    return _editableParamForm;
  }
  
  /**
   * Returns an embedded JScrollPane, pre-configured for your
   * MOEditableParameterForm. This is added to this object by default;
   * if you don't want scrollbars, you can remove this JScrollPane
   * and add your own.
   */
  
  public JScrollPane getScrollableParameterForm() {
    // Created once. Later calls return the same pane, which is added to this view by
    // addDefaultComponents.
    if (_scrollPane == null) {
      _scrollPane = new JScrollPane(
          getEditableParameterForm());
      _scrollPane.setVerticalScrollBarPolicy(
          _scrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

      // Nulling colors, border and font lets these values fall back to what the parent and the
      // look-and-feel supply, rather than the shared "scrollpane" style.
      _scrollPane.getViewport().setForeground(null);
      _scrollPane.getViewport().setBackground(null);

      try {
        MOStyleInterface style;

        style
            = MOStyleManager.sharedStyleManager().getStyleForPath(
            "scrollpane");
        // Detached from the shared style so that style no longer manages this pane's appearance.
        style.removeComponent(_scrollPane);
      } catch (MOStyleException se) {
        se.printStackTrace();
      }

      _scrollPane.setBorder(null);
      _scrollPane.setBackground(null);
      _scrollPane.setForeground(null);
      _scrollPane.setFont(null);
    }
    return _scrollPane;
  }

  /**
   * Uses the width set through <code>setPreferredSize()</code>, if any,
   * in place of the computed preferred width.
   */
  public Dimension getPreferredSize() {
    Dimension              prefSize;
    prefSize = super.getPreferredSize();
    if (_preferredSize != null) {
      // Only the width is overridden; the height always comes from the content, so the sheet can
      // grow to fit the parameters.
      prefSize.width = _preferredSize.width;
    }
    return prefSize;
  }

  /**
   * If you set this to a non-null value, this overrides any preferred size
   * you can get from your content areas, but only in the width component.
   */

  public void setPreferredSize(Dimension prefSize) {
    // Skips redundant events when the same size is set again. When no override is stored, a call
    // always fires, even with null.
    if (_preferredSize == null || !_preferredSize.equals(prefSize)) {
      // Read before the field changes, so the event carries the width in effect beforehand.
      Dimension              oldSize = getPreferredSize();
      if (prefSize != null) {
        // A copy is stored, so later changes to the caller's Dimension have no effect here.
        _preferredSize = new Dimension(prefSize);
      } else {
        _preferredSize = null;
      }
      // MOEditParametersSheetController listens for this event to resize its sheet.
      firePropertyChange("preferredSize", oldSize, prefSize);
    }
  }

  /**
   * Request to grab focus. This will pass focus on to the added editable
   * parameter form panel.
   */

  public void requestFocus() {
    Component          child;
    child = getEditableParameterForm();
    if (child != null) {
      child.requestFocus();
    } else {
      super.requestFocus();
    }
  }

  //
  //  Subclass Protocol
  //

  /**
   * Override to add this object's default components.
   */

  protected void addDefaultComponents() {
    add(getScrollableParameterForm());
  }

  /**
   * Override to configure visual appearance.
   */

  protected void configureStyle() {
    try {
      MOStyleInterface style;
      style = MOStyleManager.sharedStyleManager().getStyleForPath(
          "list.control");
      style.addComponent(getEditableParameterForm());
    } catch (MOStyleException se) {
      se.printStackTrace();
    }
  }

  //
  //  Private Methods
  //

  private void _init(MOUIRealm uiRealm) {
    _uiRealm = uiRealm;


    // Components are added before styling, because configureStyle registers the form that the
    // scroll pane wraps.
    addDefaultComponents();
    configureStyle();
  }

  private MOUIRealm _uiRealm;
  private Dimension _preferredSize;
  private JScrollPane _scrollPane;
  private MOEditableParameterForm _editableParamForm;

  //
  //  Inner Classes
  //

  private class _EditableParameterFormPropertyChangeListener
    implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent pe) {
      String         propName;
      propName = pe.getPropertyName();
      if (propName.equalsIgnoreCase("preferredSize")) {
        Dimension          prefSize = getPreferredSize();
        // A null old value is passed so the event is never suppressed as unchanged. Form size
        // changes are reported as this view's preferred size, which includes any width override.
        firePropertyChange("preferredSize", null, prefSize);
      }
    }
  }
}

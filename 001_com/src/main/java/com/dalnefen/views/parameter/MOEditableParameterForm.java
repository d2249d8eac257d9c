package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOAutoCompleteComboBox;
import com.dalnefen.views.MOComponentPropertiesConstants;
import com.dalnefen.views.MOIconButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Displays a list of editable parameters that are backed by a
 * {@link com.dalnefen.views.parameter.MOEditableParameterModelInterface
 * MOEditableParameterModelInterface}.
 * <p>
 * If you need to change how the display works, for example if you want the
 * parameter names to be below the editors, you will need to overload various
 * methods.  Of particular note are:
 * <ul>
 * <li><code>addLayoutData()</code>
 * <li><code>depopulate()</code>
 * <li><code>getLayoutDataForFirstRow()</code>
 * <li><code>getLayoutDataForRow()</code>
 * <li><code>getLayoutDataForView()</code>
 * <li><code>getMinimumRowHeight()</code>
 * <li><code>insertEditableParameterViewAtRow()</code>
 * <li><code>LayoutDataForRow</code>
 * <li><code>populateFromModel()</code>
 * <li><code>removeEditableParameterViewAtRow()</code>
 * <li><code>removeLayoutData()</code>
 * </ul>
 */
public class MOEditableParameterForm extends JPanel
    implements MOComponentPropertiesConstants, Scrollable {
  /**
   * Bound property name for when the location of the object changed.
   */
  public static final String LOCATION_PROP = "location";

  /**
   * Bound property name for when the size of the object changed.
   */
  public static final String SIZE_PROP = "size";

  /**
   * The number of columns displayed in the form.
   */
  private static final int NUM_COLS                   = 5;

  /**
   * The column position for where the parameter selector will be located.
   */
  private static final int PARAM_SELECTOR_COL         = 0;

  /**
   * The column position for where the value qualifier will be located.
   */
  private static final int VALUE_QUALIFIER_COL        = 1;

  /**
   * The column position for where the value editor will be located.
   */
  private static final int VALUE_EDITOR_COL           = 2;

  /**
   * The column position for where the "remove" button will be located.
   */
  private static final int REMOVE_BUTTON_COL          = 3;

  /**
   * The column position for where the "add" button will be located.
   */
  private static final int ADD_BUTTON_COL             = 4;

  /**
   * The model that maintains the data.
   */
  private MOEditableParameterModelInterface          _editableParameterModel;

  /**
   * Saves the focus owner so that it can be restored after the
   * components are re-arranged.
   */
  private Component                                  _focusOwner;

  /**
   * Minimum acceptable row height.
   */
  private int                                        _minRowHeight;

  /**
   * Listens to the model for things that are of interest such as
   * the insertion of a new view.
   */
  private _ModelListener                             _modelListener;

  /**
   * Contains the instances of the LayoutDataForRow objects, one for each
   * row in the form.
   */
  private List<LayoutDataForRow>                     _rowList = new LinkedList<LayoutDataForRow>();

  /**
   * The UI realm.
   */
  private MOUIRealm                                  _uiRealm;

  /**
   * Provides notifications of interest from the views.
   */
  private _ViewPropertyChangeListener                _viewPropListener;

  /**
   * Creates a new parameters form.
   *
   * @param uiRealm The UI realm.
   */
  public MOEditableParameterForm(MOUIRealm uiRealm) {
    super();
    _init(uiRealm);
  }

  /**
   * Accessor for the UI realm instance variable.
   *
   * @return Returns the UI realm.
   */
  public MOUIRealm uiRealm()
  {
    return _uiRealm;
  }

  /**
   * An inner class that is used to listen to events from the
   * MOEditableParameterViews.
   */
  private class _ViewPropertyChangeListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent pe)
    {
      String propName = pe.getPropertyName();

      if (
          // Was the parameter selector, value qualifier or editor replaced with
          // a different component?
          propName.equals("selectedParameterView") ||
          propName.equals("valueQualifierView") ||
          propName.equals("valueEditorView"))
      {
        MOEditableParameterViewInterface view;
        view = (MOEditableParameterViewInterface) pe.getSource();

        // Since one of the components was replaced, the display needs to be adjusted
        // accordingly.
        updateDisplayForRow(view);
        // Replacing a component can change the form's size, so listeners such as a scroll pane are
        // told.
        firePreferredSizeChange();
      }
      else if (propName.equals("selectedParameter"))
      {
        // Was there a new parameter specified for the parameter selector?
        MOEditableParameterViewInterface view;
        view = (MOEditableParameterViewInterface) pe.getSource();

        LayoutDataForRow layoutData = getLayoutDataForView(view);

        if (layoutData != null)
        {
          // A different parameter means that the value qualifier field might
          // change as well.  Therefore this should be a bit to the right.
          SwingUtilities.invokeLater(
              new Runnable()
              {
                public void run()
                {
                  layoutData.requestFocusFromColumn(VALUE_QUALIFIER_COL);
                }
              }
          );
        }
      }
      else if (propName.equals("selectedValueQualifier"))
      {
        // Was there a new value qualifier specified?
        MOEditableParameterViewInterface view;
        view = (MOEditableParameterViewInterface) pe.getSource();

        LayoutDataForRow layoutData = getLayoutDataForView(view);

        if (layoutData != null)
        {
          SwingUtilities.invokeLater(
              new Runnable()
              {
                public void run()
                {
                  // Either the value or an error field is next to the
                  // qualifier.
                  layoutData.reverseRequestFocusFromColumn(VALUE_EDITOR_COL);
                }
              }
          );
        }
      }
      else if (propName.equals("preferredSize"))
      {
        // Has the calculation of the size changed for the view?  That can
        // happen when one of the components or sub-components change as well.
        MOEditableParameterViewInterface view;
        view = (MOEditableParameterViewInterface) pe.getSource();

        LayoutDataForRow layoutData = getLayoutDataForView(view);

        if (layoutData != null)
        {
          // Cached sizes in the row are cleared before the new preferred size is computed and sent
          // out.
          layoutData.invalidate();
          firePreferredSizeChange();
          revalidate();
        }
      }
    }
  }

  /**
   * A class that listens for changes to the model that contains the EditableParameterViews.
   */
  private class _ModelListener
      implements MOEditableParameterModelListenerInterface
  {
    /**
     * Invoked when a new editable parameter view is inserted into a model.
     *
     * @param event The event that describes the change.
     */
    public void editableParameterViewWasInserted(MOEditableParameterModelEvent event)
    {
      // Moving components can drop the keyboard focus, so the owner is saved before the grid
      // changes and restored afterwards.
      saveCurrentFocusOwner();
      MOEditableParameterViewInterface view;
      view = event.getEditableParameterView();

      insertEditableParameterViewAtRow(view,
                                       event.getRow(),
                                       event.getModel().isRequiredView(view));
      firePreferredSizeChange();
      restoreCurrentFocusOwner();
    }

    /**
     * Invoked when a new editable parameter view is removed from a model.
     *
     * @param event The event that describes the change.
     */
    public void editableParameterViewWasRemoved(MOEditableParameterModelEvent event)
    {
      saveCurrentFocusOwner();
      removeEditableParameterViewAtRow(event.getRow());
      firePreferredSizeChange();
      restoreCurrentFocusOwner();
    }

    /**
     * Invoked when new editable parameter views are set for a model.
     *
     * @param event The event that describes the change.
     */
    public void editableParameterViewsWereReplaced(MOEditableParameterModelEvent event)
    {
      // Replacing every view rebuilds the form from scratch instead of shifting rows.
      depopulate();
      populateFromModel(getEditableParameterModel());
      firePreferredSizeChange();
    }
  }

  /**
   * Inner class that manages the layout of the components for a row.  This
   * simplifies the use of GridBagLayout constraints which would be tricky to
   * calculate otherwise, plus this also keeps track of the row's buttons and
   * whether the row may be removed or followed by a new row.
   */
  protected class LayoutDataForRow
  {
    /**
     * Minimum size type used for components that are added to the panel
     * under management.
     */
    private static final int MIN_SIZE_TYPE    = 0;

    /**
     * Preferred size type used for components that are added to the panel
     * under management.
     */
    private static final int PREF_SIZE_TYPE   = 2;

    /**
     * An array that holds references to the components for each column.
     */
    private JComponent[]     _addedComponents;

    /**
     * Holds onto the "add" button.
     */
    private MOIconButton     _addButton;

    /**
     * Specifies whether a view may be added after the current row.
     */
    private boolean          _canAddAfter;

    /**
     * Specifies whether this row may be removed.
     */
    private boolean          _canBeRemoved;

    /**
     * Holds onto the layout constraints for the various columns.
     */
    private Object[]         _constraints;

    /**
     * Holds onto the "remove" button.
     */
    private MOIconButton     _removeButton;

    /**
     * The row that this instance is responsible for.
     */
    private int              _row;

    /**
     * The view that is being managed.
     */
    private MOEditableParameterViewInterface _view;


    /**
     * Creates a new layout data object.
     *
     * @param view The actual editable parameter view that will have to be managed/arranged.
     * @param row The row that this instance will manage.
     * @param canAddAfter Whether the row can have an entry added after.
     * @param canBeRemoved Whether this row can be removed.
     */
    public LayoutDataForRow(MOEditableParameterViewInterface view,
                            int row,
                            boolean canAddAfter,
                            boolean canBeRemoved)
    {
      _view            = view;
      _addedComponents = new JComponent[NUM_COLS];
      _constraints     = new Object[NUM_COLS];
      _row             = row;
      _canAddAfter     = canAddAfter;
      _canBeRemoved    = canBeRemoved;
    }

    /**
     * Accessor for the EditableParameterViewInterface instance this manages the layout for.
     */
    public MOEditableParameterViewInterface getEditableParameterView()
    {
      return _view;
    }

    /**
     * Accessor for the row.
     */
    public int getRow()
    {
      return _row;
    }

    /**
     * Accessor for the row.
     */
    public void setRow(int row)
    {
      if (row != _row)
      {
        _row         = row;
        // Invalidate the constraints.
        _constraints = new Object[NUM_COLS];
      }
    }

    /**
     * Returns whether the row can be removed.
     *
     * @return true if it is allowed to be removed and false otherwise.
     */
    public boolean canBeRemoved()
    {
      // Row 0 can never be removed, whatever flag was passed in, so the form always keeps at least
      // one row.
      return ((getRow() != 0) && _canBeRemoved);
    }

    /**
     * Returns whether the specified component matches one that is
     * already being managed.
     *
     * @param comp Component to match on.
     *
     * @return true if the component is already managed.
     */
    public boolean contains(Component comp)
    {
      boolean  retVal = false;

      for (int i = 0; i < _addedComponents.length; i++)
      {
        if (_addedComponents[i] == comp)
        {
          retVal = true;
          break;
        }
      }

      return retVal;
    }

    /**
     * Adds the managed components to the specified container.
     *
     * @param parent The container to add the components to.
     */
    public void addToContainer(Container parent)
    {
      MOEditableParameterViewInterface  view;

      view = getEditableParameterView();

      _addViewTo(view.getSelectedParameterView(), parent, PARAM_SELECTOR_COL);
      _addViewTo(view.getValueQualifierView(), parent, VALUE_QUALIFIER_COL);

      JComponent  editor;

      editor = view.getValueEditorView();

      // An empty editor column still gets a placeholder so the grid columns stay aligned across
      // rows.
      if (editor == null) {
        editor = _createPlaceholder();
      }

      _addViewTo(editor, parent, VALUE_EDITOR_COL);

      // Rows without a button get a placeholder the size of the remove button, which keeps the
      // column widths steady.
      if (canBeRemoved()) {
        _addViewTo(getRemoveButton(), parent, REMOVE_BUTTON_COL);
      }
      else {
        _addViewTo(_createPlaceholder(), parent, REMOVE_BUTTON_COL);
      }

      if (_canAddAfter) {
        _addViewTo(getAddButton(), parent, ADD_BUTTON_COL);
      }
      else {
        _addViewTo(_createPlaceholder(), parent, ADD_BUTTON_COL);
      }
    }

    /**
     * Removes the managed components from the specified container.
     *
     * @param parent The container to remove the components from.
     */
    public void removeFromContainer(Container parent)
    {
      // The return value is ignored here; the removal below uses the components recorded when they
      // were added.
      getEditableParameterView();

      // Remove the components that were actually added.
      _removeViewFrom(_addedComponents[PARAM_SELECTOR_COL], parent);
      _removeViewFrom(_addedComponents[VALUE_QUALIFIER_COL], parent);
      _removeViewFrom(_addedComponents[VALUE_EDITOR_COL], parent);
      _removeViewFrom(_addedComponents[REMOVE_BUTTON_COL], parent);
      _removeViewFrom(_addedComponents[ADD_BUTTON_COL], parent);

      // A button is removed whenever it exists, even if a placeholder took its column. Removing a
      // component that is not in the container has no effect.
      if (_removeButton != null) {
        _removeViewFrom(_removeButton, parent);
      }

      if (_addButton != null) {
        _removeViewFrom(_addButton, parent);
      }
    }

    /**
     * Accessor for the button used to add entries within the row.  It is created lazily.
     *
     * @return The add button.
     */
    public AbstractButton getAddButton()
    {
      if (_addButton == null)
      {
        _addButton = new MOIconButton();
        _addButton.loadIconsForResourcePrefixAndType("PlusButton", "png",
                                                     (MOEditableParameterForm.iconButtonClass == null) ?
                                                     MOEditableParameterForm.iconButtonClass = MOEditableParameterForm.classForName("com.dalnefen.views.MOIconButton") :
                                                     MOEditableParameterForm.iconButtonClass);
        _addButton.addActionListener(
            new AbstractAction()
            {
              public void actionPerformed(ActionEvent ae)
              {
                // Add a new row at the position after the current row.
                MOEditableParameterForm.this.newParameterAtRow(getRow() + 1);
              }
            });
      }

      return _addButton;
    }

    /**
     * Accessor for the button used to remove entries within the row.  It is created lazily.
     *
     * @return The remove button.
     */
    public AbstractButton getRemoveButton()
    {
      if (_removeButton == null)
      {
        _removeButton = new MOIconButton();
        _removeButton.loadIconsForResourcePrefixAndType("MinusButton", "png",
                                                        (MOEditableParameterForm.iconButtonClass == null) ?
                                                        MOEditableParameterForm.iconButtonClass = MOEditableParameterForm.classForName("com.dalnefen.views.MOIconButton") :
                                                        MOEditableParameterForm.iconButtonClass);
        _removeButton.addActionListener(
            new AbstractAction()
            {
              public void actionPerformed(ActionEvent ae)
              {
                // Remove by view rather than by row number because rows
                // may have been re-arranged.
                MOEditableParameterForm.this.deleteParameterRow(getEditableParameterView());
              }
            });
      }

      return _removeButton;
    }

    /**
     * Returns the layout constraints that should be used for the parameter selection.
     *
     * @return The layout constraints that should be used for the component.
     */
    public Object getSelectedParameterConstraints()
    {
      return _constraintsForColumn(PARAM_SELECTOR_COL);
    }

    /**
     * Returns the layout constraints that should be used for the value qualifier.
     *
     * @return The layout constraints that should be used for the component.
     */
    public Object getValueQualifierConstraints()
    {
      return _constraintsForColumn(VALUE_QUALIFIER_COL);
    }

    /**
     * Returns the layout constraints that should be used for the value editor component.
     *
     * @return The layout constraints that should be used for the component.
     */
    public Object getValueEditorConstraints()
    {
      return _constraintsForColumn(VALUE_EDITOR_COL);
    }

    /**
     * Returns the layout constraints that should be used for the remove button.
     *
     * @return The layout constraints that should be used for the component.
     */
    public Object getRemoveButtonConstraints()
    {
      return _constraintsForColumn(REMOVE_BUTTON_COL);
    }

    /**
     * Returns the layout constraints that should be used for the add button.
     *
     * @return The layout constraints that should be used for the component.
     */
    public Object getAddButtonConstraints()
    {
      return _constraintsForColumn(ADD_BUTTON_COL);
    }

    /**
     * Invalidates all of the components in the row.
     */
    public void invalidate()
    {
      for (int i = 0; i < _addedComponents.length; i++)
      {
        if (_addedComponents[i] != null)
        {
          _addedComponents[i].invalidate();
        }
      }
    }

    /**
     * Requests focus for the first focusable component in the row starting at
     * the specified column and moving to the right.
     *
     * @param colNum The column number.
     */
    public void requestFocusFromColumn(int colNum)
    {
      JComponent  comp;

      for (int i = colNum; i < _addedComponents.length; i++)
      {
        comp = _addedComponents[i];

        if ((comp != null) && comp.isFocusable())
        {
          comp.requestFocus();
          break;
        }
      }
    }

    /**
     * Requests focus for the first focusable component in the row starting at
     * the specified column and moving to the left.
     *
     * @param colNum The column to start at and then work to the left from.
     */
    public void reverseRequestFocusFromColumn(int colNum)
    {
      JComponent  comp;

      for (int i = colNum; i >= 0; i--)
      {
        comp = _addedComponents[i];

        if ((comp != null) && comp.isFocusable())
        {
          comp.requestFocus();
          break;
        }
      }
    }

    /**
     * Adds a view to the container using the constraints that apply for the column
     * that it will live in.
     *
     * @param view Component/view to add.
     * @param parent Container to add the component to.
     * @param colNum Column number that the component lives in.
     */
    private void _addViewTo(JComponent view, Container parent, int colNum)
    {
      if (view != null)
      {
        // Recording the component lets contains, invalidate and the focus walks find it, and lets
        // removeFromContainer remove it later.
        _addedComponents[colNum] = view;

        // Sizes are fixed with heights raised to at least the minimum row height, so short
        // components line up with combo boxes.
        view.setMinimumSize(_computeSizeTypeOfComponent(MIN_SIZE_TYPE, view));
        view.setPreferredSize(_computeSizeTypeOfComponent(PREF_SIZE_TYPE, view));

        if (colNum == VALUE_EDITOR_COL)
        {
          // Let the editor absorb all of the extra space that is available.
          view.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        }

        parent.add(view, _constraintsForColumn(colNum));
      }
    }

    /**
     * Compute the adjusted size of the component so that its height is never
     * less than the minimum row height.
     *
     * @param sizeType The type of size desired - preferred or minimum.
     * @param comp The component that is to be evaluated.
     *
     * @return The calculated dimensions data.
     */
    private Dimension _computeSizeTypeOfComponent(int sizeType,
                                                  JComponent comp)
    {
      Dimension  retVal = null;

      if (sizeType == PREF_SIZE_TYPE) {
        retVal = comp.getPreferredSize();
      }
      else {
        retVal = comp.getMinimumSize();
      }

      int minRowHeight;

      minRowHeight = getMinimumRowHeight();

      // This writes into the Dimension that the component returned and then sets that same object
      // back on the component.
      if (retVal.height < minRowHeight) {
        retVal.height = minRowHeight;
      }

      return retVal;
    }

    /**
     * Creates some standard GridBagLayout constraint data.  This is used for the
     * specified column for the particular row that is being managed.
     *
     * @param colNum The column number whose layout data is of interest.
     *
     * @return The layout constraints.
     */
    private Object _createConstraintsForColumn(int colNum)
    {
      GridBagConstraints  gbc = new GridBagConstraints();

      gbc.gridx      = colNum;
      gbc.gridy      = getRow();
      gbc.gridwidth  = 1;
      gbc.gridheight = 1;
      gbc.fill       = GridBagConstraints.HORIZONTAL;
      gbc.insets.top = 1;
      gbc.insets.left = 0;
      gbc.insets.right = 0;
      gbc.insets.bottom = 1;
      gbc.ipadx      = 0;
      gbc.ipady      = 0;
      gbc.anchor     = GridBagConstraints.NORTH;
      gbc.weightx    = 0.0;
      gbc.weighty    = 0.0;

      switch (colNum)
      {
        case PARAM_SELECTOR_COL:

          gbc.insets.left = 4;
          break;

        case VALUE_QUALIFIER_COL:
          gbc.insets.left = 4;
          // The qualifier keeps its own width instead of stretching across its cell.
          gbc.fill        = GridBagConstraints.NONE;
          break;

        case VALUE_EDITOR_COL:
          gbc.insets.left = 4;
          // Only the editor column has weight, so it takes all the extra width while the other
          // columns stay at their preferred width.
          gbc.weightx     = 9;
          break;

        case REMOVE_BUTTON_COL:
          gbc.insets.left  = 4;
          gbc.insets.right = 0;
          break;

        case ADD_BUTTON_COL:
          gbc.insets.left  = 4;
          gbc.insets.right = 4;
          break;
      }

      return gbc;
    }

    /**
     * Returns the layout constraints that should be used for the specified
     * column.  The constraints are cached until the row changes.
     *
     * @param colNum The column that is being examined.
     *
     * @return The layout constraints that should be used for the component.
     */
    private Object _constraintsForColumn(int colNum)
    {
      if (_constraints[colNum] == null) {
        _constraints[colNum] = _createConstraintsForColumn(colNum);
      }

      return _constraints[colNum];
    }

    /**
     * Create a disabled, non-focusable placeholder view sized like the
     * remove button.
     */
    private JComponent _createPlaceholder()
    {
      JLabel  retVal;

      retVal = new JLabel();

      // This creates the remove button if it is missing, so later removals remove it even when it
      // was never shown.
      retVal.setPreferredSize(getRemoveButton().getPreferredSize());
      retVal.setFocusable(false);
      retVal.setEnabled(false);

      return retVal;
    }

    /**
     * Removes the view from the parent.
     *
     * @param view Component/view to remove.
     * @param parent Container to remove the component from.
     */
    private void _removeViewFrom(JComponent view, Container parent)
    {
      if (view != null)
      {
        parent.remove(view);
      }
    }

  }

  /**
   * Accessor for the model instance variable.
   *
   * @return Returns the model that is associated with this instance.
   */
  public MOEditableParameterModelInterface getEditableParameterModel()
  {
    return _editableParameterModel;
  }

  /**
   * Accessor for the model instance variable.
   *
   * @param model The model to use for this instance.
   */
  public void setEditableParameterModel(MOEditableParameterModelInterface model)
  {
    if (model != _editableParameterModel)
    {
      if (_editableParameterModel != null)
      {
        // The listener comes off the old model before the rows are cleared, so late events from it
        // cannot change this form.
        _editableParameterModel.removeEditableParameterModelListener(_modelListener);
        depopulate();
      }

      _editableParameterModel = model;

      if (model != null)
      {
        // Rows are built before the listener is added, so no model event can reach a partly filled
        // form.
        populateFromModel(model);
        model.addEditableParameterModelListener(_modelListener);
      }
    }
  }

  /**
   * Allows a new parameter to be specified. This will create a new view using the
   * model.
   *
   * @param row The row/position at which the new view should be created/inserted.
   *
   * @return The newly created view.
   */
  public MOEditableParameterViewInterface newParameterAtRow(int row)
  {
    MOEditableParameterViewInterface view;

    // Add the view using the model so that the correct event will be fired.
    view = getEditableParameterModel().createViewAtIndex(row);

    LayoutDataForRow   layoutData;

    layoutData = getLayoutDataForView(view);

    if (layoutData != null) {
      layoutData.requestFocusFromColumn(PARAM_SELECTOR_COL);
    }

    return view;
  }

  /**
   * Removes the row of the specified view if that row may be removed and
   * moves focus to the previous row.
   *
   * @param rowView View to delete.
   */
  public void deleteParameterRow(MOEditableParameterViewInterface rowView)
  {
    LayoutDataForRow   layoutData;

    layoutData = getLayoutDataForView(rowView);

    if (layoutData != null)
    {
      if (layoutData.canBeRemoved())
      {
        // Save the position as when the view is removed the layout data is
        // removed as well.
        int curRow = layoutData.getRow();

        getEditableParameterModel().removeView(rowView);

        // Focus moves to the row above; row 0 cannot be removed, so after removal that row still
        // exists.
        curRow --;

        if (curRow < 0)
        {
          curRow = 0;
        }

        layoutData = getLayoutDataForRow(curRow);
        // The search starts at the rightmost column and moves left.
        layoutData.reverseRequestFocusFromColumn(ADD_BUTTON_COL);
      }
    }
  }

  /**
   * Effectively the inverse of {@link LayoutDataForRow#contains(java.awt.Component)},
   * this method attempts to find the parameter view for the specified component.
   *
   * @param comp The component to find the view for.
   *
   * @return The view that is associated with the specified component.
   */
  public MOEditableParameterViewInterface getParameterRowForComponent(Component  comp)
  {
    MOEditableParameterViewInterface  retVal = null;

    for (Iterator iter = _rowList.iterator(); iter.hasNext(); )
    {
      LayoutDataForRow   layoutData;

      layoutData = (LayoutDataForRow) iter.next();

      if (layoutData.contains(comp))
      {
        retVal = layoutData.getEditableParameterView();
        break;
      }
    }

    return retVal;
  }

  /**
   * Returns the row view that has focus.
   *
   * @return The focussed view.
   */
  public MOEditableParameterViewInterface getFocussedParameterRow()
  {
    Component  focusOwner;

    // Walk up from the focus owner to the component that is a direct child
    // of this form.
    for (focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
         (focusOwner != null) && (focusOwner.getParent() != this);
         focusOwner = focusOwner.getParent())
    {
    }

    return getParameterRowForComponent(focusOwner);
  }

  /**
   * Returns the row number of the view that has focus.
   *
   * @return The focussed view's row number, or -1 if there is none.
   */
  public int getRowNumberOfFocussedParameterRow()
  {
    MOEditableParameterViewInterface  view;

    view = getFocussedParameterRow();

    LayoutDataForRow layoutData;
    layoutData = getLayoutDataForView(view);

    if (layoutData != null) {
      return layoutData.getRow();
    }

    return -1;
  }

  /**
   * Returns the preferred size of the component, but this has special meaning
   * for Scrollables.  For Scrollable components it also specifies the size to
   * use in a viewport.
   *
   * @return The size to use for the component.
   */
  public Dimension getPreferredScrollableViewportSize()
  {
    return getPreferredSize();
  }

  /**
   * Returns the amount to change when the user hits the up or down arrow
   * keys for the height and left/right for the width.
   *
   * @return The amount to change the scroll position
   */
  public int getScrollableUnitIncrement(Rectangle visibleRect,
                                        int orientation,
                                        int direction)
  {
    if (orientation == SwingConstants.VERTICAL)
    {
      return 16;
    }

    return 16;
  }

  /**
   * Returns the amount to change when the user hits the page up or down keys
   * for the height and left/right for the width.
   *
   * @return The amount to change the scroll position
   */
  public int getScrollableBlockIncrement(Rectangle visibleRect,
                                         int orientation,
                                         int direction)
  {
    if (orientation == SwingConstants.VERTICAL) {
      return visibleRect.height;
    }

    return visibleRect.width;
  }

  /**
   * Return true to indicate that the panel should always match the
   * viewport's width.
   */
  public boolean getScrollableTracksViewportWidth()
  {
    // The form always matches the viewport width, so it never scrolls sideways and the editor
    // column takes up the width.
    return true;
  }

  /**
   * Returns false so that the panel does not track the viewport's height.
   *
   * @return False.
   */
  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }

  /**
   * Requests that focus be given to this form.  This defers to the
   * first row and then the first focusable column in that row if possible.
   */
  public void requestFocus()
  {
    JComponent  focusComp;
    boolean     didFocus = false;
    LayoutDataForRow  row;

    row = getLayoutDataForFirstRow();

    if (row != null) {
      MOEditableParameterViewInterface view;

      view = row.getEditableParameterView();

      // The columns are tried left to right, and the first focusable one gets focus; if none can,
      // the panel takes focus itself.
      focusComp = view.getSelectedParameterView();

      if ((focusComp != null) && focusComp.isFocusable()) {
        focusComp.requestFocus();
        didFocus = true;
      }
      else  {
        focusComp = view.getValueQualifierView();

        if ((focusComp != null) && focusComp.isFocusable()) {
          focusComp.requestFocus();
          didFocus = true;
        }
        else {
          focusComp = view.getValueEditorView();

          if ((focusComp != null) && focusComp.isFocusable()) {
            focusComp.requestFocus();
            didFocus = true;
          }
        }
      }
    }

    if (!didFocus) {
      super.requestFocus();
    }
  }

  /**
   * Resets the location and bounds of the component and then sends out notifications
   * of the new size and location as well.
   *
   * @param x X location to use.
   * @param y Y location to use.
   * @param w Width to use.
   * @param h Height to use.
   */
  public void setBounds(int x, int y, int w, int h)
  {
    Dimension  oldSize;
    Point      oldLoc;

    oldSize = getSize();
    oldLoc  = getLocation();

    super.setBounds(x, y, w, h);

    Dimension  newSize;

    newSize = new Dimension(w, h);

    // Avoid registering "changes" if no change actually took place.
    if (!newSize.equals(oldSize)) {
      firePropertyChange(SIZE_PROP, oldSize, newSize);
    }

    Point  newLoc;

    newLoc = new Point(x, y);

    if (!newLoc.equals(oldLoc)) {
      firePropertyChange(LOCATION_PROP, oldLoc, newLoc);
    }
  }

  /**
   * Adds layout data to the set of elements being managed.  The list is kept
   * in last-to-first row order.
   *
   * @param data The data to add.
   */
  protected void addLayoutData(LayoutDataForRow data)
  {
    int                row;
    Iterator           iter;

    row   = data.getRow();
    iter  = _rowList.iterator();

    int   index = 0;

    while (iter.hasNext())
    {
      LayoutDataForRow layoutData;

      layoutData = (LayoutDataForRow) iter.next();

      if (row < layoutData.getRow()) {
        index ++;
      }
      else {
        break;
      }
    }

    // Inserting before the first entry whose row is not greater keeps _rowList in descending row
    // order, which the early break in _adjustRowsAt and getLayoutDataForFirstRow rely on.
    _rowList.add(index, data);

  }

  /**
   * Removes rows from the form starting at the specified index.
   *
   * @param numRows The number of rows that are being removed.
   *
   * @param atIndex The index that the command was issued for.
   */
  protected void deleteRowsAt(int numRows, int atIndex)
  {
    _adjustRowsAt(new LayoutDataForRow[0], atIndex, -numRows);
  }

  /**
   * Removes all of the component data from the container and the list of
   * contained rows.
   */
  protected void depopulate()
  {
    // Must clean up listeners!
    for (Iterator iter = _rowList.iterator(); iter.hasNext(); )
    {
      LayoutDataForRow   layoutData;

      layoutData = (LayoutDataForRow) iter.next();
      layoutData.getEditableParameterView().removePropertyChangeListener(_viewPropListener);
    }

    // Listeners are detached before the components and rows are dropped, so old views do not keep
    // calling this form.
    removeAll();
    _rowList.clear();
  }

  /**
   * Sends a preferred size change notification.  A listening view like
   * a scroll pane can then react to this change.
   */
  protected void firePreferredSizeChange()
  {
    Dimension  prefSize;

    prefSize = getPreferredSize();

    // A null old value makes sure the event is always delivered, because firePropertyChange skips
    // events whose old and new values are equal.
    firePropertyChange("preferredSize", null, prefSize);
  }

  /**
   * Returns the layout data for the first row in the form.  Since the list of
   * rows is kept in last-to-first order, this is the last element of the list.
   *
   * @return The layout data for the first row in the form, or null if there
   * are no rows.
   */
  protected LayoutDataForRow getLayoutDataForFirstRow()
  {
    int   size;

    size = _rowList.size();

    if (size > 0) {
      // The list is in descending row order, so the first row is the last element.
      return _rowList.get(size - 1);
    }

    return null;
  }

  /**
   * Returns the layout data for the specified row.
   *
   * @param row The row that is being looked for.
   *
   * @return The layout data if the row was found and null otherwise.
   */
  protected LayoutDataForRow getLayoutDataForRow(int row)
  {
    LayoutDataForRow  retVal = null;

    for (Iterator iter = _rowList.iterator(); iter.hasNext(); )
    {
      LayoutDataForRow   layoutData;

      layoutData = (LayoutDataForRow) iter.next();

      if (row == layoutData.getRow())
      {
        retVal = layoutData;
        break;
      }
    }

    return retVal;
  }

  /**
   * Returns the layout data for the specified view.
   *
   * @param view The view that is being looked for.
   *
   * @return The layout data for the view if the view was found and null otherwise.
   */
  protected LayoutDataForRow getLayoutDataForView(MOEditableParameterViewInterface  view)
  {
    LayoutDataForRow  retVal = null;

    for (Iterator iter = _rowList.iterator(); iter.hasNext(); )
    {
      LayoutDataForRow   layoutData;

      layoutData = (LayoutDataForRow) iter.next();

      if (view == layoutData.getEditableParameterView())
      {
        retVal = layoutData;
        break;
      }
    }

    return retVal;
  }

  /**
   * Returns the minimum allowable row height, taken from the preferred height
   * of a combo box.
   *
   * @return The minimum acceptable height for a row in the form.
   */
  protected int getMinimumRowHeight()
  {
    // Zero means not yet computed. The height is measured once from a sample combo box and then
    // cached.
    if (_minRowHeight == 0)
    {
      JComboBox  cb;

      cb           = new MOAutoCompleteComboBox();
      _minRowHeight = cb.getPreferredSize().height;
    }

    return _minRowHeight;
  }

  /**
   * Inserts specified new rows at index.  This effectively is the opposite of
   * {@link #deleteRowsAt(int,int)}.
   *
   * @param newRows New rows to be added at index.
   * @param atIndex The index to add the data at.
   */
  protected void insertRowsAt(LayoutDataForRow[] newRows, int atIndex)
  {
    _adjustRowsAt(newRows, atIndex, newRows.length);
  }

  /**
   * Inserts a new row and then updates the internal mappings such as the meta
   * data for the row.
   *
   * @param view View to insert at row.
   * @param row Row to insert at.
   * @param isRequiredView Whether the view is a required one.
   */
  protected void insertEditableParameterViewAtRow(MOEditableParameterViewInterface view,
                                                  int row,
                                                  boolean isRequiredView)
  {
    boolean                 canAddAfter;

    // Entries may be added after non-required rows and after the last
    // required row; only non-required rows may be removed.
    canAddAfter = !isRequiredView || (row == getEditableParameterModel().getCountOfRequiredViews() - 1);

    LayoutDataForRow        layoutData;

    // The remove flag is the opposite of the required flag; canBeRemoved also refuses row 0
    // whatever this flag says.
    layoutData = new LayoutDataForRow(view, row, canAddAfter, !isRequiredView);

    view.addPropertyChangeListener(_viewPropListener);

    // The existing rows must be shifted down before the new entry joins _rowList. Otherwise the
    // walk in _adjustRowsAt would shift the new row as well.
    insertRowsAt(new LayoutDataForRow[] {layoutData}, row);
    // The new row is listed only after the shift, so it keeps the row number it was created with.
    addLayoutData(layoutData);
  }

  /**
   * Populates the form using views in the specified model.
   *
   * @param model The model that the views will be managing.
   */
  protected void populateFromModel(MOEditableParameterModelInterface model)
  {
    int                               count;

    count = model.getCountOfViews();

    HashSet  foundRequiredParamSet = new HashSet(count);

    for (int i = 0; i < count; i++)
    {
      MOEditableParameterViewInterface  view;

      view = model.getViewAtIndex(i);

      MOParameterInterface param;

      param = view.getSelectedParameter();

      boolean           isThisOneRequired;

      isThisOneRequired = false;

      // The model class knows which views are required and which aren't, but this
      // class needs to enforce the selection of them.  So keep track of which parameters
      // have been found and only treat the first view for each required parameter
      // as required.
      if (model.isRequiredView(view))
      {
        // Only the first view of a given required parameter counts as required; later views with
        // the same parameter can be removed.
        isThisOneRequired = !foundRequiredParamSet.contains(param);
        foundRequiredParamSet.add(param);
      }

      // Rows are inserted in model order, so each insert lands at the end and shifts nothing.
      insertEditableParameterViewAtRow(view, i, isThisOneRequired);
    }
  }

  /**
   * Removes the view at the specified row.
   *
   * @param row The row whose view is being removed.
   */
  protected void removeEditableParameterViewAtRow(int row)
  {
    LayoutDataForRow  layoutData;

    layoutData = getLayoutDataForRow(row);

    if (layoutData != null)
    {
      // The grid is shifted while the row is still in _rowList, so its components are taken out of
      // the container. Its new row lies below the index, so it is not added back.
      deleteRowsAt(1, row);
      // The listener is detached so the removed view no longer triggers updates of a row the form
      // no longer holds.
      layoutData.getEditableParameterView().removePropertyChangeListener(_viewPropListener);
      removeLayoutData(layoutData);
    }
  }

  /**
   * Removes the specified layout data from the list of rows.
   *
   * @param data The data to remove.
   */
  protected void removeLayoutData(LayoutDataForRow data)
  {
    _rowList.remove(data);
  }

  /**
   * Restores focus to the last view/component if possible.  This complements
   * {@link #saveCurrentFocusOwner()}.
   */
  protected void restoreCurrentFocusOwner()
  {
    if (_focusOwner != null)
    {
      // A component with no parent was removed from the form while the grid changed, so it is not
      // given focus.
      if (_focusOwner.getParent() != null)
      {
        _focusOwner.requestFocus();
      }

      // The saved owner is cleared whether or not it was given focus, so a later restore cannot
      // reuse it.
      _focusOwner = null;
    }
  }

  /**
   * Some operations may lose the focus, so the current focus owner is saved
   * so that an attempt at restoring it later may be done.
   */
  protected void saveCurrentFocusOwner()
  {
    _focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().
        getPermanentFocusOwner();
  }

  /**
   * Updates the display of the row that the specified view lives on.  This
   * method will remove it from the form and then re-add it using the existing
   * meta data.
   *
   * @param rowView The view that changed.  This will be used to figure out where
   * the updates should be made.
   */
  protected void updateDisplayForRow(MOEditableParameterViewInterface rowView)
  {
    LayoutDataForRow        layoutData;

    layoutData = getLayoutDataForView(rowView);

    if (layoutData != null)
    {
      saveCurrentFocusOwner();

      int                     rowNum;

      rowNum = layoutData.getRow();

      // A zero delta removes and re-adds this row and every row after it, with new rows unchanged,
      // so the view's replaced components are put in the grid.
      _adjustRowsAt(new LayoutDataForRow[0], rowNum, 0);

      restoreCurrentFocusOwner();
    }
  }

  /**
   * Initializes the instance.
   *
   * @param uiRealm The UI realm for this instance.
   */
  private void _init(MOUIRealm uiRealm)
  {
    _uiRealm = uiRealm;

    _modelListener          = new _ModelListener();
    _viewPropListener       = new _ViewPropertyChangeListener();

    setLayout(new GridBagLayout());

    // Inherit the visual settings from the enclosing container.
    setBackground(null);
    setForeground(null);
    setFont(null);
  }

  /**
   * Shifts the rows at or after the specified index by delta and then re-adds
   * them to the container in the new locations.  If newRows is non-empty, then
   * these rows will be added in as well.  When rows are being deleted, rows that
   * end up before the index are not added back.
   *
   * @param newRows An array of new rows to be added. If that array is non-empty,
   * then its size should match the delta.
   * @param atIndex The index before which the new row will be inserted.
   * @param rowDelta The amount to adjust the current rows by.
   */
  private void _adjustRowsAt(LayoutDataForRow[] newRows, int atIndex, int rowDelta)
  {
    // The walk visits rows last-to-first, so pushing them onto a stack lets the rows be re-added
    // first-to-last, matching the grid's top-to-bottom order.
    Stack addBackRowStack = new Stack();
    boolean      isLastRow = true;

    //
    // The list of rows is maintained in a last-to-first order, so the walk
    // stops at the first row that lies before the index.  The affected rows
    // are removed, shifted and then added back in first-to-last order.
    //
    for (Iterator iter = _rowList.iterator(); iter.hasNext(); )
    {
      LayoutDataForRow layoutData;

      layoutData = (LayoutDataForRow) iter.next();

      int            layoutDataRow;

      layoutDataRow = layoutData.getRow();

      // Rows before the insertion point keep their position, so the walk ends at the first such
      // row; since the list runs last-to-first, every later entry lies before it too.
      if (((isLastRow && (layoutDataRow < atIndex)) || (layoutDataRow < atIndex))) {
        break;
      }

      layoutData.removeFromContainer(this);

      // For an insert at row 2 with delta 1, the old rows 2, 3 and 4 become rows 3, 4 and 5, which
      // leaves row 2 free for the new row.
      layoutDataRow += rowDelta;

      // setRow discards the cached constraints, so the next add builds constraints with the new
      // gridy.
      layoutData.setRow(layoutDataRow);
      addBackRowStack.push(layoutData);

      isLastRow = false;
    }

    LayoutDataForRow   layoutData;

    // New rows are added before the shifted rows are re-added; their row numbers already fill the
    // gap that the shift opened.
    for (int i = 0; i < newRows.length; i++) {
      newRows[i].addToContainer(this);
    }

    while (!addBackRowStack.empty())
    {
      boolean  shouldAddBack = true;

      layoutData    = (LayoutDataForRow) addBackRowStack.pop();

      // On a delete the removed row is shifted below atIndex. For example, deleting row 2 moves it
      // to row 1, and it is skipped here while rows 3 and above come back as rows 2 and above.
      if (rowDelta < 0)
      {
        int      layoutDataRow;

        layoutDataRow  = layoutData.getRow();
        shouldAddBack = layoutDataRow >= atIndex;
      }

      if (shouldAddBack) {
        layoutData.addToContainer(this);
      }
    }

    // Invalidating after the component changes lets GridBagLayout recompute positions on the next
    // validation.
    invalidate();
    repaint();
  }

  /**
   * Loads the class with the specified name.
   *
   * @param className The fully qualified class name.
   *
   * @return The loaded class.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class is rethrown as an Error that keeps the cause, so callers need no checked
      // handler.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Cached class used to locate the button icon resources.
   */
  static Class iconButtonClass;

}

package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOComponentPropertiesConstants;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOSheetComponent;
import com.dalnefen.views.MOSheetController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.JViewport;

/**
 * Subclass of MOEditParametersController which presents the edit
 * parameters interface component as a sheet.
 */
public class MOEditParametersSheetController
  extends MOEditParametersController
  implements MOComponentPropertiesConstants {

  //
  //  Class Initialization
  //

  /**
   * Standard constructor - initializes a parameters edit controller
   * within the specified UI realm for the supplied parameter set
   * controller, using the given title.
   */

  public MOEditParametersSheetController(
      MOUIRealm uiRealm, MOParameterSetController pSet, String title) {
    super(uiRealm, pSet, title);
    _init();
  }

  //
  //  Protocol
  //

  /**
   * Returns the editable parameter model
   */

  public MOEditableParameterModelInterface getEditableParameterModel() {
    return parameterModel();
  }

  /**
   * Returns true if the edit parameters view is currently being presented.
   */

  public boolean isShowingEditParametersView() {
    // A non-null sheet is taken to mean the view is currently presented; no separate flag is kept.
    return sheetController().sheet() != null;
  }

  /**
   * Presents the edit parameters interface to the user.
   * The <code>presentWithinView</code> parameter takes the root pane within
   * which the parameters editing component will be presented.
   */

  public void showEditParametersView(
      JRootPane presentWithinView) throws MOInvalidStateException {
    sheetController().setRootPane(presentWithinView);
    sheetComponent().setVisible(true);
    // When presentation completes, any task deferred during the animation runs once. It is cleared
    // before running, so a task that defers another one is not wiped out afterwards.
    sheetController().presentSheetAndInvoke(
        sheetComponent(),
        new Runnable() {
          public void run() {
            Runnable task = presentCompleteTask();
            if (task != null) {
              setPresentCompleteTask(null);
              task.run();
            }
          }
        });
  }

  /**
   * Hides the edit parameters interface from the user.
   */
  
  public void hideEditParametersView() {
    hideEditParametersViewAndInvoke(null);
  }
  
  /**
   * Hides the edit parameters interface, then invokes the supplied
   * task (this is supposed to be done after the sheet has been fully
   * dismissed).
   */

  public void hideEditParametersViewAndInvoke(
      Runnable task) {
    // Order matters: the sheet component is hidden first, then the caller's task runs. A null task
    // is allowed because the runner skips null entries.
    Runnable[] tasks;
    {
      tasks = new Runnable[] { 
        new Runnable() {
          public void run() {
            sheetComponent().setVisible(false);
          }
        },

        task };
    }
    // Both steps run only after the sheet controller finishes hiding, not immediately.
    sheetController().hideSheetAndInvoke(
        new _TaskSequenceRunner(tasks));
  }  
  
  /**
   * Resizes the sheet controller's sheet so that it's exactly as high as it
   * needs to be to show all parameters - no less, no more.
   */
  
  public void sizeSheetToFitContents() {
    sizeSheetToFitContentsAndFocus(null);
  }
  
  /**
   * Same as above but optionally transfers focus to the
   * specified component once the operation is complete.
   * This allows for a slightly more aesthetically pleasing
   * appearance, e.g. it displays the focus ring only once the
   * component is in its correct place, rather than in its initial
   * place and then as it resizes.
   */

  public void sizeSheetToFitContentsAndFocus(
      Component comp) {
    Container sc = sheetController().sheetContainer();
    if (sc != null) {
      new SetPreferredSize(sc, comp).run();
    }
  }

  /**
   * Returns the MOSheetController which displays the edit parameters view
   * as a sheet.
   */

  public MOSheetController sheetController() {
    // Created lazily on first use so subclasses can supply their own controller through
    // createSheetController.
    if (_sheetController == null) {
       _sheetController = createSheetController();
    }
    return _sheetController;
  }

  /**
   * Returns whether the edit parameters view is displaying as a modal dialog
   */

  public boolean isUsingModalDialog() {
    JComponent view = editParametersView();
    if (view == null) {
      return false;
    }
    return view.getTopLevelAncestor() instanceof JDialog;
  }

  /**
   * Sets the specifiers array used to define this object's parameters.
   * Overridden to defer the change while the sheet is being presented.
   */

  public void setParameterSpecifiers(
      MOParameterSpecifierInterface[] specs) {
    
    // While the sheet is animating in, the change is stored instead of applied. Only the most
    // recent deferred set survives, since each call replaces the pending task. The deferred path
    // does not resize the sheet afterwards.
    if (sheetController().isPresentingSheet()) {

      // the sheet is being presented, we can't set the parameter specifiers
      // right now, wait until the present task has finished
      // and do it then

      setPresentCompleteTask(
          new _SpecifiersSetter(specs));
    } else {
      // Captured before the superclass call so the resize decision reflects whether the view was
      // showing when the call was made.
      boolean showingView = isShowingEditParametersView();

      super.setParameterSpecifiers(specs);

      if (showingView) {
        sizeSheetToFitContentsAndFocus(null);
      }
    }
  }

  //
  //  Subclass Protocol
  //

  /**
   * Overridden so we can add a property-change listener to the
   * view: whenever the preferred-size changes, we must update the
   * size of the sheet.
   */

  protected void configureEditParametersView(
      MOEditParametersView editableParamView) {
    super.configureEditParametersView(editableParamView);
    // Preferred-size change events from the view drive the sheet resizing.
    editableParamView.addPropertyChangeListener(
        new _EditableParameterViewPropertyChangeListener());
  }

  /**
   * Override to return whatever component you want for your sheet.
   */

  protected JComponent createSheetComponent() {
    // The edit view is added once, and the component starts hidden. showEditParametersView makes
    // it visible just before presenting.
    MOSheetComponent retVal = new MOSheetComponent(uiRealm());
    { 
      JComponent editView = editParametersView();

      retVal.add(editView);
      retVal.setDelegate(this);

      retVal.setVisible(false);
    }
    return retVal;
  }

  /**
   * Override if you want to change the behavior of the attached
   * sheet controller.
   */

  protected MOSheetController createSheetController() {
    return new MOSheetController(uiRealm());
  }

  protected Runnable presentCompleteTask() {
    return _presentCompleteTask;
  }

  protected void setPresentCompleteTask(
      Runnable task) {
    _presentCompleteTask = task;
  }

  protected JComponent sheetComponent() {
    // Built lazily, so editParametersView must be available on first access.
    if (_sheetComponent == null) {
      _sheetComponent = createSheetComponent();
    }
    return _sheetComponent;
  }

  //
  //  Private Methods
  //

  private void _init() {
  }

  private Runnable  _presentCompleteTask;
  private JComponent  _sheetComponent;
  private MOSheetController _sheetController;

  //
  //  Inner Classes
  //

  private class _EditableParameterViewPropertyChangeListener
    implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent pe) {
      String         propName;
      propName = pe.getPropertyName();
      // The name is compared case-insensitively, matching the "preferredSize" events fired by
      // MOEditParametersView.
      if (propName.equalsIgnoreCase("preferredSize")) {
        sizeSheetToFitContents();
      }
    }
  }

  //
  //  Private Classes
  //

  private class _SpecifiersSetter
    implements Runnable {

    public _SpecifiersSetter(
        MOParameterSpecifierInterface[] specs) {
      _specs = specs;
    }

    public void run() {
      // Calls the superclass directly, bypassing this class's override, so a deferred set cannot
      // be deferred again.
      MOEditParametersSheetController.super.setParameterSpecifiers(
          _specs);
    }

    private MOParameterSpecifierInterface[] _specs;
  }
  
  private class _TaskSequenceRunner
    implements Runnable {

    public _TaskSequenceRunner(
        Runnable[] tasks) {
      _tasks = tasks;
    }

    public void run() {
      for (int i=0; i<_tasks.length; i++) {
        if (_tasks[i] != null) {
          _tasks[i].run();
        }
      }
    }

    private Runnable[] _tasks;
  }

  /**
   * Inner class which resizes the given component to its preferred size,
   * centered horizontally within its parent. When the component is shown
   * in a dialog, the dialog itself is resized and positioned instead,
   * then focus is optionally passed to another component.
   */

  protected class SetPreferredSize
    implements Runnable {

    public SetPreferredSize(
        Component comp, Component focusComp) {
      _comp = comp;
      _focusComp = focusComp;
    }

    public void run() {
      Component sc = _comp;
      // A viewport hosted in a JDialog is the modal-dialog case. There the whole window is resized
      // rather than the component.
      if (sc instanceof JViewport
          && ((JComponent) sc).getTopLevelAncestor()
              instanceof JDialog) {

        //
        //  We're in a dialog - resize the dialog itself
        //

        MOSheetController sheetController
            = sheetController();
        JRootPane rootPane = sheetController.rootPane();
        Rectangle              relativeToBounds = null;
        if (rootPane != null) {
          relativeToBounds = rootPane.getTopLevelAncestor()
              .getBounds();
        }

        GraphicsConfiguration gc = ((JComponent) sc).getGraphicsConfiguration();
        Rectangle screenBounds = gc.getBounds();
        // With no root pane, the dialog is centered on the screen instead of on the owner window.
        if (relativeToBounds == null) {
          relativeToBounds = screenBounds;
        }

        Container dialog = ((JComponent) sc).getTopLevelAncestor();
        Dimension              sz;
        sz = dialog.getPreferredSize();
        // The dialog is centered horizontally over the reference bounds and aligned to their top
        // edge. For example, x=100, width=800 and a preferred width of 400 give x = 100 + 400 -
        // 200 = 300.
        Rectangle bounds = new Rectangle(
            relativeToBounds.x+relativeToBounds.width/2-sz.width/2,
            relativeToBounds.y, sz.width, sz.height);
        // Only the right and bottom edges are clamped to the screen, by shrinking the size. The
        // origin is left where it is.
        if (bounds.getMaxX() > screenBounds.getMaxX()) {
          bounds.width = (int) screenBounds.getMaxX() - bounds.x;
        }
        if (bounds.getMaxY() > screenBounds.getMaxY()) {
          bounds.height = (int) screenBounds.getMaxY() - bounds.y;
        }

        dialog.setBounds(bounds);
      } else {
        final Dimension prefSize = sc.getPreferredSize();
        Point loc = sc.getLocation();
        sc.getBounds();
        Container parent = sc.getParent();
        if (parent == null) {
          // With no parent, the component's own size is used as the limit.
          parent = (Container) sc;
        }
        Dimension size = parent.getSize();
        Rectangle newBounds = new Rectangle(loc, prefSize);
        // The width is capped at the parent's width, and the height is capped so the bottom edge
        // stays inside the parent.
        if (newBounds.width > size.width) {
          newBounds.width = size.width;
        }
        if (newBounds.getMaxY() > size.height) {
          newBounds.height = size.height - newBounds.y;
        }

        // Centered horizontally in the parent while keeping the current y. For example, a parent
        // 600 wide and a width of 400 give x = 100.
        newBounds.x = size.width / 2 - newBounds.width / 2;

        sc.setBounds(newBounds);

        // New bounds alone do not relayout the children. JComponents queue a revalidation, while
        // plain AWT components are validated at once.
        sc.invalidate();
        if (JComponent.class.isInstance(sc)) {
          ((JComponent) sc).revalidate();
        } else {
          sc.validate();
        }

      }

      // Focus is requested last so the focus ring appears at the final position.
      if (_focusComp != null) {
        _focusComp.requestFocus();
      }
    }

    private Component _currentlyFocussedComponent() {
      KeyboardFocusManager fMgr;
      fMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      return fMgr.getPermanentFocusOwner();
    }

    private Component _comp;
      // the component to be resized

    private Component _focusComp;
      // if not null, this will receive focus after the component resizes

  }

}

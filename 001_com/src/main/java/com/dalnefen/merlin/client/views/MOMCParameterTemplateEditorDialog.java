/*
 * Abstract window for editing parameter templates, whose content pane comes from the subclass once
 * both a UI realm and a template model are present. setUIRealm and setParameterTemplateModel each
 * try to rebuild the pane, so the two may be set in either order and the pane appears after the
 * second. Each rebuild also reapplies style and keyboard shortcuts. When the window is shown,
 * focus goes to the editor view's tree if the content pane is that view.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOFirstResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class MOMCParameterTemplateEditorDialog extends MOWindow
{
  public MOMCParameterTemplateEditorDialog()
  {
    _init();
  }

  public MOMCParameterTemplateModel parameterTemplateModel()
  {
    return _ptModel;
  }

  public void setParameterTemplateModel(MOMCParameterTemplateModel ptModel)
  {
    // Setting the same model again does nothing, and setting null keeps whatever pane is already
    // shown.
    if (ptModel != _ptModel) {
      _ptModel = ptModel;
      if (ptModel != null) {
        createNewContentPaneIfPossible(uiRealm(), ptModel);
      }
    }
  }

  public MOMCParameterTemplateEditorView parameterTemplateEditorView()
  {
    MOMCParameterTemplateEditorView retVal = null;
    Container pane = getContentPane();
    // Returns null when the content pane is not an editor view, as before any pane has been built.
    if (MOMCParameterTemplateEditorView.class.isInstance(pane)) {
      retVal = (MOMCParameterTemplateEditorView) pane;
    }
    return retVal;
  }

  public abstract String getDialogTitle();

  public abstract Container createViewsForRealmWithModel(MOUIRealm realm,
                                                         MOMCParameterTemplateModel model);

  public void configureStyle()
  {
    MOUIRealm realm = uiRealm();
    if (realm != null) {
      // Without a realm the background is left unchanged and only the shared style is applied.
      setBackground(realm.hostContext().colorProfile().alternateBackgroundColor());
    }
    try {
      MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
      // The style under this path is attached to both the content pane and the window; a style
      // exception is printed and not rethrown.
      MOStyleInterface style = sMgr.getStyleForPath("panel.window");
      style.addComponent(getContentPane());
      style.addComponent(this);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }
  }

  public void setUIRealm(MOUIRealm uiRealm)
  {
    final MOUIRealm oldRealm = uiRealm();
    // The previous realm is captured before the super call so that the pane is rebuilt only when
    // the realm actually changes.
    super.setUIRealm(uiRealm);
    if (uiRealm != oldRealm) {
      createNewContentPaneIfPossible(uiRealm, parameterTemplateModel());
      if (uiRealm != null) {
        configureKeyboardShortcuts();
        setTitle(createTitle(uiRealm));
      }
    }
  }

  public void setVisible(boolean flag)
  {
    super.setVisible(flag);
    if (flag) {
      // focus the tree for keyboard navigation
      MOMCParameterTemplateEditorView editorView = parameterTemplateEditorView();
      if (editorView != null) {
        editorView.parameterTemplateTreeView().requestFocus();
      }
    }
  }

  protected void configureKeyboardShortcuts()
  {
    // With this condition the bindings fire whenever any component inside the window has focus.
    int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
    JComponent pane = getRootPane();
    // Escape and the platform menu shortcut plus W both map to the "close" name, which is
    // dispatched through the realm's responder context, so uiRealm must be non-null here.
    pane.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
    pane.getInputMap(mapType).put(
              KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
              "close");
    pane.getActionMap().put("close", new MOFirstResponderAction("close",
                                                                uiRealm().root().responderContext()));

  }

  protected void createNewContentPaneIfPossible(MOUIRealm realm, MOMCParameterTemplateModel model)
  {
    // Nothing is built until both a realm and a model exist.
    if (realm != null && model != null) {
      configureStyle();
      Container pane = createViewsForRealmWithModel(realm, model);
      setContentPane(pane);
      configureKeyboardShortcuts();
    }
  }

  protected String createTitle(MOUIRealm realm)
  {
    // The subclass title is passed through the current realm's localizer with this window as the
    // context.
    return uiRealm().localizer().localize(this, getDialogTitle());
  }

  private void _init()
  {
    // Only the initial content pane gets this 300 by 350 preferred and minimum size; panes built
    // later by the subclass keep their own sizes.
    Dimension prefSize = new Dimension(300, 350);
    JComponent pane = (JComponent) getContentPane();
    pane.setPreferredSize(prefSize);
    pane.setMinimumSize(prefSize);
    setSize(getPreferredSize());
  }

  private MOMCParameterTemplateModel _ptModel;

}

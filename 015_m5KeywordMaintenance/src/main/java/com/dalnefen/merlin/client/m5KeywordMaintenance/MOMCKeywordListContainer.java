/*
 * An add/remove view whose body is a scroll pane holding the keyword tree. It has no header, and
 * no responder actions for the add and remove buttons. Its footer holds a keyword summary label, a
 * progress label that shares the summary's grid cell, and progress arrows. setPerformingOperation
 * swaps the summary for the progress label and arrows. The visibility of the arrows is itself the
 * "performing" state. Styles come from the shared style manager, and a style failure is printed
 * while the unstyled component is still used.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCAbstractAddRemoveView;
import com.dalnefen.views.MOHeaderTrimPanel;
import com.dalnefen.views.MOProgressArrows;
import com.dalnefen.views.MOTree;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class MOMCKeywordListContainer extends MOMCAbstractAddRemoveView {
  public static final String ADD_BUTTON_TOOLTIP_TEXT = "Add a keyword";
  public static final String REMOVE_BUTTON_TOOLTIP_TEXT = "Remove selected";
  public static final String REPLACE_BUTTON_TOOLTIP_TEXT = "Replace this keyword...";

  /**
   * These three are created lazily by their accessors, the first time the footer is built or the
   * state is queried.
   */
  private JLabel _kwSummaryLabel;
  private JLabel _progressSummary;
  private JProgressBar _progressView;
  
  /**
   * Creates a new <code>MOMCKeywordListContainer</code> instance.
   */
  public MOMCKeywordListContainer(MOUIRealm uiRealm) {
    super(uiRealm);
    _init();
  }
  
  /**
   * <code>createEditorView</code> returns the view to display in the body of this panel, which is a scroll pane holding the keyword tree.
   */
  public JComponent createEditorView() {
    MOTree tree = new MOMCKeywordListTree(uiRealm());
    JScrollPane retVal = new JScrollPane(tree);
    // The vertical scroll bar is always shown and the horizontal one never is, so long keywords
    // are cut off rather than scrolled.
    retVal.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    retVal.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    try {
      MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
      MOStyleInterface style = styleMgr.getStyleForPath("panel.tree.prefs");
      style.addComponent(tree);
      style = styleMgr.getStyleForPath("scrollpane");
      style.addComponent(retVal);
    } catch (MOStyleException se) { se.printStackTrace(); }
    return retVal;
  }

  public MOTree getKeywordListEditor()
  { return (MOTree)((JScrollPane)getEditorView()).getViewport().getView();
  }
 
  public JLabel keywordSummaryLabel()
  { 
    if (_kwSummaryLabel == null)
    { _kwSummaryLabel = createLabel(); }
    return _kwSummaryLabel;
  }

  public JLabel progressSummaryLabel()
  { 
    if (_progressSummary == null)
    { _progressSummary = createLabel();
      // Starts hidden, so a new container reports that no operation is in progress.
      _progressSummary.setVisible(false);
    }
    return _progressSummary;
  }

  public JProgressBar progressView()
  { 
    if (_progressView == null)
    { _progressView = new MOProgressArrows();
      _progressView.setVisible(false);
    }
    return _progressView;
  }

  /**
   * No separate flag is kept; the arrows' visibility is the state. Creating the arrows on first
   * call makes this false by default.
   */
  public boolean isPerformingOperation() { return progressView().isVisible(); }
  public void setPerformingOperation(boolean flag)
  { if (flag != isPerformingOperation())
    { keywordSummaryLabel().setVisible(!flag);
      progressSummaryLabel().setVisible(flag);
      JProgressBar bar = progressView();
      bar.setVisible(flag);
      bar.setIndeterminate(flag);
      invalidate();
      // Relayout is needed because the label and arrows that are visible change size in the
      // footer.
      revalidate();
    }
  }

  //############################  Add/Remove Components  ###############################/
  public MOResponderAction getAddButtonResponderAction() { return null; }
  public String getAddButtonToolTip() { return uiRealm().localizer().localize(this, ADD_BUTTON_TOOLTIP_TEXT); }

  /**
   * The header panel is hidden for the keyword container, so this returns <code>null</code>.
   */
  public String getHeaderLabelText() { return null; }

  public MOResponderAction getRemoveButtonResponderAction() { return null; }
  public String getRemoveButtonToolTip() { return uiRealm().localizer().localize(this, REMOVE_BUTTON_TOOLTIP_TEXT); }

  /**
   * Null means the view gets no header panel.
   */
  public MOHeaderTrimPanel createHeaderPanel() {
    return null;
  }
  
  public JComponent createFooterPanel()
  { JComponent retVal = super.createFooterPanel();
    // Assumes the inherited footer uses GridBagLayout, since GridBagConstraints are added to it.
    retVal.setOpaque(false);
    retVal.add(keywordSummaryLabel(), getKeywordSummaryConstaints());
    // Both labels share column 2. setPerformingOperation keeps only one of them visible, so they
    // never overlap on screen.
    retVal.add(progressSummaryLabel(), getProgressSummaryConstaints());
    retVal.add(progressView(), getProgressViewConstaints());
    retVal.add(createSpacer(null), getProgressViewConstaints());
    return retVal;
  }
  
  /**
   * Focus requests on the container go straight to the keyword tree.
   */
  public void requestFocus()
  { getKeywordListEditor().requestFocus();
  }
  
  protected JLabel createLabel()
  { JLabel retVal = new JLabel();
    retVal.setHorizontalAlignment(JLabel.TRAILING);
    try {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("label.information");
      style.addComponent(retVal);
    } catch (MOStyleException se) { se.printStackTrace(); }
    return retVal;
  }

  protected JComponent createSpacer(Dimension prefSize) {
    JLabel retVal = new JLabel("");
    retVal.setFocusable(false);
    // A null size lets the label work out its own preferred size.
    retVal.setPreferredSize(prefSize);     
    return retVal;
  }
  
  protected Object getKeywordSummaryConstaints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = CONTROL_PANEL_INSETS.top;
    gbc.insets.left = 2;
    gbc.insets.right = 2;
    gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    // Weight 1.0 gives the summary column all extra width, pushing the arrows in column 3 to the
    // right.
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    return gbc;
  } 
  
  protected Object getProgressSummaryConstaints()
  { return getKeywordSummaryConstaints();
  } 
  
  protected Object getProgressViewConstaints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    // The arrows keep their preferred size, with weight 0 and a 16-pixel right margin.
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = CONTROL_PANEL_INSETS.top;
    gbc.insets.left = 2;
    gbc.insets.right = 16;
    gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    return gbc;
  } 
  
  protected Object createRemoveButtonConstraints() {
    GridBagConstraints gbc = (GridBagConstraints)super.createRemoveButtonConstraints();
    // The remove button's inherited weights are set to zero, so the extra width goes to the
    // summary column.
    gbc.weightx = 0.0D;
    gbc.weighty = 0.0D;
    return gbc;
  }

  private void _init() {
    // The editor view is built while the container is constructed, so getKeywordListEditor works
    // as soon as the constructor returns.
    setEditorView(createEditorView());
  }
  
}
// End of MOMCKeywordListContainer.java

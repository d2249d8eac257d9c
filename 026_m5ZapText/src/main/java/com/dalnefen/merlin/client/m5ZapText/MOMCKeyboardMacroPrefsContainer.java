/*
 * Builds the keyboard macro preferences panel: a localized prompt above a scrolling group holding
 * one editable expandable text area for each entry in FKEYS. The constructor applies the "panel"
 * style and adds the prompt and the list, and building the list lazily creates the group panel,
 * which fills a map from "F1", "F2" and so on to its text areas. Other classes read that map to
 * load and save macro texts; because the constructor always builds the list, the map exists once
 * construction ends.
 */
package com.dalnefen.merlin.client.m5ZapText;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOExpandableTextArea;
import com.dalnefen.views.MOLinearScrollPane;
import com.dalnefen.views.MOTextComponentGroup;
import com.dalnefen.views.MOTextComponentNarrowGroup;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class MOMCKeyboardMacroPrefsContainer extends JPanel
  implements MOMCKeyboardMacroConstants
{
  //================================================================
  // Constants
  //================================================================
  public static final String PROMPT_TEXT = "Insert this text when the indicated key is pressed:";


  //================================================================
  // Instance Variables
  //================================================================
  private MOTextComponentNarrowGroup _fkeyGroupPanel;
  

  private JScrollPane _listScrollPane;


  /**
   * Keys are "F" plus the one-based index into FKEYS, the same scheme the insert controller uses,
   * so stored values and fields line up.
   */
  private Map _macroFieldMap;


  private JLabel _promptLabel;
  
  
  private MOUIRealm _realm;


  //================================================================
  // Constructors
  //================================================================
  public MOMCKeyboardMacroPrefsContainer(MOUIRealm uiRealm)
  {
    _init(uiRealm);
  }


  //================================================================
  // Accessors/Mutators
  //================================================================
  public MOUIRealm uiRealm()
  {
    return _realm;
  }


  /**
   * Returns the internal map itself.
   */
  public Map getFkeyTextPanes()
  {
    return _macroFieldMap;
  }


  public JLabel getPromptLabel()
  {
    if (_promptLabel == null)
    {
      // PROMPT_TEXT serves as the key handed to the realm's localizer along with this panel.
      _promptLabel =
        new JLabel(uiRealm().localizer().localize(this, PROMPT_TEXT));
      // Not focusable, so focus goes to the text areas rather than the label.
      _promptLabel.setFocusable(false);
    }

    return _promptLabel;
  }


  public MOTextComponentGroup getFkeyGroupPanel()
  {
    if (_fkeyGroupPanel == null)
    {
      _fkeyGroupPanel = new MOTextComponentNarrowGroup();
      
      _fkeyGroupPanel.setWidthOfGroupNameColumn(new Integer(160));

      
      // A missing style is printed and the group panel is still populated and returned, only
      // unstyled.
      try
      {
        MOStyleInterface style =
          MOStyleManager.sharedStyleManager().getStyleForPath("panel.macrolist");
        style.addComponent(_fkeyGroupPanel);
      }
      catch (MOStyleException se)
      {
        se.printStackTrace();
      }
      
      populateGroupPanel(_fkeyGroupPanel);
    }


    return _fkeyGroupPanel;
  }


  public JScrollPane getListContainer()
  {
    if (_listScrollPane == null)
    {
      // Calling getFkeyGroupPanel here means building the list container also builds and fills the
      // group panel and the field map.
      _listScrollPane = new MOLinearScrollPane(getFkeyGroupPanel());
      
      try
      {
        MOStyleInterface style =
          MOStyleManager.sharedStyleManager().getStyleForPath("scrollpane");
        style.addComponent(_listScrollPane);
      }
      catch (MOStyleException se)
      {
        se.printStackTrace();
        
      }   
    }


    return _listScrollPane;
  }

  /**
   * Delegates focus to the group panel.
   */
  public void requestFocus()
  {
    // Focus is forwarded because this panel is itself not focusable.
    MOTextComponentGroup groupPanel = getFkeyGroupPanel();
    groupPanel.requestFocus();
  }


  //================================================================
  // Other Methods
  //================================================================
  protected void addDefaultComponents()
  {
    // The prompt sits in row 0 and the list in row 1; these calls also trigger the lazy creation
    // of both.
    add(getPromptLabel(), getPromptConstraints());
    add(getListContainer(), getListContainerConstraints());
  }


  protected void configureStyle()
  {
    try
    {
      MOStyleInterface style =
        MOStyleManager.sharedStyleManager().getStyleForPath("panel");
      style.addComponent(this);
    }
    catch (MOStyleException se)
    {
      se.printStackTrace();
    }
  }


  protected MOExpandableTextArea createExpandableTextPane
  (KeyStroke ks)
  {
  
    MOExpandableTextArea retVal = new MOExpandableTextArea();
    // The name is the keystroke's text form, which differs from the "F<n>" key used in the field
    // map.
    retVal.setName(ks.toString());
    retVal.setValueIsEditable(true);

    return retVal;
  }


  protected GridBagConstraints getPromptConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;

    gbc.gridwidth = 1;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.BOTH;

    // 8 above and below the prompt and 16 on its left, none on its right.
    gbc.insets.top    = 8;
    gbc.insets.left   = 16;
    gbc.insets.bottom = 8;
    gbc.insets.right  = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    // Zero weights keep the prompt at its natural size when the panel is resized.
    gbc.weightx = 0.0d;
    gbc.weighty = 0.0d;


    return gbc;
  }


  protected GridBagConstraints getListContainerConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 1;

    gbc.gridwidth = 1;
    gbc.gridheight = 1;

    gbc.fill = GridBagConstraints.BOTH;

    gbc.insets.top    = 0;
    gbc.insets.left   = 0;
    gbc.insets.bottom = 0;
    gbc.insets.right  = 0;

    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.anchor = GridBagConstraints.CENTER;

    gbc.weightx = 1.0d;
    // Weights of 1.0 give all extra space from a resize to the scrolling list.
    gbc.weighty = 1.0d;


    return gbc;
  }




  /**
   * Creates one text field per function key, keyed by "F1", "F2", ...
   */
  protected void populateGroupPanel(MOTextComponentGroup groupPanel)
  {
    // Builds a fresh map; index i gets key "F" + (i + 1), so i = 0 becomes "F1".
    _macroFieldMap = new HashMap(FKEYS.length);
    
    for (int i = 0; i < FKEYS.length; i++)
    {
      MOExpandableTextArea textPane = 
        createExpandableTextPane
        (
          KeyStroke.getKeyStroke(FKEYS[i], KeyEvent.SHIFT_DOWN_MASK, false)
        );

      groupPanel.add(textPane);
      _macroFieldMap.put("F" + (i + 1), textPane);
    }
  }


  private void _init(MOUIRealm realm)
  {
    _realm = realm;

    // Not focusable, so focus lands on the group's text areas.
    setFocusable(false);
    setLayout(new GridBagLayout());

    // The style is applied before the children are added.
    configureStyle();

    addDefaultComponents();
  }
}

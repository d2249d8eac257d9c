/*
 * Abstract Swing panel for keyword sheets that builds its contents from a dialog resource stream
 * supplied by a subclass, then fills a description template with one or more keywords. The
 * constructor loads the resource, looks up the named cancel button, icon, title and description
 * components, and takes the description's loaded text as the template. It then installs the loaded
 * panel as content and binds Escape to the cancel button. setKeywords rebuilds the description by
 * putting the first keyword in place of "*", the second in place of "*2", and so on.
 */
package com.dalnefen.merlin.client.views;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public abstract class MOMCKeywordPanel extends JPanel
{
  public MOMCKeywordPanel(MOUIRealm uiRealm_)
  {
    super();
    
    // _init calls the abstract getPanelResource() while this constructor is still running, so a
    // subclass implementation must not rely on its own instance fields, which are not yet assigned
    // at that point.
    _init(uiRealm_);
  }
  
  
  public abstract InputStream getPanelResource();
  
  
  public MOUIRealm uiRealm()
  {
    return _realm;
  }
  
  
  /**
   * Only the first keyword is returned; the result is null when no keywords have been set or the
   * array is empty.
   */
  public String getKeyword()
  {
    String retVal = null;
    
    if (_keywords != null && _keywords.length > 0)
      retVal = _keywords[0];
    
    return retVal;
  }
  
  
  public void setKeyword(String keyword_)
  {
    // A one-element array fills only the plain "*" token of the template, so tokens such as "*2"
    // stay in the text.
    setKeywords(new String[] {keyword_});
  }
  
  
  public String[] getKeywords()
  {
    return _keywords;
  }
  
  
  public void setKeywords(String[] keywords_)
  {
    // Arrays are compared by identity here. Passing the same array instance again skips the
    // rebuild, while a new array with equal contents still rebuilds the description.
    if ( (_keywords == null) || (!_keywords.equals(keywords_)) )
    {
      _keywords = keywords_;
      
      prepareDescriptionWithKeywords(keywords_);
    }
  }
  
  
  public JButton cancelButton()
  {
    return _cancelButton;
  }
  
  
  public JLabel iconContainer()
  {
    return _panelIcon;
  }
  
  
  public JLabel titleField()
  {
    return _titleField;
  }
  
  
  public JTextArea descriptionField()
  {
    return _descriptionField;
  }
  
  
  public void configureKeyBindings()
  {
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Escape work while focus is on any component inside
    // this panel, not only on the panel itself.
    int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
    String cancelCommand = "cancel";
    
    getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelCommand);
    // The bound action clicks the cancel button, so Escape runs whatever Action or listeners that
    // button has at the time of the key press.
    getActionMap().put(cancelCommand, getClickActionForButton(cancelButton()));
  }
  
  
  public void requestFocus()
  {
    // Focus goes to the cancel button rather than to the panel.
    cancelButton().requestFocus();
  }
  
  
  protected void configureIcon(JLabel label_, String iconDefaultsKey_)
  {
    UIDefaults uiDefaults = UIManager.getDefaults();
    
    label_.setText("");
    // If the key is not in UIDefaults, getIcon returns null and the label is left empty.
    label_.setIcon(uiDefaults.getIcon(iconDefaultsKey_));
  }
  
  
  protected JComponent getContentPanel()
  {
    return _contentPanel;
  }
  
  
  protected Action getClickActionForButton(AbstractButton b_)
  {
    return new _DoClickAction(b_);
  }
  
  
  protected String getDescriptionTemplate()
  {
    return _descTemplate;
  }
  
  
  protected void prepareDescriptionWithKeyword(String keyword_)
  {
    descriptionField().setText(_substituteWordForTokenInText(keyword_, "\\*", getDescriptionTemplate()));
  }
  
  
  protected void prepareDescriptionWithKeywords(String[] keywords_)
  {
    // Each keyword's substitution starts from the stored template rather than from the field's
    // current text, so text from an earlier call never carries over.
    String text = getDescriptionTemplate();
    String token = "\\*";
    
    // Example: for the template "Replace * with *2?" and the keywords {"a","b"}, the first pass
    // gives "Replace a with *2?" because "*2" is kept, and the second pass, using the token "*2",
    // gives "Replace a with b?".
    for (int i=0; i<keywords_.length; i++)
    {
      String curToken = token;
      
      if (i > 0)
      {
        curToken = curToken + (i+1);
      }
      
      text = _substituteWordForTokenInText(keywords_[i], curToken, text);
    }
    
    descriptionField().setText(text);
  }
  
  
  protected JComponent reanmiatePanelFromStream(InputStream resourceStream_)
  {
    // The resource must hold components named _cancelButton, _panelIcon, _titleField and
    // _descriptionField of the types cast to below.
    JPanel panel = DialogResource.load(resourceStream_);
    
    panel.setFocusable(false);
    
    _cancelButton = (JButton)DialogResource.getComponentByName(panel, "_cancelButton");
    _panelIcon = (JLabel)DialogResource.getComponentByName(panel, "_panelIcon");
    _titleField = (JLabel)DialogResource.getComponentByName(panel, "_titleField");
    _descriptionField = (JTextArea)DialogResource.getComponentByName(panel, "_descriptionField");
    
    // The template is read once, from the description text as loaded, so the "*" tokens must be
    // written into the resource's description field.
    setDescriptionTemplateText(_descriptionField.getText());
    
    configureIcon(_panelIcon, "OptionPane.warningIcon");
    
    // If a style lookup fails, the error is printed and the panel is still returned, possibly with
    // only some of the styles applied.
    try {
      MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
      MOStyleInterface style = styleMgr.getStyleForPath("panel.sheet");
      
      style.addComponent(panel);
      
      style = styleMgr.getStyleForPath("label.sheettitle");
      
      style.addComponent(_titleField);
      
      style = styleMgr.getStyleForPath("textfield.smalltext");
      
      style.addComponent(_descriptionField);
    }
    catch (MOStyleException se)
    {
      se.printStackTrace();
    }
    
    return panel;
  }
  
  
  protected void setContentPanel(JComponent panel_)
  {
    // The old content panel is removed before the new one is added, so only one is shown. add()
    // with no constraint puts it in the BorderLayout centre.
    if (panel_ != _contentPanel)
    {
      if (_contentPanel != null)
      {
        remove(_contentPanel);
      }
      
      _contentPanel = panel_;
      
      if (_contentPanel != null)
      {
        add(_contentPanel);
      }
    }
  }
  
  
  protected void setDescriptionTemplateText(String template_)
  {
    _descTemplate = template_;
  }
  
  
  /**
   * Action used to simulate a button click.
   */
  private class _DoClickAction extends AbstractAction
  {
    public _DoClickAction(AbstractButton b_)
    {
      _button = b_;
    }
    
    public void actionPerformed(ActionEvent ae_)
    {
      // doClick fires the button's listeners and Action just as a mouse click would.
      _button.doClick();
    }
    
    private AbstractButton _button;
  }
  
  private void _init(MOUIRealm realm_)
  {
    _realm = realm_;
    
    this.setOpaque(true);
    this.setBorder(null);
    this.setLayout(new BorderLayout());
    this.setFocusCycleRoot(true);
    
    // This must come before configureKeyBindings, because loading the panel is what assigns
    // _cancelButton, which the Escape binding reads.
    setContentPanel(reanmiatePanelFromStream(getPanelResource()));
    
    configureKeyBindings();
  } // _init()
  
  /**
   * Returns the given text with occurrences of <code>token_</code>
   * changed to <code>word_</code>; occurrences directly followed by a
   * digit are kept as they are.  Used for token replacement in
   * <code>descriptionField</code>.  If <code>descriptionField</code> has an
   * initial value of "Don't lose changes to document '*'?", the file name
   * is supplied in <code>word_</code>.
   */
  private String _substituteWordForTokenInText(String word_, String token_, String text_)
  {
    StringBuffer buffer = new StringBuffer(256);
    // The limit -1 keeps trailing empty strings, so a token at the very end still counts. For
    // example, "Save *" splits into "Save " and "" and the token gets replaced; without the limit
    // the split would give only "Save " and the token would vanish.
    String[] parts = text_.split(token_, -1);
    
    if (parts.length > 0)
    {
      int i;
      // Each token sits between parts[i] and parts[i+1], so there are parts.length-1 tokens. Each
      // turn of the loop appends parts[i] and then either the word or the kept token.
      int limit = parts.length-1;
      
      for (i=0; i<limit; i++)
      {
        boolean shouldReplace = true;
        
        if ( (i+1) < parts.length)
        {
          String nextToken = parts[i+1];
          
          if (nextToken.length() > 0)
          {
            char nextChar = nextToken.charAt(0);
            
            // A token followed by a digit belongs to a later keyword (such as "*2"), so it is
            // copied through unchanged for the later pass. Example: "a*2b" splits into "a" and
            // "2b", and the output stays "a*2b". The next part is left to the next turn of the
            // loop, which fills in the token that may follow it.
            if ( (nextChar >= '0') && (nextChar <= '9') )
            {
              buffer.append(parts[i]);
              // Cuts the regex escape off the pattern so the literal token is written back, e.g.
              // "\\*2" becomes "*2".
              buffer.append(token_.substring(token_.indexOf('*')));
              
              shouldReplace = false;
            }
          }
        }
        
        if (shouldReplace)
        {
          buffer.append(parts[i]);
          buffer.append(word_);
        }
      }
      
      // Append the remaining text after the last token.
      if (i < parts.length)
      {
        buffer.append(parts[i]);
      }
    }
    
    return buffer.toString();
  } // _substituteWordForTokenInText(String, String, String)
  
  private MOUIRealm _realm;
  
  /**
   * The last array passed to setKeywords; null until keywords are first set.
   */
  private String[] _keywords;
  
  private JComponent _contentPanel;
  
  /**
   * Description text containing the "*" tokens, as loaded from the resource.
   */
  private String _descTemplate;
  
  private JButton _cancelButton;
  
  private JLabel _panelIcon;
  
  private JLabel _titleField;
  
  private JTextArea _descriptionField;
} // MOMCKeywordPanel

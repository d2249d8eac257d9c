/*
 * Combo-box parameter editor whose model is built from a connection, with a Creator factory that
 * makes one editor per parameter using the creator's realm and connection. The constructor passes
 * the realm and parameter to the superclass, then _init stores the connection, sets an initialized
 * flag, and runs configureView and setParameter. Before that flag is set, configureView and
 * setParameter do nothing, so any such call made while the superclass constructor runs is ignored.
 * configureView then widens the combo box's preferred size to at least PREFERRED_WIDTH.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterValueEditorComboBox;
import com.dalnefen.views.parameter.MOParameterValueEditorCreatorInterface;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A parameter value editor which allows the user to alter a parameter's value through
 * a combo box containing available MC keywords.
 */
public class MOMCKeywordParameterValueEditorComboBox extends MOParameterValueEditorComboBox
{
  /**
   * Minimum preferred width in pixels for the combo box; a larger preferred width is kept as it
   * is.
   */
  public static final int PREFERRED_WIDTH = 400;
  
  
  public static class Creator extends MOUIRealmOwner implements MOParameterValueEditorCreatorInterface
  {
    public Creator(MOUIRealm uiRealm_, MOMCConnectionInterface connection_)
    {
      super(uiRealm_);
      
      _connection = connection_;
    }
    
    public MOMCConnectionInterface connection()
    {
      return _connection;
    }
    
    /**
     * Each call makes a new editor, and every editor made by this creator shares the same realm
     * and connection.
     */
    public JComponent createValueEditorForParameter(MOParameterInterface parameter_)
    {
      return new MOMCKeywordParameterValueEditorComboBox(uiRealm(), parameter_, connection());
    } // createValueEditorForParameter()

    private MOMCConnectionInterface _connection;
  } // class Creator
  
  
  public MOMCKeywordParameterValueEditorComboBox(MOUIRealm uiRealm_, MOParameterInterface parameter_, MOMCConnectionInterface connection_)
  {
    super(uiRealm_, parameter_);
    
    _init(connection_, parameter_);
  }
  
  
  public MOMCConnectionInterface connection()
  {
    return _connection;
  }
  
  
  public void setSelectedQualifier(Object qualifier_)
  {
    super.setSelectedQualifier(qualifier_);
  }
  
  
  public void configureView()
  {
    // Skipped until _init has assigned the connection; _init then calls this method again.
    if (_isInitialized)
    {
      super.configureView();
      
      JComboBox cBox = getComboBox();
      Dimension prefSize = cBox.getPreferredSize();
      
      // Only the width is raised and the height is kept. For example, a 250x22 preferred size
      // becomes 400x22, while 520x22 is left unchanged.
      if (prefSize.width < PREFERRED_WIDTH)
      {
        prefSize.width = PREFERRED_WIDTH;
        cBox.setPreferredSize(prefSize);
      }
    } // if
  } // configureView()
  
  
  protected ComboBoxModel createComboBoxModel()
  {
    // The model is built from connection(), which is null if this runs before _init has stored the
    // connection.
    return new MOMCKeywordComboBoxModel(connection());
  }
  
  
  public void setParameter(MOParameterInterface parameter_)
  {
    // Ignored until _init runs, which then calls this method with the constructor's parameter.
    if (_isInitialized)
    {
      super.setParameter(parameter_);
    }
  }
  
  
  private void _init(MOMCConnectionInterface connection_, MOParameterInterface parameter_)
  {
    _connection = connection_;
    // The flag is set only after the connection is stored, so the two calls that follow find the
    // connection ready.
    _isInitialized = true;
    
    configureView();
    
    setParameter(parameter_);
  }
  
  
  private MOMCConnectionInterface _connection;
  
  private boolean _isInitialized;
} // MOMCKeywordParameterValueEditorComboBox

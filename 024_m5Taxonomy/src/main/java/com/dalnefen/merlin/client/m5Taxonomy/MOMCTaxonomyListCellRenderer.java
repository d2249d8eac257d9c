/*
 * Renders taxonomy list rows as one shared two-column panel: the default renderer's component on
 * the left and an accepted check box on the right. Each render call asks the default renderer for
 * a component showing the value's display string and copies its colors and font onto the panel. It
 * then enables the check box according to admin mode and ticks it from the value's "accepted"
 * attribute. The panel is built on the first render and reused for every row, so the check box
 * handed to callers is the same object for all rows.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.merlin.core.MOMCPersonTaxonomyTagInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseDataInterface;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class MOMCTaxonomyListCellRenderer implements ListCellRenderer, MOMCTaxonomyConstants
{
   /**
    * Holds the component from the most recent default-renderer call; the shared panel is built
    * around whichever one is set when the panel is first created.
    */
   private Component _defaultComp;
   private ListCellRenderer _defaultRenderer;
   private boolean _isAdminMode;
   private RenderComponent _renderComponent;


   public MOMCTaxonomyListCellRenderer(ListCellRenderer defaultRenderer)
   {
      _defaultRenderer = defaultRenderer;
   }


   public boolean isAdminMode()
   {
      return _isAdminMode;
   }


   public void setAdminMode(boolean isAdminMode)
   {
      // The mode decides whether the rendered check box is enabled.
      _isAdminMode = isAdminMode;
   }


   public JCheckBox getAcceptedCheckBox()
   {
      // Callers need to have access to the Accepted? check box in custom,
      // list mouse listeners. They are receiving mouse coordinates, so they 
      // need access to the bounds of the box.

      RenderComponent renderComp = getRenderComponent();
      // Before any row has been rendered there is no panel yet, so this returns null.
      if (renderComp != null) {
         return renderComp.getAcceptedCheckBox();
      } else {
         return null;
      }
   }


   public Component getListCellRendererComponent(JList list, 
                                                 Object value, 
                                                 int index, 
                                                 boolean isSelected, 
                                                 boolean cellHasFocus)
   {
      // The default renderer receives the display string rather than the raw value, so a
      // person-tag node shows its tag's own text.
      _defaultComp = _defaultRenderer.getListCellRendererComponent(list, getValueString(value), index, isSelected, cellHasFocus);

      RenderComponent renderComp = getRenderComponent();
      // Copying the default component's colors onto the whole panel keeps the selection highlight
      // across both columns, check box side included.
      renderComp.setForeground(_defaultComp.getForeground());
      renderComp.setBackground(_defaultComp.getBackground());
      renderComp.setFont(_defaultComp.getFont());

      // The shared checkbox is set up again for each tag
      // as it is rendered.
      JCheckBox cb = renderComp.getAcceptedCheckBox();
      cb.setEnabled(isAdminMode());
      cb.setSelected(isAccepted(value));
      
      // Always the same panel instance, just reconfigured for this row's colors and check box
      // state.
      return _renderComponent;
   }


   protected static class RenderComponent extends JPanel
   {
      private JCheckBox _acceptedCheckbox;


      public RenderComponent(Component defaultComp)
      {
         setFocusable(false);
         setOpaque(true);
         setLayout(new GridBagLayout());

         _acceptedCheckbox = createCheckBox();

         // Column 0 has weightx 1.0 and column 1 has 0.0, so the text stretches to fill extra
         // width while the check box keeps its preferred size at the right edge.
         add(defaultComp, getDefaultComponentConstraints());
         add(_acceptedCheckbox, getCheckBoxConstraints());
      }


      public JCheckBox getAcceptedCheckBox()
      {
         return _acceptedCheckbox;
      }


      protected JCheckBox createCheckBox()
      {
         JCheckBox retVal = new JCheckBox("");
         return retVal;
      }


      protected Object getCheckBoxConstraints()
      {
         // second column
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.gridx = 1;
         gbc.gridy = 0;
         gbc.gridwidth = 1;
         gbc.gridheight = 1;
         gbc.fill = gbc.BOTH;
         gbc.insets.top = 0;
         gbc.insets.left = 0;
         gbc.insets.right = 0;
         gbc.insets.bottom = 0;
         gbc.ipadx = 0;
         gbc.ipady = 0;
         gbc.anchor = gbc.CENTER;
         gbc.weightx = 0.0;
         gbc.weighty = 0.0;
         return gbc;
      }


      protected Object getDefaultComponentConstraints()
      {
         // first column
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.gridx = 0;
         gbc.gridy = 0;
         gbc.gridwidth = 1;
         gbc.gridheight = 1;
         gbc.fill = gbc.BOTH;
         gbc.insets.top = 0;
         gbc.insets.left = 0;
         gbc.insets.right = 0;
         gbc.insets.bottom = 0;
         gbc.ipadx = 0;
         gbc.ipady = 0;
         gbc.anchor = gbc.CENTER;
         gbc.weightx = 1.0;
         gbc.weighty = 0.0;
         return gbc;
      }
   }


   protected RenderComponent getRenderComponent()
   {
      // Created once; a default component returned by a later call is never added to the panel.
      if (_renderComponent == null && _defaultComp != null) {
         _renderComponent = new RenderComponent(_defaultComp);
      }

      return _renderComponent;
   }


   protected String getValueString(Object value)
   {
      // A node holding a person tag is shown by the tag's own string.
      if (value instanceof MOMCTaxonomyKeyPhraseHierarchyNode) {
         MOMCTaxonomyKeyPhraseHierarchyNode node = (MOMCTaxonomyKeyPhraseHierarchyNode)value;
         MOMCTaxonomyTagInterface tag = node.getTaxonomyTag();
         // A node is shown through its tag's string only when the tag is a person tag; any other
         // node falls through to its own toString.
         if (tag instanceof MOMCPersonTaxonomyTagInterface) {
            return tag.toString();
         }
      }
      if (value != null)
         return value.toString();
      else
         return "";
   }


   protected boolean isAccepted(Object value)
   {
      // The value is some sort of KeyPhraseData instance
      if (value instanceof MOKeyPhraseDataInterface) {
         // If the attribute is absent, null, or the value is not key-phrase data, the row counts
         // as not accepted.
         Boolean accepted = (Boolean)((MOKeyPhraseDataInterface)value).getKeyPhraseAttributes().get("accepted");
         if (accepted != null) {
            return accepted.booleanValue();
         }
      }

      return false;
   }


}

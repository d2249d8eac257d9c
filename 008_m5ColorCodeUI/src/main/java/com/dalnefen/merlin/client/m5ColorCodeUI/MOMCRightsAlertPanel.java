/*
 * Builds a settings panel with two stacked rows, each a MOMCRightsAlertSelector whose popup lists
 * the same color choices: one row for items whose rights are checked and one for items lacking
 * rights. The constructor stores the realm first and then adds both rows. Each row is created on
 * first access, labeled with text localized through the realm, and given a ColorChoiceModel over
 * the shared static color array. Editing can be switched off for the whole panel, which disables
 * both color buttons and gives them a localized tooltip.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class MOMCRightsAlertPanel extends JPanel implements MOMCColorCodeConstants {

// Messages
   public static final String RIGHTS_CHECKED_DESC
        = "Display this background color for rights-checked items";
   public static final String RIGHTS_NOT_CHECKED_DESC
        = "Display this background color when lacking rights";


/*------------------------------------------------------------------------------------------*
 * Static attributes
 *------------------------------------------------------------------------------------------*/

//Color list
   private static Color[] _colorChoices;
   /**
    * Every panel and both rows share this one array, built on the first call. Its order sets the
    * order of the popup entries, and index 0 is the entry that MOMCRightsAlertSelector reports as
    * no selection.
    */
   public static Color[] getColorChoices(){
     // Lazy instantiate.  The first (null) entry stands for "no color".
     if( _colorChoices==null ) {
        _colorChoices = new Color[] { null, Color.red, Color.yellow, Color.green, };
     }
     return _colorChoices;
   }


/*------------------------------------------------------------------------------------------*
 * Constructors
 *------------------------------------------------------------------------------------------*/

   public MOMCRightsAlertPanel( MOUIRealm uiRealm ) {
      super();
      _init( uiRealm );
   }

/*------------------------------------------------------------------------------------------*
 * Accessor methods
 *------------------------------------------------------------------------------------------*/

   public MOUIRealm uiRealm(){
      return _realm;
   }

   public boolean isEditingEnabled() {
      return _isEditingEnabled;
   }
   /**
    * Acts only when the state actually changes. Enabling passes a null tooltip, which removes the
    * disabled hint, while disabling puts getDisabledTooltip() on both buttons.
    */
   public void setEditingEnabled( boolean flag ) {
      if(_isEditingEnabled != flag) {
         _isEditingEnabled = flag;
         String tooltip = null;
         if( !flag ) {
            tooltip = getDisabledTooltip();
         }
         getIfRightsCheckedControl().getColorSelector().setToolTipText(tooltip);
         getIfRightsCheckedControl().getColorSelector().setEnabled(flag);
         getIfRightsNotCheckedControl().getColorSelector().setEnabled(flag);
         getIfRightsNotCheckedControl().getColorSelector().setToolTipText(tooltip);

      }
   }


   /**
    * Created on the first call, and later calls return the same selector. It needs a non-null
    * realm, since the label text comes from uiRealm().localizer().
    */
   public MOMCRightsAlertSelector getIfRightsCheckedControl() {
      if( _ifCheckedControl==null ) {
         _ifCheckedControl = new MOMCRightsAlertSelector();
         _ifCheckedControl.getDescriptionLabel().setText(
              uiRealm().localizer().localize(this, RIGHTS_CHECKED_DESC));
         configureControlForColorList(_ifCheckedControl);
      }
      return _ifCheckedControl;
   }

   /**
    * Same lazy creation as the checked row, with its own label text; the two rows share the same
    * color array.
    */
   public MOMCRightsAlertSelector getIfRightsNotCheckedControl() {
      if( _ifNotCheckedControl==null ) {
         _ifNotCheckedControl = new MOMCRightsAlertSelector();
         _ifNotCheckedControl.getDescriptionLabel().setText(
              uiRealm().localizer().localize(this, RIGHTS_NOT_CHECKED_DESC));
          configureControlForColorList(_ifNotCheckedControl);
      }
      return _ifNotCheckedControl;
   }

   protected void addDefaultComponents(){
      this.add(getIfRightsCheckedControl(), getIfRightsCheckedConstraints());
      this.add(getIfRightsNotCheckedControl(), getIfRightsNotCheckedConstraints());
   }

   protected void configureControlForColorList(MOMCRightsAlertSelector control) {
      // Configure the List component within the PopupButton
      JList list = (JList)control.getColorSelector().getPopup().getComponent(0);
      ColorChoiceModel model = new ColorChoiceModel(getColorChoices());
      list.setModel(model);
      // Starts the button on icon 0, the no-color entry, so a fresh row shows no selection and
      // MOMCRightsAlertSelector.getSelectedColor returns null until the user picks a color.
      control.getColorSelector().setIcon(model.getShapeIcons()[0]);
   }
   protected java.lang.String getDisabledTooltip() {
      MOUIRealm uiRealm = uiRealm();
      // Without a realm there is no localizer, so the English text is returned unchanged.
      if(uiRealm != null) {
         return
  uiRealm.localizer().localize(this, "This item can only be edited at the server-wide or group-wide level.");
      }
      else{
         return "This item can only be edited at the server-wide or group-wide level.";
      }
   }

   protected Color getNotActiveColor(){
      // Returns a color appropriate for indicating an item NOT set as active.
      Color ret = getBackground();
      if(ret==null){
        ret = Color.darkGray;
      }
      return ret;
   }

/*------------------------------------------------------------------------------------------*
 * Layout constraints
 *------------------------------------------------------------------------------------------*/
   protected Object getIfRightsCheckedConstraints(){
      // Row 0 of the panel grid, indented 48 pixels from the left, with weightx 1.0 so the row
      // takes all extra width.
      GridBagConstraints ret = new GridBagConstraints();
      ret.gridx = 0;
      ret.gridy = 0;
      ret.gridwidth = 1;
      ret.gridheight = 1;
      ret.fill = GridBagConstraints.BOTH;
      ret.insets.top = 8;
      ret.insets.left = 48;
      ret.insets.bottom = 0;
      ret.insets.right = 0;
      ret.ipadx = 0;
      ret.ipady = 0;
      ret.anchor = GridBagConstraints.WEST;
      ret.weightx = 1.0;
      ret.weighty = 0;
      return ret;
   }
   protected Object getIfRightsNotCheckedConstraints(){
      // Starts from the first row's constraints so the 48-pixel indent, fill and weight are
      // shared, then moves to row 1 with a smaller top gap and a 24-pixel bottom margin.
      GridBagConstraints ret = (GridBagConstraints)getIfRightsCheckedConstraints();
      ret.gridy = 1;
     ret.insets.top = 4;
     ret.insets.bottom = 24;
     ret.insets.right = 0;
     return ret;
   }

   // A ListModel containing our color choices
   private class ColorChoiceModel extends MOMCShapePopupButton.ShapeListModel {
      /**
       * Wraps each color in its own circle icon; a null color gives an icon with no fill color of
       * its own.
       */
      public ColorChoiceModel(Color[] colors) {
         setShapeIcons(createIcons(colors));
      }
      public MOMCShapeIcon[] createIcons(Color[] colors) {
         MOMCShapeIcon[] ret = new MOMCShapeIcon[colors.length];
         for( int i=0 ; i<colors.length; i++ ) {
            MOMCShapeIcon shape = new MOMCCircleIcon();
            shape.setBackground(colors[i]);
            ret[i] = shape;
         }
         return ret;
      }
      public Object getElementAt(int index) {
         JLabel ret = (JLabel)super.getElementAt(index);
         // Clears the first entry's fill each time it is fetched, so the no-color circle always
         // paints with the fallback color that MOMCShapeIcon.paintIcon takes from the label it is
         // drawn in.
         if( index==0 ) {
             ((MOMCShapeIcon)ret.getIcon()).setBackground(null);
         }
         return ret;
      }
   }

   private void _init(MOUIRealm realm) {
      // _realm must be set before addDefaultComponents, because building the rows localizes their
      // labels through uiRealm().
      _realm = realm;
      this.setLayout(new GridBagLayout());
      this.setOpaque(true);
      // A null background lets the parent's color show, and getNotActiveColor follows the same
      // fallback.
      this.setBackground(null);
      addDefaultComponents();
   }

/*------------------------------------------------------------------------------------------*
 * Private attributes
 *------------------------------------------------------------------------------------------*/

   private boolean _isEditingEnabled=true;
   private MOUIRealm _realm;
   private MOMCRightsAlertSelector _ifCheckedControl;
   private MOMCRightsAlertSelector _ifNotCheckedControl;
}

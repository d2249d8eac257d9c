/*
 * Shows a floating panel that displays one assignment user's details at a time, with previous and
 * next arrows to step through a list of users. setUsersInfo builds a duplicate-free list in
 * _usersInfo and shows its first entry. displayUserInfo puts either the user-fields component or a
 * "no information" label into the content pane, updates the arrow position and resizes the panel.
 * The arrow actions find the shown user's index in that list and move one step. Child components
 * are created lazily by their getters, starting with the constructor's _init call, and setBounds
 * moves the panel so it stays inside its parent.
 */
package com.dalnefen.merlin.client.traxui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCFloatingPanel;
import com.dalnefen.merlin.core.MOMCAssignmentUserInfoInterface;
import com.dalnefen.views.MOPreviousOrNextControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.border.EmptyBorder;

public class MOMCTraxUserInfoPanel extends MOMCFloatingPanel
{
   public static final String MISSING_USER_INFO_TEXT = "No information.";
   public static final String TITLE_TEXT = "Trax Info";


   private Action                          _cancelAction;
   private MOMCTraxUserInfoContentPane     _contentPane;
   private JLabel                          _missingUserInfoComp;
   private MOMCTraxUserFieldsComponent     _userFieldsComp;
   /**
    * Null until setUsersInfo gets a non-null array; a null list and an empty list are both treated
    * as having no users, and list order is the arrow order.
    */
   private List                            _usersInfo;

   //==== Methods ==================================================

   //---- Constructors
   
   public MOMCTraxUserInfoPanel( MOUIRealm realm, JRootPane invokerRoot )
   {
      super( realm, invokerRoot, null );
      // Runs after the superclass constructor, so the content pane and the arrow actions exist
      // before any users are set.
      _init();
   }

   //---- MOMCTraxUserInfoPanel Methods

   public MOMCAssignmentUserInfoInterface[] getUsersInfo()
   {
      // Returns an empty array rather than null, so callers can always iterate.
      if ( _usersInfo == null )
         return new MOMCAssignmentUserInfoInterface[0];
      return (MOMCAssignmentUserInfoInterface [])_usersInfo.toArray( new MOMCAssignmentUserInfoInterface[_usersInfo.size()] );
   }

   public void setUsersInfo( MOMCAssignmentUserInfoInterface[] infos )
   {
      // Cleared first so a null input also drops any previously set users.
      _usersInfo = null;
      
      // Collect the users in the input array into a list of
      // unique values, each kept at the position of its last occurrence.
      if ( infos != null )
      {
         _usersInfo = new ArrayList(infos.length);
         for( int i=0; i<infos.length; ++i )
         {
            MOMCAssignmentUserInfoInterface info = infos[i];
            // Removal uses equals, so the array [A, B, A] gives [A] then [A, B] then [B, A].
            _usersInfo.remove( info );
            _usersInfo.add( info );
         }
      }
      int size = 0;
      if ( (_usersInfo != null) && (_usersInfo.size() > 0) )
         size = _usersInfo.size();

      // Choose which user to display
      if ( size > 0 )
      {
         Iterator iter = _usersInfo.iterator();
         // Arrows are shown only when there is more than one distinct user.
         setNavArrowsVisible( size > 1 );
         displayUserInfo( (MOMCAssignmentUserInfoInterface)iter.next() );
      }
      else
      {
         setNavArrowsVisible( false );
         displayUserInfo( null );
      }
   }

   public MOMCAssignmentUserInfoInterface getDisplayedUserInfo()
   {
      // The shown user is held by the fields component, not as an index; the arrow actions look
      // the index up from it each time.
      return getUserFieldsComponent().getUserInfo();
   }
   
   public void displayUserInfo( MOMCAssignmentUserInfoInterface userInfo )
   {
      if ( userInfo != null )
      {
         // fill the text for the User fields
         getUserFieldsComponent().setUserInfo( userInfo );

         // make sure the proper component is visible
         getContentPane().setInfoPanel( getUserFieldsComponent() );

         // update the navigation arrows
         updateNavArrowStateForUser( userInfo );
      }
      else
      {
         // clear the User fields
         getUserFieldsComponent().setUserInfo( null );

         // make sure the "no info" component is visible
         getContentPane().setInfoPanel( getMissingUserInfoComponent() );
      }

      // resize the panel to fit the new content
      Dimension prefSize = getPreferredSize();
      // The first pass lays out the new content; preferred size is read again after validate in
      // case the layout changed it.
      setSize( prefSize );
      validate();
      prefSize = getPreferredSize();
      setSize( prefSize );
      invalidate();
      revalidate();
   }

   public Action getCancelAction()
   {
      if ( _cancelAction == null )
      {
         // Built once and reused; running it disposes this panel.
         _cancelAction = new AbstractAction()
         {
            public void actionPerformed(ActionEvent ae)
            {
               dispose();
            }
         };
      }
      return _cancelAction;
   }
   
   public AbstractButton getEditUserInfoButton()
   {
      return getUserFieldsComponent().getEditButton();
   }
   
   public MOMCTraxUserInfoContentPane getContentPane()
   {
      if ( _contentPane == null )
         _contentPane = new MOMCTraxUserInfoContentPane( uiRealm() );
      return _contentPane;
   }
   
   public MOMCTraxUserFieldsComponent getUserFieldsComponent()
   {
      if ( _userFieldsComp == null )
      {
         _userFieldsComp = new MOMCTraxUserFieldsComponent(uiRealm());
      }
      return _userFieldsComp;
   }

   public Component getMissingUserInfoComponent()
   {
      if ( _missingUserInfoComp == null )
      {
         _missingUserInfoComp = new JLabel();
         _missingUserInfoComp.setText( uiRealm().localizer().localize(this, MISSING_USER_INFO_TEXT) );
         _missingUserInfoComp.setHorizontalAlignment( JLabel.CENTER );
         // A null foreground makes the label use its parent's foreground colour.
         _missingUserInfoComp.setForeground( null );
         _missingUserInfoComp.setOpaque( false );
         _missingUserInfoComp.setBorder( new EmptyBorder(64, 32, 64, 32) );
      }
      return _missingUserInfoComp;
   }
   
   /**
    * Override setBounds to keep the floating panel from
    * running off the right or bottom edge of the host window.
    */
   public void setBounds( int x, int y, int w, int h )
   {
      Container parent = getParent();
      if ( parent != null )
      {
         // Avoid going off the right or bottom edges by moving the panel as necessary.
         Dimension parentSize = parent.getSize();
         // Skipped while the parent has no size yet, which avoids moving the panel against a
         // zero-size area.
         if ( (parentSize.width > 0) && (parentSize.height > 0) )
         {
            // For example, with parent width 800, x 700 and w 200, the right edge 900 is past 800,
            // so x becomes 600.
            if ( (x+w) > parentSize.width )
               x = parentSize.width - w;
            if ( (y+h) > parentSize.height )
               y = parentSize.height - h;
         }
      }

      super.setBounds( x, y, w, h );
   }

   protected void configureNavControl( MOPreviousOrNextControl navControl )
   {
      // install listeners for when user taps the arrows
      Action prevAction = new AbstractAction()
      {
         public void actionPerformed( ActionEvent ae )
         {
            // If the shown user is not in the list the index is -1, so Previous asks for -2 and
            // does nothing, while Next asks for 0 and shows the first user.
            int curIndex = getIndexOfUserInfo( getDisplayedUserInfo() );
            MOMCAssignmentUserInfoInterface prevInfo = MOMCTraxUserInfoPanel.this.getUserInfoForIndex( curIndex - 1 );
            // getUserInfoForIndex returns null past either end, so the arrows stop there instead
            // of wrapping.
            if ( prevInfo != null )
               displayUserInfo( prevInfo );
         }
      };
      navControl.previousButton().setAction( prevAction );

      Action nextAction = new AbstractAction()
      {
         public void actionPerformed( ActionEvent ae )
         {
            int curIndex = getIndexOfUserInfo( getDisplayedUserInfo() );
            MOMCAssignmentUserInfoInterface nextInfo = MOMCTraxUserInfoPanel.this.getUserInfoForIndex( curIndex + 1 );
            if ( nextInfo != null )
               displayUserInfo( nextInfo );
         }
      };
      navControl.nextButton().setAction( nextAction );
   }

   protected int getIndexOfUserInfo( MOMCAssignmentUserInfoInterface userInfo )
   {
      // Returns -1 to match the not-found result of indexOf.
      if ( _usersInfo == null )
         return -1;
      return _usersInfo.indexOf(userInfo);
   }

   protected MOMCAssignmentUserInfoInterface getUserInfoForIndex( int index )
   {
      // Out-of-range or negative indexes give null instead of throwing.
      if ( (_usersInfo != null) && (index >= 0) && (index < _usersInfo.size()) )
         return (MOMCAssignmentUserInfoInterface)_usersInfo.get( index );
      return null;
   }
   
   protected void setNavArrowsVisible( boolean isVisible )
   {
      getContentPane().getPreviousOrNextControl().setVisible( isVisible );
   }

   protected void updateNavArrowStateForUser( MOMCAssignmentUserInfoInterface userInfo )
   {
      int infoCount = 0;
      int infoIndex = getIndexOfUserInfo(userInfo);

      if ( _usersInfo != null )
      {
         infoCount = _usersInfo.size();
         infoIndex = _usersInfo.indexOf( userInfo );
      }
      MOPreviousOrNextControl arrowControl = getContentPane().getPreviousOrNextControl();
      arrowControl.setSequenceSize( infoCount );
      // Turns the 0-based index into the control's 1-based value: the third of three users gives
      // value 3 with size 3, and a user not in the list (-1) is clamped to 1.
      if ( (++infoIndex) < 1 )
         infoIndex = 1;
      arrowControl.setSequenceValue( infoIndex );
   }

   private void _init()
   {
      setFocusable( true );
      // getContentPane creates the pane here, and the nav control is configured from that same
      // pane on the next lines.
      setContentComponent( getContentPane() );
      setTitle(uiRealm().localizer().localize(this, TITLE_TEXT));
      configureNavControl( getContentPane().getPreviousOrNextControl() );
   }
}

package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.client.views.MOMCThumbnailBadgeEnhancement;
import com.dalnefen.merlin.client.views.MOMCThumbnailComponentInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOStringUtilities;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An object which renders custom iconography on record thumbnails to reflect
 * the history status of the underlying record.
 */
public class MOMCHistoryThumbnailEnhancement
   extends MOMCThumbnailBadgeEnhancement
{
   // +++++
   // +++++ CONSTANTS
   // +++++

   // the corner of the component to paint the enhancement
   public static final int ICON_POSITION   = 3;

   // prefs key
   public static final String ICON_FIELDS_PROP = "iconFields";

   // constants
   public static final String OUTDATE_FIELD = "outdate";
   /**
    * The default icon fields, used when no iconFields preference is stored.
    */
   public static final String PUBDATE_FIELD = "pubdate";

   // +++++
   // +++++ CONSTRUCTORS
   // +++++

   /**
    * Creates a new history thumbnail enhancer object.
    * 
    * @param iconPrefs user preferences applicable to
    * thumbnail iconography for record history
    */
   public MOMCHistoryThumbnailEnhancement(Preferences iconPrefs) {
      // set up basic enhancement for the thumbnail component
      super(NORTH_EAST, ICON_POSITION);

      // Must come after super(...), because _init styles this component and sets its icon.
      _init(iconPrefs);
   }

   // +++++
   // +++++ INQUIRY
   // +++++

   public Preferences getHistoryIconPrefs() {
      return _iconPrefs;
   }

   public Icon getHistoryIcon() {
      if (_historyIcon == null) {
         // Loaded from a resource next to this class. The result is cached until setHistoryIcon
         // replaces it.
         _historyIcon = new ImageIcon(MOMCHistoryThumbnailEnhancement.class.getResource("DarkHistoryThumbIcon.png"));
      }
      return _historyIcon;
   }

   public void setHistoryIcon(Icon icon) {
      _historyIcon = icon;
   }

   /**
    * Determines whether a given renderable record should be flagged up by this
    * enhancement.
    * 
    * @param renderable the record to be classified
    *
    * @return true if any of the icon display fields has a value,
    * false otherwise
    */
   public boolean shouldDrawIconForRenderable(MOMCRenderableRecord renderable) {
      // Returns true when any configured field has a non-null value. Invalid-field errors are
      // swallowed, and the result is then whatever was found before the error.
      boolean retVal = false;

      if (renderable != null) {
         MOMCRecordInterface rec = renderable.record();
         String[] iconDisplayFields;

         // Assumes renderable.record() is non-null. A null record would throw NullPointerException
         // on the first field check.
         try {
            iconDisplayFields = this.getIconDisplayFields();
            for (int i = 0; i < iconDisplayFields.length; i++) {
               String field = iconDisplayFields[i];
               
               // Check to prevent the temporary fetching of the record or to prevent
               // reference to a rec that might be a MOMCPartialRecord.
               if (rec.hasValuesForFields(new String[]{ field })) {
                  if (rec.valueForField(field) != null) {
                     retVal = true;
                     break;
                  }
               }
            }
         } catch (MOMCInvalidFieldException e) {
         }
      }
      
      return retVal;
   }

   public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
      String[] iconDisplayFields = getIconDisplayFields();
      return new MOMCFieldUseDescriptorImpl(iconDisplayFields);
   }

   public KeyListener getKeyEventHandler() {
      return null;
   }
   
   public Object getMouseEventHandler() {
      return null;
   }

   // +++++
   // +++++ OVERRIDDEN (MOMCThumbnailBadgeEnhancement)
   // +++++

   /**
    * Overridden to prevent the drawing of the background in cases where no badge should be drawn.
    * 
    * {@inheritDoc}
    */
   @Override
   public void paintEnhancementOnTopOfComponent(MOMCThumbnailComponentInterface comp,
                                                Graphics                        g)
   {
      MOMCRenderableRecord renderable = null;

      if (comp != null) {
         renderable = comp.renderableRecord();
      }

      // Skipping super for records without a history badge also skips drawing the badge
      // background.
      if (renderable != null && shouldDrawIconForRenderable(renderable)) {
         super.paintEnhancementOnTopOfComponent(comp, g);
      }
   }

   // +++++
   // +++++ PROTECTED METHODS
   // +++++

   /**
    * Returns the list of fields whose values are interpreted to drive the
    * inclusion/omission of history iconography
    * on a record's thumbnail component.
    * 
    * @return the fields whose values are any of the fields
    * that might result in a history icon being rendered on the thumbnail for a
    * record.
    */
   protected String[] getIconDisplayFields() {
      // Field list read from preferences once and cached. Later preference changes are not picked
      // up by this instance.
      if (_iconDisplayFields == null) {
         _iconDisplayFields = this.loadIconDisplayFields();
      }
      return _iconDisplayFields;
   }

   /**
    * Consults user preferences to obtain the list of fields to
    * interpret for the purpose of deciding when to render history iconography
    * on a record's thumbnail.
    * 
    * @return the field list
    */
   protected String[] loadIconDisplayFields() {
      String[] strArray;

      String value = this.getHistoryIconPrefs().get(ICON_FIELDS_PROP, null);
      Set<String> fields = null;

      // The stored preference string is converted to a set, so duplicate field names collapse. The
      // order of the returned array is the iteration order of the set.
      if (value != null) {
         fields = MOStringUtilities.createStringSetFromString(value);
      } else {
         fields = new HashSet<String>(2);
         fields.add(MOMCHistoryThumbnailEnhancement.OUTDATE_FIELD);
         fields.add(MOMCHistoryThumbnailEnhancement.PUBDATE_FIELD);
      }

      strArray = new String[fields.size()];
      strArray = fields.toArray(strArray);
      return strArray;
   }

   // +++++
   // +++++ PRIVATE METHODS
   // +++++

   private void _init(Preferences iconPrefs) {
      _iconPrefs = iconPrefs;
      this._configureStyle();
      // The style is configured before the icon is assigned.
      this.setIcon(this.getHistoryIcon());
   }

   private void _configureStyle() {
      try {
         MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("thumbnail.enhancement.history");
         style.addComponent(this);
      } catch (MOStyleException se) {
         se.printStackTrace();
      }
   }

   // +++++
   // +++++ FIELDS
   // +++++

   /** The user preferences applicable to this thumbnail enhancer. */
   private Preferences _iconPrefs;

   /** The list of fields which are interpreted by this thumbnail enhancer */
   private String[] _iconDisplayFields;
   /** The iconography drawn by this thumbnail enhancer. */
   private Icon _historyIcon;
}

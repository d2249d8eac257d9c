/*
 * A Swing component that shows one record's thumbnail image, with a name label and a date label
 * stacked below it, a border that reflects selection state, and pluggable enhancements painted
 * behind and on top of it. Construction goes through _init, which registers styles, adds the image
 * component and both labels, and installs the deselected border; setRenderableRecord then fills
 * the labels from record fields whose names come from user preferences. doLayout places the date
 * label at the bottom, the name label above it, and gives the rest, below a badge offset, to the
 * image. Painting runs background, background enhancements and lead tint, border chosen from
 * selection state, children, then foreground enhancements. Borders and insets are cached, and
 * adding or removing enhancements or changing the focussed appearance clears those caches.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.core.MOMCDateTime;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.MODropShadowBorder;
import com.dalnefen.views.MOImageComponent;
import com.dalnefen.views.selection.MOSelectionManager;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Thumbnail component showing a record's image with a name and a date label.
 * Call setRenderableRecord to initialize the component with the
 * MOMCRenderableRecord from which it should get its image.
 **/
public class MOMCThumbnailComponent extends JComponent implements MOMCThumbnailComponentInterface, MOMCThumbnailEnhancementsOwnerInterface {
    /**
     * Constant giving the number of pixels below the top of the thumbnail
     * that overlay badges should be drawn.
     */      
    public static final int BADGE_VERTICAL_OFFSET = 16;
    
    /**
     * Field name of the record field used as the default label.
     **/
    public static final String COBJECT205_FIELD = "cobject205";
    /**
     * Field name of the image field, which is always requested.
     **/
    public static final String HIRES_FIELD = "hires";
    /**
     * Field name of the record field used as the default date display.
     **/
    public static final String DATECR255_FIELD = "datecr255";
    
    
    /**
     * Preferences node name for the shared user
     * preferences of MOMCThumbnailComponents.
     **/
    public static final String THUMBNAIL_PREFS_NODE = "thumbnailcomponent";

    /**
     * Preferences property used to specify what field from an MOMCRecord object
     * should be used to initialize the MOMCThumbnailComponent's label.
     **/
    public static final String LABEL_FIELD_PROP = "labelfield";
    /**
     * Preferences property used to specify what field from an MOMCRecord object
     * should be used to initialize the MOMCThumbnailComponent's date display.
     **/
    public static final String DATE_FIELD_PROP = "datefield";
    
    /**
     * Size type constant passed to compute a minimum size.
     **/
    protected static final int MIN_SIZE_TYPE = 0;
    /**
     * Size type constant passed to compute a preferred size.
     **/
    protected static final int PREF_SIZE_TYPE = 2;
    
    /**
     * Returns a copy of the basic margin insets this component requires
     * all around.
     **/
    public static Insets getMarginInsets() {
        // A fresh Insets is needed because computeInsets raises its sides in place, which would
        // otherwise alter the shared _BORDER_INSETS constant.
        return new Insets(_BORDER_INSETS.top, _BORDER_INSETS.left,
                            _BORDER_INSETS.bottom, _BORDER_INSETS.right);
    }
    
    /**
     * Supplies the native window properties from which the colour space
     * used for the thumbnail images is taken.
     **/
    public interface RenderingResourceProvider {
        /**
         * May return null, and getColorSpace then passes a null colour space on to the
         * renderable's thumbnail call.
         */
        public MOWindowConfigurationInterface.WindowProperties getNativeWindowProperties();
    }
    
    /**
     * Constructor taking the selection manager and the provider of the
     * rendering resources used to create thumbnails.
     **/
    public MOMCThumbnailComponent(MOMCArchiveSelectionManager selManager, 
                                    RenderingResourceProvider renderingResourceProvider) {
        // Leaves the descriptor null so getFieldUseDescriptor builds the default one on first use.
        _init(selManager, null, renderingResourceProvider);
    }
    
    /**
     * Constructor taking the selection manager, some additional fields
     * to request, and the provider of the rendering resources used to
     * create thumbnails.  Note that date, label and image are always
     * requested.
     **/
    public MOMCThumbnailComponent(MOMCArchiveSelectionManager selManager,
                                    MOMCFieldUseDescriptorInterface fieldUseDescriptor,
                                        RenderingResourceProvider renderingResourceProvider) {
     super();
    _init(selManager, fieldUseDescriptor, renderingResourceProvider);
    }
    
    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
        if (_fieldUseDescriptor == null) {
            // Built lazily from the date field, the label field and the image field; reading the
            // two field names goes through getThumbnailPrefs, so a selection manager must be set
            // by then.
            _fieldUseDescriptor = new _FieldUseDescriptorWrapper(new MOMCFieldUseDescriptorImpl( new String[] { getDateField(), getLabelField(), HIRES_FIELD } ));
        }
        return _fieldUseDescriptor;
    }
    
    public MOMCArchiveSelectionManager selectionManager() {
        return _selectionManager;
    }
    
    /**
     * Method to return the node for the shared user
     * preferences of MOMCThumbnailComponents.
     **/
    public Preferences getThumbnailPrefs() {
        // Every instance that shares the same selection manager realm reads and writes the same
        // node, so a preference change applies to all of them.
        return selectionManager().uiRealm().preferencesManager().userPreferences().node(THUMBNAIL_PREFS_NODE);
    }
    
    /**
     * Returns the explicitly set lead selection flag, or otherwise whether
     * this component's record is the last selected item.
     */
    public boolean isLeadSelection() {
        boolean retVal = false;
        
        // A non-null value from setLeadSelection overrides the selection manager; passing null
        // restores the lookup below.
        if (_isLeadSelection != null) {
            retVal = _isLeadSelection.booleanValue();
        } else  {
            MOMCArchiveSelectionManager sManager = selectionManager();
            if (sManager != null) {
                Object lastItem = sManager.lastSelectedItem();
                // Only a fetched-record-info item can make this component the lead, and it is
                // matched by record equality rather than identity, so a different info object for
                // the same record still counts.
                if (MOMCFetchedRecordInfo.class.isInstance( lastItem )) {
                    MOMCFetchedRecordInfo rInfo = (MOMCFetchedRecordInfo)lastItem;
                    if ( rInfo.record().equals( renderableRecord().record() )) {
                        retVal = true;
                    }
                }
            }
        }
        return retVal;
    }
    
    public void setLeadSelection( Boolean flag ) {
        _isLeadSelection = flag;
    }
    
    public boolean isSelected() {
        boolean retVal = false;
        
        // As with the lead flag, a non-null explicit value wins and null falls back to the
        // selection manager.
        if (_isSelected != null) {
            retVal = _isSelected.booleanValue();
        } else  {
            MOSelectionManager sManager = selectionManager();
            if (sManager != null) {
                // Membership is tested with the renderable record object itself, whereas the lead
                // test compares the underlying records.
                retVal = sManager.selectedItems().contains( renderableRecord() );
            }
        }
        return retVal;
    }
    
    public void setSelected( Boolean flag ) {
        _isSelected = flag;
    }
    
    public boolean hasFocussedAppearance() {
        return _focussedAppearanceFlag;
    }
    
    public void setFocussedAppearance( boolean flag ) {
        // The focussed flag decides the colours baked into the cached selection borders, so they
        // are dropped; paintBorder swaps in the right selected or lead border on the next paint.
        if (flag != _focussedAppearanceFlag) {
            _focussedAppearanceFlag = flag;
            clearCachedBorders();
            setBorder( deselectedBorder() );
        }
    }
    
    public MOMCRenderableRecord renderableRecord() {
        return _renderable;
    }

    /**
     * Sets the renderable record from which the image and the label field
     * values are taken, and updates the labels.
     **/
    public void setRenderableRecord( MOMCRenderableRecord renderable ) {
        // Compared by identity, so passing the same renderable again does not refresh the labels
        // even if its field values changed.
        if (renderable != _renderable) {
                _renderable = renderable;
                updateNameLabel();
                updateDateLabel();
            // The new label text can change preferred sizes, so layout must be redone.
            invalidate();
        }
    }
    
    /**
     * Method to return the prefered size of the image area.  If there is
     * no renderable record defined, the size's components are set to 128
     * for starters.  If the size is being computed to be some preferred
     * size for the component, this size is used to determine the default
     * width and height, and then the label components and borders are
     * added on afterward.
     **/
    public Dimension imageAreaSize() {
        // An explicit size is handed out as a copy because computeSizeOfType adds the image insets
        // into the returned Dimension.
        if (_imageAreaSize == null) {
            MOMCRenderableRecord renderable = renderableRecord();
            if (renderable == null) {
                return new Dimension( 128, 128 );
            }
            Dimension thumbSize = renderable.currentThumbnailSize();
            return thumbSize;
        }
        return new Dimension( _imageAreaSize );
    }
    
    /**
     * Method to set the preferred size for the image area.  Use this
     * to set the base dimensions for the image area of the component
     * (borders and labels are added on beyond this size).
     **/
    public void setImageAreaSize( Dimension imageAreaSize ) {
        _imageAreaSize = imageAreaSize;
    }
    
    Rectangle imageAreaBounds() {
        // Null before the first layout, or after a layout where the labels left no room for the
        // image.
        if ( _imageBounds != null) {
            return new Rectangle( _imageBounds );
        }
        return null;
    }    
    
    public MOMCRecordInterface record() {
        if (_renderable != null) {
            return _renderable.record();
        }
        return null;
    }
    
    public BufferedImage image(ColorSpace colorSpace) {
        // The colour space can be null when no rendering resource provider or window properties
        // exist.
        if (_renderable != null) {
            return _renderable.thumbnail(colorSpace);
        }
        return null;
    }
    
	public Border deselectedBorder() {
	    // An empty border with the same insets as the selected borders, so the image and labels
	    // stay in place when the selection changes.
	    if (_deselectedBorder == null) {
	        _deselectedBorder = new EmptyBorder( getInsetsForBorder() );
	    }
	    return _deselectedBorder;
	}
	
	public Border leadSelectionBorder() {
	    if (_leadSelectionBorder == null) {
			Color color =  Color.red;
			// Focussed components use the active lead colour, others the inactive one; the chosen
			// colour is frozen into the cached border until clearCachedBorders runs.
			if ( hasFocussedAppearance() ) {
				color = getLeadSelectionBackground();
			} else {
	 	   		color = getInactiveLeadSelectionBackground();
	 	   	}
	        // A 2-pixel line inside the computed insets; createLineBorder shrinks the inner
	        // padding by the same 2 pixels.
	        _leadSelectionBorder = createLineBorder( color, getInsetsForBorder(), 2 );
	    }
	    return _leadSelectionBorder;
	}

	public Border selectedBorder() {
	    if (_selectedBorder == null) {
			Color color =  Color.darkGray;
			// Chosen the same way as the lead border, but from the non-lead selection colours.
			if ( hasFocussedAppearance() ) {
				color = getSelectionBackground();
			} else {
 	    		color = getInactiveSelectionBackground();
 	    	}
	        _selectedBorder = createLineBorder( color, getInsetsForBorder(), 2 );
	    }
	    return _selectedBorder;
	}
    
    public String getDateField() {
        if ( _dateField == null ) {
            // Read from preferences once per instance and cached, so a later preference change is
            // not seen here; defaults to the datecr255 field.
            _dateField = getThumbnailPrefs().get(DATE_FIELD_PROP, DATECR255_FIELD );
        }
        return _dateField;
    }
    
    public String getLabelField() {
        if ( _labelField == null ) {
            // Cached the same way as the date field; defaults to the cobject205 field.
            _labelField = getThumbnailPrefs().get(LABEL_FIELD_PROP, COBJECT205_FIELD );
        }
        return _labelField;
    }
               
    public Object getSelectionBackgroundOpacity() {
        // Holds a Number, 0.48 by default, or null when setSelectionBackgroundOpacity was given
        // anything other than a Number or String.
        return _selectionBgOpacity;
    }
    
    public Color getInactiveLeadSelectionBackground() {
        if (_inactiveLeadSelectionBg != null) {
            return _inactiveLeadSelectionBg;
        }
        
        // Lead colours fall back to the selection manager's foreground colours, while the non-lead
        // colours below use its background colours; the fixed colour is used only when there is no
        // selection manager.
        Color retVal = Color.lightGray;
        MOSelectionManager sMgr = selectionManager();
        if (sMgr != null) {
            retVal = sMgr.getInactiveSelectionForeground();
        }
        return retVal;
    }
    
    public Color getInactiveSelectionBackground() {
        if (_inactiveSelectionBg != null) {
            return _inactiveSelectionBg;
        }
        
        // Used both for the inactive selected border and for the lead-selection tint drawn when
        // the component is not focussed.
        Color retVal = Color.darkGray;
        MOSelectionManager sMgr = selectionManager();
        if (sMgr != null) {
            retVal = sMgr.getInactiveSelectionBackground();
        }
        return retVal;
    }
    
    public Color getLeadSelectionBackground() {
        if (_leadSelectionBg != null) {
            return _leadSelectionBg;
        }
        
        // Only the lead border uses this colour; the lead tint in paintBackgroundEnhancements uses
        // getSelectionBackground instead.
        Color retVal = Color.black;
        MOSelectionManager sMgr = selectionManager();
        if (sMgr != null) {
            retVal = sMgr.getSelectionForeground();
        }
        return retVal;
    }
    
    public Color getSelectionBackground() {
        if (_selectionBg != null) {
            return _selectionBg;
        }
        
        // Feeds both the focussed selected border and the focussed lead-selection tint.
        Color retVal = Color.darkGray;
        MOSelectionManager sMgr = selectionManager();
        if (sMgr != null) {
            retVal = sMgr.getSelectionBackground();
        }
        return retVal;
    }
    
    public void setSelectionBackgroundOpacity( Object opacityValue ) {
        // A String is parsed with Float.valueOf, which throws NumberFormatException for text that
        // is not a number; any other type, including null, stores null.
        Number val = null;
        if (opacityValue instanceof Number) {
            val = (Number)opacityValue;
        } else if (opacityValue instanceof String) {
            val = Float.valueOf( (String)opacityValue );
        }
        // paintBackgroundEnhancements multiplies this by 100 for the alpha, so it must be non-null
        // for a lead-selected component and at most 2.55, or the Color constructor throws.
        _selectionBgOpacity = val;
    }
    
    public void setInactiveLeadSelectionBackground( Color color ) {
        // Null restores the selection manager colour; cached borders keep their old colour until
        // the border caches are cleared.
        _inactiveLeadSelectionBg = color;
    }
        
    public void setInactiveSelectionBackground( Color color ) {
        _inactiveSelectionBg = color;
    }
        
    public void setLeadSelectionBackground( Color color ) {
        _leadSelectionBg = color;
    }
        
    public void setSelectionBackground( Color color ) {
        _selectionBg = color;
    }
    
    public MOMCThumbnailEnhancementInterface[]  thumbnailEnhancements() {
        // Rebuilt only after an add or remove clears it, so paint calls reuse the same array.
        if (_cachedEnhancements == null) {
            _cachedEnhancements = (MOMCThumbnailEnhancementInterface[])_enhancements.toArray( new MOMCThumbnailEnhancementInterface[ _enhancements.size() ] );
        }
        return _cachedEnhancements;
    }
    
    public void addThumbnailEnhancement( MOMCThumbnailEnhancementInterface e ) {
        // Null is ignored, but the same enhancement can be added twice and is then painted twice.
        if (e != null) {
            _enhancements.add( e );
            // The enhancement's fields join this component's requested fields so that the record
            // supplies the values it draws.
            getFieldUseDescriptor().addDisplayedFieldNames( e.getFieldUseDescriptor() );
            _cachedEnhancements = null;
            // Insets are the per-side maximum over all enhancements, so they and the borders built
            // from them must be recomputed; the next paintBorder sees a new border object and
            // installs it.
            clearCachedInsets();
        }
    }
    
    public void addThumbnailEnhancements( MOMCThumbnailEnhancementInterface[] es ) {
        // The array itself must be non-null; null elements are skipped by addThumbnailEnhancement.
        for (int i=0; i < es.length; i++) {
            addThumbnailEnhancement( es[i] );
        }
    }
    
    public void removeThumbnailEnhancement( MOMCThumbnailEnhancementInterface e ) {
        if (e != null) {
            // LinkedList.remove drops only the first occurrence, so an enhancement added twice
            // stays once.
            getFieldUseDescriptor().removeDisplayedFieldNames( e.getFieldUseDescriptor() );
            _enhancements.remove( e );
            _cachedEnhancements = null;
            clearCachedInsets();
        }
    }
    
    public void removeThumbnailEnhancements( MOMCThumbnailEnhancementInterface[] es ) {
        for (int i=0; i < es.length; i++) {
            removeThumbnailEnhancement( es[i] );
        }
    }
    
	public JLabel dateLabel() {
	    // Created during construction by _init and then reused; centred at its preferred width by
	    // doLayout.
	    if (_dateLabel == null) {
	        _dateLabel = createLabel();
	        _dateLabel.setHorizontalAlignment( SwingConstants.CENTER );
	    }
		return _dateLabel;
	}
	
	public JLabel nameLabel() {
		if (_nameLabel == null) {
		    _nameLabel = createLabel();
	        // Centring matters because doLayout gives this label the full inner width.
	        _nameLabel.setHorizontalAlignment( SwingConstants.CENTER );
		}
		return _nameLabel;
	}
		
	public DateFormat getDateFormatter() {
	    if (_dateFormat == null) {
	        // Short date style of the default locale, created once and reused for every date label
	        // update.
	        _dateFormat = DateFormat.getDateInstance( DateFormat.SHORT );
	    }
	    return _dateFormat;
	}
    
	public void doLayout() {
	    // Copied because the width and height are reduced step by step as each part is placed.
	    Dimension size = new Dimension(  getSize() );
	    Insets insets = getInsets();
	    JLabel dateLabel = dateLabel();
	    JLabel nameLabel = nameLabel();
	    
	    int labelsHeight = 0;
	    // The 16-pixel badge gap above the image is also added in computeSizeOfType, so layout and
	    // reported sizes agree.
	    insets.top += BADGE_VERTICAL_OFFSET;
	    
	    // Worked example: a 140 by 180 component with 3-pixel insets gives top 19, leaving 134
	    // wide and 158 high; 13-pixel labels then put the date label at y 164, the name label at y
	    // 151, and the image at (3, 19, 134, 132).
	    size.height = size.height - ( insets.top + insets.bottom );
	    size.width = size.width - ( insets.left + insets.right );
	    
	    Dimension childPrefSize = dateLabel.getPreferredSize();
	    size.height = size.height - childPrefSize.height;
	    
	    // Centred horizontally at its own preferred width: x is the left inset plus half the inner
	    // width minus half the label width.
	    Rectangle childBounds = new Rectangle( ( insets.left + ( (size.width/2) - ( childPrefSize.width / 2 )) ), ( insets.top + size.height ), childPrefSize.width, childPrefSize.height );
	    dateLabel.setBounds( childBounds );
	    
	    labelsHeight += childPrefSize.height;
	    
	    childPrefSize = nameLabel.getPreferredSize();
	    size.height = size.height - childPrefSize.height;
	  
	    // Stretched across the inner width, so a long name is clipped by the label rather than
	    // widening the layout.
	    childBounds = new Rectangle( ( insets.left ), ( insets.top + size.height ), size.width, childPrefSize.height );
	    nameLabel.setBounds( childBounds );
	    labelsHeight += childPrefSize.height;
        
        // Static, so it is set by the first instance laid out and shared by every instance
        // afterwards.
        if (_computedBottomInsets < 0) {
            _computedBottomInsets = _BORDER_INSETS.bottom + labelsHeight;
        }
	    
	    // Layout the component with the remaining space
	    if (size.height >= 0) {
	        childBounds = new Rectangle( insets.left, insets.top, size.width, size.height );
	        // setImageBounds also sets the image component's bounds, and each thumbnailComponent
	        // call fetches the thumbnail into the image component again.
	        setImageBounds( childBounds );
	        
	        // Set the image components
	        JComponent thumbComp = thumbnailComponent();
	        thumbComp.setBounds( childBounds );
	    } else {
	        setImageBounds( null );
	    }
	}

	public Dimension getMinimumSize() {
		// Minimum and preferred sizes come from the same routine; only the treatment of the image
		// component differs.
		return computeSizeOfType( MIN_SIZE_TYPE );
	}
	
	public Dimension getPreferredSize() {
		return computeSizeOfType( PREF_SIZE_TYPE );
	}
	
	public void paint(Graphics g) {
		// super.paint runs paintComponent, paintBorder and paintChildren, so foreground
		// enhancements drawn afterwards sit above the image, labels and border.
		super.paint(g);
        paintForegroundEnhancements( thumbnailEnhancements(), g );
	}

	public void setBackground(Color b) {
		super.setBackground(b);
	}

    protected void clearCachedBorders() {
	    // Every cached border embeds colours and insets, so each is rebuilt lazily on next use.
	    _deselectedBorder = null;
	    _leadSelectionBorder = null;
	    _selectedBorder = null;
	}
	
	protected void clearCachedInsets() {
	    // The borders are built from these insets, so they are cleared with them.
	    _borderInsets = null;
	    clearCachedBorders();
	}
	
	protected Insets computeInsets() {
	    // Worked example: with the 3-pixel margins and one enhancement asking for top 10 and left
	    // 2, the result is top 10, left 3, bottom 3, right 3; no side drops below the margin.
	    Insets retVal = getMarginInsets();
	    
	    MOMCThumbnailEnhancementInterface[] eArray = thumbnailEnhancements();
	    for (int i=0; i < eArray.length; i++) {
	        Insets eInsets = eArray[i].getRequiredContentInsets();
	        if (eInsets.top > retVal.top) {
	            retVal.top = eInsets.top;
	        }
	        if (eInsets.bottom > retVal.bottom) {
	            retVal.bottom = eInsets.bottom;
	        }
	        if (eInsets.left > retVal.left) {
	            retVal.left = eInsets.left;
	        }
	        if (eInsets.right > retVal.right) {
	            retVal.right = eInsets.right;
	        }
	    }
	    
	    return retVal;
	}
	
	protected Dimension computeSizeOfType( int sizeType ) {
	    // Heights of the visible children are summed and the widest width kept, since they stack
	    // vertically.
	    Dimension retVal = new Dimension( 0, 0 );
	    Insets insets = getInsets();
	    Component[] comps = getComponents();
	    JComponent imageComp = thumbnailComponent();
	    Dimension imgSize = null;
	    insets.top += BADGE_VERTICAL_OFFSET; // extra space for badges above thumbnail
	    
	    for (int i=0; i < comps.length; i++) {
	        if ( comps[i].isVisible() ) {    
                Dimension size;
                // For the minimum the image counts as 0 by 0, so the minimum is the labels plus
                // insets; any type other than the minimum is handled as preferred.
                if ( sizeType == MIN_SIZE_TYPE ) {
                    if (comps[i] == imageComp) {
                        size = new Dimension(0,0);
                    } else {
                        size = comps[i].getMinimumSize();
                    }
                } else {
                    size = comps[i].getPreferredSize();
                    
                    if ( comps[i] == imageComp ) {
                        Insets imgInsets = imageComp.getInsets();
                        // The image's own preferred size is zero, so its preferred size is the
                        // image area plus its border insets.
                        Dimension areaSize = imageAreaSize();
                        if ( areaSize != null ) {
                            size = areaSize;
                            size.width += (imgInsets.left + imgInsets.right);
                            size.height += (imgInsets.top + imgInsets.bottom);
                            imgSize = size;
                        }    	                    
                    }
                }
                
                retVal.height += size.height;
                if ( size.width > retVal.width ) {
                    retVal.width = size.width;
                }
	        }
	    }
	    
	    // The width is capped to the image width so a long label cannot widen the thumbnail; e.g.
	    // a 128 by 128 area with image insets of 10 per axis and a 200-wide name gives 138 wide
	    // before the outer insets.
	    if ( imgSize != null ) {
	        if (retVal.width > imgSize.width) {
	            retVal.width = imgSize.width;
	        }
	    }
	    
	    retVal.width = retVal.width + insets.left + insets.right;
	    retVal.height = retVal.height + insets.top + insets.bottom;
	    
	    return retVal;
	}
	
	protected JLabel createLabel() {
	    // A single space keeps the label at full text height before any field value is set.
	    JLabel retVal = new JLabel( " " );
	    // Disabled so Swing draws the text in its disabled style; not focusable so it never takes
	    // focus from the thumbnail.
	    retVal.setEnabled( false );
	    retVal.setFocusable( false );
	    retVal.setDoubleBuffered( false );
	    retVal.setFont( retVal.getFont().deriveFont( 10.0f ) ); // Make small
        // The foreground is copied once at creation, so later foreground changes on this component
        // do not reach the label.
        retVal.setForeground(getForeground());
	    // Setup the style
	    try {
	        // A style lookup failure is only printed; the label keeps its own defaults.
	        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath( "label.thumbnail" );
	        style.addComponent( retVal );
	    } catch (MOStyleException se) {
	        se.printStackTrace();
	    }
	    
	    return retVal;
	}
	
	protected void configureStyle() {
	    try {
	        // Registers this component with the shared thumbnail style; a failure is printed and
	        // construction continues.
	        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath( "thumbnail.component" );
	        style.addComponent( this );
	    } catch (MOStyleException se) {
	        se.printStackTrace();
	    }
	}
	
	protected Border createLineBorder(Color lineColor, Insets insets, int lineWidth) {
	    // The inner padding is reduced by the line width so the total insets match the deselected
	    // border; with 3-pixel insets and a 2-pixel line, 2 + 1 = 3.
	    return new CompoundBorder( new LineBorder(lineColor, lineWidth), new EmptyBorder( ( insets.top - lineWidth ),
	                            ( insets.left - lineWidth ), ( insets.bottom - lineWidth ), ( insets.right - lineWidth) ) );
	}
	
	protected Insets getInsetsForBorder() {
	    if (_borderInsets == null) {
	        // Cached until clearCachedInsets runs after an enhancement is added or removed.
	        _borderInsets = computeInsets();
	    }
	    return _borderInsets;
	}
    
	protected MOImageComponent imageComponent() {
	    if (_imageComponent == null) {
	        // Transparent, with a drop shadow border, zero preferred size so computeSizeOfType
	        // supplies its size, and upscaling so small thumbnails fill the area.
	        _imageComponent = new MOImageComponent();
	        _imageComponent.setBackground( null );
	        _imageComponent.setBorder( new MODropShadowBorder( 6 ));
	        _imageComponent.setPreferredSize( new Dimension( 0, 0 ) );
	        _imageComponent.setShouldUpscale( true );
	        _imageComponent.setOpaque(false);
	    }
	    return _imageComponent;
	}
	
	protected void paintBackground(Graphics g) {
	    // Fills the whole component, border area included, because the insets are all zero; _init
	    // makes the component opaque.
	    if (isOpaque()) {
	        Color bg = getBackground();
	        Dimension size = getSize();
	        Insets insets = new Insets(0, 0, 0, 0);
	        if (bg != null) {
	            g.setColor(bg);
	            g.fillRect(insets.left, insets.top, size.width - (insets.left + insets.right), size.height - (insets.top + insets.bottom));
	        }
	    }
	}
	
	protected void paintBackgroundEnhancements(MOMCThumbnailEnhancementInterface[] es, Graphics g) {
	    // Enhancements paint first, so the lead tint below is drawn over them and under the child
	    // components.
	    for (int i=0; i < es.length; i++) {
	        es[i].paintEnhancementBehindComponent(this, g);
	    }
        if (isLeadSelection()) {
            Dimension size = getSize();
            Insets insets = new Insets(0, 0, 0, 0);
            
            Color bg;
            // The tint uses the selection background colours, not the lead colours used by the
            // lead border.
            if (hasFocussedAppearance()) {
                bg = getSelectionBackground();
            } else {
                bg = getInactiveSelectionBackground();
            }
            // Opacity times 100 becomes the alpha: the default 0.48 gives alpha 48 out of 255.
            bg = new Color( bg.getRed(), bg.getGreen(), bg.getBlue(), (int)(((Number)getSelectionBackgroundOpacity()).floatValue() * 100 ) );
            g.setColor(bg);
            g.fillRect(insets.left, insets.top, size.width - (insets.left + insets.right), size.height - (insets.top + insets.bottom));
        }	    
	}
	
	protected void paintForegroundEnhancements(MOMCThumbnailEnhancementInterface[] es, Graphics g) {
	    for (int i=0; i < es.length; i++) {
	        es[i].paintEnhancementOnTopOfComponent(this, g);
	    }
	}
	
	protected void setImageBounds( Rectangle b ) {
	    if (b != null) {
	        // Stored as a copy so later changes to the caller's rectangle do not move the recorded
	        // image area.
	        _imageBounds = new Rectangle(b);
	        // Set the image component's bounds
	        
	        JComponent thumbComp = thumbnailComponent();
	        thumbComp.setBounds( b );
	    } else {
	        _imageBounds = null;
	    }	    
	}
	
	protected JComponent thumbnailComponent() {
	    renderableRecord();
	    
	    // Each call sets the image again from the renderable, using the provider's colour space;
	    // with no renderable the image is set to null.
	    JComponent retVal = imageComponent();
	    ((MOImageComponent)retVal).setImage( image(getColorSpace()) );
	    
	    return retVal;
	}
	
	protected void updateDateLabel() {
	    // Both update methods read through the same helper, so they share its empty, null and
	    // error handling.
	    _setLabelToFieldValue( dateLabel(), getDateField() );
	}
	
	protected void updateNameLabel() {
	    _setLabelToFieldValue( nameLabel(), getLabelField() );
	}

	protected void paintComponent(Graphics g) {
		// The fill comes first so enhancements and the tint draw over it, then the superclass
		// paints the UI delegate.
		paintBackground(g);
	    paintBackgroundEnhancements( thumbnailEnhancements(), g );
	   	super.paintComponent(g);
	}
	
	protected void paintBorder(Graphics g) {
	    Border border = getBorder();
	        // The border is chosen at paint time from the current selection state, with lead
	        // selection taking priority over plain selection.
	        if ( isLeadSelection() ) {
	            Border selectedBorder = leadSelectionBorder();
	            // setBorder is called only when the object differs, which avoids triggering a
	            // revalidate and repaint on every paint.
	            if ( border != selectedBorder ) {                   
	                setBorder( selectedBorder );
	            }
	        } else if ( isSelected() ) {
	            Border selectedBorder = selectedBorder();
	            if ( border != selectedBorder ) {                   
	                setBorder( selectedBorder );
	            }
	        } else {
	            Border deselectedBorder = deselectedBorder();
	            if ( border != deselectedBorder ) {                   
	                setBorder( deselectedBorder );
	            }
	        }
	    super.paintBorder(g);
	}
	
	/**
	 * initialize an instance - used by all the constructors.
	 */
	private void _init(MOMCArchiveSelectionManager selManager, MOMCFieldUseDescriptorInterface fieldUseDescriptor, RenderingResourceProvider renderingResourceProvider) {
	    // Both references are stored first because the field-name getters below reach preferences
	    // through the selection manager.
	    _renderingResourceProvider = renderingResourceProvider;
	    _selectionManager = selManager;
	    
	    if (fieldUseDescriptor != null) {
	        // A supplied descriptor is wrapped and given the date, label and image fields; without
	        // one, getFieldUseDescriptor builds the default lazily.
	        _fieldUseDescriptor = new _FieldUseDescriptorWrapper(fieldUseDescriptor);
	        // Add required fields for display
	        _fieldUseDescriptor.addDisplayedFieldNames( new String[] { getDateField(), getLabelField(), HIRES_FIELD } );
	    }
	    // Apply style information
	    configureStyle();
	    
	    // Opaque so paintBackground fills the area; double buffering is turned off for this
	    // component and for its labels.
	    setOpaque( true );
	    setDoubleBuffered( false );
	    // The image component and both labels must be children before doLayout and
	    // computeSizeOfType run, since both work on them.
	    add( imageComponent() );
	    add( nameLabel() );
	    add( dateLabel() );
	    
	    // Start with the deselected border.
	    setBorder( deselectedBorder() );
	}
    
	private ColorSpace getColorSpace() {
	    ColorSpace retVal = null;
	    
	    // Null when there is no provider or the provider has no window properties; the null colour
	    // space then reaches the thumbnail call.
	    MOWindowConfigurationInterface.WindowProperties winProps = getNativeWindowProperties();
	    if ( winProps != null ) {
            retVal = winProps.getColorSpace();
        }
        
        return retVal;
	}
	
	private MOWindowConfigurationInterface.WindowProperties getNativeWindowProperties() {
        return (_renderingResourceProvider != null) ? _renderingResourceProvider.getNativeWindowProperties() : null;
	}
	
    private void _setLabelToFieldValue( JLabel label, String fieldName ) {
	    MOMCRecordInterface record = record();
	    // With no record the label shows a single space, so it keeps its height.
	    String text = _EMPTY_LABEL;
	    if (record != null) {  
	        try {
	            Object value = record.valueForField(fieldName);
	            
	            if (value == null) {
	                // A null field value shows as empty text rather than the single space used
	                // when there is no record.
	                value = "";
	            }
	            
	            if ( MOMCDateTime.class.isInstance(value) ) {
	                // Date-time values are shown with the short date formatter; any other value
	                // uses toString.
	                text = getDateFormatter().format( ((MOMCDateTime)value).getTime() );
	            } else {
		            text = value.toString();
	            }	            
	        } catch (MOMCInvalidFieldException ife) {
	                    // An invalid field name is printed and the label falls back to the single
	                    // space.
	                    ife.printStackTrace();
	        }
	    }
	    label.setText(text);
	}
    
    /**
     * Wrapper that forwards to another field use descriptor and marks each
     * added displayed field with the thumbnail enhancement hint.
     **/
    private class _FieldUseDescriptorWrapper extends MOMCFieldUseDescriptorImpl {
        /**
         * Every call is forwarded to this descriptor, so the superclass's own state is not used by
         * the overridden methods.
         */
        private MOMCFieldUseDescriptorInterface _wrappedDescriptor;
        /**
         * One map instance is shared as the hint for every field added by name.
         */
        private Map _thumbnailEnhancementHints;
        
        public _FieldUseDescriptorWrapper() {
            // Wraps a new, empty descriptor.
            this(new MOMCFieldUseDescriptorImpl());
        }
        public _FieldUseDescriptorWrapper(MOMCFieldUseDescriptorInterface wrapped) {
            super();
            HashMap hintsMap = new HashMap(1);
            hintsMap.put( "thumbnailEnhancement", Boolean.TRUE );
 	        _thumbnailEnhancementHints = hintsMap;
	        _wrappedDescriptor = wrapped;
	    }
	    public void addDisplayedFieldNames(MOMCFieldUseDescriptorInterface descriptor) {
	        // Whole descriptors are forwarded unchanged; only fields added one by name receive the
	        // hint.
	        _wrappedDescriptor.addDisplayedFieldNames( descriptor );
	    }
	    public void addDisplayedFieldName(String fieldName) {
	        _wrappedDescriptor.addDisplayedFieldName( fieldName );
	        // The hint is stored on the wrapped descriptor because setFieldUseHints forwards
	        // there.
	        setFieldUseHints( fieldName, _thumbnailEnhancementHints );
	    }
	    public void removeDisplayedFieldNames(MOMCFieldUseDescriptorInterface descriptor) {
	        _wrappedDescriptor.removeDisplayedFieldNames( descriptor );
	    }
	    public void removeDisplayedFieldName(String fieldName) {
	        _wrappedDescriptor.removeDisplayedFieldName( fieldName );
	    }
	    public String[] getDisplayedFieldNames() {
	        return _wrappedDescriptor.getDisplayedFieldNames();
	    }
	    public Map getFieldUseHints(String fieldName) {
	        return _wrappedDescriptor.getFieldUseHints( fieldName );
	    }
	    public void setFieldUseHints(String fieldName, Map hints) {
	        _wrappedDescriptor.setFieldUseHints( fieldName, hints );
	    }
    }
    
    /**
     * An empty label that retains size.
     **/
    private static final String _EMPTY_LABEL = " ";
    
    /**
     * Bottom inset computed on the first layout from the border inset plus
     * the label heights; -1 until computed.
     **/
    private static int _computedBottomInsets = -1;
    
    /**
     * Selection manager and rendering resource provider passed in by the owner.
     **/
	private MOMCArchiveSelectionManager _selectionManager;
    /**
     * May be null, in which case no colour space is available for thumbnails.
     */
    private RenderingResourceProvider _renderingResourceProvider;
        
    /**
     * Selection colours overriding those of the selection manager.
     **/
    private Color _inactiveLeadSelectionBg;
    private Color _inactiveSelectionBg;
    private Color _leadSelectionBg;
    private Color _selectionBg;
    /**
     * Default tint opacity; see paintBackgroundEnhancements for how it becomes an alpha.
     */
    private Number _selectionBgOpacity = new Float( 0.48 );
    
    /**
     * Names of the fields shown in the date and name labels.
     **/
    private String _dateField;
    private String _labelField;
    
    /**
     * Record being rendered.
     **/
    private MOMCRenderableRecord _renderable;
    /**
     * Components get instanciated as they are used.
     */
    private JLabel _nameLabel;
    private JLabel _dateLabel;
    private MOImageComponent _imageComponent;
    
    /**
     * Additional flags for describing our selection state
     **/
    private boolean _focussedAppearanceFlag;
    /**
     * Null means the selection manager decides; see isLeadSelection and isSelected.
     */
    private Boolean _isLeadSelection;
    private Boolean _isSelected;
    
    private DateFormat _dateFormat;
    private Dimension _imageAreaSize;
    private Rectangle _imageBounds; // A rectangle describing the real estate the image component occupies
    
    /**
     * Used thumbnail enhancements container
     **/
    private LinkedList _enhancements = new LinkedList();
    /**
     * Array snapshot of _enhancements, rebuilt when an add or remove clears it.
     */
    private MOMCThumbnailEnhancementInterface[] _cachedEnhancements;   
    
    /** 
     * Descriptor for this view's field hints.
     **/
    private _FieldUseDescriptorWrapper _fieldUseDescriptor;
    
    /** 
     * Border rendering governors
     **/
    private Insets _borderInsets;
    private Border _deselectedBorder;
    private Border _leadSelectionBorder;
    private Border _selectedBorder;
    
    /**
     * Used for all four sides of the margin insets.
     */
    private static final int _BORDER_WIDTH = 3;
    
    /**
     * Margins from border to beginning of any inner content.
     **/
    private static final Insets _BORDER_INSETS = new Insets( _BORDER_WIDTH, _BORDER_WIDTH, _BORDER_WIDTH, _BORDER_WIDTH );

}

package com.dalnefen.merlin.client.views;

import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * ListCellRenderer for thumbnails. The thumbnail cell renderer is an aggregate
 * of two components: a thumbnail component showing a renderable record and a
 * plain component shown when there is no thumbnail to paint. Clients associate
 * an archive selection manager with this renderer and also define a particular
 * field use whose value should be the source of any revealed thumbnail image.<P>
 *
 */
class MOMCThumbnailCellRenderer
    extends
        JPanel
    implements
        ListCellRenderer,
        MOMCThumbnailEnhancementsOwnerInterface {
/*---------------------------------------------------------------------*
 *
 * Constants
 *
 *---------------------------------------------------------------------*/

/*
 * Largest thumbnail size; used when computing the maximum cell size.
 */
public static final int MAX_THUMB_SIZE = 512;

/*---------------------------------------------------------------------*
 *
 * Constructors
 *
 *---------------------------------------------------------------------*/

public MOMCThumbnailCellRenderer(MOMCArchiveSelectionManager selManager,
                          MOMCFieldUseDescriptorInterface fieldUseDescriptor) {
    super();
    _selectionManager = selManager;
    _fieldUseDescriptor = fieldUseDescriptor;
    // A CardLayout shows one of the two child components at a time, chosen by their names.
    _layout = new CardLayout();
    setLayout(_layout);
    setOpaque(false);
    setBorder(new EmptyBorder(4,4,4,4));
    // Each child is registered under its own name, which must match the name later passed to
    // _layout.show.
    Component comp = getThumbnailComponent();
    add(comp,comp.getName());
    comp = getMissingThumbnailComponent();
    add(comp,comp.getName());
}
/*---------------------------------------------------------------------*
 *
 * Getters/Setters
 *
 *---------------------------------------------------------------------*/

public MOMCArchiveSelectionManager getSelectionManager() {
    return _selectionManager;
}

public void configureForWidth(int listWidth, int thumbSize) {
    configureForMinorDimensionLength(listWidth,thumbSize,true);
}

public void configureForHeight(int listHeight, int thumbSize) {
    configureForMinorDimensionLength(listHeight,thumbSize,false);
}

//
// Background of the component shown in place of a missing thumbnail...
//
public Color getMissingThumbnailBackground() {
    return getMissingThumbnailComponent().getBackground();
}

public void setMissingThumbnailBackground(Color color) {
    getMissingThumbnailComponent().setBackground(color);
}
/*---------------------------------------------------------------------*
 *
 * MOMCThumbnailEnhancementsOwnerInterface
 *
 *---------------------------------------------------------------------*/
public void addThumbnailEnhancement(MOMCThumbnailEnhancementInterface enhancement) {
    getThumbnailComponent().addThumbnailEnhancement(enhancement);
}

public void removeThumbnailEnhancement(MOMCThumbnailEnhancementInterface enhancement) {
    getThumbnailComponent().removeThumbnailEnhancement(enhancement);
}
/*---------------------------------------------------------------------*
 *
 * ListCellRenderer
 *
 *---------------------------------------------------------------------*/

public Component getListCellRendererComponent(JList list,
                                              Object value,
                                              int index,
                                              boolean isSelected,
                                              boolean cellHasFocus) {
    // Outside a MOMCThumbnailList, only selected rows get a thumbnail.
    boolean paintOnlySelections = true;

    if (list instanceof MOMCThumbnailList) {
        paintOnlySelections = ((MOMCThumbnailList)list).getShouldPaintSelectedRowsOnly();
    }
    if ((isSelected || !paintOnlySelections) && (value instanceof MOMCFetchedRecordInfo)) {
        MOMCThumbnailComponent thumbComp = getThumbnailComponent();

        // Propagate our focussed state...
        thumbComp.setFocussedAppearance(list.hasFocus());
        // Lead selection is decided by equals() against the selection manager's selected record,
        // not by the list's lead index.
        thumbComp.setLeadSelection(value.equals(getSelectionManager().selectedRecordInfo())?Boolean.TRUE:Boolean.FALSE);
        thumbComp.setRenderableRecord(((MOMCFetchedRecordInfo)value).getRenderable());
        _layout.show(this,thumbComp.getName());
    } else {                // Not painted or nothing to render...
        JComponent missingThumbComp = getMissingThumbnailComponent();

        /*
         * No (solid) background, unless painting all.
         */
        missingThumbComp.setOpaque(!paintOnlySelections);
        // This sets the background to the value it already has.
        missingThumbComp.setBackground(getMissingThumbnailBackground());
        _layout.show(this,missingThumbComp.getName());
    }
    return this;
}
/*---------------------------------------------------------------------*
 *
 * JComponent
 *
 *---------------------------------------------------------------------*/

/**
 * Computes the derived 'preferred' size for this component. If the user
 * has presently set the PreferredSize property via the super class, that
 * value is returned. If not and if the value _prefSize is non-null
 * the return value is computed using the same. Finally, if all else
 * fails, we return the value derived from the subordinate thumbnail component.
 * Handling of the MinimumSize and MaximumSize properties should follow
 * a similar course.
 */
public Dimension getPreferredSize() {
    if (isPreferredSizeSet()) {
	return super.getPreferredSize();
    } else if (_prefSize != null) {
	// A copy is returned so callers cannot change the cached _prefSize.
	return new Dimension(_prefSize);
    } else {
	Dimension retVal = getThumbnailComponentPreferredSize();

	return retVal;
    }
}

public Dimension getMinimumSize() {
    if (isMinimumSizeSet()) {
	return super.getMinimumSize();
    } else {
	return getThumbnailComponentMinimumSize();
    }
}

public Dimension getMaximumSize() {
    Dimension retVal = super.getMaximumSize();

	if (!isMaximumSizeSet() && (_maxSize != null)) {
	    retVal = new Dimension(_maxSize);
    }
    return retVal;
}
/*---------------------------------------------------------------------*
 *
 * Protected Instance Methods
 *
 *---------------------------------------------------------------------*/

/**
 * This is a helper method that attempts to do its level best to
 * configure _prefSize and _maxSize given a minor dimension length
 * constraint. If a cell size cannot be found, the sizes not yet
 * computed are left unchanged.
 */
protected void configureForMinorDimensionLength(int listMinorLen,
                                                int thumbSize,
                                                boolean useWidthFlag) {
    // A zero length leaves both sizes unchanged. This avoids a cell of zero size before layout.
    if (listMinorLen == 0) {
        /*
         * Nothing to fit into (e.g. before the list has been laid out).
         */
        return;
    }
    /* Use the minor dimension and find an appropriate cellSize */
    Dimension cellSize = getCellSizeForMinorDimensionLength(listMinorLen,
                                                            thumbSize,
                                                            useWidthFlag);

    if (cellSize == null) {
        return;
    }
    _prefSize = cellSize;

    /* The largest cell size, using the maximum thumbnail size ... */
    Dimension cellSize1 = getCellSizeForMinorDimensionLength(listMinorLen,
                                                            MAX_THUMB_SIZE,
                                                            useWidthFlag);

    // If the maximum cannot be computed, _prefSize has already been updated but _maxSize keeps its
    // old value, and no clamping takes place.
    if (cellSize1 == null) {
        return;
    }
    _maxSize = cellSize1;

    // Just readjust so that we don't try to pop outside the bounds
    if (_prefSize.width > _maxSize.width) {
        _prefSize.width = _maxSize.width;
    }
    if (_prefSize.height > _maxSize.height) {
        _prefSize.height = _maxSize.height;
    }
}

protected Dimension  getCellSizeForMinorDimensionLength(int listMinorLen,
                                                        int thumbSize,
                                                        boolean useWidthFlag) {
    MOMCThumbnailComponent thumbComp = getThumbnailComponent();
    // Measure without a record so the size reflects only the
    // requested image area...
    thumbComp.setRenderableRecord(null);
    thumbComp.setImageAreaSize(new Dimension(thumbSize,thumbSize));
    Dimension cellSize = thumbComp.getPreferredSize();

    thumbComp.setImageAreaSize(null);
    /*
     * Assuming that we're 'flowing' left to right with 'line wrapping',
     * we calculate the number of columns and then distribute the excess
     * along each column.
     */
    int overallLen = listMinorLen;
    int thumbLen = (useWidthFlag)?cellSize.width:cellSize.height;

    if (thumbLen == 0) {
        return null;
    }
    /*
     * Clamp the cell to the available length.
     */
    if (thumbLen > overallLen) {
	if (useWidthFlag) {
	    cellSize.width = overallLen;
	} else {
	    cellSize.height = overallLen;
	}
	thumbLen = overallLen;
    }

    /* How many thumbs across this visible surface??? */
    int thumbsPerLine = overallLen / thumbLen;

    // Cannot be zero after the clamping above; this is a second guard.
    if (thumbsPerLine == 0) {
            return null;
    }
    int spaceRemaining = overallLen % thumbLen;
    /* The 'nominal' space to expand into... */
    int borderLen = spaceRemaining / thumbsPerLine;

    /*
     * Spread the space along the column so that an integer multiple of
     * cells nominally fits into the listMinorLen.
     */
    if (useWidthFlag) {
	cellSize.width += borderLen;
    } else {
	cellSize.height += borderLen;
    }
    return cellSize;
}


protected JComponent getMissingThumbnailComponent() {
    if (_missingThumbComp == null) {
        _missingThumbComp = new JPanel();
        _missingThumbComp.setName(_missingThumbComp.getClass().getName());
        // Until a background is set, this reads the panel's own default background.
        _missingThumbComp.setBackground(getMissingThumbnailBackground());
    }
    return _missingThumbComp;
}

protected MOMCThumbnailComponent getThumbnailComponent() {
    if (_thumbnailComponent == null) {
        _thumbnailComponent = new MOMCThumbnailComponent(getSelectionManager(),
                                                         _fieldUseDescriptor,
                                                         new MOMCThumbnailComponent.RenderingResourceProvider() {
                    public MOWindowConfigurationInterface.WindowProperties getNativeWindowProperties() {
                        // The anonymous provider reads the field when it is called, so it always
                        // sees the assigned component.
                        return MOWindowConfigurationFactory.sharedWindowConfiguration().getWindowPropertiesForComponent(_thumbnailComponent);
                    }
                });
        _thumbnailComponent.setName(_thumbnailComponent.getClass().getName());

        /* Also set the initial style as specified in the "thumbnail.renderable" path */
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("thumbnail.renderable");
            
            // If the style path cannot be found, the exception is printed and the component keeps
            // its default look.
            style.addComponent(_thumbnailComponent);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }
    return _thumbnailComponent;
}

/**
 * This is a helper method that extracts the minimum recommended
 * size from the thumbnail component. We have to 'momentarily'
 * force the size 'recommendation' to reflect overall thumbnail
 * rather than image size. So we save the currently associated
 * renderable, assign null, and restore it afterwards.
 */
protected Dimension getThumbnailComponentMinimumSize() {
    MOMCThumbnailComponent thumbComp = getThumbnailComponent();
    MOMCRenderableRecord rec = thumbComp.renderableRecord();

    // Sizes are measured with no record, so they reflect only the overall thumbnail; the record is
    // then put back.
    thumbComp.setRenderableRecord(null);
    Dimension retVal = thumbComp.getMinimumSize();
    thumbComp.setRenderableRecord(rec);
    return retVal;
}

/**
 * This is a helper method that extracts the preferred
 * size from the thumbnail component. We have to 'momentarily'
 * force the size 'recommendation' to reflect overall thumbnail
 * rather than image size. So we save the currently associated
 * renderable, assign null, and restore it afterwards.
 */
protected Dimension getThumbnailComponentPreferredSize() {
    MOMCThumbnailComponent thumbComp = getThumbnailComponent();
    MOMCRenderableRecord rec = thumbComp.renderableRecord();

    thumbComp.setRenderableRecord(null);
    Dimension retVal = thumbComp.getPreferredSize();
    thumbComp.setRenderableRecord(rec);
    return retVal;
}


protected boolean isInitialized() {
    return _isInitialized;
}

/*---------------------------------------------------------------------*
 *
 * Instance Variables
 *
 *---------------------------------------------------------------------*/

private MOMCArchiveSelectionManager _selectionManager;
private MOMCFieldUseDescriptorInterface _fieldUseDescriptor;
/**
 * Always true; nothing shown assigns it.
 */
private boolean _isInitialized = true;
/*
 * Cell sizes computed by configureForMinorDimensionLength
 */
private Dimension _prefSize;
private Dimension _maxSize;
private Number _lastBorderWidth;
private CardLayout _layout;
// Plain panel shown in place of a missing thumbnail...
private JComponent _missingThumbComp;
private MOMCThumbnailComponent _thumbnailComponent;
}

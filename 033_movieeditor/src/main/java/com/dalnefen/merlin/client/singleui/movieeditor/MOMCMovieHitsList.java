/*
 * Shows a movie's query hits as a single-selection list, drawing every row with one reused
 * MOMCMovieHitComponent. Each color getter returns its own field when set and otherwise falls back
 * to the list's colors or the realm's color profile. Non-selected rows alternate between two
 * backgrounds. A custom selection model reports a lead of -1 after a clear and fires a change
 * event when the current item is clicked again. Passing null to setModel installs an
 * MOMCMovieHitsModel created at the end of construction.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.media.MOAbstractMovieContainer;
import com.dalnefen.merlin.core.MOMCQueryHitInterface;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.util.MOCache;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * JList that displays the query hits of a movie.
 */
public class MOMCMovieHitsList extends JList {
////////////////////////////////////////////////////////////////////////////////
//// Static - private
////////////////////////////////////////////////////////////////////////////////
	private static class _HitListSelectionModel extends DefaultListSelectionModel {
		/**
		 * True from clearSelection until the next add/set call; while true, the overridden
		 * getLeadSelectionIndex reports -1 even if the superclass still holds a lead.
		 */
		private boolean _selectionWasCleared;
		
		public _HitListSelectionModel(){
			super();
		}

		/**
		 * The previous lead is read through super to bypass the cleared flag. The flag is reset
		 * only after the re-select check, so selecting the old index after a clear fires no extra
		 * event; the superclass already fires because the selection went from empty to set.
		 */
		public void addSelectionInterval(int index0, int index1) {
			int selectedIndex = super.getLeadSelectionIndex();

			super.addSelectionInterval(index0,index1);
			_fireValueChangeOnReselect(selectedIndex);
			_selectionWasCleared = false;
		}

		public void clearSelection() {
			super.clearSelection();
			_selectionWasCleared = true;
		}	

		/**
		 * Lets views treat a cleared list as having no lead, since DefaultListSelectionModel keeps
		 * its lead index after clearSelection.
		 */
		public int getLeadSelectionIndex(){
			int retVal = -1;

			if (!_selectionWasCleared){
				retVal = super.getLeadSelectionIndex();
			}

			return retVal;
		}

		/**
		 * Same order as addSelectionInterval: capture the old lead, apply the change, check for a
		 * re-select, then reset the flag.
		 */
		public void setSelectionInterval(int index0, int index1) {
			int selectedIndex = super.getLeadSelectionIndex();
			super.setSelectionInterval(index0,index1);
			_fireValueChangeOnReselect(selectedIndex);
			_selectionWasCleared = false;
		}

		// fires a value change when the same index gets selected again
		private void _fireValueChangeOnReselect(int originalSelection){
			// Goes through the overridden getter, so the -1 from a just-cleared model blocks the
			// event. Example: with row 3 selected, selecting row 3 again changes nothing in the
			// superclass and fires no event; this fires valueChanged(3, 3, false).
			int selectedIndex =getLeadSelectionIndex();

			if (selectedIndex >=0 && selectedIndex == originalSelection){
				fireValueChanged(selectedIndex,selectedIndex,false);
			}
		}
	}



////////////////////////////////////////////////////////////////////////////////
////  Instance - private 
////////////////////////////////////////////////////////////////////////////////
	// colors used by this list to paint various items (i.e.,
	// selected versus non-selected, default vs alternating)
	private Color _altBackground;
	private Color _itemBackground;
	private Color _itemForeground;
	private Color _itemTimeForeground;
	private Color _selBackground;
	private Color _selForeground;
	private Color _selTimeForeground;

	// Manages caching for the list and provides the contents
	// for display
	private ListModel _defaultModel;
	
	// the movie container
	private MOAbstractMovieContainer _movieContainer;
	
	// the realm
	private MOUIRealm _realm;


////////////////////////////////////////////////////////////////////////////////
////  Constructor
////////////////////////////////////////////////////////////////////////////////
	public MOMCMovieHitsList(MOUIRealm uiRealm) {
		_init(uiRealm);
	}


////////////////////////////////////////////////////////////////////////////////
////  Accessors
////////////////////////////////////////////////////////////////////////////////
	public MOUIRealm uiRealm() {
		return _realm;
	}
	
	MOAbstractMovieContainer getMovieContainer() {
		return _movieContainer;
	}
	
	public void setMovieContainer(MOAbstractMovieContainer movieContainer) {
		// An equal container is ignored. The selection is cleared only when a non-null container
		// is replaced; the first assignment keeps any selection.
		if (_movieContainer == null || !_movieContainer.equals(movieContainer)) {
			if (_movieContainer != null) {
				getSelectionModel().clearSelection();
			}
			
			_movieContainer = movieContainer;
		}
	}
	
	public Color getItemBackground(){
		if (_itemBackground != null){
			return _itemBackground;
		} else {
			return getBackground();
		}
	}

	public Color getItemForeground(){
		if (_itemForeground != null){
			return _itemForeground;
		} else {
			return getForeground();
		}
	}

	public Color getItemTimecodeForeground(){
		if (_itemTimeForeground != null){
			return _itemTimeForeground;
		} else {
			return getForeground();
		}
	}

	public Color getAlternateItemBackground(){
		if (_altBackground != null){
			return _altBackground;
		} else {
			return getBackground();
		}
	}

	public Color getSelectedItemBackground(){
		if (_selBackground != null){
			return _selBackground;
		} else {
			// Needs a non-null realm with a host context and color profile; the list's own colors
			// are not used for selection.
			return uiRealm().hostContext().colorProfile().activeHighlightBackgroundColor();
		}
	}

	public Color getSelectedItemForeground(){
		if (_selForeground != null){
			return _selForeground;
		} else {
			return uiRealm().hostContext().colorProfile().activeHighlightForegroundColor();
		}
	}

	public Color getSelectedItemTimecodeForeground(){
		if (_selTimeForeground != null){
			return _selTimeForeground;
		} else {
			// Falls back through getSelectedItemForeground, so it follows an explicit selected
			// foreground before the realm profile.
			return getSelectedItemForeground();
		}
	}

	public void setItemBackground(Color color){
		_itemBackground = color;
	}
	
	public void setItemForeground(Color color){
		_itemForeground = color;
	}
	
	public void setItemTimecodeForeground(Color color){
		_itemTimeForeground = color;
	}

	public void setAlternateItemBackground(Color color){
		_altBackground = color;
	}

	public void setSelectedItemBackground(Color color){
		_selBackground = color;
	}

	public void setSelectedItemForeground(Color color){
		_selForeground = color;
	}

	public void setSelectedItemTimecodeForeground(Color color){
		_selTimeForeground = color;
	}

	/**
	 * A null model installs the default hits model instead of leaving the list without one.
	 */
	public void setModel(ListModel model) {
		if (model == null){
			model = _defaultModel;
		}

		super.setModel(model);
	}


////////////////////////////////////////////////////////////////////////////////
//// Custom cell renderer for painting an MOMCQueryHitInterface 
////////////////////////////////////////////////////////////////////////////////
	protected class MovieHitCellRenderer implements ListCellRenderer {
		// cache for frame-images of the hits
		private MOCache _imageCache;

		// our renderer component that we re-use as we paint our list
		private MOMCMovieHitComponent _renderComp;

		public MovieHitCellRenderer(MOUIRealm uiRealm){
			super();
			
			// The renderer does not read this cache; it is reachable only through imageCache().
			_imageCache = new MOCache(40);
			_renderComp = new MOMCMovieHitComponent(uiRealm);
		}

		public MOCache imageCache(){
			return _imageCache;
		}

		public Component getListCellRendererComponent(JList list, Object value,
													  int index, boolean isSelected,
													  boolean cellHasFocus) {
			// Every hit row sets colors, text and time on this one shared component before
			// returning it, so values from the previous cell are overwritten.
			MOMCMovieHitComponent renderComp = _renderComp;

			if (MOMCQueryHitInterface.class.isInstance(value)){
				MOMCQueryHitInterface hit = (MOMCQueryHitInterface)value;
				MOMCTimeCodeInterface time = hit.getTimeCode();
				MOAbstractMovieContainer movieContainer = getMovieContainer();
				
				if (isSelected){
					renderComp.setForeground(getSelectedItemForeground());
					renderComp.setBackground(getSelectedItemBackground());
					renderComp.setHitTimeForeground(getSelectedItemTimecodeForeground());
				} else {
					renderComp.setForeground(getItemForeground());
					renderComp.setHitTimeForeground(getItemTimecodeForeground());

					// Rows 0, 2, 4 use the item background and rows 1, 3, 5 the alternate one;
					// selected rows skip this striping.
					if (index%2 ==0){
						renderComp.setBackground(getItemBackground());
					} else {
						renderComp.setBackground(getAlternateItemBackground());
					}
				}

				renderComp.setHitText(hit.getText());
				renderComp.setHitTime(time);
				
				if (movieContainer != null) {
					// for now, do not retrieve the hit frames for display.
					BufferedImage img = null;
					// img stays null, so no frame is fetched and the hit component gets no frame
					// image to lay out.
					renderComp.setFrameImage(img);
				}
			} else {
				// Values that are not hits render with an empty frame, text and time.
				renderComp.setFrameImage(null);
				renderComp.setHitText(null);
				renderComp.setHitTime(null);
			}

			return renderComp;
		}
	}


////////////////////////////////////////////////////////////////////////////////
////  Protected
////////////////////////////////////////////////////////////////////////////////
	protected void configureColors(){
		// set our default colors
		setBackground(new Color(50, 50, 50)); // list background

		// These fill every override field except the time-code selection chain's fallback, so the
		// getters return these colors until a setter is given null.
		setItemBackground(new Color(33, 33, 33)); 		// hit background color e.g. 212121
		setAlternateItemBackground(new Color(16, 16, 16)); 	// alternate hit background color e.g. 101010
		setItemForeground(new Color(202,205,206));       // e.g. cacdce
		setItemTimecodeForeground(new Color(239,243,244)); // e.g. eff3f4
		setSelectedItemForeground(new Color(32,32,32));    // e.g. 202020
		setSelectedItemTimecodeForeground(Color.black);
		setSelectedItemBackground(new Color(0x90,0x90,0x90)); // e.g. 909090
	}

	/**
	 * Runs from _init during construction, so a subclass override executes before that subclass's
	 * own fields are initialized.
	 */
	protected ListCellRenderer createCellRenderer(){
		return new MovieHitCellRenderer(uiRealm());
	}

////////////////////////////////////////////////////////////////////////////////
////  _init
////////////////////////////////////////////////////////////////////////////////
    private void _init(MOUIRealm realm) {
		// Assigned first because createCellRenderer and the selected-color getters read uiRealm().
		_realm= realm;
        // install the selection model, colors and cell renderer
		setSelectionModel(new _HitListSelectionModel());
        configureColors();
        setCellRenderer(createCellRenderer());

		// Applied after installation so it configures the custom model rather than the one it
		// replaced.
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setOpaque(true);
        
        // Created last and not installed here; the list keeps JList's initial model until
        // setModel(null) is called.
        _defaultModel = new MOMCMovieHitsModel();
    }
}

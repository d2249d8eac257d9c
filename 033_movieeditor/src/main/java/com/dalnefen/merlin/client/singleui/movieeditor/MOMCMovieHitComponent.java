package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.views.MOImageComponent;
import com.dalnefen.views.MOImageUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Renderer panel for one movie hit: frame image and time code stacked in a left column, wrapped
 * hit text to the right. Children are created lazily by their getters, which also add them to this
 * panel.
 */
public class MOMCMovieHitComponent extends JPanel {
////////////////////////////////////////////////////////////////////////////////
////  Static
////////////////////////////////////////////////////////////////////////////////
    protected static final int MIN_SIZE = 0;
    protected static final int MAX_SIZE = 1;
    protected static final int PREF_SIZE = 2;
	
	
////////////////////////////////////////////////////////////////////////////////
////  Static - Private
////////////////////////////////////////////////////////////////////////////////
	private static final Dimension _FRAME_IMAGE_SIZE = new Dimension(0,0);
	
	// Max # of chars that is displayed; if more chars exist, we trunc and append "..."
	private static final int _MAX_CHARS = 160;
	/**
	 * The preferred text width in pixels reuses the character limit, giving 160 pixels.
	 */
	private static final int _PREFERRED_HIT_TEXT_WIDTH = _MAX_CHARS;
	private static final int _PREFERRED_HIT_TEXT_HEIGHT = 32;
	
	// Width of the separator between the frame image/hit time column and the hit text
	private static final int _COLUMN_SEPARATOR_WIDTH = 8;
	

////////////////////////////////////////////////////////////////////////////////
////  Instance
////////////////////////////////////////////////////////////////////////////////
	// image & view to display the frame for this hit
	private MOImageComponent _frameImageView;
	
	// JTextArea based label to display the hit text
	private JTextArea _hitTextView;
	private Color _hitTimeFgColor;

	// aux metric info to perform layout of the multi-line _hitTextView cleanly 
	private FontMetrics _hitTextViewMetrics;
	
	// view (JLabel) for displaying the hit time-code, underneath the frame
	private JLabel _hitTimeView;
	
	// the current time for this hit
	private MOMCTimeCodeInterface _timeCode;
	
	// the realm in which we're operating
	private MOUIRealm _realm;
	
	// min/pref size
	private Dimension _minSize;
	private Dimension _prefSize;

	
////////////////////////////////////////////////////////////////////////////////
//// Constructor / Setup
////////////////////////////////////////////////////////////////////////////////
	public MOMCMovieHitComponent(MOUIRealm realm) {
		_init(realm);
	}


////////////////////////////////////////////////////////////////////////////////
////  Accessors
////////////////////////////////////////////////////////////////////////////////
	public MOUIRealm uiRealm() {
		return _realm;
	}

	/**
	 * The same Dimension instance is returned every time, and doLayout writes its height, so
	 * callers share and can change this object.
	 */
	public Dimension getDesiredFrameImageSize() {
		// The desired image size is 0x0, so the frame image is effectively
		// never shown.  See the use of img in
		// MOMCMovieHitsList.MovieHitCellRenderer.getListCellRendererComponent().
		return _FRAME_IMAGE_SIZE;
	}
	
	public BufferedImage getFrameImage() {
		// Calling this creates and adds the image view if it does not exist yet.
		return getFrameImageView().image();
	}
	
	public void setFrameImage(BufferedImage image) {
		// scale - throw away extra space for performance reasons
		getFrameImageView().setImage(MOImageUtilities.createScaledImageFromImage(image, getDesiredFrameImageSize()));
	}
	
	public String getHitText() {
		return getHitTextView().getText();
	}
	
	public void setHitText(String text) {
		// Longer text is cut to 160 characters plus "...", so at most 163 characters are shown;
		// null is passed through unchanged.
		if (text != null && text.length() > _MAX_CHARS) {
			text = text.substring(0,_MAX_CHARS);
			text = text + "...";
		} 
		getHitTextView().setText(text);
	}
	
	public MOMCTimeCodeInterface getHitTime() {
		return _timeCode;
	}
	
	public void setHitTime(MOMCTimeCodeInterface timeCode) {
		// Only a change of time code touches the label; setting null after a value clears the text
		// and leaves it empty.
		if (_timeCode == null || !_timeCode.equals(timeCode)) {
			if (_timeCode != null) {
				getHitTimeView().setText("");
			}

			_timeCode = timeCode;

			if (timeCode != null) {
				getHitTimeView().setText(timeCode.toString());
			}
		}
	}
	
	public Color getHitTimeForeground() {
		return _hitTimeFgColor;
	}	
	
	public void setHitTimeForeground(Color color) {
		_hitTimeFgColor = color;
		getHitTimeView().setForeground(color);
	}

	/**
	 * Two layouts: with a frame image, the image sits above the time label; without one, the time
	 * label is vertically centred when the text is taller than it. In both cases the text fills
	 * the rest of the width after an 8 pixel gap.
	 */
	public void doLayout(){
		Dimension size = getSize();
		Insets insets = getInsets();
		Rectangle bounds = new Rectangle(0,0,0,0);
		Rectangle internalBounds = new Rectangle(insets.left,insets.top,
												 size.width-(insets.left+insets.right),
												 size.height-(insets.top+insets.bottom));
		JComponent hitText = getHitTextView();
		JComponent hitTime = getHitTimeView();
		Dimension hitTimeSize = hitTime.getPreferredSize();
	
		if (getFrameImage() != null){
			JComponent comp = getFrameImageView();
			Dimension desiredSize = getDesiredFrameImageSize();
			// This writes into the shared _FRAME_IMAGE_SIZE object, so the height persists between
			// calls.
			desiredSize.height = comp.getPreferredSize().height;
			
			bounds.x = internalBounds.x;
			bounds.y = internalBounds.y;
			bounds.width = desiredSize.width;
			// Height left for the image after the time label, for example 60 - 4 - 14 = 42; it is
			// then clamped to between 0 and the image's preferred height.
			bounds.height = (size.height-(insets.top+insets.bottom))-hitTimeSize.height;
	
			// Collapse the image column if it cannot fit inside the insets.
			if (bounds.width > internalBounds.width){
				bounds.width = 0;
			}
	
			// so that the frame isn't "weird sized"
			if (bounds.height > desiredSize.height){
				bounds.height = desiredSize.height;
			} else if (bounds.height < 0){
				bounds.height = 0; 
			}

			comp.setBounds(bounds);
		
			bounds.y+=bounds.height;
			bounds.height = hitTimeSize.height;
			hitTime.setBounds(bounds);
		} else {
			Dimension hitTextSize = hitText.getPreferredSize();
	
			bounds.x = internalBounds.x;
			bounds.width = hitTimeSize.width;
			bounds.height = hitTimeSize.height;
			
			if (hitTextSize.height > hitTimeSize.height){
				// Example: internal height 40 and label height 14 give y = top + 20 - 7 = top +
				// 13.
				bounds.y = internalBounds.y+((internalBounds.height/2)-(hitTimeSize.height/2));
			} else {
				bounds.y = internalBounds.y;
			}
			
			hitTime.setBounds(bounds);
		}
		
		// The text x position is derived from the time or image column's right edge, so it must
		// run after that column is placed.
		bounds.x +=(bounds.width+_COLUMN_SEPARATOR_WIDTH);
		bounds.y =internalBounds.y;
		// The width subtracts an absolute x from the inner width, so the left inset is counted
		// twice; a negative result is possible on narrow panels.
		bounds.width = (internalBounds.width-bounds.x);
		bounds.height = internalBounds.height;
		
		hitText.setBounds(bounds);
	}


////////////////////////////////////////////////////////////////////////////////
//// getMinimumSize / getPreferredSize / setMinimumSize / setPreferredSize
////////////////////////////////////////////////////////////////////////////////
	public Dimension getMinimumSize() {
		if (_minSize == null) {
			return computeSizeOfType(MOMCMovieHitComponent.MIN_SIZE);
		} 
		// A copy is returned so callers cannot change the stored override.
		return new Dimension(_minSize);
	}
	
	public Dimension getPreferredSize() {
		if (_prefSize == null) {
			return computeSizeOfType(MOMCMovieHitComponent.PREF_SIZE);
		} 
		return new Dimension(_prefSize);
	}
	
	public void setMinimumSize(Dimension minSize) {
		if (minSize != null) {
			_minSize = new Dimension(minSize);
		} else {
			_minSize = null;
		}
	}
	
	public void setPreferredSize(Dimension size) {
		if (size != null) {
			_prefSize = new Dimension(size);
		} else {
			_prefSize = null;
		}
	}

	/**
	 * sizeType is MIN_SIZE, MAX_SIZE or PREF_SIZE; any other value is treated as preferred. The
	 * width is the image or time column, plus the gap, plus the text; the height is the larger of
	 * image+time and the text, plus insets.
	 */
	protected Dimension computeSizeOfType(int sizeType){
		Dimension retVal  = new Dimension(0,0);
		Insets insets = getInsets();

		// Get the image Dimension
		JComponent frameView = getFrameImageView();
		Dimension frameImageSize;
		if (frameView != null){
			// getFrameImageView never returns null, so the preferred size of the lazily created
			// view is always used.
			frameImageSize = frameView.getPreferredSize();
		} else {
			frameImageSize = getDesiredFrameImageSize();
		}

		// The size of the hit text view depends on the type of 
		// size being asked for
		int hitTextWidth;
		int hitTextHeight;
		if (sizeType == MIN_SIZE){
			Dimension minSize = getHitTextView().getMinimumSize();
			hitTextWidth = minSize.width;
			hitTextHeight = minSize.height;
		} else if (sizeType == MAX_SIZE){
			// The maximum case takes the text view's minimum size, the same as MIN_SIZE.
			Dimension maxSize = getHitTextView().getMinimumSize();
			hitTextWidth = maxSize.width;
			hitTextHeight = maxSize.height;
		} else {
			// first we need to determine the number of lines that will
			// be displayed in the hit text view based on the contents
			// and the text area's size (or expected size)
			String hitText = getHitText();
			Dimension size = new Dimension(0,0);

			size.width = _PREFERRED_HIT_TEXT_WIDTH;

			// estimate the number of lines that will be displayed,
			// but first make sure the hit exists
			if (hitText != null){
				FontMetrics metrics = getHitTextViewMetrics();

				// We count the average width of string and then 
				// divide it by text area width to determine the 
				// approximate number of lines (we're not very worried
				// about being excessively accurate here).  We err 
				// on the side of caution, that is, we have it report
				// back greater than or equal line heights than 
				// actually get displayed, to avoid the text view
				// not be resized in layout if the # of lines exceeds
				// the current layout size
				int len = hitText.length();
				// If the text is empty, len is 0 and this divides 0 by 0 to get NaN. The height
				// cast from NaN becomes 0, and the 32 pixel floor below then applies.
				float avgWidth = (float)metrics.charsWidth(hitText.toCharArray(), 0, len)/(float)len;

				// Here we add in a little bit of "buffer" to allow for
				// the fact that we may not be *exactly* right (i.e., we 
				// could miss a word in the text-to-line wrap).  Basically,
				// if we get 4 lines exactly, it also tells the size to be
				// big enough for 5, so that we have enough room to show the
				// text
				avgWidth*=(float)1.33;
				float charsPerLine = (float)size.width/avgWidth;
				size.height = (int)Math.ceil(((float)len/charsPerLine)*(float)metrics.getHeight());
			}

			// enforce a minimum height for the hit text
			if (size.height < _PREFERRED_HIT_TEXT_HEIGHT){
				size.height = _PREFERRED_HIT_TEXT_HEIGHT;
			}
			
			hitTextWidth = size.width;
			hitTextHeight = size.height;
		}

		// The size for the time label view should not vary with the
		// size of the layout
		Dimension timeLabelSize = getHitTimeView().getPreferredSize();
	
		// Now we go and compute the size of our layout  based on
		// the space that the various components take up
		
		if (frameImageSize.width < timeLabelSize.width){
			// This may write into the shared _FRAME_IMAGE_SIZE when it is the dimension in use.
			frameImageSize.width = timeLabelSize.width;
		}
	
		retVal.width+=frameImageSize.width+_COLUMN_SEPARATOR_WIDTH+hitTextWidth;
		retVal.height+=frameImageSize.height+timeLabelSize.height;

		if (retVal.height < hitTextHeight){
			retVal.height = hitTextHeight;
		}
		
		retVal.width+=(insets.left+insets.right);
		retVal.height+=(insets.top+insets.bottom);
	
		return retVal;
	}

	
////////////////////////////////////////////////////////////////////////////////
////  Protected
////////////////////////////////////////////////////////////////////////////////
	protected MOImageComponent getFrameImageView() {
		if (_frameImageView == null) {
			_frameImageView = new MOImageComponent();
			_frameImageView.setShouldScaleProportionally(true);
			_frameImageView.setShouldUpscale(true);
			_frameImageView.setBackground(null);
	
			add(_frameImageView);
		}
	
		return _frameImageView;
	}
		
	protected JTextArea getHitTextView(){
		if (_hitTextView == null){ 
			_hitTextView = new JTextArea();
			_hitTextView.setLineWrap(true);
			_hitTextView.setWrapStyleWord(true);
			_hitTextView.setFocusable(false);
			_hitTextView.setEditable(false);
			_hitTextView.setFont(_hitTextView.getFont().deriveFont(11f));
			_hitTextView.setBackground(null);
			_hitTextView.setForeground(null);
			
			add(_hitTextView);
		}
		
		return _hitTextView;
	}	
	
	protected FontMetrics getHitTextViewMetrics(){
		if (_hitTextViewMetrics == null){
			JComponent view = getHitTextView();
			// The metrics are cached once, so a later font change on the text view is not
			// reflected in size estimates.
			_hitTextViewMetrics = view.getFontMetrics(view.getFont());		
		}

		return _hitTextViewMetrics;
	}

	protected JLabel getHitTimeView() {
		if (_hitTimeView == null) {
			_hitTimeView = new JLabel("");
			_hitTimeView.setHorizontalAlignment(JLabel.TRAILING);
			_hitTimeView.setFocusable(false);
			_hitTimeView.setFont(_hitTimeView.getFont().deriveFont(9f));
			_hitTimeView.setForeground(null);
			
			add(_hitTimeView);
		}
		
		return _hitTimeView;
	}

	private void _init(MOUIRealm realm){
		_realm = realm;

		// Keeps 2 pixels top and bottom and 4 pixels left and right between the cell edge and its
		// content.
		setBorder(new EmptyBorder(2,4,2,4));
		setBackground(null);
	}
}

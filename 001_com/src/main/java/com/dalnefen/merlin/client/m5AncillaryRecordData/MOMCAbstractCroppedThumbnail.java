/*
 * Abstract panel that shows a record's thumbnail, cropped by a subclass rule, above a title label
 * and an ID label in a single-column grid. Activating a record shows the renderable's thumbnail at
 * once and fills the labels. It then starts a pooled background task that fetches a 512x512
 * thumbnail. The task hands its result to the Swing event thread, which applies it only if the
 * panel still shows the same record. Deactivation clears the image and both labels.
 */
package com.dalnefen.merlin.client.m5AncillaryRecordData;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.imagetools.MOMCCropUtilities;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCCropBoxInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOThreadPool;
import com.dalnefen.views.MODropShadowBorder;
import com.dalnefen.views.MOImageComponent;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public abstract class MOMCAbstractCroppedThumbnail extends MOMCRecordPanel {
	public MOMCAbstractCroppedThumbnail(MOUIRealm uiRealm, MOMCConnectionInterface connection) {
		super(uiRealm, connection);
		_init();
	}
	
	public abstract BufferedImage getCroppedImage(BufferedImage uncroppedImage);

	/**
	 * With a null crop box the uncropped image is returned unchanged; otherwise the shared crop
	 * utilities crop it and the result is cast to BufferedImage.
	 */
	public BufferedImage getCroppedImage(BufferedImage uncroppedImage, MOMCCropBoxInterface cropBox) {
		BufferedImage retVal = uncroppedImage;
		if (cropBox != null)
			retVal = (BufferedImage) MOMCCropUtilities.sharedCropUtilities().getCroppedImage(uncroppedImage, cropBox);
		return retVal;
	}

	public BufferedImage getThumbnailImage() {
		return _thumbImage;
	}
	
	/**
	 * Identity comparison skips recropping when the same image is set again. Deactivation passes
	 * null here, so the subclass's getCroppedImage receives null.
	 */
	public void setThumbnailImage(BufferedImage image) {
		if (image != _thumbImage) {
			_thumbImage = image;
			getImageComponent().setImage(getCroppedImage(image));
		}
	}
	
	/**
	 * Minimum, preferred and maximum are all THUMB_WIDTH square (128x128), and upscaling lets
	 * smaller images fill that box.
	 */
	public MOImageComponent getImageComponent() {
		if (_imageView == null) {
			_imageView = new MOImageComponent();
			_imageView.setBorder(new MODropShadowBorder());
			Dimension imageSize = new Dimension(THUMB_WIDTH, THUMB_WIDTH);
			_imageView.setMinimumSize(imageSize);
			_imageView.setPreferredSize(imageSize);
			_imageView.setMaximumSize(imageSize);
			_imageView.setShouldUpscale(true);
		}
		return _imageView;
	}
	
	public JLabel getTitleLabel() {
		if (_thumbTitle == null) {
			// placeholder text gives the label its height before sizing
			_thumbTitle = new JLabel("Q");
			_thumbTitle.setFocusable(false);
			_thumbTitle.setHorizontalAlignment(JLabel.CENTER);
			// Only the width is replaced by THUMB_WIDTH, and all three sizes are pinned, so later
			// text of any length cannot resize the label or the column.
			Dimension maxSize = _thumbTitle.getPreferredSize();
			maxSize.width = THUMB_WIDTH;
			_thumbTitle.setMinimumSize(maxSize);
			_thumbTitle.setPreferredSize(maxSize);
			_thumbTitle.setMaximumSize(maxSize);
			_thumbTitle.setText("");
		}
		return _thumbTitle;
	}
	
	public JLabel getMerlinIDLabel() {
		if (_idLabel == null) {
			// placeholder text gives the label its height before sizing
			_idLabel = new JLabel("Q");
			_idLabel.setFocusable(false);
			_idLabel.setHorizontalAlignment(JLabel.CENTER);
			// The 11-point font is set before measuring, so the pinned height fits the smaller
			// font.
			_idLabel.setFont(_idLabel.getFont().deriveFont(11f));
			Dimension maxSize = _idLabel.getPreferredSize();
			maxSize.width = THUMB_WIDTH;
			_idLabel.setMinimumSize(maxSize);
			_idLabel.setPreferredSize(maxSize);
			_idLabel.setMaximumSize(maxSize);
			_idLabel.setText("");
		}
		return _idLabel;
	}
	
	protected void addDefaultComponents() {
		add(getImageComponent(), getImageConstraints());
		add(getTitleLabel(), getTitleConstraints());
		add(getMerlinIDLabel(), getMerlinIDConstraints());
		invalidate();
	}

	/**
	 * Any exception is printed and the remaining steps are skipped, including the fetch, so a
	 * failure in an earlier step leaves the labels partly filled.
	 */
	protected void activateRecordInfo(MOMCFetchedRecordInfo recInfo) {
		try {
			setThumbnailImage(recInfo.getRenderable().thumbnail(getColorSpace()));
			getTitleLabel().setText(recInfo.record().stringValueForField("cobject205"));
			// For identifier 42, and an ID_TEXT the localizer leaves as is, the label reads "(ID:
			// 42)".
			getMerlinIDLabel().setText(new StringBuffer().
					append("(").append(uiRealm().localizer().localize(this, ID_TEXT)).
					append(" ").append(recInfo.record().identifier()).append(")").toString());
			// The task copies this size and captures the record, so later changes on the panel do
			// not affect a fetch already running.
			startTask(new _FetchThumbnailTask(
					getThumbnailFetcher(), recInfo.record(), new Dimension(512,512)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void deactivateRecordInfo(MOMCFetchedRecordInfo recInfo) {
		setThumbnailImage(null);
		getTitleLabel().setText("");
		getMerlinIDLabel().setText("");
	}

	protected Object getImageConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.bottom = 0;
		gbc.insets.right = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1;
		gbc.weighty = 1;
		return gbc;
	}

	protected Object getMerlinIDConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.bottom = 0;
		gbc.insets.right = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		return gbc;
	}

	protected MOMCDiscreteThumbnailFetcher getThumbnailFetcher() {
		if (_thumbFetcher == null)
			_thumbFetcher = new MOMCDiscreteThumbnailFetcher(connection());
		return _thumbFetcher;
	}

	protected Object getTitleConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.bottom = 0;
		gbc.insets.right = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		return gbc;
	}

	/**
	 * Runs the task on the shared thread pool, off the Swing event thread.
	 */
	protected void startTask(Runnable task) {
		MOThreadPool.sharedThreadPool().start(task);
	}

	private class _FetchThumbnailTask extends MORunnable {
		public _FetchThumbnailTask(MOMCDiscreteThumbnailFetcher fetcher, MOMCRecordInterface record, Dimension thumbSize) {
			super();
			_fetcher = fetcher;
			_record = record;
			_thumbSize = new Dimension(thumbSize);
		}

		public void run() {
			try {
				// isRunning is checked before the fetch and again before posting, so a stopped
				// task skips the fetch, or drops its result if it stopped during the fetch.
				if (!isRunning()) return;
				// This assigns the task's own _thumbImage, which hides the panel's field of the
				// same name. The panel's field changes only through setThumbnailImage.
				_thumbImage = _fetcher.getThumbnailOfSizeForRecord(
								_thumbSize, _record, getColorSpace());
				if (_thumbImage != null) {
					if (isRunning()) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								MOMCFetchedRecordInfo recInfo = getRecordInfo();
								// A result for a record the panel no longer shows is discarded, so
								// a slow fetch cannot overwrite a newer record's image.
								if ((recInfo != null) && (recInfo.record().equals(_record))) {
									setThumbnailImage(_thumbImage);
								}
							}
						});
					}
				}
			} catch (Throwable t) {
				// Throwable is caught so that a failed fetch only prints a trace on the pool
				// thread.
				t.printStackTrace();
			}
		}
		
		private MOMCDiscreteThumbnailFetcher _fetcher;
		private MOMCRecordInterface _record;
		private Dimension _thumbSize;
		private BufferedImage _thumbImage;
	}
	
	/**
	 * A null background makes the panel take its parent's background. Focus is off so that focus
	 * passes to other components in the sheet.
	 */
	private void _init() {
		setFocusable(false);
		setBackground(null);
		setLayout(new GridBagLayout());
		addDefaultComponents();
	}
	
	/**
	 * The window properties for this component supply the color space; without them null is
	 * returned and passed on to both thumbnail calls.
	 */
	private ColorSpace getColorSpace() {
		MOWindowConfigurationInterface.WindowProperties winProps = MOWindowConfigurationFactory.sharedWindowConfiguration().getWindowPropertiesForComponent(this);
		return (winProps != null) ? winProps.getColorSpace() : null;
	}

	/**
	 * Used for both sides of the image box and for the width of both labels.
	 */
	public static final int THUMB_WIDTH = 128;
	public static final String ID_TEXT="ID:";
	private MOMCDiscreteThumbnailFetcher _thumbFetcher;
	private MOImageComponent _imageView;
	private JLabel _thumbTitle;
	private JLabel _idLabel;
	private BufferedImage _thumbImage;
}

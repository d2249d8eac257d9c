/*
 * Abstract sheet panel that lays out a title label, a previous/next sequence control, a cropped
 * thumbnail, a caption, a subclass-supplied editor view and a Done button in a GridBagLayout of
 * three columns and four rows. Each part is created on first request through its getter and then
 * cached. The constructor applies the "panel.sheet" style and then adds the parts. Record info is
 * forwarded to the thumbnail and caption on activation and replaced by null on deactivation.
 * Because the constructor calls the subclass's create methods, those run before the subclass's own
 * field initializers and constructor body.
 */
package com.dalnefen.merlin.client.m5AncillaryRecordData;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.MOPreviousOrNextControl;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public abstract class MOMCAbstractAncillaryRecordDataPanel extends MOMCRecordPanel {

	public MOMCAbstractAncillaryRecordDataPanel(MOUIRealm uiRealm, MOMCConnectionInterface connection) {
		super(uiRealm, connection);
		_init();
	}
	
	/**
	 * The sequence display is turned on, and the background is set to null so the control shows
	 * the panel's background.
	 */
	public MOPreviousOrNextControl getSequenceControl() {
		if (_sequenceControl == null) {
			_sequenceControl = new MOPreviousOrNextControl(uiRealm());
			_sequenceControl.setShouldDisplaySequence(true);
			_sequenceControl.setBackground(null);
		}
		return _sequenceControl;
	}
	
	public JLabel getTitleLabel() {
		if (_titleLabel == null) {
			_titleLabel = new JLabel();
			_titleLabel.setFocusable(false);
			// Derives a bold version of the label's current font, keeping its family and size.
			_titleLabel.setFont(_titleLabel.getFont().deriveFont(Font.BOLD));
		}
		return _titleLabel;
	}
	
	public abstract MOMCAbstractCroppedThumbnail createThumbnailView();
	
	public MOMCAbstractCroppedThumbnail getThumbnailView() {
		if (_thumbnailView == null)
			_thumbnailView = createThumbnailView();
		return _thumbnailView;
	}
	
	public MOMCCaptionView getCaptionView() {
		if (_captionView == null)
			_captionView = new MOMCCaptionView(uiRealm(), connection());
		return _captionView;
	}

	/**
	 * The label is the localized form of DONE. The preferred width grows by 32 pixels, and the
	 * height is raised to at least 28. For example, a natural 60x22 becomes 92x28, while 60x30
	 * becomes 92x30.
	 */
	public JButton createDoneButton() {
		JButton retVal = new JButton(uiRealm().localizer().localize(this, DONE));
		Dimension prefSize = retVal.getPreferredSize();
		prefSize.width += 32;
		if (prefSize.height < 28) prefSize.height = 28;
		retVal.setPreferredSize(prefSize);
		return retVal;
	}
	
	public JButton getDoneButton() {
		if (_doneButton == null)
			_doneButton = createDoneButton();
		return _doneButton;
	}
	
	public abstract JComponent createAncillaryRecordDataEditorView();
	
	/**
	 * The subclass may return null; addImpl then skips it and requestFocus ignores it, though a
	 * null result is asked for again on each call.
	 */
	public JComponent getAncillaryDataEditorView() {
		if (_ancillaryDataEditorView == null)
			_ancillaryDataEditorView = createAncillaryRecordDataEditorView();
		return _ancillaryDataEditorView;
	}
	
	/**
	 * Focus goes to the editor view rather than to the panel itself, which is also a focus-cycle
	 * root.
	 */
	public void requestFocus() {
		Component comp = getAncillaryDataEditorView();
		if (comp != null) comp.requestFocus();
	}
	
	protected void activateRecordInfo(MOMCFetchedRecordInfo recInfo) {
		getThumbnailView().setRecordInfo(recInfo);
		getCaptionView().setRecordInfo(recInfo);
	}
	
	/**
	 * Grid map: row 0 holds the title in columns 0-1 and the sequence control in column 2; row 1
	 * holds the thumbnail in column 0 and the caption in columns 1-2; row 2 holds the editor
	 * across all three columns; row 3 holds Done in column 2. The getter order here is also the
	 * creation order.
	 */
	protected void addDefaultComponents() {
		add(getTitleLabel(), getTitleConstraints());
		add(getSequenceControl(), getSequenceControlConstraints());
		add(getThumbnailView(), getThumbnailConstraints());
		add(getCaptionView(), getCaptionConstraints());
		add(getAncillaryDataEditorView(), getAncillaryDataEditorViewConstraints());
		add(getDoneButton(), getDoneButtonConstraints());
		invalidate();
	}

	/**
	 * If the style cannot be found, the stack trace is printed and construction goes on without
	 * styling.
	 */
	protected void configureStyle() {
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.sheet");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	protected void deactivateRecordInfo(MOMCFetchedRecordInfo recInfo) {
		getThumbnailView().setRecordInfo(null);
		getCaptionView().setRecordInfo(null);
	}

	/**
	 * Beside the thumbnail and stretched over columns 1-2, with weightx 1 so it takes the row's
	 * spare width while the thumbnail keeps weight 0.
	 */
	protected GridBagConstraints getCaptionConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 4;
		gbc.insets.bottom = 0;
		gbc.insets.right = 4;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		return gbc;
	}

	/**
	 * No fill and an end anchor keep the button at its preferred size at the right edge of the
	 * last row.
	 */
	protected GridBagConstraints getDoneButtonConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.bottom = 4;
		gbc.insets.right = 4;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		return gbc;
	}

	/**
	 * The only nonzero weighty among all the parts, so row 2 receives all extra vertical space.
	 * The 20-pixel top inset separates the editor from the thumbnail row.
	 */
	protected GridBagConstraints getAncillaryDataEditorViewConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 20;
		gbc.insets.left = 4;
		gbc.insets.bottom = 8;
		gbc.insets.right = 4;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 10;
		gbc.weighty = 10;
		return gbc;
	}

	/**
	 * Right-aligned at its preferred size on the title row, with 8 pixels below to match the
	 * title's bottom inset.
	 */
	protected GridBagConstraints getSequenceControlConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.bottom = 8;
		gbc.insets.right = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		return gbc;
	}

	/**
	 * Weight 0 in both directions keeps the thumbnail at its own size while the caption beside it
	 * absorbs the width.
	 */
	protected GridBagConstraints getThumbnailConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 4;
		gbc.insets.bottom = 0;
		gbc.insets.right = 4;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		return gbc;
	}

	/**
	 * Spans columns 0-1 and fills horizontally, leaving column 2 of row 0 to the sequence control.
	 */
	protected GridBagConstraints getTitleConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 0;
		gbc.insets.left = 4;
		gbc.insets.bottom = 8;
		gbc.insets.right = 4;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		return gbc;
	}
	
	/**
	 * A null component is dropped here instead of being passed to the superclass, so a create
	 * method returning null leaves its cell empty.
	 */
	protected void addImpl(Component comp, Object constraints, int pos) {
		if (comp != null) super.addImpl(comp, constraints, pos);
	}

	/**
	 * The layout must be set before addDefaultComponents, because the GridBagConstraints objects
	 * only apply under GridBagLayout. The border gives an 8-pixel margin on every side.
	 */
	private void _init() {
		setFocusable(true);
		setFocusCycleRoot(true);
		setLayout(new GridBagLayout());
		setBorder(new EmptyBorder(8, 8, 8, 8));
		configureStyle();
		addDefaultComponents();
	}

	/**
	 * Key passed to the localizer for the Done button's label.
	 */
	public static final String DONE = "Done";
	private MOMCCaptionView _captionView;
	private MOMCAbstractCroppedThumbnail _thumbnailView;
	private MOPreviousOrNextControl _sequenceControl;
	private JLabel _titleLabel;
	private JButton _doneButton;
	private JComponent _ancillaryDataEditorView;
}

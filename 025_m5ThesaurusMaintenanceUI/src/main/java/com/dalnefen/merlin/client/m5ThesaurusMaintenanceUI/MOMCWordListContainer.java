/*
 * The word list area of the thesaurus panel: an add/remove view whose editor is a
 * MOMCWordListEditor tree inside a scroll pane. Its footer shows either a word summary label or a
 * progress label together with animated progress arrows. _init installs the editor view at
 * construction, and getWordListEditor retrieves the tree from that scroll pane.
 * setPerformingOperation switches the footer between its idle and busy look, and the progress
 * bar's visibility serves as the stored busy flag. Styles come from the shared style manager; if a
 * lookup fails, the error is printed and the component keeps its default look.
 */
package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCAbstractAddRemoveView;
import com.dalnefen.views.MOHeaderTrimPanel;
import com.dalnefen.views.MOProgressArrows;
import com.dalnefen.views.MOTree;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class MOMCWordListContainer extends MOMCAbstractAddRemoveView
{
	public static final String ADD_BUTTON_TOOLTIP_TEXT =
			"Add a parent or child word (based on your current selection)";
	public static final String REMOVE_BUTTON_TOOLTIP_TEXT =
			"Remove selected word";

	
/////////////////////////////////////////////////////
// Constructors
/////////////////////////////////////////////////////
public MOMCWordListContainer(MOUIRealm uiRealm)
{
	super(uiRealm);
	_init();
}

private JLabel _wordSummaryLabel;
private JLabel _progressSummary;
private JProgressBar _progressView;


///////////////////////////////////////////////////////////////
// Editor View Methods
/////////////////////////////////////////////////////////////
public JComponent createEditorView()
{
	MOMCWordListEditor editor = new MOMCWordListEditor(uiRealm());
	JScrollPane retVal = new JScrollPane(editor);
	// The vertical scroll bar always shows and the horizontal one never does, so the tree never
	// scrolls sideways.
	retVal.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS); 
	retVal.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER); 
	try
	{
		MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
		MOStyleInterface style = styleMgr.getStyleForPath("panel.tree.prefs");
		style.addComponent(editor);
		
		style = styleMgr.getStyleForPath("scrollpane");
		style.addComponent(retVal);
	}
	catch (MOStyleException se)
	{
		se.printStackTrace();
	}
	return retVal;
} 

public MOTree getWordListEditor()
{
	// Assumes the editor view is the JScrollPane built by createEditorView, with a MOTree as its
	// view. An override of createEditorView that returns any other shape makes this cast fail.
	return (MOTree)(((JScrollPane)getEditorView()).getViewport().getView());
} 


//////////////////////////////////////
// MOMCWordListContainer Methods
//////////////////////////////////////
public JLabel wordSummaryLabel()
{
	if (_wordSummaryLabel == null)
		_wordSummaryLabel = createLabel();
	return _wordSummaryLabel;
}

public JLabel progressSummaryLabel()
{
	if (_progressSummary == null)
	{
		_progressSummary = createLabel();
		// Starts hidden, so the word summary label is the one shown until an operation begins.
		_progressSummary.setVisible(false);
	}
	return _progressSummary;
}

public JProgressBar progressView()
{
	if (_progressView == null)
	{
		_progressView = new MOProgressArrows();
		// Starts hidden, so isPerformingOperation reports false until setPerformingOperation(true)
		// is called.
		_progressView.setVisible(false);
	}
	return _progressView;
}

public boolean isPerformingOperation()
{
	return progressView().isVisible();
}

public void setPerformingOperation(boolean flag)
{
	// A call that matches the current state does nothing. Passing true hides the word summary,
	// shows the progress label and arrows and starts the indeterminate animation; passing false
	// reverses each of these. The layout is invalidated and revalidated because the visibility
	// changes alter the footer's sizes.
	if (flag != isPerformingOperation())
	{
		wordSummaryLabel().setVisible(! flag);
		progressSummaryLabel().setVisible(flag);
		JProgressBar bar = progressView();
		bar.setVisible(flag);
		bar.setIndeterminate(flag);
		invalidate();
		this.revalidate();
	}
}

//////////////////////////////////////
// AddRemoveView Methods for SUBclasses
//////////////////////////////////////
public MOResponderAction getAddButtonResponderAction()
{
	return null;
}

public String getAddButtonToolTip()
{
	return uiRealm().localizer().localize(this, ADD_BUTTON_TOOLTIP_TEXT);
}

public String getHeaderLabelText()
{
	return null;
}


public MOResponderAction getRemoveButtonResponderAction()
{
	return null;
}

public String getRemoveButtonToolTip()
{
	return uiRealm().localizer().localize(this, REMOVE_BUTTON_TOOLTIP_TEXT);
}



////////////////////////////////////////////////
// Methods MOMCAbstractAddRemoveView Overrides
////////////////////////////////////////////////
public MOHeaderTrimPanel createHeaderPanel()
{
	return null;
}

public JComponent createFooterPanel()
{
	JComponent retVal = super.createFooterPanel();
	retVal.setOpaque(false);
	retVal.add(wordSummaryLabel(), getWordSummaryConstaints());
	// The progress label uses the same cell as the word summary (column 2). This works because
	// setPerformingOperation only ever shows one of the two.
	retVal.add(progressSummaryLabel(), getProgressSummaryConstaints());
	retVal.add(progressView(), getProgressViewConstaints());
	// The spacer is added with the progress view's constraints, so it also sits in column 3.
	retVal.add(createSpacer(null), getProgressViewConstaints());
	return retVal;
}

public void requestFocus()
{
	getWordListEditor().requestFocus();
}

protected JLabel createLabel()
{
	JLabel retVal = new JLabel();
	// The label's text aligns to the trailing edge.
	retVal.setHorizontalAlignment(SwingConstants.TRAILING);
	try
	{
		MOStyleInterface style = 
				MOStyleManager.sharedStyleManager().getStyleForPath("label.information");
		style.addComponent(retVal);
	}
	catch (MOStyleException se)
	{
		se.printStackTrace();
	}
	return retVal;
}

protected JComponent createSpacer(Dimension prefSize)
{
	JLabel retVal = new JLabel("");
	retVal.setFocusable(false);
	// With a null size, the empty label works out its own preferred size.
	retVal.setPreferredSize(prefSize);
	return retVal;
}

protected Object getWordSummaryConstaints()
{
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 2;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets.top = CONTROL_PANEL_INSETS.top;
	gbc.insets.left = 2;
	gbc.insets.right = 2;
	gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;
	gbc.ipadx = 0;
	gbc.ipady = 0;
	gbc.anchor = GridBagConstraints.CENTER;
	// weightx 1.0 lets the summary column take the footer's spare width. Column 3 has weightx 0.0,
	// so the progress arrows stay at their preferred size to its right.
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	return gbc;
}

protected Object getProgressSummaryConstaints()
{
 	return getWordSummaryConstaints();
}

protected Object getProgressViewConstaints()
{
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 3;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets.top = CONTROL_PANEL_INSETS.top;
	gbc.insets.left = 2;
	gbc.insets.right = 16;
	gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;
	gbc.ipadx = 0;
	gbc.ipady = 0;
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	return gbc;
}

protected Object createRemoveButtonConstraints()
{
	GridBagConstraints retVal =
			(GridBagConstraints)super.createRemoveButtonConstraints();
	// Setting both weights to zero keeps the remove button at its preferred size, so spare width
	// goes to the summary column.
	retVal.weightx = 0.0;
	retVal.weighty = 0.0;
	return retVal;
}


////////////
// Private init API
///////////
private void _init()
{
 	// The editor view is installed at construction, so getWordListEditor and requestFocus can find
 	// the tree from the first call.
 	setEditorView(createEditorView());
}



}

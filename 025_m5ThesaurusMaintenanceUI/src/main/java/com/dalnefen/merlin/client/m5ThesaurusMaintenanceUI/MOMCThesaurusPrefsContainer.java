/*
 * Builds the thesaurus preferences panel, which stacks a bold header, a smaller note and the word
 * list container in a one-column GridBagLayout. Construction runs _init, which stores the realm,
 * sets the layout and style and then adds the three parts. Each getter creates its part on the
 * first call and reuses it afterwards. The realm must be stored before the parts are added,
 * because both labels localize their text through it. The panel takes no focus itself and passes
 * focus requests on to the word list tree.
 */
package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MOMCThesaurusPrefsContainer extends JPanel
{
	public static final String HEADER_TEXT = "Word relationships of the Search Thesaurus";
	public static final String SUBHEAD_TEXT = "(Parent words must not contain spaces.)";
	
//////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////
public MOMCThesaurusPrefsContainer(MOUIRealm uiRealm)
{
	super();
	_init(uiRealm);
}


/////////////////////
// Instance Variables
/////////////////////
private JLabel _headerLabel;
private JLabel _subheadLabel;
private MOMCWordListContainer _wordListContainer;


////////////////////////////////
// UI Realm
////////////////////////////////
private MOUIRealm _uiRealm;
public MOUIRealm uiRealm()
{
	return _uiRealm;
}


//////////////////////////////////////
// MOMCThesaurusPrefsContainer Methods
//////////////////////////////////////
public JLabel getHeaderLabel()
{
	// The label is created once and cached. The bold derived font keeps the label's family and
	// size. The label is disabled, so it draws in the look and feel's disabled style, and it takes
	// no focus.
	if (_headerLabel == null)
	{
		_headerLabel = new JLabel(uiRealm().localizer().localize(this, HEADER_TEXT));
		_headerLabel.setFont(_headerLabel.getFont().deriveFont(Font.BOLD));
		_headerLabel.setEnabled(false);
		_headerLabel.setFocusable(false);
	}
	return _headerLabel;
}

public JLabel getSubheadLabel()
{
	if (_subheadLabel == null)
	{
		_subheadLabel = new JLabel(uiRealm().localizer().localize(this, SUBHEAD_TEXT));
		_subheadLabel.setEnabled(false);
		_subheadLabel.setFocusable(false);
		Font font = _subheadLabel.getFont();
		// Shrinks the note by two points from the label's default font; for example, a 12-point
		// font becomes 10-point.
		_subheadLabel.setFont(font.deriveFont((float)(font.getSize() - 2)));
	}
	return _subheadLabel;
}

public MOMCWordListContainer getWordListContainer()
{
	if (_wordListContainer == null)
		_wordListContainer = new MOMCWordListContainer(uiRealm());
	return _wordListContainer;
}

/**
 * A failed style lookup is only printed, and construction carries on with the panel's default
 * look.
 */
public void configureStyle()
{
	try
	{
		MOStyleInterface style =
				MOStyleManager.sharedStyleManager().getStyleForPath("panel");
		style.addComponent(this);
	}
	catch (MOStyleException se)
	{
		se.printStackTrace();
	}
}

public void requestFocus()
{
	// Focus goes to the tree inside the word list container, because this panel is not focusable.
	getWordListContainer().getWordListEditor().requestFocus();
}

protected void addDefaultComponents()
{
	add(getHeaderLabel(), getHeaderConstraints());
	add(getSubheadLabel(), getSubheadConstraints());
	add(getWordListContainer(), getWordListContainerConstraints());
}

protected Object getHeaderConstraints()
{
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	// The header sits in row 0 with 16 pixels above it and 24 at each side. The note in row 1 uses
	// the same side insets, so both texts line up.
	gbc.insets.top = 16;
	gbc.insets.left = 24;
	gbc.insets.bottom = 2;
	gbc.insets.right = 24;	
	gbc.ipadx = 0;
	gbc.ipady = 0;
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	return gbc;
}

protected Object getSubheadConstraints()
{
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets.top = 0;
	gbc.insets.left = 24;
	gbc.insets.bottom = 6;
	gbc.insets.right = 24;	
	gbc.ipadx = 0;
	gbc.ipady = 0;
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	return gbc;
}

protected Object getWordListContainerConstraints()
{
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
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.weightx = 1.0;
	// With weighty 1.0 and fill BOTH, the word list takes all spare width and height. The two
	// label rows above it have weighty 0.0 and keep their preferred height.
	gbc.weighty = 1.0;
	return gbc;
}

/////////////////////////////
// Private Method(s) on _init
/////////////////////////////
private void _init(MOUIRealm uiRealm)
{
	_uiRealm = uiRealm;
	// The panel is a focus cycle root but cannot take focus itself, so keyboard traversal stays
	// among its children.
	setFocusable(false);
	setFocusCycleRoot(true);
	setLayout(new GridBagLayout());
	// The order matters: the realm is assigned first because addDefaultComponents reaches the
	// label getters, which localize through uiRealm().
	configureStyle();
	addDefaultComponents();
	
}

}

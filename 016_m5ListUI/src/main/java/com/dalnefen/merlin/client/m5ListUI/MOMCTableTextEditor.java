package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;
import com.dalnefen.views.text.MOTextAreaUI;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;

/*****************************************************************************
A text area that notifies its listeners when editing is completed.
 *****************************************************************************/

public class MOMCTableTextEditor extends JTextArea
	{
	
	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

    public static final KeyStroke ESC_KEYSTROKE
        = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_DOWN_MASK | KeyEvent.ALT_MASK, false);

	
	////////////////////////////////////////////////////////////////////////////
	// Constructors and Init
	////////////////////////////////////////////////////////////////////////////
	
	// Constructors
	
	public MOMCTableTextEditor(MOMCMetadataFieldConfig fieldConfig)
		{
		super();
		_init(fieldConfig);
		}

	
	////////////////////////////////////////////////////////////////////////////
	// ActionListeners
	////////////////////////////////////////////////////////////////////////////
	
	public void addActionListener(ActionListener l)
		{ _listenerList.add(ActionListener.class, l); }
		
	public void removeActionListener(ActionListener l)
		{ _listenerList.remove(ActionListener.class, l); }
		
	/**
	 * Listeners are notified last-added first; one "textEdited" event is shared among them, and it
	 * is created only if at least one listener exists.
	 */
	public void fireActionPerformed()
		{
		// Same pattern as AbstractButton: notify listeners last to first
		Object[] listeners = _listenerList.getListenerList();
		ActionEvent e = null;
		for (int i = listeners.length-2; i >= 0; i -= 2)
			if (listeners[i] == ActionListener.class)
				{
				if (e == null)
					e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "textEdited");
				((ActionListener)listeners[i+1]).actionPerformed(e);
				}
		}
		
		
	////////////////////////////////////////////////////////////////////////////
	// UI features
	////////////////////////////////////////////////////////////////////////////

    public Dimension getPreferredSize()
        {
        Dimension retVal = super.getPreferredSize();
        return retVal;
        }

	public void repaint()
		{
		super.repaint();
		}


	public void repaint(int x, int y, int w, int h)
		{
		super.repaint(x,y,w,h);
		}


	/**
	Set the bounds of this instance such that there are no obscured rows
    */
	public void setBounds(int x, int y, int w, int h)
		{
		// Take the insets out of space we just specified
		Insets insets = getInsets();
		// The interior is the area inside the insets; the height is then rounded down to whole
		// rows.
		Rectangle interior = new Rectangle(insets.left, insets.top,
			w - (insets.left + insets.right), h - (insets.top + insets.bottom));
		
		// How many rows would fit in that space?
		int rowHeight = getRowHeight();
		// For example, with h = 105, top and bottom insets of 2 and a row height of 16, the
		// interior is 101 pixels, which gives 6 rows; the new height is 96 and h becomes 100, so
		// no row is partly shown.
		int visibleRowCount = interior.height / rowHeight;
		
		// Now adjust the height to suit
		int newHeight = visibleRowCount * rowHeight;
		if (newHeight != interior.height)
			{
			// Adjust our h
			w = interior.width + insets.left + insets.right;
			// Only the height changes; the width is rebuilt from the same insets and comes out
			// equal to the original w.
			h = newHeight + insets.top + insets.bottom;
			}

		// Call superclass
		super.setBounds(x,y,w,h);
		}
		

	public void setDocument(Document doc)
		{ super.setDocument(doc); }

	/**
	Override setText() to stop document event handlers from getting notified
	*/
	public void setText (String text)
		{
		Document doc = getDocument();
		
		// Suppress DocumentListener notification
		Object wasLoading = doc.getProperty("changingValue");
		// The previous "changingValue" property is saved and later restored, not cleared, so a
		// caller that already set it keeps its state after this call.
		doc.putProperty("changingValue", Boolean.TRUE);

		// Call superclass
		super.setText(text);
		// Selecting all lets typing replace the loaded value. This happens while notifications are
		// still suppressed.
		if (isEditable())
			selectAll();
		
		// Unsuppress notification
		doc.putProperty("changingValue", wasLoading);
		}
		

	////////////////////////////////////////////////////////////////////////////
	// Key binding and event dispatch
	////////////////////////////////////////////////////////////////////////////

    // Little inner class to responde to keybinding events.

    private class _EditCompletedAction extends AbstractAction
        {
        public void actionPerformed(ActionEvent ae)
			{ fireActionPerformed(); }
        }

		
    protected void configureKeyBindings()
        {
        // The bindings go into the focused input map, so they apply only while this editor has
        // focus.
        InputMap inputMap = getInputMap();

        String insertNewlineCmd = "insert-break";
        String insertTabCmd = "insert-tab";
        String editCompletedCmd = "notify-field-accept";

        inputMap.allKeys();

        // Ctrl-F does nothing in this editor
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "nop");

        // Control-TAB inserts a tab instead of moving to the next cell
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK, false), insertTabCmd);

        // Alt-Return inserts a newline instead
        int modifierMask = InputEvent.ALT_DOWN_MASK;
        // Alt-Return inserts a line break, because plain Return is bound to completing the edit.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, modifierMask, false), insertNewlineCmd);
        // RETURN fires editCompleted
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), editCompletedCmd);
        // TAB fires editCompleted as well
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), editCompletedCmd);

        // Return and Tab share one action, so both end the edit the same way.
        ActionMap actionMap = getActionMap();

        // RETURN or TAB fires editCompleted, as above
        actionMap.put(editCompletedCmd, new _EditCompletedAction());
        }


	protected void configureStyle()
		{
		try
			{
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.recordtable");
			style.addComponent(this);
			}
		catch(MOStyleException se) { se.printStackTrace(); }
		}

    
	/**
	Clients can override to do something meaningful when editing completes
	*/
	protected void editingDidComplete()
		{
		// Listeners are notified before the original text is cleared.
		fireActionPerformed();
		setOriginalText(null);
		}


	/** 
	 * Clients can override to do something meaningful when editing commences
	 */
	protected void editingWillStart()
		{
		// The text at the start of editing is kept so the edit can be compared or reverted until
		// it completes.
		setOriginalText(getText());
		}


	protected Icon getAdditionalContentIcon()
		{
		// The icon is created once, on first use, and reused after that.
		if (_additionalContentIcon == null)
			{
			_additionalContentIcon = new MOMCAdditionalContentIcon();
			}
		return _additionalContentIcon;
		}


	protected String getOriginalText() { return _orgText; }
	protected void setOriginalText(String text) { _orgText = text; }

	
	////////////////////////////////////////////////////////////////////////////
	// Rendering
	////////////////////////////////////////////////////////////////////////////

	protected void paintAdditionalContentIcon(Graphics g)
		{
		// Compute the bounds from which to draw
		Insets insets = getInsets();
		Rectangle interior = new Rectangle(insets.left, insets.top,
			getWidth() - (insets.left + insets.right),
			getHeight() - (insets.top + insets.bottom));

		// Draw
		Icon icon = getAdditionalContentIcon();
		// The icon is drawn at the bottom-right corner, inside the insets.
		icon.paintIcon(this, g,
			interior.x + interior.width - icon.getIconWidth(),
			interior.y + interior.height - icon.getIconHeight());
		}


	protected void paintComponent(Graphics g)
		{
		super.paintComponent(g);
		// The icon appears only when the wrapped text needs more height than the cell has, as a
		// sign of hidden content.
		if (getPreferredSize().height > getHeight())
			paintAdditionalContentIcon(g);
		}


	////////////////////////////////////////////////////////////////////////////
	// Key binding and event dispatch
	////////////////////////////////////////////////////////////////////////////

    protected boolean processKeyBinding(KeyStroke keyStroke, KeyEvent e, int condition, boolean pressed)
        {
        boolean retVal = false;

        retVal = super.processKeyBinding(keyStroke, e, condition, pressed);

        return retVal;
        }


	private class _FocusListener implements FocusListener
		{
		/**
		 * Gaining focus records the original text; losing focus completes the edit.
		 */
		public void focusGained(FocusEvent fe)	{ editingWillStart(); }
		public void focusLost (FocusEvent fe)	{ editingDidComplete(); }
		}


	////////////////////////////////////////////////////////////////////////////
	// Other
	////////////////////////////////////////////////////////////////////////////


    /* init */
   	private void _init(MOMCMetadataFieldConfig fieldConfig)
		{
		// Install our document.
        setUI(new MOTextAreaUI());
		// The UI is set before the document, and the document limits input according to the field
		// config.
		setDocument(new MOMCCharacterLimitDocument(fieldConfig));
		
		// Word wrapping together with the row-snapping setBounds keeps whole words on whole rows.
		setLineWrap(true);
		setWrapStyleWord(true);
		configureStyle();
		configureKeyBindings();
		}

    
    /**
     * Diagnostic method: prints the given keys and, if a map is given, their bindings
     */
    protected static void _printKeys(Object[] keys, InputMap map)
        {
        for (int i=0; i<keys.length; i++)
            {
            System.err.print("\t" + keys[i]);
            if (map != null)
                {
                Object ks = keys[i];
                if (ks instanceof KeyStroke)
                    System.err.println("\t" + map.get((KeyStroke) ks));
                else
                    ks = null;
                }
            else
                System.err.println();
            }
        System.err.println();
        }

	
	////////////////////////////////////////////////////////////////////////////
	// Ivars
	////////////////////////////////////////////////////////////////////////////
	
	private EventListenerList _listenerList = new EventListenerList();
	
	private Icon _additionalContentIcon;

	private String _orgText;

	} /* MOMCTableTextEditor */

package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCQueryHitInterface;
import com.dalnefen.util.MOTextToHtmlInputStream;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/** JTextPane extension for displaying/editing popup annotations, description annotations,
  * or any other text that isn't part of an RTF document.
  * The main enhancement concerns the ability to apply style properties (margins &amp; indents) to body text segments
  * that normally don't support such rendering.
  */
public class MOMCTextEditor extends JTextPane
    implements MOMCEditabilityAuthorityOwnerInterface
{
    // Presentation Styles
    //--------------------
    // The following keys may be used to set a presentation style to be used by a text editor; keys
    // are used to look up a default PresentationStyle object, whose methods define the structural
    // layout aspects of the presentation style.
    public static final String PARAGRAPH_SPACING_STYLE_NAME = "paragraphSpacingStyle";
    public static final String PARAGRAPH_SPACING_WITH_INDENT_STYLE_NAME =
        "paragraphSpacingWithIndentStyle";
    public static final String PLAIN_TEXT_STYLE_NAME = "plainTextStyle";
    public static final String[] PARAGRAPH_STYLE_NAMES = {
        PLAIN_TEXT_STYLE_NAME, PARAGRAPH_SPACING_STYLE_NAME, PARAGRAPH_SPACING_WITH_INDENT_STYLE_NAME
    };
    
    // Document property -- value is a 'cache' map of CachedViewState instances (1 for each editor
    // using the document).
    private static final String VIEW_STATE_CACHE_PROP = "viewStateCache";
    
    // Initialized lazily
    private static Map _presenationStylesByName;
    
    // Instance vars
    private DocumentListener _documentListener;
    private MOMCEditabilityAuthorityInterface _editabilityAuthority;
    private String _editModeDisabledTip;
    private Color _enabledFg;
    private Dimension _prefSize;
    private String _presenationStyle;
    private MOUIRealm _realm;
    private StyleContext _styleContext;
    private Style _textAttrs;
    private Cursor _textCursor;
    
    /** Creates a new text editor with an HTML content type and a MOMCTextEditorKit installed.
        @param realm may be <tt>null</tt>.
      */
    public MOMCTextEditor(MOUIRealm realm)
    {
        super();
        _init(realm);
    } // End ctor

    /** Answers the realm in which the editor is being used.
        This may be <tt>null</tt>.
      */
    public MOUIRealm uiRealm() { return _realm; }
    
    public Color getHighlightColor()
    {
        return getCustomEditorKit().getHighlightColor();
    }
    
    public void setHighlightColor(Color color)
    {
        getCustomEditorKit().setHighlightColor(color);
    }
    
    public List getHighlightTerms()
    {
        return getCustomEditorKit().getHighlightTerms();
    }
    
    public void setHighlightTerms(Collection words)
    {
        getCustomEditorKit().setHighlightTerms(words);
    }
    
    public MOMCQueryHitInterface[] getQueryHits()
    {
        return getCustomEditorKit().getQueryHits();
    }
    
    public void setQueryHits(MOMCQueryHitInterface[] hits)
    {
        getCustomEditorKit().setQueryHits(hits);
    }
    
    /** Returns <tt>null</tt> if there is no maximum character count enforced by the text editor;
        otherwise returns the currently enforced maximum.
      */
    public Number getMaximumCharacterCount()
    {
        Number retVal = null;
        Document doc = getDocument();
        // Only documents from MOMCTextEditorKit carry a character limit; any other document
        // answers null.
        if (doc instanceof MOMCTextEditorKit.HTMLDocument)
        {
            retVal = ((MOMCTextEditorKit.HTMLDocument)doc).getMaximumCharacterCount();
        }
        return retVal;
    } // End getMaximumCharacterCount
    
    /** Sets a maximum for the number of characters that may be entered into the text editor.
        If <i>max</i> is <tt>null</tt>, character counting is disabled, thus permitting an
        unlimited number of characters.
      */
    public void setMaximumCharacterCount(Number max)
    {
        Document doc = getDocument();
        // On any other document type the limit is silently not applied.
        if (doc instanceof MOMCTextEditorKit.HTMLDocument)
        {
            ((MOMCTextEditorKit.HTMLDocument)doc).setMaximumCharacterCount(max);
        }
    } // End setMaximumCharacterCount
    
    /** Indicates whether the text editor currently requires that all document text be
        encapsulated in one or more <tt>&lt;p&gt;</tt> tags.
      */
    public boolean getShouldExpectMarkup()
    {
        // Null kit means a different editor kit is installed; the flag then reads false and
        // setting it does nothing.
        MOMCTextEditorKit kit = _getTextEditorKit();
        if (kit != null)
        {
            return kit.getShouldExpectMarkup();
        }
        return false;
    } // getShouldExpectMarkup
    
    /** Sets a flag indicating that the text editor should modify the document so that
        all text is wrapped within its own <tt>&lt;p&gt;</tt> tag.
      */
    public void setShouldExpectMarkup(boolean flag)
    {
        MOMCTextEditorKit kit = _getTextEditorKit();
        if (kit != null)
        {
            kit.setShouldExpectMarkup(flag);
        }
    } // setShouldExpectMarkup

    /** Indicates whether this text editor should write out its content with markup (if any) as HTML.
        See MOMCTextEditorKit.setShouldWriteHtml for more details.
      * @see MOMCTextEditorKit#setShouldWriteHtml(boolean)
      */
    public boolean getShouldWriteHtml()
    {
        MOMCTextEditorKit kit = _getTextEditorKit();
        return (kit != null) ? kit.getShouldWriteHtml() : false;
    } // getShouldWriteHtml
    
    /** Sets whether this text editor should write out its content with markup (if any) as HTML.
        See MOMCTextEditorKit.setShouldWriteHtml for more details.
      * @see MOMCTextEditorKit#setShouldWriteHtml(boolean)
      */
    public void setShouldWriteHtml(boolean flag)
    {
        MOMCTextEditorKit kit = _getTextEditorKit();
        if (kit != null)
        {
            kit.setShouldWriteHtml(flag);
        }
    } // setShouldWriteHtml

    /** Returns a constant identifying the presentation style being used to render
        paragraph text in the editor; the plain text style if none has been set.
        @see #setPresentationStyle(String)
      */
    public String getPresentationStyle()
    {
        if (_presenationStyle != null) { return _presenationStyle; }
        
        return PLAIN_TEXT_STYLE_NAME;
    } // End getPresentationStyle
    
    /** Sets the presentation style to be applied to the text in the editor.  A <tt>null</tt> value
        results in the default presentation of text, which is plain text (unmodified margins &amp; indents).
        If the presentation style is not <tt>null</tt>, it should be equal to one of the style constants
        defined by this class -- an unrecognized style is treated like <tt>null</tt>.
      * @see #getPresentationStyle()
      */
    public void setPresentationStyle(String styleName)
    {
        // A repeated call with the current style does nothing, but a null current style always
        // reapplies.
        if ((_presenationStyle == null) || (! _presenationStyle.equals(styleName)))
        {
            if (styleName != null) 
            {
                PresentationStyle pStyle = (PresentationStyle)getPresentationStylesByName().get(styleName);
                // An unknown name is stored as null, so getPresentationStyle then answers the
                // plain text style.
                if (pStyle == null) { styleName = null; }
            }
            _presenationStyle = styleName;
            Document doc = getDocument();
            if (doc instanceof HTMLDocument)
            {
                HTMLDocument hDoc = (HTMLDocument)doc;
                StyleSheet sSheet = hDoc.getStyleSheet();
                configureStyleSheet(sSheet);
                
                // Set the foreground to another color, then restore the original color, so that
                // the style sheet change just made takes effect in the views.
                Color curColor = super.getForeground();
                // Setting the same color again does not trigger a refresh, so a different color is
                // set first to force the views to pick up the style sheet change.
                super.setForeground(Color.pink);
                super.setForeground(curColor);
            }
        }
    } // End setPresentationStyle
    
    /** Answers the receiver's editability authority.  This may be <tt>null</tt>.
      */
    public MOMCEditabilityAuthorityInterface getEditabilityAuthority()
    {
        return _editabilityAuthority;
    } // End getEditabilityAuthority
    
    /** Sets the receiver's editability authority.  This may be <tt>null</tt>.
      */
    public void setEditabilityAuthority(MOMCEditabilityAuthorityInterface auth)
    {
        _editabilityAuthority = auth;
        
        // Consult the authority to set the editor's initial enabled/disabled state.
        if (auth != null) 
        {
            // The editor stays read-only if it already was; the authority can only take editing
            // away, never grant it.
            setEditable(isEditable() && auth.isEditingEnabled());
        }
    } // End setEditabilityAuthority
    
    /** Answers a string to be displayed when the editor's tooltip is enabled, but only
        for the case where the editor is disabled for editing.
      * @see #setEditModeDisabledTooltip(String)
      */
    public String getEditModeDisabledTooltip()
    {
        return _editModeDisabledTip;
    } // End getEditModeDisabledTooltip
    
    /** Sets a string to be displayed when the editor's tooltip is enabled, but only
        for the case where the editor is disabled for editing.
      * @see #getEditModeDisabledTooltip()
      */
    public void setEditModeDisabledTooltip(String tip)
    {
        _editModeDisabledTip = tip;
    } // End setEditModeDisabledTooltip

    /** Answers the scroll pane enclosing the editor's viewport, or <tt>null</tt>.
      */
    public JScrollPane getScrollPane()
    {
        JScrollPane retVal = null;
        Container parent = getParent();
        if (parent instanceof JViewport)
        {
            Container vParent = parent.getParent();
            if (vParent instanceof JScrollPane)
            {
                retVal = (JScrollPane)vParent;
            }
        }
        return retVal;
    } // End getScrollPane

    // Override
    public Cursor getCursor()
    {
    
        return getTextCursor();
    
    } // End getCursor
    
    // Override
    
    public Dimension getPreferredSize()
    {
        // An explicit preferred size wins over the cached size, which wins over the computed one;
        // a copy is returned so callers cannot change the stored value.
        if (_prefSize != null) { return new Dimension(_prefSize); }
        
        // First look for a "cached" dimension
        CachedViewState viewState = getCachedViewStateForDocument(getDocument());
        // The cached size is the editor's size when it last left this document, and it is reused
        // only while the document length still matches.
        if (viewState != null) { return new Dimension(viewState.getCachedSize()); }
        
        return super.getPreferredSize();
    } // End getPreferredSize
    
    // Override
    
    public String getText()
    {
        try
        {
            // The text is written by the installed kit, so it reflects the current document
            // including markup; on failure the trace is printed and null is returned.
            HTMLEditorKit kit = (HTMLEditorKit)getEditorKit();
            StringWriter sWriter = new StringWriter(2048);
            Document doc = getDocument();
            // Writing covers the whole document, from offset 0 to its length.
            kit.write(sWriter, doc, 0, doc.getLength());
            return sWriter.toString();
        } // End try to obtain text as per view
        catch (Exception e) { e.printStackTrace(); }
        return null;
    } // End getText
    
    // Override
    public void setEnabled(boolean flag)
    {
        super.setEnabled(flag);
    } // End setEnabled
    
    // Override
    
    public void setEditable(boolean flag)
    {
        if (flag) 
        {
            MOMCEditabilityAuthorityInterface auth = getEditabilityAuthority();
            // The authority overrides a request to make the editor editable, while a request to
            // make it read-only is always honored.
            if ((auth != null) && (! auth.isEditingEnabled())) { flag = false; } 
        }
        
        // The disabled tooltip is only shown while the editor is read-only.
        if (flag) { setToolTipText(null); }
        else      { setToolTipText(getEditModeDisabledTooltip()); }
        
        // If enabling, apply the foreground color to the default style;
        // if disabling, apply the standard disabled text color.
        
        boolean wasEditable = isEditable();
        super.setEditable(flag);
        // Read-only text is painted in the disabled text color through the body rule of the style
        // sheet, not through the component foreground alone.
        if (flag) { applyColorToDefaultStyle(getForeground()); }
        else      { applyColorToDefaultStyle(getDisabledTextColor()); }
        
        // On a change of editability, also update the caret and repaint.
        if (wasEditable != flag)
        {
            // Update the caret
            Caret c = getCaret();
            // The caret is only shown when the editor is editable and focused.
            if (c != null) { c.setVisible(flag && hasFocus()); }
            
            // Repaint the component
            repaint();
        }
    } // End setEditable
    
    // Override
    public void setDocument(Document doc)
    {
        Document oldDoc = getDocument();
        if (doc != oldDoc)
        {
            if (oldDoc != null) 
            {
                // Listeners are moved so that only the document currently shown clears caches and
                // enforces the character limit.
                oldDoc.removeDocumentListener(documentListener());
                // The state is cached before the listener is removed and the new document
                // installed, so the size recorded is the one shown for the old document.
                cacheViewStateForDocument(oldDoc);
            }
            if (doc != null) 
            {
                if (doc instanceof MOMCTextEditorKit.HTMLDocument)
                {
                    ((MOMCTextEditorKit.HTMLDocument)doc).reformatDocumentIfNeeded();
                }
                doc.addDocumentListener(documentListener());
            }
        }


        // Perform the assignment
        super.setDocument(doc);
        
        // If the document changed and is an HTMLDocument, configure its style sheet
        // for the way we want styles to be applied to the document.
        
        if (doc != oldDoc)
        {
            // Style sheet setup is done after super.setDocument, because the default-style helpers
            // read the document through getStyledDocument.
            if (HTMLDocument.class.isInstance(doc))
            {
                StyleSheet sSheet = ((HTMLDocument)doc).getStyleSheet();
                configureStyleSheet(sSheet);
            }
        }
        
        // Set the document's UIRealm property
        if (doc instanceof MOMCTextEditorKit.HTMLDocument)
        {
            ((MOMCTextEditorKit.HTMLDocument)doc).setUIRealm(uiRealm());
        }

        // Set cursor to the text editing cursor
        setCursor(getTextCursor());

    } // End setDocument
    
    /** Implemented here to ensure that an HTML document's style sheet is updated to
        reflect the new font.
      */
    public void setFont(Font font)
    {
        super.setFont(font);
        
        // Assign the font to the editor's default style.
        if (font == null) { font = getFont(); }
        applyFontToDefaultStyle(font);
    } // End setFont
    
    // Override
    public void setForeground(Color color)
    {
        if (color != null)
        {
            color.getRed();
            color.getGreen();
            color.getBlue();
        }
        
        super.setForeground(color);
        
        // Assign the color to the editor's default style.
        if (color == null) { color = getForeground(); }
        applyColorToDefaultStyle(color);
    } // End setForeground
    
    /** Stores a copy of the given size, which getPreferredSize then returns;
        <tt>null</tt> restores the computed preferred size.
      */
    public void setPreferredSize(Dimension prefSize)
    {
        if (prefSize == null) { _prefSize = null; }
        else { _prefSize = new Dimension(prefSize); }
    } // End setPreferredSize
    
    
    public void setText(String text)
    {
        // Null or empty input clears the editor through the base class instead of building a new
        // document.
        if ((text == null) || (text.length() == 0)) { super.setText(""); return; }
        
        EditorKit kit = getEditorKit();
        try
        {
            // Scroll bar position
            JScrollPane scrollPane = getScrollPane();
            // The scroll positions are saved because installing a new document can move the view;
            // they are restored after setDocument.
            int hSbarValue = 0;
            int vSbarValue = 0;
            if (scrollPane != null) 
            {
                hSbarValue = scrollPane.getHorizontalScrollBar().getValue();
                vSbarValue = scrollPane.getVerticalScrollBar().getValue();
            }

            // A fresh document is built and then installed with setDocument, so the listener,
            // style sheet and cached view state are handled as for any document change.
            Document doc = kit.createDefaultDocument();
            if (isHtml(text))
            {
                // Ensure body text is wrapped in a tag
                text = MOTextToHtmlInputStream.ensureBodyTextHasLeadingParagraph(text);
                StringReader reader = new StringReader(text);
                kit.read(reader, doc, 0);
                reader.close();
            }
            else 
            {
                // In case there is already text in the document, clear it,
                // then insert our plain text as the default style.
                doc.remove(0, doc.getLength());
                // Plain text is inserted with null attributes, so it takes the body defaults from
                // the style sheet.
                doc.insertString(0, text, null);
            }
            
            setDocument(doc);
            
            // Restore scroll bar position
            if (scrollPane != null) 
            { 
                scrollPane.getVerticalScrollBar().setValue(vSbarValue);
                scrollPane.getHorizontalScrollBar().setValue(hSbarValue);
            }
        } // End try
        catch (Exception e) { e.printStackTrace(); }
    } // End setText
    
    // PresentationStyle only provides for altering the paragraph space above &amp; below as well as
    // horizontal margins; the base class returns zero for all of them.
    //
    // A key is associated with each presentation style defined by the class. This key may be passed
    // to setPresentationStyle(java.lang.String) to set the editor's presentation style. The key may
    // also be returned by getPresentationStyle().

    /** PresentationStyle encapsulates the layout aspects of a paragraph style to be applied at render
        time to HTML document text displayed by the text editor.  Its methods are used to modify
        normal HTML render properties of document text in HTML &lt;P&gt; tags (e.g., margins &amp; space
        above and below paragraphs).
      */
    protected static class PresentationStyle
    {
        private String _name;
        
        public PresentationStyle(String name) { _name = name; }
        
        public String getName() { return _name; }

        /**
         * The base style returns zero for every measure, which is the plain text presentation.
         */
        public float getSpaceAbove() { return 0.0F; }       
        public float getSpaceBelow() { return 0.0F; }
        public float getFirstLineIndent() { return 0.0F; }
        public float getLeftIndent() { return 0.0F; }
        public float getRightIndent() { return 0.0F; }
    } // End PresentationStyle
    
    /**
     * The map is built once on first use; synchronization keeps two threads from building it at
     * the same time.
     */
    protected synchronized static Map getPresentationStylesByName()
    {
        if (_presenationStylesByName == null)
        {
            _presenationStylesByName = new HashMap(3);
            
            _presenationStylesByName.put(PLAIN_TEXT_STYLE_NAME, new PresentationStyle(PLAIN_TEXT_STYLE_NAME));
            
            _presenationStylesByName.put(PARAGRAPH_SPACING_STYLE_NAME, new PresentationStyle(PARAGRAPH_SPACING_STYLE_NAME) 
                {
                    // Space below of 13 points follows each paragraph; the indent variant also
                    // indents the first line by 48 points.
                    public float getSpaceBelow() { return 13.0F; }
                });
            
            _presenationStylesByName.put(PARAGRAPH_SPACING_WITH_INDENT_STYLE_NAME, 
            
                new PresentationStyle(PARAGRAPH_SPACING_WITH_INDENT_STYLE_NAME) 
                {
                    public float getSpaceBelow() { return 13.0F; }
                    public float getFirstLineIndent() { return 48.0F; }
                });
        }
        return _presenationStylesByName;
    } // End getPresentationStylesByName
    
    protected void applyColorToDefaultStyle(Color color)
    {
        StyledDocument doc = getStyledDocument();
        if (HTMLDocument.class.isInstance(doc))
        {
            HTMLDocument htmlDoc = (HTMLDocument)doc;
            StyleSheet sSheet = htmlDoc.getStyleSheet();
            // Only the "html body" rule is changed; when the style sheet has no such rule nothing
            // happens.
            Style style = sSheet.getRule("html body");
            if (style != null)
            {
                color.getRed();
                color.getGreen();
                color.getBlue();
                
                StyleConstants.setForeground(style, color);
            }
        }
    } // End applyColorToDefaultStyle
    
    protected void applyFontToDefaultStyle(Font font)
    {
        StyledDocument doc = getStyledDocument();
        if (HTMLDocument.class.isInstance(doc))
        {
            HTMLDocument htmlDoc = (HTMLDocument)doc;
            StyleSheet sSheet = htmlDoc.getStyleSheet();
            Style style = sSheet.getRule("html body");
            if (style != null)
            {
                StyleConstants.setFontFamily(style, font.getFamily());
                StyleConstants.setFontSize(style, font.getSize());
                int face = font.getStyle();
                // The Font style bits map onto separate bold and italic attributes; a font that is
                // both sets both.
                StyleConstants.setBold(style, (face & Font.BOLD) != 0);
                StyleConstants.setItalic(style, (face & Font.ITALIC) != 0);
            }
        }
    } // End applyFontToDefaultStyle
    
    protected void cacheViewStateForDocument(Document d)
    {
        // A size is only recorded while the editor is laid out, so a state cached before layout
        // cannot feed a zero or stale size to getPreferredSize.
        if (isValid())
        {
            CachedViewState state = new CachedViewState(this, d);
            Map viewStateMap = getViewStateMapForDocument(d);
            viewStateMap.put(this, state);
        }
    } // End cacheViewStateForDocument
    
    public void clearCachedViewStateForDocument(Document d)
    {
        Map viewStateMap = getViewStateMapForDocument(d);
        viewStateMap.remove(this);
    } // End clearCachedViewStateForDocument
    
    protected void configureEditor()
    {
    } // configureEditor
    
    protected void configureKeyBindings()
    {
        InputMap map = getInputMap(JComponent.WHEN_FOCUSED);
        
        // Ctrl-F does nothing
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "nop");

        // Ctrl-Up / Ctrl-Down move the caret to the beginning / end of the paragraph
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK), 
            DefaultEditorKit.beginParagraphAction);
        
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK), 
            DefaultEditorKit.endParagraphAction);

    } // configureKeyBindings
    

    /** Called by the constructor to set the style which is applied to the editor.
        Subclasses may adjust this to suit their needs.
      */
    protected void configureStyle()
    {
        try
        {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.editor.styled");
            style.addComponent(this);
        }
        catch (MOStyleException se) { se.printStackTrace(); }
    } // configureStyle
    
    protected void configureStyleSheet(StyleSheet sSheet)
    {
        // Spacing and indents go on the "html body p" rule, so text outside a paragraph tag does
        // not get them.
        Style style = sSheet.getRule("html body p");
        if (style != null)
        {
            // Look up the presentation style object for the editor's current style
            PresentationStyle pStyle = (PresentationStyle)getPresentationStylesByName().get(getPresentationStyle());
            
            // Modify the paragraph style to suit the needs of the presentation style
            StyleConstants.setSpaceAbove(style, pStyle.getSpaceAbove());
            StyleConstants.setSpaceBelow(style, pStyle.getSpaceBelow());
            StyleConstants.setFirstLineIndent(style, pStyle.getFirstLineIndent());
            StyleConstants.setLeftIndent(style, pStyle.getLeftIndent());
            StyleConstants.setRightIndent(style, pStyle.getRightIndent());
        }
        
        // Apply our own font to body text
        applyFontToDefaultStyle(getFont());
        
        // Apply my own color values to body text
        applyColorToDefaultStyle(getForeground());
            
    } // End configureStyleSheet
    
    protected DocumentListener documentListener()
    {
        if (_documentListener == null)
        {
            _documentListener = new _MOMCTEDocumentListener();
        }
        return _documentListener;
    } // End documentListener
    
    protected MOMCTextEditorKit getCustomEditorKit()
    {
        // This cast assumes the installed kit is a MOMCTextEditorKit, as created by
        // createDefaultEditorKit.
        return (MOMCTextEditorKit)getEditorKit();
    }
    
    protected Cursor getTextCursor()
    {
        if (_textCursor == null)
        {
            _textCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
        }
        return _textCursor;
    } // End getTextCursor
    
    protected CachedViewState getCachedViewStateForDocument(Document d)
    {
        Map viewStateMap = getViewStateMapForDocument(d);
        CachedViewState state = (CachedViewState)viewStateMap.get(this);
        
        // Discard the cached state if the document's length has changed since it was cached.
        
        if ((state != null) && (state.getCachedLength() != d.getLength())) 
        {
            viewStateMap.remove(this);
            state = null;
        }
        return state;
    } // End getCachedViewStateForDocument
    
    protected Map getViewStateMapForDocument(Document doc)
    {
        // The cache is stored on the document itself, so several editors sharing one document each
        // keep their own entry under their own key.
        Map viewStateMap = (Map)doc.getProperty(VIEW_STATE_CACHE_PROP);
        if (viewStateMap == null)
        {
            // Weak keys let an editor that is no longer referenced drop out of the document's
            // cache on its own.
            viewStateMap = new WeakHashMap();
            doc.putProperty(VIEW_STATE_CACHE_PROP, viewStateMap);
        }
        return viewStateMap;
    } // End getViewStateMapForDocument
    
    /** Determines whether the indicated text is HTML.  Currently this is done by looking
        for an opening <tt>&lt;html&gt;</tt> or <tt>&lt;HTML&gt;</tt> tag.
      */
    protected boolean isHtml(String text)
    {
        // The check is case-sensitive and only recognizes these two spellings; a mixed-case tag is
        // treated as plain text.
        return ((text.indexOf("<html>") >= 0) || (text.indexOf("<HTML>") >= 0));
    } // End isHtml
    
    protected void setUIRealm(MOUIRealm realm)
    {
        if (realm != _realm)
        {
            _realm = realm;
            
            // Set the realm on the editor's current document (if it's of a type supported
            // by the kit).
            Document doc = getDocument();
            if (doc instanceof MOMCTextEditorKit.HTMLDocument)
            {
                ((MOMCTextEditorKit.HTMLDocument)doc).setUIRealm(realm);
            }
        }  // End arg differs from ivar
    } // End setUIRealm
    
    // Override
    protected EditorKit createDefaultEditorKit()  { return new MOMCTextEditorKit(); }
    
    private class _MOMCTEDocumentListener implements DocumentListener
    {
        // Low cost approach to staying up to date: clear the cached state. The only
        // drawback is that we no longer make use of old state to limit re-computation
        // of dimensions.
        public void changedUpdate(DocumentEvent e)  {
				MOMCTextEditor.this.clearCachedViewStateForDocument(e.getDocument());
				_verifyCharacterLimit(e.getDocument());
} // End changedUpdate
        public void insertUpdate(DocumentEvent e)  {
				MOMCTextEditor.this.clearCachedViewStateForDocument(e.getDocument());
				_verifyCharacterLimit(e.getDocument());
} // End insertUpdate
        /**
         * Removals can never push the length over the limit, so only the cache is cleared here.
         */
        public void removeUpdate(DocumentEvent e)  {
				MOMCTextEditor.this.clearCachedViewStateForDocument(e.getDocument());
} // End removeUpdate
        
        private boolean _verifyCharacterLimit(Document doc)
        {
            boolean retVal = false;
            
            // Is limiting of text in effect?
            Number maxChars = null;
            if (doc instanceof MOMCTextEditorKit.HTMLDocument)
            {
                maxChars = ((MOMCTextEditorKit.HTMLDocument)doc).getMaximumCharacterCount();
            }
            
            // If in effect, check to see whether length of document exceeds limit; if so,
            // trim the text.
            if (maxChars != null) 
            {
                int len = doc.getLength();
                int max = maxChars.intValue();
                // Only a length strictly greater than the limit triggers a trim, so exactly
                // reaching the limit is allowed.
                if (len > max) 
                { 
                    // Use invoke later to ensure change is made once we return
                    SwingUtilities.invokeLater(new _MOMCTELimitTextTask(doc, max));
                    
                    retVal = true; 
                }
            }
            
            return retVal;
        } // End _verifyCharacterLimit
    } // End _MOMCTEDocumentListener
    
    private static class _MOMCTELimitTextTask implements Runnable
    {
        private Document _doc;
        private int _limit;
        
        public _MOMCTELimitTextTask(Document doc, int max)
        {
            _doc = doc;
            _limit = max;
        }
        
        public void run()
        {
            try
            {
                int len = _doc.getLength();
                // The length is read again here because edits made after the listener queued this
                // task may already have shortened the text; only the excess past the limit is
                // removed, so 130 characters with a limit of 100 drops the last 30.
                if (len > _limit) { _doc.remove(_limit, len - _limit); }
            }
            catch (BadLocationException ble)
            {
                ble.printStackTrace();
            }
        } // End run
    } // End _MOMCTELimitTextTask
    
    private void _init(MOUIRealm realm)
    {
        // Creates a text pane defaulting to HTML content type, using the
        // MOMCTextEditorKit created by createDefaultEditorKit.

        setUIRealm(realm);

        // The content type is set after the realm so that setUIRealm finds no document yet, and
        // setDocument later passes the realm on to the new HTML document.
        setContentType("text/html");
        
        // Install the default transfer handler to support Cut/Paste/Drag/Drop
        setTransferHandler(new MOMCTextEditorTransferHandler());
    
        // Set initial font
        setFont(new Font(Font.SERIF, Font.PLAIN, 12));
        
        // Default highlight color
        setHighlightColor(Color.blue);
        
        // Styling, key bindings and editor setup run last, after the document and font exist, so
        // subclasses can override any of them.
        configureStyle();

        configureKeyBindings();
        
        configureEditor();
    } // End _init
    
    private MOMCTextEditorKit _getTextEditorKit()
    {
        MOMCTextEditorKit retVal = null;
        // Unlike getCustomEditorKit, this answers null rather than failing when another kit is
        // installed.
        EditorKit kit = getEditorKit();
        if (MOMCTextEditorKit.class.isInstance(kit))
        {
            retVal = (MOMCTextEditorKit)kit;
        }
        return retVal;
    } // _getTextEditorKit
    
    protected static void _printKeys(Object[] keys, InputMap map)
    {
        // Each key is printed with its binding when a map is given and the key is a KeyStroke;
        // otherwise only the key is printed.
        for (int i = 0; i < keys.length; i++)
        {
            System.err.print("\t" + keys[i]);
            if (map != null) 
            { 
                Object ks = keys[i];
                if (ks instanceof KeyStroke) 
                {
                    System.err.println("\t" + map.get((KeyStroke)ks));
                }
                else { ks = null; }
            }
            else { System.err.println(); }
        }
        System.err.println();
    } // End _printKeys
    
    /** Holds view state for a single text editor using an HTML document.  Objects of this class
        are cached at the document level using the cache provided by the document's property "viewStateCache".
      * @see MOMCTextEditor#getCachedViewStateForDocument(Document)
      * @see MOMCTextEditor#cacheViewStateForDocument(Document)
      */
    protected static class CachedViewState
    {
        private int _cachedLength;
        private Dimension _cachedSize;
        private Reference _docRef;
        private Reference _editorRef;
        
        public CachedViewState(MOMCTextEditor editor, Document doc)
        {
            // Weak references keep the cache entry from holding the document or editor in memory.
            _docRef = new WeakReference(doc);
            _editorRef = new WeakReference(editor);
            // Length and size are captured together; the length is what later decides whether the
            // size is still valid.
            _cachedLength = doc.getLength();
            _cachedSize = editor.getSize();
        } // End ctor
        
        public JTextComponent getEditor()
        {
            JTextComponent retVal = null;
            if (_editorRef != null) { retVal = (JTextComponent)_editorRef.get(); }
            return retVal;
        } // getEditor
        
        public Document getDocument()
        {
            Document retVal = null;
            if (_docRef != null) { retVal = (Document)_docRef.get(); }
            return retVal;
        } // getDocument
        
        public int getCachedLength() { return _cachedLength; }
        public Dimension getCachedSize() { return _cachedSize; }
    } // CachedViewState
} // End MOMCTextEditor

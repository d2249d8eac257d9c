package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCQueryHitInterface;
import com.dalnefen.util.MOHtmlParagraphGeneratingInputStream;
import com.dalnefen.util.MOHtmlToTextInputStream;
import com.dalnefen.util.MOMutableStyleSheet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.ComponentView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.StyleSheet;

/**
 * @file MOMCTextEditorKit.java
 *
 * @description Text-only editor kit.
 *
 */

public class MOMCTextEditorKit extends HTMLEditorKit
    implements MOMCViewNotificationConstants {

/*****
******
****** LIFE CYCLE MANAGEMENT
******
*****/

public MOMCTextEditorKit() {
    _init();
    }

/*****
******
****** ACCESSORS
******
*****/

public MOMCConnectionInterface getConnection() { return _connection; }
public void setConnection(MOMCConnectionInterface connection) { _connection=connection; }

/* highlight color */
public Color getHighlightColor() { return getCustomViewFactory().getHighlightColor(); }
public void setHighlightColor(Color color) { getCustomViewFactory().setHighlightColor(color); }

/* highlight terms */
public List getHighlightTerms() { return getCustomViewFactory().getHighlightTerms(); }
public void setHighlightTerms(Collection words) { getCustomViewFactory().setHighlightTerms(words); }


/* query hits */
public MOMCQueryHitInterface[] getQueryHits() { return getCustomViewFactory().getQueryHits(); }
public void setQueryHits(MOMCQueryHitInterface[] hits) { getCustomViewFactory().setQueryHits(hits); }

/* HTML read/write options */
public boolean getShouldExpectMarkup() { return _readsHtml; }
public void setShouldExpectMarkup(boolean flag) { _readsHtml=flag; }
public boolean getShouldWriteHtml() { return _generatesHtml; }
public void setShouldWriteHtml(boolean flag) { _generatesHtml=flag; }

/*****
******
****** OVERRIDES OF MAJOR SUPERCLASS FUNCTION
******
*****/

/** Returns the *factory* that will be used to create *views*.
  */
public ViewFactory getViewFactory() {
    // The view factory is created lazily and reused, so all highlight accessors act on one shared
    // painter.
    if (_viewFactory == null) {
        _viewFactory=new HTMLFactory();
        }

    return _viewFactory;
    }

/** Returns the stylesheet that this object uses for the default
  * stylesheet.
  */
public StyleSheet getStyleSheet() {
    if (_styleSheet==null) {
        _styleSheet=loadDefaultStyleSheet();
        }

    return _styleSheet;
    }

/** Sets the default stylesheet to be used by this object.
  */
public void setStyleSheet(StyleSheet sheet) { _styleSheet=sheet; }

public Document createDefaultDocument() {
    StyleSheet styles = getStyleSheet();
    HTMLDocument doc = new HTMLDocument(styles);

    return doc;
    }

public void read(InputStream is, Document doc, int pos)
    throws IOException, BadLocationException {
    // Uses the platform default charset, so non-ASCII input depends on the machine's locale.
    InputStreamReader reader=new InputStreamReader(is);
    read(reader,doc,pos);
	// The stream is closed here, after reading, so callers must not reuse it.
	is.close();
    }

public void read(Reader reader, Document doc, int pos)
    throws IOException, BadLocationException {

	super.read(reader,doc,pos);
    }

public void write(OutputStream os, Document doc, int offset, int len)
    throws IOException, BadLocationException {
    /* The document is flagged as reloading for the duration of the write, so
     * listeners get the will-load/did-load notifications around it.
     */
    try {
        // The reloading flag is set before writing and cleared in the finally block, so the
        // did-load notification is posted even when the write throws.
        if (HTMLDocument.class.isInstance(doc)) {
            HTMLDocument htmlDoc=(HTMLDocument)doc;
            htmlDoc.setReloadingDocument(true);
            }

        OutputStreamWriter writer=new OutputStreamWriter(os);
        write(writer,doc,offset,len);
        // Closing the writer also flushes it; without this, buffered characters would never reach
        // the stream.
        writer.close();
        }
    finally {
        if (HTMLDocument.class.isInstance(doc)) {
            HTMLDocument htmlDoc=(HTMLDocument)doc;
            htmlDoc.setReloadingDocument(false);
            }
        }
    }

public void write(Writer writer, Document doc, int offset, int len)
	throws IOException, BadLocationException {
    // A non-HTMLDocument falls through to the superclass writer; an HTMLDocument is written either
    // as markup or as its plain text range, depending on the write-HTML flag.
    if (HTMLDocument.class.isInstance(doc)) {
        if(getShouldWriteHtml()) writeHtmlData(writer,doc,offset,len);
        else {
            String text=doc.getText(offset,len);
            writer.write(text);
            }
        }
    else super.write(writer,doc,offset,len);
	}

/*****
******
****** HELPER FUNCTIONS
******
*****/

protected InputStream createHtmlTranslationStream(String htmlData) {
	// The string is encoded with the platform default charset.
	MOHtmlToTextInputStream stream=new MOHtmlToTextInputStream(htmlData.getBytes());
	return stream;
	}

protected StyleSheet createStyleSheet() { return new MOMutableStyleSheet(); }

protected HTMLFactory getCustomViewFactory() { return (HTMLFactory)getViewFactory(); }

protected StyleSheet loadDefaultStyleSheet() {
    StyleSheet retVal=createStyleSheet();

    try {
        // The default style sheet is in /javax/swing/text/html/default.css. We
        // load from a ResourceStream, as the css file is not always available
        // on disk.
        InputStream is = HTMLEditorKit.class.getResourceAsStream("default.css");
        Reader r = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
        retVal.loadRules(r, null);
        r.close();
        is.close();
    } catch (Throwable e) {
        e.printStackTrace();
    }

    return retVal;
}

protected static void writeHtmlData(Writer writer, Document doc, int offset, int len)
	throws IOException, BadLocationException {
	// The cast assumes the caller has already checked that doc is this kit's HTMLDocument.
	HTMLWriter hWriter = new _HtmlWriter(writer,(HTMLDocument)doc,offset,len);
	try {
			hWriter.write();
	}
	catch (IOException e) {
		throw e;
	}
	catch (BadLocationException e) {
		throw e;
	}
	catch (Exception e) {
		e.printStackTrace();
	}
	}

/**
  * A factory for building views. Content elements get an inline view that
  * shares this factory's search term painter, "time" elements get a
  * component view, and everything else is delegated to super.create().
  *
  */
public static class HTMLFactory extends javax.swing.text.html.HTMLEditorKit.HTMLFactory {

/*****
******
****** ACCESSORS
******
*****/

/* painter -- most of the view methods we use will be dependent on the same painter */
public Color getHighlightColor() { return getGlyphPainter().getHighlightColor(); }
public void setHighlightColor(Color color) { getGlyphPainter().setHighlightColor(color); }
/**
 * Returns a snapshot list, so changes to it do not reach the painter.
 */
public List getHighlightTerms() { return Arrays.asList(getGlyphPainter().getHighlightWords().toArray()); }
public void setHighlightTerms(Collection words) { getGlyphPainter().setHighlightWords(words); }
public MOMCQueryHitInterface[] getQueryHits() { return getGlyphPainter().getQueryHits(); }
public void setQueryHits(MOMCQueryHitInterface[] hits) { getGlyphPainter().setQueryHits(hits); }

/*****
******
****** DOCUMENTED METHODS
******
*****/

/** Creates a view from an element.  The view is an InlineView for content,
  * a ComponentView for time tags, or is delegated to super.create().
  */
public View create(Element elem) {
    View result=null;
    String tag=elem.getName();

    // The tag match is case-sensitive for content but case-insensitive for the time tag.
    if (tag.equals("content")) result=new InlineView(elem,getGlyphPainter());

    else if (tag.compareToIgnoreCase(kTimeTag)==0)
        result=new ComponentView(elem);

    else result=super.create(elem);

    return result;
}

/*****
******
****** HELPER FUNCTIONS
******
*****/

protected MOMCTextEditorSearchTermGlyphPainter getGlyphPainter() {
    // One painter is created lazily and shared by every inline view from this factory, so
    // highlight settings apply to all of them at once.
    if (_painter==null) {
        _painter=new MOMCTextEditorSearchTermGlyphPainter();
        }

    return _painter;
    }

private static final String kTimeTag = "time";

private MOMCTextEditorSearchTermGlyphPainter _painter;
}

/**
  * A general HTML document that gets extra information from the containing
  * realm.
 */
public class HTMLDocument extends javax.swing.text.html.HTMLDocument {
/*****
******
****** LIFE CYCLE MANAGEMENT
******
*****/

public HTMLDocument(StyleSheet styles) {
    super(styles);
    setMaximumCharacterCount(null);
    }

/*****
******
****** ACCESSORS
******
*****/

public MOUIRealm uiRealm() { return _realm; }
public void setUIRealm(MOUIRealm realm) { _realm=realm; }
public boolean isStyleSheetDisabled() { return _isStyleSheetDisabled; }
public void setStyleSheetDisabled(boolean flag) { _isStyleSheetDisabled=flag; }

/** reloading document -- true while the flag is set, or when called from
  * within a DefaultStyledDocument change update.
 */
public boolean isReloadingDocument() {
    boolean retVal=_isReloadingDocument;

    if (!retVal) {
        // Detects a change update in progress by walking the current call stack for the
        // DefaultStyledDocument change-update runnable, so the document counts as reloading even
        // when the flag is false.
        Throwable stackThrowable=new Throwable();
        StackTraceElement[] trace=stackThrowable.getStackTrace();
        StackTraceElement te;
        String className;

        for (int i=0;(!retVal)&&(i<trace.length);i++) {
            te=trace[i];
            className=te.getClassName();

            if (className.equals("javax.swing.text.DefaultStyledDocument$ChangeUpdateRunnable"))
                retVal=true;
            }
        }

    return retVal;
}

public void setReloadingDocument(boolean flag) {
    // Notifications fire only on a real change of state, so setting the same value twice posts
    // nothing.
    if (flag!=_isReloadingDocument) {
        _isReloadingDocument=flag;

        if (flag) postEditorDocumentNotification("editorDocumentWillLoad");
        else {
            // The reformat hook runs before did-load is posted, so listeners see the document in
            // its final state; it is a no-op here and exists for subclasses.
            reformatDocumentIfNeeded();
            postEditorDocumentNotification("editorDocumentDidLoad");
            }
        }
}

/** maximum character count -- if the document goes over this size then it
  * gets truncated when the limit is set.
  */
public Number getMaximumCharacterCount() { return _maxCharCount; }
public void setMaximumCharacterCount(Number max) {
    // A null limit means the default of 16*1000 = 16000 characters, not "unlimited"; the
    // constructor relies on this to install that default.
    if (max==null) max=new Integer(LENGTH_FOR_ARBITRARILY_LARGE_DOCUMENT);

    // The limit is applied only when it changes; setting an equal value again does not re-truncate
    // text added since.
    if ((_maxCharCount==null)||(!_maxCharCount.equals(max))) {
        _maxCharCount=max;

        if (max!=null) enforceCharacterLimit(max.intValue());
        }
    }

/*****
******
****** HELPER FUNCTIONS
******
*****/

public void reformatDocumentIfNeeded() {
    }

public StyleSheet getStyleSheet() {
    // While disabled, the document reports no style sheet, which the HTML writer uses to omit
    // styles from its output.
    if (!isStyleSheetDisabled()) return super.getStyleSheet();
    return null;
    }

/** Accepts incoming text, and parses it into blocks to make sure that
  * we don't load any arbitrarily long blocks.
 */
protected String reformatLargeTextRun(String text) {
    String retVal=text;
    // The text is encoded with the platform default charset and split so that no text block
    // exceeds 1600 characters; on an IOException the input is returned unchanged.
    MOHtmlParagraphGeneratingInputStream stream=new MOHtmlParagraphGeneratingInputStream(text.getBytes());
    stream.setMaximumCharactersInTextBlock(MAX_PARAGRAPH_LENGTH);
    try { retVal=MOHtmlParagraphGeneratingInputStream.createStringFromStream(stream); }
    catch (IOException ioe) { ioe.printStackTrace(); }
    return retVal;
    }

protected void enforceCharacterLimit(int limit) {
    Document doc=(Document)this;

    try {
        int len=doc.getLength();

        // Truncation keeps the first limit characters, e.g. a 20000-character document with a
        // 16000 limit loses the final 4000.
        if (len>limit)
            doc.remove(limit,len-limit);
        }
    catch (BadLocationException ble) { ble.printStackTrace(); }
}

/** Find document's realm and post a notification there.
 */
protected void postEditorDocumentNotification(String notification) {
    MOUIRealm realm=uiRealm();
    if (realm==null) return;

    else {
        Map info=new HashMap();
        info.put("target",realm);
        info.put("object",this);

        realm.notificationManager().postNotification(new MONotification(this,notification,info));
        }
    }

public static final int LENGTH_FOR_ARBITRARILY_LARGE_DOCUMENT=16*1000; /* 16K */
public static final int MAX_PARAGRAPH_LENGTH=1600;

private MOUIRealm _realm;

private boolean _isStyleSheetDisabled;

private boolean _isReloadingDocument;

private Number _maxCharCount;
}

/**
  * An inline view for the text editor that uses a given glyph painter.
  */

public static class InlineView extends javax.swing.text.html.InlineView {

/*****
******
****** LIFE CYCLE MANAGEMENT
******
*****/

public InlineView(Element elem, GlyphPainter painter) {
    super(elem);
    _painter=painter;
}

/*****
******
****** DOCUMENTED METHODS
******
*****/

public void paint(Graphics g, Shape s) {
    super.paint(g,s);
    }

/** check painter -- falls back to the given painter when none is set.
  */
protected void checkPainter()  {
    GlyphPainter p =  getGlyphPainter();

    if (p == null) {
        // The shared painter is installed only when no painter is set, so a painter set elsewhere
        // is kept.
        this.setGlyphPainter(_painter);
        }
    }

private GlyphPainter _painter;
}

/** HTML writer without indentation or line separators; disables the
  * document's style sheet while writing.
 */
private static class _HtmlWriter extends HTMLWriter {
public _HtmlWriter(Writer writer, HTMLDocument doc) {
    super(writer,doc);
    _init();
    }

public _HtmlWriter(Writer writer, HTMLDocument doc, int pos, int len) {
    super(writer,doc,pos,len);
    _init();
    }

public void write() throws IOException, BadLocationException {
    Document doc=getDocument();

    if (HTMLDocument.class.isInstance(doc)) {
        HTMLDocument wrapper=(HTMLDocument)doc;
        // The style sheet is re-enabled after super.write(), even when it throws.
        wrapper.setStyleSheetDisabled(true);
        try {
            super.write();
            }
        finally {
            wrapper.setStyleSheetDisabled(false);
            }
        }
    else super.write();
	}

private void _init() {
    // No indentation and an empty line separator make the output a single unindented run of
    // markup.
    setIndentSpace(0);
    setLineSeparator("");
    }
}

private void _init() {
    }

private MOMCConnectionInterface _connection;
private boolean _generatesHtml,_readsHtml;

private ViewFactory _viewFactory;
private StyleSheet _styleSheet=null;

private Number _maxCharCount;

}

/*
 * Renders text records as thumbnail images by painting a single shared Swing text pane into an
 * off-screen image sized to the request. The pane class comes from the UI defaults key, or
 * MOMCArticleTextPane when the key is missing or its class cannot be loaded, and its setRecord
 * method is looked up by reflection. Each render is wrapped in a runnable that runs on the event
 * dispatch thread, and the caller blocks until the image is ready. The record is set on the pane,
 * the pane is laid out and painted, and the record is then cleared.
 */
package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
*  Implements a {@link MOMCThumbnailRendererInterface} that can render
*  thumbnails of any records of type article-text. Basically it uses an instance
*  of <code>MOMCArticleTextPane</code>, setting it's <code>record</code> property
*  to the record in question, and lays it out off screen so that a screen capture
*  can be performed.
*/
public class MOMCTextThumbnailRenderer implements MOMCThumbnailRendererInterface
{
    /**
     * UIDefaults key whose String value names the text pane class to instantiate.
     */
    public static final String DEFAULT_ARTICLE_TEXT_PANE_KEY = "MOMCTextThumbnailRenderer.articleTextPaneClass";

    public MOMCTextThumbnailRenderer()
    {
        super();
        _init();
    }

    /**
     * Creating the pane here also triggers its lazy creation; only MOMCArticleTextPane instances
     * supply a descriptor, and any other pane class yields null.
     */
    public MOMCFieldUseDescriptorInterface getFieldUseDescriptor()
    {
        MOMCFieldUseDescriptorInterface retVal = null;
        JComponent pane = getArticleTextPane();

        if (pane instanceof MOMCArticleTextPane)
            retVal = ((MOMCArticleTextPane) pane).getFieldUseDescriptor();

        return (retVal);
    }

    public boolean canRenderThumbnailForRecord(MOMCRecordInterface record)
    {
        if (record != null)
        {
            return (record.getTypeDescriptor().isTextData());
        }
        else
            return (false);
    }

    public BufferedImage renderThumbnailOfSizeForRecord(Dimension desiredSize, MOMCRecordInterface record)
        throws IllegalArgumentException
    {
        // A null record or a non-text record makes canRender return false, so either one raises
        // IllegalArgumentException.
        if (canRenderThumbnailForRecord(record))
            return createTextImage(getArticleTextPane(), record, desiredSize);
        else
            throw new IllegalArgumentException("This renderer cannot render thumbnails for the record: " + record);
    }

    protected JTextComponent createArticleTextPane()
    {
        Class classObj = null;
        UIDefaults defaults = UIManager.getDefaults();
        String defClassName = defaults.getString(DEFAULT_ARTICLE_TEXT_PANE_KEY);

        if (defClassName != null)
        {
            try 
            {
                classObj = Class.forName(defClassName);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Falls back to the default pane class when the key is absent or the named class failed to
        // load.
        if (classObj == null)
            classObj = MOMCArticleTextPane.class;

        try
        {
            // The setRecord lookup happens before instantiation, so a class without that method
            // makes this return null instead of a pane that cannot be given a record.
            _setRecordMethod = classObj.getMethod("setRecord", new Class[]
                                                    {MOMCRecordInterface.class});

            return (JTextComponent) classObj.newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return (null);
        }
    }

    protected BufferedImage createTextImage(JTextComponent textPane, MOMCRecordInterface record, Dimension desiredSize)
    {
        _RenderTextThumbRunner runner = new _RenderTextThumbRunner(textPane, record, desiredSize);

        // Off the dispatch thread the work is queued and getThumbnail blocks the caller until the
        // runner has finished; on that thread it runs directly, since waiting there for queued
        // work would never return.
        if (SwingUtilities.isEventDispatchThread())
            runner.run();
        else
            SwingUtilities.invokeLater(runner);

        return runner.getThumbnail();
    }

    /** Lazily creates the single text pane shared by all renderings. */
    protected JTextComponent getArticleTextPane()
    {
        // Guards lazy creation so that concurrent first calls share one pane.
        synchronized (_textPaneLock)
        {
            if (_textPane == null)
                _textPane = createArticleTextPane();

            return _textPane;
        }
    }

    /**
     * Carries one render request and hands its result from the dispatch thread back to the waiting
     * caller through _waitLock.
     */
    private class _RenderTextThumbRunner implements Runnable
    {
        public _RenderTextThumbRunner(JTextComponent textPane, MOMCRecordInterface record, Dimension desiredSize)
        {
            super();
            _textPane = textPane;
            _record = record;
            _desiredSize = desiredSize;
            _waitLock = new Object();
        }

        public BufferedImage getThumbnail()
        {
            synchronized (_waitLock)
            {
                // The _done flag covers a run that finished before this call, when no notify would
                // come any more.
                if (!_done)
                {
                    try 
                    {
                        _waitLock.wait();
                    }
                    catch (InterruptedException ie)
                    {
                        ie.printStackTrace();
                    }
                }

                return _thumbnail;
            }
        }

        public void run()
        {
            synchronized (_waitLock)
            {
                try 
                {
                    _thumbnail = _createTextImage(_textPane, _record, _desiredSize);
                }
                finally
                {
                    // Set in finally so that a waiting caller is released even if rendering
                    // throws; the thumbnail is then null.
                    _done = true;
                    _waitLock.notify();
                }
            }
        }

        private BufferedImage _createTextImage(JTextComponent textPane, MOMCRecordInterface record, Dimension desiredSize)
        {
            BufferedImage retVal = null;

            if (record != null)
            {
                // With no requested size the image is 128 by 128 pixels.
                if (desiredSize == null)
                    desiredSize = new Dimension(128, 128);

                try 
                {
                    _setRecordForPane(_textPane, record);

                    GraphicsConfiguration gc = GraphicsEnvironment
                                                 .getLocalGraphicsEnvironment()
                                                 .getDefaultScreenDevice()
                                                 .getDefaultConfiguration();

                    // The image matches the default screen's configuration, which keeps painting
                    // it to the screen inexpensive.
                    retVal = gc.createCompatibleImage(desiredSize.width, desiredSize.height);

                    // To control the layout first so we own the sizing.
                    textPane.setSize(desiredSize);
                    textPane.doLayout();
                    textPane.paint(retVal.getGraphics());
                    
                    // Clears the record so that the shared pane does not keep the last record; an
                    // exception earlier in the block skips this step.
                    _setRecordForPane(_textPane, null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            return (retVal);
        }

        private void _setRecordForPane(JTextComponent pane, MOMCRecordInterface record)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, SecurityException
        {
            // Uses the Method found in createArticleTextPane, so the pane must have been created
            // first.
            _setRecordMethod.invoke(pane, new Object[] {record});
        }

        private MOMCRecordInterface _record;
        private JTextComponent _textPane;
        private Object _waitLock;
        private BufferedImage _thumbnail;
        private Dimension _desiredSize;
        private boolean _done;
    }

    private void _init()
    {}

    /**
     * One pane is reused for all renders, and renders are serialized because they run on the
     * dispatch thread.
     */
    private JTextComponent _textPane;
    private Object _textPaneLock = new Object();
    private Method _setRecordMethod;
}

package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * {@literal MOSpinner} customizes {@literal JSpinner} for use in the DalneFen design model.  It adds focus-control
 * logic, various event handling, and style integration.
 */
public class MOSpinner
        extends JSpinner {

    ///////////////////////////////// Initializing ////////////////////////////////

    private static HashMap _methodsMapByClass = new HashMap();
    
    public MOSpinner() {
        super();
        _init();
    }

    public MOSpinner(SpinnerModel model) {
        super(model);
        _init();
    }


    ///////////////////////////////// Properties ////////////////////////////////

    private boolean _consumeEnterEvents = false;

    /**
     * Returns whether the spinner should consume all "enter" key events.
     */
    public boolean shouldConsumeEnterEvents() {
        return _consumeEnterEvents;
    }

    /**
     * If true, then this spinner should consume "enter" key events whenever the editor's text field is in focus.
     * The default setting is false, which allows the enter-event to pass through to the event-handling machinery such
     * that it can be used to trigger the action for the associated "button".
     */
    public void setShouldConsumeEnterEvents(boolean flag) {
        _consumeEnterEvents = flag;
    }


    ///////////////////////////////// Focus ////////////////////////////////


    public void requestFocus() {
        ((DefaultEditor) getEditor()).getTextField().requestFocus();
    }


    ///////////////////////////////// Methods to Override ////////////////////////////////


    /**
     * Invoked by <code>_init</code> to configure the style for this spinner.  The default version configures an
     * MOStyle from the style manager using the "textfield.control" path.  Subclasses can override to do something
     * different/better.
     */
    protected void configureStyle() {
        try {
            DefaultEditor editor = (DefaultEditor) getEditor();
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.control");
            style.addComponent(editor.getTextField());
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    /**
     * This method is invoked internally (i.e. upon loss of key focus and other times) to indicate that the
     * <i>field</i> has changed such that a possible experience-handler will want to handle the event.
     * <p/>
     *
     * Subclasses should implement to do the correct action.  The default version does nothing.
     */
    protected void fieldValueDidChange(JTextComponent field) {
    }


    ///////////////////////////////// Protected Methods ////////////////////////////////


    /**
     * Disables focus on all non-essential child components.  The "non-essential" means everything other than the text
     * field editor.
     */
    protected void disableNonessentialChildFocus() {
        Component[] children = getComponents();
        for (int i = 0; i < children.length; i++) {
            // Only the editor stays focusable, so tabbing skips the arrow buttons.
            if (children[i] != getEditor()) {
                children[i].setFocusable(false);
            }
        }
    }

    protected Object invokeMethodForObject(Method method, Object obj, Object[] args)
            throws Exception {
        Object retVal = null;
        if (method != null) {
            // The accessible flag is restored after the call; if invoke throws, the restore is
            // skipped.
            boolean wasAccessible = method.isAccessible();
            method.setAccessible(true);
            retVal = method.invoke(obj, args);
            method.setAccessible(wasAccessible);
        }
        return retVal;
    }

    protected void paintEditor(DefaultEditor editor, Graphics g) {
        try {
            Class[] argTypes = new Class[]{ graphicsClass == null ? 
                                            (graphicsClass = classForName("java.awt.Graphics")) : 
                                             graphicsClass };
            Object[] args = new Object[]{g};
            // The editor's protected painting steps are invoked through reflection so it is drawn
            // without going through its own paint method.
            Method paintComp = _findMethodInClass(editor.getClass(), "paintComponent", argTypes);
            Method paintBorder = _findMethodInClass(editor.getClass(), "paintBorder", argTypes);
            Method paintChildren = _findMethodInClass(editor.getClass(), "paintChildren", argTypes);
            invokeMethodForObject(paintComp, editor, args);
            invokeMethodForObject(paintBorder, editor, args);
            invokeMethodForObject(paintChildren, editor, args);
        } catch (Exception e) {
            // If any reflective step fails, the editor's normal paint is used so that something is
            // still drawn.
            editor.paint(g); // just do <i>something</i>.
            e.printStackTrace();
        }
    }

    /**
     * Returns whether <i>enter events</i> will be consumed, even if <code>shouldConsumeEnterEvents()</code> returns
     * false.
     * <p/>Subclasses can override if behavior should be different.
     */
    protected boolean willConsumeEnterEvents() {
        return true;
    }

    /**
     * Paints each child within its own bounds, with the "editor" painted through <code>paintEditor</code> instead of
     * its own <code>paint</code>.
     */
    protected void paintChildren(Graphics g) {
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++) {
            Component c = comps[i];
            Rectangle b = c.getBounds();
            // Each child gets a graphics context translated and clipped to its own bounds, as the
            // standard child painting does.
            Graphics cg = g.create(b.x, b.y, b.width, b.height);
            if ((defaultEditorClass == null ? 
                 (defaultEditorClass = classForName("javax.swing.JSpinner$DefaultEditor")) : 
                 defaultEditorClass).isInstance(c)) {
                paintEditor((DefaultEditor) c, cg);
            } else {
                c.paint(cg);
            }
        }
    }


    ///////////////////////////////// Implementation ////////////////////////////////


    private FocusListener _focusListener;


    private void _init() {
        DefaultEditor editor = (DefaultEditor) getEditor();
        _focusListener = new _MODFFocusListener();

        disableNonessentialChildFocus();

        addFocusListener(_focusListener);
        editor.getTextField().addFocusListener(_focusListener);
        editor.getTextField().addKeyListener(new _KeyListener());

        // Set the style for this component's text field.
        configureStyle();
    }

    /**
     * Finds the method with the given <i>methodName</i> and <i>argTypes</i> in the class indicated by
     * <i>searchClass</i>, itself and any of its superclasses.  If it is in more than one, the one found first is
     * returned.  Found methods are cached per class.
     */
    private static Method _findMethodInClass(final Class searchClass, String methodName, Class[] argTypes)
            throws SecurityException {
        Method retVal = null;
        Class cls = searchClass;
        Map methodsByName = (Map) _methodsMapByClass.get(cls);
        if (methodsByName == null) {
            methodsByName = new HashMap();
            // An empty map is stored before the search, so a class whose method is never found is
            // searched again on every call.
            _methodsMapByClass.put(cls, methodsByName);
        } else {
            retVal = (Method) methodsByName.get(methodName);
        }

        if (retVal == null) {
            do {
                try {
                    retVal = cls.getDeclaredMethod(methodName, argTypes);
                } catch (NoSuchMethodException nsme) {
                    cls = cls.getSuperclass();
                }
            } while (cls != null && retVal == null);

            if (retVal != null) {
                methodsByName.put(methodName, retVal);
            }
        }
        return retVal;
    }
    static Class graphicsClass;
    static Class defaultEditorClass;

    static Class classForName(String className) {
        try {
            try {
                return java.lang.Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                // A missing class name becomes a NoClassDefFoundError, which rethrow then throws
                // without a checked declaration.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable caughtThrowable) { throw rethrow(caughtThrowable); }
    }
    private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }
    private class _KeyListener
            extends KeyAdapter {

        public void keyPressed(KeyEvent ke) {
            boolean shouldConsume = shouldConsumeEnterEvents();
            boolean willConsume = willConsumeEnterEvents();
            int keyCode;

            // When enter events are not to be consumed, an enter key reports the edit and is passed on to the parent;
            // otherwise, if consuming is requested, the edit is reported and the key event is consumed.
            if (willConsume && !shouldConsume) {
                keyCode = ke.getKeyCode();
                if (keyCode == KeyEvent.VK_ENTER) {
                    DefaultEditor editor = (DefaultEditor) getEditor();
                    fieldValueDidChange(editor.getTextField());
                    getParent().dispatchEvent(ke);
                }
            } else if (shouldConsume && ke.getKeyCode() == KeyEvent.VK_ENTER) {
                DefaultEditor editor = (DefaultEditor) getEditor();
                fieldValueDidChange(editor.getTextField());
                ke.consume();
            }
        }

    }


    private class _MODFFocusListener
            implements FocusListener {

        /**
         * When the spinner gets keyboard focus, move focus to the text field via <code>requestFocus</code>.  When the
         * text field gets focus, select its contents.
         */
        public void focusGained(FocusEvent fe) {
            Component component = fe.getComponent();
            if (component == MOSpinner.this) {
                // Check that the focus didn't simply pass between two different components of this spinner.
                if (!isAncestorOf(fe.getOppositeComponent())) {
                    final javax.swing.text.JTextComponent textField =
                            ((JSpinner.DefaultEditor) getEditor()).getTextField();
                    textField.requestFocus();
                }
            } else if (component == ((DefaultEditor) getEditor()).getTextField()) {
                // Deferred so the selection is applied after the text field's own focus handling
                // runs.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JTextComponent textField = ((DefaultEditor) getEditor()).getTextField();
                        textField.selectAll();
                    }
                });
            }
        }

        /**
         * When the editor's text field loses focus, report the change via <code>fieldValueDidChange</code>.
         */
        public void focusLost(FocusEvent fe) {
            Component component = fe.getComponent();
            DefaultEditor editor = (DefaultEditor) getEditor();
            if (component == editor.getTextField()) {
                fieldValueDidChange(editor.getTextField());
            }
        }

    }

}

/*
 * Builds a panel that shows profile data as a read-only tree inside a scroll pane whose two scroll
 * bars are always shown. The constructor stores the realm, applies the "panel" style, then adds
 * the scroll pane. getProfileDataView creates the tree lazily and then reuses it, so the tree
 * added here is the same one a controller later fills. Style lookups that throw are printed and
 * skipped, which leaves the default look.
 */
package com.dalnefen.views.profiling;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOTree;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class MOTimeProfilerPanel extends JPanel {
    public MOTimeProfilerPanel(MOUIRealm uiRealm) {
        super();
        _init(uiRealm);
    }

    public MOUIRealm uiRealm() {
        return _realm;
    }

    public JTree getProfileDataView() {
        // Created once; later calls return the same tree, so every caller shares the instance
        // placed in the scroll pane.
        if (_dataView == null) {
            _dataView = createTree();
            _dataView.setEditable(false);
            // A null handler removes drag and clipboard transfer from the tree.
            _dataView.setTransferHandler(null);
        }
        return _dataView;
    }

    public void configureStyle() {
        try {
            MOStyleInterface style =
                MOStyleManager.sharedStyleManager().getStyleForPath("panel");
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    protected void addDefaultComponents() {
        add(createScrollPane(getProfileDataView()));
    }

    protected void configureCellRendererIcons(TreeCellRenderer renderer) {
        // The renderer class is looked up by name once and cached in a static field shared by all
        // panels.
        if (defaultTreeCellRendererClass == null) {
          defaultTreeCellRendererClass = classForName("javax.swing.tree.DefaultTreeCellRenderer");
        }
        // Only DefaultTreeCellRenderer and its subclasses get the blank icons, so their rows show
        // text only; any other renderer is left unchanged.
        if (defaultTreeCellRendererClass.isInstance(renderer)) {
            DefaultTreeCellRenderer dr =
                (DefaultTreeCellRenderer)renderer;
            dr.setLeafIcon(_NO_ICON);
            dr.setOpenIcon(_NO_ICON);
            dr.setClosedIcon(_NO_ICON);
        }
    }

    protected JScrollPane createScrollPane(JComponent childView) {
        JScrollPane sp = new JScrollPane(childView);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        try {
            MOStyleInterface style =
                MOStyleManager.sharedStyleManager().getStyleForPath("scrollpane");
            style.addComponent(sp);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }

        return sp;
    }

    protected JTree createTree() {
        JTree tree = new MOTree(uiRealm());

        configureCellRendererIcons(tree.getCellRenderer());

        return tree;
    }

    private void _init(MOUIRealm realm) {
        // The realm must be set before addDefaultComponents, because createTree passes uiRealm()
        // to the new tree.
        _realm = realm;

        setLayout(new BorderLayout());
        configureStyle();
        addDefaultComponents();
    }

    static Class defaultTreeCellRendererClass;
    static Class classForName(String className) {
    // A missing class is rethrown as NoClassDefFoundError with the original exception as its
    // cause.
    try { return Class.forName(className); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
     }

        /**
         * Zero-size icon that paints nothing, used in place of the leaf, open and closed icons.
         */
        protected static class NoIcon implements Icon {
        public int getIconHeight() {
            return 0;
        }

        public int getIconWidth() {
            return 0;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
        }
    }

    private static final Icon _NO_ICON = new NoIcon();
    private JTree _dataView;
    private MOUIRealm _realm;
}

/*
 * Keeps a name-sorted, cached view of the templates held by a MOMCParameterTemplatePreferences
 * store, a Swing tree model over that view, and a list of listeners for create, delete and
 * transform events. Each change goes through the preferences store first. It then clears the
 * cached array, asks a coalescing reloader to reload the tree model on the event thread, and fires
 * an event. Copy and rename set a shared transforming flag, so the events of their inner steps are
 * swallowed and one summary event is sent once the flag is restored. Tree nodes are built on
 * demand from the cached array, and edits made in the tree (rename, insert, remove) are routed
 * back into these same model methods.
 */
package com.dalnefen.merlin.client.views;

import java.awt.Toolkit;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
    Model for parameter templates.
    @see MOMCParameterTemplate
    @see MOMCParameterTemplateModelEvent
    @see MOMCParameterTemplateModelListenerInterface
*/

public class MOMCParameterTemplateModel
{
    public MOMCParameterTemplateModel(Preferences prefs)
    {
        // Wraps the raw Preferences node in a new store, whose constructor loads the stored
        // templates at once.
        _init(new MOMCParameterTemplatePreferences(prefs));
    }
    
    public MOMCParameterTemplateModel(MOMCParameterTemplatePreferences ptPrefs)
    {
        // Shares an existing store; templates it already holds show up the first time the ordered
        // list is requested.
        _init(ptPrefs);
    }
    
    public MOMCParameterTemplatePreferences parameterTemplatePreferences()
    {
        return _ptPrefs;
    }
    
    public MOMCParameterTemplate[] orderedParameterTemplates()
    {
        // The array is built lazily and the same instance is returned until
        // clearParameterTemplateCache drops it, so every caller shares one array.
        if (_orderedParameterTemplates == null)
            _orderedParameterTemplates = createOrderedParameterTemplates();
            
        return _orderedParameterTemplates;
    }
    
    /**
        Creates, adds, and returns a new parameter template.  Posts a
        MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_CREATED event.
        @see MOMCParameterTemplateModelEvent#PARAMETER_TEMPLATE_WAS_CREATED
    */
    
    public MOMCParameterTemplate addParameterTemplateNamed(String templateName)
    {
        MOMCParameterTemplatePreferences ptPrefs = parameterTemplatePreferences();
        // The store derives the node identifier from the name and returns null when writing the
        // node fails.
        MOMCParameterTemplate           retVal = ptPrefs.createParameterTemplateWithName(templateName);
        
        // The cache is cleared before the event, so listeners calling orderedParameterTemplates
        // already see the new template.
        clearParameterTemplateCache();
        // Null stands for "no original"; the event is swallowed while a copy or rename has the
        // transforming flag set.
        fireParameterTemplateCreated(null, retVal);
        
        return retVal;
    }
    
    /** 
        Copies the given parameter template.  Posts a single
        MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_CREATED event
        carrying both the original and the copy.
    */
    
    public void addParameterTemplate(MOMCParameterTemplate template)
    {
        // Saving the old flag lets this run inside an outer transformation without switching its
        // suppression off early.
        boolean wasTransforming = isTransforming();
    
        // copy to new template
        
        setTransforming(true);
        
            // The created event of this inner step is swallowed by the flag set above.
            MOMCParameterTemplate newTemplate = addParameterTemplateNamed(template.templateName());
            newTemplate.copyFromParameterTemplate(template);
        
        // Restoring rather than clearing keeps an enclosing transformation's suppression in force,
        // so the summary event below goes out only when no outer operation is running.
        setTransforming(wasTransforming);
        
        // post creation event (suppressed if an outer transformation is running)
        
        fireParameterTemplateCreated(template, newTemplate);
    }
    
    /** 
        Removes the given parameter template.  Posts a
        MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_DELETED event.
        @see #addParameterTemplate
        @see MOMCParameterTemplateModelEvent#PARAMETER_TEMPLATE_WAS_DELETED
    */
    
    public void removeParameterTemplate(MOMCParameterTemplate template)
    {
        MOMCParameterTemplatePreferences ptPrefs = parameterTemplatePreferences();
        
        // Removes the node from the backing store and the in-memory map; a backing-store failure
        // is printed, not thrown, so the cache clear and the event below still happen.
        ptPrefs.deleteParameterTemplate(template);
        clearParameterTemplateCache();
        fireParameterTemplateDeleted(template);
    }
    
    /**
        Changes the name of a MOMC parameter template and returns its new
        copy.  Posts a single
        MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_TRANSFORMED event.
    */
    
    public MOMCParameterTemplate renameParameterTemplate(MOMCParameterTemplate template,
                                                         String newName)
        throws MOMCNotUniqueException
    {
        MOMCParameterTemplate retVal = null;
        
        // check uniqueness
        
        MOMCParameterTemplate templateByName = parameterTemplateWithName(newName);
        
        // The template itself may hold newName, so renaming to the current name passes. The match
        // is case-sensitive: with templates "A" and "B", renaming "B" to "A" throws, while
        // renaming "B" to "b" gets past this check.
        if (templateByName != null && !templateByName.equals(template))
            throw new MOMCNotUniqueException(
                "The parameter template could not be renamed because "
                + "another object exists with the name: " + newName);
        
        // copy under the new name and delete the old one; the add and delete
        // events are suppressed in favour of one transform event
        
        boolean wasTransforming = isTransforming();
        
        // Swallows the created and deleted events of the three steps below.
        setTransforming(true);
            retVal = addParameterTemplateNamed(newName);
            retVal.copyFromParameterTemplate(template);
            // The source is deleted only after its settings have been copied into the new
            // template.
            removeParameterTemplate(template);
        
        // Both add and remove cleared the cache; the reloader folds their two reload requests into
        // one.
        setTransforming(wasTransforming);
        // Listeners get one transformed event, with the old template as original and the new one
        // as result.
        fireParameterTemplateTransformed(template, retVal);
        
        // The old template object no longer belongs to the store, so callers must switch to this
        // one, as the tree node does in setUserObject.
        return retVal;
    }
    
    public DefaultTreeModel parameterTemplateTreeModel()
    {
        // _init calls this during construction, so the tree model exists from then on. The root
        // reads templates only when asked, so creating it before any sorting is harmless.
        if (_treeModel == null)
            _treeModel = new DefaultTreeModel(new _RootTreeNode(this));

        return _treeModel;
    }
    
    public MOMCParameterTemplate selectedParameterTemplateInTree(JTree tree)
    {
        MOMCParameterTemplate  retVal = null;
        // getSelectionPath gives the first selected path, so with several rows selected only the
        // first one counts.
        TreePath               path = tree.getSelectionModel().getSelectionPath();
        
        if (path != null) {
            TreeNode node = (TreeNode) path.getLastPathComponent();
            // Only template nodes carry a template, so a selected root, like an empty selection,
            // yields null.
            if (_ParameterTemplateTreeNode.class.isInstance(node)) {
                retVal = ((_ParameterTemplateTreeNode) node).parameterTemplate();
            }
        }
    
        return retVal;
    }
    
    public MutableTreeNode treeNodeForParameterTemplateInModel(MOMCParameterTemplate template,
                                                         TreeModel model)
    {
        MutableTreeNode  retVal = null;
        // Only the root's direct children are walked, since templates sit one level below the
        // root.
        Enumeration          children = ((TreeNode) model.getRoot()).children();
        
        while (retVal == null && children.hasMoreElements()) {
            _ParameterTemplateTreeNode templateNode = ((_ParameterTemplateTreeNode) children.nextElement());
            // Matches by template equality and keeps the first hit, or returns null. This model's
            // root builds fresh wrappers on each enumeration, so the node returned is a new one
            // that equals any other wrapper of the same template.
            if (templateNode.parameterTemplate().equals(template))
                retVal = templateNode;
        }
            
        return retVal;
    }
    
    public MOMCParameterTemplateModelListenerInterface[] modelListeners()
    {
        synchronized (_listeners) {
            // A copy taken under the lock, so a dispatch can iterate it while listeners are added
            // or removed.
            return (MOMCParameterTemplateModelListenerInterface[])
                _listeners.toArray(new MOMCParameterTemplateModelListenerInterface [0]);
        }
    }
    
    public void addModelListener(MOMCParameterTemplateModelListenerInterface l)
    {
        // Null is ignored. The list allows duplicates, and each added copy receives every event.
        if (l != null)
            synchronized (_listeners) {
                _listeners.add(l);
            }
    }
    
    public void removeModelListener(MOMCParameterTemplateModelListenerInterface l)
    {
        if (l != null)
            synchronized (_listeners) {
                // List.remove takes out only the first occurrence of a listener added more than
                // once.
                _listeners.remove(l);
            }
    }
    
    /**
        Posts a MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_CREATED
        event.
    */
    
    public void fireParameterTemplateCreated(MOMCParameterTemplate orgTemplate,
                                        MOMCParameterTemplate resultingTemplate)
    {
        fireModelEvent(MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_CREATED,
                       orgTemplate,
                       resultingTemplate);
    }
    
    /**
        Posts a MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_DELETED
        event.
    */
    
    public void fireParameterTemplateDeleted(MOMCParameterTemplate orgTemplate)
    {
        // The deleted template goes in as both original and result, like the event's
        // single-template constructor.
        fireModelEvent(MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_DELETED,
                       orgTemplate,
                       orgTemplate);
    }
    
    /**
        Posts a MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_TRANSFORMED
        event.
    */
    
    public void fireParameterTemplateTransformed(MOMCParameterTemplate orgTemplate,
                                             MOMCParameterTemplate resultingTemplate)
    {
        fireModelEvent(MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_TRANSFORMED,
                       orgTemplate,
                       resultingTemplate);
    }
    
    /**
        Dirties the template cache and schedules a tree model reload.
        Does not post any event.
    */
    
    protected void clearParameterTemplateCache()
    {
        // Null marks the cache stale; the next orderedParameterTemplates call rebuilds it from the
        // store.
        _orderedParameterTemplates = null;
        // Only schedules work: the tree reloads later on the event thread, and several clears
        // before then cause a single reload.
        _modelReloader.reload();
    }
    
    /**
        Returns all templates of the preferences, sorted by name.
    */
    
    protected MOMCParameterTemplate[] createOrderedParameterTemplates()
    {
        MOMCParameterTemplate[] templates = parameterTemplatePreferences().parameterTemplates();
        // The store's values come in HashMap order; the TreeSet reorders them ascending by name
        // through the comparator. Two templates whose names compare equal (case-sensitive)
        // collapse into whichever was added first.
        Set                         set = new TreeSet(new _ParameterTemplateComparator());
        
        // sort by name
        
        for (int i = 0; i < templates.length; i++)
            set.add(templates[i]);
            
        return (MOMCParameterTemplate[]) set.toArray(new MOMCParameterTemplate[0]);
    }
    
    protected void dispatchEvent(MOMCParameterTemplateModelEvent event)
    {
        int             code = event.getID();
        // Listeners are called synchronously on the caller's thread, from a snapshot taken before
        // the first call.
        MOMCParameterTemplateModelListenerInterface[] listeners = modelListeners();
        
        for (int i = 0; i < listeners.length; i++) {
            // An ID other than the three constants reaches no listener method.
            if (code == MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_CREATED)
                listeners[i].parameterTemplateWasCreated(event);
            else if (code == MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_DELETED)
                listeners[i].parameterTemplateWasDeleted(event);
            else if (code == MOMCParameterTemplateModelEvent.PARAMETER_TEMPLATE_WAS_TRANSFORMED)
                listeners[i].parameterTemplateWasTransformed(event);
        }
    }
    
    protected void fireModelEvent(int eventID,
                        MOMCParameterTemplate orgTemplate,
                        MOMCParameterTemplate finalTemplate)
    {
        // While the flag is set, no event object is built at all, so nothing is queued for later;
        // the compound operation sends its own summary event instead.
        if (!isTransforming())
            dispatchEvent(
                new MOMCParameterTemplateModelEvent(
                    this,
                    eventID,
                    orgTemplate,
                    finalTemplate));
    }
    
    protected boolean isTransforming()
    {
        return _isTransforming;
    }
    
    protected MOMCParameterTemplate parameterTemplateWithName(String name)
    {
        MOMCParameterTemplate  retVal = null;
        // Rebuilds the cache if it was cleared, then searches it linearly for an exact,
        // case-sensitive name and returns the first hit or null.
        MOMCParameterTemplate[]  templates = orderedParameterTemplates();
        
        for (int i = 0; retVal == null && i < templates.length; i++)
            if (name.equals(templates[i].templateName()))
                retVal = templates[i];
        
        return retVal;
    }
    
    protected void setTransforming(boolean flag)
    {
        // A plain boolean, not a counter: nested operations must save and restore the previous
        // value instead of setting it to false.
        _isTransforming = flag;
    }
    
///// Inner classes and other subordinates /////

    private static class _ParameterTemplateComparator implements Comparator
    {
        /**
         * Sorts templates ascending by name, putting a null name after any non-null one. Any
         * non-template object sorts after templates: a template against a String gives -1, a
         * String against a template gives 1.
         */
        public int compare(Object obj1, Object obj2)
        {
            int retVal = 0;
            
            // The same object compares as 0 without its name being read.
            if (obj1 != obj2) {
                retVal = 1;
                
                if (MOMCParameterTemplate.class.isInstance(obj1)) {
                    retVal = -1;
                    
                    // Reached only when obj1 is a template; if obj2 is not one, -1 from above
                    // stands.
                    if (MOMCParameterTemplate.class.isInstance(obj2)) {
                        MOMCParameterTemplate t1 = (MOMCParameterTemplate) obj1;
                        MOMCParameterTemplate t2 = (MOMCParameterTemplate) obj2;
                        String t1Name = t1.templateName();

                        // Trace: names "a" and "b" give a negative value; two null names give 0; a
                        // null first name against "b" gives 1.
                        if (t1Name != null)
                            retVal = t1Name.compareTo(t2.templateName());
                        else if (t2.templateName() != null)
                            retVal = 1;
                        else
                            retVal = 0;
                    }
                }
            }
            
            return retVal;
        }
    }
    
    /**
     * A leaf that wraps one template. The model is reached through the root at the top of its
     * parent chain, and equality goes by the wrapped template, so rebuilt wrappers match old ones.
     */
    private static class _ParameterTemplateTreeNode implements MutableTreeNode
    {
        public _ParameterTemplateTreeNode(MutableTreeNode         parent,
                                          MOMCParameterTemplate parameterTemplate)
        {
            _parent = parent;
            _parameterTemplate = parameterTemplate;
        }
        
        public TreeNode rootNode()
        {
            // Climbs getParent links until null and returns the last non-null node, or this node
            // when it has no parent.
            TreeNode node = this;
            TreeNode retVal = this;
            
            do {
                node = node.getParent();
                
                if (node != null)
                    retVal = node;
            } while (node != null);
            
            return retVal;
        }
        
        public MOMCParameterTemplateModel parameterTemplateModel()
        {
            // Precondition: the top of the chain must be a _RootTreeNode, or the cast throws
            // ClassCastException.
            return ((_RootTreeNode) rootNode()).parameterTemplateModel();
        }
        
        public MOMCParameterTemplate parameterTemplate()
        {
            return _parameterTemplate;
        }
        
        public String toString()
        {
            // JTree's default renderer shows toString, so the template name is the row label.
            return parameterTemplate().templateName();
        }

    ///// Implementation of TreeNode /////
    
        public Enumeration children()
        {
            return null;
        }
        
        public boolean getAllowsChildren()
        {
            // Templates never have children; the child methods below report an empty node, and
            // insert and remove do nothing.
            return false;
        }
        
        public TreeNode getChildAt(int childIndex)
        {
            return null;
        }
        
        public int getChildCount()
        {
            return 0;
        }
        
        public int getIndex(TreeNode childNode)
        {
            return -1;
        }
        
        public TreeNode getParent()
        {
            return _parent;
        }
        
        public boolean isLeaf()
        {
            return true;
        }
        
    ///// Implementation of MutableTreeNode /////
    
        public void insert(MutableTreeNode child, int index)
        {
        }
        
        public void remove(int index)
        {
        }
        
        public void remove(MutableTreeNode node)
        {
        }
        
        public void removeFromParent()
        {
            // The parent must be set. Under a root node this deletes the template from the store.
            _parent.remove(this);
        }
        
        public void setParent(MutableTreeNode newParent)
        {
            _parent = newParent;
        }
        
        /**
         * DefaultTreeModel.valueForPathChanged calls this with the edited value after in-place
         * editing in a JTree, so a tree edit becomes a rename.
         */
        public void setUserObject(Object object)
        {
        // Assumes failure; only a non-empty name that is unchanged or renamed without conflict
        // clears it.
        boolean error = true;
        
            try {
                String newName = object.toString();
                
                if (newName.length() > 0) {
                    MOMCParameterTemplate template = parameterTemplate();
                
                    // An unchanged name skips the rename and does not beep. Otherwise the rename
                    // returns a new template, and this node then wraps it.
                    if (!newName.equals(template.templateName()))
                        _parameterTemplate = parameterTemplateModel().
                            renameParameterTemplate(parameterTemplate(),
                                          newName);
                    error = false;
                }
            }
            catch (MOMCNotUniqueException noEx) {
            }
            
            // An empty name, or a name another template already holds, leaves the template as it
            // was and sounds a system beep.
            if (error)
                Toolkit.getDefaultToolkit().beep();
        }
        
    ///// Other overrides /////
    
        public int hashCode()
        {
            // Hashing by the template keeps hashCode consistent with equals.
            return parameterTemplate().hashCode();
        }
        
        public boolean equals(Object other)
        {
            // Two nodes are equal when they wrap equal templates.
            return _ParameterTemplateTreeNode.class.isInstance(other)
                && parameterTemplate().equals(((_ParameterTemplateTreeNode) other).parameterTemplate());
        }
        
    ///// Instance variables /////
    
        private MutableTreeNode _parent;
        private MOMCParameterTemplate _parameterTemplate;
    }
    
    /**
     * Root of the tree, with no template of its own. Every child query is answered from the
     * model's cached, sorted array, so after a reload the tree shows the store's current contents.
     */
    private class _RootTreeNode implements MutableTreeNode
    {
        public _RootTreeNode(MOMCParameterTemplateModel model)
        {
            _model = model;
        }
        
        public MOMCParameterTemplateModel parameterTemplateModel()
        {
            return _model;
        }
        
    ///// Implementation of TreeNode /////
    
        public Enumeration children()
        {
            // Yields new wrapper nodes on each call, so child node identity is not stable between
            // calls.
            return new _TreeNodeEnumeration(this,
                Arrays.asList(parameterTemplateModel().orderedParameterTemplates()).iterator());
        }
        
        public boolean getAllowsChildren()
        {
            return true;
        }
        
        public TreeNode getChildAt(int childIndex)
        {
            // childIndex must be between 0 and getChildCount() - 1, or the array access throws
            // ArrayIndexOutOfBoundsException.
            return new _ParameterTemplateTreeNode(this,
                        parameterTemplateModel().orderedParameterTemplates()[childIndex]);
        }
        
        public int getChildCount()
        {
            return parameterTemplateModel().orderedParameterTemplates().length;
        }
        
        public int getIndex(TreeNode childNode)
        {
        int                retVal = -1;
        
            if (_ParameterTemplateTreeNode.class.isInstance(childNode)) {
                MOMCParameterTemplate findTemplate = ((_ParameterTemplateTreeNode) childNode).parameterTemplate();
                MOMCParameterTemplate[] templates = parameterTemplateModel().orderedParameterTemplates();
                
                for (int i = 0; retVal == -1 && i < templates.length; i++) {
                    // Compares by identity. The array holds the store's own template instances, so
                    // a node wrapping one of them is found even after the cache is rebuilt.
                    if (templates[i] == findTemplate)
                        retVal = i;
                }
            }
        
            return retVal;
        }
        
        public TreeNode getParent()
        {
            // Having no parent ends the climb in rootNode.
            return null;
        }
        
        public boolean isLeaf()
        {
            return false;
        }
        
    ///// Implementation of MutableTreeNode /////
    
        public void insert(MutableTreeNode child, int index)
        {
            // The index is ignored: the child's template is copied into the store, and after the
            // reload it appears at its sorted position.
            parameterTemplateModel().
                addParameterTemplate(((_ParameterTemplateTreeNode) child).parameterTemplate());
        }
        
        public void remove(int index)
        {
            // The index is resolved against the current sorted array before the template is
            // removed.
            parameterTemplateModel().
                removeParameterTemplate(((_ParameterTemplateTreeNode) getChildAt(index)).parameterTemplate());
        }
        
        public void remove(MutableTreeNode node)
        {
            parameterTemplateModel().
                removeParameterTemplate(((_ParameterTemplateTreeNode) node).parameterTemplate());
        }
        
        /**
         * The root cannot be moved, reparented or renamed, so these three methods do nothing.
         */
        public void removeFromParent()
        {
        }
        
        public void setParent(MutableTreeNode newParent)
        {
        }
        
        public void setUserObject(Object object)
        {
        }
        
    ///// Ivars /////
    
        private MOMCParameterTemplateModel _model;
    }

    /**
     * Coalesces reload requests: the first request sets the flag and queues one run; later
     * requests do nothing until that run has reloaded the tree.
     */
    private static class _TreeModelReloader implements Runnable
    {
        public _TreeModelReloader(DefaultTreeModel model)
        {
            _model = model;
        }
        
        public void reload()
        {
            if (!_isScheduled) {
                _isScheduled = true;
                // invokeLater queues run() on the Swing event thread and returns at once.
                SwingUtilities.invokeLater(this);
            }
        }
        
        public void run()
        {
            _model.reload();
            // Cleared only after the reload, so requests made during the reload itself do not
            // queue another one.
            _isScheduled = false;
        }
        
        private boolean _isScheduled;
        private DefaultTreeModel _model;
    }

    /**
     * Turns an iterator over templates into an Enumeration of new leaf nodes under the given
     * parent; every element must be a MOMCParameterTemplate, or the cast fails.
     */
    private static class _TreeNodeEnumeration implements Enumeration
    {
        public _TreeNodeEnumeration(MutableTreeNode parent, Iterator iter)
        {
            _parent = parent;
            _iterator = iter;
        }

        public boolean hasMoreElements()
        {
            return _iterator.hasNext();
        }

        public Object nextElement()
        {
            return new _ParameterTemplateTreeNode(_parent, (MOMCParameterTemplate) _iterator.next());
        }

        private Iterator _iterator;
        private MutableTreeNode _parent;
    }
    
    private void _init(MOMCParameterTemplatePreferences ptPrefs)
    {
        _ptPrefs = ptPrefs;
        // The reloader must exist before any change, because clearParameterTemplateCache calls it
        // without a null check.
        _modelReloader = new _TreeModelReloader(parameterTemplateTreeModel());
    }
    
    /**
     * True while a copy or rename is running; fireModelEvent drops events then.
     */
    private boolean                             _isTransforming;
    /**
     * Guarded by synchronizing on the list itself.
     */
    private List                                _listeners = new LinkedList();
    private _TreeModelReloader                  _modelReloader;
    /**
     * Null means stale; orderedParameterTemplates rebuilds it.
     */
    private MOMCParameterTemplate[]             _orderedParameterTemplates;
    private MOMCParameterTemplatePreferences    _ptPrefs;
    private DefaultTreeModel                    _treeModel;
}

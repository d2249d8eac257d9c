package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class MOMCCropTemplateModel
{
    public static final String CROP_TEMPLATE_LIST_KEY = "list";
    
    private MOMCConnectionInterface _connection;
    private Preferences _parentNode;
    /**
     * Ordered by the natural ordering of the templates; the combo box shows them in this order.
     */
    private TreeSet _templates;
    
    public MOMCCropTemplateModel(
    	                          MOMCConnectionInterface connection,
    	                          Preferences templatesParent)
	{
        _init(connection, templatesParent);
    }
	
    /**
     * Returns the connection associated with the receiver.
     */
    public MOMCConnectionInterface connection()
	{
        return _connection;
    }
	
    /**
     * Returns the storage rooted at the prefs node passed through _init().
     */
    public Preferences getStorage()
	{
        return _parentNode;
    }

    /**
     * Returns the crop templates.
     */
    public MOMCCropTemplate[] getCropTemplates()
    {
        // The returned array is new on every call, so callers may keep it while the set changes.
        return (MOMCCropTemplate[])_templates.toArray(
            new MOMCCropTemplate[_templates.size()]);	
    }

    /**
     * Returns the template with the given name, or null if no such template
     * exists.
     */
    public MOMCCropTemplate getCropTemplateWithName(String name)
	{
        MOMCCropTemplate retVal = null;
        
        if ((name != null) && (name.length() > 0)) {
            Iterator iter = _templates.iterator();
            while (iter.hasNext()) {
                MOMCCropTemplate t = (MOMCCropTemplate)iter.next();
                
                if (name.equalsIgnoreCase(t.templateName())) {
                    retVal = t;
                    break;
                }
            }
        }
        
        return retVal;
    }

    /**
     * Adds a template with the given name, and returns the newly created crop
     * template, or null if the template could not be added.
     */
    public MOMCCropTemplate addCropTemplateWithName(String name)
	{
        MOMCCropTemplate retVal = null;
        
        if ((name != null) && (name.length() > 0)) {
            try {
                Preferences listNode = getListNode();
                // A node is stored under a numeric id derived from the name, so any name,
                // including ones with '/', can be kept as a plain value.
                Integer  nodeId = getUniqueIdentifierForNodeName(listNode, name);
                
                Preferences templateNode = 
                    listNode.node(nodeId.toString());
                templateNode.put("name", name);
                retVal = new MOMCCropTemplate(connection(), templateNode);
                _templates.add(retVal);
            }
            catch (BackingStoreException bse) {
                bse.printStackTrace();
            }
        }
        
        return retVal;
    }

    /**
     * Removes the given template.
     */
    public void removeCropTemplate(MOMCCropTemplate template)
	{
        if (template != null) {
            try {
                _templates.remove(template);
                Preferences listNode = getListNode();
                // node() creates the child when it is missing, so the null check never fails;
                // removeNode then drops what it made.
                Preferences templateNode =
                    listNode.node(template.templateIdentifier().toString());
                if (templateNode != null) {
                    templateNode.removeNode();
                }
                // Only removals are flushed here; added names stay with the backing store's own
                // write timing.
                listNode.flush();
            }
            catch (BackingStoreException bse) {
                bse.printStackTrace();
            }
        }
    }
	
    /**
     * Returns the Preferences node at which the set of template file
     * identifiers are stored.
     */
    protected Preferences getListNode()
	{
        return getStorage().node(CROP_TEMPLATE_LIST_KEY);
    }
	
    /**
     * Returns the first identifier, starting at the name's hash code, that
     * does not yet name a child of listNode.
     */
    protected Integer getUniqueIdentifierForNodeName(Preferences listNode, String name)
        throws BackingStoreException
    {
        // Starts at the name's hash and counts up past taken ids; e.g. when the hash is 5 and "5"
        // exists, "6" is tried. Past Integer.MAX_VALUE the value wraps to negative.
        Integer retVal = new Integer(name.hashCode());
        
        while (listNode.nodeExists(retVal.toString())) {
            retVal = new Integer(retVal.intValue() + 1);
        }
        
        return retVal;
    }
	
    protected TreeSet loadCropTemplates(Preferences listNode)
        throws BackingStoreException
    {
        MOMCConnectionInterface connection = connection();
        TreeSet retVal = new TreeSet();
        
        String[] childNames = listNode.childrenNames();
        
        for (int i = 0; i < childNames.length; i++) {
            Preferences child = listNode.node(childNames[i]);
            // Every child node becomes a template, whether or not it holds a "name" value.
            retVal.add(new MOMCCropTemplate(connection, child));
        }
        
        return retVal;
    }
    
    /**
     * Associates the receiver with a connection and a preferences node, and
     * loads the templates stored below that node.
     */
    private void _init(
                        MOMCConnectionInterface connection,
                        Preferences templatesParent)
    {
        _connection = connection;
        _parentNode = templatesParent;
        
        try {
            // When the list can't be read, the model starts empty instead of failing construction.
            _templates = loadCropTemplates(getListNode());
        }
        catch (BackingStoreException bse) {
            bse.printStackTrace();
            _templates = new TreeSet();
        }
    }
}

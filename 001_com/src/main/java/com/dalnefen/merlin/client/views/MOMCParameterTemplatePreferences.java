/*
 * Keeps parameter templates as child nodes of one Preferences node, with an in-memory map from
 * identifier to template filled from those children at construction. Each child stores the display
 * name under the key "name", and the child's node name is an identifier that
 * uniqueIdentifierForTemplateName derives from that name. Creation writes and flushes a node
 * before adding it to the map, and deletion removes both; backing-store errors are printed, not
 * thrown. The default template lives in its own node, is skipped when loading and is never part of
 * parameterTemplates.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.core.MOMCPrefsException;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class MOMCParameterTemplatePreferences
{
    public MOMCParameterTemplatePreferences(Preferences templateRoot)
    {
        _init(templateRoot);
    }

    public Preferences templatePreferences()
    {
        return _templateRoot;
    }
    
    public boolean hasDefaultParameterTemplate()
    {
    boolean retVal = false;
    
    try {
        // Checks for the node without creating it, unlike defaultParameterTemplate; returns false
        // when the store cannot be read.
        retVal = templatePreferences().nodeExists(DEFAULT_TEMPLATE_ID);
    }
    catch (BackingStoreException bse) {
        bse.printStackTrace();
    }
    
    return retVal;
    }
    
    public MOMCParameterTemplate defaultParameterTemplate()
    {
        if (_defaultTemplate == null) {
        // node() creates the child if it is absent; the name is rewritten on the first access.
        Preferences node = templatePreferences().node(DEFAULT_TEMPLATE_ID);
            
            node.put("name", DEFAULT_TEMPLATE_ID);
            
            try {
                // If construction fails the field stays null, so null is returned and the next
                // call tries again.
                _defaultTemplate = new MOMCParameterTemplate(node);
            }
            catch (MOMCPrefsException pe) {
                pe.printStackTrace();
            }
        }
        
        return _defaultTemplate;
    }

    public MOMCParameterTemplate[] parameterTemplates()
    {
        // A new array in HashMap order, which is unspecified; the model sorts it by name.
        return (MOMCParameterTemplate[]) _templatesById.values().
            toArray(new MOMCParameterTemplate[0]);
    }
    
    public MOMCParameterTemplate createParameterTemplateWithName(String templateName)
    {
    Preferences prefs = templatePreferences();
    // Two names equal ignoring case get the same identifier, so a second such name replaces the
    // first name's map entry below.
    String      identifier = uniqueIdentifierForTemplateName(templateName).toString();
    
        try {
        Preferences             newNode = prefs.node(identifier);
        MOMCParameterTemplate   retVal;
        
            newNode.put("name", templateName);
            // The node is flushed before the template is built. Any exception in this block is
            // printed and null is returned.
            newNode.flush();
            
            retVal = new MOMCParameterTemplate(newNode);
            _templatesById.put(identifier, retVal);
            
            return retVal;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public void deleteParameterTemplate(MOMCParameterTemplate template)
    {
    Preferences prefs = templatePreferences();
    String      identifier = template.templateIdentifier().toString();
    Preferences node = prefs.node(identifier);
    
        try {
            node.removeNode();
            // Skipped if removeNode throws, so the map still holds the template when the node
            // could not be removed.
            _templatesById.remove(identifier);
            prefs.flush();
        }
        catch (BackingStoreException bse) {
            bse.printStackTrace();
        }
    }
    
    protected void loadParameterTemplate(Preferences node) throws MOMCPrefsException
    {
    MOMCParameterTemplate template = new MOMCParameterTemplate(node);
        
    _templatesById.put(template.templateIdentifier(), template);
    }
    
    protected void loadParameterTemplates() throws BackingStoreException
    {
    Preferences prefs = templatePreferences();
    String[]    children = prefs.childrenNames();
    
        for (int i = 0; i < children.length; i++) {
            // The default node is skipped, compared ignoring case. A child that fails to load is
            // printed and skipped while the others still load.
            if (!children[i].equalsIgnoreCase(DEFAULT_TEMPLATE_ID)) {
                try {
                    loadParameterTemplate(prefs.node(children[i]));
                }
                catch (MOMCPrefsException pe) {
                    pe.printStackTrace();
                }
            }
        }
    }
    
    public Object uniqueIdentifierForTemplateName(String templateName)
    {
    Preferences         prefs = templatePreferences();
    // Lowercasing makes the starting hash independent of case.
    int                 hashCode = templateName.toLowerCase().hashCode();
    boolean             notUnique;
    Object              retVal;
    
        // probe successive hash values until the node is free or holds this name
        do {
            notUnique = false;
            retVal = new Integer(hashCode).toString();
            
        // node() creates the probed node if it is missing.
        Preferences node = prefs.node(retVal.toString());
        String      otherName = node.get("name", null);
        
            // Example: if "Alpha" lowercases to hash h and node h holds "beta", node h+1 is tried;
            // if that node has no name or holds "ALPHA", h+1 is returned. At Integer.MAX_VALUE the
            // increment wraps to Integer.MIN_VALUE.
            if (otherName != null && !otherName.equalsIgnoreCase(templateName)) {
                notUnique = true;
                hashCode++;
            }
        } while (notUnique);
        
        return retVal;
    }
    
    private void _init(Preferences templateRoot)
    {
        _templateRoot = templateRoot;
        
        try {
            // A read failure is printed, and the map keeps whatever loaded before it.
            loadParameterTemplates();
        }
        catch (BackingStoreException bse) {
            bse.printStackTrace();
        }
    }
    
    /**
     * Node name of the default template; loading compares against it ignoring case.
     */
    public static final String  DEFAULT_TEMPLATE_ID = "[default]";
    
    private Map                 _templatesById = new HashMap();
    private MOMCParameterTemplate _defaultTemplate;
    private Preferences         _templateRoot;
}

/*
 * Holds a tree of styles under an unnamed root style and fills it from a tree of MOPropertyNode
 * objects. loadStylePropertiesWithClass records a class for the length of the load, then
 * configureStyleTreeWithPropertyTree walks the property tree depth-first, setting a style's
 * properties before it creates or reuses that style's children in name order. Each property value
 * goes through a decoder chosen by the keyword in its text; the decoder is a fresh copy made from
 * a keyword map that _init fills, and a value with no known keyword is stored as its raw string.
 * Keys prefixed with the host OS short name replace their unprefixed form.
 */
package com.dalnefen.views.style;

import com.dalnefen.app.MOHostContextFactory;
import com.dalnefen.util.MOPropertyNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The style manager is the entry point for the style registry.  It is also head of the style tree.  
 */
public class MOStyleManager
    implements MOStylePropertyDecoderManagerInterface
{
    /* *************************************************************************
     * CLASS METHODS
     **************************************************************************/
    public synchronized static MOStyleManager sharedStyleManager(){
        // Creates the shared instance on first use, and the static synchronized lock stops two
        // threads from each making one; the public constructor still allows separate managers.
        if(_sharedStyleManager==null){
            _sharedStyleManager = new MOStyleManager();
        }
        return(_sharedStyleManager);
    }
    
    /* *************************************************************************
     * CONSTRUCTORS
     **************************************************************************/
    public MOStyleManager(){
        // Create a new root style...
        this._init();
    }

    /* *************************************************************************
     * PUBLIC INSTANCE METHODS
     **************************************************************************/
    public MOStyleInterface rootStyle(){
        return(_rootStyle);
    }
    
    /**
     * Returns the style at the given dot-separated path, creating any missing styles along the way.
     */
    public MOStyleInterface getStyleForPath(String path)
        throws MOStyleException
    {
        // Both variables start at the root, so a null or empty path returns the root itself.
        MOStyleInterface	retVal = this.rootStyle(),
        					curStyle = retVal;
        
        if(path!=null&&path.length()>0){
            // Example: "panel.title" looks up "panel" under the root and creates it if it is
            // absent, then looks up "title" under that panel, and returns the last style reached.
            String	comps[] = path.split("\\.");
            
            for(int i=0;i<comps.length;i++){
                curStyle = curStyle.getChildStyleWithName(comps[i]);
                
                if(curStyle == null){
                    // retVal still holds the parent at this point, because it only moves on to the
                    // child after this step.
                    curStyle = retVal.createChildStyleWithName(comps[i]);
                }
                
                retVal = curStyle;
            }
        }
        
        return(retVal);
    }
    
    public void loadStyleProperties(MOPropertyNode styleProps)
        throws MOStyleException
    {
        // Loading without a class makes getLoadingForClass report the manager's own class during
        // the load.
        this.loadStylePropertiesWithClass(styleProps,null);
    }
    
    public void loadStylePropertiesWithClass(MOPropertyNode styleProps,Class relativeToClass)
        throws MOStyleException
    {
        if(styleProps!=null){
            // The class stays set only while the tree is configured. The decoders registered in
            // _init hold this manager, so they can ask it for the class during the load;
            // afterwards the field goes back to null.
            this.setLoadingForClass(relativeToClass);
            this.configureStyleTreeWithPropertyTree(this.rootStyle(),styleProps);
            this.setLoadingForClass(null);
        }
    }
    
    public Class getLoadingForClass(){
        synchronized(_loadingForClassLock){
            // Falls back to the manager's runtime class when no load is running or the load was
            // started with a null class.
            if(_loadingForClass != null)
                return(_loadingForClass);
            else
                return(this.getClass());
        }
    }
    
    // Managing property decoders...
    public MOStylePropertyDecoderInterface[] getPropertyDecoders(){
        MOStylePropertyDecoderInterface		retVal[];
        
        // Returns the registered prototype decoders, one per keyword, in HashMap order.
        retVal = (MOStylePropertyDecoderInterface[]) _decodersByKeyword.values().toArray(
                                                        new MOStylePropertyDecoderInterface[0] );
        return(retVal);
    }
    
    public MOStylePropertyDecoderInterface getPropertyDecoderForKeyword(String keyword){
        MOStylePropertyDecoderInterface		decoder;
        
        // The map holds one prototype per keyword, and each caller gets a new instance from
        // newPropertyDecoder, so its encoded string and parsed parameters are not shared with
        // other decodes. The keyword must match the map key exactly, and an unknown keyword gives
        // null.
        decoder = (MOStylePropertyDecoderInterface) _decodersByKeyword.get(keyword);
        if(decoder != null)
            decoder = decoder.newPropertyDecoder();
            
        return(decoder);
    }
    
    public void addPropertyDecoder(MOStylePropertyDecoderInterface decoder){
        if(decoder != null){
            // A decoder whose keyword is already registered replaces the earlier one.
            _decodersByKeyword.put(decoder.getKeyword(),decoder);
        }
    }
    
    public void removePropertyDecoder(MOStylePropertyDecoderInterface decoder){
        if(decoder != null){
            // Removal goes by keyword, so it drops whatever decoder is registered under that
            // keyword, which need not be this instance.
            _decodersByKeyword.remove(decoder.getKeyword());
        }
    }
    
    /* *************************************************************************
     * PROTECTED INSTANCE METHODS
     **************************************************************************/
    protected void configureStyleWithProperty(MOStyleInterface style,MOPropertyNode propertyNode)
        throws MOStyleException
    {
        Set			keys = propertyNode.keySet();
        String		osPrefix;
        
        // The host OS short name plus '_' is the prefix that marks host-specific keys.
        osPrefix = MOHostContextFactory.sharedFactory().hostContext().osShortName() + "_";
                
        if(keys!=null){
            // The keys are copied to an array first because the loop below removes entries from
            // the key set itself.
            String	keysArray[] = (String[]) keys.toArray(new String[keys.size()]),
                    key,
                    rootKey;
            
            for(int i=0;i<keysArray.length;i++){
                key = keysArray[i];
                rootKey = this.getPlatformSpecificKeyForKey(key);
                // getPlatformSpecificKeyForKey returns a different string object whenever the key
                // contains '_', so this reference test picks out prefixed keys. Example with
                // prefix "x_": the key "x_font" removes "font", while "y_font", or any other key
                // with '_' that lacks the prefix, is removed itself.
                if(rootKey!=key){
                    //  The current key is of the form os_key, so make sure that we're not keeping the 'wrong' key. 
                    if(key.startsWith(osPrefix))
                        keys.remove(rootKey);// Remove the non os_ key
                    else
                        keys.remove(key);// Remove the os_ key
                }
            }
            keysArray = null;
            
            Iterator	iter = keys.iterator();

            while(iter.hasNext()){
                key = (String) iter.next();
                rootKey = this.getPlatformSpecificKeyForKey(key);
                // Every remaining key that contains '_' now starts with the host prefix, so its
                // value is stored under the root key, taking the place of the plain key removed
                // above. A null value sets nothing.
                Object	value = this.decodeValueOfProperty(propertyNode,key);
                
                if(value!=null){
                    if(rootKey!=key)
                        key = rootKey;
                        
                    style.setProperty(key,value);
                }
            }
        }
    }
    
    protected void configureStyleTreeWithPropertyTree(MOStyleInterface style
                                        ,MOPropertyNode propertyNode)
        throws MOStyleException
    {
        String		childName;
        MOPropertyNode		childProps[];
        
        // Configure this style first...
        this.configureStyleWithProperty(style,propertyNode);
        
        // Create the children
        childProps = this.getOrderedChildren(propertyNode);
        
        // Children arrive in name order and an existing child style is reused, so loading several
        // property trees merges them into one style tree. Because of the recursion, a parent's
        // properties are set before those of any of its descendants.
        for(int i=0;i<childProps.length;i++){
            childName = childProps[i].name();
            
            MOStyleInterface	childStyle = style.getChildStyleWithName(childName);
            
            if(childStyle == null){
                childStyle = style.createChildStyleWithName(childName);
            }
            
            this.configureStyleTreeWithPropertyTree(childStyle,childProps[i]);
        }
    }
    
    protected Object decodeValueOfProperty(MOPropertyNode node,Object key)
        throws MOStyleException
    {
        Object                                  retVal = null;
        String                                  valueStr = node.get(key.toString()),
                                                keyword;
        MOStylePropertyDecoderInterface         decoder = null;
        
        // Example: for the text "{kw:a=1}" the keyword "kw" is extracted. If a decoder is
        // registered under it, a fresh copy parses the text and its decoded object is returned;
        // otherwise the string itself is returned.
        keyword = MOStylePropertyDecoder.getDecodedKeyword(valueStr);
        if(keyword != null)
            decoder = this.getPropertyDecoderForKeyword(keyword);
            
        if(decoder != null){
            decoder.setEncodedProperty(valueStr);
            retVal = decoder.getDecodedProperty();
        }
        else
            retVal = valueStr;
            
        return(retVal);
    }
    
    /**
     * Returns the key without its platform prefix, that is the part after the first '_'.
     * A key without '_' is returned unchanged.
     */ 
    protected String getPlatformSpecificKeyForKey(String key){
        String  retVal = key;
        int		separatorIndex = key.indexOf('_');
        
        // Example: "x_font" gives "font", and "a_b_c" gives "b_c", because only the first '_'
        // splits the key.
        if(separatorIndex >= 0){
            // The key is of the form prefix_rootKey
            retVal = key.substring(separatorIndex + 1);
        }
        
        return(retVal);
    }
    
    /**
     * Returns the children of the given node sorted alphabetically by name.
     */
    protected MOPropertyNode[] getOrderedChildren(MOPropertyNode node){
        MOPropertyNode[]    childProps = node.children(),
                            retVal;
        List                sortList = new LinkedList();
        
        // Insertion sort into a linked list using String.compareTo, so ordering follows UTF-16
        // code units and upper case sorts before lower case. A new name goes before the first
        // existing name it is less than or equal to, so duplicate names end up in reverse input
        // order.
        for(int i=0;i<childProps.length;i++){
            String  propName = childProps[i].name();
            int     index = -1;
            String  curNodeName = null;
            Iterator    iter = sortList.iterator();
            
            while(true){
                // index is raised before the hasNext check, so it counts the nodes already passed.
                // For the names b, a, c: 'a' stops at index 0 before 'b', and 'c' runs off the end
                // at index 2, giving a, b, c.
                index++;
                if(!iter.hasNext())
                    break;
                curNodeName = ((MOPropertyNode) iter.next()).name();
                if(propName.compareTo(curNodeName) <= 0)
                    break;
            }
            iter = null;
            
            // When we get here, either we have reached the end of the list, or...
            //		propName <= curNodeName
            // So either way, we can add the current node at the current index.
            sortList.add(index,childProps[i]);
        }
        
        // The list has exactly as many elements as childProps, so toArray fills that same array in
        // place and returns it.
        retVal = (MOPropertyNode[]) sortList.toArray(childProps);
        
        return(retVal);
    }
    
    protected void setLoadingForClass(Class classObj){
        synchronized(_loadingForClassLock){
            _loadingForClass = classObj;
        }
    }
    
    /* *************************************************************************
     * PRIVATE INSTANCE METHODS
     **************************************************************************/
    private void _init(){
        // The root style has an empty name, and both getStyleForPath and the tree load start from
        // it.
        _rootStyle = new MOStyle("");

        // Initialize the property decoders...
        this.addPropertyDecoder(new MOBevelBorderPropertyDecoder(this));
        // Registration order matters only for decoders that share a keyword, where the later one
        // wins. Each decoder gets this manager so it can fetch other decoders for nested values.
        this.addPropertyDecoder(new MOBooleanPropertyDecoder(this));
        this.addPropertyDecoder(new MOCompoundBorderPropertyDecoder(this));
        this.addPropertyDecoder(new MOColorPropertyDecoder(this));
        this.addPropertyDecoder(new MOEmptyBorderPropertyDecoder(this));
        this.addPropertyDecoder(new MOFontPropertyDecoder(this));
        this.addPropertyDecoder(new MOIconPropertyDecoder(this));
        this.addPropertyDecoder(new MOLineBorderPropertyDecoder(this));
        this.addPropertyDecoder(new MOSoftBevelBorderPropertyDecoder(this));
        this.addPropertyDecoder(new MOReferencePropertyDecoder(this,this));
        this.addPropertyDecoder(new MODiscreteLineBorderPropertyDecoder(this));
    }
    
    /* *************************************************************************
     * INSTANCE VARIABLES
     **************************************************************************/
    private Map             			_decodersByKeyword = new HashMap();
    /**
     * The class the current load is relative to, null outside a load; it is read and written only
     * while holding _loadingForClassLock.
     */
    private Class						_loadingForClass;
    private Object						_loadingForClassLock = new Object();
    private MOStyle						_rootStyle;
    
    /**
     * Created on the first call to sharedStyleManager.
     */
    private static MOStyleManager 		_sharedStyleManager;
}

package com.dalnefen.app;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * MOResourceManager is a simple class that can retrieve resources for a given
 * host context given a resource name. For each lookup the MOResourceManager first
 * tries a host specific variation of the resource, formed by prefixing the file
 * name with the host's short OS name:
 *
 * <os>_<name>
 *
 * and falls back to the bare <name>.  This enables the developer to put multiple
 * variations of the same resource into a directory in order to support several
 * operating systems.
 */
public class MOResourceManager {
    
    /**
     * Extensions are tried in this order and the first match wins, so for "open" the file
     * "open.png" is used before "open.gif".
     */
    public static final String[] IMAGE_FILE_EXTENSIONS = new String[] { 
        "png",
        "jpg",
        "jpeg",
        "gif"
    };

// ----- member variables
    private MOHostContextInterface _hostContext;


// ----- public methods
/**
 * Creates a new MOResourceManager bound to the given host context.
 */
    public MOResourceManager(MOHostContextInterface hostContext){
        super();
        // The host context is needed by every lookup, because it supplies the OS prefix for
        // resource names.
        _init(hostContext);
    }
/**
 *  Returns the host context which initialized this MOResourceManager.
 */
    public MOHostContextInterface hostContext() {
        return _hostContext;
    }
    
/**
 * Attempts to return a BufferedImage with the given resource name.  If the
 * resource is not found the returned BufferedImage is null.
 *
 * resourceName Image file name.  Can be specified with proper extension.  If no
 * resource with the name as given is found then it is retried with each of the
 * standard image format extensions - png, jpg, jpeg, gif.
 */
    public BufferedImage getImageResourceWithName(Object sender, String resourceName) {
        // Stays null when no URL is found or reading fails. Read failures are only printed, never
        // thrown.
        BufferedImage retVal = null;
        // The sender's class is searched first, then this manager's class.
        URL url = findResourceOfTypeForObject(
            resourceName, IMAGE_FILE_EXTENSIONS, sender);
        if(url != null) {
            try {
                retVal = ImageIO.read(url);
            }
            catch(IOException exception) {
                exception.printStackTrace();
            }
        }
        return retVal;
    }

/**
 * This method finds a resource with the given name.  It first looks for the
 * name as given and then for the name with each of the given extensions
 * appended.
 */
    private URL findResourceOfTypeForObject(
        String resourceName, String[] fileExtensions, Object owner) {
        URL retVal = null;
        // The name as given is tried first, so a name that already carries an extension is never
        // retried with another one appended.
        retVal = findResourceWithOwner(resourceName, owner);
        if(retVal == null) {
          if(fileExtensions != null) {
            // Stops at the first extension that resolves. A null array means only the bare name is
            // tried.
            for(int i = 0; ((retVal == null) && (i < fileExtensions.length));
                i++) {
                retVal = findResourceWithOwner(
                    new StringBuffer().append(resourceName).append(
                        ".").append(
                        fileExtensions[i]).toString(), owner);
            }
          }
        }

    // If the resource is not available relative to the owner, then search
    // again relative to this resource manager.
        if(retVal != null)
          return retVal;
        else if (owner != this)
          return findResourceOfTypeForObject(resourceName, fileExtensions, this);
        // Reached only on the second pass, with this manager as owner, so the recursion is at most
        // one level deep.
        return null;
    }

    /**
     * The owner may be a Class or any instance. An instance is resolved through its runtime class.
     * A null owner yields null. Names are resolved by Class.getResource, so a relative name is
     * looked up in the class's package.
     */
    private URL findResourceWithOwner(String resourceName, Object owner) {
        URL retVal = null;
        if(owner != null) {
            Class classObj;
            // The Class object for java.lang.Class is looked up on first use and kept in the
            // static field.
            if((classClass == null ? (classClass = classForName("java.lang.Class")) : classClass).isInstance(owner)) {
                classObj = (Class) owner;
            } else {
                classObj = owner.getClass();
            }
            // The OS-specific variant is tried before the bare name, so it overrides it when both
            // exist.
            retVal = classObj.getResource(getHostLocalizedResourceName(resourceName));

            if(retVal == null) {
                retVal = classObj.getResource(resourceName);
            }
        }
        return retVal;
    }

    /**
     * The prefix goes after the last '/', so the directory is kept. If osShortName() returns
     * "mac", "images/open.png" becomes "images/mac_open.png" and "open.png" becomes
     * "mac_open.png". A null name is returned unchanged.
     */
    private String getHostLocalizedResourceName(String resourceName) {
        String retVal = resourceName;

        MOHostContextInterface hostContext = hostContext();
        if(resourceName != null) {
            int slashIndex = resourceName.lastIndexOf('/');
            if(slashIndex >= 0) {
                retVal = new StringBuffer().append(resourceName.substring(0, (slashIndex + 1))).append(hostContext.osShortName()).append("_").append(resourceName.substring(slashIndex + 1)).toString();
            }
            else {
                retVal = new StringBuffer().append(hostContext.osShortName()).append("_").append(resourceName).toString();
            }
        }

        return retVal;
    }


    private void _init(MOHostContextInterface hostContext) {
        _hostContext = hostContext;
    }

    static Class classClass;
    /**
     * A missing class is rethrown as the unchecked NoClassDefFoundError, with the original
     * exception as its cause.
     */
    static Class classForName(String className)
    {
        try {
        return Class.forName(className);
        } catch (ClassNotFoundException e) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
}

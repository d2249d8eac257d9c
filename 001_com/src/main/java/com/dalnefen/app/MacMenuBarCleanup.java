package com.dalnefen.app;

import java.awt.MenuComponent;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
* This class performs a subset of what you would expect from a full Toolkit
* clean-up of the JMenuBar system: it clears the global references that the
* Apple screen menu bar keeps for a frame's JMenuBar, using reflection on
* private fields of the Apple look and feel.
* 
* Don't use this class if you don't know what you're doing.
* 
*/
class MacMenuBarCleanup {
    
    // The following cache the classes by their full classname,
    // as loaded by *this* class' classloader. If no extra classpath
    // has been put in place (by us?), this should be the system classloader
    // i.e. -the classloader that loaded Swing and used to create MenuItems for us-

    private static Class screenMenuClass;
    /**
     * Only screenMenuClass is assigned, so this stays null and the null test below reloads
     * ScreenMenu every call; the reload is harmless.
     */
    private static Class screenMenuItemClass;

    
    /**
    * Cleans up what ever global JMenuBar Stuff needs to be cleaned up.
    *
    * In other words, if you destroy a JMenuBar, you -might- just find
    * some side effects showing up like unfamiliar visual effects
    * -or- "dead" windows that were supposed to respond to activation but
    * don't. Don't change this method unless you know what you're doing.
    * 
    */
    public static void cleanupJMenuBarGlobals(JFrame aJFrame) {
        
        // FIRST we'll remove the cached, global menus hanging off the AquaMenuBarUI.fScreenMenuBar
        if (Boolean.getBoolean("apple.laf.useScreenMenuBar")) {
        
            JMenuBar aJMenuBar = aJFrame.getJMenuBar();
        
            try {
        
                // If the JMenuBar is completely null, we don't have to even use reflection
                if (null != aJMenuBar) {
            
                    MenuComponent appleLAFScreenMenuBar = null;
                    Class aClass = Class.forName("apple.laf.AquaMenuBarUI");
            
                    Field aField = findDeclaredField(aClass,"fScreenMenuBar");
                    appleLAFScreenMenuBar = (MenuComponent)aField.get(aJMenuBar.getUI());
            
                    Hashtable aTable = null;

                    // The screen menu bar is taken out of the native menu bar before its submenus
                    // are stripped.
                    appleLAFScreenMenuBar.removeNotify();

                    // Dig down until we hit the ScreenMenu Items
                    aClass = appleLAFScreenMenuBar.getClass();
                    aField = findDeclaredField(aClass,"fSubmenus");
                    aTable = (Hashtable)aField.get(appleLAFScreenMenuBar);
            
                    // Submenus are cleared depth first, before the bar's own fSwingBar reference
                    // is dropped.
                    recursivelyCleanUpMenus(aTable);
            
                    // Lastly, clear out the fSwingBar field - it's the last remaining thing without a root
                    // under fScreenMenuBar, our selected object for clean-up.
                    aField = findDeclaredField(appleLAFScreenMenuBar.getClass(),"fSwingBar");
                    // A field that is missing on this platform resolves to null and the write is
                    // skipped.
                    setValueForInstanceField(null,appleLAFScreenMenuBar,aField);
            
                }
            } catch (Exception e) {
                // Reflection failures are printed but not thrown, so the frame still loses its
                // menu bars below.
                System.out.println("While cleaning up menus...");
                e.printStackTrace();
            }

        }
        
        // Now that the AquaMenuBarUI.fScreenMenuBar is nullified, detach the menu bars from the frame.
        aJFrame.getJMenuBar();
        aJFrame.setMenuBar(null);
        aJFrame.setJMenuBar(null);
    }
    
    // Cleans up each menu in Java, for the Apple LAF.
    private static void recursivelyCleanUpMenus(Hashtable aTable) throws Exception {
        
        // Cache the ScreenMenu class by its full classname,
        // as loaded by *this* class' classloader.
        // If no extra classpath has been put in place (by us?), this should be the system classloader
        // i.e. -the classloader that loaded Swing and used to create MenuItems for us-
        
        if (screenMenuClass == null || screenMenuItemClass == null) {
            screenMenuClass = Class.forName("apple.laf.ScreenMenu");
        }
        
        if (null != aTable) {
        
            // We just step through the Hashtable manually, then clear it
            for (Iterator it = aTable.entrySet().iterator(); it.hasNext();) {
                Map.Entry anEntry = (Map.Entry)it.next();
                
                // Null entries are skipped, and entries that are not ScreenMenu instances are left
                // untouched but still cleared from the table.
                MenuComponent aScreenThing = (MenuComponent)anEntry.getValue();
                
                if (null == aScreenThing) {
                    continue;
                }
                
                Class aClass = aScreenThing.getClass();
                
                if (screenMenuClass.isInstance(aScreenThing)) {
                        Hashtable anItemTable = null;

                        // Dig down until we hit the ScreenMenu Items
                        aClass = aScreenThing.getClass();
 
                        Field aField = findDeclaredField(aClass,"fItems");
                        anItemTable = (Hashtable)aField.get(aScreenThing);
                
                        // Nested items are cleared before this menu's links, so every level of the
                        // tree loses its references.
                        recursivelyCleanUpMenus(anItemTable);
                        
                        // Clear the references held by this screen menu
                        aField = findDeclaredField(aScreenThing.getClass(),"fSwingBar");
                        setValueForInstanceField(null,aScreenThing,aField);

                        aField = findDeclaredField(aScreenThing.getClass(),"fChild");
                        setValueForInstanceField(null,aScreenThing,aField);

                        aField = findDeclaredField(aScreenThing.getClass(),"fInvoker");
                        setValueForInstanceField(null,aScreenThing,aField);

                        aField = findDeclaredField(aScreenThing.getClass(),"parent");
                        setValueForInstanceField(null,aScreenThing,aField);
                        
                        aField = findDeclaredField(aScreenThing.getClass(),"items");
                        Vector v = (Vector)aField.get(aScreenThing);

                        if (v != null) {
                            v.clear();
                        }
                } 
            }
            
            // The table is emptied only after all of its entries have been walked, so the iterator
            // never sees it change.
            aTable.clear();
        }
    }
    
    
    /**
     * Walks up the superclasses until the field is found; it returns null once it runs past
     * Object, so callers must allow for null.
     */
    private static Field findDeclaredField(Class clazz, String fieldName) throws Exception {

        if (clazz != null) {
            try
            {   
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } 
            catch (Exception e) {
                // Not declared here; try the superclass
                return findDeclaredField(clazz.getSuperclass(), fieldName);
            }
        }
        
        return null;
        
    }
    
    /**
     * A null field means the field was not found anywhere up the hierarchy, and the write is
     * skipped.
     */
    private static void setValueForInstanceField(Object value, Object instance, Field field) throws IllegalAccessException {
        if (field != null) {
            field.set(instance, value);
        }
    }
    
} // End class MacMenuBarCleanup

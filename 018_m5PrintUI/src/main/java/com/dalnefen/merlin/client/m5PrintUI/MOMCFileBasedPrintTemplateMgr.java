package com.dalnefen.merlin.client.m5PrintUI;

import com.dalnefen.app.MOHostContextInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCHostUtilitiesFactory;
import com.dalnefen.merlin.core.MOMCHostUtilitiesInterface;
import com.dalnefen.util.MOLogger;
import com.dalnefen.views.MOInvalidStateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Lists print templates from a per-user and a shared directory and loads them by name, preferring
 * the user's copy when both hold the same name.
 */
public class MOMCFileBasedPrintTemplateMgr implements MOMCPrintTemplateMgrInterface
{
  private static final String APPLICATION_ID = "Merlin";
  private static final String VENDOR_ID = "DalneFen";
  


  public MOMCFileBasedPrintTemplateMgr(MOMCConnectionInterface connection, MOMCDatabaseViewWindowControllerInterface winController)
  {
    _init(connection, winController);
  }
  
  
  /**
   * Returns the union of shared and user template names, without extensions, de-duplicated and
   * sorted by the TreeSet; returns an empty array when neither directory can be listed.
   */
  public String[] getTemplateNames()
  {
    String[] allUserTemplates = getAllUsersTemplateNames();
    String[] curUserTemplates = getThisUsersTemplateNames();
    Set mySet = new TreeSet();
    
    // Avoid returning duplicate template names
    if (allUserTemplates != null)
    {
      mySet.addAll(Arrays.asList(allUserTemplates));
    }
    if (curUserTemplates != null)
    {
      mySet.addAll(Arrays.asList(curUserTemplates));
    }
    String[] vals = new String[mySet.size()];
    vals = (String[]) mySet.toArray(vals);
    return vals;
  }


  /**
   * Returns null when the name is null, no file matches, or loading fails; a load failure is only
   * printed, never thrown.
   */
  public String getDescriptionForTemplate(String templateName)
  {
    String result = null;
    MOMCPrintTemplate template = null;
    try
    {
      template = getTemplateByName(templateName);
    }
    catch (MOMCPrintingException ex)
    {
      ex.printStackTrace();
    }
    if (template != null)
    {
      result = template.getDescription();
    }
    return result;
  }


  /**
   * Loads the template named by the options and binds those options to it. Every checked failure,
   * including a missing file, is rethrown as MOMCPrintingException carrying only the message.
   */
  public MOMCPrintTemplate getTemplate(MOMCPrintOptionsInterface options) throws MOMCPrintingException
  {
    MOMCPrintTemplate result = null;
    boolean isM4 = false;
    try
    {
      // A null path from getTemplatePath means no template file matches the name.
      File template = getTemplatePath(options.getTemplateName());
      if (template == null)
      {
        throw new MOMCPrintingException("No print template named " + options.getTemplateName());
      }
      InputStream tempStream = null;
      FileInputStream fileStream = new FileInputStream(template);
      tempStream = new MOMCTemplateInputStream(fileStream);
      result = new MOMCPrintTemplate(connection(), windowController(), options);
      result.loadTemplate(tempStream);
      // The streams are closed only on success; when loadTemplate throws, both stay open until
      // collected.
      tempStream.close();
      fileStream.close();
      
      return result;
    }
    catch (MOMCPrintingException ex)
    {
      throw new MOMCPrintingException(ex.getMessage());
    }
    catch (MOInvalidStateException ex)
    {
      throw new MOMCPrintingException(ex.getMessage());
    }
    catch (FileNotFoundException ex)
    {
      throw new MOMCPrintingException(ex.getMessage());
    }
    catch (IOException ex)
    {
      throw new MOMCPrintingException(ex.getMessage());
    }
  }
  
  
  /**
   * Returns null for a null name instead of throwing.
   */
  protected MOMCPrintTemplate getTemplateByName(String name) throws MOMCPrintingException
  {
    MOMCPrintTemplate result = null;
    if (name != null)
    {
      boolean isM4 = false;
      try
      {
        File template = getTemplatePath(name);
        if (template == null)
        {
          return null;
        }
        InputStream tempStream = null;
        FileInputStream fileStream = new FileInputStream(template);
        tempStream = new MOMCTemplateInputStream(fileStream);
        // No print options are passed here; the template is only loaded to read its contents.
        result = new MOMCPrintTemplate(connection(), windowController(), null);
        result.loadTemplate(tempStream);
        tempStream.close();
        fileStream.close();
      }
      catch (MOMCPrintingException ex)
      {
        throw new MOMCPrintingException(ex.getMessage());
      }
      catch (FileNotFoundException ex)
      {
        throw new MOMCPrintingException(ex.getMessage());
      }
      catch (IOException ex)
      {
        throw new MOMCPrintingException(ex.getMessage());
      }
    }
    return result;
  }
  

  /**
   * <p>
   * Used for debugging.
   * </p>
   */
  private void dumpConvertedTemplate(File template)
  {
    try
    {
      FileInputStream ios = new FileInputStream(template);
      MOMCTemplateInputStream tempStream = 
        new MOMCTemplateInputStream(ios);
      FileOutputStream outstream = 
        new FileOutputStream("/Users/someuser/dumped_template.xml");
      boolean done = false;
      while (!done)
      {
        int count = 0;
        byte[] buffer = new byte[1024];
        try
        {
          count = tempStream.read(buffer);
        }
        catch (IOException io)
        {
          done = true;
        }
        if (count < 0)
          done = true;
        if (count > 0)
          outstream.write(buffer, 0, count);
      }
      outstream.close();
      ios.close();
    }
    catch (IOException io)
    {
      io.printStackTrace();
    }
  }
  

  /** 
   * <p>
   * Returns the File handle for the specific template file OR null if no template found.
   * </p><p>
   * Note that the method name is slightly misleading. This method searches all possible "template"
   * directories for the given template name.  In the event of a name collision (which is possible)
   * then the user-specific template is returned preferentially.
   * </p>
   */
  public File getTemplatePath(String name)
  {
    File template = null;
    File templateDir = getUserTemplateDirectory();
    String fileName = name;
    
    // 1.) Check user's private 'template' directory with the known extension
    //     of an M5 template file.
    if (templateDir.exists())
    {
      fileName += ".m5t";
      template = new File(templateDir, fileName);
      if (!template.exists()) 
      { 
        template = null;
      }
      // 2.) Now check the user's private 'template' directory for the extension
      //     of an M4 template file.
      if (template == null)
      {
        fileName = name;
        fileName += ".m4t";
        template = new File(templateDir, fileName);
        if (!template.exists()) 
        { 
          template = null;
        }
      }
    }
    // 3.) Check the application's shared 'template' directory for all users on this machine. 
    if (template == null)
    {
      templateDir = getTemplateDirectory();
      if (templateDir.exists())
      {
        fileName = name;
        fileName += ".m5t";
        template = new File(templateDir, fileName);
        if (!template.exists())
        {
          template = null;
        }
        // 4.) Check the application's shared 'template' directory for all users on this
        //     machine. Finally check the directory for the extension of an M4 template 
        //     file.
        if (template == null)
        {
          fileName = name;
          fileName += ".m4t";
          template = new File(templateDir, fileName);
          if (!template.exists()) 
          { 
            template = null;
          }
        }
      }
    }
    
    return template;
  }


  /**
   * <p>Returns true if name contains a valid M5 or M4 print template extension (case-insensitive)
   * and does not start with a period - which would indicate some sort of hidden file - and thus
   * should be filtered out.
   */
  protected boolean isValidPrintTemplate(File dir, String name)
  {
    boolean retVal = false;
    String upperName = name.toUpperCase();
    if (!name.startsWith(".") && (upperName.endsWith("M5T") || upperName.endsWith("M4T")))
    {
      retVal = true;
    }

    if (retVal)
    {
      logger().info("Accepted, " + name + ", as a print template file.");
    }
    else
    {
      logger().warning("Rejected, " + name + ", as a print template file.");
    }
    return retVal;
  }
  
  protected Logger logger()
  {
    // Use the Logger shared by MOLogger.
    return MOLogger.sharedLogger();
  }
  


  private MOUIRealm uiRealm() { return _uiRealm; }
  private MOMCDatabaseViewWindowControllerInterface windowController() { return _winController; }
  private MOMCConnectionInterface connection() { return _connection; }
  private MOHostContextInterface hostContext()
  {
    return uiRealm().hostContext();
  }
  

  private String getApplicationId() { return APPLICATION_ID; }
  private String getVendorId() { return VENDOR_ID; }


  private String[] getAllUsersTemplateNames()
  {
    File templateDir = getTemplateDirectory();
    logger().info("Looking for system-wide print templates in: " + templateDir);
    
    FilenameFilter filter = new FilenameFilter()
      {
        public boolean accept(File dir, String name)
        {
          return isValidPrintTemplate(dir, name);
        }
      };

    // File.list returns null when the directory is missing or unreadable; callers treat null as
    // "no templates".
    String[] files = templateDir.list(filter);
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        // Chop off the extension
        files[i] = files[i].substring(0, files[i].lastIndexOf('.'));
      }
    }
    return files;
  }


  private String[] getThisUsersTemplateNames()
  {
    File templateDir = getUserTemplateDirectory();
    logger().info("Looking for user-specific print templates in: " + templateDir);
    
    FilenameFilter filter = new FilenameFilter()
      {
        public boolean accept(File dir, String name)
        {
          return isValidPrintTemplate(dir, name);
        }
      };

    String[] files = templateDir.list(filter);
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        // Chop off the extension
        files[i] = files[i].substring(0, files[i].lastIndexOf('.'));
      }
    }

    return files;
  }


  /**
   * Returns null when the host utilities report no per-user support directory.
   */
  private File getUserTemplateDirectory()
  {
    File directory = null;
    String userHome = null;

    hostContext().osName();
    
    // Get whatever top-level directory is appropriate depending on the operating system
    // the app happens to be running on.
    MOMCHostUtilitiesInterface utils = MOMCHostUtilitiesFactory.getHostUtilities();
    File appSupportDir = utils.getApplicationSupportDirectoryForThisUser();
    directory = getTemplateDirectoryFromRoot(appSupportDir);
    return directory;
  }
  
  
  private File getTemplateDirectory()
  {
    File directory = null;
    String userHome = null;

    hostContext().osName();
    
    // Get whatever top-level directory is appropriate depending on the operating system
    // the app happens to be running on.  
    MOMCHostUtilitiesInterface utils = MOMCHostUtilitiesFactory.getHostUtilities();
    File appSupportDir = utils.getApplicationSupportDirectoryForAllUsers();
    directory = getTemplateDirectoryFromRoot(appSupportDir);
    return directory;
  }


  /**
   * Example: a root of /Library/Application Support gives /Library/Application
   * Support/DalneFen/Merlin/Printing/. Returns null for a null root.
   */
  private File getTemplateDirectoryFromRoot(File appSupportDir)
  {
    File directory = null;
    if (appSupportDir != null)
    {
      String applicationId = getApplicationId();
      String vendorId = getVendorId();

      // <vendor>/<application>/Printing/ below the support directory
      String path = vendorId + File.separator +
                    applicationId + File.separator + "Printing" + File.separator;
      directory = new File(appSupportDir, path);
    }
    return directory;
  }
  


  //// Member variables
  private MOMCConnectionInterface _connection = null;
  private MOUIRealm _uiRealm = null;
  private MOMCDatabaseViewWindowControllerInterface _winController;

  
  /**
   * winController must be non-null, because the UI realm is taken from it.
   */
  private void _init(MOMCConnectionInterface connection, MOMCDatabaseViewWindowControllerInterface winController)
  {
    _connection = connection;
    _uiRealm = winController.uiRealm();
    _winController = winController;
  }
  
  
}

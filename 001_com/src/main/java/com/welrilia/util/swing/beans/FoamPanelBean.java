/*
 * Panel bean that shows a dialog loaded from a classpath resource named by a FoamProjectPath. A
 * one-cell GridLayout makes the loaded panel fill the bean, and setPath swaps the content whenever
 * the path changes. configure tells the bean encoder to recreate the bean through its path-taking
 * constructor.
 */
package com.welrilia.util.swing.beans;

import com.welrilia.dlgedit.loader.DialogResource;

import java.awt.GridLayout;
import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;

import javax.swing.JPanel;

public class FoamPanelBean extends javax.swing.JPanel {

  private FoamProjectPath projectPath;
  private JPanel panel;

  public FoamPanelBean(){
    super();
    setLayout(new GridLayout(1,1));
    projectPath = new FoamProjectPath();
    // Each constructor loads the resource its path names at once; the no-arg one a default resource.
    projectPath.setPath("/com/welrilia/dlgedit/editor/anchorEditors/Centering.gui_xml");
    setPath(projectPath);
  }

  public FoamPanelBean(String path){
    super();
    setLayout(new GridLayout(1,1));
    projectPath = new FoamProjectPath();
    projectPath.setPath(path);
    setPath(projectPath);
  }

  public FoamPanelBean(FoamProjectPath projectPath){
    super();
    setLayout(new GridLayout(1,1));
    this.projectPath = projectPath;
    setPath(projectPath);
  }

  public FoamProjectPath getPath(){
    return this.projectPath;
  }

  public String getPathString(){
    return this.projectPath.getPath();
  }

  /**
   * The property change fires before the resource is loaded, so listeners run while the old
   * content is still shown. The path goes to Class.getResourceAsStream, so a leading slash means
   * the classpath root.
   */
  public void setPath(FoamProjectPath path) {
    FoamProjectPath oldPath = this.projectPath;
    this.projectPath = path;
    firePropertyChange("path", oldPath, path);
    // Content loaded by an earlier call is removed before the new content is added.
    if(panel != null){
      remove(panel);
    }
    panel = DialogResource.load(this.getClass().getResourceAsStream(path.getPath()));
    this.add(panel);
    this.revalidate();
  }

  /**
   * With "path" as constructor property, the encoder writes new FoamPanelBean(getPath()), which
   * matches the FoamProjectPath constructor.
   */
  public static void configure(java.beans.Encoder encoder) throws Throwable{
    encoder.setPersistenceDelegate(
      foamPanelBeanClass == null ? foamPanelBeanClass = classForName("com.welrilia.util.swing.beans.FoamPanelBean") : foamPanelBeanClass,
      new DefaultPersistenceDelegate(
        new String []{"path"}
      )
    );
  }

  static Class foamPanelBeanClass;

  static Class classForName(String className) throws Throwable{
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
    }
  }

}

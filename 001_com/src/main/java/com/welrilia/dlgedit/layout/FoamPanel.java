/*
 * Swing panel whose minimum and preferred size come from the laid-out bounds of chosen child
 * components. For each axis it stores a list of components and either a fixed offset or a
 * guideline property name; each setter clears the other kind of margin and recomputes at once. The
 * size is the farthest right or bottom edge among the listed components plus the margin, and
 * getPreferredSize returns the minimum size. configure registers a persistence delegate that
 * replays those setters when the panel is encoded.
 */
package com.welrilia.dlgedit.layout;

import com.welrilia.dlgedit.layout.guidelines.Guidelines;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Statement;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public class FoamPanel extends javax.swing.JPanel {
  private List widthBeans;
  private int widthOffset;
  private String widthProperty;
  private List heightBeans;
  private int heightOffset;
  private String heightProperty;
  private java.awt.Dimension minimumSize;

  public FoamPanel(LayoutManager p1,boolean p2){
    super(p1,p2);
  }
  public FoamPanel(LayoutManager p1){
    super(p1);
  }
  public FoamPanel(boolean p1){
    super(p1);
  }
  public FoamPanel(){
    super();
  }


  /**
   * Layouts asking for the preferred size get the minimum size that calcSize computed.
   */
  public Dimension getPreferredSize(){
    return getMinimumSize();
  }


  /**
   * Fixed-offset form: the offset is added to the farthest right edge; the String forms below take
   * the margin from Guidelines instead.
   */
  public void setMinimumWidthInfo(List list, int offset){
    this.widthBeans = list;
    this.widthOffset = offset;
    this.widthProperty = null;
    calcSize();
  }

  public void setMinimumHeightInfo(List list, int offset){
    this.heightBeans = list;
    this.heightOffset = offset;
    this.heightProperty = null;
    calcSize();
  }

  public void setMinimumWidthInfo(List list, String property){
    this.widthBeans = list;
    this.widthOffset = 0;
    this.widthProperty = property;
    calcSize();
  }

  public void setMinimumHeightInfo(List list, String property){
    this.heightBeans = list;
    this.heightOffset = 0;
    this.heightProperty = property;
    calcSize();
  }

  /**
   * Starts from the current minimum size so an axis with no bean list keeps its value. The layout
   * runs at most once per call, before any bounds are read, so child bounds are current. Example:
   * width beans at x=10 width 50 and x=70 width 20 give a right edge of 90; with offset 8 the
   * minimum width becomes 98.
   */
  private void calcSize(){
    Dimension size = getMinimumSize();
    boolean calced = false;
    if(this.widthBeans != null && this.widthBeans.size() > 0){
      this.getLayout().layoutContainer(this);
      calced = true;
      int x = 0;
      for(Iterator iter = widthBeans.iterator();iter.hasNext();){
        Component c = (Component)iter.next();
        Rectangle rect = c.getBounds();
        if(rect.x+rect.width > x){
          x = rect.x+rect.width;
        }
      }
      if(this.widthProperty != null){
        // Guideline value for the named property, asked for the horizontal axis (true) of this
        // panel; the height branch passes false.
        size.width = x + Guidelines.getGuideline(this.widthProperty,this,true);
      } else {
        size.width = x + this.widthOffset;
      }
    }
    if(this.heightBeans != null && this.heightBeans.size() > 0){
      if(!calced){
        this.getLayout().layoutContainer(this);
      }
      int y = 0;
      for(Iterator iter = this.heightBeans.iterator();iter.hasNext();){
        Component c = (Component)iter.next();
        Rectangle rect = c.getBounds();
        if(rect.y+rect.height > y){
          y = rect.y+rect.height;
        }
      }
      if(this.heightProperty != null){
        size.height = y + Guidelines.getGuideline(this.heightProperty,this,false);
      } else {
        size.height = y + this.heightOffset;
      }
    }
    this.setMinimumSize(size);
    this.setPreferredSize(size);
  }

  /**
   * The default delegate rebuilds the panel with its no-argument constructor; initialize then adds
   * setMinimumWidthInfo and setMinimumHeightInfo statements for non-empty lists, picking the
   * String or Integer overload by whether a property name is set.
   */
  public static void configure(java.beans.Encoder encoder){
    encoder.setPersistenceDelegate(
      foamPanelClass == null ? foamPanelClass = classForName("com.welrilia.dlgedit.layout.FoamPanel") : foamPanelClass,
      new DefaultPersistenceDelegate(){
        protected void initialize(Class cl, Object oldInstance, Object newInstance, Encoder enc){
          super.initialize(cl, oldInstance, newInstance, enc);
          FoamPanel panel = (FoamPanel)oldInstance;
          List list = panel.getWidthBeans();
          if(list != null && list.size() > 0){
            Object[] arguments;
            if(panel.widthProperty != null){
              arguments = new Object[]{list,panel.getWidthProperty()};
            } else {
              arguments = new Object[]{list,new Integer(panel.getWidthOffset())};
            }
            enc.writeStatement(new Statement(panel,"setMinimumWidthInfo",arguments));
          }
          list = panel.getHeightBeans();
          if(list != null && list.size() > 0){
            Object[] arguments;
            if(panel.heightProperty != null){
              arguments = new Object[]{list,panel.getHeightProperty()};
            } else {
              arguments = new Object[]{list,new Integer(panel.getHeightOffset())};
            }
            enc.writeStatement(new Statement(panel,"setMinimumHeightInfo",arguments));
          }
          // Unless java.version starts with this prefix, the computed minimum and preferred sizes
          // are written out after the setter statements.
          if(!System.getProperty("java.version").startsWith("Java 1.4")){
            // Persist the computed sizes as well
            Object[] arguments = new Object[]{panel.getMinimumSize()};
            enc.writeStatement(new Statement(panel,"setMinimumSize",arguments));
            arguments = new Object[]{panel.getPreferredSize()};
            enc.writeStatement(new Statement(panel,"setPreferredSize",arguments));
          }
        }
      }
    );
  }

  public String getHeightProperty() {
    return heightProperty;
  }

  public String getWidthProperty() {
    return widthProperty;
  }

  public List getWidthBeans() {
    return widthBeans;
  }

  public int getWidthOffset() {
    return widthOffset;
  }

  public List getHeightBeans() {
    return heightBeans;
  }

  public int getHeightOffset() {
    return heightOffset;
  }

  /**
   * Filled lazily by configure the first time it runs.
   */
  static Class foamPanelClass;
  static Class classForName(String className){
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
    }
  }
}

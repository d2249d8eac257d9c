/*
 * Adds a subjects editor to the sidebar of a connection document window and turns subject
 * activation into queued subject queries. The constructor sets up the window and registers the
 * controller as a responder. The tree model resources are stored in the document realm so that
 * every controller for one document shares them, while the editor controller and task runner are
 * built the first time they are asked for. Activating a subject queues a task that submits the
 * query and turns any failure into an error notification. Terminating stops the editor, clears the
 * shared resources if this is the last window controller, unregisters the responder and removes
 * the sidebar view.
 */
package com.dalnefen.merlin.client.m5SubjectsUI;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainer;
import com.dalnefen.merlin.client.views.MOMCSidebarController;
import com.dalnefen.merlin.core.MOMCSubjectNodeInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOViewRack;
import com.dalnefen.views.MOViewRackableAdapter;

import java.awt.Container;
import java.awt.Dimension;

public class m5SubjectsUIController
   extends MOMCWindowBasedController
   implements MOResponderInterface, MOMCSubjectsEditorController.SubjectActivator {
   
   /**
    * Cached copy of the instance stored in the document realm under
    * M5SUBJECTS_TREE_MODEL_RESOURCES_PROP.
    */
   private MOMCSubjectsTreeModelResources _treeModelResources;
   private MOMCSubjectsEditorController _sidebarEditorController;
   private Object _nextResponder;
   /**
    * Built by getTaskRunner on first use, so a controller whose subjects are never activated
    * creates no runner.
    */
   private MOTaskRunner _taskRunner;
   /** 
    *  Task queued on the controller's task runner that submits
    *  a subject query for a node.
    */
   private class _PostQueryTask extends MORunnable {
      
      private MOMCSubjectNodeInterface _collectionsNode;
      
      public _PostQueryTask(MOMCSubjectNodeInterface sNode) {
         _collectionsNode = sNode;
      }
      
      
      /** Submit a subject query for the node; failures are posted
       *  as a general error notification.
       */
      public void run() {
         try {
            // Catching Throwable stops a failed query from escaping the task; the message is
            // reported as a notification, with the UI realm passed as both of its first two
            // arguments.
            MOMCSubjectDatabaseView.submitSubjectQueryForDocument(  getWindowController(), _collectionsNode );
          } catch (Throwable t) {
             t.printStackTrace();
             MOUIRealm uiRealm = uiRealm();
             MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, t.getMessage());
          }
       }
    }
    
   
   
   /** Document realm property key under which the shared tree model resources are kept */
   public final static String M5SUBJECTS_TREE_MODEL_RESOURCES_PROP =
      "m5SubjectsTreeModelResources";
   
   
   /** Creates a m5SubjectsUIController for a MOMCConnectionDocWindow. */
   public m5SubjectsUIController(MOMCConnectionDocWindow window) throws Exception {
      
      // The superclass must be set up before _init, because _init uses connectionDocWindow().
      super(window);
      _init();
   }
   
   
   
   /**
    * The lookup has three levels: this controller's field, then the document realm property, then
    * a new instance saved into the realm. The first controller for a document creates the
    * resources and later ones reuse them.
    */
   public MOMCSubjectsTreeModelResources getTreeModelResources() {
      
      if (_treeModelResources != null) return _treeModelResources;
      
      MOMCConnectionDocRealm docRealm =
         MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
      
      // have we already created those resources for this document?
      _treeModelResources = (MOMCSubjectsTreeModelResources)
         docRealm.getProperty(M5SUBJECTS_TREE_MODEL_RESOURCES_PROP);
      
      // No other controller for this document has stored resources yet.
      if (_treeModelResources == null) {
         
         // create resources for this document
         _treeModelResources =
            new MOMCSubjectsTreeModelResources(uiRealm(), connection());
         
         // save where the other controllers for this document can find them
         docRealm.setProperty(
            M5SUBJECTS_TREE_MODEL_RESOURCES_PROP, _treeModelResources);
      }
      return _treeModelResources;
   }
   
   
   /**
    * Built on first call, which also calls createSidebarEditor only once. Passing this as the
    * SubjectActivator lets the editor call activateSubject.
    */
   public MOMCSubjectsEditorController getSidebarSubjectsEditorController() {
      
      if (_sidebarEditorController == null) {
         _sidebarEditorController =
            new MOMCSubjectsEditorController(
               uiRealm(),
               connection(),
               getTreeModelResources(),
               createSidebarEditor(), this);
      }
      return _sidebarEditorController;
   }
   public void activateSubject (MOMCSubjectNodeInterface subject) {
      // The query is queued on the task runner instead of being submitted by the caller.
      getTaskRunner().addTask( new _PostQueryTask(subject) );
   }
 
   public void goToSubjects(Object sender) {
      
      // The view is uncollapsed first, so focus is requested on a component that is showing.
      makeSubjectsVisible();
      getSidebarSubjectsEditorController().getEditorContainer().requestFocus();
   }
   
   
   /** MOResponderInterface */
   public Object nextResponder() {
       return _nextResponder;
   }
   
   public void setNextResponder(Object next) {
      _nextResponder = next;
   }
   
   public void terminate() {
      
      // The editor controller exists only if the editor was created; otherwise nothing is stopped.
      if (_sidebarEditorController != null) _sidebarEditorController.terminate();
      
      // Only the last window controller clears the shared resources, so other windows of the
      // document keep them; a later controller then creates new ones.
      if (isLastRemainingWindowBasedController()) {
         MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm())
            .setProperty(M5SUBJECTS_TREE_MODEL_RESOURCES_PROP, null);
      }
      
      connectionDocWindow().removeResponder(this);
      // Takes this controller's editor back out of the sidebar that configureWindow added it to.
      restoreWindow(connectionDocWindow());
      super.terminate();
   }
   
   
   /** 
    *  Add the subjects editor to the sidebar of this document window.
    */
   protected void configureWindow(MOMCConnectionDocWindow window) {
      
      MOMCSidebarController controller = window.getSidebarController();
      
      MOMCAbstractCollectionsContainer editor = 
         getSidebarSubjectsEditorController().getEditorContainer();
      
      editor.setName("subjectsSidebar");
      // Only height is checked: a preferred size of 300x80 is replaced by 120x120, while 100x200
      // is kept. The minimum size is always 120x120.
      Dimension minPrefSize = new Dimension (120, 120);
      Dimension curPrefSize = editor.getPreferredSize();
      
      if (curPrefSize.height < minPrefSize.height) {
         editor.setPreferredSize(minPrefSize);
      }
      editor.setMinimumSize(minPrefSize);
      
      // The editor is inserted at index 0 of the sidebar views.
      controller.addSidebarView(
         editor, 
         0,
         new MOViewRackableAdapter(editor, 1, true));
   }
   
   /** Create the editor to add to the sidebar.
    *  <br/>Subclasses can replace this and create special editor
    *  component collections.
    */
   protected MOMCAbstractCollectionsContainer createSidebarEditor() {
      // Called once, from getSidebarSubjectsEditorController.
      return new MOMCSubjectsContainer(uiRealm());
   }
   
   protected MOTaskRunner getTaskRunner() {
      
      if (_taskRunner == null) {
         _taskRunner =
            new MOTaskRunner(
               "Subjects Controller: " + toString());
      }
      return _taskRunner;
   }
   
   
   protected void makeSubjectsVisible() {
      
      MOMCAbstractCollectionsContainer view =
         getSidebarSubjectsEditorController().getEditorContainer();
      
      Container parent = view.getParent();
      // This only has an effect when the editor sits directly in a MOViewRack; a null or other
      // parent leaves it as it is.
      if (MOViewRack.class.isInstance(parent)) {
         MOViewRack viewRack = (MOViewRack)parent;
         
         if (viewRack.isCollapsed(view)) {
            
            viewRack.uncollapse(view, MOViewRack.COLLAPSE_FORWARD);
         }
      }
   }
   
   
   protected void restoreWindow(MOMCConnectionDocWindow window) {
      
      MOMCSidebarController controller = window.getSidebarController();
      
      MOMCAbstractCollectionsContainer sidebarView =
         getSidebarSubjectsEditorController().getEditorContainer();
	  
	  controller.removeSidebarView(sidebarView);
	  
   }
   
   
   /**
    * Runs during construction, so an override of configureWindow runs before the subclass
    * constructor's own code.
    */
   private void _init() {
      
      configureWindow(connectionDocWindow());
      connectionDocWindow().addResponder(this);
   }


}

/*
 * Exercises the projects plugin through its controller, the sidebar editor tree and the window's
 * Projects menu. Results are checked in the archive's collections.properties file, where each node
 * has its name, parent and member list. A project is found by a recursive search of the sidebar
 * tree model and opened by selecting its node and calling the editor's open action; the window's
 * database view then becomes a project view. Menu commands go through click(), which opens the
 * menu first so its items are validated. The file changes asynchronously, so each check rereads it
 * while polling.
 */
package com.dalnefen.merlin.client.projectsui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTree;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.KeyboardFocusManager;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P028: open a project, add and remove its records, which projects hold a record, new and deleted projects. */
class ProjectsUITest {
	private static MOMCProjectsController _controller;
	private static MOMCProjectsEditorController _editor;
	private static MOMCDatabaseViewWindowControllerInterface _wc;

	@BeforeAll
	static void start() throws Exception {
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(doc, MOMCProjectsUIPlugin.class, MOMCProjectsController.class);
		// The sidebar editor controller is fetched on the event dispatch thread and kept for all
		// tests.
		_editor = ProgramHarness.onEdt(() -> _controller.getSidebarProjectsEditorController());
		_wc = _controller.getWindowController();
	}

	@Test
	void aSharedProjectOpensAndTakesAndGivesUpRecords() throws Exception {
		PluginTestSupport.select(_wc, 3);
		// Record 3 is kept as the record to add to the project and later remove from it.
		MOMCRecordInterface lighthouse = _wc.getSelectedRecordInfo().record();
		ProgramHarness.onEdt(() -> { _controller.goToPublicProjects(null); return null; });
		openProject("Storm coverage");
		MOMCProjectDatabaseView view = ProgramHarness.waitFor(() -> _wc.getDatabaseView() instanceof MOMCProjectDatabaseView
			? (MOMCProjectDatabaseView) _wc.getDatabaseView() : null);
		// The opened "Storm coverage" project is expected to show three records; the test polls
		// until the view's record set has that size.
		assertEquals(3, (int) ProgramHarness.waitFor(() -> view.getRecordSet().size() == 3 ? 3 : null));
		MOMCProjectNodeInterface project = _controller.getActiveProject();

		// Adding record 3 should append it to node 5's member list, turning "5,1,6" into
		// "5,1,6,3".
		ProgramHarness.onEdt(() -> { _controller.importRecordsFollowing(project, Collections.singleton(lighthouse), null); return null; });
		assertTrue(ProgramHarness.waitFor(() -> collections().contains("node.5.members=5,1,6,3")));
		MOMCProjectNodeInterface[] holding = _controller.projectsRootNode().getProjectsStoringRecord(lighthouse);
		// The failure message shows which projects were found and the record's identifier.
		assertTrue(Arrays.stream(holding).anyMatch(p -> "Storm coverage".equals(p.getName())), Arrays.toString(holding) + " " + lighthouse.identifier());

		ProgramHarness.onEdt(() -> { _controller.deleteRecordsFromProject(project, view.getRecordSet(), Collections.singleton(lighthouse), null); return null; });
		// The Remove button confirms the removal dialog that deleteRecordsFromProject opens.
		PluginTestSupport.clickButton("Remove");
		// The trailing "\n" ensures the list ends at 6, so a list that still continues with 3 does
		// not match.
		assertTrue(ProgramHarness.waitFor(() -> collections().contains("node.5.members=5,1,6\n")));
		// After the removal, no project holds record 3 any more.
		assertEquals(0, _controller.projectsRootNode().getProjectsStoringRecord(lighthouse).length);
	}

	@Test
	void compareProjectContentsComparesTheShownProjectsRecords() throws Exception {
		ProgramHarness.onEdt(() -> { _controller.goToPublicProjects(null); return null; });
		openProject("Storm coverage");
		ProgramHarness.waitFor(() -> _wc.getDatabaseView() instanceof MOMCProjectDatabaseView);
		// the project's contextual menu in the sidebar: Compare Project Contents
		ProgramHarness.onEdt(() -> {
			// Scans the project's sidebar contextual menu for the Compare Project Contents item
			// and clicks it, which compares the open project's records.
			for (java.awt.Component item : ((MOMCProjectsEditorTree) _editor.getEditorTree()).getContextualMenuKit().getContextualMenu().getComponents()) {
				if (item instanceof javax.swing.JMenuItem && MOMCProjectsEditorController.COMPARE_PROJECT_CONTENTS_TEXT.equals(((javax.swing.JMenuItem) item).getText())) {
					((javax.swing.JMenuItem) item).doClick();
				}
			}
			return null;
		});
		com.dalnefen.merlin.client.compareui.MOMCCompareWindow window = ProgramHarness.window(com.dalnefen.merlin.client.compareui.MOMCCompareWindow.class);
		// The title must end with a count of 3, matching the three records of the open project.
		assertTrue(window.getTitle().endsWith("Comparing 3 items"), window.getTitle());
		// The compare window is closed before the next test runs.
		ProgramHarness.onEdt(() -> { window.dispose(); return null; });
	}

	@Test
	void deletingTheDisplayedProjectTakesTheWindowBackToBrowsing() throws Exception {
		// The new project is created among the private projects while no tree node is selected.
		ProgramHarness.onEdt(() -> { _controller.goToPrivateProjects(null); _editor.getEditorTree().clearSelection(); _editor.newProject(null); return null; });
		// A new project first appears in the file under the name "untitled project".
		assertTrue(ProgramHarness.waitFor(() -> collections().contains("name=untitled project")));
		// Ending the edit keeps the default name, so the project can be found and opened by it.
		ProgramHarness.onEdt(() -> { _editor.getEditorTree().stopEditing(); return null; });
		openProject("untitled project");
		ProgramHarness.waitFor(() -> _wc.getDatabaseView() instanceof MOMCProjectDatabaseView
			&& "untitled project".equals(_controller.getActiveProject().getName()));
		// The opened project is still the one selected in the tree, so it is the one deleted;
		// Delete confirms the dialog.
		ProgramHarness.onEdt(() -> { _editor.deleteProject(null); return null; });
		PluginTestSupport.clickButton("Delete");
		assertTrue(ProgramHarness.waitFor(() -> !collections().contains("name=untitled project")));
		// Once the project is gone, the window must leave the project view.
		assertTrue(ProgramHarness.waitFor(() -> !(_wc.getDatabaseView() instanceof MOMCProjectDatabaseView)));
	}

	@Test
	void aNewProjectSharedFromTheMenuWhileItsNameIsTypedIsSharedAndMadePrivateAgain() throws Exception {
		PluginTestSupport.front(_wc);
		MOMCAbstractCollectionsTree tree = _editor.getEditorTree();
		click("Projects", "Show My Projects");
		click("Projects", "New Project");
		// After New Project, the name editor takes the focus. The test polls until a text field
		// owns the focus while the tree is editing, and takes that field.
		JTextField name = ProgramHarness.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JTextField
			&& tree.isEditing() ? (JTextField) KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() : null);
		ProgramHarness.onEdt(() -> { name.setText("Ferry"); return null; });
		// opening the menu takes the focus for a while, which ends the name's editing
		click("Projects", "Share Project");
		// Polls until the Ferry node's parent in the file is node 2.
		ProgramHarness.waitFor(() -> "2".equals(parentOf("Ferry")));
		click("Projects", "Show Shared Projects");
		// The project is looked up again in the tree once Show Shared Projects is active.
		Object node = ProgramHarness.waitFor(() -> find(tree.getModel(), tree.getModel().getRoot(), "Ferry"));

		ProgramHarness.onEdt(() -> {
			// The Ferry node is selected and the tree takes the focus, so Make Project Private
			// acts on this project.
			tree.setSelectionPath(new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot((TreeNode) node)));
			tree.requestFocusInWindow();
			return null;
		});
		click("Projects", "Make Project Private");
		// Making the project private moves it under a parent other than node 2.
		ProgramHarness.waitFor(() -> parentOf("Ferry") != null && !"2".equals(parentOf("Ferry")));
	}

	/** Opens the menu of the window's menu bar as a user does (which validates its items), lets it go and clicks the item. */
	private static void click(String menuName, String itemName) throws Exception {
		JMenu menu = (JMenu) PluginTestSupport.menuItemAt(_wc.getConnectionDocWindow().getJMenuBar(), menuName);
		ProgramHarness.onEdt(() -> { menu.doClick(); return null; });
		// Waits for the popup to be shown and for any tree editing to end; then clearing the
		// selected path closes the menu again.
		ProgramHarness.waitFor(() -> menu.isPopupMenuVisible() && !_editor.getEditorTree().isEditing());
		ProgramHarness.onEdt(() -> { MenuSelectionManager.defaultManager().clearSelectedPath(); return null; });
		// Waits for some component to own the focus again, so the item's action does not run while
		// the focus is still moving.
		ProgramHarness.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != null);
		JMenuItem item = PluginTestSupport.menuItemAt(menu, itemName);
		// Asserting that the item is enabled makes a disabled command fail the test instead of
		// silently doing nothing.
		ProgramHarness.onEdt(() -> { assertTrue(item.isEnabled(), itemName + " is disabled"); item.doClick(); return null; });
	}

	/** The number of the parent of the collections node with the name, in collections.properties, or null. */
	private static String parentOf(String name) throws Exception {
		// Loads the file as properties. For a key such as node.7.name whose value is the name, it
		// returns the value of node.7.parent.
		java.util.Properties nodes = new java.util.Properties();
		nodes.load(new java.io.StringReader(collections()));
		for (String key : nodes.stringPropertyNames()) {
			if (key.endsWith(".name") && name.equals(nodes.getProperty(key))) {
				return nodes.getProperty(key.replace(".name", ".parent"));
			}
		}
		return null;
	}

	/** Selects the project in the sidebar tree and opens it (double-click). */
	private static void openProject(String name) throws Exception {
		MOMCAbstractCollectionsTree tree = _editor.getEditorTree();
		Object node = ProgramHarness.waitFor(() -> find(tree.getModel(), tree.getModel().getRoot(), name));
		ProgramHarness.onEdt(() -> {
			tree.setSelectionPath(new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot((TreeNode) node)));
			_editor.openProject(null);
			return null;
		});
	}

	/**
	 * Depth-first search below parent that compares each child's toString with the name and
	 * returns the first match in preorder. The parent itself is never compared, and null means no
	 * match.
	 */
	private static Object find(TreeModel model, Object parent, String name) {
		for (int i = 0; i < model.getChildCount(parent); i++) {
			Object child = model.getChild(parent, i);
			Object hit = name.equals(child.toString()) ? child : find(model, child, name);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/**
	 * Reads collections.properties as UTF-8 on each call, so every poll sees the file as it is
	 * now.
	 */
	private static String collections() throws Exception {
		return new String(Files.readAllBytes(ProgramHarness.archive().resolve("collections.properties")), "UTF-8");
	}
}

/*
 * Drives the saved-search plugin of one connected document through its UI, with the program
 * started once as admin and the plugin's controller for that document shared by all tests. Helpers
 * put a tree model into the sidebar and select a named node, search trees recursively by display
 * text, and collect the record ids a window shows once every row is fetched. Each test acts on the
 * event thread through the harness and polls with waitFor until the asynchronous result appears.
 * It then checks the window, the archive's collections.properties file or the user preferences.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindowController;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCQueryDatabaseView;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTreeModel;
import com.dalnefen.merlin.core.MOMCQueryInterface;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P020: saved and shared searches, recent searches, their administration and the login search. */
class SavedSearchUITest {
	/**
	 * Set once in start and shared by every test, so the selection, shown records and saved nodes
	 * left by one test are what the next test starts from.
	 */
	private static MOMCConnectionDocRealm _doc;
	private static m5SavedSearchUIController _controller;

	@BeforeAll
	static void start() throws Exception {
		// Logs in as admin; the controller is then looked up for this document by plugin and
		// controller class.
		_doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(_doc, m5SavedSearchUIPlugin.class, m5SavedSearchUIController.class);
	}

	/** Shows the tree model in the sidebar and selects its node with the name, as clicking it does. */
	private static MOMCAbstractCollectionsNode selectInSidebar(MOMCAbstractCollectionsTreeModel model, String name) throws Exception {
		MOMCQueriesEditorController sidebar = _controller.getSidebarQueriesEditorController();
		// Retried by waitFor until it returns non-null, because the tree may still be loading; a
		// node counts only once its collections node is loaded, and the model is set again on each
		// round.
		return ProgramHarness.waitFor(() -> {
			sidebar.setCurrentTreeModel(model);
			MOMCAbstractCollectionsNode node = find((TreeNode) model.getRoot(), name);
			if (node != null && node.getCollectionsNode() != null) {
				// The sidebar's actions, called later with a null event, act on this selection.
				sidebar.getEditorTree().setSelectionPath(new TreePath(model.getPathToRoot(node)));
				return node;
			}
			return null;
		});
	}

	/**
	 * Depth-first pre-order search comparing toString with name. It returns the first match, or
	 * null when none matches, and it still descends into nodes of other types.
	 */
	private static MOMCAbstractCollectionsNode find(TreeNode node, String name) {
		if (node instanceof MOMCAbstractCollectionsNode && node.toString().equals(name)) {
			return (MOMCAbstractCollectionsNode) node;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			MOMCAbstractCollectionsNode found = find(node.getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Set<Long> shownIds(MOMCDatabaseViewWindowControllerInterface wc) throws Exception {
		// One row without fetched info makes the round return null so waitFor retries. The result
		// is a set of identifiers, so order and duplicates are dropped.
		return ProgramHarness.waitFor(() -> {
			Set<Long> ids = new HashSet<>();
			for (int i = 0; i < wc.recordSet().size(); i++) {
				if (wc.fetchedRecordCache().infoForIndex(i) == null) {
					return null;
				}
				ids.add(wc.fetchedRecordCache().infoForIndex(i).record().identifier());
			}
			return ids;
		});
	}

	private static void browseAll(MOMCDatabaseViewWindowControllerInterface wc) throws Exception {
		// The cast needs the window controller to be a connection-document window controller; a
		// null event is passed as no UI event triggers the browse.
		ProgramHarness.onEdt(() -> { ((MOMCConnectionDocWindowController) wc).browseDatabase(null); return null; });
	}

	@Test
	void aSharedSearchRunsFromTheSidebarAndAgainFromTheRecentSearchesMenu() throws Exception {
		MOMCDatabaseViewWindowControllerInterface wc = _controller.getWindowController();
		MOMCQueriesEditorController sidebar = _controller.getSidebarQueriesEditorController();
		// P020-1: Shared Searches > Harbour photos (the photos mentioning the harbour)
		selectInSidebar(sidebar.getSharedQueriesTreeModel(), "Harbour photos");
		ProgramHarness.onEdt(() -> { sidebar.activateSavedQuery(null); return null; });
		// Fewer than five records tells the search's results apart from a full browse, which shows
		// more than five.
		ProgramHarness.waitFor(() -> wc.recordSet().size() > 0 && wc.recordSet().size() < 5);
		Set<Long> found = shownIds(wc);
		// Records 1 and 6 must be in the result and 4 and 5 must not; the found set is the failure
		// message.
		assertTrue(found.contains(1L) && found.contains(6L) && !found.contains(4L) && !found.contains(5L), found.toString());
		// P020-2: Search > Recent Searches lists it and runs it again
		browseAll(wc);
		// More than five records shows the browse has replaced the search results before the
		// recent search is run.
		ProgramHarness.waitFor(() -> wc.recordSet().size() > 5);
		// The recent-searches menu fills asynchronously; its first item is taken as the search
		// just run.
		JMenuItem recent = ProgramHarness.waitFor(() -> {
			JMenu menu = _controller.getRecentMenuManager().getMenuUpdater().getMenu();
			return menu.getItemCount() > 0 ? menu.getItem(0) : null;
		});
		ProgramHarness.onEdt(() -> { _controller.activateRecentQueryFromMenu(recent); return null; });
		ProgramHarness.waitFor(() -> wc.recordSet().size() < 5);
		// Run again from the menu, the search must show exactly the ids of the first run.
		assertEquals(found, shownIds(wc));
		browseAll(wc);
	}

	@Test
	void aRecentSearchIsSavedAsAPrivateSearchAndSetAsTheLoginSearch() throws Exception {
		MOMCQueriesEditorController sidebar = _controller.getSidebarQueriesEditorController();
		// An ID query for records 2 and 3; submitting it makes it a recent query.
		MOMCQueryInterface recent = _controller.connection().queryManager().createSearchIDQuery(new HashSet<>(java.util.Arrays.asList(2L, 3L)));
		ProgramHarness.onEdt(() -> { MOMCQueryDatabaseView.submitQueryForDocument(_controller.getWindowController(), false, recent); return null; });
		ProgramHarness.waitFor(() -> !_controller.connection().queryManager().recentQueries().isEmpty());
		browseAll(_controller.getWindowController());
		// P020-3: the + button of the private searches asks which recent search to save
		MOMCAbstractCollectionsTreeModel privateSearches = sidebar.getPrivateQueriesTreeModel();
		ProgramHarness.onEdt(() -> { sidebar.setCurrentTreeModel(privateSearches); return null; });
		// Posted with invokeLater rather than onEdt, so the test thread goes on to wait for the
		// selector dialog this call brings up.
		SwingUtilities.invokeLater(() -> sidebar.addNewUntitledCollectionsNode(
			(com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsGroupNode) privateSearches.getRoot()));
		MOMCRecentQuerySelectorDialogController selector = sidebar.getRecentQuerySelector();
		ProgramHarness.waitFor(() -> selector.getSelectorDialog().isShowing());
		ProgramHarness.onEdt(() -> {
			// The first recent query is set in the selector panel and then completed as the
			// selection, as a user picking it would do.
			MOMCQueryInterface first = (MOMCQueryInterface) _controller.connection().queryManager().recentQueries().get(0);
			selector.getSelectorPanelController().setSelectedQuery(first);
			selector.selectionCompletedWithQuery(first);
			return null;
		});
		MOMCAbstractCollectionsNode saved = selectInSidebar(privateSearches, "untitled Query");
		assertTrue(Files.readString(ProgramHarness.archive().resolve("collections.properties")).contains("name=untitled Query"));
		// P020-5: Set As Login Search stores the node id the document opens at login; clearing removes it
		long id = saved.getCollectionsNode().getIdentifier();
		// setLoginQueryID acts on the sidebar selection, which selectInSidebar left on the saved
		// node.
		ProgramHarness.onEdt(() -> { sidebar.setLoginQueryID(null); return null; });
		assertEquals(id, sidebar.getLoginQueryCollectionsNodeID());
		// The id is also stored in the user preferences under connectionDocRealm and loginQueryID.
		// The default of 0 makes a missing key fail the check.
		assertEquals(id, _controller.uiRealm().preferencesManager().userPreferences().node("connectionDocRealm").getLong("loginQueryID", 0));
		ProgramHarness.onEdt(() -> { sidebar.clearLoginQuery(null); return null; });
		// Clearing sets the stored node id back to 0.
		assertEquals(0L, sidebar.getLoginQueryCollectionsNodeID());
	}

	/** A new folder that the archive refuses (its folder deleted meanwhile from another connection) leaves no untitled folder behind. */
	@Test
	void aNewFolderTheArchiveRefusesLeavesNoUntitledFolder() throws Exception {
		MOMCQueriesEditorController sidebar = _controller.getSidebarQueriesEditorController();
		MOMCAbstractCollectionsTreeModel shared = sidebar.getSharedQueriesTreeModel();
		// the folder button of the shared searches makes a folder
		ProgramHarness.onEdt(() -> { sidebar.setCurrentTreeModel(shared); sidebar.getEditorTree().clearSelection();
			// With the selection cleared, the add-group button makes the new folder in the shared
			// searches tree.
			sidebar.getEditorContainer().getAddGroupButton().doClick(); return null; });
		MOMCAbstractCollectionsNode folder = selectInSidebar(shared, "untitled folder");
		// Ending the name editor of the new folder keeps its default name.
		ProgramHarness.onEdt(() -> { sidebar.getEditorTree().stopEditing(); return null; });
		// the same user deletes it in the shared searches of a second connection
		MOMCConnectionDocRealm other = PluginTestSupport.connectAs("admin", "admin");
		MOMCQueriesEditorController otherSidebar = PluginTestSupport.controller(other, m5SavedSearchUIPlugin.class,
			m5SavedSearchUIController.class).getSidebarQueriesEditorController();
		ProgramHarness.waitFor(() -> {
			otherSidebar.setCurrentTreeModel(otherSidebar.getSharedQueriesTreeModel());
			MOMCAbstractCollectionsNode node = find((TreeNode) otherSidebar.getSharedQueriesTreeModel().getRoot(), "untitled folder");
			if (node != null) {
				otherSidebar.getEditorTree().setSelectionPath(new TreePath(otherSidebar.getSharedQueriesTreeModel().getPathToRoot(node)));
			}
			return node != null;
		});
		ProgramHarness.onEdt(() -> { otherSidebar.getEditorContainer().getRemoveButton().doClick(); return null; });
		// After the delete is confirmed, the test waits until the archive file no longer names the
		// folder.
		PluginTestSupport.clickButton("Delete");
		ProgramHarness.waitFor(() -> !Files.readString(ProgramHarness.archive().resolve("collections.properties")).contains("name=untitled folder"));
		// the first window still shows the folder: a new folder in it is refused, with the archive's message
		ProgramHarness.onEdt(() -> { TreePath path = new TreePath(shared.getPathToRoot(folder));
			sidebar.getEditorTree().expandPath(path); sidebar.getEditorTree().setSelectionPath(path); return null; });
		// Waits until the folder has finished loading, so the add button acts on a loaded folder.
		ProgramHarness.waitFor(() -> !folder.isOperationInProgress(MOMCAbstractCollectionsNode.LOADING_OP));
		ProgramHarness.onEdt(() -> { sidebar.getEditorContainer().getAddGroupButton().doClick(); return null; });
		ProgramHarness.waitFor(() -> ProgramHarness.showsText("There is no collection node"));
		assertEquals(0, (int) ProgramHarness.onEdt(() -> folder.getChildCount()), "an untitled folder with nothing stored stays in the tree");
		// Dismisses the archive's message so no dialog stays open for later tests.
		PluginTestSupport.clickButton("OK");
	}

	@Test
	void theAdministrationWindowShowsPrivateAndSharedSearches() throws Exception {
		// editSavedSearches opens the administration window. assertSame then checks that its two
		// editors hold the controller's own private and shared tree models.
		ProgramHarness.onEdt(() -> { _controller.editSavedSearches(null); return null; });
		MOMCQueriesAdminWindowController admin = _controller.getAdminWindowController();
		ProgramHarness.waitFor(() -> admin.getAdminWindow().isShowing());
		assertSame(_controller.getTreeModelResources().getTreeModelForPrivateCollectionsGroup(),
			ProgramHarness.onEdt(() -> admin.getAdminPanelController().getPrimaryEditorController().getCurrentTreeModel()));
		assertSame(_controller.getTreeModelResources().getTreeModelForSharedCollectionsGroup(),
			ProgramHarness.onEdt(() -> admin.getAdminPanelController().getSecondaryEditorController().getCurrentTreeModel()));
	}

	@Test
	void windowsOfOneDocumentShareTheSavedSearchMenus() throws Exception {
		MOMCQueriesEditorController sidebar = _controller.getSidebarQueriesEditorController();
		selectInSidebar(sidebar.getSharedQueriesTreeModel(), "Harbour photos");
		ProgramHarness.onEdt(() -> { sidebar.openQueryInNewWindow(null); return null; });
		m5SavedSearchUIPlugin plugin = (m5SavedSearchUIPlugin) PluginTestSupport.app().pluginManager().pluginWithName(m5SavedSearchUIPlugin.class.getName());
		com.dalnefen.merlin.client.kernel.MOMCWindowBasedController[] controllers = ProgramHarness.waitFor(
			() -> plugin.getControllersForDocument(_doc).length == 2 ? plugin.getControllersForDocument(_doc) : null);
		// Picks whichever controller is not the test's own.
		m5SavedSearchUIController other = (m5SavedSearchUIController) (controllers[0] == _controller ? controllers[1] : controllers[0]);
		// Both windows must hold the same resources object for their saved-search menus.
		assertSame(_controller.getSavedSearchUIResources(), other.getSavedSearchUIResources());
		// Closing the second window leaves the document with its first window only.
		ProgramHarness.onEdt(() -> { other.connectionDocWindow().closeWindow(); return null; });
	}
}

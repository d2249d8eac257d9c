/*
 * Checks the subjects sidebar. After goToSubjects, the editor's tree is searched by display text
 * for a Waterfront node and its Harbour child. Activating Harbour must switch the window to a
 * MOMCSubjectDatabaseView described as "Subject: Harbour", whose record set is non-empty but
 * smaller than the number of entries in the archive's records folder. The child and path helpers
 * assume the tree model is a DefaultTreeModel whose nodes are TreeNodes.
 */
package com.dalnefen.merlin.client.m5SubjectsUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTree;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P023: the server's subjects in the sidebar, and a subject's search; a folder subject runs its children's subjects. */
class SubjectsUITest {
	/**
	 * Controller and sidebar editor are fetched once in start and shared.
	 */
	private static m5SubjectsUIController _controller;
	private static MOMCSubjectsEditorController _editor;

	@BeforeAll
	static void start() throws Exception {
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(doc, m5SubjectsUIPlugin.class, m5SubjectsUIController.class);
		_editor = ProgramHarness.onEdt(() -> _controller.getSidebarSubjectsEditorController());
	}

	@Test
	void theSubjectListShowsTheServersSubjectsAndASubjectRunsItsSearch() throws Exception {
		ProgramHarness.onEdt(() -> { _controller.goToSubjects(null); return null; });
		MOMCAbstractCollectionsTree tree = _editor.getEditorTree();
		Object waterfront = ProgramHarness.waitFor(() -> child(tree.getModel(), tree.getModel().getRoot(), "Waterfront"));
		// Waterfront is expanded again on every attempt until a Harbour child appears under it.
		Object harbour = ProgramHarness.waitFor(() -> {
			tree.expandPath(path(tree.getModel(), waterfront));
			return child(tree.getModel(), waterfront, "Harbour");
		});
		// Waterfront must have exactly two children, Harbour and one other.
		assertEquals(2, ProgramHarness.onEdt(() -> tree.getModel().getChildCount(waterfront)));
		// double-click / Enter on a subject
		ProgramHarness.onEdt(() -> { tree.setSelectionPath(path(tree.getModel(), harbour)); _editor.activateSubjectQuery(tree); return null; });
		MOMCDatabaseViewWindowControllerInterface wc = _controller.getWindowController();
		// The lambda yields null until the window's view has been replaced by a subject view, so
		// waitFor returns that view.
		MOMCDatabaseViewInterface view = ProgramHarness.waitFor(() -> wc.getDatabaseView() instanceof MOMCSubjectDatabaseView ? wc.getDatabaseView() : null);
		assertEquals("Subject: Harbour", ProgramHarness.onEdt(() -> view.getDescription()));
		// the subject's query (text=harbour) finds some of the archive's records, not the lighthouse
		int found = ProgramHarness.waitFor(() -> view.getRecordSet().size() > 0 ? view.getRecordSet().size() : null);
		// found is compared with every entry in the records folder; if it lists 5 files, a result
		// of 1 to 4 passes and 5 fails.
		assertTrue(found < ProgramHarness.archive().resolve("records").toFile().list().length, "found " + found);
	}

	/**
	 * Linear scan comparing each child's toString with the name. It returns the first match, or
	 * null when there is none, which keeps the surrounding waitFor trying.
	 */
	static Object child(TreeModel model, Object parent, String name) {
		for (int i = 0; i < model.getChildCount(parent); i++) {
			if (name.equals(model.getChild(parent, i).toString())) {
				return model.getChild(parent, i);
			}
		}
		return null;
	}

	static TreePath path(TreeModel model, Object node) {
		// Throws ClassCastException if the model is not a DefaultTreeModel or the node not a
		// TreeNode. getPathToRoot gives the node's ancestors from the root down.
		return new TreePath(((javax.swing.tree.DefaultTreeModel) model).getPathToRoot((javax.swing.tree.TreeNode) node));
	}
}

package com.dalnefen.merlin.client.m5SavedSearchUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCUIThemeManager;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainerController;

import java.awt.Robot;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.Test;

/** The saved searches under the Video theme, whose combo boxes take their entry with the keyboard their own way. */
class SavedSearchUIVideoThemeTest {

	@Test
	void sharedSearchesChosenWithTheKeyboardInTheAdministrationWindowAreShown() throws Exception {
		// the Video theme, named by the program's default-theme property as no theme is stored yet
		System.setProperty(MOMCUIThemeManager.DEFAULT_THEME_PROPERTY, "video_theme.properties");
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		m5SavedSearchUIController controller = PluginTestSupport.controller(doc, m5SavedSearchUIPlugin.class, m5SavedSearchUIController.class);
		ProgramHarness.onEdt(() -> { controller.editSavedSearches(null); return null; });
		MOMCQueriesAdminWindowController admin = controller.getAdminWindowController();
		ProgramHarness.waitFor(() -> admin.getAdminWindow().isShowing());
		MOMCAbstractCollectionsContainerController primary = ProgramHarness.onEdt(() -> admin.getAdminPanelController().getPrimaryEditorController());
		JComboBox box = ProgramHarness.onEdt(() -> admin.getAdminPanelController().getFilteredTreeControllerForEditorController(primary)
			.getFilterController().getCollectionsGroupComboBox());
		ProgramHarness.onEdt(() -> { admin.getAdminWindow().toFront(); box.requestFocusInWindow(); return null; });
		ProgramHarness.waitFor(() -> box.isFocusOwner());
		// Down opens the box's list on the entry after this user's, the shared searches; Enter takes it
		Robot robot = new Robot();
		robot.keyPress(KeyEvent.VK_DOWN);
		robot.keyRelease(KeyEvent.VK_DOWN);
		ProgramHarness.waitFor(() -> box.isPopupVisible());
		robot.keyPress(KeyEvent.VK_ENTER);
		robot.keyRelease(KeyEvent.VK_ENTER);
		ProgramHarness.waitFor(() -> !box.isPopupVisible());
		assertEquals("shared", ProgramHarness.onEdt(() -> ((JMenuItem) box.getSelectedItem()).getText()));
		assertSame(controller.getTreeModelResources().getTreeModelForSharedCollectionsGroup(), ProgramHarness.onEdt(() -> primary.getCurrentTreeModel()),
			"the box shows the shared searches but its tree still lists this user's");
	}
}

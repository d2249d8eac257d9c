package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOTaskRunner;

import javax.swing.Icon;

/**
 * Clip list controller; it reuses the base video edit controller, with the category controller for
 * the category column.
 */
public class MOMCEditItemClipListController extends MOMCEditItemBaseVideoEditListController {
	
	public static final String TITLE = "Clips";
	
	/**
	 * Creates new clip list controller.
	 * <p>
	 * @param	uiRealm				Realm hosting controller.
	 * @param	winController		Database view window controller who owns this controller.  Used
	 * 								to fetch the currently active database object.  If null, then
	 * 								create/delete operations may not be enabled.
	 * @param	taskRunner			Task manager to run asynchronous tasks in background.
	 * @param	catListController	Category controller to be used to show user which category
	 * 								an item belongs to or to allow user to change category of item.
	 */
	public MOMCEditItemClipListController(MOUIRealm uiRealm, 
			MOMCDatabaseViewWindowControllerInterface winController, MOTaskRunner taskRunner,
			MOMCEditItemCategoryListController catListController) 
	{
		super(uiRealm, winController, taskRunner, catListController, TITLE);
	}
	
	/**
	 * Creates edit item field editors for clip.
	 */
	public MOMCEditItemFieldEditorInterface[] createEditItemFieldEditors() {
		Object callback = getCallbackObject();
		// In and out time columns share this fixed width; the title column uses -1.
		int timeWidth = 70;
		MOUIRealm uiRealm = uiRealm();
		
		// Columns are category, in point (EDITTIME), out point, then title.
		return new MOMCEditItemFieldEditorInterface [] {
			createVideoEditCategoryFieldEditorPopup(),
			new MOMCEditItemFieldEditorTime(
				uiRealm, "EDITTIME", timeWidth, callback),
			new MOMCEditItemFieldEditorTime(
				uiRealm, MOMCEditItemClipListModel.OUTPOINT_FIELD, timeWidth, callback),
			new MOMCEditItemFieldEditorText(
				uiRealm, "TITLE", -1, callback)
		};
	}
	/**
	 * Creates icon to be displayed in table when a clip isn't being rendered.
	 */
	protected Icon createIcon() {
		return new MOMCEditClipIcon();
	}
	/**
	 * Creates backing model for table.
	 * <p>
	 * @param	record		Movie edit database record to be used in loading data.
	 */
	protected MOMCEditItemListModelInterface createModel(MOMCRecordInterface record) {
		return new MOMCEditItemClipListModel(uiRealm(), getTaskRunner(), record);
	}
	/**
	 * Creates video controller adapter for clip.
	 */
	protected MOMCEditVideoControllerAdapter createVideoControllerAdapter() {
		// The adapter receives this controller so that it can reach the controller's list and
		// record.
		return new MOMCEditClipControllerAdapter(this);
	}

}

/*
 * A tree model for output targets that lists the data flavors the tree accepts and decides, per
 * target, whether a drop is allowed. It hands dropped video-edit collections to the outputter
 * according to the target's type. The two flavors are built lazily and kept in static fields
 * shared by every model. Preferences under the user's SLIDESHOW_OUTPUT node give the sequential
 * output target name.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collection;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/*

 MOMCOutputTargetTreeModel.java

 Data model for the output target tree.

 */

public class MOMCOutputTargetTreeModel extends DefaultTreeModel implements MOMCSequentialOutputTargetConstants
{

	/* Flavor used for transferring the MOMCArchiveSelectionManager to output targets */
	public static DataFlavor getSelectedRecordsDataFlavor()
	{
		// Built on the first call and cached in a static field, so every model and tree compares
		// against the same instance.
		if (_selectionsFlavor == null)
		{
			String repType = "application/x-java-jvm-local-objectref";
				
			repType += ";class=" + MOMCArchiveSelectionManager.class.getName();
			_selectionsFlavor = new DataFlavor(repType,"Selected Records");
		}
		return _selectionsFlavor;
	} /* End getSelectedRecordsDataFlavor() */
		
	public static DataFlavor getVideoEditsArrayDataFlavor()
	{
		if (_videoEditArrayFlavor == null)
		{
			try
			{
				String repType = "application/x-java-jvm-local-objectref";
				// The representation class is Collection. The tree's compatibility test therefore
				// accepts an offered flavor for any Collection subtype.
				String className = Collection.class.getName();
				
				repType += ";class=" + className;
				_videoEditArrayFlavor =
					new DataFlavor(repType,"Video Edits");
				
			} catch (Exception e)
			{
				// If construction throws, the field stays null and the next call tries again, and
				// getAcceptsDataFlavors would then hold a null entry.
				e.printStackTrace();
			}
		}
		return _videoEditArrayFlavor;
	} /* End getVideoEditsArrayDataFlavor() */

	public MOMCOutputTargetTreeModel(
		MOUIRealm uiRealm,
		TreeNode root,
		MOMCOutputRecordsInterface outputter
	)
	{
		super(root);
		_init(uiRealm,outputter);
	} /* End MOMCOutputTargetTreeModel() */
	
	public MOMCOutputTargetTreeModel(
		MOUIRealm uiRealm,
		TreeNode root,
		MOMCOutputRecordsInterface outputter,
		boolean asksAllowsChildren
	)
	{
		super(root,asksAllowsChildren);
		_init(uiRealm,outputter);
	} /* End MOMCOutputTargetTreeModel() */
	
	public MOUIRealm uiRealm()
	{
		return _realm;
	} /* End uiRealm() */
	
	public MOMCOutputRecordsInterface outputter()
	{
		return _outputter;
	} /* End outputter() */
	
	public DataFlavor[] getAcceptsDataFlavors()
	{
		return (
			new DataFlavor[]
			{
				getSelectedRecordsDataFlavor(),
				getVideoEditsArrayDataFlavor()
			});
	} /* End getAcceptsDataFlavors() */
	
	public boolean canTargetAcceptDataFlavor(Object target, DataFlavor flavor)
	{
		DataFlavor[] flavors = getAcceptsDataFlavors();
		
		for (int i = 0; i < flavors.length; i++)
		{
			// Needs an exact equals match against one of the two flavors. On a match the answer
			// depends only on the target. For example, the selected-records flavor with a null
			// target gives false.
			if (flavors[i].equals(flavor))
			{
				return (target != null);
			}
		}
		return false;
	} /* End canTargetAcceptDataFlavor() */
	
	public boolean canDeleteNode(TreeNode node)
	{
		// The base model never allows deletion, and deleteNode reports no deletion.
		return false;
	} /* End canDeleteNode() */
	
	public boolean deleteNode(TreeNode node)
	{
		return false;
	} /* End deleteNode() */
	
	public Icon getLeafIcon()
	{
		return _leafIcon;
	} /* End getLeafIcon() */
	
	public void setLeafIcon(Icon icon)
	{
		_leafIcon = icon;
	} /* End setLeafIcon() */
	
	public boolean processImportToTarget(Transferable t, Object target)
	{
		boolean retVal = false;
		
		try
		{
			DataFlavor itemsFlavor = getVideoEditsArrayDataFlavor();

			// Only the video-edits flavor is handled here. Selected-records drops return false, so
			// the tree's own fallback handles them.
			if (t.isDataFlavorSupported(itemsFlavor))
			{
				Collection items = (Collection)t.getTransferData(itemsFlavor);
				
				// Only remote, folder and application targets are output to. Any other target
				// leaves retVal false.
				if (target instanceof MOMCRemoteOutputTargetInterface)
				{
					this.outputter().outputRecordsTo(items,(MOMCRemoteOutputTargetInterface)target);
					retVal = true;
				} else if (target instanceof MOMCFolderTarget)
				{
					this.outputter().outputRecordsTo(items,(MOMCFolderTarget)target);
					retVal = true;
				} else if (target instanceof MOMCApplicationTarget)
				{
					this.outputter().outputRecordsTo(items,(MOMCApplicationTarget)target);
					retVal = true;
				}
			}
		} catch (Exception e)
		{
			// Failures are printed and posted as a general error notification, and the import
			// reports false.
			e.printStackTrace();
			{
				MOUIRealm uiRealm = this.uiRealm();

				MONotificationManager.postGeneralErrorNotification(uiRealm,uiRealm,e.getMessage());
			}
		}
		return retVal;
	} /* End processImportToTarget() */
	
	/* Sequential output targets */
	
	protected Preferences getSequentialOutputPreferences()
	{
		// Returns null when the preferences manager has no user preferences.
		Preferences prefs = uiRealm().preferencesManager().userPreferences();

		if (prefs != null) return prefs.node("SLIDESHOW_OUTPUT");
		return null;
	} /* End getSequentialOutputPreferences() */
	
	protected String getSequentialOutputTargetNameForType(String typeName)
	{
		Preferences prefs = getSequentialOutputPreferences();

		if (prefs == null) return null;

		// No stored TARGET means no name for any type.
		String targetName = prefs.get("TARGET",null);

		if (targetName != null)
		{
			String targetType = prefs.get("TYPE",null);

			// A missing TYPE counts as remote, and other types match case-insensitively. For
			// example, TARGET "X" with no TYPE gives "X" for typeName "Remote". TYPE "folder" with
			// typeName "remote" gives null.
			if (targetType == null && typeName.equalsIgnoreCase("remote"))
			{
				return targetName;
			} else if (typeName.equalsIgnoreCase(targetType))
			{
				return targetName;
			}
		}
		return null;
	} /* End getSequentialOutputTargetNameForType() */
	
	/**** Private methods ****/
	
	private void _init(MOUIRealm uiRealm,MOMCOutputRecordsInterface outputter)
	{
		// The realm is used for notifications and preferences, and the outputter performs the
		// actual record output.
		_realm = uiRealm;
		_outputter = outputter;
	} /* End _init() */
	
	/**** Private member variables ****/
	
	private static DataFlavor _videoEditArrayFlavor;
	private static DataFlavor _selectionsFlavor;
	private Icon _leafIcon;
	private MOMCOutputRecordsInterface _outputter;
	private MOUIRealm _realm;
} /* End MOMCOutputTargetTreeModel */

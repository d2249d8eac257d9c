/*
 * A leaf in the word list tree that stands for one child word under a parent word. It is built
 * either from plain text for a word that is not stored yet, or from an existing thesaurus word.
 * Renaming a node that already has a stored word is handed to renameWordInBackground. Renaming a
 * new node queues a task that adds the word under the parent's thesaurus word and then attaches
 * the result back to the node on the Swing event thread.
 */
package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCThesaurusParentWordInterface;
import com.dalnefen.merlin.core.MOMCThesaurusWordInterface;

import javax.swing.SwingUtilities;

public class MOMCWordListChildNode extends MOMCWordListNode
{
///////////////////////////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////////////////////////
public MOMCWordListChildNode(MOUIRealm uiRealm, MOMCConnectionInterface connection,
					NodeListener nodeListener, String wordText)
{
	super(uiRealm, connection, nodeListener);
	_init();
	setWordText(wordText);
}

public MOMCWordListChildNode(MOUIRealm uiRealm, MOMCConnectionInterface connection,
		NodeListener listener, MOMCThesaurusWordInterface thesWord)
{
	super(uiRealm, connection, listener);
	_init();
	setThesaurusWord(thesWord);
}

////////////////////////////////
// MOMCWordListNode Methods
////////////////////////////////
public void loadChildren()
{
	// no-op
}


//////////////////////////////////////////////
// Methods to Implement on Superclass
//////////////////////////////////////////////
public void renameNode(String newName)
{
	// A null or empty name is ignored and leaves the node unchanged.
	if (newName != null && newName.length() > 0)
	{
		MOMCThesaurusWordInterface tWord = getThesaurusWord();
		if (tWord != null)
			renameWordInBackground(tWord, newName);
		else
		{
			// The parent must be a MOMCWordListParentNode. If it has no thesaurus parent word, the
			// method returns before super.renameNode, so the node keeps its old text.
			MOMCWordListParentNode parent = (MOMCWordListParentNode)getParent();
			MOMCThesaurusParentWordInterface pWord = parent.getThesaurusParentWord();
			if (pWord != null)
				getTaskRunner().addTask(new _AddNewChildWordTask(pWord, this));
			else
				return;
		}
		super.renameNode(newName);
	}
}

public boolean getAllowsChildren()
{
	return false;
}

public boolean isLeaf()
{
	return true;
}


//////////////////////////
// Private Class(es)
//////////////////////////
private class _AddNewChildWordTask extends BackgroundTask
{
	private MOMCThesaurusParentWordInterface _parentWord;
	private MOMCWordListChildNode _wordNode;
	public _AddNewChildWordTask(MOMCThesaurusParentWordInterface pWord,
			MOMCWordListChildNode cWordNode)
	{
		super(ADDING_OP);
		_parentWord = pWord;
		_wordNode = cWordNode;
	}
	public void doWork()
			throws MOMCCanceledException, MOMCConnectionException
	{
		// The word text is read through toString when the task runs, not when it is queued.
		final MOMCThesaurusWordInterface tWord = _parentWord.addChildWord(_wordNode.toString());
		// setThesaurusWord is posted with invokeLater, so the node is updated on the Swing event
		// thread rather than on the worker. Once the word is set, a later rename takes the
		// renameWordInBackground branch.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				_wordNode.setThesaurusWord(tWord);
			}
		});
	}
}

///////////////////////
// Private Method(s) on _init
///////////////////////

private void _init()
{
	
}

}

package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCThesaurusParentWordInterface;
import com.dalnefen.merlin.core.MOMCThesaurusWordInterface;

import javax.swing.SwingUtilities;

/**
 * Branch node for a parent word; its children are the parent word's child words, loaded from the
 * server the first time they are shown. A new node holds only text until it is named, which adds
 * the parent word.
 */
public class MOMCWordListParentNode extends MOMCWordListNode
{
///////////////////////////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////////////////////////
public MOMCWordListParentNode(MOUIRealm uiRealm, MOMCConnectionInterface connection,
		NodeListener nodeListener, String wordText)
{
	super(uiRealm, connection, nodeListener);
	// No parent yet, so no re-sort or event.
	setWordText(wordText);
}

public MOMCWordListParentNode(MOUIRealm uiRealm, MOMCConnectionInterface connection,
		NodeListener nodeListener, MOMCThesaurusParentWordInterface parentWord)
{
	super(uiRealm, connection, nodeListener);
	// A null word leaves the label null, which shows as "".
	setThesaurusWord(parentWord);
}


////////////////////////////////
// MOMCWordListParentNode Methods
////////////////////////////////
public MOMCThesaurusParentWordInterface getThesaurusParentWord()
{
	return (MOMCThesaurusParentWordInterface)getThesaurusWord();
}


////////////////////////////////
// MOMCWordListNode Methods
////////////////////////////////
/**
 * Loads the child words in the background; a new parent word has none yet.
 */
public void loadChildren()
{
	MOMCThesaurusParentWordInterface pWord = getThesaurusParentWord();
	// Without a word there is nothing to load. The list stays empty, holding only nodes added by
	// hand.
	if (pWord != null && !isOperationInProgress(LOADING_OP))
		getTaskRunner().addTask(new _LoadChildWordsTask(pWord));
}

/**
 * Renames the parent word, or adds it when the node is new. Empty or null names are ignored.
 */
public void renameNode(String newName)
{
	if (newName != null && newName.length() > 0)
	{
		MOMCThesaurusParentWordInterface pWord = getThesaurusParentWord();
		// Until the add task has set the word, each rename queues another add.
		if (pWord != null)
			renameWordInBackground(pWord, newName);
		else
			getTaskRunner().addTask(new _AddNewParentWordTask(this));
		// The label changes at once; the task above reads it when it runs.
		super.renameNode(newName);
	}
}

public boolean getAllowsChildren()
{
	return true;
}

public boolean isLeaf()
{
	return false;
}


//////////////////////////
// Private Class(es)
//////////////////////////
private class _AddNewParentWordTask extends BackgroundTask
{
	private MOMCWordListParentNode _wordNode;

	public _AddNewParentWordTask(MOMCWordListParentNode pWordNode)
	{
		super(ADDING_OP);
		_wordNode = pWordNode;
	}

	public void doWork()
			throws MOMCCanceledException, MOMCConnectionException
	{
		final MOMCThesaurusParentWordInterface pWord =
				connection().thesaurusManager().addParentWord(_wordNode.toString());
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Setting the word also sets the label to the server's text, which may move the
				// node among its siblings.
				_wordNode.setThesaurusWord(pWord);
			}
		});
	}
}

private class _LoadChildWordsTask extends BackgroundTask
{
	private MOMCThesaurusParentWordInterface _parentWord;

	public _LoadChildWordsTask(MOMCThesaurusParentWordInterface pWord)
	{
		super(LOADING_OP);
		_parentWord = pWord;
	}

	public void doWork()
			throws MOMCCanceledException, MOMCConnectionException
	{
		// Runs on the task runner thread; the nodes are built on the event thread below.
		final MOMCThesaurusWordInterface[] words = _parentWord.getChildWords();
		// A task stopped while fetching leaves the children as they are.
		if (isRunning())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					MOMCWordListNode[] nodes = new MOMCWordListNode[words.length];
					for (int i = 0; i < words.length; i++)
						nodes[i] = new MOMCWordListChildNode(uiRealm(), connection(),
								getNodeListener(), words[i]);
					setChildNodes(nodes);
				}
			});
		}
	}
}

}

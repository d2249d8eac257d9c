// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A text lexicon kept in a file (a user dictionary): the file is read when the lexicon is made
 * and rewritten after every change. A missing file is an empty lexicon, created on the first
 * change.
 */
public class FileTextLexicon extends StreamTextLexicon
{
	private final String _fileName;

	/**
	 * @exception IOException if the file exists but can't be read
	 */
	public FileTextLexicon(String fileName) throws IOException
	{
		_fileName = fileName;
		File file = new File(fileName);
		if (file.exists())
		{
			InputStream in = new FileInputStream(file);
			try
			{
				load(in);
			}
			finally
			{
				in.close();
			}
		}
	}

	public String getFileName()
	{
		return _fileName;
	}

	public void addWord(String word, int action, String otherWord) throws IOException
	{
		super.addWord(word, action, otherWord);
		_store();
	}

	public void deleteWord(String word) throws IOException
	{
		super.deleteWord(word);
		_store();
	}

	private synchronized void _store() throws IOException
	{
		File file = new File(_fileName);
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Can't create folder " + dir);
		OutputStream out = new FileOutputStream(file);
		try
		{
			save(out);
		}
		finally
		{
			out.close();
		}
	}
}

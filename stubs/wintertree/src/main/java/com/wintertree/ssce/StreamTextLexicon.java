// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * A memory lexicon read from and written to a stream as text, UTF-8, one entry a line: a plain
 * word list is a valid lexicon. A change entry is written as word, tab, action character
 * (A = change without asking, C = ask first), tab, other word. Empty lines and lines starting
 * with '#' are skipped.
 */
public class StreamTextLexicon extends MemTextLexicon
{
	public StreamTextLexicon()
	{
	}

	/**
	 * Adds the entries read from the stream to this lexicon. The stream is read to its end and
	 * left open.
	 * @exception IOException on a read error or a line with an unknown action
	 */
	public void load(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		int lineNo = 0;
		while ((line = reader.readLine()) != null)
		{
			lineNo++;
			if (lineNo == 1 && line.startsWith("\uFEFF"))
				line = line.substring(1);
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			int tab = line.indexOf('\t');
			if (tab < 0)
			{
				String word = line.trim();
				if (word.length() > 0)
					putEntry(word, IGNORE_ACTION, null);
				continue;
			}
			String word = line.substring(0, tab);
			String rest = line.substring(tab + 1);
			int tab2 = rest.indexOf('\t');
			String actionField = tab2 < 0 ? rest : rest.substring(0, tab2);
			String otherWord = tab2 < 0 ? null : rest.substring(tab2 + 1);
			int action = actionField.length() == 1 ? actionField.charAt(0) : -1;
			if (word.length() == 0
				|| (action != IGNORE_ACTION && action != AUTO_CHANGE_ACTION && action != CONDITIONAL_CHANGE_ACTION)
				|| (action != IGNORE_ACTION && otherWord == null))
			{
				throw new IOException("Lexicon line " + lineNo + " is not understood: " + line);
			}
			putEntry(word, action, otherWord);
		}
	}

	/**
	 * Writes all entries to the stream, which is flushed and left open.
	 * @exception IOException on a write error
	 */
	public void save(OutputStream out) throws IOException
	{
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		for (Entry entry : entries())
		{
			writer.write(entry.word);
			if (entry.action != IGNORE_ACTION)
			{
				writer.write('\t');
				writer.write((char) entry.action);
				writer.write('\t');
				writer.write(entry.otherWord);
			}
			writer.write('\n');
		}
		writer.flush();
	}
}

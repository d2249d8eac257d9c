// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

/**
 * Rates words by the typing slips that turn one into the other: an edit distance where the usual
 * slips cost less than other edits. Costs: letters differing only in case 0.1, swapped neighbours
 * 0.6, a neighbouring key on a QWERTY keyboard 0.6, a doubled or undoubled letter 0.5, any other
 * insertion, deletion or substitution 1. The similarity is
 * 100 * (1 - cost / length of the longer word).
 */
public class TypographicalComparator implements WordComparator
{
	private static final String[] KEY_ROWS = { "qwertyuiop", "asdfghjkl", "zxcvbnm" };

	private static final double CASE_COST		= 0.1;
	private static final double NEAR_KEY_COST	= 0.6;
	private static final double SWAP_COST		= 0.6;
	private static final double DOUBLE_COST		= 0.5;

	public TypographicalComparator()
	{
	}

	public int compare(String word1, String word2)
	{
		int n = word1.length();
		int m = word2.length();
		int longer = Math.max(n, m);
		if (longer == 0)
			return 100;
		double cost = _distance(word1, word2);
		int score = (int) Math.round(100.0 * (1.0 - cost / longer));
		return Math.max(0, Math.min(100, score));
	}

	private static double _distance(String a, String b)
	{
		int n = a.length();
		int m = b.length();
		double[][] d = new double[n + 1][m + 1];
		for (int i = 1; i <= n; i++)
			d[i][0] = d[i - 1][0] + _indelCost(a, i - 1);
		for (int j = 1; j <= m; j++)
			d[0][j] = d[0][j - 1] + _indelCost(b, j - 1);
		for (int i = 1; i <= n; i++)
		{
			char ca = a.charAt(i - 1);
			for (int j = 1; j <= m; j++)
			{
				char cb = b.charAt(j - 1);
				double best = d[i - 1][j - 1] + _substitutionCost(ca, cb);
				best = Math.min(best, d[i - 1][j] + _indelCost(a, i - 1));
				best = Math.min(best, d[i][j - 1] + _indelCost(b, j - 1));
				if (i > 1 && j > 1 && ca == b.charAt(j - 2) && a.charAt(i - 2) == cb && ca != cb)
					best = Math.min(best, d[i - 2][j - 2] + SWAP_COST);
				d[i][j] = best;
			}
		}
		return d[n][m];
	}

	/** Inserting or dropping the character at index of word: cheap when it doubles a neighbour. */
	private static double _indelCost(String word, int index)
	{
		char c = Character.toLowerCase(word.charAt(index));
		if ((index > 0 && Character.toLowerCase(word.charAt(index - 1)) == c)
			|| (index + 1 < word.length() && Character.toLowerCase(word.charAt(index + 1)) == c))
		{
			return DOUBLE_COST;
		}
		return 1.0;
	}

	private static double _substitutionCost(char a, char b)
	{
		if (a == b)
			return 0.0;
		char la = Character.toLowerCase(a);
		char lb = Character.toLowerCase(b);
		if (la == lb)
			return CASE_COST;
		return _areNeighbourKeys(la, lb) ? NEAR_KEY_COST : 1.0;
	}

	private static boolean _areNeighbourKeys(char a, char b)
	{
		int rowA = -1, colA = -1, rowB = -1, colB = -1;
		for (int r = 0; r < KEY_ROWS.length; r++)
		{
			int ia = KEY_ROWS[r].indexOf(a);
			int ib = KEY_ROWS[r].indexOf(b);
			if (ia >= 0)
			{
				rowA = r;
				colA = ia;
			}
			if (ib >= 0)
			{
				rowB = r;
				colB = ib;
			}
		}
		if (rowA < 0 || rowB < 0)
			return false;
		if (rowA == rowB)
			return Math.abs(colA - colB) == 1;
		// Each row sits half a key to the right of the one above it, so a key touches the key
		// below-left and below-right of it: column c above touches columns c - 1 and c below.
		if (rowB == rowA + 1)
			return colB == colA || colB == colA - 1;
		if (rowA == rowB + 1)
			return colA == colB || colA == colB - 1;
		return false;
	}
}

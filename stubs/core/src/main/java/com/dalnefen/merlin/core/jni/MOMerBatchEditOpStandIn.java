// Stand-in (not project code): the natives of MOMerBatchEditOp from the missing library MOMerlinCoreJni:
// the list of field edits (field, value, verb) that one batch edit applies to every record of a set.
package com.dalnefen.merlin.core.jni;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in natives of {@link MOMerBatchEditOp}. Every overload adds one edit; boolean, int and date
 * values are kept as the text the archive stores (true/false, the number, yyyy-mm-dd) with the verb
 * replace. {@link MOMerBatchEditorStandIn} applies the list.
 */
final class MOMerBatchEditOpStandIn
{
	private MOMerBatchEditOpStandIn()
	{
	}

	/**
	 * One field edit.
	 */
	static final class Edit
	{
		Edit(String field, String value, int verb)
		{
			this.field = field;
			this.value = value;
			this.verb = verb;
		}

		final String field;
		final String value;
		/** 0 replace, 1 prepend, 2 append. */
		final int verb;
	}

	/**
	 * The native edit list.
	 */
	static final class EditOpState
	{
		final List<Edit> edits = new ArrayList<Edit>();
	}

	static EditOpState state(long nativeRef)
	{
		return StandInHandles.get(nativeRef, EditOpState.class);
	}

	private static void add(long nativeRef, String field, String value, int verb)
	{
		EditOpState op = state(nativeRef);
		synchronized (op)
		{
			op.edits.add(new Edit(field, (value == null) ? "" : value, verb));
		}
	}

	static long newNativeReference(MOMerBatchEditOp self)
	{
		return StandInHandles.add(new EditOpState());
	}

	static void deleteNativeReference(MOMerBatchEditOp self, long ref)
	{
		StandInHandles.remove(ref);
	}

	static void nativeAddEdit(MOMerBatchEditOp self, long ref, String inField, String inValue, int inVerb)
	{
		add(ref, inField, inValue, inVerb);
	}

	static void nativeAddEdit(MOMerBatchEditOp self, long ref, String inField, boolean inValue)
	{
		add(ref, inField, Boolean.toString(inValue), MOMerBatchEditOp.kBatchEditVerbReplace);
	}

	static void nativeAddEdit(MOMerBatchEditOp self, long ref, String inField, int inValue)
	{
		add(ref, inField, Integer.toString(inValue), MOMerBatchEditOp.kBatchEditVerbReplace);
	}

	static void nativeAddEdit(MOMerBatchEditOp self, long ref, String inField, int inYear, int inMonth, int inDay)
	{
		add(ref, inField, String.format("%04d-%02d-%02d", inYear, inMonth, inDay), MOMerBatchEditOp.kBatchEditVerbReplace);
	}
}

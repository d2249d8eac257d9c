// Stand-in (not project code): the natives of MOMerQueryDate from the missing library MOMerlinCoreJni
// (a date condition of a query field).
package com.dalnefen.merlin.core.jni;

import standin.archive.DateCondition;

/**
 * Stand-in natives of {@link MOMerQueryDate}; see standin.archive.DateCondition for kinds and text form.
 */
final class MOMerQueryDateStandIn
{
	private MOMerQueryDateStandIn()
	{
	}

	static DateCondition date(long nativeRef)
	{
		return StandInHandles.get(nativeRef, DateCondition.class);
	}

	static long newNativeReference(MOMerQueryDate self)
	{
		return StandInHandles.add(new DateCondition());
	}

	static void deleteNativeReference(MOMerQueryDate self, long nativeRef)
	{
		StandInHandles.remove(nativeRef);
	}

	static int nativeKind(MOMerQueryDate self, long nativeRef)
	{
		return date(nativeRef).kind;
	}

	static void nativeSetKind(MOMerQueryDate self, long nativeRef, int kind)
	{
		date(nativeRef).kind = kind;
	}

	static void nativeSetOnBeforeAfterDate(MOMerQueryDate self, long nativeRef, int year, int month, int day)
	{
		DateCondition d = date(nativeRef);
		d.year1 = year;
		d.month1 = month;
		d.day1 = day;
	}

	static void nativeGetOnBeforeAfterDate(MOMerQueryDate self, long nativeRef, int[] year, int[] month, int[] day)
	{
		DateCondition d = date(nativeRef);
		year[0] = d.year1;
		month[0] = d.month1;
		day[0] = d.day1;
	}

	static void nativeSetBetweenDateRange(MOMerQueryDate self, long nativeRef, int year1, int month1, int day1, int year2,
			int month2, int day2)
	{
		DateCondition d = date(nativeRef);
		d.year1 = year1;
		d.month1 = month1;
		d.day1 = day1;
		d.year2 = year2;
		d.month2 = month2;
		d.day2 = day2;
	}

	static void nativeGetBetweenDateRange(MOMerQueryDate self, long nativeRef, int[] year1, int[] month1, int[] day1,
			int[] year2, int[] month2, int[] day2)
	{
		DateCondition d = date(nativeRef);
		year1[0] = d.year1;
		month1[0] = d.month1;
		day1[0] = d.day1;
		year2[0] = d.year2;
		month2[0] = d.month2;
		day2[0] = d.day2;
	}

	static void nativeSetInLast(MOMerQueryDate self, long nativeRef, int unit, int value)
	{
		DateCondition d = date(nativeRef);
		d.unit = unit;
		d.value = value;
	}

	static int nativeGetInLastUnit(MOMerQueryDate self, long nativeRef)
	{
		return date(nativeRef).unit;
	}

	static int nativeGetInLastValue(MOMerQueryDate self, long nativeRef)
	{
		return date(nativeRef).value;
	}

	static boolean nativeIsValid(MOMerQueryDate self, long nativeRef)
	{
		return date(nativeRef).isValid();
	}

	static void nativeSetFromText(MOMerQueryDate self, long nativeRef, String text)
	{
		DateCondition parsed = DateCondition.fromText(text);
		DateCondition d = date(nativeRef);
		d.kind = parsed.kind;
		d.year1 = parsed.year1;
		d.month1 = parsed.month1;
		d.day1 = parsed.day1;
		d.year2 = parsed.year2;
		d.month2 = parsed.month2;
		d.day2 = parsed.day2;
		d.unit = parsed.unit;
		d.value = parsed.value;
	}

	static void nativeGetAsText(MOMerQueryDate self, long nativeRef, StringBuffer buffer)
	{
		buffer.append(date(nativeRef).toText());
	}
}

// Stand-in (not project code): a date condition of a query (MOMerQueryDate's native object) in the
// stand-in archive that replaces the archive server behind MOMerlinCoreJni.
package standin.archive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Locale;

/**
 * A date condition: kind as in MOMerQueryDate (0 don't care, 1 never, 2 any, 3 on, 4 before, 5 after,
 * 6 between, 7 in the last N units, 8 today, 9 yesterday, 10 tomorrow, 12 not in the last N units), with
 * its dates (1-based months) or unit (1 hours, 2 days, 3 months, 4 years) and value.
 * <p>
 * Text form: {@code on 2020-03-17}, {@code between 2020-01-01 2020-02-01}, {@code inlast 3 days},
 * {@code notinlast 2 years}, {@code any}, {@code never}, {@code today}, {@code yesterday},
 * {@code tomorrow}, {@code dontcare}.
 */
public final class DateCondition
{
	public static final int DONT_CARE = 0;
	public static final int NEVER = 1;
	public static final int ANY = 2;
	public static final int ON = 3;
	public static final int BEFORE = 4;
	public static final int AFTER = 5;
	public static final int BETWEEN = 6;
	public static final int IN_LAST = 7;
	public static final int TODAY = 8;
	public static final int YESTERDAY = 9;
	public static final int TOMORROW = 10;
	public static final int NOT_IN_LAST = 12;

	public static final int UNIT_HOURS = 1;
	public static final int UNIT_DAYS = 2;
	public static final int UNIT_MONTHS = 3;
	public static final int UNIT_YEARS = 4;

	private static final String[] KIND_WORDS =
		{ "dontcare", "never", "any", "on", "before", "after", "between", "inlast", "today", "yesterday", "tomorrow",
			null, "notinlast" };
	private static final String[] UNIT_WORDS = { "", "hours", "days", "months", "years" };

	public int kind = DONT_CARE;
	public int year1, month1, day1;
	public int year2, month2, day2;
	public int unit;
	public int value;

	public DateCondition copy()
	{
		DateCondition retVal = new DateCondition();
		retVal.kind = kind;
		retVal.year1 = year1;
		retVal.month1 = month1;
		retVal.day1 = day1;
		retVal.year2 = year2;
		retVal.month2 = month2;
		retVal.day2 = day2;
		retVal.unit = unit;
		retVal.value = value;
		return retVal;
	}

	public boolean isValid()
	{
		switch (kind)
		{
			case ON:
			case BEFORE:
			case AFTER:
				return date1() != null;
			case BETWEEN:
				return date1() != null && date2() != null;
			case IN_LAST:
			case NOT_IN_LAST:
				return unit >= UNIT_HOURS && unit <= UNIT_YEARS && value >= 0;
			case DONT_CARE:
			case NEVER:
			case ANY:
			case TODAY:
			case YESTERDAY:
			case TOMORROW:
				return true;
			default:
				return false;
		}
	}

	public String toText()
	{
		String word = (kind >= 0 && kind < KIND_WORDS.length && KIND_WORDS[kind] != null) ? KIND_WORDS[kind] : "dontcare";
		switch (kind)
		{
			case ON:
			case BEFORE:
			case AFTER:
				return word + " " + format(year1, month1, day1);
			case BETWEEN:
				return word + " " + format(year1, month1, day1) + " " + format(year2, month2, day2);
			case IN_LAST:
			case NOT_IN_LAST:
				return word + " " + value + " " + ((unit >= 0 && unit < UNIT_WORDS.length) ? UNIT_WORDS[unit] : "");
			default:
				return word;
		}
	}

	/**
	 * Parses the text form; unreadable text gives kind "don't care".
	 */
	public static DateCondition fromText(String text)
	{
		DateCondition retVal = new DateCondition();
		if (text == null)
		{
			return retVal;
		}
		String[] parts = text.trim().toLowerCase(Locale.ROOT).split("\\s+");
		for (int i = 0; i < KIND_WORDS.length; i++)
		{
			if (parts[0].equals(KIND_WORDS[i]))
			{
				retVal.kind = i;
			}
		}
		try
		{
			if (parts.length > 1 && (retVal.kind == ON || retVal.kind == BEFORE || retVal.kind == AFTER
					|| retVal.kind == BETWEEN))
			{
				LocalDate d1 = LocalDate.parse(parts[1]);
				retVal.year1 = d1.getYear();
				retVal.month1 = d1.getMonthValue();
				retVal.day1 = d1.getDayOfMonth();
				if (retVal.kind == BETWEEN && parts.length > 2)
				{
					LocalDate d2 = LocalDate.parse(parts[2]);
					retVal.year2 = d2.getYear();
					retVal.month2 = d2.getMonthValue();
					retVal.day2 = d2.getDayOfMonth();
				}
			}
			else if (parts.length > 2 && (retVal.kind == IN_LAST || retVal.kind == NOT_IN_LAST))
			{
				retVal.value = Integer.parseInt(parts[1]);
				for (int u = 1; u < UNIT_WORDS.length; u++)
				{
					if (UNIT_WORDS[u].startsWith(parts[2]) || parts[2].startsWith(UNIT_WORDS[u].substring(0, 3)))
					{
						retVal.unit = u;
					}
				}
			}
		}
		catch (DateTimeParseException | NumberFormatException e)
		{
			retVal.kind = DONT_CARE;
		}
		return retVal;
	}

	/**
	 * Whether a stored field value (ISO date "yyyy-mm-dd" or date-time "yyyy-mm-dd hh:mm:ss", or empty)
	 * meets the condition.
	 */
	public boolean matches(String fieldValue, LocalDateTime now)
	{
		LocalDateTime when = parse(fieldValue);
		LocalDate day = (when == null) ? null : when.toLocalDate();
		LocalDate today = now.toLocalDate();
		switch (kind)
		{
			case DONT_CARE:
				return true;
			case NEVER:
				return when == null;
			case ANY:
				return when != null;
			case ON:
				return day != null && day.equals(date1());
			case BEFORE:
				return day != null && day.isBefore(date1());
			case AFTER:
				return day != null && day.isAfter(date1());
			case BETWEEN:
			{
				if (day == null)
				{
					return false;
				}
				LocalDate from = date1();
				LocalDate to = date2();
				if (from.isAfter(to))
				{
					LocalDate tmp = from;
					from = to;
					to = tmp;
				}
				return !day.isBefore(from) && !day.isAfter(to);
			}
			case IN_LAST:
				return when != null && !when.isBefore(since(now)) && !when.isAfter(now.plusDays(1));
			case NOT_IN_LAST:
				return when == null || when.isBefore(since(now));
			case TODAY:
				return today.equals(day);
			case YESTERDAY:
				return today.minusDays(1).equals(day);
			case TOMORROW:
				return today.plusDays(1).equals(day);
			default:
				return false;
		}
	}

	private LocalDateTime since(LocalDateTime now)
	{
		switch (unit)
		{
			case UNIT_HOURS:
				return now.minusHours(value);
			case UNIT_MONTHS:
				return now.toLocalDate().minusMonths(value).atStartOfDay();
			case UNIT_YEARS:
				return now.toLocalDate().minusYears(value).atStartOfDay();
			default:
				return now.toLocalDate().minusDays(value).atStartOfDay();
		}
	}

	private LocalDate date1()
	{
		return toDate(year1, month1, day1);
	}

	private LocalDate date2()
	{
		return toDate(year2, month2, day2);
	}

	private static LocalDate toDate(int y, int m, int d)
	{
		try
		{
			return LocalDate.of(y, m, d);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	private static String format(int y, int m, int d)
	{
		return String.format("%04d-%02d-%02d", y, m, d);
	}

	/**
	 * Reads "yyyy-mm-dd[ hh:mm[:ss]]" (also with 'T'); null for empty or unreadable values.
	 */
	public static LocalDateTime parse(String value)
	{
		if (value == null)
		{
			return null;
		}
		String text = value.trim();
		if (text.length() < 10 || text.equalsIgnoreCase("NULL"))
		{
			return null;
		}
		try
		{
			LocalDate date = LocalDate.parse(text.substring(0, 10));
			if (text.length() >= 16)
			{
				String time = text.substring(11).trim();
				String[] hms = time.split(":");
				int h = Integer.parseInt(hms[0]);
				int mi = (hms.length > 1) ? Integer.parseInt(hms[1]) : 0;
				int s = (hms.length > 2) ? Integer.parseInt(hms[2].replaceAll("\\..*", "")) : 0;
				return date.atTime(h, mi, s);
			}
			return date.atStartOfDay();
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}
}

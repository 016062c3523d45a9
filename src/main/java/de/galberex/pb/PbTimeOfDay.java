/*
 * Immutable hour, minute and second value, checked in the private constructor to hour 0–23, minute
 * 0–59 and second 0–61. Factories from numbers, DateTime, strings and the current time all end in
 * the three-argument newInstance, which hands back the shared MIDNIGHT for 00:00:00. The
 * four-argument form first shifts hour and minute by a minute offset with wraparound past
 * midnight. Parsing splits off the first whitespace token and then reads hour, minute and second
 * separated by ':'; lenient mode fills a missing minute or second with zero. Ordering compares
 * hour, then minute, then second.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkGreaterOrEqual;
import static de.galberex.pb.PbArguments.checkLessOrEqual;
import static de.galberex.pb.PbArguments.checkNotNull;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import de.galberex.base.DateTime;

/**
 * Represents a time of day.
 * 
 * The time of day is always immutable while creating a new instance with different properties is not too slow. Furthermore new instances are not always
 * created ({@link PbTimeOfDay#MIDNIGHT}) is a frequently used instance of {@link PbTimeOfDay}).
 * 
 */
public final class PbTimeOfDay implements Comparable<PbTimeOfDay>
{
	public static final PbTimeOfDay MIDNIGHT = new PbTimeOfDay(0, 0, 0);

	private final int hour;

	private final int minute;

	private final int second;

	public static PbTimeOfDay newInstance(int hour, int minute, int second, int timezoneOffsetMinutes)
	{
		checkGreaterOrEqual(hour, "hour", 0, "0");
		checkLessOrEqual(hour, "hour", 23, "23");

		checkGreaterOrEqual(minute, "minute", 0, "0");
		checkLessOrEqual(minute, "minute", 59, "59");

		// First convert absolute hour and minute to the hour and minute in the target timezone.
		int hourOffset = (timezoneOffsetMinutes / 60) % 24;

		// Java's % keeps the sign of the dividend, so a negative offset leaves a negative
		// remainder; adding 24 brings it into 0–23, e.g. -90 minutes gives -1, then 23.
		if (hourOffset < 0)
		{
			hourOffset += 24;
		}

		// Same sign rule for minutes: -90 % 60 is -30, which the branch below turns into +30 minus
		// one hour, making hourOffset 46 here; the % 24 below reduces that.
		int minuteOffset = timezoneOffsetMinutes % 60;

		if (minuteOffset < 0)
		{
			minuteOffset += 60;
			// Borrow one hour (23 is -1 modulo 24).
			hourOffset += 23;
		}

		// Minutes over 59 carry one hour before wrapping; traced for 01:10 at -90: (1 + 46 + 40 /
		// 60) % 24 = 23 and (10 + 30) % 60 = 40, giving 23:40.
		int newHour = (hour + hourOffset + ((minute + minuteOffset) / 60)) % 24;

		int newMinute = (minute + minuteOffset) % 60;

		// Second is unchanged by the timezone shift.

		return newInstance(newHour, newMinute, second);
	}

	public static PbTimeOfDay newInstance(int hour, int minute, int second)
	{
		// Only this exact value is reused; every other time is a new object, so compare with
		// equals, not ==.
		if ((second == 0) && (minute == 0) && (hour == 0))
		{
			return MIDNIGHT;
		}
		else
		{
			return new PbTimeOfDay(hour, minute, second);
		}
	}

	public static final PbTimeOfDay newInstance(DateTime dateTime)
	{
		checkNotNull(dateTime, "dateTime");

		return newInstance(dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond());
	}

	public static final PbTimeOfDay newInstance(DateTime dateTime, int timezoneOffsetMinutes)
	{
		checkNotNull(dateTime, "dateTime");

		return newInstance(dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond(), timezoneOffsetMinutes);
	}

	/**
	 * Parse failures become an IllegalArgumentException wrapping the PbParsingException;
	 * fromString returns an empty optional instead.
	 */
	public static final PbTimeOfDay newInstance(String timeStr, boolean strictParsing)
	{
		try
		{
			return parse(timeStr, strictParsing);
		}
		catch (PbParsingException exception)
		{
			throw new IllegalArgumentException(exception);
		}
	}

	public static PbTimeOfDay newInstance()
	{
		return newInstance(0, 0, 0);
	}

	public static final PbTimeOfDay newInstanceNow()
	{
		return newInstance(DateTime.newInstanceNow());
	}

	/**
	 * A null string throws via checkNotNull, while a non-null string that fails to parse gives an
	 * empty result.
	 */
	public static final PbOptional<PbTimeOfDay> fromString(String time, boolean strictParsing)
	{
		checkNotNull(time, "time");

		try
		{
			return PbOptional.of(parse(time, strictParsing));
		}
		catch (PbParsingException exception)
		{
			return PbOptional.empty();
		}
	}

	public static final PbOptional<PbTimeOfDay> fromString(PbOptional<String> time, boolean strictParsing)
	{
		checkNotNull(time, "time");

		if (!time.isPresent())
		{
			return PbOptional.empty();
		}

		return fromString(time.get(), strictParsing);
	}

	private PbTimeOfDay(int hour, int minute, int second)
	{
		super();

		checkGreaterOrEqual(hour, "hour", 0, "0");
		checkLessOrEqual(hour, "hour", 23, "23");

		checkGreaterOrEqual(minute, "minute", 0, "0");
		checkLessOrEqual(minute, "minute", 59, "59");

		checkGreaterOrEqual(second, "second", 0, "0");
		// These checks also guard the offset factory, which passes second through without checking
		// it.
		checkLessOrEqual(second, "second", 61, "61");

		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public boolean before(PbTimeOfDay when)
	{
		checkNotNull(when, "when");

		return compareTo(when) < 0;
	}

	public boolean after(PbTimeOfDay when)
	{
		checkNotNull(when, "when");

		return compareTo(when) > 0;
	}

	public int getHour()
	{
		return hour;
	}

	public int getMinute()
	{
		return minute;
	}

	public int getSecond()
	{
		return second;
	}

	/**
	 * E.g. 13:05:30 gives 785 minutes, 47130 seconds and 47130000 milliseconds.
	 */
	public int asMinutes()
	{
		return (hour * 60) + minute;
	}

	public int asSeconds()
	{
		return (asMinutes() * 60) + second;
	}

	public int asMilliseconds()
	{
		// Safe because max. seconds per day is 24*60*60 which is far below #Integer_MAX_VALUE milliseconds.
		return asSeconds() * 1000;
	}

	public String formatUtc(String pattern)
	{
		// The time is placed on the date taken from DateTime.getDefaultInstance() and formatted in
		// UTC, so any date fields in the pattern show that date.
		return DateTime.newInstance(DateTime.getDefaultInstance().getYear(), DateTime.getDefaultInstance().getMonth(), DateTime.getDefaultInstance().getDay(), hour, minute, second).formatUtc(
				pattern);
	}

	@Override
	public int hashCode()
	{
		// Uses the same three fields as equals, so equal times hash alike.
		final int prime = 31;
		int result = 1;
		result = (prime * result) + hour;
		result = (prime * result) + minute;
		result = (prime * result) + second;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof PbTimeOfDay))
		{
			return false;
		}

		PbTimeOfDay other = (PbTimeOfDay) obj;

		if (hour != other.hour)
		{
			return false;
		}

		if (minute != other.minute)
		{
			return false;
		}

		if (second != other.second)
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// Each field is padded to two digits, e.g. 9:05:00 becomes "09:05:00", which strict
		// parsing reads back.
		StringBuilder sb = new StringBuilder();

		if (hour < 10)
		{
			sb.append("0");
		}
		sb.append(hour);
		sb.append(':');

		if (minute < 10)
		{
			sb.append("0");
		}
		sb.append(minute);
		sb.append(':');

		if (second < 10)
		{
			sb.append("0");
		}
		sb.append(second);

		return sb.toString();
	}

	@Override
	public int compareTo(PbTimeOfDay other)
	{
		// A null argument throws NullPointerException at other.hour; the order agrees with equals,
		// since 0 means all three fields match.
		int result = PbIntegers.compare(hour, other.hour);

		if (result != 0)
		{
			return result;
		}

		result = PbIntegers.compare(minute, other.minute);
		if (result != 0)
		{
			return result;
		}

		result = PbIntegers.compare(second, other.second);

		return result;
	}

	private static PbTimeOfDay parse(String timeStr, boolean strictParsing) throws PbParsingException
	{
		checkNotNull(timeStr, "timeStr");

		// Only the first whitespace token is read as the time; once the second has been read, any
		// further token is rejected below.
		List<String> parts = Arrays.asList(PbStrings.splitWhitspace(timeStr));
		Iterator<String> partsIterator = parts.iterator();

		if (partsIterator.hasNext() == false)
		{
			throw new PbParsingException("Invalid time: " + timeStr);
		}

		String part = partsIterator.next();

		// String.split drops trailing empty strings, so ":" alone splits to nothing and reaches
		// the "No hour found." branch.
		List<String> timeParts = Arrays.asList(part.split(Character.toString(':')));
		Iterator<String> timePartsIterator = timeParts.iterator();

		if (timePartsIterator.hasNext() == false)
		{
			throw new PbParsingException("No hour found.");
		}

		part = timePartsIterator.next();
		final PbOptional<PbIntegers.ParseResult> hour = PbIntegers.parse(part, 10);

		// The chars-read check rejects trailing characters such as "12a"; the range matches the
		// constructor's.
		if ((hour.isPresent() == false) || (hour.get().getCharsRead() != part.length()) || (hour.get().intValue() < 0) || (hour.get().intValue() > 23))
		{
			throw new PbParsingException("Invalid hour: " + part);
		}

		final int hourValue = hour.get().intValue();

		// INVARIANT: Parsed hour OK.

		if (timePartsIterator.hasNext() == false)
		{
			// In lenient mode "7" becomes 07:00:00, while strict mode needs all three fields.
			if (strictParsing)
			{
				throw new PbParsingException("No minute found.");
			}
			else
			{
				return PbTimeOfDay.newInstance(hourValue, 0, 0);
			}
		}

		part = timePartsIterator.next();

		final PbOptional<PbIntegers.ParseResult> minute = PbIntegers.parse(part, 10);

		if ((minute.isPresent() == false) || (minute.get().getCharsRead() != part.length()) || (minute.get().intValue() < 0) || (minute.get().intValue() > 59))
		{
			throw new PbParsingException("Invalid minute: " + part);
		}

		final int minuteValue = minute.get().intValue();

		// INVARIANT: Parsed minute OK.

		if (timePartsIterator.hasNext() == false)
		{
			if (strictParsing)
			{
				throw new PbParsingException("No second found.");
			}
			else
			{
				return PbTimeOfDay.newInstance(hourValue, minuteValue, 0);
			}
		}

		part = timePartsIterator.next();

		final PbOptional<PbIntegers.ParseResult> second = PbIntegers.parse(part, 10);

		if ((second.isPresent() == false) || (second.get().getCharsRead() != part.length()) || (second.get().intValue() < 0) || (second.get().intValue() > 61))
		{
			throw new PbParsingException("Invalid second: " + part);
		}

		final int secondValue = second.get().intValue();

		// INVARIANT: Parsed second OK.

		if (partsIterator.hasNext())
		{
			throw new PbParsingException("Unknown extension \"" + partsIterator.next() + "\"");
		}

		return PbTimeOfDay.newInstance(hourValue, minuteValue, secondValue);
	}

}

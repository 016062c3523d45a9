package de.galberex.anfe.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class helps converting DateTimes to and from String.
 * 
 */
public final class MsTeamsSbaDateTimeUtils {
	/**
	 * Parses the specified String and creates a DateTime out of it.
	 * 
	 * <p>
	 * Note: This method expects the String to be formatted as yyyy-MM-dd, optionally followed by 'T' and HH:mm:ss with
	 * an optional fraction of second.
	 * </p>
	 * 
	 * @param str the String
	 * @return the DateTime
	 * @throws ParsingException if parsing fails.
	 */
	public static DateTime parse(String str) throws PbParsingException {
		PbArguments.checkNotNull(str, "str");

		// Splitting on every 'T' means only the first two pieces are used; anything after a second
		// 'T' is ignored. A string with no 'T' yields one piece and so a date-only value at
		// midnight.
		List<String> parts = Arrays.asList(str.split("T"));
		Iterator<String> partsIterator = parts.iterator();

		// String.split always returns at least one element, so this branch cannot be reached for
		// any non-null input; it only guards the iterator contract.
		if (!partsIterator.hasNext()) {
			throw PbParsingException.newInstance("Invalid dateTime: " + str);
		}
		String part = partsIterator.next();

		// Splitting on '-' rules out negative components, because a leading minus becomes an empty
		// first piece that fails the year check.
		List<String> dateParts = Arrays.asList(part.split(Character.toString('-')));
		Iterator<String> datePartsIterator = dateParts.iterator();

		if (!datePartsIterator.hasNext()) {
			throw PbParsingException.newInstance("No year found.");
		}
		part = datePartsIterator.next();
		PbOptional<PbIntegers.ParseResult> year = PbIntegers.parse(part, 10);
		// The chars-read check rejects trailing garbage, e.g. "20x4" parses as 20 but reads only 2
		// of 4 characters and is refused.
		if (!year.isPresent() || year.get().getCharsRead() != part.length() ||
			year.get().intValue() < 0) {

			throw PbParsingException.newInstance("Invalid year: " + part);
		}
		int yearValue = year.get().intValue();

		if (!datePartsIterator.hasNext()) {
			throw PbParsingException.newInstance("No month found.");
		}
		part = datePartsIterator.next();
		PbOptional<PbIntegers.ParseResult> month = PbIntegers.parse(part, 10);
		if (!month.isPresent() || month.get().getCharsRead() != part.length() ||
			month.get().intValue() < 1 || month.get().intValue() > 12) {

			throw PbParsingException.newInstance("Invalid month: " + part);
		}
		int monthValue = month.get().intValue();

		if (!datePartsIterator.hasNext()) {
			throw PbParsingException.newInstance("No day found.");
		}
		part = datePartsIterator.next();
		PbOptional<PbIntegers.ParseResult> day = PbIntegers.parse(part, 10);
		// The day is only checked against 1..31; whether it exists in the given month, e.g.
		// 2023-02-30, is left to DateTime.newInstance.
		if (!day.isPresent() || day.get().getCharsRead() != part.length() ||
			day.get().intValue() < 1 || day.get().intValue() > 31) {

			throw PbParsingException.newInstance("Invalid day: " + part);
		}
		int dayValue = day.get().intValue();

		// Defaults apply when no 'T' part exists, so "2024-05-07" becomes 2024-05-07 00:00:00.
		int hourValue = 0, minuteValue = 0, secondValue = 0;
		part = null;
		if (partsIterator.hasNext()) {
			part = partsIterator.next();
			// Extra pieces after the seconds, or after extra '-' pieces in the date, are never
			// read, so "10:20:30:99" is accepted as 10:20:30.
			List<String> timeParts = Arrays.asList(part.split(Character.toString(':')));
			Iterator<String> timePartsIterator = timeParts.iterator();

			if (!timePartsIterator.hasNext()) {
				throw PbParsingException.newInstance("No hour found.");
			}
			part = timePartsIterator.next();
			PbOptional<PbIntegers.ParseResult> hour = PbIntegers.parse(part, 10);
			if (!hour.isPresent() || hour.get().getCharsRead() != part.length() ||
				hour.get().intValue() < 0 || hour.get().intValue() > 23) {

				throw PbParsingException.newInstance("Invalid hour: " + part);
			}
			hourValue = hour.get().intValue();

			if (!timePartsIterator.hasNext()) {
				throw PbParsingException.newInstance("No minute found.");
			}
			part = timePartsIterator.next();
			PbOptional<PbIntegers.ParseResult> minute = PbIntegers.parse(part, 10);
			if (!minute.isPresent() || minute.get().getCharsRead() != part.length() ||
				minute.get().intValue() < 0 || minute.get().intValue() > 59) {

				throw PbParsingException.newInstance("Invalid minute: " + part);
			}
			minuteValue = minute.get().intValue();

			if (!timePartsIterator.hasNext()) {
				throw PbParsingException.newInstance("No second found.");
			}
			part = timePartsIterator.next();
			// The fraction is cut off rather than rounded: "30.999" becomes second 30. No time
			// zone suffix is handled, so "30Z" fails the chars-read check.
			int separatorIdx = part.indexOf(".");
			// Ignore fraction of second.
			if (separatorIdx != -1) {
				part = part.substring(0, separatorIdx);
			}
			PbOptional<PbIntegers.ParseResult> second = PbIntegers.parse(part, 10);
			// Note: Seconds are accepted in the range from 0 to 61.
			if (!second.isPresent() || second.get().getCharsRead() != part.length() ||
				second.get().intValue() < 0 || second.get().intValue() > 61) {

				throw PbParsingException.newInstance("Invalid second: " + part);
			}
			secondValue = second.get().intValue();
		}

		return DateTime.newInstance(yearValue, monthValue, dayValue, hourValue, minuteValue, secondValue);
	}

	/**
	 * Same as parse, but handles errors by returning an empty optional.
	 * 
	 * @see #parse(String)
	 * 
	 * @param str the String
	 * @return the DateTime in case of success, empty otherwise.
	 */
	public static PbOptional<DateTime> fromString(String str) {
		try {
			// Only ParsingException becomes empty; a null str still fails in
			// Arguments.checkNotNull instead.
			return PbOptional.of(parse(str));
		} catch (PbParsingException e) {
			return PbOptional.empty();
		}
	}

	/**
	 * Same as fromString above, but returns an empty Optional in case the text is not present.
	 * 
	 * @see #fromString(String)
	 * 
	 * @param str the optional String.
	 * @return the DateTime in case of success, empty otherwise.
	 */
	public static PbOptional<DateTime> fromString(PbOptional<String> str) {
		if (str.isPresent()) {
			return fromString(str.get());
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Converts the specified DateTime to a String in UTC using the format yyyy-MM-dd'T'HH:mm:ss.S.
	 * 
	 * @param dateTime the DateTime.
	 * @return the String.
	 */
	public static String toString(DateTime dateTime) {
		PbArguments.checkNotNull(dateTime, "dateTime");

		// The pattern writes a fraction that parse drops, so a parse of this output loses
		// sub-second precision.
		return dateTime.formatUtc("yyyy-MM-dd'T'HH:mm:ss.S");
	}

	private MsTeamsSbaDateTimeUtils() {
	}
}

package de.galberex.anfe.rest;

import de.galberex.base.Arguments;
import de.galberex.base.DateTime;
import de.galberex.base.Optional;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Output formats for date-time values in REST payloads; each constant carries the name used to
 * select it by string.
 */
public enum DateTimeIsoFormat {

  ISO_8601("ISO-8601"), XZWO("XZWO");

  public static DateTimeIsoFormat getDefault() {
    return XZWO;
  }

  public static String dateToString(DateTime dateTime, DateTimeIsoFormat isoFormat) {
    Arguments.checkNotNull(dateTime, "dateTime");

    switch (isoFormat) {
      case ISO_8601:
        // Built from whole fields only, so no offset or zone is written and sub-second parts are
        // dropped.
        LocalDateTime isoTime = LocalDateTime.of(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), dateTime.getHour(),
          dateTime.getMinute(), dateTime.getSecond());

        return isoTime.format(DateTimeFormatter.ISO_DATE_TIME);
      // Any format other than ISO_8601 falls back to the XZWO encoding.
      default:
        return AnmMonitorDateTimeUtils.toString(dateTime);
    }
  }

  /**
   * Parsing tries the XZWO form first and falls back to ISO-8601, so both encodings are accepted
   * whichever format is configured. An empty input yields empty; input matching neither form makes
   * LocalDateTime.parse throw DateTimeParseException.
   */
  public static Optional<DateTime> dateFromString(Optional<String> str) {
    Arguments.checkNotNull(str, "str");

    if (!str.isPresent()) {
      return Optional.empty();
    }

    Optional<DateTime> dateTime = AnmMonitorDateTimeUtils.fromString(Optional.of(str.get()));

    if (dateTime.isPresent()) {
      return dateTime;
    }

    LocalDateTime isoTime = LocalDateTime.parse(str.get());
    dateTime = Optional.of(DateTime.newInstance(isoTime.getYear(), isoTime.getMonthValue(), isoTime.getDayOfMonth(),
      isoTime.getHour(), isoTime.getMinute(), isoTime.getSecond()));

    return dateTime;
  }

  DateTimeIsoFormat(String name) {
    Arguments.checkNotNull(name, "name");

    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Matching ignores case, so "iso-8601" selects ISO_8601; an unknown name yields empty rather
   * than throwing.
   */
  public static Optional<DateTimeIsoFormat> fromString(String value) {
    Arguments.checkNotNull(value, "value");

    for (DateTimeIsoFormat enumValue : DateTimeIsoFormat.values()) {
      if (enumValue.toString().equalsIgnoreCase(value)) {
        return Optional.of(enumValue);
      }
    }

    return Optional.empty();
  }

  public static Optional<DateTimeIsoFormat> fromString(Optional<String> value) {
    Arguments.checkNotNull(value, "value");

    if (value.isPresent()) {
      return fromString(value.get());
    }

    return Optional.empty();
  }

  private final String name;

}

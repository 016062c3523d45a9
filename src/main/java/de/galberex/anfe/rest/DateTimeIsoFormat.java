/*
 * Maps a date format choice to text and back for a DateTime. ISO_8601 goes through java.time,
 * while XZWO and the default branch go through AnmMonitorDateTimeUtils. dateToString picks the
 * encoder by enum value, but dateFromString accepts either encoding. The fromString overloads turn
 * a configured name into a constant by its display text.
 */
package de.galberex.anfe.rest;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public enum DateTimeIsoFormat {

  ISO_8601("ISO-8601"), XZWO("XZWO");

  public static DateTimeIsoFormat getDefault() {
    return XZWO;
  }

  /**
   * A null isoFormat makes the switch throw NullPointerException, and any value other than
   * ISO_8601 takes the default branch. ISO output carries no zone or offset, and nanoseconds are
   * zero, so no fraction is printed.
   */
  public static String dateToString(DateTime dateTime, DateTimeIsoFormat isoFormat) {
    PbArguments.checkNotNull(dateTime, "dateTime");

    switch (isoFormat) {
      case ISO_8601:
        LocalDateTime isoTime = LocalDateTime.of(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), dateTime.getHour(),
          dateTime.getMinute(), dateTime.getSecond());

        return isoTime.format(DateTimeFormatter.ISO_DATE_TIME);
      default:
        return AnmMonitorDateTimeUtils.toString(dateTime);
    }
  }

  /**
   * Parsing tries the XZWO form first and falls back to ISO-8601, so both encodings are accepted
   * whichever format is configured. An empty input and input matching neither form yield empty.
   */
  public static PbOptional<DateTime> dateFromString(PbOptional<String> str) {
    PbArguments.checkNotNull(str, "str");

    if (!str.isPresent()) {
      return PbOptional.empty();
    }

    PbOptional<DateTime> dateTime = AnmMonitorDateTimeUtils.fromString(PbOptional.of(str.get()));

    if (dateTime.isPresent()) {
      return dateTime;
    }

    LocalDateTime isoTime;
    try {
      // LocalDateTime.parse expects the ISO local date-time form, so a trailing offset or zone
      // fails and yields empty. Any fractional seconds parsed here are dropped when the fields are
      // copied below.
      isoTime = LocalDateTime.parse(str.get());
    } catch (DateTimeParseException e) {
      return PbOptional.empty();
    }
    dateTime = PbOptional.of(DateTime.newInstance(isoTime.getYear(), isoTime.getMonthValue(), isoTime.getDayOfMonth(),
      isoTime.getHour(), isoTime.getMinute(), isoTime.getSecond()));

    return dateTime;
  }

  DateTimeIsoFormat(String name) {
    PbArguments.checkNotNull(name, "name");

    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Matches case-insensitively against the display names, not the constant names, so "iso-8601"
   * finds ISO_8601 while "ISO_8601" yields empty.
   */
  public static PbOptional<DateTimeIsoFormat> fromString(String value) {
    PbArguments.checkNotNull(value, "value");

    for (DateTimeIsoFormat enumValue : DateTimeIsoFormat.values()) {
      if (enumValue.toString().equalsIgnoreCase(value)) {
        return PbOptional.of(enumValue);
      }
    }

    return PbOptional.empty();
  }

  public static PbOptional<DateTimeIsoFormat> fromString(PbOptional<String> value) {
    PbArguments.checkNotNull(value, "value");

    if (value.isPresent()) {
      return fromString(value.get());
    }

    return PbOptional.empty();
  }

  private final String name;

}

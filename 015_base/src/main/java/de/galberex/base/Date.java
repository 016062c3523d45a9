/*
 * Represents a calendar day by wrapping a DateTime whose hour, minute and second read zero,
 * delegating arithmetic, formatting, comparison and equality to it. Factories that take a
 * DateTime, or anything converted into one, reuse it when it already sits at midnight and
 * otherwise rebuild it from its year, month and day. The add and subtract methods wrap DateTime's
 * result directly through the constructor.
 */
package de.galberex.base;

public final class Date
  implements Comparable<Date> {

  /**
   * Wraps the default DateTime as is, without the midnight check the factories apply.
   */
  private final static Date DEFAULT_INSTANCE = new Date(DateTime.getDefaultInstance());

  public static Date getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Date newInstance(int year, int month, int day) {
    return new Date(DateTime.newInstance(year, month, day, 0, 0, 0));
  }

  /**
   * A DateTime at 14:30:00 fails the check and is rebuilt as 00:00:00 of the same year, month and
   * day; one already at 00:00:00 is kept as the same object.
   */
  public static Date newInstance(DateTime dateTime) {
    if (
         dateTime.getSecond() == 0
      && dateTime.getMinute() == 0
      && dateTime.getHour() == 0
    ) {
      return new Date(dateTime);
    }

    return newInstance(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
  }

  /**
   * Year, month and day are read at the given offset; the DateTime is reused only when it is at
   * midnight and its plain year, month and day match those values, otherwise a new midnight value
   * is built from the offset's date.
   */
  public static Date newInstance(DateTime dateTime, int timezoneOffsetMinutes) {
    Arguments.checkNotNull(dateTime, "dateTime");

    int year = dateTime.getYear(timezoneOffsetMinutes);
    int month = dateTime.getMonth(timezoneOffsetMinutes);
    int day = dateTime.getDay(timezoneOffsetMinutes);

    if (
         dateTime.getSecond() == 0
      && dateTime.getMinute() == 0
      && dateTime.getHour() == 0
      && dateTime.getDay() == day
      && dateTime.getMonth() == month
      && dateTime.getYear() == year
    ) {
      return new Date(dateTime);
    }

    return newInstance(year, month, day);
  }

  public final static Date newInstance(java.util.Date date) {
    return newInstance(DateTime.newInstance(date));
  }

  public final static Date newInstanceNow() {
    return newInstance(DateTime.newInstanceNow());
  }

  public static Date newInstance(String str) {
    return newInstance(DateTime.newInstance(str));
  }

  /**
   * Returns empty when DateTime.fromString yields nothing for str; a parsed value is then brought
   * to midnight through newInstance.
   */
  public final static Optional<Date> fromString(String str) {
    Arguments.checkNotNull(str, "str");

    Optional<DateTime> dateTime = DateTime.fromString(str);

    if (!dateTime.isPresent())
      return Optional.empty();

    return Optional.of(newInstance(dateTime.get()));
  }

  /**
   * An empty Optional is passed through as empty rather than parsed.
   */
  public final static Optional<Date> fromString(Optional<String> str) {
    Arguments.checkNotNull(str, "str");

    if (!str.isPresent())
      return Optional.empty();

    return fromString(str.get());
  }

  private final DateTime dateTime;

  private Date(DateTime dateTime) {
    Arguments.checkNotNull(dateTime, "dateTime");

    this.dateTime = dateTime;
  }

  public DateTime getDateTime() {
    return dateTime;
  }

  public long getTimestamp() {
    return dateTime.getTimestamp();
  }

  public Timestamp toTimestamp() {
    return dateTime.toTimestamp();
  }

  public boolean before(Date when) {
    Arguments.checkNotNull(when, "when");

    return dateTime.before(when.dateTime);
  }

  public boolean after(Date when) {
    Arguments.checkNotNull(when, "when");

    return dateTime.after(when.dateTime);
  }

  public java.util.Date toDate() {
    return dateTime.toDate();
  }

  public int getYear() {
    return dateTime.getYear();
  }

  public int getMonth() {
    return dateTime.getMonth();
  }

  public int getDay() {
    return dateTime.getDay();
  }

  /**
   * The result goes straight to the constructor, so it is not passed through the midnight check in
   * newInstance.
   */
  public Date addDays(int days) {
    return new Date(dateTime.addDays(days));
  }

  public Date addDays(Duration days) {
    return new Date(dateTime.addDays(days));
  }

  public Date addMonths(int months) {
    return new Date(dateTime.addMonths(months));
  }

  public Date addMonths(Duration months) {
    return new Date(dateTime.addMonths(months));
  }

  public Date addYears(int years) {
    return new Date(dateTime.addYears(years));
  }

  public Date addYears(Duration years) {
    return new Date(dateTime.addYears(years));
  }

  public Date subtractDays(int days) {
    return new Date(dateTime.subtractDays(days));
  }

  public Date subtractDays(Duration days) {
    return new Date(dateTime.subtractDays(days));
  }

  public Date subtractMonths(int months) {
    return new Date(dateTime.subtractMonths(months));
  }

  public Date subtractMonths(Duration months) {
    return new Date(dateTime.subtractMonths(months));
  }

  public Date subtractYears(int years) {
    return new Date(dateTime.subtractYears(years));
  }

  public Date subtractYears(Duration years) {
    return new Date(dateTime.subtractYears(years));
  }

  public String format(String pattern) {
    return dateTime.format(pattern);
  }

  public String format(String pattern, int timezoneOffsetMinutes) {
    return dateTime.format(pattern, timezoneOffsetMinutes);
  }

  public String formatUtc(String pattern) {
    return dateTime.formatUtc(pattern);
  }

  /**
   * Uses format rather than formatUtc, unlike toString.
   */
  public String toShortString() {
    return format("yyyy-MM-dd");
  }

  /**
   * Hashing, equality and ordering all delegate to the wrapped DateTime, so two Dates agree
   * exactly when their DateTimes do.
   */
  @Override
  public int hashCode() {
    return dateTime.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof Date))
      return false;

    Date other = (Date) obj;

    if (!dateTime.equals(other.dateTime))
      return false;

    return true;
  }

  @Override
  public String toString() {
    return "UTC " + formatUtc("yyyy-MM-dd (EEEE)");
  }

  @Override
  public int compareTo(Date other) {
    // A null other fails with NullPointerException when its dateTime field is read.
    return dateTime.compareTo(other.dateTime);
  }

}

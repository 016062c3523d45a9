package de.galberex.anfe.paths.monitor_mode;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Each subclass is a singleton, so paths can be compared by identity; a new subclass needs its own
 * case in fromString.
 */
@SuppressWarnings("PMD.TooManyMethods")
public abstract class MonitorModePath {

  /**
   * Creates instance of MonitorModePath from string if possible
   * @param str The string.
   * @return the instance that was created.
   */
  public static PbOptional<? extends MonitorModePath> fromString(final PbOptional<String> str) {
    PbArguments.checkNotNull(str, "str");
    // An absent string yields an empty result rather than an error; only a null Optional itself is
    // rejected.
    if (str.isPresent()) {
      return fromString(str.get());
    }
    return PbOptional.empty();
  }

  /**
   * Creates instance of MonitorModePath from string if possible
   * @param str The string.
   * @return the instance that was created.
   */
  public static PbOptional<? extends MonitorModePath> fromString(final String str) {
    PbArguments.checkNotNull(str, "str");
    // Matching ignores case, e.g. "Dashboard" and "DASHBOARD" both give the dashboard path,
    // because every QUALIFIER is lowercase.
    switch (str.toLowerCase()) {
      case ActiveChartsPath.QUALIFIER:
        return PbOptional.of(ActiveChartsPath.getInstance());
      case ActiveSessionsPath.QUALIFIER:
        return PbOptional.of(ActiveSessionsPath.getInstance());
      case CallHistoryPath.QUALIFIER:
        return PbOptional.of(CallHistoryPath.getInstance());
      case DashboardPath.QUALIFIER:
        return PbOptional.of(DashboardPath.getInstance());
      case EventsPath.QUALIFIER:
        return PbOptional.of(EventsPath.getInstance());
      case StatisticsPath.QUALIFIER:
        return PbOptional.of(StatisticsPath.getInstance());
    }
    // Unknown names, including the empty string, give an empty result instead of throwing.
    return PbOptional.empty();
  }

  /**
   * Return the instance of ActiveChartsPath
   * @return the instance.
   */
  public static MonitorModePath getActiveChartsPath() {
    return ActiveChartsPath.getInstance();
  }

  /**
   * Return the instance of ActiveSessionsPath
   * @return the instance.
   */
  public static MonitorModePath getActiveSessionsPath() {
    return ActiveSessionsPath.getInstance();
  }

  /**
   * Return the instance of CallHistoryPath
   * @return the instance.
   */
  public static MonitorModePath getCallHistoryPath() {
    return CallHistoryPath.getInstance();
  }

  /**
   * Return the instance of DashboardPath
   * @return the instance.
   */
  public static MonitorModePath getDashboardPath() {
    return DashboardPath.getInstance();
  }

  /**
   * Return the instance of EventsPath
   * @return the instance.
   */
  public static MonitorModePath getEventsPath() {
    return EventsPath.getInstance();
  }

  /**
   * Return the instance of StatisticsPath
   * @return the instance.
   */
  public static MonitorModePath getStatisticsPath() {
    return StatisticsPath.getInstance();
  }

  /**
   * Convert path to String
   * @return the converted String.
   */
  @Override
  public String toString() {
    // Returns the qualification, so toString output can be fed back into fromString to get the
    // same instance.
    return getQualification();
  }

  /**
   * Return qualification
   * @return the qualification.
   */
  public abstract String getQualification();

  /**
   * Return sort
   * @return the sort.
   */
  public abstract String getSort();

}

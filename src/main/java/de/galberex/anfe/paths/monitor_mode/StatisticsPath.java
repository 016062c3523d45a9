package de.galberex.anfe.paths.monitor_mode;

@SuppressWarnings("PMD.TooManyMethods")
public class StatisticsPath extends MonitorModePath {

  /**
   * Used as a case label in MonitorModePath.fromString, so it must stay lowercase and distinct
   * from the other qualifiers.
   */
  public static final String QUALIFIER = "statistics";

  private static final StatisticsPath INSTANCE = new StatisticsPath();

  /**
   * Returns the instance of this class.
   *
   * @return the instance of this class.
   */
  public static StatisticsPath getInstance() {
    return INSTANCE;
  }

  /**
   * Constructor.
   */
  private StatisticsPath() {
  }

  /**
   * Return qualification
   * @return the qualification.
   */
  public final String getQualification() {
    return QUALIFIER;
  }

  /**
   * Return sort
   * @return the sort.
   */
  public final String getSort() {
    // Kept equal to QUALIFIER; changing one without the other makes sort and qualification
    // disagree.
    return "statistics";
  }

}

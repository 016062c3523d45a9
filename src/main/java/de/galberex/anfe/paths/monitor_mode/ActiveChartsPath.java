package de.galberex.anfe.paths.monitor_mode;

@SuppressWarnings("PMD.TooManyMethods")
public class ActiveChartsPath extends MonitorModePath {

  /**
   * Used as a case label in MonitorModePath.fromString, so it must stay lowercase and distinct
   * from the other qualifiers.
   */
  public static final String QUALIFIER = "activecharts";

  private static final ActiveChartsPath INSTANCE = new ActiveChartsPath();

  /**
   * Returns the instance of this class.
   *
   * @return the instance of this class.
   */
  public static ActiveChartsPath getInstance() {
    return INSTANCE;
  }

  /**
   * Constructor.
   */
  private ActiveChartsPath() {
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
    return "activecharts";
  }

}

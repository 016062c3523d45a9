/*
 * Declares the configuration root path and the child paths reachable from it, with one factory
 * method per configuration area. Each nested implementation resolves to the same
 * ConfigStatusObjectTable its parent resolves to, so none of them narrows the data. They differ
 * only in the qualification string that names them and, for directories, in the collection sort. A
 * path built from the root therefore yields the root's object table for any of these areas, and
 * the areas are told apart by qualification.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbSort;

public interface ConfigurationRootPath extends RootPath<ConfigStatusObjectTable> {

  /**
   * ConfigurationRootPathImpl implements each accessor as a fresh child path whose parent is the
   * root, typed with the object table as both root and parent element.
   */
  LoadBalancersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> loadBalancersPath();

  XcapiControllerDomainsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> xcapiControllerDomainsPath();

  ConditionsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> conditionsPath();

  DirectoryCollectionChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> directoryCollectionPath();

  TimeRangesChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> timeRangesPath();

  SipAuthenticationStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipAuthenticationStacksPath();

  TelephonyRouterForwarderDomainsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyRouterForwarderDomainsPath();

  TelephonyRouterStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyRouterStacksPath();

  TelephonyStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyStacksPath();

  /**
   * Member classes of an interface are implicitly public and static; the package-private
   * constructor limits creation to this package, for example the root's loadBalancersPath factory.
   */
  final class LoadBalancersPathImpl<RE>
      extends LoadBalancersChildPathImpl<RE, ConfigStatusObjectTable> {

    /**
     * Reported by getQualification as the name of this path segment; changing it changes what
     * every path of this kind reports.
     */
    public static final String QUALIFIER = "loadBalancers";

    LoadBalancersPathImpl(Path<RE, ConfigStatusObjectTable> parentPath) {
      super(parentPath);
    }

    @Override
    public final ConfigStatusObjectTable getElement(ConfigStatusConfiguration configuration) {
      // Delegates to the parent, so the element is the parent's object table unchanged; with the
      // root as parent that is configuration.getObjects().
      return getParentPath().getElement(configuration);
    }

    @Override
    public final String getQualification() {
      return QUALIFIER;
    }

  }

  final class XcapiControllerDomainsPathImpl<RE>
      extends XcapiControllerDomainsChildPathImpl<RE, ConfigStatusObjectTable> {

    public static final String QUALIFIER = "xcapiControllerDomains";

    XcapiControllerDomainsPathImpl(Path<RE, ConfigStatusObjectTable> parentPath) {
      super(parentPath);
    }

    @Override
    public final ConfigStatusObjectTable getElement(ConfigStatusConfiguration configuration) {
      return getParentPath().getElement(configuration);
    }

    @Override
    public final String getQualification() {
      return QUALIFIER;
    }

  }

  /**
   * Declares no fields; everything it resolves comes from the parent handed to its superclass
   * constructor.
   */
  final class ConditionsPathImpl<RE> extends ConditionsChildPathImpl<RE, ConfigStatusObjectTable> {

    public static final String QUALIFIER = "conditions";

    ConditionsPathImpl(Path<RE, ConfigStatusObjectTable> parentPath) {
      super(parentPath);
    }

    @Override
    public final ConfigStatusObjectTable getElement(ConfigStatusConfiguration configuration) {
      return getParentPath().getElement(configuration);
    }

    @Override
    public final String getQualification() {
      return QUALIFIER;
    }

  }

  /**
   * Unlike its siblings, this path also fixes the collection sort; its qualifier is "directories",
   * while the root's factory method is named directoryCollectionPath.
   */
  final class DirectoriesCollectionPathImpl<RE>
      extends DirectoryCollectionChildPathImpl<RE, ConfigStatusObjectTable> {

    public static final String QUALIFIER = "directories";

    DirectoriesCollectionPathImpl(Path<RE, ConfigStatusObjectTable> parentPath) {
      super(parentPath);
    }

    @Override
    public final ConfigStatusObjectTable getElement(ConfigStatusConfiguration configuration) {
      return getParentPath().getElement(configuration);
    }

    @Override
    public final String getQualification() {
      return QUALIFIER;
    }

    /**
     * Returns DirectoryCollection.SORT; no other nested path in this interface declares
     * getCollectionSort.
     */
    @Override
    public PbSort getCollectionSort() {
      return DirectoryCollection.SORT;
    }

  }

  final class TimeRangesPathImpl<RE>
      extends TimeRangesChildPathImpl<RE, ConfigStatusObjectTable> {

    public static final String QUALIFIER = "timeRanges";

    TimeRangesPathImpl(Path<RE, ConfigStatusObjectTable> parentPath) {
      super(parentPath);
    }

    @Override
    public final ConfigStatusObjectTable getElement(ConfigStatusConfiguration configuration) {
      return getParentPath().getElement(configuration);
    }

    @Override
    public final String getQualification() {
      return QUALIFIER;
    }

  }

  final class SipAuthenticationStacksPathImpl<RE>
      extends SipAuthenticationStacksChildPathImpl<RE, ConfigStatusObjectTable> {

    public static final String QUALIFIER = "sipAuthenticationStacks";

    SipAuthenticationStacksPathImpl(Path<RE, ConfigStatusObjectTable> parentPath) {
      super(parentPath);
    }

    @Override
    public final ConfigStatusObjectTable getElement(ConfigStatusConfiguration configuration) {
      return getParentPath().getElement(configuration);
    }

    @Override
    public final String getQualification() {
      return QUALIFIER;
    }

  }

  final class TelephonyRouterForwarderDomainsPathImpl<RE>
      extends TelephonyRouterForwarderDomainsChildPathImpl<RE, ConfigStatusObjectTable> {

    /**
     * A fixed literal, like every qualifier in this interface.
     */
    public static final String QUALIFIER = "telephonyRouterForwarderDomains";

    TelephonyRouterForwarderDomainsPathImpl(Path<RE, ConfigStatusObjectTable> parentPath) {
      super(parentPath);
    }

    @Override
    public final ConfigStatusObjectTable getElement(ConfigStatusConfiguration configuration) {
      return getParentPath().getElement(configuration);
    }

    @Override
    public final String getQualification() {
      return QUALIFIER;
    }

  }

  final class TelephonyRouterStacksPathImpl<RE>
      extends TelephonyRouterStacksChildPathImpl<RE, ConfigStatusObjectTable> {

    public static final String QUALIFIER = "telephonyRouterStacks";

    TelephonyRouterStacksPathImpl(Path<RE, ConfigStatusObjectTable> parentPath) {
      super(parentPath);
    }

    @Override
    public final ConfigStatusObjectTable getElement(ConfigStatusConfiguration configuration) {
      return getParentPath().getElement(configuration);
    }

    @Override
    public final String getQualification() {
      return QUALIFIER;
    }

  }

  final class TelephonyStacksPathImpl<RE>
      extends TelephonyStacksChildPathImpl<RE, ConfigStatusObjectTable> {

    public static final String QUALIFIER = "telephonyStacks";

    TelephonyStacksPathImpl(Path<RE, ConfigStatusObjectTable> parentPath) {
      super(parentPath);
    }

    @Override
    public final ConfigStatusObjectTable getElement(ConfigStatusConfiguration configuration) {
      // Same pass-through as every nested path here; the object table is not narrowed at this
      // level.
      return getParentPath().getElement(configuration);
    }

    @Override
    public final String getQualification() {
      return QUALIFIER;
    }

  }

}

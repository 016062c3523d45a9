/*
 * Singleton root of the configuration path tree. It resolves a configuration to its object table,
 * recognises its own qualifier when parsing, and hands out the nested child paths declared in
 * ConfigurationRootPath, each with this instance as parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.Iterator;

public final class ConfigurationRootPathImpl extends RootPathImpl<ConfigStatusObjectTable> implements ConfigurationRootPath {

  public static final String QUALIFIER = "configuration";

  /**
   * Created eagerly when the class is initialised; getInstance returns this one object, and the
   * private constructor prevents any other.
   */
  private static final ConfigurationRootPathImpl INSTANCE = new ConfigurationRootPathImpl();

  public static ConfigurationRootPath getInstance() {
    return INSTANCE;
  }

  private ConfigurationRootPathImpl() {
  }

  @Override
  public final ConfigStatusObjectTable getElement(ConfigStatusConfiguration configuration) {
    // The configuration is passed to PbArguments.checkNotNull with its argument name before
    // getObjects is called on it.
    PbArguments.checkNotNull(configuration, "configuration");
    return configuration.getObjects();
  }

  @Override
  public final String getQualification() {
    return QUALIFIER;
  }

  @Override
  public PbOptional<? extends ConfigurationRootPath> parse(String path, Iterator<String> remainingPaths) {
    // The match ignores case, so "Configuration" or "CONFIGURATION" also yields this root;
    // remainingPaths is not read here, and a null path throws NullPointerException from the call
    // on it.
    if (path.equalsIgnoreCase(QUALIFIER)) {
      return PbOptional.of(this);
    }
    else {
      return PbOptional.empty();
    }
  }

  @Override
  public final LoadBalancersChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> loadBalancersPath() {
    // A new child object is made on each call, so two calls return distinct but equivalent paths.
    return new LoadBalancersPathImpl<>(this);
  }

  @Override
  public XcapiControllerDomainsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> xcapiControllerDomainsPath() {
    return new XcapiControllerDomainsPathImpl<>(this);
  }

  @Override
  public ConditionsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> conditionsPath() {
    return new ConditionsPathImpl<>(this);
  }

  @Override
  public DirectoryCollectionChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> directoryCollectionPath() {
    return new DirectoriesCollectionPathImpl<>(this);
  }

  @Override
  public TimeRangesChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> timeRangesPath() {
    return new TimeRangesPathImpl<>(this);
  }

  @Override
  public final SipAuthenticationStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> sipAuthenticationStacksPath() {
    return new SipAuthenticationStacksPathImpl<>(this);
  }

  @Override
  public final TelephonyRouterForwarderDomainsChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyRouterForwarderDomainsPath() {
    return new TelephonyRouterForwarderDomainsPathImpl<>(this);
  }

  @Override
  public final TelephonyRouterStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyRouterStacksPath() {
    return new TelephonyRouterStacksPathImpl<>(this);
  }

  @Override
  public final TelephonyStacksChildPath<ConfigStatusObjectTable, ConfigStatusObjectTable> telephonyStacksPath() {
    return new TelephonyStacksPathImpl<>(this);
  }

}

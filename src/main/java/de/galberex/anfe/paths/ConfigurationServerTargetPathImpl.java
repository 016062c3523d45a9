/*
 * Abstract base for configuration-server target paths that supplies both reference paths.
 * Subclasses must provide relocate, whose return type is narrowed here so that relocated paths
 * keep these factory methods.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.configuration_server.ConfigurationServerTarget;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class ConfigurationServerTargetPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPathImpl<RE, BOE, PE, ConfigurationServerTarget>
    implements ConfigurationServerTargetPath<RE, BOE, PE> {

  ConfigurationServerTargetPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath);
  }

  @Override
  public abstract ConfigurationServerTargetPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
                                                                          ConfigStatusConfiguration configuration);

  @Override
  public final SubInterprocessCommunicationClientPath<RE, BOE, ConfigurationServerTarget> ipcClientPath() {
    // These factory methods are final: each call wraps this path as the parent of a new reference
    // path, whose getName then reads the target through this path's getElement.
    return new IpcClientPathImpl<>(this);
  }

  @Override
  public final SubConditionPath<RE, BOE, ConfigurationServerTarget> standbyConditionPath() {
    return new StandbyConditionPathImpl<>(this);
  }

}

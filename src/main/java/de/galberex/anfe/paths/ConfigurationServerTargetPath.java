/*
 * Declares the path to a configuration-server target reached through a sub-object, plus two paths
 * that follow names stored on that target: one to an interprocess communication client and one to
 * a standby condition. Each nested path resolves in two steps: getName reads the target at the
 * parent path and takes the referenced name from it, then getElement looks that name up in the
 * matching collection of the object table. Relocation starts at the parent in both, so moving a
 * leaf to another base object rebuilds the chain from the base down.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.configuration_server.ConfigurationServerTarget;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface ConfigurationServerTargetPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPath<RE, BOE, PE, ConfigurationServerTarget> {

  @Override
  ConfigurationServerTargetPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

  SubInterprocessCommunicationClientPath<RE, BOE, ConfigurationServerTarget> ipcClientPath();

  SubConditionPath<RE, BOE, ConfigurationServerTarget> standbyConditionPath();


  final class IpcClientPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubInterprocessCommunicationClientPathImpl<RE, BOE, ConfigurationServerTarget> {

    /**
     * Taken from the address of the IPC client name value on ConfigurationServerTarget, as text,
     * rather than written as a literal.
     */
    public static final String QUALIFIER = ConfigurationServerTarget.Values.IPC_CLIENT_NAME.getAddress().toString();

    IpcClientPathImpl(ConfigurationServerTargetPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public ConfigurationServerTargetPath<RE, BOE, ?> getParentPath() {
      // This narrowing cast holds because the constructor accepts only a
      // ConfigurationServerTargetPath as parent.
      return (ConfigurationServerTargetPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<InterprocessCommunicationClient> getElement(ConfigStatusConfiguration configuration) {
      // The name passed in may be empty when the target is absent; what the table returns then
      // depends on its get method.
      return getObjectTable(configuration).interprocessCommunicationClients()
          .get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<ConfigurationServerTarget> parentObject = getParentPath().getElement(configuration);
      // Example: if no target exists at the parent path in this configuration, the result is empty
      // rather than an exception; if one exists, its own optional IPC client name is returned as
      // is.
      if (parentObject.isPresent()) {
        return parentObject.get().getIpcClientName();
      }
      return PbOptional.empty();
    }

    @Override
    public IpcClientPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
      // The parent is relocated first, so the new leaf sits under the target at the new base
      // object; this instance stays unchanged.
      ConfigurationServerTargetPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new IpcClientPathImpl<>(newParentPath);
    }

  }

  /**
   * Same pattern as the IPC client path, but it reads the standby condition name and resolves it
   * among the table's conditions.
   */
  final class StandbyConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubConditionPathImpl<RE, BOE, ConfigurationServerTarget> {

    public static final String QUALIFIER = ConfigurationServerTarget.Values.STANDBY_CONDITION_NAME.getAddress().toString();

    StandbyConditionPathImpl(ConfigurationServerTargetPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public ConfigurationServerTargetPath<RE, BOE, ?> getParentPath() {
      return (ConfigurationServerTargetPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).conditions()
          .get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<ConfigurationServerTarget> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getStandbyConditionName();
      }
      return PbOptional.empty();
    }

    @Override
    public StandbyConditionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
      ConfigurationServerTargetPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new StandbyConditionPathImpl<>(newParentPath);
    }

  }

}

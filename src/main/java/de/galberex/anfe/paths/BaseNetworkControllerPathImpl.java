/*
 * Resolves a named NetworkController from a configuration's object table; unlike the other base
 * paths in this package it adds no sub-path accessors, and subclasses must still supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseNetworkControllerPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, NetworkController>
    implements BaseNetworkControllerPath<RE, PE> {

  BaseNetworkControllerPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
    // NetworkController.SORT names the object kind for the parent class.
    super(parentPath, baseObjectName, NetworkController.SORT);
  }

  @Override
  public final PbOptional<NetworkController> getElement(final ConfigStatusConfiguration configuration) {
    PbArguments.checkNotNull(configuration, "configuration");
    // The configuration arrives on each call, so the same path resolves against whichever
    // configuration is given.
    return getObjectTable(configuration).networkControllers().get(baseObjectName);
  }
  
  @Override
  public abstract BaseNetworkControllerPathImpl<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);



}

/*
 * Defines the path to a provisioning server object and two sub-paths that follow the server's
 * configured references to a SIP registrar and an HTTP server. Each sub-path resolves its name by
 * resolving the parent provisioning server in the given configuration and reading the referenced
 * name from its config, then looks that name up in the object table. Relocating a sub-path
 * relocates the parent and rebuilds the sub-path on top of it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.anfe.config.provisioning.ProvisioningServerOptions;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface ProvisioningServerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> //
    extends
      ObjectChildPath<RE, BOE, PE, ProvisioningServer> {

  /**
   * Narrows the return type so relocation keeps the provisioning server path type, which both
   * sub-path relocate methods need to build their new instances.
   */
  @Override
  ProvisioningServerPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration);

  SubSipRegistrarPath<RE, BOE, ProvisioningServer> sipRegistrarPath();

  SubHttpServerPath<RE, BOE, ProvisioningServer> httpServerPath();

  final class SipRegistrarPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> //
      extends
        SubSipRegistrarPathImpl<RE, BOE, ProvisioningServer> {

    /**
     * Qualification string derived from the address of the SIP registrar name option, computed
     * once at class initialization and returned by getQualification.
     */
    public static final String QUALIFIER = ProvisioningServerOptions.Values.SIP_REGISTRAR_NAME
        .getAddress().toString();

    SipRegistrarPathImpl(final ProvisioningServerPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public ProvisioningServerPath<RE, BOE, ?> getParentPath() {
      // The cast holds because the constructor only accepts a ProvisioningServerPath as parent.
      return (ProvisioningServerPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipRegistrar> getElement(final ConfigStatusConfiguration configuration) {
      // The optional name from getName is handed to the registrar table lookup as is, whether or
      // not it is present.
      return getObjectTable(configuration).sipRegistrars().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
      // Resolving the parent on every call makes the name follow the given configuration instead
      // of a value captured when the path was built.
      final PbOptional<ProvisioningServer> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getSipRegistrarName();
      }
      // Without a provisioning server at the parent path there is no referenced name.
      return PbOptional.empty();
    }

    @Override
    public SipRegistrarPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
        final ConfigStatusConfiguration configuration) {
      // Only the parent moves to the new base object; the sub-path holds no name of its own, so
      // wrapping the relocated parent is enough.
      final ProvisioningServerPath<RE, BOE, ?> newParentPath = getParentPath()
          .relocate(baseObjectName, configuration);
      return new SipRegistrarPathImpl<>(newParentPath);
    }

  }

  final class HttpServerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> //
      extends
        SubHttpServerPathImpl<RE, BOE, ProvisioningServer> {

    /**
     * Same scheme as the registrar sub-path, using the HTTP server name option, the httpServers
     * table and getHttpServerName.
     */
    public static final String QUALIFIER = ProvisioningServerOptions.Values.HTTP_SERVER_NAME
        .getAddress().toString();

    HttpServerPathImpl(final ProvisioningServerPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public ProvisioningServerPath<RE, BOE, ?> getParentPath() {
      return (ProvisioningServerPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<HttpServer> getElement(final ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).httpServers().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
      // As with the registrar, an absent parent server yields an empty name rather than an error.
      final PbOptional<ProvisioningServer> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getHttpServerName();
      }
      return PbOptional.empty();
    }

    @Override
    public HttpServerPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
        final ConfigStatusConfiguration configuration) {
      final ProvisioningServerPath<RE, BOE, ?> newParentPath = getParentPath()
          .relocate(baseObjectName, configuration);
      return new HttpServerPathImpl<>(newParentPath);
    }

  }

}

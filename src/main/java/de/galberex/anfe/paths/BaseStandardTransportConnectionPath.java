/*
 * Types a path to a standard transport connection that is reached as a SIP routes route under a
 * base object. It combines the connection path with the route path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseStandardTransportConnectionPath<RE, PE>
  extends StandardTransportConnectionPath<RE, StandardTransportConnection, PE>,
          BaseSipRoutesRoutePath<RE, PE, StandardTransportConnection>
{
  /**
   * Overrides relocate only to narrow its return type, so relocating to a new base object name
   * keeps the connection-specific path type.
   */
  @Override
  BaseStandardTransportConnectionPath<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}

/*
 * Abstract base for paths that name a StandardTransportConnection record by its record name under
 * a parent path; getElement resolves the record against whichever configuration is passed, and the
 * three factories below derive condition, telephony-via-SIP-stack and authentication-policy
 * sub-paths, each parented on this path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a StandardTransportConnection child; its sort and the standardTransportConnections
 * table read in getElement must agree.
 */
public abstract class BaseStandardTransportConnectionPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, StandardTransportConnection>
    implements BaseStandardTransportConnectionPath<RE, PE>
{
  /**
   * Package-private, so only classes in this package can subclass it, and they must supply
   * relocate.
   */
  BaseStandardTransportConnectionPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName)
  {
    super(parentPath, baseObjectName, StandardTransportConnection.SORT);
  }

  @Override
  public final PbOptional<StandardTransportConnection> getElement(ConfigStatusConfiguration configuration)
  {
    // A null configuration fails here, before getObjectTable is reached.
    PbArguments.checkNotNull(configuration, "configuration");

    return this.getObjectTable(configuration).standardTransportConnections().get(this.baseObjectName);
  }

  /**
   * Narrows the return type to this Impl class, so a relocated path still offers the sub-path
   * factories of this class.
   */
  @Override
  public abstract BaseStandardTransportConnectionPathImpl<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);


  // nested

  @Override
  public final SubConditionPath<RE, StandardTransportConnection, StandardTransportConnection> conditionPath()
  {
    // A fresh sub-path on each call, parented on this path; nothing checks that a condition
    // exists.
    return new StandardTransportConnectionPath.ConditionPathImpl<>(this);
  }

  @Override
  public final SubTelephonyViaSipStackPath<RE, StandardTransportConnection, StandardTransportConnection> telephonyViaSipStackPath()
  {
    return new StandardTransportConnectionPath.TelephonyViaSipStackPathImpl<>(this);
  }

  @Override
  public final SipDialogsClientAuthenticationPolicyPath<RE, StandardTransportConnection, StandardTransportConnection> authenticationPolicyPath()
  {
    return new StandardTransportConnectionPath.AuthenticationPolicyPathImpl<>(this);
  }
}

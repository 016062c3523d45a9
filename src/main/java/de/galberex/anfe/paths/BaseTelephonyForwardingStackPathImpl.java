/*
 * Abstract base for paths that name a TelephonyForwardingStack record under a parent path;
 * getElement resolves the record from a configuration on each call. Four factory methods derive
 * its domain either as a media negotiation forwarder domain path or as a media transcoding options
 * path, each with or without a record name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a TelephonyForwardingStack child; the sort passed up matches the
 * telephonyForwardingStacks table read in getElement.
 */
public abstract class BaseTelephonyForwardingStackPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, TelephonyForwardingStack>
    implements BaseTelephonyForwardingStackPath<RE, PE>
{
  BaseTelephonyForwardingStackPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName)
  {
    super(parentPath, baseObjectName, TelephonyForwardingStack.SORT);
  }

  @Override
  public final PbOptional<TelephonyForwardingStack> getElement(ConfigStatusConfiguration configuration)
  {
    // A null configuration fails here, before the object table is read.
    PbArguments.checkNotNull(configuration, "configuration");

    return this.getObjectTable(configuration).telephonyForwardingStacks().get(this.baseObjectName);
  }

  /**
   * Returns this Impl class, so relocated paths keep the domain factories.
   */
  @Override
  public abstract BaseTelephonyForwardingStackPathImpl<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);


  // nested

  @Override
  public final SubMediaNegotiationForwarderDomainPath<RE, TelephonyForwardingStack, TelephonyForwardingStack> domainAsMediaNegotiationForwarderDomainPath()
  {
    // The overload without a name builds the WithoutName variant, parented on this path.
    return new TelephonyForwardingStackPath.DomainAsMediaNegotiationForwarderDomainPathWithoutName<>(this);
  }

  @Override
  public final SubMediaNegotiationForwarderDomainPath<RE, TelephonyForwardingStack, TelephonyForwardingStack> domainAsMediaNegotiationForwarderDomainPath(CsObjectRecordName name)
  {
    // The given name is passed into the WithName variant unchecked; nothing here tests whether it
    // names an existing domain.
    return new TelephonyForwardingStackPath.DomainAsMediaNegotiationForwarderDomainPathWithName<>(this, name);
  }

  @Override
  public final SubMediaTranscodingOptionsPath<RE, TelephonyForwardingStack, TelephonyForwardingStack> domainAsMediaTranscodingOptionsPath()
  {
    // A new path object on each call; nothing is cached on this path.
    return new TelephonyForwardingStackPath.DomainAsMediaTranscodingOptionsPathWithoutName<>(this);
  }

  @Override
  public final SubMediaTranscodingOptionsPath<RE, TelephonyForwardingStack, TelephonyForwardingStack> domainAsMediaTranscodingOptionsPath(CsObjectRecordName name)
  {
    return new TelephonyForwardingStackPath.DomainAsMediaTranscodingOptionsPathWithName<>(this, name);
  }
}

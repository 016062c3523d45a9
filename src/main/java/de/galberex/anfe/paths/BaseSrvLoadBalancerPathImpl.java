/*
 * Defines an abstract path to an SrvLoadBalancer under a parent path, resolved by name against the
 * srvLoadBalancers table of whichever configuration is passed to getElement, so one path object
 * can be read against different configurations. The constructor fixes the SrvLoadBalancer sort;
 * subclasses supply relocate, and sipTransportPath yields a child path rooted here.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for an SrvLoadBalancer child; the sort passed up matches the srvLoadBalancers table
 * read in getElement.
 */
public abstract class BaseSrvLoadBalancerPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, SrvLoadBalancer>
    implements BaseSrvLoadBalancerPath<RE, PE>
{
  BaseSrvLoadBalancerPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName)
  {
    super(parentPath, baseObjectName, SrvLoadBalancer.SORT);
  }

  @Override
  public final PbOptional<SrvLoadBalancer> getElement(ConfigStatusConfiguration configuration)
  {
    // A null configuration fails here, before any table is read.
    PbArguments.checkNotNull(configuration, "configuration");

    return this.getObjectTable(configuration).srvLoadBalancers().get(this.baseObjectName);
  }

  @Override
  public abstract BaseSrvLoadBalancerPathImpl<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);


  // nested

  @Override
  public final SubSipStackPath<RE, SrvLoadBalancer, SrvLoadBalancer> sipTransportPath()
  {
    return new SrvLoadBalancerPath.SipTransportPathImpl<>(this);
  }
}

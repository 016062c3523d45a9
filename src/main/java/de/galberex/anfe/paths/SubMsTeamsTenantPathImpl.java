/*
 * Partial base for MsTeamsTenant sub paths, built on SubObjectChildPathImpl with the MsTeamsTenant
 * sort. The connectivity, media negotiation and indexed proxy-site accessors each wrap this
 * instance as parent of a new path. proxySitePathCount reads the tenant from a configuration to
 * report how many proxy sites exist.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified partial implementation of {@link SubMsTeamsTenantPath}.
 * 
 */
public abstract class SubMsTeamsTenantPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> 
    extends SubObjectChildPathImpl<RE, BOE, PE, MsTeamsTenant> 
    implements SubMsTeamsTenantPath<RE, BOE, PE> {
	
	/**
	 * Package-private constructor; the sort passed up is always MsTeamsTenant.SORT.
	 */
	SubMsTeamsTenantPathImpl( ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath, MsTeamsTenant.SORT);
	}

	/**
	 * Abstract with a narrowed return type, left to each concrete subclass.
	 */
	@Override
	public abstract SubMsTeamsTenantPathImpl<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);

	/**
	 * Returns a new connectivity sub path on each call, and that path's parent is this tenant
	 * path.
	 */
	@Override
	public final SubMsTeamsConnectivityPath<RE, BOE, MsTeamsTenant> connectivityPath() {
		return new MsTeamsTenantPath.ConnectivityPathField<RE, BOE>(this);
	}

	/**
	 * Final, so subclasses cannot replace this child path; a new instance is made per call.
	 */
	@Override
	public final SubMediaNegotiationMsTeamsExtPath<RE, BOE, MsTeamsTenant> mpoMediaNegoatiationMsTeamsExtPath() {
		return new MsTeamsTenantPath.MpoMediaNegoatiationMsTeamsExtPathField<RE, BOE>(this);
	}

  /**
   * Builds a path for the proxy site at the given position; the index is stored, not checked
   * against the configuration here.
   */
  @Override
  public final MsTeamsTenantPath.ProxySitePathField<RE, BOE> proxySitePath(final int index) {
    return new MsTeamsTenantPath.ProxySitePathField<RE, BOE>(this, index);
  }

  /**
   * Gives the number of proxy sites the tenant has in config, which callers can use to bound the
   * index passed to proxySitePath. For example, a tenant configured with three proxy sites yields
   * 3.
   */
  @Override
  public final int proxySitePathCount(ConfigStatusConfiguration config) {
    // The tenant itself may be absent from this configuration, so the element is read as an
    // optional first.
    final PbOptional<MsTeamsTenant> element = getElement(config);
    if (element.isPresent()) {
      return element.get().getConfig().getProxySites().size();
    }
    else {
      // No tenant in config means no proxy sites, so the count is zero rather than an error.
      return 0;
    }
  }
}

/*
 * Resolves a named MsTeamsTenant from a configuration and exposes its connectivity,
 * media-negotiation extension and indexed proxy-site sub-paths. The proxy-site list is the one
 * indexed child here: proxySitePathCount reads its current size from the resolved tenant so
 * callers can iterate proxySitePath over it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseMsTeamsTenantPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, MsTeamsTenant>
    implements BaseMsTeamsTenantPath<RE, PE> {

  BaseMsTeamsTenantPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
    super(parentPath, baseObjectName, MsTeamsTenant.SORT);
  }

  @Override
  public final PbOptional<MsTeamsTenant> getElement(final ConfigStatusConfiguration configuration) {
    PbArguments.checkNotNull(configuration, "configuration");
    return getObjectTable(configuration).msTeamsTenants().get(baseObjectName);
  }
  
  @Override
  public abstract BaseMsTeamsTenantPathImpl<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);

  @Override
  public final SubMsTeamsConnectivityPath<RE, MsTeamsTenant, MsTeamsTenant> connectivityPath() {
    return new MsTeamsTenantPath.ConnectivityPathField<>(this);
  }

  @Override
  public final SubMediaNegotiationMsTeamsExtPath<RE, MsTeamsTenant, MsTeamsTenant> mpoMediaNegoatiationMsTeamsExtPath() {
    return new MsTeamsTenantPath.MpoMediaNegoatiationMsTeamsExtPathField<>(this);
  }

  @Override
  public final MsTeamsTenantPath.ProxySitePathField<RE, MsTeamsTenant> proxySitePath(final int index) {
    return new MsTeamsTenantPath.ProxySitePathField<>(this, index);
  }

  @Override
  public final int proxySitePathCount(final ConfigStatusConfiguration configuration) {
    // Resolves through getElement, so the null check on configuration applies here too.
    final PbOptional<MsTeamsTenant> element = getElement(configuration);
    // A tenant missing from the configuration counts as having no proxy sites; a tenant with three
    // configured proxy sites gives 3.
    if (element.isPresent())  return element.get().getConfig().getProxySites().size();
    else return 0;
  }



  
}

/*
 * Describes a path to an MS Teams tenant record and the paths that lead from it to objects the
 * tenant refers to. Two nested fields follow a name stored in the tenant's config into the object
 * table, and the third picks a proxy site by list position. Each field re-reads the tenant through
 * its parent path on every call, so results track the configuration passed in. Relocation moves
 * the parent first and rebuilds the field on top of it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantSite;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface MsTeamsTenantPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, MsTeamsTenant>
{
	/**
	 * Narrowed so that relocating a tenant path still yields a tenant path, which the nested
	 * fields rely on when they rebuild themselves on a moved parent.
	 */
	@Override
	public abstract MsTeamsTenantPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

	public abstract SubMsTeamsConnectivityPath<RE, BOE, MsTeamsTenant> connectivityPath();

	public abstract SubMediaNegotiationMsTeamsExtPath<RE, BOE, MsTeamsTenant> mpoMediaNegoatiationMsTeamsExtPath();

	public abstract MsTeamsTenantSitePath<RE, BOE, MsTeamsTenant> proxySitePath(int index);

	public abstract int proxySitePathCount(ConfigStatusConfiguration configuration);

	/**
	 * Path to the connectivity object named by the tenant config's connectivity name.
	 */
	static final class ConnectivityPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubMsTeamsConnectivityPathImpl<RE, BOE, MsTeamsTenant>
	{

		/**
		 * Address of the connectivity-name value in the tenant options, as a string; it is this
		 * field's qualification.
		 */
		public static final String QUALIFIER = MsTeamsTenantOptions.Values.CONNECTIVITY_NAME.getAddress().toString();

		ConnectivityPathField(MsTeamsTenantPath<RE, BOE, ?> parent_path)
		{
			super(parent_path);
		}

		@Override
		public MsTeamsTenantPath<RE, BOE, ?> getParentPath()
		{
			// The cast holds because the constructor only accepts an MsTeamsTenantPath as parent.
			return (MsTeamsTenantPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<MsTeamsConnectivity> getElement(ConfigStatusConfiguration configuration)
		{
			// Resolves in two steps: the name comes from the parent tenant's config, then the
			// connectivity with that name is looked up in the configuration's object table.
			return this.getObjectTable(configuration).msTeamsConnectivitys().get(this.getName(configuration));
		}

		@Override
		public String getQualification()
		{
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration)
		{
			// Without a tenant there is no name to follow, so an absent parent yields an empty
			// name rather than an error.
			final PbOptional<MsTeamsTenant> parent_object = this.getParentPath().getElement(configuration);
			if (parent_object.isPresent())
			{
				return parent_object.get().getConfig().getConnectivityName();
			}
			else
			{
				return PbOptional.empty();
			}
		}

		@Override
		public ConnectivityPathField<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
		{
			// The parent is relocated first because this field stores no base name of its own; the
			// new field simply follows the moved tenant.
			final MsTeamsTenantPath<RE, BOE, ?> new_parent_path = this.getParentPath().relocate(baseObjectName, configuration);
			return new ConnectivityPathField<RE, BOE>(new_parent_path);
		}

	}

	/**
	 * Path to the media-negotiation extension named by the tenant config; it works like
	 * ConnectivityPathField but reads the extension name and looks it up in the extension table.
	 */
	static final class MpoMediaNegoatiationMsTeamsExtPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends
				SubMediaNegotiationMsTeamsExtPathImpl<RE, BOE, MsTeamsTenant>
	{

		public static final String QUALIFIER = MsTeamsTenantOptions.Values.MPO_MEDIA_NEGOTIATION_MS_TEAMS_EXT_NAME.getAddress().toString();

		MpoMediaNegoatiationMsTeamsExtPathField(MsTeamsTenantPath<RE, BOE, ?> parent_path)
		{
			super(parent_path);
		}

		@Override
		public MsTeamsTenantPath<RE, BOE, ?> getParentPath()
		{
			return (MsTeamsTenantPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<MediaNegotiationMsTeamsExt> getElement(ConfigStatusConfiguration configuration)
		{
			return this.getObjectTable(configuration).mediaNegotiationMsTeamsExts().get(this.getName(configuration));
		}

		@Override
		public String getQualification()
		{
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration)
		{
			final PbOptional<MsTeamsTenant> parent_object = this.getParentPath().getElement(configuration);
			if (parent_object.isPresent())
			{
				return parent_object.get().getConfig().getMpoMediaNegoatiationMsTeamsExtName();
			}
			else
			{
				return PbOptional.empty();
			}
		}

		@Override
		public MpoMediaNegoatiationMsTeamsExtPathField<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
		{
			final MsTeamsTenantPath<RE, BOE, ?> new_parent_path = this.getParentPath().relocate(baseObjectName, configuration);
			return new MpoMediaNegoatiationMsTeamsExtPathField<RE, BOE>(new_parent_path);
		}

	}

	/**
	 * Path to one proxy site of the tenant, chosen by its position in the config's proxy-site list
	 * rather than by name.
	 */
	static final class ProxySitePathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends
				MsTeamsTenantSitePathImpl<RE, BOE, MsTeamsTenant>
	{

		public static final String QUALIFIER = MsTeamsTenantOptions.Stores.PROXY_SITES.getAddress().toString();

		/**
		 * Zero-based position in the proxy-site list; fixed at construction and carried over on
		 * relocation.
		 */
		private final int index;

		ProxySitePathField(MsTeamsTenantPath<RE, BOE, ?> parent_path, int index)
		{
			super(parent_path);
			// Negative indexes are rejected here; an index past the end is allowed and only makes
			// getElement empty.
			PbArguments.checkGreaterOrEqual(index, "index", 0, "0");
			this.index = index;
		}

		@Override
		public MsTeamsTenantPath<RE, BOE, ?> getParentPath()
		{
			return (MsTeamsTenantPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<MsTeamsTenantSite> getElement(ConfigStatusConfiguration configuration)
		{
			final PbOptional<MsTeamsTenant> parent_object = this.getParentPath().getElement(configuration);
			// Both conditions are needed: the tenant must exist and the index must lie within the
			// list, e.g. with two sites index 1 resolves while index 2 yields empty before get is
			// ever reached.
			if (parent_object.isPresent() && this.index < parent_object.get().getConfig().getProxySites().size())
			{
				return PbOptional.of(parent_object.get().getConfig().getProxySites().get(this.index));
			}
			else
			{
				return PbOptional.empty();
			}
		}

		@Override
		public String getQualification()
		{
			// Adds the index so that sibling sites get distinct qualifications, e.g. index 3 gives
			// the qualifier followed by (3).
			return QUALIFIER + '(' + this.index + ')';
		}

		@Override
		public ProxySitePathField<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
		{
			final MsTeamsTenantPath<RE, BOE, ?> new_parent_path = this.getParentPath().relocate(baseObjectName, configuration);
			return new ProxySitePathField<RE, BOE>(new_parent_path, this.index);
		}

		/**
		 * Combines class, inherited parent path and index with the usual 31 multiplier, the same
		 * fields that equals compares.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + this.getClass().hashCode();
			result = prime * result + this.parentPath.hashCode();
			result = prime * result + this.index;
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (this.getClass() != obj.getClass())
				return false;
			final ProxySitePathField<?, ?> other = (ProxySitePathField<?, ?>) obj;
			if (!this.parentPath.equals(other.parentPath))
				return false;
			if (this.index != other.index)
				return false;
			return true;
		}

	}

}

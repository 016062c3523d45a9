/*
 * Describes a path to a site inside an MS Teams tenant and the one step from a site to the
 * telephony stack it names. NodePathField reads the node name from the site element reached
 * through its parent path and looks that name up among the object table's telephony stacks.
 * Relocation moves the site path and rebuilds the field on it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantSite;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface MsTeamsTenantSitePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends
			SubObjectBasedChildPath<RE, BOE, PE, MsTeamsTenantSite>
{
	@Override
	public abstract MsTeamsTenantSitePath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

	public abstract SubTelephonyStackPath<RE, BOE, MsTeamsTenantSite> nodePath();

	static final class NodePathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubTelephonyStackPathImpl<RE, BOE, MsTeamsTenantSite>
	{

		/**
		 * The node-name address of the site values, as a string.
		 */
		public static final String QUALIFIER = MsTeamsTenantSite.Values.NODE_NAME.getAddress().toString();

		NodePathField(MsTeamsTenantSitePath<RE, BOE, ?> parent_path)
		{
			super(parent_path);
		}

		@Override
		public MsTeamsTenantSitePath<RE, BOE, ?> getParentPath()
		{
			return (MsTeamsTenantSitePath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyStack> getElement(ConfigStatusConfiguration configuration)
		{
			return this.getObjectTable(configuration).telephonyStacks().get(this.getName(configuration));
		}

		@Override
		public String getQualification()
		{
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration)
		{
			final PbOptional<MsTeamsTenantSite> parent_object = this.getParentPath().getElement(configuration);
			if (parent_object.isPresent())
			{
				// Unlike the tenant fields, the name sits directly on the site element, with no
				// getConfig step.
				return parent_object.get().getNodeName();
			}
			else
			{
				return PbOptional.empty();
			}
		}

		@Override
		public NodePathField<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
		{
			// The field keeps no state of its own, so rebuilding it on the relocated parent is the
			// whole relocation.
			final MsTeamsTenantSitePath<RE, BOE, ?> new_parent_path = this.getParentPath().relocate(baseObjectName, configuration);
			return new NodePathField<RE, BOE>(new_parent_path);
		}

	}

}

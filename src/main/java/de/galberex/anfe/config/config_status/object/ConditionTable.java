package de.galberex.anfe.config.config_status.object;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.condition.ConditionAnynodefeMetaData;
import de.galberex.anfe.config.condition.ConditionOptions;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyOptions;
import de.galberex.anfe.config.hot_standby.HotStandbySlaveOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.condition.CsConditionRule;
import de.galberex.xzwo.cs.condition.CsConditionRuleList;
import de.galberex.xzwo.cs.condition.CsConditionRuleOperand;
import de.galberex.xzwo.cs.condition.CsConditionRuleset;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Condition table.
 */
public final class ConditionTable
	extends ConfigStatusSortObjectTable<Condition>
{
	/**
	 * Table sort.
	 */
	public static final PbSort SORT = Condition.SORT;

	/**
	 * Status item name and type table.
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE =
		Condition.STATUS_ITEM_NAME_AND_TYPE_TABLE;

	/**
	 * MaintenanceModeActive built-in object reference.
	 */
	public static CsObjectRecordName MAINTENANCE_MODE_ACTIVE_BUILT_IN_REFERENCE =
		CsObjectRecordName.newInstance("822b185d-14c4-4c22-a213-4a9c942602d2");

	/**
	 * MaintenanceModeInactive built-in object reference.
	 */
	public static CsObjectRecordName MAINTENANCE_MODE_INACTIVE_BUILT_IN_REFERENCE =
		CsObjectRecordName.newInstance("6ad0dff1-233a-4595-9bec-75afa93b6b05");

	/**
	 * Built-in object reference set.
	 */
	public static CsObjectRecordNameSet BUILT_IN_REFERENCES =
		CsObjectRecordNameSet.copyOf(
			ImmutableSortedSet.of(MAINTENANCE_MODE_ACTIVE_BUILT_IN_REFERENCE, MAINTENANCE_MODE_INACTIVE_BUILT_IN_REFERENCE));

	/**
	 * Constructor.
	 *
	 * @param table  table
	 * @param builder  builder
	 */
	private ConditionTable(
		ConfigStatusObjectTable table,
		ConditionTable.Builder builder
	)
	{
		super(table, builder);
	}

	/**
	 * Returns table sort.
	 *
	 * @return table sort
	 */
	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	/**
	 * Returns status item name and type table.
	 *
	 * @return status item name and type table
	 */
	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes()
	{
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	/**
	 * Returns the built-in object reference set.
	 *
	 * @return built-in object reference set
	 */
	@Override
	public CsObjectRecordNameSet getBuiltInReferences()
	{
		return BUILT_IN_REFERENCES;
	}

	/**
	 * Adds the StandardTransportConnections which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByConditionNameReferencingStandardTransportConnections(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final StandardTransportConnection referencingObject : this.table.standardTransportConnections())
		{
			final PbOptional<CsObjectRecordName> name =
				referencingObject.getConfig().getConditionName();

			// An unset condition name never matches. The comparison is by name only, so a
			// condition is found by its record name and not by its identity.
			if (name.isPresent() && object.getName().equals(name.get()))
			{
				builder.standardTransportConnections().add(referencingObject);
			}
		}
	}

	/**
	 * Gets the StandardTransportConnections which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByConditionNameReferencingStandardTransportConnections(Condition object)
	{
		// Each call starts from a fresh, empty builder, so the result holds only the objects found
		// by this one scan.
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByConditionNameReferencingStandardTransportConnections(object, builder);
		return builder.build();
	}

	/**
	 * Adds the HotStandbys which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByMasterConditionNameReferencingHotStandbys(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final HotStandby referencingObject : this.table.hotStandbys())
		{
			// The master part of the hot standby configuration is optional; without it there is no
			// condition name to compare.
			if (referencingObject.getConfig().getMaster().isPresent())
			{
				final PbOptional<CsObjectRecordName> name =
					referencingObject.getConfig().getMaster().get().getConditionName();

				if (name.isPresent() && object.getName().equals(name.get()))
				{
					builder.hotStandbys().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Gets the HotStandbys which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByMasterConditionNameReferencingHotStandbys(Condition object)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByMasterConditionNameReferencingHotStandbys(object, builder);
		return builder.build();
	}

	/**
	 * Adds the HotStandbys which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByMasterHandoverConditionNameReferencingHotStandbys(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final HotStandby referencingObject : this.table.hotStandbys())
		{
			if (referencingObject.getConfig().getMaster().isPresent())
			{
				final PbOptional<CsObjectRecordName> name =
					referencingObject.getConfig().getMaster().get().getHandoverConditionName();

				if (name.isPresent() && object.getName().equals(name.get()))
				{
					builder.hotStandbys().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Gets the HotStandbys which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByMasterHandoverConditionNameReferencingHotStandbys(Condition object)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByMasterHandoverConditionNameReferencingHotStandbys(object, builder);
		return builder.build();
	}

	/**
	 * Adds the HotStandbys which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByMasterRecoveryConditionNameReferencingHotStandbys(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final HotStandby referencingObject : this.table.hotStandbys())
		{
			if (referencingObject.getConfig().getMaster().isPresent())
			{
				final PbOptional<CsObjectRecordName> name =
					referencingObject.getConfig().getMaster().get().getRecoveryConditionName();

				if (name.isPresent() && object.getName().equals(name.get()))
				{
					builder.hotStandbys().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Gets the HotStandbys which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByMasterRecoveryConditionNameReferencingHotStandbys(Condition object)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByMasterRecoveryConditionNameReferencingHotStandbys(object, builder);
		return builder.build();
	}

	/**
	 * Adds the HotStandbys which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addBySlaveConditionNameReferencingHotStandbys(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final HotStandby referencingObject : this.table.hotStandbys())
		{
			// The slave part is optional too, and only its presence allows the get() below.
			if (referencingObject.getConfig().getSlave().isPresent())
			{
				final PbOptional<CsObjectRecordName> name =
					referencingObject.getConfig().getSlave().get().getConditionName();

				if (name.isPresent() && object.getName().equals(name.get()))
				{
					builder.hotStandbys().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Gets the HotStandbys which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getBySlaveConditionNameReferencingHotStandbys(Condition object)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addBySlaveConditionNameReferencingHotStandbys(object, builder);
		return builder.build();
	}

	/**
	 * Adds the HotStandbys which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addBySlaveRecoveryConditionNameReferencingHotStandbys(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final HotStandby referencingObject : this.table.hotStandbys())
		{
			if (referencingObject.getConfig().getSlave().isPresent())
			{
				final PbOptional<CsObjectRecordName> name =
					referencingObject.getConfig().getSlave().get().getRecoveryConditionName();

				if (name.isPresent() && object.getName().equals(name.get()))
				{
					builder.hotStandbys().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Gets the HotStandbys which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getBySlaveRecoveryConditionNameReferencingHotStandbys(Condition object)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addBySlaveRecoveryConditionNameReferencingHotStandbys(object, builder);
		return builder.build();
	}

	/**
	 * Adds the SipLoadBalancingStacks which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByRedirectConditionNameReferencingSipLoadBalancingStacks(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipLoadBalancingStack referencingObject : this.table.sipLoadBalancingStacks())
		{
			final PbOptional<CsObjectRecordName> name =
				referencingObject.getConfig().getRedirectConditionName();

			if (name.isPresent() && object.getName().equals(name.get()))
			{
				builder.sipLoadBalancingStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Gets the SipLoadBalancingStacks which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByRedirectConditionNameReferencingSipLoadBalancingStacks(Condition object)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByRedirectConditionNameReferencingSipLoadBalancingStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds the SipRegistrars which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByUpCsConditionNameReferencingSipRegistrars(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipRegistrar referencingObject : this.table.sipRegistrars())
		{
			final PbOptional<CsObjectRecordName> name =
				referencingObject.getConfig().getUpCsConditionName();

			if (name.isPresent() && object.getName().equals(name.get()))
			{
				builder.sipRegistrars().add(referencingObject);
			}
		}
	}

	/**
	 * Gets the SipRegistrars which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByUpCsConditionNameReferencingSipRegistrars(Condition object)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByUpCsConditionNameReferencingSipRegistrars(object, builder);
		return builder.build();
	}

	/**
	 * Adds the SipStacks which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByUpConditionNameReferencingSipStacks(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipStack referencingObject : this.table.sipStacks())
		{
			final PbOptional<CsObjectRecordName> name =
				referencingObject.getConfig().getUpConditionName();

			if (name.isPresent() && object.getName().equals(name.get()))
			{
				builder.sipStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Gets the SipStacks which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByUpConditionNameReferencingSipStacks(Condition object)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByUpConditionNameReferencingSipStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds the SipStacks which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByLoadMediumConditionNameReferencingSipStacks(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipStack referencingObject : this.table.sipStacks())
		{
			final PbOptional<CsObjectRecordName> name =
				referencingObject.getConfig().getLoadMediumConditionName();

			if (name.isPresent() && object.getName().equals(name.get()))
			{
				builder.sipStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Gets the SipStacks which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByLoadMediumConditionNameReferencingSipStacks(Condition object)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByLoadMediumConditionNameReferencingSipStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds the SipStacks which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByLoadHighConditionNameReferencingSipStacks(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipStack referencingObject : this.table.sipStacks())
		{
			final PbOptional<CsObjectRecordName> name =
				referencingObject.getConfig().getLoadHighConditionName();

			if (name.isPresent() && object.getName().equals(name.get()))
			{
				builder.sipStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Gets the SipStacks which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByLoadHighConditionNameReferencingSipStacks(Condition object)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByLoadHighConditionNameReferencingSipStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds the SipUserAgentRegistrations which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByConditionNameReferencingSipUserAgentRegistrations(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipUserAgentRegistration referencingObject : this.table.sipUserAgentRegistrations())
		{
			final PbOptional<CsObjectRecordName> name =
				referencingObject.getConfig().getConditionName();

			if (name.isPresent() && object.getName().equals(name.get()))
			{
				builder.sipUserAgentRegistrations().add(referencingObject);
			}
		}
	}

	/**
	 * Gets the SipUserAgentRegistrations which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByConditionNameReferencingSipUserAgentRegistrations(Condition object)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByConditionNameReferencingSipUserAgentRegistrations(object, builder);
		return builder.build();
	}

	/**
	 * Adds the TelephonyRouterStacks which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByEstablishmentRouteFilterConditionNameReferencingTelephonyRouterStacks(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks())
		{
			// The label lets a match in any filter of any route end the search for this stack, so
			// each stack is added at most once, however many filters name the condition.
			outerLoop:
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes())
			{
				for (final TelephonyRouterRouteFilter filter : route.getFilters())
				{
					final PbOptional<CsObjectRecordName> name = filter.getConditionName();

					if (name.isPresent() && object.getName().equals(name.get()))
					{
						builder.telephonyRouterStacks().add(referencingObject);
						// This leaves both the route and the filter loop and moves on to the next
						// stack.
						break outerLoop;
					}
				}
			}
		}
	}

	/**
	 * Gets the TelephonyRouterStacks which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByEstablishmentRouteFilterConditionNameReferencingTelephonyRouterStacks(
		Condition object
	)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByEstablishmentRouteFilterConditionNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds the TelephonyRouterStacks which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByPathReplacementRouteFilterConditionNameReferencingTelephonyRouterStacks(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final TelephonyRouterStack referencingObject : this.table.telephonyRouterStacks())
		{
			outerLoop:
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes())
			{
				for (final TelephonyRouterRouteFilter filter : route.getFilters())
				{
					final PbOptional<CsObjectRecordName> name = filter.getConditionName();

					if (name.isPresent() && object.getName().equals(name.get()))
					{
						builder.telephonyRouterStacks().add(referencingObject);
						break outerLoop;
					}
				}
			}
		}
	}

	/**
	 * Gets the TelephonyRouterStacks which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByPathReplacementRouteFilterConditionNameReferencingTelephonyRouterStacks(
		Condition object
	)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByPathReplacementRouteFilterConditionNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds the TelephonyViaSipStacks which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	public void addByBaseUpCsConditionNameReferencingTelephonyViaSipStacks(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final TelephonyViaSipStack referencingObject : this.table.telephonyViaSipStacks())
		{
			final PbOptional<CsObjectRecordName> name =
				referencingObject.getConfig().getBaseUpCsConditionName();

			if (name.isPresent() && object.getName().equals(name.get()))
			{
				builder.telephonyViaSipStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Gets the TelephonyViaSipStacks which reference the given object.
	 *
	 * @param object  referenced object
	 * @return table of referencing objects
	 */
	public ConfigStatusObjectTable getByBaseUpCsConditionNameReferencingTelephonyViaSipStacks(Condition object)
	{
		final ConfigStatusObjectTable.Builder builder =
			ConfigStatusObjectTable.Builder.newInstance();
		this.addByBaseUpCsConditionNameReferencingTelephonyViaSipStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds the objects which reference the given object
	 * to the builder.
	 *
	 * @param object  referenced object
	 * @param builder  builder
	 */
	@Override
	public void addReferencingObjects(
		Condition object,
		ConfigStatusObjectTable.Builder builder
	)
	{
		// The base class references are added first, then one scan per field that can hold a
		// condition name. A new referencing field needs an entry here as well as in
		// removeReferences and replaceReferences.
		super.addReferencingObjects(object, builder);
		this.addByConditionNameReferencingStandardTransportConnections(object, builder);
		this.addByMasterConditionNameReferencingHotStandbys(object, builder);
		this.addByMasterHandoverConditionNameReferencingHotStandbys(object, builder);
		this.addByMasterRecoveryConditionNameReferencingHotStandbys(object, builder);
		this.addBySlaveConditionNameReferencingHotStandbys(object, builder);
		this.addBySlaveRecoveryConditionNameReferencingHotStandbys(object, builder);
		this.addByRedirectConditionNameReferencingSipLoadBalancingStacks(object, builder);
		this.addByUpCsConditionNameReferencingSipRegistrars(object, builder);
		this.addByUpConditionNameReferencingSipStacks(object, builder);
		this.addByLoadMediumConditionNameReferencingSipStacks(object, builder);
		this.addByLoadHighConditionNameReferencingSipStacks(object, builder);
		this.addByConditionNameReferencingSipUserAgentRegistrations(object, builder);
		this.addByEstablishmentRouteFilterConditionNameReferencingTelephonyRouterStacks(object, builder);
		this.addByPathReplacementRouteFilterConditionNameReferencingTelephonyRouterStacks(object, builder);
		this.addByBaseUpCsConditionNameReferencingTelephonyViaSipStacks(object, builder);
	}

	/**
	 * Traverses the referenced objects and their referenced objects recursively
	 * beginning with the given object, and visits all objects with the given visitor.
	 * The visitor determines if the referenced objects are traversed.
	 *
	 * @param object  object
	 * @param parent  parent object
	 * @param visitedObjects  visited objects
	 * @param visitor  visitor
	 */
	@Override
	public void traverse(
		final Condition object,
		final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
		final HashSet<CsObjectRecordName> visitedObjects,
		final ConfigStatusObjectRecordTraverseVisitor visitor
	)
	{
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// Marking the name before visiting stops cycles between conditions: a rule chain that
		// leads back here returns at once instead of recursing forever, and an object reached by
		// two paths is visited only once.
		if (!visitedObjects.contains(object.getName()))
		{
			// The name is added before the visitor runs and before descending, so a reference back
			// to this object from its own operands is already seen.
			visitedObjects.add(object.getName());

			// A false result from the visitor visits this object but leaves its operands
			// untraversed; they stay unmarked and can still be reached through another path.
			if (visitor.visit(parent, object))
			{
				// Each rule may name up to two objects, one per operand; both are followed, with
				// this condition passed as their parent.
				for (final CsConditionRule rule : object.getConfig().getRuleset().getRules())
				{
					if (rule.getOperandA().isPresent())
					{
						final PbOptional<ConfigStatusObjectRecord<?, ?>> objectRecord =
							this.table.getObject(rule.getOperandA().get().getObjectName());

						// An operand naming an object not in the table is skipped rather than
						// treated as an error.
						if (objectRecord.isPresent())
						{
							objectRecord.get().traverse(
								this.table,
								PbOptional.of(object),
								visitedObjects,
								visitor);
						}
					}

					if (rule.getOperandB().isPresent())
					{
						final PbOptional<ConfigStatusObjectRecord<?, ?>> objectRecord =
							this.table.getObject(rule.getOperandB().get().getObjectName());

						if (objectRecord.isPresent())
						{
							objectRecord.get().traverse(
								this.table,
								PbOptional.of(object),
								visitedObjects,
								visitor);
						}
					}
				}

				// The hysteresis ruleset is optional; when present its operands are followed the
				// same way as those of the main ruleset.
				if (object.getConfig().getHysteresisRuleset().isPresent())
				{
					for (final CsConditionRule rule : object.getConfig().getHysteresisRuleset().get().getRules())
					{
						if (rule.getOperandA().isPresent())
						{
							final PbOptional<ConfigStatusObjectRecord<?, ?>> objectRecord =
								this.table.getObject(rule.getOperandA().get().getObjectName());

							if (objectRecord.isPresent())
							{
								objectRecord.get().traverse(
									this.table,
									PbOptional.of(object),
									visitedObjects,
									visitor);
							}
						}

						if (rule.getOperandB().isPresent())
						{
							final PbOptional<ConfigStatusObjectRecord<?, ?>> objectRecord =
								this.table.getObject(rule.getOperandB().get().getObjectName());

							if (objectRecord.isPresent())
							{
								objectRecord.get().traverse(
									this.table,
									PbOptional.of(object),
									visitedObjects,
									visitor);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Converts to builder.
	 *
	 * @param tableBuilder  table builder
	 * @return builder
	 */
	@Override
	ConditionTable.Builder newBuilder(
		final ConfigStatusObjectTable.Builder tableBuilder
	)
	{
		// Makes a deep copy of this table as a builder tied to the given table builder, so changes
		// to the copy do not reach this table.
		return ConditionTable.Builder.copyOf(tableBuilder, this);
	}

	/**
	 * Condition table builder.
	 */
	public static final class Builder
		extends ConfigStatusSortObjectTable.Builder<Condition>
	{
		/**
		 * Creates a new builder.
		 *
		 * @param tableBuilder  table builder
		 * @return builder
		 */
		static ConditionTable.Builder newInstance(
			final ConfigStatusObjectTable.Builder tableBuilder
		)
		{
			return new ConditionTable.Builder(tableBuilder);
		}

		/**
		 * Creates a builder as deep copy.
		 *
		 * @param tableBuilder  table builder
		 * @param source source
		 * @return builder
		 */
		static ConditionTable.Builder copyOf(
			final ConfigStatusObjectTable.Builder tableBuilder,
			final ConditionTable source
		)
		{
			return new ConditionTable.Builder(tableBuilder, source);
		}

		/**
		 * Constructor.
		 *
		 * @param tableBuilder  table builder
		 */
		private Builder(
			final ConfigStatusObjectTable.Builder tableBuilder
		)
		{
			super(tableBuilder);
		}

		/**
		 * Constructor for deep copy.
		 *
		 * @param tableBuilder  table builder
		 * @param source source
		 */
		private Builder(
			final ConfigStatusObjectTable.Builder tableBuilder,
			final ConditionTable source
		)
		{
			super(tableBuilder, source);
		}

		/**
		 * Returns table sort.
		 *
		 * @return table sort
		 */
		@Override
		public PbSort getSort()
		{
			return SORT;
		}

		/**
		 * Creates graph item.
		 *
		 * @param options  options
		 * @return object
		 */
		@Override
		public Condition createGraph(
			final ObjectGraphOptions options
		)
		{
			PbArguments.checkNotNull(options, "options");

			// Every call creates a new condition under a newly generated UUID name, so repeated
			// calls never overwrite each other.
			final Condition object =
				Condition.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment())
					.setVisible(options.isVisible())
					.setEnabled(options.isEnabled())
					.setAnynodefeMetaData(
						ConditionAnynodefeMetaData.Builder.newInstance()
							.setGeneratedBy(options.getGeneratedBy())
							.build())
					.build();

			// The object is added to this builder before it is returned, so the caller gets an
			// object that is already part of the table.
			this.add(object);
			return object;
		}

		/**
		 * Creates detached item.
		 *
		 * @param comment  comment
		 * @param visible  visibility
		 * @param enabled  enabled
		 * @return object
		 */
		@Override
		public Condition createDetached(
			final String comment,
			final boolean visible,
			final boolean enabled
		)
		{
			// Only comment is checked; visible and enabled are primitives and cannot be null.
			PbArguments.checkNotNull(comment, "comment");

			// Unlike createGraph, no metadata is set here; the condition still gets a fresh UUID
			// name and is added to this builder.
			final Condition object =
				Condition.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(comment)
					.setVisible(visible)
					.setEnabled(enabled)
					.build();

			this.add(object);
			return object;
		}

		/**
		 * Returns the built-in object reference set.
		 *
		 * @return built-in object reference set
		 */
		@Override
		public CsObjectRecordNameSet getBuiltInReferences()
		{
			return BUILT_IN_REFERENCES;
		}

		/**
		 * Replaces object name in RulesetRules Rule OperandA.
		 *
		 * @param oldName  old name
		 * @param newName  new name
		 */
		public void replaceRulesetRulesOperandAObjectName(
			final PbOptional<CsObjectRecordName> oldName,
			final PbOptional<CsObjectRecordName> newName
		)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Replacing a name with itself would change nothing, so the scan is skipped. Two empty
			// names also count as equal here.
			if (newName.equals(oldName))
			{
				return;
			}

			for (Condition object : this)
			{
				// The rule list builder is created only on the first match, so conditions without
				// a matching operand are never rebuilt or replaced.
				CsConditionRuleList.Builder ruleListBuilder = null;

				for (int i = 0; i < object.getConfig().getRuleset().getRules().size(); i++)
				{
					final CsConditionRule rule = object.getConfig().getRuleset().getRules().get(i);

					// The operand's object name is an Optional, so comparing it with oldName also
					// matches operands whose name is empty when oldName is empty.
					if (rule.getOperandA().isPresent() &&
						rule.getOperandA().get().getObjectName().equals(oldName))
					{
						final CsConditionRuleOperand operand =
							rule.getOperandA().get().newBuilder()
								.setObjectName(newName)
								.build();

						if (ruleListBuilder == null)
						{
							ruleListBuilder = object.getConfig().getRuleset().getRules().newBuilder();
						}

						// The rule is set at its original index, so rule order and all rules that
						// did not match are kept.
						ruleListBuilder.set(i, rule.newBuilder().setOperandA(operand).build());
					}
				}

				if (ruleListBuilder != null)
				{
					final CsConditionRuleset ruleset =
						object.getConfig().getRuleset()
							.newBuilder()
							.setRules(ruleListBuilder.build())
							.build();

					final ConditionOptions options =
						object.getConfig().newBuilder()
							.setRuleset(ruleset)
							.build();

					// Conditions are immutable, so the change is built up from rule list to
					// ruleset to options to a new condition, which then takes the place of the old
					// one under the same name.
					object =
						object.newBuilder()
							.setConfig(options)
							.build();

					this.replace(object);
				}
			}
		}

		/**
		 * Removes object name in RulesetRules Rule OperandA.
		 *
		 * @param name  name
		 */
		public void removeRulesetRulesOperandAObjectName(
			final CsObjectRecordName name
		)
		{
			// An empty new name clears the operand's object reference and keeps the rule itself.
			this.replaceRulesetRulesOperandAObjectName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Replaces object name in RulesetRules Rule OperandB.
		 *
		 * @param oldName  old name
		 * @param newName  new name
		 */
		public void replaceRulesetRulesOperandBObjectName(
			final PbOptional<CsObjectRecordName> oldName,
			final PbOptional<CsObjectRecordName> newName
		)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName))
			{
				return;
			}

			for (Condition object : this)
			{
				CsConditionRuleList.Builder ruleListBuilder = null;

				for (int i = 0; i < object.getConfig().getRuleset().getRules().size(); i++)
				{
					final CsConditionRule rule = object.getConfig().getRuleset().getRules().get(i);

					if (rule.getOperandB().isPresent() &&
						rule.getOperandB().get().getObjectName().equals(oldName))
					{
						final CsConditionRuleOperand operand =
							rule.getOperandB().get().newBuilder()
								.setObjectName(newName)
								.build();

						if (ruleListBuilder == null)
						{
							ruleListBuilder = object.getConfig().getRuleset().getRules().newBuilder();
						}

						ruleListBuilder.set(i, rule.newBuilder().setOperandB(operand).build());
					}
				}

				if (ruleListBuilder != null)
				{
					final CsConditionRuleset ruleset =
						object.getConfig().getRuleset()
							.newBuilder()
							.setRules(ruleListBuilder.build())
							.build();

					final ConditionOptions options =
						object.getConfig().newBuilder()
							.setRuleset(ruleset)
							.build();

					object =
						object.newBuilder()
							.setConfig(options)
							.build();

					this.replace(object);
				}
			}
		}

		/**
		 * Removes object name in RulesetRules Rule OperandB.
		 *
		 * @param name  name
		 */
		public void removeRulesetRulesOperandBObjectName(
			final CsObjectRecordName name
		)
		{
			this.replaceRulesetRulesOperandBObjectName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Replaces object name in HysteresisRulesetRules Rule OperandA.
		 *
		 * @param oldName  old name
		 * @param newName  new name
		 */
		public void replaceHysteresisRulesetRulesOperandAObjectName(
			final PbOptional<CsObjectRecordName> oldName,
			final PbOptional<CsObjectRecordName> newName
		)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName))
			{
				return;
			}

			for (Condition object : this)
			{
				// Conditions without a hysteresis ruleset have nothing to rewrite; this check
				// comes before any get() on the ruleset.
				if (!object.getConfig().getHysteresisRuleset().isPresent())
				{
					continue;
				}

				CsConditionRuleList.Builder ruleListBuilder = null;

				for (int i = 0; i < object.getConfig().getHysteresisRuleset().get().getRules().size(); i++)
				{
					final CsConditionRule rule = object.getConfig().getHysteresisRuleset().get().getRules().get(i);

					if (rule.getOperandA().isPresent() &&
						rule.getOperandA().get().getObjectName().equals(oldName))
					{
						final CsConditionRuleOperand operand =
							rule.getOperandA().get().newBuilder()
								.setObjectName(newName)
								.build();

						if (ruleListBuilder == null)
						{
							ruleListBuilder =
								object.getConfig().getHysteresisRuleset().get().getRules().newBuilder();
						}

						ruleListBuilder.set(i, rule.newBuilder().setOperandA(operand).build());
					}
				}

				if (ruleListBuilder != null)
				{
					// Only the hysteresis ruleset is rebuilt here; the main ruleset of the
					// condition is carried over unchanged.
					final CsConditionRuleset ruleset =
						object.getConfig().getHysteresisRuleset().get()
							.newBuilder()
							.setRules(ruleListBuilder.build())
							.build();

					final ConditionOptions options =
						object.getConfig().newBuilder()
							.setHysteresisRuleset(ruleset)
							.build();

					object =
						object.newBuilder()
							.setConfig(options)
							.build();

					this.replace(object);
				}
			}
		}

		/**
		 * Removes object name in HysteresisRulesetRules Rule OperandA.
		 *
		 * @param name  name
		 */
		public void removeHysteresisRulesetRulesOperandAObjectName(
			final CsObjectRecordName name
		)
		{
			this.replaceHysteresisRulesetRulesOperandAObjectName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Replaces object name in HysteresisRulesetRules Rule OperandB.
		 *
		 * @param oldName  old name
		 * @param newName  new name
		 */
		public void replaceHysteresisRulesetRulesOperandBObjectName(
			final PbOptional<CsObjectRecordName> oldName,
			final PbOptional<CsObjectRecordName> newName
		)
		{
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName))
			{
				return;
			}

			for (Condition object : this)
			{
				if (!object.getConfig().getHysteresisRuleset().isPresent())
				{
					continue;
				}

				CsConditionRuleList.Builder ruleListBuilder = null;

				for (int i = 0; i < object.getConfig().getHysteresisRuleset().get().getRules().size(); i++)
				{
					final CsConditionRule rule = object.getConfig().getHysteresisRuleset().get().getRules().get(i);

					if (rule.getOperandB().isPresent() &&
						rule.getOperandB().get().getObjectName().equals(oldName))
					{
						final CsConditionRuleOperand operand =
							rule.getOperandB().get().newBuilder()
								.setObjectName(newName)
								.build();

						if (ruleListBuilder == null)
						{
							ruleListBuilder =
								object.getConfig().getHysteresisRuleset().get().getRules().newBuilder();
						}

						ruleListBuilder.set(i, rule.newBuilder().setOperandB(operand).build());
					}
				}

				if (ruleListBuilder != null)
				{
					final CsConditionRuleset ruleset =
						object.getConfig().getHysteresisRuleset().get()
							.newBuilder()
							.setRules(ruleListBuilder.build())
							.build();

					final ConditionOptions options =
						object.getConfig().newBuilder()
							.setHysteresisRuleset(ruleset)
							.build();

					object =
						object.newBuilder()
							.setConfig(options)
							.build();

					this.replace(object);
				}
			}
		}

		/**
		 * Removes object name in HysteresisRulesetRules Rule OperandB.
		 *
		 * @param name  name
		 */
		public void removeHysteresisRulesetRulesOperandBObjectName(
			final CsObjectRecordName name
		)
		{
			this.replaceHysteresisRulesetRulesOperandBObjectName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Removes references.
		 *
		 * @param name  object name
		 */
		@Override
		public void removeReferences(
			final CsObjectRecordName name
		)
		{
			// Conditions can reference other conditions through their rule operands, so this
			// table's own references are cleared along with those held by the other object types.
			this.tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			// This list has to match the checks in addReferencingObjects and the list in
			// replaceReferences. A reference kind missing here would be left pointing at a removed
			// condition.
			this.tableBuilder.standardTransportConnections().removeConditionName(name);
			this.tableBuilder.hotStandbys().removeMasterConditionName(name);
			this.tableBuilder.hotStandbys().removeMasterHandoverConditionName(name);
			this.tableBuilder.hotStandbys().removeMasterRecoveryConditionName(name);
			this.tableBuilder.hotStandbys().removeSlaveConditionName(name);
			this.tableBuilder.hotStandbys().removeSlaveRecoveryConditionName(name);
			this.tableBuilder.sipLoadBalancingStacks().removeRedirectConditionName(name);
			this.tableBuilder.sipRegistrars().removeUpCsConditionName(name);
			this.tableBuilder.sipStacks().removeUpConditionName(name);
			this.tableBuilder.sipStacks().removeLoadMediumConditionName(name);
			this.tableBuilder.sipStacks().removeLoadHighConditionName(name);
			this.tableBuilder.sipUserAgentRegistrations().removeConditionName(name);
			this.tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersConditionName(name);
			this.tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersConditionName(name);
			this.tableBuilder.telephonyViaSipStacks().removeBaseUpCsConditionName(name);
		}

		/**
		 * Replaces references.
		 *
		 * @param oldName  old object name
		 * @param newName  new object name
		 */
		@Override
		public void replaceReferences(
			final CsObjectRecordName oldName,
			final CsObjectRecordName newName
		)
		{
			// The per-field replace methods take Optionals so they can also serve removal; a
			// rename always passes present names on both sides.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			this.tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			this.tableBuilder.standardTransportConnections().replaceConditionName(optOldName, optNewName);
			this.tableBuilder.hotStandbys().replaceMasterConditionName(optOldName, optNewName);
			this.tableBuilder.hotStandbys().replaceMasterHandoverConditionName(optOldName, optNewName);
			this.tableBuilder.hotStandbys().replaceMasterRecoveryConditionName(optOldName, optNewName);
			this.tableBuilder.hotStandbys().replaceSlaveConditionName(optOldName, optNewName);
			this.tableBuilder.hotStandbys().replaceSlaveRecoveryConditionName(optOldName, optNewName);
			this.tableBuilder.sipLoadBalancingStacks().replaceRedirectConditionName(optOldName, optNewName);
			this.tableBuilder.sipRegistrars().replaceUpCsConditionName(optOldName, optNewName);
			this.tableBuilder.sipStacks().replaceUpConditionName(optOldName, optNewName);
			this.tableBuilder.sipStacks().replaceLoadMediumConditionName(optOldName, optNewName);
			this.tableBuilder.sipStacks().replaceLoadHighConditionName(optOldName, optNewName);
			this.tableBuilder.sipUserAgentRegistrations().replaceConditionName(optOldName, optNewName);
			// Route filters in both the establishment routes and the path replacement routes can
			// name a condition, and each list is rewritten separately.
			this.tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersConditionName(optOldName, optNewName);
			this.tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersConditionName(optOldName, optNewName);
			this.tableBuilder.telephonyViaSipStacks().replaceBaseUpCsConditionName(optOldName, optNewName);
		}

		/**
		 * Build table.
		 *
		 * @param table config status object table
		 * @return table
		 */
		@Override
		ConditionTable build(
			final ConfigStatusObjectTable table
		)
		{
			// The built table takes its contents from this builder and is tied to the given object
			// table, which the reference scans read through this.table.
			return new ConditionTable(table, this);
		}
	}
}

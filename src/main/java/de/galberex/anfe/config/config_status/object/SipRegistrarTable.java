/*
 * Keeps the SIP registrar records of one configuration status object table and finds every other
 * record that names a given registrar. Each addBy method scans one kind of record in the shared
 * table, compares a directory or registrar name stored in that record's config with the
 * registrar's name, and adds matches to a caller's ConfigStatusObjectTable.Builder. Each getBy
 * method wraps its addBy counterpart with a fresh builder, and addReferencingObjects runs all the
 * addBy methods into one builder. traverse walks outward from a registrar to the records it names,
 * sharing one visited-name set with the other tables to stop cycles. The nested Builder creates
 * registrars, and it rewrites or clears names in this and the other tables when a referenced
 * record is renamed or removed.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarAnynodefeMetaData;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usragg.UsraggBackend;

import java.util.HashSet;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * Table of SipRegistrar records. The lookups below never read the registrars themselves beyond
 * their names; they search the other record kinds reachable through the inherited table field and
 * report those that point at a registrar.
 */
public final class SipRegistrarTable extends ConfigStatusSortObjectTable<SipRegistrar>
{
	/**
	 * Reuses the registrar record sort, so this table, its Builder and the records all report the
	 * same sort.
	 */
	public static final PbSort SORT = SipRegistrar.SORT;

	/**
	 * Private, so instances come only from Builder.build, which passes the finished enclosing
	 * table together with this builder's contents.
	 */
	private SipRegistrarTable(ConfigStatusObjectTable table, Builder builder)
	{
		super(table, builder);
	}

	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	/**
	 * Adds every SIP authentication stack whose client usr reference is present and whose
	 * directory name equals this registrar's name. Both levels are optional: a stack with no
	 * client usr reference, or with one whose directory name is empty, is skipped. An empty table
	 * or no match leaves the builder unchanged, and several matching stacks are added in table
	 * order.
	 */
	public void addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		// Both arguments are checked before the scan starts, so a null argument fails before
		// anything is added to the builder.
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (SipAuthenticationStack referencingObject : table.sipAuthenticationStacks())
		{
			if (referencingObject.getConfig().getClientUsrReference().isPresent())
			{
				// get() on the reference is reached only after the presence check above; the
				// directory name inside it is a second optional that is tested next.
				PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientUsrReference().get().getDirectoryName();
				if (name.isPresent())
				{
					// The registrar's name is the receiver of equals, and the stored name is
					// unwrapped first, so an absent name never takes part in the comparison.
					if (object.getName().equals(name.get()))
						builder.sipAuthenticationStacks().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Runs the matching addBy method against a new, empty builder and builds it, so the result
	 * holds only what this one lookup found and nothing added by other lookups.
	 */
	public ConfigStatusObjectTable getByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds provisioning servers whose config names this registrar directly through its registrar
	 * name field, not through a usr reference or a directory reference.
	 */
	public void addBySipRegistrarNameReferencingProvisioningServers(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (ProvisioningServer referencingObject : table.provisioningServers())
		{
			// The outer presence test and the inner one check the same optional; the match is
			// decided only by the name comparison further down.
			if (referencingObject.getConfig().getSipRegistrarName().isPresent())
			{
				PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSipRegistrarName();
				if (name.isPresent())
				{
					if (object.getName().equals(name.get()))
						builder.provisioningServers().add(referencingObject);
				}
			}
		}
	}

	public ConfigStatusObjectTable getBySipRegistrarNameReferencingProvisioningServers(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addBySipRegistrarNameReferencingProvisioningServers(object, builder);
		return builder.build();
	}

	/**
	 * Unlike the client lookup above, the server user directory name sits directly on the stack's
	 * config, so only one optional needs testing. A stack that names this registrar both here and
	 * in its client usr reference is handed to the builder by both methods when
	 * addReferencingObjects runs.
	 */
	public void addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (SipAuthenticationStack referencingObject : table.sipAuthenticationStacks())
		{
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getServerUserDirectoryName();
			if (name.isPresent())
			{
				if (object.getName().equals(name.get()))
					builder.sipAuthenticationStacks().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(object, builder);
		return builder.build();
	}

	/**
	 * Walks two optional levels, the RFC 3261 client authentication policy and its usr reference;
	 * the && short-circuits, so get() on the policy runs only when the policy is present. The
	 * directory name inside the reference is a third optional, tested on its own.
	 */
	public void addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (SipUserAgentStack referencingObject : table.sipUserAgentStacks())
		{
			if (referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().isPresent() && referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().isPresent())
			{
				PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent())
				{
					if (object.getName().equals(name.get()))
						builder.sipUserAgentStacks().add(referencingObject);
				}
			}
		}
	}

	public ConfigStatusObjectTable getByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
		return builder.build();
	}

	/**
	 * Same walk as the client authentication lookup, but through the RFC 3261 client proxy
	 * authentication policy. A user agent stack naming the registrar in both policies is offered
	 * to the builder once by each method.
	 */
	public void addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (SipUserAgentStack referencingObject : table.sipUserAgentStacks())
		{
			if (referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().isPresent() && referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().isPresent())
			{
				PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent())
				{
					if (object.getName().equals(name.get()))
						builder.sipUserAgentStacks().add(referencingObject);
				}
			}
		}
	}

	public ConfigStatusObjectTable getByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
		return builder.build();
	}

	/**
	 * Applies the policy, usr reference and directory name walk to SIP user agent registrations
	 * and their client authentication policy; registrations without a policy or without a usr
	 * reference are skipped.
	 */
	public void addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (SipUserAgentRegistration referencingObject : table.sipUserAgentRegistrations())
		{
			if (referencingObject.getConfig().getClientAuthenticationPolicy().isPresent() && referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent())
			{
				PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent())
				{
					if (object.getName().equals(name.get()))
						builder.sipUserAgentRegistrations().add(referencingObject);
				}
			}
		}
	}

	public ConfigStatusObjectTable getByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
		return builder.build();
	}

	/**
	 * Same as the registration lookup above, but through the client proxy authentication policy of
	 * each registration.
	 */
	public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (SipUserAgentRegistration referencingObject : table.sipUserAgentRegistrations())
		{
			if (referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent() && referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent())
			{
				PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent())
				{
					if (object.getName().equals(name.get()))
						builder.sipUserAgentRegistrations().add(referencingObject);
				}
			}
		}
	}

	public ConfigStatusObjectTable getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
		return builder.build();
	}

	/**
	 * Applies the same three-level optional walk to plain SIP routes through their client
	 * authentication policy.
	 */
	public void addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (SipRoutesPlainRoute referencingObject : table.sipRoutesPlainRoutes())
		{
			if (referencingObject.getConfig().getClientAuthenticationPolicy().isPresent() && referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent())
			{
				PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent())
				{
					if (object.getName().equals(name.get()))
						builder.sipRoutesPlainRoutes().add(referencingObject);
				}
			}
		}
	}

	public ConfigStatusObjectTable getByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
		return builder.build();
	}

	/**
	 * Plain SIP routes again, this time through their client proxy authentication policy; a route
	 * naming the registrar in both policies is offered once by each method.
	 */
	public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (SipRoutesPlainRoute referencingObject : table.sipRoutesPlainRoutes())
		{
			if (referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent() && referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent())
			{
				PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent())
				{
					if (object.getName().equals(name.get()))
						builder.sipRoutesPlainRoutes().add(referencingObject);
				}
			}
		}
	}

	public ConfigStatusObjectTable getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
		return builder.build();
	}

	/**
	 * Adds standard transport connections whose authentication policy holds a usr reference naming
	 * this registrar as its directory. A connection with no policy, a policy with no reference, or
	 * a reference with no directory name is skipped.
	 */
	public void addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (StandardTransportConnection referencingObject : table.standardTransportConnections())
		{
			if (referencingObject.getConfig().getAuthenticationPolicy().isPresent() && referencingObject.getConfig().getAuthenticationPolicy().get().getUsrReference().isPresent())
			{
				PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent())
				{
					if (object.getName().equals(name.get()))
						builder.standardTransportConnections().add(referencingObject);
				}
			}
		}
	}

	public ConfigStatusObjectTable getByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(object, builder);
		return builder.build();
	}

	/**
	 * Searches the source directory name of every filter in every establishment route of each
	 * telephony router stack. The labelled continue moves straight on to the next stack once one
	 * filter matches, so a stack is added at most once per call. Example: a stack with three
	 * routes whose second route's first filter names the registrar is added once, and the rest of
	 * that route and the whole third route are never read.
	 */
	public void addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		// Label for the outer stack loop; the continue statements below jump here to abandon the
		// remaining routes and filters of a stack that has already matched.
		stacks:
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes())
			{
				for (TelephonyRouterRouteFilter filter : route.getFilters())
				{
					PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();
					if (name.isPresent())
					{
						if (object.getName().equals(name.get()))
						{
							builder.telephonyRouterStacks().add(referencingObject);
							// A plain break would only leave the filter loop and let a later route
							// add the same stack again; continue stacks skips every remaining
							// route of this stack.
							continue stacks;
						}
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Same nested search as the source lookup, but reads each establishment route filter's
	 * destination directory name.
	 */
	public void addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		stacks:
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes())
			{
				for (TelephonyRouterRouteFilter filter : route.getFilters())
				{
					PbOptional<CsObjectRecordName> name = filter.getDestinationDirectoryName();
					if (name.isPresent())
					{
						if (object.getName().equals(name.get()))
						{
							builder.telephonyRouterStacks().add(referencingObject);
							continue stacks;
						}
					}
				}
			}
		}
	}

	/**
	 * Wraps the destination lookup with a fresh builder; the result lists each matching router
	 * stack once.
	 */
	public ConfigStatusObjectTable getByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Same nested search over establishment route filters, reading the asserted directory name.
	 */
	public void addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		stacks:
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes())
			{
				for (TelephonyRouterRouteFilter filter : route.getFilters())
				{
					PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();
					if (name.isPresent())
					{
						if (object.getName().equals(name.get()))
						{
							builder.telephonyRouterStacks().add(referencingObject);
							continue stacks;
						}
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Same nested search over establishment route filters, reading the first redirect directory
	 * name.
	 */
	public void addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		stacks:
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes())
			{
				for (TelephonyRouterRouteFilter filter : route.getFilters())
				{
					PbOptional<CsObjectRecordName> name = filter.getFirstRedirectDirectoryName();
					if (name.isPresent())
					{
						if (object.getName().equals(name.get()))
						{
							builder.telephonyRouterStacks().add(referencingObject);
							continue stacks;
						}
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Same nested search over establishment route filters, reading the last redirect directory
	 * name.
	 */
	public void addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		stacks:
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes())
			{
				for (TelephonyRouterRouteFilter filter : route.getFilters())
				{
					PbOptional<CsObjectRecordName> name = filter.getLastRedirectDirectoryName();
					if (name.isPresent())
					{
						if (object.getName().equals(name.get()))
						{
							builder.telephonyRouterStacks().add(referencingObject);
							continue stacks;
						}
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Same nested search over establishment route filters, reading the transferrer directory name.
	 */
	public void addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		stacks:
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes())
			{
				for (TelephonyRouterRouteFilter filter : route.getFilters())
				{
					PbOptional<CsObjectRecordName> name = filter.getTransferrerDirectoryName();
					if (name.isPresent())
					{
						if (object.getName().equals(name.get()))
						{
							builder.telephonyRouterStacks().add(referencingObject);
							continue stacks;
						}
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Reads the fork directory name of each establishment route's establish settings instead of
	 * its filters. There is no filter loop here, so the break after a match, which leaves only the
	 * route loop, is enough to add each stack at most once and move on to the next stack.
	 */
	public void addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes())
			{
				// Routes without establish settings have no fork directory to compare and are
				// skipped without ending the search of the stack.
				if (!route.getEstablish().isPresent())
					continue;
				PbOptional<CsObjectRecordName> name = route.getEstablish().get().getForkDirectoryName();
				if (name.isPresent())
				{
					if (object.getName().equals(name.get()))
					{
						builder.telephonyRouterStacks().add(referencingObject);
						break;
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Same search as the establishment source lookup, but over the stack's path replacement
	 * routes. The two route lists are scanned by separate methods, so a stack naming the registrar
	 * in both lists is offered once by each.
	 */
	public void addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		stacks:
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes())
			{
				for (TelephonyRouterRouteFilter filter : route.getFilters())
				{
					PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();
					if (name.isPresent())
					{
						if (object.getName().equals(name.get()))
						{
							builder.telephonyRouterStacks().add(referencingObject);
							continue stacks;
						}
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Path replacement route filters, reading the destination directory name, with the same
	 * once-per-stack labelled continue.
	 */
	public void addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		stacks:
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes())
			{
				for (TelephonyRouterRouteFilter filter : route.getFilters())
				{
					PbOptional<CsObjectRecordName> name = filter.getDestinationDirectoryName();
					if (name.isPresent())
					{
						if (object.getName().equals(name.get()))
						{
							builder.telephonyRouterStacks().add(referencingObject);
							continue stacks;
						}
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Path replacement route filters, reading the asserted directory name.
	 */
	public void addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		stacks:
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes())
			{
				for (TelephonyRouterRouteFilter filter : route.getFilters())
				{
					PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();
					if (name.isPresent())
					{
						if (object.getName().equals(name.get()))
						{
							builder.telephonyRouterStacks().add(referencingObject);
							continue stacks;
						}
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Path replacement route filters, reading the first redirect directory name.
	 */
	public void addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		stacks:
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes())
			{
				for (TelephonyRouterRouteFilter filter : route.getFilters())
				{
					PbOptional<CsObjectRecordName> name = filter.getFirstRedirectDirectoryName();
					if (name.isPresent())
					{
						if (object.getName().equals(name.get()))
						{
							builder.telephonyRouterStacks().add(referencingObject);
							continue stacks;
						}
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Path replacement route filters, reading the last redirect directory name.
	 */
	public void addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		stacks:
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes())
			{
				for (TelephonyRouterRouteFilter filter : route.getFilters())
				{
					PbOptional<CsObjectRecordName> name = filter.getLastRedirectDirectoryName();
					if (name.isPresent())
					{
						if (object.getName().equals(name.get()))
						{
							builder.telephonyRouterStacks().add(referencingObject);
							continue stacks;
						}
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Path replacement route filters, reading the transferrer directory name.
	 */
	public void addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		stacks:
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes())
			{
				for (TelephonyRouterRouteFilter filter : route.getFilters())
				{
					PbOptional<CsObjectRecordName> name = filter.getTransferrerDirectoryName();
					if (name.isPresent())
					{
						if (object.getName().equals(name.get()))
						{
							builder.telephonyRouterStacks().add(referencingObject);
							continue stacks;
						}
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Fork directory lookup over path replacement routes: routes without establish settings are
	 * skipped, and break ends the route loop after the first match, so each stack is added at most
	 * once.
	 */
	public void addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
		{
			for (TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes())
			{
				if (!route.getEstablish().isPresent())
					continue;
				PbOptional<CsObjectRecordName> name = route.getEstablish().get().getForkDirectoryName();
				if (name.isPresent())
				{
					if (object.getName().equals(name.get()))
					{
						builder.telephonyRouterStacks().add(referencingObject);
						break;
					}
				}
			}
		}
	}

	public ConfigStatusObjectTable getByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds aggregate directories that list this registrar among their backends. The comparison
	 * runs the other way round, stored backend name against registrar name, with the presence test
	 * guarding the get(). break stops at the first matching backend, so a directory listing the
	 * registrar as two backends is added once.
	 */
	public void addByBackendsDirectoryNameReferencingAggregateDirectorys(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (AggregateDirectory referencingObject : table.aggregateDirectorys())
		{
			for (UsraggBackend backend : referencingObject.getConfig().getBackends())
			{
				if (backend.getDirectoryName().isPresent() && backend.getDirectoryName().get().equals(object.getName()))
				{
					builder.aggregateDirectorys().add(referencingObject);
					break;
				}
			}
		}
	}

	public ConfigStatusObjectTable getByBackendsDirectoryNameReferencingAggregateDirectorys(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByBackendsDirectoryNameReferencingAggregateDirectorys(object, builder);
		return builder.build();
	}

	/**
	 * Adds telephony-via-SIP stacks whose registrar options are present and name this registrar;
	 * stacks without registrar options are skipped whatever else their config holds.
	 */
	public void addByRegistrarOptionRegistrarNameReferencingTelephonyViaSipStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (TelephonyViaSipStack referencingObject : table.telephonyViaSipStacks())
		{
			if (referencingObject.getConfig().getRegistrarOptions().isPresent())
			{
				PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRegistrarOptions().get().getSipRegistrarName();
				if (name.isPresent())
				{
					if (object.getName().equals(name.get()))
						builder.telephonyViaSipStacks().add(referencingObject);
				}
			}
		}
	}

	public ConfigStatusObjectTable getByRegistrarOptionRegistrarNameReferencingTelephonyViaSipStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByRegistrarOptionRegistrarNameReferencingTelephonyViaSipStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds WebRTC server stacks whose usr directory name is set and equals this registrar's name;
	 * a stack with no usr directory name never matches.
	 */
	public void addByUsrDirectoryNameReferencingWebrtcServerStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (WebrtcServerStack referencingObject : table.webrtcServerStacks())
		{
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getUsrDirectoryName();
			if (name.isPresent())
			{
				if (object.getName().equals(name.get()))
				{
					builder.webrtcServerStacks().add(referencingObject);
				}
			}
		}
	}

	public ConfigStatusObjectTable getByUsrDirectoryNameReferencingWebrtcServerStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByUsrDirectoryNameReferencingWebrtcServerStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds WebSocket stacks whose authentication directory name equals this registrar's name;
	 * stacks with no authentication directory are skipped.
	 */
	public void addByAuthenticationDirectoryNameReferencingWebsocketStacks(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		checkNotNull(object, "object");
		checkNotNull(builder, "builder");
		for (WebsocketStack referencingObject : table.websocketStacks())
		{
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationDirectoryName();
			if (name.isPresent())
			{
				if (object.getName().equals(name.get()))
				{
					builder.websocketStacks().add(referencingObject);
				}
			}
		}
	}

	public ConfigStatusObjectTable getByAuthenticationDirectoryNameReferencingWebsocketStacks(SipRegistrar object)
	{
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);
		return builder.build();
	}

	/**
	 * Collects every record that refers to the registrar into one builder: the superclass's
	 * references first, then each lookup of this class in turn. Several lookups feed the same
	 * builder list: two for SIP authentication stacks, two each for user agent stacks,
	 * registrations and plain routes, and fourteen for telephony router stacks. The same record
	 * can therefore be passed to one list by more than one lookup.
	 */
	@Override
	public void addReferencingObjects(SipRegistrar object, ConfigStatusObjectTable.Builder builder)
	{
		// Runs first so the registrar-specific lookups only add to what the superclass collects
		// and replace none of it.
		super.addReferencingObjects(object, builder);
		addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(object, builder);
		addBySipRegistrarNameReferencingProvisioningServers(object, builder);
		addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(object, builder);
		addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
		addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
		addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
		addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
		addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
		addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
		addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(object, builder);
		addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		addByBackendsDirectoryNameReferencingAggregateDirectorys(object, builder);
		addByRegistrarOptionRegistrarNameReferencingTelephonyViaSipStacks(object, builder);
		addByUsrDirectoryNameReferencingWebrtcServerStacks(object, builder);
		addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);
	}

	/**
	 * Depth-first walk from a registrar to the records it names: its SIP stack, its up condition
	 * and up to three telephony rewrite domains from its address mapping. visitedObjects is passed
	 * to every table's traverse in one walk, so a cycle that leads back to this registrar ends at
	 * the contains check. The visitor's return value decides whether to descend; false leaves the
	 * registrar marked visited with its targets not reached through this path.
	 */
	@Override
	public void traverse(SipRegistrar object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor)
	{
		// All four arguments are checked before the visited set is read or changed.
		checkNotNull(object, "object");
		checkNotNull(parent, "parent");
		checkNotNull(visitedObjects, "visitedObjects");
		checkNotNull(visitor, "visitor");
		// Prevent infinite traversing
		if (visitedObjects.contains(object.getName()))
			return;
		// The name is added before the visitor runs and before any target is traversed, so a
		// target whose own traversal reaches this registrar again returns at once instead of
		// recursing.
		visitedObjects.add(object.getName());
		if (visitor.visit(parent, object))
		{
			// The registrar's SIP stack name is looked up in the shared table, and only a stack
			// found there is traversed, with the registrar passed as the parent of that step.
			PbOptional<SipStack> sipStack = table.sipStacks().get(object.getConfig().getSipStackName());
			if (sipStack.isPresent())
				table.sipStacks().traverse(sipStack.get(), PbOptional.of(object), visitedObjects, visitor);
			// The up condition is handled the same way: looked up by name, traversed only if
			// found, with the registrar as parent.
			PbOptional<Condition> upCsCondition = table.conditions().get(object.getConfig().getUpCsConditionName());
			if (upCsCondition.isPresent())
				table.conditions().traverse(upCsCondition.get(), PbOptional.of(object), visitedObjects, visitor);
			// The three rewrite domain names all come from the same address mapping and are looked
			// up and traversed separately, in the order incoming, outgoing, Elin sipgeo incoming.
			PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainIncoming = table.telephonyRewriteDomains().get(object.getConfig().getTelsipMapAddress().getIncomingRewriteDomainName());
			if (telephonyRewriteDomainIncoming.isPresent())
				table.telephonyRewriteDomains().traverse(telephonyRewriteDomainIncoming.get(), PbOptional.of(object), visitedObjects, visitor);
			PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainOutgoing = table.telephonyRewriteDomains().get(object.getConfig().getTelsipMapAddress().getOutgoingRewriteDomainName());
			if (telephonyRewriteDomainOutgoing.isPresent())
				table.telephonyRewriteDomains().traverse(telephonyRewriteDomainOutgoing.get(), PbOptional.of(object), visitedObjects, visitor);
			// The third rewrite domain slot; it is handled like the other two, and any slot whose
			// name finds no domain is skipped without affecting the others.
			PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainElin = table.telephonyRewriteDomains().get(object.getConfig().getTelsipMapAddress().getElinSipgeoIncomingRewriteDomainName());
			if (telephonyRewriteDomainElin.isPresent())
				table.telephonyRewriteDomains().traverse(telephonyRewriteDomainElin.get(), PbOptional.of(object), visitedObjects, visitor);
		}
	}


	/**
	 * Creates an editable Builder preloaded with this table's records and attached to the given
	 * table builder, so that edits the Builder makes to other tables reach the same overall build.
	 */
	@Override
	Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder)
	{
		return Builder.copyOf(tableBuilder, this);
	}

	/**
	 * Mutable counterpart of the table. Its inherited tableBuilder field links it to the builders
	 * of every other table, which createGraph and the rename and removal methods use to create or
	 * edit records outside this table.
	 */
	public static final class Builder extends ConfigStatusSortObjectTable.Builder<SipRegistrar>
	{
		/**
		 * Starts an empty registrar builder attached to the given table builder.
		 */
		static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder)
		{
			return new Builder(tableBuilder);
		}

		/**
		 * Starts a registrar builder holding the records of an existing table; used by the table's
		 * newBuilder.
		 */
		static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, SipRegistrarTable source)
		{
			return new Builder(tableBuilder, source);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder)
		{
			super(tableBuilder);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder, SipRegistrarTable source)
		{
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort()
		{
			return SORT;
		}

		@Override
		public SipRegistrar createGraph(ObjectGraphOptions options)
		{
			return createGraph(options, PbDefaultable.getDefault(), PbDefaultable.getDefault());
		}

		/**
		 * Creates a new registrar and adds it. A new SIP stack is created for it
		 * unless a SIP stack name is given.
		 */
		public SipRegistrar createGraph(ObjectGraphOptions options, PbDefaultable<PbOptional<CsObjectRecordName>> sipStackName, PbDefaultable<PbOptional<CsObjectRecordName>> upCsConditionName)
		{
			// All three arguments are checked before anything is created, so a null argument fails
			// before a SIP stack is added to the shared table builder.
			checkNotNull(options, "options");
			checkNotNull(sipStackName, "sipStackName");
			checkNotNull(upCsConditionName, "upCsConditionName");
			SipRegistrarOptions.Builder config = SipRegistrarOptions.Builder.newInstance();
			// isDefault separates a name that was not given from a given value. A given value is
			// itself an optional and is stored as is, so passing an empty optional leaves the
			// registrar with no SIP stack name instead of creating a stack.
			if (sipStackName.isDefault())
			{
				// The SIP stack is created and added through the shared table builder, with the
				// same options, before the registrar is built, so the name set on the config
				// already belongs to an existing record.
				SipStack sipStack = tableBuilder.sipStacks().createGraph(options);
				config.setSipStackName(sipStack.getName());
			}
			else
				config.setSipStackName(sipStackName.get());
			// Unlike the SIP stack, no condition is created when this name is left at its default;
			// the config keeps whatever value its new builder starts with.
			if (!upCsConditionName.isDefault())
				config.setUpCsConditionName(upCsConditionName.get());
			// Each call draws a new UUID-based record name. Comment, visibility and enabled flag
			// come from options, and the generated-by value is stored in the registrar's meta
			// data.
			SipRegistrar object = SipRegistrar.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setComment(options.getComment()).
					setVisible(options.isVisible()).setEnabled(options.isEnabled()).
					setAnynodefeMetaData(SipRegistrarAnynodefeMetaData.Builder.newInstance().
							setGeneratedBy(options.getGeneratedBy()).
							build()).
					setConfig(config.build()).
					build();
			// The registrar is added to this builder before it is returned, so the caller receives
			// a record that is already part of the table.
			add(object);
			return object;
		}

		@Override
		public SipRegistrar createDetached(String comment, boolean visible, boolean enabled)
		{
			checkNotNull(comment, "comment");
			SipRegistrar object = SipRegistrar.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setComment(comment).setVisible(visible).setEnabled(enabled).build();
			add(object);
			return object;
		}

		/**
		 * Rewrites the up condition name in every registrar whose current value equals oldName.
		 * Both sides are optionals, so an empty oldName matches registrars with no condition set
		 * and an empty newName clears the field. Equal old and new names return at once, as
		 * nothing would change.
		 */
		public void replaceUpCsConditionName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
		{
			checkNotNull(oldName, "oldName");
			checkNotNull(newName, "newName");
			if (newName.equals(oldName))
				return;
			for (SipRegistrar object : this)
			{
				if (object.getConfig().getUpCsConditionName().equals(oldName))
				{
					// Records are rebuilt rather than changed: the config is rebuilt with the new
					// condition name, then the registrar with the new config. replace receives a
					// record with the same name, since only the config differs.
					SipRegistrarOptions options = object.getConfig().newBuilder().setUpCsConditionName(newName).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * Clearing is a replace with an empty new name, so every registrar that names the removed
		 * condition ends up with no up condition.
		 */
		public void removeUpCsConditionName(CsObjectRecordName name)
		{
			replaceUpCsConditionName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Rewrites the SIP stack name of every registrar whose current value equals oldName; an
		 * empty newName leaves those registrars without a SIP stack name.
		 */
		public void replaceSipStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
		{
			checkNotNull(oldName, "oldName");
			checkNotNull(newName, "newName");
			if (newName.equals(oldName))
				return;
			for (SipRegistrar object : this)
			{
				if (object.getConfig().getSipStackName().equals(oldName))
				{
					SipRegistrarOptions options = object.getConfig().newBuilder().setSipStackName(newName).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * Called with the name of a removed SIP stack; every registrar naming it is rebuilt with
		 * an empty SIP stack name.
		 */
		public void removeSipStackName(CsObjectRecordName name)
		{
			replaceSipStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Matches only registrars whose server authentication policy is present, and the &&
		 * short-circuits so get() never runs on an absent policy. The rebuild goes three levels
		 * deep: policy, then config, then registrar.
		 */
		public void replaceServerAuthenticationPolicySipAuthenticationStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
		{
			checkNotNull(oldName, "oldName");
			checkNotNull(newName, "newName");
			if (newName.equals(oldName))
				return;
			for (SipRegistrar object : this)
			{
				if (object.getConfig().getServerAuthenticationPolicy().isPresent() && object.getConfig().getServerAuthenticationPolicy().get().getSipAuthenticationStackName().equals(oldName))
				{
					SipDialogsServerAuthenticationPolicy server = object.getConfig().getServerAuthenticationPolicy().get().newBuilder().setSipAuthenticationStackName(newName).build();
					SipRegistrarOptions options = object.getConfig().newBuilder().setServerAuthenticationPolicy(server).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * Clears the SIP authentication stack name inside each matching server authentication
		 * policy; the policy itself is kept, only that field becomes empty.
		 */
		public void removeServerAuthenticationPolicySipAuthenticationStackName(CsObjectRecordName name)
		{
			replaceServerAuthenticationPolicySipAuthenticationStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * One rewrite domain name can sit in up to three slots of a registrar's address mapping.
		 * Each slot is checked and rewritten on its own, so a registrar using the old name in
		 * several slots has every one of them changed, and replace may run up to three times for
		 * that registrar.
		 */
		public void replaceRewriteTableName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
		{
			checkNotNull(oldName, "oldName");
			checkNotNull(newName, "newName");
			if (newName.equals(oldName))
				return;
			for (SipRegistrar object : this)
			{
				// object is reassigned after each rewrite, so the next check and rebuild start
				// from the updated record. Example: incoming and outgoing both name X. The first
				// block sets incoming to Y; the second block rebuilds from that record, ending
				// with incoming Y and outgoing Y. Rebuilding from the record as first read would
				// set incoming back to X.
				if (object.getConfig().getTelsipMapAddress().getIncomingRewriteDomainName().equals(oldName))
				{
					TelephonyViaSipMapAddress mapAddress = object.getConfig().getTelsipMapAddress().newBuilder().setIncomingRewriteDomainName(newName).build();
					SipRegistrarOptions options = object.getConfig().newBuilder().setTelsipMapAddress(mapAddress).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
				if (object.getConfig().getTelsipMapAddress().getOutgoingRewriteDomainName().equals(oldName))
				{
					TelephonyViaSipMapAddress mapAddress = object.getConfig().getTelsipMapAddress().newBuilder().setOutgoingRewriteDomainName(newName).build();
					SipRegistrarOptions options = object.getConfig().newBuilder().setTelsipMapAddress(mapAddress).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
				if (object.getConfig().getTelsipMapAddress().getElinSipgeoIncomingRewriteDomainName().equals(oldName))
				{
					TelephonyViaSipMapAddress mapAddress = object.getConfig().getTelsipMapAddress().newBuilder().setElinSipgeoIncomingRewriteDomainName(newName).build();
					SipRegistrarOptions options = object.getConfig().newBuilder().setTelsipMapAddress(mapAddress).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * Clears all three rewrite domain slots that name the removed domain, leaving the other
		 * slots of the same registrar as they were.
		 */
		public void removeRewriteTableName(CsObjectRecordName name)
		{
			replaceRewriteTableName(PbOptional.of(name), PbOptional.empty());
		}

		@Override
		public void removeReferences(CsObjectRecordName name)
		{
			// Condition rule operands can name any object, a registrar included, so they are
			// cleared here as well.
			tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.provisioningServers().removeSipRegistrarName(name);
			tableBuilder.sipAuthenticationStacks().removeClientUsrReferenceDirectoryName(name);
			tableBuilder.sipAuthenticationStacks().removeServerUserDirectoryName(name);
			tableBuilder.sipUserAgentStacks().removeRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.sipUserAgentStacks().removeRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.sipUserAgentRegistrations().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.sipUserAgentRegistrations().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.sipRoutesPlainRoutes().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.sipRoutesPlainRoutes().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.standardTransportConnections().removeAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersSourceDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersDestinationDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersAssertedDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersFirstRedirectDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersLastRedirectDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removeEstablishmentRouteFiltersTransferrerDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removeEstablishmentRouteEstablishForkDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersSourceDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersDestinationDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersAssertedDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersFirstRedirectDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersLastRedirectDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removePathReplacementRouteFiltersTransferrerDirectoryName(name);
			tableBuilder.telephonyRouterStacks().removePathReplacementRouteEstablishForkDirectoryName(name);
			tableBuilder.aggregateDirectorys().removeBackendsDirectoryName(name);
			tableBuilder.telephonyViaSipStacks().removeRegistrarOptionsSipRegistrarName(name);
			tableBuilder.webrtcServerStacks().removeUsrDirectoryName(name);
			tableBuilder.websocketStacks().removeAuthenticationDirectoryName(name);
		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
		{
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			// The order matches removeReferences field for field, so a field cleared on removal is
			// the same one rewritten on rename.
			tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.provisioningServers().replaceSipRegistrarName(optOldName, optNewName);
			tableBuilder.sipAuthenticationStacks().replaceClientUsrReferenceDirectoryName(optOldName, optNewName);
			tableBuilder.sipAuthenticationStacks().replaceServerUserDirectoryName(optOldName, optNewName);
			tableBuilder.sipUserAgentStacks().replaceRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
			tableBuilder.sipUserAgentStacks().replaceRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
			tableBuilder.sipUserAgentRegistrations().replaceClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
			tableBuilder.sipUserAgentRegistrations().replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
			tableBuilder.sipRoutesPlainRoutes().replaceClientAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
			tableBuilder.sipRoutesPlainRoutes().replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
			tableBuilder.standardTransportConnections().replaceAuthenticationPolicyUsrReferenceDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersSourceDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersDestinationDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersAssertedDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersFirstRedirectDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersLastRedirectDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersTransferrerDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteEstablishForkDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersSourceDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersDestinationDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersAssertedDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersFirstRedirectDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersLastRedirectDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersTransferrerDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replacePathReplacementRouteEstablishForkDirectoryName(optOldName, optNewName);
			tableBuilder.aggregateDirectorys().replaceBackendsDirectoryName(optOldName, optNewName);
			tableBuilder.telephonyViaSipStacks().replaceRegistrarOptionsSipRegistrarName(optOldName, optNewName);
			tableBuilder.webrtcServerStacks().replaceUsrDirectoryName(optOldName, optNewName);
			tableBuilder.websocketStacks().replaceAuthenticationDirectoryName(optOldName, optNewName);
		}

		@Override
		SipRegistrarTable build(ConfigStatusObjectTable table)
		{
			return new SipRegistrarTable(table, this);
		}
	}
}

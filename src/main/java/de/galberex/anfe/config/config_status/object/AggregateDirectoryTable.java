/*
 * Finds which configuration objects refer to an aggregate directory by name, walks an aggregate
 * directory's backend directories, and keeps those name references in step when directories are
 * created, renamed or removed. Each addBy method scans one kind of object in the
 * whole-configuration table held by the superclass, compares one optional directory name field
 * with the directory's name, and appends each match to a caller's table builder. Each matching
 * getBy method runs its addBy into a fresh builder and returns the built table.
 * addReferencingObjects runs every addBy scan into one shared builder. The nested Builder creates
 * new directories, rewrites backend names inside its own directories, and passes removeReferences
 * and replaceReferences on to the builders of every referencing kind through tableBuilder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectoryAnynodefeMetaData;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectoryOptions;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervisionOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.webrtc.WebrtcServerOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketOptions;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usr.UsrReference;
import de.galberex.xzwo.usragg.UsraggBackend;
import de.galberex.xzwo.usragg.UsraggBackendList;

import java.util.HashSet;

/**
 * Typed table of aggregate directories. The inherited table field is the whole configuration, so
 * every scan below can read all kinds of objects, not only aggregate directories. Instances come
 * only from Builder.build, because the constructor is private.
 */
public final class AggregateDirectoryTable extends ConfigStatusSortObjectTable<AggregateDirectory> {

	/**
	 * Builder.getSort returns the same constant, so the table, its builder and the
	 * AggregateDirectory type all report one sort.
	 */
	public static final PbSort SORT = AggregateDirectory.SORT;


	@Override
	public PbSort getSort() {
		return SORT;
	}


	/**
	 * Private, so a table is made only through Builder.build, which passes the finished
	 * whole-configuration table and this kind's builder to the superclass.
	 */
	private AggregateDirectoryTable( //
		final ConfigStatusObjectTable table, //
		final Builder builder //
	) {
		super(table, builder);
	}

	/**
	 * Returns a builder that starts from this table's directories and is bound to the given
	 * whole-table builder, so edits begin from the current state rather than from empty.
	 */
	@Override
	AggregateDirectoryTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}


	/**
	 * Adds all sipAuthenticationStacks, where client usr reference directory name references {0}.
	 */
	public void addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		// Both arguments are checked before the scan, so a null argument fails here even when the
		// table holds no sip authentication stacks.
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipAuthenticationStack referencingObject : table.sipAuthenticationStacks()) {
			// There are two optional levels here. A stack may have no client usr reference at all,
			// and a present reference may carry no directory name. A stack missing either one is
			// skipped and can never match.
			if (referencingObject.getConfig().getClientUsrReference().isPresent()) {
				final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientUsrReference().get().getDirectoryName();
				if (name.isPresent()) {
					// Matching is exact equality of record names. Each stack is checked once, so
					// this method adds any stack at most once.
					if (object.getName().equals(name.get())) {
						builder.sipAuthenticationStacks().add(referencingObject);
					}
				}
			}
		}
	}

	/**
	 * Gets all sipAuthenticationStacks, where client usr reference directory name references {0}.
	 */
	public ConfigStatusObjectTable getByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(AggregateDirectory object) {
		// A fresh builder limits the result to this one kind of reference. The returned table
		// holds only the matching sip authentication stacks, and it is empty when nothing refers
		// to the directory.
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all sipAuthenticationStacks, where server user directory name references {0}.
	 */
	public void addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipAuthenticationStack referencingObject : table.sipAuthenticationStacks()) {
			// Unlike the client case, the server user directory name sits directly on the config,
			// so a single presence check guards the comparison.
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getServerUserDirectoryName();
			if (name.isPresent()) {
				if (object.getName().equals(name.get())) {
					builder.sipAuthenticationStacks().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Gets all sipAuthenticationStacks, where server user directory name references {0}.
	 */
	public ConfigStatusObjectTable getByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(AggregateDirectory object) {
		// Each getBy call scans the whole table again. This class holds no fields between calls,
		// so nothing is cached.
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all sipUserAgentStacks, where rfc 3261 client authentication policy usr reference directory name references {0}.
	 */
	public void addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipUserAgentStack referencingObject : table.sipUserAgentStacks()) {
			// The && short-circuits, so the policy's get() runs only when the policy is present,
			// and the usr reference is read only when it is present too. The directory name inside
			// may still be empty, and the next check handles that.
			if (referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().isPresent() //
				&& referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
				final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent()) {
					if (object.getName().equals(name.get())) {
						// Both rfc 3261 scans add to the same sipUserAgentStacks list. When
						// addReferencingObjects runs, a stack whose plain and proxy policies both
						// name this directory is passed to add once by each scan.
						builder.sipUserAgentStacks().add(referencingObject);
					}
				}
			}
		}
	}

	/**
	 * Gets all sipUserAgentStacks, where rfc 3261 client authentication policy usr reference directory name references {0}.
	 */
	public ConfigStatusObjectTable getByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(AggregateDirectory object) {
		// Returns only the stacks found through the plain rfc 3261 client policy. Stacks that name
		// the directory only through the proxy policy are left out.
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all sipUserAgentStacks, where rfc 3261 client proxy authentication policy usr reference directory name references {0}.
	 */
	public void addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipUserAgentStack referencingObject : table.sipUserAgentStacks()) {
			// Reads the proxy authentication policy instead of the plain one. removeReferences and
			// replaceReferences also treat these two fields through separate builder calls.
			if (referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().isPresent() //
				&& referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
				final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent()) {
					if (object.getName().equals(name.get())) {
						builder.sipUserAgentStacks().add(referencingObject);
					}
				}
			}
		}
	}

	/**
	 * Gets all sipUserAgentStacks, where rfc 3261 client proxy authentication policy usr reference directory name references {0}.
	 */
	public ConfigStatusObjectTable getByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(AggregateDirectory object) {
		// Result is limited to the proxy policy field, which mirrors the plain-policy getter
		// above.
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all sipUserAgentRegistrations, where client authentication policy usr reference directory name references {0}.
	 */
	public void addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipUserAgentRegistration referencingObject : table.sipUserAgentRegistrations()) {
			// Registrations hold the policy without the rfc 3261 prefix used on stacks. The two
			// presence checks and the name comparison follow the same pattern.
			if (referencingObject.getConfig().getClientAuthenticationPolicy().isPresent() //
				&& referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
				final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent()) {
					if (object.getName().equals(name.get())) {
						// A registration is checked once per scan, so it is added at most once by
						// this method even if other fields also name the directory.
						builder.sipUserAgentRegistrations().add(referencingObject);
					}
				}
			}
		}
	}

	/**
	 * Gets all sipUserAgentRegistrations, where client authentication policy usr reference directory name references {0}.
	 */
	public ConfigStatusObjectTable getByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
		return builder.build();
	}

	/**
	 * Adds all sipUserAgentRegistrations, where client proxy authentication policy usr reference directory name references {0}.
	 */
	public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipUserAgentRegistration referencingObject : table.sipUserAgentRegistrations()) {
			// Proxy counterpart of the registration scan. A registration whose two policies both
			// name the directory is found by both methods.
			if (referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent() //
				&& referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
				final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent()) {
					if (object.getName().equals(name.get())) {
						builder.sipUserAgentRegistrations().add(referencingObject);
					}
				}
			}
		}
	}

	/**
	 * Gets all sipUserAgentRegistrations, where client proxy authentication policy usr reference directory name references {0}.
	 */
	public ConfigStatusObjectTable getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
		return builder.build();
	}

	/**
	 * Adds all sipRoutesPlainRoutes, where client authentication policy usr reference directory name references {0}.
	 */
	public void addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipRoutesPlainRoute referencingObject : table.sipRoutesPlainRoutes()) {
			// Plain routes carry the same plain and proxy policy pair as registrations. This scan
			// reads only the plain client policy.
			if (referencingObject.getConfig().getClientAuthenticationPolicy().isPresent() //
				&& referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
				final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent()) {
					if (object.getName().equals(name.get())) {
						builder.sipRoutesPlainRoutes().add(referencingObject);
					}
				}
			}
		}
	}

	/**
	 * Gets all sipRoutesPlainRoutes, where client authentication policy usr reference directory name references {0}.
	 */
	public ConfigStatusObjectTable getByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
		return builder.build();
	}

	/**
	 * Adds all sipRoutesPlainRoutes, where client proxy authentication policy usr reference directory name references {0}.
	 */
	public void addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final SipRoutesPlainRoute referencingObject : table.sipRoutesPlainRoutes()) {
			// Proxy policy scan over the plain routes. Routes with no proxy policy, or a policy
			// with no usr reference, are skipped before the name is read.
			if (referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent() //
				&& referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
				final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent()) {
					if (object.getName().equals(name.get())) {
						builder.sipRoutesPlainRoutes().add(referencingObject);
					}
				}
			}
		}
	}

	/**
	 * Gets all sipRoutesPlainRoutes, where client proxy authentication policy usr reference directory name references {0}.
	 */
	public ConfigStatusObjectTable getByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
		return builder.build();
	}

	/**
	 * Adds all standardTransportConnections, where authentication policy usr reference directory name references {0}.
	 */
	public void addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final StandardTransportConnection referencingObject : table.standardTransportConnections()) {
			// A connection has a single authentication policy rather than a plain and proxy pair,
			// so one scan covers this kind.
			if (referencingObject.getConfig().getAuthenticationPolicy().isPresent() //
				&& referencingObject.getConfig().getAuthenticationPolicy().get().getUsrReference().isPresent()) {
				final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationPolicy().get().getUsrReference().get().getDirectoryName();
				if (name.isPresent()) {
					if (object.getName().equals(name.get())) {
						builder.standardTransportConnections().add(referencingObject);
					}
				}
			}
		}
	}

	/**
	 * Gets all standardTransportConnections, where authentication policy usr reference directory name references {0}.
	 */
	public ConfigStatusObjectTable getByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where establishment route filter source directory name references {0}.
	 */
	public void addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// The nextObject label lets a hit deep inside the route and filter loops jump straight to
		// the next stack. For example, a stack with two establishment routes whose filters both
		// name this directory is added once, at the first hit, and its remaining routes are never
		// read.
		nextObject: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
				for (final TelephonyRouterRouteFilter filter : route.getFilters()) {
					// This method compares only each filter's source directory name. The other
					// filter fields are covered by the sibling methods below, each walking the
					// same routes and filters.
					final PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();
					if (name.isPresent()) {
						if (object.getName().equals(name.get())) {
							builder.telephonyRouterStacks().add(referencingObject);
							continue nextObject;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where establishment route filter source directory name references {0}.
	 */
	public ConfigStatusObjectTable getByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		// Returns the stacks whose establishment filters use this directory as a source. A stack
		// is present once even when several of its filters match.
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where establishment route filter destination directory name references {0}.
	 */
	public void addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		nextObject: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
				for (final TelephonyRouterRouteFilter filter : route.getFilters()) {
					// Same walk as the source scan, but each filter's destination directory name
					// is compared. A filter that names the directory only as source does not match
					// here.
					final PbOptional<CsObjectRecordName> name = filter.getDestinationDirectoryName();
					if (name.isPresent()) {
						if (object.getName().equals(name.get())) {
							builder.telephonyRouterStacks().add(referencingObject);
							continue nextObject;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where establishment route filter destination directory name references {0}.
	 */
	public ConfigStatusObjectTable getByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where establishment route filter asserted directory name references {0}.
	 */
	public void addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Label and loop layout match the other establishment filter scans. A stack is added at
		// most once, on its first filter whose asserted name matches.
		nextObject: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
				for (final TelephonyRouterRouteFilter filter : route.getFilters()) {
					// Filters with no asserted directory name are passed over, and the inner loop
					// moves on to the next filter of the same route.
					final PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();
					if (name.isPresent()) {
						if (object.getName().equals(name.get())) {
							builder.telephonyRouterStacks().add(referencingObject);
							continue nextObject;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where establishment route filter asserted directory name references {0}.
	 */
	public ConfigStatusObjectTable getByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where establishment route filter first redirect directory name references {0}.
	 */
	public void addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		nextObject: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
				for (final TelephonyRouterRouteFilter filter : route.getFilters()) {
					// Compares the first redirect directory name only. The last redirect field is
					// a separate field, handled by the next method.
					final PbOptional<CsObjectRecordName> name = filter.getFirstRedirectDirectoryName();
					if (name.isPresent()) {
						if (object.getName().equals(name.get())) {
							builder.telephonyRouterStacks().add(referencingObject);
							continue nextObject;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where establishment route filter first redirect directory name references {0}.
	 */
	public ConfigStatusObjectTable getByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where establishment route filter last redirect directory name references {0}.
	 */
	public void addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Routes without filters make the inner loop run zero times, so such routes can never
		// cause a match.
		nextObject: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
				for (final TelephonyRouterRouteFilter filter : route.getFilters()) {
					// Reads the last redirect directory name of each filter in every establishment
					// route of the stack.
					final PbOptional<CsObjectRecordName> name = filter.getLastRedirectDirectoryName();
					if (name.isPresent()) {
						if (object.getName().equals(name.get())) {
							builder.telephonyRouterStacks().add(referencingObject);
							continue nextObject;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where establishment route filter last redirect directory name references {0}.
	 */
	public ConfigStatusObjectTable getByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where establishment route filter transferrer directory name references {0}.
	 */
	public void addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		nextObject: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
				for (final TelephonyRouterRouteFilter filter : route.getFilters()) {
					// Transferrer scan: the final filter field in the establishment group.
					// addReferencingObjects calls all six filter scans and the fork scan one after
					// another.
					final PbOptional<CsObjectRecordName> name = filter.getTransferrerDirectoryName();
					if (name.isPresent()) {
						if (object.getName().equals(name.get())) {
							builder.telephonyRouterStacks().add(referencingObject);
							continue nextObject;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where establishment route filter transferrer directory name references {0}.
	 */
	public ConfigStatusObjectTable getByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where establishment route establish fork directory name references {0}.
	 */
	public void addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Here a plain break is enough to move to the next stack. Only the route loop sits inside,
		// so leaving it ends this stack's scan after its first matching route.
		for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getEstablishmentRoutes()) {
				// Routes without an establish section have no fork directory name. They are
				// skipped without ending the stack's scan.
				if (!route.getEstablish().isPresent()) {
					continue;
				}
				// Only the fork directory name of the establish section is compared, not the
				// route's filters.
				final PbOptional<CsObjectRecordName> name = route.getEstablish().get().getForkDirectoryName();
				if (name.isPresent()) {
					if (object.getName().equals(name.get())) {
						builder.telephonyRouterStacks().add(referencingObject);
						break;
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where establishment route establish fork directory name references {0}.
	 */
	public ConfigStatusObjectTable getByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where path replacement route filter source directory name references {0}.
	 */
	public void addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Same walk as the establishment filter scans, but over the path replacement routes. A
		// stack that names the directory only in these routes is found here and not by the
		// establishment methods.
		nextObject: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
				for (final TelephonyRouterRouteFilter filter : route.getFilters()) {
					final PbOptional<CsObjectRecordName> name = filter.getSourceDirectoryName();
					if (name.isPresent()) {
						if (object.getName().equals(name.get())) {
							builder.telephonyRouterStacks().add(referencingObject);
							continue nextObject;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where path replacement route filter source directory name references {0}.
	 */
	public ConfigStatusObjectTable getByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where path replacement route filter destination directory name references {0}.
	 */
	public void addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		nextObject: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
				for (final TelephonyRouterRouteFilter filter : route.getFilters()) {
					// Destination field scan over the path replacement routes. The continue
					// nextObject stops the scan of this stack once a match has been added.
					final PbOptional<CsObjectRecordName> name = filter.getDestinationDirectoryName();
					if (name.isPresent()) {
						if (object.getName().equals(name.get())) {
							builder.telephonyRouterStacks().add(referencingObject);
							continue nextObject;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where path replacement route filter destination directory name references {0}.
	 */
	public ConfigStatusObjectTable getByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where path replacement route filter asserted directory name references {0}.
	 */
	public void addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		nextObject: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
				for (final TelephonyRouterRouteFilter filter : route.getFilters()) {
					// Asserted name scan for path replacement filters. This mirrors the
					// establishment version, and only the route list differs.
					final PbOptional<CsObjectRecordName> name = filter.getAssertedDirectoryName();
					if (name.isPresent()) {
						if (object.getName().equals(name.get())) {
							builder.telephonyRouterStacks().add(referencingObject);
							continue nextObject;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where path replacement route filter asserted directory name references {0}.
	 */
	public ConfigStatusObjectTable getByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where path replacement route filter first redirect directory name references {0}.
	 */
	public void addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		nextObject: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
				for (final TelephonyRouterRouteFilter filter : route.getFilters()) {
					// Compares the first redirect directory name of each path replacement filter.
					final PbOptional<CsObjectRecordName> name = filter.getFirstRedirectDirectoryName();
					if (name.isPresent()) {
						if (object.getName().equals(name.get())) {
							builder.telephonyRouterStacks().add(referencingObject);
							continue nextObject;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where path replacement route filter first redirect directory name references {0}.
	 */
	public ConfigStatusObjectTable getByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where path replacement route filter last redirect directory name references {0}.
	 */
	public void addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		nextObject: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
				for (final TelephonyRouterRouteFilter filter : route.getFilters()) {
					// Compares the last redirect directory name of each path replacement filter.
					// Empty names never match.
					final PbOptional<CsObjectRecordName> name = filter.getLastRedirectDirectoryName();
					if (name.isPresent()) {
						if (object.getName().equals(name.get())) {
							builder.telephonyRouterStacks().add(referencingObject);
							continue nextObject;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where path replacement route filter last redirect directory name references {0}.
	 */
	public ConfigStatusObjectTable getByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where path replacement route filter transferrer directory name references {0}.
	 */
	public void addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		nextObject: for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
				for (final TelephonyRouterRouteFilter filter : route.getFilters()) {
					// Compares the transferrer directory name of each path replacement filter.
					// This is the last filter field of this group.
					final PbOptional<CsObjectRecordName> name = filter.getTransferrerDirectoryName();
					if (name.isPresent()) {
						if (object.getName().equals(name.get())) {
							builder.telephonyRouterStacks().add(referencingObject);
							continue nextObject;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where path replacement route filter transferrer directory name references {0}.
	 */
	public ConfigStatusObjectTable getByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all telephonyRouterStacks, where path replacement route establish fork directory name references {0}.
	 */
	public void addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			for (final TelephonyRouterRoute route : referencingObject.getConfig().getPathReplacementRoutes()) {
				// As in the establishment fork scan, routes without an establish section are
				// skipped and the break ends the stack's scan at the first match.
				if (!route.getEstablish().isPresent()) {
					continue;
				}
				final PbOptional<CsObjectRecordName> name = route.getEstablish().get().getForkDirectoryName();
				if (name.isPresent()) {
					if (object.getName().equals(name.get())) {
						builder.telephonyRouterStacks().add(referencingObject);
						break;
					}
				}
			}
		}
	}

	/**
	 * Gets all telephonyRouterStacks, where path replacement route establish fork directory name references {0}.
	 */
	public ConfigStatusObjectTable getByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all aggregateDirectorys, where backends directory name references {0}.
	 */
	public void addByBackendsDirectoryNameReferencingAggregateDirectorys(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Scans the aggregate directories themselves, so a directory that lists its own name as a
		// backend appears among its own referrers.
		for (final AggregateDirectory referencingObject : table.aggregateDirectorys()) {
			for (final UsraggBackend backend : referencingObject.getConfig().getBackends()) {
				if (backend.getDirectoryName().isPresent()) {
					// Compares each backend's present name with this directory's name. The break
					// stops at the first matching backend, so a directory with several matching
					// backends is added once.
					if (backend.getDirectoryName().get().equals(object.getName())) {
						builder.aggregateDirectorys().add(referencingObject);
						break;
					}
				}
			}
		}
	}

	/**
	 * Gets all aggregateDirectorys, where backends directory name references {0}.
	 */
	public ConfigStatusObjectTable getByBackendsDirectoryNameReferencingAggregateDirectorys(AggregateDirectory object) {
		// The result holds the aggregate directories that use the given directory as a backend,
		// which is the reverse direction of traverse.
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByBackendsDirectoryNameReferencingAggregateDirectorys(object, builder);
		return builder.build();
	}

	/**
	 * Adds all directoryRouteSupervisions, where directory name references {0}.
	 */
	public void addByDirectoryNameReferencingDirectoryRouteSupervisions(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final DirectoryRouteSupervision referencingObject : table.directoryRouteSupervisions()) {
			// Single optional field directly on the supervision's config, so one presence check
			// and one comparison decide the match.
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getDirectoryName();
			if (name.isPresent()) {
				if (object.getName().equals(name.get())) {
					builder.directoryRouteSupervisions().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Gets all directoryRouteSupervisions, where directory name references {0}.
	 */
	public ConfigStatusObjectTable getByDirectoryNameReferencingDirectoryRouteSupervisions(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByDirectoryNameReferencingDirectoryRouteSupervisions(object, builder);
		return builder.build();
	}

	/**
	 * Adds all webrtcServerStacks, where usr directory name references {0}.
	 */
	public void addByUsrDirectoryNameReferencingWebrtcServerStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final WebrtcServerStack referencingObject : table.webrtcServerStacks()) {
			// Single optional usr directory name on the server config. Each server stack is
			// checked once.
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getUsrDirectoryName();
			if (name.isPresent()) {
				if (object.getName().equals(name.get())) {
					builder.webrtcServerStacks().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Gets all webrtcServerStacks, where usr directory name references {0}.
	 */
	public ConfigStatusObjectTable getByUsrDirectoryNameReferencingWebrtcServerStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByUsrDirectoryNameReferencingWebrtcServerStacks(object, builder);
		return builder.build();
	}

	/**
	 * Adds all websocketStacks, where authentication directory name references {0}.
	 */
	public void addByAuthenticationDirectoryNameReferencingWebsocketStacks(AggregateDirectory object, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (final WebsocketStack referencingObject : table.websocketStacks()) {
			// Single optional authentication directory name on the websocket config, compared like
			// the other flat fields.
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationDirectoryName();
			if (name.isPresent()) {
				if (object.getName().equals(name.get())) {
					builder.websocketStacks().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Gets all websocketStacks, where authentication directory name references {0}.
	 */
	public ConfigStatusObjectTable getByAuthenticationDirectoryNameReferencingWebsocketStacks(AggregateDirectory object) {
		final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		this.addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);
		return builder.build();
	}


	/**
	 * super.addReferencingObjects runs first, and then each scan appends to the same builder. No
	 * scan reads the builder, so the order changes only the order of the appends, not which
	 * objects are found.
	 */
	@Override
	public void addReferencingObjects(AggregateDirectory object, ConfigStatusObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);
		this.addByClientUsrReferenceDirectoryNameReferencingSipAuthenticationStacks(object, builder);
		this.addByServerUserAaaDirectoryNameReferencingSipAuthenticationStacks(object, builder);
		this.addByRfc3261ClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
		this.addByRfc3261ClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentStacks(object, builder);
		this.addByClientAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
		this.addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipUserAgentRegistrations(object, builder);
		this.addByClientAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
		this.addByClientProxyAuthenticationPolicyUsrReferenceReferencingSipRoutesPlainRoutes(object, builder);
		this.addByAuthenticationPolicyUsrReferenceReferencingStandardTransportConnections(object, builder);
		// Fourteen of these calls scan telephony router stacks, one per filter field or fork field
		// in each of the two route lists. A stack that matches in several of them is passed to the
		// builder's add once by each matching call.
		this.addByEstablishmentRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByEstablishmentRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByEstablishmentRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByEstablishmentRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByEstablishmentRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByEstablishmentRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByEstablishmentRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByPathReplacementRouteFilterSourceDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByPathReplacementRouteFilterDestinationDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByPathReplacementRouteFilterAssertedDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByPathReplacementRouteFilterFirstRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByPathReplacementRouteFilterLastRedirectDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByPathReplacementRouteFilterTransferrerDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByPathReplacementRouteEstablishForkDirectoryNameReferencingTelephonyRouterStacks(object, builder);
		this.addByBackendsDirectoryNameReferencingAggregateDirectorys(object, builder);
		this.addByDirectoryNameReferencingDirectoryRouteSupervisions(object, builder);
		this.addByUsrDirectoryNameReferencingWebrtcServerStacks(object, builder);
		this.addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);
	}

	/**
	 * Depth-first walk from an aggregate directory through the directories named by its backends.
	 * The visitor is called for each directory reached, and the shared visited set stops repeats.
	 */
	@Override
	public void traverse(AggregateDirectory object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The name is marked visited before the visitor is called. A directory reached again
		// through another backend chain, or through a cycle of aggregate directories that name
		// each other, is therefore skipped, even if the visitor declined to descend the first
		// time.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());

			// The visitor's return value gates descent. false still records the visit, but this
			// directory's backends are not walked.
			if(visitor.visit(parent, object)) {

				// Example: A has backends B and A. Traversing A adds A to the set, visits A, and
				// traverses B with parent A. It then finds A again and returns at once, because
				// A's name is already in the set.
				for (final UsraggBackend backend : object.getConfig().getBackends()) {
					// The backend's optional name is passed as it is to the lookup over all
					// directory kinds. When no directory is found, the backend is skipped and the
					// loop continues.
					final PbOptional<? extends Directory<?, ?>> directory = table.directories().get(backend.getDirectoryName());
					if (directory.isPresent()) {
						// Recursion goes through the found directory's own traverse with this
						// directory as parent, sharing the same visited set and visitor, so the
						// walk can cross into other directory kinds.
						directory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
					}
				}
			}
		}
	}


	/**
	 * Mutable set of aggregate directories tied to the whole-configuration builder in
	 * tableBuilder. The reference maintenance methods below use tableBuilder to reach every other
	 * kind's builder.
	 */
	public static final class Builder extends ConfigStatusSortObjectTable.Builder<AggregateDirectory> {

		/**
		 * newInstance starts with no directories. copyOf starts from an existing table's
		 * directories. Both bind to the given whole-table builder.
		 */
		static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, AggregateDirectoryTable source) {
			return new Builder(tableBuilder, source);
		}


		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder, AggregateDirectoryTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			// Same constant as the table, so builder and table agree on sort.
			return AggregateDirectoryTable.SORT;
		}

		@Override
		public AggregateDirectory createGraph(ObjectGraphOptions options) {
			// Only options is checked. Every value the new directory needs is read from it.
			PbArguments.checkNotNull(options, "options");

			// Each created directory gets a newly generated UUID-based name, its comment and its
			// visible and enabled flags from options. Its metadata records
			// options.getGeneratedBy().
			final AggregateDirectory object = AggregateDirectory.Builder.newInstance(CsObjectRecordName.newUuidInstance()) //
				.setComment(options.getComment()) //
				.setVisible(options.isVisible()) //
				.setEnabled(options.isEnabled()) //
				.setAnynodefeMetaData(AggregateDirectoryAnynodefeMetaData.Builder.newInstance() //
					.setGeneratedBy(options.getGeneratedBy()) //
					.build()) //
				.build();

			// The object is added to this builder before it is returned, so the caller receives
			// one that is already registered and does not need to add it again.
			this.add(object);
			return object;
		}


		@Override
		public AggregateDirectory createDetached(
			String comment,
			boolean visible,
			boolean enabled
		) {
			// Only comment is checked for null, because the two flags are primitives.
			PbArguments.checkNotNull(comment, "comment");

			// Unlike createGraph, no anynodefe metadata is set here. The directory gets only a
			// fresh name, the comment and the two flags.
			final AggregateDirectory object = AggregateDirectory.Builder.newInstance(CsObjectRecordName.newUuidInstance()) //
				.setComment(comment) //
				.setVisible(visible) //
				.setEnabled(enabled) //
				.build();

			// As in createGraph, the new directory is already in this builder when it is returned.
			this.add(object);
			return object;
		}


		/**
		 * Rewrites every backend whose optional directory name equals oldName so that it holds
		 * newName, in every directory of this builder. Both names are optional, so an empty
		 * newName clears the matching names.
		 */
		public void replaceBackendsDirectoryName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Equal names would rewrite each match to itself, so the method returns early and
			// replaces nothing.
			if (newName.equals(oldName)) {
				return;
			}

			for (AggregateDirectory object : this) {
				final UsraggBackendList backends = object.getConfig().getBackends();
				// Created lazily at the first matching backend, so a directory with no match is
				// neither copied nor replaced.
				UsraggBackendList.Builder backendsBuilder = null;
				// Index-based so that set(i, …) swaps the matching entry in place. Example:
				// backends named X, Y, X with oldName X and newName Z become Z, Y, Z, and the list
				// keeps its length of three.
				for (int i = 0; i < backends.size(); i++) {
					final UsraggBackend backend = backends.get(i);
					if (backend.getDirectoryName().equals(oldName)) {
						if (backendsBuilder == null) {
							// The builder starts from the directory's current backend list, so
							// entries that do not match keep their position and values.
							backendsBuilder = object.getConfig().getBackends().newBuilder();
						}
						// Only the directory name changes. Every other backend setting is carried
						// over through backend.newBuilder().
						backendsBuilder.set(i, backend.newBuilder() //
							.setDirectoryName(newName) //
							.build());
					}
				}

				if (backendsBuilder != null) {
					// The changed list goes into a copy of the config, then into a copy of the
					// directory, and replace swaps that copy in for the directory with the same
					// name in this builder.
					final AggregateDirectoryOptions options = object.getConfig().newBuilder() //
						.setBackends(backendsBuilder.build()) //
						.build();
					object = object.newBuilder() //
						.setConfig(options) //
						.build();
					this.replace(object);
				}
			}
		}

		/**
		 * Removal is a replace with an empty name. The backend entries stay in the list, now
		 * without a directory name, rather than being dropped.
		 */
		public void removeBackendsDirectoryName(final CsObjectRecordName name) {
			replaceBackendsDirectoryName(PbOptional.of(name), PbOptional.empty());
		}


		@Override
		public void removeReferences(CsObjectRecordName name) {
			// Called with a removed directory's name. It clears four condition rule operand
			// fields, and then every field the addBy scans above read, one builder call per field.
			tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			// Both sip authentication fields are cleared, the client usr reference name and the
			// server user directory name, matching the two sip authentication scans.
			tableBuilder.sipAuthenticationStacks().removeClientUsrReferenceDirectoryName(name);
			tableBuilder.sipAuthenticationStacks().removeServerUserDirectoryName(name);
			tableBuilder.sipUserAgentStacks().removeRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.sipUserAgentStacks().removeRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.sipUserAgentRegistrations().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.sipUserAgentRegistrations().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.sipRoutesPlainRoutes().removeClientAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.sipRoutesPlainRoutes().removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(name);
			tableBuilder.standardTransportConnections().removeAuthenticationPolicyUsrReferenceDirectoryName(name);
			// Seven calls per route list on the telephony router builder, matching the fourteen
			// telephony scans in addReferencingObjects.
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
			// This call also reaches the backend lists of aggregate directories, including this
			// builder's own through removeBackendsDirectoryName.
			tableBuilder.aggregateDirectorys().removeBackendsDirectoryName(name);
			tableBuilder.webrtcServerStacks().removeUsrDirectoryName(name);
			tableBuilder.websocketStacks().removeAuthenticationDirectoryName(name);
		}


		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// Both names are wrapped as present optionals, so the rewrite targets fields whose
			// present value equals oldName.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			// The same field list as removeReferences, in the same order, with each remove call
			// swapped for a replace call.
			tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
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
			// Reaches this kind's builder through tableBuilder, so backend lists of aggregate
			// directories are renamed along with every other referrer.
			tableBuilder.aggregateDirectorys().replaceBackendsDirectoryName(optOldName, optNewName);
			tableBuilder.webrtcServerStacks().replaceUsrDirectoryName(optOldName, optNewName);
			tableBuilder.websocketStacks().replaceAuthenticationDirectoryName(optOldName, optNewName);
		}

		@Override
		AggregateDirectoryTable build(ConfigStatusObjectTable table) {
			// The finished whole-configuration table is handed in, so the new table's scans and
			// traverse look up objects in it.
			return new AggregateDirectoryTable(table, this);
		}
	}

}

/*
 * Holds the routing-domain records of a configuration status table and keeps the names they hold,
 * which point at other records, consistent. The immutable table walks a domain's dependency graph
 * in traverse. It resolves each referenced name against sibling tables reached through the shared
 * parent table and recurses into whatever resolves. Its nested Builder is the mutable side: it
 * creates domains under fresh UUID names and, when another record is renamed or deleted, rewrites
 * every domain that names it. That rewrite rebuilds filter, route list, config and domain from the
 * inside out and hands the result to replace. Builders come from newInstance or from an existing
 * table via copyOf, and build turns one back into a table bound to the given parent table.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.routing_domain.RoutingDomain;
import de.galberex.anfe.config.routing_domain.RoutingDomainAnynodefeMetaData;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.routing_domain.route.RouteSupervision;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRoute;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablish;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAccept;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAcceptList;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilter;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

import java.util.HashSet;

/**
 * Sort-keyed table of RoutingDomain records; every reference it follows is a CsObjectRecordName
 * looked up in a sibling table of the same parent table.
 */
public final class RoutingDomainTable extends ConfigStatusSortObjectTable<RoutingDomain> {
	/**
	 * One sort value shared by the table and its builder, taken from RoutingDomain itself, so both
	 * report the sort of the records they hold.
	 */
	public static final PbSort SORT = RoutingDomain.SORT;

	/**
	 * Private, so a table is only made by Builder.build, which passes the parent table and the
	 * filled builder on to the superclass.
	 */
	private RoutingDomainTable(
			final ConfigStatusObjectTable table,
			final Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Depth-first walk from one routing domain over every record it names. The domain's name goes
	 * into visitedObjects before the visitor runs, so a domain is offered to the visitor at most
	 * once per walk. When visit returns false the domain stays marked but none of its references
	 * are followed. Each referenced record is given this domain as its parent, and a name that no
	 * sibling table resolves is skipped without error.
	 */
	@Override
	public void traverse(
			final RoutingDomain object,
			final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final ConfigStatusObjectRecordTraverseVisitor visitor) {

		// All four arguments are required; a root call passes an empty PbOptional as parent, not
		// null.
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// Marking before visiting, rather than after, keeps a cycle of references from recursing
		// forever, because every recursive call shares this same set.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());

			// The visitor's answer decides whether to descend: false prunes everything below this
			// domain for this walk.
			if (visitor.visit(parent, object)) {
				// Domain-level source telephony stacks come first, in the set's own iteration
				// order.
				for (final CsObjectRecordName sourceTelephonyStackName : object.getConfig().getSourceTelephonyStackNames()) {
					// get yields an empty PbOptional for a name the telephony-stack table does not
					// hold; that case is simply passed over.
					final PbOptional<TelephonyStack> sourceTelephonyStack = table.telephonyStacks().get(sourceTelephonyStackName);

					if (sourceTelephonyStack.isPresent()) {
						// Recursion goes through the telephony-stack table, which applies its own
						// visited check and visitor call to the stack.
						table.telephonyStacks().traverse(sourceTelephonyStack.get(), PbOptional.of(object), visitedObjects, visitor);
					}
				}

				// Establishment routes, in list order. For each route the walk follows the
				// supervision, then each filter's condition, stacks and directories, then the
				// establish accepts, and finally the replace section's forwarder domain.
				for (final RoutingDomainRoute route : object.getConfig().getEstablishmentRoutes()) {
					// Supervisions and directories resolve to typed records that traverse
					// themselves against the parent table, while stacks, conditions and forwarder
					// domains are traversed by their own table.
					final PbOptional<? extends RouteSupervision<?, ?>> routeSupervision = table.routeSupervisions().get(route.getSupervisionName());

					if (routeSupervision.isPresent()) {
						// The whole parent table is passed so the supervision can resolve its own
						// references the same way.
						routeSupervision.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
					}

					// Filters are taken in list order, and each of a filter's references is looked
					// up on its own, so one dangling name does not stop the rest of that filter.
					for (final RoutingDomainRouteFilter filter : route.getFilters()) {
						final PbOptional<Condition> condition = table.conditions().get(filter.getConditionName());

						if (condition.isPresent()) {
							table.conditions().traverse(condition.get(), PbOptional.of(object), visitedObjects, visitor);
						}

						// A filter carries its own source and destination stack sets, separate
						// from the domain-level set walked above.
						for (final CsObjectRecordName sourceTelephonyStackName : filter.getSourceTelephonyStackNames()) {
							final PbOptional<TelephonyStack> sourceTelephonyStack = table.telephonyStacks().get(sourceTelephonyStackName);

							if (sourceTelephonyStack.isPresent()) {
								table.telephonyStacks().traverse(sourceTelephonyStack.get(), PbOptional.of(object), visitedObjects, visitor);
							}
						}

						for (final CsObjectRecordName destinationTelephonyStackName : filter.getDestinationTelephonyStackNames()) {
							final PbOptional<TelephonyStack> destinationTelephonyStack = table.telephonyStacks().get(destinationTelephonyStackName);

							if (destinationTelephonyStack.isPresent()) {
								table.telephonyStacks().traverse(destinationTelephonyStack.get(), PbOptional.of(object), visitedObjects, visitor);
							}
						}

						// Each directory slot holds at most one name; a slot that does not resolve
						// yields an empty lookup and nothing is visited for it.
						final PbOptional<? extends Directory<?, ?>> sourceDirectory = table.directories().get(filter.getSourceDirectoryName());

						if (sourceDirectory.isPresent()) {
							// Directory records traverse themselves, receiving the same visited
							// set and visitor as every other branch.
							sourceDirectory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
						}

						final PbOptional<? extends Directory<?, ?>> destinationDirectory = table.directories().get(filter.getDestinationDirectoryName());

						if (destinationDirectory.isPresent()) {
							destinationDirectory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
						}

						final PbOptional<? extends Directory<?, ?>> firstRedirectDirectory = table.directories().get(filter.getFirstRedirectDirectoryName());

						if (firstRedirectDirectory.isPresent()) {
							firstRedirectDirectory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
						}

						final PbOptional<? extends Directory<?, ?>> lastRedirectDirectory = table.directories().get(filter.getLastRedirectDirectoryName());

						if (lastRedirectDirectory.isPresent()) {
							lastRedirectDirectory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
						}

						final PbOptional<? extends Directory<?, ?>> transferrerDirectory = table.directories().get(filter.getTransferrerDirectoryName());

						if (transferrerDirectory.isPresent()) {
							transferrerDirectory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
						}

						final PbOptional<? extends Directory<?, ?>> elinDirectory = table.directories().get(filter.getElinDirectoryName());

						if (elinDirectory.isPresent()) {
							elinDirectory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
						}
					}

					// Only a route with an establish section has accepts; each accept may name a
					// forwarder domain and a telephony stack, and both are followed in that order.
					if (route.getEstablish().isPresent()) {
						for (final RoutingDomainRouteEstablishAccept accept : route.getEstablish().get().getAccepts()) {
							final PbOptional<TelephonyRouterForwarderDomain> acceptForwarderDomain = table.telephonyRouterForwarderDomains().get(accept.getForwarderDomainName());

							if (acceptForwarderDomain.isPresent()) {
								// Forwarder domains are walked through their own table, like
								// stacks and conditions.
								table.telephonyRouterForwarderDomains().traverse(acceptForwarderDomain.get(), PbOptional.of(object), visitedObjects, visitor);
							}

							final PbOptional<TelephonyStack> acceptTelephonyStack = table.telephonyStacks().get(accept.getTelephonyStackName());

							if (acceptTelephonyStack.isPresent()) {
								table.telephonyStacks().traverse(acceptTelephonyStack.get(), PbOptional.of(object), visitedObjects, visitor);
							}
						}
					}

					// The replace section adds one more reference, its accept forwarder domain.
					if (route.getReplace().isPresent()) {
						final PbOptional<TelephonyRouterForwarderDomain> acceptForwarderDomain = table.telephonyRouterForwarderDomains().get(route.getReplace().get().getAcceptForwarderDomainName());

						if (acceptForwarderDomain.isPresent()) {
							table.telephonyRouterForwarderDomains().traverse(acceptForwarderDomain.get(), PbOptional.of(object), visitedObjects, visitor);
						}
					}
				}

				// Path-replacement routes go through exactly the same steps as establishment
				// routes and start only after all of those. Because the visited set is shared,
				// records already reached from an establishment route are not offered again here.
				for (final RoutingDomainRoute route : object.getConfig().getPathReplacementRoutes()) {
					final PbOptional<? extends RouteSupervision<?, ?>> routeSupervision = table.routeSupervisions().get(route.getSupervisionName());

					if (routeSupervision.isPresent()) {
						// A supervision shared by both route lists was marked during the
						// establishment pass, so its own visited check keeps it from being visited
						// twice.
						routeSupervision.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
					}

					for (final RoutingDomainRouteFilter filter : route.getFilters()) {
						final PbOptional<Condition> condition = table.conditions().get(filter.getConditionName());

						if (condition.isPresent()) {
							table.conditions().traverse(condition.get(), PbOptional.of(object), visitedObjects, visitor);
						}

						for (final CsObjectRecordName sourceTelephonyStackName : filter.getSourceTelephonyStackNames()) {
							final PbOptional<TelephonyStack> sourceTelephonyStack = table.telephonyStacks().get(sourceTelephonyStackName);

							if (sourceTelephonyStack.isPresent()) {
								table.telephonyStacks().traverse(sourceTelephonyStack.get(), PbOptional.of(object), visitedObjects, visitor);
							}
						}

						for (final CsObjectRecordName destinationTelephonyStackName : filter.getDestinationTelephonyStackNames()) {
							final PbOptional<TelephonyStack> destinationTelephonyStack = table.telephonyStacks().get(destinationTelephonyStackName);

							if (destinationTelephonyStack.isPresent()) {
								table.telephonyStacks().traverse(destinationTelephonyStack.get(), PbOptional.of(object), visitedObjects, visitor);
							}
						}

						final PbOptional<? extends Directory<?, ?>> sourceDirectory = table.directories().get(filter.getSourceDirectoryName());

						if (sourceDirectory.isPresent()) {
							sourceDirectory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
						}

						final PbOptional<? extends Directory<?, ?>> destinationDirectory = table.directories().get(filter.getDestinationDirectoryName());

						if (destinationDirectory.isPresent()) {
							destinationDirectory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
						}

						final PbOptional<? extends Directory<?, ?>> firstRedirectDirectory = table.directories().get(filter.getFirstRedirectDirectoryName());

						if (firstRedirectDirectory.isPresent()) {
							firstRedirectDirectory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
						}

						final PbOptional<? extends Directory<?, ?>> lastRedirectDirectory = table.directories().get(filter.getLastRedirectDirectoryName());

						if (lastRedirectDirectory.isPresent()) {
							lastRedirectDirectory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
						}

						final PbOptional<? extends Directory<?, ?>> transferrerDirectory = table.directories().get(filter.getTransferrerDirectoryName());

						if (transferrerDirectory.isPresent()) {
							transferrerDirectory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
						}

						final PbOptional<? extends Directory<?, ?>> elinDirectory = table.directories().get(filter.getElinDirectoryName());

						if (elinDirectory.isPresent()) {
							elinDirectory.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
						}
					}

					if (route.getEstablish().isPresent()) {
						for (final RoutingDomainRouteEstablishAccept accept : route.getEstablish().get().getAccepts()) {
							final PbOptional<TelephonyRouterForwarderDomain> acceptForwarderDomain = table.telephonyRouterForwarderDomains().get(accept.getForwarderDomainName());

							if (acceptForwarderDomain.isPresent()) {
								table.telephonyRouterForwarderDomains().traverse(acceptForwarderDomain.get(), PbOptional.of(object), visitedObjects, visitor);
							}

							final PbOptional<TelephonyStack> acceptTelephonyStack = table.telephonyStacks().get(accept.getTelephonyStackName());

							if (acceptTelephonyStack.isPresent()) {
								table.telephonyStacks().traverse(acceptTelephonyStack.get(), PbOptional.of(object), visitedObjects, visitor);
							}
						}
					}

					// Same forwarder-domain follow-up as for establishment routes, reached only
					// when the path-replacement route has a replace section.
					if (route.getReplace().isPresent()) {
						final PbOptional<TelephonyRouterForwarderDomain> acceptForwarderDomain = table.telephonyRouterForwarderDomains().get(route.getReplace().get().getAcceptForwarderDomainName());

						if (acceptForwarderDomain.isPresent()) {
							table.telephonyRouterForwarderDomains().traverse(acceptForwarderDomain.get(), PbOptional.of(object), visitedObjects, visitor);
						}
					}
				}
			}
		}
	}

	/**
	 * Starts an editable builder bound to the given parent builder and pre-filled from this table
	 * through copyOf.
	 */
	@Override
	Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	/**
	 * Mutable counterpart of the table. Records enter through add and are rewritten through
	 * replace, both inherited. Every rename and removal helper below builds new objects only for
	 * domains that hold a matching reference, so replace is called only for domains that actually
	 * change. Each remove method is its replace twin with an empty new name.
	 */
	public static final class Builder extends ConfigStatusSortObjectTable.Builder<RoutingDomain> {
		/**
		 * Starts a builder holding no domains, attached to the parent table builder.
		 */
		static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		/**
		 * Builder seeded with the records of an existing table; newBuilder on the table is its
		 * caller in this class.
		 */
		static Builder copyOf(
				final ConfigStatusObjectTable.Builder tableBuilder,
				final RoutingDomainTable source) {
			return new Builder(tableBuilder, source);
		}

		/**
		 * Private, so builders are made only through newInstance or copyOf.
		 */
		private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		/**
		 * Passes the source table on so the superclass can seed this builder's records from it.
		 */
		private Builder(
				final ConfigStatusObjectTable.Builder tableBuilder,
				final RoutingDomainTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		/**
		 * Creates a domain with a fresh UUID name and with comment, visibility, enabled flag and
		 * generated-by metadata taken from options, adds it to this builder and returns it. Routes
		 * and stack names are left at whatever the RoutingDomain builder starts with.
		 */
		@Override
		public RoutingDomain createGraph(
				final ObjectInformationDb objectInformationDb,
				final ObjectGraphOptions options) {

			PbArguments.checkNotNull(options, "options");

			// newUuidInstance gives each call its own name, so two calls with equal options still
			// produce two separate records.
			final RoutingDomain object = RoutingDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment())
					.setVisible(options.isVisible())
					.setEnabled(options.isEnabled())
					.setAnynodefeMetaData(
							RoutingDomainAnynodefeMetaData.Builder.newInstance()
									.setGeneratedBy(options.getGeneratedBy())
									.build())
					.build();

			// The domain is added before it is returned, so the caller receives a record already
			// present in the table being built.
			add(object);

			return object;
		}

		/**
		 * Same as createGraph but with comment and flags passed directly and without the
		 * generated-by metadata; the new domain is added and returned the same way.
		 */
		@Override
		public RoutingDomain createDetached(
				final String comment,
				final boolean visible,
				final boolean enabled) {

			// Only comment is checked, since visible and enabled are primitives and cannot be
			// null.
			PbArguments.checkNotNull(comment, "comment");

			final RoutingDomain object = RoutingDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(comment)
					.setVisible(visible)
					.setEnabled(enabled)
					.build();

			add(object);

			return object;
		}

		/**
		 * Rewrites the domain-level source telephony stack set of every domain containing oldName.
		 * oldName is removed and, when newName is present, newName is added in its place; an empty
		 * newName makes this a plain removal. Example: a set {S1, S2} with oldName S1 and newName
		 * S3 becomes {S2, S3}, and with newName empty it becomes {S2}.
		 */
		public void replaceSourceTelephonyStackName(
				final CsObjectRecordName oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Renaming a name to itself would change nothing, so it returns early; an empty
			// newName never short-circuits because it means removal.
			if (newName.isPresent() && newName.get().equals(oldName)) {
				return;
			}

			// The loop variable is reassigned only to hold the rebuilt domain for replace.
			for (RoutingDomain object : this) {
				if (object.getConfig().getSourceTelephonyStackNames().contains(oldName)) {
					// The set is copied into a builder because the domain and its config are built
					// objects; the change then propagates outward as new set, new options, new
					// domain.
					final CsObjectRecordNameSet.Builder sourceTelStackNamesBuilder = object.getConfig().getSourceTelephonyStackNames().newBuilder();
					sourceTelStackNamesBuilder.remove(oldName);

					if (newName.isPresent()) {
						sourceTelStackNamesBuilder.add(newName.get());
					}

					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setSourceTelephonyStackNames(sourceTelStackNamesBuilder.build())
							.build();

					// The rebuilt domain differs from the old one only in its config; newBuilder
					// carries every other field over.
					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Deletes name from every domain's source stack set by delegating with an empty
		 * replacement.
		 */
		public void removeSourceTelephonyStackName(final CsObjectRecordName name) {
			replaceSourceTelephonyStackName(name, PbOptional.empty());
		}

		/**
		 * Points every establishment route whose supervision name equals oldName at newName,
		 * keeping route order. Both names are optional: an empty newName clears the supervision,
		 * and an empty oldName selects routes that currently have none.
		 */
		public void replaceEstablishmentRouteSupervisionName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Equal optionals, including two empty ones, mean there is nothing to rewrite.
			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				// Stays null until the first matching route, so a domain without a match is
				// neither copied nor replaced.
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					if (route.getSupervisionName().equals(oldName)) {
						if (routesBuilder == null) {
							// The builder starts as a copy of the whole route list, so set(i, ...)
							// swaps one route at its original index and leaves the others as they
							// were.
							routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setSupervisionName(newName)
								.build());
					}
				}

				// A non-null builder is the only signal that this domain changed, so this check
				// guards the options rebuild and the replace call.
				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from every establishment route's supervision slot.
		 */
		public void removeEstablishmentRouteSupervisionName(final CsObjectRecordName name) {
			replaceEstablishmentRouteSupervisionName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Two-level rewrite: a filter-list builder per route and a route-list builder per domain,
		 * each created lazily on the first match at its level. Example: a domain with routes R0
		 * and R1, where only filter 2 of R1 names the old condition, gets a filter list copy for
		 * R1 with index 2 replaced, a route list copy with index 1 replaced, and R0 untouched.
		 */
		public void replaceEstablishmentRouteFiltersConditionName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					// Reset for each route so a filter match in one route does not cause another
					// route to be rebuilt.
					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getConditionName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setConditionName(newName)
									.build());
						}
					}

					// A route is rebuilt only if at least one of its filters changed, and the
					// route-list copy is made on the first such route of the domain.
					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
						}

						// The new route keeps every field of the old one except its filter list.
						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the condition slot of every establishment-route filter.
		 */
		public void removeEstablishmentRouteFiltersConditionName(final CsObjectRecordName name) {
			replaceEstablishmentRouteFiltersConditionName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Same two-level rewrite, but this filter field is a set, so oldName is a plain name
		 * rather than an optional. It is matched by containment, removed, and replaced by newName
		 * when present. A filter whose set lacks oldName is left alone.
		 */
		public void replaceEstablishmentRouteFiltersSourceTelephonyStackName(
				final CsObjectRecordName oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Only a present newName equal to oldName is a no-op; an empty newName still runs, as
			// a removal.
			if (newName.isPresent() && newName.get().equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getSourceTelephonyStackNames().contains(oldName)) {
							// Copy of the filter's set, edited here and then installed in a
							// rebuilt filter at the same index j.
							final CsObjectRecordNameSet.Builder sourceTelephonyStackNamessBuilder = filter.getSourceTelephonyStackNames().newBuilder();
							sourceTelephonyStackNamessBuilder.remove(oldName);

							if (newName.isPresent()) {
								sourceTelephonyStackNamessBuilder.add(newName.get());
							}

							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setSourceTelephonyStackNames(sourceTelephonyStackNamessBuilder.build())
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Deletes name from the source stack set of every establishment-route filter.
		 */
		public void removeEstablishmentRouteFiltersSourceTelephonyStackName(final CsObjectRecordName name) {
			replaceEstablishmentRouteFiltersSourceTelephonyStackName(name, PbOptional.empty());
		}

		/**
		 * Mirror of the source-stack rewrite, applied to each establishment-route filter's
		 * destination telephony stack set. Example: a destination set {D1, D2} with oldName D2 and
		 * newName D3 becomes {D1, D3}.
		 */
		public void replaceEstablishmentRouteFiltersDestinationTelephonyStackName(
				final CsObjectRecordName oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// A present newName equal to oldName would leave every set as it is, so nothing is
			// done.
			if (newName.isPresent() && newName.get().equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getDestinationTelephonyStackNames().contains(oldName)) {
							final CsObjectRecordNameSet.Builder destinationTelStackNamesBuilder = filter.getDestinationTelephonyStackNames().newBuilder();
							destinationTelStackNamesBuilder.remove(oldName);

							if (newName.isPresent()) {
								destinationTelStackNamesBuilder.add(newName.get());
							}

							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setDestinationTelephonyStackNames(destinationTelStackNamesBuilder.build())
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Deletes name from the destination stack set of every establishment-route filter.
		 */
		public void removeEstablishmentRouteFiltersDestinationTelephonyStackName(final CsObjectRecordName name) {
			replaceEstablishmentRouteFiltersDestinationTelephonyStackName(name, PbOptional.empty());
		}

		/**
		 * Rewrites a single optional directory name per filter: every establishment-route filter
		 * whose source directory equals oldName gets newName, which may be empty to clear the
		 * slot.
		 */
		public void replaceEstablishmentRouteFiltersSourceDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						// Compared as whole optionals, so an empty oldName matches filters with no
						// source directory set.
						if (filter.getSourceDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setSourceDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the source directory slot of every establishment-route filter.
		 */
		public void removeEstablishmentRouteFiltersSourceDirectoryName(final CsObjectRecordName name) {
			replaceEstablishmentRouteFiltersSourceDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Same single-slot rewrite for the destination directory of establishment-route filters;
		 * unmatched filters and routes are kept as they were.
		 */
		public void replaceEstablishmentRouteFiltersDestinationDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getDestinationDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setDestinationDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the destination directory slot of every establishment-route filter.
		 */
		public void removeEstablishmentRouteFiltersDestinationDirectoryName(final CsObjectRecordName name) {
			replaceEstablishmentRouteFiltersDestinationDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Same single-slot rewrite for the asserted directory of establishment-route filters.
		 */
		public void replaceEstablishmentRouteFiltersAssertedDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getAssertedDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setAssertedDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the asserted directory slot of every establishment-route filter.
		 */
		public void removeEstablishmentRouteFiltersAssertedDirectoryName(final CsObjectRecordName name) {
			replaceEstablishmentRouteFiltersAssertedDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Same single-slot rewrite for the first-redirect directory of establishment-route
		 * filters.
		 */
		public void replaceEstablishmentRouteFiltersFirstRedirectDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getFirstRedirectDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setFirstRedirectDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the first-redirect directory slot of every establishment-route filter.
		 */
		public void removeEstablishmentRouteFiltersFirstRedirectDirectoryName(final CsObjectRecordName name) {
			replaceEstablishmentRouteFiltersFirstRedirectDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Same single-slot rewrite for the last-redirect directory of establishment-route filters.
		 */
		public void replaceEstablishmentRouteFiltersLastRedirectDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getLastRedirectDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setLastRedirectDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the last-redirect directory slot of every establishment-route filter.
		 */
		public void removeEstablishmentRouteFiltersLastRedirectDirectoryName(final CsObjectRecordName name) {
			replaceEstablishmentRouteFiltersLastRedirectDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Same single-slot rewrite for the transferrer directory of establishment-route filters.
		 */
		public void replaceEstablishmentRouteFiltersTransferrerDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getTransferrerDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setTransferrerDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the transferrer directory slot of every establishment-route filter.
		 */
		public void removeEstablishmentRouteFiltersTransferrerDirectoryName(final CsObjectRecordName name) {
			replaceEstablishmentRouteFiltersTransferrerDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Same single-slot rewrite for the elin directory of establishment-route filters.
		 */
		public void replaceEstablishmentRouteFiltersElinDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getElinDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setElinDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the elin directory slot of every establishment-route filter.
		 */
		public void removeEstablishmentRouteFiltersElinDirectoryName(final CsObjectRecordName name) {
			replaceEstablishmentRouteFiltersElinDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Acts on the establish section instead of filters: a route is rebuilt only when it has an
		 * establish section whose fork directory equals oldName. Routes without an establish
		 * section are skipped, even when oldName is empty.
		 */
		public void replaceEstablishmentRouteEstablishForkDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					// isPresent is checked first so get is only called on a present establish
					// section.
					if (route.getEstablish().isPresent() && route.getEstablish().get().getForkDirectoryName().equals(oldName)) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
						}

						// Only the fork directory changes; the establish section's accepts and
						// other fields are carried over.
						final RoutingDomainRouteEstablish establish = route.getEstablish().get().newBuilder()
								.setForkDirectoryName(newName)
								.build();

						routesBuilder.set(i, route.newBuilder().setEstablish(establish).build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the fork directory of every establishment route that has an establish
		 * section.
		 */
		public void removeEstablishmentRouteEstablishForkDirectoryName(final CsObjectRecordName name) {
			replaceEstablishmentRouteEstablishForkDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Rewrites the telephony stack name of every establish accept equal to oldName. Unlike the
		 * filter rewrites, each route's accept list is rebuilt from scratch by re-adding every
		 * accept in order, and the modified flag decides whether that list is used. Example:
		 * accepts [A with stack X, B with stack Y], oldName X and newName Z give [A with stack Z,
		 * B with stack Y] and a new establish section for that route.
		 */
		public void replaceEstablishmentRouteEstablishAcceptTelephonyStackName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					if (route.getEstablish().isPresent()) {
						boolean modified = false;
						// Fresh list per route; when no accept matches it is simply dropped.
						final RoutingDomainRouteEstablishAcceptList.Builder acceptsBuilder = RoutingDomainRouteEstablishAcceptList.Builder.newInstance();

						for (RoutingDomainRouteEstablishAccept accept : route.getEstablish().get().getAccepts()) {
							if (accept.getTelephonyStackName().equals(oldName)) {
								modified = true;
								// Reassigning the loop variable only changes what goes into the
								// new list; the route's own accepts are not touched.
								accept = accept.newBuilder().setTelephonyStackName(newName).build();
							}

							acceptsBuilder.add(accept);
						}

						// Without a match the route, its establish section and the route-list copy
						// are all left alone.
						if (modified) {
							if (routesBuilder == null) {
								routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
							}

							final RoutingDomainRouteEstablish establish = route.getEstablish().get().newBuilder()
									.setAccepts(acceptsBuilder.build())
									.build();

							routesBuilder.set(i, route.newBuilder().setEstablish(establish).build());
						}
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the telephony stack slot of every establish accept.
		 */
		public void removeEstablishmentRouteEstablishAcceptTelephonyStackName(final CsObjectRecordName name) {
			replaceEstablishmentRouteEstablishAcceptTelephonyStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Same accept-list rebuild as the stack rewrite, matching and replacing each accept's
		 * forwarder domain name instead.
		 */
		public void replaceEstablishmentRouteEstablishAcceptForwarderDomainName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getEstablishmentRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getEstablishmentRoutes().get(i);

					if (route.getEstablish().isPresent()) {
						boolean modified = false;
						final RoutingDomainRouteEstablishAcceptList.Builder acceptsBuilder = RoutingDomainRouteEstablishAcceptList.Builder.newInstance();

						for (RoutingDomainRouteEstablishAccept accept : route.getEstablish().get().getAccepts()) {
							if (accept.getForwarderDomainName().equals(oldName)) {
								modified = true;
								// Only the forwarder domain name changes; the accept's telephony
								// stack name is carried over.
								accept = accept.newBuilder().setForwarderDomainName(newName).build();
							}

							acceptsBuilder.add(accept);
						}

						// A route is rebuilt only if one of its accepts changed; its position in
						// the list is kept through set(i, ...).
						if (modified) {
							if (routesBuilder == null) {
								routesBuilder = object.getConfig().getEstablishmentRoutes().newBuilder();
							}

							final RoutingDomainRouteEstablish establish = route.getEstablish().get().newBuilder()
									.setAccepts(acceptsBuilder.build())
									.build();

							routesBuilder.set(i, route.newBuilder().setEstablish(establish).build());
						}
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setEstablishmentRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the forwarder domain slot of every establish accept.
		 */
		public void removeEstablishmentRouteEstablishAcceptForwarderDomainName(final CsObjectRecordName name) {
			replaceEstablishmentRouteEstablishAcceptForwarderDomainName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Path-replacement counterpart of the supervision rewrite: it reads
		 * getPathReplacementRoutes and installs the result with setPathReplacementRoutes, leaving
		 * establishment routes as they are.
		 */
		public void replacePathReplacementRouteSupervisionName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getPathReplacementRoutes().get(i);

					// Optional-to-optional comparison, so an empty oldName picks routes whose
					// supervision is unset.
					if (route.getSupervisionName().equals(oldName)) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setSupervisionName(newName)
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setPathReplacementRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from every path-replacement route's supervision slot.
		 */
		public void removePathReplacementRouteSupervisionName(final CsObjectRecordName name) {
			replacePathReplacementRouteSupervisionName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Two-level condition rewrite over path-replacement routes, with the same lazy filter and
		 * route builders as the establishment version.
		 */
		public void replacePathReplacementRouteFiltersConditionName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getPathReplacementRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getConditionName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setConditionName(newName)
									.build());
						}
					}

					// The route-list copy is taken from the path-replacement list, so indices line
					// up with that list and not with the establishment routes.
					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setPathReplacementRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the condition slot of every path-replacement-route filter.
		 */
		public void removePathReplacementRouteFiltersConditionName(final CsObjectRecordName name) {
			replacePathReplacementRouteFiltersConditionName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Set-based source stack rewrite over path-replacement-route filters; oldName is removed
		 * and newName, when present, is added to each filter set that contains oldName.
		 */
		public void replacePathReplacementRouteFiltersSourceTelephonyStackName(
				final CsObjectRecordName oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Only a present newName equal to oldName is a no-op; an empty newName removes.
			if (newName.isPresent() && newName.get().equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getPathReplacementRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						// Containment on the filter's own set; the domain-level source stack set
						// is handled by replaceSourceTelephonyStackName.
						if (filter.getSourceTelephonyStackNames().contains(oldName)) {
							final CsObjectRecordNameSet.Builder sourceTelephonyStackNamessBuilder = filter.getSourceTelephonyStackNames().newBuilder();
							sourceTelephonyStackNamessBuilder.remove(oldName);

							if (newName.isPresent()) {
								sourceTelephonyStackNamessBuilder.add(newName.get());
							}

							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setSourceTelephonyStackNames(sourceTelephonyStackNamessBuilder.build())
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setPathReplacementRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Deletes name from the source stack set of every path-replacement-route filter.
		 */
		public void removePathReplacementRouteFiltersSourceTelephonyStackName(final CsObjectRecordName name) {
			replacePathReplacementRouteFiltersSourceTelephonyStackName(name, PbOptional.empty());
		}

		/**
		 * Set-based destination stack rewrite over path-replacement-route filters, done the same
		 * way as the source-stack version.
		 */
		public void replacePathReplacementRouteFiltersDestinationTelephonyStackName(
				final CsObjectRecordName oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.isPresent() && newName.get().equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getPathReplacementRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getDestinationTelephonyStackNames().contains(oldName)) {
							final CsObjectRecordNameSet.Builder destinationTelStackNamesBuilder = filter.getDestinationTelephonyStackNames().newBuilder();
							destinationTelStackNamesBuilder.remove(oldName);

							if (newName.isPresent()) {
								destinationTelStackNamesBuilder.add(newName.get());
							}

							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setDestinationTelephonyStackNames(destinationTelStackNamesBuilder.build())
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setPathReplacementRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Deletes name from the destination stack set of every path-replacement-route filter.
		 */
		public void removePathReplacementRouteFiltersDestinationTelephonyStackName(final CsObjectRecordName name) {
			replacePathReplacementRouteFiltersDestinationTelephonyStackName(name, PbOptional.empty());
		}

		/**
		 * Single-slot source directory rewrite over path-replacement-route filters.
		 */
		public void replacePathReplacementRouteFiltersSourceDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getPathReplacementRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getSourceDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setSourceDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setPathReplacementRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the source directory slot of every path-replacement-route filter.
		 */
		public void removePathReplacementRouteFiltersSourceDirectoryName(final CsObjectRecordName name) {
			replacePathReplacementRouteFiltersSourceDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Single-slot destination directory rewrite over path-replacement-route filters.
		 */
		public void replacePathReplacementRouteFiltersDestinationDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getPathReplacementRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getDestinationDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setDestinationDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setPathReplacementRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the destination directory slot of every path-replacement-route filter.
		 */
		public void removePathReplacementRouteFiltersDestinationDirectoryName(final CsObjectRecordName name) {
			replacePathReplacementRouteFiltersDestinationDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Single-slot asserted directory rewrite over path-replacement-route filters.
		 */
		public void replacePathReplacementRouteFiltersAssertedDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getPathReplacementRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getAssertedDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setAssertedDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setPathReplacementRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the asserted directory slot of every path-replacement-route filter.
		 */
		public void removePathReplacementRouteFiltersAssertedDirectoryName(final CsObjectRecordName name) {
			replacePathReplacementRouteFiltersAssertedDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Single-slot first-redirect directory rewrite over path-replacement-route filters.
		 */
		public void replacePathReplacementRouteFiltersFirstRedirectDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getPathReplacementRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getFirstRedirectDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setFirstRedirectDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setPathReplacementRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the first-redirect directory slot of every path-replacement-route
		 * filter.
		 */
		public void removePathReplacementRouteFiltersFirstRedirectDirectoryName(final CsObjectRecordName name) {
			replacePathReplacementRouteFiltersFirstRedirectDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Single-slot last-redirect directory rewrite over path-replacement-route filters.
		 */
		public void replacePathReplacementRouteFiltersLastRedirectDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getPathReplacementRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getLastRedirectDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setLastRedirectDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setPathReplacementRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the last-redirect directory slot of every path-replacement-route
		 * filter.
		 */
		public void removePathReplacementRouteFiltersLastRedirectDirectoryName(final CsObjectRecordName name) {
			replacePathReplacementRouteFiltersLastRedirectDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Single-slot transferrer directory rewrite over path-replacement-route filters.
		 */
		public void replacePathReplacementRouteFiltersTransferrerDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getPathReplacementRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getTransferrerDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setTransferrerDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setPathReplacementRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the transferrer directory slot of every path-replacement-route filter.
		 */
		public void removePathReplacementRouteFiltersTransferrerDirectoryName(final CsObjectRecordName name) {
			replacePathReplacementRouteFiltersTransferrerDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Single-slot elin directory rewrite over path-replacement-route filters.
		 */
		public void replacePathReplacementRouteFiltersElinDirectoryName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getPathReplacementRoutes().get(i);

					RoutingDomainRouteFilterList.Builder filtersBuilder = null;

					for (int j = 0; j < route.getFilters().size(); j++) {
						final RoutingDomainRouteFilter filter = route.getFilters().get(j);

						if (filter.getElinDirectoryName().equals(oldName)) {
							if (filtersBuilder == null) {
								filtersBuilder = route.getFilters().newBuilder();
							}

							filtersBuilder.set(j, filter.newBuilder()
									.setElinDirectoryName(newName)
									.build());
						}
					}

					if (filtersBuilder != null) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
						}

						routesBuilder.set(i, route.newBuilder()
								.setFilters(filtersBuilder.build())
								.build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setPathReplacementRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the elin directory slot of every path-replacement-route filter.
		 */
		public void removePathReplacementRouteFiltersElinDirectoryName(final CsObjectRecordName name) {
			replacePathReplacementRouteFiltersElinDirectoryName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Rebuilds only path-replacement routes that have a replace section whose accept forwarder
		 * domain equals oldName. The replace section is rebuilt with newName and set on a route
		 * copy at the same index.
		 */
		public void replacePathReplacementRouteReplaceAcceptForwarderDomainName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			for (RoutingDomain object : this) {
				RoutingDomainRouteList.Builder routesBuilder = null;

				for (int i = 0; i < object.getConfig().getPathReplacementRoutes().size(); i++) {
					final RoutingDomainRoute route = object.getConfig().getPathReplacementRoutes().get(i);

					// isPresent guards get, so routes without a replace section never match, even
					// for an empty oldName.
					if (route.getReplace().isPresent() && route.getReplace().get().getAcceptForwarderDomainName().equals(oldName)) {
						if (routesBuilder == null) {
							routesBuilder = object.getConfig().getPathReplacementRoutes().newBuilder();
						}

						// The replace section is a TelrtRouteReplace; only its accept forwarder
						// domain name changes.
						final TelrtRouteReplace replace = route.getReplace().get().newBuilder()
								.setAcceptForwarderDomainName(newName)
								.build();

						routesBuilder.set(i, route.newBuilder().setReplace(replace).build());
					}
				}

				if (routesBuilder != null) {
					final RoutingDomainOptions options = object.getConfig().newBuilder()
							.setPathReplacementRoutes(routesBuilder.build())
							.build();

					object = object.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		/**
		 * Clears name from the replace section's accept forwarder domain on every path-replacement
		 * route.
		 */
		public void removePathReplacementRouteReplaceAcceptForwarderDomainName(final CsObjectRecordName name) {
			replacePathReplacementRouteReplaceAcceptForwarderDomainName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * When the routing domain named name goes away, clears that name from condition rules that
		 * use it as operand A or B, in both plain and hysteresis rulesets. Nothing in the
		 * routing-domain records themselves changes here.
		 */
		@Override
		public void removeReferences(final CsObjectRecordName name) {
			// tableBuilder is the shared parent builder, through which this builder reaches the
			// conditions builder.
			tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
		}

		/**
		 * Rename counterpart of removeReferences: the same four condition rule operand slots are
		 * switched from oldName to newName.
		 */
		@Override
		public void replaceReferences(
				final CsObjectRecordName oldName,
				final CsObjectRecordName newName) {

			// Both names are wrapped as present optionals because the condition rewrite methods
			// take optional names.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
		}

		/**
		 * Produces the table bound to the given parent table, handing this builder's records to
		 * the new table through the private constructor.
		 */
		@Override
		RoutingDomainTable build(final ConfigStatusObjectTable table) {
			return new RoutingDomainTable(table, this);
		}
	}
}

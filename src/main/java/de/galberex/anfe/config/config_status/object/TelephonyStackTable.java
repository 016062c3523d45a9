/*
 * Keeps the table of telephony stack records inside a config status object table and answers which
 * other records point at a given stack. Each add method scans one other record kind in the shared
 * table, matches the stack's name against one reference field, and adds hits to a caller-supplied
 * table builder; each matching get method wraps that in a fresh builder and builds it. The
 * traverse method walks from a stack down to the records it names itself: its backend stack, media
 * source providers, transcoding options, ELIN domain and STIR domain. The nested Builder creates
 * stacks and rewrites or drops the names they hold, and it passes renames and removals on to the
 * builders of every kind that can name a stack.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.media_sources.MediaSourcesProvider;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantSite;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.TelephonyStackAnynodefeMetaData;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.anfe.config.telephony.TelephonyStirOptions;
import de.galberex.anfe.config.telephony_elin.TelephonyElinOptions;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourceSignal;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telms.TelmsSignalType;

import java.util.HashSet;
import java.util.Map;

/**
 * Lookups read the other record kinds through the inherited table field, so results reflect the
 * whole table this one was built into, not just its own rows.
 */
public final class TelephonyStackTable extends ConfigStatusSortObjectTable<TelephonyStack> {

	/**
	 * Taken from TelephonyStack so that this table and its Builder report the same sort.
	 */
	public static final PbSort SORT = TelephonyStack.SORT;

	/**
	 * Like SORT, this is the record type's own constant, returned unchanged by
	 * getCsStatusItemNameAndTypes.
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = TelephonyStack.STATUS_ITEM_NAME_AND_TYPE_TABLE;

	/**
	 * Private, so instances come only from Builder.build, which passes in the enclosing table that
	 * the lookups below read.
	 */
	private TelephonyStackTable(ConfigStatusObjectTable table, Builder builder) {
		super(table, builder);
	}

	@Override
	public final PbSort getSort() {
		return SORT;
	}

	@Override
	public final CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	/**
	 * Router stacks carry a top-level list of source stack names; a router stack is added once if
	 * that list holds this stack's name. Nothing is removed from the builder, so repeated calls
	 * with one builder accumulate results.
	 */
	public final void addBySourceTelephonyStackNamesReferencingTelephonyRouterStacks(TelephonyStack object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Every router stack in the table is checked; with no router stacks nothing is added.
		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks()) {
			if (referencingObject.getConfig().getSourceTelephonyStackNames()
					.contains(object.getName())) {
				builder.telephonyRouterStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Same pattern as the other get methods: a new builder, the matching add call, then build, so
	 * the result holds only the records this one lookup found.
	 */
	public final ConfigStatusObjectTable getBySourceTelephonyStackNamesReferencingTelephonyRouterStacks(
			TelephonyStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addBySourceTelephonyStackNamesReferencingTelephonyRouterStacks(object, builder);
		return builder.build();
	}

	/**
	 * Looks deeper than the top-level list: each establishment route's filters are checked for
	 * this stack among their source stack names.
	 */
	public final void addByEstablishmentRouteFiltersSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
			TelephonyStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
			outer: for (TelephonyRouterRoute route : referencingObject.getConfig()
					.getEstablishmentRoutes())
				for (TelephonyRouterRouteFilter filter : route.getFilters())
					if (filter.getSourceTelephonyStackNames()
							.contains(object.getName())) {
						builder.telephonyRouterStacks().add(referencingObject);
						// Leaving all routes of this router stack after the first hit adds it once
						// per lookup, even if several filters or routes name the stack.
						break outer;
					}
	}

	public final ConfigStatusObjectTable getByEstablishmentRouteFiltersSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
			TelephonyStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByEstablishmentRouteFiltersSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
				object, builder);
		return builder.build();
	}

	/**
	 * Mirrors the source-filter lookup but tests each filter's destination stack names over the
	 * same establishment routes.
	 */
	public final void addByEstablishmentRouteFiltersDestinationTelephonyStackNamesReferencingTelephonyRouterStacks(
			TelephonyStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
			outer: for (TelephonyRouterRoute route : referencingObject.getConfig()
					.getEstablishmentRoutes())
				for (TelephonyRouterRouteFilter filter : route.getFilters())
					if (filter.getDestinationTelephonyStackNames()
							.contains(object.getName())) {
						builder.telephonyRouterStacks().add(referencingObject);
						break outer;
					}
	}

	public final ConfigStatusObjectTable getByEstablishmentRouteFiltersDestinationTelephonyStackNamesReferencingTelephonyRouterStacks(
			TelephonyStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByEstablishmentRouteFiltersDestinationTelephonyStackNamesReferencingTelephonyRouterStacks(
				object, builder);
		return builder.build();
	}

	/**
	 * A route points at a stack here only through the accept stack name of its optional establish
	 * part, a single optional name rather than a list.
	 */
	public final void addByEstablishmentRouteEstablishAcceptTelephonyStackNameReferencingTelephonyRouterStacks(
			TelephonyStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
			for (TelephonyRouterRoute route : referencingObject.getConfig()
					.getEstablishmentRoutes()) {
				// Routes without an establish part cannot name a stack and are skipped.
				if (!route.getEstablish().isPresent())
					continue;
				PbOptional<CsObjectRecordName> name = route.getEstablish().get()
						.getAcceptTelephonyStackName();
				if (name.isPresent() && object.getName().equals(name.get())) {
					builder.telephonyRouterStacks().add(referencingObject);
					// Ends the route loop for this router stack, so it is added at most once even
					// if several routes accept on this stack.
					break;
				}
			}
	}

	public final ConfigStatusObjectTable getByEstablishmentRouteEstablishAcceptTelephonyStackNameReferencingTelephonyRouterStacks(
			TelephonyStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByEstablishmentRouteEstablishAcceptTelephonyStackNameReferencingTelephonyRouterStacks(
				object, builder);
		return builder.build();
	}

	/**
	 * Same filter scan as the establishment variant, run over path replacement routes instead.
	 */
	public final void addByPathReplacementRouteFiltersSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
			TelephonyStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
			outer: for (TelephonyRouterRoute route : referencingObject.getConfig()
					.getPathReplacementRoutes())
				for (TelephonyRouterRouteFilter filter : route.getFilters())
					if (filter.getSourceTelephonyStackNames()
							.contains(object.getName())) {
						builder.telephonyRouterStacks().add(referencingObject);
						break outer;
					}
	}

	public final ConfigStatusObjectTable getByPathReplacementRouteFiltersSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
			TelephonyStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByPathReplacementRouteFiltersSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
				object, builder);
		return builder.build();
	}

	/**
	 * Destination-name counterpart of the path replacement lookup above.
	 */
	public final void addByPathReplacementRouteFiltersDestinationTelephonyStackNamesReferencingTelephonyRouterStacks(
			TelephonyStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (TelephonyRouterStack referencingObject : table.telephonyRouterStacks())
			outer: for (TelephonyRouterRoute route : referencingObject.getConfig()
					.getPathReplacementRoutes())
				for (TelephonyRouterRouteFilter filter : route.getFilters())
					if (filter.getDestinationTelephonyStackNames()
							.contains(object.getName())) {
						builder.telephonyRouterStacks().add(referencingObject);
						break outer;
					}
	}

	public final ConfigStatusObjectTable getByPathReplacementRouteFiltersDestinationTelephonyStackNamesReferencingTelephonyRouterStacks(
			TelephonyStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByPathReplacementRouteFiltersDestinationTelephonyStackNamesReferencingTelephonyRouterStacks(
				object, builder);
		return builder.build();
	}

	/**
	 * A recorder holds at most one optional stack name, so a plain equality test is enough and no
	 * early exit is needed.
	 */
	public final void addByTelephonyStackStackNameReferencingMediaTelephonyRecorders(
			TelephonyStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (MediaTelephonyRecorder referencingObject : table.mediaTelephonyRecorders()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
					.getTelephonyStackName();
			// An empty name matches no stack; a present one must equal this stack's name exactly.
			if (name.isPresent() && object.getName().equals(name.get()))
				builder.mediaTelephonyRecorders().add(referencingObject);
		}
	}

	public final ConfigStatusObjectTable getByTelephonyStackStackNamesReferencingMediaTelephonyRecorders(
			TelephonyStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByTelephonyStackStackNameReferencingMediaTelephonyRecorders(object, builder);
		return builder.build();
	}

	/**
	 * Same single optional name test as for recorders, applied to telephony based media source
	 * providers.
	 */
	public final void addByTelephonyStackNameReferencingTelephonyBasedMediaSourcesProviders(
			TelephonyStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (TelephonyBasedMediaSourcesProvider referencingObject : table
				.telephonyBasedMediaSourcesProviders()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
					.getTelephonyStackName();
			if (name.isPresent() && object.getName().equals(name.get()))
				builder.telephonyBasedMediaSourcesProviders().add(referencingObject);
		}
	}

	public final ConfigStatusObjectTable getByTelephonyStackNameReferencingTelephonyBasedMediaSourcesProviders(
			TelephonyStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByTelephonyStackNameReferencingTelephonyBasedMediaSourcesProviders(object, builder);
		return builder.build();
	}

	/**
	 * SIP stacks name a fallback stack only inside their optional registrar options.
	 */
	public final void addByFallbackTelephonyStackNameReferencingTelephonyViaSipStacks(
			TelephonyStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (TelephonyViaSipStack referencingObject : table.telephonyViaSipStacks()) {
			// SIP stacks without registrar options have no fallback name and are skipped.
			if (!referencingObject.getConfig().getRegistrarOptions().isPresent())
				continue;
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
					.getRegistrarOptions().get().getFallbackTelephonyStackName();
			if (name.isPresent() && object.getName().equals(name.get()))
				builder.telephonyViaSipStacks().add(referencingObject);
		}
	}

	public final ConfigStatusObjectTable getByFallbackTelephonyStackNameReferencingTelephonyViaSipStacks(
			TelephonyStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByFallbackTelephonyStackNameReferencingTelephonyViaSipStacks(object, builder);
		return builder.build();
	}

	/**
	 * A Teams tenant refers to this stack through the node name of any of its proxy sites.
	 */
	public final void addByProxySitesNodeNameReferencingMsTeamsTenants(TelephonyStack object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (MsTeamsTenant referencingObject : table.msTeamsTenants())
			for (MsTeamsTenantSite proxySite : referencingObject.getConfig()
					.getProxySites()) {
				PbOptional<CsObjectRecordName> name = proxySite.getNodeName();
				if (name.isPresent() && object.getName().equals(name.get())) {
					builder.msTeamsTenants().add(referencingObject);
					// Stops at the first matching site, so a tenant is added once no matter how
					// many sites name the stack.
					break;
				}
			}
	}

	public final ConfigStatusObjectTable getByProxySitesNodeNameReferencingMsTeamsTenants(
			TelephonyStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByProxySitesNodeNameReferencingMsTeamsTenants(object, builder);
		return builder.build();
	}

	/**
	 * Collects everything that points at this stack: the superclass's own referrers, the top-level
	 * source list of router stacks, then every other lookup through the excluding variant below.
	 */
	@Override
	public final void addReferencingObjects(TelephonyStack object,
			ConfigStatusObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);
		addBySourceTelephonyStackNamesReferencingTelephonyRouterStacks(object, builder);
		addReferencingObjectsExcludingSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
				object, builder);
	}

	/**
	 * Runs the superclass additions and every lookup except the top-level router source list.
	 * Callers that handle that list themselves use this so those router stacks are left out.
	 */
	public final void addReferencingObjectsExcludingSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
			TelephonyStack object, ConfigStatusObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);
		addByEstablishmentRouteFiltersSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
				object, builder);
		addByEstablishmentRouteFiltersDestinationTelephonyStackNamesReferencingTelephonyRouterStacks(
				object, builder);
		addByEstablishmentRouteEstablishAcceptTelephonyStackNameReferencingTelephonyRouterStacks(
				object, builder);
		addByPathReplacementRouteFiltersSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
				object, builder);
		addByPathReplacementRouteFiltersDestinationTelephonyStackNamesReferencingTelephonyRouterStacks(
				object, builder);
		addByTelephonyStackNameReferencingTelephonyBasedMediaSourcesProviders(object, builder);
		addByTelephonyStackStackNameReferencingMediaTelephonyRecorders(object, builder);
		addByFallbackTelephonyStackNameReferencingTelephonyViaSipStacks(object, builder);
		addByProxySitesNodeNameReferencingMsTeamsTenants(object, builder);
	}

	/**
	 * Builds a standalone result from the excluding variant, for callers that want a table rather
	 * than to add into their own builder.
	 */
	public final ConfigStatusObjectTable getReferencingObjectsExcludingSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
			TelephonyStack object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addReferencingObjectsExcludingSourceTelephonyStackNamesReferencingTelephonyRouterStacks(
				object, builder);
		return builder.build();
	}

	/**
	 * Depth-first walk that reports this stack to the visitor and then descends into each record
	 * it names, passing this stack as the parent of each.
	 */
	@Override
	public final void traverse(TelephonyStack object,
			PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects,
			ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		// The visited set is shared across the whole walk, so a record reached again through
		// another path or a cycle is neither visited nor expanded twice.
		if (visitedObjects.contains(object.getName()))
			return;
		// The name is marked before the visitor runs, so even a stack the visitor declines stays
		// marked and is not offered again later in the walk.
		visitedObjects.add(object.getName());
		// A false result from the visitor prunes this branch: none of the stack's referenced
		// records are walked.
		if (!visitor.visit(parent, object))
			return;
		// The backend stack name is tried against six tables in a fixed order and only the first
		// hit is walked. Example: if the name misses the SIP stack and Teams tenant tables but is
		// found among CAPI client nodes, that node is traversed with this stack as parent and the
		// XCAPI, UCMA and WebRTC tables are not consulted.
		PbOptional<TelephonyViaSipStack> backendStackAsTelephonyViaSipStack = table
				.telephonyViaSipStacks().get(object.getConfig().getBackendStackName());
		if (backendStackAsTelephonyViaSipStack.isPresent())
			table.telephonyViaSipStacks().traverse(backendStackAsTelephonyViaSipStack.get(),
					PbOptional.of(object), visitedObjects, visitor);
		else {
			PbOptional<MsTeamsTenant> backendStackAsMsTeamsTenant = table.msTeamsTenants()
					.get(object.getConfig().getBackendStackName());
			if (backendStackAsMsTeamsTenant.isPresent())
				table.msTeamsTenants().traverse(backendStackAsMsTeamsTenant.get(),
						PbOptional.of(object), visitedObjects, visitor);
			else {
				PbOptional<CapiClientNode> backendStackAsCapiClientNode = table.capiClientNodes()
						.get(object.getConfig().getBackendStackName());
				if (backendStackAsCapiClientNode.isPresent())
					table.capiClientNodes().traverse(backendStackAsCapiClientNode.get(),
							PbOptional.of(object), visitedObjects, visitor);
				else {
					PbOptional<XcapiControllerNode> backendStackAsXcapiControllerNode = table
							.xcapiControllerNodes().get(object.getConfig().getBackendStackName());
					if (backendStackAsXcapiControllerNode.isPresent())
						table.xcapiControllerNodes().traverse(backendStackAsXcapiControllerNode.get(),
								PbOptional.of(object), visitedObjects, visitor);
					else {
						PbOptional<TelephonyViaUcmaStack> backendStackAsTelephonyViaUcmaStack = table
								.telephonyViaUcmaStacks().get(object.getConfig().getBackendStackName());
						if (backendStackAsTelephonyViaUcmaStack.isPresent())
							table.telephonyViaUcmaStacks().traverse(
									backendStackAsTelephonyViaUcmaStack.get(), PbOptional.of(object),
									visitedObjects, visitor);
						else {
							PbOptional<TelephonyViaWebrtcStack> backendAsTelephonyViaWebrtcStack = table
									.telephonyViaWebrtcStacks().get(object.getConfig().getBackendStackName());
							// The WebRTC table is the last one tried; a backend name found in none
							// of the six tables adds nothing to the walk.
							if (backendAsTelephonyViaWebrtcStack.isPresent())
								table.telephonyViaWebrtcStacks().traverse(backendAsTelephonyViaWebrtcStack.get(),
										PbOptional.of(object), visitedObjects, visitor);
						}
					}
				}
			}
		}
		// Media source options are optional; without them neither signal providers nor transcoding
		// options are walked.
		if (object.getConfig().getTelephonyMediaSources().isPresent()) {
			TelephonyMediaSourcesOptions options = object.getConfig().getTelephonyMediaSources().get();
			// Each signal's provider is looked up by its own name; signals naming a provider
			// missing from the table are skipped, and a provider named by several signals is
			// walked only once, thanks to the visited set.
			for (TelephonyMediaSourceSignal signal : options.getSignals().values()) {
				PbOptional<? extends MediaSourcesProvider<?, ?>> signalProvider = table
						.mediaSourcesProviders().get(signal.getProviderName());
				if (signalProvider.isPresent()) {
					((MediaSourcesProvider<?, ?>) signalProvider.get()).traverse(table, PbOptional.of(object),
							visitedObjects, visitor);
				}
			}
			// The transcoding options are looked up by the name held in the same media source
			// options as the signals.
			PbOptional<MediaTranscodingOptions> mediaTranscodingOptions = table
					.mediaTranscodingOptionss().get(options.getMediaTranscodingOptionsName());
			if (mediaTranscodingOptions.isPresent())
				mediaTranscodingOptions.get().traverse(table, PbOptional.of(object),
						visitedObjects, visitor);
		}
		// The ELIN domain is followed only when ELIN options are present and their domain name
		// resolves in the table.
		if (object.getConfig().getTelephonyElin().isPresent()) {
			PbOptional<TelephonyElinDomain> telelphonyElinDomain = table.telephonyElinDomains()
					.get(object.getConfig().getTelephonyElin().get().getDomainName());
			if (telelphonyElinDomain.isPresent())
				telelphonyElinDomain.get().traverse(table, PbOptional.of(object), visitedObjects,
						visitor);
		}
		// The STIR domain is handled the same way, except that it is walked through its table
		// rather than on the record.
		if (object.getConfig().getTelephonyStir().isPresent()) {
			PbOptional<StirDomain> stirDomain = table.stirDomains()
					.get(object.getConfig().getTelephonyStir().get().getDomainName());
			if (stirDomain.isPresent())
				table.stirDomains().traverse(stirDomain.get(), PbOptional.of(object), visitedObjects,
						visitor);
		}
	}

	/**
	 * Starts a builder for this kind from this table's contents, tied to the given table builder
	 * so cascading edits can reach other kinds.
	 */
	@Override
	final Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	/**
	 * Mutable counterpart of the table; tableBuilder gives access to sibling builders so creating
	 * or renaming a stack can touch other record kinds.
	 */
	public static final class Builder extends ConfigStatusSortObjectTable.Builder<TelephonyStack> {

		/**
		 * Package-level factories; the constructors stay private so builders are made only through
		 * these.
		 */
		static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		/**
		 * Used by newBuilder to start from an existing table's contents.
		 */
		static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, TelephonyStackTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder, TelephonyStackTable source) {
			super(tableBuilder, source);
		}

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		/**
		 * Defaults the backend choice, which makes createGraph below also create a SIP stack for
		 * the new stack to use.
		 */
		@Override
		public final TelephonyStack createGraph(ObjectGraphOptions options) {
			return createGraph(options, PbDefaultable.getDefault());
		}

		/**
		 * Creates a stack under a fresh UUID name and adds it to this builder. With the default, a
		 * new SIP stack is first created in the sibling builder and its name becomes the backend.
		 * An explicit value, even an empty optional, is stored as given with no new record.
		 */
		public final TelephonyStack createGraph(ObjectGraphOptions options,
				PbDefaultable<PbOptional<CsObjectRecordName>> backendStackName) {
			PbArguments.checkNotNull(options, "options");
			TelephonyOptions.Builder configBuilder = TelephonyOptions.Builder.newInstance();
			// Default means not chosen by the caller, as distinct from an explicit empty backend
			// name.
			if (backendStackName.isDefault()) {
				TelephonyViaSipStack backendStack = this.tableBuilder.telephonyViaSipStacks()
						.createGraph(options);
				configBuilder.setBackendStackName(backendStack.getName());
			} else
				configBuilder.setBackendStackName(backendStackName.get());
			// Comment, visibility, enabled flag and the generated-by value in the metadata all
			// come from the options.
			TelephonyStack object = TelephonyStack.Builder
					.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment()).setVisible(options.isVisible())
					.setEnabled(options.isEnabled())
					.setAnynodefeMetaData(TelephonyStackAnynodefeMetaData.Builder.newInstance()
							.setGeneratedBy(options.getGeneratedBy()).build())
					.setConfig(configBuilder.build()).build();
			// The stack is added before it is returned, so the caller gets a record that is
			// already in the table.
			add(object);
			return object;
		}

		@Override
		public final TelephonyStack createDetached(String comment, boolean visible, boolean enabled) {
			PbArguments.checkNotNull(comment, "comment");
			TelephonyStack object = TelephonyStack.Builder
					.newInstance(CsObjectRecordName.newUuidInstance()).setComment(comment)
					.setVisible(visible).setEnabled(enabled).build();
			add(object);
			return object;
		}

		/**
		 * Rewrites the backend name on every stack whose current optional backend equals oldName.
		 * Because both sides are optional, an empty oldName matches stacks with no backend, and an
		 * empty newName clears the backend.
		 */
		public final void replaceBackendStackName(PbOptional<CsObjectRecordName> oldName,
				PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// Equal optionals, including two empty ones, would rewrite nothing, so the scan is
			// skipped.
			if (newName.equals(oldName))
				return;
			for (TelephonyStack object : this)
				if (object.getConfig().getBackendStackName().equals(oldName)) {
					TelephonyOptions options = object.getConfig().newBuilder()
							.setBackendStackName(newName).build();
					// Records are immutable, so the config and then the whole stack are rebuilt
					// and put back in place through replace.
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
		}

		/**
		 * Removing a backend means replacing that exact name with an empty optional on every stack
		 * using it.
		 */
		public final void removeBackendStackName(CsObjectRecordName name) {
			replaceBackendStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Points every media source signal whose provider is oldName at newName. Signals with no
		 * provider never match because oldName itself is not optional.
		 */
		public final void replaceTelephonyMediaSourcesOptionsSignalProviderName(
				CsObjectRecordName oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// A present newName equal to oldName would change nothing. An empty newName always
			// proceeds, clearing matching providers.
			if (newName.isPresent() && newName.get().equals(oldName))
				return;
			for (TelephonyStack object : this) {
				if (!object.getConfig().getTelephonyMediaSources().isPresent())
					continue;
				TelephonyMediaSourcesOptions telephonyMediaSourcesOptions = object.getConfig()
						.getTelephonyMediaSources().get();
				// Created only when a first signal matches, so stacks with no matching signal are
				// neither rebuilt nor replaced.
				TelephonyMediaSourcesSignalTypeToTelephonyMediaSourcesSignalMap.Builder signalsBuilder = null;
				for (Map.Entry<TelmsSignalType, TelephonyMediaSourceSignal> entry : telephonyMediaSourcesOptions
						.getSignals().entrySet()) {
					if (entry.getValue().getProviderName().isPresent()
							&& entry.getValue().getProviderName().get().equals(oldName)) {
						TelephonyMediaSourceSignal newSignal = entry.getValue().newBuilder()
								.setProviderName(newName).build();
						// The builder starts as a copy of the whole current signal map, so signals
						// that do not match keep their entries. Example: signals A on provider P
						// and B on provider Q, replacing P with R, gives A on R and B still on Q.
						if (signalsBuilder == null)
							signalsBuilder = telephonyMediaSourcesOptions.getSignals()
									.newBuilder();
						// Overwrites only the matching signal type's entry with its rebuilt
						// signal.
						signalsBuilder.put(entry.getKey(), newSignal);
					}
				}
				// Only now are the media source options, the config and the stack rebuilt, once
				// per stack however many signals changed.
				if (signalsBuilder != null) {
					telephonyMediaSourcesOptions = telephonyMediaSourcesOptions.newBuilder()
							.setSignals(signalsBuilder.build()).build();
					TelephonyOptions options = object.getConfig().newBuilder()
							.setTelephonyMediaSources(telephonyMediaSourcesOptions).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * Clears the provider on every signal that named the given provider.
		 */
		public final void removeTelephonyMediaSourcesOptionsSignalProviderName(CsObjectRecordName name) {
			replaceTelephonyMediaSourcesOptionsSignalProviderName(name, PbOptional.empty());
		}

		/**
		 * Same optional-to-optional rewrite as the backend name, applied to the single transcoding
		 * options name inside each stack's media source options.
		 */
		public final void replaceTelephonyMediaSourcesOptionsMediaTranscodingOptionsName(
				PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName))
				return;
			for (TelephonyStack object : this) {
				if (!object.getConfig().getTelephonyMediaSources().isPresent())
					continue;
				TelephonyMediaSourcesOptions telephonyMediaSourcesOptions = object.getConfig()
						.getTelephonyMediaSources().get();
				// Stacks without media source options were skipped above, so only stacks whose
				// options hold exactly oldName are rebuilt.
				if (telephonyMediaSourcesOptions.getMediaTranscodingOptionsName().equals(oldName)) {
					telephonyMediaSourcesOptions = telephonyMediaSourcesOptions.newBuilder()
							.setMediaTranscodingOptionsName(newName).build();
					TelephonyOptions options = object.getConfig().newBuilder()
							.setTelephonyMediaSources(telephonyMediaSourcesOptions).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		/**
		 * Removal replaces the given name with an empty optional on every stack that held it.
		 */
		public final void removeTelephonyMediaSourcesOptionsMediaTranscodingOptionsName(
				CsObjectRecordName name) {
			replaceTelephonyMediaSourcesOptionsMediaTranscodingOptionsName(PbOptional.of(name),
					PbOptional.empty());
		}

		/**
		 * ELIN counterpart: stacks without ELIN options are skipped, and the domain name is
		 * compared and rewritten as an optional.
		 */
		public final void replaceTelephonyElinDomainName(PbOptional<CsObjectRecordName> oldName,
				PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName))
				return;
			for (TelephonyStack object : this) {
				if (!object.getConfig().getTelephonyElin().isPresent())
					continue;
				TelephonyElinOptions elinOptions = object.getConfig().getTelephonyElin().get();
				if (elinOptions.getDomainName().equals(oldName)) {
					elinOptions = elinOptions.newBuilder().setDomainName(newName).build();
					TelephonyOptions options = object.getConfig().newBuilder()
							.setTelephonyElin(elinOptions).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public final void removeTelephonyElinDomainName(CsObjectRecordName name) {
			replaceTelephonyElinDomainName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * STIR counterpart of the ELIN rewrite, changing the domain name held in the stack's STIR
		 * options.
		 */
		public final void replaceTelephonyStirDomainName(PbOptional<CsObjectRecordName> oldName,
				PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName))
				return;
			for (TelephonyStack object : this) {
				if (!object.getConfig().getTelephonyStir().isPresent())
					continue;
				TelephonyStirOptions stirOptions = object.getConfig().getTelephonyStir().get();
				if (stirOptions.getDomainName().equals(oldName)) {
					stirOptions = stirOptions.newBuilder().setDomainName(newName).build();
					TelephonyOptions options = object.getConfig().newBuilder()
							.setTelephonyStir(stirOptions).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public final void removeTelephonyStirDomainName(CsObjectRecordName name) {
			replaceTelephonyStirDomainName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Called when a stack named name goes away: every sibling builder whose records can hold a
		 * stack name drops that name, so no reference is left pointing at a missing stack.
		 */
		@Override
		public final void removeReferences(CsObjectRecordName name) {
			// Condition rules can name an object in either operand, in both plain and hysteresis
			// rule sets, so all four places are cleared.
			tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			// Router stacks can hold the name in six places: the top-level source list, plus
			// source and destination filters and the accept name of establishment routes, and
			// source and destination filters of path replacement routes.
			tableBuilder.telephonyRouterStacks().removeSourceTelephonyStackName(name);
			tableBuilder.telephonyRouterStacks()
					.removeEstablishmentRouteFiltersSourceTelephonyStackName(name);
			tableBuilder.telephonyRouterStacks()
					.removeEstablishmentRouteFiltersDestinationTelephonyStackName(name);
			tableBuilder.telephonyRouterStacks()
					.removeEstablishmentRouteEstablishAcceptTelephonyStackName(name);
			tableBuilder.telephonyRouterStacks()
					.removePathReplacementRouteFiltersSourceTelephonyStackName(name);
			tableBuilder.telephonyRouterStacks()
					.removePathReplacementRouteFiltersDestinationTelephonyStackName(name);
			// Providers, SIP fallbacks, Teams proxy sites and recorders match the reverse lookups
			// above, so what removal covers lines up with what addReferencingObjects reports.
			tableBuilder.telephonyBasedMediaSourcesProviders().removeTelephonyStackName(name);
			tableBuilder.telephonyViaSipStacks()
					.removeRegistrarOptionsFallbackTelephonyStackName(name);
			tableBuilder.msTeamsTenants().removeProxySitesNodeName(name);
			tableBuilder.mediaTelephonyRecorders().removeTelephonyStackName(name);
		}

		/**
		 * Rename counterpart of removeReferences, reaching the same places in sibling builders so
		 * each reference follows the stack to its new name.
		 */
		@Override
		public final void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// Some sibling methods take optional names, so both names are wrapped once up front;
			// the router filter methods take the plain old name instead.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName,
					optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName,
					optNewName);
			tableBuilder.telephonyRouterStacks().replaceSourceTelephonyStackName(oldName,
					optNewName);
			tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersSourceTelephonyStackName(oldName, optNewName);
			tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteFiltersDestinationTelephonyStackName(oldName, optNewName);
			tableBuilder.telephonyRouterStacks().replaceEstablishmentRouteEstablishAcceptTelephonyStackName(optOldName, optNewName);
			tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersSourceTelephonyStackName(oldName, optNewName);
			tableBuilder.telephonyRouterStacks().replacePathReplacementRouteFiltersDestinationTelephonyStackName(oldName, optNewName);
			tableBuilder.telephonyBasedMediaSourcesProviders().replaceTelephonyStackName(optOldName,
					optNewName);
			tableBuilder.telephonyViaSipStacks().replaceRegistrarOptionsFallbackTelephonyStackName(optOldName,
					optNewName);
			tableBuilder.msTeamsTenants().replaceProxySitesNodeName(optOldName, optNewName);
			tableBuilder.mediaTelephonyRecorders().replaceTelephonyStackName(optOldName, optNewName);
		}

		/**
		 * The built table gets the enclosing table so its lookups and traverse can read the other
		 * kinds.
		 */
		@Override
		final TelephonyStackTable build(ConfigStatusObjectTable table) {
			return new TelephonyStackTable(table, this);
		}

	};

}

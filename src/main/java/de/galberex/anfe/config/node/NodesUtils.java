/*
 * Finds every TelephonyStack that depends, directly or through a chain of other config objects, on
 * a given config status object. The public entry point picks a handler by the object's sort. Each
 * handler asks the object for its referencing objects in the shared ConfigStatusObjectTable, adds
 * any TelephonyStack references it reads directly, and recurses into the other referencing kinds
 * it handles. The walk climbs the reference graph until it reaches stacks, and an ImmutableSet
 * builder merges stacks found along several paths. Every handler is static and keeps no state
 * between calls, so the table passed in is the only data shared across the recursion.
 */
package de.galberex.anfe.config.node;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.SipRoutesRouteGroup;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbOptional;

/**
 * Static helper with no instances; all results are ImmutableSets of TelephonyStack built fresh per
 * call.
 */
public class NodesUtils {

	
	/**
	 * Dispatches on the object's sort and casts it to the matching config type, so the cast stays
	 * valid only while each SORT constant belongs to exactly that class. For example, an object
	 * whose sort is NetworkController.SORT goes to getNodesFromNetworkController. If a SipStack
	 * references it, a SipUserAgentStack references that SipStack, a TelephonyViaSipStack
	 * references that agent, and stack T references that TelephonyViaSipStack, the result is {T}.
	 * Both arguments must be non-null. This is checked before any dispatch.
	 */
	public static ImmutableSet<TelephonyStack> getNodesFromObject(final ConfigStatusObjectRecord<?, ?> object,
			final ConfigStatusObjectTable objectTable) {
		checkNotNull(object, "object");
		checkNotNull(objectTable, "objectTable");

		// Sorts are compared with ==, so each sort must be a single shared instance per kind, such
		// as an enum constant.
		if (object.getSort() == TelephonyViaSipStack.SORT) {
			return getNodesFromTelephonyViaSipStack(PbOptional.of((TelephonyViaSipStack) object), objectTable);
		}
		if (object.getSort() == MsTeamsTenant.SORT) {
			return getNodesFromMsTeamsTenant(PbOptional.of((MsTeamsTenant) object), objectTable);
		}
		if (object.getSort() == MsTeamsConnectivity.SORT) {
			return getNodesFromMsTeamsConnectivity(PbOptional.of((MsTeamsConnectivity) object), objectTable);
		}
		if (object.getSort() == SipUserAgentStack.SORT) {
			return getNodesFromSipUserAgentStack(PbOptional.of((SipUserAgentStack) object), objectTable);
		}
		if (object.getSort() == SipRegistrar.SORT) {
			return getNodesFromSipRegistrar(PbOptional.of((SipRegistrar) object), objectTable);
		}
		// Routes come in several sorts, so group membership is tested instead of one constant.
		// Every sort in the group must be a SipRoutesRoute for the cast below.
		if (SipRoutesRouteGroup.SORTS.contains(object.getSort())) {
			return getNodesFromSipRoutesRoute(PbOptional.of((SipRoutesRoute<?, ?>) object), objectTable);
		}
		if (object.getSort() == SipStack.SORT) {
			return getNodesFromSipStack(PbOptional.of((SipStack) object), objectTable);
		}
		if (object.getSort() == MediaNegotiationViaSdpStack.SORT) {
			return getNodesFromMediaNegotiationViaSdpStack(PbOptional.of((MediaNegotiationViaSdpStack) object),
					objectTable);
		}
		if (object.getSort() == NetworkController.SORT) {
			return getNodesFromNetworkController(PbOptional.of((NetworkController) object), objectTable);
		}
		if (object.getSort() == NetworkSecurityProfile.SORT) {
			return getNodesFromNetworkSecurityProfile(PbOptional.of((NetworkSecurityProfile) object), objectTable);
		}
		if (object.getSort() == RateLimiter.SORT) {
			return getNodesFromRateLimiter(PbOptional.of((RateLimiter) object), objectTable);
		}
		if (object.getSort() == Condition.SORT) {
			return getNodesFromCondition(PbOptional.of((Condition) object), objectTable);
		}
		if (object.getSort() == QosProfile.SORT) {
			return getNodesFromQosProfile(PbOptional.of((QosProfile) object), objectTable);
		}
		if (object.getSort() == NetworkMapping.SORT) {
			return getNodesFromNetworkMapping(PbOptional.of((NetworkMapping) object), objectTable);
		}
		if (object.getSort() == NetworkStaticMapping.SORT) {
			return getNodesFromNetworkStaticMapping(PbOptional.of((NetworkStaticMapping) object), objectTable);
		}
		if (object.getSort() == TelephonyViaWebrtcStack.SORT) {
			return getNodesFromTelephonyViaWebrtcStack(PbOptional.of((TelephonyViaWebrtcStack) object), objectTable);
		}
		if (object.getSort() == WebrtcServerStack.SORT) {
			return getNodesFromWebrtcServerStack(PbOptional.of((WebrtcServerStack) object), objectTable);
		}
		if (object.getSort() == WebsocketStack.SORT) {
			return getNodesFromWebsocketStack(PbOptional.of((WebsocketStack) object), objectTable);
		}
		// A sort with no handler here, or a kind such as MediaNegotiationMsTeamsExt that is only
		// reached through other handlers, yields an empty set rather than an error.
		return ImmutableSet.of();
	}

	/**
	 * Collects stacks that depend on a static network mapping. This covers stacks that reference
	 * it directly and those reached through SDP media negotiation stacks, Teams media negotiation
	 * extensions and network mappings that reference it. Private, so there is no null check on the
	 * arguments; callers always pass a present or empty PbOptional.
	 */
	private static ImmutableSet<TelephonyStack> getNodesFromNetworkStaticMapping(
			final PbOptional<NetworkStaticMapping> object,
			final ConfigStatusObjectTable objectTable) {
		if (!object.isPresent()) {
			return ImmutableSet.of();
		}
		// One lookup in the table yields all kinds of referencing objects. The handler reads only
		// the kinds listed below and ignores any others the record holds.
		final var referencingObjects = object.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		// Direct stack references go in first. The builder keeps first-insertion order and drops
		// duplicates, so a stack also found through a later path appears once.
		telephonyStackBuilder.addAll(referencingObjects.telephonyStacks());
		for (final var mediaNegotiationViaSdpStack : referencingObjects
				.mediaNegotiationViaSdpStacks()) {
			telephonyStackBuilder.addAll(getNodesFromMediaNegotiationViaSdpStack(
					PbOptional.of(mediaNegotiationViaSdpStack), objectTable));
		}
		for (final var mediaNegotiationMsTeamsExt : referencingObjects.mediaNegotiationMsTeamsExts()) {
			telephonyStackBuilder.addAll(
					getNodesFromMediaNegotiationMsTeamsExt(PbOptional.of(mediaNegotiationMsTeamsExt), objectTable));
		}
		for (final var networkMapping : referencingObjects.networkMappings()) {
			telephonyStackBuilder.addAll(getNodesFromNetworkMapping(PbOptional.of(networkMapping), objectTable));
		}
		// The result may be empty when nothing in the table references this mapping.
		return telephonyStackBuilder.build();
	}

	/**
	 * Same pattern as the static mapping handler. Network mappings are additionally followed up
	 * through SIP stacks, which the static mapping handler reaches only via the network mappings
	 * it recurses into.
	 */
	private static ImmutableSet<TelephonyStack> getNodesFromNetworkMapping(
			final PbOptional<NetworkMapping> object,
			final ConfigStatusObjectTable objectTable) {
		if (!object.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = object.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		telephonyStackBuilder.addAll(referencingObjects.telephonyStacks());
		for (final var mediaNegotiationViaSdpStack : referencingObjects
				.mediaNegotiationViaSdpStacks()) {
			telephonyStackBuilder.addAll(getNodesFromMediaNegotiationViaSdpStack(
					PbOptional.of(mediaNegotiationViaSdpStack), objectTable));
		}
		for (final var mediaNegotiationMsTeamsExt : referencingObjects.mediaNegotiationMsTeamsExts()) {
			telephonyStackBuilder.addAll(
					getNodesFromMediaNegotiationMsTeamsExt(PbOptional.of(mediaNegotiationMsTeamsExt), objectTable));
		}
		// SIP stacks hold no direct stack links here; getNodesFromSipStack climbs on through user
		// agents, registrars and routes.
		for (final var sipStack : referencingObjects.sipStacks()) {
			telephonyStackBuilder.addAll(getNodesFromSipStack(PbOptional.of(sipStack), objectTable));
		}
		return telephonyStackBuilder.build();
	}

	/**
	 * A QoS profile can affect stacks directly or via SIP stacks, SDP media negotiation stacks and
	 * Teams media negotiation extensions. Each path is walked and merged into one set.
	 */
	private static ImmutableSet<TelephonyStack> getNodesFromQosProfile(final PbOptional<QosProfile> object,
			final ConfigStatusObjectTable objectTable) {
		if (!object.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = object.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		telephonyStackBuilder.addAll(referencingObjects.telephonyStacks());
		for (final var sipStack : referencingObjects.sipStacks()) {
			telephonyStackBuilder.addAll(getNodesFromSipStack(PbOptional.of(sipStack), objectTable));
		}
		for (final var mediaNegotiationStack : referencingObjects.mediaNegotiationViaSdpStacks()) {
			telephonyStackBuilder.addAll(
					getNodesFromMediaNegotiationViaSdpStack(PbOptional.of(mediaNegotiationStack), objectTable));

		}
		for (final var mediaNegotiationMsTeamsExt : referencingObjects.mediaNegotiationMsTeamsExts()) {
			telephonyStackBuilder.addAll(
					getNodesFromMediaNegotiationMsTeamsExt(PbOptional.of(mediaNegotiationMsTeamsExt), objectTable));
		}
		return telephonyStackBuilder.build();
	}

	/**
	 * Declared as Iterable instead of ImmutableSet, which is enough because callers only pass it
	 * to addAll. It is not reachable from the sort dispatch, only from the network mapping, static
	 * mapping and QoS profile handlers. The walk ends at Teams tenants, whose handler reads only
	 * direct stack references.
	 */
	private static Iterable<? extends TelephonyStack> getNodesFromMediaNegotiationMsTeamsExt(
			final PbOptional<MediaNegotiationMsTeamsExt> object,
			final ConfigStatusObjectTable objectTable) {
		if (!object.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = object.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		telephonyStackBuilder.addAll(referencingObjects.telephonyStacks());
		for (final var msTeamsTenant : referencingObjects.msTeamsTenants()) {
			telephonyStackBuilder.addAll(getNodesFromMsTeamsTenant(PbOptional.of(msTeamsTenant), objectTable));
		}
		return telephonyStackBuilder.build();
	}

	/**
	 * A condition is followed through routes, registrars, SIP stacks and telephony-via-SIP stacks
	 * as well as direct stack references. A stack reached both via a route and via a registrar is
	 * kept once.
	 */
	private static ImmutableSet<TelephonyStack> getNodesFromCondition(final PbOptional<Condition> object,
			final ConfigStatusObjectTable objectTable) {
		if (!object.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = object.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		telephonyStackBuilder.addAll(referencingObjects.telephonyStacks());
		for (final var sipRoutesRoute : referencingObjects.sipRoutesRoutes()) {
			telephonyStackBuilder.addAll(getNodesFromSipRoutesRoute(PbOptional.of(sipRoutesRoute), objectTable));
		}
		for (final var sipRegistrar : referencingObjects.sipRegistrars()) {
			telephonyStackBuilder.addAll(getNodesFromSipRegistrar(PbOptional.of(sipRegistrar), objectTable));
		}
		for (final var sipStack : referencingObjects.sipStacks()) {
			telephonyStackBuilder.addAll(getNodesFromSipStack(PbOptional.of(sipStack), objectTable));
		}
		for (final var telephonyViaSipStack : referencingObjects.telephonyViaSipStacks()) {
			telephonyStackBuilder
					.addAll(getNodesFromTelephonyViaSipStack(PbOptional.of(telephonyViaSipStack), objectTable));
		}
		// Copying the built set keeps the declared ImmutableSet return type and does not change
		// its contents.
		return ImmutableSet.copyOf(telephonyStackBuilder.build());
	}

	/**
	 * Rate limiters are followed only through direct stack references and routes. Other
	 * referencing kinds the record may hold are not walked here.
	 */
	private static ImmutableSet<TelephonyStack> getNodesFromRateLimiter(final PbOptional<RateLimiter> rateLimiter,
			final ConfigStatusObjectTable objectTable) {
		if (!rateLimiter.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = rateLimiter.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		telephonyStackBuilder.addAll(referencingObjects.telephonyStacks());
		for (final var sipRoutesRoute : referencingObjects.sipRoutesRoutes()) {
			telephonyStackBuilder.addAll(getNodesFromSipRoutesRoute(PbOptional.of(sipRoutesRoute), objectTable));
		}
		return ImmutableSet.copyOf(telephonyStackBuilder.build());
	}

	/**
	 * Public handler that also serves as a recursion target for registrars, user agents, routes
	 * and conditions. A telephony-via-SIP stack reaches stacks directly or through Teams
	 * connectivity objects that reference it.
	 */
	public static ImmutableSet<TelephonyStack> getNodesFromTelephonyViaSipStack(
			final PbOptional<TelephonyViaSipStack> telephonyViaSipStack,
			final ConfigStatusObjectTable objectTable) {
		checkNotNull(telephonyViaSipStack, "telephonyViaSipStack");
		checkNotNull(objectTable, "objectTable");
		// An empty optional is a valid input and returns an empty set. A null optional or table is
		// rejected by checkNotNull above, so callers must wrap absence in PbOptional.
		if (!telephonyViaSipStack.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = telephonyViaSipStack.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		telephonyStackBuilder.addAll(referencingObjects.telephonyStacks());
		// Each connectivity climbs on to Teams tenants. A tenant linked to several connectivities
		// contributes its stacks only once in the merged set.
		for (final var msTeamsConnectivity : referencingObjects.msTeamsConnectivitys()) {
			telephonyStackBuilder
					.addAll(getNodesFromMsTeamsConnectivity(PbOptional.of(msTeamsConnectivity), objectTable));
		}
		return ImmutableSet.copyOf(telephonyStackBuilder.build());
	}

	/**
	 * End point of the Teams branch: only direct stack references of the tenant are read, with no
	 * further recursion.
	 */
	public static ImmutableSet<TelephonyStack> getNodesFromMsTeamsTenant(
			final PbOptional<MsTeamsTenant> msTeamsTenant,
			final ConfigStatusObjectTable objectTable) {
		checkNotNull(msTeamsTenant, "msTeamsTenant");
		checkNotNull(objectTable, "objectTable");
		if (!msTeamsTenant.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = msTeamsTenant.get().getReferencingObjects(objectTable);
		// The set is built straight from the referencing stacks, so repeated references to the
		// same stack collapse to one entry.
		return ImmutableSet.copyOf(referencingObjects.telephonyStacks());
	}

	/**
	 * A Teams connectivity reaches stacks only through the tenants that reference it; stacks
	 * referencing the connectivity directly are not read here.
	 */
	public static ImmutableSet<TelephonyStack> getNodesFromMsTeamsConnectivity(
			final PbOptional<MsTeamsConnectivity> msTeamsConnectivity,
			final ConfigStatusObjectTable objectTable) {
		checkNotNull(msTeamsConnectivity, "msTeamsConnectivity");
		checkNotNull(objectTable, "objectTable");
		if (!msTeamsConnectivity.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = msTeamsConnectivity.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		// Each tenant returns its own set, and addAll merges them. For example, tenants A→{S1} and
		// B→{S1,S2} give {S1,S2}.
		for (final var msTeamsTenant : referencingObjects.msTeamsTenants()) {
			telephonyStackBuilder.addAll(getNodesFromMsTeamsTenant(PbOptional.of(msTeamsTenant), objectTable));

		}
		return telephonyStackBuilder.build();
	}

	/**
	 * A SIP user agent stack climbs through telephony-via-SIP stacks and routes that reference it.
	 * It adds no direct stack references of its own.
	 */
	public static ImmutableSet<TelephonyStack> getNodesFromSipUserAgentStack(
			final PbOptional<SipUserAgentStack> sipUserAgentStack,
			final ConfigStatusObjectTable objectTable) {
		checkNotNull(sipUserAgentStack, "sipUserAgentStack");
		checkNotNull(objectTable, "objectTable");
		if (!sipUserAgentStack.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = sipUserAgentStack.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		for (final var telephonyViaSipStack : referencingObjects.telephonyViaSipStacks()) {
			telephonyStackBuilder
					.addAll(getNodesFromTelephonyViaSipStack(PbOptional.of(telephonyViaSipStack), objectTable));
		}
		for (final var route : referencingObjects.sipRoutesRoutes()) {
			telephonyStackBuilder.addAll(getNodesFromSipRoutesRoute(PbOptional.of(route), objectTable));
		}
		return telephonyStackBuilder.build();
	}

	/**
	 * A registrar counts only through the telephony-via-SIP stacks that reference it. The result
	 * is the union of their stacks, or empty if none reference it.
	 */
	public static ImmutableSet<TelephonyStack> getNodesFromSipRegistrar(final PbOptional<SipRegistrar> sipRegistrar,
			final ConfigStatusObjectTable objectTable) {
		checkNotNull(sipRegistrar, "sipRegistrar");
		checkNotNull(objectTable, "objectTable");
		if (!sipRegistrar.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingTelephonyViaSipStacks = sipRegistrar.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		for (final var telephonyViaSipStack : referencingTelephonyViaSipStacks.telephonyViaSipStacks()) {
			telephonyStackBuilder
					.addAll(getNodesFromTelephonyViaSipStack(PbOptional.of(telephonyViaSipStack), objectTable));
		}
		return telephonyStackBuilder.build();
	}

	/**
	 * A route reaches stacks through telephony-via-SIP stacks and Teams connectivities that
	 * reference it. Condition, rate limiter, user agent and SIP stack handlers all recurse into
	 * here.
	 */
	public static ImmutableSet<TelephonyStack> getNodesFromSipRoutesRoute(
			final PbOptional<SipRoutesRoute<?, ?>> sipRoutesRoute,
			final ConfigStatusObjectTable objectTable) {
		checkNotNull(sipRoutesRoute, "sipRoutesRoute");
		checkNotNull(objectTable, "objectTable");
		if (!sipRoutesRoute.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = sipRoutesRoute.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		for (final var telephonyViaSipStack : referencingObjects.telephonyViaSipStacks()) {
			telephonyStackBuilder
					.addAll(getNodesFromTelephonyViaSipStack(PbOptional.of(telephonyViaSipStack), objectTable));
		}
		for (final var msTeamsConnectivity : referencingObjects.msTeamsConnectivitys()) {
			telephonyStackBuilder
					.addAll(getNodesFromMsTeamsConnectivity(PbOptional.of(msTeamsConnectivity), objectTable));
		}
		return telephonyStackBuilder.build();
	}

	/**
	 * A SIP stack has no direct stack link in this walk. It fans out to user agents, registrars
	 * and routes, whose handlers carry on upward. Network controllers, security profiles, QoS
	 * profiles, network mappings and conditions all route through it.
	 */
	public static ImmutableSet<TelephonyStack> getNodesFromSipStack(final PbOptional<SipStack> sipStack,
			final ConfigStatusObjectTable objectTable) {
		checkNotNull(sipStack, "sipStack");
		checkNotNull(objectTable, "objectTable");
		if (!sipStack.isPresent()) {
			return ImmutableSet.of();
		}
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		final var referencingObjects = sipStack.get().getReferencingObjects(objectTable);
		// A telephony-via-SIP stack reached both via a user agent and via a registrar is walked
		// twice. Its stacks are merged once by the builder, so order of these loops affects only
		// iteration order.
		for (final var sipUserAgentStack : referencingObjects.sipUserAgentStacks()) {
			telephonyStackBuilder.addAll(getNodesFromSipUserAgentStack(PbOptional.of(sipUserAgentStack), objectTable));
		}
		for (final var sipRegistrar : referencingObjects.sipRegistrars()) {
			telephonyStackBuilder.addAll(getNodesFromSipRegistrar(PbOptional.of(sipRegistrar), objectTable));
		}
		for (final var route : referencingObjects.sipRoutesRoutes()) {
			telephonyStackBuilder.addAll(getNodesFromSipRoutesRoute(PbOptional.of(route), objectTable));
		}
		return telephonyStackBuilder.build();
	}

	/**
	 * SDP media negotiation stacks reach stacks through SIP user agents on the SIP side and
	 * through telephony-via-WebRTC stacks on the WebRTC side.
	 */
	public static ImmutableSet<TelephonyStack> getNodesFromMediaNegotiationViaSdpStack(
			final PbOptional<MediaNegotiationViaSdpStack> mediaNegotiationViaSdpStack,
			final ConfigStatusObjectTable objectTable) {
		checkNotNull(mediaNegotiationViaSdpStack, "mediaNegotiationViaSdpStack");
		checkNotNull(objectTable, "objectTable");
		if (!mediaNegotiationViaSdpStack.isPresent()) {
			return ImmutableSet.of();
		}
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		final var referencingObjects = mediaNegotiationViaSdpStack.get().getReferencingObjects(objectTable);
		for (final var sipUserAgentStack : referencingObjects.sipUserAgentStacks()) {
			telephonyStackBuilder.addAll(getNodesFromSipUserAgentStack(PbOptional.of(sipUserAgentStack), objectTable));
		}
		for (final var telephonyViaWebrtcStack : referencingObjects.telephonyViaWebrtcStacks()) {
			telephonyStackBuilder
					.addAll(getNodesFromTelephonyViaWebrtcStack(PbOptional.of(telephonyViaWebrtcStack), objectTable));
		}
		return telephonyStackBuilder.build();
	}

	/**
	 * A network controller fans out over three branches: SIP stacks, SDP media negotiation stacks
	 * and websocket stacks. The stacks from all of them are joined into one set.
	 */
	public static ImmutableSet<TelephonyStack> getNodesFromNetworkController(
			final PbOptional<NetworkController> networkController, final ConfigStatusObjectTable objectTable) {
		checkNotNull(networkController, "networkController");
		checkNotNull(objectTable, "objectTable");
		if (!networkController.isPresent()) {
			return ImmutableSet.of();
		}
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		final var referencingObjects = networkController.get().getReferencingObjects(objectTable);
		for (final var sipStack : referencingObjects.sipStacks()) {
			telephonyStackBuilder.addAll(getNodesFromSipStack(PbOptional.of(sipStack), objectTable));
		}
		for (final var mediaNegotiationViaSdpStack : referencingObjects
				.mediaNegotiationViaSdpStacks()) {
			telephonyStackBuilder.addAll(getNodesFromMediaNegotiationViaSdpStack(
					PbOptional.of(mediaNegotiationViaSdpStack), objectTable));
		}
		for (final var websocketStack : referencingObjects.websocketStacks()) {
			telephonyStackBuilder.addAll(getNodesFromWebsocketStack(PbOptional.of(websocketStack), objectTable));
		}
		return telephonyStackBuilder.build();
	}

	/**
	 * A security profile is followed through SIP stacks and websocket stacks only. Unlike the
	 * network controller, it does not follow SDP media negotiation stacks.
	 */
	public static ImmutableSet<TelephonyStack> getNodesFromNetworkSecurityProfile(
			final PbOptional<NetworkSecurityProfile> networkSecurityProfile,
			final ConfigStatusObjectTable objectTable) {
		checkNotNull(networkSecurityProfile, "networkSecurityProfile");
		checkNotNull(objectTable, "objectTable");
		if (!networkSecurityProfile.isPresent()) {
			return ImmutableSet.of();
		}
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		final var referencingObjects = networkSecurityProfile.get().getReferencingObjects(objectTable);
		for (final var sipStack : referencingObjects.sipStacks()) {
			telephonyStackBuilder.addAll(getNodesFromSipStack(PbOptional.of(sipStack), objectTable));
		}
		for (final var websocketStack : referencingObjects.websocketStacks()) {
			telephonyStackBuilder.addAll(getNodesFromWebsocketStack(PbOptional.of(websocketStack), objectTable));
		}
		return telephonyStackBuilder.build();
	}

	/**
	 * End point of the WebRTC branch: returns only stacks that reference this telephony-via-WebRTC
	 * stack directly.
	 */
	private static ImmutableSet<TelephonyStack> getNodesFromTelephonyViaWebrtcStack(
			final PbOptional<TelephonyViaWebrtcStack> object,
			final ConfigStatusObjectTable objectTable) {
		if (!object.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = object.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		telephonyStackBuilder.addAll(referencingObjects.telephonyStacks());
		return telephonyStackBuilder.build();
	}

	/**
	 * A WebRTC server stack contributes its direct stack references plus those of every
	 * telephony-via-WebRTC stack referencing it.
	 */
	private static ImmutableSet<TelephonyStack> getNodesFromWebrtcServerStack(
			final PbOptional<WebrtcServerStack> object,
			final ConfigStatusObjectTable objectTable) {
		if (!object.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = object.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		telephonyStackBuilder.addAll(referencingObjects.telephonyStacks());
		for (final var telephonyViaWebrtcStack : referencingObjects.telephonyViaWebrtcStacks()) {
			telephonyStackBuilder
					.addAll(getNodesFromTelephonyViaWebrtcStack(PbOptional.of(telephonyViaWebrtcStack), objectTable));
		}
		return telephonyStackBuilder.build();
	}

	/**
	 * A websocket stack adds direct stack references and climbs through WebRTC server stacks.
	 * Those then reach telephony-via-WebRTC stacks, so the chain from a network controller can run
	 * websocket → WebRTC server → telephony-via-WebRTC → stack.
	 */
	private static ImmutableSet<TelephonyStack> getNodesFromWebsocketStack(
			final PbOptional<WebsocketStack> object,
			final ConfigStatusObjectTable objectTable) {
		if (!object.isPresent()) {
			return ImmutableSet.of();
		}
		final var referencingObjects = object.get().getReferencingObjects(objectTable);
		final var telephonyStackBuilder = ImmutableSet.<TelephonyStack>builder();
		telephonyStackBuilder.addAll(referencingObjects.telephonyStacks());
		for (final var webrtcServerStack : referencingObjects.webrtcServerStacks()) {
			telephonyStackBuilder
					.addAll(getNodesFromWebrtcServerStack(PbOptional.of(webrtcServerStack), objectTable));
		}
		return telephonyStackBuilder.build();
	}

	/**
	 * The private constructor keeps the class used only through its static methods.
	 */
	private NodesUtils() {
		// no instance
	}
}

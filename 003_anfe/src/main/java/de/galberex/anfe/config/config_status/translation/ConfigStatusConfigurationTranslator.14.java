package de.galberex.anfe.config.config_status.translation;

import com.google.common.collect.ImmutableList;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeMapAddress;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesOptions;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomainOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderOptions;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNodeOptions;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.mstel.MstelOptions;
import de.galberex.xzwo.mstel.MstelProvider;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.sipua.SipuaOptions;
import de.galberex.xzwo.sipua.SipuaStack;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomainOptions;
import de.galberex.xzwo.telcapic.TelcapicOptions;
import de.galberex.xzwo.telcapic.TelcapicStack;
import de.galberex.xzwo.telcapis.TelcapisOptions;
import de.galberex.xzwo.telcapis.TelcapisStack;
import de.galberex.xzwo.telelin.TelelinDomain;
import de.galberex.xzwo.telelin.TelelinDomainOptions;
import de.galberex.xzwo.telfw.TelfwOptions;
import de.galberex.xzwo.telfw.TelfwStack;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderDomain;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderOptions;

/**
 * Translates configuration-status objects into this package's configuration model. Each fromXzwo
 * overload converts one object's options, wraps them together with the source object, records the
 * result in the matching list of the ConfigStatusObjectTable builder and returns it, so calling
 * one twice adds the result twice.
 */
public final class ConfigStatusConfigurationTranslator {

	// -------------------------------------------
	// SIP User Agent

	private static SipUserAgentRegistration fromXzwo(SipuaRegistration object,
			ImmutableList<SiprtRoute> referencingSiprtRoutes,
			ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(referencingSiprtRoutes, "referencingSiprtRoutes");
		Arguments.checkNotNull(builder, "builder");

		// The cast assumes the registration's config is always SipuaRegistrationOptions; any other
		// config type throws ClassCastException before anything is added to the builder.
		SipuaRegistrationOptions sourceConfig =
				(SipuaRegistrationOptions) object.getConfig();
		Optional<CsObjectRecordName> siprtRoutesName = Optional.empty();
		// Only the first referencing route is kept, so with several routes the result depends on
		// their order in the list, and any routes after the first are not recorded in the
		// translated options. An empty list leaves the name empty rather than failing.
		if (!referencingSiprtRoutes.isEmpty()) {
			siprtRoutesName =
					Optional.of(referencingSiprtRoutes.get(0).getName());
		}

		SipUserAgentRegistrationOptions config =
				SipUserAgentRegistrationOptions.Builder.newInstance()
						.setXzwoSiprtRoutesName(siprtRoutesName)
						.setFlags(sourceConfig.getFlags())
						.setConditionName(sourceConfig.getCsConditionName())
						.setRateLimiterName(sourceConfig.getCsSchedulerName())
						.setSipRoutesRouteName(sourceConfig.getSiprtRouteName())
						.setSipUserAgentStackName(
								sourceConfig.getSipuaStackName())
						.setDomainIri(sourceConfig.getDomainIri())
						.setAddressOfRecordAddress(
								sourceConfig.getAddressOfRecordAddress())
						.setResponsibleAddress(
								sourceConfig.getResponsibleAddress())
						.setBindingAddress(sourceConfig.getBindingAddress())
						.setAssertedAddress(sourceConfig.getAssertedAddress())
						.setRfc6140(sourceConfig.getRfc6140())
						.setQvalue(sourceConfig.getQvalue())
						.setMinExpires(sourceConfig.getMinExpires())
						.setMaxExpires(sourceConfig.getMaxExpires())
						.setRetryAfterEnabled(
								sourceConfig.getRetryAfterEnabled())
						.setMinRetryAfter(sourceConfig.getMinRetryAfter())
						.setMaxRetryAfter(sourceConfig.getMaxRetryAfter())
						.setMaxRetryTimeout(sourceConfig.getMaxRetryTimeout())
						.setClientAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getClientAuthPolicy()))
						.setClientProxyAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getClientProxyAuthPolicy()))
						.setUnknownOptions(sourceConfig.getUnknownOptions())
						.build();

		SipUserAgentRegistration result =
				SipUserAgentRegistration.fromXzwoObject(object, config);
		// The result is recorded in the table builder only after every option has been converted;
		// a failure earlier leaves the table unchanged for this object.
		builder.sipUserAgentRegistrations().add(result);
		return result;
	}

	/**
	 * Copies every stack option field by field into SipUserAgentOptions; a field left out of this
	 * chain is not carried into the translated stack.
	 */
	private static SipUserAgentStack fromXzwo(SipuaStack object,
			ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		// The cast throws ClassCastException for any config that is not SipuaOptions, and in that
		// case nothing is added to the builder.
		SipuaOptions sourceConfig = (SipuaOptions) object.getConfig();
		SipUserAgentOptions config =
				SipUserAgentOptions.Builder.newInstance()
						.setDefaults(sourceConfig.getDefaults())
						.setBaseSipStackName(
								sourceConfig.getBaseSipstStackName())
						.setMapAddressIncomingLocal(
								sourceConfig.getMapAddressIncomingLocal())
						.setMapAddressIncomingRemote(
								sourceConfig.getMapAddressIncomingRemote())
						.setMapAddressIncomingRemoteAsserted(
								sourceConfig.getMapAddressIncomingRemoteAsserted())
						.setMapAddressIncomingRemoteDestination(
								sourceConfig.getMapAddressIncomingRemoteDestination())
						.setMapAddressIncomingRemoteElin(
								sourceConfig.getMapAddressIncomingRemoteElin())
						.setMapAddressIncomingRemoteReferrer(
								sourceConfig.getMapAddressIncomingRemoteReferrer())
						.setMapAddressOutgoingContact(
								sourceConfig.getMapAddressOutgoingContact())
						.setMapAddressOutgoingContactPermitNonLocal(
								sourceConfig.getMapAddressOutgoingContactPermitNonLocal())
						.setMapAddressOutgoingFrom(
								sourceConfig.getMapAddressOutgoingFrom())
						.setMapAddressOutgoingPai(
								sourceConfig.getMapAddressOutgoingPai())
						.setMapAddressOutgoingPcpi(
								sourceConfig.getMapAddressOutgoingPcpi())
						.setMapAddressOutgoingPpi(
								sourceConfig.getMapAddressOutgoingPpi())
						.setMapAddressOutgoingReferredBy(
								sourceConfig.getMapAddressOutgoingReferredBy())
						.setMapAddressOutgoingRpi(
								sourceConfig.getMapAddressOutgoingRpi())
						.setMapAddressOutgoingTarget(
								sourceConfig.getMapAddressOutgoingTarget())
						.setMapAddressOutgoingTo(
								sourceConfig.getMapAddressOutgoingTo())
						.setMediaFlags(sourceConfig.getMediaFlags())
						.setMediaOutgoingOfferExpediteTimer(
								sourceConfig.getMediaOutgoingOfferExpediteTimer())
						.setMediaSdpCharset(sourceConfig.getMediaSdpCharset())
						.setMediaSdpCharsetAttribute(
								sourceConfig.getMediaSdpCharsetAttribute())
						.setMediaMediaNegotiationViaSdpStackName(
								sourceConfig.getMediaMnsStackName())
						.setRfc3261AnonymousFlags(
								sourceConfig.getRfc3261AnonymousFlags())
						.setRfc3261AuthFlags(sourceConfig.getRfc3261AuthFlags())
						.setRfc3261HoldFlags(sourceConfig.getRfc3261HoldFlags())
						.setRfc3261ClientAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getRfc3261ClientAuthPolicy()))
						.setRfc3261ClientProxyAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getRfc3261ClientProxyAuthPolicy()))
						.setRfc3261ServerAuthenticationPolicy(sipDialogsServerAuthenticationPolicyFromXzwo(sourceConfig.getRfc3261ServerAuthPolicy()))
						.setRfc3261MaxForwards(
								sourceConfig.getRfc3261MaxForwards())
						.setRfc3261MaxRejectedRequests(
								sourceConfig.getRfc3261MaxRejectedRequests())
						.setRfc3261MaxRequestPendingResponses(
								sourceConfig.getRfc3261MaxRequestPendingResponses())
						.setRfc3261UserAgentFlags(
								sourceConfig.getRfc3261UserAgentFlags())
						.setRfc3261UserAgent(
								sourceConfig.getRfc3261UserAgent())
						.setRfc3261LyncInvite(
								sourceConfig.getRfc3261LyncInvite())
						.setRfc3261LoopbackPermitUnauthenticated(
								sourceConfig.getRfc3261LoopbackPermitUnauthenticated())
						.setRfc3262Enabled(sourceConfig.getRfc3262Enabled())
						.setRfc3262Flags(sourceConfig.getRfc3262Flags())
						.setRfc3311Enabled(sourceConfig.getRfc3311Enabled())
						.setRfc3323Enabled(sourceConfig.getRfc3323Enabled())
						.setRfc3323EtsiTs103389Force(
								sourceConfig.getRfc3323EtsiTs103389Force())
						.setRfc3325Enabled(sourceConfig.getRfc3325Enabled())
						.setRfc3325AddressPreference(
								sourceConfig.getRfc3325AddressPreference())
						.setRfc3325DraftRemotePartyIdEnabled(
								sourceConfig.getRfc3325DraftRemotePartyIdEnabled())
						.setRfc3326Cancel(sourceConfig.getRfc3326Cancel())
						.setRfc3326CancelCompletedElsewhere(
								sourceConfig.getRfc3326CancelCompletedElsewhere())
						.setRfc3327Enabled(sourceConfig.getRfc3327Enabled())
						.setRfc3455Enabled(sourceConfig.getRfc3455Enabled())
						.setRfc3515EnabledOutgoing(
								sourceConfig.getRfc3515EnabledOutgoing())
						.setRfc3515EnabledIncoming(
								sourceConfig.getRfc3515EnabledIncoming())
						.setRfc3515AssumeSupported(
								sourceConfig.getRfc3515AssumeSupported())
						.setRfc3515InhibitFlagsIncoming(
								sourceConfig.getRfc3515InhibitFlagsIncoming())
						.setRfc3515InhibitTimerIncoming(
								sourceConfig.getRfc3515InhibitTimerIncoming())
						.setRfc3515NotifyIncoming(
								sourceConfig.getRfc3515NotifyIncoming())
						.setRfc3515NotifyTerminateSubscriptionIncoming(
								sourceConfig.getRfc3515NotifyTerminateSubscriptionIncoming())
						.setRfc3515NoSiptpPool(
								sourceConfig.getRfc3515NoSiptpPool())
						.setRfc3515NoSiprt(sourceConfig.getRfc3515NoSiprt())
						.setRfc3608Enabled(sourceConfig.getRfc3608Enabled())
						.setRfc3891Enabled(sourceConfig.getRfc3891Enabled())
						.setRfc3891AssumeSupported(
								sourceConfig.getRfc3891AssumeSupported())
						.setRfc3891PermitUnauthenticated(
								sourceConfig.getRfc3891PermitUnauthenticated())
						.setRfc3892Enabled(sourceConfig.getRfc3892Enabled())
						.setRfc3892Lync(sourceConfig.getRfc3892Lync())
						.setRfc4028Enabled(sourceConfig.getRfc4028Enabled())
						.setRfc4028Flags(sourceConfig.getRfc4028Flags())
						.setRfc4028MinSessionExpires(
								sourceConfig.getRfc4028MinSessionExpires())
						.setRfc4028MaxSessionExpires(
								sourceConfig.getRfc4028MaxSessionExpires())
						.setRfc4028SessionExpires(
								sourceConfig.getRfc4028SessionExpires())
						.setRfc4412Enabled(sourceConfig.getRfc4412Enabled())
						.setRfc4412RequiredOutgoing(
								sourceConfig.getRfc4412RequiredOutgoing())
						.setRfc4412RequiredIncoming(
								sourceConfig.getRfc4412RequiredIncoming())
						.setRfc4916Enabled(sourceConfig.getRfc4916Enabled())
						.setRfc4916AssumeSupported(
								sourceConfig.getRfc4916AssumeSupported())
						.setRfc4916IgnoreUpdate(
								sourceConfig.getRfc4916IgnoreUpdate())
						.setRfc5806Enabled(sourceConfig.getRfc5806Enabled())
						.setRfc5806RedirectInfoType(
								sourceConfig.getRfc5806RedirectInfoType())
						.setRfc5806MapAddressOutgoing(
								sourceConfig.getRfc5806MapAddressOutgoing())
						.setRfc6442Enabled(sourceConfig.getRfc6442Enabled())
						.setRfc7044Enabled(sourceConfig.getRfc7044Enabled())
						.setRfc7044RedirectInfoType(
								sourceConfig.getRfc7044RedirectInfoType())
						.setRfc7044MapAddressOutgoing(
								sourceConfig.getRfc7044MapAddressOutgoing())
						.setRfc7433Enabled(sourceConfig.getRfc7433Enabled())
						.setVndGooglePbxTrunkSecretKey(
								sourceConfig.getVndGooglePbxTrunkSecretKey())
						.setTweakInviteGraceTimer(
								sourceConfig.getTweakInviteGraceTimer())
						.setTweakRegistrationGuardTimer(
								sourceConfig.getTweakRegistrationGuardTimer())
						.setTweakRegistrationDialogMode(
								sourceConfig.getTweakRegistrationDialogMode())
						.setTweakMimeOptions(
								sourceConfig.getTweakMimeOptions())
						.setTweakRequestPendingWait(
								sourceConfig.getTweakRequestPendingWait())
						.setTweakRequestPendingShorten(
								sourceConfig.getTweakRequestPendingShorten())
						.setTweakKeepDialogOnAuthentication(
								sourceConfig.getTweakKeepDialogOnAuthentication())
						.setTweakInviteIncomingInhibitFlags(
								sourceConfig.getTweakInviteIncomingInhibitFlags())
						.setTweakInviteIncomingInhibitTimer(
								sourceConfig.getTweakInviteIncomingInhibitTimer())
						.setTweakSessionUpdateInhibitFlags(
								sourceConfig.getTweakSessionUpdateInhibitFlags())
						.setTweakSessionUpdateInhibitTimer(
								sourceConfig.getTweakSessionUpdateInhibitTimer())
						.setTweakLyncCheckInitialOffer(
								sourceConfig.getTweakLyncCheckInitialOffer())
						.setTweakEndToAccessEdgeMediaSecurity(
								sourceConfig.getTweakEndToAccessEdgeMediaSecurity())
						.setTweakTeamsTenantId(
								sourceConfig.getTweakTeamsTenantId())
						.setUnknownOptions(sourceConfig.getUnknownOptions())
						.build();

		SipUserAgentStack result =
				SipUserAgentStack.fromXzwoObject(object, config);

		// The stack is added only after the full options build has succeeded, so a partial stack
		// never reaches the table.
		builder.sipUserAgentStacks().add(result);
		return result;
	}

	private static TelephonyElinDomain fromXzwo(TelelinDomain object,
			ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		// The cast requires a TelelinDomainOptions config; conversion is delegated entirely to
		// TelephonyElinDomainOptions.fromXzwo.
		TelephonyElinDomainOptions config =
				TelephonyElinDomainOptions.fromXzwo(
						(TelelinDomainOptions) object.getConfig());

		TelephonyElinDomain result =
				TelephonyElinDomain.fromXzwoObject(object, config);

		builder.telephonyElinDomains().add(result);
		return result;
	}

	private static TelephonyRewriteDomain fromXzwo(TelRewriteDomain object,
			ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		// A config that is not TelRewriteDomainOptions throws ClassCastException here, before the
		// builder is touched.
		TelRewriteDomainOptions sourceConfig =
				(TelRewriteDomainOptions) object.getConfig();

		// The options builder is kept in a local variable and built only when it is passed to
		// fromXzwoObject.
		TelephonyRewriteDomainOptions.Builder optionsBuilder = TelephonyRewriteDomainOptions.Builder.newInstance();
		optionsBuilder
				.setRewriteTable(sourceConfig.getRewriteTable())
				.setUnknownOptions(sourceConfig.getUnknownOptions());

		TelephonyRewriteDomain result =
				TelephonyRewriteDomain.fromXzwoObject(object,
						optionsBuilder.build());

		builder.telephonyRewriteDomains().add(result);
		return result;
	}

	/**
	 * Builds the media sources provider's options from its config and the name of the first
	 * referencing provider, then records the provider.
	 */
	private static TelephonyBasedMediaSourcesProvider fromXzwo(
			MstelProvider object,
			ImmutableList<MsProvider> referencingMsProviders,
			ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(referencingMsProviders, "referencingMsProviders");
		Arguments.checkNotNull(builder, "builder");

		// A config that is not MstelOptions throws ClassCastException here, before any output is
		// recorded.
		MstelOptions sourceConfig = (MstelOptions) object.getConfig();
		Optional<CsObjectRecordName> providerObjectName =
				Optional.empty();
		// Only the first referencing provider's name is carried over; with several providers the
		// choice follows list order and the rest are dropped. No referencing provider leaves the
		// name empty.
		if (!referencingMsProviders.isEmpty()) {
			providerObjectName = Optional.of(referencingMsProviders.get(0).getName());
		}

		TelephonyBasedMediaSourcesOptions config =
				TelephonyBasedMediaSourcesOptions.fromXzwo(sourceConfig,
						providerObjectName);

		TelephonyBasedMediaSourcesProvider result =
				TelephonyBasedMediaSourcesProvider.fromXzwoObject(object,
						config);

		builder.telephonyBasedMediaSourcesProviders().add(result);
		return result;
	}

	/**
	 * Only builder is checked here; a null object fails later with a NullPointerException at
	 * getConfig() instead of through Arguments.checkNotNull, so the failure message differs from
	 * the other translators.
	 */
	private static CapiClientNode fromXzwo(TelcapicStack object,
			ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(builder, "builder");

		// The config must be TelcapicOptions, otherwise the cast throws before the builder is
		// changed.
		TelcapicOptions sourceConfig = (TelcapicOptions) object.getConfig();

		// The map address is converted through CapiClientNodeMapAddress.fromXzwo rather than being
		// copied as is.
		CapiClientNodeOptions config = CapiClientNodeOptions.Builder.newInstance()
				.setBaseCapiClientName(sourceConfig.getBaseCapicStackName())
				.setMapAddress(CapiClientNodeMapAddress.fromXzwo(sourceConfig.getMapAddress()))
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		CapiClientNode result =
				CapiClientNode.fromXzwoObject(object, config);

		builder.capiClientNodes().add(result);
		return result;
	}

	/**
	 * Only builder is checked here; a null object fails at getConfig() with a NullPointerException
	 * rather than through Arguments.checkNotNull, unlike most translators in this class.
	 */
	private static XcapiControllerNode fromXzwo(TelcapisStack object,
			ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(builder, "builder");

		// The config must be TelcapisOptions, otherwise the cast throws before the builder is
		// changed.
		TelcapisOptions sourceConfig = (TelcapisOptions) object.getConfig();

		XcapiControllerNodeOptions config = XcapiControllerNodeOptions.Builder.newInstance()
				.setBaseXcapiControllerName(sourceConfig.getBaseCapisStackName())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		XcapiControllerNode result =
				XcapiControllerNode.fromXzwoObject(object, config);

		builder.xcapiControllerNodes().add(result);
		return result;
	}

	/**
	 * Converts the forwarding stack options in both flow directions and its SIP initial INVITE
	 * settings, then records the stack.
	 */
	private static TelephonyForwardingStack fromXzwo(TelfwStack object,
			ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		// The config must be TelfwOptions, otherwise the cast throws before the builder is
		// changed.
		TelfwOptions sourceConfig = (TelfwOptions) object.getConfig();

		TelephonyForwardingOptions config =
				TelephonyForwardingOptions.Builder.newInstance()
						.setMasterSlaveFlowOptions(sourceConfig.getMasterSlaveFlowOptions())
						.setSlaveMasterFlowOptions(sourceConfig.getSlaveMasterFlowOptions())
						.setDomainNames(sourceConfig.getDomainNames())
						.setSipInitialInviteRequestIriToHeader(sourceConfig.getSipInitialInviteRequestIriToHeader())
						.setSipInitialInviteAdditionalHeaders(sourceConfig.getSipInitialInviteAdditionalHeaders())
						.setUnknownOptions(sourceConfig.getUnknownOptions())
						.build();

		TelephonyForwardingStack result =
				TelephonyForwardingStack.fromXzwoObject(object, config);
		builder.telephonyForwardingStacks().add(result);
		return result;
	}

	private static TelephonyRouterForwarderDomain fromXzwo(TelrtForwarderDomain object,
			ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		// The cast requires a TelrtForwarderOptions config; conversion is delegated entirely to
		// TelephonyRouterForwarderOptions.fromXzwo.
		TelephonyRouterForwarderOptions config =
				TelephonyRouterForwarderOptions.fromXzwo(
						(TelrtForwarderOptions) object.getConfig());

		TelephonyRouterForwarderDomain result =
				TelephonyRouterForwarderDomain.fromXzwoObject(object, config);

		builder.telephonyRouterForwarderDomains().add(result);
		return result;
	}
}

package de.galberex.anfe.config.config_status.translation;
import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesOptions;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomainOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.base.Arguments;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.mstel.MstelOptions;
import de.galberex.xzwo.mstel.MstelProvider;
import de.galberex.xzwo.sipua.SipuaOptions;
import de.galberex.xzwo.sipua.SipuaStack;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomainOptions;
import de.galberex.xzwo.telelin.TelelinDomain;
import de.galberex.xzwo.telelin.TelelinDomainOptions;
import de.galberex.xzwo.telfw.TelfwOptions;
import de.galberex.xzwo.telfw.TelfwStack;
import de.galberex.xzwo.telrt.TelrtOptions;
import de.galberex.xzwo.telrt.TelrtStack;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderDomain;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderOptions;
import de.galberex.xzwo.usrt.UsrtDirectory;
import de.galberex.xzwo.usrt.UsrtOptions;
import de.galberex.xzwo.usrtel.UsrtelDirectory;
import de.galberex.xzwo.usrtel.UsrtelOptions;

/**
 * Translates configuration objects of the config_status model into their xzwo counterparts and
 * registers each result in a CsObjectTable.Builder. All methods are private and static, and each
 * is an overload of toXzwo that is chosen by the static type of its first argument. Every method
 * follows the same order: it checks the arguments, converts the options, builds the xzwo object
 * through the source object's toXzwoObject, and then registers that object with builder. The
 * returned object is the same instance that was registered.
 */
public final class ConfigStatusConfigurationTranslator {

    /**
     * Maps a SIP user agent stack option by option onto SipuaOptions. Every getter is copied
     * one-to-one except the three authentication policies, which go through their own converter
     * methods. A new getter on SipUserAgentOptions is not carried over until a setter call is
     * added to this chain. Unknown options are copied last, so settings that are not modeled still
     * reach the generated configuration.
     */
    private static SipuaStack toXzwo(
            final SipUserAgentStack object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        // object must not be null, because its getConfig and toXzwoObject are both used below.
        // builder must not be null either, because the result is registered in it.
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final SipUserAgentOptions sourceConfig = object.getConfig();
        // Most setters here drop the source's naming and take the xzwo names instead. Two examples
        // are BaseSipstStackName and MediaMnsStackName, the latter fed from
        // getMediaMediaNegotiationViaSdpStackName. When adding a field, match it by meaning, not
        // by spelling.
        final SipuaOptions config = SipuaOptions.Builder.newInstance()
                .setDefaults(
                        sourceConfig.getDefaults())
                .setBaseSipstStackName(
                        sourceConfig.getBaseSipStackName())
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
                .setMediaFlags(
                        sourceConfig.getMediaFlags())
                .setMediaOutgoingOfferExpediteTimer(
                        sourceConfig.getMediaOutgoingOfferExpediteTimer())
                .setMediaSdpCharset(
                        sourceConfig.getMediaSdpCharset())
                .setMediaSdpCharsetAttribute(
                        sourceConfig.getMediaSdpCharsetAttribute())
                .setMediaMnsStackName(
                        sourceConfig.getMediaMediaNegotiationViaSdpStackName())
                .setRfc3261AnonymousFlags(
                        sourceConfig.getRfc3261AnonymousFlags())
                .setRfc3261AuthFlags(
                        sourceConfig.getRfc3261AuthFlags())
                .setRfc3261HoldFlags(
                        sourceConfig.getRfc3261HoldFlags())
                .setRfc3261ClientAuthPolicy(
                        sipDialogsClientAuthenticationPolicyToXzwo(
                                sourceConfig.getRfc3261ClientAuthenticationPolicy()))
                .setRfc3261ClientProxyAuthPolicy(
                        sipDialogsClientAuthenticationPolicyToXzwo(
                                sourceConfig.getRfc3261ClientProxyAuthenticationPolicy()))
                .setRfc3261ServerAuthPolicy(
                        sipDialogsServerAuthenticationPolicyToXzwo(
                                sourceConfig.getRfc3261ServerAuthenticationPolicy()))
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
                .setRfc3262Enabled(
                        sourceConfig.getRfc3262Enabled())
                .setRfc3262Flags(
                        sourceConfig.getRfc3262Flags())
                .setRfc3311Enabled(
                        sourceConfig.getRfc3311Enabled())
                .setRfc3323Enabled(
                        sourceConfig.getRfc3323Enabled())
                .setRfc3323EtsiTs103389Force(
                        sourceConfig.getRfc3323EtsiTs103389Force())
                .setRfc3325Enabled(
                        sourceConfig.getRfc3325Enabled())
                .setRfc3325AddressPreference(
                        sourceConfig.getRfc3325AddressPreference())
                .setRfc3325DraftRemotePartyIdEnabled(
                        sourceConfig.getRfc3325DraftRemotePartyIdEnabled())
                .setRfc3326Cancel(
                        sourceConfig.getRfc3326Cancel())
                .setRfc3326CancelCompletedElsewhere(
                        sourceConfig.getRfc3326CancelCompletedElsewhere())
                .setRfc3327Enabled(
                        sourceConfig.getRfc3327Enabled())
                .setRfc3455Enabled(
                        sourceConfig.getRfc3455Enabled())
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
                .setRfc3515NoSiprt(
                        sourceConfig.getRfc3515NoSiprt())
                .setRfc3608Enabled(
                        sourceConfig.getRfc3608Enabled())
                .setRfc3891Enabled(
                        sourceConfig.getRfc3891Enabled())
                .setRfc3891AssumeSupported(
                        sourceConfig.getRfc3891AssumeSupported())
                .setRfc3891PermitUnauthenticated(
                        sourceConfig.getRfc3891PermitUnauthenticated())
                .setRfc3892Enabled(
                        sourceConfig.getRfc3892Enabled())
                .setRfc3892Lync(
                        sourceConfig.getRfc3892Lync())
                .setRfc4028Enabled(
                        sourceConfig.getRfc4028Enabled())
                .setRfc4028Flags(
                        sourceConfig.getRfc4028Flags())
                .setRfc4028MinSessionExpires(
                        sourceConfig.getRfc4028MinSessionExpires())
                .setRfc4028SessionExpires(
                        sourceConfig.getRfc4028SessionExpires())
                .setRfc4028MaxSessionExpires(
                        sourceConfig.getRfc4028MaxSessionExpires())
                .setRfc4412Enabled(
                        sourceConfig.getRfc4412Enabled())
                .setRfc4412RequiredOutgoing(
                        sourceConfig.getRfc4412RequiredOutgoing())
                .setRfc4412RequiredIncoming(
                        sourceConfig.getRfc4412RequiredIncoming())
                .setRfc4916Enabled(
                        sourceConfig.getRfc4916Enabled())
                .setRfc4916AssumeSupported(
                        sourceConfig.getRfc4916AssumeSupported())
                .setRfc4916IgnoreUpdate(
                        sourceConfig.getRfc4916IgnoreUpdate())
                .setRfc5806Enabled(
                        sourceConfig.getRfc5806Enabled())
                .setRfc5806RedirectInfoType(
                        sourceConfig.getRfc5806RedirectInfoType())
                .setRfc5806MapAddressOutgoing(
                        sourceConfig.getRfc5806MapAddressOutgoing())
                .setRfc6442Enabled(
                        sourceConfig.getRfc6442Enabled())
                .setRfc7044Enabled(
                        sourceConfig.getRfc7044Enabled())
                .setRfc7044RedirectInfoType(
                        sourceConfig.getRfc7044RedirectInfoType())
                .setRfc7044MapAddressOutgoing(
                        sourceConfig.getRfc7044MapAddressOutgoing())
                .setRfc7433Enabled(
                        sourceConfig.getRfc7433Enabled())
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
                .setUnknownOptions(
                        sourceConfig.getUnknownOptions())
                .build();
        // The converted options are handed back to the source object so that it can build the xzwo
        // object itself. The options argument is passed through here unchecked, so a null reaches
        // toXzwoObject as it stands.
        final SipuaStack result = object.toXzwoObject(config, options);
        // The result is registered with replace rather than added, so registering a second object
        // that is equal under that table's own rules supersedes the earlier entry instead of
        // adding a duplicate. This registration runs only after build() and toXzwoObject have both
        // succeeded. If either of them throws, the table is left untouched.
        builder.sipuaStacks()
                .replace(result);
        return result;
    }

    /**
     * The dial string directory supplies its own conversion through getConfig().toXzwo(), so no
     * field mapping is kept in this class.
     */
    private static UsrtelDirectory toXzwo(
            final StaticDialStringDirectory object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final UsrtelOptions config = object.getConfig()
                .toXzwo();
        final UsrtelDirectory result = object.toXzwoObject(config, options);
        builder.usrtelDirectories()
                .replace(result);
        return result;
    }

    /**
     * Only the user records and the unknown options are carried over. The records are converted by
     * their own toXzwo before they are set.
     */
    private static UsrtDirectory toXzwo(
            final StaticUserDirectory object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final StaticUserDirectoryOptions sourceConfig = object.getConfig();
        final UsrtOptions config = UsrtOptions.Builder.newInstance()
                .setUserRecords(
                        sourceConfig.getUserRecords()
                                .toXzwo())
                .setUnknownOptions(
                        sourceConfig.getUnknownOptions())
                .build();
        final UsrtDirectory result = object.toXzwoObject(config, options);
        builder.usrtDirectories()
                .replace(result);
        return result;
    }

    /**
     * Converts a telephony based media sources provider into an MstelProvider and registers it
     * under mstelProviders.
     */
    private static MstelProvider toXzwo(
            final TelephonyBasedMediaSourcesProvider object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final TelephonyBasedMediaSourcesOptions sourceConfig = object.getConfig();
        final MstelOptions config = sourceConfig.toXzwo();
        final MstelProvider result = object.toXzwoObject(config, options);
        builder.mstelProviders()
                .replace(result);
        return result;
    }

    /**
     * Converts an ELIN domain into a TelelinDomain. The options come from the source config's own
     * toXzwo.
     */
    private static TelelinDomain toXzwo(
            final TelephonyElinDomain object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final TelephonyElinDomainOptions sourceConfig = object.getConfig();
        final TelelinDomainOptions config = sourceConfig.toXzwo();
        final TelelinDomain result = object.toXzwoObject(config, options);
        builder.telelinDomains()
                .replace(result);
        return result;
    }

    /**
     * Copies the two flow option sets, the domain names, the SIP initial INVITE settings and the
     * unknown options into TelfwOptions, then builds the stack.
     */
    private static TelfwStack toXzwo(
            final TelephonyForwardingStack object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final TelephonyForwardingOptions sourceConfig = object.getConfig();
        final TelfwOptions config = TelfwOptions.Builder.newInstance()
                .setMasterSlaveFlowOptions(
                        sourceConfig.getMasterSlaveFlowOptions())
                .setSlaveMasterFlowOptions(
                        sourceConfig.getSlaveMasterFlowOptions())
                .setDomainNames(
                        sourceConfig.getDomainNames())
                .setSipInitialInviteRequestIriToHeader(
                        sourceConfig.getSipInitialInviteRequestIriToHeader())
                .setSipInitialInviteAdditionalHeaders(
                        sourceConfig.getSipInitialInviteAdditionalHeaders())
                .setUnknownOptions(
                        sourceConfig.getUnknownOptions())
                .build();
        final TelfwStack result = object.toXzwoObject(config, options);
        builder.telfwStacks()
                .replace(result);
        return result;
    }

    /**
     * This is the only overload that also rejects a null options argument before doing any work.
     * The other overloads pass options through unchecked.
     */
    private static TelRewriteDomain toXzwo(
            final TelephonyRewriteDomain object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(options, "options");
        Arguments.checkNotNull(builder, "builder");
        final TelephonyRewriteDomainOptions sourceConfig = object.getConfig();
        // The builder is kept in a local variable, unlike the chained form used elsewhere. The
        // setter chain still ends up on this same builder, which is built when the result is
        // created.
        final TelRewriteDomainOptions.Builder optionsBuilder = TelRewriteDomainOptions.Builder.newInstance();
        optionsBuilder.setRewriteTable(
                sourceConfig.getRewriteTable())
                .setUnknownOptions(
                        sourceConfig.getUnknownOptions());
        final TelRewriteDomain result = object.toXzwoObject(optionsBuilder.build(), options);
        builder.telRewriteDomains()
                .replace(result);
        return result;
    }

    /**
     * Converts a router forwarder domain and registers it under telrtForwarderDomains.
     */
    private static TelrtForwarderDomain toXzwo(
            final TelephonyRouterForwarderDomain object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final TelrtForwarderOptions config = object.getConfig()
                .toXzwo();
        final TelrtForwarderDomain result = object.toXzwoObject(config, options);
        builder.telrtForwarderDomains()
                .replace(result);
        return result;
    }

    /**
     * This overload is marked GwtIncompatible, so it is left out of GWT client builds while the
     * other overloads remain available there.
     */
    @GwtIncompatible
    private static TelrtStack toXzwo(
            final TelephonyRouterStack object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final TelrtOptions config = object.getConfig()
                .toXzwo();
        final TelrtStack result = object.toXzwoObject(config, options);
        builder.telrtStacks()
                .replace(result);
        return result;
    }
}

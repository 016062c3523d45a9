package de.galberex.anfe.config.config_status.translation;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorderOptions;
import de.galberex.base.Arguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameMap;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.recsiprec.RecsiprecOptions;
import de.galberex.xzwo.recsiprec.RecsiprecStack;
import de.galberex.xzwo.sipauth.SipauthOptions;
import de.galberex.xzwo.sipauth.SipauthStack;
import de.galberex.xzwo.siplb.SiplbOptions;
import de.galberex.xzwo.siplb.SiplbStack;
import de.galberex.xzwo.sipreg.SipregOptions;
import de.galberex.xzwo.sipreg.SipregStack;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.siprt.plain.SiprtPlainRoute;
import de.galberex.xzwo.sipst.SipstOptions;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;
import de.galberex.xzwo.telsip.map.TelsipMapAddress;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrar;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrarOptions;

/**
 * Converts this project's configuration objects into their counterparts in the
 * xzwo object model and records them in a {@link CsObjectTable.Builder}.
 */
public final class ConfigStatusConfigurationTranslator {

    /**
     * Builds the sipauth options field by field from the source options, then records the
     * resulting stack. Replacing it in the table means translating the same object twice keeps
     * only the latest entry.
     */
    private static SipauthStack toXzwo(SipAuthenticationStack object,
                                       CsObjectTable.Builder builder,
                                       AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        // The source object must carry a config; every getter below is read from it.
        SipAuthenticationOptions sourceConfig = object.getConfig();
        SipauthOptions config = SipauthOptions.Builder.newInstance()
            .setDefaults(sourceConfig.getDefaults())
            .setSchemes(sourceConfig.getSchemes())
            .setDigestAlgorithms(sourceConfig.getDigestAlgorithms())
            .setDigestQops(sourceConfig.getDigestQops())
            .setDigestLowQualityRandomness(sourceConfig.getDigestLowQualityRandomness())
            .setClientUsrReference(sourceConfig.getClientUsrReference())

            .setServerRealm(sourceConfig.getServerRealm())
            .setServerUsrDirectoryName(sourceConfig.getServerUserDirectoryName())
            .setServerChallengeExpiration(sourceConfig.getServerChallengeExpiration())
            .setServerRechallenge(sourceConfig.getServerRechallenge())
            .setServerAcceptAuthorizationReuse(sourceConfig.getServerAcceptAuthorizationReuse())
            .setUnknownOptions(sourceConfig.getUnknownOptions())

            .setServerDigestAcceptNonceReuse(sourceConfig.getServerDigestAcceptNonceReuse())
            .setServerDigestOmitOpaque(sourceConfig.getServerDigestOmitOpaque())

            .setRfcBaseOptions(sourceConfig.getRfcBaseOptions())

            .build();

        // The object itself produces the final record (name, flags, comment and so on) around the
        // translated options, as with the other translators.
        SipauthStack result = object.toXzwoObject(config, options);
        builder.sipauthStacks().replace(result);
        return result;
    }

    /**
     * Load balancing translation: the source's SIP stack name and condition name become the sipst
     * stack and cs condition references on the xzwo side.
     */
    private static SiplbStack toXzwo(SipLoadBalancingStack object,
                                     CsObjectTable.Builder builder,
                                     AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        SipLoadBalancingOptions sourceConfig = object.getConfig();
        SiplbOptions config = SiplbOptions.Builder.newInstance()
            .setFlags(sourceConfig.getFlags())
            .setRedirectSipstStackName(sourceConfig.getRedirectSipStackName())
            .setRedirectCsConditionName(sourceConfig.getRedirectConditionName())
            .setTargets(sourceConfig.getTargets())
            .setUnknownOptions(sourceConfig.getUnknownOptions())
            .build();

        SiplbStack result = object.toXzwoObject(config, options);
        builder.siplbStacks().replace(result);
        return result;
    }

    /**
     * The null checks done by the other translators are not present here, so a null object or
     * builder fails at first use.
     */
    private static RecsiprecStack toXzwo(SiprecMediaRecorder object,
                                         CsObjectTable.Builder builder,
                                         AnynodeCsConfigurationGenerationOptions options) {
        SiprecMediaRecorderOptions sourceConfig = object.getConfig();
        // The recorder options convert themselves rather than being copied field by field here.
        RecsiprecOptions config = sourceConfig.toXzwo();

        RecsiprecStack result = object.toXzwoObject(config, options);
        builder.recsiprecStacks().replace(result);
        return result;
    }

    private static TelsipregRegistrar toXzwo(SipRegistrar object,
                                             CsObjectTable.Builder builder,
                                             CsObjectRecordNameMap.Builder sipRegistrarToXzwoSipregStackMap,
                                             AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        Arguments.checkNotNull(sipRegistrarToXzwoSipregStackMap, "sipRegistrarToXzwoSipregStackMap");
        // Unlike the other translators, this one dereferences options directly, so a null options
        // is rejected up front.
        Arguments.checkNotNull(options, "options");

        // disabledHere starts from the object's own flag; when replication options apply, it is
        // recomputed from the replication settings and the stored flag is ignored.
        boolean disabledHere;
        {
            disabledHere = object.isDisabledHere();
            if (options.isApplyReplicationOptions()) {
                if (object.getReplication().isSystemIdentifiersEnabled()) {
                    // With system identifiers enabled, the registrar is disabled on every system
                    // whose identifier is not listed. An empty list therefore disables it
                    // everywhere.
                    disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
                } else {
                    // Replication without system identifiers enables the registrar on every
                    // system, even if the object itself is marked disabled here.
                    disabledHere = false;
                }
            }
        }

        SipRegistrarOptions sourceConfig = object.getConfig();
        SipregOptions sipregConfig = SipregOptions.Builder.newInstance()
            .setSipstStackName(sourceConfig.getSipStackName())
            .setServerAuthPolicy(sipDialogsServerAuthenticationPolicyToXzwo(sourceConfig.getServerAuthenticationPolicy()))
            .setMinExpires(sourceConfig.getMinExpires())
            .setMaxExpires(sourceConfig.getMaxExpires())
            .setImplicitExpires(sourceConfig.getImplicitExpires())
            .setUserAgentFlags(sourceConfig.getUserAgentFlags())
            .setUserAgent(sourceConfig.getUserAgent())
            .setUnknownOptions(sourceConfig.getUnknownOptions())
            .build();
        // The sipreg stack keeps its configured name when one is present. Otherwise each call gets
        // a fresh UUID name, so repeated translations of the same registrar yield differently
        // named stacks.
        SipregStack sipregStack = SipregStack.Builder.newInstance(sourceConfig.getXzwoSipregStackName().orElse(CsObjectRecordName.newUuidInstance()), sipregConfig)
            .setEnabled(object.isEnabled())
            .setDisabledHere(disabledHere)
            .setFallback(!options.getSupportedSorts().contains(SipregStack.SORT))
            .setComment(object.getComment())
            .setVisible(object.isVisible())
            .setProtected(object.isProtected())
            .build();
        // The sipreg stack goes into the table before the registrar, and the registrar options
        // refer to it by name. Both objects must be recorded together, or the reference points at
        // a missing stack.
        builder.sipregStacks().replace(sipregStack);

        TelsipMapAddress telsipMapAddress = sourceConfig.getTelsipMapAddress().toXzwo();
        TelsipregRegistrarOptions config = TelsipregRegistrarOptions.Builder.newInstance()
            .setSipregStackName(sipregStack.getName())
            .setUpCsConditionName(sourceConfig.getUpCsConditionName())
            .setMaintenanceAllowRegister(sourceConfig.getMaintenanceAllowRegister())
            .setMaintainFlows(sourceConfig.getMaintainFlows())
            .setTelsipMapAddress(telsipMapAddress)
            .setMaxRecords(sourceConfig.getMaxRecords())
            .setMaxBindingsPerRecord(sourceConfig.getMaxBindingsPerRecord())
            .build();

        TelsipregRegistrar result = object.toXzwoObject(config, options);
        builder.telsipregRegistrars().replace(result);

        // Records which sipreg stack belongs to this registrar, keyed by the registrar's name.
        // This is needed because a generated stack name cannot be derived from the registrar
        // afterwards. A later put for the same registrar name goes to the same map, so with
        // generated names it can end up with a different stack name.
        sipRegistrarToXzwoSipregStackMap.put(object.getName(), sipregStack.getName());
        return result;
    }

    /**
     * Both client and proxy authentication policies go through the same policy conversion.
     */
    private static SiprtPlainRoute toXzwo(SipRoutesPlainRoute object,
                                          CsObjectTable.Builder builder,
                                          AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        SipRoutesPlainOptions sourceConfig = object.getConfig();
        SiprtPlainOptions config = SiprtPlainOptions.Builder.newInstance()
            .setFlags(sourceConfig.getFlags())
            .setAddress(sourceConfig.getAddress())
            .setAssertedAddress(sourceConfig.getAssertedAddress())
            .setClientAuthPolicy(sipDialogsClientAuthenticationPolicyToXzwo(sourceConfig.getClientAuthenticationPolicy()))
            .setClientProxyAuthPolicy(sipDialogsClientAuthenticationPolicyToXzwo(sourceConfig.getClientProxyAuthenticationPolicy()))
            .setInitialRouteSet(sourceConfig.getInitialRouteSet())
            .setSipstStackName(sourceConfig.getSipStackName())
            .setFlowIri(sourceConfig.getFlowIri())
            .setOptionsIri(sourceConfig.getOptionsIri())
            .setOptionsMaxForwards(sourceConfig.getOptionsMaxForwards())
            .setOptionsInterval(sourceConfig.getOptionsInterval())
            .setOptionsLoadInterval(sourceConfig.getOptionsLoadInterval())
            .setLyncMasterDomainName(sourceConfig.getLyncMasterDomainName())
            .setOptionsErrorFlags(sourceConfig.getOptionsErrorFlags())
            .setTimeoutErrorFlags(sourceConfig.getTimeoutErrorFlags())
            .setTransportErrorFlags(sourceConfig.getTransportErrorFlags())
            .setStatusCodeErrorFlags(sourceConfig.getStatusCodeErrorFlags())
            .setRetryTimeout(sourceConfig.getRetryTimeout())
            .setRetryAfterMin(sourceConfig.getRetryAfterMin())
            .setRetryAfterMax(sourceConfig.getRetryAfterMax())
            .setUnknownOptions(sourceConfig.getUnknownOptions())
            .build();

        SiprtPlainRoute result = object.toXzwoObject(config, options);
        builder.siprtPlainRoutes().replace(result);
        return result;
    }

    /**
     * The stack options convert themselves; only recording in the table is done here.
     */
    private static SipstStack toXzwo(SipStack object,
                                     CsObjectTable.Builder builder,
                                     AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        // The SIP stack options are turned into sipst options by their own conversion.
        SipstOptions config = object.getConfig().toXzwo();
        SipstStack result = object.toXzwoObject(config, options);
        builder.sipstStacks().replace(result);
        return result;
    }

    /**
     * Note the renamed references: the rate limiter name becomes the cs scheduler name and the SIP
     * routes route name becomes the siprt route name.
     */
    private static SipuaRegistration toXzwo(SipUserAgentRegistration object,
                                            CsObjectTable.Builder builder,
                                            AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        SipUserAgentRegistrationOptions sourceConfig = object.getConfig();
        SipuaRegistrationOptions config = SipuaRegistrationOptions.Builder.newInstance()
            .setFlags(sourceConfig.getFlags())
            .setCsConditionName(sourceConfig.getConditionName())
            .setCsSchedulerName(sourceConfig.getRateLimiterName())
            .setSiprtRouteName(sourceConfig.getSipRoutesRouteName())
            .setSipuaStackName(sourceConfig.getSipUserAgentStackName())
            .setDomainIri(sourceConfig.getDomainIri())
            .setAddressOfRecordAddress(sourceConfig.getAddressOfRecordAddress())
            .setResponsibleAddress(sourceConfig.getResponsibleAddress())
            .setBindingAddress(sourceConfig.getBindingAddress())
            .setAssertedAddress(sourceConfig.getAssertedAddress())
            .setRfc6140(sourceConfig.getRfc6140())
            .setQvalue(sourceConfig.getQvalue())
            .setMinExpires(sourceConfig.getMinExpires())
            .setMaxExpires(sourceConfig.getMaxExpires())
            .setRetryAfterEnabled(sourceConfig.getRetryAfterEnabled())
            .setMinRetryAfter(sourceConfig.getMinRetryAfter())
            .setMaxRetryAfter(sourceConfig.getMaxRetryAfter())
            .setMaxRetryTimeout(sourceConfig.getMaxRetryTimeout())
            .setClientAuthPolicy(sipDialogsClientAuthenticationPolicyToXzwo(sourceConfig.getClientAuthenticationPolicy()))
            .setClientProxyAuthPolicy(sipDialogsClientAuthenticationPolicyToXzwo(sourceConfig.getClientProxyAuthenticationPolicy()))
            .setUnknownOptions(sourceConfig.getUnknownOptions())
            .build();

        SipuaRegistration result = object.toXzwoObject(config, options);
        builder.sipuaRegistrations().replace(result);
        return result;
    }
}

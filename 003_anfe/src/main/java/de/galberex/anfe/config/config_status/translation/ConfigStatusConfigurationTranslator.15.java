package de.galberex.anfe.config.config_status.translation;

import com.google.common.collect.ImmutableList;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectoryOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.dtmf_via_sip_info.DtmfViaSipInfoOptions;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_elin.TelephonyElinOptions;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.anfe.config.telephony_policy.TelephonyPolicyOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_sip_using_registrar_services.TelephonyViaSipRegistrarOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcOptions;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.webrtc.WebrtcServerOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anynodeucma.ucma.TelephonyViaUcmaServerConfiguration;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameMap;
import de.galberex.xzwo.sipreg.SipregOptions;
import de.galberex.xzwo.sipreg.SipregStack;
import de.galberex.xzwo.tel.TelOptions;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.teldtmf.TeldtmfStack;
import de.galberex.xzwo.telelin.TelelinStack;
import de.galberex.xzwo.telms.TelmsStack;
import de.galberex.xzwo.telpol.TelpolStack;
import de.galberex.xzwo.telrt.TelrtStack;
import de.galberex.xzwo.telsip.TelsipOptions;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.telsipreg.TelsipregPath;
import de.galberex.xzwo.telsipreg.TelsipregStack;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrar;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrarOptions;
import de.galberex.xzwo.telucma.TelucmaOptions;
import de.galberex.xzwo.telucma.TelucmaStack;
import de.galberex.xzwo.telwebrtc.TelwebrtcStack;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usraad.UsraadDirectory;
import de.galberex.xzwo.usraad.UsraadOptions;
import de.galberex.xzwo.webrtc.WebrtcStack;

/**
 * Translates Xzwo stack, registrar, directory and option objects into
 * config-status objects and records them in the builder.
 */
public final class ConfigStatusConfigurationTranslator {

    //--------------------------------------------------------------------------
    //--- TELEPHONY//

    /**
     * Creates a new {@link TelephonyRouterStack} instance from a Xzwo
     * {@link TelrtStack}.
     *
     * @param object  object to get the data from
     * @param builder builder to add translated object to
     * @return converted object
     */
    private static TelephonyRouterStack fromXzwo(TelrtStack object, ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        // The options are converted before the stack object is created, because the stack is built
        // from them.
        final TelephonyRouterOptions config = TelephonyRouterOptions.fromXzwo(object.getConfig());
        final TelephonyRouterStack result = TelephonyRouterStack.fromXzwoObject(object, config);
        // Every translator adds its result to the builder and also returns it. Callers can then
        // link it to other objects without looking it up again.
        builder.telephonyRouterStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link SipRegistrar} instance from a Xzwo
     * {@link TelsipregRegistrar} and its optional {@link SipregStack}.
     *
     * @param object                                         object to get the data from
     * @param sipregStack                                    SIPREG stack used by the registrar (optional)
     * @param referencingUsrDirectoriesOverTelsipregRegistrars Xzwo USR directories that refer the source object
     * @param builder                                        builder to add translated object to
     * @param xzwoSipregStackToSipRegistrarMap               map from SIPREG stack names to registrar names
     * @return converted object
     */
    private static SipRegistrar fromXzwo(
            TelsipregRegistrar object,
            Optional<SipregStack> sipregStack,
            ImmutableList<UsrDirectory> referencingUsrDirectoriesOverTelsipregRegistrars,
            ConfigStatusObjectTable.Builder builder,
            CsObjectRecordNameMap.Builder xzwoSipregStackToSipRegistrarMap) {
        // Check parameters
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        Arguments.checkNotNull(xzwoSipregStackToSipRegistrarMap, "xzwoSipregStackToSipRegistrarMap");

        final TelsipregRegistrarOptions sourceConfig = object.getConfig();
        final SipRegistrarOptions.Builder config = SipRegistrarOptions.Builder.newInstance();
        // Detect the referencing USR directory entry
        if (!referencingUsrDirectoriesOverTelsipregRegistrars.isEmpty()) {
            // Only the first entry of the referencing list is used. If several USR directories
            // refer to this registrar, the rest are ignored, so list order decides which name is
            // stored. With an empty list the directory name is simply left unset on the options
            // builder.
            config.setXzwoUsrDirectoryName(referencingUsrDirectoriesOverTelsipregRegistrars.get(0).getName());
        }
        config.setUpCsConditionName(sourceConfig.getUpCsConditionName())
                .setMaintenanceAllowRegister(sourceConfig.getMaintenanceAllowRegister())
                .setMaintainFlows(sourceConfig.getMaintainFlows())
                .setTelsipMapAddress(TelephonyViaSipMapAddress.fromXzwo(sourceConfig.getTelsipMapAddress()))
                .setMaxRecords(sourceConfig.getMaxRecords())
                .setMaxBindingsPerRecord(sourceConfig.getMaxBindingsPerRecord())
                .setUnknownOptions(sourceConfig.getUnknownOptions());
        // Take over the settings of the assigned SIPREG stack
        if (sipregStack.isPresent()) {
            // The SIPREG stack's settings are copied into the registrar options, so the registrar
            // carries both its own settings and those of the stack it uses. Without a stack, these
            // fields keep whatever defaults the options builder has.
            final SipregOptions sipregStackConfigSource = sipregStack.get().getConfig();
            // The stack name is stored as well as its values, so the translated registrar can
            // still be related to its source SIPREG stack.
            config.setXzwoSipregStackName(sipregStack.get().getName())
                    .setSipStackName(sipregStackConfigSource.getSipstStackName())
                    .setServerAuthenticationPolicy(sipDialogsServerAuthenticationPolicyFromXzwo(sipregStackConfigSource.getServerAuthPolicy()))
                    .setMinExpires(sipregStackConfigSource.getMinExpires())
                    .setMaxExpires(sipregStackConfigSource.getMaxExpires())
                    .setImplicitExpires(sipregStackConfigSource.getImplicitExpires())
                    .setUserAgentFlags(sipregStackConfigSource.getUserAgentFlags())
                    .setUserAgent(sipregStackConfigSource.getUserAgent());
        }
        // The options are built only after both the registrar's own settings and the optional
        // stack settings have been applied. Moving this call earlier would leave out the
        // stack-derived values.
        final SipRegistrar result = SipRegistrar.fromXzwoObject(object, config.build());
        builder.sipRegistrars()
                .add(result);
        // Map each SIPREG stack to the first registrar using it
        if (sipregStack.isPresent()
                && !xzwoSipregStackToSipRegistrarMap.containsKey(sipregStack.get().getName())) {
            // Only the first registrar seen for a SIPREG stack is recorded, so the map keeps the
            // registrar from the earliest call for each stack name. If two registrars share one
            // SIPREG stack, calls for later registrars leave the entry unchanged. The map is only
            // written when a stack is present, so registrars without a SIPREG stack never appear
            // in it.
            xzwoSipregStackToSipRegistrarMap.put(sipregStack.get().getName(), result.getName());
        }
        return result;
    }

    /**
     * Creates a new {@link TelephonyStack} instance from a Xzwo
     * {@link TelStack} and its optional {@link TelpolStack},
     * {@link TelmsStack}, {@link TelelinStack} and {@link TeldtmfStack}
     * references.
     *
     * @param object        object to get the data from
     * @param telpolStack   TELPOL stack reference (optional)
     * @param telmsStack    TELMS stack reference (optional)
     * @param telelinStack  TELELIN stack reference (optional)
     * @param teldtmfStack  TELDTMF stack reference (optional)
     * @param backendStackName back-end stack name reference
     * @param builder       builder to add translated object to
     * @return converted object
     */
    private static TelephonyStack fromXzwo(
            TelStack object,
            Optional<TelpolStack> telpolStack,
            Optional<TelmsStack> telmsStack,
            Optional<TelelinStack> telelinStack,
            Optional<TeldtmfStack> teldtmfStack,
            Optional<CsObjectRecordName> backendStackName,
            ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(telpolStack, "telpolStack");
        Arguments.checkNotNull(telmsStack, "telmsStack");
        Arguments.checkNotNull(telelinStack, "telelinStack");
        Arguments.checkNotNull(teldtmfStack, "teldtmfStack");
        Arguments.checkNotNull(backendStackName, "backendStackName");
        Arguments.checkNotNull(builder, "builder");
        TelOptions sourceConfig = object.getConfig();
        // The builder starts from the TEL stack's own options. The back-end name is always set,
        // even when it is empty.
        TelephonyOptions.Builder configBuilder = TelephonyOptions.Builder.fromXzwo(sourceConfig)
                .setBackendStackName(backendStackName);
        // Each optional companion stack is converted together with its name, and only when it is
        // present. An absent stack leaves the matching setting at the builder default.
        if (telpolStack.isPresent()) {
            configBuilder.setTelephonyPolicy(TelephonyPolicyOptions.fromXzwo(telpolStack.get().getConfig(), telpolStack.get().getName()));
        }
        if (telmsStack.isPresent()) {
            configBuilder.setTelephonyMediaSources(TelephonyMediaSourcesOptions.fromXzwo(telmsStack.get().getConfig(), telmsStack.get().getName()));
        }
        if (telelinStack.isPresent()) {
            configBuilder.setTelephonyElin(TelephonyElinOptions.fromXzwo(telelinStack.get().getConfig(), telelinStack.get().getName()));
        }
        if (teldtmfStack.isPresent()) {
            configBuilder.setDtmfViaSipInfo(DtmfViaSipInfoOptions.fromXzwo(teldtmfStack.get().getConfig(), teldtmfStack.get().getName()));
        }
        // All companion options must be set before build. Anything set after this point would not
        // reach the result.
        TelephonyStack result = TelephonyStack.fromXzwoObject(object, configBuilder.build());
        builder.telephonyStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link TelephonyViaSipStack} instance from a Xzwo
     * {@link TelsipregStack}, its {@link TelsipStack}, the
     * {@link TelsipregPath} on path 0 and the optional {@link TelpolStack}.
     *
     * @param telsipregStack Xzwo sipreg stack
     * @param telsipStack    Xzwo sip stack
     * @param path0          associated Xzwo sipreg path 0
     * @param telpolStack    Xzwo telpol stack (optional)
     * @param builder        builder to add translated object to
     * @return converted object
     */
    private static TelephonyViaSipStack fromXzwo(
            TelsipregStack telsipregStack,
            TelsipStack telsipStack,
            TelsipregPath path0,
            Optional<TelpolStack> telpolStack,
            ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        Arguments.checkNotNull(telsipregStack, "telsipregStack");
        Arguments.checkNotNull(telsipStack, "telsipStack");
        Arguments.checkNotNull(path0, "path0");
        Arguments.checkNotNull(builder, "builder");

        // Additional config referencing other objects
        TelephonyViaSipRegistrarOptions.Builder registrarOptions = TelephonyViaSipRegistrarOptions.Builder.newInstance();
        // The registrar options record names of related objects, not the objects themselves. Every
        // value used here comes from path 0 or from the TELSIPREG stack's own configuration; other
        // paths are not read.
        registrarOptions.setXzwoTelsipregStackName(telsipregStack.getName());
        registrarOptions.setXzwoTelStackBelowTelsipregStackPath0Name(path0.getTelStackName());
        registrarOptions.setSipRegistrarName(path0.getRegistrarName());
        registrarOptions.setFallbackTelephonyStackName(telsipregStack.getConfig().getFallbackTelStackName());
        // The type is taken from path 0 as well, so the registrar behaviour of the translated
        // stack follows that path alone.
        registrarOptions.setType(path0.getType());
        //
        // Additional config referencing other objects that may or may not exist
        //
        Optional<TelephonyPolicyOptions> policyOptions = Optional.empty();
        if (telpolStack.isPresent()) {
            policyOptions = Optional.of(TelephonyPolicyOptions.fromXzwo(telpolStack.get().getConfig(), telpolStack.get().getName()));
        }

        // TELSIP-specific configuration
        final TelsipOptions sourceConfig = telsipStack.getConfig();
        // This option list is the same as in the plain TELSIP translation below, plus the
        // registrar and policy options. A new TELSIP setting must be added to both builders, or
        // one of the two paths will silently drop it.
        final TelephonyViaSipOptions config = TelephonyViaSipOptions.Builder.newInstance()
                .setDefaults(sourceConfig.getDefaults())
                .setBaseSipUserAgentStackName(sourceConfig.getBaseSipuaStackName())
                .setBaseUpCsConditionName(sourceConfig.getBaseUpCsConditionName())
                .setBaseRoutes(telephonyViaSipRouteListFromXzwo(sourceConfig.getBaseRoutes()))
                .setBaseRouteRequired(sourceConfig.getBaseRouteRequired())
                .setBaseRouteIncoming(sourceConfig.getBaseRouteIncoming())
                .setBaseRouteOutgoingIgnoreMatch(sourceConfig.getBaseRouteOutgoingIgnoreMatch())
                .setBasePathReplacementIdentFlags(sourceConfig.getBasePathReplacementIdentFlags())
                .setFilterLocalSipDomain(sourceConfig.getFilterLocalSipDomain())
                .setMap(TelephonyViaSipMap.fromXzwo(sourceConfig.getMap()))
                .setRedirectEnabled(sourceConfig.getRedirectEnabled())
                .setRedirectMaxRedirections(sourceConfig.getRedirectMaxRedirections())
                .setReferHandleWithReplaces(sourceConfig.getReferHandleWithReplaces())
                .setReferHandleWithoutReplaces(sourceConfig.getReferHandleWithoutReplaces())
                .setReferFallback(sourceConfig.getReferFallback())
                .setTransferSecondaryHold(sourceConfig.getTransferSecondaryHold())
                .setTransferSecondaryHoldNegotiatedTimeout(sourceConfig.getTransferSecondaryHoldNegotiatedTimeout())
                .setTransferSecondaryHoldGuardTimeout(sourceConfig.getTransferSecondaryHoldGuardTimeout())
                .setTweakSpecialOptionsBehavior(sourceConfig.getTweakSpecialOptionsBehavior())
                .setTweakAvoidInitialLocalAddressUpdate(sourceConfig.getTweakAvoidInitialLocalAddressUpdate())
                .setTweakAssertedAddress(sourceConfig.getTweakAssertedAddress())
                .setTweakRemoteAssertedAddress(sourceConfig.getTweakRemoteAssertedAddress())
                .setRegistrarOptions(registrarOptions.build())
                .setPolicyOptions(policyOptions)
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        // The result is created from the TELSIP stack, not the TELSIPREG stack. The TELSIPREG
        // stack survives only through the names stored in the registrar options.
        TelephonyViaSipStack result = TelephonyViaSipStack.fromXzwoObject(telsipStack, config);
        builder.telephonyViaSipStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link TelephonyViaSipStack} instance from a Xzwo
     * {@link TelsipStack} without registrar support.
     *
     * @param object  Xzwo stack
     * @param builder builder to add translated object to
     * @return converted object
     */
    private static TelephonyViaSipStack fromXzwo(TelsipStack object, ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        final TelsipOptions sourceConfig = object.getConfig();
        // This has no registrar or policy options. Keep the shared setters in step with the
        // registrar variant above.
        final TelephonyViaSipOptions config = TelephonyViaSipOptions.Builder.newInstance()
                .setDefaults(sourceConfig.getDefaults())
                .setBaseSipUserAgentStackName(sourceConfig.getBaseSipuaStackName())
                .setBaseUpCsConditionName(sourceConfig.getBaseUpCsConditionName())
                .setBaseRoutes(telephonyViaSipRouteListFromXzwo(sourceConfig.getBaseRoutes()))
                .setBaseRouteRequired(sourceConfig.getBaseRouteRequired())
                .setBaseRouteIncoming(sourceConfig.getBaseRouteIncoming())
                .setBaseRouteOutgoingIgnoreMatch(sourceConfig.getBaseRouteOutgoingIgnoreMatch())
                .setBasePathReplacementIdentFlags(sourceConfig.getBasePathReplacementIdentFlags())
                .setFilterLocalSipDomain(sourceConfig.getFilterLocalSipDomain())
                .setMap(TelephonyViaSipMap.fromXzwo(sourceConfig.getMap()))
                .setRedirectEnabled(sourceConfig.getRedirectEnabled())
                .setRedirectMaxRedirections(sourceConfig.getRedirectMaxRedirections())
                .setReferHandleWithReplaces(sourceConfig.getReferHandleWithReplaces())
                .setReferHandleWithoutReplaces(sourceConfig.getReferHandleWithoutReplaces())
                .setReferFallback(sourceConfig.getReferFallback())
                .setTransferSecondaryHold(sourceConfig.getTransferSecondaryHold())
                .setTransferSecondaryHoldNegotiatedTimeout(sourceConfig.getTransferSecondaryHoldNegotiatedTimeout())
                .setTransferSecondaryHoldGuardTimeout(sourceConfig.getTransferSecondaryHoldGuardTimeout())
                .setTweakSpecialOptionsBehavior(sourceConfig.getTweakSpecialOptionsBehavior())
                .setTweakAvoidInitialLocalAddressUpdate(sourceConfig.getTweakAvoidInitialLocalAddressUpdate())
                .setTweakAssertedAddress(sourceConfig.getTweakAssertedAddress())
                .setTweakRemoteAssertedAddress(sourceConfig.getTweakRemoteAssertedAddress())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        TelephonyViaSipStack result = TelephonyViaSipStack.fromXzwoObject(object, config);
        builder.telephonyViaSipStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link TelephonyViaUcmaStack} instance from a Xzwo
     * {@link TelucmaStack}.
     *
     * @param object  object to get the data from
     * @param builder builder to add translated object to
     * @return converted object
     */
    private static TelephonyViaUcmaStack fromXzwo(TelucmaStack object, ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        Arguments.checkNotNull(builder, "builder");
        final TelucmaOptions sourceConfig = object.getConfig();

        Store unknownOptions = sourceConfig.getUnknownOptions();
        // Be sure to provide any unknown server configuration options at the right place
        Store serverConfigurationUnknownOptions = TelephonyViaUcmaServerConfiguration.fromXzwoUnknownOptions(sourceConfig.getServerConfiguration());
        // Server-configuration options that the translation does not recognise are placed under
        // the SERVER_CONFIGURATION address inside the stack's own unknown options. This keeps them
        // inside the translated options instead of dropping them. When there are none, the stack's
        // unknown options are passed on unchanged and no new Store is built.
        if (!serverConfigurationUnknownOptions.isEmpty()) {
            // A new builder is derived from the existing store, so options already present at
            // other addresses are carried over. Only the server-configuration entry is set on top
            // of them.
            Store.Builder unknownOptionsBuilder = unknownOptions.newBuilder();
            unknownOptionsBuilder.setStore(TelephonyViaUcmaOptions.Stores.SERVER_CONFIGURATION.getAddress(), serverConfigurationUnknownOptions);
            unknownOptions = unknownOptionsBuilder.build();
        }
        // The unknown options passed here are the merged store from above, not the raw source
        // store.
        final TelephonyViaUcmaOptions config = TelephonyViaUcmaOptions.Builder.newInstance()
                .setInterprocessCommunicationClientName(sourceConfig.getIpcClientName())
                .setMediaNegotiationViaSdpStackName(sourceConfig.getMnsStackName())
                .setWaitTimeoutMin(sourceConfig.getWaitTimeoutMin())
                .setWaitTimeoutMax(sourceConfig.getWaitTimeoutMax())
                .setServerConfiguration(TelephonyViaUcmaServerConfiguration.fromXzwo(sourceConfig.getServerConfiguration()))
                .setUnknownOptions(unknownOptions)
                .build();
        TelephonyViaUcmaStack result = TelephonyViaUcmaStack.fromXzwoObject(object, config);
        builder.telephonyViaUcmaStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link TelephonyViaWebrtcStack} instance from a Xzwo
     * {@link TelwebrtcStack}.
     *
     * @param object  object to get the data from
     * @param builder builder to add translated object to
     * @return converted object
     */
    private static TelephonyViaWebrtcStack fromXzwo(TelwebrtcStack object, ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        // The options are converted first, because fromXzwoObject needs them to build the stack.
        final TelephonyViaWebrtcOptions config = TelephonyViaWebrtcOptions.fromXzwo(object.getConfig());
        final TelephonyViaWebrtcStack result = TelephonyViaWebrtcStack.fromXzwoObject(object, config);
        builder.telephonyViaWebrtcStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link WebrtcServerStack} instance from a Xzwo
     * {@link WebrtcStack} instance.
     *
     * @param object  object to get the data from
     * @param builder builder to add translated object to
     * @return converted object
     */
    private static WebrtcServerStack fromXzwo(WebrtcStack object, ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        // The options are converted first, because fromXzwoObject needs them to build the stack.
        final WebrtcServerOptions config = WebrtcServerOptions.fromXzwo(object.getConfig());
        final WebrtcServerStack result = WebrtcServerStack.fromXzwoObject(object, config);
        builder.webrtcServerStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link WebsocketStack} instance from a Xzwo {@link de.galberex.xzwo.websocket.WebsocketStack} instance.
     *
     * @param object  object to get the data from
     * @param builder builder to add translated object to
     * @return converted object
     */
    private static WebsocketStack fromXzwo(de.galberex.xzwo.websocket.WebsocketStack object, ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");

        // The fully qualified names tell this stack's options apart from the Xzwo WebsocketStack
        // type that has the same simple name.
        final de.galberex.anfe.config.websocket.WebsocketOptions config = de.galberex.anfe.config.websocket.WebsocketOptions.fromXzwo(object.getConfig());
        final WebsocketStack result = WebsocketStack.fromXzwoObject(object, config);
        builder.websocketStacks()
                .add(result);
        return result;
    }

    //--------------------------------------------------------------------------
    //--- USR//
    //--------------------------------------------------------------------------

    /**
     * Creates a new {@link AzureActiveDirectory} instance from a Xzwo
     * {@link UsraadDirectory} instance.
     *
     * @param object                     object to get the data from
     * @param referencingUsrDirectories  Xzwo USR directories that refer the source object
     * @param builder                    builder to add translated object to
     * @return converted object
     */
    private static AzureActiveDirectory fromXzwo(
            UsraadDirectory object,
            ImmutableList<UsrDirectory> referencingUsrDirectories,
            ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final UsraadOptions sourceConfig = object.getConfig();
        // Detect the referencing USR directory entry
        Optional<CsObjectRecordName> usrDirectoryName = Optional.empty();
        if (!referencingUsrDirectories.isEmpty()) {
            // As with registrars, only the first referencing USR directory is taken and list order
            // decides which one. With an empty list the options receive an empty Optional rather
            // than no value, so AzureActiveDirectoryOptions always gets an explicit argument.
            usrDirectoryName = Optional.of(referencingUsrDirectories.get(0).getName());
        }
        // The referencing directory name is passed with the source options, so the translated
        // directory can be related to the USR directory that refers to it.
        final AzureActiveDirectoryOptions config = AzureActiveDirectoryOptions.fromXzwo(sourceConfig, usrDirectoryName);
        AzureActiveDirectory result = AzureActiveDirectory.fromXzwoObject(object, config);
        builder.azureActiveDirectories()
                .add(result);
        return result;
    }
}

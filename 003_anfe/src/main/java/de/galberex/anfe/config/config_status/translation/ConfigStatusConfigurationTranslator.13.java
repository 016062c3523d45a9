package de.galberex.anfe.config.config_status.translation;

import com.google.common.collect.ImmutableList;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedOptions;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.ms_graph.client.MsGraphClientOptions;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervisionOptions;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.anfe.config.provisioning.ProvisioningServerOptions;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.qos_profile.QosProfileOptions;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervisionOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarAnynodefeMetaData;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameMap;
import de.galberex.xzwo.in.qos.InQosStack;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.msfile.MsfileOptions;
import de.galberex.xzwo.msfile.MsfileProvider;
import de.galberex.xzwo.msgraph.client.MsgraphClient;
import de.galberex.xzwo.numvalrt.Numvalrt;
import de.galberex.xzwo.numvalrt.NumvalrtOptions;
import de.galberex.xzwo.restrt.RestrtOptions;
import de.galberex.xzwo.restrt.route.RestrtRouteSv;
import de.galberex.xzwo.sipauth.SipauthOptions;
import de.galberex.xzwo.sipauth.SipauthStack;
import de.galberex.xzwo.siplb.SiplbOptions;
import de.galberex.xzwo.siplb.SiplbStack;
import de.galberex.xzwo.sipreg.SipregOptions;
import de.galberex.xzwo.sipreg.SipregStack;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.siprt.plain.SiprtPlainRoute;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.telrt.route.TelrtRouteSv;
import de.galberex.xzwo.telteams.stack.TelteamsStack;
import de.galberex.xzwo.telteams.tenant.TelteamsTenant;

/**
 * Turns config status objects of the xzwo model into their anfe counterparts. Each fromXzwo
 * overload builds the anfe options from the source object's config, wraps the object and those
 * options, adds the result to the matching list of the given ConfigStatusObjectTable.Builder and
 * returns it. Every call appends, so translating the same source object twice puts two entries
 * into the table.
 */
public final class ConfigStatusConfigurationTranslator {

    /**
     * Key of the nested metadata store that holds SipRegistrarAnynodefeMetaData. SipRegistrar
     * translation takes it out of the generic metadata and keeps it as a typed value instead.
     */
    private static final StoreAddress ANYNODEFE_META_DATA = StoreAddress.newInstance("anynodefe");

    /**
     * referencingMsProviders lists the providers that point at this file provider. Only the first
     * one's name is carried into the options; with an empty list the name stays empty. Further
     * referencing providers are ignored.
     */
    private static MediaSourcesFileBasedProvider fromXzwo(final MsfileProvider object, final ImmutableList<MsProvider> referencingMsProviders, final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(referencingMsProviders, "referencingMsProviders");
        Arguments.checkNotNull(builder, "builder");
        final MsfileOptions sourceConfig = object.getConfig();
        Optional<CsObjectRecordName> providerObjectName = Optional.empty();
        // Empty list means no provider refers to this object, and the options get Optional.empty()
        // instead of a name.
        if (!referencingMsProviders.isEmpty()) {
            providerObjectName = Optional.of(referencingMsProviders.get(0).getName());
        }
        final MediaSourcesFileBasedOptions config = MediaSourcesFileBasedOptions.fromXzwo(sourceConfig, providerObjectName);
        final MediaSourcesFileBasedProvider result = MediaSourcesFileBasedProvider.fromXzwoObject(object, config);
        builder.mediaSourcesFileBasedProviders().add(result);
        return result;
    }

    /**
     * Options come from the builder's fromXzwo, then get wrapped together with the source object.
     */
    private static MsGraphClient fromXzwo(final MsgraphClient object, final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final MsGraphClientOptions config = MsGraphClientOptions.Builder.fromXzwo(object.getConfig()).build();
        final MsGraphClient result = MsGraphClient.fromXzwoObject(object, config);
        builder.msGraphClients().add(result);
        return result;
    }

    /**
     * Direct one-to-one translation; no references are involved.
     */
    private static MsTeamsConnectivity fromXzwo(final TelteamsStack object, final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final MsTeamsConnectivityOptions config = MsTeamsConnectivityOptions.fromXzwo(object.getConfig());
        final MsTeamsConnectivity result = MsTeamsConnectivity.fromXzwoObject(object, config);
        builder.msTeamsConnectivitys().add(result);
        return result;
    }

    /**
     * Direct one-to-one translation; no references are involved.
     */
    private static MsTeamsTenant fromXzwo(final TelteamsTenant object, final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final MsTeamsTenantOptions config = MsTeamsTenantOptions.fromXzwo(object.getConfig());
        final MsTeamsTenant result = MsTeamsTenant.fromXzwoObject(object, config);
        builder.msTeamsTenants().add(result);
        return result;
    }

    /**
     * Only the first referencing telrt route supervision is recorded. An empty list leaves
     * telrtRouteSvName empty.
     */
    private static NumberValidationRouteSupervision fromXzwo(final Numvalrt object, final ImmutableList<TelrtRouteSv> referencingTelrtRouteSvs, final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(referencingTelrtRouteSvs, "referencingTelrtRouteSvs");
        Arguments.checkNotNull(builder, "builder");
        final NumvalrtOptions sourceConfig = object.getConfig();
        Optional<CsObjectRecordName> telrtRouteSvName = Optional.empty();
        if (!referencingTelrtRouteSvs.isEmpty()) {
            telrtRouteSvName = Optional.of(referencingTelrtRouteSvs.get(0).getName());
        }
        final NumberValidationRouteSupervisionOptions config = NumberValidationRouteSupervisionOptions.fromXzwo(sourceConfig, telrtRouteSvName);
        final NumberValidationRouteSupervision result = NumberValidationRouteSupervision.fromXzwoObject(object, config);
        builder.numberValidationRouteSupervisions().add(result);
        return result;
    }

    /**
     * The source and target classes are both named OauthClient, so the xzwo type and the anfe
     * options are written fully qualified.
     */
    private static OauthClient fromXzwo(final de.galberex.xzwo.oauth.client.OauthClient object, final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final de.galberex.anfe.config.oauth.client.OauthClientOptions config = de.galberex.anfe.config.oauth.client.OauthClientOptions.Builder.fromXzwo(object.getConfig()).build();
        final OauthClient result = OauthClient.fromXzwoObject(object, config);
        builder.oauthClients().add(result);
        return result;
    }

    /**
     * Sipreg stack references in the server options are rewritten through
     * xzwoSipregStackToSipRegistrarMap. Only stacks already translated by the SipRegistrar
     * overload, and so already in the built map, can be resolved, so registrars have to be
     * translated before this call.
     */
    private static ProvisioningServer fromXzwo(final de.galberex.xzwo.provisioning.server.ProvisioningServer object, final ConfigStatusObjectTable.Builder builder, final CsObjectRecordNameMap xzwoSipregStackToSipRegistrarMap) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final de.galberex.xzwo.provisioning.server.ProvisioningServerOptions sourceConfig = object.getConfig();
        // The map is passed on as given; it is not null-checked here, unlike object and builder.
        final ProvisioningServerOptions config = ProvisioningServerOptions.Builder.fromXzwo(sourceConfig, xzwoSipregStackToSipRegistrarMap).build();
        final ProvisioningServer result = ProvisioningServer.fromXzwoObject(object, config);
        builder.provisioningServers().add(result);
        return result;
    }

    /**
     * Direct one-to-one translation; no references are involved.
     */
    private static QosProfile fromXzwo(final InQosStack object, final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final QosProfileOptions config = QosProfileOptions.fromXzwo(object.getConfig());
        final QosProfile result = QosProfile.fromXzwoObject(object, config);
        builder.qosProfiles().add(result);
        return result;
    }

    /**
     * Same rule as for number validation: the first referencing telrt route supervision's name is
     * used, and none if the list is empty.
     */
    private static RestClientRouteSupervision fromXzwo(final RestrtRouteSv object, final ImmutableList<TelrtRouteSv> referencingTelrtRouteSvs, final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(referencingTelrtRouteSvs, "referencingTelrtRouteSvs");
        Arguments.checkNotNull(builder, "builder");
        final RestrtOptions sourceConfig = object.getConfig();
        Optional<CsObjectRecordName> telrtRouteSvName = Optional.empty();
        if (!referencingTelrtRouteSvs.isEmpty()) {
            telrtRouteSvName = Optional.of(referencingTelrtRouteSvs.get(0).getName());
        }
        final RestClientRouteSupervisionOptions config = RestClientRouteSupervisionOptions.fromXzwo(sourceConfig, telrtRouteSvName);
        final RestClientRouteSupervision result = RestClientRouteSupervision.fromXzwoObject(object, config);
        builder.restClientRouteSupervisions().add(result);
        return result;
    }

    private static SipAuthenticationStack fromXzwo(final SipauthStack object, final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final SipauthOptions sourceConfig = object.getConfig();
        // Field-by-field copy of the sipauth config. The source getter getServerUsrDirectoryName
        // feeds setServerUserDirectoryName.
        final SipAuthenticationOptions config = SipAuthenticationOptions.Builder.newInstance().
                setDefaults(sourceConfig.getDefaults()).
                setSchemes(sourceConfig.getSchemes()).
                setDigestAlgorithms(sourceConfig.getDigestAlgorithms()).
                setDigestQops(sourceConfig.getDigestQops()).
                setDigestLowQualityRandomness(sourceConfig.getDigestLowQualityRandomness()).
                setClientUsrReference(sourceConfig.getClientUsrReference()).
                setServerRealm(sourceConfig.getServerRealm()).
                setServerUserDirectoryName(sourceConfig.getServerUsrDirectoryName()).
                setServerChallengeExpiration(sourceConfig.getServerChallengeExpiration()).
                setServerRechallenge(sourceConfig.getServerRechallenge()).
                setServerAcceptAuthorizationReuse(sourceConfig.getServerAcceptAuthorizationReuse()).
                setUnknownOptions(sourceConfig.getUnknownOptions()).
                setServerDigestAcceptNonceReuse(sourceConfig.getServerDigestAcceptNonceReuse()).
                setServerDigestOmitOpaque(sourceConfig.getServerDigestOmitOpaque()).
                setRfcBaseOptions(sourceConfig.getRfcBaseOptions()).
                build();
        final SipAuthenticationStack result = SipAuthenticationStack.fromXzwoObject(object, config);
        builder.sipAuthenticationStacks().add(result);
        return result;
    }

    /**
     * Only the first referencing siprt route's name goes into the options. With no referencing
     * route the name is empty.
     */
    private static SipLoadBalancingStack fromXzwo(final SiplbStack object, final ImmutableList<SiprtRoute> referencingSiprtRoutes, final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(referencingSiprtRoutes, "referencingSiprtRoutes");
        Arguments.checkNotNull(builder, "builder");
        final SiplbOptions sourceConfig = object.getConfig();
        Optional<CsObjectRecordName> siprtRoutesName = Optional.empty();
        if (!referencingSiprtRoutes.isEmpty()) {
            siprtRoutesName = Optional.of(referencingSiprtRoutes.get(0).getName());
        }
        // The options are copied field by field from the source config, including unknown options,
        // so they are kept through the translation.
        final SipLoadBalancingOptions config = SipLoadBalancingOptions.Builder.newInstance().
                setXzwoSiprtRoutesName(siprtRoutesName).
                setFlags(sourceConfig.getFlags()).
                setRedirectSipStackName(sourceConfig.getRedirectSipstStackName()).
                setRedirectConditionName(sourceConfig.getRedirectCsConditionName()).
                setTargets(sourceConfig.getTargets()).
                setUnknownOptions(sourceConfig.getUnknownOptions()).
                build();
        final SipLoadBalancingStack result = SipLoadBalancingStack.fromXzwoObject(object, config);
        builder.sipLoadBalancingStacks().add(result);
        return result;
    }

    /**
     * Unlike the other overloads, the result here is not built by fromXzwoObject. It gets a fresh
     * UUID name, so the registrar name never equals the sipreg stack name, and the returned name
     * is recorded in xzwoSipregStackToSipRegistrarMap. Other objects that refer to the stack by
     * its old name, such as provisioning servers, are resolved through that map later.
     */
    private static SipRegistrar fromXzwo(final SipregStack object, final ConfigStatusObjectTable.Builder builder, final CsObjectRecordNameMap.Builder xzwoSipregStackToSipRegistrarMap) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        Arguments.checkNotNull(xzwoSipregStackToSipRegistrarMap, "xzwoSipregStackToSipRegistrarMap");
        final SipregOptions sourceConfig = object.getConfig();
        // The original sipreg stack name is stored in the options, so the registrar can still be
        // matched to its source even though the registrar itself gets a new UUID name.
        final SipRegistrarOptions config = SipRegistrarOptions.Builder.newInstance().
                setXzwoSipregStackName(object.getName()).
                setSipStackName(sourceConfig.getSipstStackName()).
                setServerAuthenticationPolicy(sipDialogsServerAuthenticationPolicyFromXzwo(sourceConfig.getServerAuthPolicy())).
                setMinExpires(sourceConfig.getMinExpires()).
                setMaxExpires(sourceConfig.getMaxExpires()).
                setImplicitExpires(sourceConfig.getImplicitExpires()).
                setUserAgentFlags(sourceConfig.getUserAgentFlags()).
                setUserAgent(sourceConfig.getUserAgent()).
                setUnknownOptions(sourceConfig.getUnknownOptions()).
                build();
        // metaData starts as the source store and may be replaced below by a copy without the
        // anynodefe entry. The source object's own store is not changed.
        Store metaData = object.getMetaData();
        // Used when the source has no anynodefe store, so the registrar always carries an
        // anynodefe metadata value.
        SipRegistrarAnynodefeMetaData anynodefeMetaData = SipRegistrarAnynodefeMetaData.getDefaultInstance();
        final Optional<Store> anynodefeMetaDataStore = object.getMetaData().getStore(ANYNODEFE_META_DATA);
        if (anynodefeMetaDataStore.isPresent()) {
            anynodefeMetaData = SipRegistrarAnynodefeMetaData.restore(anynodefeMetaDataStore.get());
            // The entry is removed once it has been restored into the typed value. Otherwise the
            // registrar would carry the same data twice, once in setAnynodefeMetaData and once
            // inside the generic metadata.
            metaData = metaData.newBuilder().delStore(ANYNODEFE_META_DATA).build();
        }
        // A new UUID is generated on each call. Translating the same stack twice gives two
        // registrars with different names, and only the first one is kept in the map below.
        final SipRegistrar result = SipRegistrar.Builder.newInstance(CsObjectRecordName.newUuidInstance()).
                setEnabled(object.isEnabled()).
                setFallback(object.isFallback()).
                setComment(object.getComment().orElse("")).
                setVisible(object.isVisible()).
                setProtected(object.isProtected()).
                setMetaData(metaData).
                setConfig(config).
                setAnynodefeMetaData(anynodefeMetaData).
                build();
        builder.sipRegistrars().add(result);
        // The first translation of a stack name wins. Later duplicates still get added to the
        // builder, but their names are not mapped, so references resolve to the earliest
        // registrar.
        if (!xzwoSipregStackToSipRegistrarMap.containsKey(object.getName())) {
            xzwoSipregStackToSipRegistrarMap.put(object.getName(), result.getName());
        }
        return result;
    }

    /**
     * Only the first referencing siprt route's name is kept. An empty list gives an empty name.
     */
    private static SipRoutesPlainRoute fromXzwo(final SiprtPlainRoute object, final ImmutableList<SiprtRoute> referencingSiprtRoutes, final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(referencingSiprtRoutes, "referencingSiprtRoutes");
        Arguments.checkNotNull(builder, "builder");
        final SiprtPlainOptions sourceConfig = object.getConfig();
        Optional<CsObjectRecordName> siprtRoutesName = Optional.empty();
        if (!referencingSiprtRoutes.isEmpty()) {
            siprtRoutesName = Optional.of(referencingSiprtRoutes.get(0).getName());
        }
        // Client and proxy authentication policies are converted with
        // sipDialogsClientAuthenticationPolicyFromXzwo. All other fields, including unknown
        // options, are copied as they are.
        final SipRoutesPlainOptions config = SipRoutesPlainOptions.Builder.newInstance().
                setXzwoSiprtRoutesName(siprtRoutesName).
                setFlags(sourceConfig.getFlags()).
                setAddress(sourceConfig.getAddress()).
                setAssertedAddress(sourceConfig.getAssertedAddress()).
                setClientAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getClientAuthPolicy())).
                setClientProxyAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getClientProxyAuthPolicy())).
                setInitialRouteSet(sourceConfig.getInitialRouteSet()).
                setSipStackName(sourceConfig.getSipstStackName()).
                setFlowIri(sourceConfig.getFlowIri()).
                setOptionsIri(sourceConfig.getOptionsIri()).
                setOptionsMaxForwards(sourceConfig.getOptionsMaxForwards()).
                setOptionsInterval(sourceConfig.getOptionsInterval()).
                setOptionsLoadInterval(sourceConfig.getOptionsLoadInterval()).
                setLyncMasterDomainName(sourceConfig.getLyncMasterDomainName()).
                setOptionsErrorFlags(sourceConfig.getOptionsErrorFlags()).
                setTimeoutErrorFlags(sourceConfig.getTimeoutErrorFlags()).
                setTransportErrorFlags(sourceConfig.getTransportErrorFlags()).
                setStatusCodeErrorFlags(sourceConfig.getStatusCodeErrorFlags()).
                setRetryTimeout(sourceConfig.getRetryTimeout()).
                setRetryAfterMin(sourceConfig.getRetryAfterMin()).
                setRetryAfterMax(sourceConfig.getRetryAfterMax()).
                setUnknownOptions(sourceConfig.getUnknownOptions()).
                build();
        final SipRoutesPlainRoute result = SipRoutesPlainRoute.fromXzwoObject(object, config);
        builder.sipRoutesPlainRoutes().add(result);
        return result;
    }

    /**
     * Direct one-to-one translation; no references are involved.
     */
    private static SipStack fromXzwo(final SipstStack object, final ConfigStatusObjectTable.Builder builder) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final SipOptions config = SipOptions.fromXzwo(object.getConfig());
        final SipStack result = SipStack.fromXzwoObject(object, config);
        builder.sipStacks().add(result);
        return result;
    }

}

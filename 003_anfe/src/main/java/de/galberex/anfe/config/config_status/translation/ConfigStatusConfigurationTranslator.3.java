package de.galberex.anfe.config.config_status.translation;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectoryOptions;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectoryOptions;
import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.capi_client.CapiClientOptions;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.ConfigStatusWrapped;
import de.galberex.anfe.config.config_status.ConfigStatusWrappedOptions;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.anfe.config.load_balancer.LoadBalancerOptions;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.anfe.config.rate_limiter.RateLimiterOptions;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerTargetTemplateOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionProxyTemplateOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionRegistrationTemplateOptions;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller.XcapiControllerOptions;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomainOptions;
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.xzwo.an_siplb.AnSiplbOptions;
import de.galberex.xzwo.an_siplb.AnSiplbStack;
import de.galberex.xzwo.an_siprt.AnSiprtOptions;
import de.galberex.xzwo.an_siprt.route.AnSiprtRoute;
import de.galberex.xzwo.capic.CapicOptions;
import de.galberex.xzwo.capic.CapicStack;
import de.galberex.xzwo.capis.CapisOptions;
import de.galberex.xzwo.capis.CapisStack;
import de.galberex.xzwo.capis.domain.CapisDomain;
import de.galberex.xzwo.capis.domain.CapisDomainOptions;
import de.galberex.xzwo.cs.CsStub;
import de.galberex.xzwo.cs.CsUnknownObject;
import de.galberex.xzwo.cs.CsWrapped;
import de.galberex.xzwo.cs.CsWrappedOptions;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.scheduler.CsScheduler;
import de.galberex.xzwo.cs.scheduler.CsSchedulerOptions;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;
import de.galberex.xzwo.srvlb.SrvlbOptions;
import de.galberex.xzwo.srvlb.SrvlbStack;
import de.galberex.xzwo.usraad.UsraadDirectory;
import de.galberex.xzwo.usraad.UsraadOptions;
import de.galberex.xzwo.usragg.UsraggDirectory;
import de.galberex.xzwo.usragg.UsraggOptions;

/**
 * Each converter has the same shape. It checks its arguments, maps the source options field by
 * field onto the native builder, and lets the source object build the native object. Only then
 * does it write that object into the table. Because the table is touched last, a failure while
 * building leaves the builder as it was.
 */
public final class ConfigStatusConfigurationTranslator {
    // Each converter turns a configuration object into its native counterpart,
    // stores the result in the object table builder, and returns it.
    private static UsraggDirectory toXzwo(final AggregateDirectory object,
                                          final CsObjectTable.Builder builder,
                                          final AnynodeCsConfigurationGenerationOptions options) {
        // The object and the builder are checked before any getter runs, so a null fails here with
        // its argument name. The generation options are not checked and are handed on as received.
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final AggregateDirectoryOptions sourceConfig = object.getConfig();
        final UsraggOptions config = UsraggOptions.Builder.newInstance()
                .setBackends(sourceConfig.getBackends())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final UsraggDirectory result = object.toXzwoObject(config, options);
        // The call is replace, so translating the same object twice leaves one entry in the table,
        // holding the latest result.
        builder.usraggDirectories().replace(result);
        return result;
    }

    private static UsraadDirectory toXzwo(final AzureActiveDirectory object,
                                          final CsObjectTable.Builder builder,
                                          final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final AzureActiveDirectoryOptions sourceConfig = object.getConfig();
        // This options type converts itself, so the field mapping lives with the source options
        // and not in this class.
        final UsraadOptions config = sourceConfig.toXzwo();
        final UsraadDirectory result = object.toXzwoObject(config, options);
        builder.usraadDirectories().replace(result);
        return result;
    }

    private static AnSiplbStack toXzwo(final LoadBalancer object,
                                       final CsObjectTable.Builder builder,
                                       final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final LoadBalancerOptions sourceConfig = object.getConfig();
        // The SIP load balancing stack name is the only field carried besides unknown options.
        final AnSiplbOptions config = AnSiplbOptions.Builder.newInstance()
                .setSiplbStackName(sourceConfig.getSipLoadBalancingStackName())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final AnSiplbStack result = object.toXzwoObject(config, options);
        builder.anSiplbStacks().replace(result);
        return result;
    }

    private static AnSiprtRoute toXzwo(final StandardTransportConnection object,
                                       final CsObjectTable.Builder builder,
                                       final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final StandardTransportConnectionOptions sourceConfig = object.getConfig();
        // The proxy template carries no flags value. The SRV target template below does set flags,
        // so the two templates are not field-for-field identical even though both become
        // SiprtPlainOptions.
        final StandardTransportConnectionProxyTemplateOptions sourceProxyTemplateOptions = sourceConfig.getProxyTemplateOptions();
        final SiprtPlainOptions proxyTemplateOptions = SiprtPlainOptions.Builder.newInstance()
                .setOptionsInterval(sourceProxyTemplateOptions.getOptionsInterval())
                .setOptionsLoadInterval(sourceProxyTemplateOptions.getOptionsLoadInterval())
                .setOptionsErrorFlags(sourceProxyTemplateOptions.getOptionsErrorFlags())
                .setTimeoutErrorFlags(sourceProxyTemplateOptions.getTimeoutErrorFlags())
                .setTransportErrorFlags(sourceProxyTemplateOptions.getTransportErrorFlags())
                .setStatusCodeErrorFlags(sourceProxyTemplateOptions.getStatusCodeErrorFlags())
                .setRetryTimeout(sourceProxyTemplateOptions.getRetryTimeout())
                .setRetryAfterMin(sourceProxyTemplateOptions.getRetryAfterMin())
                .setRetryAfterMax(sourceProxyTemplateOptions.getRetryAfterMax())
                .build();
        final StandardTransportConnectionRegistrationTemplateOptions sourceRegistrationTemplateOptions = sourceConfig.getRegistrationTemplateOptions();
        // Registration template values are copied one to one. The source getter is spelled
        // getQValue, while the target setter is setQvalue.
        final SipuaRegistrationOptions registrationTemplateOptions = SipuaRegistrationOptions.Builder.newInstance()
                .setFlags(sourceRegistrationTemplateOptions.getFlags())
                .setResponsibleAddress(sourceRegistrationTemplateOptions.getResponsibleAddress())
                .setBindingAddress(sourceRegistrationTemplateOptions.getBindingAddress())
                .setRfc6140(sourceRegistrationTemplateOptions.getRfc6140())
                .setQvalue(sourceRegistrationTemplateOptions.getQValue())
                .setMinExpires(sourceRegistrationTemplateOptions.getMinExpires())
                .setMaxExpires(sourceRegistrationTemplateOptions.getMaxExpires())
                .setRetryAfterEnabled(sourceRegistrationTemplateOptions.getRetryAfterEnabled())
                .setMinRetryAfter(sourceRegistrationTemplateOptions.getMinRetryAfter())
                .setMaxRetryAfter(sourceRegistrationTemplateOptions.getMaxRetryAfter())
                .setMaxRetryTimeout(sourceRegistrationTemplateOptions.getMaxRetryTimeout())
                .build();
        // The route options nest two templates built above. Both must be complete before this
        // builder runs, which is why they are built first.
        final AnSiprtOptions config = AnSiprtOptions.Builder.newInstance()
                .setCsConditionName(sourceConfig.getConditionName())
                .setTelsipStackName(sourceConfig.getTelephonyViaSipStackName())
                .setAuthPolicy(sipDialogsClientAuthenticationPolicyToXzwo(sourceConfig.getAuthenticationPolicy()))
                .setAssertedAddress(sourceConfig.getAssertedAddress())
                .setProxy(sourceConfig.isProxy())
                .setProxyIri(sourceConfig.getProxyIri())
                .setProxyFlow(sourceConfig.isProxyFlow())
                .setProxyOmitInitialRouteSet(sourceConfig.isProxyOmitInitialRouteSet())
                .setProxyOptions(sourceConfig.isProxyOptions())
                .setProxyOptionsFlowAddress(sourceConfig.isProxyOptionsFlowAddress())
                .setProxyOptionsNextHop(sourceConfig.isProxyOptionsNextHop())
                .setProxyTemplateOptions(proxyTemplateOptions)
                .setRegistration(sourceConfig.isRegistration())
                .setRegistrationDomainIri(sourceConfig.getRegistrationDomainIri())
                .setRegistrationAorIri(sourceConfig.getRegistrationAorIri())
                .setRegistrationTemplateOptions(registrationTemplateOptions)
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final AnSiprtRoute result = object.toXzwoObject(config, options);
        builder.anSiprtRoutes().replace(result);
        return result;
    }

    private static SrvlbStack toXzwo(final SrvLoadBalancer object,
                                     final CsObjectTable.Builder builder,
                                     final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final SrvLoadBalancerOptions sourceConfig = object.getConfig();
        final Defaultable<SrvLoadBalancerTargetTemplateOptions> sourceTargetTemplateOptions = sourceConfig.getTargetTemplateOptions();
        // This starts as the default so that the result needs no null checks when the source
        // template is absent.
        Defaultable<SiprtPlainOptions> targetTemplateOptions = Defaultable.getDefault();
        // Only an explicitly set target template is translated. A default one stays default, so
        // the native stack falls back to its own template rather than to one built from empty
        // values. get() is called only inside this branch, where a value is known to be present.
        if (!sourceTargetTemplateOptions.isDefault()) {
            targetTemplateOptions = Defaultable.of(SiprtPlainOptions.Builder.newInstance()
                    .setFlags(sourceTargetTemplateOptions.get().getFlags())
                    .setOptionsInterval(sourceTargetTemplateOptions.get().getOptionsInterval())
                    .setOptionsLoadInterval(sourceTargetTemplateOptions.get().getOptionsLoadInterval())
                    .setOptionsErrorFlags(sourceTargetTemplateOptions.get().getOptionsErrorFlags())
                    .setTimeoutErrorFlags(sourceTargetTemplateOptions.get().getTimeoutErrorFlags())
                    .setTransportErrorFlags(sourceTargetTemplateOptions.get().getTransportErrorFlags())
                    .setStatusCodeErrorFlags(sourceTargetTemplateOptions.get().getStatusCodeErrorFlags())
                    .setRetryTimeout(sourceTargetTemplateOptions.get().getRetryTimeout())
                    .setRetryAfterMin(sourceTargetTemplateOptions.get().getRetryAfterMin())
                    .setRetryAfterMax(sourceTargetTemplateOptions.get().getRetryAfterMax())
                    .build());
        }
        // The SIP transport name is stored as the SIPST stack name. The target template may be
        // default, as decided above.
        final SrvlbOptions config = SrvlbOptions.Builder.newInstance()
                .setSipstStackName(sourceConfig.getSipTransportName())
                .setTargetIdn(sourceConfig.getTargetIdn())
                .setTargetTransport(sourceConfig.getTargetTransport())
                .setTargetTemplateOptions(targetTemplateOptions)
                .setRebuildInterval(sourceConfig.getRebuildInterval())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final SrvlbStack result = object.toXzwoObject(config, options);
        builder.srvlbStacks().replace(result);
        return result;
    }

    private static CapicStack toXzwo(final CapiClient object,
                                     final CsObjectTable.Builder builder,
                                     final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final CapiClientOptions sourceConfig = object.getConfig();
        // The device name and controller index are copied unchanged. No range check is done here.
        final CapicOptions config = CapicOptions.Builder.newInstance()
                .setDeviceName(sourceConfig.getDeviceName())
                .setControllerIndex(sourceConfig.getControllerIndex())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final CapicStack result = object.toXzwoObject(config, options);
        builder.capicStacks().replace(result);
        return result;
    }

    private static CapisDomain toXzwo(final XcapiControllerDomain object,
                                      final CsObjectTable.Builder builder,
                                      final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final XcapiControllerDomainOptions sourceConfig = object.getConfig();
        // The domain names its controllers only by name. These names become CAPIS stack names, so
        // they are meant to match the stacks produced by the controller converter.
        final CapisDomainOptions config = CapisDomainOptions.Builder.newInstance()
                .setCapisStackNames(sourceConfig.getXcapiControllerNames())
                .setIpcServerName(sourceConfig.getInterprocessCommunicationServerName())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final CapisDomain result = object.toXzwoObject(config, options);
        builder.capisDomains().replace(result);
        return result;
    }

    private static CapisStack toXzwo(final XcapiController object,
                                     final CsObjectTable.Builder builder,
                                     final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final XcapiControllerOptions sourceConfig = object.getConfig();
        // Channels, codec and CIP value are copied unchanged, and no values are checked at this
        // point.
        final CapisOptions config = CapisOptions.Builder.newInstance()
                .setChannels(sourceConfig.getChannels())
                .setCodec(sourceConfig.getCodec())
                .setCipValue(sourceConfig.getCipValue())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final CapisStack result = object.toXzwoObject(config, options);
        builder.capisStacks().replace(result);
        return result;
    }

    private static CsScheduler toXzwo(final RateLimiter object,
                                      final CsObjectTable.Builder builder,
                                      final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final RateLimiterOptions sourceConfig = object.getConfig();
        // The scheduler options come from the rate limiter options' own conversion, just as the
        // directory options do above.
        final CsSchedulerOptions config = sourceConfig.toXzwo();
        final CsScheduler result = object.toXzwoObject(config, options);
        builder.csSchedulers().replace(result);
        return result;
    }

    private static CsStub toXzwo(final ConfigStatusStub object,
                                 final CsObjectTable.Builder builder,
                                 final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        // Stubs have no native options type, so the source config is passed through unchanged.
        // There is no builder step that could drop or rename a field.
        final CsStub result = object.toXzwoObject(object.getConfig(), options);
        builder.csStubs().replace(result);
        return result;
    }

    private static CsUnknownObject toXzwo(final ConfigStatusUnknownObject object,
                                          final CsObjectTable.Builder builder,
                                          final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        // As with stubs, the config is passed through untouched. Only the sort decides where the
        // result is stored.
        final CsUnknownObject result = object.toXzwoObject(object.getConfig(), options);
        // Unknown objects go into a table chosen by their sort, not one shared table. Objects of
        // different sorts therefore never replace one another, even if their identities match.
        builder.unknownObjects(object.getSort()).replace(result);
        return result;
    }

    private static CsWrapped toXzwo(final ConfigStatusWrapped object,
                                    final CsObjectTable.Builder builder,
                                    final AnynodeCsConfigurationGenerationOptions options) {
        Arguments.checkNotNull(object, "object");
        Arguments.checkNotNull(builder, "builder");
        final ConfigStatusWrappedOptions sourceConfig = object.getConfig();
        // Sort, mode and the inner config are copied as given, so the wrapped object keeps the
        // original sort it was created with.
        final CsWrappedOptions config = CsWrappedOptions.Builder.newInstance()
                .setSort(sourceConfig.getSort())
                .setMode(sourceConfig.getMode())
                .setConfig(sourceConfig.getConfig())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final CsWrapped result = object.toXzwoObject(config, options);
        // Wrapped objects share one table regardless of their sort, unlike unknown objects, which
        // are split by sort.
        builder.csWrappeds().replace(result);
        return result;
    }

}

package de.galberex.anfe.config.config_status.translation;

import com.google.common.collect.ImmutableList;
import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.capi_client.CapiClientOptions;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.ConfigStatusWrapped;
import de.galberex.anfe.config.config_status.ConfigStatusWrappedOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervisionOptions;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.anfe.config.load_balancer.LoadBalancerOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptionsOptions;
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
import de.galberex.base.Optional;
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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.scheduler.CsScheduler;
import de.galberex.xzwo.cs.scheduler.CsSchedulerOptions;
import de.galberex.xzwo.media.pump.MediaPumpDomain;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;
import de.galberex.xzwo.srvlb.SrvlbOptions;
import de.galberex.xzwo.srvlb.SrvlbStack;
import de.galberex.xzwo.telrt.route.TelrtRouteSv;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usrrt.UsrrtOptions;
import de.galberex.xzwo.usrrt.route.UsrrtRouteSv;

public final class ConfigStatusConfigurationTranslator {

	/**
	 * For every source SiprtRoute, references to its name in the destination sip route table are
	 * redirected to its backend route, or dropped when it has none. This must run after the
	 * destination objects holding those references exist, or there is nothing to rewrite.
	 */
	private static void relinkSiprtRouteReferencesToTransportConnections(ConfigStatusObjectTable.Builder dstObjects, CsObjectTable srcObjects) {
		for (SiprtRoute object : srcObjects.siprtRoutes()) {
			CsObjectRecordName oldName = object.getName();
			Optional<CsObjectRecordName> newName = object.getConfig().getBackendRouteName();
			if (newName.isPresent()) {
				dstObjects.sipRoutesRoutes().replaceReferences(oldName, newName.get());
			} else {
				dstObjects.sipRoutesRoutes().removeReferences(oldName);
			}
		}
	}

	/**
	 * Media source provider references to each MsProvider are rewritten to its backend provider
	 * name, or removed when no backend is configured.
	 */
	private static void relinkMsProviderReferencesToMediaSources(ConfigStatusObjectTable.Builder dstObjects, CsObjectTable srcObjects) {
		for (MsProvider object : srcObjects.msProviders()) {
			CsObjectRecordName oldName = object.getName();
			Optional<CsObjectRecordName> newName = object.getConfig().getBackendProviderName();
			if (newName.isPresent()) {
				dstObjects.mediaSourcesProviders().replaceReferences(oldName, newName.get());
			} else {
				dstObjects.mediaSourcesProviders().removeReferences(oldName);
			}
		}
	}

	/**
	 * Route supervision references to each TelrtRouteSv are moved to its backend name, or removed
	 * when it has no backend.
	 */
	private static void relinkTelrtRouteSvReferencesToRouteSupervisions(ConfigStatusObjectTable.Builder dstObjects, CsObjectTable srcObjects) {
		for (TelrtRouteSv object : srcObjects.telrtRouteSvs()) {
			CsObjectRecordName oldName = object.getName();
			Optional<CsObjectRecordName> newName = object.getConfig().getBackendName();
			if (newName.isPresent()) {
				dstObjects.routeSupervisions().replaceReferences(oldName, newName.get());
			} else {
				dstObjects.routeSupervisions().removeReferences(oldName);
			}
		}
	}

	/**
	 * Directory references to each UsrDirectory are moved to its backend directory name, or
	 * removed when it has none.
	 */
	private static void relinkUsrDirectoryReferencesToDirectories(ConfigStatusObjectTable.Builder dstObjects, CsObjectTable srcObjects) {
		for (UsrDirectory object : srcObjects.usrDirectories()) {
			CsObjectRecordName oldName = object.getName();
			Optional<CsObjectRecordName> newName = object.getConfig().getBackendDirectoryName();
			if (newName.isPresent()) {
				dstObjects.directories().replaceReferences(oldName, newName.get());
			} else {
				dstObjects.directories().removeReferences(oldName);
			}
		}
	}

	/*
	 * translated objects
	 */

	private static LoadBalancer fromXzwo(AnSiplbStack object, ConfigStatusObjectTable.Builder builder) {
		// Each translator follows the same steps: reject nulls, build the target options from the
		// source config, wrap the source object, and register the result in the builder. It
		// returns the result, which has already been added.
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		AnSiplbOptions sourceConfig = object.getConfig();

		LoadBalancerOptions config = LoadBalancerOptions.Builder.newInstance()
				.setSipLoadBalancingStackName(sourceConfig.getSiplbStackName())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		LoadBalancer result = LoadBalancer.fromXzwoObject(object, config);
		builder.loadBalancers().add(result);

		return result;
	}

	/**
	 * The referencing routes are SiprtRoutes that point at this route. Their name lets the
	 * connection stay linked to them after translation.
	 */
	private static StandardTransportConnection fromXzwo(AnSiprtRoute object, ImmutableList<SiprtRoute> referencingSiprtRoutes, ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(referencingSiprtRoutes, "referencingSiprtRoutes");
		Arguments.checkNotNull(builder, "builder");

		AnSiprtOptions sourceConfig = object.getConfig();

		// Only the first referencing SiprtRoute is recorded, so any further routes that point at
		// this object are not carried over. An empty list leaves the name empty.
		Optional<CsObjectRecordName> siprtRoutesName = Optional.empty();
		if (!referencingSiprtRoutes.isEmpty()) {
			siprtRoutesName = Optional.of(referencingSiprtRoutes.get(0).getName());
		}

		// The defaults are kept when the source has no proxy template. Otherwise each field is
		// copied one by one, so any field added to SiprtPlainOptions is lost until it is mapped
		// here.
		StandardTransportConnectionProxyTemplateOptions proxyTemplateOptions = StandardTransportConnectionProxyTemplateOptions.getDefaultInstance();
		if (sourceConfig.getProxyTemplateOptions().isPresent()) {
			SiprtPlainOptions sourceProxyTemplateOptions = sourceConfig.getProxyTemplateOptions().get();
			proxyTemplateOptions = StandardTransportConnectionProxyTemplateOptions.Builder.newInstance()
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
		}

		// Registration template fields are copied individually, and an absent source template
		// leaves the default instance.
		StandardTransportConnectionRegistrationTemplateOptions registrationTemplateOptions = StandardTransportConnectionRegistrationTemplateOptions.getDefaultInstance();
		if (sourceConfig.getRegistrationTemplateOptions().isPresent()) {
			SipuaRegistrationOptions sourceRegistrationTemplateOptions = sourceConfig.getRegistrationTemplateOptions().get();
			registrationTemplateOptions = StandardTransportConnectionRegistrationTemplateOptions.Builder.newInstance()
					.setFlags(sourceRegistrationTemplateOptions.getFlags())
					.setResponsibleAddress(sourceRegistrationTemplateOptions.getResponsibleAddress())
					.setBindingAddress(sourceRegistrationTemplateOptions.getBindingAddress())
					.setRfc6140(sourceRegistrationTemplateOptions.getRfc6140())
					.setqValue(sourceRegistrationTemplateOptions.getQvalue())
					.setMinExpires(sourceRegistrationTemplateOptions.getMinExpires())
					.setMaxExpires(sourceRegistrationTemplateOptions.getMaxExpires())
					.setRetryAfterEnabled(sourceRegistrationTemplateOptions.getRetryAfterEnabled())
					.setMinRetryAfter(sourceRegistrationTemplateOptions.getMinRetryAfter())
					.setMaxRetryAfter(sourceRegistrationTemplateOptions.getMaxRetryAfter())
					.setMaxRetryTimeout(sourceRegistrationTemplateOptions.getMaxRetryTimeout())
					.build();
		}

		// The authentication policy is the only field here converted through a helper. All other
		// fields are copied as they are, and unknown options are carried along so they are not
		// lost.
		StandardTransportConnectionOptions config = StandardTransportConnectionOptions.Builder.newInstance()
				.setXzwoSiprtRoutesName(siprtRoutesName)
				.setConditionName(sourceConfig.getCsConditionName())
                .setTelephonyViaSipStackName(sourceConfig.getTelsipStackName())
				.setAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getAuthPolicy()))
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

		StandardTransportConnection result = StandardTransportConnection.fromXzwoObject(object, config);
		builder.standardTransportConnections().add(result);

		return result;
	}

	private static SrvLoadBalancer fromXzwo(SrvlbStack object, ImmutableList<SiprtRoute> referencingSiprtRoutes, ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(referencingSiprtRoutes, "referencingSiprtRoutes");
		Arguments.checkNotNull(builder, "builder");

		SrvlbOptions sourceConfig = object.getConfig();

		// As with transport connections, only the first referencing SiprtRoute name is kept, and
		// an empty list yields an empty name.
		Optional<CsObjectRecordName> siprtRoutesName = Optional.empty();
		if (!referencingSiprtRoutes.isEmpty()) {
			siprtRoutesName = Optional.of(referencingSiprtRoutes.get(0).getName());
		}

		// The result stays default whenever the source is default, and is set explicitly only when
		// the source was set. This keeps "not configured" distinct from "configured with default
		// values".
		Defaultable<SrvLoadBalancerTargetTemplateOptions> targetTemplateOptions = Defaultable.getDefault();
		if (!sourceConfig.getTargetTemplateOptions().isDefault()) {
			SiprtPlainOptions sourceTargetTemplateOptions = sourceConfig.getTargetTemplateOptions().get();
			targetTemplateOptions = Defaultable.of(SrvLoadBalancerTargetTemplateOptions.Builder.newInstance()
					.setFlags(sourceTargetTemplateOptions.getFlags())
					.setOptionsInterval(sourceTargetTemplateOptions.getOptionsInterval())
					.setOptionsLoadInterval(sourceTargetTemplateOptions.getOptionsLoadInterval())
					.setOptionsErrorFlags(sourceTargetTemplateOptions.getOptionsErrorFlags())
					.setTimeoutErrorFlags(sourceTargetTemplateOptions.getTimeoutErrorFlags())
					.setTransportErrorFlags(sourceTargetTemplateOptions.getTransportErrorFlags())
					.setStatusCodeErrorFlags(sourceTargetTemplateOptions.getStatusCodeErrorFlags())
					.setRetryTimeout(sourceTargetTemplateOptions.getRetryTimeout())
					.setRetryAfterMin(sourceTargetTemplateOptions.getRetryAfterMin())
					.setRetryAfterMax(sourceTargetTemplateOptions.getRetryAfterMax())
					.build());
		}

		SrvLoadBalancerOptions config = SrvLoadBalancerOptions.Builder.newInstance()
				.setXzwoSiprtRoutesName(siprtRoutesName)
				.setSipTransportName(sourceConfig.getSipstStackName())
				.setTargetIdn(sourceConfig.getTargetIdn())
				.setTargetTransport(sourceConfig.getTargetTransport())
				.setTargetTemplateOptions(targetTemplateOptions)
				.setRebuildInterval(sourceConfig.getRebuildInterval())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		SrvLoadBalancer result = SrvLoadBalancer.fromXzwoObject(object, config);
		builder.srvLoadBalancers().add(result);

		return result;
	}

	private static CapiClient fromXzwo(CapicStack object, ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		CapicOptions sourceConfig = object.getConfig();

		CapiClientOptions config = CapiClientOptions.Builder.newInstance()
				.setDeviceName(sourceConfig.getDeviceName())
				.setControllerIndex(sourceConfig.getControllerIndex())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		CapiClient result = CapiClient.fromXzwoObject(object, config);
		builder.capiClients().add(result);

		return result;
	}

	private static XcapiControllerDomain fromXzwo(CapisDomain object, ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		CapisDomainOptions sourceConfig = object.getConfig();

		XcapiControllerDomainOptions config = XcapiControllerDomainOptions.Builder.newInstance()
				.setXcapiControllerNames(sourceConfig.getCapisStackNames())
				.setInterprocessCommunicationServerName(sourceConfig.getIpcServerName())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		XcapiControllerDomain result = XcapiControllerDomain.fromXzwoObject(object, config);
		builder.xcapiControllerDomains().add(result);

		return result;
	}

	private static XcapiController fromXzwo(CapisStack object, ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		CapisOptions sourceConfig = object.getConfig();

		XcapiControllerOptions config = XcapiControllerOptions.Builder.newInstance()
				.setChannels(sourceConfig.getChannels())
				.setCodec(sourceConfig.getCodec())
				.setCipValue(sourceConfig.getCipValue())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		XcapiController result = XcapiController.fromXzwoObject(object, config);
		builder.xcapiControllers().add(result);

		return result;
	}

	private static RateLimiter fromXzwo(CsScheduler object, ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		CsSchedulerOptions sourceConfig = object.getConfig();

		RateLimiterOptions config = RateLimiterOptions.fromXzwo(sourceConfig);

		RateLimiter result = RateLimiter.fromXzwoObject(object, config);
		builder.rateLimiters().add(result);

		return result;
	}

	private static ConfigStatusStub fromXzwo(CsStub object, ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		// Stubs reuse the source config directly, without mapping it.
		ConfigStatusStub result = ConfigStatusStub.fromXzwoObject(object, object.getConfig());
		builder.configStatusStubs().add(result);

		return result;
	}

	private static ConfigStatusUnknownObject fromXzwo(CsUnknownObject object, ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		ConfigStatusUnknownObject result = ConfigStatusUnknownObject.fromXzwoObject(object, object.getConfig());
		// Unknown objects are grouped by their sort, so each sort goes into its own bucket rather
		// than one shared list.
		builder.configStatusUnknownObjects(object.getSort()).add(result);

		return result;
	}

	private static ConfigStatusWrapped fromXzwo(CsWrapped object, ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		CsWrappedOptions sourceConfig = object.getConfig();

		ConfigStatusWrappedOptions config = ConfigStatusWrappedOptions.Builder.newInstance()
				.setSort(sourceConfig.getSort())
				.setMode(sourceConfig.getMode())
				.setConfig(sourceConfig.getConfig())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		ConfigStatusWrapped result = ConfigStatusWrapped.fromXzwoObject(object, config);
		builder.configStatusWrappeds().add(result);

		return result;
	}

	private static DirectoryRouteSupervision fromXzwo(UsrrtRouteSv object, ImmutableList<TelrtRouteSv> referencingTelrtRouteSvs, ConfigStatusObjectTable.Builder builder) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(referencingTelrtRouteSvs, "referencingTelrtRouteSvs");
		Arguments.checkNotNull(builder, "builder");

		UsrrtOptions sourceConfig = object.getConfig();

		// Only the first referencing TelrtRouteSv name is passed on, and an empty list gives an
		// empty name.
		Optional<CsObjectRecordName> telrtRouteSvName = Optional.empty();
		if (!referencingTelrtRouteSvs.isEmpty()) {
			telrtRouteSvName = Optional.of(referencingTelrtRouteSvs.get(0).getName());
		}

		DirectoryRouteSupervisionOptions config = DirectoryRouteSupervisionOptions.fromXzwo(sourceConfig, telrtRouteSvName);

		DirectoryRouteSupervision result = DirectoryRouteSupervision.fromXzwoObject(object, config);
		builder.directoryRouteSupervisions().add(result);

		return result;
	}

	/**
	 * objectTable is not null-checked here, but the options conversion needs it to resolve names.
	 */
	private static MediaTranscodingOptions fromXzwo(MediaPumpDomain object, ConfigStatusObjectTable.Builder builder, CsObjectTable objectTable) {
		Arguments.checkNotNull(object, "object");
		Arguments.checkNotNull(builder, "builder");

		MediaTranscodingOptionsOptions config = MediaTranscodingOptionsOptions.fromXzwo(object.getConfig(), objectTable);

		MediaTranscodingOptions result = MediaTranscodingOptions.fromXzwoObject(object, config);
		builder.mediaTranscodingOptionss().add(result);

		return result;
	}
}

package de.galberex.anfe.rest.objects.routing_domains;

import com.google.common.collect.ImmutableList;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.routing_domain.RoutingDomain;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRoute;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablish;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAccept;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablishAcceptList;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilter;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteFilterList;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.pb.PbPair;
import de.galberex.pb.PbRevision;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, RoutingDomainsWebService.class);

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, RoutingDomainsWebService.Imp.class);

        private static final Permissions POST_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
                .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                .build();

		private final UserManagement fixUserManagement;
        private final BackendsService fixBackendsService;
		
        
        private final class AddRequestCoroutineV0 extends RestRequestCoroutine {
        	private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
            private PbJsonObject intJsonObject;
            private Backend<?, ?> intBackend;
            private ExclusiveAccessToken intToken;
            private boolean intExclusiveAccessAcquired;
            private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

            public AddRequestCoroutineV0(WebServerConnection connection) {
                super(connection, Imp.this.isTrs, "/api/routingDomains/add", Imp.this.fixUserManagement, POST_PERMISSIONS, 0, 1);
            }

            @Override
            protected boolean checkHalted() {
                return Imp.this.extHalt;
            }

            @Override
            protected void processRequestImpl() throws PbException {
                String trsMethod = "processRequestImpl";
                String trsOperation = "/api/routingDomains/add?version=0";

                // fetch json object
                if (intReceiveJsonObjectCoroutine == null) {
                    intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(Imp.this.isTrs, trsMethod, Imp.this.isTask.asSignalable(), Imp.this.isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
                }

                // The request runs as a coroutine: a false return means the sub-step is not
                // finished yet, and this method is entered again later. Every field below caches
                // progress so that each re-entry resumes where the previous one stopped.
                if (!intReceiveJsonObjectCoroutine.process()) {
                    return;
                }
                // Keep the first received object so that a re-entry after a later suspension does
                // not ask the finished receive coroutine for its result again.
                if (intJsonObject == null) {
                    intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                }

                // The backend is resolved once and kept across re-entries. The entry's reference
                // is released right away, while intBackend stays held until releaseRequestImpl.
                if (intBackend == null) {
                    // fetch backend
                    BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, Imp.this.isTrs, getClass(), trsMethod, "/api/routingDomains/add");
                    try {
                        intBackend = backendEntry.getBackend();
                    } finally {
                        PbRcReferences.cleanupNullable(backendEntry);
                    }
                }
                if (intToken == null) {
                    intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs, fixConnection);
                }

                // fetch exclusive access
                if (!intExclusiveAccessAcquired) {
                    if (intAcquireExclusiveAccessCoroutine == null) {
                        intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(Imp.this.isTrs, trsMethod, Imp.this.isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
                    }
                    if (!intAcquireExclusiveAccessCoroutine.process()) {
                        return;
                    }
                    // The result is fetched for its side effect of completing or failing the
                    // acquisition. The token itself is already held in intToken.
                    intAcquireExclusiveAccessCoroutine.getResult();
                    intAcquireExclusiveAccessCoroutine = null;
                }
                intExclusiveAccessAcquired = true;

                // fetch configuration data
                PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision
                        = intBackend.anynodeConfigWorkingCopyService().getConfig();
                PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                // A missing configuration is a server-side failure, not a client error. The
                // response is completed here and the exception ends the coroutine.
                if (!configData.isPresent()) {
                    String reason = "Could not get anynode configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                // get and validate node1
                PbOptional<String> requestedNode1String = intJsonObject.getString("node1");
                if (!requestedNode1String.isPresent()) {
                    String reason = "Missing parameter: \"node1\"";

                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }
                PbOptional<CsObjectRecordName> requestedNode1Name
                        = CsObjectRecordName.fromString(requestedNode1String);
                if (!requestedNode1Name.isPresent()) {
                    String reason = "Invalid parameter \"node1\": " + requestedNode1String.get();

                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                PbOptional<TelephonyStack> requestedNode1
                        = objects.telephonyStacks().get(requestedNode1Name.get());
                if (!requestedNode1.isPresent()) {
                    String reason = "Could not find Node \"" + requestedNode1String.get() + "\"";

                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get and validate node2
                PbOptional<String> requestedNode2String = intJsonObject.getString("node2");
                if (!requestedNode2String.isPresent()) {
                    String reason = "Missing parameter: \"node2\"";

                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }
                PbOptional<CsObjectRecordName> requestedNode2Name
                        = CsObjectRecordName.fromString(requestedNode2String);
                if (!requestedNode2Name.isPresent()) {
                    String reason = "Invalid parameter \"node2\": " + requestedNode2String.get();

                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                PbOptional<TelephonyStack> requestedNode2
                        = objects.telephonyStacks().get(requestedNode2Name.get());
                if (!requestedNode2.isPresent()) {
                    String reason = "Could not find Node \"" + requestedNode2String.get() + "\"";

                    RestResponseUtils.completeWithBadParameter(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                // get other parameters
                PbOptional<String> requestedComment = intJsonObject.getString("displayName");
                PbOptional<String> requestedPrefixTo1 = intJsonObject.getString("prefixTo1");
                PbOptional<String> requestedPrefixTo2 = intJsonObject.getString("prefixTo2");
                PbOptional<String> routingForwardingProfile = intJsonObject.getString("routingForwardProfile");

                // attempt to find profile by name. If missing, we attempt to find profile by comment
                PbOptional<CsObjectRecordName> requestedRoutingForwardingProfileName = CsObjectRecordName.fromString(routingForwardingProfile);
                PbOptional<ConfigStatusObjectRecord<?, ?>> requestedRoutingForwardProfile = objects.getObject(requestedRoutingForwardingProfileName);

                // we attempt to find profile by comment
                if (routingForwardingProfile.isPresent() && !requestedRoutingForwardingProfileName.isPresent()){

                    for (MediaNegotiationForwarderDomain mediaNegotiationForwarderDomain : objects.mediaNegotiationForwarderDomains()) {
                        if (mediaNegotiationForwarderDomain.getComment().equals(routingForwardingProfile.get())){
                            requestedRoutingForwardProfile = PbOptional.of(mediaNegotiationForwarderDomain);
                            break;
                        }
                    }
                }

                // we only allow profiles of the TelephonyRouterForwarderDomain sort
                if (!requestedRoutingForwardProfile.isPresent() ||
                        !requestedRoutingForwardProfile.get().getSort().equals(TelephonyRouterForwarderDomain.SORT)){
                    //invalidate profile name
                    requestedRoutingForwardingProfileName = PbOptional.empty();
                }

                String comment;
                // A missing or empty displayName falls back to a generated comment. For example,
                // stacks commented "PBX" and "SIP" give "PBX and SIP direct connection".
                if (!requestedComment.isPresent() || requestedComment.get().isEmpty()) {
                    comment = requestedNode1.get().getComment() + " and " + requestedNode2.get().getComment() + " direct connection";
                } else {
                    comment = requestedComment.get();
                }

                // A fresh UUID name is used for each add, so repeating the same request creates
                // another routing domain instead of replacing one.
                RoutingDomain.Builder routerBuilder = RoutingDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance());
                routerBuilder.setComment(comment);

                RoutingDomainOptions.Builder routerOptionsBuilder = RoutingDomainOptions.Builder.newInstance();

                // Both stacks are registered as sources of the domain; each route below further
                // narrows to a single source.
                CsObjectRecordNameSet.Builder nameSetBuilder = CsObjectRecordNameSet.Builder.newInstance();
                nameSetBuilder.add(requestedNode1.get().getName());
                nameSetBuilder.add(requestedNode2.get().getName());
                routerOptionsBuilder.setSourceTelephonyStackNames(nameSetBuilder.build());

                RoutingDomainRouteList.Builder routeListBuilder = RoutingDomainRouteList.Builder.newInstance();

                // create first route
                RoutingDomainRoute toNode2Route = createRoute(requestedNode1.get(), requestedNode2.get(), requestedPrefixTo2, requestedRoutingForwardingProfileName);
                routeListBuilder.add(toNode2Route);

                // create second route
                RoutingDomainRoute toNode1Route = createRoute(requestedNode2.get(), requestedNode1.get(), requestedPrefixTo1, requestedRoutingForwardingProfileName);
                routeListBuilder.add(toNode1Route);

                routerOptionsBuilder.setEstablishmentRoutes(routeListBuilder.build());

                routerBuilder.setConfig(routerOptionsBuilder.build());

                RoutingDomain resultingRoutingDomain = routerBuilder.build();

                // upload config
                ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                objectTableBuilder.routingDomains().add(resultingRoutingDomain);

                ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();

                try {
                    // The system identifier and the revision read earlier are passed with the new
                    // configuration. Any PbException is logged and reported as a server error.
                    intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(configData.get().getSystemIdentifier()), newConfig, PbOverwrite.nothing(), PbOptional.of(configDataAndRevision.getValue1()));
                } catch (PbException e) {
                    Imp.this.isTrs.appendExceptionNotable(getClass(), trsMethod, e);

                    String reason = "Error while setting the configuration.";

                    RestResponseUtils.completeWithServerError(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);

                    throw RestRequestCompletedException.newInstance(reason);
                }

                RestResponseUtils.completeWithSuccess(fixConnection, Imp.this.isTrs, getClass(), trsMethod, trsOperation);

                // The result is set only after the success response has been completed.
                setResult();
            }

            @Override
            protected boolean releaseRequestImpl() {
                // This releases the backend reference held since the first re-entry. It also
                // handles null when the request ended before a backend was obtained.
                PbRcReferences.cleanupNullable(intBackend);

                return super.releaseRequestImpl();
            }

            @Override
            protected void cleanupSubCoroutinesOnHalt() {
                // On halt, pending sub-coroutines get one more process call so they can observe
                // the halt and release what they hold.
                if (intReceiveJsonObjectCoroutine != null) {
                    intReceiveJsonObjectCoroutine.process();
                }

                if (intAcquireExclusiveAccessCoroutine != null) {
                    intAcquireExclusiveAccessCoroutine.process();
                }

                super.cleanupSubCoroutinesOnHalt();
            }

            /**
             * Creates a RoutingDomainRoute from source to destination with optional prefix filter and forwarding profile.
             *
             * @param source the source TelephonyStack
             * @param destination the destination TelephonyStack
             * @param prefixFilter the optional prefix filter
             * @param routingForwardProfileName the optional routing forward profile name
             * @return the created RoutingDomainRoute
             */
			private RoutingDomainRoute createRoute(TelephonyStack source, TelephonyStack destination, PbOptional<String> prefixFilter, PbOptional<CsObjectRecordName> routingForwardProfileName) {
                PbArguments.checkNotNull(source, "source");
                PbArguments.checkNotNull(destination, "destination");

                RoutingDomainRoute.Builder routeBuilder = RoutingDomainRoute.Builder.newInstance();

				routeBuilder.setComment("To " + destination.getComment());

                RoutingDomainRouteFilter.Builder filterBuilder = RoutingDomainRouteFilter.Builder.newInstance();
                filterBuilder.setSourceTelephonyStackNames(CsObjectRecordNameSet.copyOf(ImmutableList.of(source.getName())));

				// Without a prefix the filter has no destination match, so every call from source
				// takes this route. A present but empty string still sets a prefix.
				if (prefixFilter.isPresent()) {
                    TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
                    telMatchPlainBuilder.setPrefix(prefixFilter);
					filterBuilder.setDestinationMatch(TelMatch.Builder.newInstance().setPlain(telMatchPlainBuilder.build()).build());
				}

                RoutingDomainRouteFilterList filterList = RoutingDomainRouteFilterList.copyOf(ImmutableList.of(filterBuilder.build()));
                routeBuilder.setFilters(filterList);

                RoutingDomainRouteEstablish.Builder establishBuilder = RoutingDomainRouteEstablish.Builder.newInstance();
				establishBuilder.setType(TelrtRouteEstablishType.ACCEPT);

                RoutingDomainRouteEstablishAcceptList.Builder acceptsBuilder = RoutingDomainRouteEstablishAcceptList.Builder.newInstance();
                RoutingDomainRouteEstablishAccept.Builder acceptBuilder = RoutingDomainRouteEstablishAccept.Builder.newInstance();

					acceptBuilder.setTelephonyStackName(destination.getName());

				// Without a profile name the accept entry carries no forwarder domain.
				if (routingForwardProfileName.isPresent()) {
					acceptBuilder.setForwarderDomainName(routingForwardProfileName.get());
				}
				acceptsBuilder.add(acceptBuilder.build());
				establishBuilder.setAccepts(acceptsBuilder.build());
				routeBuilder.setEstablish(establishBuilder.build());

                return routeBuilder.build();
            }
        }
    }

}

package de.galberex.anfe.rest.objects.routing_domains;

import com.google.common.collect.ImmutableList;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_router.TelephonyRouterOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilter;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteFilterList;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteList;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.match.TelMatchPlain;
import de.galberex.xzwo.telrt.route.TelrtRouteEstablishType;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, RoutingDomainsWebService.class);

        private static final class Imp extends AsyncHaltTaskTemplate.Imp {
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
            /**
             * Adding a routing domain changes the configuration, so read-write configuration
             * access is required.
             */
            private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
                    .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                    .build();

            private final UserManagement fixUserManagement;
            private final BackendsService fixBackendsService;

            /**
             * Handles version 0 of /api/routingDomains/add: it reads the JSON body, takes
             * exclusive access to the working copy, and writes a new telephony router connecting
             * two existing nodes.
             */
            private final class AddRequestCoroutineV0 extends RestRequestCoroutine {
                private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
                private JsonObject intJsonObject;
                private Backend<?, ?> intBackend;
                private ExclusiveAccessToken intToken;
                private boolean intExclusiveAccessAcquired;
                private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

                public AddRequestCoroutineV0(WebServerConnection connection) {
                    // The trailing 0 and 1 are passed through unchanged to RestRequestCoroutine.
                    super(connection, isTrs, "/api/routingDomains/add", fixUserManagement, POST_PERMISSIONS, 0, 1);
                }

                @Override
                protected boolean checkHalted() {
                    return Imp.this.extHalt;
                }

                @Override
                protected void processRequestImpl() throws UnexpectedException {
                    final String trsMethod = "processRequestImpl";
                    final String trsOperation = "/api/routingDomains/add?version=0";

                    // This method is re-entered until the request completes, so every step stores
                    // its result in a field and is skipped once that field is set; returning early
                    // simply waits for the next call.
                    if (intReceiveJsonObjectCoroutine == null) {
                        intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(),
                                fixConnection, Defaultable.getDefault(), intHalt);
                    }
                    // False means the body has not fully arrived yet; the same coroutine is
                    // processed again on the next call.
                    if (!intReceiveJsonObjectCoroutine.process()) {
                        return;
                    }
                    if (intJsonObject == null) {
                        intJsonObject = intReceiveJsonObjectCoroutine.getResult();
                    }

                    if (intBackend == null) {
                        BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, "/api/routingDomains/add");
                        // The backend is kept in a field past this method; the entry itself is
                        // released here, and the backend only in releaseRequestImpl.
                        try {
                            intBackend = backendEntry.getBackend();
                        } finally {
                            References.cleanupNullable(backendEntry);
                        }
                    }
                    if (intToken == null) {
                        intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
                    }
                    // Exclusive access to the working copy is held before reading it, so the read
                    // and the later write are done while this request holds that access.
                    if (!intExclusiveAccessAcquired) {
                        if (intAcquireExclusiveAccessCoroutine == null) {
                            intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(),
                                    fixConnection, intBackend, intToken, intHalt);
                        }
                        if (!intAcquireExclusiveAccessCoroutine.process()) {
                            return;
                        }
                        intAcquireExclusiveAccessCoroutine.getResult();
                        // Dropped once finished so that halt cleanup does not process a coroutine
                        // that has already completed.
                        intAcquireExclusiveAccessCoroutine = null;
                    }
                    intExclusiveAccessAcquired = true;

                    // The revision is kept beside the data so the same revision can be handed to
                    // setConfig.
                    Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
                    Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
                    if (!configData.isPresent()) {
                        String reason = "Could not get anynode configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }

                    // Everything below checks or adds objects in this snapshot; the new router is
                    // added to a copy and never to this table.
                    ConfigStatusObjectTable objects = configData.get().getData().getObjects();

                    Optional<String> requestedNode1String = intJsonObject.getString("node1");
                    if (!requestedNode1String.isPresent()) {
                        String reason = "Missing parameter: \"node1\"";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // A node given as text that is not a valid record name is a bad parameter, not
                    // an unknown node.
                    Optional<CsObjectRecordName> requestedNode1Name = CsObjectRecordName.fromString(requestedNode1String);
                    if (!requestedNode1Name.isPresent()) {
                        String reason = "Invalid parameter \"node1\": " + requestedNode1String.get();
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // Both nodes must already exist as telephony stacks; each missing, malformed
                    // or unknown node ends the request with a bad-parameter response.
                    Optional<TelephonyStack> requestedNode1 = objects.telephonyStacks().get(requestedNode1Name.get());
                    if (!requestedNode1.isPresent()) {
                        String reason = "Could not find Node \"" + requestedNode1String.get() + "\"";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }

                    Optional<String> requestedNode2String = intJsonObject.getString("node2");
                    if (!requestedNode2String.isPresent()) {
                        String reason = "Missing parameter: \"node2\"";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    Optional<CsObjectRecordName> requestedNode2Name = CsObjectRecordName.fromString(requestedNode2String);
                    if (!requestedNode2Name.isPresent()) {
                        String reason = "Invalid parameter \"node2\": " + requestedNode2String.get();
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    Optional<TelephonyStack> requestedNode2 = objects.telephonyStacks().get(requestedNode2Name.get());
                    if (!requestedNode2.isPresent()) {
                        String reason = "Could not find Node \"" + requestedNode2String.get() + "\"";
                        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }

                    // These three are optional; an absent prefix means the matching route has no
                    // destination filter.
                    Optional<String> requestedComment = intJsonObject.getString("displayName");
                    Optional<String> requestedPrefixTo1 = intJsonObject.getString("prefixTo1");
                    Optional<String> requestedPrefixTo2 = intJsonObject.getString("prefixTo2");

                    Optional<String> routingForwardingProfile = intJsonObject.getString("routingForwardProfile");
                    // An absent or non-name profile yields an empty name here, and the lookup then
                    // finds nothing.
                    Optional<CsObjectRecordName> requestedRoutingForwardingProfileName = CsObjectRecordName.fromString(routingForwardingProfile);
                    Optional<ConfigStatusObjectRecord<?, ?>> requestedRoutingForwardProfile = objects.getObject(requestedRoutingForwardingProfileName);

                    // The profile was not given as a record name; look it up by its display name instead.
                    if(routingForwardingProfile.isPresent() && ! requestedRoutingForwardingProfileName.isPresent()) {
                        for (MediaNegotiationForwarderDomain mediaNegotiationForwarderDomain : objects.mediaNegotiationForwarderDomains()) {
                            if (mediaNegotiationForwarderDomain.getComment().equals(routingForwardingProfile.get())) {
                                requestedRoutingForwardProfile = Optional.of(mediaNegotiationForwarderDomain);
                                break;
                            }
                        }
                    }

                    // Unless the profile resolved to a telephony router forwarder domain record,
                    // both routes are built without a forwarder domain, so an unknown or
                    // wrong-kind profile is silently ignored rather than rejected.
                    if(!requestedRoutingForwardProfile.isPresent() || !requestedRoutingForwardProfile.get().getSort().equals(TelephonyRouterForwarderDomain.SORT)) {
                        requestedRoutingForwardingProfileName = Optional.empty();
                    }

                    String comment;
                    // An empty display name counts as absent; the default is built from both node
                    // comments, for example "A and B direct connection".
                    if (requestedComment.isPresent() && !requestedComment.get().isEmpty()) {
                        comment = requestedComment.get();
                    } else {
                        comment = requestedNode1.get().getComment() + " and " + requestedNode2.get().getComment() + " direct connection";
                    }

                    // Each call creates a new router under a fresh UUID name, so repeating a
                    // request adds another routing domain rather than updating one.
                    TelephonyRouterStack.Builder routerBuilder = TelephonyRouterStack.Builder.newInstance(CsObjectRecordName.newUuidInstance());
                    routerBuilder.setComment(comment);

                    TelephonyRouterOptions.Builder routerOptionsBuilder = TelephonyRouterOptions.Builder.newInstance();

                    // Both nodes are sources of the router; if both names refer to the same node
                    // the set holds one name.
                    CsObjectRecordNameSet.Builder nameSetBuilder = CsObjectRecordNameSet.Builder.newInstance();
                    nameSetBuilder.add(requestedNode1.get().getName());
                    nameSetBuilder.add(requestedNode2.get().getName());
                    routerOptionsBuilder.setSourceTelephonyStackNames(nameSetBuilder.build());

                    TelephonyRouterRouteList.Builder routeListBuilder = TelephonyRouterRouteList.Builder.newInstance();

                    // Two one-way routes make the connection symmetric: calls from node1 go to
                    // node2 filtered by prefixTo2, and calls from node2 go to node1 filtered by
                    // prefixTo1.
                    TelephonyRouterRoute toNode2Route = createRoute(requestedNode1.get(), requestedNode2.get(), requestedPrefixTo2, requestedRoutingForwardingProfileName);
                    routeListBuilder.add(toNode2Route);
                    TelephonyRouterRoute toNode1Route = createRoute(requestedNode2.get(), requestedNode1.get(), requestedPrefixTo1, requestedRoutingForwardingProfileName);
                    routeListBuilder.add(toNode1Route);

                    routerOptionsBuilder.setEstablishmentRoutes(routeListBuilder.build());


                    routerBuilder.setConfig(routerOptionsBuilder.build());
                    TelephonyRouterStack resultingRoutingDomain = routerBuilder.build();

                    ConfigStatusObjectTable.Builder objectTableBuilder = objects.newBuilder();
                    // Only the new router is added; existing objects are carried over unchanged.
                    objectTableBuilder.telephonyRouterStacks().add(resultingRoutingDomain);

                    ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();
                    try {
                        // The revision read with the config is passed back, so the write is tied
                        // to the state this request started from; any UnexpectedException here,
                        // including a rejected write, becomes a server error and nothing is
                        // stored.
                        intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(configData.get().getSystemIdentifier()),
                                newConfig, Overwrite.nothing(), Optional.of(configDataAndRevision.getValue1()));
                    } catch (UnexpectedException e) {
                        isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                        String reason = "Error while setting the configuration.";
                        RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
                        throw RestRequestCompletedException.newInstance(reason);
                    }
                    // The response is sent only after the write succeeded.
                    RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

                    setResult();
                }

                @Override
                protected boolean releaseRequestImpl() {
                    // Releases the backend reference taken in processRequestImpl; it may still be
                    // null if the request ended before a backend was obtained.
                    References.cleanupNullable(intBackend);
                    return super.releaseRequestImpl();
                }

                @Override
                protected void cleanupSubCoroutinesOnHalt() {
                    // On halt, a sub-coroutine still in progress is processed once more so it can
                    // see the halt and wind down before this coroutine is released.
                    if (intReceiveJsonObjectCoroutine != null) {
                        intReceiveJsonObjectCoroutine.process();
                    }
                    if (intAcquireExclusiveAccessCoroutine != null) {
                        intAcquireExclusiveAccessCoroutine.process();
                    }
                    super.cleanupSubCoroutinesOnHalt();
                }

                /**
                 * Builds one route that accepts calls coming from source into destination,
                 * optionally restricted by destination number prefix and bound to a forwarder
                 * domain.
                 */
                private TelephonyRouterRoute createRoute(TelephonyStack source, TelephonyStack destination,
                                                         Optional<String> prefixFilter,
                                                         Optional<CsObjectRecordName> routingForwardProfileName) {
                    Arguments.checkNotNull(source, "source");
                    Arguments.checkNotNull(destination, "destination");
                    TelephonyRouterRoute.Builder routeBuilder = TelephonyRouterRoute.Builder.newInstance();
                    // The route comment is derived from the destination, for example "To B".
                    routeBuilder.setComment("To " + destination.getComment());

                    TelephonyRouterRouteFilter.Builder filterBuilder = TelephonyRouterRouteFilter.Builder.newInstance();
                    // The filter matches only calls coming from the source stack, so each route
                    // handles exactly one direction.
                    filterBuilder.setSourceTelephonyStackNames(CsObjectRecordNameSet.copyOf(ImmutableList.of(source.getName())));

                    // Without a prefix the route has no destination match, so every call from the
                    // source is taken.
                    if (prefixFilter.isPresent()) {
                        TelMatchPlain.Builder telMatchPlainBuilder = TelMatchPlain.Builder.newInstance();
                        telMatchPlainBuilder.setPrefix(prefixFilter);
                        filterBuilder.setDestinationMatch(TelMatch.Builder.newInstance().setPlain(telMatchPlainBuilder.build()).build());
                    }

                    TelephonyRouterRouteFilterList filterList = TelephonyRouterRouteFilterList.copyOf(ImmutableList.of(filterBuilder.build()));
                    routeBuilder.setFilters(filterList);

                    TelephonyRouterRouteEstablish.Builder establishBuilder = TelephonyRouterRouteEstablish.Builder.newInstance();
                    // ACCEPT hands matching calls to the destination stack named below.
                    establishBuilder.setType(TelrtRouteEstablishType.ACCEPT);
                    establishBuilder.setAcceptTelephonyStackName(destination.getName());
                    // The forwarder domain is set only when the caller resolved one; otherwise the
                    // route has none.
                    if(routingForwardProfileName.isPresent()) {
                        establishBuilder.setAcceptForwarderDomainName(routingForwardProfileName.get());
                    }

                    routeBuilder.setEstablish(establishBuilder.build());
                    return routeBuilder.build();
                }
            }


        }

    }

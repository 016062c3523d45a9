/*
 * Keeps a web server's connectors, authentication, session manager and session policy in one
 * options object and exposes them through six RPC functions. The options object extOptions is the
 * shared state. The constructor adds a default connector when none is set and pushes the derived
 * web server options. setOptions and the set handlers replace extOptions with a rebuilt copy,
 * apply it to the web server and fire a one-shot options-updated signal. Each handler is an inner
 * class that locks the outer monitor and checks the caller's permissions before it reads or
 * changes anything. Authentication changes are also offered as events to registered queues, and
 * release removes the six functions before dropping the retained services.
 */
package de.galberex.anfe.web_application_server;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.authentication.HttpAuthenticator;
import de.galberex.anfe.authentication.HttpAuthenticatorOptions;
import de.galberex.anfe.authentication.UnauthorizedHttpAccessService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.login_policy.LoginPolicyService;
import de.galberex.anfe.main_page.MainPageConfigService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcExceptionSeverity;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicy;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicyService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcOriginator;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestHandler;
import de.galberex.rpc.server.RpcServer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServer;
import de.galberex.web_server.WebServerConnectorNetworkOptions;
import de.galberex.web_server.WebServerConnectorType;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbIdentifier;

/**
 * All mutable state below is guarded by the inherited isMonitor, which the inner request handlers
 * lock as well, so RPC calls and direct calls on this object run one at a time.
 */
public final class WebApplicationServer extends BaseReferenceCountedObject {
  /**
   * Each sort is handed to a super constructor, SORT for the server itself and the others for the
   * handler classes, so the reference-counting base can tell the objects apart.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
      .newInstance(AnynodefeModule.INSTANCE,
          WebApplicationServer.class);
  public static final ReferenceCountedObjectSort GET_CONNECTORS_REQUEST_HANDLER_SORT = ReferenceCountedObjectSort
      .newInstance(AnynodefeModule.INSTANCE,
          GetConnectorsRequestHandler.class);
  public static final ReferenceCountedObjectSort SET_CONNECTORS_REQUEST_HANDLER_SORT = ReferenceCountedObjectSort
      .newInstance(AnynodefeModule.INSTANCE,
          SetConnectorsRequestHandler.class);
  public static final ReferenceCountedObjectSort GET_AUTHENTICATION_REQUEST_HANDLER_SORT = ReferenceCountedObjectSort
      .newInstance(
          AnynodefeModule.INSTANCE,
          GetAuthenticationRequestHandler.class);
  public static final ReferenceCountedObjectSort SET_AUTHENTICATION_REQUEST_HANDLER_SORT = ReferenceCountedObjectSort
      .newInstance(
          AnynodefeModule.INSTANCE,
          SetAuthenticationRequestHandler.class);
  public static final ReferenceCountedObjectSort GET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT_HANDLER_SORT = ReferenceCountedObjectSort
      .newInstance(
          AnynodefeModule.INSTANCE,
          GetAuthenticationRequestHandler.class);
  public static final ReferenceCountedObjectSort SET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT_HANDLER_SORT = ReferenceCountedObjectSort
      .newInstance(
          AnynodefeModule.INSTANCE,
          SetAuthenticationRequestHandler.class);

  /**
   * The same constants are returned by the handlers' getFunction for registration and passed to
   * removeFunction in onRelease, so registration and removal always name the same function.
   */
  private static final RpcFunction GET_CONNECTORS_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_WEB_SERVER_GET_CONNECTORS");
  private static final RpcFunction SET_CONNECTORS_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_WEB_SERVER_SET_CONNECTORS");
  private static final RpcFunction GET_AUTHENTICATION_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_WEB_SERVER_GET_AUTHENTICATION");
  private static final RpcFunction SET_AUTHENTICATION_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_WEB_SERVER_SET_AUTHENTICATION");
  private static final RpcFunction GET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_GET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT");
  private static final RpcFunction SET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT_FUNCTION =
      RpcFunction.newInstance("ANYNODEFE_SET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT");

  /**
   * Builds the server without a trace anchor factory; completeAnchor can attach one later.
   */
  public static WebApplicationServer newInstance(
      WebApplicationServerOptions options,
      TcpPort portDefault,
      PbDefaultable<String> webAppPath,
      WebServer webServer,
      RpcServer rpcServer,
      UserManagement userManagement,
      PasswordPoliciesService passwordPoliciesService,
      LoginPolicyService loginPolicyService,
      MainPageConfigService mainPageConfig,
      BackendsService backendsService,
      WebServerSessionPolicyService webServerSessionPolicyService) {

    return newInstance(
        options,
        portDefault,
        webAppPath,
        webServer,
        rpcServer,
        userManagement,
        passwordPoliciesService,
        loginPolicyService,
        mainPageConfig,
        backendsService,
        webServerSessionPolicyService,
        PbOptional.empty());
  }

  /**
   * Same as the other overloads, but the trace anchor is completed during construction with the
   * given factory instead of being left for completeAnchor.
   */
  public static WebApplicationServer newInstance(
      WebApplicationServerOptions options,
      TcpPort portDefault,
      PbDefaultable<String> webAppPath,
      WebServer webServer,
      RpcServer rpcServer,
      UserManagement userManagement,
      PasswordPoliciesService passwordPoliciesService,
      LoginPolicyService loginPolicyService,
      MainPageConfigService mainPageConfig,
      BackendsService backendsService,
      WebServerSessionPolicyService webServerSessionPolicyService,
      TraceAnchorFactory anchorFactory) {

    return newInstance(
        options,
        portDefault,
        webAppPath,
        webServer,
        rpcServer,
        userManagement,
        passwordPoliciesService,
        loginPolicyService,
        mainPageConfig,
        backendsService,
        webServerSessionPolicyService,
        PbOptional.of(anchorFactory));
  }

  /**
   * Both other overloads delegate here, and this one only forwards to the private constructor.
   */
  public static WebApplicationServer newInstance(
      WebApplicationServerOptions options,
      TcpPort portDefault,
      PbDefaultable<String> webAppPath,
      WebServer webServer,
      RpcServer rpcServer,
      UserManagement userManagement,
      PasswordPoliciesService passwordPoliciesService,
      LoginPolicyService loginPolicyService,
      MainPageConfigService mainPageConfig,
      BackendsService backendsService,
      WebServerSessionPolicyService webServerSessionPolicyService,
      PbOptional<TraceAnchorFactory> anchorFactory) {

    return new WebApplicationServer(
        options,
        portDefault,
        webAppPath,
        webServer,
        rpcServer,
        userManagement,
        passwordPoliciesService,
        loginPolicyService,
        mainPageConfig,
        backendsService,
        webServerSessionPolicyService,
        anchorFactory);
  }

  /**
   * The parent anchor factory of this stream is passed to the authenticator and the unauthorized
   * access service, and each handler gives its request the child anchor factory, so their traces
   * hang below this stream; it is released last in onRelease.
   */
  private final TraceStream isTrs = Trace.newStream(WebApplicationServer.class);
  /**
   * Every extractWebServerOptions call receives this path, so the web server options are always
   * derived with the same web application path.
   */
  private final PbDefaultable<String> fixWebAppPath;
  private final WebServer fixWebServer;
  private final RpcServer fixRpcServer;
  private final UserManagement fixUserManagement;
  private final WebServerSessionPolicyService fixWebServerSessionPolicyService;
  /**
   * Created and owned by this object; in this class they are only held so that onRelease can
   * release them.
   */
  private final HttpAuthenticator intAuthenticator;
  private final UnauthorizedHttpAccessService intUnauthorizedHttpAccessService;
  /**
   * Never changed in place here: each change builds a new options object through newBuilder and
   * reassigns this field, so a reference returned by getOptions keeps its old content.
   */
  private WebApplicationServerOptions extOptions;
  /**
   * Not final because it is replaced by a fresh signal each time it has been asserted.
   */
  private Signal extOptionsUpdatedSignal = Signal.newInstance();
  /**
   * Used as a mutable set: queues are added and removed under the monitor, iterated when an event
   * is offered and released together in onRelease.
   */
  private final ReferenceCountedObjectSet.Builder<WebApplicationServerAuthenticationUpdatedEventQueue> extAuthenticationUpdatedEventQueues =
      ReferenceCountedObjectSet.Builder.newInstance();

  /**
   * Retains the web server, RPC server, user management and session policy service, and registers
   * the six RPC functions; all are released in onRelease.
   */
  private WebApplicationServer(
      WebApplicationServerOptions options,
      TcpPort portDefault,
      PbDefaultable<String> webAppPath,
      WebServer webServer,
      RpcServer rpcServer,
      UserManagement userManagement,
      PasswordPoliciesService passwordPoliciesService,
      LoginPolicyService loginPolicyService,
      MainPageConfigService mainPageConfigService,
      BackendsService backendsService,
      WebServerSessionPolicyService webServerSessionPolicyService,
      PbOptional<TraceAnchorFactory> anchorFactory) {

    // The base class is set up before the argument checks, so a failed check throws from an
    // already constructed base.
    super(SORT);

    PbArguments.checkNotNull(options, "options");
    PbArguments.checkNotNull(portDefault, "portDefault");
    PbArguments.checkNotNull(webAppPath, "webAppPath");
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");

    // With an empty factory the trace anchor is left open and can be completed later through
    // completeAnchor.
    if (anchorFactory.isPresent()) {
      anchorFactory.get().createAndComplete(isTrs);
    }

    fixWebAppPath = webAppPath;
    // Each retain here is balanced by a cleanup in onRelease.
    fixWebServer = References.retain(webServer);
    fixRpcServer = References.retain(rpcServer);
    fixUserManagement = References.retain(userManagement);
    fixWebServerSessionPolicyService = References.retain(webServerSessionPolicyService);

    extOptions = options;

    // If no connector exists yet, add the default connector (with a fallback port stored, the
    // options give the fallback connector instead).
    if (extOptions.getConnectors().isEmpty() && !extOptions.getFallbackPort().isPresent()) {
      // The default connector accepts connections only on the IPv4 loopback address, uses plain
      // HTTP on portDefault and serves both the GUI and the REST API domains.
      WebServerConnectorNetworkOptions network = WebServerConnectorNetworkOptions.Builder.newInstance()
          .setAddress(InAddress.LOOPBACK_V4)
          .build();
      WebApplicationServerConnector connector = WebApplicationServerConnector.Builder
          .newInstance(
              PbIdentifier.newRandomInstance(),
              WebServerConnectorType.HTTP)
          .setPort(portDefault)
          .setNetwork(network)
          .setRequestDomains(WebApplicationServerRequestDomainFlag.GUI,
              WebApplicationServerRequestDomainFlag.REST_API)
          .build();
      WebApplicationServerConnectorTable.Builder connectorsBuilder =
          WebApplicationServerConnectorTable.Builder.newInstance();
      connectorsBuilder.add(connector);
      // The caller's options object is left as it was; only the rebuilt copy with the
      // one-connector table is stored.
      extOptions = extOptions.newBuilder().setConnectors(connectorsBuilder.build()).build();
    }
    // The web server is configured from the final options, including the default connector, before
    // the authenticator and the RPC functions are set up.
    fixWebServer.setOptions(extOptions.extractWebServerOptions(fixWebAppPath));

    // The authenticator starts from its default options and is bound to the web server and user
    // management retained above.
    intAuthenticator = HttpAuthenticator.newInstance(
        HttpAuthenticatorOptions.getDefaultInstance(),
        fixWebServer,
        fixUserManagement,
        isTrs.parentAnchorFactory());

    intUnauthorizedHttpAccessService = UnauthorizedHttpAccessService.newInstance(
        fixWebServer,
        backendsService,
        isTrs.parentAnchorFactory());

    // All six handlers follow the same create, register, drop-local-reference pattern.
    GetConnectorsRequestHandler getConnectorsRequestHandler = new GetConnectorsRequestHandler();
    // addFunction is expected to keep its own reference; the local one is dropped in every case,
    // so a failed registration leaves no leaked handler.
    try {
      fixRpcServer.addFunction(getConnectorsRequestHandler);
    } finally {
      References.cleanup(getConnectorsRequestHandler);
    }

    SetConnectorsRequestHandler setConnectorsRequestHandler = new SetConnectorsRequestHandler();
    try {
      fixRpcServer.addFunction(setConnectorsRequestHandler);
    } finally {
      References.cleanup(setConnectorsRequestHandler);
    }

    GetAuthenticationRequestHandler getAuthenticationRequestHandler = new GetAuthenticationRequestHandler();
    try {
      fixRpcServer.addFunction(getAuthenticationRequestHandler);
    } finally {
      References.cleanup(getAuthenticationRequestHandler);
    }

    SetAuthenticationRequestHandler setAuthenticationRequestHandler = new SetAuthenticationRequestHandler();
    try {
      fixRpcServer.addFunction(setAuthenticationRequestHandler);
    } finally {
      References.cleanup(setAuthenticationRequestHandler);
    }

    GetGlobalSessionTimeouteRequestHandler getGlobalSessionTimeouteRequestHandler = new GetGlobalSessionTimeouteRequestHandler();
    try {
      fixRpcServer.addFunction(getGlobalSessionTimeouteRequestHandler);
    } finally {
      References.cleanup(getGlobalSessionTimeouteRequestHandler);
    }

    SetGlobalSessionTimeouteRequestHandler setGlobalSessionTimeouteRequestHandler = new SetGlobalSessionTimeouteRequestHandler();
    try {
      fixRpcServer.addFunction(setGlobalSessionTimeouteRequestHandler);
    } finally {
      References.cleanup(setGlobalSessionTimeouteRequestHandler);
    }
  }

  /**
   * Completes the trace anchor for an instance built without a factory; after release,
   * checkReleased rejects the call.
   */
  public void completeAnchor(TraceAnchorFactory anchorFactory) {
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");

    synchronized (isMonitor) {
      checkReleased();

      anchorFactory.createAndComplete(isTrs);
    }
  }

  /**
   * The session policy service is treated as the source of the session policy: extOptions is
   * rebuilt only when the two differ, otherwise the same object is returned unchanged.
   */
  public WebApplicationServerOptions getOptions() {
    synchronized (isMonitor) {
      checkReleased();

      // Take over the session policy from the service, which may have been updated in the meantime.
      if (!extOptions.getSessionPolicy().equals(fixWebServerSessionPolicyService.getOptions())) {
        extOptions =
            extOptions.newBuilder().setSessionPolicy(fixWebServerSessionPolicyService.getOptions()).build();
      }

      return extOptions;
    }
  }

  /**
   * Because no originator is passed, a change made here never produces authentication-updated
   * events.
   */
  public void setOptions(WebApplicationServerOptions options) {
    setOptions(options, PbOptional.empty());
  }

  /**
   * A changed options object is applied in this order: store, fire the signal, push to the web
   * server, offer authentication events, then pass on the session policy.
   */
  public void setOptions(WebApplicationServerOptions options, PbOptional<Originator> originator) {
    PbArguments.checkNotNull(options, "options");

    synchronized (isMonitor) {
      checkReleased();

      // An equal options object is a no-op: no signal, no web server update and no events.
      if (extOptions.equals(options)) {
        return;
      }

      // Captured before extOptions is overwritten so the authentication change can be detected
      // after the swap.
      WebApplicationServerAuthentication previousAuthentication = extOptions.getAuthentication();
      extOptions = options;
      // Observers are notified by asserting the current signal and then replacing it with a fresh
      // one, so every signal fires at most once; signalables added after this point attach to the
      // new signal and wait for the next change.
      extOptionsUpdatedSignal.setAsserted();
      extOptionsUpdatedSignal = Signal.newInstance();

      fixWebServer.setOptions(options.extractWebServerOptions(fixWebAppPath), originator);

      // Authentication-updated events are only offered when an originator is known; a change made
      // through the originator-less overload updates the options silently for the event queues.
      if (!previousAuthentication.equals(options.getAuthentication()) && originator.isPresent()) {
        offerAuthenticationUpdatedEventToQueues(options.getAuthentication(), originator.get());
      }

      // Passing the policy on only when it differs keeps the service from being set again with the
      // value it already reports.
      if (!options.getSessionPolicy().equals(fixWebServerSessionPolicyService.getOptions())) {
        fixWebServerSessionPolicyService.setOptions(options.getSessionPolicy());
      }
    }
  }

  /**
   * The signalable is registered on the current local signal and on the session policy service, so
   * it hears changes from either; because the local signal is replaced after firing, it is
   * notified at most once through this object and must be added again for later changes.
   */
  public void addOptionsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      extOptionsUpdatedSignal.addSignalable(signalable);
      fixWebServerSessionPolicyService.addOptionsUpdatedSignalable(signalable);
    }
  }

  /**
   * Removes from the current local signal only; if the signal it was added to has already fired,
   * that signal has been replaced and the removal targets the new one.
   */
  public void removeOptionsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      extOptionsUpdatedSignal.removeSignalable(signalable);
      fixWebServerSessionPolicyService.removeOptionsUpdatedSignalable(signalable);
    }
  }

  /**
   * Reads extOptions directly and does not take over the session policy from the service the way
   * getOptions does.
   */
  public WebApplicationServerAuthentication getAuthentication() {
    synchronized (isMonitor) {
      checkReleased();

      return extOptions.getAuthentication();
    }
  }

  /**
   * Queues added here receive events from setOptions when an originator is given and from
   * SetAuthenticationRequestHandler.
   */
  public void addAuthenticationUpdatedEventQueue(WebApplicationServerAuthenticationUpdatedEventQueue queue) {
    synchronized (isMonitor) {
      checkReleased();

      extAuthenticationUpdatedEventQueues.add(queue);
    }
  }

  public void removeAuthenticationUpdatedEventQueue(WebApplicationServerAuthenticationUpdatedEventQueue queue) {
    synchronized (isMonitor) {
      checkReleased();

      extAuthenticationUpdatedEventQueues.remove(queue);
    }
  }

  @Override
  protected void onRelease() {
    // Functions are removed from the RPC server before the retained services are released so that
    // no handler runs against released references.
    fixRpcServer.removeFunction(GET_CONNECTORS_FUNCTION);
    fixRpcServer.removeFunction(SET_CONNECTORS_FUNCTION);
    fixRpcServer.removeFunction(GET_AUTHENTICATION_FUNCTION);
    fixRpcServer.removeFunction(SET_AUTHENTICATION_FUNCTION);
    fixRpcServer.removeFunction(GET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT_FUNCTION);
    fixRpcServer.removeFunction(SET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT_FUNCTION);
    // Services are released only after all six functions are gone, and the trace stream last,
    // after every object that was given one of its anchor factories.
    References.cleanup(fixWebServer);
    References.cleanup(fixRpcServer);
    References.cleanup(fixUserManagement);
    References.cleanup(intAuthenticator);
    References.cleanup(intUnauthorizedHttpAccessService);
    References.cleanup(extAuthenticationUpdatedEventQueues);
    References.cleanup(fixWebServerSessionPolicyService);
    References.cleanup(isTrs);
  }

  /**
   * Both callers hold isMonitor, so the queue set cannot change while it is being iterated.
   */
  private void offerAuthenticationUpdatedEventToQueues(
      WebApplicationServerAuthentication authentication,
      Originator originator) {

    // Skipping the empty case avoids creating an event object that nobody would receive.
    if (extAuthenticationUpdatedEventQueues.isEmpty()) {
      return;
    }

    WebApplicationServerAuthenticationUpdatedEvent event =
        WebApplicationServerAuthenticationUpdatedEvent.newInstance(authentication, originator);

    try {
      for (WebApplicationServerAuthenticationUpdatedEventQueue queue : extAuthenticationUpdatedEventQueues) {
        queue.offer(event);
      }
    } finally {
      // Each queue gets the same event; the local reference is released afterwards, whether or not
      // an offer throws.
      References.cleanup(event);
    }
  }

  /**
   * The handlers are inner classes so they can reach the outer fields and lock the outer monitor;
   * their private constructors leave the outer constructor as the only place that creates them.
   */
  public final class GetConnectorsRequestHandler extends RpcRequestHandler {
    private GetConnectorsRequestHandler() {
      super(GET_CONNECTORS_REQUEST_HANDLER_SORT);
    }

    @Override
    public RpcFunction getFunction() {
      return GET_CONNECTORS_FUNCTION;
    }

    @Override
    public void handle(RpcRequest request) {
      PbArguments.checkNotNull(request, "request");

      synchronized (isMonitor) {
        checkReleased();

        // The request is traced below this server and its session is refreshed before the
        // permission check, so the session is kept alive even for a request that is then refused.
        request.completeAnchor(isTrs.childAnchorFactory());
        request.sessionOrCreateSession().refresh();

        // The lookup may find no user; User.getPermissions takes the optional as it is, and the
        // user reference is released in the finally block whether the check passes or not.
        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
          Permissions permissions = User.getPermissions(user);
          // Reading needs user interface access plus read or read/write access to the web server;
          // any other web server privilege is rejected.
          if ((permissions.getUserInterface() != AccessPrivilege.ACCESS)
              || ((permissions.getWebServer() != ReadWriteAccessPrivilege.READ_ACCESS) && (permissions.getWebServer() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
            // setNotable marks the trace entry before the refusal is logged with the user's
            // display name.
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "handle", "User has no permission to get the web server connectors. User: %s",
                User.getDisplayNameTrs(user));
            request.completeWithError(
                AnynodefeNoPermissionRpcException.newInstance("No permission to get the web server connectors."));
            return;
          }
        } finally {
          References.cleanup(user);
        }

        // Stored with the serialization options; SetConnectorsRequestHandler restores the table
        // with the matching serialization restore options, so a table read here can be sent back
        // unchanged.
        PbStore connectors = extOptions.getConnectors().store(PbStoreOptions.SERIALIZATION_INSTANCE);
        request.complete(connectors);
      }
    }
  }

  public final class SetConnectorsRequestHandler extends RpcRequestHandler {
    private SetConnectorsRequestHandler() {
      super(SET_CONNECTORS_REQUEST_HANDLER_SORT);
    }

    @Override
    public RpcFunction getFunction() {
      return SET_CONNECTORS_FUNCTION;
    }

    @Override
    public void handle(RpcRequest request) {
      PbArguments.checkNotNull(request, "request");

      synchronized (isMonitor) {
        checkReleased();

        request.completeAnchor(isTrs.childAnchorFactory());
        request.sessionOrCreateSession().refresh();

        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
          Permissions permissions = User.getPermissions(user);
          // Changing connectors needs read/write access to the web server; read access alone is
          // rejected.
          if ((permissions.getUserInterface() != AccessPrivilege.ACCESS)
              || (permissions.getWebServer() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "handle", "User has no permission to set the web server connectors. User: %s",
                User.getDisplayNameTrs(user));
            request.completeWithError(
                AnynodefeNoPermissionRpcException.newInstance("No permission to set the web server connectors."));
            return;
          }
        } finally {
          References.cleanup(user);
        }

        // The payload is restored with the same serialization options that
        // GetConnectorsRequestHandler uses to store the table.
        WebApplicationServerConnectorTable connectors =
            WebApplicationServerConnectorTable.restore(request.getPayload(), PbRestoreOptions.SERIALIZATION_INSTANCE);
        // Stays false when the new table equals the stored one, because the block below is then
        // skipped.
        boolean connectorInUseUpdated = false;

        // An equal table means no options change, no web server update and no signal.
        if (!extOptions.getConnectors().equals(connectors)) {

          // Is the connector that we just updated exactly the one we are using to serve the result of this RPC request?
          PbOptional<WebApplicationServerConnector> connectorInUse =
              extOptions.getConnectors().get(request.getConnectorName().getIdentifier());
          PbOptional<WebApplicationServerConnector> newConnectorInUse =
              connectors.get(request.getConnectorName().getIdentifier());
          // In case the new connector is absent, the connector was removed, which means: updated too.
          connectorInUseUpdated = !connectorInUse.equals(newConnectorInUse);

          extOptions = extOptions.newBuilder().setConnectors(connectors).build();

          // The originator is released right after the web server has taken the options, whether
          // or not setOptions throws.
          RpcOriginator originator =
              RpcOriginator.newInstance(request.getRemoteAddress(), request.initiatingUser());
          try {
            fixWebServer.setOptions(extOptions.extractWebServerOptions(fixWebAppPath), PbOptional.of(originator));
          } finally {
            References.cleanup(originator);
          }
          // The signal fires only after the web server has taken the new options without throwing.
          extOptionsUpdatedSignal.setAsserted();
          extOptionsUpdatedSignal = Signal.newInstance();
        }

        // The reply always carries connectorInUseUpdated, false also when the table was unchanged.
        PbStore.Builder payload = PbStore.Builder.newInstance(1);
        // The caller learns through this flag whether the connector carrying this very request was
        // changed or removed.
        payload.setValueBool("connectorInUseUpdated", connectorInUseUpdated);
        request.complete(payload.build());
      }
    }
  }

  public final class GetAuthenticationRequestHandler extends RpcRequestHandler {
    private GetAuthenticationRequestHandler() {
      super(GET_AUTHENTICATION_REQUEST_HANDLER_SORT);
    }

    @Override
    public RpcFunction getFunction() {
      return GET_AUTHENTICATION_FUNCTION;
    }

    @Override
    public void handle(RpcRequest request) {
      PbArguments.checkNotNull(request, "request");

      synchronized (isMonitor) {
        checkReleased();

        // Reading the authentication is checked with the same rule as reading the connectors: user
        // interface access plus read or read/write web server access.
        request.completeAnchor(isTrs.childAnchorFactory());
        request.sessionOrCreateSession().refresh();

        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
          Permissions permissions = User.getPermissions(user);
          if ((permissions.getUserInterface() != AccessPrivilege.ACCESS)
              || ((permissions.getWebServer() != ReadWriteAccessPrivilege.READ_ACCESS) && (permissions.getWebServer() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))) {
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "handle",
                "User has no permission to get the authentication enabled/disabled state. User: %s",
                User.getDisplayNameTrs(user));
            request.completeWithError(AnynodefeNoPermissionRpcException
                .newInstance("No permission to get the authentication enabled/disabled state."));
            return;
          }
        } finally {
          References.cleanup(user);
        }

        // Stored without extra options; SetAuthenticationRequestHandler restores the payload with
        // restore and no options, which matches this form.
        PbStore authentication = extOptions.getAuthentication().store();
        request.complete(authentication);
      }
    }
  }

  public final class SetAuthenticationRequestHandler extends RpcRequestHandler {
    private SetAuthenticationRequestHandler() {
      super(SET_AUTHENTICATION_REQUEST_HANDLER_SORT);
    }

    @Override
    public RpcFunction getFunction() {
      return SET_AUTHENTICATION_FUNCTION;
    }

    @Override
    public void handle(RpcRequest request) {
      PbArguments.checkNotNull(request, "request");

      synchronized (isMonitor) {
        checkReleased();

        request.completeAnchor(isTrs.childAnchorFactory());
        request.sessionOrCreateSession().refresh();

        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
          Permissions permissions = User.getPermissions(user);
          // Changing authentication needs the same privileges as changing connectors.
          if ((permissions.getUserInterface() != AccessPrivilege.ACCESS)
              || (permissions.getWebServer() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "handle", "User has no permission to enable/disable authentication. User: %s",
                User.getDisplayNameTrs(user));
            request.completeWithError(
                AnynodefeNoPermissionRpcException.newInstance("No permission to enable/disable authentication."));
            return;
          }
        } finally {
          References.cleanup(user);
        }

        // The restored authentication is only compared and stored; it is not applied until both
        // checks below pass.
        WebApplicationServerAuthentication authentication = WebApplicationServerAuthentication
            .restore(request.getPayload());

        // An unchanged authentication completes without events or signal.
        if (extOptions.getAuthentication().equals(authentication)) {
          request.complete();
          return;
        }

        // Enabling authentication without an enabled user holding user management write access
        // would leave nobody able to log in and manage users, so the request is refused with a
        // warning.
        if (authentication.isEnabled() && !fixUserManagement
            .containsAnEnabledUserWithUserManagementWriteAccess()) {
          isTrs.append(getClass(), "handle",
              "Tried to activate authentication without existence of an enabled user with enough permissions.");
          request.completeWithError(AnynodefeReasonRpcException
              .newInstance(
                  "At least one enabled user with user interface and user management permissions must exist to activate authentication.",
                  AnynodefeReasonRpcExceptionSeverity.WARNING));
          return;
        }

        // The originator records the caller's remote address and user for the event, and is
        // released right after the events are offered.
        RpcOriginator originator = RpcOriginator.newInstance(request.getRemoteAddress(), request.initiatingUser());
        try {
          // Events are offered before extOptions is updated; if offering throws, the stored
          // authentication stays as it was.
          offerAuthenticationUpdatedEventToQueues(authentication, originator);
        } finally {
          References.cleanup(originator);
        }

        // Only after the events have been offered are the stored options replaced and the signal
        // fired, and the request is completed last.
        extOptions = extOptions.newBuilder().setAuthentication(authentication).build();
        extOptionsUpdatedSignal.setAsserted();
        extOptionsUpdatedSignal = Signal.newInstance();

        request.complete();
      }
    }
  }

  public final class GetGlobalSessionTimeouteRequestHandler extends RpcRequestHandler {
    private GetGlobalSessionTimeouteRequestHandler() {
      super(GET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT_HANDLER_SORT);
    }

    @Override
    public RpcFunction getFunction() {
      return GET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT_FUNCTION;
    }

    @Override
    public void handle(RpcRequest request) {
      PbArguments.checkNotNull(request, "request");

      synchronized (isMonitor) {
        checkReleased();

        // The permission check comes first here, before any session refresh.
        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
          Permissions permissions = User.getPermissions(user);
          // Unlike the other handlers, the session timeout needs user management and
          // administration privileges instead of web server ones, and the session is refreshed
          // only after the check passes.
          if ((permissions.getUserInterface() != AccessPrivilege.ACCESS)
              || ((permissions.getUserManagement() != ReadWriteAccessPrivilege.READ_ACCESS)
                  && (permissions.getUserManagement() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS))
              || (permissions.getAdministration() != AccessPrivilege.ACCESS)) {
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "handle", "User has no permission to get the web server session timeout. User: %s",
                User.getDisplayNameTrs(user));
            request.completeWithError(
                AnynodefeNoPermissionRpcException.newInstance("No permission to get the web server session timeout."));
            return;
          }
        } finally {
          References.cleanup(user);
        }

        request.sessionOrCreateSession().refresh();

        // The timeout is read from the web server itself, not from extOptions.
        PbDefaultable<PbIntPositive> timeout = fixWebServer.getGlobalSessionTimeout();
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The reply always holds "default"; "value" is present only for an explicit timeout.
        if (!timeout.isDefault()) {
          // Example: an explicit timeout of 30 gives value 30 and default false; a default timeout
          // gives only default true.
          storeBuilder.setValueInt("value", timeout.get().intValue());
          storeBuilder.setValueBool("default", false);
        } else {
          storeBuilder.setValueBool("default", true);
        }

        request.complete(storeBuilder.build());
      }
    }
  }

  public final class SetGlobalSessionTimeouteRequestHandler extends RpcRequestHandler {
    private SetGlobalSessionTimeouteRequestHandler() {
      super(SET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT_HANDLER_SORT);
    }

    @Override
    public RpcFunction getFunction() {
      return SET_WEB_SERVER_SESSION_GLOBAL_TIMEOUT_FUNCTION;
    }

    @Override
    public void handle(RpcRequest request) {
      PbArguments.checkNotNull(request, "request");

      synchronized (isMonitor) {
        checkReleased();

        PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
        try {
          Permissions permissions = User.getPermissions(user);
          if ((permissions.getUserInterface() != AccessPrivilege.ACCESS)
              || (permissions.getUserManagement() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
              || (permissions.getAdministration() != AccessPrivilege.ACCESS)) {
            isTrs.setNotable();
            isTrs.appendFmt(getClass(), "handle", "User has no permission to set the session timeout. User: %s",
                User.getDisplayNameTrs(user));
            request.completeWithError(
                AnynodefeNoPermissionRpcException.newInstance("No permission to set the session timeout."));
            return;
          }
        } finally {
          References.cleanup(user);
        }

        request.sessionOrCreateSession().refresh();

        // Both values are read up front; timeout is consulted only when default is false.
        PbOptional<PbIntPositive> timeout = PbIntPositive.fromInt(request.getPayload().getValueInt("value"));
        PbOptional<Boolean> isDefault = request.getPayload().getValueBool("default");

        // "default" is mandatory; "value" is needed only when "default" is false.
        if (!isDefault.isPresent()) {
          isTrs.setNotable();
          isTrs.append(getClass(), "handle", "Session timeout parameter not found.");
          request.completeWithBadRequest();
          return;
        }

        // Starts as the default timeout, which is what a request with "default" true stores.
        PbDefaultable<PbIntPositive> newTimeout = PbDefaultable.getDefault();
        // With default set to true, any value in the payload is ignored and newTimeout stays the
        // default.
        if (!isDefault.get()) {
          if (!timeout.isPresent()) {
            isTrs.setNotable();
            isTrs.append(getClass(), "handle", "Session timeout parameter not found.");
            request.completeWithBadRequest();
            return;
          }

          // Clamp the requested timeout to the limits of the session policy.
          int timeoutInt = timeout.get().intValue();
          // An unset maximum or minimum in the session policy falls back to the
          // WebServerSessionPolicy defaults.
          int maxTimeout = fixWebServerSessionPolicyService.getOptions().getGlobalMaximumSessionTimeoutMinutes()
              .orDefault(WebServerSessionPolicy.getGlobalMaximumSessionTimeoutDefault()).intValue();
          int minTimeout = fixWebServerSessionPolicyService.getOptions().getGlobalMinimumSessionTimeoutMinutes()
              .orDefault(WebServerSessionPolicy.getGlobalMinimumSessionTimeoutDefault()).intValue();

          // Example: with a maximum of 480 and a minimum of 5, a request for 1000 stores 480, a
          // request for 2 stores 5 and a request for 60 stores 60; the maximum is tested first, so
          // it wins if the minimum is above it.
          if (timeoutInt > maxTimeout) {
            newTimeout = PbDefaultable.of(PbIntPositive.valueOf(maxTimeout));
          } else if (timeoutInt < minTimeout) {
            newTimeout = PbDefaultable.of(PbIntPositive.valueOf(minTimeout));
          } else {
            newTimeout = PbDefaultable.of(timeout.get());
          }
        }

        // Only the global session timeout of the session manager options is replaced; its other
        // settings are kept.
        WebApplicationServerSessionManagerOptions sessionManager = extOptions.getSessionManager()
            .newBuilder().setGlobalSessionTimeoutMinutes(newTimeout).build();

        // An unchanged session manager completes without a web server update or signal.
        if(extOptions.getSessionManager().equals(sessionManager)) {
          request.complete();
          return;
        }

        // As with the connectors, the new options are stored first and then applied to the web
        // server with an originator for the caller.
        extOptions = extOptions.newBuilder().setSessionManager(sessionManager).build();

        RpcOriginator originator =
            RpcOriginator.newInstance(request.getRemoteAddress(), request.initiatingUser());
        try {
          fixWebServer.setOptions(extOptions.extractWebServerOptions(fixWebAppPath), PbOptional.of(originator));
        } finally {
          References.cleanup(originator);
        }
        // The signal fires only after the web server has accepted the rebuilt options.
        extOptionsUpdatedSignal.setAsserted();
        extOptionsUpdatedSignal = Signal.newInstance();

        // The timeout is also pushed to the web server directly, after the options have been
        // applied.
        fixWebServer.setGlobalSessionTimeout(newTimeout);
        isTrs.append(getClass(), "handle", "Session timeout set.");
        request.complete();
      }
    }
  }

}

/*
 * Runs the web endpoint that signs users in through Azure AD with the OpenID Connect
 * authorization-code flow, and passes directory-object lookups through to a Graph API session. The
 * public class is a facade: each public call takes the monitor, checks for release and delegates
 * to Imp. Imp's task runs runImpl, which registers or removes a GET request queue at /auth/aad as
 * the enabled flag of the options changes, and turns each queued connection into a chain of
 * coroutines: request, then authentication (state check, code redemption, nonce check), then
 * authorization (memberships to roles), then user authentication and a redirect.
 * StateAndNonceHelper keeps state and nonce in the HTTP session between the redirect to the login
 * page and the callback. Until options with the enabled flag are set, no queue is registered and
 * no request reaches the coroutines.
 */
package de.galberex.anfe.user_management.aad;

import com.google.common.collect.Sets;
import com.microsoft.aad.msal4j.AuthorizationCodeParameters;
import com.microsoft.aad.msal4j.AuthorizationRequestUrlParameters;
import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.Prompt;
import com.microsoft.aad.msal4j.PublicClientApplication;
import com.microsoft.aad.msal4j.ResponseMode;
import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.JWTParser;
import com.nimbusds.openid.connect.sdk.AuthenticationErrorResponse;
import com.nimbusds.openid.connect.sdk.AuthenticationResponse;
import com.nimbusds.openid.connect.sdk.AuthenticationResponseParser;
import com.nimbusds.openid.connect.sdk.AuthenticationSuccessResponse;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rest.RestOriginator;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserBlockedException;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserDisabledException;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserPermissionsInsufficientException;
import de.galberex.anfe.user_management.AuthenticationFailedException;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.user_management.RoleId;
import de.galberex.anfe.user_management.RoleIdSet;
import de.galberex.anfe.web_application_server.WebApplication;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.DateTime;
import de.galberex.base.EncodingException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStringToStringListMap;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientDomainProxyOptionsProvider;
import de.galberex.http.url.Url;
import de.galberex.http.url.UrlParameter;
import de.galberex.http.url.UrlParameterList;
import de.galberex.originator.SystemOriginator;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.http.HttpStatusCode;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jakarta.servlet.http.HttpSession;

/**
 * The Azure Directory user authority.
 */
public final class AadAuthorityService extends AsyncHaltTaskTemplate
{
  /**
   * Session attribute to signal that current session will be the initial session after a login to the AnyNodeFE.
   */
  public static final String TREAT_AS_NEW_LOGIN = AadAuthorityService.class.getName() + ".treatAsNewLogin";

  /**
   * The object sort.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AadAuthorityService.class);

  /**
   * {@link AadAuthorityService} instance creation.
   * 
   * @param requestQueueRegistrar the request queue registrar.
   * @param httpClientDomainProxyOptionsProvider HTTP client translator domain proxy option provider.
   * @param aadUsers the AAD users.
   * @param anchorFactory the trace anchor factory.
   * @return the service instance.
   */
  public static AadAuthorityService newInstance(WebServerRequestQueueRegistrar requestQueueRegistrar, HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider, AadUsers aadUsers, TraceAnchorFactory anchorFactory)
  {
    // Imp holds all the state and logic, and the outer service only wraps it. The local reference
    // created here is released in the finally block below.
    AadAuthorityService.Imp imp = new Imp(requestQueueRegistrar, httpClientDomainProxyOptionsProvider, aadUsers, anchorFactory);
    
    // The finally runs whether or not the constructor throws, so the reference held by this method
    // is released on both paths.
    try
    {
      return new AadAuthorityService(imp);
    }
    finally
    {
      /*
        Release the local reference of the imp.
       */
      References.cleanup(imp);
    }
  }

  /**
   * @see AsyncHaltTaskTemplate
   * 
   * @param imp the implementation instance.
   */
  private AadAuthorityService(AadAuthorityService.Imp imp)
  {
    // The base template keeps the Imp under SORT; imp() later casts it back to retrieve it.
    super(SORT, imp);
  }

  /**
   * Returns the service options.
   * 
   * @return the service options.
   */
  public AadAuthorityServiceOptions getOptions()
  {
    AadAuthorityServiceOptions options;

    // The public methods share one pattern: take isMonitor, fail through checkReleased if the
    // service was released, then delegate to the matching Imp method.
    synchronized(isMonitor)
    {
      checkReleased();
      options = imp().getOptions();
    }
    return options;
  }

  /**
   * Set service options.
   * 
   * @param options the service options.
   * @return {@code true} if set, otherwise {@code false}.
   */
  public boolean setOptions(AadAuthorityServiceOptions options)
  {
    boolean setOptions;
    
    synchronized(isMonitor)
    {
      checkReleased();
      // Returns true only when the given instance differs by reference from the current external
      // options; Imp.setOptions explains how the update is applied.
      setOptions = imp().setOptions(options);
    }
    return setOptions;
  }

  /**
   * Adds signalable which will be asserted if options are udpated.
   * 
   * @param signalable the signalable.
   */
  public void addOptionsUpdatedSignalable(Signalable signalable)
  {
    synchronized(isMonitor)
    {
      checkReleased();
      
      // The signalable is attached to the signal that the next options update asserts; see
      // Imp.setOptions for why it does not stay attached after that.
      imp().addOptionsUpdatedSignalable(signalable);
    }
  }

  /**
   * Removes signalable which will be asserted if options are udpated.
   * 
   * @param signalable the signalable.
   */
  public void removeOptionsUpdatedSignalable(Signalable signalable)
  {
    synchronized(isMonitor)
    {
      checkReleased();
      
      imp().removeOptionsUpdatedSignalable(signalable);
    }
  }

  /**
   * Request infos about directory objects based on a filter.
   * 
   * @param applicationSettings the application settings.
   * @param filter the filter.
   * @return future result including the the infos at success, otherwise an exception.
   */
  public PbFutureResult<GetDirectoryObjectInfosByFilterResult, PbException> requestDirectoryObjectInfosByFilter(AadApplicationSettings applicationSettings, AadDirectoryObjectInfoFilter filter)
  {
    PbFutureResult<GetDirectoryObjectInfosByFilterResult, PbException> result;
    
    synchronized(isMonitor)
    {
      checkReleased();
      // Returns the future at once without waiting; the lookup itself is carried out by the Graph
      // API session that Imp owns.
      result = imp().requestDirectoryObjectInfosByFilter(applicationSettings, filter);
    }
    return result;
  }

  /**
   * Request infos about directory objects by their IDs.
   * 
   * @param applicationSettings the application settings.
   * @param ids the list of object IDs.
   * @return future result including the the infos at success, otherwise an exception.
   */
  public PbFutureResult<GetDirectoryObjectInfosByIdsResult, PbException> requestDirectoryObjectInfosByIds(AadApplicationSettings applicationSettings, AadDirectoryObjectIdSet ids)
  {
    PbFutureResult<GetDirectoryObjectInfosByIdsResult, PbException> result;
    
    synchronized(isMonitor)
    {
      checkReleased();
      result = imp().requestDirectoryObjectInfosByIds(applicationSettings, ids);
    }
    return result;
  }

  /**
   * Returns the implementation.
   */
  private AadAuthorityService.Imp imp()
  {
    // imp is the base-class field that holds the Imp passed to the constructor, so this cast
    // cannot fail.
    return (AadAuthorityService.Imp) imp;
  }
  
  /**
   * The implementation.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp
  {
    /**
     * The object sort.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /**
     * Failure handling message constants.
     */
    static final String FAILED_TO_VALIDATE_MESSAGE = "Failed to validate data received from Authorization service - ";

    /**
     * The path spec.
     */
    private static final String PATH_SPEC = "/auth/aad";
    
    /**
     * The minimum permission.
     */
    private static final Permissions MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
      .setUserInterface(AccessPrivilege.ACCESS)
      .build();
    
    /**
     * The request queue registrar.
     */
    private final WebServerRequestQueueRegistrar fixRequestQueueRegistrar;
    
    /**
     * The Azure API session.
     */
    private final GraphApiSession fixGraphApiSession;
    
    /**
     * The AAD users.
     */
    private final AadUsers fixAadUsers;
    
    /**
     * The request queue.
     */
    private final WebServerConnectionQueue intRequestQueue = WebServerConnectionQueue.newInstance();
    
    /**
     * The internal copy of service options.
     */
    private AadAuthorityServiceOptions intOptions = AadAuthorityServiceOptions.getEmptyDisabledInstance();

    /**
     * The external copy of service options.
     */
    private AadAuthorityServiceOptions extOptions = AadAuthorityServiceOptions.getEmptyDisabledInstance();

    /**
     * The future result of add request queue operation.
     */
    private PbFutureResultNoThrow<PbVoid> intAddRequestQueueResult;
    
    /**
     * The future result of remove request queue operation.
     */
    private PbFutureResultNoThrow<PbVoid> intRemoveRequestQueueResult;
    
    /**
     * The cache value for the authority.
     */
    private String intAuthority = null;
    
    /**
     * Signal which is asserted if options are updated.
     */
    private Signal extOptionsUpdatedSignal = Signal.newInstance();
    
    /**
     * List of pending coroutines.
     */
    private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

    /**
     * {@link Imp} creation.
     * 
     * @param requestQueueRegistrar the request queue registrar.
     * @param httpClientDomainProxyOptionsProvider the HTTP client domain proxy options provider.
     * @param aadUsers the AAD users.
     * @param anchorFactory the trace anchor factory.
     */
    private Imp(WebServerRequestQueueRegistrar requestQueueRegistrar, HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider, AadUsers aadUsers, TraceAnchorFactory anchorFactory)
    {
      // Argument checks run after super because Java requires the super call first.
      // httpClientDomainProxyOptionsProvider is not checked here and goes straight to
      // GraphApiSession.newInstance.
      super(SORT, AadAuthorityService.class, anchorFactory);
      PbArguments.checkNotNull(requestQueueRegistrar, "requestQueueRegistrar");
      PbArguments.checkNotNull(aadUsers, "aadUsers");

      // This object retains the registrar and the users store, and creates the Graph session
      // itself; onReleaseImpl cleans up all of them.
      fixRequestQueueRegistrar = References.retain(requestQueueRegistrar);
      fixGraphApiSession = GraphApiSession.newInstance(httpClientDomainProxyOptionsProvider, isTrs.parentAnchorFactory());
      fixAadUsers = References.retain(aadUsers);
      // Gives the users store this service's trace anchor factory so that its tracing is placed
      // under this service.
      fixAadUsers.completeAnchor(isTrs.parentAnchorFactory());

      // Until runImpl applies real options, tracing is configured from the empty disabled options
      // that intOptions starts with.
      isTrs.setConfiguration(intOptions.store(PbStoreOptions.TRACING_INSTANCE));
    }

    /**
     * @see AadAuthorityService#getOptions()
     */
    public AadAuthorityServiceOptions getOptions()
    {
      AadAuthorityServiceOptions extOptions;

      synchronized(isMonitor)
      {
        checkReleased();
        // Returns the options most recently passed to setOptions, even if runImpl has not yet
        // applied them to intOptions.
        extOptions = this.extOptions;
      }
      return extOptions;
    }

    /**
     * @see AadAuthorityService#setOptions(AadAuthorityServiceOptions)
     */
    public boolean setOptions(AadAuthorityServiceOptions options)
    {
      PbArguments.checkNotNull(options, "options");
      
      synchronized(isMonitor)
      {
        checkReleased();
        // Compares by reference. An equal but distinct options instance therefore counts as a
        // change and triggers the full update path in runImpl.
        if (extOptions != options)
        {
          extOptions = options;
          // The current signal is asserted once and then replaced by a fresh one. Signalables
          // added before this update stay on the asserted signal, so they have to be added again
          // to be told about a later update.
          extOptionsUpdatedSignal.setAsserted();
          extOptionsUpdatedSignal = Signal.newInstance();
          // Only the task applies the options, so extOptions can differ from intOptions until
          // runImpl runs.
          isTask.schedule();
          return true;
        }
        else
        {
          /*
            No update due to unchanged options.
           */
          return false;
        }
      }
    }

    /**
     * @see AadAuthorityService#addOptionsUpdatedSignalable(Signalable)
     */
    public void addOptionsUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        checkReleased();
        // Attaches to whichever signal is current, so the signalable fires on the next call to
        // setOptions that changes the options.
        extOptionsUpdatedSignal.addSignalable(signalable);
      }
    }

    /**
     * @see AadAuthorityService#removeOptionsUpdatedSignalable(Signalable)
     */
    public void removeOptionsUpdatedSignalable(Signalable signalable)
    {
      synchronized(isMonitor)
      {
        checkReleased();
        extOptionsUpdatedSignal.removeSignalable(signalable);
      }
    }

    /**
     * @see AadAuthorityService#requestDirectoryObjectInfosByFilter(AadApplicationSettings, AadDirectoryObjectInfoFilter)
     */
    public PbFutureResult<GetDirectoryObjectInfosByFilterResult, PbException> requestDirectoryObjectInfosByFilter(AadApplicationSettings applicationSettings, AadDirectoryObjectInfoFilter filter)
    {
      PbFutureResult<GetDirectoryObjectInfosByFilterResult, PbException> result;

      synchronized(isMonitor)
      {
        checkReleased();
        // Delegates under the monitor only to guard against use after release. The returned future
        // completes later, outside the lock.
        result = fixGraphApiSession.getDirectoryObjectInfosByFilter(applicationSettings, filter);
      }
      return result;
    }

    /**
     * @see AadAuthorityService#requestDirectoryObjectInfosByIds(AadApplicationSettings, AadDirectoryObjectIdSet)
     */
    public PbFutureResult<GetDirectoryObjectInfosByIdsResult, PbException> requestDirectoryObjectInfosByIds(AadApplicationSettings applicationSettings, AadDirectoryObjectIdSet ids)
    {
      PbFutureResult<GetDirectoryObjectInfosByIdsResult, PbException> result;

      synchronized(isMonitor)
      {
        checkReleased();
        result = fixGraphApiSession.getDirectoryObjectInfosByIds(applicationSettings, ids);
      }
      return result;
    }

    /**
     * @see AsyncHaltTaskTemplate.Imp
     */
    @Override
    protected void onReleaseImpl()
    {
      // Removal is requested whether or not the queue was ever added, and its future is not
      // awaited during release.
      isTrs.appendFmt(getClass(), "onReleaseImpl", "Removing request queue for URL \"%s\".", PATH_SPEC);
      fixRequestQueueRegistrar.removeRequestQueue(PATH_SPEC);
      // Detaches the task from the queue first, so that a connection arriving late does not wake a
      // task that is being torn down.
      intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

      References.cleanup(fixRequestQueueRegistrar);
      References.cleanup(fixGraphApiSession);
      References.cleanup(fixAadUsers);
      References.cleanup(intRequestQueue);
    }

    /**
     * @see AsyncHaltTaskTemplate.Imp
     */
    @Override
    protected void startImpl()
    {
      // The first scheduled run applies any options set before start and registers the queue if
      // they are enabled.
      isTask.schedule();
    }

    /**
     * @see AsyncHaltTaskTemplate.Imp
     */
    @Override
    protected void runImpl()
    {
      String trsMethod = "runImpl";

      while(true)
      {
        // While an add or remove of the queue is still pending, nothing else runs, including
        // polling. The task returns and waits for the end signal added when the operation started,
        // or halts if a halt was requested.
        if (intAddRequestQueueResult != null)
        {
          if (!intAddRequestQueueResult.isEnd())
          {
            if (extHalt)
            {
              haltTask();
            }
            return;
          }
          isTrs.append(getClass(), trsMethod, "Adding request queue for URL done.");
          intAddRequestQueueResult = null;
        }

        if (intRemoveRequestQueueResult != null)
        {
          if (!intRemoveRequestQueueResult.isEnd())
          {
            if (extHalt)
            {
              haltTask();
            }
            return;
          }
          isTrs.append(getClass(), trsMethod, "Removing request queue for URL done.");
          intRemoveRequestQueueResult = null;
        }
        
        // Applies new external options. Because the comparison is by reference, a new instance
        // with the same content still resets tracing and the authority cache.
        if (extOptions != intOptions)
        {
          // updateEnabled stays null when the enabled flag does not change. For example, going
          // from enabled to enabled only swaps the options, and the registration of the queue is
          // left as it is.
          Boolean updateEnabled = null;
          
          if (extOptions.isEnabled() && !intOptions.isEnabled())
          {
            updateEnabled = true;
          }
          else if (!extOptions.isEnabled() && intOptions.isEnabled())
          {
            updateEnabled = false;
          }
          intOptions = extOptions;
          isTrs.setConfiguration(intOptions.store(PbStoreOptions.TRACING_INSTANCE));
          isTrs.append(getClass(), trsMethod, "Options updated.");
          // Clears the cached authority so that getAuthority rebuilds it from the directory ID in
          // the new options.
          intAuthority = null;
          if (updateEnabled != null)
          {
            if (updateEnabled)
            {
              isTrs.appendFmt(getClass(), trsMethod, "Adding request queue for URL \"%s\"...", PATH_SPEC);
              // The queue accepts only GET, and only requests in the web application's request
              // domain.
              intAddRequestQueueResult = fixRequestQueueRegistrar.addRequestQueue(
                PATH_SPEC,
                Sets.immutableEnumSet(WebServerHttpMethod.GET),
                WebServerRequestDomainSet.newInstance(WebApplication.WEB_SERVER_REQUEST_DOMAIN),
                intRequestQueue);
              intAddRequestQueueResult.addEndSignalable(isTask.asSignalable());
              // Going back to the top of the loop makes it check the new future: if it has already
              // ended, processing continues; otherwise runImpl returns until the end signal
              // reschedules the task.
              continue;
            }
            else
            {
              isTrs.appendFmt(getClass(), trsMethod, "Removing request queue for URL \"%s\"...", PATH_SPEC);
              intRemoveRequestQueueResult = fixRequestQueueRegistrar.removeRequestQueue(PATH_SPEC);
              intRemoveRequestQueueResult.addEndSignalable(isTask.asSignalable());
              continue;
            }
          }
        }
        
        // Drains every queued connection in one run. Each one gets its own coroutine, and the loop
        // ends at the first empty poll.
        PbOptional<WebServerConnection> connection = intRequestQueue.poll();
        
        try
        {
          if (connection.isPresent())
          {
            isTrs.append(getClass(), trsMethod, "Connection received. IRI: " + connection.get().getIri(true).toString());

            // The coroutine retains the connection itself, so the reference held by the optional
            // can be released in the finally block.
            intPendingCoroutines.add(new ProcessRequestCoroutine(connection.get()));
          }
          else
          {
            break;
          }
        }
        finally
        {
          References.cleanup(connection);
        }
      }

      // Registered after draining, so that a connection arriving later wakes the task to poll
      // again.
      intRequestQueue.addCanPollAlertable(isTask.asAlertable());
      // Advances every pending coroutine, including those just added. A coroutine that waits on a
      // future reschedules the task through that future's end signal.
      intPendingCoroutines.processAll();

      if (extHalt)
      {
        haltTask();
      }
    }

    /**
     * Returns the AzureAD authorization code URL.
     * 
     * @param claims the optional claims.
     * @param scope the optional scope.
     * @param registeredRedirectURL the redirect URL.
     * @param state the state.
     * @param nonce the nonce.
     * @return the Azure authorization code URL
     * @throws UnexpectedException
     */
    private String getAuthorizationCodeUrl(PbOptional<String> claims, PbOptional<String> scope, String registeredRedirectURL, String state, String nonce) throws PbException
    {
      PublicClientApplication pca;
      
      // Without an application ID no client can be built. The caller turns the exception into an
      // INVALID_REDIRECT_DIRECTORY_ID redirect.
      if (!intOptions.getApplicationsettings().getApplicationId().isPresent())
      {
        isTrs.appendNotable(getClass(), "getAuthorizationCodeUrl", "No application ID available.");
        throw PbException.newInstance("No application ID available.");  
      }
      try
      {
        // getAuthority can also throw a PbException here when no directory ID is set; that
        // exception passes on to the caller unchanged.
        pca = PublicClientApplication.builder(intOptions.getApplicationsettings().getApplicationId().get().toString()).authority(getAuthority()).build();
      }
      catch(MalformedURLException e)
      {
        isTrs.appendNotable(getClass(), "getAuthorizationCodeUrl", "Invalid application ID: " + intOptions.getApplicationsettings().getApplicationId().get().toString());
        throw PbException.newInstance("Invalid application ID.");
      }

      // Asks for the response in the query string, to prompt account selection, and binds the
      // state and nonce. An absent scope becomes a single empty string, and an absent claims value
      // becomes null, so no claims challenge is sent.
      AuthorizationRequestUrlParameters parameters = AuthorizationRequestUrlParameters.builder(registeredRedirectURL,
        Collections.singleton(scope.orElse("")))
        .responseMode(ResponseMode.QUERY)
        .prompt(Prompt.SELECT_ACCOUNT)
        .state(state)
        .nonce(nonce)
        .claimsChallenge(claims.orElse(null))
        .build();

      return pca.getAuthorizationRequestUrl(parameters).toString();
    }
    
    /**
     * Returns the parsed nonce from the ID token.
     * 
     * @param idToken the ID token.
     * @return the nonce.
     * @throws UnexpectedException
     */
    private String getNonceClaimValueFromIdToken(String idToken) throws PbException
    {
      PbArguments.checkNotNull(idToken, "idToken");

      try
      {
        JWT jwt = JWTParser.parse(idToken);
        // Reads the nonce claim without checking the signature of the token. A missing claim gives
        // null.
        return (String) jwt.getJWTClaimsSet().getClaim("nonce");
      }
      catch(ParseException e)
      {
        throw PbException.newInstance(e);
      }
    }

    /**
     * Validates nonce.
     * 
     * @param stateData the state data.
     * @param nonce the nonce.
     * @throws UnexpectedException
     */
    private void validateNonce(StateData stateData, String nonce) throws PbException
    {
      PbArguments.checkNotNull(stateData, "stateData");
      PbArguments.checkNotNull(nonce, "nonce");
      
      // An empty nonce is rejected even if the stored nonce is also empty. Otherwise the nonce
      // must equal the one stored with the state when the login started.
      if ((nonce.isEmpty() == true) ||
        (nonce.equals(stateData.getNonce()) == false))
      {
        throw PbException.newInstance(FAILED_TO_VALIDATE_MESSAGE + "could not validate nonce");
      }
    }

    /**
     * Returns the authority.
     * 
     * @return the authority.
     * @throws UnexpectedException
     */
    private String getAuthority() throws PbException
    {
      // The directory ID is checked on every call, even if an authority is already cached.
      if (!intOptions.getApplicationsettings().getDirectoryId().isPresent())
      {
        isTrs.appendNotable(getClass(), "getAuthority", "No directory ID available.");
        throw PbException.newInstance("No directory ID available.");  
      }
      if (intAuthority == null)
      {
        // The authority is the login host followed by the directory ID and a trailing slash. It is
        // cached until runImpl clears it after an options change.
        intAuthority = "https://login.microsoftonline.com/" + intOptions.getApplicationsettings().getDirectoryId().get() + "/";
      }
      return intAuthority;
    }
    
    /**
     * Redirects the connection with an error.
     * 
     * @param connection the web server connection.
     * @param parameterList the list with URL parameter.
     */
    private void redirectWithError(WebServerConnection connection, UrlParameterList parameterList) 
    {
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(parameterList, "parameterList");
      
      // The redirect target is the connection's base URL with its parameters replaced by the given
      // list, for example an info parameter carrying the error code's string.
      Url.Builder urlBuilder = Url.Builder.copyOf(connection.getBaseUrl());
      String url;

      urlBuilder.setParameters(parameterList);
      try
      {
        url = urlBuilder.build().encode();
      }
      catch(EncodingException e1)
      {
        // If encoding with the parameters fails, the redirect falls back to the plain base URL,
        // and the error information is lost.
        isTrs.appendBuffer(getClass(), "redirectWithError", "Error on encoding url.", urlBuilder.build(), false);
        try
        {
          url = connection.getBaseUrl().encode();
        }
        catch (EncodingException e) 
        {
          /*
            This code is unreachable.
           */
          throw new PbUnreachableCodeError();
        }
      }
      // Status 302 with a Location header sends the browser back to the application, which reads
      // the info parameter.
      connection.setResponseStatus(HttpStatusCode.FOUND.intValue());
      connection.setResponseLocationHeader(url);
    }

    /**
     * Redirects the connection with an error.
     * 
     * @param connection the web server connection.
     * @param errorCode the authorization error code.
     */
    private void redirectWithError(WebServerConnection connection, AadAuthorityErrorCode errorCode)
    {
      PbArguments.checkNotNull(errorCode, "errorCode");

      redirectWithError(connection, UrlParameterList.of(UrlParameter.newInstance("info", errorCode.toString())));
    }
    
    /**
     * Redirects the connection with an user blocked error.
     * 
     * @param connection the web server connection.
     * @param blockedUntil the timestamp (i.e. milliseconds since 01.01.1970) until the user is blocked.
     */
    private void redirectWithUserBlockedError(WebServerConnection connection, long blockedUntil)
    {
      // Adds the blocked-until time in milliseconds as a second parameter. For example, a
      // timestamp of 1700000000000 is sent as blockedUntil=1700000000000 next to the
      // SUCCESSFUL_USER_BLOCKED info code.
      redirectWithError(connection, UrlParameterList.of(
        UrlParameter.newInstance("info", AadAuthorityErrorCode.SUCCESSFUL_USER_BLOCKED.toString()),
        UrlParameter.newInstance("blockedUntil", Long.toString(blockedUntil))));
    }

    /**
     * Redirects the connection at a success state.
     * 
     * @param connection the web server connection.
     */
    private void redirectWithSuccess(WebServerConnection connection)
    {
      PbArguments.checkNotNull(connection, "connection");
      
      String trsMethod = "redirectWithSuccess";
      isTrs.append(getClass(), trsMethod, "Authenticated. Redirect to start page.");
      String url;
      
      try
      {
        url = connection.getBaseUrl().encode();
      }
      catch (EncodingException e1)
      {
        /*
          This code is unreachable.
         */
        throw new PbUnreachableCodeError();
      }
      // Creates the session if none exists, and flags it so that the application treats the next
      // page load as the first one after login.
      HttpSession httpSession = connection.sessionOrCreateSession().getHttpSession();
      httpSession.setAttribute(TREAT_AS_NEW_LOGIN, true);
      // Redirects with status 302 to the base URL without parameters.
      connection.setResponseStatus(HttpStatusCode.FOUND.intValue());
      connection.setResponseLocationHeader(url);
    }

    /**
     * The coroutine which processes a received request.
     */
    private final class ProcessRequestCoroutine extends PbNoExceptCoroutine<PbVoid>
    {
      /**
       * The connection.
       */
      private final WebServerConnection fixConnection;
      
      /**
       * The coroutine to process the authentication data.
       */
      private PbOptional<ProcessAuthenticationRequestCoroutine> intAuthenticationCoroutine;

      /**
       * {@link ProcessRequestCoroutine} creation.
       * 
       * @param connection the connection to process.
       */
      ProcessRequestCoroutine(WebServerConnection connection)
      {
        PbArguments.checkNotNull(connection, "connection");

        fixConnection = References.retain(connection);
      }

      /**
       * @see NoExceptCoroutine#processImpl()
       */
      @Override
      protected void processImpl()
      {
        String trsMethod = "processImpl";
        
        // null means the request has not been classified yet. An empty optional means it is not a
        // callback from the login server, and a present one holds the coroutine that handles that
        // callback.
        if (intAuthenticationCoroutine == null)
        {
          intAuthenticationCoroutine = processAuthentication(fixConnection);
        }
        
        if (intAuthenticationCoroutine.isPresent() == true)
        {
          // Drives the inner coroutine again on each run of this coroutine. This one ends when the
          // inner one ends, or with a halt exception if the task is halting.
          intAuthenticationCoroutine.get().process();
          if (intAuthenticationCoroutine.get().isEnd())
          {
            setResult(PbVoid.getInstance());
          }
          else if (extHalt)
          {
            /*
              The task was halted.
             */
            setHaltException();
            return;
          }
          return;
        }

        // A request without a callback and without a logged-in user starts a new login. A request
        // with a user already logged in goes straight to the success redirect below.
        if (!fixConnection.initiatingUser().isPresent())            
        {
          String iri = fixConnection.getIri(true).toString();
          // Compares the first 16 characters, which is exactly the length of the loopback prefix.
          // For example, a request to the loopback address on port 8080 at /auth/aad is redirected
          // to localhost followed by ":8080/auth/aad" and the rest of the IRI.
          String partOfIri = iri.substring(0, 16);

          /*
            Requests to 127.0.0.1 are redirected to "localhost".
           */
          if (partOfIri.equalsIgnoreCase("http://127.0.0.1"))
          {
            isTrs.append(getClass(), "processImpl", "URL changed from 127.0.0.1 to localhost.");
            fixConnection.setResponseStatus(HttpStatusCode.FOUND.intValue());
            fixConnection.setResponseLocationHeader("http://localhost" + iri.substring(16));
            setResult(PbVoid.getInstance());
            return;
          }
          // Random UUIDs, new for each login attempt. The state links the callback to this
          // session, and the nonce is later matched against the ID token.
          String state = UUID.randomUUID().toString();
          String nonce = UUID.randomUUID().toString();

          isTrs.appendFmt(getClass(), trsMethod, "No initiating user and no authentication code found. Redirect to Azure AD server. State: %s, Nonce: %s", state, nonce);
          // Stored before the URL is built, so an attempt whose URL cannot be built still leaves a
          // state entry in the session until it expires.
          StateAndNonceHelper.storeStateAndNonceInSession(fixConnection, state, nonce);
          String authorizationCodeUrl;
          try
          {
            // The current IRI serves as the redirect URL, so the login server sends the callback
            // back to this same endpoint. A claims request parameter is passed through as a claims
            // challenge.
            authorizationCodeUrl = getAuthorizationCodeUrl(fixConnection.getRequestParameterValue("claims"), PbOptional.of("https://graph.microsoft.com/User.Read"), fixConnection.getIri(true).toString(), state, nonce);
          }
          catch(PbException e)
          {
            redirectWithError(fixConnection, AadAuthorityErrorCode.INVALID_REDIRECT_DIRECTORY_ID);
            setResult(PbVoid.getInstance());
            return;
          }
          fixConnection.setResponseStatus(HttpStatusCode.FOUND.intValue());
          fixConnection.setResponseLocationHeader(authorizationCodeUrl);
          setResult(PbVoid.getInstance());
          return;
        }
        
        redirectWithSuccess(fixConnection);
        setResult(PbVoid.getInstance());
      }

      /**
       * Processes an Azure authentication state.
       * 
       * @param connection the connection to be processed.
       * @return the optional process state coroutine.
       */
      private PbOptional<ProcessAuthenticationRequestCoroutine> processAuthentication(WebServerConnection connection)
      {
        PbArguments.checkNotNull(connection, "connection");

        String trsMethod = "processAuthentication";
        PbStringToStringListMap parameterMap = connection.getRequestParameters();
        // A request counts as a callback if it carries a code or an id_token, or if it is a POST
        // carrying an error. A GET carrying only an error is not a callback and is handled as a
        // new login attempt.
        boolean isPostRequest = connection.getMethod().equals(WebServerHttpMethod.POST);
        boolean containsErrorData = parameterMap.contains("error");
        boolean containIdToken = parameterMap.contains("id_token");
        boolean containsCode = parameterMap.contains("code");
        boolean containsAuthenticationCode = (isPostRequest && containsErrorData) || containsCode || containIdToken;

        isTrs.appendFmt(getClass(), trsMethod, "Request check: isPost: %b, containsErrorData: %b, containIdToken: %b, containsCode: %b, containsAuthenticationCode: %b", isPostRequest, containsErrorData, containIdToken, containsCode, containsAuthenticationCode);
        if (!containsAuthenticationCode)
        {
          return PbOptional.empty();
        }
        return PbOptional.of(new ProcessAuthenticationRequestCoroutine(connection));
      }

      /**
       * @see NoExceptCoroutine#releaseImpl()
       */
      @Override
      protected boolean releaseImpl()
      {
        // Releases only the connection. The inner coroutine held in the optional is not cleaned up
        // here.
        References.cleanup(fixConnection);
        
        return true;
      }
    }
    
    /**
     * The coroutine which processes a received authentication.
     */
    private final class ProcessAuthenticationRequestCoroutine extends PbNoExceptCoroutine<PbVoid>
    {
      /**
       * The web server connection.
       */
      private final WebServerConnection fixConnection;
      
      /**
       * The state data.
       */
      private StateData intStateData;

      /**
       * The client application.
       */
      private ConfidentialClientApplication intClientApplication;

      /**
       * The authentication response.
       */
      private AuthenticationSuccessResponse intSuccessResponse;
      
      /**
       * The acquire token operation.
       */
      private AadAuthorityAcquireUserTokenOperation intOperation;
      
      /**
       * The coroutine which processes the authorization.
       */
      private ProcessAuthorizationRequestCoroutine intAuthorizationCoroutine;

      /**
       * {@link ProcessAuthenticationRequestCoroutine} creation.
       * 
       * @param connection the web server connection.
       */
      ProcessAuthenticationRequestCoroutine(WebServerConnection connection)
      {
        PbArguments.checkNotNull(connection, "connection");

        fixConnection = References.retain(connection);
      }

      /**
       * @see NoExceptCoroutine#processImpl()
       */
      @Override
      protected void processImpl()
      {
        String trsMethod = "processImpl";

        // All steps up to the token request run once. Later runs skip them and go back to waiting
        // on intOperation or driving the authorization coroutine.
        if (intAuthorizationCoroutine == null)
        {
          if (intOperation == null)
          {
            // Configuration is checked before anything from the request is used, and each failure
            // ends with an error redirect and a finished coroutine.
            if (!intOptions.getApplicationsettings().getApplicationId().isPresent())
            {
              isTrs.appendNotable(getClass(), trsMethod, "No application ID available.");
              redirectWithError(fixConnection, AadAuthorityErrorCode.INVALID_CONFIGURATION_PARAMETERS);
              setResult(PbVoid.getInstance());
              return;
            }
            // getClientSecret is a plain value whose isEmpty counts as missing, unlike the
            // optional application ID.
            if (intOptions.getApplicationsettings().getClientSecret().isEmpty())
            {
              isTrs.appendNotable(getClass(), trsMethod, "No client secret available.");
              redirectWithError(fixConnection, AadAuthorityErrorCode.INVALID_CONFIGURATION_PARAMETERS);
              setResult(PbVoid.getInstance());
              return;
            }
            
            PbStringToStringListMap parameterArrayMap = fixConnection.getRequestParameters();
            Map<String, List<String>> parameterListMap = new HashMap<>();
    
            // The response parser expects lists of values, and only the first value of each
            // parameter is kept. For example, code=a&code=b becomes code → [a].
            for(Map.Entry<String, PbStringList> entry : parameterArrayMap.entrySet())
            {
              parameterListMap.put(entry.getKey(), Collections.singletonList(entry.getValue().get(0)));
            }
            
            try
            {
              // Removes the state from the session as well, so each state can be validated only
              // once and a second callback with the same state fails.
              intStateData = StateAndNonceHelper.validateState(fixConnection);
            }
            catch(InvalidStateException e)
            {
              isTrs.appendException(getClass(), trsMethod, "State validation error.", e);
              redirectWithError(fixConnection, AadAuthorityErrorCode.INVALID_STATE);
              setResult(PbVoid.getInstance());
              return;
            }
            isTrs.appendFmt(getClass(), trsMethod, "State data validated. Nonce: %s, DateTime: %d", intStateData.getNonce(), intStateData.getCreationTime().getTimestamp());
              
            URI fullUri;
            
            try
            {
              // The full request IRI is parsed so that the response parser can read the
              // redirection URI and the query parameters.
              fullUri = new URI(fixConnection.getIri(true).convertToUri());
            }
            catch(URISyntaxException e)
            {
              isTrs.appendException(getClass(), trsMethod, "Invalid URI of Azure server.", e);
              redirectWithError(fixConnection, AadAuthorityErrorCode.INVALID_AUTHENTICATION_RESPONSE_URI);
              setResult(PbVoid.getInstance());
              return;
            }
            
            AuthenticationResponse authenticationResponse;
            try
            {
              authenticationResponse = AuthenticationResponseParser.parse(fullUri, parameterListMap);
            }
            catch(com.nimbusds.oauth2.sdk.ParseException e)
            {
              isTrs.appendException(getClass(), trsMethod, "Invalid response of Azure server.", e);
              redirectWithError(fixConnection, AadAuthorityErrorCode.INVALID_AUTHENTICATION_RESPONSE);
              setResult(PbVoid.getInstance());
              return;
            }
            isTrs.appendFmt(getClass(), trsMethod, "Response parsed. RedirectionURI: %s, State: %s, Indicates Success: %s", authenticationResponse.getRedirectionURI(), authenticationResponse.getState(), authenticationResponse.indicatesSuccess());
            // An error response from the login server ends the flow here and logs its code and
            // description.
            if (authenticationResponse instanceof AuthenticationErrorResponse)
            {
              AuthenticationErrorResponse errorResponse = (AuthenticationErrorResponse) authenticationResponse;

              isTrs.appendFmtNotable(getClass(), trsMethod, "Request for auth code failed. Code: %s, Description: %s", errorResponse.getErrorObject().getCode(), errorResponse.getErrorObject().getDescription());
              redirectWithError(fixConnection, AadAuthorityErrorCode.AUTHENTICATION_FAILED);
              setResult(PbVoid.getInstance());
              return;
            }
            // The parser returns only the error or the success type, so after the error case this
            // cast holds.
            PbAsserts.assertTrue(authenticationResponse instanceof AuthenticationSuccessResponse, "authResponse instanceof AuthenticationSuccessResponse");
            intSuccessResponse = (AuthenticationSuccessResponse) authenticationResponse;

            if (intSuccessResponse.getAuthorizationCode() == null)
            {
              isTrs.appendBufferNotable(getClass(), trsMethod, "No authorization code available.", intSuccessResponse, false);
              redirectWithError(fixConnection, AadAuthorityErrorCode.INVALID_AUTHENTICATION_RESPONSE_NO_CODE);
              setResult(PbVoid.getInstance());
              return;
            }

            String authCode = intSuccessResponse.getAuthorizationCode().getValue();
            isTrs.append(getClass(), trsMethod, "Success response received.");
              
            // Only the code flow is accepted: a response that also carries an ID token or an
            // access token is refused, and tokens are obtained only by redeeming the code below.
            if ((intSuccessResponse.getIDToken() != null) ||
              (intSuccessResponse.getAccessToken() != null))
            {
              isTrs.appendBufferNotable(getClass(), trsMethod, "Unexpected set of artifacts received.", intSuccessResponse, false);
              redirectWithError(fixConnection, AadAuthorityErrorCode.INVALID_AUTHENTICATION_RESPONSE_ARTIFACTS);
              setResult(PbVoid.getInstance());
              return;
            }
            try
            {
              // A confidential client is used because redeeming the code needs the client secret,
              // unlike the public client that only builds the login URL.
              intClientApplication = ConfidentialClientApplication.builder(
                intOptions.getApplicationsettings().getApplicationId().get().toString(),
                ClientCredentialFactory.createFromSecret(intOptions.getApplicationsettings().getClientSecret())).authority(getAuthority()).build();
            }
            catch(PbException | MalformedURLException e)
            {
              isTrs.appendExceptionNotable(getClass(), trsMethod, "Invalid URL for app.", e);
              redirectWithError(fixConnection, AadAuthorityErrorCode.INVALID_REDIRECT_DIRECTORY_ID);
              setResult(PbVoid.getInstance());
              return;
            }
            URI uri;

            try
            {
              // This IRI goes to the code redemption as the redirect URI.
              uri = new URI(fixConnection.getIri(false).convertToUri());
            }
            catch(URISyntaxException e)
            {
              isTrs.appendExceptionNotable(getClass(), trsMethod, "Invalid URL for parameters.", e);
              redirectWithError(fixConnection, AadAuthorityErrorCode.INVALID_CONFIGURATION_PARAMETERS);
              setResult(PbVoid.getInstance());
              return;
            }
            isTrs.appendFmt(getClass(), trsMethod, "Create parameters with URI: %s", uri);

            AuthorizationCodeParameters authorizationCodeParameters = AuthorizationCodeParameters.builder(authCode, uri).build();
            // Starts the redemption asynchronously. The coroutine then waits on its result across
            // runs of the task.
            intOperation = AadAuthorityAcquireUserTokenOperation.newInstance(intClientApplication, authorizationCodeParameters, isTrs.parentAnchorFactory());
          }

          if (!intOperation.getResult().isEnd())
          {
            // When the result ends, the task is rescheduled and runImpl calls processAll, which
            // runs this method again with intOperation already set.
            intOperation.getResult().addEndSignalable(isTask.asSignalable());
            return;
          }
          IAuthenticationResult result;
          
          try
          {
            result = intOperation.getResult().get();
          }
          catch(PbException e)
          {
            isTrs.appendExceptionNotable(getClass(), trsMethod, "Acquire token failed.", e);
            redirectWithError(fixConnection, AadAuthorityErrorCode.TOKEN_ACQUISITION_FAILED);
            setResult(PbVoid.getInstance());
            return;
          }
          // The token cache is saved in the session right after redemption, before the nonce is
          // checked, so it is stored even if the nonce check then fails.
          StateAndNonceHelper.storeTokenCacheInSession(fixConnection, intClientApplication.tokenCache().serialize());

          try
          {
            // Any failure while reading the claim or comparing the nonce is reported as
            // INVALID_NONCE.
            validateNonce(intStateData, getNonceClaimValueFromIdToken(result.idToken()));
          }
          catch(PbException e)
          {
            isTrs.appendExceptionNotable(getClass(), trsMethod, "Validating nonce failed.", e);
            redirectWithError(fixConnection, AadAuthorityErrorCode.INVALID_NONCE);
            setResult(PbVoid.getInstance());
            return;
          }

          // The connection and result are handed on. From this point on, every run only drives the
          // authorization coroutine.
          intAuthorizationCoroutine = new ProcessAuthorizationRequestCoroutine(fixConnection, result);
        }
        
        intAuthorizationCoroutine.process();
        if (intAuthorizationCoroutine.isEnd())
        {
          setResult(PbVoid.getInstance());
        }
        else if (extHalt)
        {
          /*
            The task was halted.
           */
          setHaltException();
          return;
        }
      }

      /**
       * @see NoExceptCoroutine#releaseImpl()
       */
      @Override
      protected boolean releaseImpl()
      {
        References.cleanup(fixConnection);
        // The operation may not exist if the flow ended before the code was redeemed, so the
        // nullable cleanup is used. The field is cleared so that no later call uses it.
        References.cleanupNullable(intOperation);
        intOperation = null;
        
        return true;
      }
    }

    /**
     * The coroutine which processes the user authorization.
     */
    private final class ProcessAuthorizationRequestCoroutine extends PbNoExceptCoroutine<PbVoid>
    {
      /**
       * The web server connection.
       */
      private final WebServerConnection fixConnection;

      /**
       * The authentication result.
       */
      private final IAuthenticationResult fixAuthenticationResult;

      /**
       * The result of get membership operation.
       */
      private PbFutureResult<AadDirectoryObjectInfoList, PbException> intGetMemberOfListResult;

      /**
       * The result of set roles operation.
       */
      private PbFutureResult<PbVoid, PbException> intSetRolesResult;

      /**
       * {@link ProcessAuthorizationRequestCoroutine} creation.
       * 
       * @param connection the web server connection.
       * @param authenticationResult the authentication result.
       */
      ProcessAuthorizationRequestCoroutine(WebServerConnection connection, IAuthenticationResult authenticationResult)
      {
        PbArguments.checkNotNull(connection, "connection");
        PbArguments.checkNotNull(authenticationResult, "authenticationResult");

        fixConnection = References.retain(connection);
        // The authentication result is an MSAL object and is stored without reference counting,
        // unlike the connection.
        fixAuthenticationResult = authenticationResult;
      }

      /**
       * @see NoExceptCoroutine#processImpl()
       */
      @Override
      protected void processImpl()
      {
        String trsMethod = "processImpl";

        // Without authorization options, no memberships are looked up and no roles are set; the
        // user is authenticated with the roles already stored.
        if (!intOptions.getAuthorizationOptions().isPresent())
        {
          isTrs.append(getClass(), trsMethod, "Authorization is not active.");
          authenticate(fixConnection, fixAuthenticationResult.account().username(), fixAuthenticationResult.account().homeAccountId());
          setResult(PbVoid.getInstance());
          return;
        }
        // intSetRolesResult being non-null means the memberships have been fetched and mapped, so
        // later runs only wait for the role update.
        if (intSetRolesResult == null)
        {
          if (intGetMemberOfListResult == null)
          {
            // The membership list is requested with the access token from the code redemption.
            intGetMemberOfListResult = fixGraphApiSession.getMembersOfList(fixAuthenticationResult.accessToken());
          }
          // While waiting, the task is either halted or set to be rescheduled when the future
          // ends.
          if (!intGetMemberOfListResult.isEnd())
          {
            if (extHalt)
            {
              setHaltException();
              return;
            }
            intGetMemberOfListResult.addEndSignalable(isTask.asSignalable());
            return;
          }
          AadDirectoryObjectInfoList objectInfoList;
          
          try
          {
            objectInfoList = intGetMemberOfListResult.get();
          }
          catch(PbException e)
          {
            isTrs.appendExceptionNotable(getClass(), trsMethod, "Requesting roles failed.", e);
            redirectWithError(fixConnection, AadAuthorityErrorCode.REQUESTING_ROLES_FAILED);
            setResult(PbVoid.getInstance());
            return;
          }
          isTrs.appendBuffer(getClass(), trsMethod, "Memberships determined.", objectInfoList.store(), false);

          AadAuthorityServiceAuthorizationOptions authorizationOptions = intOptions.getAuthorizationOptions().get();
          RoleIdSet.Builder roleIdBuilder = RoleIdSet.Builder.newInstance();
          RoleBuiltInSet.Builder roleBuiltInBuilder = RoleBuiltInSet.Builder.newInstance();

          // Every membership is checked against every filter. One group can grant several roles:
          // filters {R1→G1, R2→G1} with memberships [G1, G2] give roles {R1, R2}, and G2 adds
          // nothing.
          for(AadDirectoryObjectInfo objectInfo : objectInfoList)
          {
            for(Map.Entry<RoleId, AadDirectoryObjectId> roleFilter : authorizationOptions.getRoleFilters().entrySet())
            {
              if (roleFilter.getValue().equals(objectInfo.getId()))
              {
                roleIdBuilder.add(roleFilter.getKey());
              }
            }
            for(Map.Entry<RoleBuiltIn, AadDirectoryObjectId> roleFilter : authorizationOptions.getRoleBuiltInFilters().entrySet())
            {
              if (roleFilter.getValue().equals(objectInfo.getId()))
              {
                roleBuiltInBuilder.add(roleFilter.getKey());
              }
            }
          }
          
          RoleIdSet roleIds = roleIdBuilder.build();
          RoleBuiltInSet roleBuiltIns = roleBuiltInBuilder.build();

          isTrs.appendBuffer(getClass(), trsMethod, "Roles determined.", roleIds.store(), false);
          isTrs.appendFmt(getClass(), trsMethod, "Role Built-Ins determined: %s", roleBuiltIns.toString());
          // The roles are stored against the account name and home account ID. The flag in the
          // options decides whether an unknown user may be added, and the system originator is
          // recorded as the source of the change.
          intSetRolesResult = fixAadUsers.setRoles(fixAuthenticationResult.account().username(), fixAuthenticationResult.account().homeAccountId(), roleBuiltIns, roleIds, authorizationOptions.isAddUsersAutomatically(), SystemOriginator.instance());
        }
        if (!intSetRolesResult.isEnd())
        {
          if (extHalt)
          {
            setHaltException();
            return;
          }
          intSetRolesResult.addEndSignalable(isTask.asSignalable());
          return;
        }
        try
        {
          // get rethrows the failure of the role update. An unknown user gets its own error code,
          // and every other PbException maps to SETTING_ROLES_FAILED.
          intSetRolesResult.get();
        }
        catch(AuthenticationFailedDueToUnknownUserException e)
        {
          isTrs.appendExceptionNotable(getClass(), trsMethod, "Account authentication failed.", e);
          redirectWithError(fixConnection, AadAuthorityErrorCode.SUCCESSFUL_USER_UNKNOWN);
          setResult(PbVoid.getInstance());
          return;
        }
        catch(PbException e)
        {
          isTrs.appendExceptionNotable(getClass(), trsMethod, "Setting roles failed.", e);
          redirectWithError(fixConnection, AadAuthorityErrorCode.SETTING_ROLES_FAILED);
          setResult(PbVoid.getInstance());
          return;
        }
        // Roles are stored before authentication, so the permission check in authenticate sees the
        // roles just derived.
        authenticate(fixConnection, fixAuthenticationResult.account().username(), fixAuthenticationResult.account().homeAccountId());
        setResult(PbVoid.getInstance());
      }

      /**
       * @see NoExceptCoroutine#releaseImpl()
       */
      @Override
      protected boolean releaseImpl()
      {
        References.cleanup(fixConnection);

        return true;
      }
    }
    
    /**
     * Handles authentication for the given user and connection via the AAD users.
     * Upon successful user authentication the {@link #redirectWithSuccess(WebServerConnection)} will be called, upon a failed authentication the connection is redirected with an error.
     * 
     * @param connection the connection.
     * @param username the user name.
     * @param userId the user ID.
     */
    private void authenticate(WebServerConnection connection, String username, String userId)
    {
      PbArguments.checkNotNull(connection, "connection");
      
      String trsMethod = "authenticate";
      // The originator records the request's remote address for the users store and is released in
      // the finally block.
      RestOriginator originator = RestOriginator.newInstance(connection.getRequestRemoteAddress(), PbOptional.empty());

      try
      {
        // Checks the account against MINIMUM_PERMISSIONS, which requires access to the user
        // interface. Each failure type becomes its own error redirect.
        fixAadUsers.authenticate(connection, username, userId, MINIMUM_PERMISSIONS, originator);
      }
      catch(AuthenticationFailedDueToUnknownUserException e)
      {
        isTrs.appendExceptionNotable(getClass(), trsMethod, "Account authentication failed.", e);
        redirectWithError(connection, AadAuthorityErrorCode.SUCCESSFUL_USER_UNKNOWN);
        return;
      }
      catch(AuthenticationFailedDueToUserDisabledException e)
      {
        isTrs.appendExceptionNotable(getClass(), trsMethod, "Account authentication failed.", e);
        redirectWithError(connection, AadAuthorityErrorCode.SUCCESSFUL_USER_DISABLED);
        return;
      }
      catch(AuthenticationFailedDueToUserBlockedException e)
      {
        isTrs.appendExceptionNotable(getClass(), trsMethod, "Account authentication failed.", e);
        // A blocked user is sent the time until which the block lasts, next to the info code.
        redirectWithUserBlockedError(connection, e.getBlockedUntil().getTimestamp());
        return;
      }
      catch(AuthenticationFailedDueToUserPermissionsInsufficientException e)
      {
        isTrs.appendExceptionNotable(getClass(), trsMethod, "Account authentication failed.", e);
        redirectWithError(connection, AadAuthorityErrorCode.SUCCESSFUL_USER_PERMISSIONS_UNSUFFICIENT);
        return;
      }
      catch(AuthenticationFailedException e)
      {
        // Any AuthenticationFailedException not matched by an earlier clause maps to
        // SUCCESSFUL_UNKNOWN_ERROR.
        isTrs.appendExceptionNotable(getClass(), trsMethod, "Account authentication failed.", e);
        redirectWithError(connection, AadAuthorityErrorCode.SUCCESSFUL_UNKNOWN_ERROR);
        return;
      }
      finally
      {
        References.cleanup(originator);
      }
      // Reached only when authenticate throws none of the caught exceptions. Each failure path
      // returns before this line.
      redirectWithSuccess(connection);
    }
  }

  /**
   * Helper class for state and nonce handling.
   */
  private final static class StateAndNonceHelper
  {
    /**
     * The state parameter value.
     */
    private static final String STATE_PARAMETER_VALUE = "state";
    
    /**
     * The state attribute value.
     */
    private static final String STATES_ATTRIBUTE_VALUE = StateAndNonceHelper.class.getName() + ".states";
    
    /**
     * Token cache value containing serialized token.
     */
    private static final String TOKEN_CACHE = StateAndNonceHelper.class.getName() + ".token-cache";
    
    /**
     * The TTL time for a state, i.e. milliseconds after which a stored state will be discarded due to out-of-date.
     */
    private static final Integer STATE_TTL_MILLISECONDS = 3600000;
    
    /**
     * Validates the request (parameters) for the contained state. Removes and returns the state data from session store.
     * 
     * @param connection the web server connection.
     * @return the state data during creation.
     * @throws InvalidStateException the request contains an invalid state.
     */
    static StateData validateState(final WebServerConnection connection) throws InvalidStateException
    {
      PbArguments.checkNotNull(connection, "connection");

      // The state comes from the callback's query parameter. A missing or empty state fails
      // without touching the session.
      PbOptional<String> state = connection.getRequestParameterValue(STATE_PARAMETER_VALUE);

      if (state.isPresent() && !state.get().isEmpty())
      {
        PbOptional<StateData> stateDataInSession = removeStateFromSession(connection, state.get());

        if (stateDataInSession.isPresent())
        {
          return stateDataInSession.get();
        }
      }
      // Both a missing state and an unknown or expired one end in the same exception.
      throw new InvalidStateException(Imp.FAILED_TO_VALIDATE_MESSAGE + "could not validate state.");
    }

    
    /**
     * Removes the contained state from session attributes (if present).
     * 
     * @param connection the web server connection.
     * @param state the state to be removed from the existing session states.
     * @return the state data during creation if the given state was validated successfully, otherwise {@link Optional#empty()}.
     */
    private static PbOptional<StateData> removeStateFromSession(WebServerConnection connection, String state)
    {
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(state, "state");
      
      Map<String, StateData> states;
      
      // The session map is read without a copy, so the removals below change the stored map
      // directly.
      states = (Map<String, StateData>) connection.sessionOrCreateSession().getHttpSession().getAttribute(STATES_ATTRIBUTE_VALUE);

      if (states != null)
      {
        // Expired states are removed before the lookup, so a state older than the time limit is
        // not found even if it is present.
        eliminateExpiredStates(states);

        PbOptional<StateData> stateData = PbOptional.ofNullable(states.get(state));

        if (stateData.isPresent())
        {
          // Removing the state on first use makes it single-use, and the same callback cannot be
          // validated twice.
          states.remove(state);
          return stateData;
        }
      }
      return PbOptional.empty();
    }
    
    /**
     * Eliminates all outdated states. A state is called outdated if its TTL-time passed, i.e. is greater as {@link #STATE_TTL_MILLISECONDS}.
     * 
     * @param map the map of states to be checked.
     */
    private static void eliminateExpiredStates(final Map<String, StateData> map)
    {
      PbArguments.checkNotNull(map, "map");
      
      Iterator<Map.Entry<String, StateData>> it = map.entrySet().iterator();
      DateTime now = DateTime.newInstanceNow();
      
      while(it.hasNext())
      {
        Map.Entry<String, StateData> entry = it.next();
        // A state is dropped only if it is strictly older than 3600000 ms, which is one hour.
        // Created at 1000000 and checked at 4600000, it is exactly at the limit and kept; checked
        // at 4600001, it is removed.
        if ((now.getTimestamp() - entry.getValue().getCreationTime().getTimestamp()) > STATE_TTL_MILLISECONDS)
        {
          it.remove();
        }
      }
    }

    /**
     * Stores a state containing the state, nonce, and DateTime.now.
     * 
     * @param connection the web server connection.
     * @param state the state to be stored.
     * @param nonce the nonce to be stored.
     */
    static void storeStateAndNonceInSession(WebServerConnection connection, String state, String nonce)
    {
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(state, "state");
      PbArguments.checkNotNull(nonce, "nonce");
      
      Map<String, StateData> states;
      
      // Checks the type instead of null, so a non-map value under this attribute is replaced by a
      // new map.
      Object statesObject = connection.sessionOrCreateSession().getHttpSession().getAttribute(STATES_ATTRIBUTE_VALUE);
  
      if (statesObject instanceof Map<?,?>)
      {
        Map<String, StateData> oldStates = (Map<String, StateData>) statesObject;
        
        states = oldStates;
      }
      else
      {
        states = new HashMap<>();
        // The new map is stored in the session before it is filled, and later puts change it in
        // place.
        connection.sessionOrCreateSession().getHttpSession().setAttribute(STATES_ATTRIBUTE_VALUE, states);
      }
      // Each login attempt adds one entry keyed by its state, so several attempts in one session
      // can be pending at the same time.
      states.put(state, new StateData(nonce, DateTime.newInstanceNow()));
    }


    /**
     * Stores the token cache in session.
     * 
     * @param connection the web server connection.
     * @param tokenCache the token cache to be stored.
     */
    static void storeTokenCacheInSession(WebServerConnection connection, String tokenCache)
    {
      PbArguments.checkNotNull(connection, "connection");

      // Replaces any earlier cache value in the session on each successful code redemption.
      connection.sessionOrCreateSession().getHttpSession().setAttribute(TOKEN_CACHE, tokenCache);
    }
  }
  
  /**
   * The class containing data (parameters) to be stored as an state.
   */
  private final static class StateData
  {
    /**
     * The nonce.
     */
    private String nonce;
    
    /**
     * The creation DateTime.
     */
    private DateTime creationTime;
    
    /**
     * {@link StateData} creation.
     * 
     * @param nonce the nonce.
     * @param creationTime the creation time.
     */
    StateData(String nonce, DateTime creationTime)
    {
      // Holds the nonce for the later comparison with the ID token, and the creation time used for
      // the one-hour expiry.
      this.nonce = nonce;
      this.creationTime = creationTime;
    }
    
    /**
     * Returns the stored nonce.
     * 
     * @return the stored nonce.
     */
    String getNonce()
    {
      return nonce;
    }
    
    /**
     * Returns the stored creation time.
     * 
     * @return the stored creation time.
     */
    DateTime getCreationTime()
    {
      return creationTime;
    }
  }
}

/*
 * Serves the dial string rewriting REST endpoints by registering every URL on one shared
 * connection queue at start and, on each run, turning each polled connection into a request
 * coroutine chosen by the URL's suffix. The coroutines go into one pending list that the run step
 * drives until they finish. Each coroutine resolves the backend named by the request and reads the
 * working-copy configuration. Writing coroutines first obtain exclusive access with a token, then
 * build a changed objects table and write it back together with the revision they read. Domain
 * endpoints pick a rewrite domain by comment or id, while node endpoints find a telephony node,
 * its SIP node and the incoming or outgoing domain named in its map. A coroutine returns early
 * while a sub-step is pending and keeps its progress in fields, so processRequestImpl may run
 * several times for one request.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyRewriteDomainTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.csv.CsvRecord;
import de.galberex.anfe.csv.CsvResult;
import de.galberex.anfe.rest.RestApi;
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
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.pb.PbException;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteAddressContexts;
import de.galberex.xzwo.tel.rewrite.TelRewriteFlag;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyPrefixSuffix;
import de.galberex.xzwo.tel.rewrite.TelRewriteLegacyWildcardPattern;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.tel.rewrite.TelRewriteType;
import de.galberex.xzwo_system.ExclusiveAccessToken;

import java.nio.charset.Charset;

/**
 * REST API to access Telephony rewrite rules, also colloquially known as dial string manipulations.
 */

public class TelephonyRewritesWebService extends AsyncHaltTaskTemplate
{
  /**
   * 1024 * 1024 = 1048576 bytes, passed at registration as the buffer size of URLs that carry a
   * body; the first group's DELETE URLs pass 0 instead, and GET URLs pass no size at all.
   */
  private final static int BUFFER_SIZE = 1024 * 1024;
  /**
   * 10 * 1024 * 1024 = 10485760 bytes, the upload cap handed to the receive coroutines of domain
   * set, domain add, rules set and import; the single-rule add and the node set/add coroutines
   * pass the default instead.
   */
  private final static int MAX_UPLOAD_SIZE = 10 * 1024 * 1024;
  /**
   * Reference-counting sort of the outer service, handed to the task template base by the private
   * constructor.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TelephonyRewritesWebService.class);

  /**
   * Creates a new telephony rewrites web service (returned with reference).
   *
   * @param registrar the web server request queue registrar to use
   * @param userManagement the user management service to use
   * @param backendsService the backends service to use
   * @param anchorFactory the source of anchors for trace and log outputs
   * @return new service (returned with one reference)
   */
  public static TelephonyRewritesWebService newInstance(WebServerRequestQueueRegistrar registrar,
                                                        UserManagement userManagement,
                                                        BackendsService backendsService,
                                                        TraceAnchorFactory anchorFactory)
  {
    // The state, the URL handlers and the request coroutines all live in Imp; the outer object is
    // only the reference-counted handle built around it.
    Imp imp = new Imp(registrar,
                      userManagement,
                      backendsService,
                      anchorFactory);

    // The finally block releases the reference that creating imp produced, even when the
    // constructor throws, so the factory keeps no reference of its own.
    try
    {
      return new TelephonyRewritesWebService(imp);
    }
    finally
    {
      References.cleanup(imp);
    }
  }

  /**
   * Private so that instances come only from newInstance, which pairs the Imp creation with its
   * release.
   */
  private TelephonyRewritesWebService(Imp imp)
  {
    super(SORT, imp);
  }

  /**
   * Holds the retained dependencies, the shared queue and the pending coroutine list; every
   * request coroutine is an inner class of it, so each one reads fixUserManagement,
   * fixBackendsService, isTrs, isTask and extHalt from here.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp
  {
    /**
     * Reference-counting sort of Imp itself, passed to the template Imp base in the constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
    /**
     * Read access to the configuration mode is enough for the GET, rules GET, export and node GET
     * URLs.
     */
    private static final Permissions GET_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
    /**
     * PUT, POST and DELETE all demand read-write access to the configuration mode, so a user with
     * read access can only reach the reading URLs.
     */
    private static final Permissions PUT_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
    private static final Permissions POST_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
    private static final Permissions DELETE_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
    /**
     * Each URL constant below has a min/max version pair that is passed to the
     * RestRequestCoroutine base; all pairs are 0 to 0.
     */
    private static final String GET = "/api/dialStringRewriting/get";
    private static final int GET_VERSION_MIN = 0;
    private static final int GET_VERSION_MAX = 0;
    private static final String PUT_SET = "/api/dialStringRewriting/set";
    private static final int SET_VERSION_MIN = 0;
    private static final int SET_VERSION_MAX = 0;
    private static final String POST_ADD = "/api/dialStringRewriting/add";
    private static final int ADD_VERSION_MIN = 0;
    private static final int ADD_VERSION_MAX = 0;
    private static final String DELETE_REMOVE = "/api/dialStringRewriting/remove";
    private static final int REMOVE_VERSION_MIN = 0;
    private static final int REMOVE_VERSION_MAX = 0;
    /**
     * From here on the URLs work on the rule list inside one rewrite domain rather than on whole
     * domains.
     */
    private static final String GET_RULES = "/api/dialStringRewriting/rules/get";
    private static final int GET_RULES_VERSION_MIN = 0;
    private static final int GET_RULES_VERSION_MAX = 0;
    private static final String PUT_SET_RULES = "/api/dialStringRewriting/rules/set";
    private static final int SET_RULES_VERSION_MIN = 0;
    private static final int SET_RULES_VERSION_MAX = 0;
    /**
     * Handled by ImportRulesRequestCoroutine, which accepts either CSV or JSON depending on the
     * "json" query parameter.
     */
    private static final String POST_IMPORT_RULES = "/api/dialStringRewriting/rules/import";
    private static final int IMPORT_RULES_VERSION_MIN = 0;
    private static final int IMPORT_RULES_VERSION_MAX = 0;
    private static final String GET_EXPORT_RULES = "/api/dialStringRewriting/rules/export";
    private static final int EXPORT_RULES_VERSION_MIN = 0;
    private static final int EXPORT_RULES_VERSION_MAX = 0;
    private static final String POST_ADD_RULES = "/api/dialStringRewriting/rules/add";
    private static final int ADD_RULES_VERSION_MIN = 0;
    private static final int ADD_RULES_VERSION_MAX = 0;
    private static final String DELETE_REMOVE_RULES = "/api/dialStringRewriting/rules/remove";
    private static final int REMOVE_RULES_VERSION_MIN = 0;
    private static final int REMOVE_RULES_VERSION_MAX = 0;
    /**
     * Empties the rule list of one domain while leaving the domain object in place.
     */
    private static final String DELETE_CLEAR_RULES = "/api/dialStringRewriting/rules/clear";
    private static final int CLEAR_RULES_VERSION_MIN = 0;
    private static final int CLEAR_RULES_VERSION_MAX = 0;

    // API endpoints which allow access to the incoming and outgoing dial string rewrite rules of a SIP node.
    // A node is selected by its object id or by its comment; the SIP node in its graph is then used.
    // The dial string rewrite rules may be read, overwritten, appended, or an individual one may be removed by index.
    private static final String GET_INCOMING_DIAL_STRING_REWRITE_RULES = "/api/nodes/incomingDialStringRewriteRules/get";
    /**
     * The node coroutines do not read this pair or the other node version pairs; their
     * constructors pick from the GET, SET, ADD and REMOVE pairs above.
     */
    private static final int GET_INCOMING_DIAL_STRING_REWRITE_RULES_VERSION_MIN = 0;
    private static final int GET_INCOMING_DIAL_STRING_REWRITE_RULES_VERSION_MAX = 0;
    /**
     * Set and add for a node share one coroutine class that differs only by its append flag.
     */
    private static final String PUT_SET_INCOMING_DIAL_STRING_REWRITE_RULES = "/api/nodes/incomingDialStringRewriteRules/set";
    private static final int SET_INCOMING_DIAL_STRING_REWRITE_RULES_VERSION_MIN = 0;
    private static final int SET_INCOMING_DIAL_STRING_REWRITE_RULES_VERSION_MAX = 0;
    private static final String POST_ADD_INCOMING_DIAL_STRING_REWRITE_RULES = "/api/nodes/incomingDialStringRewriteRules/add";
    private static final int ADD_INCOMING_DIAL_STRING_REWRITE_RULES_VERSION_MIN = 0;
    private static final int ADD_INCOMING_DIAL_STRING_REWRITE_RULES_VERSION_MAX = 0;
    private static final String DELETE_REMOVE_INCOMING_DIAL_STRING_REWRITE_RULES = "/api/nodes/incomingDialStringRewriteRules/remove";
    private static final int REMOVE_INCOMING_DIAL_STRING_REWRITE_RULES_VERSION_MIN = 0;
    private static final int REMOVE_INCOMING_DIAL_STRING_REWRITE_RULES_VERSION_MAX = 0;
    private static final String GET_OUTGOING_DIAL_STRING_REWRITE_RULES = "/api/nodes/outgoingDialStringRewriteRules/get";
    private static final int GET_OUTGOING_DIAL_STRING_REWRITE_RULES_VERSION_MIN = 0;
    private static final int GET_OUTGOING_DIAL_STRING_REWRITE_RULES_VERSION_MAX = 0;
    private static final String PUT_SET_OUTGOING_DIAL_STRING_REWRITE_RULES = "/api/nodes/outgoingDialStringRewriteRules/set";
    private static final int SET_OUTGOING_DIAL_STRING_REWRITE_RULES_VERSION_MIN = 0;
    private static final int SET_OUTGOING_DIAL_STRING_REWRITE_RULES_VERSION_MAX = 0;
    private static final String POST_ADD_OUTGOING_DIAL_STRING_REWRITE_RULES = "/api/nodes/outgoingDialStringRewriteRules/add";
    private static final int ADD_OUTGOING_DIAL_STRING_REWRITE_RULES_VERSION_MIN = 0;
    private static final int ADD_OUTGOING_DIAL_STRING_REWRITE_RULES_VERSION_MAX = 0;
    private static final String DELETE_REMOVE_OUTGOING_DIAL_STRING_REWRITE_RULES = "/api/nodes/outgoingDialStringRewriteRules/remove";
    private static final int REMOVE_OUTGOING_DIAL_STRING_REWRITE_RULES_VERSION_MIN = 0;
    private static final int REMOVE_OUTGOING_DIAL_STRING_REWRITE_RULES_VERSION_MAX = 0;

    // Fix members.
    private final WebServerRequestQueueRegistrar fixRegistrar;

    /**
     * Handed to every coroutine constructor so the base class can check the caller against the
     * permission constant of the URL.
     */
    private final UserManagement fixUserManagement;
    /**
     * Used by each coroutine to look up the backend entry named by the request.
     */
    private final BackendsService fixBackendsService;

    // Int members
    private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();
    /**
     * One queue serves all registered URLs; runImpl tells them apart only by the URI suffix.
     */
    private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

    /**
     * Retains the three services for the lifetime of Imp and attaches each to this task's parent
     * anchor factory so their trace output is anchored under this service.
     */
    public Imp(WebServerRequestQueueRegistrar registrar,
               UserManagement userManagement,
               BackendsService backendsService,
               TraceAnchorFactory anchorFactory)
    {
      super(SORT, TelephonyRewritesWebService.class, anchorFactory);

      // Only registrar and userManagement are checked for null here.
      PbArguments.checkNotNull(registrar, "registrar");
      PbArguments.checkNotNull(userManagement, "userManagement");

      // The retained reference is owned by Imp and is released in onReleaseImpl.
      fixRegistrar = References.<WebServerRequestQueueRegistrar> retain(registrar);
      fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());

      fixUserManagement = References.<UserManagement> retain(userManagement);
      fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());

      fixBackendsService = References.<BackendsService> retain(backendsService);
      fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
    }

    /**
     * Registers every URL with its allowed HTTP methods and then arms the queue alert; URLs
     * registered here must match the ones removed in onReleasePreparationImpl, or the registrar
     * keeps handlers whose queue has been released.
     */
    @Override
    protected void startImpl()
    {
      super.startImpl();

      final String trsMethod = "startImpl";
      // Method sets built once and shared by the registrations below.
      final ImmutableSet<WebServerHttpMethod> get = ImmutableSet.of(WebServerHttpMethod.GET);
      final ImmutableSet<WebServerHttpMethod> put = ImmutableSet.of(WebServerHttpMethod.PUT);
      final ImmutableSet<WebServerHttpMethod> post = ImmutableSet.of(WebServerHttpMethod.POST);
      // Only the two node add URLs are registered with this set, so they accept both PUT and POST.
      final ImmutableSet<WebServerHttpMethod> putPost = ImmutableSet.of(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
      final ImmutableSet<WebServerHttpMethod> delete = ImmutableSet.of(WebServerHttpMethod.DELETE);
      // All registrations share the REST API request domain.
      final WebServerRequestDomainSet webServerRequestDomainSet = WebServerRequestDomainSet.newInstance(RestApi.WEB_SERVER_REQUEST_DOMAIN);
      final String message = "Adding request handler for URL \"%s\".";
      isTrs.appendFmt(getClass(), trsMethod, message, GET);
      // Registered without a buffer size, unlike the PUT, POST and first-group DELETE URLs.
      fixRegistrar.addRequestQueue(GET, get, webServerRequestDomainSet, intQueue);
      isTrs.appendFmt(getClass(), trsMethod, message, PUT_SET);
      // Body-carrying URL: gets a buffer of BUFFER_SIZE, 1048576 bytes.
      fixRegistrar.addRequestQueue(PUT_SET, put, webServerRequestDomainSet, intQueue, PbIntUnsigned.valueOf(BUFFER_SIZE));
      isTrs.appendFmt(getClass(), trsMethod, message, POST_ADD);
      fixRegistrar.addRequestQueue(POST_ADD, post, webServerRequestDomainSet, intQueue, PbIntUnsigned.valueOf(BUFFER_SIZE));
      isTrs.appendFmt(getClass(), trsMethod, message, DELETE_REMOVE);
      // A size of 0 is given because this DELETE carries no body; it reads its target from query
      // parameters.
      fixRegistrar.addRequestQueue(DELETE_REMOVE, delete, webServerRequestDomainSet, intQueue, PbIntUnsigned.valueOf(0));

      isTrs.appendFmt(getClass(), trsMethod, message, GET_RULES);
      fixRegistrar.addRequestQueue(GET_RULES, get, webServerRequestDomainSet, intQueue);
      isTrs.appendFmt(getClass(), trsMethod, message, PUT_SET_RULES);
      fixRegistrar.addRequestQueue(PUT_SET_RULES, put, webServerRequestDomainSet, intQueue, PbIntUnsigned.valueOf(BUFFER_SIZE));
      isTrs.appendFmt(getClass(), trsMethod, message, POST_IMPORT_RULES);
      // Import is registered with the put set, so this URL accepts PUT requests.
      fixRegistrar.addRequestQueue(POST_IMPORT_RULES, put, webServerRequestDomainSet, intQueue, PbIntUnsigned.valueOf(BUFFER_SIZE));
      isTrs.appendFmt(getClass(), trsMethod, message, GET_EXPORT_RULES);
      fixRegistrar.addRequestQueue(GET_EXPORT_RULES, get, webServerRequestDomainSet, intQueue);
      isTrs.appendFmt(getClass(), trsMethod, message, POST_ADD_RULES);
      fixRegistrar.addRequestQueue(POST_ADD_RULES, post, webServerRequestDomainSet, intQueue, PbIntUnsigned.valueOf(BUFFER_SIZE));
      isTrs.appendFmt(getClass(), trsMethod, message, DELETE_REMOVE_RULES);
      // The single-rule removal also takes its selection from query parameters only, hence the 0
      // size.
      fixRegistrar.addRequestQueue(DELETE_REMOVE_RULES, delete, webServerRequestDomainSet, intQueue, PbIntUnsigned.valueOf(0));
      isTrs.appendFmt(getClass(), trsMethod, message, DELETE_CLEAR_RULES);
      fixRegistrar.addRequestQueue(DELETE_CLEAR_RULES, delete, webServerRequestDomainSet, intQueue, PbIntUnsigned.valueOf(0));

      // New requests for incoming rules
      isTrs.appendFmt(getClass(), trsMethod, message, GET_INCOMING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.addRequestQueue(GET_INCOMING_DIAL_STRING_REWRITE_RULES, get, webServerRequestDomainSet, intQueue);
      isTrs.appendFmt(getClass(), trsMethod, message, PUT_SET_INCOMING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.addRequestQueue(PUT_SET_INCOMING_DIAL_STRING_REWRITE_RULES, put, webServerRequestDomainSet, intQueue, PbIntUnsigned.valueOf(BUFFER_SIZE));
      isTrs.appendFmt(getClass(), trsMethod, message, POST_ADD_INCOMING_DIAL_STRING_REWRITE_RULES);
      // Add for the incoming list accepts PUT as well as POST and gets the full body buffer.
      fixRegistrar.addRequestQueue(POST_ADD_INCOMING_DIAL_STRING_REWRITE_RULES, putPost, webServerRequestDomainSet, intQueue, PbIntUnsigned.valueOf(BUFFER_SIZE));
      isTrs.appendFmt(getClass(), trsMethod, message, DELETE_REMOVE_INCOMING_DIAL_STRING_REWRITE_RULES);
      // Unlike the first group's DELETE URLs, the node removal passes no buffer size.
      fixRegistrar.addRequestQueue(DELETE_REMOVE_INCOMING_DIAL_STRING_REWRITE_RULES, delete, webServerRequestDomainSet, intQueue);

      // New requests for outgoing rules
      isTrs.appendFmt(getClass(), trsMethod, message, GET_OUTGOING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.addRequestQueue(GET_OUTGOING_DIAL_STRING_REWRITE_RULES, get, webServerRequestDomainSet, intQueue);
      isTrs.appendFmt(getClass(), trsMethod, message, PUT_SET_OUTGOING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.addRequestQueue(PUT_SET_OUTGOING_DIAL_STRING_REWRITE_RULES, put, webServerRequestDomainSet, intQueue, PbIntUnsigned.valueOf(BUFFER_SIZE));
      isTrs.appendFmt(getClass(), trsMethod, message, POST_ADD_OUTGOING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.addRequestQueue(POST_ADD_OUTGOING_DIAL_STRING_REWRITE_RULES, putPost, webServerRequestDomainSet, intQueue, PbIntUnsigned.valueOf(BUFFER_SIZE));
      isTrs.appendFmt(getClass(), trsMethod, message, DELETE_REMOVE_OUTGOING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.addRequestQueue(DELETE_REMOVE_OUTGOING_DIAL_STRING_REWRITE_RULES, delete, webServerRequestDomainSet, intQueue);

      // Process requests at least once.
      intQueue.addCanPollAlertable(isTask.asAlertable());
    }

    /**
     * Removes every URL that startImpl added, one by one with a trace line each, before letting
     * the base class continue its release preparation.
     */
    @Override
    protected void onReleasePreparationImpl()
    {
      final String trsMethod = "onReleasePreparationImpl";
      final String message = "Removing request handler for URL \"%s\".";
      isTrs.appendFmt(getClass(), trsMethod, message, GET);
      fixRegistrar.removeRequestQueue(GET);
      isTrs.appendFmt(getClass(), trsMethod, message, PUT_SET);
      fixRegistrar.removeRequestQueue(PUT_SET);
      isTrs.appendFmt(getClass(), trsMethod, message, POST_ADD);
      fixRegistrar.removeRequestQueue(POST_ADD);
      isTrs.appendFmt(getClass(), trsMethod, message, DELETE_REMOVE);
      fixRegistrar.removeRequestQueue(DELETE_REMOVE);

      isTrs.appendFmt(getClass(), trsMethod, message, GET_RULES);
      fixRegistrar.removeRequestQueue(GET_RULES);
      isTrs.appendFmt(getClass(), trsMethod, message, PUT_SET_RULES);
      fixRegistrar.removeRequestQueue(PUT_SET_RULES);
      isTrs.appendFmt(getClass(), trsMethod, message, POST_IMPORT_RULES);
      fixRegistrar.removeRequestQueue(POST_IMPORT_RULES);
      isTrs.appendFmt(getClass(), trsMethod, message, GET_EXPORT_RULES);
      fixRegistrar.removeRequestQueue(GET_EXPORT_RULES);
      isTrs.appendFmt(getClass(), trsMethod, message, POST_ADD_RULES);
      fixRegistrar.removeRequestQueue(POST_ADD_RULES);
      isTrs.appendFmt(getClass(), trsMethod, message, DELETE_REMOVE_RULES);
      fixRegistrar.removeRequestQueue(DELETE_REMOVE_RULES);
      isTrs.appendFmt(getClass(), trsMethod, message, DELETE_CLEAR_RULES);
      fixRegistrar.removeRequestQueue(DELETE_CLEAR_RULES);

      // New requests for incoming rules
      isTrs.appendFmt(getClass(), trsMethod, message, GET_INCOMING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.removeRequestQueue(GET_INCOMING_DIAL_STRING_REWRITE_RULES);
      isTrs.appendFmt(getClass(), trsMethod, message, PUT_SET_INCOMING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.removeRequestQueue(PUT_SET_INCOMING_DIAL_STRING_REWRITE_RULES);
      isTrs.appendFmt(getClass(), trsMethod, message, POST_ADD_INCOMING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.removeRequestQueue(POST_ADD_INCOMING_DIAL_STRING_REWRITE_RULES);
      isTrs.appendFmt(getClass(), trsMethod, message, DELETE_REMOVE_INCOMING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.removeRequestQueue(DELETE_REMOVE_INCOMING_DIAL_STRING_REWRITE_RULES);

      // New requests for outgoing rules
      isTrs.appendFmt(getClass(), trsMethod, message, GET_OUTGOING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.removeRequestQueue(GET_OUTGOING_DIAL_STRING_REWRITE_RULES);
      isTrs.appendFmt(getClass(), trsMethod, message, PUT_SET_OUTGOING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.removeRequestQueue(PUT_SET_OUTGOING_DIAL_STRING_REWRITE_RULES);
      isTrs.appendFmt(getClass(), trsMethod, message, POST_ADD_OUTGOING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.removeRequestQueue(POST_ADD_OUTGOING_DIAL_STRING_REWRITE_RULES);
      isTrs.appendFmt(getClass(), trsMethod, message, DELETE_REMOVE_OUTGOING_DIAL_STRING_REWRITE_RULES);
      fixRegistrar.removeRequestQueue(DELETE_REMOVE_OUTGOING_DIAL_STRING_REWRITE_RULES);

      // Called last so the base class prepares its release only after no new connection can reach
      // intQueue.
      super.onReleasePreparationImpl();
    }

    /**
     * Drops the three retained services and the queue; runs after onReleasePreparationImpl has
     * unregistered the URLs that fed the queue.
     */
    @Override
    protected void onReleaseImpl()
    {
      References.cleanup(fixRegistrar);
      References.cleanup(fixUserManagement);
      References.cleanup(fixBackendsService);
      References.cleanup(intQueue);

      super.onReleaseImpl();
    }

    /**
     * Drains the queue, creates one coroutine per connection, re-arms the queue alert and then
     * advances all pending coroutines, or, when the service is halting, finishes them and halts
     * the task.
     */
    @Override
    protected void runImpl()
    {
      super.runImpl();

      final String trsMethod = "runImpl";

      // Loop over all requests
      while (true)
      {
        // Poll returns an empty optional once the queue is drained, which ends the loop.
        final PbOptional<WebServerConnection> connection = intQueue.poll();
        final String uri;

        // The finally releases the polled optional on every pass, including the empty one that
        // breaks the loop; each coroutine receives the connection before that release.
        try
        {
          if (!connection.isPresent())
          {
            break;
          }

          // The URI decides the handler; the HTTP method was already restricted when the URL was
          // registered.
          uri = connection.get().getUri();

          // Matching uses endsWith on full paths; no constant is a suffix of another, so the order
          // of the checks does not change which coroutine is picked.
          if (uri.endsWith(GET))
          {
            // Adding to the list only queues the coroutine; it first runs when processAll or
            // processAllAndAssertEmpty is called below.
            intPendingCoroutines.add(new GetRequestCoroutine(connection.get()));
          }
          else if (uri.endsWith(PUT_SET))
          {
            intPendingCoroutines.add(new SetRequestCoroutine(connection.get()));
          }
          else if (uri.endsWith(POST_ADD))
          {
            intPendingCoroutines.add(new AddRequestCoroutine(connection.get()));
          }
          else if (uri.endsWith(DELETE_REMOVE))
          {
            intPendingCoroutines.add(new RemoveRequestCoroutine(connection.get()));
          }
          else if (uri.endsWith(GET_RULES))
          {
            intPendingCoroutines.add(new GetRulesRequestCoroutine(connection.get()));
          }
          else if (uri.endsWith(PUT_SET_RULES))
          {
            intPendingCoroutines.add(new SetRulesRequestCoroutine(connection.get()));
          }
          else if (uri.endsWith(POST_IMPORT_RULES))
          {
            intPendingCoroutines.add(new ImportRulesRequestCoroutine(connection.get()));
          }
          else if (uri.endsWith(GET_EXPORT_RULES))
          {
            intPendingCoroutines.add(new ExportRulesRequestCoroutine(connection.get()));
          }
          else if (uri.endsWith(POST_ADD_RULES))
          {
            intPendingCoroutines.add(new AddRuleRequestCoroutine(connection.get()));
          }
          else if (uri.endsWith(DELETE_REMOVE_RULES))
          {
            intPendingCoroutines.add(new RemoveRuleRequestCoroutine(connection.get()));
          }
          else if (uri.endsWith(DELETE_CLEAR_RULES))
          {
            intPendingCoroutines.add(new ClearRulesRequestCoroutine(connection.get()));
          }
          // New requests for incoming rules
          else if (uri.endsWith(GET_INCOMING_DIAL_STRING_REWRITE_RULES))
          {
            // The third argument selects the incoming rewrite domain of the node's SIP map; false
            // selects the outgoing one.
            intPendingCoroutines.add(new GetDialStringRewriteRulesRequestCoroutine(connection.get(), GET_INCOMING_DIAL_STRING_REWRITE_RULES, true));
          }
          else if (uri.endsWith(PUT_SET_INCOMING_DIAL_STRING_REWRITE_RULES))
          {
            // Set replaces the domain's rule list: append is false.
            intPendingCoroutines.add(new SetDialStringRewriteRulesRequestCoroutine(connection.get(), PUT_SET_INCOMING_DIAL_STRING_REWRITE_RULES, true, false));
          }
          else if (uri.endsWith(POST_ADD_INCOMING_DIAL_STRING_REWRITE_RULES))
          {
            // Add keeps the existing rules and appends the uploaded ones: append is true.
            intPendingCoroutines.add(new SetDialStringRewriteRulesRequestCoroutine(connection.get(), POST_ADD_INCOMING_DIAL_STRING_REWRITE_RULES, true, true));
          }
          else if (uri.endsWith(DELETE_REMOVE_INCOMING_DIAL_STRING_REWRITE_RULES))
          {
            intPendingCoroutines.add(new RemoveDialStringRewriteRulesRequestCoroutine(connection.get(), DELETE_REMOVE_INCOMING_DIAL_STRING_REWRITE_RULES, true));
          }
          // New requests for outgoing rules
          else if (uri.endsWith(GET_OUTGOING_DIAL_STRING_REWRITE_RULES))
          {
            intPendingCoroutines.add(new GetDialStringRewriteRulesRequestCoroutine(connection.get(), GET_OUTGOING_DIAL_STRING_REWRITE_RULES, false));
          }
          else if (uri.endsWith(PUT_SET_OUTGOING_DIAL_STRING_REWRITE_RULES))
          {
            intPendingCoroutines.add(new SetDialStringRewriteRulesRequestCoroutine(connection.get(), PUT_SET_OUTGOING_DIAL_STRING_REWRITE_RULES, false, false));
          }
          else if (uri.endsWith(POST_ADD_OUTGOING_DIAL_STRING_REWRITE_RULES))
          {
            intPendingCoroutines.add(new SetDialStringRewriteRulesRequestCoroutine(connection.get(), POST_ADD_OUTGOING_DIAL_STRING_REWRITE_RULES, false, true));
          }
          else if (uri.endsWith(DELETE_REMOVE_OUTGOING_DIAL_STRING_REWRITE_RULES))
          {
            intPendingCoroutines.add(new RemoveDialStringRewriteRulesRequestCoroutine(connection.get(), DELETE_REMOVE_OUTGOING_DIAL_STRING_REWRITE_RULES, false));
          }
          else
          {
            // Any URI that matches none of the suffixes is answered as an unimplemented function
            // and gets no coroutine.
            RestResponseUtils.completeWithUnimplementedFunction(connection.get(), isTrs, getClass(), trsMethod, uri);
          }
        }
        finally
        {
          // Releasing here after handing connection.get() to a coroutine relies on the coroutine
          // holding its own reference through its base class.
          References.cleanup(connection);
        }
      }

      // CanPoll alert only triggers once, so we enqueue another one.
      intQueue.addCanPollAlertable(isTask.asAlertable());

      // Process coroutines if safe to do so.
      if (!extHalt)
      {
        // Normal case: advance every pending coroutine; those that return early stay in the list
        // for a later run.
        intPendingCoroutines.processAll();
      }
      else
      {
        // Process all coroutines and assert that there are no more to add.
        // Since haltTask() is only called in this place, no lock is required.
        intPendingCoroutines.processAllAndAssertEmpty();
        // Reached only when extHalt is set, after the list has been drained.
        haltTask();
      }
    }

    /**
     * Resolves the "dialStringRewriting" query parameter to one domain: first by comparing it with
     * each domain's comment, otherwise by parsing it as an object record name and looking that id
     * up; a comment that appears more than once, a string that does not parse as a name, or an
     * unknown id all raise PbException.
     */
    private TelephonyRewriteDomain getTelephonyRewriteDomain(
      final WebServerConnection connection,
      final TelephonyRewriteDomainTable objects,
      final String operation) throws PbException
    {
      PbArguments.checkNotNull(objects, "objects");

      final String trsMethod = "getTelephonyRewriteDomain";
      // Reads the mandatory parameter; operation is passed for the trace and error output.
      final String requestParameter = RestParameterUtils.getString(connection, isTrs, getClass(), trsMethod, operation, "dialStringRewriting");
      // Comments are checked before ids, so if one domain's comment equals another domain's id
      // string, the comment match wins.
      if (objects.containsComment(requestParameter))
      {
        // Scans the whole table even after a hit, so a second domain with the same comment is
        // detected and reported instead of one being picked silently.
        TelephonyRewriteDomain result = null;
        for (final TelephonyRewriteDomain telephonyRewriteDomain : objects)
        {
          if (telephonyRewriteDomain.getComment().equals(requestParameter))
          {
            // Two domains with comment "sales" make "sales" ambiguous; the caller must then use
            // the id.
            if (result != null)
            {
              throw PbException.newInstance(String.format(
                "Ambigious call made. Multiple entries found for dial string rewriting \"%s\".", requestParameter));
            }
            result = telephonyRewriteDomain;
          }
        }
        return result;
      }
      else
      {
        // An empty optional here means the text is not a valid record name, so it can be neither a
        // comment nor an id.
        final PbOptional<CsObjectRecordName> nameFromRequest = CsObjectRecordName.fromString(requestParameter);

        if (!nameFromRequest.isPresent())
        {
          throw PbException.newInstance(
            String.format("Could not find dial string rewriting by looking for \"%s\".",
                          requestParameter));
        }

        // The parsed name is passed as the optional itself, which is known to be present at this
        // point.
        final PbOptional<TelephonyRewriteDomain> result = objects.get(nameFromRequest);
        if (!result.isPresent())
        {
          throw PbException.newInstance(
            String.format("No dial string rewriting found with id \"%s\".", nameFromRequest.get()));
        }

        return result.get();
      }
    }

    /**
     * Finds one rule in the domain's rule list either by the "rule" parameter, matched against
     * each rule's comment or display name, or by the zero-based "index" parameter; exactly one of
     * the two must be given.
     */
    private TelRewrite getTelRewrite(final WebServerConnection connection,
                                     final TelephonyRewriteDomain parent,
                                     final String operation) throws PbException
    {
      PbArguments.checkNotNull(parent, "parent");

      // The list is read from the domain passed in, not from any builder, so the returned rule is
      // an element of the unchanged list.
      final TelRewriteList telRewriteList = parent.getConfig().getRewriteTable().getRewrites();
      final PbOptional<String> requestRulesString = RestParameterUtils.getOptionalString(connection, "rule");
      final PbOptional<Integer> requestRulesIndex = RestParameterUtils.getOptionalInt(connection, "index");

      // Neither parameter given: rejected before any lookup.
      if (!requestRulesString.isPresent() && !requestRulesIndex.isPresent())
      {
        throw PbException.newInstance("Mandatory query string parameter \"rule\" or \"index\" for this request.");
      }
      // Both given, for example rule=x&index=2: rejected rather than letting one silently take
      // precedence.
      if (requestRulesString.isPresent() && requestRulesIndex.isPresent())
      {
        throw PbException.newInstance("Please use only either \"rule\" or \"index\". Not both.");
      }

      if (requestRulesString.isPresent())
      {
        TelRewrite result = null;
        // Like the domain lookup, the scan continues after a hit so that two matching rules raise
        // an ambiguity error.
        for (final TelRewrite telRewrite : telRewriteList)
        {
          if (telRewrite.getComment().equals(requestRulesString)
              || telRewrite.getDisplayName().equals(requestRulesString))
          {
            if (result != null)
            {
              throw PbException.newInstance(String.format(
                "Ambiigious call made. Multiple entries found for rule \"%s\".", requestRulesString.get()));
            }
            result = telRewrite;
          }
        }
        return result;
      }
      else if (requestRulesIndex.isPresent())
      {
        try
        {
          // An index outside the list, for example 5 on a three-rule list, throws
          // IndexOutOfBoundsException, which is rethrown as PbException.
          return telRewriteList.get(requestRulesIndex.get());
        }
        catch (IndexOutOfBoundsException e)
        {
          throw PbException.newInstance(e);
        }
      }
      else
      {
        // Cannot be reached: the two checks above guarantee exactly one of the parameters is
        // present.
        throw new PbUnreachableCodeError();
      }
    }

    /*
     * Request coroutines to create response based on request. Each request gets its own routine.
     */

    /**
     * Coroutine processing a GET request for telephony rewrites.
     */
    private final class GetRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * Backend taken from the entry on the first call; released in releaseRequestImpl.
       */
      private Backend<?, ?> intBackend;

      /**
       * Read request: GET permissions and the GET version range.
       */
      GetRequestCoroutine(final WebServerConnection connection)
      {
        super(connection,
              isTrs,
              GET,
              fixUserManagement,
              GET_PERMISSIONS,
              GET_VERSION_MIN,
              GET_VERSION_MAX);
      }

      /**
       * Every coroutine in this service reports halted exactly when the service's extHalt is set.
       */
      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Returns one domain as JSON when "dialStringRewriting" is given, otherwise the list of all
       * domains; a missing configuration is answered as a server error.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = GET;

        // Get backend and get its config for the anynode and item management. From here on, the backend will
        // be accessed directly.
        if (intBackend == null)
        {
          // Resolves the backend named by the request; the entry is only needed to obtain the
          // backend.
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                  fixBackendsService,
                                                                                  isTrs,
                                                                                  getClass(),
                                                                                  trsMethod,
                                                                                  trsOperation);
          // The finally releases the entry even if getBackend throws; intBackend then stays null
          // and releaseRequestImpl tolerates that.
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            References.cleanup(backendEntry);
          }
        }

        // The pair holds the optional configuration and its revision; a read-only request never
        // needs the revision.
        final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

        final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent())
        {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          // The response has already been sent, so the thrown exception only ends processing with
          // the reason attached.
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Return the requested dial string rewriting, or all of them if none is given.
        final TelephonyRewriteDomainTable telephonyRewriteDomains = configData.get().getData().getObjects().telephonyRewriteDomains();
        final JsonElement response;

        // The optional read decides the branch; getTelephonyRewriteDomain then reads the same
        // parameter again as a mandatory one.
        final PbOptional<String> requestDialStringRewriting = RestParameterUtils.getOptionalString(fixConnection, "dialStringRewriting");
        if (requestDialStringRewriting.isPresent())
        {
          final TelephonyRewriteDomain telephonyRewriteDomain = getTelephonyRewriteDomain(fixConnection,
                                                                                          telephonyRewriteDomains,
                                                                                          trsOperation);
          response = TelephonyRewriteDomainRest.toJson(telephonyRewriteDomain);
        }
        else
        {
          response = TelephonyRewriteDomainTableRest.toJsonList(telephonyRewriteDomains);
        }

        // The response is sent before setResult marks the coroutine finished.
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
        setResult();
      }

      /**
       * cleanupNullable because a failure before the backend was obtained leaves intBackend null.
       */
      @Override
      protected boolean releaseRequestImpl()
      {
        References.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }
    }

    /**
     * Coroutine processing a SET request for a telephony rewrites.
     */
    private final class SetRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * Sub-coroutine that reads the JSON body; created on the first call and kept so later calls
       * resume it.
       */
      private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
      /**
       * Cached so that getResult is called only once even though processRequestImpl may run again.
       */
      private JsonObject intReceivedJsonObject = null;
      private Backend<?, ?> intBackend;
      /**
       * Set after access is obtained, so a later call skips the acquire step entirely.
       */
      private boolean intExclusiveAccessAcquired;
      /**
       * Token identifying this client's claim on the working copy; it is later passed to
       * setConfig.
       */
      private ExclusiveAccessToken intToken;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

      /**
       * PUT permissions (read-write) and the SET version range.
       */
      SetRequestCoroutine(final WebServerConnection connection)
      {
        super(connection,
              isTrs,
              PUT_SET,
              fixUserManagement,
              PUT_PERMISSIONS,
              SET_VERSION_MIN,
              SET_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Receives a JSON object, obtains the backend and exclusive access, then merges the JSON
       * into the selected domain, writes the configuration and answers with the domain as read
       * back from the written configuration.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = PUT_SET;

        // The body is received before the backend is looked up, so a slow upload holds no backend
        // reference yet.
        if (intReceiveJsonObjectCoroutine == null)
        {
          // Upload size capped at MAX_UPLOAD_SIZE, 10485760 bytes; the coroutine signals and
          // alerts this task as data arrives and stops with intHalt.
          intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
            isTrs, trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.of(PbIntUnsigned.valueOf(MAX_UPLOAD_SIZE)), intHalt);
        }

        // false means the body is not complete yet; returning here lets the next run of the task
        // resume from this point with all fields intact.
        if (!intReceiveJsonObjectCoroutine.process())
        {
          return;
        }

        if (intReceivedJsonObject == null)
        {
          intReceivedJsonObject = intReceiveJsonObjectCoroutine.getResult();
        }

        // Get backend and get its config for the anynode and item management. From here on, the backend will
        // be accessed directly.
        if (intBackend == null)
        {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                  fixBackendsService,
                                                                                  isTrs,
                                                                                  getClass(),
                                                                                  trsMethod,
                                                                                  trsOperation);
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            References.cleanup(backendEntry);
          }
        }

        // The token is taken from the request once and reused on every later call.
        if (intToken == null)
        {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        // Acquiring may also take several calls; each early return comes back here because
        // intExclusiveAccessAcquired is still false.
        if (!intExclusiveAccessAcquired)
        {
          if (intAcquireExclusiveAccessCoroutine == null)
          {
            intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
              isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
          }

          if (!intAcquireExclusiveAccessCoroutine.process())
          {
            return;
          }

          // getResult is called for its effect only; the method continues only once access is
          // held.
          intAcquireExclusiveAccessCoroutine.getResult();
        }
        intExclusiveAccessAcquired = true;

        // The configuration is read after access is held, so no other token holder changes it
        // between this read and the write below.
        final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

        final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent())
        {
          final String reason = "Could not get anynode configuration";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Get dial string rewriting which should be modified.
        final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
        // The selected domain is looked up in the configuration just read.
        final TelephonyRewriteDomain lookupTelephonyRewriteDomain = getTelephonyRewriteDomain(fixConnection,
                                                                                              objects.telephonyRewriteDomains(),
                                                                                              trsOperation);
        // The builder starts as a copy of the current table so that every other object is written
        // back unchanged.
        final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

        // Apply JSON object to dial string rewriting, replace entry in objects table with modified one.
        final TelephonyRewriteDomain telephonyRewriteDomain = TelephonyRewriteDomainRest.copyWithJson(lookupTelephonyRewriteDomain, intReceivedJsonObject);
        // replaceIn swaps the modified domain into the builder in place of the one with its name.
        telephonyRewriteDomain.replaceIn(objectsBuilder);

        // Update config.
        final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
        // System identifier and revision both come from the read above and are handed to setConfig
        // alongside the new configuration.
        final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        final Revision revision = configDataAndRevision.getValue1();
        // The write returns the configuration as now stored; the response is built from that copy
        // rather than from the local object.
        final AnynodeConfigSystemData setConfig = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                                                         PbOptional.of(systemIdentifier),
                                                                                                         newConfig,
                                                                                                         Overwrite.nothing(),
                                                                                                         PbOptional.of(revision));

        // Try to retrieve modified dial string rewriting.
        final PbOptional<TelephonyRewriteDomain> modifiedTelephonyRewriteDomain = setConfig.getData()
                                                                                 .getObjects()
                                                                                 .telephonyRewriteDomains()
                                                                                 .get(telephonyRewriteDomain.getName());

        // Check modified dial string rewriting.
        if (!modifiedTelephonyRewriteDomain.isPresent())
        {
          // A domain missing from the stored configuration after the write is reported as a server
          // error.
          final String reason = "Could not find modified telephony rewriting.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Done.
        final JsonElement result = TelephonyRewriteDomainRest.toJson(modifiedTelephonyRewriteDomain.get());
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        // Releases the backend reference taken in processRequestImpl before the base class
        // finishes the request.
        References.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      /**
       * When the service halts, each sub-coroutine that was started gets one more process call
       * before the base cleanup, so neither the receive nor the acquire step is abandoned mid-way.
       */
      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        if (intReceiveJsonObjectCoroutine != null)
        {
          intReceiveJsonObjectCoroutine.process();
        }
        if (intAcquireExclusiveAccessCoroutine != null)
        {
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Coroutine processing a POST request for telephony rewrites.
     */
    private final class AddRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * Same receive, backend, token and access fields as the set coroutine, used for creating a
       * new domain.
       */
      private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
      private JsonObject intReceivedJsonObject = null;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
      private boolean intExclusiveAccessAcquired;

      /**
       * POST permissions (read-write) and the ADD version range.
       */
      AddRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              POST_ADD,
              fixUserManagement,
              POST_PERMISSIONS,
              ADD_VERSION_MIN,
              ADD_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Creates a new rewrite domain from the received JSON object, rejects it if any object with
       * the same id already exists, writes the configuration and answers with the stored domain.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = POST_ADD;

        if (intReceiveJsonObjectCoroutine == null)
        {
          // Upload capped at MAX_UPLOAD_SIZE, 10485760 bytes.
          intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
            isTrs, trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.of(PbIntUnsigned.valueOf(MAX_UPLOAD_SIZE)), intHalt);
        }

        if (!intReceiveJsonObjectCoroutine.process())
        {
          return;
        }

        if (intReceivedJsonObject == null)
        {
          intReceivedJsonObject = intReceiveJsonObjectCoroutine.getResult();
        }

        // Get backend and get its config for the anynode and item management. From here on, the backend will
        // be accessed directly.
        if (intBackend == null)
        {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                  fixBackendsService,
                                                                                  isTrs,
                                                                                  getClass(),
                                                                                  trsMethod,
                                                                                  trsOperation);
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            References.cleanup(backendEntry);
          }
        }

        if (intToken == null)
        {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        // Unlike the set coroutine, the acquire sub-coroutine is processed again on every call,
        // even after access was obtained; only getResult is guarded by the flag.
        if (intAcquireExclusiveAccessCoroutine == null)
        {
          intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
            isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
        }
        if (!intAcquireExclusiveAccessCoroutine.process())
        {
          return;
        }

        if (!intExclusiveAccessAcquired)
        {
          intAcquireExclusiveAccessCoroutine.getResult();
        }
        intExclusiveAccessAcquired = true;

        // Read after exclusive access is held, just before the table is changed.
        final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

        final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent())
        {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Apply JSON object to new dial string rewriting.
        final TelephonyRewriteDomain uploadedTelephonyRewriteDomain = TelephonyRewriteDomainRest.fromJson(intReceivedJsonObject);

        // If an object with the same id already exists, fail. Otherwise add the new one to the config and set
        // the config.
        final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
        // contains is asked of the whole objects table, not just the rewrite domains, so an id
        // used by an object of any kind blocks the add.
        if (objects.contains(uploadedTelephonyRewriteDomain.getName()))
        {
          final String reason = "Could not add rewriting domain since another object with the same id already exists. ID: \""
                                + uploadedTelephonyRewriteDomain.getName()
                                + "\"";
          // Thrown as PbException without completing the response here, unlike the server-error
          // paths that complete first.
          throw PbException.newInstance(reason);
        }

        // Copy of the current table plus the new domain; everything else is written back
        // unchanged.
        final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        // The new domain goes into the rewrite domain part of the builder.
        objectsBuilder.telephonyRewriteDomains().add(uploadedTelephonyRewriteDomain);

        // Update config.
        final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
        final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        final Revision revision = configDataAndRevision.getValue1();
        // Same write as in the set coroutine: token, system identifier, new configuration,
        // Overwrite.nothing() and the revision read above.
        final AnynodeConfigSystemData setConfig = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                                                         PbOptional.of(systemIdentifier),
                                                                                                         newConfig,
                                                                                                         Overwrite.nothing(),
                                                                                                         PbOptional.of(revision));

        // Try to retrieve added dial string rewriting.
        final PbOptional<TelephonyRewriteDomain> addedTelephonyRewriteDomain = setConfig.getData()
                                                                               .getObjects()
                                                                               .telephonyRewriteDomains()
                                                                               .get(uploadedTelephonyRewriteDomain.getName());

        // Check added dial string rewriting.
        if (!addedTelephonyRewriteDomain.isPresent())
        {
          // The new domain not being found under its id after the write is reported as a server
          // error.
          final String reason = "Could not find new rewriting domain.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Done.
        final JsonElement response = TelephonyRewriteDomainRest.toJson(addedTelephonyRewriteDomain.get());
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        References.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        if (intReceiveJsonObjectCoroutine != null)
        {
          intReceiveJsonObjectCoroutine.process();
        }
        if (intAcquireExclusiveAccessCoroutine != null)
        {
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Coroutine processing a DELETE request for telephony rewrites.
     */
    private final class RemoveRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * No body is received for removal, so the fields cover only backend, token and exclusive
       * access.
       */
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
      private boolean intExclusiveAccessAcquired;

      /**
       * DELETE permissions (read-write) and the REMOVE version range.
       */
      RemoveRequestCoroutine(final WebServerConnection connection)
      {
        super(connection,
              isTrs,
              DELETE_REMOVE,
              fixUserManagement,
              DELETE_PERMISSIONS,
              REMOVE_VERSION_MIN,
              REMOVE_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Removes the selected domain from the configuration and answers with the list of the
       * domains that remain.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = DELETE_REMOVE;

        // Get backend and get its config for the anynode and item management. From here on, the backend will
        // be accessed directly.
        if (intBackend == null)
        {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                  fixBackendsService,
                                                                                  isTrs,
                                                                                  getClass(),
                                                                                  trsMethod,
                                                                                  trsOperation);
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            References.cleanup(backendEntry);
          }
        }

        if (intToken == null)
        {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        if (intAcquireExclusiveAccessCoroutine == null)
        {
          // Access is acquired with the token read from the request, exactly as for set and add.
          intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
            isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
        }

        if (!intAcquireExclusiveAccessCoroutine.process())
        {
          return;
        }

        if (!intExclusiveAccessAcquired)
        {
          intAcquireExclusiveAccessCoroutine.getResult();
        }
        intExclusiveAccessAcquired = true;

        final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

        final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent())
        {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Remove telephony rewrite domain from objects.
        final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
        // Resolved by comment or id before the builder is created; a lookup failure leaves the
        // configuration untouched.
        final TelephonyRewriteDomain lookupTelephonyRewriteDomain = getTelephonyRewriteDomain(fixConnection,
                                                                                              objects.telephonyRewriteDomains(),
                                                                                              trsOperation);
        final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        // Removal is by the domain's name, the same key used to look it up after the write.
        objectsBuilder.telephonyRewriteDomains().remove(lookupTelephonyRewriteDomain.getName());

        // Update config.
        final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
        final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        final Revision revision = configDataAndRevision.getValue1();
        final AnynodeConfigSystemData setConfig = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                                                         PbOptional.of(systemIdentifier),
                                                                                                         newConfig,
                                                                                                         Overwrite.nothing(),
                                                                                                         PbOptional.of(revision));

        // Get telephony rewrite domain table and check if telephony rewrite domain has been removed.
        final TelephonyRewriteDomainTable telephonyRewriteDomains = setConfig.getData()
                                                               .getObjects()
                                                               .telephonyRewriteDomains();

        // After a successful removal this lookup must come back empty; a present result means the
        // write did not take effect.
        final PbOptional<TelephonyRewriteDomain> removedTelephonyRewriteDomain = telephonyRewriteDomains.get(lookupTelephonyRewriteDomain.getName());

        if (removedTelephonyRewriteDomain.isPresent())
        {
          final String reason = String.format("Did not remove dial string rewriting \"%s\"",
                                               lookupTelephonyRewriteDomain.getName());
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // The response is the remaining domain list of the stored configuration, not the removed
        // domain.
        final JsonArray response = TelephonyRewriteDomainTableRest.toJsonList(telephonyRewriteDomains);

        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        References.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        // Only the acquire step exists here, so only it gets the extra process call on halt.
        if (intAcquireExclusiveAccessCoroutine != null)
        {
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Coroutine processing a GET request for telephony dial string rewrite rules of a specific domain.
     */
    private final class GetRulesRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * Backend reference released in releaseRequestImpl.
       */
      private Backend<?, ?> intBackend;

      /**
       * GET permissions and the GET_RULES version range.
       */
      GetRulesRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              GET_RULES,
              fixUserManagement,
              GET_PERMISSIONS,
              GET_RULES_VERSION_MIN,
              GET_RULES_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Returns the rewrite table of the selected domain as a JSON list; the method has no early
       * return, so it finishes in one call and needs no guard on intBackend.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = GET_RULES;

        // Get backend and get its config for the anynode and item management. From here on, the backend will
        // be accessed directly.
        final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                fixBackendsService,
                                                                                isTrs,
                                                                                getClass(),
                                                                                trsMethod,
                                                                                trsOperation);
        try
        {
          // Assigned without a null check because this method runs only once per request.
          intBackend = backendEntry.getBackend();
        }
        finally
        {
          References.cleanup(backendEntry);
        }

        Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

        PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent())
        {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        final TelephonyRewriteDomainTable telephonyRewriteDomains = configData.get().getData().getObjects().telephonyRewriteDomains();

        // Get telephony rewrite domain to fetch its rules with.
        final TelephonyRewriteDomain lookupTelephonyRewriteDomain = getTelephonyRewriteDomain(fixConnection,
                                                                                              telephonyRewriteDomains,
                                                                                              trsOperation);

        // Converts the whole rewrite table of the domain, not only its rewrite list, with
        // TelRewriteTableRest.
        final JsonElement result = TelRewriteTableRest.toJsonList(lookupTelephonyRewriteDomain.getConfig().getRewriteTable());
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        References.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }
    }

    /**
     * Coroutine processing a PUT request for telephony dial string rewrite rules.
     */
    private final class SetRulesRequestCoroutine extends RestRequestCoroutine
    {
      //Receive
      private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;
      /**
       * Kept so that the body array is taken from the receive coroutine only once.
       */
      private JsonArray intReceivedJsonArray = null;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
      private boolean intExclusiveAccessAcquired;

      /**
       * PUT permissions and the SET_RULES version range.
       */
      SetRulesRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              PUT_SET_RULES,
              fixUserManagement,
              PUT_PERMISSIONS,
              SET_RULES_VERSION_MIN,
              SET_RULES_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Replaces the rewrite table of the selected domain with the received JSON array, writes the
       * configuration and answers with the stored table as a JSON list.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = PUT_SET_RULES;

        if (intReceiveJsonArrayCoroutine == null)
        {
          // A JSON array is expected here, capped at MAX_UPLOAD_SIZE, 10485760 bytes.
          intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(
            isTrs, trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.of(PbIntUnsigned.valueOf(MAX_UPLOAD_SIZE)), intHalt);
        }

        if (!intReceiveJsonArrayCoroutine.process())
        {
          return;
        }

        if (intReceivedJsonArray == null)
        {
          intReceivedJsonArray = intReceiveJsonArrayCoroutine.getResult();
        }

        // Get backend and get its config for the anynode and item management. From here on, the backend will
        // be accessed directly.
        if (intBackend == null)
        {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                  fixBackendsService,
                                                                                  isTrs,
                                                                                  getClass(),
                                                                                  trsMethod,
                                                                                  trsOperation);
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            References.cleanup(backendEntry);
          }
        }

        if (intToken == null)
        {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        if (intAcquireExclusiveAccessCoroutine == null)
        {
          intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
            isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
        }

        // Like add and remove, the acquire sub-coroutine is processed on every call while
        // getResult runs only until the flag is set.
        if (!intAcquireExclusiveAccessCoroutine.process())
        {
          return;
        }

        if (!intExclusiveAccessAcquired)
        {
          intAcquireExclusiveAccessCoroutine.getResult();
        }
        intExclusiveAccessAcquired = true;

        Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

        PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent())
        {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Read after exclusive access is held; the builder below is derived from this table.
        final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

        // Get telephony rewrite domain to overwrite rules of.
        TelephonyRewriteDomain lookupTelephonyRewriteDomain = getTelephonyRewriteDomain(fixConnection,
                                                                                        objects.telephonyRewriteDomains(),
                                                                                        trsOperation);

        // Overwrite rule list and replace objects table.
        TelRewriteTable uploadedTelRewriteTable = TelRewriteTableRest.fromJson(intReceivedJsonArray);
        // Only the rewrite table is swapped; every other option of the domain is copied unchanged
        // through newBuilder.
        TelephonyRewriteDomainOptions newOptions = lookupTelephonyRewriteDomain.getConfig()
                                                     .newBuilder()
                                                     .setRewriteTable(uploadedTelRewriteTable)
                                                     .build();
        // The domain keeps its name, so replaceIn below finds and replaces the existing entry.
        TelephonyRewriteDomain newTelephonyRewriteDomain = lookupTelephonyRewriteDomain.newBuilder().setConfig(newOptions).build();

        ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        // The rest of the objects table is copied from the current configuration.
        newTelephonyRewriteDomain.replaceIn(objectsBuilder);
        ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

        // Update config.
        final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        final Revision revision = configDataAndRevision.getValue1();
        // Write with token, system identifier and revision from the read above.
        final AnynodeConfigSystemData setConfig = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                                                         PbOptional.of(systemIdentifier),
                                                                                                         newConfig,
                                                                                                         Overwrite.nothing(),
                                                                                                         PbOptional.of(revision));

        // Try to retrieve modified dial string rewriting.
        final PbOptional<TelephonyRewriteDomain> modifiedTelephonyRewriteDomain
          = setConfig.getData().getObjects().telephonyRewriteDomains().get(newTelephonyRewriteDomain.getName());

        // Check modified dial string rewriting.
        if (!modifiedTelephonyRewriteDomain.isPresent())
        {
          // A domain missing after the write is answered as a server error; its name did not
          // change, so this lookup uses the same key as the replace.
          String reason = "Could not find modified dial string rewriting.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Get modified rule list
        final TelRewriteTable modifiedRewriteTable = modifiedTelephonyRewriteDomain.get().getConfig().getRewriteTable();

        // Done.
        final JsonArray result = TelRewriteTableRest.toJsonList(modifiedRewriteTable);
        // The response carries the table as stored after the write, not the uploaded one.
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        References.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        if (intReceiveJsonArrayCoroutine != null)
        {
          intReceiveJsonArrayCoroutine.process();
        }
        if (intAcquireExclusiveAccessCoroutine != null)
        {
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Coroutine processing an import request for telephony dial string rewrite rules from a CSV or JSON file.
     */
    private final class ImportRulesRequestCoroutine extends RestRequestCoroutine
    {
      //Receive CSV
      private RestRequestUtils.ReceiveCsvFileUploadCoroutine intReceiveCsvFileUploadCoroutine;
      /**
       * Parsed CSV, taken from the CSV receive coroutine once and then reused.
       */
      private CsvResult intReceivedCsv;
      //Receive JSON
      private RestRequestUtils.ReceiveFileUploadCoroutine intReceiveJsonArrayCoroutine;
      /**
       * Parsed JSON array, set once the uploaded buffer has been read and parsed.
       */
      private JsonArray intReceivedJsonArray;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
      /**
       * false by default, so CSV is expected unless the request sets "json" to true.
       */
      private boolean jsonFormat;

      /**
       * POST permissions and the IMPORT_RULES version range.
       */
      ImportRulesRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              POST_IMPORT_RULES,
              fixUserManagement,
              POST_PERMISSIONS,
              IMPORT_RULES_VERSION_MIN,
              IMPORT_RULES_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Obtains backend and access first, then receives either a JSON array or a CSV file, builds
       * a new rule list, stores it in the selected domain and answers with the stored table; the
       * configuration read happens on every call, so the write uses the one read in the call where
       * the upload completed.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = POST_IMPORT_RULES;

        // Get backend and get its config for the anynode and item management. From here on, the backend will
        // be accessed directly.
        if (intBackend == null)
        {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                  fixBackendsService,
                                                                                  isTrs,
                                                                                  getClass(),
                                                                                  trsMethod,
                                                                                  trsOperation);
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            References.cleanup(backendEntry);
          }
        }

        if (intToken == null)
        {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        if (intAcquireExclusiveAccessCoroutine == null)
        {
          intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
            isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
        }
        // Each call processes the acquire step again and calls getResult without a flag, since
        // nothing records that access was already obtained.
        if (!intAcquireExclusiveAccessCoroutine.process())
        {
          return;
        }
        intAcquireExclusiveAccessCoroutine.getResult();

        Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

        PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent())
        {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }
        // The builder copies the current table; the domain lookup below runs on the rewrite domain
        // part built from it.
        ConfigStatusObjectTable.Builder objectsBuilder = configData.get().getData().getObjects().newBuilder();

        // Get telephony rewrite domain to fill with new rule list
        TelephonyRewriteDomain telephonyRewriteDomain = getTelephonyRewriteDomain(fixConnection,
                                                                                  objectsBuilder.telephonyRewriteDomains().build(),
                                                                                  trsOperation);

        // Read on every call; an absent parameter keeps the previous value of jsonFormat.
        final PbOptional<Boolean> jsonFormatParam = RestParameterUtils.getOptionalBool(fixConnection, "json");
        if (jsonFormatParam.isPresent())
        {
          jsonFormat = jsonFormatParam.get();
        }

        // Parse new rules list and import it
        final TelRewriteList telRewriteList;

        // JSON branch: the upload is a file whose text must be a JSON array of rules.
        if (jsonFormat)
        {
          if (intReceiveJsonArrayCoroutine == null)
          {
            // Generic file upload capped at MAX_UPLOAD_SIZE, 10485760 bytes; the result is a raw
            // buffer rather than parsed JSON.
            intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveFileUploadCoroutine.newInstance(
              isTrs, trsOperation, isTask.asSignalable(), fixConnection, PbIntUnsigned.valueOf(MAX_UPLOAD_SIZE), intHalt);
          }

          if (!intReceiveJsonArrayCoroutine.process())
          {
            return;
          }

          if (intReceivedJsonArray == null)
          {
            // The buffer is decoded as UTF-8 and parsed; text that is not a JSON array ends the
            // request with PbException.
            final PbBuffer buffer = intReceiveJsonArrayCoroutine.getResult();
            final PbOptional<JsonArray> optJsonArray = JsonArray.fromString(buffer.readUtf8String());
            if (!optJsonArray.isPresent())
            {
              throw PbException.newInstance("Parsing file failed.");
            }
            intReceivedJsonArray = optJsonArray.get();
          }

          // The JSON path takes the rules as they are: the CSV options such as append, flags and
          // the extension rule do not apply here.
          TelRewriteListRest telRewriteListRest = TelRewriteListRest.fromJson(intReceivedJsonArray);
          telRewriteList = telRewriteListRest.toTelRewriteList();
        }
        else
        {
          // CSV branch: each selected cell holds one rule whose fields are separated by commas.
          if (intReceiveCsvFileUploadCoroutine == null)
          {
            // CSV upload capped at MAX_UPLOAD_SIZE, 10485760 bytes.
            intReceiveCsvFileUploadCoroutine = RestRequestUtils.ReceiveCsvFileUploadCoroutine.newInstance(isTrs,
                                                                                                          trsOperation,
                                                                                                          isTask.asSignalable(),
                                                                                                          PbIntUnsigned.valueOf(MAX_UPLOAD_SIZE),
                                                                                                          fixConnection,
                                                                                                          intHalt);
          }

          if (!intReceiveCsvFileUploadCoroutine.process())
          {
            return;
          }

          if (intReceivedCsv == null)
          {
            intReceivedCsv = intReceiveCsvFileUploadCoroutine.getResult();
          }

          // Column holding the rule; an absent parameter means column 0.
          final PbOptional<Integer> columnIndex             = RestParameterUtils.getOptionalInt (fixConnection, "columnIndex");
          // Defaults to true below, so the extension removal rule is added unless the request sets
          // false.
          final PbOptional<Boolean> cutExtensionNumber      = RestParameterUtils.getOptionalBool(fixConnection, "cutExtensionNumber");
          // Both flag parameters default to false and, when true, add their flag to every imported
          // rule.
          final PbOptional<Boolean> clearDisplayName        = RestParameterUtils.getOptionalBool(fixConnection, "clearDisplayName");
          final PbOptional<Boolean> processingDone          = RestParameterUtils.getOptionalBool(fixConnection, "processingDone");
          // Defaults to false: the imported rules replace the domain's current rule list.
          final Boolean appendRules                       = RestParameterUtils.getOptionalBool(fixConnection, "append")
                                                                             .orElse(false);
          // Flags are collected once and the same set is put on every rule built from the CSV.
          final ImmutableSet.Builder<TelRewriteFlag> flagsBuilder = new ImmutableSet.Builder<>();

          if (clearDisplayName.orElse(false))
          {
            flagsBuilder.add(TelRewriteFlag.CLEAR_DISPLAY_NAME);
          }
          if (processingDone.orElse(false))
          {
            flagsBuilder.add(TelRewriteFlag.DONE);
          }

          final ImmutableSet<TelRewriteFlag> flags = flagsBuilder.build();

          final TelRewriteList.Builder rewriteListBuilder;
          // Appending starts from a copy of the current rule list; otherwise the list starts
          // empty.
          if (appendRules)
          {
            rewriteListBuilder = telephonyRewriteDomain.getConfig().getRewriteTable().getRewrites().newBuilder();
          }
          else
          {
            rewriteListBuilder = TelRewriteList.Builder.newInstance();
          }

          // When cutExtensionNumber is absent or true, a LEGACY_REMOVE_EXT rule is added before
          // the CSV rules; with append it therefore lands after the existing rules.
          if (cutExtensionNumber.orElse(true))
          {
            rewriteListBuilder.add(TelRewrite.Builder.newInstance().setType(TelRewriteType.LEGACY_REMOVE_EXT).build());
          }
          // Records are taken in file order, so rule order in the list follows line order.
          for (final CsvRecord csvRecord : intReceivedCsv.getRecords())
          {
            final int csvRecordSize = csvRecord.size();
            // A record with two cells and columnIndex 2 has no such cell and is skipped; with the
            // default index 0 only records with no cells are skipped.
            if (csvRecordSize <= columnIndex.orElse(0))
            {
              continue;
            }
            // getContent yields the text of the selected cell, which must contain the whole rule.
            final String content = csvRecord.get(columnIndex.orElse(0)).getContent();
            // Empty cells are skipped and produce no rule and no trace line.
            if (content.isEmpty())
            {
              continue;
            }
            // If the string is empty, "".split(",", -1) = {""} would be returned
            final ImmutableSet<TelRewriteAddressContexts> addressContexts = ImmutableSet.of(TelRewriteAddressContexts.ANY);
            // The limit -1 keeps trailing empty fields: "0049*,4,0,," splits into 5 fields,
            // whereas without it the trailing empty strings would be dropped and the length test
            // would fail.
            final String[] contentArray = content.split(",", -1);
            // Example: "0049*,4,0,+49," gives pattern "0049*", delete 4 leading, delete 0
            // trailing, add prefix "+49" and no suffix.
            if (contentArray.length == 5)
            {
              // Five fields: wildcard pattern rule
              final TelRewriteLegacyWildcardPattern.Builder rewriteWildcardPatternBuilder = TelRewriteLegacyWildcardPattern.Builder.newInstance();
              // Each rule gets its own builders, so no field carries over from the previous
              // record.
              final TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();

              rewriteBuilder.setAddressContexts(addressContexts);
              // Fields in order: pattern, leading count, trailing count, prefix to add, suffix to
              // add.
              rewriteWildcardPatternBuilder.setPattern(contentArray[0]);
              rewriteWildcardPatternBuilder.setDelLeading(stringToCount(contentArray[1]));
              rewriteWildcardPatternBuilder.setDelTrailing(stringToCount(contentArray[2]));
              // An empty field becomes an empty optional rather than an empty string.
              rewriteWildcardPatternBuilder.setAddPrefix(contentArray[3].isEmpty() ? PbOptional.empty() : PbOptional.of(contentArray[3]));
              rewriteWildcardPatternBuilder.setAddSuffix(contentArray[4].isEmpty() ? PbOptional.empty() : PbOptional.of(contentArray[4]));
              rewriteBuilder.setFlags(flags);
              rewriteBuilder.setAddressContexts(addressContexts);
              rewriteBuilder.setLegacyWildcardPattern(rewriteWildcardPatternBuilder.build());
              // The type tells which of the legacy parts the rule uses.
              rewriteBuilder.setType(TelRewriteType.LEGACY_WILDCARD_PATTERN);

              rewriteListBuilder.add(rewriteBuilder.build());
            }
            else if (contentArray.length == 6)
            {
              // Six fields: prefix/suffix rule
              final TelRewriteLegacyPrefixSuffix.Builder prefixSuffixBuilder = TelRewriteLegacyPrefixSuffix.Builder.newInstance();
              // Fields in order: prefix, suffix, leading count, trailing count, prefix to add,
              // suffix to add; for example "0,,1,0,+49," sets prefix "0", deletes 1 leading digit
              // and adds prefix "+49".
              final TelRewrite.Builder rewriteBuilder = TelRewrite.Builder.newInstance();

              rewriteBuilder.setAddressContexts(addressContexts);
              prefixSuffixBuilder.setPrefix(contentArray[0].isEmpty() ? PbOptional.empty() : PbOptional.of(contentArray[0]));
              prefixSuffixBuilder.setSuffix(contentArray[1].isEmpty() ? PbOptional.empty() : PbOptional.of(contentArray[1]));
              prefixSuffixBuilder.setDelLeading(stringToCount(contentArray[2]));
              prefixSuffixBuilder.setDelTrailing(stringToCount(contentArray[3]));
              prefixSuffixBuilder.setAddPrefix(contentArray[4].isEmpty() ? PbOptional.empty() : PbOptional.of(contentArray[4]));
              prefixSuffixBuilder.setAddSuffix(contentArray[5].isEmpty() ? PbOptional.empty() : PbOptional.of(contentArray[5]));
              rewriteBuilder.setFlags(flags);
              rewriteBuilder.setAddressContexts(addressContexts);
              rewriteBuilder.setLegacyPrefixSuffix(prefixSuffixBuilder.build());
              // Marked LEGACY_PREFIX_SUFFIX to match the part set just above.
              rewriteBuilder.setType(TelRewriteType.LEGACY_PREFIX_SUFFIX);

              rewriteListBuilder.add(rewriteBuilder.build());
            }
            else
            {
              // Any other field count, for example 4 or 7, is traced with the cell text and
              // skipped; the import continues.
              isTrs.appendFmt(getClass(), trsMethod, "Could not parse: %s", content);
            }
          }
          // Holds the optional extension rule, any appended rules, then the parsed CSV rules.
          telRewriteList = rewriteListBuilder.build();
        }
        // Overwrite rule list and replace objects table.
        TelephonyRewriteDomainOptions telephonyRewriteDomainOptions = telephonyRewriteDomain.getConfig()
          .newBuilder()
          .setRewriteTable(TelRewriteTable.Builder.newInstance(telRewriteList).build())
          .build();
        // The domain keeps its name and other options; only the rewrite table is replaced by one
        // built from the new list.
        TelephonyRewriteDomain newTelephonyRewriteDomain = telephonyRewriteDomain.newBuilder().setConfig(telephonyRewriteDomainOptions).build();

        // Unlike the other coroutines, the builder's own replace is called with the new domain.
        objectsBuilder.replace(newTelephonyRewriteDomain);
        ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

        // Update config.
        final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        final Revision revision = configDataAndRevision.getValue1();
        // Write with the token, the system identifier and the revision of the configuration read
        // in this call.
        final AnynodeConfigSystemData setConfig = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                                                         PbOptional.of(systemIdentifier),
                                                                                                         newConfig,
                                                                                                         Overwrite.nothing(),
                                                                                                         PbOptional.of(revision));

        // Try to retrieve modified dial string rewriting.
        final PbOptional<TelephonyRewriteDomain> modifiedTelephonyRewriteDomain = setConfig.getData()
                                                                                          .getObjects()
                                                                                          .telephonyRewriteDomains()
                                                                                          .get(newTelephonyRewriteDomain.getName());

        // Check modified dial string rewriting.
        if (!modifiedTelephonyRewriteDomain.isPresent())
        {
          String reason = "Could not find modified dial string rewriting.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Check if new rule list is contained in modified dial string rewriting.
        if (!modifiedTelephonyRewriteDomain.get().getConfig().getRewriteTable().getRewrites().equals(telRewriteList ))
        {
          // The stored rewrite list must equal the list built here; any difference is answered as
          // a server error.
          String reason = "Rewriting list was not imported.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Get modified rule list
        final TelRewriteTable modifiedRewriteTable = modifiedTelephonyRewriteDomain.get().getConfig().getRewriteTable();

        // Done.
        final JsonArray result = TelRewriteTableRest.toJsonList(modifiedRewriteTable);
        // Answers with the stored table as a JSON list.
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        References.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        // On halt the CSV receive and the acquire step get one more process call before the base
        // cleanup.
        if (intReceiveCsvFileUploadCoroutine != null)
        {
          intReceiveCsvFileUploadCoroutine.process();
        }
        if (intAcquireExclusiveAccessCoroutine != null)
        {
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }

      /**
       * Turns a CSV count field into an optional unsigned count: "" gives empty, "3" gives 3, and
       * text such as "x" makes parseInt throw NumberFormatException, a subclass of
       * IllegalArgumentException, so it is traced and also gives empty.
       */
      private PbOptional<PbIntUnsigned> stringToCount(final String string)
      {
        if (string.isEmpty())
        {
          return PbOptional.empty();
        }
        try
        {
          return PbOptional.of(PbIntUnsigned.valueOf(Integer.parseInt(string)));
        }
        catch (IllegalArgumentException e)
        {
          isTrs.appendFmt(getClass(), "stringToCount", "Could not parse \"%s\" to a count.", string);
          return  PbOptional.empty();
        }
      }
    }

    /**
     * Coroutine processing a GET request exporting the telephony dial string rewrite rules of a specific domain as a JSON file.
     */
    private final class ExportRulesRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * Backend reference released in releaseRequestImpl.
       */
      private Backend<?, ?> intBackend;
      /**
       * Sub-coroutine that streams the file to the client; once created, later calls only resume
       * it.
       */
      private RestResponseUtils.DownloadFileCoroutine intDownloadFileCoroutine;

      /**
       * GET permissions and the EXPORT_RULES version range.
       */
      ExportRulesRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              GET_EXPORT_RULES,
              fixUserManagement,
              GET_PERMISSIONS,
              EXPORT_RULES_VERSION_MIN,
              EXPORT_RULES_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Serialises the selected domain's rewrite table to a JSON array and sends it as a
       * downloadable file; the configuration is read and the file built only on the first call.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = GET_EXPORT_RULES;

        // Get backend and get its config for the anynode and item management. From here on, the backend will
        // be accessed directly.
        if (intBackend == null)
        {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                  fixBackendsService,
                                                                                  isTrs,
                                                                                  getClass(),
                                                                                  trsMethod,
                                                                                  trsOperation);
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            References.cleanup(backendEntry);
          }
        }

        // Everything up to creating the download coroutine happens once; later calls skip straight
        // to resuming it.
        if (intDownloadFileCoroutine == null)
        {
          // Export only reads, so no token or exclusive access is needed and the revision is
          // discarded.
          final PbOptional<AnynodeConfigSystemData> configData = intBackend.anynodeConfigWorkingCopyService().getConfig().getValue0();
          if (!configData.isPresent())
          {
            final String reason = "Could not get anynode configuration.";
            RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
            throw RestRequestCompletedException.newInstance(reason);
          }

          // Find dial string rewriting by request parameter.
          final TelephonyRewriteDomain telephonyRewriteDomain = getTelephonyRewriteDomain(fixConnection,
                                                                                          configData.get().getData().getObjects().telephonyRewriteDomains(),
                                                                                          trsOperation);

          // Same serialisation as the rules GET, so an exported file has the shape the JSON import
          // expects.
          final JsonArray jsonList = TelRewriteTableRest.toJsonList(telephonyRewriteDomain.getConfig().getRewriteTable());
          // Encoded with the platform's default charset via Charset.defaultCharset().
          final PbBuffer buffer = jsonList.toBuffer(Charset.defaultCharset());
          // Filename defaults to "rewrites.json"; a name without a dot gets ".json" appended, so
          // "backup" becomes "backup.json" while "rules.txt" is kept as it is.
          String filename = RestParameterUtils.getOptionalString(fixConnection, "filename").orElse("rewrites.json");
          if (!filename.contains("."))
          {
            filename += ".json";
          }
          // The download owns the response from here; this coroutine only waits for it to finish.
          intDownloadFileCoroutine = RestResponseUtils.DownloadFileCoroutine.newInstance(
            fixConnection, buffer, PbOptional.of(filename), isTask, isTrs, trsOperation, intHalt);
        }

        if (!intDownloadFileCoroutine.process())
        {
          return;
        }
        // Called after process reports completion, before the coroutine is marked finished.
        intDownloadFileCoroutine.getResult();

        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        References.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        if (intDownloadFileCoroutine != null)
        {
          intDownloadFileCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Coroutine processing a POST request adding a single telephony dial string rewrite rule.
     */
    private final class AddRuleRequestCoroutine extends RestRequestCoroutine
    {
      // Receive object
      private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
      /**
       * Kept so that the received object is taken from the receive coroutine once.
       */
      private JsonObject intReceivedJsonObject = null;
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
      private boolean intExclusiveAccessAcquired;

      /**
       * POST permissions and the ADD_RULES version range.
       */
      AddRuleRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              POST_ADD_RULES,
              fixUserManagement,
              POST_PERMISSIONS,
              ADD_RULES_VERSION_MIN,
              ADD_RULES_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Receives one rule as a JSON object, adds it to the selected domain's rewrite table, writes
       * the configuration and answers with the whole domain as stored.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = POST_ADD_RULES;

        if (intReceiveJsonObjectCoroutine == null)
        {
          // PbDefaultable.getDefault() is passed as the size limit instead of MAX_UPLOAD_SIZE.
          intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
            isTrs, trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt);
        }
        if (!intReceiveJsonObjectCoroutine.process())
        {
          return;
        }

        if (intReceivedJsonObject == null)
        {
          intReceivedJsonObject = intReceiveJsonObjectCoroutine.getResult();
        }

        // Get backend and get its config for the anynode and item management. From here on, the backend will
        // be accessed directly.
        if (intBackend == null)
        {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                  fixBackendsService,
                                                                                  isTrs,
                                                                                  getClass(),
                                                                                  trsMethod,
                                                                                  trsOperation);
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            References.cleanup(backendEntry);
          }
        }

        if (intToken == null)
        {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        if (intAcquireExclusiveAccessCoroutine == null)
        {
          intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
            isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
        }
        if (!intAcquireExclusiveAccessCoroutine.process())
        {
          return;
        }

        if (!intExclusiveAccessAcquired)
        {
          intAcquireExclusiveAccessCoroutine.getResult();
        }
        intExclusiveAccessAcquired = true;

        final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

        final PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent())
        {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

        // Get outer telephony rewrite domain object to modify the nested rule list in it
        TelephonyRewriteDomain lookupTelephonyRewriteDomain = getTelephonyRewriteDomain(
          fixConnection,
          objects.telephonyRewriteDomains(),
          trsOperation);

        // A builder of the domain's options, used both to read the current table and to set the
        // new one.
        TelephonyRewriteDomainOptions.Builder telephonyRewriteDomainBuilder = lookupTelephonyRewriteDomain.getConfig().newBuilder();
        TelRewriteTable lookupRewriteTable = telephonyRewriteDomainBuilder.getRewriteTable();

        // Add received rewrite rule at the end of the rule list
        TelRewriteTable newRewriteTable = TelRewriteTableRest.copyWithJson(lookupRewriteTable, JsonArray.Builder.newInstance().add(intReceivedJsonObject).build());
        // The domain keeps its name and takes the options with the new table; replaceIn below
        // replaces the old entry.
        TelephonyRewriteDomain newTelephonyRewriteDomain = lookupTelephonyRewriteDomain
          .newBuilder()
          .setConfig(telephonyRewriteDomainBuilder.setRewriteTable(newRewriteTable).build())
          .build();

        // Overwrite rule list and replace objects table.
        ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        // The rest of the objects table is copied unchanged from the configuration read above.
        newTelephonyRewriteDomain.replaceIn(objectsBuilder);
        ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

        // Update config.
        final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        final Revision revision = configDataAndRevision.getValue1();
        // Write with token, system identifier and revision from the read above.
        final AnynodeConfigSystemData setConfig = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                                                         PbOptional.of(systemIdentifier),
                                                                                                         newConfig,
                                                                                                         Overwrite.nothing(),
                                                                                                         PbOptional.of(revision));

        // Try to retrieve modified dial string rewriting.
        final PbOptional<TelephonyRewriteDomain> modifiedTelephonyRewriteDomain = setConfig.getData()
                                                                                          .getObjects()
                                                                                          .telephonyRewriteDomains()
                                                                                          .get(lookupTelephonyRewriteDomain.getName());

        // Check modified dial string rewriting.
        if (!modifiedTelephonyRewriteDomain.isPresent())
        {
          // Domain missing after the write is answered as a server error.
          String reason = "Could not find modified dial string rewriting.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Done.
        final JsonElement response = TelephonyRewriteDomainRest.toJson(modifiedTelephonyRewriteDomain.get());
        // The response is the whole domain, not only its rule list.
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        References.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        if (intReceiveJsonObjectCoroutine != null)
        {
          intReceiveJsonObjectCoroutine.process();
        }
        if (intAcquireExclusiveAccessCoroutine != null)
        {
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Coroutine processing a DELETE request for a specific dial string rewrite rule in a dial string rewrite domain.
     */
    private final class RemoveRuleRequestCoroutine extends RestRequestCoroutine
    {
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
      private boolean intExclusiveAccessAcquired;

      /**
       * DELETE permissions and the REMOVE_RULES version range.
       */
      RemoveRuleRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              DELETE_REMOVE_RULES,
              fixUserManagement,
              DELETE_PERMISSIONS,
              REMOVE_RULES_VERSION_MIN,
              REMOVE_RULES_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Removes one rule, chosen by "rule" or "index", from the selected domain, writes the
       * configuration and answers with the domain as stored.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = DELETE_REMOVE_RULES;

        if (intBackend == null)
        {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                  fixBackendsService,
                                                                                  isTrs,
                                                                                  getClass(),
                                                                                  trsMethod,
                                                                                  trsOperation);
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            References.cleanup(backendEntry);
          }
        }

        if (intToken == null)
        {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        if (intAcquireExclusiveAccessCoroutine == null)
        {
          intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
            isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
        }
        if (!intAcquireExclusiveAccessCoroutine.process())
        {
          return;
        }

        if (!intExclusiveAccessAcquired)
        {
          intAcquireExclusiveAccessCoroutine.getResult();
        }
        intExclusiveAccessAcquired = true;

        Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

        PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent())
        {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

        // Get outer telephony rewrite domain object to modify the nested rule list in it
        TelephonyRewriteDomain lookupTelephonyRewriteDomain = getTelephonyRewriteDomain(
          fixConnection,
          objects.telephonyRewriteDomains(),
          trsOperation);
        // getTelRewrite rejects requests giving both or neither of "rule" and "index"; the domain
        // must already be resolved.
        TelRewrite lookupTelRewrite = getTelRewrite(fixConnection,
                                                    lookupTelephonyRewriteDomain,
                                                    trsOperation);

        // Remove rewrite rule by overwriting the rewrites list
        TelRewriteList.Builder telRewriteListBuilder = lookupTelephonyRewriteDomain.getConfig().getRewriteTable().getRewrites().newBuilder();
        // Removal is by the rule value found above, not by position.
        telRewriteListBuilder.remove(lookupTelRewrite);
        // The new list is nested back outward: table, then options, then domain, each copied with
        // only one part changed.
        TelRewriteTable newTelRewriteTable = lookupTelephonyRewriteDomain.getConfig().getRewriteTable().newBuilder().setRewrites(telRewriteListBuilder.build()).build();
        TelephonyRewriteDomainOptions newTelephonyRewriteDomainOptions = lookupTelephonyRewriteDomain.getConfig().newBuilder().setRewriteTable(newTelRewriteTable).build();
        TelephonyRewriteDomain newTelephonyRewriteDomain = lookupTelephonyRewriteDomain.newBuilder().setConfig(newTelephonyRewriteDomainOptions).build();

        // Overwrite rule list and replace objects table.
        ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        // The domain keeps its name, so the stored entry is replaced.
        newTelephonyRewriteDomain.replaceIn(objectsBuilder);
        ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

        // Update config.
        final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        final Revision revision = configDataAndRevision.getValue1();
        // Write with token, system identifier and revision from the read above.
        final AnynodeConfigSystemData setConfig = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                                                         PbOptional.of(systemIdentifier),
                                                                                                         newConfig,
                                                                                                         Overwrite.nothing(),
                                                                                                         PbOptional.of(revision));

        // Try to retrieve modified dial string rewriting.
        final PbOptional<TelephonyRewriteDomain> modifiedTelephonyRewriteDomain
          = setConfig.getData().getObjects().telephonyRewriteDomains().get(newTelephonyRewriteDomain.getName());

        // Check modified dial string rewriting.
        if (!modifiedTelephonyRewriteDomain.isPresent())
        {
          String reason = "Could not find modified dial string rewriting.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Check that the rule list has become smaller or no longer contains the rule.
        if (modifiedTelephonyRewriteDomain.get().getConfig().getRewriteTable().getRewrites().size()
            == lookupTelephonyRewriteDomain.getConfig().getRewriteTable().getRewrites().size()
            && modifiedTelephonyRewriteDomain.get().getConfig().getRewriteTable().getRewrites().contains(lookupTelRewrite))
        {
          // Failure needs both an unchanged size and the rule still present: with three rules of
          // which two are equal, removing one drops the size from 3 to 2 and passes even though an
          // equal rule remains.
          String reason = "Dial string rewriting rule was not removed.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Done.
        final JsonElement response = TelephonyRewriteDomainRest.toJson(modifiedTelephonyRewriteDomain.get());
        // The response is the whole domain as stored after the removal.
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        References.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        if (intAcquireExclusiveAccessCoroutine != null)
        {
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Coroutine processing a DELETE request for a dial string rewrite rule list.
     */
    private final class ClearRulesRequestCoroutine extends RestRequestCoroutine
    {
      private Backend<?, ?> intBackend;
      private ExclusiveAccessToken intToken;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
      private boolean intExclusiveAccessAcquired;

      /**
       * DELETE permissions and the CLEAR_RULES version range.
       */
      ClearRulesRequestCoroutine(WebServerConnection connection)
      {
        super(connection,
              isTrs,
              DELETE_CLEAR_RULES,
              fixUserManagement,
              DELETE_PERMISSIONS,
              CLEAR_RULES_VERSION_MIN,
              CLEAR_RULES_VERSION_MAX);
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Replaces the selected domain's rewrite table with the default table and answers with the
       * stored domain; the table read back must have an empty rewrite list.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = DELETE_CLEAR_RULES;

        // Get backend and get its config for the anynode and item management. From here on, the backend will
        // be accessed directly.
        if (intBackend == null)
        {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                  fixBackendsService,
                                                                                  isTrs,
                                                                                  getClass(),
                                                                                  trsMethod,
                                                                                  trsOperation);
          try
          {
            intBackend = backendEntry.getBackend();
          }
          finally
          {
            References.cleanup(backendEntry);
          }
        }

        if (intToken == null)
        {
          intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
        }

        if (intAcquireExclusiveAccessCoroutine == null)
        {
          intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
            isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
        }

        if (!intAcquireExclusiveAccessCoroutine.process())
        {
          return;
        }

        if (!intExclusiveAccessAcquired)
        {
          intAcquireExclusiveAccessCoroutine.getResult();
        }
        intExclusiveAccessAcquired = true;

        Pair<PbOptional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

        PbOptional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
        if (!configData.isPresent())
        {
          final String reason = "Could not get anynode configuration.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Get dial string rewriting whose rules should be cleared.
        final ConfigStatusObjectTable.Builder objectsBuilder = configData.get().getData().getObjects().newBuilder();
        // The domain is looked up in the rewrite domain part built from the copied table.
        final TelephonyRewriteDomain lookupTelephonyRewriteDomain = getTelephonyRewriteDomain(fixConnection,
                                                                                        objectsBuilder.telephonyRewriteDomains().build(),
                                                                                        trsOperation);

        // Clear rule list by overwriting it and replace objects table.
        final TelephonyRewriteDomainOptions newTelephonyRewriteDomainOptions = lookupTelephonyRewriteDomain.getConfig()
          .newBuilder()
          .setRewriteTable(TelRewriteTable.getDefaultInstance())
          .build();
        // Only the table changes; name and other options of the domain stay as they were.
        final TelephonyRewriteDomain newTelephonyRewriteDomain = lookupTelephonyRewriteDomain.newBuilder().setConfig(newTelephonyRewriteDomainOptions).build();
        // replaceIn puts the cleared domain into the same builder the lookup came from.
        newTelephonyRewriteDomain.replaceIn(objectsBuilder);

        // Update config.
        final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
        final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
        final Revision revision = configDataAndRevision.getValue1();
        // Write with token, system identifier and revision from the read above.
        final AnynodeConfigSystemData setConfig = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                                                         PbOptional.of(systemIdentifier),
                                                                                                         newConfig,
                                                                                                         Overwrite.nothing(),
                                                                                                         PbOptional.of(revision));

        // Try to retrieve modified telephony rewrite domain.
        final PbOptional<TelephonyRewriteDomain> modifiedTelephonyRewriteDomain = setConfig.getData()
                                                                                          .getObjects()
                                                                                          .telephonyRewriteDomains()
                                                                                          .get(newTelephonyRewriteDomain.getName());

        // Check modified telephony rewrite domain.
        if (!modifiedTelephonyRewriteDomain.isPresent())
        {
          String reason = "Could not find modified dial string rewriting.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // The default table must yield an empty rewrite list after storing; any remaining rule is
        // answered as a server error.
        if (!modifiedTelephonyRewriteDomain.get().getConfig().getRewriteTable().getRewrites().isEmpty())
        {
          String reason = "Did not clear rules of dial string rewriting.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Done.
        final JsonElement result = TelephonyRewriteDomainRest.toJson(modifiedTelephonyRewriteDomain.get());
        RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        References.cleanupNullable(intBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        if (intAcquireExclusiveAccessCoroutine != null)
        {
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }
    /**
     * Coroutine processing a SET (PUT or POST) request for a telephony dial string rewrite rules.
     */
    private final class SetDialStringRewriteRulesRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * The request URL, used both for trace output and to choose permissions and versions in the
       * constructor.
       */
      final private String                                                                                          operation;
      /**
       * true selects the incoming rewrite domain name of the SIP map address, false the outgoing
       * one.
       */
      final private boolean                                                                                         incoming;
      /**
       * true appends the uploaded rules to the existing list, false replaces the list.
       */
      final private boolean                                                                                         append;
      /**
       * Either the token sent by the client or a new random one that is returned to the client.
       */
      private ExclusiveAccessToken                                                                                  intToken;
      private boolean                                                                                               intExclusiveAccessAcquired;

      /**
       * Backend taken once from its entry and released in releaseRequestImpl.
       */
      private Backend<?, ?>                                                                                         fixBackend;

      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine                              intAcquireExclusiveAccessCoroutine;

      /**
       * JSON array receiver, created only after exclusive access is held.
       */
      private RestRequestUtils.ReceiveJsonArrayCoroutine                                                            receiveArrayCoroutine;
      private JsonArray                                                                                             intRequestArray;

      /**
       * Parsed upload; once set, the whole write block has run, so the write happens at most once
       * per request.
       */
      private TelRewriteListRest                                                                                    intRewrites;

      /**
       * Serves both set and add for both directions; the flags come from runImpl and decide the
       * domain and the list handling.
       */
      public SetDialStringRewriteRulesRequestCoroutine(
        final WebServerConnection connection,
        final String operation,
        final boolean incoming,
        final boolean append)
      {
        // POST_PERMISSIONS for the two add URLs and PUT_PERMISSIONS otherwise; the version range
        // is SET for the set URLs and ADD for the add URLs, with -1 for any other operation
        // string.
        super(connection,
              isTrs,
              operation,
              fixUserManagement,
              operation.equals(POST_ADD_INCOMING_DIAL_STRING_REWRITE_RULES) || operation.equals(POST_ADD_OUTGOING_DIAL_STRING_REWRITE_RULES)
              ? POST_PERMISSIONS : PUT_PERMISSIONS,
              (operation.equals(PUT_SET_OUTGOING_DIAL_STRING_REWRITE_RULES)) ? SET_VERSION_MIN :
                operation.equals(PUT_SET_INCOMING_DIAL_STRING_REWRITE_RULES)
                ? SET_VERSION_MIN :
                  operation.equals(POST_ADD_OUTGOING_DIAL_STRING_REWRITE_RULES) ? ADD_VERSION_MIN :
                    operation.equals(POST_ADD_INCOMING_DIAL_STRING_REWRITE_RULES)
                    ? ADD_VERSION_MIN :
                      -1,
              (operation.equals(PUT_SET_OUTGOING_DIAL_STRING_REWRITE_RULES)) ? SET_VERSION_MAX :
                operation.equals(PUT_SET_INCOMING_DIAL_STRING_REWRITE_RULES)
                ? SET_VERSION_MAX :
                  operation.equals(POST_ADD_OUTGOING_DIAL_STRING_REWRITE_RULES) ? ADD_VERSION_MAX :
                    operation.equals(POST_ADD_INCOMING_DIAL_STRING_REWRITE_RULES)
                    ? ADD_VERSION_MAX :
                      -1);

        this.operation = operation;
        this.incoming  = incoming;
        this.append    = append;
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Gets backend and token, obtains exclusive access if the token does not already hold it,
       * receives the rule array, then finds the node and its SIP node, updates or creates the
       * chosen rewrite domain, points the SIP map at it and writes the configuration.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";

        // Backend entry resolved once; the name for it comes from the request as in the other
        // coroutines.
        if (fixBackend == null)
        {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                  fixBackendsService,
                                                                                  isTrs,
                                                                                  getClass(),
                                                                                  trsMethod,
                                                                                  operation);
          try
          {
            fixBackend = backendEntry.getBackend();
          }
          finally
          {
            // Entry released right after the backend is taken, even if getBackend throws.
            References.cleanupNullable(backendEntry);
          }
        }

        // Token handling differs from the domain coroutines: the token is optional here.
        if (intToken == null)
        {
          // An absent token header yields null, which leads to creating a new token.
          intToken = RestParameterUtils.getOptionalAnynodeConfigToken(fixConnection).orElse(null);
          if (intToken != null)
          {
            // A client that already holds exclusive access with its token skips the acquire step
            // entirely.
            intExclusiveAccessAcquired = fixBackend.anynodeConfigWorkingCopyService().isExclusiveAccessOwner(intToken);
          }
          else
          {
            // No token given: create a new one and return it to the client.
            intToken = ExclusiveAccessToken.newRandomInstance();
            // The new token is set on the response so the client can send it with later requests
            // and keep the access.
            RestResponseUtils.setAnynodeConfigToken(fixConnection, intToken);
            intExclusiveAccessAcquired = false;
          }
        }

        // Entered when the token is new or does not own access yet; each early return resumes here
        // on the next call.
        if (!intExclusiveAccessAcquired)
        {
          if (intAcquireExclusiveAccessCoroutine == null)
          {
            intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
              isTrs, trsMethod, isTask.asSignalable(), fixConnection, fixBackend, intToken, intHalt);
          }
          if (!intAcquireExclusiveAccessCoroutine.process())
          {
            return;
          }
          intAcquireExclusiveAccessCoroutine.getResult();
          intExclusiveAccessAcquired = true;
        }

        // The body is received only after access is held, so an upload is never read while
        // acquiring may still fail.
        if (receiveArrayCoroutine == null)
        {
          // The array is received with the default size limit, not MAX_UPLOAD_SIZE.
          receiveArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance(isTrs,
                                                                                         trsMethod,
                                                                                         isTask.asSignalable(),
                                                                                         isTask.asAlertable(),
                                                                                         fixConnection,
                                                                                         PbDefaultable.getDefault(),
                                                                                         intHalt);
        }

        if (!receiveArrayCoroutine.process())
        {
          return;
        }

        if (intRequestArray == null)
        {
          intRequestArray = receiveArrayCoroutine.getResult();
        }

        // Guards the whole read-modify-write block so it runs once, in the call where the body
        // became available.
        if (intRewrites == null)
        {
          // Parsing happens before the configuration read; invalid JSON ends the request before
          // any lookup.
          intRewrites = TelRewriteListRest.fromJson(intRequestArray);

          // Get the config and look up the node
          final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configRevisionPair = fixBackend.anynodeConfigWorkingCopyService().getConfig();

          final PbOptional<AnynodeConfigSystemData> configSystemData = configRevisionPair.getValue0();
          if (!configSystemData.isPresent())
          {
            final String reason = "anynode config is missing.";
            RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, operation, reason);
            throw RestRequestCompletedException.newInstance(reason);
          }
          final ConfigStatusObjectTable objects = configSystemData.get().getData().getObjects();
          final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
          // The mandatory "node" parameter may be an id or a comment.
          final String nodeName = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, operation, "node");
          // Tries the parameter as an object id first.
          PbOptional<TelephonyStack> node = objects.telephonyStacks().get(CsObjectRecordName.fromString(nodeName));
          //if the node name was not found try look up by comment
          if(!node.isPresent() && objects.telephonyStacks().containsComment(nodeName))
          {
            // The comment fallback runs only when no node has that id and at least one node
            // carries that comment.
            for (TelephonyStack telephonyStack : objects.telephonyStacks())
            {
              if (!telephonyStack.getComment().equals(nodeName) || !telephonyStack.getComment().equals(nodeName))
              {
                continue;
              }
              // A second node with the same comment ends the request with a bad parameter response
              // asking for the id.
              if (node.isPresent())
              {
                final String reason = "Node \"" + nodeName + "\" is not unique. Use the id to address the correct node.";
                RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, operation, reason);
                throw RestRequestCompletedException.newInstance(reason);
              }
              node = PbOptional.of(telephonyStack);
            }
          }
          // Neither id nor comment matched: bad parameter.
          if (!node.isPresent())
          {
            final String reason = "Node \"" + nodeName + "\" not found.";
            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, operation, reason);
            throw RestRequestCompletedException.newInstance(reason);
          }

          // Get the sip node
          PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(node.get().getName(), objects);

          // A node whose graph contains no SIP node cannot carry SIP rewrite rules, so the request
          // fails with a bad parameter.
          if (!sipNode.isPresent())
          {
            final String reason = "The node \"" + nodeName + "\" was found, but doesn't have a SIP node in it's graph.";
            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, operation, reason);
            throw RestRequestCompletedException.newInstance(reason);
          }

          // Read the existing rewrite domain of the sip node, modify it, and write it back
          TelephonyViaSipOptions sipNodeOptions = sipNode.get().getConfig();
          final PbOptional<TelephonyRewriteDomain> optRewriteDomain;
          // The SIP map address names the rewrite domain for each direction; the flag picks which
          // one.
          if (incoming)
          {
            optRewriteDomain = objects.telephonyRewriteDomains().get(sipNodeOptions.getMap().getAddress().getIncomingRewriteDomainName());
          }
          else
          {
            optRewriteDomain = objects.telephonyRewriteDomains().get(sipNodeOptions.getMap().getAddress().getOutgoingRewriteDomainName());
          }
          TelephonyRewriteDomain rewriteDomain;
          // An existing domain is modified in place, keeping its name.
          if (optRewriteDomain.isPresent())
          {
            rewriteDomain = optRewriteDomain.get();
          }
          else
          {
            // Without an assigned domain a new one is made under a fresh UUID name and linked into
            // the SIP map below.
            rewriteDomain = TelephonyRewriteDomain.newInstance(CsObjectRecordName.newUuidInstance());
          }
          TelephonyRewriteDomainOptions rewriteDomainOptions = rewriteDomain.getConfig();
          TelRewriteTable rewriteTable = rewriteDomainOptions.getRewriteTable();
          // Example: existing rules [A, B] and uploaded [C] give [A, B, C] with append and [C]
          // without it.
          if (append)
          {
            TelRewriteList.Builder rewritesBuilder = rewriteTable.getRewrites().newBuilder();
            rewritesBuilder.addAll(intRewrites.toTelRewriteList());
            rewriteTable = rewriteTable.newBuilder().setRewrites(rewritesBuilder.build()).build();
          }
          else
          {
            rewriteTable = rewriteTable.newBuilder().setRewrites(intRewrites.toTelRewriteList()).build();
          }
          // New table into the domain's options, then options into the domain, leaving everything
          // else of the domain unchanged.
          rewriteDomainOptions = rewriteDomainOptions.newBuilder().setRewriteTable(rewriteTable).build();
          rewriteDomain = rewriteDomain.newBuilder().setConfig(rewriteDomainOptions).build();
          // The updated or new domain goes into the rewrite domain part of the copied table.
          objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);

          // Update rewrite domain in the sip map
          TelephonyViaSipMap telSipMap = sipNodeOptions.getMap();
          // The address is rebuilt so it names the domain just stored; for an existing domain the
          // name is the same as before.
          TelephonyViaSipMapAddress telSipMapAddres = telSipMap.getAddress();
          if (incoming)
          {
            telSipMapAddres = telSipMapAddres.newBuilder().setIncomingRewriteDomainName(rewriteDomain.getName()).build();
          }
          else
          {
            telSipMapAddres = telSipMapAddres.newBuilder().setOutgoingRewriteDomainName(rewriteDomain.getName()).build();
          }
          telSipMap = telSipMap.newBuilder().setAddress(telSipMapAddres).build();
          // The SIP node is rebuilt with the new map and replaced in the table, so a newly created
          // domain is linked to it in the same write.
          sipNodeOptions = sipNodeOptions.newBuilder().setMap(telSipMap).build();
          sipNode = PbOptional.of(sipNode.get().newBuilder().setConfig(sipNodeOptions).build());
          objectsBuilder.telephonyViaSipStacks().replace(sipNode.get());

          // Update config.
          ConfigStatusConfiguration newConfiguration = configSystemData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();

          // The stored configuration returned by setConfig is not read back here; the response
          // uses the locally built table.
          fixBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                 PbOptional.of(configSystemData.get().getSystemIdentifier()),
                                                                 newConfiguration,
                                                                 Overwrite.nothing(),
                                                                 PbOptional.of(configRevisionPair.getValue1()));

          // Done.
          RestResponseUtils.completeWithSuccess(fixConnection,
                                                isTrs,
                                                getClass(),
                                                trsMethod,
                                                operation,
                                                TelRewriteListRest.fromTelRewriteList(rewriteTable.getRewrites()).toJson());
          // setResult sits inside the guarded block, which is the only path that completes the
          // request with success.
          setResult();
        }
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        References.cleanupNullable(fixBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        // On halt only the acquire step is processed once more before the base cleanup.
        if (intAcquireExclusiveAccessCoroutine != null)
        {
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }

    /**
     * Coroutine processing a DELETE request for a dial string rewrite rule, selected by index, of a node's SIP map.
     */
    private final class RemoveDialStringRewriteRulesRequestCoroutine extends RestRequestCoroutine
    {
      /**
       * Request URL, used for trace output and to choose the version range.
       */
      final private String                                                                                 operation;
      /**
       * true selects the incoming rewrite domain of the SIP map, false the outgoing one.
       */
      final private boolean                                                                                incoming;
      private ExclusiveAccessToken                                                                         intToken;
      private boolean                                                                                      intExclusiveAccessAcquired;
      /**
       * null until read from the "index" parameter; kept as an Integer so null can mark that it
       * has not been read yet.
       */
      private Integer                                                                                      index;
      /**
       * Backend from the entry, released in releaseRequestImpl.
       */
      private Backend<?, ?>                                                                                fixBackend;
      private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine                     intAcquireExclusiveAccessCoroutine;

      /**
       * DELETE permissions; the REMOVE version range for both directions and -1 for any other
       * operation.
       */
      public RemoveDialStringRewriteRulesRequestCoroutine(final WebServerConnection connection, final String operation, final boolean incoming)
      {
        super(connection,
              isTrs,
              operation,
              fixUserManagement,
              DELETE_PERMISSIONS,
              operation.equals(DELETE_REMOVE_OUTGOING_DIAL_STRING_REWRITE_RULES) ? REMOVE_VERSION_MIN :
                operation.equals(DELETE_REMOVE_INCOMING_DIAL_STRING_REWRITE_RULES)
                ? REMOVE_VERSION_MIN :
                  -1,
              operation.equals(DELETE_REMOVE_OUTGOING_DIAL_STRING_REWRITE_RULES) ? REMOVE_VERSION_MAX :
                operation.equals(DELETE_REMOVE_INCOMING_DIAL_STRING_REWRITE_RULES)
                ? REMOVE_VERSION_MAX :
                  -1);

        this.operation = operation;
        this.incoming  = incoming;
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Gets backend, index and token, obtains exclusive access if needed, then removes the rule
       * at that index from the node's chosen rewrite domain and writes the configuration; a node
       * without such a domain is answered as a bad parameter.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";

        if (fixBackend == null)
        {
          final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                                                  fixBackendsService,
                                                                                  isTrs,
                                                                                  getClass(),
                                                                                  trsMethod,
                                                                                  operation);
          try
          {
            fixBackend = backendEntry.getBackend();
          }
          finally
          {
            References.cleanupNullable(backendEntry);
          }
        }

        // The index is read before any access is acquired, so a request without it fails early.
        if (index == null)
        {
          // Mandatory zero-based position of the rule to delete.
          index = RestParameterUtils.getInt(fixConnection, isTrs, getClass(), trsMethod, operation, "index");
        }

        // Same token handling as for set and add: an owned token skips acquiring, and a missing
        // one is replaced by a new random token returned to the client.
        if (intToken == null)
        {
          intToken = RestParameterUtils.getOptionalAnynodeConfigToken(fixConnection).orElse(null);
          if (intToken != null)
          {
            intExclusiveAccessAcquired = fixBackend.anynodeConfigWorkingCopyService().isExclusiveAccessOwner(intToken);
          }
          else
          {
            // No token given: create a new one and return it to the client.
            intToken = ExclusiveAccessToken.newRandomInstance();
            // The client gets the new token in the response for use in later requests.
            RestResponseUtils.setAnynodeConfigToken(fixConnection, intToken);
            intExclusiveAccessAcquired = false;
          }
        }

        // Only entered when the token does not yet own exclusive access; early returns resume
        // here.
        if (!intExclusiveAccessAcquired)
        {
          if (intAcquireExclusiveAccessCoroutine == null)
          {
            intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
              isTrs, trsMethod, isTask.asSignalable(), fixConnection, fixBackend, intToken, intHalt);
          }
          if (!intAcquireExclusiveAccessCoroutine.process())
          {
            return;
          }
          intAcquireExclusiveAccessCoroutine.getResult();
          intExclusiveAccessAcquired = true;
        }

        // Get the config and look up the node
        final Pair<PbOptional<AnynodeConfigSystemData>, Revision> configRevisionPair = fixBackend.anynodeConfigWorkingCopyService().getConfig();

        final PbOptional<AnynodeConfigSystemData> configSystemData = configRevisionPair.getValue0();
        if (!configSystemData.isPresent())
        {
          final String reason = "anynode config is missing.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, operation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }
        final ConfigStatusObjectTable objects = configSystemData.get().getData().getObjects();
        final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
        final String nodeName = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, operation, "node");
        // Tries the "node" parameter as an id first, then falls back to comments below.
        PbOptional<TelephonyStack> node = objects.telephonyStacks().get(CsObjectRecordName.fromString(nodeName));
        //if the node name was not found try look up by comment
        if(!node.isPresent() && objects.telephonyStacks().containsComment(nodeName))
        {
          for (TelephonyStack telephonyStack : objects.telephonyStacks())
          {
            // Skips every node whose comment differs from the parameter.
            if (!telephonyStack.getComment().equals(nodeName) || !telephonyStack.getComment().equals(nodeName))
            {
              continue;
            }
            // A second match makes the comment ambiguous and the request fails with a bad
            // parameter.
            if (node.isPresent())
            {
              final String reason = "Node \"" + nodeName + "\" is not unique. Use the id to address the correct node.";
              RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, operation, reason);
              throw RestRequestCompletedException.newInstance(reason);
            }
            node = PbOptional.of(telephonyStack);
          }
        }
        // No node with that id or comment: bad parameter.
        if (!node.isPresent())
        {
          final String reason = "Node \"" + nodeName + "\" not found.";
          RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, operation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Get the sip node
        PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(node.get().getName(), objects);

        // The rules live on the SIP node of the node's graph, so a graph without one cannot be
        // served.
        if (!sipNode.isPresent())
        {
          final String reason = "The node \"" + nodeName + "\" was found, but doesn't have a SIP node in it's graph.";
          RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, operation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Read the existing rewrite domain of the sip node, modify it, and write it back
        TelephonyViaSipOptions sipNodeOptions = sipNode.get().getConfig();
        final PbOptional<TelephonyRewriteDomain> optRewriteDomain;
        // The flag selects which domain name is read from the SIP map address.
        if (incoming)
        {
          optRewriteDomain = objects.telephonyRewriteDomains().get(sipNodeOptions.getMap().getAddress().getIncomingRewriteDomainName());
        }
        else
        {
          optRewriteDomain = objects.telephonyRewriteDomains().get(sipNodeOptions.getMap().getAddress().getOutgoingRewriteDomainName());
        }
        // Only an existing domain can lose a rule; otherwise the request ends with the error after
        // this block.
        if (optRewriteDomain.isPresent())
        {
          TelephonyRewriteDomain rewriteDomain = optRewriteDomain.get();
          TelephonyRewriteDomainOptions rewriteDomainOptions = rewriteDomain.getConfig();
          TelRewriteTable rewriteTable = rewriteDomainOptions.getRewriteTable();
          TelRewriteList rewrites = rewriteTable.getRewrites();
          // Valid indexes run from 0 to size - 1: with three rules, index 3 gives "Invalid index.
          // Can't delete rewrite rule 3 out of 3." and index -1 is rejected as well.
          if (index < 0 || index >= rewrites.size())
          {
            final String reason = String.format("Invalid index. Can't delete rewrite rule %s out of %s.", index, rewrites.size());
            RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, operation, reason);
            throw RestRequestCompletedException.newInstance(reason);
          }
          TelRewriteList.Builder rewritesBuilder = rewrites.newBuilder();
          // Removes the rule at that position; the rules after it move up by one.
          rewritesBuilder.remove((int) index);
          rewrites = rewritesBuilder.build();
          rewriteTable = rewriteTable.newBuilder().setRewrites(rewrites).build();
          rewriteDomainOptions = rewriteDomainOptions.newBuilder().setRewriteTable(rewriteTable).build();
          rewriteDomain = rewriteDomain.newBuilder().setConfig(rewriteDomainOptions).build();
          // The domain keeps its name, so replace swaps the stored entry.
          objectsBuilder.telephonyRewriteDomains().replace(rewriteDomain);

          // Update rewrite domain in the sip map
          TelephonyViaSipMap telSipMap = sipNodeOptions.getMap();
          TelephonyViaSipMapAddress telSipMapAddres = telSipMap.getAddress();
          if (incoming)
          {
            // The address is rebuilt with the same domain name and the SIP node is replaced in the
            // table alongside the domain.
            telSipMapAddres = telSipMapAddres.newBuilder().setIncomingRewriteDomainName(rewriteDomain.getName()).build();
          }
          else
          {
            telSipMapAddres = telSipMapAddres.newBuilder().setOutgoingRewriteDomainName(rewriteDomain.getName()).build();
          }
          telSipMap = telSipMap.newBuilder().setAddress(telSipMapAddres).build();
          sipNodeOptions = sipNodeOptions.newBuilder().setMap(telSipMap).build();
          sipNode = PbOptional.of(sipNode.get().newBuilder().setConfig(sipNodeOptions).build());
          objectsBuilder.telephonyViaSipStacks().replace(sipNode.get());

          // Update config.
          ConfigStatusConfiguration newConfiguration = configSystemData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
          // Write with the token, system identifier and revision of the configuration read above;
          // the returned configuration is not inspected.
          fixBackend.anynodeConfigWorkingCopyService().setConfig(intToken,
                                                                 PbOptional.of(configSystemData.get().getSystemIdentifier()),
                                                                 newConfiguration,
                                                                 Overwrite.nothing(),
                                                                 PbOptional.of(configRevisionPair.getValue1()));

          // Done.
          RestResponseUtils.completeWithSuccess(fixConnection,
                                                isTrs,
                                                getClass(),
                                                trsMethod,
                                                operation,
                                                TelRewriteListRest.fromTelRewriteList(rewriteTable.getRewrites()).toJson());
          // The response holds the rule list after the removal.
          setResult();
          // Returns so the error below is only reached when the node has no domain for the chosen
          // direction.
          return;
        }

        // The message names the direction, for example "doesn't have incoming rewrite rules".
        final String reason = "The node \"" + nodeName + "\" was found, but doesn't have " + (incoming ? "incoming" : "outgoing") + " rewrite rules";
        RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, operation, reason);
        throw RestRequestCompletedException.newInstance(reason);
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        References.cleanupNullable(fixBackend);

        return super.releaseRequestImpl();
      }

      @Override
      protected void cleanupSubCoroutinesOnHalt()
      {
        if (intAcquireExclusiveAccessCoroutine != null)
        {
          intAcquireExclusiveAccessCoroutine.process();
        }
        super.cleanupSubCoroutinesOnHalt();
      }
    }
    /**
     * Coroutine processing a GET request for the telephony dial string rewrite rules of a node's SIP map.
     */
    private final class GetDialStringRewriteRulesRequestCoroutine extends RestRequestCoroutine
    {
      final private String     operation;
      final private boolean    incoming;
      /**
       * The entry itself is kept, not just its backend, and it is released in releaseRequestImpl.
       */
      private BackendEntry<?>  intBackendEntry;

      /**
       * GET permissions; the GET version range for both directions and -1 for any other operation.
       */
      GetDialStringRewriteRulesRequestCoroutine(WebServerConnection connection, final String operation, final boolean incoming)
      {
        super(connection,
              isTrs,
              operation,
              fixUserManagement,
              GET_PERMISSIONS,
              operation.equals(GET_OUTGOING_DIAL_STRING_REWRITE_RULES) ? GET_VERSION_MIN :
                operation.equals(GET_INCOMING_DIAL_STRING_REWRITE_RULES)
                ? GET_VERSION_MIN :
                  -1,
              operation.equals(GET_OUTGOING_DIAL_STRING_REWRITE_RULES) ? GET_VERSION_MAX :
                operation.equals(GET_INCOMING_DIAL_STRING_REWRITE_RULES)
                ? GET_VERSION_MAX :
                  -1);
        this.operation = operation;
        this.incoming  = incoming;
      }

      @Override
      protected boolean checkHalted()
      {
        return extHalt;
      }

      /**
       * Looks up the node by id or comment, finds its SIP node and returns the rules of the chosen
       * rewrite domain as a JSON list; this coroutine only reads and acquires no access.
       */
      @Override
      protected void processRequestImpl() throws PbException
      {
        final String trsMethod = "processRequestImpl";
        final String trsOperation = operation;

        // Get backend and get its config for the anynode and item management. From here on, the backend will
        // be accessed directly.
        if (intBackendEntry == null)
        {
          // Resolved once and held until the request is released.
          intBackendEntry = RestParameterUtils.getBackendEntry(fixConnection,
                                                               fixBackendsService,
                                                               isTrs,
                                                               getClass(),
                                                               trsMethod,
                                                               trsOperation);
        }

        // backend() is used directly on the held entry instead of taking a separate backend
        // reference.
        Pair<PbOptional<AnynodeConfigSystemData>, Revision> configRevisionPair = intBackendEntry.backend().anynodeConfigWorkingCopyService().getConfig();

        PbOptional<AnynodeConfigSystemData> configSystemData = configRevisionPair.getValue0();
        if (!configSystemData.isPresent())
        {
          final String reason = "anynode config is missing.";
          RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Get node by looking it up by name.
        final ConfigStatusObjectTable objects = configSystemData.get().getData().getObjects();
        final String nodeName = RestParameterUtils.getString(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "node");
        // Id lookup first; the comment loop below runs only when that fails and some node has the
        // given comment.
        PbOptional<TelephonyStack> node = objects.telephonyStacks().get(CsObjectRecordName.fromString(nodeName));
        //if the node name was not found try look up by comment
        if(!node.isPresent() && objects.telephonyStacks().containsComment(nodeName))
        {
          for (TelephonyStack telephonyStack : objects.telephonyStacks())
          {
            if (!telephonyStack.getComment().equals(nodeName) || !telephonyStack.getComment().equals(nodeName))
            {
              continue;
            }
            // A second node with the same comment is an ambiguity answered as a bad parameter.
            if (node.isPresent())
            {
              final String reason = "Node \"" + nodeName + "\" is not unique. Use the id to address the correct node.";
              RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
              throw RestRequestCompletedException.newInstance(reason);
            }
            node = PbOptional.of(telephonyStack);
          }
        }
        if (!node.isPresent())
        {
          final String reason = "Node \"" + nodeName + "\" not found.";
          RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        // Get the telephony sip node in the node.
        PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(node.get().getName(), objects);

        // No SIP node in the node's graph means there is no map to read rule domains from.
        if (!sipNode.isPresent())
        {
          final String reason = "The node \"" + nodeName + "\" was found, but doesn't have a SIP node in it's graph.";
          RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
          throw RestRequestCompletedException.newInstance(reason);
        }

        PbOptional<TelephonyRewriteDomain> rewriteDomain;
        // The flag picks the incoming or outgoing domain name from the SIP map address.
        if (incoming)
        {
          rewriteDomain = objects.telephonyRewriteDomains().get(sipNode.get().getConfig().getMap().getAddress().getIncomingRewriteDomainName());
        }
        else
        {
          rewriteDomain = objects.telephonyRewriteDomains().get(sipNode.get().getConfig().getMap().getAddress().getOutgoingRewriteDomainName());
        }

        // The rules are converted with TelRewriteListRest, the same form the node set and remove
        // URLs answer with.
        if (rewriteDomain.isPresent())
        {
          TelephonyRewriteDomainOptions rewriteDomainOptions = rewriteDomain.get().getConfig();
          TelRewriteListRest telRewriteListRest = TelRewriteListRest.fromTelRewriteList(rewriteDomainOptions.getRewriteTable().getRewrites());
          RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, telRewriteListRest.toJson());
        }
        else
        {
          // No rewrite domain assigned: return an empty list.
          RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, JsonArray.getDefaultInstance());
        }
        // Both branches complete the response before setResult marks the request finished.
        setResult();
      }

      @Override
      protected boolean releaseRequestImpl()
      {
        // cleanupNullable because the entry lookup may have failed before intBackendEntry was set.
        References.cleanupNullable(intBackendEntry);

        return super.releaseRequestImpl();
      }
    }
  }
}

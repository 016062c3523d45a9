/*
 * Provides helpers for REST handlers: looking up the caller's display name, building an originator
 * record, getting or creating an exclusive access token, and a set of Coroutine subclasses that
 * receive request data across repeated processImpl calls. While waiting, each coroutine returns
 * early and later resumes from state kept in its fields. ReceiveBodyCoroutine collects raw body
 * bytes under a size limit, and the JSON object and array coroutines wrap it and parse the text.
 * ReceiveFileUploadCoroutine collects a file upload in memory, and the configuration-upload and
 * CSV coroutines wrap it, either sending the data over an IPC session or parsing it with detected
 * options. On failures the client sees, a coroutine writes the error response itself and then sets
 * RestRequestCompletedException.
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.anynode_config_upload.ConfigUploadConfig;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.csv.Charset;
import de.galberex.anfe.csv.CharsetUtils;
import de.galberex.anfe.csv.CsvFileSeparationCharacter;
import de.galberex.anfe.csv.CsvParser;
import de.galberex.anfe.csv.CsvParserOptions;
import de.galberex.anfe.csv.CsvRecord;
import de.galberex.anfe.csv.CsvRecordField;
import de.galberex.anfe.csv.CsvRecordList;
import de.galberex.anfe.csv.CsvResult;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_backend.file_upload.FileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.FileUploadConnectionOptions;
import de.galberex.anfe.web_backend.file_upload.MemoryFileUploadConnection;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ByRef;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.deprecated.StringUtils;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo_system.CsConfigurationUpdaters;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.io.UnsupportedEncodingException;

/**
 * Holds only static helpers and nested coroutine classes; it keeps no state of its own.
 */
public final class RestRequestUtils {

  private RestRequestUtils() {
    // just to prevent creating an instance of this utility class.
  }

  /**
   * Resolves the connection's initiating user through UserManagement and returns that user's
   * display name, or empty when there is no initiating user or the lookup finds no match.
   */
  public static final PbOptional<String> getUserDisplayName(
      WebServerConnection connection, UserManagement userManagement) {
    PbArguments.checkNotNull(connection, "connection");
    PbArguments.checkNotNull(userManagement, "userManagement");
    // Starts as empty so the finally block always has a value to clean up, even when lookup throws
    // before assigning.
    PbOptional<User> lookupUser = PbOptional.empty();
    PbOptional<UsrUser> initiatingUser = connection.getInitiatingUser();
    try {
      lookupUser = userManagement.lookup(initiatingUser);
      if (!lookupUser.isPresent()) {
        return PbOptional.empty();
      }
      return PbOptional.of(lookupUser.get().getDisplayName());
    } finally {
      // Both the connection's user optional and the lookup result are cleaned up on every path,
      // including the early empty return.
      References.cleanup(initiatingUser);
      References.cleanup(lookupUser);
    }
  }


  /**
   * Pairs the request's remote address with the user from initiatingUser(); unlike
   * getUserDisplayName, this method does no cleanup before handing the user to RestOriginator.
   */
  public static final RestOriginator newOriginator(WebServerConnection connection) {
    PbArguments.checkNotNull(connection, "connection");

    InAddress remoteAddress = connection.getRequestRemoteAddress();
    PbOptional<UsrUser> user = connection.initiatingUser();

    return RestOriginator.newInstance(remoteAddress, user);
  }


  /**
   * Reuses the token sent in the request parameters; otherwise it creates a random token and
   * writes it to the response through RestResponseUtils. Either way, the token is recorded on the
   * trace stream and returned.
   */
  public static final ExclusiveAccessToken getAnynodeConfigToken(
      TraceStream trs,
      WebServerConnection connection) {
    PbArguments.checkNotNull(trs, "trs");
    // orElse(null) turns an absent parameter into null, which selects the branch that creates a
    // new token.
    ExclusiveAccessToken accessToken =
        RestParameterUtils.getOptionalAnynodeConfigToken(connection)
            .orElse(null);
    if (accessToken == null) {
      accessToken = ExclusiveAccessToken.newRandomInstance();
      RestResponseUtils.setAnynodeConfigToken(connection, accessToken);
    }
    trs.setProperty("accessToken", accessToken);
    return accessToken;
  }

  /**
   * Receives the whole request body through a nested ReceiveBodyCoroutine, decodes it as UTF-8 and
   * parses one JSON object. If parsing fails, it sends a client error and finishes with
   * RestRequestCompletedException.
   */
  public static final class ReceiveJsonObjectCoroutine
      extends Coroutine<JsonObject> {

    public static ReceiveJsonObjectCoroutine newInstance(
        TraceStream trs,
        String trsOperation,
        Signalable taskSignalable,
        Alertable taskAlertable,
        WebServerConnection connection,
        PbDefaultable<PbIntUnsigned> maxBodySize,
        ByRef<Boolean> halt) {
      return new ReceiveJsonObjectCoroutine(
          trs,
          trsOperation,
          taskSignalable,
          taskAlertable,
          connection,
          maxBodySize,
          halt);
    }

    private final TraceStream fixTrs;
    private final String fixTrsOperation;
    private final Signalable fixTaskSignalable;
    private final Alertable fixTaskAlertable;
    private final WebServerConnection fixConnection;
    private final PbDefaultable<PbIntUnsigned> fixMaxBodySize;
    /**
     * Created on the first processImpl call and kept across calls, so body reception continues
     * where the last call stopped.
     */
    private ReceiveBodyCoroutine intReceiveBodyCoroutine;
    /**
     * Stays null until the body is complete; once set, later calls skip reception and go straight
     * to parsing.
     */
    private PbBuffer intBody;
    /**
     * Shared halt flag, passed on unchanged to the nested body coroutine, which checks it.
     */
    private final ByRef<Boolean> extHalt;

    private ReceiveJsonObjectCoroutine(
        TraceStream trs,
        String trsOperation,
        Signalable taskSignalable,
        Alertable taskAlertable,
        WebServerConnection connection,
        PbDefaultable<PbIntUnsigned> maxBodySize,
        ByRef<Boolean> halt) {
      PbArguments.checkNotNull(trs, "trs");
      PbArguments.checkNotNull(trsOperation, "trsOperation");
      PbArguments.checkNotNull(taskSignalable,
          "taskSignalable");
      PbArguments.checkNotNull(taskAlertable,
          "taskAlertable");
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(maxBodySize,
          "maxBodySize");
      PbArguments.checkNotNull(halt,
          "halt");

      // The trace stream and connection are retained because the coroutine outlives this call;
      // releaseImpl releases them.
      this.fixTrs = References.retain(trs);
      this.fixTrsOperation = trsOperation;
      this.fixTaskSignalable = taskSignalable;
      this.fixTaskAlertable = taskAlertable;
      this.fixConnection = References.retain(connection);
      fixMaxBodySize = maxBodySize;
      this.extHalt = halt;
    }

    /**
     * Each call either returns with no outcome (still receiving) or ends with setResult or
     * setException.
     */
    protected void processImpl() {
      String trsMethod = "processImpl";

      // --- Receive body. ---

      if (intBody == null) {
        if (intReceiveBodyCoroutine == null) {
          intReceiveBodyCoroutine = ReceiveBodyCoroutine.newInstance(
              fixTrs,
              fixTrsOperation,
              fixTaskSignalable,
              fixTaskAlertable,
              fixConnection,
              fixMaxBodySize,
              extHalt);
        }
        // A false return from process() means the body is not complete yet, so this call ends and
        // the task must call again.
        if (!intReceiveBodyCoroutine.process()) {
          return;
        }
        try {
          // getResult passes on the inner coroutine's failure unchanged; when it is a
          // RestRequestCompletedException, the response has already been written.
          intBody = intReceiveBodyCoroutine.getResult();
        } catch (PbException e) {
          setException(e);
          return;
        }
      }
      // The bytes are decoded as UTF-8 whatever the request declares, and the decoded text is
      // traced before parsing.
      String jsonUtf8Str = intBody.readUtf8String();
      fixTrs.appendBuffer(getClass(), trsMethod,
          "Received request body.",
          jsonUtf8Str, false);

      final JsonObject jsonObject;
      try {
        jsonObject = JsonObject.parse(jsonUtf8Str);
      } catch (PbParsingException e) {
        // Respond the parsing error to the client.
        RestResponseUtils.completeWithClientError(
            fixConnection,
            fixTrs,
            getClass(),
            trsMethod,
            fixTrsOperation,
            "Parsing JSON object failed.");
        // The exception carries no message; the error response was already sent just above.
        setException(RestRequestCompletedException.newInstance());
        return;
      }

      setResult(jsonObject);
    }

    @Override
    protected boolean releaseImpl() {
      // Balances the two retains in the constructor.
      References.cleanup(fixTrs);
      References.cleanup(fixConnection);
      return true;
    }

  }

  /**
   * Receives and parses a JSON array the same way ReceiveJsonObjectCoroutine receives an object.
   * It also accepts a lone JSON object and wraps it as a one-element array, so a body of {"id":1}
   * gives the same result as [{"id":1}].
   */
  public static final class ReceiveJsonArrayCoroutine
      extends Coroutine<JsonArray> {

    public static ReceiveJsonArrayCoroutine newInstance(
        TraceStream trs,
        String trsOperation,
        Signalable taskSignalable,
        Alertable taskAlertable,
        WebServerConnection connection,
        PbDefaultable<PbIntUnsigned> maxBodySize,
        ByRef<Boolean> halt) {
      return new ReceiveJsonArrayCoroutine(
          trs,
          trsOperation,
          taskSignalable,
          taskAlertable,
          connection,
          maxBodySize,
          halt);
    }

    private final TraceStream fixTrs;
    private final String fixTrsOperation;
    private final Signalable fixTaskSignalable;
    private final Alertable fixTaskAlertable;
    private final WebServerConnection fixConnection;
    private final PbDefaultable<PbIntUnsigned> fixMaxBodySize;
    /**
     * Created lazily on the first processImpl call and kept until the body is complete.
     */
    private ReceiveBodyCoroutine intReceiveBodyCoroutine;
    /**
     * Non-null once the body is fully received; later calls skip straight to parsing.
     */
    private PbBuffer intBody;
    private final ByRef<Boolean> extHalt;

    private ReceiveJsonArrayCoroutine(
        TraceStream trs,
        String trsOperation,
        Signalable taskSignalable,
        Alertable taskAlertable,
        WebServerConnection connection,
        PbDefaultable<PbIntUnsigned> maxBodySize,
        ByRef<Boolean> halt) {
      PbArguments.checkNotNull(trs, "trs");
      PbArguments.checkNotNull(trsOperation, "trsOperation");
      PbArguments.checkNotNull(taskSignalable, "taskSignalable");
      PbArguments.checkNotNull(taskAlertable, "taskAlertable");
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(maxBodySize, "maxBodySize");
      PbArguments.checkNotNull(halt, "halt");

      // Retained here and cleaned up in releaseImpl.
      this.fixTrs = References.retain(trs);
      this.fixTrsOperation = trsOperation;
      this.fixTaskSignalable = taskSignalable;
      this.fixTaskAlertable = taskAlertable;
      this.fixConnection = References.retain(connection);
      fixMaxBodySize = maxBodySize;
      this.extHalt = halt;
    }

    protected void processImpl() {
      String trsMethod = "processImpl";

      // --- Receive body. ---

      if (intBody == null) {
        if (intReceiveBodyCoroutine == null) {
          intReceiveBodyCoroutine = ReceiveBodyCoroutine.newInstance(
              fixTrs,
              fixTrsOperation,
              fixTaskSignalable,
              fixTaskAlertable,
              fixConnection,
              fixMaxBodySize,
              extHalt);
        }
        // Not finished yet; return and wait for the next call.
        if (!intReceiveBodyCoroutine.process()) {
          return;
        }
        try {
          intBody = intReceiveBodyCoroutine.getResult();
        } catch (PbException e) {
          setException(e);
          return;
        }
      }
      // Decoded as UTF-8 and written to the trace before either parse attempt.
      String jsonUtf8Str = intBody.readUtf8String();
      fixTrs.appendBuffer(getClass(), trsMethod,
          "Received request body.", jsonUtf8Str, false);

      JsonArray jsonArray;
      try {
        jsonArray = JsonArray.parse(jsonUtf8Str);
      } catch (PbParsingException e) {
        // Only when array parsing fails is the same text tried as a single object.
        PbOptional<JsonObject> jsonObject = JsonObject.fromString(jsonUtf8Str);
        if (jsonObject.isPresent()) {
          // "Singleton" array.
          jsonArray = JsonArray.Builder.newInstance(1).add(jsonObject.get()).build();
        } else {
          // Reached only when the text is neither an array nor an object; here, unlike the object
          // coroutine, the message is also put into the exception.
          String message = "Parsing JSON array failed.";
          RestResponseUtils.completeWithClientError(
              fixConnection,
              fixTrs,
              getClass(),
              trsMethod,
              fixTrsOperation,
              message);
          setException(RestRequestCompletedException.newInstance(message));
          return;
        }
      }

      setResult(jsonArray);
    }

    @Override
    protected boolean releaseImpl() {
      // Releases the references retained in the constructor.
      References.cleanup(fixTrs);
      References.cleanup(fixConnection);
      return true;
    }

  }

  /** Returns the {@code CsConfiguration} if the upload was successful, otherwise {@code
   * RestRequestCompletedException} is thrown. */
  public static final class ReceiveCsConfigurationUploadCoroutine
      extends Coroutine<CsConfiguration> {

    public static ReceiveCsConfigurationUploadCoroutine newInstance(
        TraceStream trs,
        String trsOperation,
        Signalable taskSignalable,
        WebServerConnection connection,
        XzwoSystemSessionEstablisher anynodeSessionEstablisher,
        ConfigUploadConfigService configUploadConfigService,
        ByRef<Boolean> halt) {
      return new ReceiveCsConfigurationUploadCoroutine(
          trs,
          trsOperation,
          taskSignalable,
          connection,
          anynodeSessionEstablisher,
          configUploadConfigService,
          halt);
    }

    private final TraceStream fixTrs;
    private final String fixTrsOperation;
    private final Signalable fixTaskSignalable;
    private final WebServerConnection fixConnection;
    /**
     * Provides the IPC session that receives the uploaded configuration; it is asked for a session
     * only once the upload is complete.
     */
    private final XzwoSystemSessionEstablisher fixAnynodeSessionEstablisher;
    /**
     * Read once, when the nested upload coroutine is created, to get the maximum file size.
     */
    private final ConfigUploadConfigService fixConfigUploadConfigService;
    private final ByRef<Boolean> extHalt;
    /**
     * Created on the first call; it collects the uploaded file in memory.
     */
    private ReceiveFileUploadCoroutine intReceiveFileUploadCoroutine;
    /**
     * Null until the upload is complete; after that, the upload steps are skipped.
     */
    private PbBuffer intFileUpload;
    /**
     * Null until the update has been sent; afterwards, each call only checks whether this future
     * has ended.
     */
    private PbFutureResult<PbStore, PbException> intUpdateCsConfigResult;

    private ReceiveCsConfigurationUploadCoroutine(
        TraceStream trs,
        String trsOperation,
        Signalable taskSignalable,
        WebServerConnection connection,
        XzwoSystemSessionEstablisher anynodeSessionEstablisher,
        ConfigUploadConfigService configUploadConfigService,
        ByRef<Boolean> halt) {
      PbArguments.checkNotNull(trs, "trs");
      PbArguments.checkNotNull(trsOperation, "trsOperation");
      PbArguments.checkNotNull(taskSignalable, "taskSignalable");
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(anynodeSessionEstablisher,
          "anynodeSessionEstablisher");
      PbArguments.checkNotNull(configUploadConfigService,
          "configUploadConfigService");
      PbArguments.checkNotNull(halt, "halt");

      // All four objects are retained and later released in releaseImpl.
      this.fixTrs = References.retain(trs);
      this.fixTrsOperation = trsOperation;
      this.fixTaskSignalable = taskSignalable;
      this.fixConnection = References.retain(connection);
      this.fixAnynodeSessionEstablisher =
          References.retain(anynodeSessionEstablisher);
      this.fixConfigUploadConfigService =
          References.retain(configUploadConfigService);
      this.extHalt = halt;
    }

    protected void processImpl() {
      String trsMethod = "processImpl";

      // --- Receive the file upload as byte Buffer. ---

      if (intFileUpload == null) {
        if (intReceiveFileUploadCoroutine == null) {
          // Uses the configured maximum size, or the ConfigUploadConfig default when the config
          // leaves it unset.
          PbIntUnsigned maxFileSize =
              fixConfigUploadConfigService
                  .getConfig()
                  .getMaxFileSize()
                  .orDefault(ConfigUploadConfig.getMaxFileSizeDefault());
          intReceiveFileUploadCoroutine =
              ReceiveFileUploadCoroutine.newInstance(
                  fixTrs,
                  fixTrsOperation,
                  fixTaskSignalable,
                  fixConnection,
                  maxFileSize,
                  extHalt);
        }
        // While the upload is still running, a raised halt flag ends this coroutine with a halt
        // exception.
        if (!intReceiveFileUploadCoroutine.process()) {
          if (extHalt.get()) { // halt requested
            setHaltException();
          }
          return;
        }
        try {
          intFileUpload = intReceiveFileUploadCoroutine.getResult();
        } catch (PbException e) {
          setException(e);
          return;
        }
      }

      // --- Update anynodeSession ---

      if (intUpdateCsConfigResult == null) {
        // The session is fetched only once, just before the update is sent.
        PbOptional<XzwoSystemSession> anynodeSession =
            fixAnynodeSessionEstablisher.getSession();
        try {
          if (!anynodeSession.isPresent()) {
            // Respond error to client.
            RestResponseUtils.completeWithServerError(
                fixConnection,
                fixTrs,
                getClass(),
                trsMethod,
                fixTrsOperation,
                String.format("anynode IPC session unavailable."));
            // The server-error response was written just above, so callers must not respond again.
            setException(RestRequestCompletedException.newInstance());
            return;
          }
          // The uploaded bytes are decoded as a text-encoded PbStore and sent as a configuration
          // update.
          intUpdateCsConfigResult =
              anynodeSession
                  .get()
                  .csipc()
                  .update(PbStore.decodeFromTextBuffer(intFileUpload));
          // Registers the task so it is signalled when the future ends, which triggers the next
          // processImpl call.
          intUpdateCsConfigResult.addEndSignalable(fixTaskSignalable);
        } finally {
          // Only the session reference is cleaned up here; the future stays in
          // intUpdateCsConfigResult.
          References.cleanup(anynodeSession);
        }
      }
      // The halt flag is checked only while the update is pending; once the future has ended, the
      // result is used.
      if (!intUpdateCsConfigResult.isEnd()) {
        // Wait for the result.
        if (extHalt.get()) { // halt requested
          setHaltException();
        }
        return;
      }

      // --- Update of anynode succeded. Send the result. ---

      PbStore csConfigStore;
      try {
        // get() throws the update's PbException, which is turned into a server error for the
        // client.
        csConfigStore = intUpdateCsConfigResult.get();
      } catch (PbException e) {
        // Respond error to client.
        RestResponseUtils.completeWithServerError(
            fixConnection,
            fixTrs,
            getClass(),
            trsMethod,
            fixTrsOperation,
            "The configuration update failed.");
        setException(RestRequestCompletedException.newInstance());
        return;
      }
      // The returned store is restored into a CsConfiguration and passed through
      // CsConfigurationUpdaters.update before it becomes the result.
      CsConfiguration updatedCsConfig =
          CsConfigurationUpdaters.update(fixTrs, CsConfiguration.restore(csConfigStore));
      setResult(updatedCsConfig);
    }

    @Override
    protected boolean releaseImpl() {
      // Releases the four references retained in the constructor.
      References.cleanup(fixTrs);
      References.cleanup(fixConnection);
      References.cleanup(fixAnynodeSessionEstablisher);
      References.cleanup(fixConfigUploadConfigService);
      return true;
    }

  }

  /**
   * Gathers the request body into one PbBuffer over repeated calls. On each call it appends what
   * the connection has received, enforces a size limit and finishes once the connection reports
   * that reception is complete.
   */
  public static final class ReceiveBodyCoroutine
      extends Coroutine<PbBuffer> {

    /**
     * 5 * 1048576 = 5,242,880 bytes; this limit is used whenever the caller's maxBodySize is left
     * at its default.
     */
    private static final PbIntUnsigned MAX_FILE_SIZE_DEFAULT = PbIntUnsigned.valueOf(5 * 1048576); // Byte


    public static ReceiveBodyCoroutine newInstance(
        TraceStream trs,
        String trsOperation,
        Signalable taskSignalable,
        Alertable taskAlertable,
        WebServerConnection connection,
        PbDefaultable<PbIntUnsigned> maxBodySize,
        ByRef<Boolean> halt) {
      return new ReceiveBodyCoroutine(
          trs,
          trsOperation,
          taskSignalable,
          taskAlertable,
          connection,
          maxBodySize,
          halt);
    }

    private final TraceStream fixTrs;
    private final String fixTrsOperation;
    private final Signalable fixTaskSignalable;
    private final Alertable fixTaskAlertable;
    private final WebServerConnection fixConnection;
    private final PbDefaultable<PbIntUnsigned> fixMaxBodySize;
    /**
     * Keeps growing across calls and is built into the result only once reception has finished.
     */
    private final PbBuffer.Builder intReceiveBuffer = PbBuffer.Builder.newInstance();
    private final ByRef<Boolean> extHalt;
    /**
     * Ensures the receive-finished signalable is registered only on the first call.
     */
    private boolean intInitialized;

    private ReceiveBodyCoroutine(
        TraceStream trs,
        String trsOperation,
        Signalable taskSignalable,
        Alertable taskAlertable,
        WebServerConnection connection,
        PbDefaultable<PbIntUnsigned> maxBodySize,
        ByRef<Boolean> halt) {
      PbArguments.checkNotNull(trs, "trs");
      PbArguments.checkNotNull(trsOperation, "trsOperation");
      PbArguments.checkNotNull(taskSignalable, "taskSignalable");
      PbArguments.checkNotNull(taskAlertable, "taskAlertable");
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(maxBodySize, "maxBodySize");
      PbArguments.checkNotNull(halt, "halt");

      // The trace stream and connection are retained here and released in releaseImpl.
      this.fixTrs = References.retain(trs);
      this.fixTrsOperation = trsOperation;
      this.fixTaskSignalable = taskSignalable;
      this.fixTaskAlertable = taskAlertable;
      this.fixConnection = References.retain(connection);
      this.fixMaxBodySize = maxBodySize;
      this.extHalt = halt;
    }

    protected void processImpl() {
      String trsMethod = "processImpl";

      // --- Request halt requested? ---

      if (extHalt.get()) {
        setHaltException();
        return;
      }

      // --- Initialize body reception. ---

      if (!intInitialized) {
        // Registers the task so it is signalled when the connection finishes receiving.
        fixConnection.addReceiveFinishedSignalable(fixTaskSignalable);
        intInitialized = true;
      }

      // --- Check connection errors. ---

      if (fixConnection.isError()) {
        RestResponseUtils.completeWithClientError(
            fixConnection,
            fixTrs,
            getClass(),
            trsMethod,
            fixTrsOperation,
            String.format("Unexpected connection error."));
        setException(RestRequestCompletedException.newInstance());
        return;
      }

      // --- Collect request data and enforce maximum body size. ---

      intReceiveBuffer.append(fixConnection.receive());
      fixConnection.addReceiveReadyAlertable(fixTaskAlertable);
      PbIntUnsigned maxBodySize =
          fixMaxBodySize.orDefault(MAX_FILE_SIZE_DEFAULT);
      // The check is strictly greater-than and runs after each append, so a body of exactly
      // 5,242,880 bytes passes the default limit and 5,242,881 fails.
      if (intReceiveBuffer.size() > maxBodySize.intValue()) {
        RestResponseUtils.completeWithClientError(
            fixConnection,
            fixTrs,
            getClass(),
            trsMethod,
            fixTrsOperation,
            String.format(
                "Maximum body size exceeded. "
                    + "Maximum body size: %d, "
                    + "Current body size: %d",
                maxBodySize.intValue(),
                intReceiveBuffer.size()));
        setException(RestRequestCompletedException.newInstance());
        return;
      }

      // --- Finished? ---
      if (fixConnection.isReceiveFinished()) {
        fixTrs.appendFmt(getClass(), "execute",
            "Body reception finished. Total body size: %d",
            new Object[]{intReceiveBuffer.size()});
        setResult(intReceiveBuffer.build());
        return;
      }
    }

    @Override
    protected boolean releaseImpl() {
      // Both registrations are removed before the connection reference is dropped; this happens
      // even if the first processImpl call never ran.
      fixConnection.removeReceiveFinishedSignalable(fixTaskSignalable);
      fixConnection.removeReceiveReadyAlertable(fixTaskAlertable);
      References.cleanup(fixTrs);
      References.cleanup(fixConnection);
      return true;
    }
  }

  /**
   * Receives a file upload from the connection through a MemoryFileUploadConnection limited to
   * fixMaxFileSize. It ends with the uploaded bytes, or with a client error when no buffer comes
   * back.
   */
  public static final class ReceiveFileUploadCoroutine
      extends Coroutine<PbBuffer> {

    public static ReceiveFileUploadCoroutine newInstance(
        TraceStream trs,
        String trsOperation,
        Signalable taskSignalable,
        WebServerConnection connection,
        PbIntUnsigned maxFileSize,
        ByRef<Boolean> halt) {
      return new ReceiveFileUploadCoroutine(
          trs,
          trsOperation,
          taskSignalable,
          connection,
          maxFileSize,
          halt);
    }

    private final TraceStream fixTrs;
    private final Signalable fixTaskSignalable;
    private final String fixTrsOperation;
    private final WebServerConnection fixConnection;
    private final PbIntUnsigned fixMaxFileSize;
    private final ByRef<Boolean> extHalt;
    /**
     * Created on the first processImpl call; it stays null if processing never starts, which is
     * why releaseImpl uses cleanupNullable.
     */
    private MemoryFileUploadConnection intMemoryFileUploadConnection;

    private ReceiveFileUploadCoroutine(
        TraceStream trs,
        String trsOperation,
        Signalable taskSignalable,
        WebServerConnection connection,
        PbIntUnsigned maxFileSize,
        ByRef<Boolean> halt) {
      PbArguments.checkNotNull(trs, "trs");
      PbArguments.checkNotNull(taskSignalable, "taskSignalable");
      PbArguments.checkNotNull(trsOperation, "trsOperation");
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(halt, "halt");

      this.fixTrs = References.retain(trs);
      this.fixTaskSignalable = taskSignalable;
      this.fixTrsOperation = trsOperation;
      this.fixConnection = References.retain(connection);
      this.fixMaxFileSize = maxFileSize;
      this.extHalt = halt;
    }

    protected void processImpl() {
      String trsMethod = "processImpl";

      if (intMemoryFileUploadConnection == null) {
        // The FileUploadConnection is a short-lived local value: it is passed to the in-memory
        // wrapper and then cleaned up in the finally block.
        FileUploadConnection fileUploadConnection =
            FileUploadConnection.newInstance(
                fixConnection,
                FileUploadConnectionOptions.getDefaultInstance(),
                fixTrs.parentAnchorFactory());
        try {
          intMemoryFileUploadConnection =
              MemoryFileUploadConnection.newInstance(
                  fileUploadConnection,
                  fixMaxFileSize,
                  fixTrs.parentAnchorFactory());
        } finally {
          References.cleanup(fileUploadConnection);
        }
        // Signals the task when the upload ends, so processImpl runs again to collect the result.
        intMemoryFileUploadConnection.addEndSignalable(fixTaskSignalable);
      }

      // --- Wait until upload finished. ---

      if (!intMemoryFileUploadConnection.isEnd()) {
        if (extHalt.get()) { // halt requested
          setHaltException();
        }
        return;
      }

      // --- Check status. ---

      PbOptional<PbBuffer> receiveBuffer = intMemoryFileUploadConnection.getReceiveBuffer();
      if (!receiveBuffer.isPresent()) {

        RestResponseUtils.completeWithClientError(
            fixConnection,
            fixTrs,
            getClass(),
            trsMethod,
            fixTrsOperation,
            String.format("File upload failed."));
        setException(RestRequestCompletedException.newInstance());
        return;
      }

      // --- File uploaded. ---

      setResult(receiveBuffer.get());
    }

    @Override
    protected boolean releaseImpl() {
      References.cleanup(fixTrs);
      References.cleanup(fixConnection);
      // Nullable cleanup because the in-memory connection exists only once processImpl has run.
      References.cleanupNullable(intMemoryFileUploadConnection);
      return true;
    }

  }

  /**
   * Receives an uploaded CSV file and parses it into a CsvResult. Parser options come from
   * optional request parameters, refined by charset, separator and header detection on the
   * uploaded bytes.
   */
  public static final class ReceiveCsvFileUploadCoroutine extends Coroutine<CsvResult> {

    public static ReceiveCsvFileUploadCoroutine newInstance(TraceStream trs,
                                                            String trsOperation,
                                                            Signalable taskSignalable,
                                                            PbIntUnsigned maxSize,
                                                            WebServerConnection connection,
                                                            ByRef<Boolean> halt) {
      return new ReceiveCsvFileUploadCoroutine(trs, trsOperation, taskSignalable, maxSize, connection, halt);
    }

    /**
     * Number of records parsed when trying each candidate separator during detection; the full
     * parse uses the limit from the request-based options.
     */
    private static final PbIntPositive MAX_RECORDS = PbIntPositive.valueOf(5);

    /**
     * Only the connection is retained; releaseImpl cleans up only that reference.
     */
    private final TraceStream extTrs;
    private final String extTrsOperation;
    private final Signalable extTaskSignalable;
    private final WebServerConnection extConnection;
    private final PbIntUnsigned extMaxSize;
    private final ByRef<Boolean> extHalt;

    private ReceiveFileUploadCoroutine fileUploadCoroutine;
    /**
     * Empty until the upload is complete; autodetectParserOptions reads the bytes from here.
     */
    private PbOptional<PbBuffer> buffer = PbOptional.empty();
    private PbOptional<CsvFileSeparationCharacter> intDataFieldSeparator = PbOptional.empty();
    private PbOptional<CsvFileSeparationCharacter> intRecordSeparator = PbOptional.empty();
    private PbOptional<CsvFileSeparationCharacter> intFieldDelimiter = PbOptional.empty();
    private PbOptional<Charset> intCharset = PbOptional.empty();
    /**
     * Stays at its default when the request does not give firstRowAsHeadData, and then the
     * parser's own default applies.
     */
    private PbDefaultable<Boolean> intFirstRowAsHeadData = PbDefaultable.getDefault();

    ReceiveCsvFileUploadCoroutine(TraceStream trs,
                                  String trsOperation,
                                  Signalable taskSignalable,
                                  PbIntUnsigned maxSize,
                                  WebServerConnection connection,
                                  ByRef<Boolean> halt) {
      PbArguments.checkNotNull(trs, "trs");
      PbArguments.checkNotNull(trsOperation, "trsOperation");
      PbArguments.checkNotNull(taskSignalable, "taskSignalable");
      PbArguments.checkNotNull(maxSize, "maxSize");
      PbArguments.checkNotNull(connection, "connection");
      PbArguments.checkNotNull(halt, "halt");

      this.extTrs = trs;
      this.extTrsOperation = trsOperation;
      this.extTaskSignalable = taskSignalable;
      this.extConnection = References.retain(connection);
      this.extMaxSize = maxSize;
      this.extHalt = halt;
    }

    protected void processImpl() {
      String trsMethod = "processImpl";

      // The request parameters are read until given; autodetectParserOptions starts from them.
      if (!intDataFieldSeparator.isPresent()) {
        intDataFieldSeparator =
            CsvFileSeparationCharacter
                .fromString(RestParameterUtils.getOptionalString(extConnection, "dataFieldSeparator"));
      }
      if (!intRecordSeparator.isPresent()) {
        intRecordSeparator =
            CsvFileSeparationCharacter
                .fromString(RestParameterUtils.getOptionalString(extConnection, "recordSeparator"));
      }
      if (!intFieldDelimiter.isPresent()) {
        intFieldDelimiter =
            CsvFileSeparationCharacter
                .fromString(RestParameterUtils.getOptionalString(extConnection, "fieldDelimiter"));
      }
      if (!intCharset.isPresent()) {
        intCharset = Charset.fromString(RestParameterUtils.getOptionalString(extConnection, "charset"));
      }
      // PbDefaultable.of records an explicit value, including false, so it is not read again on
      // later calls.
      if (intFirstRowAsHeadData.isDefault()) {
        PbOptional<Boolean> firstRowAsHeadData = RestParameterUtils.getOptionalBool(extConnection, "firstRowAsHeadData");
        if (firstRowAsHeadData.isPresent()) {
          intFirstRowAsHeadData = PbDefaultable.of(firstRowAsHeadData.get());
        }
      }

      // Created once and then driven on each call until the upload ends.
      if (fileUploadCoroutine == null) {
        fileUploadCoroutine =
            ReceiveFileUploadCoroutine.newInstance(
                extTrs,
                extTrsOperation,
                extTaskSignalable,
                extConnection,
                extMaxSize,
                extHalt);
      }
      if (!fileUploadCoroutine.process()) {
        // wait for fileUploadCoroutine
        return;
      }

      try {
        buffer = PbOptional.of(fileUploadCoroutine.getResult());
      } catch (RestRequestCompletedException e) {
        setException(e);
        return;
      } catch (PbException e) {
        // Any other upload failure is answered with a client error here and wrapped, so callers
        // always see RestRequestCompletedException.
        String reason = "Could not read uploaded CSV file.";
        RestResponseUtils.completeWithClientError(
            extConnection,
            extTrs,
            getClass(),
            trsMethod,
            extTrsOperation,
            reason);
        setException(RestRequestCompletedException.newInstance(e));
        return;
      }
      // Options are chosen only after the buffer is set, because detection reads the uploaded
      // bytes.
      CsvParserOptions parserOptions = autodetectParserOptions();

      final CsvResult result;
      try {
        // The BOM length for the chosen charset is passed so the parser starts after any byte
        // order mark.
        result = CsvParser.parseResult(buffer.get(), parserOptions, CharsetUtils.getBomLength(buffer.get(), parserOptions.getCharset()));
      } catch (PbParsingException e) {
        String reason = "Could not parse the source.";
        RestResponseUtils.completeWithClientError(
            extConnection,
            extTrs,
            getClass(),
            trsMethod,
            extTrsOperation,
            reason);
        setException(RestRequestCompletedException.newInstance(reason));
        return;
      } catch (UnsupportedEncodingException e) {
        String reason = "Charset not supported.";
        RestResponseUtils.completeWithClientError(
            extConnection,
            extTrs,
            getClass(),
            trsMethod,
            extTrsOperation,
            reason);
        setException(RestRequestCompletedException.newInstance(reason));
        return;
      }
      setResult(result);
    }

    @Override
    protected boolean releaseImpl() {
      // Releases the retained connection, then lets Coroutine do its own release.
      References.cleanup(extConnection);
      return super.releaseImpl();
    }

    /**
     * Builds options from the request parameters. For buffers of four bytes or more, it returns
     * fresh options holding the detected charset, the best-scoring data field separator, the
     * detected header flag and the record limit of the request-based options. Other request values
     * take effect only for shorter buffers.
     */
    private CsvParserOptions autodetectParserOptions() {
      // Collects only the values the request gave; the rest keep the builder's defaults.
      CsvParserOptions.Builder oldOptionsBuilder = CsvParserOptions.Builder.newInstance();
      if (intCharset.isPresent()) {
        oldOptionsBuilder.setCharset(intCharset.get());
      }
      if (intDataFieldSeparator.isPresent()) {
        oldOptionsBuilder.setDataFieldSeparator(intDataFieldSeparator.get());
      }
      if (intFieldDelimiter.isPresent()) {
        oldOptionsBuilder.setFieldDelimiter(intFieldDelimiter.get());
      }
      if (!intFirstRowAsHeadData.isDefault()) {
        oldOptionsBuilder.setFirstRowAsHeadData(intFirstRowAsHeadData.get());
      }
      if (intRecordSeparator.isPresent()) {
        oldOptionsBuilder.setRecordSeparator(intRecordSeparator.get());
      }
      CsvParserOptions oldOptions = oldOptionsBuilder.build();

      // get buffer to file
      if (!buffer.isPresent() || buffer.get().size() < 4) {
        // Buffers under four bytes skip detection, because autodetectCharset always reads four
        // bytes.
        return oldOptions;
      }

      // --- reset parseRecordLimit to read only the first 5 Records later ---

      CsvParserOptions.Builder newOptionsBuilder = CsvParserOptions.Builder.newInstance()
          .setParseRecordLimit(MAX_RECORDS);

      // --- autodect charset ---

      newOptionsBuilder.setCharset(autodetectCharset(buffer.get()));

      // --- autodect data field separator ---

      PbOptional<CsvRecord> firstRecord = autodetectDataFieldSeparator(oldOptions.getDataFieldSeparator(), newOptionsBuilder);

      // --- check if first row is head data ---

      if (firstRecord.isPresent()) {
        // Set only when a best parse produced a record; otherwise the builder's default applies.
        newOptionsBuilder.setFirstRowAsHeadData(isFirstRowHeadData(firstRecord.get()));
      }

      // --- reset options - restore the original parse record limit ---

      return newOptionsBuilder.setParseRecordLimit(oldOptions.getParseRecordLimit())
          .build();
    }

    /**
     * Chooses a charset from the first four bytes: the code's byte order mark checks pick a
     * Unicode variant, and the default is UTF_8_NO_BOM. The caller guarantees at least four bytes.
     */
    private Charset autodetectCharset(PbBuffer buffer) {
      PbArguments.checkNotNull(buffer, "buffer");

      // --- read 4 bytes ---

      byte[] bom = new byte[4];
      buffer.read(0, bom);

      // --- check for BOM and set charset accordingly ---

      Charset charset = Charset.UTF_8_NO_BOM;

      if (bom[0] == (byte) 0xEF) {
        /*
         * Possible: UTF-8 with BOM.
         */
        if (bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
          // UTF-8 with BOM
          charset = Charset.UTF_8_BOM;
        }
      } else if (bom[0] == (byte) 0xFE) {
        /*
         * Possible: UTF-16 big-endian.
         */
        if (bom[1] == (byte) 0xFF) {
          // UTF-16 big-endian
          charset = Charset.UTF_16_BE;
        }
      } else if (bom[0] == (byte) 0xFF) {
        /*
         * Possible: UTF-16 little-endian, UTF-32 little-endian.
         */
        if (bom[1] == (byte) 0xFE) {
          /*
           * UTF-16 or UTF-32 little-endian.
           */
          if (bom[2] == 0 && bom[3] == 0) {
            // UTF-32 little-endian
            charset = Charset.UTF_32_LE;
          } else {
            // UTF-16 little-endian
            charset = Charset.UTF_16_LE;
          }
        }
      } else if (bom[0] == 0) {
        /*
         * Possible: UTF-32 big-endian.
         */
        if (bom[1] == 0 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
          // UTF-32 big-endian
          charset = Charset.UTF_32_BE;
        }
      } else if (Charset.asList().contains(Charset.ISO_8859_1)) {
        // Reached only when the first byte matches no BOM lead byte and ISO_8859_1 is a listed
        // charset; the whole buffer is scanned, and any byte read as negative (a signed byte of
        // 0x80 or above) selects ISO_8859_1.
        int size = buffer.size();
        for (int i = 0; i < size; i++) {
          if (buffer.read(i) < 0) {
            return Charset.ISO_8859_1;
          }
        }
      }
      // Also reached when a BOM lead byte is found but the rest of the pattern does not match;
      // then UTF_8_NO_BOM is kept and no ISO scan is done.
      return charset;
    }

    /**
     * Decodes the buffer with the detected charset, skipping any BOM, and parses it once per
     * separator value. The separator whose records score highest is left on the builder, and the
     * first record of that parse is returned.
     */
    private PbOptional<CsvRecord> autodetectDataFieldSeparator(CsvFileSeparationCharacter oldDataFieldSeparator,
                                                             CsvParserOptions.Builder newOptionsBuilder) {
      // Both start as the same empty list, so an empty result is returned when no candidate
      // improves on the starting score.
      CsvRecordList records = CsvRecordList.getEmptyInstance();
      CsvRecordList foundRecords = records;
      String src;
      if (!buffer.isPresent()) {
        return PbOptional.empty();
      }

      // --- new String with or without BOM ---

      int offset = CharsetUtils.getBomLength(buffer.get(), newOptionsBuilder.getCharset());
      if (offset == 0) {
        try {
          src = buffer.get().readString(CharsetUtils.toFormatString(newOptionsBuilder.getCharset()));
        } catch (UnsupportedEncodingException e) {
          // An unsupported charset leaves the source empty, and detection then runs on empty text.
          src = "";
        }
      } else {
        try {
          src = buffer.get().readString(offset, buffer.get().size() - offset, CharsetUtils.toFormatString(newOptionsBuilder.getCharset()));
        } catch (UnsupportedEncodingException e) {
          src = "";
        }
      }
      // Starts at -1, so a candidate needs a score of at least 0 to be chosen; if all score below
      // that, the fallback separator and an empty record list remain.
      int correctness = -1;
      int newCorrectness;
      CsvFileSeparationCharacter foundCharacter = oldDataFieldSeparator;

      // --- get record list for every data field separator ---
      for (CsvFileSeparationCharacter character : CsvFileSeparationCharacter.values()) {
        newOptionsBuilder.setDataFieldSeparator(character);
        try {
          // Each trial uses the builder as it stands, with MAX_RECORDS and the detected charset,
          // and differs only in the separator.
          records = CsvParser.parseResult(src, newOptionsBuilder.build()).getRecords();
        } catch (de.galberex.pb.PbParsingException e) {
          // A candidate that fails to parse is skipped and keeps no score.
          continue;
        }
        newCorrectness = correctnessRankOrder(records);
        // The same trace property is overwritten by each candidate, so only the last score stays
        // visible.
        extTrs.setProperty("newCorrectness", newCorrectness);
        // Strict comparison means that on a tie the value that appears earlier in values() wins.
        if (newCorrectness > correctness) {
          correctness = newCorrectness;
          foundCharacter = character;
          foundRecords = records;
        }
      }
      // The builder ends with the best separator, and the returned first record comes from its
      // parse.
      newOptionsBuilder.setDataFieldSeparator(foundCharacter);

      if (!foundRecords.isEmpty()) {
        return PbOptional.of(foundRecords.get(0));
      }

      return PbOptional.empty();
    }

    /**
     * Treats the row as data, not a header, when any field holds exactly 4 or 5 commas, the same
     * 5- and 6-part shapes that rankingOf scores. For example, the field "a,1,2,b,c" has 4 commas
     * and gives false.
     */
    private boolean isFirstRowHeadData(CsvRecord firstRow) {
      PbArguments.checkNotNull(firstRow, "firstRow");

      for (CsvRecordField field : firstRow) {
        final int countComma = StringUtils.countMatches(field.getContent(), ',');
        if (countComma == 4 || countComma == 5) {
          return false;
        }
      }
      return true;
    }

    /**
     * Scores a trial parse. An empty list or a single empty record scores 1, and a single record
     * scores the sum of its field ranks. With several records, each record after the first that
     * has as many columns as the first adds 5 + 2 * columns, plus the field ranks of every record.
     * For example, three 4-column records whose fields all rank 0 score 2 * 13 = 26.
     */
    private int correctnessRankOrder(CsvRecordList result) {
      PbArguments.checkNotNull(result, "result");
      if (result.isEmpty()) {
        return 1;
      }
      if (result.size() == 1) {
        final CsvRecord record = result.get(0);
        if (record.size() == 0) {
          return 1;
        } else if (record.size() == 1) {
          return rankingOf(record.get(0).getContent());
        } else {
          int ranking = 0;
          for (CsvRecordField field : record) {
            ranking += rankingOf(field.getContent());
          }
          return ranking;
        }
      }
      int ranking = 0;
      int countColumns = -1;
      for (CsvRecord record : result) {
        // The first record sets the column count that the other records are compared with; it gets
        // no bonus itself.
        if (countColumns == -1) {
          countColumns = record.size();
        } else if (record.size() == countColumns) {
          // Rising the ranking by adding a value that is relative to the number of columns.
          ranking += 5 + 2 * countColumns;
        }
        for (CsvRecordField field : record) {
          ranking += rankingOf(field.getContent());
        }
      }
      return ranking;
    }

    /**
     * Ranks one field by splitting it on commas, with limit -1 keeping trailing empty parts. Two
     * parts score -5. Five parts score 14 minus a tenth of the first and last lengths, so
     * "abcdefghijkl,1,2,x,ab" scores 14 - 1 - 0 = 13. Six parts score up to 17, for example
     * "abc,de,3,2,x,y" scores 10 + 5 + 2 = 17. Any other part count scores 0.
     */
    private int rankingOf(String content) {
      final String[] contentArray = content.split(",", -1);
      if (contentArray.length == 2) {
        // This case happens quite often when data field and field delimiter are wrong assumed and field delimiter is inside the text.
        // This leads to a row with two values separated by the wrong data field separator.
        return -5;
      } else if (contentArray.length == 5) {
        // Check that second and third string are numbers.
        try {
          // Empty second or third parts are accepted without a number check.
          if (!contentArray[1].isEmpty()) {
            Integer.parseInt(contentArray[1]);
          }
          if (!contentArray[2].isEmpty()) {
            Integer.parseInt(contentArray[2]);
          }
        } catch (NumberFormatException e) {
          return -5;
        }
        // Compare first and last string length.
        // Every 10 letters of the first or last string lower the ranking by one point.
        return 15 - 1 - contentArray[0].length() / 10 - contentArray[4].length() / 10;
      } else if (contentArray.length == 6) {
        // Check that the third and fourth strings are ints matching the lengths of the first and second strings.
        // 10 points for the first match, 5 points for the second.
        int ranking = 0;
        try {
          // An empty first part counts as a match without parsing the third part, and a
          // non-numeric third part makes the whole field score -5.
          if (contentArray[0].isEmpty() || contentArray[0].length() == Integer.parseInt(contentArray[2])) {
            ranking += 10;
          }
        } catch (NumberFormatException e) {
          return -5;
        }
        try {
          if (contentArray[1].isEmpty() || contentArray[1].length() == Integer.parseInt(contentArray[3])) {
            ranking += 5;
          }
        } catch (NumberFormatException e) {
          return -5;
        }
        // Each ten characters of the sixth part lower the score by one, so a sixth part of 25
        // characters subtracts 2.
        return ranking + 2 - contentArray[5].length() / 10;
      }
      return 0;
    }
  }

}

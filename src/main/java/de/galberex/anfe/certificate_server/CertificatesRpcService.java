/*
 * Exposes thirteen certificate and key operations over RPC: the inner Imp registers each function
 * name with a registrar, all of them feeding one request queue, and a task drains that queue under
 * Imp's monitor and dispatches each request by function to a handler. Every handler checks the
 * initiating user's permissions through user management before reading the payload. It then
 * answers with issuer data from CertificateServerDb, a sorted and chain-marked certificate list, a
 * file download identifier, or the result of a CertUtils crypto call. The outer reference-counted
 * wrapper only builds, anchors and releases Imp; releasing it halts the task, and Imp's own
 * release unregisters the functions and drops every retained collaborator.
 */
package de.galberex.anfe.certificate_server;

import com.google.common.collect.ImmutableCollection;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.crypt.BelongsPrivateKeyToCertificateRequestData;
import de.galberex.anfe.crypt.BelongsPrivateKeyToCertificateResponseData;
import de.galberex.anfe.crypt.CreateCertificateRequestData;
import de.galberex.anfe.crypt.CreateCertificateResponseData;
import de.galberex.anfe.crypt.CreateCsrRequestData;
import de.galberex.anfe.crypt.CreateCsrResponseData;
import de.galberex.anfe.crypt.CreateKeyPairRequestData;
import de.galberex.anfe.crypt.CreateKeyPairResponseData;
import de.galberex.anfe.crypt.GetCertificateInfoRequestData;
import de.galberex.anfe.crypt.GetCertificateInfoResponseData;
import de.galberex.anfe.crypt.GetCsrInfoRequestData;
import de.galberex.anfe.crypt.GetCsrInfoResponseData;
import de.galberex.anfe.crypt.GetNextSerialResponseData;
import de.galberex.anfe.crypt.GetPrivateKeyInfoRequestData;
import de.galberex.anfe.crypt.GetPrivateKeyInfoResponseData;
import de.galberex.anfe.file_download.IdBasedFileDownloadConnection;
import de.galberex.anfe.file_download.IdBasedFileDownloadRegistration;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcExceptionSeverity;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate.CertificateUtils;
import de.galberex.crypt.certificate.X509CertificateList;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.crypt.xzwo_additions.cert.CertSigningRequestExt;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cert.CertKeyInfo;
import de.galberex.xzwo.cert.CertKeyPair;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Csr;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

import java.security.cert.X509Certificate;

/**
 * The Class CertificatesRpcService.
 */
public final class CertificatesRpcService extends BaseReferenceCountedObject {
   /**
    * Per-class tag handed to the base constructor, built once from the module instance and this
    * class; Imp keeps a separate tag of its own.
    */
   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
           CertificatesRpcService.class);

   /**
    * New instance.
    *
    * @param rpcFunctionRegistrar
    *           the rpc function registrar
    * @param downloadRegistration
    *           the download registration
    * @param userManagement
    *           the user management
    * @return the certificates rpc service
    */
   public static CertificatesRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
           IdBasedFileDownloadRegistration downloadRegistration, UserManagement userManagement) {
      // Overload without tracing: it passes an empty anchor factory, so the trace stream stays
      // unanchored until completeAnchor is called. It takes the download registration before the
      // user management, while the overload it calls takes them in the opposite order.
      return newInstance(rpcFunctionRegistrar, userManagement, downloadRegistration, PbOptional.empty());
   }

   /**
    * New instance.
    *
    * @param rpcFunctionRegistrar
    *           the rpc function registrar
    * @param userManagement
    *           the user management
    * @param downloadRegistration
    *           the download registration
    * @param anchorFactory
    *           the anchor factory
    * @return the certificates rpc service
    */
   public static CertificatesRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
           UserManagement userManagement, IdBasedFileDownloadRegistration downloadRegistration,
           TraceAnchorFactory anchorFactory) {
      // Wraps the given factory so that Imp anchors its trace stream during construction instead
      // of waiting for completeAnchor.
      return newInstance(rpcFunctionRegistrar, userManagement, downloadRegistration, PbOptional.of(anchorFactory));
   }

   /**
    * New instance.
    *
    * @param rpcFunctionRegistrar
    *           the rpc function registrar
    * @param userManagement
    *           the user management
    * @param downloadRegistration
    *           the download registration
    * @param anchorFactory
    *           the anchor factory
    * @return the certificates rpc service
    */
   public static CertificatesRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar,
           UserManagement userManagement, IdBasedFileDownloadRegistration downloadRegistration,
           PbOptional<TraceAnchorFactory> anchorFactory) {
      // Every public factory ends here; the private constructor builds and starts the worker, so
      // the RPC functions are already registered when this returns.
      return new CertificatesRpcService(rpcFunctionRegistrar, userManagement, downloadRegistration, anchorFactory);
   }

   /**
    * Worker that owns the registrations, queue and task; this wrapper holds the reference created
    * by Imp.newInstance, delegates to it and gives it up in onRelease.
    */
   private final Imp imp;

   /**
    * Instantiates a new certificates rpc service.
    *
    * @param rpcFunctionRegistrar
    *           the rpc function registrar
    * @param userManagement
    *           the user management
    * @param downloadRegistration
    *           the download registration
    * @param anchorFactory
    *           the anchor factory
    */
   private CertificatesRpcService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
           IdBasedFileDownloadRegistration downloadRegistration, PbOptional<TraceAnchorFactory> anchorFactory) {
      super(SORT);
      // Imp.newInstance both constructs and starts the worker, so from here on incoming requests
      // for the registered functions are queued and handled by its task.
      this.imp = Imp.newInstance(rpcFunctionRegistrar, userManagement, downloadRegistration, anchorFactory);
   }

   /**
    * Complete anchor.
    *
    * @param anchorFactory
    *           the anchor factory
    */
   public void completeAnchor(TraceAnchorFactory anchorFactory) {
      // The release check and the delegation run together under this object's monitor, so no other
      // synchronized call on this wrapper can come between them; Imp then takes its own monitor
      // for the actual anchoring.
      synchronized (isMonitor) {
         checkReleased();
         imp.completeAnchor(anchorFactory);
      }
   }

   @Override
   protected void onRelease() {
      // The task is halted while this wrapper still holds its reference, since Imp.halt runs its
      // own release check. The cleanup then gives up that reference, and it is Imp's onRelease
      // that unregisters the functions and releases the collaborators.
      imp.halt();
      References.cleanup(imp);
   }

   /**
    * The Class Imp.
    */
   static final class Imp extends BaseReferenceCountedObject {
      /**
       * Imp's own tag for the reference-counting base, separate from the outer class's tag.
       */
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
              AnynodefeModule.INSTANCE, Imp.class);

      /**
       * @param rpcFunctionRegistrar
       * @param userManagement
       * @param downloadRegistration
       * @param anchorFactory
       * @return the certificates rpc service.imp
       */
      public static Imp newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
              IdBasedFileDownloadRegistration downloadRegistration, PbOptional<TraceAnchorFactory> anchorFactory) {
         // The constructor registers the functions and fills every field first; start runs only
         // afterwards, so the task is bound to a fully built instance before it is attached to the
         // queue.
         Imp instance = new Imp(rpcFunctionRegistrar, userManagement, downloadRegistration, anchorFactory);
         instance.start();
         return instance;
      }

      /**
       * Each function constant is used in three places: registered with the queue in the
       * constructor, compared in TaskFunc.run to pick a handler, and removed in onRelease. A new
       * function needs all three places.
       */
      private static final RpcFunction GET_CERTIFICATE_CHAIN_FUNCTION = RpcFunction
              .newInstance("ANYNODEFE_GET_CERTIFICATE_CHAIN");
      private static final RpcFunction GET_CERTIFICATE_INFOS = RpcFunction
              .newInstance("ANYNODEFE_GET_CERTIFICATE_INFOS");
      private static final RpcFunction CERTIFICATE_DOWNLOAD_FUNCTION = RpcFunction
              .newInstance("ANYNODEFE_CERTIFICATE_DOWNLOAD");
      private static final RpcFunction CSR_DOWNLOAD_FUNCTION = RpcFunction
              .newInstance("ANYNODEFE_CSR_DOWNLOAD");
      private static final RpcFunction PRIVATE_KEY_DOWNLOAD_FUNCTION = RpcFunction
              .newInstance("ANYNODEFE_PRIVATE_KEY_DOWNLOAD");
      private static final RpcFunction CRYPT_BELONGS_PRIVATE_KEY_TO_CERTIFICATE_FUNCTION = RpcFunction
              .newInstance("ANYNODEFE_CRYPT_BELONGS_PRIVATE_KEY_TO_CERTIFICATE");
      private static final RpcFunction CRYPT_CREATE_CERTIFICATE_FUNCTION = RpcFunction
              .newInstance("ANYNODEFE_CRYPT_CREATE_CERTIFICATE");
      private static final RpcFunction CRYPT_CREATE_CSR_FUNCTION = RpcFunction
              .newInstance("ANYNODEFE_CRYPT_CREATE_CSR");
      private static final RpcFunction CRYPT_CREATE_KEY_PAIR_FUNCTION = RpcFunction
              .newInstance("ANYNODEFE_CRYPT_CREATE_KEY_PAIR");
      private static final RpcFunction CRYPT_GET_CERTIFICATE_INFO = RpcFunction
              .newInstance("ANYNODEFE_CRYPT_GET_CERTIFICATE_INFO");
      private static final RpcFunction CRYPT_GET_CSR_INFO = RpcFunction
              .newInstance("ANYNODEFE_CRYPT_GET_CSR_INFO");
      private static final RpcFunction CRYPT_GET_NEXT_SERIAL = RpcFunction
              .newInstance("ANYNODEFE_CRYPT_GET_NEXT_SERIAL");
      private static final RpcFunction CRYPT_GET_PRIVATE_KEY_INFO = RpcFunction
              .newInstance("ANYNODEFE_CRYPT_GET_PRIVATE_KEY_INFO");

      /**
       * Diagnostic stream for the whole service; it is anchored either in the constructor or later
       * in completeAnchor, and its child anchor factories are given to each request and each
       * download connection.
       */
      private final TraceStream isTrs = Trace.newStream(CertificatesRpcService.class);
      /**
       * Created in the field initializer with the inner TaskFunc, which reads this Imp's queue and
       * monitor; the task's closure and its wake-up registration are set only in start.
       */
      private final Task isTask = Task.newInstance(new TaskFunc());

      /**
       * The three collaborators are retained in the constructor and released in onRelease; the
       * registrar is also needed there to remove the functions again.
       */
      private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
      private final IdBasedFileDownloadRegistration fixDownloadRegistration;
      private final UserManagement fixUserManagement;

      /**
       * Single queue shared by all thirteen functions; the registrar pushes requests into it and
       * TaskFunc.run polls it until it is empty.
       */
      private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();

      private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement,
              IdBasedFileDownloadRegistration downloadRegistration, PbOptional<TraceAnchorFactory> anchorFactory) {
         super(SORT);
         // Arguments are checked before anything is registered or retained, so a null argument
         // leaves no registered functions behind. The optional anchor factory must itself be
         // non-null even when it is empty.
         PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
         PbArguments.checkNotNull(userManagement, "userManagement");
         PbArguments.checkNotNull(downloadRegistration, "downloadRegistration");
         PbArguments.checkNotNull(anchorFactory, "anchorFactory");
         // With a factory present the stream is anchored right away; with an empty one it stays
         // unanchored until completeAnchor supplies a factory.
         if (anchorFactory.isPresent()) {
            anchorFactory.get().createAndComplete(isTrs);
         }

         // The value returned by retain is the one stored and used below, and onRelease releases
         // it again through References.cleanup.
         this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
         // Each registration routes that function's requests into intRequestQueue; onRelease
         // removes the same thirteen functions in the same order.
         this.fixRpcFunctionRegistrar.addFunction(GET_CERTIFICATE_CHAIN_FUNCTION, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(GET_CERTIFICATE_INFOS, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(CERTIFICATE_DOWNLOAD_FUNCTION, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(CSR_DOWNLOAD_FUNCTION, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(PRIVATE_KEY_DOWNLOAD_FUNCTION, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(CRYPT_BELONGS_PRIVATE_KEY_TO_CERTIFICATE_FUNCTION, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(CRYPT_CREATE_CERTIFICATE_FUNCTION, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(CRYPT_CREATE_CSR_FUNCTION, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(CRYPT_CREATE_KEY_PAIR_FUNCTION, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(CRYPT_GET_CERTIFICATE_INFO, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(CRYPT_GET_CSR_INFO, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(CRYPT_GET_NEXT_SERIAL, intRequestQueue);
         this.fixRpcFunctionRegistrar.addFunction(CRYPT_GET_PRIVATE_KEY_INFO, intRequestQueue);

         this.fixDownloadRegistration = References.retain(downloadRegistration);
         this.fixUserManagement = References.retain(userManagement);
         // Runs last in construction, after the stream may have been anchored, and records which
         // database certificates are loaded.
         traceDbCertificates();

      }

      /**
       * Complete anchor.
       *
       * @param anchorFactory:
       *           the anchor factory
       */
      public void completeAnchor(TraceAnchorFactory anchorFactory) {
         // Null is rejected before the monitor is taken. The anchoring then happens under the same
         // monitor TaskFunc.run holds while handling requests, so it waits for any drain in
         // progress.
         PbArguments.checkNotNull(anchorFactory, "anchorFactory");

         synchronized (isMonitor) {
            checkReleased();
            anchorFactory.createAndComplete(isTrs);
         }
      }

      /**
       * Stops the task; the outer wrapper calls this before dropping its reference. Because it
       * takes the monitor, it waits until any request drain running in TaskFunc.run has finished.
       */
      public void halt() {

         synchronized (isMonitor) {
            checkReleased();
            isTask.halt();
            isTrs.append(getClass(), "halt", "Task halt.");

         }
      }

      @Override
      protected void onRelease() {
         // Runs under the monitor so it cannot overlap a drain in TaskFunc.run. The release note
         // is traced first while the stream is still held, the functions are unregistered so
         // nothing new is queued, the task is detached from the queue, and only then are the
         // queue, the collaborators and finally the stream released.
         synchronized (isMonitor) {
            isTrs.append(getClass(), "onRelease", "Release");
            this.fixRpcFunctionRegistrar.removeFunction(GET_CERTIFICATE_CHAIN_FUNCTION);
            this.fixRpcFunctionRegistrar.removeFunction(GET_CERTIFICATE_INFOS);
            this.fixRpcFunctionRegistrar.removeFunction(CERTIFICATE_DOWNLOAD_FUNCTION);
            this.fixRpcFunctionRegistrar.removeFunction(CSR_DOWNLOAD_FUNCTION);
            this.fixRpcFunctionRegistrar.removeFunction(PRIVATE_KEY_DOWNLOAD_FUNCTION);
            this.fixRpcFunctionRegistrar.removeFunction(CRYPT_BELONGS_PRIVATE_KEY_TO_CERTIFICATE_FUNCTION);
            this.fixRpcFunctionRegistrar.removeFunction(CRYPT_CREATE_CERTIFICATE_FUNCTION);
            this.fixRpcFunctionRegistrar.removeFunction(CRYPT_CREATE_CSR_FUNCTION);
            this.fixRpcFunctionRegistrar.removeFunction(CRYPT_CREATE_KEY_PAIR_FUNCTION);
            this.fixRpcFunctionRegistrar.removeFunction(CRYPT_GET_CERTIFICATE_INFO);
            this.fixRpcFunctionRegistrar.removeFunction(CRYPT_GET_CSR_INFO);
            this.fixRpcFunctionRegistrar.removeFunction(CRYPT_GET_NEXT_SERIAL);
            this.fixRpcFunctionRegistrar.removeFunction(CRYPT_GET_PRIVATE_KEY_INFO);

            // Undoes the wake-up registration made in start and repeated at the end of each run,
            // before the queue itself is released.
            intRequestQueue.removeCanPollAlertable(isTask.asAlertable());
            References.cleanup(this.fixRpcFunctionRegistrar);
            References.cleanup(fixUserManagement);
            References.cleanup(intRequestQueue);
            References.cleanup(fixDownloadRegistration);
            // Released last because the trace call at the top of this method still uses it.
            References.cleanup(isTrs);
         }

      }

      /**
       * Binds the task to this instance and registers it with the queue so that a pollable queue
       * wakes the task; TaskFunc.run repeats the registration after each drain.
       */
      private void start() {
         isTask.setClosure(this);
         intRequestQueue.addCanPollAlertable(isTask.asAlertable());

      }

      /**
       * Builds a string list of certificate subjects from the database records and stores it as
       * the "loadedCertificates" trace property. Records without certificate data are skipped, so
       * five records of which three carry a certificate give three names; the record count only
       * sizes the builder.
       */
      private void traceDbCertificates() {
         ImmutableCollection<CertificateInfo> records = CertificateServerDb.getRecords();

         PbStringList.Builder names = PbStringList.Builder.newInstance(records.size());
         for (final CertificateInfo info : records) {
            if (info.getCertificateData().isPresent()) {
               names.add(info.getCertificateData().get().getSubject().toString());
            }
         }
         isTrs.setProperty("loadedCertificates", names.store());

      }

      /**
       * Task body: each wake-up drains the queue in one pass and dispatches each request to its
       * handler.
       */
      private final class TaskFunc implements Task.TaskFunction {

         @Override
         public void run(Task task) {
            // The whole drain holds the monitor, so requests are handled one at a time in queue
            // order. completeAnchor, halt and onRelease wait until the queue is empty, and a slow
            // handler such as key pair creation delays everything queued behind it.
            synchronized (isMonitor) {
               checkReleased();
               while (true) {
                  // An empty result means the queue is drained. The break inside the try still
                  // runs the finally block, which is then applied to the empty optional.
                  PbOptional<RpcRequest> request = intRequestQueue.poll();

                  try {
                     if (!request.isPresent()) {
                        break;
                     }
                     // Anchors the request's own trace under this service's stream before any
                     // handler writes to it.
                     request.get().completeAnchor(isTrs.childAnchorFactory());
                     // Dispatch is a chain of equality tests against the function constants; a
                     // function that is registered but has no branch here falls through to the
                     // internal-server-error case below.
                     if (request.get().getFunction().equals(GET_CERTIFICATE_CHAIN_FUNCTION)) {
                        processGetCerificateChain(request.get());
                     } else if (request.get().getFunction().equals(GET_CERTIFICATE_INFOS)) {
                        processGetCertificateInfos(request.get());
                     } else if (request.get().getFunction().equals(CERTIFICATE_DOWNLOAD_FUNCTION)) {
                        processCertificateDownload(request.get());
                     } else if (request.get().getFunction().equals(CSR_DOWNLOAD_FUNCTION)) {
                        processCsrDownload(request.get());
                     } else if (request.get().getFunction().equals(PRIVATE_KEY_DOWNLOAD_FUNCTION)) {
                        processPrivateKeyDownload(request.get());
                     } else if (request.get().getFunction().equals(CRYPT_BELONGS_PRIVATE_KEY_TO_CERTIFICATE_FUNCTION)) {
                        processBelongsPrivateKeyToCertificate(request.get());
                     } else if (request.get().getFunction().equals(CRYPT_CREATE_CERTIFICATE_FUNCTION)) {
                        processCreateCertificate(request.get());
                     } else if (request.get().getFunction().equals(CRYPT_CREATE_CSR_FUNCTION)) {
                        processCreateCsr(request.get());
                     } else if (request.get().getFunction().equals(CRYPT_CREATE_KEY_PAIR_FUNCTION)) {
                        processCreateKeyPair(request.get());
                     } else if (request.get().getFunction().equals(CRYPT_GET_CERTIFICATE_INFO)) {
                        processCryptGetCertificateInfo(request.get());
                     } else if (request.get().getFunction().equals(CRYPT_GET_CSR_INFO)) {
                        processGetCsrInfo(request.get());
                     } else if (request.get().getFunction().equals(CRYPT_GET_NEXT_SERIAL)) {
                        processGetNextSerial(request.get());
                     } else if (request.get().getFunction().equals(CRYPT_GET_PRIVATE_KEY_INFO)) {
                        processGetPrivateKeyInfo(request.get());
                     } else {
                        // Marked notable so that the unknown function stands out in the trace
                        // before the caller gets an internal server error.
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
                        request.get().completeWithInternalServerError();
                     }
                  } finally {
                     // Releases this iteration's request reference whether its handler returned
                     // normally, completed it with an error, or threw.
                     References.cleanup(request);
                  }
               }

               // Re-registers for the next wake-up once the queue is empty, still under the
               // monitor.
               intRequestQueue.addCanPollAlertable(isTask.asAlertable());
            }
         }
      }

      /**
       * Process get cerificate chain.
       *
       * @param request
       *           the request
       */
      private void processGetCerificateChain(RpcRequest request) {
         // Returns the issuers of the certificate in the payload as a CertificateInfoList, walked
         // upward through CertificateServerDb; the payload certificate itself is not part of the
         // result.
         PbArguments.checkNotNull(request, "request");
         // The lookup result is released in the finally block on both the denied path and the
         // allowed path.
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            // Requires the user-interface privilege to be exactly ACCESS; the download handlers
            // test with includes instead.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
               isTrs.setNotable();
               isTrs.appendFmt(getClass(), "processGetCerificateChain",
                       "User has no permission to lookup a certificate chain. User: %s", User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                       .newInstance("No permission to lookup a certificate chain."));
               return;
            }
         } finally {
            References.cleanup(user);
         }

         // The session is refreshed only once the permission check has passed.
         request.sessionOrCreateSession().refresh();

         // parse certificate
         CryX509Certificate cert;
         try {
            // The whole payload is the certificate store; a payload that does not restore ends the
            // request as a bad request.
            cert = CryX509Certificate.restore(request.getPayload());
         } catch (PbRestorationException e) {
            isTrs.setNotable();
            isTrs.appendBuffer(getClass(), "processGetCerificateChain", "Invalid request.", e, false);
            request.completeWithBadRequest();
            return;
         }

         // build chain
         CertificateInfoList.Builder result = CertificateInfoList.Builder.newInstance();

         // Starts as null so that the first issuer with stored info is always added.
         CertificateInfo prevInfo = null;
         PbOptional<CryX509Certificate> issuer = CertificateServerDb.getIssuer(cert);
         while (issuer.isPresent()) {
            PbOptional<CertificateInfo> issuerInfo = CertificateServerDb.getInfo(issuer.get());
            // An issuer without stored info ends the chain there; the entries gathered so far are
            // still returned.
            if (!issuerInfo.isPresent()) {
               break;
            }
            // stop if next certificate is the previous certificate
            if (issuerInfo.get() == prevInfo) {
               break;
            }

            // Entries are appended from the nearest issuer upward. prevInfo is compared by
            // reference, so the stop above works only when getInfo returns the same object for the
            // same certificate.
            result.add(issuerInfo.get());

            prevInfo = issuerInfo.get();
            cert = issuer.get();

            issuer = CertificateServerDb.getIssuer(cert);
         }

         // A certificate with no known issuer gives an empty list, which is still sent as a normal
         // completion.
         request.complete(result.store());
      }

      /**
       * Process get certificate infos.
       *
       * @param request
       *           the request
       */
      private void processGetCertificateInfos(RpcRequest request) {
         // Builds certificate infos for the "extraCertificates" in the payload, optionally sorted
         // as a chain, and marks each entry that verifies against the entry before it; the
         // optional start certificate anchors both the sort and the first check.
         PbArguments.checkNotNull(request, "request");
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
               isTrs.setNotable();
               isTrs.appendFmt(getClass(), "processGetCertificateInfos",
                       "User has no permission to determine a list of certificate information. User: %s",
                       User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                       .newInstance("No permission to determine a list of certificate information."));
               return;
            }
         } finally {
            References.cleanup(user);
         }

         request.sessionOrCreateSession().refresh();

         // parse payload
         PbOptional<CryX509Certificate> start = PbOptional.empty();
         // Defaults: no start certificate, an empty list and no sorting, each used when the
         // matching key is absent from the payload.
         CryX509CertificateList certificates = CryX509CertificateList.getEmptyInstance();
         boolean sortAsChain = false;

         // Only a present but malformed "certificate" store makes the request fail; an absent one
         // just leaves start empty.
         PbOptional<PbStore> startStore = request.getPayload().getStore("certificate");
         if (startStore.isPresent()) {
            try {
               start = PbOptional.of(CryX509Certificate.restore(startStore.get()));
            } catch (PbRestorationException e) {
               isTrs.setNotable();
               isTrs.appendBuffer(getClass(), "processGetCertificateInfos", "Invalid request.", e, false);
               request.completeWithBadRequest();
               return;
            }
         }

         PbOptional<PbStore> certificatesStore = request.getPayload().getStore("extraCertificates");
         if (certificatesStore.isPresent()) {
            // Restored without a restoration-exception branch; when the key is absent, the empty
            // default yields an empty result.
            certificates = CryX509CertificateList.restore(certificatesStore.get());
         }

         // "sortAsChain" overrides the default of false only when it is present.
         PbOptional<Boolean> sortAsChainArg = request.getPayload().getValueBool("sortAsChain");
         if (sortAsChainArg.isPresent()) {
            sortAsChain = sortAsChainArg.get();
         }

         // sort certificates
         PbOptional<X509Certificate> cert = PbOptional.empty();
         // A start certificate that cannot be converted to a JDK certificate is dropped here: cert
         // stays empty, so the sort gets no anchor and the first entry gets no predecessor to
         // verify against.
         if (start.isPresent()) {
            try {
               cert = PbOptional.of(start.get().toCertificate());
            } catch (CryInvalidX509CertificateException e) {
               // ignore
            }
         }

         if (sortAsChain) {
            // Sorting works on a copy held by an X509CertificateList builder, with cert as the
            // optional starting point, and replaces certificates with the sorted result.
            X509CertificateList.Builder certs = X509CertificateList.Builder.copyOf(certificates);
            certs.sortAsChain(cert);
            certificates = certs.toCryX509CertificateList();
         }

         CertificateInfoList.Builder result = CertificateInfoList.Builder.newInstance(certificates
                 .size());
         for (CryX509Certificate certificate : certificates) {
            // The flag passed is the inverse of sortAsChain: false when the list was sorted, true
            // otherwise.
            result.add(CertificateInfo.newUnpackedInstance(certificate, !sortAsChain));
         }

         // Each entry is checked against its predecessor, starting with the converted start
         // certificate.
         PbOptional<X509Certificate> prevCert = cert;

         for (int i = 0; i < result.size(); ++i) {
            PbOptional<X509Certificate> cert2;
            try {
               // An entry that fails conversion gets an empty cert2; it is not marked and, as the
               // next predecessor, also keeps the following entry from being marked.
               cert2 = PbOptional.of(result.get(i).getCertificate().toCertificate());
            } catch (CryInvalidX509CertificateException e) {
               cert2 = PbOptional.empty();
            }

            if (prevCert.isPresent() && cert2.isPresent()) {
               // Example: with start S and list [A, B], A is marked if verify(S, A) holds and B if
               // verify(A, B) holds; entries that fail are left unmarked but still returned.
               if (CertificateUtils.verify(prevCert.get(), cert2.get())) {
                  // The info is rebuilt with inChain set and written back at the same index, so
                  // the list order does not change.
                  result.set(i, result.get(i).newBuilder().setInChain(true).build());
               }
            }
            prevCert = cert2;
         }

         request.complete(result.store());
      }

      /**
       * Process certificate download.
       *
       * @param request
       *           the request
       */
      private void processCertificateDownload(RpcRequest request) {
         // Turns the certificate in the payload into a single-file download in the requested
         // format and returns the download identifier.
         PbArguments.checkNotNull(request, "request");
         // checking permissions
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            // All three privileges are required: user-interface access plus read-write access in
            // both configuration and monitoring mode; lacking any one of them denies the download.
            if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                    || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                    || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
               isTrs.setNotable();
               isTrs.appendFmt(getClass(), "processCertificateDownload",
                       "User has no permission to download certificate and private key. User: %s",
                       User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                       .newInstance("No permission to download certificate and private key."));
               return;
            }
         } finally {
            References.cleanup(user);
         }
         request.sessionOrCreateSession().refresh();

         // parse payload
         PbOptional<PbStore> certificateStore = request.getPayload().getStore("certificate");
         // A missing or unrecognised "format" value gives an empty optional here, which is handled
         // below as a missing parameter.
         PbOptional<CertificateDownloadFormat> downloadFormat = CertificateDownloadFormat.fromString(
                 request.getPayload().getValue("format"));

         // A missing certificate is reported before a missing format, so a request lacking both
         // gets the certificate error.
         if (!certificateStore.isPresent()) {
            isTrs.setNotable();
            isTrs.append(getClass(), "processCertificateDownload",
                    "Error initializing download: certificatesPrivateKey parameter not found.");
            request.completeWithError(
                    AnynodefeReasonRpcException.newInstance("Error initializing download: certificatesPrivateKey " +
                            "parameter not found.", AnynodefeReasonRpcExceptionSeverity.ERROR));
            return;
         }
         if (!downloadFormat.isPresent()) {
            isTrs.setNotable();
            isTrs.append(getClass(), "processCertificateDownload",
                    "Error initializing download: format parameter not found.");
            request.completeWithError(
                    AnynodefeReasonRpcException.newInstance("Error initializing download: format parameter not " +
                            "found.", AnynodefeReasonRpcExceptionSeverity.ERROR));
            return;
         }

         // restore certificate
         CryX509Certificate certificate;
         try {
            // Restoring happens only after both parameters are present; a failure is reported as a
            // reason error rather than as a bad request.
            certificate = CryX509Certificate.restore(certificateStore.get());
         } catch (PbRestorationException e) {
            isTrs.setNotable();
            isTrs.appendFmtException(getClass(), "processCertificateDownload",
                    "Error initializing download: Error restoring Certificate.", e);
            request.completeWithError(
                    AnynodefeReasonRpcException.newInstance("Error initializing download:" + " Certificate cant be " +
                            "restored.", AnynodefeReasonRpcExceptionSeverity.ERROR));
            return;
         }

         PbBuffer buffer;
         String fileName;
         // DER takes the data of the certificate's PEM object and PEM takes its buffer form, each
         // with a fixed file name. A format constant without a case here throws
         // UnimplementedEnumError, which leaves run through its finally block.
         switch (downloadFormat.get()) {
         case DER:
            buffer = certificate.getPem().getData();
            fileName = "certifcate.cer";
            break;
         case PEM:
            buffer = certificate.getPem().toBuffer();
            fileName = "certifcate.pem";
            break;
         default:
            throw new UnimplementedEnumError(downloadFormat.get());
         }

         // The connection reference is released in the finally block even if a step throws. The
         // identifier is read first so that it can still be returned after the connection is
         // released.
         IdBasedFileDownloadConnection connection = fixDownloadRegistration.newDownload();
         int fileIdentifier;
         try {
            connection.completeAnchor(isTrs.childAnchorFactory());
            fileIdentifier = connection.getFileIdentifier();

            connection.setFileName(fileName);
            // The size comes from the same buffer that is sent next, so the announced size matches
            // the data.
            connection.setFileSize(buffer.size());

            connection.send(buffer);
         } finally {
            References.cleanup(connection);
         }

         PbStore.Builder payload = PbStore.Builder.newInstance();
         // The client uses this identifier to fetch the prepared file from the download
         // registration.
         payload.setValue("downloadIdentifier", fileIdentifier);
         request.complete(payload.build());
      }

      /**
       * Process csr download.
       *
       * @param request
       *           the request
       */
      private void processCsrDownload(RpcRequest request) {
         // Offers the CSR in the payload as a PEM download under a client-supplied file name,
         // behind the same three-privilege check as the certificate download.
         PbArguments.checkNotNull(request, "request");
         // checking permissions
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                    || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                    || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
               isTrs.setNotable();
               isTrs.appendFmt(getClass(), "processCsrDownload",
                       "User has no permission to download csr. User: %s",
                       User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                       .newInstance("No permission to download csr."));
               return;
            }
         } finally {
            References.cleanup(user);
         }
         request.sessionOrCreateSession().refresh();

         // parse payload
         PbOptional<PbStore> certificateStore = request.getPayload().getStore("csr");
         // Unlike the certificate download, the file name comes from the request's "fileName"
         // value and is not fixed.
         PbOptional<String> fileName = request.getPayload().getValue("fileName");

         // A missing "csr" store is reported before a missing file name.
         if (!certificateStore.isPresent()) {
            isTrs.setNotable();
            isTrs.append(getClass(), "processCsrDownload",
                    "Error initializing download: csr parameter not found.");
            request.completeWithError(
                    AnynodefeReasonRpcException.newInstance("Error initializing download: csr parameter not " +
                            "found.", AnynodefeReasonRpcExceptionSeverity.ERROR));
            return;
         }
         if (!fileName.isPresent()) {
            isTrs.setNotable();
            isTrs.append(getClass(), "processCsrDownload",
                    "Error initializing download: filename parameter not found.");
            request.completeWithError(
                    AnynodefeReasonRpcException.newInstance("Error initializing download: filename parameter not " +
                            "found.", AnynodefeReasonRpcExceptionSeverity.ERROR));
            return;
         }

         // restore csr

         CryX509Csr csr;
         try {
            csr = CryX509Csr.restore(certificateStore.get());
         } catch (PbRestorationException e) {
            isTrs.setNotable();
            isTrs.appendFmtException(getClass(), "processCsrDownload",
                    "Error initializing download: Error restoring Csr.", e);
            request.completeWithError(
                    AnynodefeReasonRpcException.newInstance("Error initializing download:" + " Csr cant be " +
                            "restored.", AnynodefeReasonRpcExceptionSeverity.ERROR));
            return;
         }

         // The CSR is always sent in its PEM buffer form; this handler offers no format choice.
         PbBuffer buffer = csr.getPem().toBuffer();

         // Same connection sequence as the certificate download: anchor, read identifier, set name
         // and size, send, then release.
         IdBasedFileDownloadConnection connection = fixDownloadRegistration.newDownload();
         int fileIdentifier;
         try {
            connection.completeAnchor(isTrs.childAnchorFactory());
            fileIdentifier = connection.getFileIdentifier();

            connection.setFileName(fileName);
            connection.setFileSize(buffer.size());

            connection.send(buffer);
         } finally {
            References.cleanup(connection);
         }

         PbStore.Builder payload = PbStore.Builder.newInstance();
         payload.setValue("downloadIdentifier", fileIdentifier);
         request.complete(payload.build());
      }

      /**
       * Process private key download.
       *
       * @param request
       *           the request
       */
      private void processPrivateKeyDownload(RpcRequest request) {
         // Offers the private key in the payload as a PEM download named by the client's
         // "fileName", gated by the same three privileges as the other downloads.
         PbArguments.checkNotNull(request, "request");
         // checking permissions
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
                    || !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                    || !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
               isTrs.setNotable();
               isTrs.appendFmt(getClass(), "processPrivateKeyDownload",
                       "User has no permission to download csr. User: %s",
                       User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                       .newInstance("No permission to download csr."));
               return;
            }
         } finally {
            References.cleanup(user);
         }
         request.sessionOrCreateSession().refresh();

         // parse payload
         PbOptional<PbStore> certificateStore = request.getPayload().getStore("privateKey");
         PbOptional<String> fileName = request.getPayload().getValue("fileName");

         // The "privateKey" store is checked before the file name.
         if (!certificateStore.isPresent()) {
            isTrs.setNotable();
            isTrs.append(getClass(), "processPrivateKeyDownload",
                    "Error initializing download: csr parameter not found.");
            request.completeWithError(
                    AnynodefeReasonRpcException.newInstance("Error initializing download: private key parameter not " +
                            "found.", AnynodefeReasonRpcExceptionSeverity.ERROR));
            return;
         }
         if (!fileName.isPresent()) {
            isTrs.setNotable();
            isTrs.append(getClass(), "processPrivateKeyDownload",
                    "Error initializing download: filename parameter not found.");
            request.completeWithError(
                    AnynodefeReasonRpcException.newInstance("Error initializing download: filename parameter not " +
                            "found.", AnynodefeReasonRpcExceptionSeverity.ERROR));
            return;
         }

         // restore private key

         CryPkeyPrivate csr;
         try {
            // Restoring the private key can fail on malformed data, which is reported as a reason
            // error with the exception traced.
            csr = CryPkeyPrivate.restore(certificateStore.get());
         } catch (PbRestorationException e) {
            isTrs.setNotable();
            isTrs.appendFmtException(getClass(), "processPrivateKeyDownload",
                    "Error initializing download: Error restoring PrivateKey.", e);
            request.completeWithError(
                    AnynodefeReasonRpcException.newInstance("Error initializing download:" + " PrivateKey cant be " +
                            "restored.", AnynodefeReasonRpcExceptionSeverity.ERROR));
            return;
         }

         // The key is encoded as a PEM buffer, and its size is announced on the connection before
         // it is sent.
         PbBuffer buffer = csr.getPem().toBuffer();

         IdBasedFileDownloadConnection connection = fixDownloadRegistration.newDownload();
         int fileIdentifier;
         try {
            connection.completeAnchor(isTrs.childAnchorFactory());
            fileIdentifier = connection.getFileIdentifier();

            connection.setFileName(fileName);
            connection.setFileSize(buffer.size());

            connection.send(buffer);
         } finally {
            References.cleanup(connection);
         }

         PbStore.Builder payload = PbStore.Builder.newInstance();
         payload.setValue("downloadIdentifier", fileIdentifier);
         request.complete(payload.build());
      }

      /**
       * Checks if a private key belongs to a certificate.
       *
       * @param request
       *           the request
       */
      private void processBelongsPrivateKeyToCertificate(RpcRequest request) {
         // Answers whether the private key in the payload matches the public key of the given
         // certificate. Here the session is refreshed before the permission check, and diagnostics
         // go to the request's own trace stream rather than the service stream.
         request.sessionOrCreateSession().refresh();
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            // Requires the user-interface privilege to be exactly ACCESS, as the other
            // non-download handlers do.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
               request.traceStream().setNotable();
               request.traceStream().appendFmt(getClass(), "handle",
                       "User has no permission to check if a private key belongs to a certificate. User: %s",
                       User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                       .newInstance("No permission to check if a private key belongs to a certificate."));
               return;
            }
         } finally {
            References.cleanup(user);
         }

         BelongsPrivateKeyToCertificateRequestData data;
         try {
            // The payload must restore to certificate and private key data; otherwise the request
            // ends as a bad request.
            data = BelongsPrivateKeyToCertificateRequestData.restore(request.getPayload());
         } catch (PbRestorationException e) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
            request.completeWithBadRequest();
            return;
         }

         // Extract public key from certificate

         PbOptional<CertCertificateExt> certificateInfo = CertUtils.analyseCertificate(data.getCertificate());
         // A certificate that CertUtils cannot analyse counts as client input error, and the
         // offending certificate is traced with the bad-request reply.
         if (!certificateInfo.isPresent()) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Cannot analyse certificate.",
                    data.getCertificate().store(), false);
            request.completeWithBadRequest();
            return;
         }

         // A pair can only be tested with a public key, so a certificate without one is also a bad
         // request.
         if (!certificateInfo.get().getPublicKey().isPresent()) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Certificate contains no public key.",
                    certificateInfo.get().store(), false);
            request.completeWithBadRequest();
            return;
         }

         // Build pair

         CertKeyPair pair = CertKeyPair.newInstance(certificateInfo.get().getPublicKey().get(), data.getPrivateKey());

         // Test pair

         boolean result = CertUtils.testKeyPair(pair);

         // A mismatch is a normal reply with belongsTo set to false; only unusable input leads to
         // an error reply.
         request.complete(BelongsPrivateKeyToCertificateResponseData.Builder.newInstance() //
                 .setBelongsTo(result) //
                 .store());
      }

      /**
       * Process create certificate.
       *
       * @param request
       *           the request
       */
      private void processCreateCertificate(RpcRequest request) {
         // Creates a certificate from the certificate info, private key and signing algorithm in
         // the payload and returns it; like the other crypto handlers, it refreshes the session
         // before the permission check.
         PbArguments.checkNotNull(request, "request");

         request.sessionOrCreateSession().refresh();
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
               request.traceStream().setNotable();
               request.traceStream().appendFmt(getClass(), "handle",
                       "User has no permission to create a certificate. User: %s", User.getDisplayNameTrs(user));
               request.completeWithError(
                       AnynodefeNoPermissionRpcException.newInstance("No permission to create a certificate."));
               return;
            }
         } finally {
            References.cleanup(user);
         }
         // parse request data
         CreateCertificateRequestData requestData;
         try {
            // The payload must restore to the certificate request data; a malformed payload ends
            // the request as a bad request.
            requestData = CreateCertificateRequestData.restore(request.getPayload());
         } catch (PbRestorationException e) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
            request.completeWithBadRequest();
            return;
         }

         // create certificate
         if (!CertUtils.isCreateCertificateArgsOk(requestData.getCertificateInfo(), requestData.getPrivateKey(),
                 requestData.getSigningAlgorithm())) {
            // Arguments that CertUtils rejects up front are treated as a client error and answered
            // as a bad request.
            request.traceStream().setNotable();
            request.traceStream().append(getClass(), "handle",
                    "Cannot create certificate due to insufficient data.");
            request.completeWithBadRequest();
            return;
         }
         PbOptional<CryX509Certificate> certficiate = CertUtils.createCertificate(requestData.getCertificateInfo(),
                 requestData.getPrivateKey(), requestData.getSigningAlgorithm());
         // If the arguments passed the check but creation still yields nothing, the failure lies
         // with the server, so the reply is an internal server error rather than a bad request.
         if (!certficiate.isPresent()) {
            request.traceStream().setNotable();
            request.traceStream().append(getClass(), "handle", "Creating certificate failed.");
            request.completeWithInternalServerError();
            return;
         }

         // return certificate
         request.complete(CreateCertificateResponseData.Builder.newInstance(certficiate.get()).store());
      }

      /**
       * Process create csr.
       *
       * @param request
       *           the request
       */
      private void processCreateCsr(RpcRequest request) {
         // Creates a certificate signing request from the CSR info, private key and signing
         // algorithm in the payload and returns it.
         PbArguments.checkNotNull(request, "request");

         request.sessionOrCreateSession().refresh();
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
               request.traceStream().setNotable();
               request.traceStream().appendFmt(getClass(), "handle",
                       "User has no permission to create a certificate signing request. User: %s",
                       User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                       .newInstance("No permission to create a certificate signing request."));
               return;
            }
         } finally {
            References.cleanup(user);
         }
         // parse request data
         CreateCsrRequestData requestData;
         try {
            requestData = CreateCsrRequestData.restore(request.getPayload());
         } catch (PbRestorationException e) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
            request.completeWithBadRequest();
            return;
         }

         // create csr
         if (!CertUtils.isCreateSigningRequestArgsOk(requestData.getCsrInfo(), requestData.getPrivateKey(),
                 requestData.getSigningAlgorithm())) {
            // Rejected arguments are a client error; this check runs before any signing is
            // attempted.
            request.traceStream().setNotable();
            request.traceStream().append(getClass(), "handle",
                    "Cannot create certificate signing request due to insufficient data.");
            request.completeWithBadRequest();
            return;
         }
         PbOptional<CryX509Csr> csr = CertUtils.createSigningRequest(requestData.getCsrInfo(),
                 requestData.getPrivateKey(), requestData.getSigningAlgorithm());
         // Creation failing after the arguments were accepted is answered as an internal server
         // error.
         if (!csr.isPresent()) {
            request.traceStream().setNotable();
            request.traceStream().append(getClass(), "handle", "Creating certificate signing request failed.");
            request.completeWithInternalServerError();
            return;
         }

         // return certificate signing request
         request.complete(CreateCsrResponseData.Builder.newInstance(csr.get()).store());
      }

      /**
       * Process create key pair.
       *
       * @param request
       *           the request
       */
      private void processCreateKeyPair(RpcRequest request) {
         // Generates a key pair of the key size given in the payload and returns it; the size is
         // passed to CertUtils without checks here.
         PbArguments.checkNotNull(request, "request");

         request.sessionOrCreateSession().refresh();
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
               request.traceStream().setNotable();
               request.traceStream().appendFmt(getClass(), "handle",
                       "User has no permission to create a key pair. User: %s", User.getDisplayNameTrs(user));
               request.completeWithError(
                       AnynodefeNoPermissionRpcException.newInstance("No permission to create a key pair."));
               return;
            }
         } finally {
            References.cleanup(user);
         }
         // parse request data
         CreateKeyPairRequestData requestData;
         try {
            requestData = CreateKeyPairRequestData.restore(request.getPayload());
         } catch (PbRestorationException e) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
            request.completeWithBadRequest();
            return;
         }

         // create key pair
         PbOptional<CertKeyPair> keyPair = CertUtils.createKeyPair(requestData.getKeySize());
         // A failed generation is traced together with the requested key size and answered as an
         // internal server error.
         if (!keyPair.isPresent()) {
            request.traceStream().setNotable();
            request.traceStream().append(getClass(), "handle",
                    "Creating key pair failed. Key size: " + requestData.getKeySize());
            request.completeWithInternalServerError();
            return;
         }

         // return key pair
         request.complete(CreateKeyPairResponseData.Builder.newInstance(keyPair.get()).store());
      }

      /**
       * Process crypt get certificate info.
       *
       * @param request
       *           the request
       */
      private void processCryptGetCertificateInfo(RpcRequest request) {
         // Analyses the certificate in the payload and returns the extracted certificate
         // information.
         PbArguments.checkNotNull(request, "request");

         request.sessionOrCreateSession().refresh();
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
               request.traceStream().setNotable();
               request.traceStream().appendFmt(getClass(), "handle",
                       "User has no permission to get the certificate information. User: %s",
                       User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                       .newInstance("No permission to get the certificate information."));
               return;
            }
         } finally {
            References.cleanup(user);
         }
         // parse request data
         GetCertificateInfoRequestData requestData;
         try {
            requestData = GetCertificateInfoRequestData.restore(request.getPayload());
         } catch (PbRestorationException e) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
            request.completeWithBadRequest();
            return;
         }

         // extract certificate info
         PbOptional<CertCertificateExt> certificateInfo = CertUtils.analyseCertificate(requestData.getCertificate());
         // A certificate that cannot be analysed is a bad request; the whole restored request data
         // is traced for diagnosis.
         if (!certificateInfo.isPresent()) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Cannot analyse certificate.",
                    requestData.store(), false);
            request.completeWithBadRequest();
            return;
         }

         // return certificate info
         request.complete(GetCertificateInfoResponseData.Builder.newInstance()
                 .setCertificateInfo(certificateInfo.get()).store());
      }

      /**
       * Process get csr info.
       *
       * @param request
       *           the request
       */
      private void processGetCsrInfo(RpcRequest request) {
         // Analyses the CSR in the payload and returns the extracted signing request information.
         PbArguments.checkNotNull(request, "request");

         request.sessionOrCreateSession().refresh();
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
               request.traceStream().setNotable();
               request.traceStream().appendFmt(getClass(), "handle",
                       "User has no permission to get the certificate signing request information. User: %s",
                       User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                       .newInstance("No permission to get the certificate signing request information."));
               return;
            }
         } finally {
            References.cleanup(user);
         }
         // parse request data
         GetCsrInfoRequestData requestData;
         try {
            requestData = GetCsrInfoRequestData.restore(request.getPayload());
         } catch (PbRestorationException e) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
            request.completeWithBadRequest();
            return;
         }

         // extract certificate signing request info
         PbOptional<CertSigningRequestExt> csrInfo = CertUtils.analyseSigningRequest(requestData.getCsr());
         // A CSR that cannot be analysed is a bad request, with the restored request data traced.
         if (!csrInfo.isPresent()) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Cannot analyse certificate signing request.",
                    requestData.store(), false);
            request.completeWithBadRequest();
            return;
         }

         // return certificate signing request info
         request.complete(GetCsrInfoResponseData.Builder.newInstance().setCsrInfo(csrInfo.get()).store());
      }

      /**
       * Process get next serial.
       *
       * @param request
       *           the request
       */
      private void processGetNextSerial(RpcRequest request) {
         // Returns the next certificate serial supplied by CertUtils; after the permission check,
         // the payload is not read at all.
         PbArguments.checkNotNull(request, "request");

         request.sessionOrCreateSession().refresh();
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
               request.traceStream().setNotable();
               request.traceStream().appendFmt(getClass(), "handle",
                       "User has no permission to get the next certificate serial number. User: %s",
                       User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                       .newInstance("No permission to get the next certificate serial number."));
               return;
            }
         } finally {
            References.cleanup(user);
         }
         // return the next certificate serial number
         request.complete(GetNextSerialResponseData.Builder
                 .newInstance(CertUtils.getNextSerial()).store());
      }

      /**
       * Process get private key info.
       *
       * @param request
       *           the request
       */
      private void processGetPrivateKeyInfo(RpcRequest request) {
         // Analyses the private key in the payload and returns the resulting key information.
         PbArguments.checkNotNull(request, "request");

         request.sessionOrCreateSession().refresh();
         PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
         try {
            Permissions permissions = User.getPermissions(user);
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
               request.traceStream().setNotable();
               request.traceStream().appendFmt(getClass(), "handle",
                       "User has no permission to get the private key information. User: %s",
                       User.getDisplayNameTrs(user));
               request.completeWithError(AnynodefeNoPermissionRpcException
                       .newInstance("No permission to get the private key information."));
               return;
            }
         } finally {
            References.cleanup(user);
         }
         // parse request data
         GetPrivateKeyInfoRequestData requestData;
         try {
            requestData = GetPrivateKeyInfoRequestData.restore(request.getPayload());
         } catch (PbRestorationException e) {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
            request.completeWithBadRequest();
            return;
         }

         // extract private key info
         PbOptional<CertKeyInfo> keyInfo = CertUtils.analysePrivateKey(requestData.getPrivateKey());
         // A key that cannot be analysed is treated as client input error and answered as a bad
         // request.
         if (!keyInfo.isPresent()) {
            request.traceStream().setNotable();
            request.traceStream().append(getClass(), "handle", "Analysing private key failed.");
            request.completeWithBadRequest();
            return;
         }

         // return private key info
         request.complete(GetPrivateKeyInfoResponseData.Builder.newInstance(keyInfo.get()).store());
      }
   }
}

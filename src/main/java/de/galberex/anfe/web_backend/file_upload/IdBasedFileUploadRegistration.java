/*
 * Accepts HTTP POST uploads at one URL and routes each request to a pending upload slot chosen by
 * a random integer identifier. The public class is a reference-counted facade whose methods lock,
 * check for release and forward to Imp. Imp registers a request queue with the registrar, hands
 * out identifiers through newUpload and newMultipleFileUpload, and runs a task that wakes when the
 * queue has connections. Each request must carry the fileIdentifier parameter naming a slot issued
 * earlier; that slot is removed from its map and handed a wrapper around the request, so one
 * identifier serves one request. Releasing the facade halts the task and releases Imp, which
 * unregisters the queue and frees its maps.
 */
package de.galberex.anfe.web_backend.file_upload;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.web_application_server.WebApplication;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Random;

public final class IdBasedFileUploadRegistration extends BaseReferenceCountedObject
{
    //
    // Constants.
    //
    
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, IdBasedFileUploadRegistration.class);
    
    //
    // Static access.
    //

    public static IdBasedFileUploadRegistration newInstance(final WebServerRequestQueueRegistrar registrar, final String url,
        final PbIntUnsigned receiveBufferSize, final FileUploadConnectionOptions connectionOptions)
    {
        // Builds a registration whose trace stream has no anchor yet; completeAnchor can supply
        // one later.
        return newInstance(registrar, url, receiveBufferSize, connectionOptions, PbOptional.empty());
    }

    public static IdBasedFileUploadRegistration newInstance(final WebServerRequestQueueRegistrar registrar, final String url,
        final PbIntUnsigned receiveBufferSize, final FileUploadConnectionOptions connectionOptions, final TraceAnchorFactory anchorFactory)
    {
        return newInstance(registrar, url, receiveBufferSize, connectionOptions, PbOptional.of(anchorFactory));
    }

    public static IdBasedFileUploadRegistration newInstance(final WebServerRequestQueueRegistrar registrar, final String url,
        final PbIntUnsigned receiveBufferSize, final FileUploadConnectionOptions connectionOptions, final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new IdBasedFileUploadRegistration(registrar, url, receiveBufferSize, connectionOptions, anchorFactory);
    }

    //
    // Constructor.
    //

    private IdBasedFileUploadRegistration(final WebServerRequestQueueRegistrar registrar, final String url, final PbIntUnsigned receiveBufferSize,
        final FileUploadConnectionOptions connectionOptions, final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);
        // Imp.newInstance also starts Imp, so the request queue is registered and the task armed
        // before this constructor returns.
        imp = Imp.newInstance(registrar, url, receiveBufferSize, connectionOptions, anchorFactory);
    }

    //
    // IdBasedFileUploadRegistration.
    //

    public void completeAnchor(final TraceAnchorFactory anchorFactory)
    {
        // The facade locks its own monitor, and Imp then locks its own monitor inside; the order
        // is always facade first, then Imp.
        synchronized (isMonitor) {
            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }

    public String getUrl()
    {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getUrl();
        }
    }

    public IdBasedFileUploadConnection newUpload(final IdBasedFileUploadConnectionOptions options)
    {
        synchronized (isMonitor) {
            checkReleased();
            return imp.newUpload(options);
        }
    }
    
    public IdBasedMultipartFileUploadConnectionsService newMultipartFileUpload(final IdBasedMultipartFileUploadConnectionsServiceOptions options)
    {
        synchronized (isMonitor) {
            checkReleased();
            return imp.newMultipleFileUpload(options);
        }
    }

    /**
     * Uses the shared default options, which give the upload a 10-second expiration.
     */
    public IdBasedFileUploadConnection newUpload()
    {
        return newUpload(IdBasedFileUploadConnectionOptions.getDefaultInstance());
    }

    //
    // ReferenceCountedObject.
    //

    @Override
    protected void onRelease()
    {
        // The task is halted while the facade still holds Imp; only afterwards is the reference to
        // Imp given up.
        imp.halt();
        References.cleanup(imp);
    }

    //
    // Imp.
    //

    static final class Imp extends BaseReferenceCountedObject
    {
        //
        // Constants.
        //

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        //
        // Static access.
        //
        
        
        public static Imp newInstance(final WebServerRequestQueueRegistrar registrar, final String url, final PbIntUnsigned receiveBufferSize,
            final FileUploadConnectionOptions connectionOptions, final PbOptional<TraceAnchorFactory> anchorFactory)
        {
            final Imp instance = new Imp(registrar, url, receiveBufferSize, connectionOptions, anchorFactory);
            // start() runs only after construction has finished, because it hands this object to
            // the task as its closure and arms the queue's alert.
            instance.start();
            return instance;
        }

        //
        // Constructor.
        //

        private Imp(final WebServerRequestQueueRegistrar registrar, final String url, final PbIntUnsigned receiveBufferSize,
            final FileUploadConnectionOptions connectionOptions, final PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);

            PbArguments.checkNotNull(registrar, "registrar");
            PbArguments.checkNotNull(url, "url");
            PbArguments.checkNotNull(connectionOptions, "connectionOptions");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            if (anchorFactory.isPresent()) {
                // With an anchor factory, the trace stream is anchored at once; otherwise it stays
                // unanchored until completeAnchor is called.
                anchorFactory.get().createAndComplete(isTrs);
            }

            // The registrar is retained here and released in onRelease after the queue has been
            // removed from it.
            this.fixRegistrar = References.retain(registrar);
            // Only POST requests at url in the web application's request domain are accepted;
            // matching connections land in intQueue, which the task drains. receiveBufferSize is
            // passed through to the registrar.
            this.fixRegistrar.addRequestQueue(url, ImmutableSet.of(WebServerHttpMethod.POST),
                WebServerRequestDomainSet.newInstance(WebApplication.WEB_SERVER_REQUEST_DOMAIN), intQueue, receiveBufferSize);
            this.fixUrl = url;
            this.fixConnectionOptions = connectionOptions;
        }

        //
        // Imp.
        //

        public void completeAnchor(final TraceAnchorFactory anchorFactory)
        {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }

        public String getUrl()
        {
            synchronized (isMonitor) {
                checkReleased();

                return fixUrl;
            }
        }

        public IdBasedFileUploadConnection newUpload(final IdBasedFileUploadConnectionOptions options)
        {
            PbArguments.checkNotNull(options, "options");

            synchronized (isMonitor) {
                checkReleased();

                int fileIdentifier;

                do {
                    // Identifiers come from SecureRandom over the full int range, negatives
                    // included, and are redrawn while the value already keys a pending single-file
                    // upload. For example, if 17 is pending and 17 is drawn, another value is
                    // drawn.
                    fileIdentifier = fixRandom.nextInt();
                } while (intConnections.containsKey(fileIdentifier));

                IdBasedFileUploadConnection newConnection = IdBasedFileUploadConnection.newInstance(fileIdentifier, options,
                    isTrs.parentAnchorFactory());

                // This map entry is how the task later finds the connection from the
                // fileIdentifier parameter; the caller receives the same object.
                intConnections.put(fileIdentifier, newConnection);

                isTrs.appendFmt(getClass(), "newUpload", "Upload connection added. ID: %d", fileIdentifier);
                
                return newConnection;
            }
        }
        
        public IdBasedMultipartFileUploadConnectionsService newMultipleFileUpload(final IdBasedMultipartFileUploadConnectionsServiceOptions options)
        {
            PbArguments.checkNotNull(options, "options");

            synchronized (isMonitor) {
                checkReleased();

                int fileIdentifier;

                do {
                    // Uses the same draw as newUpload; the loop tests the keys of intConnections.
                    fileIdentifier = fixRandom.nextInt();
                } while (intConnections.containsKey(fileIdentifier));

                IdBasedMultipartFileUploadConnectionsService newConnection = IdBasedMultipartFileUploadConnectionsService.newInstance(fileIdentifier, options,
                    isTrs.parentAnchorFactory());

                // Multipart slots live in their own map, and the task looks up a request's
                // identifier in both maps.
                intMultipartFileConnections.put(fileIdentifier, newConnection);

                isTrs.appendFmt(getClass(), "newUpload", "Multiple file upload connection added. ID: %d", fileIdentifier);
                
                return newConnection;
            }
        }

        public void halt()
        {
            synchronized (isMonitor) {
                checkReleased();

                isTrs.append(getClass(), "halt", "Task halt.");
                // Halting happens under the monitor, so it cannot interleave with a task run,
                // which holds the same lock.
                isTask.halt();
            }
        }

        //
        // ReferenceCountedObject.
        //

        @Override
        protected void onRelease()
        {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");

                // The queue is removed from the registrar first, so the registrar stops delivering
                // to this URL before intQueue is cleaned up below.
                fixRegistrar.removeRequestQueue(fixUrl);

                References.cleanup(fixRegistrar);
                // Cleaning the maps releases Imp's references to any slots that are still pending.
                References.cleanup(intConnections);
                References.cleanup(intMultipartFileConnections);
                References.cleanup(intQueue);
                References.cleanup(isTrs);
            }
        }

        //
        // Access.
        //

        private void start()
        {
            isTask.setClosure(this);
            // The task is alerted when intQueue has a connection to poll; the run arms it again at
            // its end.
            intQueue.addCanPollAlertable(isTask.asAlertable());
        }

        //
        // TaskFunction.
        //

        private final class TaskFunc implements Task.TaskFunction
        {
            @Override
            public void run(final Task task)
            {
                // The whole run holds Imp's monitor, so newUpload, newMultipleFileUpload and halt
                // wait until it finishes, and the maps are never changed concurrently.
                synchronized (isMonitor) {
                    checkReleased();

                    // First pass: drop every slot whose connection reports isEnd, so a request can
                    // no longer match it and its identifier may be drawn again.
                    Iterator<IdBasedFileUploadConnection> it = intConnections.values().iterator();

                    while (it.hasNext()) {
                        final IdBasedFileUploadConnection connection = it.next();

                        if (connection.isEnd()) {
                            isTrs.appendFmt(getClass(), "run", "Upload connection is end and will be removed. ID: %d",
                                connection.getFileIdentifier());
                            it.remove();
                        }
                    }
                    
                    Iterator<IdBasedMultipartFileUploadConnectionsService> multipleFileIt = intMultipartFileConnections.values().iterator();

                    while (multipleFileIt.hasNext()) {
                        final IdBasedMultipartFileUploadConnectionsService connection = multipleFileIt.next();

                        if (connection.isEnd()) {
                            isTrs.appendFmt(getClass(), "run", "Multiple file upload connection is end and will be removed. ID: %d",
                                connection.getConnectionIdentifier());
                            multipleFileIt.remove();
                        }
                    }

                    while (true) {
                        // Drains every connection currently queued; an empty optional ends the
                        // loop.
                        PbOptional<WebServerConnection> intWebServerConnection = intQueue.poll();

                        // The outer finally releases each polled connection on every path,
                        // including the break and continue paths below.
                        try {
                            if (!intWebServerConnection.isPresent()) {
                                break;
                            }
                            
                            PbOptional<String> fileIdString = intWebServerConnection.get().getRequestParameterValue(FILE_ID_PARAMETER);
                            
                            // A request without the fileIdentifier parameter gets 400 and a
                            // notable trace entry, then the loop moves to the next connection.
                            if (!fileIdString.isPresent()) {
                                isTrs.setNotable();
                                isTrs.append(getClass(), "run", "Upload identifier not found.");
                                intWebServerConnection.get().setResponseStatus(400);
                                continue;
                            }
                            
                            int fileId;
                            
                            try {
                                // parseInt accepts a decimal with an optional sign: "-42" gives
                                // -42, while "abc" or "3000000000" (outside the int range) throw
                                // and get 400.
                                fileId = Integer.parseInt(fileIdString.get());
                            } catch (NumberFormatException e) {
                                isTrs.setNotable();
                                isTrs.appendFmt(getClass(), "run", "Upload identifier could not be parsed. ID: %s", fileIdString.get());
                                intWebServerConnection.get().setResponseStatus(400);
                                continue;
                            }
                            
                            // Both maps are searched and the matching entry is removed, so a
                            // second request with the same identifier finds nothing and gets 403.
                            PbOptional<IdBasedFileUploadConnection> connection = intConnections.removeAndGet(fileId);
                            PbOptional<IdBasedMultipartFileUploadConnectionsService> multipartUploadConnection = intMultipartFileConnections.removeAndGet(fileId);
                            
                            try {
                                // An identifier found in neither map, for example 123 never
                                // issued, is answered with 403.
                                if (!connection.isPresent() && !multipartUploadConnection.isPresent()) {
                                    isTrs.setNotable();
                                    isTrs.appendFmt(getClass(), "run", "Upload identifier has not been assigned yet. ID: %d", fileId);
                                    intWebServerConnection.get().setResponseStatus(403);
                                    continue;
                                }
                                
                                isTrs.appendFmt(getClass(), "run", "New connection accepted. ID: %d.", fileId);
                                
                                // If both maps held the identifier, the single-file slot is
                                // served.
                                if (connection.isPresent()) {
                                    // The request is wrapped with the registration-wide
                                    // fixConnectionOptions, not the per-upload options. transfer
                                    // hands the wrapper to the pending slot, and the finally
                                    // releases the local reference whether transfer returns or
                                    // throws.
                                    FileUploadConnection fileUploadConnection = FileUploadConnection.newInstance(intWebServerConnection.get(), 
                                            fixConnectionOptions, isTrs.parentAnchorFactory());
                                    
                                    try {
                                        connection.get().transfer(fileUploadConnection);
                                    } finally {
                                        References.cleanup(fileUploadConnection);
                                    }
                                } else {
                                    // The multipart path mirrors the single-file one, wrapping the
                                    // request as a MultipartFileUploadConnectionsService.
                                    MultipartFileUploadConnectionsService fileUploadConnection = MultipartFileUploadConnectionsService.newInstance(intWebServerConnection.get(), 
                                            fixConnectionOptions, isTrs.parentAnchorFactory());
                                    
                                    try {
                                        multipartUploadConnection.get().transfer(fileUploadConnection);
                                    } finally {
                                        References.cleanup(fileUploadConnection);
                                    }
                                }
                            } finally {
                                // Releases the references returned by removeAndGet, including
                                // empty ones, also when the 403 branch continues.
                                References.cleanup(connection);
                                References.cleanup(multipartUploadConnection);
                            }
                        } finally {
                            References.cleanup(intWebServerConnection);
                        }
                    }

                    // Once the queue is empty, the task registers its alert again, as start() did,
                    // so that connections arriving later wake it.
                    intQueue.addCanPollAlertable(isTask.asAlertable());
                }
            }
        }

        //
        // fixRegistrar.
        //

        private final WebServerRequestQueueRegistrar fixRegistrar;

        //
        // fixUrl.
        //

        private final String fixUrl;

        //
        // fixConnectionOptions.
        //

        private final FileUploadConnectionOptions fixConnectionOptions;

        //
        // fixRandom.
        //

        private final Random fixRandom = new SecureRandom();

        //
        // intConnections.
        //

        private final ReferenceCountedObjectMap.Builder<Integer, IdBasedFileUploadConnection> intConnections = ReferenceCountedObjectMap.Builder.newInstance();
        
        //
        // intMultipartFileConnections.
        //

        private final ReferenceCountedObjectMap.Builder<Integer, IdBasedMultipartFileUploadConnectionsService> intMultipartFileConnections = ReferenceCountedObjectMap.Builder.newInstance();

        //
        // intQueue.
        //

        private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

        //
        // isTask.
        //

        private final Task isTask = Task.newInstance(new TaskFunc());

        //
        // isTrs.
        //

        private final TraceStream isTrs = Trace.newStream(IdBasedFileUploadRegistration.class);
    }
    
    //
    // Constants.
    //
    
    private static final String FILE_ID_PARAMETER = "fileIdentifier";

    //
    // imp.
    //

    private final Imp imp;
}

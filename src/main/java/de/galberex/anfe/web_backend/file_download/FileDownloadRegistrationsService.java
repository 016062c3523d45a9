/*
 * Builds and hands out download endpoints for the web backend, each an
 * IdBasedFileDownloadRegistration on the caller's request queue registrar, traced under this
 * service's own trace stream. A caller creates the service through one of the newInstance
 * overloads and may anchor tracing later with completeAnchor. It then fetches registrations
 * through the named accessors, and each accessor returns the same object for the life of the
 * service. completeAnchor and all accessors take the inherited isMonitor and call checkReleased
 * before doing anything else. The onRelease override of the reference-counting hook tears
 * everything down in a fixed order.
 */
package de.galberex.anfe.web_backend.file_download;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.file_download.IdBasedFileDownloadRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

/**
 * Owns eight fixed download registrations, one per path under "/app/", created once in the
 * constructor and cleaned up together in onRelease. Accessors throw once the service has been
 * released.
 */
public final class FileDownloadRegistrationsService extends BaseReferenceCountedObject{
    
    /**
     * Same as passing an empty anchor factory, so the trace stream starts unanchored and
     * completeAnchor can anchor it afterwards.
     */
    public static FileDownloadRegistrationsService newInstance(WebServerRequestQueueRegistrar requestQueueRegistrar){
        return newInstance(requestQueueRegistrar, PbOptional.empty());
    }

    /**
     * Wraps the factory in a present PbOptional, so the constructor anchors isTrs before any
     * registration is built.
     */
    public static FileDownloadRegistrationsService newInstance(WebServerRequestQueueRegistrar requestQueueRegistrar, TraceAnchorFactory anchorFactory){
        return newInstance(requestQueueRegistrar, PbOptional.of(anchorFactory));
    }

    /**
     * The anchorFactory Optional must not be null; an empty Optional leaves the trace stream
     * unanchored until completeAnchor is called.
     */
    public static FileDownloadRegistrationsService newInstance(WebServerRequestQueueRegistrar requestQueueRegistrar, PbOptional<TraceAnchorFactory> anchorFactory){
        // All three overloads end here, and each call creates a fresh service with its own set of
        // registrations on the given registrar.
        return new FileDownloadRegistrationsService(requestQueueRegistrar, anchorFactory);
    }

    /**
     * Static, so every instance is reported under the same sort, tied to AnynodefeModule.INSTANCE
     * and this class, and passed to the base constructor.
     */
    private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FileDownloadRegistrationsService.class);

    /**
     * Instance field initializers run after super(SORT) and before the constructor body, so isTrs
     * already exists when the constructor anchors it and hands out parent anchor factories from
     * it.
     */
    private final TraceStream isTrs = Trace.newStream(FileDownloadRegistrationsService.class);

    /**
     * Final and assigned exactly once in the constructor, so each accessor returns the field
     * itself with no copy, and every caller shares the same registration objects.
     */
    private final IdBasedFileDownloadRegistration fixConfigurationExportDownloadRegistration;
    private final IdBasedFileDownloadRegistration fixObjectFileExportDownloadRegistration;
    private final IdBasedFileDownloadRegistration fixBackendDataExportDownloadRegistration;
    private final IdBasedFileDownloadRegistration fixStaticUserDirectoryExportExportDownloadRegistration;
    private final IdBasedFileDownloadRegistration fixTraceDownloadRegistration;
    private final IdBasedFileDownloadRegistration fixCertificateDownloadRegistration;
    private final IdBasedFileDownloadRegistration fixClientDownloadRegistration;
    private final IdBasedFileDownloadRegistration fixPostmanDownloadRegistration;

    /**
     * Private, so instances come only from the newInstance overloads.
     */
    private FileDownloadRegistrationsService(WebServerRequestQueueRegistrar requestQueueRegistrar, PbOptional<TraceAnchorFactory> anchorFactory){
        super(SORT);

        // Only the Optional itself is checked here; requestQueueRegistrar is handed to each
        // registration as it is.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        
        // The trace stream is anchored before the registrations are created, so each registration
        // gets isTrs as its parent anchor.
        if (anchorFactory.isPresent()){
            anchorFactory.get().createAndComplete(isTrs);
        }

        // Each path must be unique, since every registration is bound to the same request queue
        // registrar.
        this.fixConfigurationExportDownloadRegistration = IdBasedFileDownloadRegistration.newInstance(requestQueueRegistrar, "/app/configurationExport", isTrs.parentAnchorFactory());
        this.fixObjectFileExportDownloadRegistration = IdBasedFileDownloadRegistration.newInstance(requestQueueRegistrar, "/app/export/singleObject", isTrs.parentAnchorFactory());
        this.fixBackendDataExportDownloadRegistration = IdBasedFileDownloadRegistration.newInstance(requestQueueRegistrar, "/app/backendDataExport", isTrs.parentAnchorFactory());
        this.fixStaticUserDirectoryExportExportDownloadRegistration = IdBasedFileDownloadRegistration.newInstance(requestQueueRegistrar, "/app/staticUserDirectoryExport", isTrs.parentAnchorFactory());
        this.fixTraceDownloadRegistration = IdBasedFileDownloadRegistration.newInstance(requestQueueRegistrar, "/app/downloadTrace", isTrs.parentAnchorFactory());
        this.fixCertificateDownloadRegistration = IdBasedFileDownloadRegistration.newInstance(requestQueueRegistrar, "/app/downloadCertificate", isTrs.parentAnchorFactory());
        this.fixClientDownloadRegistration = IdBasedFileDownloadRegistration.newInstance(requestQueueRegistrar, "/app/clientDownload", isTrs.parentAnchorFactory());
        this.fixPostmanDownloadRegistration = IdBasedFileDownloadRegistration.newInstance(requestQueueRegistrar, "/app/downloadPostmanCollection", isTrs.parentAnchorFactory());
    }
    
    /**
     * Anchors the trace stream after construction, for instances built without an anchor factory.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory){
        // Holds isMonitor across both the release check and the anchoring, so this cannot
        // interleave with the accessors, which take the same lock.
        synchronized(isMonitor){
            checkReleased();
            anchorFactory.createAndComplete(isTrs);
        }
    }

    /**
     * Every accessor follows this pattern: take isMonitor, call checkReleased, then return the
     * final field, so the release check is consistent with other code holding isMonitor.
     */
    public IdBasedFileDownloadRegistration configurationExport(){
        synchronized(isMonitor){
            checkReleased();
            return fixConfigurationExportDownloadRegistration;
        }
    }

    public IdBasedFileDownloadRegistration objectFileExport(){
        synchronized(isMonitor){
            checkReleased();
            return fixObjectFileExportDownloadRegistration;
        }
    }

    public IdBasedFileDownloadRegistration backendDataExport(){
        synchronized(isMonitor){
            checkReleased();
            return fixBackendDataExportDownloadRegistration;
        }
    }

    public IdBasedFileDownloadRegistration staticUserDirectoryExport(){
        synchronized(isMonitor){
            checkReleased();
            return fixStaticUserDirectoryExportExportDownloadRegistration;
        }
    }

    public IdBasedFileDownloadRegistration traceDownload(){
        synchronized(isMonitor){
            checkReleased();
            return fixTraceDownloadRegistration;
        }
    }

    public IdBasedFileDownloadRegistration certificateDownload(){
        synchronized(isMonitor){
            checkReleased();
            return fixCertificateDownloadRegistration;
        }
    }

    public IdBasedFileDownloadRegistration clientDownload(){
        synchronized(isMonitor){
            checkReleased();
            return fixClientDownloadRegistration;
        }
    }

    /**
     * Returns the registration bound to /app/downloadPostmanCollection, which is the last one
     * created and the last registration cleaned up.
     */
    public IdBasedFileDownloadRegistration postmanDownload(){
        synchronized(isMonitor){
            checkReleased();
            return fixPostmanDownloadRegistration;
        }
    }

    /**
     * Registrations are cleaned up before isTrs, because they were created with isTrs as their
     * trace parent.
     */
    @Override
    protected void onRelease(){
        // Logged before any cleanup, while isTrs has not yet been cleaned up; the stream itself
        // goes last.
        isTrs.append(getClass(), "onRelease", "Release");

        // Registrations are cleaned up in the same order they were created in the constructor;
        // this method does not take isMonitor itself.
        References.cleanup(this.fixConfigurationExportDownloadRegistration);
        References.cleanup(this.fixObjectFileExportDownloadRegistration);
        References.cleanup(this.fixBackendDataExportDownloadRegistration);
        References.cleanup(this.fixStaticUserDirectoryExportExportDownloadRegistration);
        References.cleanup(this.fixTraceDownloadRegistration);
        References.cleanup(this.fixCertificateDownloadRegistration);
        References.cleanup(this.fixClientDownloadRegistration);
        References.cleanup(this.fixPostmanDownloadRegistration);

        References.cleanup(isTrs);
    }
}

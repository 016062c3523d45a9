/*
 * Builds and owns a fixed set of file-upload registrations, one per URL path under /app, all
 * created against one shared web-server request-queue registrar. Every registration gets the same
 * unsigned value 65536 and the default connection options, so only the path tells them apart. The
 * constructor retains the registrar, creates the registrations in a fixed order, and links their
 * tracing under this service's own trace stream. Accessors hand out the registrations under the
 * inherited monitor and check for release first. Release cleans up the registrations, then the
 * registrar, then the trace stream.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

public final class FileUploadRegistrationsService extends BaseReferenceCountedObject {

	/**
	 * One value shared by all instances, keyed by module and class, and handed to the
	 * reference-counting base constructor.
	 */
	private final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FileUploadRegistrationsService.class);

	/**
	 * For callers with no anchor factory at construction time; the trace stream can still be
	 * anchored later through completeAnchor.
	 */
	public static FileUploadRegistrationsService newInstance( final WebServerRequestQueueRegistrar fixRegistrar ) {
		return newInstance(fixRegistrar, PbOptional.<TraceAnchorFactory>empty());
	}

	public static FileUploadRegistrationsService newInstance( final WebServerRequestQueueRegistrar fixRegistrar, final TraceAnchorFactory isAnchorFactory ) {
		return newInstance(fixRegistrar, PbOptional.of(isAnchorFactory));
	}

	/**
	 * Every overload ends here, so the constructor sees the anchor factory only as a PbOptional.
	 */
	public static FileUploadRegistrationsService newInstance( final WebServerRequestQueueRegistrar fixRegistrar, final PbOptional<TraceAnchorFactory> isAnchorFactory ) {
		return new FileUploadRegistrationsService(fixRegistrar, isAnchorFactory);
	}

	/**
	 * Per-instance trace stream; registrations anchor under it, and it is cleaned up last in
	 * onRelease.
	 */
	private final TraceStream isTrs;
	/**
	 * This service holds its own retained reference to the registrar for its whole life and gives
	 * it up in onRelease.
	 */
	private final WebServerRequestQueueRegistrar fixRegistrar;
	private final IdBasedFileUploadRegistration fixAnynodeConfigUploadRegistration;
	private final IdBasedFileUploadRegistration fixConfigurationBackupUploadRegistration;
	private final IdBasedFileUploadRegistration fixCertificatesPrivateKeyUploadRegistration;
	private final IdBasedFileUploadRegistration fixIpcAccessDataUploadRegistration;
	private final IdBasedFileUploadRegistration fixJsonDataUploadRegistration;
	private final IdBasedFileUploadRegistration fixBackendDataUploadRegistration;
	private final IdBasedFileUploadRegistration fixLicenseUploadRegistration;
	private final IdBasedFileUploadRegistration fixMediaSourcesUploadRegistration;
	private final IdBasedFileUploadRegistration fixObjectsImportUploadRegistration;
	private final IdBasedFileUploadRegistration fixClientFiletransferUploadRegistration;
	private final IdBasedFileUploadRegistration fixResourceExploreFileUploadRegistration;
	private final IdBasedFileUploadRegistration fixSoundfileUploadRegistration;

	private FileUploadRegistrationsService( final WebServerRequestQueueRegistrar fixRegistrar, final PbOptional<TraceAnchorFactory> isAnchorFactory ) {
		super(SORT);
		// The stream must exist before any registration is built, because each one anchors under
		// isTrs.parentAnchorFactory().
		isTrs = Trace.newStream(FileUploadRegistrationsService.class);
		// Rejects a null registrar before it is retained or passed to any registration.
		PbArguments.checkNotNull(fixRegistrar, "registrar");
		// Anchoring happens here only when a factory was given; otherwise the stream stays
		// unanchored until completeAnchor is called.
		if (isAnchorFactory.isPresent()) {
			isAnchorFactory.get().createAndComplete(isTrs);
		}
		// The retained reference is the one every registration below receives, and the matching
		// cleanup is in onRelease.
		this.fixRegistrar = References.retain(fixRegistrar);
		// The same registrar, limit value and options are used for each registration built in this
		// constructor; only the path string changes from one to the next.
		fixAnynodeConfigUploadRegistration = IdBasedFileUploadRegistration.newInstance(
			this.fixRegistrar,
			"/app/anynodeConfigUpload",
			PbIntUnsigned.valueOf(65536),
			FileUploadConnectionOptions.getDefaultInstance()
		);
		// Makes this registration's trace a child of this service's stream, so its output is
		// grouped under the service.
		fixAnynodeConfigUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
		fixConfigurationBackupUploadRegistration = IdBasedFileUploadRegistration.newInstance(
			this.fixRegistrar,
			"/app/configurationBackupUpload",
			PbIntUnsigned.valueOf(65536),
			FileUploadConnectionOptions.getDefaultInstance()
		);
		fixConfigurationBackupUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
		fixCertificatesPrivateKeyUploadRegistration = IdBasedFileUploadRegistration.newInstance(
			this.fixRegistrar,
			"/app/certificatesPrivateKeyUpload",
			PbIntUnsigned.valueOf(65536),
			FileUploadConnectionOptions.getDefaultInstance()
		);
		fixCertificatesPrivateKeyUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
		fixIpcAccessDataUploadRegistration = IdBasedFileUploadRegistration.newInstance(
			this.fixRegistrar,
			"/app/ipcAccessDataUpload",
			PbIntUnsigned.valueOf(65536),
			FileUploadConnectionOptions.getDefaultInstance()
		);
		fixIpcAccessDataUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
		fixJsonDataUploadRegistration = IdBasedFileUploadRegistration.newInstance(
			this.fixRegistrar,
			"/app/jsonDataUpload",
			PbIntUnsigned.valueOf(65536),
			FileUploadConnectionOptions.getDefaultInstance()
		);
		fixJsonDataUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
		fixBackendDataUploadRegistration = IdBasedFileUploadRegistration.newInstance(
			this.fixRegistrar,
			"/app/backendDataUpload",
			PbIntUnsigned.valueOf(65536),
			FileUploadConnectionOptions.getDefaultInstance()
		);
		fixBackendDataUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
		fixLicenseUploadRegistration = IdBasedFileUploadRegistration.newInstance(
			this.fixRegistrar,
			"/app/licenseUpload",
			PbIntUnsigned.valueOf(65536),
			FileUploadConnectionOptions.getDefaultInstance()
		);
		fixLicenseUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
		fixMediaSourcesUploadRegistration = IdBasedFileUploadRegistration.newInstance(
			this.fixRegistrar,
			"/app/mediaSourcesFileUpload",
			PbIntUnsigned.valueOf(65536),
			FileUploadConnectionOptions.getDefaultInstance()
		);
		fixMediaSourcesUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
		fixObjectsImportUploadRegistration = IdBasedFileUploadRegistration.newInstance(
			this.fixRegistrar,
			"/app/import/objects",
			PbIntUnsigned.valueOf(65536),
			FileUploadConnectionOptions.getDefaultInstance()
		);
		fixObjectsImportUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
		fixClientFiletransferUploadRegistration = IdBasedFileUploadRegistration.newInstance(
			this.fixRegistrar,
			"/app/clientUpload",
			PbIntUnsigned.valueOf(65536),
			FileUploadConnectionOptions.getDefaultInstance()
		);
		fixClientFiletransferUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
		fixResourceExploreFileUploadRegistration = IdBasedFileUploadRegistration.newInstance(
			this.fixRegistrar,
			"/app/resourceExplorerUpload",
			PbIntUnsigned.valueOf(65536),
			FileUploadConnectionOptions.getDefaultInstance()
		);
		fixSoundfileUploadRegistration = IdBasedFileUploadRegistration.newInstance(
			this.fixRegistrar,
			"/app/soundfileUpload",
			PbIntUnsigned.valueOf(65536),
			FileUploadConnectionOptions.getDefaultInstance()
		);
		fixSoundfileUploadRegistration.completeAnchor(isTrs.parentAnchorFactory());
	}

	/**
	 * Anchors the stream after construction, for example when the service was built with the
	 * one-argument newInstance. It runs under the monitor, and checkReleased guards against
	 * anchoring a released service.
	 */
	public void completeAnchor( final TraceAnchorFactory isAnchorFactory ) {
		synchronized (isMonitor) {
			checkReleased();
			isAnchorFactory.createAndComplete(isTrs);
		}
	}

	/**
	 * Returns the field as it is, with no extra retain, so the caller uses a reference that this
	 * service still owns and cleans up in onRelease.
	 */
	public IdBasedFileUploadRegistration anynodeConfigUploadRegistration() {
		synchronized (isMonitor) {
			checkReleased();
			return fixAnynodeConfigUploadRegistration;
		}
	}

	public IdBasedFileUploadRegistration configurationBackupUploadRegistration() {
		synchronized (isMonitor) {
			checkReleased();
			return fixConfigurationBackupUploadRegistration;
		}
	}

	public IdBasedFileUploadRegistration certificatesPrivateKeyUploadRegistration() {
		synchronized (isMonitor) {
			checkReleased();
			return fixCertificatesPrivateKeyUploadRegistration;
		}
	}

	public IdBasedFileUploadRegistration ipcAccessDataUploadRegistration() {
		synchronized (isMonitor) {
			checkReleased();
			return fixIpcAccessDataUploadRegistration;
		}
	}

	public IdBasedFileUploadRegistration jsonDataUploadRegistration() {
		synchronized (isMonitor) {
			checkReleased();
			return fixJsonDataUploadRegistration;
		}
	}

	public IdBasedFileUploadRegistration backendDataUploadRegistration() {
		synchronized (isMonitor) {
			checkReleased();
			return fixBackendDataUploadRegistration;
		}
	}

	public IdBasedFileUploadRegistration licenseUploadRegistration() {
		synchronized (isMonitor) {
			checkReleased();
			return fixLicenseUploadRegistration;
		}
	}

	public IdBasedFileUploadRegistration mediaSourcesUploadRegistration() {
		synchronized (isMonitor) {
			checkReleased();
			return fixMediaSourcesUploadRegistration;
		}
	}

	public IdBasedFileUploadRegistration objectsImportUploadRegistration() {
		synchronized (isMonitor) {
			checkReleased();
			return fixObjectsImportUploadRegistration;
		}
	}

	public IdBasedFileUploadRegistration clientFiletransferUploadRegistration() {
		synchronized (isMonitor) {
			checkReleased();
			return fixClientFiletransferUploadRegistration;
		}
	}

	public IdBasedFileUploadRegistration resourceExploreFileUploadRegistration() {
		synchronized (isMonitor) {
			checkReleased();
			return fixResourceExploreFileUploadRegistration;
		}
	}

	/**
	 * Same pattern as the other accessors: monitor, release check, then the shared registration
	 * this service owns.
	 */
	public IdBasedFileUploadRegistration soundfileUploadRegistration() {
		synchronized (isMonitor) {
			checkReleased();
			return fixSoundfileUploadRegistration;
		}
	}

	/**
	 * Release hook from the reference-counting base class. The release entry is appended first,
	 * while isTrs is still live. The twelve registrations are cleaned up before the registrar they
	 * were created with.
	 */
	@Override
	protected void onRelease() {
		isTrs.append(this.getClass(), "onRelease", "Release");
		References.cleanup(fixAnynodeConfigUploadRegistration);
		References.cleanup(fixConfigurationBackupUploadRegistration);
		References.cleanup(fixCertificatesPrivateKeyUploadRegistration);
		References.cleanup(fixIpcAccessDataUploadRegistration);
		References.cleanup(fixJsonDataUploadRegistration);
		References.cleanup(fixBackendDataUploadRegistration);
		References.cleanup(fixLicenseUploadRegistration);
		References.cleanup(fixMediaSourcesUploadRegistration);
		References.cleanup(fixObjectsImportUploadRegistration);
		References.cleanup(fixClientFiletransferUploadRegistration);
		References.cleanup(fixResourceExploreFileUploadRegistration);
		References.cleanup(fixSoundfileUploadRegistration);
		// Comes after all the registrations, since each one was built with this registrar.
		References.cleanup(fixRegistrar);
		// Cleaned up last, because the release entry above and the registrations' anchors depend
		// on this stream.
		References.cleanup(isTrs);
	}

}

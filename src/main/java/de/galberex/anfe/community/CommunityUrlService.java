package de.galberex.anfe.community;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * The community URL service provides the host name and service paths to reach the product community.
 */
public final class CommunityUrlService extends BaseReferenceCountedObject {

    /**
     * Description of this class.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CommunityUrlService.class);

    /**
     * Factory method to create a new community URL service.
     * @param options The initial options specifying the host name and optional custom sub-paths.
     * @param anchorFactory The anchor factory.
     * @return The new community URL service.
     */
    public static CommunityUrlService newInstance(CommunityUrlOptions options, TraceAnchorFactory anchorFactory) {
        return new CommunityUrlService(options, anchorFactory);
    }

    private final TraceStream isTrs = Trace.newStream(CommunityUrlService.class);
    private CommunityUrlOptions extOptions;
    private Signal extOptionsUpdatedSignal = Signal.newInstance();
    private String extLicenseActivationUrl;
    private Signal extLicenseActivationUrlUpdatedSignal = Signal.newInstance();
    private String extProductUpdateUrl;
    private Signal extProductUpdateUrlUpdatedSignal = Signal.newInstance();
    private String extTransmitDataUrl;
    private Signal extTransmitDataUrlUpdatedSignal = Signal.newInstance();

    private CommunityUrlService(CommunityUrlOptions options, TraceAnchorFactory anchorFactory) {
        super(SORT);

        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        PbArguments.checkNotNull(options, "options");

        anchorFactory.createAndComplete(isTrs);

        // Assigned before the URLs are generated, because the generate methods read this field
        // rather than their parameter.
        this.extOptions = options;

        // All three URLs are filled here without asserting any signal, so no listener is told
        // about the initial values.
        extLicenseActivationUrl = generateLicenseActivationUrl(extOptions);
        extProductUpdateUrl = generateProductUpdateUrl(extOptions);
        extTransmitDataUrl = generateTransmitDataUrl(extOptions);
    }

    /**
     * Completes the trace anchor with a further factory; after release, checkReleased rejects the
     * call before the anchor is touched.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor) {
            checkReleased();

            anchorFactory.createAndComplete(isTrs);
        }
    }

    /**
     * Get the options.
     * @return The options.
     */
    public CommunityUrlOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();

            return extOptions;
        }
    }

    /**
     * Set the options.
     * @param options The options.
     */
    public void setOptions(CommunityUrlOptions options) {
        PbArguments.checkNotNull(options, "options");

        synchronized (isMonitor) {
            checkReleased();

            // Equal options return early, so repeated identical updates assert no signal and leave
            // the URLs untouched.
            if (extOptions.equals(options)) {
                return;
            }

            extOptions = options;

            // A signal is asserted once and then replaced. Signalables added before this point
            // belong to the old signal and are not carried over, so a listener must register again
            // to hear later updates.
            extOptionsUpdatedSignal.setAsserted();
            extOptionsUpdatedSignal = Signal.newInstance();

            // Runs after the options signal is asserted and while the monitor is still held. Each
            // URL signal fires only if its own string actually changed.
            updateLicenseActivationUrl();
            updateProductUpdateUrl();
            updateTransmitDataUrl();
        }
    }

    /**
     * Adds a new signalable for the event of an options update.
     * @param signalable The signalable.
     */
    public void addOptionsUpdatedSignalable(Signalable signalable) {
        // Attaches to the current signal only, so the signalable hears at most the next options
        // update.
        synchronized (isMonitor) {
            checkReleased();

            extOptionsUpdatedSignal.addSignalable(signalable);
        }
    }

    /**
     * Removes the given signalable for the event of an options update.
     * @param signalable The signalable.
     */
    public void removeOptionsUpdatedSignalable(Signalable signalable) {
        // Removes from the current signal only. A signalable added before the last update sits on
        // the replaced signal and is not affected here.
        synchronized (isMonitor) {
            checkReleased();

            extOptionsUpdatedSignal.removeSignalable(signalable);
        }
    }

    /**
     * Get the license activation URL.
     * @return The license activation URL.
     */
    public String getLicenseActivationUrl() {
        synchronized (isMonitor) {
            checkReleased();

            return extLicenseActivationUrl;
        }
    }

    /**
     * Adds a new signalable for the event of a license activation URL update.
     * @param signalable The signalable.
     */
    public void addLicenseActivationUrlUpdatedSignalable(Signalable signalable) {
        // Attaches to the current signal only, so the signalable hears at most the next change of
        // this URL.
        synchronized (isMonitor) {
            checkReleased();

            extLicenseActivationUrlUpdatedSignal.addSignalable(signalable);
        }
    }

    /**
     * Removes the given signalable for the event of a license activation URL update.
     * @param signalable The signalable.
     */
    public void removeLicenseActivationUrlUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            extLicenseActivationUrlUpdatedSignal.removeSignalable(signalable);
        }
    }

    /**
     * Get the product update URL.
     * @return The product update URL.
     */
    public String getProductUpdateUrl() {
        synchronized (isMonitor) {
            checkReleased();

            return extProductUpdateUrl;
        }
    }

    /**
     * Adds a new signalable for the event of a product update URL update.
     * @param signalable The signalable.
     */
    public void addProductUpdateUrlUpdatedSignalable(Signalable signalable) {
        // Attaches to the current signal only, so the signalable hears at most the next change of
        // this URL.
        synchronized (isMonitor) {
            checkReleased();

            extProductUpdateUrlUpdatedSignal.addSignalable(signalable);
        }
    }

    /**
     * Removes the given signalable for the event of a product update URL update.
     * @param signalable The signalable.
     */
    public void removeProductUpdateUrlUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            extProductUpdateUrlUpdatedSignal.removeSignalable(signalable);
        }
    }

    /**
     * Get the transmit data URL.
     * @return The transmit data URL.
     */
    public String getTransmitDataUrl() {
        synchronized (isMonitor) {
            checkReleased();

            return extTransmitDataUrl;
        }
    }

    /**
     * Adds a new signalable for the event of a transmit data URL update.
     * @param signalable The signalable.
     */
    public void addTransmitDataUrlUpdatedSignalable(Signalable signalable) {
        // Attaches to the current signal only, so the signalable hears at most the next change of
        // this URL.
        synchronized (isMonitor) {
            checkReleased();

            extTransmitDataUrlUpdatedSignal.addSignalable(signalable);
        }
    }

    /**
     * Removes the given signalable for the event of a transmit data URL update.
     * @param signalable The signalable.
     */
    public void removeTransmitDataUrlUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            extTransmitDataUrlUpdatedSignal.removeSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // Writes the release to the trace stream, then hands the stream to References.cleanup
        // while holding the monitor, so no getter or setter runs in between.
        synchronized (isMonitor) {
            isTrs.append(getClass(), "onRelease", "Release");

            References.cleanup(isTrs);
        }
    }

    /**
     * Joins the base URL and the path as plain strings, with no separator added. For example, a
     * base "h" and a path "/p" give "h/p", so either the path or the base must carry the slash.
     * Each missing part falls back to its default.
     */
    private String generateLicenseActivationUrl(CommunityUrlOptions options) {
        String url = extOptions.getUrl().orDefault(CommunityUrlOptions.getUrlDefault());
        String licenseActivationUrlPath = extOptions.getLicenseActivationUrlPath().orDefault(
                CommunityUrlOptions.getLicenseActivationUrlPathDefault());

        return url + licenseActivationUrlPath;
    }

    /**
     * Plain concatenation of the base URL and the product update path, each falling back to its
     * default when absent.
     */
    private String generateProductUpdateUrl(CommunityUrlOptions options) {
        String url = extOptions.getUrl().orDefault(CommunityUrlOptions.getUrlDefault());
        String productUpdateUrlPath = extOptions.getProductUpdateUrlPath().orDefault(
                CommunityUrlOptions.getProductUpdateUrlPathDefault());

        return url + productUpdateUrlPath;
    }

    /**
     * Plain concatenation of the base URL and the transmit data path, each falling back to its
     * default when absent.
     */
    private String generateTransmitDataUrl(CommunityUrlOptions options) {
        String url = extOptions.getUrl().orDefault(CommunityUrlOptions.getUrlDefault());
        String transmitDataUrlPath = extOptions.getTransmitDataUrlPath().orDefault(
                CommunityUrlOptions.getTransmitDataUrlPathDefault());

        return url + transmitDataUrlPath;
    }

    /**
     * Must be called with the monitor held. The URL is compared by string content, so options that
     * differ only in other fields leave this signal unasserted.
     */
    private void updateLicenseActivationUrl() {
        String newLicenseActivationUrl = generateLicenseActivationUrl(extOptions);
        if (!newLicenseActivationUrl.equals(extLicenseActivationUrl)) {
            extLicenseActivationUrl = newLicenseActivationUrl;

            extLicenseActivationUrlUpdatedSignal.setAsserted();
            extLicenseActivationUrlUpdatedSignal = Signal.newInstance();
        }
    }

    /**
     * Must be called with the monitor held. The signal is asserted only when the generated string
     * differs.
     */
    private void updateProductUpdateUrl() {
        String newProductUpdateUrl = generateProductUpdateUrl(extOptions);
        if (!newProductUpdateUrl.equals(extProductUpdateUrl)) {
            extProductUpdateUrl = newProductUpdateUrl;

            extProductUpdateUrlUpdatedSignal.setAsserted();
            extProductUpdateUrlUpdatedSignal = Signal.newInstance();
        }
    }

    /**
     * Must be called with the monitor held. The signal is asserted only when the generated string
     * differs.
     */
    private void updateTransmitDataUrl() {
        String newTransmitDataUrl = generateTransmitDataUrl(extOptions);
        if (!newTransmitDataUrl.equals(extTransmitDataUrl)) {
            extTransmitDataUrl = newTransmitDataUrl;

            extTransmitDataUrlUpdatedSignal.setAsserted();
            extTransmitDataUrlUpdatedSignal = Signal.newInstance();
        }
    }
}

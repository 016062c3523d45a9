/*
 * Keeps the current main page config under the monitor and notifies listeners when it changes.
 * setConfig and setOptions do the same thing, and so do getConfig and getOptions. A replacement
 * equal to the current config is ignored. Otherwise the config is stored, the current Signal is
 * asserted and swapped for a fresh one, and the stored config is recorded in the trace stream.
 * Release only cleans up the trace stream.
 */
package de.galberex.anfe.main_page;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class MainPageConfigService extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            MainPageConfigService.class);

    public static MainPageConfigService newInstance(MainPageConfig options) {
        return newInstance(options, PbOptional.empty());
    }

    public static MainPageConfigService newInstance(MainPageConfig options, TraceAnchorFactory anchorFactory) {
        return newInstance(options, PbOptional.of(anchorFactory));
    }

    /**
     * All other overloads end here; the anchor can also be supplied later through completeAnchor.
     */
    public static MainPageConfigService newInstance(MainPageConfig options, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new MainPageConfigService(options, anchorFactory);
    }

    private MainPageConfigService(MainPageConfig options, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        // Check the arguments
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // Trace
        if (anchorFactory.isPresent()) {
            anchorFactory.get().createAndComplete(isTrs);
        }

        // Fix data
        extOptions = options;
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor) {
            checkReleased();

            anchorFactory.createAndComplete(isTrs);
        }
    }

    public MainPageConfig getOptions() {
        synchronized (isMonitor) {
            checkReleased();

            return extOptions;
        }
    }

    /**
     * Setting a config equal to the current one returns early, so listeners are not signalled and
     * the trace configuration is not rewritten.
     */
    public void setOptions(MainPageConfig options) {
        PbArguments.checkNotNull(options, "options");

        synchronized (isMonitor) {
            checkReleased();

            if (extOptions.equals(options)) {
                return;
            }

            extOptions = options;

            signalOptionsUpdated();
        }
    }

    /**
     * The signalable is added to the current Signal; because signalOptionsUpdated replaces that
     * Signal after asserting it, one registration covers only the next change.
     */
    public void addOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            extOptionsUpdatedSignal.addSignalable(signalable);
        }
    }

    public void removeOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            extOptionsUpdatedSignal.removeSignalable(signalable);
        }
    }

    public MainPageConfig getConfig() {
        synchronized (isMonitor) {
            checkReleased();

            return extOptions;
        }
    }

    public void setConfig(MainPageConfig config) {
        PbArguments.checkNotNull(config, "config");

        synchronized (isMonitor) {
            checkReleased();

            if (extOptions.equals(config)) {
                return;
            }

            extOptions = config;

            signalOptionsUpdated();
        }
    }

    @Override
    protected void onRelease() {
        synchronized (isMonitor) {
            isTrs.append(getClass(), "onRelease", "Release");

            References.cleanup(isTrs);
        }
    }

    private final TraceStream isTrs = Trace.newStream(MainPageConfigService.class);

    /**
     * Never null: the constructor and both setters reject null, so the equals calls in the setters
     * always have a receiver.
     */
    private MainPageConfig extOptions;

    private Signal extOptionsUpdatedSignal = Signal.newInstance();

    /**
     * The old Signal is asserted before being replaced, so signalables registered up to now are
     * notified, and later registrations attach to the new Signal.
     */
    private void signalOptionsUpdated() {
        extOptionsUpdatedSignal.setAsserted();
        extOptionsUpdatedSignal = Signal.newInstance();

        // Runs only on an actual change, after extOptions is updated, so the trace reflects the
        // new config.
        isTrs.setConfiguration(extOptions.store(false));
    }
}

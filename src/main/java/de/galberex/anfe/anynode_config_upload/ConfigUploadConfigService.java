/*
 * Keeps the current upload configuration in a reference-counted object and tells listeners when it
 * changes. Every public method locks isMonitor and calls checkReleased first. setOptions and
 * setConfig do the same work: an equal value is ignored, and any other value replaces the held one
 * and fires the change signal. Each signal fires once and is then replaced, so a signalable added
 * through addOptionsUpdatedSignalable hears about the next change only. Each change also sets the
 * trace stream's configuration to the new config's non-default values.
 */
package de.galberex.anfe.anynode_config_upload;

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

public final class ConfigUploadConfigService extends BaseReferenceCountedObject
{
    //
    //  Class
    //

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ConfigUploadConfigService.class);

    //
    //  Factory
    //

    public static ConfigUploadConfigService newInstance(final ConfigUploadConfig options,
                                                        final TraceAnchorFactory anchorFactory)
    {
        return new ConfigUploadConfigService(options, anchorFactory);
    }

    //
    //  State
    //

    private final TraceStream isTrs;

    //
    //  Ext
    //

    private ConfigUploadConfig extOptions;

    //
    //  Signal
    //

    private Signal extOptionsUpdatedSignal;

    //
    //  Object
    //

    private ConfigUploadConfigService(final ConfigUploadConfig options,
                                      final TraceAnchorFactory anchorFactory)
    {
        super(SORT);
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        isTrs = Trace.newStream(ConfigUploadConfigService.class);
        // This links the trace stream to the caller's trace context right away. completeAnchor
        // links it again to other contexts later.
        anchorFactory.createAndComplete(isTrs);

        extOptions = options;
        // This is the first signal. signalOptionsUpdated replaces it on every change.
        extOptionsUpdatedSignal = Signal.newInstance();
    }

    //
    //  Trace
    //

    public void completeAnchor(final TraceAnchorFactory anchorFactory)
    {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor)
        {
            checkReleased();

            anchorFactory.createAndComplete(isTrs);
        }
    }

    //
    //  Ext
    //

    public ConfigUploadConfig getOptions()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return extOptions;
        }
    }

    /**
     * Same behaviour as setConfig. Both names update the one extOptions field.
     */
    public void setOptions(final ConfigUploadConfig options)
    {
        PbArguments.checkNotNull(options, "options");
        synchronized (isMonitor)
        {
            checkReleased();

            // Giving an equal config triggers neither a signal nor a trace update.
            if (extOptions.equals(options))
            {
                return;
            }

            extOptions = options;
            signalOptionsUpdated();
        }
    }

    public void addOptionsUpdatedSignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            // The registration goes on the current signal object. Once that signal is asserted and
            // replaced, the signalable must be added again to hear later changes.
            extOptionsUpdatedSignal.addSignalable(signalable);
        }
    }

    public void removeOptionsUpdatedSignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            extOptionsUpdatedSignal.removeSignalable(signalable);
        }
    }

    /**
     * This returns the same field as getOptions.
     */
    public ConfigUploadConfig getConfig()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return extOptions;
        }
    }

    public void setConfig(final ConfigUploadConfig config)
    {
        PbArguments.checkNotNull(config, "config");
        synchronized (isMonitor)
        {
            checkReleased();

            if (extOptions.equals(config))
            {
                return;
            }

            extOptions = config;

            signalOptionsUpdated();
        }
    }

    //
    //  Reference
    //

    @Override
    protected void onRelease()
    {
        synchronized (isMonitor)
        {
            isTrs.append(getClass(), "onRelease", "Release");

            // Release cleans up the trace stream last, after the release note is written to it.
            References.cleanup(isTrs);
        }
    }

    private void signalOptionsUpdated()
    {
        // The old signal is asserted first so that everyone registered so far is woken. Then a
        // fresh one takes its place for later registrations. The setters call this only while they
        // hold isMonitor.
        extOptionsUpdatedSignal.setAsserted();
        extOptionsUpdatedSignal = Signal.newInstance();

        // The trace stream shows only values set apart from defaults, for example an empty
        // configuration for the default instance.
        isTrs.setConfiguration(extOptions.store(false));
    }
}

/*
 * Holds the current SoundfileUploadConfig as a reference-counted service and notifies registered
 * signalables when it is replaced by an unequal config. Every public accessor and mutator locks
 * isMonitor and calls checkReleased before touching state. A change pulses the current Signal and
 * installs a fresh one, then publishes the new config to the trace stream. The Options and Config
 * method pairs read and write the same field.
 */
package de.galberex.anfe.soundfile;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class SoundfileUploadConfigService extends BaseReferenceCountedObject
{
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE, SoundfileUploadConfigService.class);

  public static SoundfileUploadConfigService newInstance(final SoundfileUploadConfig options)
  {
    return newInstance(options, PbOptional.<TraceAnchorFactory> empty());
  }

  public static SoundfileUploadConfigService newInstance(final SoundfileUploadConfig options,
      final TraceAnchorFactory anchorFactory)
  {
    return newInstance(options, PbOptional.of(anchorFactory));
  }

  public static SoundfileUploadConfigService newInstance(final SoundfileUploadConfig options,
      final PbOptional<TraceAnchorFactory> anchorFactory)
  {
    return new SoundfileUploadConfigService(options, anchorFactory);
  }

  /*
   * Instance
   */

  private SoundfileUploadConfigService(final SoundfileUploadConfig options,
      final PbOptional<TraceAnchorFactory> anchorFactory)
  {
    // The sort passed here identifies this service's kind to the reference-counting base class.
    super(SORT);

    checkNotNull(options, "options");
    checkNotNull(anchorFactory, "anchorFactory");

    // Trace
    if (anchorFactory.isPresent())
      anchorFactory.get().createAndComplete(isTrs);

    // Unlike setOptions and setConfig, the constructor does not publish the initial config to the
    // trace stream or fire the signal.
    this.extOptions = options;
  }

  /*
   * External interface
   */

  public void completeAnchor(final TraceAnchorFactory anchorFactory)
  {
    checkNotNull(anchorFactory, "anchorFactory");

    synchronized (isMonitor)
    {
      checkReleased();

      anchorFactory.createAndComplete(isTrs);
    }
  }

  public SoundfileUploadConfig getOptions()
  {
    synchronized (isMonitor)
    {
      checkReleased();

      return extOptions;
    }
  }

  public void setOptions(final SoundfileUploadConfig options)
  {
    checkNotNull(options, "options");

    synchronized (isMonitor)
    {
      checkReleased();

      // Did the options really change?
      if (extOptions.equals(options))
        return;

      this.extOptions = options;

      signalOptionsUpdated();
    }
  }

  public void addOptionsUpdatedSignalable(final Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();

      // The signalable is attached only to the Signal current at this moment; after the next
      // change it sits on a discarded Signal and must be added again to hear later changes.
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

  public SoundfileUploadConfig getConfig()
  {
    synchronized (isMonitor)
    {
      checkReleased();

      return extOptions;
    }
  }

  public void setConfig(final SoundfileUploadConfig config)
  {
    checkNotNull(config, "config");

    synchronized (isMonitor)
    {
      checkReleased();

      // Did the config really change?
      if (extOptions.equals(config))
        return;

      this.extOptions = config;

      signalOptionsUpdated();
    }
  }

  @Override
  protected void onRelease()
  {
    synchronized (isMonitor)
    {
      // The release is logged to the service's own trace stream before the reference cleanup runs.
      isTrs.append(((Object) this).getClass(), "onRelease", "Release");

      /*
       * Cleanup
       */

      References.cleanup(isTrs);
    }
  }

  /*
   * Internals
   */

  private void signalOptionsUpdated()
  {
    // Note: Called from synchronized state.

    // Pulse
    extOptionsUpdatedSignal.setAsserted();
    // Asserting the old Signal and then replacing it gives a one-shot pulse: each registered
    // signalable sees this change, and the new Signal starts with no signalables and unasserted.
    extOptionsUpdatedSignal = Signal.newInstance();

    // Publish the current configuration to the trace stream.
    isTrs.setConfiguration(extOptions.store(false));
  }

  private final TraceStream isTrs = Trace.newStream(SoundfileUploadConfigService.class);

  private SoundfileUploadConfig extOptions;

  /**
   * Replaced on every config change, so it is never final.
   */
  private Signal extOptionsUpdatedSignal = Signal.newInstance();
}

/*
 * Signals that an IPC control protocol notification expected to carry a full state arrived with no
 * data. It adds no fields, so storing and restoring involve only the base message, cause and stack
 * trace. Friend.startup registers its restore factory with PbException and shutdown deregisters
 * it, the same pattern the feature exception uses.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

public class IpcControlProtocolFullStateExpectedButNoDataException extends PbException
{
  public static IpcControlProtocolFullStateExpectedButNoDataException newInstance()
  {
    return new IpcControlProtocolFullStateExpectedButNoDataException();
  }

  /**
   * Restores the stored message instead of the fixed text of the no-argument constructor.
   */
  public static IpcControlProtocolFullStateExpectedButNoDataException restore(
    PbStore store,
    PbRestoreOptions options) throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    return new IpcControlProtocolFullStateExpectedButNoDataException(
      restoreMessageImpl(store, options),
      restoreCauseImpl(store, options),
      restoreStackTraceImpl(store, options));
  }


  public static final PbRestoreThrowableFactory<IpcControlProtocolFullStateExpectedButNoDataException>
    RESTORE_FACTORY =
      (store, options) -> IpcControlProtocolFullStateExpectedButNoDataException.restore(store, options);


  /**
   * The message is fixed because the exception carries no details.
   */
  protected IpcControlProtocolFullStateExpectedButNoDataException()
  {
    super("IPC control protocol: Full state expected, but the notification did not contain any data.");
  }

  protected IpcControlProtocolFullStateExpectedButNoDataException(
    String message,
    PbOptional<PbException> cause,
    StackTraceElement[] stackTrace)
  {
    super(message, cause, stackTrace);
  }


  /**
   * Registration is keyed by this class, and shutdown removes the same key.
   */
  public interface Friend
  {
    public static void startup()
    {
      PbException.registerRestoreFactory(
        IpcControlProtocolFullStateExpectedButNoDataException.class,
        IpcControlProtocolFullStateExpectedButNoDataException.RESTORE_FACTORY);
    }

    public static void shutdown()
    {
      PbException.deregisterRestoreFactory(IpcControlProtocolFullStateExpectedButNoDataException.class);
    }
  }
}

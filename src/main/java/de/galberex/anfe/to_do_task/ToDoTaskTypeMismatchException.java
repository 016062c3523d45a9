/*
 * Exception for a to-do task options type that is unknown or not the one expected. Besides the
 * usual message and cause constructors, it can be rebuilt from a PbStore through restore.
 * Friend.startup registers restore, through RESTORE_FACTORY, as the factory PbException uses for
 * this class, and Friend.shutdown removes that registration.
 */
package de.galberex.anfe.to_do_task;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/**
 * Thrown when stored to-do task options name a type that no to-do task options class has, or a type
 * other than the one expected. It supports storing and restoring through its registered factory.
 */
public class
ToDoTaskTypeMismatchException
extends ToDoTaskException
{
  /*----- constants -----*/

  public static final PbRestoreThrowableFactory<ToDoTaskTypeMismatchException> RESTORE_FACTORY = (store, options) -> restore(store, options);

  /*----- static methods -----*/

  public static ToDoTaskTypeMismatchException
  newInstance(
    String message,
    Throwable cause)
  {
    return new ToDoTaskTypeMismatchException(message, cause);
  }

  public static ToDoTaskTypeMismatchException
  newInstance(
    String message)
  {
    return new ToDoTaskTypeMismatchException(message);
  }

  public static ToDoTaskTypeMismatchException
  newInstance(
    Throwable cause)
  {
    return new ToDoTaskTypeMismatchException(cause);
  }

  public static ToDoTaskTypeMismatchException
  restore(
    PbStore store,
    PbRestoreOptions options)
    throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    // Rebuilds the message, the optional cause and the stack trace with the base class helpers, so
    // a restored exception keeps the stored trace rather than one from this call.
    return new ToDoTaskTypeMismatchException(
      restoreMessageImpl(store, options),
      restoreCauseImpl(store, options),
      restoreStackTraceImpl(store, options));
  }

  /*----- methods -----*/

  protected
  ToDoTaskTypeMismatchException(
    String message,
    Throwable cause)
  {
    super(message, cause);
  }

  protected
  ToDoTaskTypeMismatchException(
    String message)
  {
    super(message);
  }

  protected
  ToDoTaskTypeMismatchException(
    Throwable cause)
  {
    super(cause);
  }

  protected
  ToDoTaskTypeMismatchException(
    String message,
    PbOptional<PbException> cause,
    StackTraceElement[] stackTrace)
  {
    // Used only by restore. The cause here is an optional PbException instead of a plain
    // Throwable.
    super(message, cause, stackTrace);
  }

  public interface
  Friend
  {
    static void startup()
    {
      // Binds this class to RESTORE_FACTORY in PbException. shutdown removes the binding by the
      // same class key.
      PbException.registerRestoreFactory(ToDoTaskTypeMismatchException.class, ToDoTaskTypeMismatchException.RESTORE_FACTORY);
    }

    static void shutdown()
    {
      PbException.deregisterRestoreFactory(ToDoTaskTypeMismatchException.class);
    }
  }
}

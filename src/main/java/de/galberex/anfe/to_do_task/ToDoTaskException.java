/*
 * Base exception for to-do task errors, built on PbException so it can be stored and rebuilt. The
 * public factories mirror the usual Throwable constructor shapes. restore rebuilds message, cause
 * and stack trace from a PbStore through inherited helpers. The Friend interface registers
 * RESTORE_FACTORY with PbException between startup and shutdown. BackendNameNotFoundException
 * reuses the protected constructors and adds its own field.
 */
package de.galberex.anfe.to_do_task;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public class
ToDoTaskException
extends PbException
{
  /*----- constants -----*/

  public static final PbRestoreThrowableFactory<ToDoTaskException> RESTORE_FACTORY = (store, options) -> restore(store, options);

  /*----- static methods -----*/

  public static ToDoTaskException
  newInstance(
    String message,
    Throwable cause)
  {
    return new ToDoTaskException(message, cause);
  }

  public static ToDoTaskException
  newInstance(
    String message)
  {
    return new ToDoTaskException(message);
  }

  public static ToDoTaskException
  newInstance(
    Throwable cause)
  {
    return new ToDoTaskException(cause);
  }

  public static ToDoTaskException
  restore(
    PbStore store,
    PbRestoreOptions options)
    throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    // Arguments are evaluated left to right, so a failure restoring the message throws before the
    // cause and stack trace are read.
    return new ToDoTaskException(
      restoreMessageImpl(store, options),
      restoreCauseImpl(store, options),
      restoreStackTraceImpl(store, options));
  }

  /*----- methods -----*/

  protected
  ToDoTaskException(
    String message,
    Throwable cause)
  {
    super(message, cause);
  }

  protected
  ToDoTaskException(
    String message)
  {
    super(message);
  }

  protected
  ToDoTaskException(
    Throwable cause)
  {
    super(cause);
  }

  /**
   * Used only when restoring: the cause arrives as an optional PbException, and the stack trace is
   * supplied instead of being captured at construction.
   */
  protected
  ToDoTaskException(
    String message,
    PbOptional<PbException> cause,
    StackTraceElement[] stackTrace)
  {
    super(message, cause, stackTrace);
  }

  public interface
  Friend
  {
    static void startup()
    {
      PbException.registerRestoreFactory(ToDoTaskException.class, ToDoTaskException.RESTORE_FACTORY);
    }

    static void shutdown()
    {
      PbException.deregisterRestoreFactory(ToDoTaskException.class);
    }
  }
}

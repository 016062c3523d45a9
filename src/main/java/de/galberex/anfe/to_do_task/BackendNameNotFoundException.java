/*
 * An exception that records the backend name a to-do task could not find, and that can be written
 * to a PbStore and rebuilt from one. storeImpl adds the name under the "backendName" address after
 * whatever the superclass stores. restore rebuilds the message, cause and stack trace through the
 * inherited helpers, then reads the name back. The Friend interface registers RESTORE_FACTORY with
 * PbException in startup and removes it in shutdown, so restoring by class works only between
 * those calls. hashCodeImpl and equalsImpl extend the superclass versions with the backend name.
 */
package de.galberex.anfe.to_do_task;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.pb.PbStoreField;

public final class
BackendNameNotFoundException
extends ToDoTaskException
{
  /*----- constants -----*/

  public static final PbRestoreThrowableFactory<BackendNameNotFoundException> RESTORE_FACTORY = (store, options) -> restore(store, options);

  /*----- static methods -----*/

  @Deprecated
  public static BackendNameNotFoundException
  newInstance(
    AnynodefeBackendName backendName)
  {
    // The deprecated form takes no message from the caller and passes an empty string instead.
    return new BackendNameNotFoundException("", backendName);
  }

  public static BackendNameNotFoundException
  newInstance(
    String message,
    Throwable cause,
    AnynodefeBackendName backendName)
  {
    return new BackendNameNotFoundException(message, cause, backendName);
  }

  public static BackendNameNotFoundException
  newInstance(
    String message,
    AnynodefeBackendName backendName)
  {
    return new BackendNameNotFoundException(message, backendName);
  }

  public static BackendNameNotFoundException
  newInstance(
    Throwable cause,
    AnynodefeBackendName backendName)
  {
    return new BackendNameNotFoundException(cause, backendName);
  }

  public static BackendNameNotFoundException
  restore(
    PbStore store,
    PbRestoreOptions options)
    throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    // Java evaluates these arguments left to right, so the message, cause and stack trace are
    // restored before the name; a failure in any of them throws before the object is built.
    return new BackendNameNotFoundException(
      restoreMessageImpl(store, options),
      restoreCauseImpl(store, options),
      restoreStackTraceImpl(store, options),
      restoreBackendNameImpl(store, options));
  }

  private static AnynodefeBackendName
  restoreBackendNameImpl(
    PbStore store,
    PbRestoreOptions options)
    throws PbRestorationException
  {
    // Any empty result from fromString is reported as a missing backendName address, so the caller
    // gets the same exception whatever made the value unusable.
    PbOptional<AnynodefeBackendName> backendName = AnynodefeBackendName.fromString(store.getValue(Values.BACKEND_NAME.getAddress()));
    if (!backendName.isPresent())
    {
      throw PbRestorationException.newMissingAddressInstance(Values.BACKEND_NAME.getAddress());
    }

    return backendName.get();
  }

  /*----- member variables -----*/

  private final AnynodefeBackendName backendName;

  /*----- methods -----*/

  protected
  BackendNameNotFoundException(
    String message,
    Throwable cause,
    AnynodefeBackendName backendName)
  {
    super(message, cause);

    // The check runs after super because Java requires that; every public factory path reaches one
    // of these checks, and hashCodeImpl and equalsImpl rely on backendName being non-null.
    PbArguments.checkNotNull(backendName, "backendName");

    this.backendName = backendName;
  }

  protected
  BackendNameNotFoundException(
    String message,
    AnynodefeBackendName backendName)
  {
    super(message);

    PbArguments.checkNotNull(backendName, "backendName");

    this.backendName = backendName;
  }

  protected
  BackendNameNotFoundException(
    Throwable cause,
    AnynodefeBackendName backendName)
  {
    super(cause);

    PbArguments.checkNotNull(backendName, "backendName");

    this.backendName = backendName;
  }

  protected
  BackendNameNotFoundException(
    String message,
    PbOptional<PbException> cause,
    StackTraceElement[] stackTrace,
    AnynodefeBackendName backendName)
  {
    super(message, cause, stackTrace);

    // No null check here: the only caller, restore, passes the value of a present optional from
    // restoreBackendNameImpl, which throws rather than returning nothing.
    this.backendName = backendName;
  }

  public AnynodefeBackendName
  getBackendName()
  {

    return backendName;
  }

  @Override
  protected void
  storeImpl(
    PbStore.Builder storeBuilder,
    PbStoreOptions options)
  {
    super.storeImpl(storeBuilder, options);

    // Written under the same address that restoreBackendNameImpl reads back; super runs first so
    // the inherited fields are stored too.
    storeBuilder.setValue(Values.BACKEND_NAME.getAddress(), backendName);
  }

  @Override
  protected int
  hashCodeImpl(
    int prime,
    int result)
  {
    result = super.hashCodeImpl(prime, result);
    // Folds the name's hash into the superclass result, e.g. prime 31, inherited result 7 and a
    // name hash of 5 give 31 * 7 + 5 = 222.
    result = prime * result + backendName.hashCode();

    return result;
  }

  protected boolean
  equalsImpl(
    BackendNameNotFoundException other)
  {
    // Takes this exact type rather than Object; the superclass state is compared first, then the
    // names.
    if (!super.equalsImpl(other))
    {
      return false;
    }

    if (!backendName.equals(other.backendName))
    {
      return false;
    }

    return true;
  }

  /*----- inner classes -----*/

  private enum
  Values
  implements PbStoreField
  {
    /*----- values -----*/

    BACKEND_NAME("backendName"),
    ;

    /*----- member variables -----*/

    private final PbStoreAddress address;

    /*----- methods -----*/

    Values(
      String address)
    {
      PbArguments.checkNotNull(address, "address");

      // Converted once when the enum is initialised, so storing and restoring share the same
      // PbStoreAddress instance.
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress
    getAddress()
    {
      return address;
    }
  }

  public interface
  Friend
  {
    static void startup()
    {
      // Must run before a stored instance of this class can be rebuilt through PbException's
      // factory registry.
      PbException.registerRestoreFactory(BackendNameNotFoundException.class, BackendNameNotFoundException.RESTORE_FACTORY);
    }

    static void shutdown()
    {
      PbException.deregisterRestoreFactory(BackendNameNotFoundException.class);
    }
  }
}

/*
 * Holds a snapshot of a Throwable that can be stored: its class name, optional message, optional
 * cause snapshot and stack trace, and moves it to and from a PbStore. A context is built either
 * from a live Throwable, walking its cause chain recursively, or from explicit parts. store writes
 * the fields under fixed addresses, and restore reads them back, recursing into the cause store
 * the same way. Restore requires the name and stack trace and treats message and cause as
 * optional, matching what store always or only sometimes writes. Equality covers all four fields,
 * backed by a lazily cached hash.
 */
package de.galberex.anfe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.StackTraceUtils;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import java.util.Arrays;

public final class
GwtClientExceptionContext
{
  public static
  GwtClientExceptionContext
  newInstance
  (
    Throwable throwable
  )
  {
    return new GwtClientExceptionContext(throwable);
  }

  public static
  GwtClientExceptionContext
  newInstance
  (
    String originalName,
    PbOptional<String> message,
    PbOptional<GwtClientExceptionContext> cause,
    StackTraceElement[] stackTrace
  )
  {
    return new GwtClientExceptionContext(originalName, message, cause, stackTrace);
  } // newInstance

  public static
  GwtClientExceptionContext
  restore
  (
    PbStore store
  ) throws PbRestorationException
  {
    PbArguments.checkNotNull(store, "store");

    // store always writes the name, so when it is absent restoring fails with a missing-address
    // error rather than making one up.
    final PbOptional<String> originalName = store.getValue(Values.ORIGINAL_NAME.getAddress());
    if (!originalName.isPresent())
    {
      throw PbRestorationException.newMissingAddressInstance(Values.ORIGINAL_NAME.getAddress());
    } // if

    final PbOptional<String> message = store.getValue(Values.MESSAGE.getAddress());

    final PbOptional<PbStore> causeStore = store.getStore(Stores.CAUSE.getAddress());
    final PbOptional<PbStore> stackTraceStore = store.getStore(Stores.STACK_TRACE.getAddress());

    // Checked before the cause is restored, so a store lacking its own stack trace fails without
    // descending into the cause chain.
    if (!stackTraceStore.isPresent())
    {
      throw PbRestorationException.newMissingAddressInstance(Stores.STACK_TRACE.getAddress());
    } // if

    final PbOptional<GwtClientExceptionContext> cause;
    if (causeStore.isPresent())
    {
      // A cause store is restored with this same method, so a failure at any depth of the chain
      // propagates out of the outermost call.
      cause = PbOptional.of(restore(causeStore.get()));
    } // if
    else
    {
      cause = PbOptional.empty();
    } // else

    final StackTraceElement[] stackTrace = StackTraceUtils.restoreStackTrace(stackTraceStore.get());

    return newInstance(originalName.get(), message, cause, stackTrace);
  } // restore

  private final String originalName;
  private final PbOptional<String> message;
  private final PbOptional<GwtClientExceptionContext> cause;
  private final StackTraceElement[] stackTrace;

  /**
   * Cached hashCode, where 0 means not computed yet; a context whose real hash is 0 recomputes it
   * on every call.
   */
  private int hash;

  private
  GwtClientExceptionContext
  (
    Throwable throwable
  )
  {
    PbArguments.checkNotNull(throwable, "throwable");

    // Only the class name of the runtime type is kept, as a string, so restore never has to load
    // that class.
    this.originalName = throwable.getClass().getName();
    this.message = PbOptional.ofNullable(throwable.getMessage());
    // Each cause becomes its own context through this constructor, so the whole chain is captured.
    // For example, an exception wrapping an IOException that has no cause yields a context whose
    // cause holds the IOException name and trace, with an empty cause of its own.
    final Throwable cause = throwable.getCause();
    if (cause != null)
    {
      this.cause = PbOptional.of(new GwtClientExceptionContext(cause));
    } // if
    else
    {
      this.cause = PbOptional.empty();
    } // else

    this.stackTrace = throwable.getStackTrace();
  } // constructor (1)

  private
  GwtClientExceptionContext
  (
    String originalName,
    PbOptional<String> message,
    PbOptional<GwtClientExceptionContext> cause,
    StackTraceElement[] stackTrace
  )
  {
    // Message and cause are taken as given; only the name and stack trace are checked, matching
    // the two fields that restore requires.
    PbArguments.checkNotNull(originalName, "originalName");
    PbArguments.checkNotNull(stackTrace, "stackTrace");

    this.originalName = originalName;
    this.message = message;
    this.cause = cause;
    this.stackTrace = stackTrace;
  } // constructor (4)

  public
  String
  getOriginalName()
  {
    return originalName;
  } // getOriginalName

  public
  PbOptional<String>
  getMessage()
  {
    return message;
  } // getMessage

  public
  PbOptional<GwtClientExceptionContext>
  getCause()
  {
    return cause;
  } // getCause

  public
  StackTraceElement[]
  copyStackTrace()
  {
    // Callers get a fresh array each time, so changing it cannot alter this context's trace, hash
    // or equality.
    final StackTraceElement[] copiedStackTrace = new StackTraceElement[stackTrace.length];
    System.arraycopy(stackTrace, 0, copiedStackTrace, 0, stackTrace.length);
    return copiedStackTrace;
  } // copyStackTrace

  public
  PbStore
  store()
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder
      .setValue(Values.ORIGINAL_NAME.getAddress(), originalName)
      ;

    // The message and cause addresses are written only when present; restore reads their absence
    // back as empty.
    if (message.isPresent())
    {
      storeBuilder
        .setValue(Values.MESSAGE.getAddress(), message.get())
        ;
    } // if

    if (cause.isPresent())
    {
      // The cause is written as a nested store built by calling store on the cause context, so the
      // output nests as deep as the cause chain.
      storeBuilder
        .setStore(Stores.CAUSE.getAddress(), cause.get().store())
        ;
    } // if

    storeBuilder
      .setStore(Stores.STACK_TRACE.getAddress(), StackTraceUtils.storeStackTrace(stackTrace))
      ;

    return storeBuilder.build();
  } // store

  @Override
  public
  int
  hashCode()
  {
    // Combines all four fields with the usual multiplier of 31; the array is hashed by content, so
    // equal traces held in different arrays give the same hash.
    int result = hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      result = prime * result + originalName.hashCode();
      result = prime * result + message.hashCode();
      result = prime * result + cause.hashCode();
      result = prime * result + Arrays.hashCode(stackTrace);
      hash = result;
    } // if
    return result;
  } // hashCode

  @Override
  public
  boolean
  equals
  (
    Object obj
  )
  {
    if (this == obj)
    {
      return true;
    } // if
    if (!(obj instanceof GwtClientExceptionContext))
    {
      return false;
    } // if

    final GwtClientExceptionContext other = (GwtClientExceptionContext) obj;

    // Rejects early only when both hashes are already cached and differ; otherwise the field
    // comparisons below decide.
    if (hash
      != 0 && other.hash != 0
      && hash != other.hash)
    {
      return false;
    } // if

    if (!originalName.equals(other.originalName))
    {
      return false;
    } // if

    if (!message.equals(other.message))
    {
      return false;
    } // if

    if (!cause.equals(other.cause))
    {
      return false;
    } // if

    // Compares element by element, so two separately built traces with the same frames are equal.
    if (!Arrays.equals(stackTrace, other.stackTrace))
    {
      return false;
    } // if

    return true;
  } // equals

  @Override
  public
  String
  toString()
  {
    return "GwtClientExceptionContext [originalName=" + originalName + ", message=" + message + ", cause=" + cause
      + ", stackTrace=" + Arrays.toString(stackTrace) + "]";
  } // toString

  /**
   * Addresses for the plain string fields, which go through setValue and getValue rather than the
   * nested-store calls.
   */
  private
  enum
  Values implements PbStoreField
  {
    ORIGINAL_NAME ("originalName"),
    MESSAGE ("message")
    ; // Values

    private final PbStoreAddress address;

    private
    Values
    (
      String address
    )
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    } // constructor

    @Override
    public
    PbStoreAddress
    getAddress()
    {
      return address;
    } // getAddress
  } // Values

  /**
   * Addresses for the nested stores, read and written with getStore and setStore.
   */
  private
  enum
  Stores implements PbStoreField
  {
    CAUSE ("cause"),
    STACK_TRACE ("stackTrace")
    ; // Stores

    private final PbStoreAddress address;

    private
    Stores
    (
      String address
    )
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    } // constructor

    @Override
    public
    PbStoreAddress
    getAddress()
    {
      return address;
    } // getAddress
  } // Stores
} // GwtClientExceptionContext

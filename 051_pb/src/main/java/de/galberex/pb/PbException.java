package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class representing all considered exceptions.
 * 
 * <p>
 * This class is immutable.
 * </p>
 */
public class PbException extends Exception implements PbToStoreConvertible {
  /**
   * Factory restoring instances of this type from a {@link PbStore}.
   */
  public static final PbRestoreThrowableFactory<PbException> RESTORE_FACTORY = (store, options) -> {
    // Used for the base class only; subclasses register their own factories so restore() can
    // rebuild the right type.
    return restoreOneself(store, options);
  };

  /**
   * Creates a new instance with an empty message.
   */
  @Deprecated
  public static PbException newInstance() {
    return new PbException("");
  }

  /**
   * Creates a new instance.
   * 
   * @param message The message.
   * @param cause The cause.
   */
  public static PbException newInstance(String message, Throwable cause) {
    return new PbException(message, cause);
  }

  /**
   * Creates a new instance.
   * 
   * @param message The message.
   */
  public static PbException newInstance(String message) {
    return new PbException(message);
  }

  /**
   * Creates a new instance.
   * 
   * @param cause The cause.
   */
  public static PbException newInstance(Throwable cause) {
    return new PbException(cause);
  }

  /**
   * Restores the {@link PbException} instance from the passed {@link PbStore}.
   * 
   * @param store The {@link PbStore} instance storing the PbException's references and values.
   * @param options The {@link PbRestoreOptions}s.
   * @return The recovered {@link PbException} instance.
   * @throws PbRestorationException In case of invalid {@code store}s occur during restoration.
   * @see PbException#store(PbStoreOptions)
   */
  public static PbException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    // The stored class name chooses the factory, so the name must stay the same between store and
    // restore.
    String clazz = restoreClassImpl(store, options);
    PbRestoreThrowableFactory<? extends PbException> restoreFactory = restoreFactories.get(clazz);
    // An unregistered class is reported as a missing class address, the same error as when the
    // class entry itself is absent.
    if (restoreFactory == null) {
      throw PbRestorationException.newMissingAddressInstance(Values.CLASS.getAddress());
    }
    return restoreFactory.restore(store, options);
  }

  /**
   * Registers a new {@link PbException} instantiator.
   * 
   * @param clazz The class.
   * @param restoreFactory The reference of the {@link PbRestoreThrowableFactory}.
   */
  public static <T extends PbException> void registerRestoreFactory(Class<T> clazz, PbRestoreThrowableFactory<T> restoreFactory) {
    PbArguments.checkNotNull(clazz, "clazz");
    PbArguments.checkNotNull(restoreFactory, "restoreFactory");
    // Keyed by the binary class name, which matches what storeImpl writes and what store() looks
    // up.
    restoreFactories.put(clazz.getName(), restoreFactory);
  }

  /**
   * Deregisters a {@link PbException} instantiator.
   * 
   * @param clazz The class.
   */
  public static <T extends PbException> void deregisterRestoreFactory(Class<T> clazz) {
    PbArguments.checkNotNull(clazz, "clazz");
    restoreFactories.remove(clazz.getName());
  }

  // ==================================================================================================================

  private static ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends PbException>> restoreFactories = new ConcurrentHashMap<>();

  protected static String restoreMessageImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
    // The message is omitted when storing if it is empty, so an absent entry is restored as the
    // empty string.
    return store.<String>getValue(Values.MESSAGE.getAddress()).orElse("");
  }

  protected static PbOptional<PbException> restoreCauseImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
    PbOptional<PbStore> causeStore = store.getStore(Stores.CAUSE.getAddress());
    if (!causeStore.isPresent()) {
      return PbOptional.empty();
    }
    // Causes are restored recursively through the registry, so each stored cause needs its class
    // to be registered as well.
    return PbOptional.of(PbException.restore(causeStore.get(), options));
  }

  protected static StackTraceElement[] restoreStackTraceImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
    PbOptional<PbStore> stackTraceStore = store.getStore(Stores.STACK_TRACE.getAddress());
    if (stackTraceStore.isPresent()) {
      return PbStackTraceUtils.restoreStackTrace(stackTraceStore.get());
    }
    // An absent stack trace, left out by the options or because it was empty, is restored as an
    // empty array and not as null.
    return new StackTraceElement[0];
  }

  private static String restoreClassImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
    PbOptional<String> clazz = store.getValue(Values.CLASS.getAddress());
    if (!clazz.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.CLASS.getAddress());
    }
    return clazz.get();
  }

  private static PbException restoreOneself(PbStore store, PbRestoreOptions options) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");
    // Uses the restoration constructor so the restored cause and stack trace are applied without
    // calling the overridden setters, which always throw.
    return new PbException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
  }

  private static PbException emulateIfNeeded(Throwable cause) {
    PbArguments.checkNotNull(cause, "cause");
    if (cause instanceof PbException) {
      return (PbException)cause;
    }
    // Every cause is kept as a PbException; storeImpl depends on this when it casts getCause() to
    // PbException.
    return PbEmulatedException.newInstance(cause);
  }

  private static String messageFromCause(Throwable cause) {
    PbArguments.checkNotNull(cause, "cause");
    String message = cause.getMessage();
    if (message != null) {
      return message;
    }
    // Falls back to the class name so the message is never null; the constructors reject a null
    // message.
    return cause.getClass().getName() + " was thrown.";
  }

  // ==================================================================================================================

  protected int hash;

  /**
   * Creates a new instance.
   * 
   * @param message The message.
   * @param cause The cause.
   */
  protected PbException(String message, Throwable cause) {
    // The cause is wrapped before reaching Throwable, so getCause() only ever returns a
    // PbException.
    super(PbArguments.checkNotNull(message, "message"), emulateIfNeeded(cause));
  }

  /**
   * Creates a new instance.
   * 
   * @param message The message.
   */
  protected PbException(String message) {
    super(PbArguments.checkNotNull(message, "message"));
  }

  /**
   * Creates a new instance.
   * 
   * @param message The message.
   * @param writableStackTrace Whether the stack trace should be writable.
   */
  protected PbException(String message, boolean writableStackTrace) {
    // Suppression stays enabled; when writableStackTrace is false, Throwable skips capturing a
    // stack trace.
    super(PbArguments.checkNotNull(message, "message"), null, true, writableStackTrace);
  }

  /**
   * Creates a new instance.
   * 
   * @param cause The cause.
   */
  protected PbException(Throwable cause) {
    super(messageFromCause(cause), emulateIfNeeded(cause));
  }

  /**
   * Creates a new instance from restored values.
   * 
   * @param message The message.
   * @param cause The cause exception from restoration.
   * @param stackTrace The stack-trace from restoration.
   */
  protected PbException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
    super(PbArguments.checkNotNull(message, "message"));
    PbArguments.checkNotNull(cause, "cause");
    PbArguments.checkNotNull(stackTrace, "stackTrace");
    if (cause.isPresent()) {
      // Calls super directly because this class's initCause always throws; cause and stack trace
      // can only be set during construction.
      super.initCause(cause.get());
    }
    // Overwrites the trace captured at construction with the restored one, so equals and hashCode
    // agree with the stored original.
    super.setStackTrace(stackTrace);
  }

  /**
   * Overridden to be never possible anymore since the cause of this instance must be set using the constructor.
   * 
   * @see Exception#initCause(Throwable)
   */
  @Override
  public final synchronized Throwable initCause(Throwable cause) {
    throw new PbImmutableInstanceError();
  }

  /**
   * Overridden to be never possible anymore since the stacktrace of this instance must be set using the constructors directly.
   * 
   * @see Throwable#setStackTrace(StackTraceElement[])
   */
  @Override
  public final void setStackTrace(StackTraceElement[] stackTrace) {
    throw new PbImmutableInstanceError();
  }

  /**
   * Returns an {@link PbOptional} of this instance or the first cause being an instance of {@code clazz}.
   * 
   * @param clazz The exception class.
   * @return The optional of the found exception, or {@link PbOptional#empty()} if none is found.
   * @throws NullPointerException in case of {@code null} is passed for {@code clazz}.
   */
  @GwtIncompatible
  public final <T extends Throwable> PbOptional<T> extract(Class<T> clazz) {
    PbArguments.checkNotNull(clazz, "clazz");
    if (clazz.isInstance(this)) {
      @SuppressWarnings("unchecked")
      T thisCasted = (T)this;
      return PbOptional.of(thisCasted);
    }
    // Walks the full cause chain; because every cause was wrapped on construction, a non-Pb type
    // matches only if its wrapper holds it in the chain.
    Throwable cause = getCause();
    while (cause != null) {
      if (clazz.isInstance(cause)) {
        @SuppressWarnings("unchecked")
        T causeCasted = (T)cause;
        return PbOptional.of(causeCasted);
      }
      cause = cause.getCause();
    }
    return PbOptional.empty();
  }

  /**
   * Creates a {@link PbStore} representing this instance.
   * <p>
   * If no restore factory is registered for the runtime class of this instance, it is stored as an emulated exception.
   *
   * @see #restore(PbStore, PbRestoreOptions)
   * @see #RESTORE_FACTORY
   */
  @Override
  public final PbStore store(PbStoreOptions options) {
    // A class without a registered factory could not be restored under its own name, so it is
    // stored in emulated form.
    if (!restoreFactories.containsKey(getClass().getName())) {
      return PbEmulatedException.newInstance(this).storeEmulatedException(options);
    }
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeImpl(storeBuilder, options);
    return storeBuilder.build();
  }

  // Object

  /**
   * Returns a hash code for any instance of this type with the very same value.
   * <p>
   * The hash code is computed by {@link #hashCodeImpl(int, int)} and cached.
   */
  @Override
  public final int hashCode() {
    int result = hash;
    // A computed hash that happens to be zero is recomputed on every call; the result is still
    // correct.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = this.hashCodeImpl(prime, result);
      // Not synchronized; concurrent callers may each compute the hash, but they all write the
      // same value.
      hash = result;
    }
    return result;
  }

  /**
   * Returns whether both instances does equal or not.
   */
  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbException)) {
      return false;
    }
    PbException other = (PbException)obj;
    // Only cached hashes are compared, as a fast way out when they differ; equalsImpl still
    // decides the final result.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!this.equalsImpl(other)) {
      return false;
    }
    return true;
  }

  /**
   * Returns the {@link PbStore} representation of this instance as a string.
   */
  @Override
  public final String toString() {
    // Goes through store(), so its cost and content follow the store format and the
    // TO_STRING_INSTANCE options.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  // PbStore

  /**
   * Stores this {@link PbException} instance in the given {@link PbStore.Builder}.
   * 
   * <p>
   * This implementation is restorable. This function will get utilized by sub-classes instances for storing.
   * 
   * <p>
   * The specific storage format for this implementation is:
   * 
   * <pre>
   *  *- : {@link PbStore} - The representation entry for the instance.
   *  | +- class : {@link String} - The name of the corresponding class.
   *  | +- message : {@link String} - The message, omitted if empty.
   *  | +- cause : {@link PbStore} - The stored cause, if any.
   *  | +- stackTrace : {@link PbStore} - The stack trace, if included by the options and not empty.
   * </pre>
   * 
   * @param storeBuilder The {@link PbStore.Builder} to use.
   * @param options The provided {@link PbStoreOptions}s.
   */
  protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
    PbArguments.checkNotNull(storeBuilder, "storeBuilder");
    PbArguments.checkNotNull(options, "options");
    storeBuilder.setValue(Values.CLASS.getAddress(), this.getClass().getName());
    String message = getMessage();
    if (!message.isEmpty()) {
      storeBuilder.setValue(Values.MESSAGE.getAddress(), message);
    }
    Throwable cause = getCause();
    if (cause != null) {
      // The cast relies on the constructors having wrapped every cause as a PbException.
      storeBuilder.setStore(Stores.CAUSE.getAddress(), ((PbException)cause).store(options));
    }
    if (options.isIncludeStackTraces()) {
      StackTraceElement[] stackTrace = getStackTrace();
      // Empty traces are skipped, matching restoreStackTraceImpl, which turns an absent entry back
      // into an empty array.
      if (stackTrace.length != 0) {
        storeBuilder.setStore(Stores.STACK_TRACE.getAddress(), PbStackTraceUtils.storeStackTrace(stackTrace));
      }
    }
  }

  // HashCode

  /**
   * Computes the hash code from class, message, cause and stack trace.
   * 
   * @param prime The prime to use for composition.
   * @param result The initial result value to use.
   * @return The hash code.
   */
  protected int hashCodeImpl(final int prime, int result) {
    result = prime * result + this.getClass().hashCode();
    // Relies on getMessage() never being null, which every constructor enforces.
    result = prime * result + this.getMessage().hashCode();
    Throwable cause = this.getCause();
    if (cause != null) {
      result = prime * result + cause.hashCode();
    }
    // Includes the stack trace, so the same exception thrown from two different places hashes
    // differently.
    result = prime * result + Arrays.hashCode(this.getStackTrace());
    return result;
  }

  /**
   * Returns whether the given instances are considered as equal.
   * <p>
   * This implementation is required because of inheritance use cases.
   * <p>
   * This method does not check the instances' hash values, only the objects' content.
   * 
   * @param other The other instance for this instance got compared to.
   * @return {@code true} if this and the given instances has the same values.
   */
  protected boolean equalsImpl(PbException other) {
    PbArguments.checkNotNull(other, "other");
    // Requires the exact runtime class, so instances of a subclass and its parent are never equal.
    if (!this.getClass().equals(other.getClass())) {
      return false;
    }
    if (!this.getMessage().equals(other.getMessage())) {
      return false;
    }
    if (!PbObjects.equalOfNullables(this.getCause(), other.getCause())) {
      return false;
    }
    if (!Arrays.equals(this.getStackTrace(), other.getStackTrace())) {
      return false;
    }
    return true;
  }

  /**
   * Friend implementation allows friends to execute helper methods.
   */
  public interface Friend {
    /**
     * Registers the implementation specific restoration factories.
     */
    static void startup() {
      // Must run before any PbException can be restored, and before store() will write anything
      // other than the emulated form.
      registerRestoreFactory(PbException.class, RESTORE_FACTORY);
    }

    /**
     * Deregisters the implementation specific restoration factories.
     */
    static void shutdown() {
      deregisterRestoreFactory(PbException.class);
    }
  }

  // PbStore Fields

  private enum Values implements PbStoreField {
    CLASS("class"),
    MESSAGE("message");

    // ----------------------------------------------------------------------------------------------------------------

    private final PbStoreAddress address;

    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    // PbStoreField

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  private enum Stores implements PbStoreField {
    CAUSE("cause"),
    STACK_TRACE("stackTrace");

    // ----------------------------------------------------------------------------------------------------------------

    private final PbStoreAddress address;

    Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    // PbStoreField

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}

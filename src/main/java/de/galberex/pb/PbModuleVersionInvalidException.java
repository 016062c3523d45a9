package de.galberex.pb;

/**
 * The exception that is thrown when a module version value is invalid.
 */
public final class PbModuleVersionInvalidException extends PbConversionException {
  ///////////////////////////////////////////////////////////////////////////////////////////////
  // STATIC FIELDS
  ///////////////////////////////////////////////////////////////////////////////////////////////
  public static final PbRestoreThrowableFactory<PbModuleVersionInvalidException> RESTORE_FACTORY = (store, options) -> {
    // Delegates to restore(), so restoring through the registry and restoring directly build the
    // exception in the same way.
    return restore(store, options);
  };

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // STATIC METHODS
  ///////////////////////////////////////////////////////////////////////////////////////////////
  public static void _startup() {
    // Registers the restore factory under this class, so a stored exception of this type can be
    // turned back into an instance. It pairs with _shutdown(), which removes the registration.
    PbException.registerRestoreFactory(PbModuleVersionInvalidException.class, RESTORE_FACTORY);
  }

  public static void _shutdown() {
    PbException.deregisterRestoreFactory(PbModuleVersionInvalidException.class);
  }

  /**
   * Creates a new instance.
   *
   * @param value
   *          The value that is invalid.
   * @return
   *         the new instance.
   */
  public static PbModuleVersionInvalidException newInstance(String value) {
    return new PbModuleVersionInvalidException(value);
  }

  /**
   * Restores this exception from a store.
   *
   * @param store
   *          The store that contains all properties.
   * @param options
   *          The options for the stored throwable.
   * @return
   *         the new throwable.
   * @throws PbRestorationException
   *           if restoration failed.
   */
  public static PbModuleVersionInvalidException restore(PbStore store,
                                                          PbRestoreOptions options) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    PbArguments.checkNotNull(options, "options");

    // Restoration uses the three-argument constructor and takes the stored message verbatim, so
    // generateMessage() is not applied again to text that was already formatted.
    return new PbModuleVersionInvalidException(restoreMessageImpl(store, options),
                                         restoreCauseImpl(store, options),
                                         restoreStackTraceImpl(store, options));
  }

  private static String generateMessage(String value) {
    // A null value is rejected here, before formatting, so the message always contains a real
    // value.
    PbArguments.checkNotNull(value, "value");
    return PbStrings.format("The module version is invalid. Value: %s", value);
  }

  protected PbModuleVersionInvalidException(String value) {
    // The message is built from the value, so every instance created through newInstance() has the
    // same prefix followed by the invalid value.
    super(generateMessage(value));
  }

  protected PbModuleVersionInvalidException(String message,
                                      PbOptional<PbException> cause,
                                      StackTraceElement[] stackTrace) {
    super(message, cause, stackTrace);
  }
}

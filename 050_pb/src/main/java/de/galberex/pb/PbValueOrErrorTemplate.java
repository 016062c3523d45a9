/*
 * Holds either a non-null value or a non-null PbException, and converts itself to a PbStore. store
 * writes a boolean "present" flag, then either the subclass's value fields through storeValueImpl
 * or the error as a sub-store under "error". To rebuild an instance, subclasses call
 * restorePresentImpl, and when it returns false they call restoreErrorImpl. hashCode is cached
 * lazily in a mutable field, and equals reuses that cache as a quick mismatch test.
 */
package de.galberex.pb;

import java.util.NoSuchElementException;

/**
 * 
 * Analog to {@link java.util.Optional} this class provides access to a value with a fallback to {@link Exception} if it is absent.
 * 
 * 
 * @param <VALUE> the type of the value
 */
public abstract class PbValueOrErrorTemplate<VALUE> implements PbToStoreConvertible {
  
  private static enum Values implements PbStoreField {
    
    PRESENT("present")
    ;

    private final PbStoreAddress address;
    
    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  }
  
  private static enum Stores implements PbStoreField {
    
    ERROR("error")
    ;

    private final PbStoreAddress address;
    
    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  }

  /**
   * Throws a missing-address PbRestorationException when the store has no boolean at "present",
   * instead of assuming a default, so a store without the flag cannot be restored.
   */
  protected static boolean restorePresentImpl(PbStore store) throws PbRestorationException {
    PbOptional<Boolean> present = store.getValueBool(Values.PRESENT.getAddress());
    if (!present.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.PRESENT.getAddress());
    }
    return present.get();
  }
  
  /**
   * Reads the "error" sub-store and passes it, with the options, to PbException.restore; a missing
   * sub-store throws a missing-address exception.
   */
  protected static PbException restoreErrorImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
    PbOptional<PbStore> errorStore = store.getStore(Stores.ERROR.getAddress());
    if (!errorStore.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Stores.ERROR.getAddress());
    }
    return PbException.restore(errorStore.get(), options);
  }
  
  private final VALUE value;
  private final PbException error;
  /**
   * Cached hash where 0 means not yet computed, so a hash that really is 0 is recomputed on every
   * call.
   */
  private int hash;

  /**
   * Leaves error null; with the error constructor below, this keeps exactly one of the two fields
   * set, which isPresent, getOrThrow and store depend on.
   */
  protected PbValueOrErrorTemplate(VALUE value) {
    PbArguments.checkNotNull(value, "value");
    this.value = value;
    this.error = null;
  }

  protected PbValueOrErrorTemplate(PbException error) {
    PbArguments.checkNotNull(error, "error");
    this.value = null;
    this.error = error;
  }

  public final boolean isPresent() {
    return value != null;
  }

  public final VALUE get() {
    if (value != null) {
      return value;
    }
    else {
      throw new NoSuchElementException();
    }
  }

  public final PbException getError() {
    if (error != null) {
      return error;
    }
    else {
      throw new NoSuchElementException();
    }
  }

  /**
   * Throws the stored PbException instance itself rather than wrapping it.
   */
  public final VALUE getOrThrow() throws PbException {
    if (value != null) {
      return value;
    }
    else {
      throw error;
    }
  }

  /**
   * Example: a present value yields present=true plus whatever storeValueImpl adds, while an error
   * yields present=false and the error's own store under "error".
   */
  @Override
  public final PbStore store(PbStoreOptions options) {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    if (value != null) {
      builder.setValueBool(Values.PRESENT.getAddress(), true);
      storeValueImpl(builder, options, value);
    }
    else {
      builder.setValueBool(Values.PRESENT.getAddress(), false);
      builder.setStore(Stores.ERROR.getAddress(), error.store(options));
    }
    return builder.build();
  }

  /**
   * Writes the value's fields into the same builder that already holds the present flag.
   */
  protected abstract void storeValueImpl(PbStore.Builder builder, PbStoreOptions options, VALUE value);

  @Override
  public final int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + PbObjects.hashCodeOfNullable(value);
      result = prime * result + PbObjects.hashCodeOfNullable(error);
      hash = result;
    }
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The instanceof test is on the template, so instances of two different subclasses are equal
    // whenever their value and error are equal.
    if (!(obj instanceof PbValueOrErrorTemplate)) {
      return false;
    }
    @SuppressWarnings("unchecked")
    PbValueOrErrorTemplate<VALUE> other = (PbValueOrErrorTemplate<VALUE>) obj;
    // The shortcut to false applies only when both hashes are already cached; otherwise the fields
    // are compared directly.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!PbObjects.equalOfNullables(value, other.value)) {
      return false;
    }
    if (!PbObjects.equalOfNullables(error, other.error)) {
      return false;
    }
    return true;
  }
  
  @Override
  public final String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }
  
  /**
   * Returns the value's toString when a value is present, and the caller's fallback string when an
   * error is held, without rendering the error.
   */
  public final String toString(String valueIfError) {
    if (value != null) {
      return value.toString();
    }
    else {
      return valueIfError;
    }
  }
  
}

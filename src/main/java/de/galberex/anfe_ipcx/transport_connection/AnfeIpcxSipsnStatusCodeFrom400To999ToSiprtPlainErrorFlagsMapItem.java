/*
 * Holds one immutable entry that pairs an unsigned status code with an optional error flag set,
 * and converts it to and from a PbStore. Entries come from the nested Builder, which starts from a
 * status code, from a copy of an existing entry, or from a restored store. build() then copies the
 * builder's two fields into a new entry. store() writes the code as an int value and nests the
 * flag set's own store only when one is present, and restore reverses that. Equality and hashing
 * cover both fields, and the entry caches its hash after first use.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem {

  public static AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem restore(
      PbStore store) throws PbRestorationException {

    return Builder.restore(store).build();
  }

  /**
   * Names the nested sub-store key, kept apart from the plain integer key in Values.
   */
  private enum Stores implements PbStoreField {

    ERROR_HANDLING("errorHandling"),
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
   * Names the integer value key used to write and read the status code.
   */
  private enum Values implements PbStoreField {

    STATUS_CODE("statusCode"),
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

  private final PbIntUnsigned statusCode;
  private final PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> errorHandling;

  /**
   * Cached hash; zero means not yet computed, so an entry whose real hash is zero recomputes it on
   * every call.
   */
  private int hash;

  public AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    statusCode = builder.statusCode;
    errorHandling = builder.errorHandling;
  }

  public PbIntUnsigned getStatusCode() {
    return statusCode;
  }

  public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getErrorHandling() {
    return errorHandling;
  }

  /**
   * The status code is always written, so restore can require it; empty error handling is left
   * out, and restore reads that back as an empty optional.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setValueInt(Values.STATUS_CODE.getAddress(), statusCode.intValue());

    if (errorHandling.isPresent()) {
      storeBuilder.setStore(Stores.ERROR_HANDLING.getAddress(), errorHandling.get().store());
    }

    return storeBuilder.build();
  }

  /**
   * Returns a builder seeded with this entry's fields, so a changed copy can be built while this
   * entry stays as it is.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      // Example: with status code hash h1 and error handling hash h2, the result is
      // 31*(31*1+h1)+h2, which is 961+31*h1+h2.
      final int prime = 31;
      result = 1;
      result = prime * result + statusCode.hashCode();
      result = prime * result + errorHandling.hashCode();

      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem)) {
      return false;
    }
    AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem other =
        (AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem) obj;
    // Used only when both hashes are already cached: differing cached hashes prove inequality,
    // while equal or uncomputed ones fall through to the field checks.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }

    if (!statusCode.equals(other.statusCode)) {
      return false;
    }
    if (!errorHandling.equals(other.errorHandling)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {

    public static Builder newInstance(PbIntUnsigned statusCode) {
      return new Builder(statusCode);
    }

    public static Builder copyOf(AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem source) {
      return new Builder(source);
    }

    /**
     * Reads the required status code first, then restores the optional error handling store
     * through its own restore only when present; otherwise the builder keeps its empty default.
     */
    public static Builder restore(PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      PbOptional<PbIntUnsigned> statusCode =
          PbIntUnsigned.fromInt(store.getValueInt(Values.STATUS_CODE.getAddress()));
      // When fromInt yields no value, restoration stops with an exception that names the status
      // code address.
      if (!statusCode.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.STATUS_CODE.getAddress());
      }

      Builder builder = Builder.newInstance(statusCode.get());

      PbOptional<PbStore> errorHandlingStore =
          store.getStore(Stores.ERROR_HANDLING.getAddress());
      if (errorHandlingStore.isPresent()) {
        builder.setErrorHandling(
            AnfeIpcxSiprtPlainErrorFlagSet.restore(errorHandlingStore.get()));
      }

      return builder;
    }

    private PbIntUnsigned statusCode;
    /**
     * Starts empty, so an entry built from a status code alone has no error handling.
     */
    private PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> errorHandling = PbOptional.empty();

    private Builder(PbIntUnsigned statusCode) {
      this.statusCode = statusCode;
    }

    /**
     * Takes the source's field references directly; the setters replace whole fields, so later
     * builder changes leave the source untouched.
     */
    private Builder(AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem source) {
      PbArguments.checkNotNull(source, "source");

      statusCode = source.statusCode;
      errorHandling = source.errorHandling;
    }

    public PbIntUnsigned getStatusCode() {
      return statusCode;
    }

    public Builder setStatusCode(PbIntUnsigned statusCode) {
      PbArguments.checkNotNull(statusCode, "statusCode");

      this.statusCode = statusCode;

      return this;
    }

    public PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> getErrorHandling() {
      return errorHandling;
    }

    public Builder setErrorHandling(PbOptional<AnfeIpcxSiprtPlainErrorFlagSet> errorHandling) {
      PbArguments.checkNotNull(errorHandling, "errorHandling");

      this.errorHandling = errorHandling;

      return this;
    }

    /**
     * Wraps the value with PbOptional.of; to clear the field, pass an empty optional to the other
     * overload instead.
     */
    public Builder setErrorHandling(AnfeIpcxSiprtPlainErrorFlagSet errorHandling) {
      return setErrorHandling(PbOptional.of(errorHandling));
    }

    public AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem build() {
      return new AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Builds a fresh entry on every call, so the result follows the builder's current fields and
     * is never cached.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Two builders are equal when the entries they would build right now are equal.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;

      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}

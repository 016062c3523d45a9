/*
 * Immutable response value that holds the outcome of a session termination and converts to and
 * from a PbStore under one key from the nested Values enum. The Builder starts at
 * TerminateSessionResult.SUCCESS, and restore overwrites that only when the stored value converts
 * to a result. build passes the builder to the private constructor. A shared default instance
 * built from a fresh builder, hence holding SUCCESS, is exposed through getDefaultInstance.
 * Equality, hashing and text follow the same pattern as the other store-backed values: a lazily
 * cached hash, a cached-hash short cut in equals, and text taken from store().
 */
package de.galberex.anynodemon.ipc;

import de.galberex.anynodemon.base.TerminateSessionResult;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The response to a request to terminate an active session specified by its unique identifier.
 */
public final class AnynodeMonitorTerminateSessionResponseData {
  /**
   * Created during class initialisation from a new builder, so it always carries the builder's
   * SUCCESS default.
   */
  private static final AnynodeMonitorTerminateSessionResponseData DEFAULT_INSTANCE = new AnynodeMonitorTerminateSessionResponseData(Builder.newInstance());

  private final TerminateSessionResult terminateSessionResult;

  public static AnynodeMonitorTerminateSessionResponseData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Unlike a request restore, this never throws for a missing key: absent or unconvertible data
   * gives a SUCCESS response.
   */
  public static AnynodeMonitorTerminateSessionResponseData restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private AnynodeMonitorTerminateSessionResponseData(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    // The builder's setter rejects null and its field starts as SUCCESS, so this field is never
    // null, which hashCode relies on.
    this.terminateSessionResult = builder.terminateSessionResult;
  }

  /**
   * @return The result of the terminate call.
   */
  public TerminateSessionResult getTerminateSessionResult() {
    return terminateSessionResult;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The enum value is stored under the address "terminateCallResult"; restore reads it back
    // through TerminateSessionResult.fromString at the same address.
    storeBuilder.setValue(Values.TERMINATE_SESSION_RESULT.getAddress(), this.terminateSessionResult);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash, where 0 means not computed; a result whose hash is 0 is simply recomputed each
   * time.
   */
  private int hash = 0;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // With result hash h the value is 31 + h, wrapping on int overflow.
      result = (prime * result) + this.terminateSessionResult.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnynodeMonitorTerminateSessionResponseData)) {
      return false;
    }
    final AnynodeMonitorTerminateSessionResponseData other = (AnynodeMonitorTerminateSessionResponseData)obj;
    // Computed hashes that differ already prove inequality; if either is 0, the field comparison
    // decides.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.terminateSessionResult.equals(other.terminateSessionResult)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final AnynodeMonitorTerminateSessionResponseData source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();

      // fromString wraps the raw store lookup, so a missing address and a value it cannot convert
      // both arrive here as an empty optional.
      final PbOptional<TerminateSessionResult> terminateSessionResult = TerminateSessionResult.fromString(store.getValue(Values.TERMINATE_SESSION_RESULT.getAddress()));
      // When empty, the builder keeps SUCCESS, so a damaged or empty store reads as success.
      if (terminateSessionResult.isPresent()) {
        builder.setTerminateSessionResult(terminateSessionResult.get());
      }
      return builder;
    }

    /**
     * Default for new builders and therefore for the shared default instance.
     */
    private TerminateSessionResult terminateSessionResult = TerminateSessionResult.SUCCESS;

    private Builder() {
    }

    private Builder(final AnynodeMonitorTerminateSessionResponseData source) {
      PbArguments.checkNotNull(source, "source");

      this.terminateSessionResult = source.terminateSessionResult;
    }

    /**
     * @return The result of the terminate call.
     */
    public TerminateSessionResult getTerminateSessionResult() {
      return this.terminateSessionResult;
    }

    /**
     * @param terminateSessionResult The result of the terminate call.
     */
    public Builder setTerminateSessionResult(final TerminateSessionResult terminateSessionResult) {
      PbArguments.checkNotNull(terminateSessionResult, "terminateSessionResult");
      this.terminateSessionResult = terminateSessionResult;
      return this;
    }

    public AnynodeMonitorTerminateSessionResponseData build() {
      return new AnynodeMonitorTerminateSessionResponseData(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder)obj;
      // Builders compare by the instances they would build, so two builders with the same result
      // are equal even though they are distinct objects.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  private static enum Values implements PbStoreField {
    TERMINATE_SESSION_RESULT("terminateCallResult");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}

/*
 * Immutable request value that carries one session identifier and converts to and from a PbStore
 * under the single key defined by the nested Values enum. Instances come only through the nested
 * Builder: newInstance takes the identifier, copyOf seeds from an existing instance, and restore
 * reads a store and fails when the key is absent. build hands the builder to the private
 * constructor, which copies its field. hashCode is computed lazily and cached, and equals uses
 * both cached hashes as a quick mismatch test before comparing identifiers.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * A request to terminate an active session specified by its unique identifier.
 */
public final class AnynodeMonitorTerminateSessionRequestData {
  private final String sessionId;

  /**
   * The identifier has no default, so a store without it fails with PbRestorationException instead
   * of yielding an instance.
   */
  public static AnynodeMonitorTerminateSessionRequestData restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  private AnynodeMonitorTerminateSessionRequestData(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    // Every builder path sets sessionId through setSessionId or copies it from a built instance,
    // so it is non-null here; hashCode and equals depend on that.
    this.sessionId = builder.sessionId;
  }

  /**
   * @return The session's unique identifier.
   */
  public String getSessionId() {
    return sessionId;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The value is written under the store address "uniqueIdentifier", not under the field name;
    // restore reads the same address, so the two stay in step through the enum.
    storeBuilder.setValue(Values.SESSION_ID.getAddress(), this.sessionId);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash, where 0 means not yet computed. An identifier whose hash works out to exactly 0
   * is recomputed on every call but still gives the right answer. Threads racing on this int at
   * worst compute the same value twice.
   */
  private int hash = 0;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // With identifier hash h, the result is 31 * 1 + h; for example, h = 5 gives 36.
      result = (prime * result) + this.sessionId.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnynodeMonitorTerminateSessionRequestData)) {
      return false;
    }
    final AnynodeMonitorTerminateSessionRequestData other = (AnynodeMonitorTerminateSessionRequestData)obj;
    // Two computed, differing hashes prove inequality without comparing strings; if either side is
    // still 0, the check falls through to the full comparison.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.sessionId.equals(other.sessionId)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {
    public static Builder newInstance(final String sessionId) {
      return new Builder(sessionId);
    }

    public static Builder copyOf(final AnynodeMonitorTerminateSessionRequestData source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      // The lookup uses the same address constant that store() writes, so a round trip
      // store-then-restore gives back an equal instance.
      final PbOptional<String> uniqueIdentifier = store.getValue(Values.SESSION_ID.getAddress());
      if (!uniqueIdentifier.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.SESSION_ID.getAddress());
      }

      return newInstance(uniqueIdentifier.get());
    }

    private String sessionId;

    /**
     * Routing through the setter applies the null check at creation as well as on later changes.
     */
    private Builder(final String sessionId) {
      setSessionId(sessionId);
    }

    private Builder(final AnynodeMonitorTerminateSessionRequestData source) {
      PbArguments.checkNotNull(source, "source");

      this.sessionId = source.sessionId;
    }

    /**
     * @return The session's unique identifier.
     */
    public String getSessionId() {
      return this.sessionId;
    }

    /**
     * @param sessionId The session's unique identifier.
     */
    public Builder setSessionId(final String sessionId) {
      PbArguments.checkNotNull(sessionId, "sessionId");
      this.sessionId = sessionId;
      return this;
    }

    public AnynodeMonitorTerminateSessionRequestData build() {
      return new AnynodeMonitorTerminateSessionRequestData(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Each call builds a fresh instance, so nothing is cached and the value changes after any
      // setter; a builder mutated while it is a key in a hash map can no longer be found there.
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
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  private static enum Values implements PbStoreField {
    SESSION_ID("uniqueIdentifier");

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

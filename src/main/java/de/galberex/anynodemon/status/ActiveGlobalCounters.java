/*
 * Immutable value holding the count of currently active sessions as a PbIntUnsigned, stored as one
 * integer entry in a PbStore. The Builder starts at zero, accepts either a PbIntUnsigned or a
 * plain int converted through PbIntUnsigned.valueOf, and builds through the private constructor.
 * restore reads the integer at the "sessions" address and replaces the zero only when
 * PbIntUnsigned.fromInt yields a value. Hashing is lazy and cached, and equals uses the cached
 * hashes as a quick mismatch test.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ActiveGlobalCounters {
  private static final ActiveGlobalCounters DEFAULT_INSTANCE = new ActiveGlobalCounters(Builder.newInstance());

  private final PbIntUnsigned sessions;

  public static ActiveGlobalCounters getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static ActiveGlobalCounters restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private ActiveGlobalCounters(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    // setSessions rejects null and the default is a value, so sessions is never null here.
    this.sessions = builder.sessions;
  }

  /**
   * @return The currently active sessions.
   */
  public PbIntUnsigned getSessions() {
    return sessions;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Written as a plain int through intValue(); restore converts it back through
    // PbIntUnsigned.fromInt at the same address.
    storeBuilder.setValueInt(Values.SESSIONS.getAddress(), this.sessions.intValue());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash, where 0 means not yet computed; a combined hash of 0 is recomputed each call.
   */
  private int hash = 0;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // With sessions hash s, the result is 31 + s; for example, s = 4 gives 35.
      result = (prime * result) + this.sessions.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ActiveGlobalCounters)) {
      return false;
    }
    final ActiveGlobalCounters other = (ActiveGlobalCounters)obj;
    // Two computed, differing hashes prove inequality without comparing the counters.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.sessions.equals(other.sessions)) {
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

    public static Builder copyOf(final ActiveGlobalCounters source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();

      // fromInt takes the optional raw lookup, so a missing "sessions" entry, or one fromInt does
      // not turn into a value, leaves the count at its zero default.
      final PbOptional<PbIntUnsigned> sessions = PbIntUnsigned.fromInt(store.getValueInt(Values.SESSIONS.getAddress()));
      if (sessions.isPresent()) {
        builder.setSessions(sessions.get());
      }
      return builder;
    }

    /**
     * Zero default, also held by DEFAULT_INSTANCE, which is built from a fresh builder.
     */
    private PbIntUnsigned sessions = PbIntUnsigned.valueOf(0);

    private Builder() {
    }

    private Builder(final ActiveGlobalCounters source) {
      PbArguments.checkNotNull(source, "source");

      this.sessions = source.sessions;
    }

    /**
     * @return The currently active sessions.
     */
    public PbIntUnsigned getSessions() {
      return this.sessions;
    }

    /**
     * @param sessions The currently active sessions.
     */
    public Builder setSessions(final PbIntUnsigned sessions) {
      PbArguments.checkNotNull(sessions, "sessions");
      this.sessions = sessions;
      return this;
    }

    public Builder setSessions(final int sessions) {
      // Convenience overload: the int passes through PbIntUnsigned.valueOf and then through the
      // null-checked setter above.
      return setSessions(PbIntUnsigned.valueOf(sessions));
    }

    public ActiveGlobalCounters build() {
      return new ActiveGlobalCounters(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Rebuilds on every call, so the hash tracks the builder's current count and is not cached.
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
    COMMENT("comment"),
    SESSIONS("sessions");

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

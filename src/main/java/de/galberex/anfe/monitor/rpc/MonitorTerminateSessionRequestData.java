package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The request payload of requests with the function
 * {@link MonitorTerminateSessionRequestHandler#FUNCTION} to specify the session to terminate.
 */
public final class MonitorTerminateSessionRequestData {

  /**
   * Restores a {@link MonitorTerminateSessionRequestData} from a given {@link Store}.
   *
   * @param store the store to restore a {@link MonitorTerminateSessionRequestData} from.
   * @return the restored {@link MonitorTerminateSessionRequestData} instance.
   * @throws PbRestorationException in case of problems while restoring a {@link MonitorTerminateSessionRequestData}.
   * @throws IllegalArgumentException if the given input parameter is {@code null}.
   */
  public static MonitorTerminateSessionRequestData restore(final PbStore store) throws PbRestorationException {
    // Restoration fails with a PbRestorationException when the session id is absent, unlike the
    // response data, which falls back to defaults.
    return Builder.restore(store).build();
  }

  // Define all values.
  private enum Values implements PbStoreField {
    /**
     * The address string is the key in the stored form, so renaming it breaks stores written by
     * the other side.
     */
    SESSION_ID("sessionId");

    private final PbStoreAddress address;

    private Values(final String address) {
      // Check input
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  // The id of the session.
  private final String sessionId;

  // The lazy calculated hash code.
  private int hash;

  /*
   * Constructor with {@link Builder}.
   */
  private MonitorTerminateSessionRequestData(final Builder builder) {
    // Check input
    PbArguments.checkNotNull(builder, "builder");

    // The builder never holds a null session id, because both builder constructors copy from a
    // checked value, so the field is never null.
    this.sessionId = builder.sessionId;
  }

  /**
   * Returns the id of the session.
   *
   * @return the id of the session.
   */
  public String getSessionId() {
    return this.sessionId;
  }

  /**
   * Returns a {@link Store} equivalent to this {@link MonitorTerminateSessionRequestData}.
   *
   * @return the {@link Store} instance equivalent to this {@link MonitorTerminateSessionRequestData}.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setValue(Values.SESSION_ID.getAddress(), this.sessionId);

    return storeBuilder.build();
  }

  /**
   * Returns a new {@link Builder} using the values from this {@link MonitorTerminateSessionRequestData}.
   *
   * @return a new {@link Builder} using the values from this {@link MonitorTerminateSessionRequestData}.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // A computed hash of zero is indistinguishable from not computed yet and is recomputed on
    // every call. The unsynchronized write is harmless because every thread computes the same
    // value.
    if (this.hash == 0) {
      final int prime = 31;
      this.hash = 1;
      // Example: the result is 31 * 1 + sessionId.hashCode(), so for an empty id it is 31.
      this.hash = prime * this.hash + this.sessionId.hashCode();
    }

    return this.hash;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof MonitorTerminateSessionRequestData)) {
      return false;
    }

    final MonitorTerminateSessionRequestData other = (MonitorTerminateSessionRequestData) obj;

    // Compare the hash code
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
    // The text form is the store form, so toString output follows the stored address names.
    return this.store().toString();
  }

  /**
   * The builder for {@link MonitorTerminateSessionRequestData}.
   */
  public static final class Builder {

    /**
     * Returns a new {@link Builder}.
     *
     * @param sessionId the id of the session.
     * @return the created {@link Builder}.
     * @throws IllegalArgumentException if the given input parameter is {@code null}.
     */
    public static Builder newInstance(final String sessionId) {
      return new Builder(sessionId);
    }

    /**
     * Returns a new {@link Builder} using the values from the given {@link MonitorTerminateSessionRequestData}.
     *
     * @param source the source {@link MonitorTerminateSessionRequestData} whose values should be used to prefill the
     *               new {@link Builder}.
     * @return the created {@link Builder}.
     * @throws IllegalArgumentException if the given input parameter is {@code null}.
     */
    public static Builder copyOf(final MonitorTerminateSessionRequestData source) {
      return new Builder(source);
    }

    /**
     * Creates a new {@link Builder} instance and initializes it by the {@link Store} representation
     * of a {@link MonitorTerminateSessionRequestData}.
     *
     * @param store the {@link Store}.
     * @return a new {@link Builder} instance initialized by the {@link Store} representation.
     * @throws PbRestorationException if the session id is missing in the given {@link Store}.
     * @throws IllegalArgumentException if the given input parameter is {@code null}.
     */
    public static Builder restore(final PbStore store) throws PbRestorationException {
      // Check input
      PbArguments.checkNotNull(store, "store");

      final PbOptional<String> sessionId = store.getValue(Values.SESSION_ID.getAddress());

      if (!sessionId.isPresent()) {
        // A missing session id is reported with its store address so the failure names the absent
        // field.
        throw PbRestorationException.newMissingAddressInstance(Values.SESSION_ID.getAddress());
      }

      final Builder builder = Builder.newInstance(sessionId.get());

      return builder;
    }

    // The id of the session.
    private String sessionId;

    /*
     * Constructor for the builder of {@link MonitorTerminateSessionRequestData}.
     */
    private Builder(final String sessionId) {
      // Going through the setter applies the null check, so newInstance(null) throws
      // IllegalArgumentException.
      this.setSessionId(sessionId);
    }

    /*
     * Constructor for the builder which initializes its values from the given source
     * {@link MonitorTerminateSessionRequestData}.
     */
    private Builder(final MonitorTerminateSessionRequestData source) {
      // Check input
      PbArguments.checkNotNull(source, "source");

      // The source was built from a checked builder, so its id is already non-null and needs no
      // new check.
      this.sessionId = source.sessionId;
    }

    /**
     * Gets the id of the session.
     *
     * @return the id of the session.
     */
    public String getSessionId() {
      return this.sessionId;
    }

    /**
     * Sets the id of the session.
     *
     * @param sessionId the id of the session.
     * @return the {@link Builder} itself for chaining.
     * @throws IllegalArgumentException if the given input parameter is {@code null}.
     */
    public Builder setSessionId(final String sessionId) {
      // Check input
      PbArguments.checkNotNull(sessionId, "sessionId");

      this.sessionId = sessionId;

      return this;
    }

    /**
     * Creates a new {@link MonitorTerminateSessionRequestData} instance. This operation uses
     * all values which are currently set on this builder instance.
     *
     * @return the new {@link MonitorTerminateSessionRequestData} instance.
     */
    public MonitorTerminateSessionRequestData build() {
      return new MonitorTerminateSessionRequestData(this);
    }

    /**
     * Creates a new {@link Store} equivalent to a {@link MonitorTerminateSessionRequestData} created
     * by using the method {@link #build()} in this {@link Builder} instance.
     *
     * @return {@link Store} equivalent to a {@link MonitorTerminateSessionRequestData}.
     */
    public final PbStore store() {
      return this.build().store();
    }

    @Override
    public final int hashCode() {
      // Builder hashing and equality build a fresh instance each call, so two builders with equal
      // values are equal even though builders are mutable.
      return this.build().hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      final Builder other = (Builder) obj;

      return this.build().equals(other.build());
    }

    @Override
    public final String toString() {
      return this.build().toString();
    }
  }
}

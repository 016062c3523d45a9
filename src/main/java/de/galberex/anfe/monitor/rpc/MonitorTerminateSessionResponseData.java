package de.galberex.anfe.monitor.rpc;

import de.galberex.anynodemon.base.TerminateSessionResult;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The response payload of requests with the function
 * {@link MonitorTerminateSessionRequestHandler#FUNCTION} to specify the result of
 * terminating a session.
 */
public final class MonitorTerminateSessionResponseData {

  // The static default instance of this class.
  private static final MonitorTerminateSessionResponseData DEFAULT_INSTANCE = new MonitorTerminateSessionResponseData(
    Builder.newInstance());

  /**
   * Returns the default {@link MonitorTerminateSessionResponseData}.
   *
   * @return the default {@link MonitorTerminateSessionResponseData}.
   */
  public static MonitorTerminateSessionResponseData getDefaultInstance() {
    // The default instance reports SUCCESS, the builder's initial result.
    return MonitorTerminateSessionResponseData.DEFAULT_INSTANCE;
  }

  /**
   * Restores a {@link MonitorTerminateSessionResponseData} from a given {@link Store}.
   *
   * @param store the store to restore a {@link MonitorTerminateSessionResponseData} from.
   * @return the restored {@link MonitorTerminateSessionResponseData} instance.
   * @throws IllegalArgumentException if the given input parameter is {@code null}.
   */
  public static MonitorTerminateSessionResponseData restore(final PbStore store) {
    // Unlike the request data, restoration never fails on missing or unknown values; it falls back
    // to the defaults.
    return Builder.restore(store).build();
  }

  // Define all values.
  private enum Values implements PbStoreField {
    /**
     * The address string is the key in the stored form, so renaming it breaks stores written by
     * the other side.
     */
    TERMINATE_SESSION_RESULT("terminateSessionResult");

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

  // The result of terminating the session.
  private final TerminateSessionResult terminateSessionResult;

  // The lazy calculated hash code.
  private int hash;

  /*
   * Constructor with {@link Builder}.
   */
  private MonitorTerminateSessionResponseData(final Builder builder) {
    // Check input
    PbArguments.checkNotNull(builder, "builder");

    // The field is never null, because the builder starts at SUCCESS and its setter rejects null.
    this.terminateSessionResult = builder.terminateSessionResult;
  }

  /**
   * Returns the result of terminating the session.
   *
   * @return the result of terminating the session.
   */
  public TerminateSessionResult getTerminateSessionResult() {
    return this.terminateSessionResult;
  }

  /**
   * Returns a {@link Store} equivalent to this {@link MonitorTerminateSessionResponseData}.
   *
   * @return the {@link Store} instance equivalent to this {@link MonitorTerminateSessionResponseData}.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setValue(Values.TERMINATE_SESSION_RESULT.getAddress(), this.terminateSessionResult);

    return storeBuilder.build();
  }

  /**
   * Returns a new {@link Builder} using the values from this {@link MonitorTerminateSessionResponseData}.
   *
   * @return a new {@link Builder} using the values from this {@link MonitorTerminateSessionResponseData}.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // A computed hash of zero is recomputed on every call; concurrent writes store the same value.
    if (this.hash == 0) {
      final int prime = 31;
      this.hash = 1;
      // Example: the result is 31 * 1 + terminateSessionResult.hashCode().
      this.hash = prime * this.hash + this.terminateSessionResult.hashCode();
    }

    return this.hash;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof MonitorTerminateSessionResponseData)) {
      return false;
    }

    final MonitorTerminateSessionResponseData other = (MonitorTerminateSessionResponseData) obj;

    // Compare the hash code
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
    // The text form is the store form, so toString output follows the stored address names.
    return this.store().toString();
  }

  /**
   * The builder for {@link MonitorTerminateSessionResponseData}.
   */
  public static final class Builder {

    /**
     * Returns a new {@link Builder}.
     *
     * @return the created {@link Builder}.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Returns a new {@link Builder} using the values from the given {@link MonitorTerminateSessionResponseData}.
     *
     * @param source the source {@link MonitorTerminateSessionResponseData} whose values should be used to prefill the
     *               new {@link Builder}.
     * @return the created {@link Builder}.
     * @throws IllegalArgumentException if the given input parameter is {@code null}.
     */
    public static Builder copyOf(final MonitorTerminateSessionResponseData source) {
      return new Builder(source);
    }

    /**
     * Creates a new {@link Builder} instance and tries to initialize it by the {@link Store} representation
     * of a {@link MonitorTerminateSessionResponseData}. If any value could not be restored, execution is
     * not stopped. Instead, the corresponding default values will be used.
     *
     * @param store the {@link Store}.
     * @return a new {@link Builder} instance and tries to initialize it by the {@link Store} representation
     * at best possible effort.
     * @throws IllegalArgumentException if the given input parameter is {@code null}.
     */
    public static Builder restore(final PbStore store) {
      // Check input
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // A missing or unrecognised value yields an empty Optional here, so the result stays
      // SUCCESS.
      final PbOptional<TerminateSessionResult> terminateSessionResult = TerminateSessionResult.fromString(store
        .getValue(Values.TERMINATE_SESSION_RESULT.getAddress()));

      // A response whose result cannot be read is treated as SUCCESS, so a caller cannot tell a
      // missing value from a real success.
      if (terminateSessionResult.isPresent()) {
        // Set the result of terminating the session.
        builder.setTerminateSessionResult(terminateSessionResult.get());
      }

      return builder;
    }

    /*
     * The hidden constructor.
     */
    private Builder() {

    }

    // The result of terminating the session.
    private TerminateSessionResult terminateSessionResult = TerminateSessionResult.SUCCESS;

    /*
     * Constructor for the builder which initializes its values from the given source
     * {@link MonitorTerminateSessionResponseData}.
     */
    private Builder(final MonitorTerminateSessionResponseData source) {
      // Check input
      PbArguments.checkNotNull(source, "source");

      // The source field is never null, so the builder keeps the same non-null guarantee.
      this.terminateSessionResult = source.terminateSessionResult;
    }

    /**
     * Gets the result of terminating the session.
     *
     * @return the result of terminating the session.
     */
    public TerminateSessionResult getTerminateSessionResult() {
      return this.terminateSessionResult;
    }

    /**
     * Sets the result of terminating the session.
     *
     * @param terminateSessionResult the result of terminating the session.
     * @return the {@link Builder} itself for chaining.
     * @throws IllegalArgumentException if the given input parameter is {@code null}.
     */
    public Builder setTerminateSessionResult(final TerminateSessionResult terminateSessionResult) {
      // Check input
      PbArguments.checkNotNull(terminateSessionResult, "terminateSessionResult");

      this.terminateSessionResult = terminateSessionResult;

      return this;
    }

    /**
     * Creates a new {@link MonitorTerminateSessionResponseData} instance. This operation uses
     * all values which are currently set on this builder instance.
     *
     * @return the new {@link MonitorTerminateSessionResponseData} instance.
     */
    public MonitorTerminateSessionResponseData build() {
      return new MonitorTerminateSessionResponseData(this);
    }

    /**
     * Creates a new {@link Store} equivalent to a {@link MonitorTerminateSessionResponseData} created
     * by using the method {@link #build()} in this {@link Builder} instance.
     *
     * @return {@link Store} equivalent to a {@link MonitorTerminateSessionResponseData}.
     */
    public PbStore store() {
      return this.build().store();
    }

    @Override
    public int hashCode() {
      return this.build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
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
    public String toString() {
      return this.build().toString();
    }
  }
}

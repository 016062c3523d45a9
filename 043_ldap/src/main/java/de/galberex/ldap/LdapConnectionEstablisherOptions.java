/*
 * Immutable settings for establishing and keeping an LDAP connection: nested establishment
 * options, an establishment and a response timeout, a flag to reconnect when the establishment
 * options change, delays before reconnecting after a success or a failure, and a heartbeat
 * interval. Instances are made only through the nested Builder, which starts fresh, copies an
 * instance via newBuilder, or is filled from a PbStore by restore. store writes the settings to
 * the same addresses that restore reads. Most settings are PbDefaultable, so an instance remembers
 * whether a value was set explicitly, and store leaves unset ones out unless the store options ask
 * for defaults.
 */
package de.galberex.ldap;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class LdapConnectionEstablisherOptions {

  /**
   * Used in place of an unset establishment timeout when store is asked to include defaults; the
   * instance itself keeps only the unset marker, not this value.
   */
  private static final PbIntPositive ESTABLISHMENT_TIMEOUT_DEFAULT = PbIntPositive.valueOf(60_000);

  private static final PbIntPositive RESPONSE_TIMEOUT_DEFAULT = PbIntPositive.valueOf(60_000);

  private static final PbIntUnsigned RECONNECT_TIMEOUT_AFTER_SUCCESS_DEFAULT = PbIntUnsigned
      .valueOf(5_000);

  private static final PbIntUnsigned RECONNECT_TIMEOUT_AFTER_FAILURE_DEFAULT = PbIntUnsigned
      .valueOf(5_000);

  /**
   * The default is a present interval, so an explicitly empty optional (heartbeat disabled) is a
   * different, non-default setting.
   */
  private static final PbOptional<PbIntPositive> HEARTBEAT_INTERVAL_DEFAULT = PbOptional
      .of(PbIntPositive.valueOf(60_000));

  /**
   * Built from a fresh Builder, so every PbDefaultable field is unset, the reconnect flag is true
   * and the nested options are their own default instance.
   */
  private static final LdapConnectionEstablisherOptions DEFAULT_INSTANCE = new LdapConnectionEstablisherOptions(
      Builder.newInstance());

  public static LdapConnectionEstablisherOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Absent entries, and entries that fail conversion, stay unset rather than raising an error; see
   * Builder.restore.
   */
  public static LdapConnectionEstablisherOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  public static PbIntPositive getEstablishmentTimeoutDefault() {
    return ESTABLISHMENT_TIMEOUT_DEFAULT;
  }

  public static PbIntPositive getResponseTimeoutDefault() {
    return RESPONSE_TIMEOUT_DEFAULT;
  }

  public static PbIntUnsigned getReconnectTimeoutAfterSuccessDefault() {
    return RECONNECT_TIMEOUT_AFTER_SUCCESS_DEFAULT;
  }

  public static PbIntUnsigned getReconnectTimeoutAfterFailureDefault() {
    return RECONNECT_TIMEOUT_AFTER_FAILURE_DEFAULT;
  }

  public static PbOptional<PbIntPositive> getHeartbeatIntervalDefault() {
    return HEARTBEAT_INTERVAL_DEFAULT;
  }

  /**
   * Always non-null: the builder starts with a default instance and its setter rejects null.
   */
  private final LdapConnectionEstablishmentOptions establishmentOptions;

  private final PbDefaultable<PbIntPositive> establishmentTimeout;

  private final PbDefaultable<PbIntPositive> responseTimeout;

  private final boolean reconnectOnEstablishmentOptionsChange;

  private final PbDefaultable<PbIntUnsigned> reconnectTimeoutAfterSuccess;

  private final PbDefaultable<PbIntUnsigned> reconnectTimeoutAfterFailure;

  private final PbDefaultable<PbOptional<PbIntPositive>> heartbeatInterval;

  /**
   * Lazily cached hashCode; 0 means not yet computed, so a hash that really is 0 is recomputed on
   * each call.
   */
  private int hash;

  /**
   * Fields are copied by reference; builder setters replace their fields rather than changing
   * them, so later builder calls do not alter an instance already built.
   */
  private LdapConnectionEstablisherOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.establishmentOptions = builder.establishmentOptions;
    this.establishmentTimeout = builder.establishmentTimeout;
    this.responseTimeout = builder.responseTimeout;
    this.reconnectOnEstablishmentOptionsChange = builder.reconnectOnEstablishmentOptionsChange;
    this.reconnectTimeoutAfterSuccess = builder.reconnectTimeoutAfterSuccess;
    this.reconnectTimeoutAfterFailure = builder.reconnectTimeoutAfterFailure;
    this.heartbeatInterval = builder.heartbeatInterval;
  }

  public LdapConnectionEstablishmentOptions getEstablishmentOptions() {
    return this.establishmentOptions;
  }

  public PbDefaultable<PbIntPositive> getEstablishmentTimeout() {
    return this.establishmentTimeout;
  }

  public PbDefaultable<PbIntPositive> getResponseTimeout() {
    return this.responseTimeout;
  }

  public boolean isReconnectOnEstablishmentOptionsChange() {
    return this.reconnectOnEstablishmentOptionsChange;
  }

  public PbDefaultable<PbIntUnsigned> getReconnectTimeoutAfterSuccess() {
    return this.reconnectTimeoutAfterSuccess;
  }

  public PbDefaultable<PbIntUnsigned> getReconnectTimeoutAfterFailure() {
    return this.reconnectTimeoutAfterFailure;
  }

  public PbDefaultable<PbOptional<PbIntPositive>> getHeartbeatInterval() {
    return this.heartbeatInterval;
  }

  /**
   * The nested establishment options and the boolean flag are always written, while each
   * PbDefaultable value is written only when it was set explicitly or storeOptions includes
   * defaults. For example, an unset response timeout produces no entry normally, but 60000 from
   * the default when defaults are included.
   */
  public PbStore store(final PbStoreOptions storeOptions) {
    PbArguments.checkNotNull(storeOptions, "storeOptions");
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore(Stores.ESTABLISHMENT_OPTIONS.getAddress(),
        this.establishmentOptions.store(storeOptions));
    // orDefault yields the explicit value if set, otherwise the supplied default, which only
    // matters in the include-defaults case.
    if (!this.establishmentTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(Values.ESTABLISHMENT_TIMEOUT.getAddress(),
          this.establishmentTimeout.orDefault(getEstablishmentTimeoutDefault()).intValue());
    }
    if (!this.responseTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(Values.RESPONSE_TIMEOUT.getAddress(),
          this.responseTimeout.orDefault(getResponseTimeoutDefault()).intValue());
    }
    // The flag is a plain boolean with no unset state, so it cannot be skipped like the other
    // values.
    storeBuilder.setValueBool(Values.RECONNECT_ON_ESTABLISHMENT_OPTIONS_CHANGE.getAddress(),
        this.reconnectOnEstablishmentOptionsChange);
    if (!this.reconnectTimeoutAfterSuccess.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(Values.RECONNECT_TIMEOUT_AFTER_SUCCESS.getAddress(),
          this.reconnectTimeoutAfterSuccess
              .orDefault(getReconnectTimeoutAfterSuccessDefault()).intValue());
    }
    if (!this.reconnectTimeoutAfterFailure.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(Values.RECONNECT_TIMEOUT_AFTER_FAILURE.getAddress(),
          this.reconnectTimeoutAfterFailure
              .orDefault(getReconnectTimeoutAfterFailureDefault()).intValue());
    }
    if (!this.heartbeatInterval.isDefault() || storeOptions.isIncludeDefaults()) {
      final PbOptional<PbIntPositive> heartbeatInterval = this.heartbeatInterval
          .orDefault(getHeartbeatIntervalDefault());
      // An explicitly empty interval is written as -1; restore turns -1 back into an empty
      // optional, keeping "disabled" apart from "absent".
      if (heartbeatInterval.isPresent()) {
        storeBuilder.setValueInt(Values.HEARTBEAT_INTERVAL.getAddress(),
            heartbeatInterval.get().intValue());
      } else {
        storeBuilder.setValueInt(Values.HEARTBEAT_INTERVAL.getAddress(), -1);
      }
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Reading the field once into a local keeps the check and the return consistent even if
    // another thread writes the cache in between.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.establishmentOptions.hashCode();
      result = prime * result + this.establishmentTimeout.hashCode();
      result = prime * result + this.responseTimeout.hashCode();
      // Guava's Booleans.hashCode gives the same values as Boolean.hashCode, without boxing.
      result = prime * result + Booleans.hashCode(this.reconnectOnEstablishmentOptionsChange);
      result = prime * result + this.reconnectTimeoutAfterSuccess.hashCode();
      result = prime * result + this.reconnectTimeoutAfterFailure.hashCode();
      result = prime * result + this.heartbeatInterval.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LdapConnectionEstablisherOptions)) {
      return false;
    }
    final LdapConnectionEstablisherOptions other = (LdapConnectionEstablisherOptions) obj;
    // Only compare hashCodes if both are non-zero.
    if (this.hash != 0 && other.hash != 0) {
      if (this.hash != other.hash) {
        return false;
      }
    }
    // Fields are compared in declaration order; a PbDefaultable holding an explicit value equal to
    // the default is still compared through its own equals, so unset and explicitly-set-to-default
    // may differ.
    if (!this.establishmentOptions.equals(other.establishmentOptions)) {
      return false;
    }
    if (!this.establishmentTimeout.equals(other.establishmentTimeout)) {
      return false;
    }
    if (!this.responseTimeout.equals(other.responseTimeout)) {
      return false;
    }
    if (this.reconnectOnEstablishmentOptionsChange != other.reconnectOnEstablishmentOptionsChange) {
      return false;
    }
    if (!this.reconnectTimeoutAfterSuccess.equals(other.reconnectTimeoutAfterSuccess)) {
      return false;
    }
    if (!this.reconnectTimeoutAfterFailure.equals(other.reconnectTimeoutAfterFailure)) {
      return false;
    }
    if (!this.heartbeatInterval.equals(other.heartbeatInterval)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text is the store form under TO_STRING_INSTANCE options, so whether defaults appear
    // follows the rules in store.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Mutable builder; every setter returns this for chaining, and build may be called repeatedly,
   * each call giving a new instance.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final LdapConnectionEstablisherOptions source) {
      return new Builder(source);
    }

    /**
     * Each value that is present and converts is set explicitly, and everything else keeps the
     * builder's initial state. Note that values written with defaults included come back as
     * explicit settings, not unset ones.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();
      final PbOptional<PbStore> establishmentOptionsStore = store
          .getStore(Stores.ESTABLISHMENT_OPTIONS.getAddress());
      if (establishmentOptionsStore.isPresent()) {
        builder.setEstablishmentOptions(
            LdapConnectionEstablishmentOptions.restore(establishmentOptionsStore.get()));
      }
      // fromInt takes the optional read from the store and yields a present PbIntPositive only
      // when the store held a value it accepts; otherwise the timeout stays unset.
      final PbOptional<PbIntPositive> establishmentTimeout = PbIntPositive.fromInt(
          store.getValueInt(Values.ESTABLISHMENT_TIMEOUT.getAddress()));
      if (establishmentTimeout.isPresent()) {
        builder.setEstablishmentTimeout(establishmentTimeout.get());
      }
      final PbOptional<PbIntPositive> responseTimeout = PbIntPositive.fromInt(
          store.getValueInt(Values.RESPONSE_TIMEOUT.getAddress()));
      if (responseTimeout.isPresent()) {
        builder.setResponseTimeout(responseTimeout.get());
      }
      // When the flag is missing, the builder keeps its initial true.
      final PbOptional<Boolean> reconnectOnEstablishmentOptionsChange = store
          .getValueBool(Values.RECONNECT_ON_ESTABLISHMENT_OPTIONS_CHANGE.getAddress());
      if (reconnectOnEstablishmentOptionsChange.isPresent()) {
        builder.setReconnectOnEstablishmentOptionsChange(
            reconnectOnEstablishmentOptionsChange.get());
      }
      final PbOptional<PbIntUnsigned> reconnectTimeoutAfterSuccess = PbIntUnsigned.fromInt(
          store.getValueInt(Values.RECONNECT_TIMEOUT_AFTER_SUCCESS.getAddress()));
      if (reconnectTimeoutAfterSuccess.isPresent()) {
        builder.setReconnectTimeoutAfterSuccess(reconnectTimeoutAfterSuccess.get());
      }
      final PbOptional<PbIntUnsigned> reconnectTimeoutAfterFailure = PbIntUnsigned.fromInt(
          store.getValueInt(Values.RECONNECT_TIMEOUT_AFTER_FAILURE.getAddress()));
      if (reconnectTimeoutAfterFailure.isPresent()) {
        builder.setReconnectTimeoutAfterFailure(reconnectTimeoutAfterFailure.get());
      }
      final PbOptional<Integer> heartbeatIntervalInt = store
          .getValueInt(Values.HEARTBEAT_INTERVAL.getAddress());
      if (heartbeatIntervalInt.isPresent()) {
        // The -1 marker must be checked before conversion, because it stands for an explicitly
        // empty interval rather than a number; a stored -1 yields
        // PbDefaultable.of(PbOptional.empty()), not the unset default.
        if (heartbeatIntervalInt.get().intValue() == -1) {
          builder.setHeartbeatInterval(PbOptional.empty());
        } else {
          final PbOptional<PbIntPositive> heartbeatInterval = PbIntPositive
              .fromInt(heartbeatIntervalInt);
          if (heartbeatInterval.isPresent()) {
            builder.setHeartbeatInterval(heartbeatInterval);
          }
        }
      }
      return builder;
    }

    /**
     * Builder starting state, matching DEFAULT_INSTANCE: default nested options, every
     * PbDefaultable unset via getDefault, and the reconnect flag true.
     */
    private LdapConnectionEstablishmentOptions establishmentOptions = LdapConnectionEstablishmentOptions
        .getDefaultInstance();

    private PbDefaultable<PbIntPositive> establishmentTimeout = PbDefaultable.getDefault();

    private PbDefaultable<PbIntPositive> responseTimeout = PbDefaultable.getDefault();

    /**
     * A plain boolean, so unlike the other settings it has no separate unset state.
     */
    private boolean reconnectOnEstablishmentOptionsChange = true;

    private PbDefaultable<PbIntUnsigned> reconnectTimeoutAfterSuccess = PbDefaultable
        .getDefault();

    private PbDefaultable<PbIntUnsigned> reconnectTimeoutAfterFailure = PbDefaultable
        .getDefault();

    private PbDefaultable<PbOptional<PbIntPositive>> heartbeatInterval = PbDefaultable
        .getDefault();

    private Builder() {
      super();
    }

    /**
     * Takes over every field of source, including the unset markers, so building without changes
     * gives an instance equal to source.
     */
    private Builder(final LdapConnectionEstablisherOptions source) {
      super();
      PbArguments.checkNotNull(source, "source");
      this.establishmentOptions = source.establishmentOptions;
      this.establishmentTimeout = source.establishmentTimeout;
      this.responseTimeout = source.responseTimeout;
      this.reconnectOnEstablishmentOptionsChange = source.reconnectOnEstablishmentOptionsChange;
      this.reconnectTimeoutAfterSuccess = source.reconnectTimeoutAfterSuccess;
      this.reconnectTimeoutAfterFailure = source.reconnectTimeoutAfterFailure;
      this.heartbeatInterval = source.heartbeatInterval;
    }

    public LdapConnectionEstablishmentOptions getEstablishmentOptions() {
      return this.establishmentOptions;
    }

    public Builder setEstablishmentOptions(
        final LdapConnectionEstablishmentOptions establishmentOptions) {
      PbArguments.checkNotNull(establishmentOptions, "establishmentOptions");
      this.establishmentOptions = establishmentOptions;
      return this;
    }

    public PbDefaultable<PbIntPositive> getEstablishmentTimeout() {
      return this.establishmentTimeout;
    }

    /**
     * Passing PbDefaultable.getDefault() here returns the timeout to the unset state; the other
     * overloads always mark it as explicitly set.
     */
    public Builder setEstablishmentTimeout(
        final PbDefaultable<PbIntPositive> establishmentTimeout) {
      PbArguments.checkNotNull(establishmentTimeout, "establishmentTimeout");
      this.establishmentTimeout = establishmentTimeout;
      return this;
    }

    public Builder setEstablishmentTimeout(final PbIntPositive establishmentTimeout) {
      return setEstablishmentTimeout(PbDefaultable.of(establishmentTimeout));
    }

    /**
     * The int goes through PbIntPositive.valueOf, then PbDefaultable.of, then the checked setter,
     * so how a rejected number fails is decided by valueOf.
     */
    public Builder setEstablishmentTimeout(final int establishmentTimeout) {
      return setEstablishmentTimeout(PbIntPositive.valueOf(establishmentTimeout));
    }

    public PbDefaultable<PbIntPositive> getResponseTimeout() {
      return this.responseTimeout;
    }

    public Builder setResponseTimeout(final PbDefaultable<PbIntPositive> responseTimeout) {
      PbArguments.checkNotNull(responseTimeout, "responseTimeout");
      this.responseTimeout = responseTimeout;
      return this;
    }

    public Builder setResponseTimeout(final PbIntPositive responseTimeout) {
      return setResponseTimeout(PbDefaultable.of(responseTimeout));
    }

    /**
     * Same chain as the int establishment timeout setter: valueOf, then PbDefaultable.of, then the
     * checked setter.
     */
    public Builder setResponseTimeout(final int responseTimeout) {
      return setResponseTimeout(PbIntPositive.valueOf(responseTimeout));
    }

    public boolean isReconnectOnEstablishmentOptionsChange() {
      return this.reconnectOnEstablishmentOptionsChange;
    }

    public Builder setReconnectOnEstablishmentOptionsChange(
        final boolean reconnectOnEstablishmentOptionsChange) {
      this.reconnectOnEstablishmentOptionsChange = reconnectOnEstablishmentOptionsChange;
      return this;
    }

    public PbDefaultable<PbIntUnsigned> getReconnectTimeoutAfterSuccess() {
      return this.reconnectTimeoutAfterSuccess;
    }

    /**
     * Uses PbIntUnsigned rather than PbIntPositive, so the accepted range can differ from the
     * timeouts above.
     */
    public Builder setReconnectTimeoutAfterSuccess(
        final PbDefaultable<PbIntUnsigned> reconnectTimeoutAfterSuccess) {
      PbArguments.checkNotNull(reconnectTimeoutAfterSuccess, "reconnectTimeoutAfterSuccess");
      this.reconnectTimeoutAfterSuccess = reconnectTimeoutAfterSuccess;
      return this;
    }

    public Builder setReconnectTimeoutAfterSuccess(
        final PbIntUnsigned reconnectTimeoutAfterSuccess) {
      return setReconnectTimeoutAfterSuccess(PbDefaultable.of(reconnectTimeoutAfterSuccess));
    }

    /**
     * Chains through PbIntUnsigned.valueOf and PbDefaultable.of to the checked setter.
     */
    public Builder setReconnectTimeoutAfterSuccess(final int reconnectTimeoutAfterSuccess) {
      return setReconnectTimeoutAfterSuccess(
          PbIntUnsigned.valueOf(reconnectTimeoutAfterSuccess));
    }

    public PbDefaultable<PbIntUnsigned> getReconnectTimeoutAfterFailure() {
      return this.reconnectTimeoutAfterFailure;
    }

    public Builder setReconnectTimeoutAfterFailure(
        final PbDefaultable<PbIntUnsigned> reconnectTimeoutAfterFailure) {
      PbArguments.checkNotNull(reconnectTimeoutAfterFailure, "reconnectTimeoutAfterFailure");
      this.reconnectTimeoutAfterFailure = reconnectTimeoutAfterFailure;
      return this;
    }

    public Builder setReconnectTimeoutAfterFailure(
        final PbIntUnsigned reconnectTimeoutAfterFailure) {
      return setReconnectTimeoutAfterFailure(PbDefaultable.of(reconnectTimeoutAfterFailure));
    }

    /**
     * Same chain as the success delay: PbIntUnsigned.valueOf, then PbDefaultable.of, then the
     * checked setter.
     */
    public Builder setReconnectTimeoutAfterFailure(final int reconnectTimeoutAfterFailure) {
      return setReconnectTimeoutAfterFailure(PbIntUnsigned.valueOf(reconnectTimeoutAfterFailure));
    }

    public PbDefaultable<PbOptional<PbIntPositive>> getHeartbeatInterval() {
      return this.heartbeatInterval;
    }

    /**
     * The only setter that can reset the interval to unset, by passing PbDefaultable.getDefault().
     */
    public Builder setHeartbeatInterval(
        final PbDefaultable<PbOptional<PbIntPositive>> heartbeatInterval) {
      PbArguments.checkNotNull(heartbeatInterval, "heartbeatInterval");
      this.heartbeatInterval = heartbeatInterval;
      return this;
    }

    /**
     * Passing PbOptional.empty() explicitly disables the heartbeat, which store writes as -1.
     */
    public Builder setHeartbeatInterval(final PbOptional<PbIntPositive> heartbeatInterval) {
      return setHeartbeatInterval(PbDefaultable.of(heartbeatInterval));
    }

    public Builder setHeartbeatInterval(final PbIntPositive heartbeatInterval) {
      return setHeartbeatInterval(PbOptional.of(heartbeatInterval));
    }

    /**
     * Chains int to PbIntPositive.valueOf, then PbOptional.of, then PbDefaultable.of, so this
     * overload always sets a present interval.
     */
    public Builder setHeartbeatInterval(final int heartbeatInterval) {
      return setHeartbeatInterval(PbIntPositive.valueOf(heartbeatInterval));
    }

    public LdapConnectionEstablisherOptions build() {
      return new LdapConnectionEstablisherOptions(this);
    }

    /**
     * Builds a new instance on each call, so hashing a builder costs a full build, and the result
     * changes whenever a setter is called.
     */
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
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    /**
     * Final, and delegates to the built instance, so a builder prints the same as the options it
     * would build.
     */
    @Override
    public final String toString() {
      return build().toString();
    }

  }

  /**
   * Address of the nested store holding the establishment options; the string is the key in the
   * store, so changing it stops restore from finding entries written earlier.
   */
  private static enum Stores implements PbStoreField {

    ESTABLISHMENT_OPTIONS("establishmentOptions");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

  /**
   * Addresses of the scalar entries written by store and read by restore; as with Stores, the
   * strings are the stored keys.
   */
  private static enum Values implements PbStoreField {

    ESTABLISHMENT_TIMEOUT("establishmentTimeout"),

    RESPONSE_TIMEOUT("responseTimeout"),

    RECONNECT_ON_ESTABLISHMENT_OPTIONS_CHANGE("reconnectOnEstablishmentOptionsChange"),

    RECONNECT_TIMEOUT_AFTER_SUCCESS("reconnectTimeoutAfterSuccess"),

    RECONNECT_TIMEOUT_AFTER_FAILURE("reconnectTimeoutAfterFailure"),

    HEARTBEAT_INTERVAL("heartbeatInterval"),

    ;

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

}

/*
 * Holds one numvalrt status as an immutable value object, with a mutable Builder as the only way
 * to create instances. The Builder can be filled from a NUMVALRTStatus, restored from a PbStore,
 * copied from an existing instance, or set value by value. store() writes the values into a
 * PbStore under the addresses in the Values enum, and Builder.restore() reads those same addresses
 * back, so the two must stay in step. equals, hashCode and toString cover every field, and the
 * hash is computed lazily and cached.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.NUMVALRTStatus;
import de.galberex.anynodemon.status.NumvalrtHttpInState;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.xzwo.numvalrt.NumvalrtProfile;

public final class MonitorNumvalrtStatus {

  /**
   * Built from an untouched builder, so it has an empty comment and base URI, every optional empty
   * and all flags false. Every getDefaultInstance call shares this one instance.
   */
  private final static MonitorNumvalrtStatus DEFAULT_INSTANCE = new MonitorNumvalrtStatus(Builder.newInstance());

  public static MonitorNumvalrtStatus getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Copies every value through Builder.newInstance(status); a null status fails that method's
   * argument check.
   */
  public static MonitorNumvalrtStatus newInstance(final NUMVALRTStatus status) {
    return Builder.newInstance(status).build();
  }

  /**
   * Keys missing from the store fall back to the builder defaults, so a partial store still yields
   * an instance.
   */
  public static MonitorNumvalrtStatus restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final String comment;

  private final PbOptional<CsObjectRecordName> name;

  private final PbOptional<CsObjectRecordName> networkName;

  private final boolean networkUp;

  private final String baseUri;

  private final PbOptional<PbIntUnsigned> validationInterval;

  private final PbOptional<NumvalrtHttpInState> httpInState;

  private final PbOptional<HttpStatusCode> lastQueryResponseCode;

  private final PbOptional<NumvalrtProfile> profile;

  private final boolean filterLineType;

  private final boolean filterCarrier;

  /**
   * Cached hash code, where 0 means not yet computed. All other fields are final, so a thread that
   * sees 0 just computes the same value again.
   */
  private int hash;

  /**
   * Takes the builder's current values. Builder setters replace references rather than mutate
   * them, so later builder changes do not reach this instance.
   */
  private MonitorNumvalrtStatus(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.comment = builder.comment;
    this.name = builder.name;
    this.networkName = builder.networkName;
    this.networkUp = builder.networkUp;
    this.baseUri = builder.baseUri;
    this.validationInterval = builder.validationInterval;
    this.httpInState = builder.httpInState;
    this.lastQueryResponseCode = builder.lastQueryResponseCode;
    this.profile = builder.profile;
    this.filterLineType = builder.filterLineType;
    this.filterCarrier = builder.filterCarrier;
  }

  public String getComment() {
    return comment;
  }

  public PbOptional<CsObjectRecordName> getName() {
    return name;
  }

  public PbOptional<CsObjectRecordName> getNetworkName() {
    return networkName;
  }

  public boolean isNetworkUp() {
    return networkUp;
  }

  public String getBaseUri() {
    return baseUri;
  }

  public PbOptional<PbIntUnsigned> getValidationInterval() {
    return validationInterval;
  }

  public PbOptional<NumvalrtHttpInState> getHttpInState() {
    return httpInState;
  }

  public PbOptional<HttpStatusCode> getLastQueryResponseCode() {
    return lastQueryResponseCode;
  }

  public PbOptional<NumvalrtProfile> getProfile() {
    return profile;
  }

  public boolean isFilterLineType() {
    return filterLineType;
  }

  public boolean isFilterCarrier() {
    return filterCarrier;
  }

  /**
   * Comment, networkUp, baseUri and both filter flags are always written. Each optional is written
   * only when present, so an empty optional becomes a missing key, and restore maps it back to
   * empty. validationInterval and lastQueryResponseCode are written as plain ints and parsed back
   * with fromInt in restore.
   */
  public PbStore store() {
    final PbStore.Builder builder = PbStore.Builder.newInstance();

    builder.setValue(Values.COMMENT.getAddress(), comment);

    if (name.isPresent()) {
      builder.setValue(Values.NAME.getAddress(), name.get());
    }
    if (networkName.isPresent()) {
      builder.setValue(Values.NETWORK_NAME.getAddress(), networkName.get());
    }
    builder.setValueBool(Values.NETWORK_UP.getAddress(), networkUp);
    builder.setValue(Values.BASE_URI.getAddress(), baseUri);
    if (validationInterval.isPresent()) {
      builder.setValueInt(Values.VALIDATION_INTERVAL.getAddress(), validationInterval.get().intValue());
    }
    if (httpInState.isPresent()) {
      builder.setValue(Values.HTTP_IN_STATE.getAddress(), httpInState.get());
    }
    if (lastQueryResponseCode.isPresent()) {
      builder.setValueInt(Values.LAST_QUERY_RESPONSE_CODE.getAddress(), lastQueryResponseCode.get().intValue());
    }
    if (profile.isPresent()) {
      builder.setValue(Values.PROFILE.getAddress(), profile.get());
    }
    builder.setValueBool(Values.FILTER_LINE_TYPE.getAddress(), filterLineType);
    builder.setValueBool(Values.FILTER_CARRIER.getAddress(), filterCarrier);

    return builder.build();
  }

  /**
   * Starts a builder pre-filled with this instance's values; building it unchanged gives an equal
   * instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // If the combined result happens to be 0, it is recomputed on every call. That costs time but
    // gives the same answer, because the fields never change.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Combines every field with the multiplier 31, covering the same fields that equals
      // compares, so equal instances get equal hashes.
      result = prime * result + comment.hashCode();
      result = prime * result + name.hashCode();
      result = prime * result + networkName.hashCode();
      result = prime * result + Booleans.hashCode(networkUp);
      result = prime * result + baseUri.hashCode();
      result = prime * result + validationInterval.hashCode();
      result = prime * result + httpInState.hashCode();
      result = prime * result + lastQueryResponseCode.hashCode();
      result = prime * result + profile.hashCode();
      result = prime * result + Booleans.hashCode(filterLineType);
      result = prime * result + Booleans.hashCode(filterCarrier);

      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MonitorNumvalrtStatus)) {
      return false;
    }

    final MonitorNumvalrtStatus other = (MonitorNumvalrtStatus) obj;
    // A mismatch proves inequality only when both hashes are already cached (non-zero); uncached
    // hashes are skipped and the field comparison decides.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }

    if (!comment.equals(other.comment)) {
      return false;
    }
    if (!name.equals(other.name)) {
      return false;
    }
    if (!networkName.equals(other.networkName)) {
      return false;
    }
    if (networkUp != other.networkUp) {
      return false;
    }
    if (!baseUri.equals(other.baseUri)) {
      return false;
    }
    if (!validationInterval.equals(other.validationInterval)) {
      return false;
    }
    if (!httpInState.equals(other.httpInState)) {
      return false;
    }
    if (!lastQueryResponseCode.equals(other.lastQueryResponseCode)) {
      return false;
    }
    if (!profile.equals(other.profile)) {
      return false;
    }
    if (filterLineType != other.filterLineType) {
      return false;
    }
    if (filterCarrier != other.filterCarrier) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Renders the store form, so the text shows the same keys store() writes and leaves out absent
    // optionals.
    return store().toString();
  }

  /**
   * Maps each persisted value to its PbStore address. store() and Builder.restore() must use the
   * same constant for a field, or a stored value is not found on restore. Changing an address
   * string changes the key, so stores written with the old key restore that value as its default.
   */
  private enum Values implements PbStoreField {
    COMMENT("comment"),
    NAME("name"),
    NETWORK_NAME("networkName"),
    NETWORK_UP("networkUp"),
    BASE_URI("baseUri"),
    USER_NAME("userName"),
    ROUTING_TYPE("routingType"),
    VALIDATION_INTERVAL("validationInterval"),
    HTTP_IN_STATE("httpInState"),
    LAST_QUERY_RESPONSE_CODE("lastQueryResponseCode"),
    PROFILE("profile"),
    FILTER_LINE_TYPE("filterLineType"),
    FILTER_CARRIER("carrier");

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

  /**
   * Mutable counterpart of the status. Each setter replaces one field and returns this for
   * chaining. build() can be called repeatedly and returns a new immutable instance each time.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Fills every value from the status accessors in one chain. Which setter overload runs for
     * name, networkName, validationInterval, httpInState and lastQueryResponseCode depends on what
     * each accessor returns.
     */
    public static Builder newInstance(final NUMVALRTStatus status) {
      PbArguments.checkNotNull(status, "status");

      final Builder builder = newInstance();

      builder.setComment(status.getNumvalrtComment()).setName(status.getNumvalrtObjectRecordName())
          .setNetworkName(status.getNumvalrtNetworkObjectRecordName()).setNetworkUp(status.isNumvalrtNetworkUp())
          .setBaseUri(status.getNumvalrtBaseUri())
          .setValidationInterval(status.getNumvalrtValidationInterval())
          .setHttpInState(status.getNumvalrtHttpInState())
          .setLastQueryResponseCode(status.getNumvalrtLastQueryResponseCode()).setProfile(status.getNumvalrtProfile())
          .setFilterLineType(status.isNumvalrtFilterLineType()).setFilterCarrier(status.isNumvalrtFilterCarrier());

      return builder;
    }

    public static Builder copyOf(final MonitorNumvalrtStatus source) {
      return new Builder(source);
    }

    /**
     * Reads each key on its own, and a missing key leaves the constructor default (empty string,
     * empty optional or false). Record names, HTTP state, response code and profile go through
     * fromString or fromInt, and the builder is updated only when that result is present.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
      if (comment.isPresent()) {
        builder.setComment(comment.get());
      }
      final PbOptional<CsObjectRecordName> objectRecordName = CsObjectRecordName.fromString(store.getValue(Values.NAME
          .getAddress()));
      if (objectRecordName.isPresent()) {
        builder.setName(objectRecordName);
      }
      final PbOptional<CsObjectRecordName> networkObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_NAME
          .getAddress()));
      if (networkObjectRecordName.isPresent()) {
        builder.setNetworkName(networkObjectRecordName);
      }
      final PbOptional<Boolean> networkUp = store.getValueBool(Values.NETWORK_UP.getAddress());
      if (networkUp.isPresent()) {
        builder.setNetworkUp(networkUp.get());
      }

      final PbOptional<String> baseUri = store.getValue(Values.BASE_URI.getAddress());
      if (baseUri.isPresent()) {
        builder.setBaseUri(baseUri.get());
      }
      // Mirrors store(), which wrote intValue(); the raw optional int is wrapped back into
      // PbIntUnsigned here.
      final PbOptional<PbIntUnsigned> validationInterval = PbIntUnsigned.fromInt(store.getValueInt(Values.VALIDATION_INTERVAL
          .getAddress()));
      if (validationInterval.isPresent()) {
        builder.setValidationInterval(validationInterval);
      }
      final PbOptional<NumvalrtHttpInState> httpInState = NumvalrtHttpInState.fromString(store.getValue(Values.HTTP_IN_STATE
          .getAddress()));
      if (httpInState.isPresent()) {
        builder.setHttpInState(httpInState);
      }
      // Also the reverse of store(): the stored int is turned back into an HttpStatusCode by
      // fromInt.
      final PbOptional<HttpStatusCode> lastQueryResponseCode = HttpStatusCode.fromInt(store
          .getValueInt(Values.LAST_QUERY_RESPONSE_CODE.getAddress()));
      if (lastQueryResponseCode.isPresent()) {
        builder.setLastQueryResponseCode(lastQueryResponseCode);
      }
      final PbOptional<NumvalrtProfile> profile = NumvalrtProfile.fromString(store.getValue(Values.PROFILE.getAddress()));
      if (profile.isPresent()) {
        builder.setProfile(profile);
      }
      final PbOptional<Boolean> filterLineType = store.getValueBool(Values.FILTER_LINE_TYPE.getAddress());
      if (filterLineType.isPresent()) {
        builder.setFilterLineType(filterLineType.get());
      }
      final PbOptional<Boolean> filterCarrier = store.getValueBool(Values.FILTER_CARRIER.getAddress());
      if (filterCarrier.isPresent()) {
        builder.setFilterCarrier(filterCarrier.get());
      }

      return builder;
    }

    private String comment;

    private PbOptional<CsObjectRecordName> name;

    private PbOptional<CsObjectRecordName> networkName;

    private boolean networkUp;

    private String baseUri;

    private PbOptional<PbIntUnsigned> validationInterval;

    private PbOptional<NumvalrtHttpInState> httpInState;

    private PbOptional<HttpStatusCode> lastQueryResponseCode;

    private PbOptional<NumvalrtProfile> profile;

    private boolean filterLineType;

    private boolean filterCarrier;

    /**
     * These defaults are what restore falls back to and what the default instance holds. The
     * strings start empty rather than null because hashCode and equals call methods on them.
     */
    private Builder() {
      super();

      this.comment = "";
      this.name = PbOptional.empty();
      this.networkName = PbOptional.empty();
      this.networkUp = false;
      this.baseUri = "";
      this.validationInterval = PbOptional.empty();
      this.httpInState = PbOptional.empty();
      this.lastQueryResponseCode = PbOptional.empty();
      this.profile = PbOptional.empty();
      this.filterLineType = false;
      this.filterCarrier = false;
    }

    /**
     * Copies the source's field references; later setters replace fields on the builder only,
     * leaving the source untouched.
     */
    private Builder(final MonitorNumvalrtStatus source) {
      super();

      PbArguments.checkNotNull(source, "source");

      this.comment = source.comment;
      this.name = source.name;
      this.networkName = source.networkName;
      this.networkUp = source.networkUp;
      this.baseUri = source.baseUri;
      this.validationInterval = source.validationInterval;
      this.httpInState = source.httpInState;
      this.lastQueryResponseCode = source.lastQueryResponseCode;
      this.profile = source.profile;
      this.filterLineType = source.filterLineType;
      this.filterCarrier = source.filterCarrier;
    }

    public String getComment() {
      return comment;
    }

    public Builder setComment(final String comment) {
      PbArguments.checkNotNull(comment, "comment");

      this.comment = comment;

      return this;
    }

    public PbOptional<CsObjectRecordName> getName() {
      return name;
    }

    public Builder setName(final PbOptional<CsObjectRecordName> name) {
      PbArguments.checkNotNull(name, "name");

      this.name = name;

      return this;
    }

    /**
     * Wraps the name in a present optional. To clear it, pass PbOptional.empty() to the optional
     * overload.
     */
    public Builder setName(final CsObjectRecordName name) {
      return setName(PbOptional.of(name));
    }

    /**
     * Converts through CsObjectRecordName.newInstance, then wraps the result as with the overload
     * above.
     */
    public Builder setName(final String name) {
      return setName(CsObjectRecordName.newInstance(name));
    }

    public PbOptional<CsObjectRecordName> getNetworkName() {
      return networkName;
    }

    public Builder setNetworkName(final PbOptional<CsObjectRecordName> networkName) {
      PbArguments.checkNotNull(networkName, "networkName");

      this.networkName = networkName;

      return this;
    }

    public Builder setNetworkName(final CsObjectRecordName networkName) {
      return setNetworkName(PbOptional.of(networkName));
    }

    public Builder setNetworkName(final String networkName) {
      return setNetworkName(CsObjectRecordName.newInstance(networkName));
    }

    public boolean isNetworkUp() {
      return networkUp;
    }

    public Builder setNetworkUp(final boolean networkUp) {
      PbArguments.checkNotNull(networkUp, "networkUp");

      this.networkUp = networkUp;

      return this;
    }

    public String getBaseUri() {
      return baseUri;
    }

    public Builder setBaseUri(final String baseUri) {
      PbArguments.checkNotNull(baseUri, "baseUri");

      this.baseUri = baseUri;

      return this;
    }

    public PbOptional<PbIntUnsigned> getValidationInterval() {
      return validationInterval;
    }

    public Builder setValidationInterval(final PbOptional<PbIntUnsigned> validationInterval) {
      PbArguments.checkNotNull(validationInterval, "validationInterval");

      this.validationInterval = validationInterval;

      return this;
    }

    public Builder setValidationInterval(final PbIntUnsigned validationInterval) {
      return setValidationInterval(PbOptional.of(validationInterval));
    }

    /**
     * Converts the int through PbIntUnsigned.valueOf before wrapping it in a present optional.
     */
    public Builder setValidationInterval(final int validationInterval) {
      return setValidationInterval(PbIntUnsigned.valueOf(validationInterval));
    }

    public PbOptional<NumvalrtHttpInState> getHttpInState() {
      return httpInState;
    }

    public Builder setHttpInState(final PbOptional<NumvalrtHttpInState> httpInState) {
      PbArguments.checkNotNull(httpInState, "httpInState");

      this.httpInState = httpInState;

      return this;
    }

    public Builder setHttpInState(final NumvalrtHttpInState httpInState) {
      return setHttpInState(PbOptional.of(httpInState));
    }

    public PbOptional<HttpStatusCode> getLastQueryResponseCode() {
      return lastQueryResponseCode;
    }

    public Builder setLastQueryResponseCode(final PbOptional<HttpStatusCode> lastQueryResponseCode) {
      PbArguments.checkNotNull(lastQueryResponseCode, "lastQueryResponseCode");

      this.lastQueryResponseCode = lastQueryResponseCode;

      return this;
    }

    public Builder setLastQueryResponseCode(final HttpStatusCode lastQueryResponseCode) {
      return setLastQueryResponseCode(PbOptional.of(lastQueryResponseCode));
    }

    public PbOptional<NumvalrtProfile> getProfile() {
      return profile;
    }

    public Builder setProfile(final PbOptional<NumvalrtProfile> profile) {
      PbArguments.checkNotNull(profile, "profile");

      this.profile = profile;

      return this;
    }

    public boolean isFilterLineType() {
      return filterLineType;
    }

    public Builder setFilterLineType(final boolean filterLineType) {
      PbArguments.checkNotNull(filterLineType, "filterLineType");

      this.filterLineType = filterLineType;

      return this;
    }

    public boolean isFilterCarrier() {
      return filterCarrier;
    }

    public Builder setFilterCarrier(final boolean filterCarrier) {
      PbArguments.checkNotNull(filterCarrier, "filterCarrier");

      this.filterCarrier = filterCarrier;

      return this;
    }

    /**
     * Snapshots the current values. The builder stays usable, and changes made afterwards do not
     * affect instances already built.
     */
    public MonitorNumvalrtStatus build() {
      return new MonitorNumvalrtStatus(this);
    }

    /**
     * Builds a temporary instance, so the output matches MonitorNumvalrtStatus.store() for the
     * same values.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builds a fresh instance on each call, so the result follows the builder's current state
      // and changes after any setter. A builder used as a hash key must not be modified while it
      // is stored.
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

      // Two builders are equal when the instances they would build right now are equal.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}

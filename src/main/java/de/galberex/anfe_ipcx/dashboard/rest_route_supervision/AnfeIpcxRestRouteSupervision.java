/*
 * Immutable value describing one supervised REST route: an optional display name, supervision
 * state, HTTP status and mechanism. Values are made through the nested Builder, either by setters
 * or by Builder.restore, which reads each field from a PbStore at the address held by its Values
 * constant. store writes present fields back under those same addresses and leaves absent ones
 * out. equals and hashCode compare all four optionals, with the hash cached lazily. The Builder's
 * equals, hashCode, toString and store each build a fresh instance and delegate to it.
 */
package de.galberex.anfe_ipcx.dashboard.rest_route_supervision;

import de.galberex.anynodemon.status.RestrtRoutingType;
import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxRestRouteSupervision implements PbToStoreConvertible {
  /**
   * Built from an empty Builder, so all four fields are absent.
   */
  private static final AnfeIpcxRestRouteSupervision DEFAULT_INSTANCE = new AnfeIpcxRestRouteSupervision(Builder.newInstance());

  private final PbOptional<String> displayName;
  private final PbOptional<AnfeIpcxRestRouteSupervisionState> state;
  private final PbOptional<HttpStatusCode> httpStatus;
  private final PbOptional<RestrtRoutingType> mechanism;

  // cached hash code, not part of the equality itself
  private int hash;

  public static AnfeIpcxRestRouteSupervision getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Delegates to Builder.restore; any field whose entry is missing, or whose lookup yields empty,
   * stays absent.
   */
  public static AnfeIpcxRestRouteSupervision restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * The builder's fields start as PbOptional.empty() and its setters reject null optionals, so
   * every field here is a non-null optional and equals and hashCode can call methods on them
   * without null checks.
   */
  public AnfeIpcxRestRouteSupervision(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.displayName = builder.displayName;
    this.state = builder.state;
    this.httpStatus = builder.httpStatus;
    this.mechanism = builder.mechanism;
  }

  public PbOptional<String> getDisplayName() {
    return this.displayName;
  }

  public PbOptional<AnfeIpcxRestRouteSupervisionState> getState() {
    return this.state;
  }

  public PbOptional<HttpStatusCode> getHttpStatus() {
    return this.httpStatus;
  }

  public PbOptional<RestrtRoutingType> getMechanism() {
    return this.mechanism;
  }

  @Override
  public PbStore store(PbStoreOptions options) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (this.displayName.isPresent()) {
      storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
    }

    if (this.state.isPresent()) {
      storeBuilder.setValue(Values.STATE.getAddress(), this.state.get().toString());
    }

    if (this.httpStatus.isPresent()) {
      storeBuilder.setValueInt(Values.HTTP_STATUS.getAddress(), this.httpStatus.get().intValue());
    }

    if (this.mechanism.isPresent()) {
      storeBuilder.setValue(Values.MECHANISM.getAddress(), this.mechanism.get().toString());
    }

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;

      result = prime * result + this.displayName.hashCode();
      result = prime * result + this.state.hashCode();
      result = prime * result + this.httpStatus.hashCode();
      result = prime * result + this.mechanism.hashCode();

      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof AnfeIpcxRestRouteSupervision)) {
      return false;
    }

    AnfeIpcxRestRouteSupervision other = (AnfeIpcxRestRouteSupervision) obj;
    // Shortcut: if both hashes are already cached and differ, the values cannot be equal. A zero
    // hash means it has not been computed yet, so nothing can be concluded from it.
    if (this.hash != 0
        && other.hash != 0
        && this.hash != other.hash) {
      return false;
    }

    if (!this.displayName.equals(other.displayName)) {
      return false;
    }

    if (!this.state.equals(other.state)) {
      return false;
    }

    if (!this.httpStatus.equals(other.httpStatus)) {
      return false;
    }

    if (!this.mechanism.equals(other.mechanism)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Renders through store using the TO_STRING_INSTANCE options, so the text shows the same field
    // names as the store addresses.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Mutable counterpart of the value. Each setter replaces one optional and returns this so calls
   * can be chained.
   */
  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(AnfeIpcxRestRouteSupervision source) {
      return new Builder(source);
    }

    /**
     * State and mechanism are parsed from their stored text with fromString, and the status is
     * parsed from the stored int with HttpStatusCode.fromInt. Whenever a lookup yields empty, the
     * matching setter is not called and the field stays absent.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
      if (displayName.isPresent()) {
        builder.setDisplayName(displayName.get());
      }

      PbOptional<AnfeIpcxRestRouteSupervisionState> state = AnfeIpcxRestRouteSupervisionState.fromString(
          store.getValue(Values.STATE.getAddress()));
      if (state.isPresent()) {
        builder.setState(state.get());
      }

      PbOptional<HttpStatusCode> httpStatus = HttpStatusCode.fromInt(store.getValueInt(Values.HTTP_STATUS.getAddress()));
      if (httpStatus.isPresent()) {
        builder.setHttpStatus(httpStatus.get());
      }

      PbOptional<RestrtRoutingType> mechanism = RestrtRoutingType.fromString(store.getValue(Values.MECHANISM.getAddress()));
      if (mechanism.isPresent()) {
        builder.setMechanism(mechanism.get());
      }

      return builder;
    }

    private PbOptional<String> displayName = PbOptional.empty();
    private PbOptional<AnfeIpcxRestRouteSupervisionState> state = PbOptional.empty();
    private PbOptional<HttpStatusCode> httpStatus = PbOptional.empty();
    private PbOptional<RestrtRoutingType> mechanism = PbOptional.empty();

    private Builder() {
    }

    /**
     * Shares the source's four optionals, so the new builder starts with exactly the source's
     * field values.
     */
    private Builder(AnfeIpcxRestRouteSupervision source) {
      PbArguments.checkNotNull(source, "source");

      this.displayName = source.displayName;
      this.state = source.state;
      this.httpStatus = source.httpStatus;
      this.mechanism = source.mechanism;
    }

    public PbOptional<String> getDisplayName() {
      return this.displayName;
    }

    public Builder setDisplayName(PbOptional<String> displayName) {
      PbArguments.checkNotNull(displayName, "displayName");
      this.displayName = displayName;
      return this;
    }

    /**
     * Convenience overload: wraps the value with PbOptional.of and goes through the checked setter
     * above.
     */
    public Builder setDisplayName(String displayName) {
      return setDisplayName(PbOptional.of(displayName));
    }

    public PbOptional<AnfeIpcxRestRouteSupervisionState> getState() {
      return this.state;
    }

    public Builder setState(PbOptional<AnfeIpcxRestRouteSupervisionState> state) {
      PbArguments.checkNotNull(state, "state");
      this.state = state;
      return this;
    }

    public Builder setState(AnfeIpcxRestRouteSupervisionState state) {
      return setState(PbOptional.of(state));
    }

    public PbOptional<HttpStatusCode> getHttpStatus() {
      return this.httpStatus;
    }

    public Builder setHttpStatus(PbOptional<HttpStatusCode> httpStatus) {
      PbArguments.checkNotNull(httpStatus, "httpStatus");
      this.httpStatus = httpStatus;
      return this;
    }

    public Builder setHttpStatus(HttpStatusCode httpStatus) {
      return setHttpStatus(PbOptional.of(httpStatus));
    }

    public PbOptional<RestrtRoutingType> getMechanism() {
      return this.mechanism;
    }

    public Builder setMechanism(PbOptional<RestrtRoutingType> mechanism) {
      PbArguments.checkNotNull(mechanism, "mechanism");
      this.mechanism = mechanism;
      return this;
    }

    public Builder setMechanism(RestrtRoutingType mechanism) {
      return setMechanism(PbOptional.of(mechanism));
    }

    /**
     * Every call creates a new instance from the current fields, so later setter calls do not
     * change values already built.
     */
    public AnfeIpcxRestRouteSupervision build() {
      return new AnfeIpcxRestRouteSupervision(this);
    }

    public PbStore store(PbStoreOptions options) {
      return build().store(options);
    }

    @Override
    public int hashCode() {
      return build().hashCode();
    }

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

  /**
   * Maps each field to the store address it is written to and read from. Store and restore both
   * use these constants, so renaming an address changes the stored format in both directions.
   */
  private enum Values implements PbStoreField {
    DISPLAY_NAME("displayName"),
    STATE("state"),
    HTTP_STATUS("httpStatus"),
    MECHANISM("mechanism");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}

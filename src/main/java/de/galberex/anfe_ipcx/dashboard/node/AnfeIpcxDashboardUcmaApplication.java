/*
 * Holds the dashboard's view of one UCMA application as eight optional fields and converts it to
 * and from a PbStore keyed by the Values enum. Instances are made through the nested Builder:
 * newInstance or copyOf gives a mutable builder, its setters fill it, and build copies its fields
 * into the final fields of a new instance. store writes each present field under its address, and
 * restore reads the same addresses back into a builder, so the string fields survive a
 * store/restore round trip unchanged. hashCode is computed lazily and cached, and equals uses that
 * cache to reject unequal objects early.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.anynodemon.status.UcmaApplicationState;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Immutable object class.
 */
public class AnfeIpcxDashboardUcmaApplication implements PbToStoreConvertible {
  /**
   * Built from an untouched builder, so every field is empty; getDefaultInstance hands out this
   * one shared instance.
   */
  private static final AnfeIpcxDashboardUcmaApplication DEFAULT_INSTANCE = new AnfeIpcxDashboardUcmaApplication(
      Builder.newInstance());

  public static AnfeIpcxDashboardUcmaApplication getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Shortcut for Builder.restore followed by build; string fields whose key is missing from the
   * store stay empty.
   */
  public static AnfeIpcxDashboardUcmaApplication restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Each field is a PbOptional rather than a nullable reference; empty means the value is not
   * known, and the builder's setters reject a null optional.
   */
  private final PbOptional<String> id;
  private final PbOptional<UcmaApplicationState> state;
  private final PbOptional<String> failureDetails;
  private final PbOptional<String> displayName;
  private final PbOptional<String> sipUri;
  private final PbOptional<String> phoneNumber;
  private final PbOptional<String> proxyHost;
  private final PbOptional<TcpPort> proxyPort;

  /**
   * Copies the builder's current optional references; the builder's setters replace those
   * references rather than change them, so later setter calls on the same builder do not reach
   * this instance.
   */
  public AnfeIpcxDashboardUcmaApplication(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.id = builder.id;
    this.state = builder.state;
    this.failureDetails = builder.failureDetails;
    this.displayName = builder.displayName;
    this.sipUri = builder.sipUri;
    this.phoneNumber = builder.phoneNumber;
    this.proxyHost = builder.proxyHost;
    this.proxyPort = builder.proxyPort;
  }

  public PbOptional<String> getId() {
    return id;
  }

  public PbOptional<UcmaApplicationState> getState() {
    return state;
  }

  public PbOptional<String> getFailureDetails() {
    return failureDetails;
  }

  public PbOptional<String> getDisplayName() {
    return displayName;
  }

  public PbOptional<String> getSipUri() {
    return sipUri;
  }

  public PbOptional<String> getPhoneNumber() {
    return phoneNumber;
  }

  public PbOptional<String> getProxyHost() {
    return proxyHost;
  }

  public PbOptional<TcpPort> getProxyPort() {
    return proxyPort;
  }

  /**
   * Absent fields are skipped, so the store only has keys for present values. The state is written
   * as its toString text and the port as an int; restore turns them back with
   * UcmaApplicationState.fromString and TcpPort.fromInt.
   */
  @Override
  public PbStore store(PbStoreOptions options) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (id.isPresent()) {
      storeBuilder.setValue(Values.ID.getAddress(), id.get());
    }
    if (state.isPresent()) {
      storeBuilder.setValue(Values.STATE.getAddress(), state.get().toString());
    }
    if (failureDetails.isPresent()) {
      storeBuilder.setValue(Values.FAILURE_DETAILS.getAddress(), failureDetails.get());
    }
    if (displayName.isPresent()) {
      storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
    }
    if (sipUri.isPresent()) {
      storeBuilder.setValue(Values.SIP_URI.getAddress(), sipUri.get());
    }
    if (phoneNumber.isPresent()) {
      storeBuilder.setValue(Values.PHONE_NUMBER.getAddress(), phoneNumber.get());
    }
    if (proxyHost.isPresent()) {
      storeBuilder.setValue(Values.PROXY_HOST.getAddress(), proxyHost.get());
    }
    if (proxyPort.isPresent()) {
      storeBuilder.setValueInt(Values.PROXY_PORT.getAddress(), proxyPort.get().intValue());
    }

    return storeBuilder.build();
  }

  /**
   * Gives a builder preloaded with this instance's fields, the way to derive a changed copy, for
   * example app.newBuilder().setState(s).build().
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash where 0 means not computed yet; if the fields happen to combine to 0, the value is
   * recomputed on every call and comes out the same.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      // Multiplier-31 combination over all eight fields in declaration order; a new field has to
      // be added here, in equals, store, restore and both builder constructors.
      final int prime = 31;
      result = 1;
      result = prime * result + id.hashCode();
      result = prime * result + state.hashCode();
      result = prime * result + failureDetails.hashCode();
      result = prime * result + displayName.hashCode();
      result = prime * result + sipUri.hashCode();
      result = prime * result + phoneNumber.hashCode();
      result = prime * result + proxyHost.hashCode();
      result = prime * result + proxyPort.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnfeIpcxDashboardUcmaApplication)) {
      return false;
    }
    final AnfeIpcxDashboardUcmaApplication other = (AnfeIpcxDashboardUcmaApplication) obj;
    // Runs only when both hashes are already cached: equal objects have equal hashes, so two
    // differing cached values prove inequality without comparing fields, while a 0 on either side
    // skips the check.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!id.equals(other.id)) {
      return false;
    }
    if (!state.equals(other.state)) {
      return false;
    }
    if (!failureDetails.equals(other.failureDetails)) {
      return false;
    }
    if (!displayName.equals(other.displayName)) {
      return false;
    }
    if (!sipUri.equals(other.sipUri)) {
      return false;
    }
    if (!phoneNumber.equals(other.phoneNumber)) {
      return false;
    }
    if (!proxyHost.equals(other.proxyHost)) {
      return false;
    }
    if (!proxyPort.equals(other.proxyPort)) {
      return false;
    }

    return true;
  }

  /**
   * The text is the store built with the to-string options, so it shows only present fields, under
   * their store keys.
   */
  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Mutable; each setter returns this for chaining, and build can be called repeatedly, each call
   * giving a new instance from the current fields.
   */
  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(AnfeIpcxDashboardUcmaApplication source) {
      return new Builder(source);
    }

    /**
     * Starts from all-empty fields and sets only what the store yields, so a store holding just an
     * id gives a builder with id set and the six string-free and string fields other than id left
     * as restore finds them.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder result = newInstance();

      final PbOptional<String> id = store.getValue(Values.ID.getAddress());
      if (id.isPresent()) {
        result.setId(id.get());
      }

      // fromString receives the optional text itself, so it is called even when the key is
      // missing, and only a present result is set.
      final PbOptional<UcmaApplicationState> state = UcmaApplicationState.fromString(store.getValue(Values.STATE
          .getAddress()));
      if (state.isPresent()) {
        result.setState(state.get());
      }

      final PbOptional<String> failureDetails = store.getValue(Values.FAILURE_DETAILS.getAddress());
      if (failureDetails.isPresent()) {
        result.setFailureDetails(failureDetails.get());
      }

      final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
      if (displayName.isPresent()) {
        result.setDisplayName(displayName.get());
      }

      final PbOptional<String> sipUri = store.getValue(Values.SIP_URI.getAddress());
      if (sipUri.isPresent()) {
        result.setSipUri(sipUri.get());
      }

      final PbOptional<String> phoneNumber = store.getValue(Values.PHONE_NUMBER.getAddress());
      if (phoneNumber.isPresent()) {
        result.setPhoneNumber(phoneNumber.get());
      }

      final PbOptional<String> proxyHost = store.getValue(Values.PROXY_HOST.getAddress());
      if (proxyHost.isPresent()) {
        result.setProxyHost(proxyHost.get());
      }

      // The port is read as an int and wrapped by TcpPort.fromInt; only a present result is set.
      final PbOptional<TcpPort> proxyPort = TcpPort.fromInt(store.getValueInt(Values.PROXY_PORT.getAddress()));
      if (proxyPort.isPresent()) {
        result.setProxyPort(proxyPort.get());
      }

      return result;
    }

    private PbOptional<String> id = PbOptional.empty();
    private PbOptional<UcmaApplicationState> state = PbOptional.empty();
    private PbOptional<String> failureDetails = PbOptional.empty();
    private PbOptional<String> displayName = PbOptional.empty();
    private PbOptional<String> sipUri = PbOptional.empty();
    private PbOptional<String> phoneNumber = PbOptional.empty();
    private PbOptional<String> proxyHost = PbOptional.empty();
    private PbOptional<TcpPort> proxyPort = PbOptional.empty();

    private Builder() {
      // no content.
    }

    /**
     * Shares the source's optional references; since setters replace rather than change them,
     * editing this builder leaves the source as it was.
     */
    private Builder(AnfeIpcxDashboardUcmaApplication source) {
      PbArguments.checkNotNull(source, "source");
      this.id = source.id;
      this.state = source.state;
      this.failureDetails = source.failureDetails;
      this.displayName = source.displayName;
      this.sipUri = source.sipUri;
      this.phoneNumber = source.phoneNumber;
      this.proxyHost = source.proxyHost;
      this.proxyPort = source.proxyPort;
    }

    public PbOptional<String> getId() {
      return id;
    }

    /**
     * Passing PbOptional.empty() clears the field, and a null optional fails the argument check;
     * the String overload below wraps its value with PbOptional.of, and every other field follows
     * the same pattern.
     */
    public Builder setId(PbOptional<String> id) {
      PbArguments.checkNotNull(id, "id");
      this.id = id;
      return this;
    }

    public Builder setId(String id) {
      return setId(PbOptional.of(id));
    }

    public PbOptional<UcmaApplicationState> getState() {
      return state;
    }

    public Builder setState(PbOptional<UcmaApplicationState> state) {
      PbArguments.checkNotNull(state, "state");
      this.state = state;
      return this;
    }

    public Builder setState(UcmaApplicationState state) {
      return setState(PbOptional.of(state));
    }

    public PbOptional<String> getFailureDetails() {
      return failureDetails;
    }

    public Builder setFailureDetails(PbOptional<String> failureDetails) {
      PbArguments.checkNotNull(failureDetails, "failureDetails");
      this.failureDetails = failureDetails;
      return this;
    }

    public Builder setFailureDetails(String failureDetails) {
      return setFailureDetails(PbOptional.of(failureDetails));
    }

    public PbOptional<String> getDisplayName() {
      return displayName;
    }

    public Builder setDisplayName(PbOptional<String> displayName) {
      PbArguments.checkNotNull(displayName, "displayName");
      this.displayName = displayName;
      return this;
    }

    public Builder setDisplayName(String displayName) {
      return setDisplayName(PbOptional.of(displayName));
    }

    public PbOptional<String> getSipUri() {
      return sipUri;
    }

    public Builder setSipUri(PbOptional<String> sipUri) {
      PbArguments.checkNotNull(sipUri, "sipUri");
      this.sipUri = sipUri;
      return this;
    }

    public Builder setSipUri(String sipUri) {
      return setSipUri(PbOptional.of(sipUri));
    }

    public PbOptional<String> getPhoneNumber() {
      return phoneNumber;
    }

    public Builder setPhoneNumber(PbOptional<String> phoneNumber) {
      PbArguments.checkNotNull(phoneNumber, "phoneNumber");
      this.phoneNumber = phoneNumber;
      return this;
    }

    public Builder setPhoneNumber(String phoneNumber) {
      return setPhoneNumber(PbOptional.of(phoneNumber));
    }

    public PbOptional<String> getProxyHost() {
      return proxyHost;
    }

    public Builder setProxyHost(PbOptional<String> proxyHost) {
      PbArguments.checkNotNull(proxyHost, "proxyHost");
      this.proxyHost = proxyHost;
      return this;
    }

    public Builder setProxyHost(String proxyHost) {
      return setProxyHost(PbOptional.of(proxyHost));
    }

    public PbOptional<TcpPort> getProxyPort() {
      return proxyPort;
    }

    public Builder setProxyPort(PbOptional<TcpPort> proxyPort) {
      PbArguments.checkNotNull(proxyPort, "proxyPort");
      this.proxyPort = proxyPort;
      return this;
    }

    public Builder setProxyPort(TcpPort proxyPort) {
      return setProxyPort(PbOptional.of(proxyPort));
    }

    public AnfeIpcxDashboardUcmaApplication build() {
      return new AnfeIpcxDashboardUcmaApplication(this);
    }

    /**
     * Builds a temporary instance and stores it, so the output matches build().store(options).
     */
    public PbStore store(PbStoreOptions options) {
      return build().store(options);
    }

    /**
     * Like equals and toString below, this builds a fresh instance on each call, so the result
     * follows the builder's current fields and changes after any setter call; a builder held as a
     * hash key must not be changed afterwards.
     */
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
      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Maps each field to its store key. These strings are the names written into stores, so renaming
   * one means restore no longer finds values written under the old name.
   */
  private static enum Values implements PbStoreField {
    ID("id"),
    STATE("state"),
    FAILURE_DETAILS("failureDetails"),
    DISPLAY_NAME("displayName"),
    SIP_URI("sipUri"),
    PHONE_NUMBER("phoneNumber"),
    PROXY_HOST("proxyHost"),
    PROXY_PORT("proxyPort");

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
}

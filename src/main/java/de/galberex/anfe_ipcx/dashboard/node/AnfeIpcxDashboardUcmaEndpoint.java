/*
 * Holds the dashboard's view of one UCMA endpoint (SIP and line URIs, user name, organizational
 * unit and registration state) as five optional fields, and converts it to and from a PbStore
 * keyed by the Values enum. Instances come from the nested Builder, whose build copies the current
 * fields into a new instance, while newBuilder and copyOf go the other way. store writes each
 * present field, with the state as text, and restore reads the same keys back. hashCode is cached
 * lazily, and equals uses the cached values to reject early.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.anynodemon.status.UcmaEndpointRegisterState;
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
public class AnfeIpcxDashboardUcmaEndpoint implements PbToStoreConvertible {
  /**
   * Built from a fresh builder, so all fields are empty; returned as one shared instance.
   */
  private static final AnfeIpcxDashboardUcmaEndpoint DEFAULT_INSTANCE = new AnfeIpcxDashboardUcmaEndpoint(Builder
      .newInstance());

  public static AnfeIpcxDashboardUcmaEndpoint getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Equivalent to Builder.restore(store).build(); string fields whose key is missing stay empty.
   */
  public static AnfeIpcxDashboardUcmaEndpoint restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Empty means unknown; these are never null, because the builder checks every optional it is
   * given.
   */
  private final PbOptional<String> sipUri;
  private final PbOptional<String> lineUri;
  private final PbOptional<String> userName;
  private final PbOptional<String> organizationalUnit;
  private final PbOptional<UcmaEndpointRegisterState> state;

  /**
   * Takes the builder's optional references as they are now; the builder's setters replace
   * references, so later builder changes do not reach this instance.
   */
  public AnfeIpcxDashboardUcmaEndpoint(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.sipUri = builder.sipUri;
    this.lineUri = builder.lineUri;
    this.userName = builder.userName;
    this.organizationalUnit = builder.organizationalUnit;
    this.state = builder.state;
  }

  public PbOptional<String> getSipUri() {
    return sipUri;
  }

  public PbOptional<String> getLineUri() {
    return lineUri;
  }

  public PbOptional<String> getUserName() {
    return userName;
  }

  public PbOptional<String> getOrganizationalUnit() {
    return organizationalUnit;
  }

  public PbOptional<UcmaEndpointRegisterState> getState() {
    return state;
  }

  /**
   * Only present fields get a key, so an instance with just a user name stores a single userName
   * entry; the state goes in as its toString text for UcmaEndpointRegisterState.fromString to read
   * back.
   */
  @Override
  public PbStore store(PbStoreOptions storeOptions) {
    final PbStore.Builder builder = PbStore.Builder.newInstance();
    if (sipUri.isPresent()) {
      builder.setValue(Values.SIP_URI.getAddress(), sipUri.get());
    }
    if (lineUri.isPresent()) {
      builder.setValue(Values.LINE_URI.getAddress(), lineUri.get());
    }
    if (userName.isPresent()) {
      builder.setValue(Values.USER_NAME.getAddress(), userName.get());
    }
    if (organizationalUnit.isPresent()) {
      builder.setValue(Values.ORGANIZATIONAL_UNIT.getAddress(), organizationalUnit.get());
    }
    if (state.isPresent()) {
      builder.setValue(Values.STATE.getAddress(), state.get().toString());
    }
    return builder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash where 0 means not computed; a real hash of 0 is just recomputed each call with the
   * same result.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Fields are combined in declaration order with multiplier 31; a new field belongs here, in
      // equals, store, restore and both builder constructors.
      result = prime * result + sipUri.hashCode();
      result = prime * result + lineUri.hashCode();
      result = prime * result + userName.hashCode();
      result = prime * result + organizationalUnit.hashCode();
      result = prime * result + state.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnfeIpcxDashboardUcmaEndpoint)) {
      return false;
    }
    final AnfeIpcxDashboardUcmaEndpoint other = (AnfeIpcxDashboardUcmaEndpoint) obj;
    // Equal objects have equal hashes, so two cached hashes that differ prove inequality; if
    // either side is still 0 the field comparison runs.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!sipUri.equals(other.sipUri)) {
      return false;
    }
    if (!lineUri.equals(other.lineUri)) {
      return false;
    }
    if (!userName.equals(other.userName)) {
      return false;
    }
    if (!organizationalUnit.equals(other.organizationalUnit)) {
      return false;
    }
    if (!state.equals(other.state)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Text form is the store under the to-string options, listing only present fields by store
    // key.
    return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Mutable builder; setters return this for chaining, and each build call makes a new instance
   * from the current fields.
   */
  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(AnfeIpcxDashboardUcmaEndpoint source) {
      return new Builder(source);
    }

    /**
     * Only keys found in the store are set, so a store with just sipUri and lineUri gives a
     * builder with those two set and the other string fields empty.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder result = newInstance();

      final PbOptional<String> sipUri = store.getValue(Values.SIP_URI.getAddress());
      if (sipUri.isPresent()) {
        result.setSipUri(sipUri.get());
      }

      final PbOptional<String> lineUri = store.getValue(Values.LINE_URI.getAddress());
      if (lineUri.isPresent()) {
        result.setLineUri(lineUri.get());
      }

      final PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
      if (userName.isPresent()) {
        result.setUserName(userName.get());
      }

      final PbOptional<String> organizationalUnit = store.getValue(Values.ORGANIZATIONAL_UNIT.getAddress());
      if (organizationalUnit.isPresent()) {
        result.setOrganizationalUnit(organizationalUnit.get());
      }

      // The optional text is passed to fromString even when the key is missing; only a present
      // result becomes the state.
      final PbOptional<UcmaEndpointRegisterState> state = UcmaEndpointRegisterState.fromString(store
          .getValue(Values.STATE.getAddress()));
      if (state.isPresent()) {
        result.setState(state.get());
      }

      return result;
    }

    private PbOptional<String> sipUri = PbOptional.empty();
    private PbOptional<String> lineUri = PbOptional.empty();
    private PbOptional<String> userName = PbOptional.empty();
    private PbOptional<String> organizationalUnit = PbOptional.empty();
    private PbOptional<UcmaEndpointRegisterState> state = PbOptional.empty();

    private Builder() {
      // no content.
    }

    /**
     * Shares the source's optional references; setters replace them, so editing the builder leaves
     * the source unchanged.
     */
    private Builder(AnfeIpcxDashboardUcmaEndpoint source) {
      PbArguments.checkNotNull(source, "source");
      this.sipUri = source.sipUri;
      this.lineUri = source.lineUri;
      this.userName = source.userName;
      this.organizationalUnit = source.organizationalUnit;
      this.state = source.state;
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

    public PbOptional<String> getLineUri() {
      return lineUri;
    }

    /**
     * PbOptional.empty() clears the field and a null optional fails the check; the String overload
     * wraps its value with PbOptional.of, and the other fields work the same way.
     */
    public Builder setLineUri(PbOptional<String> lineUri) {
      PbArguments.checkNotNull(lineUri, "lineUri");
      this.lineUri = lineUri;
      return this;
    }

    public Builder setLineUri(String lineUri) {
      return setLineUri(PbOptional.of(lineUri));
    }

    public PbOptional<String> getUserName() {
      return userName;
    }

    public Builder setUserName(PbOptional<String> userName) {
      PbArguments.checkNotNull(userName, "userName");
      this.userName = userName;
      return this;
    }

    public Builder setUserName(String userName) {
      return setUserName(PbOptional.of(userName));
    }

    public PbOptional<String> getOrganizationalUnit() {
      return organizationalUnit;
    }

    public Builder setOrganizationalUnit(PbOptional<String> organizationalUnit) {
      PbArguments.checkNotNull(organizationalUnit, "organizationalUnit");
      this.organizationalUnit = organizationalUnit;
      return this;
    }

    public Builder setOrganizationalUnit(String organizationalUnit) {
      return setOrganizationalUnit(PbOptional.of(organizationalUnit));
    }

    public PbOptional<UcmaEndpointRegisterState> getState() {
      return state;
    }

    public Builder setState(PbOptional<UcmaEndpointRegisterState> state) {
      PbArguments.checkNotNull(state, "state");
      this.state = state;
      return this;
    }

    public Builder setState(UcmaEndpointRegisterState state) {
      return setState(PbOptional.of(state));
    }

    public AnfeIpcxDashboardUcmaEndpoint build() {
      return new AnfeIpcxDashboardUcmaEndpoint(this);
    }

    public PbStore store(PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }

    /**
     * Each call builds a fresh instance, as do equals and toString, so the value follows the
     * current fields and changes after any setter; a builder used as a hash key must not be
     * changed.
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
   * The strings are the keys written into stores; renaming one stops restore from finding values
   * stored under the old key.
   */
  private static enum Values implements PbStoreField {
    SIP_URI("sipUri"),
    LINE_URI("lineUri"),
    USER_NAME("userName"),
    ORGANIZATIONAL_UNIT("organizationalUnit"),
    STATE("state");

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

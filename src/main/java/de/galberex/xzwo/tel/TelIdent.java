/*
 * Value class, with final fields, that holds optional SIP dialog and SDP identification fields,
 * built through the mutable Builder and saved to or restored from a PbStore under the addresses of
 * the Values enum. Builder.restore reads each key, converts the text or int into its typed value
 * and sets only results that are present. store writes back only present fields: origin and
 * address as encoded strings and the port as an int. Builder equality, hashing and text form all
 * go through build(), so they follow the built object.
 */
package de.galberex.xzwo.tel;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sdp.SdpAddress;
import de.galberex.xzwo.sdp.SdpOrigin;
import de.galberex.xzwo.sdp.SdpValuePort;
import de.galberex.xzwo.sipsn.SipsnCallId;
import de.galberex.xzwo.sipsn.SipsnTag;

public final class TelIdent {

  /**
   * Returns the shared instance built from a fresh builder, so every getter yields an empty
   * optional.
   */
  public static TelIdent getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Keys that are absent from the store leave their field empty. Origin or address text that fails
   * to decode is also left empty rather than aborting the restore.
   */
  public static TelIdent restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * References are copied at construction, so a later setter call on the same builder does not
   * affect this instance.
   */
  private TelIdent(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    // Argument check on every builder's setter
    sipCallId = builder.sipCallId;
    sipLocalTag = builder.sipLocalTag;
    sipRemoteTag = builder.sipRemoteTag;
    sipXzSipuaDialogIdentifier = builder.sipXzSipuaDialogIdentifier;
    sdpOrigin = builder.sdpOrigin;
    sdpMLineAddress = builder.sdpMLineAddress;
    sdpMLinePort = builder.sdpMLinePort;
  }

  public PbOptional<SipsnCallId> getSipCallId() {
    return sipCallId;
  }

  public PbOptional<SipsnTag> getSipLocalTag() {
    return sipLocalTag;
  }

  public PbOptional<SipsnTag> getSipRemoteTag() {
    return sipRemoteTag;
  }

  public PbOptional<PbIdentifier> getSipXzSipuaDialogIdentifier() {
    return sipXzSipuaDialogIdentifier;
  }

  public PbOptional<SdpOrigin> getSdpOrigin() {
    return sdpOrigin;
  }

  public PbOptional<SdpAddress> getSdpMLineAddress() {
    return sdpMLineAddress;
  }

  public PbOptional<SdpValuePort> getSdpMLinePort() {
    return sdpMLinePort;
  }

  /**
   * Only present fields are written, so the default instance produces a store with nothing set.
   * Call id, tags and dialog identifier go to setValue as they are, origin and address as their
   * encode() text, and the port through setValueInt as its intValue. restore reads each one back
   * in the same form.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (sipCallId.isPresent()) {
      storeBuilder.setValue(Values.SIP_CALL_ID.getAddress(), sipCallId.get());
    }
    if (sipLocalTag.isPresent()) {
      storeBuilder.setValue(Values.SIP_LOCAL_TAG.getAddress(), sipLocalTag.get());
    }
    if (sipRemoteTag.isPresent()) {
      storeBuilder.setValue(Values.SIP_REMOTE_TAG.getAddress(), sipRemoteTag.get());
    }
    if (sipXzSipuaDialogIdentifier.isPresent()) {
      storeBuilder.setValue(Values.SIP_XZ_SIPUA_DIALOG_IDENTIFIER.getAddress(), sipXzSipuaDialogIdentifier.get());
    }
    if (sdpOrigin.isPresent()) {
      storeBuilder.setValue(Values.SDP_ORIGIN.getAddress(), sdpOrigin.get().encode());
    }
    if (sdpMLineAddress.isPresent()) {
      storeBuilder.setValue(Values.SDP_M_LINE_ADDRESS.getAddress(), sdpMLineAddress.get().encode());
    }
    if (sdpMLinePort.isPresent()) {
      storeBuilder.setValueInt(Values.SDP_M_LINE_PORT.getAddress(), sdpMLinePort.get().intValue());
    }
    return storeBuilder.build();
  }

  /**
   * Returns a builder preset with this instance's fields; changing it leaves this instance
   * untouched.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The hash is cached without synchronization; a concurrent recomputation
    // always yields the same value.
    int result = hash;
    // Zero marks "not yet computed". A field combination whose hash really is zero is recomputed
    // on every call, but it still returns the same value.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + sipCallId.hashCode();
      result = prime * result + sipLocalTag.hashCode();
      result = prime * result + sipRemoteTag.hashCode();
      result = prime * result + sipXzSipuaDialogIdentifier.hashCode();
      result = prime * result + sdpOrigin.hashCode();
      result = prime * result + sdpMLineAddress.hashCode();
      result = prime * result + sdpMLinePort.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TelIdent)) {
      return false;
    }
    final TelIdent other = (TelIdent) obj;
    // When both hashes are already cached and differ, the objects cannot be equal, so the field
    // comparisons are skipped. An uncached hash (0) never decides the result.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!sipCallId.equals(other.sipCallId)) {
      return false;
    }
    if (!sipLocalTag.equals(other.sipLocalTag)) {
      return false;
    }
    if (!sipRemoteTag.equals(other.sipRemoteTag)) {
      return false;
    }
    if (!sipXzSipuaDialogIdentifier.equals(other.sipXzSipuaDialogIdentifier)) {
      return false;
    }
    if (!sdpOrigin.equals(other.sdpOrigin)) {
      return false;
    }
    if (!sdpMLineAddress.equals(other.sdpMLineAddress)) {
      return false;
    }
    if (!sdpMLinePort.equals(other.sdpMLinePort)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text form is that of the store, so it shows only present fields.
    return store().toString();
  }

  /**
   * Every setter returns this for chaining. Each build() call creates a new TelIdent from the
   * current state, so one builder can produce several differing instances over time.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(TelIdent source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      // getValue yields an optional string that fromString turns into a typed call id. The setter
      // runs only when that is present, so the field otherwise keeps its empty default.
      final PbOptional<SipsnCallId> sipCallId = SipsnCallId.fromString(store.getValue(Values.SIP_CALL_ID.getAddress()));
      if (sipCallId.isPresent()) {
        builder.setSipCallId(sipCallId);
      }
      final PbOptional<SipsnTag> sipLocalTag = SipsnTag.fromString(store.getValue(Values.SIP_LOCAL_TAG.getAddress()));
      if (sipLocalTag.isPresent()) {
        builder.setSipLocalTag(sipLocalTag);
      }
      final PbOptional<SipsnTag> sipRemoteTag =
          SipsnTag.fromString(store.getValue(Values.SIP_REMOTE_TAG.getAddress()));
      if (sipRemoteTag.isPresent()) {
        builder.setSipRemoteTag(sipRemoteTag);
      }
      final PbOptional<PbIdentifier> sipXzSipuaDialogIdentifier = PbIdentifier.fromString(
          store.getValue(Values.SIP_XZ_SIPUA_DIALOG_IDENTIFIER.getAddress()));
      if (sipXzSipuaDialogIdentifier.isPresent()) {
        builder.setSipXzSipuaDialogIdentifier(sipXzSipuaDialogIdentifier);
      }
      // A PbParsingException from decode is swallowed, which leaves the origin empty but lets the
      // remaining fields still be restored. The address below is handled the same way.
      final PbOptional<String> sdpOriginStr = store.getValue(Values.SDP_ORIGIN.getAddress());
      if (sdpOriginStr.isPresent()) {
        try {
          builder.setSdpOrigin(SdpOrigin.decode(sdpOriginStr.get()));
        } catch (PbParsingException e) {
          // ignore
        }
      }
      final PbOptional<String> sdpMLineAddressStr = store.getValue(Values.SDP_M_LINE_ADDRESS.getAddress());
      if (sdpMLineAddressStr.isPresent()) {
        try {
          builder.setSdpMLineAddress(SdpAddress.decode(sdpMLineAddressStr.get()));
        } catch (PbParsingException e) {
          // ignore
        }
      }
      // The port is read as an int, matching setValueInt in store, and set only when fromInt
      // yields a value.
      final PbOptional<SdpValuePort> sdpMLinePort =
          SdpValuePort.fromInt(store.getValueInt(Values.SDP_M_LINE_PORT.getAddress()));
      if (sdpMLinePort.isPresent()) {
        builder.setSdpMLinePort(sdpMLinePort);
      }
      return builder;
    }

    /**
     * All fields start empty, so newInstance().build() equals the default instance.
     */
    private PbOptional<SipsnCallId> sipCallId = PbOptional.empty();
    private PbOptional<SipsnTag> sipLocalTag = PbOptional.empty();
    private PbOptional<SipsnTag> sipRemoteTag = PbOptional.empty();
    private PbOptional<PbIdentifier> sipXzSipuaDialogIdentifier = PbOptional.empty();
    private PbOptional<SdpOrigin> sdpOrigin = PbOptional.empty();
    private PbOptional<SdpAddress> sdpMLineAddress = PbOptional.empty();
    private PbOptional<SdpValuePort> sdpMLinePort = PbOptional.empty();

    private Builder() {
      super();
    }

    /**
     * Takes over the source's optional references; setters later replace them without affecting
     * the source.
     */
    private Builder(TelIdent source) {
      super();
      PbArguments.checkNotNull(source, "source");
      sipCallId = source.sipCallId;
      sipLocalTag = source.sipLocalTag;
      sipRemoteTag = source.sipRemoteTag;
      sipXzSipuaDialogIdentifier = source.sipXzSipuaDialogIdentifier;
      sdpOrigin = source.sdpOrigin;
      sdpMLineAddress = source.sdpMLineAddress;
      sdpMLinePort = source.sdpMLinePort;
    }

    public PbOptional<SipsnCallId> getSipCallId() {
      return sipCallId;
    }

    /**
     * A null optional is rejected; to clear the field, pass PbOptional.empty() instead.
     */
    public Builder setSipCallId(PbOptional<SipsnCallId> sipCallId) {
      PbArguments.checkNotNull(sipCallId, "sipCallId");
      this.sipCallId = sipCallId;
      return this;
    }

    /**
     * Convenience overload that wraps the value with PbOptional.of and delegates to the optional
     * setter, including its null check.
     */
    public Builder setSipCallId(SipsnCallId sipCallId) {
      return setSipCallId(PbOptional.of(sipCallId));
    }

    public PbOptional<SipsnTag> getSipLocalTag() {
      return sipLocalTag;
    }

    public Builder setSipLocalTag(PbOptional<SipsnTag> sipLocalTag) {
      PbArguments.checkNotNull(sipLocalTag, "sipLocalTag");
      this.sipLocalTag = sipLocalTag;
      return this;
    }

    public Builder setSipLocalTag(SipsnTag sipLocalTag) {
      return setSipLocalTag(PbOptional.of(sipLocalTag));
    }

    public PbOptional<SipsnTag> getSipRemoteTag() {
      return sipRemoteTag;
    }

    public Builder setSipRemoteTag(PbOptional<SipsnTag> sipRemoteTag) {
      PbArguments.checkNotNull(sipRemoteTag, "sipRemoteTag");
      this.sipRemoteTag = sipRemoteTag;
      return this;
    }

    public Builder setSipRemoteTag(SipsnTag sipRemoteTag) {
      return setSipRemoteTag(PbOptional.of(sipRemoteTag));
    }

    public PbOptional<PbIdentifier> getSipXzSipuaDialogIdentifier() {
      return sipXzSipuaDialogIdentifier;
    }

    public Builder setSipXzSipuaDialogIdentifier(PbOptional<PbIdentifier> sipXzSipuaDialogIdentifier) {
      PbArguments.checkNotNull(sipXzSipuaDialogIdentifier, "sipXzSipuaDialogIdentifier");
      this.sipXzSipuaDialogIdentifier = sipXzSipuaDialogIdentifier;
      return this;
    }

    public Builder setSipXzSipuaDialogIdentifier(PbIdentifier sipXzSipuaDialogIdentifier) {
      return setSipXzSipuaDialogIdentifier(PbOptional.of(sipXzSipuaDialogIdentifier));
    }

    public PbOptional<SdpOrigin> getSdpOrigin() {
      return sdpOrigin;
    }

    public Builder setSdpOrigin(PbOptional<SdpOrigin> sdpOrigin) {
      PbArguments.checkNotNull(sdpOrigin, "sdpOrigin");
      this.sdpOrigin = sdpOrigin;
      return this;
    }

    public Builder setSdpOrigin(SdpOrigin sdpOrigin) {
      return setSdpOrigin(PbOptional.of(sdpOrigin));
    }

    public PbOptional<SdpAddress> getSdpMLineAddress() {
      return sdpMLineAddress;
    }

    public Builder setSdpMLineAddress(PbOptional<SdpAddress> sdpMLineAddress) {
      PbArguments.checkNotNull(sdpMLineAddress, "sdpMLineAddress");
      this.sdpMLineAddress = sdpMLineAddress;
      return this;
    }

    public Builder setSdpMLineAddress(SdpAddress sdpMLineAddress) {
      return setSdpMLineAddress(PbOptional.of(sdpMLineAddress));
    }

    public PbOptional<SdpValuePort> getSdpMLinePort() {
      return sdpMLinePort;
    }

    public Builder setSdpMLinePort(PbOptional<SdpValuePort> sdpMLinePort) {
      PbArguments.checkNotNull(sdpMLinePort, "sdpMLinePort");
      this.sdpMLinePort = sdpMLinePort;
      return this;
    }

    public Builder setSdpMLinePort(SdpValuePort sdpMLinePort) {
      return setSdpMLinePort(PbOptional.of(sdpMLinePort));
    }

    public TelIdent build() {
      return new TelIdent(this);
    }

    /**
     * Builds a snapshot on each call, so the store reflects the builder's state at that moment.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // The hash comes from a freshly built instance, so it changes whenever a setter changes a
      // field. A builder used as a key in a hash-based collection must therefore not be modified
      // while it is stored there.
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
      // Two builders are equal exactly when their built instances have equal field values,
      // regardless of how those values were set.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  /**
   * Maps each field to its store address. These names are the persisted keys, so renaming one
   * means data stored under the old name is no longer found by restore.
   */
  private enum Values implements PbStoreField {
    SIP_CALL_ID("sipCallId"), SIP_LOCAL_TAG("sipLocalTag"), SIP_REMOTE_TAG("sipRemoteTag"),
    SIP_XZ_SIPUA_DIALOG_IDENTIFIER("sipXzSipuaDialogIdentifier"), SDP_ORIGIN("sdpOrigin"),
    SDP_M_LINE_ADDRESS("sdpMLineAddress"), SDP_M_LINE_PORT("sdpMLinePort");

    /**
     * Created once per constant from its name and shared by every store and restore call.
     */
    private final PbStoreAddress address;

    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  }

  private static final TelIdent DEFAULT_INSTANCE;

  private final PbOptional<SipsnCallId> sipCallId;
  private final PbOptional<SipsnTag> sipLocalTag;
  private final PbOptional<SipsnTag> sipRemoteTag;
  private final PbOptional<PbIdentifier> sipXzSipuaDialogIdentifier;
  private final PbOptional<SdpOrigin> sdpOrigin;
  private final PbOptional<SdpAddress> sdpMLineAddress;
  private final PbOptional<SdpValuePort> sdpMLinePort;

  static {
    // Built directly through the private constructor from an empty builder; it runs after the enum
    // and fields are declared, so getDefaultInstance is ready once the class is initialized.
    DEFAULT_INSTANCE = new TelIdent(Builder.newInstance());
  }

  /** lazy init */
  private int hash;

}

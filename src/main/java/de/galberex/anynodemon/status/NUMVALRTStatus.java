/*
 * Holds a snapshot of one numvalrt status as an immutable value, and turns it into a PbStore and
 * back. A mutable Builder collects the eleven fields and build() copies them into a new instance.
 * store() writes each field under the address its Values constant gives, and restore() reads those
 * same addresses back through a Builder. Optional fields are written only when present. Any
 * address missing on restore keeps the Builder default: an empty string, false, or an empty
 * optional. Equality and hashing cover all eleven fields, and the hash is cached on first use.
 */
package de.galberex.anynodemon.status;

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

public final class NUMVALRTStatus {

  /**
   * Built from a fresh Builder, so every string is empty, every flag false and every optional
   * empty; one shared instance does for all callers because no field but the hash cache changes
   * after construction.
   */
  private static final NUMVALRTStatus DEFAULT_INSTANCE =
      new NUMVALRTStatus(Builder.newInstance());

  public static
  NUMVALRTStatus
  getDefaultInstance () {
    return DEFAULT_INSTANCE;
  }

  public static
  NUMVALRTStatus
  restore (final PbStore store)
  {
    // Goes through Builder.restore, so a store that lacks some addresses still yields an instance,
    // with defaults in the gaps; an empty store gives a value equal to the default instance.
    return Builder.restore(store).build();
  }

  /**
   * Strings are never null: the builder starts them at "" and its setters reject null, so hashCode
   * and equals can call them directly.
   */
  private final String                          numvalrtComment;
  /**
   * These optionals are never null either (same builder checks); absence is expressed as an empty
   * PbOptional, which store() skips.
   */
  private final PbOptional<CsObjectRecordName>    numvalrtObjectRecordName;
  private final PbOptional<CsObjectRecordName>    numvalrtNetworkObjectRecordName;
  private final boolean                         numvalrtNetworkUp;
  private final String                          numvalrtBaseUri;
  private final PbOptional<PbIntUnsigned>                 numvalrtValidationInterval;
  private final PbOptional<NumvalrtHttpInState>   numvalrtHttpInState;
  private final PbOptional<HttpStatusCode>        numvalrtLastQueryResponseCode;
  private final PbOptional<NumvalrtProfile>       numvalrtProfile;
  private final boolean                         numvalrtFilterLineType;
  private final boolean                         numvalrtFilterCarrier;
  /**
   * Lazily cached hashCode; 0 means not computed yet, which is why it is the only non-final field.
   */
  private       int                             hash;

  /**
   * Copies references from the builder. Builder setters replace these references rather than
   * altering them, so setter calls made later on the same builder do not reach an instance already
   * built.
   */
  private
  NUMVALRTStatus (final Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");
    this.numvalrtComment                = builder.numvalrtComment;
    this.numvalrtObjectRecordName       = builder.numvalrtObjectRecordName;
    this.numvalrtNetworkObjectRecordName
                                        = builder.numvalrtNetworkObjectRecordName;
    this.numvalrtNetworkUp              = builder.numvalrtNetworkUp;
    this.numvalrtBaseUri                = builder.numvalrtBaseUri;
    this.numvalrtValidationInterval     = builder.numvalrtValidationInterval;
    this.numvalrtHttpInState            = builder.numvalrtHttpInState;
    this.numvalrtLastQueryResponseCode  = builder.numvalrtLastQueryResponseCode;
    this.numvalrtProfile                = builder.numvalrtProfile;
    this.numvalrtFilterLineType         = builder.numvalrtFilterLineType;
    this.numvalrtFilterCarrier          = builder.numvalrtFilterCarrier;
  }

  public String                 getNumvalrtComment () {
    return this.numvalrtComment;
  }

  public PbOptional<CsObjectRecordName>
                                getNumvalrtObjectRecordName () {
    return this.numvalrtObjectRecordName;
  }

  public PbOptional<CsObjectRecordName>
                                getNumvalrtNetworkObjectRecordName () {
    return this.numvalrtNetworkObjectRecordName;
  }

  public boolean                isNumvalrtNetworkUp () {
    return this.numvalrtNetworkUp;
  }

  public String                 getNumvalrtBaseUri () {
    return this.numvalrtBaseUri;
  }

  public PbOptional<PbIntUnsigned>        getNumvalrtValidationInterval () {
    return this.numvalrtValidationInterval;
  }

  public PbOptional<NumvalrtHttpInState>
                                getNumvalrtHttpInState () {
    return this.numvalrtHttpInState;
  }

  public PbOptional<HttpStatusCode>
                                getNumvalrtLastQueryResponseCode () {
    return this.numvalrtLastQueryResponseCode;
  }

  public PbOptional<NumvalrtProfile>
                                getNumvalrtProfile () {
    return this.numvalrtProfile;
  }

  public boolean                isNumvalrtFilterLineType () {
    return this.numvalrtFilterLineType;
  }

  public boolean                isNumvalrtFilterCarrier () {
    return this.numvalrtFilterCarrier;
  }

  /**
   * Writes the five plain fields (comment, network-up, base URI and both filter flags) every time,
   * and each of the six optional fields only when present. For example, the default instance
   * yields a store holding only those five addresses: "" twice and false three times.
   */
  public PbStore                  store () {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.NUMVALRT_COMMENT.getAddress(), this.numvalrtComment);
    // Skipping empty optionals is what lets restore() tell "not set" apart from a value, since it
    // sets the builder only when the address is found.
    if (this.numvalrtObjectRecordName.isPresent()) {
      storeBuilder.setValue(
          Values.NUMVALRT_OBJECT_RECORD_NAME.getAddress(), this.numvalrtObjectRecordName.get());
    }
    if (this.numvalrtNetworkObjectRecordName.isPresent()) {
      storeBuilder.setValue(
          Values.NUMVALRT_NETWORK_OBJECT_RECORD_NAME.getAddress(), this.numvalrtNetworkObjectRecordName.get());
    }
    storeBuilder.setValueBool(Values.NUMVALRT_NETWORK_UP.getAddress(), this.numvalrtNetworkUp);
    storeBuilder.setValue(Values.NUMVALRT_BASE_URI.getAddress(), this.numvalrtBaseUri);
    // Stored as a plain int through intValue(); restore reads it with getValueInt and passes the
    // result through PbIntUnsigned.fromInt, so the two sides must keep using the int form.
    if (this.numvalrtValidationInterval.isPresent()) {
      storeBuilder.setValueInt(
          Values.NUMVALRT_VALIDATION_INTERVAL.getAddress(), this.numvalrtValidationInterval.get().intValue());
    }
    if (this.numvalrtHttpInState.isPresent()) {
      // Record names, the http-in state and the profile go to setValue as objects but are read
      // back as strings parsed by their fromString methods, so the round trip relies on that
      // pairing.
      storeBuilder.setValue(
          Values.NUMVALRT_HTTP_IN_STATE.getAddress(), this.numvalrtHttpInState.get());
    }
    if (this.numvalrtLastQueryResponseCode.isPresent()) {
      // The HTTP status code is stored by its int value and turned back into an HttpStatusCode
      // with fromInt on restore.
      storeBuilder.setValueInt(
          Values.NUMVALRT_LAST_QUERY_RESPONSE_CODE.getAddress(), this.numvalrtLastQueryResponseCode.get().intValue());
    }
    if (this.numvalrtProfile.isPresent()) {
      storeBuilder.setValue(Values.NUMVALRT_PROFILE.getAddress(), this.numvalrtProfile.get());
    }
    storeBuilder.setValueBool(Values.NUMVALRT_FILTER_LINE_TYPE.getAddress(), this.numvalrtFilterLineType);
    storeBuilder.setValueBool(Values.NUMVALRT_FILTER_CARRIER.getAddress(), this.numvalrtFilterCarrier);
    return storeBuilder.build();
  }

  public
  Builder
  newBuilder () {
    // Returns a Builder preloaded with this instance's fields, so a changed copy can be built
    // without touching this value.
    return Builder.copyOf(this);
  }

  @java.lang.Override
  public int hashCode () {
    // A computed result of 0 is indistinguishable from "not cached", so such a value is simply
    // recomputed on every call; the result is the same either way.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Fields are folded in the same order that equals compares them; any field added to the
      // class has to be added here and in equals, or equal values could hash differently.
      result = prime * result + this.numvalrtComment.hashCode();
      result = prime * result + this.numvalrtObjectRecordName.hashCode();
      result = prime * result + this.numvalrtNetworkObjectRecordName.hashCode();
      // Booleans.hashCode turns each flag into an int so it can join the 31-based sum like the
      // object fields.
      result = prime * result + Booleans.hashCode(this.numvalrtNetworkUp);
      result = prime * result + this.numvalrtBaseUri.hashCode();
      result = prime * result + this.numvalrtValidationInterval.hashCode();
      result = prime * result + this.numvalrtHttpInState.hashCode();
      result = prime * result + this.numvalrtLastQueryResponseCode.hashCode();
      result = prime * result + this.numvalrtProfile.hashCode();
      result = prime * result + Booleans.hashCode(this.numvalrtFilterLineType);
      result = prime * result + Booleans.hashCode(this.numvalrtFilterCarrier);
      this.hash = result;
    }
    return result;
  }

  @java.lang.Override
  public boolean equals (final java.lang.Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof NUMVALRTStatus)) {
      return false;
    }
    final NUMVALRTStatus other = (NUMVALRTStatus) obj;
    // Cheap early reject: only when both sides already cached a hash can differing hashes prove
    // inequality. For example, cached hashes 17 and 42 return false with no field compared, while
    // 17 and 0 fall through to the full comparison.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    // Optionals are compared as whole PbOptional values, so an empty optional never equals a
    // present one, whatever the present value holds.
    if (!this.numvalrtComment.equals(other.numvalrtComment)) {
      return false;
    }
    if (!this.numvalrtObjectRecordName.equals(other.numvalrtObjectRecordName)) {
      return false;
    }
    if (!this.numvalrtNetworkObjectRecordName.equals(other.numvalrtNetworkObjectRecordName)) {
      return false;
    }
    if (this.numvalrtNetworkUp != other.numvalrtNetworkUp) {
      return false;
    }
    if (!this.numvalrtBaseUri.equals(other.numvalrtBaseUri)) {
      return false;
    }
    if (!this.numvalrtValidationInterval.equals(other.numvalrtValidationInterval)) {
      return false;
    }
    if (!this.numvalrtHttpInState.equals(other.numvalrtHttpInState)) {
      return false;
    }
    if (!this.numvalrtLastQueryResponseCode.equals(other.numvalrtLastQueryResponseCode)) {
      return false;
    }
    if (!this.numvalrtProfile.equals(other.numvalrtProfile)) {
      return false;
    }
    if (this.numvalrtFilterLineType != other.numvalrtFilterLineType) {
      return false;
    }
    if (this.numvalrtFilterCarrier != other.numvalrtFilterCarrier) {
      return false;
    }
    return true;
  }

  @java.lang.Override
  public String toString () {
    // Builds a new store on every call, so the text shows the store addresses and leaves out
    // absent optionals, matching exactly what store() would persist.
    return store().toString();
  }

  /**
   * Mutable, chainable collector for the status fields; each setter returns this. It is not
   * synchronised, so sharing one builder between threads is up to the caller.
   */
  public static final class
  Builder
  {

    public static
    Builder
    newInstance () {
      return new Builder();
    }

    public static
    Builder
    copyOf (final NUMVALRTStatus source) {
      return new Builder(source);
    }

    /**
     * Reads each address in its own block. A value is set on the builder only when the read (and,
     * for typed fields, the parse) yields a present optional, so missing or unparseable entries
     * leave the builder's defaults. For example, a store with only numvalrtNetworkUp = true
     * produces a builder equal to a fresh one except that the network-up flag is true.
     */
    public static
    Builder
    restore (final PbStore store)
    {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      {
        // Comment and base URI are read as raw strings, with no conversion.
        final PbOptional<String> numvalrtComment = store.getValue(Values.NUMVALRT_COMMENT.getAddress());
        if (numvalrtComment.isPresent()) {
          builder.setNumvalrtComment(numvalrtComment.get());
        }
      }
      {
        // fromString takes the PbOptional read result directly, so an absent address gives an
        // empty optional, which the check below skips.
        final PbOptional<CsObjectRecordName> numvalrtObjectRecordName
            = CsObjectRecordName.fromString(store.getValue(Values.NUMVALRT_OBJECT_RECORD_NAME.getAddress()));
        if (numvalrtObjectRecordName.isPresent()) {
          // Calls the PbOptional overload, passing the already wrapped value on without unwrapping
          // it.
          builder.setNumvalrtObjectRecordName(numvalrtObjectRecordName);
        }
      }
      {
        final PbOptional<CsObjectRecordName> numvalrtNetworkObjectRecordName
            = CsObjectRecordName.fromString(store.getValue(Values.NUMVALRT_NETWORK_OBJECT_RECORD_NAME.getAddress()));
        if (numvalrtNetworkObjectRecordName.isPresent()) {
          builder.setNumvalrtNetworkObjectRecordName(numvalrtNetworkObjectRecordName);
        }
      }
      {
        // Booleans come through getValueBool; a missing flag keeps the builder's false.
        final PbOptional<Boolean> numvalrtNetworkUp = store.getValueBool(Values.NUMVALRT_NETWORK_UP.getAddress());
        if (numvalrtNetworkUp.isPresent()) {
          builder.setNumvalrtNetworkUp(numvalrtNetworkUp.get());
        }
      }
      {
        final PbOptional<String> numvalrtBaseUri = store.getValue(Values.NUMVALRT_BASE_URI.getAddress());
        if (numvalrtBaseUri.isPresent()) {
          builder.setNumvalrtBaseUri(numvalrtBaseUri.get());
        }
      }
      {
        // The int read is converted to PbIntUnsigned here; whatever fromInt makes of the stored
        // int decides whether the interval is set at all.
        final PbOptional<PbIntUnsigned> numvalrtValidationInterval
            = PbIntUnsigned.fromInt(store.getValueInt(Values.NUMVALRT_VALIDATION_INTERVAL.getAddress()));
        if (numvalrtValidationInterval.isPresent()) {
          builder.setNumvalrtValidationInterval(numvalrtValidationInterval);
        }
      }
      {
        final PbOptional<NumvalrtHttpInState> numvalrtHttpInState
            = NumvalrtHttpInState.fromString(store.getValue(Values.NUMVALRT_HTTP_IN_STATE.getAddress()));
        if (numvalrtHttpInState.isPresent()) {
          builder.setNumvalrtHttpInState(numvalrtHttpInState);
        }
      }
      {
        // Mirrors store(), which wrote the status code as an int.
        final PbOptional<HttpStatusCode> numvalrtLastQueryResponseCode
            = HttpStatusCode.fromInt(store.getValueInt(Values.NUMVALRT_LAST_QUERY_RESPONSE_CODE.getAddress()));
        if (numvalrtLastQueryResponseCode.isPresent()) {
          builder.setNumvalrtLastQueryResponseCode(numvalrtLastQueryResponseCode);
        }
      }
      {
        // The profile is parsed from its stored string form by NumvalrtProfile.fromString, like
        // the record names and http-in state.
        final PbOptional<NumvalrtProfile> numvalrtProfile
            = NumvalrtProfile.fromString(store.getValue(Values.NUMVALRT_PROFILE.getAddress()));
        if (numvalrtProfile.isPresent()) {
          builder.setNumvalrtProfile(numvalrtProfile);
        }
      }
      {
        final PbOptional<Boolean> numvalrtFilterLineType = store.getValueBool(Values.NUMVALRT_FILTER_LINE_TYPE.getAddress());
        if (numvalrtFilterLineType.isPresent()) {
          builder.setNumvalrtFilterLineType(numvalrtFilterLineType.get());
        }
      }
      {
        final PbOptional<Boolean> numvalrtFilterCarrier = store.getValueBool(Values.NUMVALRT_FILTER_CARRIER.getAddress());
        if (numvalrtFilterCarrier.isPresent()) {
          builder.setNumvalrtFilterCarrier(numvalrtFilterCarrier.get());
        }
      }
      // Returned unbuilt so callers can adjust fields before calling build().
      return builder;
    }

    /**
     * Defaults that build() and restore() fall back on; they also decide what the default instance
     * holds.
     */
    private String                          numvalrtComment               = "";
    private PbOptional<CsObjectRecordName>    numvalrtObjectRecordName      = PbOptional.empty();
    private PbOptional<CsObjectRecordName>    numvalrtNetworkObjectRecordName
                                                                          = PbOptional.empty();
    private boolean                         numvalrtNetworkUp             = false;
    private String                          numvalrtBaseUri               = "";
    private PbOptional<PbIntUnsigned>                 numvalrtValidationInterval    = PbOptional.empty();
    private PbOptional<NumvalrtHttpInState>   numvalrtHttpInState           = PbOptional.empty();
    private PbOptional<HttpStatusCode>        numvalrtLastQueryResponseCode = PbOptional.empty();
    private PbOptional<NumvalrtProfile>       numvalrtProfile               = PbOptional.empty();
    private boolean                         numvalrtFilterLineType        = false;
    private boolean                         numvalrtFilterCarrier         = false;

    private
    Builder () {}

    /**
     * Starts from an existing status so newBuilder can change a few fields and keep the rest.
     */
    private
    Builder (final NUMVALRTStatus source)
    {
      PbArguments.checkNotNull(source, "source");
      this.numvalrtComment                = source.numvalrtComment;
      this.numvalrtObjectRecordName       = source.numvalrtObjectRecordName;
      this.numvalrtNetworkObjectRecordName
                                          = source.numvalrtNetworkObjectRecordName;
      this.numvalrtNetworkUp              = source.numvalrtNetworkUp;
      this.numvalrtBaseUri                = source.numvalrtBaseUri;
      this.numvalrtValidationInterval     = source.numvalrtValidationInterval;
      this.numvalrtHttpInState            = source.numvalrtHttpInState;
      this.numvalrtLastQueryResponseCode  = source.numvalrtLastQueryResponseCode;
      this.numvalrtProfile                = source.numvalrtProfile;
      this.numvalrtFilterLineType         = source.numvalrtFilterLineType;
      this.numvalrtFilterCarrier          = source.numvalrtFilterCarrier;
    }

    public String getNumvalrtComment () {
      return this.numvalrtComment;
    }

    public Builder setNumvalrtComment (final String numvalrtComment) {
      // Null is rejected here so the built instance can call equals and hashCode on this string
      // without null checks.
      PbArguments.checkNotNull(numvalrtComment, "numvalrtComment");
      this.numvalrtComment = numvalrtComment;
      return this;
    }

    public PbOptional<CsObjectRecordName> getNumvalrtObjectRecordName () {
      return this.numvalrtObjectRecordName;
    }

    /**
     * This overload is the only way to clear the field again: pass PbOptional.empty().
     */
    public Builder setNumvalrtObjectRecordName (final PbOptional<CsObjectRecordName> numvalrtObjectRecordName) {
      PbArguments.checkNotNull(numvalrtObjectRecordName, "numvalrtObjectRecordName");
      this.numvalrtObjectRecordName = numvalrtObjectRecordName;
      return this;
    }

    public Builder setNumvalrtObjectRecordName (final CsObjectRecordName numvalrtObjectRecordName) {
      // Wraps the value with PbOptional.of and delegates to the optional overload, which holds the
      // null check for the wrapper.
      return setNumvalrtObjectRecordName(PbOptional.of(numvalrtObjectRecordName));
    }

    public Builder setNumvalrtObjectRecordName (final String numvalrtObjectRecordName) {
      // Converts the string through CsObjectRecordName.newInstance before wrapping it, so any
      // rules for valid record names apply there.
      return setNumvalrtObjectRecordName(CsObjectRecordName.newInstance(numvalrtObjectRecordName));
    }

    public PbOptional<CsObjectRecordName> getNumvalrtNetworkObjectRecordName () {
      return this.numvalrtNetworkObjectRecordName;
    }

    public Builder setNumvalrtNetworkObjectRecordName (final PbOptional<CsObjectRecordName> numvalrtNetworkObjectRecordName) {
      PbArguments.checkNotNull(numvalrtNetworkObjectRecordName, "numvalrtNetworkObjectRecordName");
      this.numvalrtNetworkObjectRecordName = numvalrtNetworkObjectRecordName;
      return this;
    }

    public Builder setNumvalrtNetworkObjectRecordName (final CsObjectRecordName numvalrtNetworkObjectRecordName) {
      return setNumvalrtNetworkObjectRecordName(PbOptional.of(numvalrtNetworkObjectRecordName));
    }

    public Builder setNumvalrtNetworkObjectRecordName (final String numvalrtNetworkObjectRecordName) {
      // Same conversion chain as the object record name: string, then record name, then optional.
      return setNumvalrtNetworkObjectRecordName(CsObjectRecordName.newInstance(numvalrtNetworkObjectRecordName));
    }

    public boolean isNumvalrtNetworkUp () {
      return this.numvalrtNetworkUp;
    }

    public Builder setNumvalrtNetworkUp (final boolean numvalrtNetworkUp) {
      PbArguments.checkNotNull(numvalrtNetworkUp, "numvalrtNetworkUp");
      this.numvalrtNetworkUp = numvalrtNetworkUp;
      return this;
    }

    public String getNumvalrtBaseUri () {
      return this.numvalrtBaseUri;
    }

    public Builder setNumvalrtBaseUri (final String numvalrtBaseUri) {
      PbArguments.checkNotNull(numvalrtBaseUri, "numvalrtBaseUri");
      this.numvalrtBaseUri = numvalrtBaseUri;
      return this;
    }

    public PbOptional<PbIntUnsigned> getNumvalrtValidationInterval () {
      return this.numvalrtValidationInterval;
    }

    public Builder setNumvalrtValidationInterval (final PbOptional<PbIntUnsigned> numvalrtValidationInterval) {
      PbArguments.checkNotNull(numvalrtValidationInterval, "numvalrtValidationInterval");
      this.numvalrtValidationInterval = numvalrtValidationInterval;
      return this;
    }

    public Builder setNumvalrtValidationInterval (final PbIntUnsigned numvalrtValidationInterval) {
      return setNumvalrtValidationInterval(PbOptional.of(numvalrtValidationInterval));
    }

    public Builder setNumvalrtValidationInterval (final int numvalrtValidationInterval) {
      // Converts through PbIntUnsigned.valueOf, so the range rules of that type apply to the int
      // given here.
      return setNumvalrtValidationInterval(PbIntUnsigned.valueOf(numvalrtValidationInterval));
    }

    public PbOptional<NumvalrtHttpInState> getNumvalrtHttpInState () {
      return this.numvalrtHttpInState;
    }

    public Builder setNumvalrtHttpInState (final PbOptional<NumvalrtHttpInState> numvalrtHttpInState) {
      PbArguments.checkNotNull(numvalrtHttpInState, "numvalrtHttpInState");
      this.numvalrtHttpInState = numvalrtHttpInState;
      return this;
    }

    /**
     * Wraps the single value; to clear the field, use the PbOptional overload with an empty
     * optional.
     */
    public Builder setNumvalrtHttpInState (final NumvalrtHttpInState numvalrtHttpInState) {
      return setNumvalrtHttpInState(PbOptional.of(numvalrtHttpInState));
    }

    public PbOptional<HttpStatusCode> getNumvalrtLastQueryResponseCode () {
      return this.numvalrtLastQueryResponseCode;
    }

    public Builder setNumvalrtLastQueryResponseCode (final PbOptional<HttpStatusCode> numvalrtLastQueryResponseCode) {
      PbArguments.checkNotNull(numvalrtLastQueryResponseCode, "numvalrtLastQueryResponseCode");
      this.numvalrtLastQueryResponseCode = numvalrtLastQueryResponseCode;
      return this;
    }

    public Builder setNumvalrtLastQueryResponseCode (final HttpStatusCode numvalrtLastQueryResponseCode) {
      // Wraps the code; store() later writes it back out as its int value.
      return setNumvalrtLastQueryResponseCode(PbOptional.of(numvalrtLastQueryResponseCode));
    }

    public PbOptional<NumvalrtProfile> getNumvalrtProfile () {
      return this.numvalrtProfile;
    }

    public Builder setNumvalrtProfile (final PbOptional<NumvalrtProfile> numvalrtProfile) {
      PbArguments.checkNotNull(numvalrtProfile, "numvalrtProfile");
      this.numvalrtProfile = numvalrtProfile;
      return this;
    }

    public Builder setNumvalrtProfile (final NumvalrtProfile numvalrtProfile) {
      // Wraps the profile; store() writes it only while the optional is present.
      return setNumvalrtProfile(PbOptional.of(numvalrtProfile));
    }

    public boolean isNumvalrtFilterLineType () {
      return this.numvalrtFilterLineType;
    }

    public Builder setNumvalrtFilterLineType (final boolean numvalrtFilterLineType) {
      PbArguments.checkNotNull(numvalrtFilterLineType, "numvalrtFilterLineType");
      this.numvalrtFilterLineType = numvalrtFilterLineType;
      return this;
    }

    public boolean isNumvalrtFilterCarrier () {
      return this.numvalrtFilterCarrier;
    }

    public Builder setNumvalrtFilterCarrier (final boolean numvalrtFilterCarrier) {
      PbArguments.checkNotNull(numvalrtFilterCarrier, "numvalrtFilterCarrier");
      this.numvalrtFilterCarrier = numvalrtFilterCarrier;
      return this;
    }

    public NUMVALRTStatus build () {
      // Creates a new instance on every call, so separate calls give equal but distinct objects
      // with their own hash caches.
      return new NUMVALRTStatus(this);
    }

    public PbStore store () {
      // Convenience that builds a snapshot first; the store reflects the fields at the moment of
      // the call.
      return build().store();
    }

    @java.lang.Override
    public int hashCode () {
      // Derived from a fresh build, so the hash changes whenever a setter changes a field; a
      // builder kept as a key in a hashed collection must not be changed while it is there.
      return build().hashCode();
    }

    @java.lang.Override
    public boolean equals (final java.lang.Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      // Two builders are equal when the instances they would build right now are equal; this
      // builds two new objects on every comparison.
      return build().equals(other.build());
    }

    @java.lang.Override
    public String toString () {
      // Same text as the built status, so a builder and its result print alike.
      return build().toString();
    }

  }

  /**
   * Maps each field to the address under which store() writes it and restore() reads it. The
   * strings are the persisted keys, so renaming one stops earlier stores from being read for that
   * field.
   */
  private static
  enum Values implements PbStoreField {

    NUMVALRT_COMMENT                ("numvalrtComment"),
    NUMVALRT_OBJECT_RECORD_NAME     ("numvalrtObjectRecordName"),
    NUMVALRT_NETWORK_OBJECT_RECORD_NAME
                                    ("numvalrtNetworkObjectRecordName"),
    NUMVALRT_NETWORK_UP             ("numvalrtNetworkUp"),
    NUMVALRT_BASE_URI               ("numvalrtBaseUri"),
    NUMVALRT_ROUTING_TYPE           ("numvalrtRoutingType"),
    NUMVALRT_VALIDATION_INTERVAL    ("numvalrtValidationInterval"),
    NUMVALRT_HTTP_IN_STATE          ("numvalrtHttpInState"),
    NUMVALRT_LAST_QUERY_RESPONSE_CODE
                                    ("numvalrtLastQueryResponseCode"),
    NUMVALRT_PROFILE                ("numvalrtProfile"),
    NUMVALRT_FILTER_LINE_TYPE       ("numvalrtFilterLineType"),
    NUMVALRT_FILTER_CARRIER         ("numvalrtFilterCarrier"),
    ;

    private final PbStoreAddress address;

    private
    Values (final String address)
    {
      PbArguments.checkNotNull(address, "address");
      // The address is created once per constant and then reused by every store and restore call.
      this.address = PbStoreAddress.newInstance(address);
    }

    @java.lang.Override
    public PbStoreAddress getAddress () {
      // Required by PbStoreField; returns the address built in the constructor.
      return this.address;
    }

  } //Values

}

/*
 * Holds one message-history entry as sixteen values, each of which may be present or absent, and
 * converts it to and from a PbStore of keyed values. A Builder collects the values; build passes
 * the Builder to the constructor, which takes over its holders into final fields. store writes
 * only the present fields under the keys in Values, and Builder.restore reads those same keys back
 * with matching typed getters, so the two methods must stay paired field by field. The record
 * caches its hash, and the Builder gets its hash, equality and text by building a fresh record
 * each time.
 */
package de.galberex.anfe_ipcx.message_history;

import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Immutable record of one message history entry, carried as sixteen optional fields. Instances are
 * made only through Builder or restore, and round-trip through PbStore under the addresses listed
 * in Values.
 */
public class AnfeIpcxMessageHistoryMessageDetailsRest implements PbToStoreConvertible {

  /**
   * Each holder is non-null: a Builder starts every field as an empty PbOptional and its setters
   * reject null holders, so store, hashCode and equals call methods on these fields without null
   * checks.
   */
  private final PbOptional<String> systemIdentifier;
  private final PbOptional<String> sessionIdentifier;
  private final PbOptional<PbDate> time;
  private final PbOptional<PbLongUnsigned> timestamp;
  private final PbOptional<PbIntUnsigned> timezoneSeconds;
  private final PbOptional<PbIntUnsigned> callIndex;
  private final PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageDirection> direction;
  private final PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageProtocol> protocol;
  private final PbOptional<String> sourceIpAddress;
  private final PbOptional<TcpPort> sourcePort;
  private final PbOptional<String> destinationIpAddress;
  private final PbOptional<TcpPort> destinationPort;
  private final PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageType> messageType;
  private final PbOptional<PbIntUnsigned> messageLength;
  private final PbOptional<Boolean> truncated;
  private final PbOptional<String> message;

  /**
   * Cache for hashCode, not final because it is filled in lazily; 0 stands for "not yet computed",
   * and equals depends on that meaning when it compares cached hashes.
   */
  private int hash;

  /**
   * Returns the same shared instance on every call; it is equal to Builder.newInstance().build(),
   * since both have all sixteen fields empty.
   */
  public static AnfeIpcxMessageHistoryMessageDetailsRest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Every field starts empty in a fresh Builder, so this shared instance is the record with
   * nothing set; it stores as an empty PbStore.
   */
  private static final AnfeIpcxMessageHistoryMessageDetailsRest DEFAULT_INSTANCE = new AnfeIpcxMessageHistoryMessageDetailsRest(
      Builder.newInstance());

  /**
   * Shortcut for Builder.restore(store).build(); only the keys listed in Values are read, so any
   * other keys in the store are ignored and any missing key leaves its field empty.
   */
  public static AnfeIpcxMessageHistoryMessageDetailsRest restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Public, so a caller holding a Builder may use it directly instead of build; the two give the
   * same result. A null builder is rejected before any field is read.
   */
  public AnfeIpcxMessageHistoryMessageDetailsRest(Builder builder) {

    PbArguments.checkNotNull(builder, "builder");

    // The holders are taken over as they are; later setter calls on the Builder assign new holders
    // to its own fields, so they do not change a record that was already built.
    this.systemIdentifier = builder.systemIdentifier;
    this.sessionIdentifier = builder.sessionIdentifier;
    this.time = builder.time;
    this.timestamp = builder.timestamp;
    this.timezoneSeconds = builder.timezoneSeconds;
    this.callIndex = builder.callIndex;
    this.direction = builder.direction;
    this.protocol = builder.protocol;
    this.sourceIpAddress = builder.sourceIpAddress;
    this.sourcePort = builder.sourcePort;
    this.destinationIpAddress = builder.destinationIpAddress;
    this.destinationPort = builder.destinationPort;
    this.messageType = builder.messageType;
    this.messageLength = builder.messageLength;
    this.truncated = builder.truncated;
    this.message = builder.message;
  }

  /**
   * Each getter returns the stored holder; an absent value comes back as an empty PbOptional,
   * never as null.
   */
  public PbOptional<String> getSystemIdentifier() {
    return this.systemIdentifier;
  }

  public PbOptional<String> getSessionIdentifier() {
    return this.sessionIdentifier;
  }

  public PbOptional<PbDate> getTime() {
    return this.time;
  }

  public PbOptional<PbLongUnsigned> getTimestamp() {
    return this.timestamp;
  }

  public PbOptional<PbIntUnsigned> getTimezoneSeconds() {
    return this.timezoneSeconds;
  }

  public PbOptional<PbIntUnsigned> getCallIndex() {
    return this.callIndex;
  }

  public PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageDirection> getDirection() {
    return this.direction;
  }

  public PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageProtocol> getProtocol() {
    return this.protocol;
  }

  public PbOptional<String> getSourceIpAddress() {
    return this.sourceIpAddress;
  }

  public PbOptional<TcpPort> getSourcePort() {
    return this.sourcePort;
  }

  public PbOptional<String> getDestinationIpAddress() {
    return this.destinationIpAddress;
  }

  public PbOptional<TcpPort> getDestinationPort() {
    return this.destinationPort;
  }

  public PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageType> getMessageType() {
    return this.messageType;
  }

  public PbOptional<PbIntUnsigned> getMessageLength() {
    return this.messageLength;
  }

  public PbOptional<Boolean> getTruncated() {
    return this.truncated;
  }

  public PbOptional<String> getMessage() {
    return this.message;
  }

  /**
   * Store addresses for each field. Changing a string here changes the stored key, so data written
   * under the old name will no longer restore into that field.
   */
  private enum Values implements PbStoreField {

    /**
     * Each string is the key its field is written under in store and read under in
     * Builder.restore; both methods use the same constant for a field, which is what lets a record
     * survive a round trip.
     */
    SYSTEM_IDENTIFIER("systemIdentifier"),
    SESSION_IDENTIFIER("sessionIdentifier"),
    TIME("time"),
    TIMESTAMP("timestamp"),
    TIMEZONE_SECONDS("timezoneSeconds"),
    CALL_INDEX("callIndex"),
    DIRECTION("direction"),
    PROTOCOL("protocol"),
    SOURCE_IP_ADDRESS("sourceIpAddress"),
    SOURCE_PORT("sourcePort"),
    DESTINATION_IP_ADDRESS("destinationIpAddress"),
    DESTINATION_PORT("destinationPort"),
    MESSAGE_TYPE("messageType"),
    MESSAGE_LENGTH("messageLength"),
    TRUNCATED("truncated"),
    MESSAGE("message"),
    ;

    private final PbStoreAddress address;

    /**
     * Runs once per constant when the enum is first used, so each key is turned into a
     * PbStoreAddress a single time and reused by every store and restore call.
     */
    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * Returns the address built in the constructor, the same object on every call.
     */
    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Only present fields are written, so an absent field leaves no key at all and restore later
   * sees it as missing. Strings go through setValue, numbers through setValueLong or setValueInt,
   * and the flag through setValueBool; restore must read each key with the matching typed getter
   * or the value will not come back.
   */
  @Override
  public PbStore store(PbStoreOptions options) {

    // A new store builder per call means every call returns a fresh PbStore; nothing is shared
    // between calls.
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (this.systemIdentifier.isPresent()) {
      storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier.get());
    }
    if (this.sessionIdentifier.isPresent()) {
      storeBuilder.setValue(Values.SESSION_IDENTIFIER.getAddress(),
          this.sessionIdentifier.get());
    }
    if (this.time.isPresent()) {
      // Stored as its string form; restore reads it back through PbDate.fromString, so those two
      // must stay inverse to each other.
      storeBuilder.setValue(Values.TIME.getAddress(), this.time.get().toString());
    }
    // The timestamp goes out as a plain long from longValue; restore reads it with getValueLong
    // and turns it back through PbLongUnsigned.fromLong.
    if (this.timestamp.isPresent()) {
      storeBuilder.setValueLong(Values.TIMESTAMP.getAddress(), this.timestamp.get().longValue());
    }
    // Written as an int from intValue; restore reads it with getValueInt and wraps it again
    // through PbIntUnsigned.fromInt. callIndex and messageLength below follow the same int path.
    if (this.timezoneSeconds.isPresent()) {
      storeBuilder.setValueInt(Values.TIMEZONE_SECONDS.getAddress(),
          this.timezoneSeconds.get().intValue());
    }
    if (this.callIndex.isPresent()) {
      storeBuilder.setValueInt(Values.CALL_INDEX.getAddress(), this.callIndex.get().intValue());
    }
    if (this.direction.isPresent()) {
      // Enum values go out through toString and come back through the enum's fromString; renaming
      // a constant changes what is stored.
      storeBuilder.setValue(Values.DIRECTION.getAddress(),
          this.direction.get().toString());
    }
    if (this.protocol.isPresent()) {
      storeBuilder.setValue(Values.PROTOCOL.getAddress(),
          this.protocol.get().toString());
    }
    if (this.sourceIpAddress.isPresent()) {
      storeBuilder.setValue(Values.SOURCE_IP_ADDRESS.getAddress(), this.sourceIpAddress.get());
    }
    // Written as the port's int value under the same key that restore reads with getValueInt
    // before handing it to TcpPort.fromInt.
    if (this.sourcePort.isPresent()) {
      storeBuilder.setValueInt(Values.SOURCE_PORT.getAddress(), this.sourcePort.get().intValue());
    }
    if (this.destinationIpAddress.isPresent()) {
      storeBuilder.setValue(Values.DESTINATION_IP_ADDRESS.getAddress(),
          this.destinationIpAddress.get());
    }
    if (this.destinationPort.isPresent()) {
      storeBuilder.setValueInt(Values.DESTINATION_PORT.getAddress(),
          this.destinationPort.get().intValue());
    }
    if (this.messageType.isPresent()) {
      storeBuilder.setValue(Values.MESSAGE_TYPE.getAddress(),
          this.messageType.get().toString());
    }
    if (this.messageLength.isPresent()) {
      storeBuilder.setValueInt(Values.MESSAGE_LENGTH.getAddress(),
          this.messageLength.get().intValue());
    }
    // The boxed Boolean is unboxed for setValueBool; restore reads it back with getValueBool,
    // which already yields an optional Boolean.
    if (this.truncated.isPresent()) {
      storeBuilder.setValueBool(Values.TRUNCATED.getAddress(), this.truncated.get().booleanValue());
    }
    if (this.message.isPresent()) {
      storeBuilder.setValue(Values.MESSAGE.getAddress(), this.message.get());
    }

    // With all sixteen fields empty this returns a store with no keys, which is what the default
    // instance stores as.
    return storeBuilder.build();
  }

  /**
   * The new Builder starts with this instance's field values; building it unchanged gives an equal
   * instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {

    // The value is computed on first call and cached; the fields are final, so it cannot go stale.
    // A result that happens to be 0 is recomputed on every call, which only costs time. Any field
    // added to equals must be added here too, or equal instances could hash differently.
    if (this.hash == 0) {

      // Each step multiplies the running result by 31 before adding the next field's hash, so
      // field order matters: for two fields with hashes a and b the result is 31 * (31 * 1 + a) +
      // b = 961 + 31a + b, and swapping the values between fields usually changes the hash.
      // Overflow simply wraps around in int arithmetic.
      int prime = 31;
      int result = 1;
      result = prime * result + this.systemIdentifier.hashCode();
      result = prime * result + this.sessionIdentifier.hashCode();
      result = prime * result + this.time.hashCode();
      result = prime * result + this.timestamp.hashCode();
      result = prime * result + this.timezoneSeconds.hashCode();
      result = prime * result + this.callIndex.hashCode();
      result = prime * result + this.direction.hashCode();
      result = prime * result + this.protocol.hashCode();
      result = prime * result + this.sourceIpAddress.hashCode();
      result = prime * result + this.sourcePort.hashCode();
      result = prime * result + this.destinationIpAddress.hashCode();
      result = prime * result + this.destinationPort.hashCode();
      result = prime * result + this.messageType.hashCode();
      result = prime * result + this.messageLength.hashCode();
      result = prime * result + this.truncated.hashCode();
      result = prime * result + this.message.hashCode();

      this.hash = result;
    }

    return this.hash;
  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    // A null argument fails the instanceof test, so equals(null) returns false without reaching
    // any field.
    if (!(obj instanceof AnfeIpcxMessageHistoryMessageDetailsRest)) {
      return false;
    }

    AnfeIpcxMessageHistoryMessageDetailsRest other = (AnfeIpcxMessageHistoryMessageDetailsRest) obj;

    // Shortcut: only when both sides have already cached a hash can differing hashes prove
    // inequality. A hash of 0 means not yet computed, so it is never used to reject.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }

    // Fields are compared in the same order as hashCode combines them; the first mismatch returns
    // false, so later fields are not looked at.
    if (!this.systemIdentifier.equals(other.systemIdentifier)) {
      return false;
    }
    if (!this.sessionIdentifier.equals(other.sessionIdentifier)) {
      return false;
    }
    if (!this.time.equals(other.time)) {
      return false;
    }
    if (!this.timestamp.equals(other.timestamp)) {
      return false;
    }
    if (!this.timezoneSeconds.equals(other.timezoneSeconds)) {
      return false;
    }
    if (!this.callIndex.equals(other.callIndex)) {
      return false;
    }
    if (!this.direction.equals(other.direction)) {
      return false;
    }
    if (!this.protocol.equals(other.protocol)) {
      return false;
    }
    if (!this.sourceIpAddress.equals(other.sourceIpAddress)) {
      return false;
    }
    if (!this.sourcePort.equals(other.sourcePort)) {
      return false;
    }
    if (!this.destinationIpAddress.equals(other.destinationIpAddress)) {
      return false;
    }
    if (!this.destinationPort.equals(other.destinationPort)) {
      return false;
    }
    if (!this.messageType.equals(other.messageType)) {
      return false;
    }
    if (!this.messageLength.equals(other.messageLength)) {
      return false;
    }
    if (!this.truncated.equals(other.truncated)) {
      return false;
    }
    if (!this.message.equals(other.message)) {
      return false;
    }

    // Reached only when all sixteen holders compared equal.
    return true;
  }

  @Override
  public String toString() {
    // Uses the same field layout as store, so the text shows only the fields that are present.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Mutable collector for the sixteen holders. Each setter replaces one holder and returns this,
   * so calls can be chained, and build can be called any number of times, each time giving a new
   * record from the current settings.
   */
  public static final class Builder {

    /**
     * The returned Builder has every field empty.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Starts from the given record's values; the private constructor rejects a null source.
     */
    public static Builder copyOf(AnfeIpcxMessageHistoryMessageDetailsRest source) {
      return new Builder(source);
    }

    /**
     * Reads each field from the store and sets it only when the read yields a value, so missing
     * keys keep the field empty. Typed fields pass through fromString, fromInt or fromLong, and
     * whatever those return empty for is treated the same as a missing key.
     */
    public static Builder restore(PbStore store) {

      // Checked before any read, so a null store fails at once rather than part way through.
      PbArguments.checkNotNull(store, "store");

      // Fields are set one by one on this Builder; a field whose key is missing is simply never
      // set and stays empty.
      Builder builder = newInstance();

      // Plain string fields need no conversion: the optional from getValue is unwrapped and set
      // only when present.
      PbOptional<String> systemIdentifier = store.getValue(Values.SYSTEM_IDENTIFIER.getAddress());
      if (systemIdentifier.isPresent()) {
        builder.setSystemIdentifier(systemIdentifier.get());
      }
      PbOptional<String> sessionIdentifier = store
          .getValue(Values.SESSION_IDENTIFIER.getAddress());
      if (sessionIdentifier.isPresent()) {
        builder.setSessionIdentifier(sessionIdentifier.get());
      }
      // The optional string read from the store is handed straight to PbDate.fromString, which
      // yields the optional date.
      PbOptional<PbDate> time = PbDate.fromString(store.getValue(Values.TIME.getAddress()));
      if (time.isPresent()) {
        builder.setTime(time.get());
      }
      // Example: if the store holds a long under "timestamp", getValueLong yields it, fromLong
      // wraps it as PbLongUnsigned and it is set; if the key is missing, getValueLong yields an
      // empty optional and the timestamp is left unset.
      PbOptional<PbLongUnsigned> timestamp = PbLongUnsigned
          .fromLong(store.getValueLong(Values.TIMESTAMP.getAddress()));
      if (timestamp.isPresent()) {
        builder.setTimestamp(timestamp.get());
      }
      PbOptional<PbIntUnsigned> timezoneSeconds = PbIntUnsigned
          .fromInt(store.getValueInt(Values.TIMEZONE_SECONDS.getAddress()));
      if (timezoneSeconds.isPresent()) {
        builder.setTimezoneSeconds(timezoneSeconds.get());
      }
      PbOptional<PbIntUnsigned> callIndex = PbIntUnsigned
          .fromInt(store.getValueInt(Values.CALL_INDEX.getAddress()));
      if (callIndex.isPresent()) {
        builder.setCallIndex(callIndex.get());
      }
      // The stored text must match what the enum's toString wrote in store; an empty result from
      // fromString just leaves direction unset, and the remaining fields are still read.
      PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageDirection> direction = AnfeIpcxAnmMonitorMessageHistoryMessageDirection
          .fromString(store.getValue(Values.DIRECTION.getAddress()));
      if (direction.isPresent()) {
        builder.setDirection(direction.get());
      }
      PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageProtocol> protocol = AnfeIpcxAnmMonitorMessageHistoryMessageProtocol
          .fromString(store.getValue(Values.PROTOCOL.getAddress()));
      if (protocol.isPresent()) {
        builder.setProtocol(protocol.get());
      }
      PbOptional<String> sourceIpAddress = store.getValue(Values.SOURCE_IP_ADDRESS.getAddress());
      if (sourceIpAddress.isPresent()) {
        builder.setSourceIpAddress(sourceIpAddress.get());
      }
      // Ports are read as plain ints and turned into TcpPort by TcpPort.fromInt; an empty result
      // leaves the port unset.
      PbOptional<TcpPort> sourcePort = TcpPort
          .fromInt(store.getValueInt(Values.SOURCE_PORT.getAddress()));
      if (sourcePort.isPresent()) {
        builder.setSourcePort(sourcePort.get());
      }
      PbOptional<String> destinationIpAddress = store
          .getValue(Values.DESTINATION_IP_ADDRESS.getAddress());
      if (destinationIpAddress.isPresent()) {
        builder.setDestinationIpAddress(destinationIpAddress.get());
      }
      PbOptional<TcpPort> destinationPort = TcpPort
          .fromInt(store.getValueInt(Values.DESTINATION_PORT.getAddress()));
      if (destinationPort.isPresent()) {
        builder.setDestinationPort(destinationPort.get());
      }
      PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageType> messageType = AnfeIpcxAnmMonitorMessageHistoryMessageType
          .fromString(store.getValue(Values.MESSAGE_TYPE.getAddress()));
      if (messageType.isPresent()) {
        builder.setMessageType(messageType.get());
      }
      PbOptional<PbIntUnsigned> messageLength = PbIntUnsigned
          .fromInt(store.getValueInt(Values.MESSAGE_LENGTH.getAddress()));
      if (messageLength.isPresent()) {
        builder.setMessageLength(messageLength.get());
      }
      // The flag is read directly as an optional Boolean, so unlike the other typed fields it
      // needs no fromString or fromInt step.
      PbOptional<Boolean> truncated = store.getValueBool(Values.TRUNCATED.getAddress());
      if (truncated.isPresent()) {
        builder.setTruncated(truncated.get());
      }
      PbOptional<String> message = store.getValue(Values.MESSAGE.getAddress());
      if (message.isPresent()) {
        builder.setMessage(message.get());
      }

      // Returned unbuilt, so a caller can adjust fields before calling build; the record's own
      // restore method builds it at once.
      return builder;
    }

    /**
     * Not final, since setters replace them; each is kept non-null by the constructors and the
     * null checks in the setters.
     */
    private PbOptional<String> systemIdentifier;
    private PbOptional<String> sessionIdentifier;
    private PbOptional<PbDate> time;
    private PbOptional<PbLongUnsigned> timestamp;
    private PbOptional<PbIntUnsigned> timezoneSeconds;
    private PbOptional<PbIntUnsigned> callIndex;
    private PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageDirection> direction;
    private PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageProtocol> protocol;
    private PbOptional<String> sourceIpAddress;
    private PbOptional<TcpPort> sourcePort;
    private PbOptional<String> destinationIpAddress;
    private PbOptional<TcpPort> destinationPort;
    private PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageType> messageType;
    private PbOptional<PbIntUnsigned> messageLength;
    private PbOptional<Boolean> truncated;
    private PbOptional<String> message;

    /**
     * All fields start empty; build() on a fresh Builder therefore gives a record equal to
     * getDefaultInstance().
     */
    private Builder() {

      this.systemIdentifier = PbOptional.empty();
      this.sessionIdentifier = PbOptional.empty();
      this.time = PbOptional.empty();
      this.timestamp = PbOptional.empty();
      this.timezoneSeconds = PbOptional.empty();
      this.callIndex = PbOptional.empty();
      this.direction = PbOptional.empty();
      this.protocol = PbOptional.empty();
      this.sourceIpAddress = PbOptional.empty();
      this.sourcePort = PbOptional.empty();
      this.destinationIpAddress = PbOptional.empty();
      this.destinationPort = PbOptional.empty();
      this.messageType = PbOptional.empty();
      this.messageLength = PbOptional.empty();
      this.truncated = PbOptional.empty();
      this.message = PbOptional.empty();
    }

    /**
     * Takes the optional holders over as they are; the record's fields are final, so sharing them
     * with the Builder leaves the source unchanged when the Builder is changed later.
     */
    private Builder(AnfeIpcxMessageHistoryMessageDetailsRest source) {

      // Checked first, so a null source is rejected before any field is copied.
      PbArguments.checkNotNull(source, "source");

      this.systemIdentifier = source.systemIdentifier;
      this.sessionIdentifier = source.sessionIdentifier;
      this.time = source.time;
      this.timestamp = source.timestamp;
      this.timezoneSeconds = source.timezoneSeconds;
      this.callIndex = source.callIndex;
      this.direction = source.direction;
      this.protocol = source.protocol;
      this.sourceIpAddress = source.sourceIpAddress;
      this.sourcePort = source.sourcePort;
      this.destinationIpAddress = source.destinationIpAddress;
      this.destinationPort = source.destinationPort;
      this.messageType = source.messageType;
      this.messageLength = source.messageLength;
      this.truncated = source.truncated;
      this.message = source.message;
    }

    /**
     * Builder getters show the holder as it stands now, including any change made by an earlier
     * setter call.
     */
    public PbOptional<String> getSystemIdentifier() {
      return this.systemIdentifier;
    }

    /**
     * Accepts an empty optional, which clears the field again; only a null holder is rejected.
     */
    public Builder setSystemIdentifier(PbOptional<String> systemIdentifier) {

      PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

      this.systemIdentifier = systemIdentifier;
      return this;
    }

    /**
     * Wraps the plain value; what PbOptional.of does with null is up to PbOptional.
     */
    public Builder setSystemIdentifier(String systemIdentifier) {
      return setSystemIdentifier(PbOptional.of(systemIdentifier));
    }

    public PbOptional<String> getSessionIdentifier() {
      return this.sessionIdentifier;
    }

    /**
     * Example:
     * Builder.newInstance().setSessionIdentifier("a").setSessionIdentifier(PbOptional.empty()).build()
     * yields a record with no session identifier, because each call replaces the holder set before
     * it.
     */
    public Builder setSessionIdentifier(PbOptional<String> sessionIdentifier) {

      PbArguments.checkNotNull(sessionIdentifier, "sessionIdentifier");

      this.sessionIdentifier = sessionIdentifier;
      return this;
    }

    public Builder setSessionIdentifier(String sessionIdentifier) {
      return setSessionIdentifier(PbOptional.of(sessionIdentifier));
    }

    public PbOptional<PbDate> getTime() {
      return this.time;
    }

    public Builder setTime(PbOptional<PbDate> time) {

      PbArguments.checkNotNull(time, "time");

      this.time = time;
      return this;
    }

    /**
     * The plain-value overload wraps the value with PbOptional.of and goes through the checked
     * holder setter, so both overloads end in the same assignment. Every other field's plain
     * overload below follows this pattern.
     */
    public Builder setTime(PbDate time) {
      return setTime(PbOptional.of(time));
    }

    public PbOptional<PbLongUnsigned> getTimestamp() {
      return this.timestamp;
    }

    /**
     * Same pattern as the other holder setters: a null holder is rejected and an empty holder
     * clears the timestamp.
     */
    public Builder setTimestamp(PbOptional<PbLongUnsigned> timestamp) {

      PbArguments.checkNotNull(timestamp, "timestamp");

      this.timestamp = timestamp;
      return this;
    }

    public Builder setTimestamp(PbLongUnsigned timestamp) {
      return setTimestamp(PbOptional.of(timestamp));
    }

    public PbOptional<PbIntUnsigned> getTimezoneSeconds() {
      return this.timezoneSeconds;
    }

    public Builder setTimezoneSeconds(PbOptional<PbIntUnsigned> timezoneSeconds) {

      PbArguments.checkNotNull(timezoneSeconds, "timezoneSeconds");

      this.timezoneSeconds = timezoneSeconds;
      return this;
    }

    public Builder setTimezoneSeconds(PbIntUnsigned timezoneSeconds) {
      return setTimezoneSeconds(PbOptional.of(timezoneSeconds));
    }

    public PbOptional<PbIntUnsigned> getCallIndex() {
      return this.callIndex;
    }

    public Builder setCallIndex(PbOptional<PbIntUnsigned> callIndex) {

      PbArguments.checkNotNull(callIndex, "callIndex");

      this.callIndex = callIndex;
      return this;
    }

    public Builder setCallIndex(PbIntUnsigned callIndex) {
      return setCallIndex(PbOptional.of(callIndex));
    }

    public PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageDirection> getDirection() {
      return this.direction;
    }

    public Builder setDirection(
        PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageDirection> direction) {

      PbArguments.checkNotNull(direction, "direction");

      this.direction = direction;
      return this;
    }

    /**
     * Takes an enum constant directly; store later writes it through toString under the direction
     * key.
     */
    public Builder setDirection(AnfeIpcxAnmMonitorMessageHistoryMessageDirection direction) {
      return setDirection(PbOptional.of(direction));
    }

    public PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageProtocol> getProtocol() {
      return this.protocol;
    }

    public Builder setProtocol(
        PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageProtocol> protocol) {

      PbArguments.checkNotNull(protocol, "protocol");

      this.protocol = protocol;
      return this;
    }

    public Builder setProtocol(AnfeIpcxAnmMonitorMessageHistoryMessageProtocol protocol) {
      return setProtocol(PbOptional.of(protocol));
    }

    public PbOptional<String> getSourceIpAddress() {
      return this.sourceIpAddress;
    }

    public Builder setSourceIpAddress(PbOptional<String> sourceIpAddress) {

      PbArguments.checkNotNull(sourceIpAddress, "sourceIpAddress");

      this.sourceIpAddress = sourceIpAddress;
      return this;
    }

    public Builder setSourceIpAddress(String sourceIpAddress) {
      return setSourceIpAddress(PbOptional.of(sourceIpAddress));
    }

    public PbOptional<TcpPort> getSourcePort() {
      return this.sourcePort;
    }

    public Builder setSourcePort(PbOptional<TcpPort> sourcePort) {

      PbArguments.checkNotNull(sourcePort, "sourcePort");

      this.sourcePort = sourcePort;
      return this;
    }

    /**
     * Takes a TcpPort directly; store writes its int value and restore rebuilds it with
     * TcpPort.fromInt.
     */
    public Builder setSourcePort(TcpPort sourcePort) {
      return setSourcePort(PbOptional.of(sourcePort));
    }

    public PbOptional<String> getDestinationIpAddress() {
      return this.destinationIpAddress;
    }

    public Builder setDestinationIpAddress(PbOptional<String> destinationIpAddress) {

      PbArguments.checkNotNull(destinationIpAddress, "destinationIpAddress");

      this.destinationIpAddress = destinationIpAddress;
      return this;
    }

    public Builder setDestinationIpAddress(String destinationIpAddress) {
      return setDestinationIpAddress(PbOptional.of(destinationIpAddress));
    }

    public PbOptional<TcpPort> getDestinationPort() {
      return this.destinationPort;
    }

    public Builder setDestinationPort(PbOptional<TcpPort> destinationPort) {

      PbArguments.checkNotNull(destinationPort, "destinationPort");

      this.destinationPort = destinationPort;
      return this;
    }

    public Builder setDestinationPort(TcpPort destinationPort) {
      return setDestinationPort(PbOptional.of(destinationPort));
    }

    public PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageType> getMessageType() {
      return this.messageType;
    }

    public Builder setMessageType(
        PbOptional<AnfeIpcxAnmMonitorMessageHistoryMessageType> messageType) {

      PbArguments.checkNotNull(messageType, "messageType");

      this.messageType = messageType;
      return this;
    }

    public Builder setMessageType(AnfeIpcxAnmMonitorMessageHistoryMessageType messageType) {
      return setMessageType(PbOptional.of(messageType));
    }

    public PbOptional<PbIntUnsigned> getMessageLength() {
      return this.messageLength;
    }

    public Builder setMessageLength(PbOptional<PbIntUnsigned> messageLength) {

      PbArguments.checkNotNull(messageLength, "messageLength");

      this.messageLength = messageLength;
      return this;
    }

    public Builder setMessageLength(PbIntUnsigned messageLength) {
      return setMessageLength(PbOptional.of(messageLength));
    }

    public PbOptional<Boolean> getTruncated() {
      return this.truncated;
    }

    public Builder setTruncated(PbOptional<Boolean> truncated) {

      PbArguments.checkNotNull(truncated, "truncated");

      this.truncated = truncated;
      return this;
    }

    /**
     * Takes a boxed Boolean, so passing a primitive true or false autoboxes it before it is
     * wrapped.
     */
    public Builder setTruncated(Boolean truncated) {
      return setTruncated(PbOptional.of(truncated));
    }

    public PbOptional<String> getMessage() {
      return this.message;
    }

    public Builder setMessage(PbOptional<String> message) {

      PbArguments.checkNotNull(message, "message");

      this.message = message;
      return this;
    }

    public Builder setMessage(String message) {
      return setMessage(PbOptional.of(message));
    }

    /**
     * The Builder stays usable after this call. Two build calls with no change in between give
     * records that are equal but are separate objects.
     */
    public AnfeIpcxMessageHistoryMessageDetailsRest build() {
      return new AnfeIpcxMessageHistoryMessageDetailsRest(this);
    }

    /**
     * Builds a record on each call, so the output always matches the Builder's current settings.
     */
    public PbStore store(PbStoreOptions options) {
      return build().store(options);
    }

    /**
     * Hash and equality come from a freshly built record, so two builders with the same settings
     * are equal. Since a Builder can change, its hash changes with it; one should not be kept as a
     * key in a hash set or map while it is still being changed.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {

      // The same Builder is equal to itself without building anything.
      if (this == obj) {
        return true;
      }

      // Rejects null and every other type, including a record with the same fields: a Builder and
      // a record are never equal in either direction, because each side's instanceof test requires
      // its own type.
      if (!(obj instanceof Builder)) {
        return false;
      }

      Builder other = (Builder) obj;

      // Builds both sides and compares the resulting records field by field.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      // Gives the same text as the record it would build, so only the fields set so far appear.
      return build().toString();
    }
  }
}

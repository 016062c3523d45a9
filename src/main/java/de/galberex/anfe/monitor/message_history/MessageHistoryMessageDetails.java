/*
 * Holds one immutable record of a monitored message, made up of identifiers, timing, direction,
 * protocol, endpoints, type, length, a truncation flag and the message text. Instances come only
 * from the nested Builder, either started fresh, copied from an existing record, or restored from
 * a PbStore. store() writes every field to a PbStore under the addresses in the Values enum, and
 * restore() reads them back from the same addresses. The hash code is computed lazily and cached,
 * and equals() uses that cache to reject unequal pairs early.
 */
package de.galberex.anfe.monitor.message_history;

import com.google.common.primitives.Longs;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDate;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryMessageDirection;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryMessageProtocol;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryMessageType;

/**
 * All fields but the hash cache are final and set once from a Builder, so an instance never
 * changes after construction; a modified copy is made with newBuilder() followed by build().
 */
public class MessageHistoryMessageDetails {

    private final String systemIdentifier;

    private final String sessionIdentifier;

    private final PbDate time;

    private final long timestamp;

    private final int timezoneSeconds;

    private final int callIndex;

    private final AnmMonitorMessageHistoryMessageDirection direction;

    private final AnmMonitorMessageHistoryMessageProtocol protocol;

    private final String sourceIpAddress;

    private final int sourcePort;

    private final String destinationIpAddress;

    private final int destinationPort;

    private final AnmMonitorMessageHistoryMessageType messageType;

    private final int messageLength;

    private final boolean truncated;

    private final String message;

    /**
     * Caches the result of hashCode(), where 0 means it has not been computed yet; it is the only
     * field that changes after construction and it is not written by store().
     */
    private int hash;

    /**
     * Shortcut for Builder.restore(store).build(); it throws PbRestorationException under the same
     * conditions as Builder.restore.
     */
    public static MessageHistoryMessageDetails restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Copies every value out of the builder, so setter calls made on that builder later do not
     * affect this instance.
     */
    private MessageHistoryMessageDetails(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        systemIdentifier = builder.systemIdentifier;
        sessionIdentifier = builder.sessionIdentifier;
        time = builder.time;
        timestamp = builder.timestamp;
        timezoneSeconds = builder.timezoneSeconds;
        callIndex = builder.callIndex;
        direction = builder.direction;
        protocol = builder.protocol;
        sourceIpAddress = builder.sourceIpAddress;
        sourcePort = builder.sourcePort;
        destinationIpAddress = builder.destinationIpAddress;
        destinationPort = builder.destinationPort;
        messageType = builder.messageType;
        messageLength = builder.messageLength;
        truncated = builder.truncated;
        message = builder.message;
    }

    public String getSystemIdentifier() {
        return systemIdentifier;
    }

    public String getSessionIdentifier() {
        return sessionIdentifier;
    }

    public PbDate getTime() {
        return time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTimezoneSeconds() {
        return timezoneSeconds;
    }

    public int getCallIndex() {
        return callIndex;
    }

    public AnmMonitorMessageHistoryMessageDirection getDirection() {
        return direction;
    }

    public AnmMonitorMessageHistoryMessageProtocol getProtocol() {
        return protocol;
    }

    public String getSourceIpAddress() {
        return sourceIpAddress;
    }

    public int getSourcePort() {
        return sourcePort;
    }

    public String getDestinationIpAddress() {
        return destinationIpAddress;
    }

    public int getDestinationPort() {
        return destinationPort;
    }

    public AnmMonitorMessageHistoryMessageType getMessageType() {
        return messageType;
    }

    public int getMessageLength() {
        return messageLength;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Writes all sixteen values to a new PbStore, one per Values address, choosing the typed
     * setter (long, int, bool or plain) that matches each field; Builder.restore reads them back
     * with the matching typed getters.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
        storeBuilder.setValue(Values.SESSION_IDENTIFIER.getAddress(), sessionIdentifier);
        // The time is stored as its string form, and Builder.restore parses it back with
        // PbDate.fromString.
        storeBuilder.setValue(Values.TIME.getAddress(), time.toString());
        storeBuilder.setValueLong(Values.TIMESTAMP.getAddress(), timestamp);
        storeBuilder.setValueInt(Values.TIMEZONE_SECONDS.getAddress(), timezoneSeconds);
        storeBuilder.setValueInt(Values.CALL_INDEX.getAddress(), callIndex);
        // The enum values are passed as they are, and Builder.restore converts the stored value
        // back with each enum's fromString.
        storeBuilder.setValue(Values.DIRECTION.getAddress(), direction);
        storeBuilder.setValue(Values.PROTOCOL.getAddress(), protocol);
        storeBuilder.setValue(Values.SOURCE_IP_ADDRESS.getAddress(), sourceIpAddress);
        storeBuilder.setValueInt(Values.SOURCE_PORT.getAddress(), sourcePort);
        storeBuilder.setValue(Values.DESTINATION_IP_ADDRESS.getAddress(), destinationIpAddress);
        storeBuilder.setValueInt(Values.DESTINATION_PORT.getAddress(), destinationPort);
        storeBuilder.setValue(Values.MESSAGE_TYPE.getAddress(), messageType);
        storeBuilder.setValueInt(Values.MESSAGE_LENGTH.getAddress(), messageLength);
        storeBuilder.setValueBool(Values.TRUNCATED.getAddress(), truncated);
        storeBuilder.setValue(Values.MESSAGE.getAddress(), message);
        return storeBuilder.build();
    }

    /**
     * Returns a builder that starts with this instance's values, for making a changed copy while
     * this instance stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines the fields in declaration order with the 31-multiplier pattern. For example,
     * starting at 1, a systemIdentifier hash of 5 gives 31 * 1 + 5 = 36, and a sessionIdentifier
     * hash of 2 then gives 31 * 36 + 2 = 1118.
     */
    @Override
    public int hashCode() {
        int result = hash;
        // A cached value of 0 counts as not yet computed, so an instance whose real hash is 0
        // recomputes it on every call; the result is the same each time because the fields are
        // final.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + systemIdentifier.hashCode();
            result = prime * result + sessionIdentifier.hashCode();
            result = prime * result + time.hashCode();
            // Guava's Longs.hashCode folds the 64-bit timestamp into an int by XOR-ing its upper
            // and lower 32 bits.
            result = prime * result + Longs.hashCode(timestamp);
            result = prime * result + (timezoneSeconds ^ (timezoneSeconds >>> 32));
            result = prime * result + (callIndex ^ (callIndex >>> 32));
            result = prime * result + direction.hashCode();
            result = prime * result + protocol.hashCode();
            result = prime * result + sourceIpAddress.hashCode();
            result = prime * result + (sourcePort ^ (sourcePort >>> 32));
            result = prime * result + destinationIpAddress.hashCode();
            result = prime * result + (destinationPort ^ (destinationPort >>> 32));
            result = prime * result + messageType.hashCode();
            result = prime * result + (messageLength ^ (messageLength >>> 32));
            result = prime * result + Booleans.hashCode(truncated);
            result = prime * result + message.hashCode();
            // Storing the value lets later hashCode() calls and the early check in equals() reuse
            // it without walking the fields again.
            hash = result;
        }
        return result;
    }

    /**
     * Compares every field, which matches the set of fields that hashCode() combines.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MessageHistoryMessageDetails)) {
            return false;
        }
        MessageHistoryMessageDetails other = (MessageHistoryMessageDetails) obj;
        // Compares cached hashes only when both sides have already computed one, so a mismatch can
        // reject early; when either cache is still 0 the field comparison alone decides.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!systemIdentifier.equals(other.systemIdentifier)) {
            return false;
        }
        if (!sessionIdentifier.equals(other.sessionIdentifier)) {
            return false;
        }
        if (!time.equals(other.time)) {
            return false;
        }
        if (timestamp != other.timestamp) {
            return false;
        }
        if (timezoneSeconds != other.timezoneSeconds) {
            return false;
        }
        if (callIndex != other.callIndex) {
            return false;
        }
        if (!direction.equals(other.direction)) {
            return false;
        }
        if (!protocol.equals(other.protocol)) {
            return false;
        }
        if (!sourceIpAddress.equals(other.sourceIpAddress)) {
            return false;
        }
        if (sourcePort != other.sourcePort) {
            return false;
        }
        if (!destinationIpAddress.equals(other.destinationIpAddress)) {
            return false;
        }
        if (destinationPort != other.destinationPort) {
            return false;
        }
        if (!messageType.equals(other.messageType)) {
            return false;
        }
        if (messageLength != other.messageLength) {
            return false;
        }
        if (truncated != other.truncated) {
            return false;
        }
        if (!message.equals(other.message)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a full PbStore on every call and returns that store's string form, so the output
     * lists the same addresses and values that store() writes.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable builder whose two identifiers are given at creation; every other field starts from
     * the defaults below until a setter, copyOf or restore changes it.
     */
    public static final class Builder {

        private String systemIdentifier;

        private String sessionIdentifier;

        /**
         * Starts a builder with the given identifiers and all other fields at their defaults; the
         * identifiers are not null-checked at this point.
         */
        public static Builder newInstance(String systemIdentifier, String sessionIdentifier) {
            return new Builder(systemIdentifier, sessionIdentifier);
        }

        /**
         * Starts a builder holding the source's values; the source's cached hash is not carried
         * over.
         */
        public static Builder copyOf(MessageHistoryMessageDetails source) {
            return new Builder(source);
        }

        /**
         * Rebuilds a builder from a PbStore. The two identifier addresses are required and throw
         * PbRestorationException naming the missing address. Every other address is optional, and
         * when it is absent or yields no value the builder keeps that field's default.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            PbOptional<String> systemIdentifier = store.getValue(Values.SYSTEM_IDENTIFIER.getAddress());
            if (!systemIdentifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
            }
            PbOptional<String> sessionIdentifier = store.getValue(Values.SESSION_IDENTIFIER.getAddress());
            if (!sessionIdentifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.SESSION_IDENTIFIER.getAddress());
            }
            // The builder is created only after both identifiers are known, because newInstance
            // needs them as arguments.
            Builder builder = Builder.newInstance(systemIdentifier.get(), sessionIdentifier.get());
            // The stored value is passed to fromString as an optional, and the field is set only
            // when an optional PbDate comes back.
            PbOptional<PbDate> time = PbDate.fromString(store.getValue(Values.TIME.getAddress()));
            if (time.isPresent()) {
                builder.setTime(time.get());
            }
            // Each numeric and boolean value is read with the typed getter that matches the setter
            // store() used for that address.
            PbOptional<Long> timestamp = store.getValueLong(Values.TIMESTAMP.getAddress());
            if (timestamp.isPresent()) {
                builder.setTimestamp(timestamp.get());
            }
            PbOptional<Integer> timezoneSeconds = store.getValueInt(Values.TIMEZONE_SECONDS.getAddress());
            if (timezoneSeconds.isPresent()) {
                builder.setTimezoneSeconds(timezoneSeconds.get());
            }
            PbOptional<Integer> callIndex = store.getValueInt(Values.CALL_INDEX.getAddress());
            if (callIndex.isPresent()) {
                builder.setCallIndex(callIndex.get());
            }
            // Direction, protocol and message type go through their enum's fromString, and the
            // builder changes the field only when that call yields a value.
            PbOptional<AnmMonitorMessageHistoryMessageDirection> direction = AnmMonitorMessageHistoryMessageDirection.fromString(store.getValue(Values.DIRECTION.getAddress()));
            if (direction.isPresent()) {
                builder.setDirection(direction.get());
            }
            PbOptional<AnmMonitorMessageHistoryMessageProtocol> protocol = AnmMonitorMessageHistoryMessageProtocol.fromString(store.getValue(Values.PROTOCOL.getAddress()));
            if (protocol.isPresent()) {
                builder.setProtocol(protocol.get());
            }
            PbOptional<String> sourceIpAddress = store.getValue(Values.SOURCE_IP_ADDRESS.getAddress());
            if (sourceIpAddress.isPresent()) {
                builder.setSourceIpAddress(sourceIpAddress.get());
            }
            PbOptional<Integer> sourcePort = store.getValueInt(Values.SOURCE_PORT.getAddress());
            if (sourcePort.isPresent()) {
                builder.setSourcePort(sourcePort.get());
            }
            PbOptional<String> destinationIpAddress = store.getValue(Values.DESTINATION_IP_ADDRESS.getAddress());
            if (destinationIpAddress.isPresent()) {
                builder.setDestinationIpAddress(destinationIpAddress.get());
            }
            PbOptional<Integer> destinationPort = store.getValueInt(Values.DESTINATION_PORT.getAddress());
            if (destinationPort.isPresent()) {
                builder.setDestinationPort(destinationPort.get());
            }
            PbOptional<AnmMonitorMessageHistoryMessageType> messageType =
                    AnmMonitorMessageHistoryMessageType.fromString(store.getValue(Values.MESSAGE_TYPE.getAddress()));
            if (messageType.isPresent()) {
                builder.setMessageType(messageType.get());
            }
            PbOptional<Integer> messageLength = store.getValueInt(Values.MESSAGE_LENGTH.getAddress());
            if (messageLength.isPresent()) {
                builder.setMessageLength(messageLength.get());
            }
            PbOptional<Boolean> truncated = store.getValueBool(Values.TRUNCATED.getAddress());
            if (truncated.isPresent()) {
                builder.setTruncated(truncated.get());
            }
            PbOptional<String> message = store.getValue(Values.MESSAGE.getAddress());
            if (message.isPresent()) {
                builder.setMessage(message.get());
            }
            // The result is a builder, so the caller can still change fields before calling
            // build().
            return builder;
        }

        /**
         * Defaults used by newInstance and by restore for addresses that are absent from the
         * store: the default PbDate, zero numbers, false, empty strings, and the first enum
         * choices shown here.
         */
        private PbDate time = PbDate.getDefaultInstance();

        private long timestamp = 0;

        private int timezoneSeconds = 0;

        private int callIndex = 0;

        private AnmMonitorMessageHistoryMessageDirection direction = AnmMonitorMessageHistoryMessageDirection.RECEIVED;

        private AnmMonitorMessageHistoryMessageProtocol protocol = AnmMonitorMessageHistoryMessageProtocol.TCP;

        private String sourceIpAddress = "";

        private int sourcePort = 0;

        private String destinationIpAddress = "";

        private int destinationPort = 0;

        private AnmMonitorMessageHistoryMessageType messageType = AnmMonitorMessageHistoryMessageType.SIP;

        private int messageLength = 0;

        private boolean truncated = false;

        private String message = "";

        /**
         * Stores the identifiers exactly as given, with no null check, and leaves all other fields
         * at their declared defaults.
         */
        private Builder(String systemIdentifier, String sessionIdentifier) {
            this.systemIdentifier = systemIdentifier;
            this.sessionIdentifier = sessionIdentifier;
        }

        /**
         * Copies every field from the source, including its object references.
         */
        private Builder(MessageHistoryMessageDetails source) {
            PbArguments.checkNotNull(source, "source");
            systemIdentifier = source.systemIdentifier;
            sessionIdentifier = source.sessionIdentifier;
            time = source.time;
            timestamp = source.timestamp;
            timezoneSeconds = source.timezoneSeconds;
            callIndex = source.callIndex;
            direction = source.direction;
            protocol = source.protocol;
            sourceIpAddress = source.sourceIpAddress;
            sourcePort = source.sourcePort;
            destinationIpAddress = source.destinationIpAddress;
            destinationPort = source.destinationPort;
            messageType = source.messageType;
            messageLength = source.messageLength;
            truncated = source.truncated;
            message = source.message;
        }

        public String getSystemIdentifier() {
            return systemIdentifier;
        }

        /**
         * Each setter returns this, so calls can be chained before build().
         */
        public Builder setSystemIdentifier(String systemIdentifier) {
            PbArguments.checkNotNull(this.systemIdentifier, "this.systemIdentifier");
            this.systemIdentifier = systemIdentifier;
            return this;
        }

        public String getSessionIdentifier() {
            return sessionIdentifier;
        }

        public Builder setSessionIdentifier(String sessionIdentifier) {
            PbArguments.checkNotNull(this.sessionIdentifier, "this.sessionIdentifier");
            this.sessionIdentifier = sessionIdentifier;
            return this;
        }

        public PbDate getTime() {
            return time;
        }

        public Builder setTime(PbDate time) {
            PbArguments.checkNotNull(this.time, "this.time");
            this.time = time;
            return this;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Unlike the other setters, this one sets the value directly without calling PbArguments
         * first.
         */
        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public int getTimezoneSeconds() {
            return timezoneSeconds;
        }

        public Builder setTimezoneSeconds(int timezoneSeconds) {
            PbArguments.checkNotNull(this.timezoneSeconds, "this.timezoneSeconds");
            this.timezoneSeconds = timezoneSeconds;
            return this;
        }

        public int getCallIndex() {
            return callIndex;
        }

        public Builder setCallIndex(int callIndex) {
            PbArguments.checkNotNull(this.callIndex, "this.callIndex");
            this.callIndex = callIndex;
            return this;
        }

        public AnmMonitorMessageHistoryMessageDirection getDirection() {
            return direction;
        }

        public Builder setDirection(AnmMonitorMessageHistoryMessageDirection direction) {
            PbArguments.checkNotNull(this.direction, "this.direction");
            this.direction = direction;
            return this;
        }

        public AnmMonitorMessageHistoryMessageProtocol getProtocol() {
            return protocol;
        }

        public Builder setProtocol(AnmMonitorMessageHistoryMessageProtocol protocol) {
            PbArguments.checkNotNull(this.protocol, "this.protocol");
            this.protocol = protocol;
            return this;
        }

        public String getSourceIpAddress() {
            return sourceIpAddress;
        }

        public Builder setSourceIpAddress(String sourceIpAddress) {
            PbArguments.checkNotNull(this.sourceIpAddress, "this.sourceIpAddress");
            this.sourceIpAddress = sourceIpAddress;
            return this;
        }

        public int getSourcePort() {
            return sourcePort;
        }

        public Builder setSourcePort(int sourcePort) {
            PbArguments.checkNotNull(this.sourcePort, "this.sourcePort");
            this.sourcePort = sourcePort;
            return this;
        }

        public String getDestinationIpAddress() {
            return destinationIpAddress;
        }

        public Builder setDestinationIpAddress(String destinationIpAddress) {
            PbArguments.checkNotNull(this.destinationIpAddress, "this.destinationIpAddress");
            this.destinationIpAddress = destinationIpAddress;
            return this;
        }

        public int getDestinationPort() {
            return destinationPort;
        }

        public Builder setDestinationPort(int destinationPort) {
            PbArguments.checkNotNull(this.destinationPort, "this.destinationPort");
            this.destinationPort = destinationPort;
            return this;
        }

        public AnmMonitorMessageHistoryMessageType getMessageType() {
            return messageType;
        }

        public Builder setMessageType(AnmMonitorMessageHistoryMessageType messageType) {
            PbArguments.checkNotNull(this.messageType, "this.messageType");
            this.messageType = messageType;
            return this;
        }

        public int getMessageLength() {
            return messageLength;
        }

        public Builder setMessageLength(int messageLength) {
            PbArguments.checkNotNull(this.messageLength, "this.messageLength");
            this.messageLength = messageLength;
            return this;
        }

        public boolean isTruncated() {
            return truncated;
        }

        public Builder setTruncated(boolean truncated) {
            PbArguments.checkNotNull(this.truncated, "this.truncated");
            this.truncated = truncated;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public Builder setMessage(String message) {
            PbArguments.checkNotNull(this.message, "this.message");
            this.message = message;
            return this;
        }

        /**
         * Each call creates a new, independent instance from the current builder values, so one
         * builder can produce several records as its fields change between calls.
         */
        public MessageHistoryMessageDetails build() {
            return new MessageHistoryMessageDetails(this);
        }

        /**
         * Builds a temporary instance and returns its store, so the builder and a built instance
         * with the same values produce the same store.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * A fresh instance is built on every call, so nothing is cached here; the result changes
         * whenever a setter changes a field, and it matches the hash of an instance built from the
         * same values.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the instances built from their current values are equal,
         * which keeps equals consistent with hashCode. Because builders are mutable, that equality
         * can change after any setter call.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return (build().equals(other.build()));
        }

        /**
         * Builds an instance and returns its store text, so the output shows the builder's current
         * values.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Defines the store address for each field. store() and Builder.restore both go through these
     * constants, so changing one of these names changes the key used on both sides. Stores written
     * under the old name then lose that value: restore throws for the two identifiers and falls
     * back to the default for any other field.
     */
    private enum Values implements PbStoreField {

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

        MESSAGE("message"),;

        /**
         * The address is created once when the enum constant is initialised and is reused on every
         * store and restore call.
         */
        private final PbStoreAddress address;

        /**
         * Rejects a null name before turning it into a PbStoreAddress.
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Implements PbStoreField by returning the address fixed when the constant was created.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}

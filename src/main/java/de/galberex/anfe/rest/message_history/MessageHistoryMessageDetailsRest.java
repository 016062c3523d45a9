/*
 * Serializes one message-history details record into a flat JSON object. Each key comes from the
 * private Values enum, whose constants hold their key as a store address and return it from
 * toString. toJson reads each getter of the record and writes the value under the matching key.
 * The sixteen constants and the sixteen puts correspond one to one, so the JSON key set is exactly
 * the enum's constants.
 */
package de.galberex.anfe.rest.message_history;

import de.galberex.anfe.monitor.message_history.MessageHistoryMessageDetails;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;

public class MessageHistoryMessageDetailsRest {

    /**
     * Changing a constant's string changes the JSON key clients receive. A constant added without
     * a matching put in toJson never appears in the output.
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
        MESSAGE("message");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        @Override
        public String toString() {
            return address.toString();
        }
    }

    public static JsonObject toJson(final MessageHistoryMessageDetails object) {
        PbArguments.checkNotNull(object, "object");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        builder.putString(Values.SYSTEM_IDENTIFIER.toString(), object.getSystemIdentifier());
        builder.putString(Values.SESSION_IDENTIFIER.toString(), object.getSessionIdentifier());
        // Time, direction, protocol and message type are written as their toString text. A null
        // from any of these getters therefore throws here instead of producing a JSON null.
        builder.putString(Values.TIME.toString(), object.getTime().toString());
        // Timestamp is written as a long and is not narrowed to int like the other numeric fields.
        builder.putLong(Values.TIMESTAMP.toString(), object.getTimestamp());
        builder.putInt(Values.TIMEZONE_SECONDS.toString(), object.getTimezoneSeconds());
        builder.putInt(Values.CALL_INDEX.toString(), object.getCallIndex());
        builder.putString(Values.DIRECTION.toString(), object.getDirection().toString());
        builder.putString(Values.PROTOCOL.toString(), object.getProtocol().toString());
        builder.putString(Values.SOURCE_IP_ADDRESS.toString(), object.getSourceIpAddress());
        builder.putInt(Values.SOURCE_PORT.toString(), object.getSourcePort());
        builder.putString(Values.DESTINATION_IP_ADDRESS.toString(), object.getDestinationIpAddress());
        builder.putInt(Values.DESTINATION_PORT.toString(), object.getDestinationPort());
        builder.putString(Values.MESSAGE_TYPE.toString(), object.getMessageType().toString());
        builder.putInt(Values.MESSAGE_LENGTH.toString(), object.getMessageLength());
        builder.putBool(Values.TRUNCATED.toString(), object.isTruncated());
        builder.putString(Values.MESSAGE.toString(), object.getMessage());

        return builder.build();
    }
}

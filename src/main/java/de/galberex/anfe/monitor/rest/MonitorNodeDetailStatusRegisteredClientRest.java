package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusRegisteredClient;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.base.DateTime;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.in.InAddress;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * The static class to transform a {@link MonitorNodeDetailStatusRegisteredClient} to a {@link JsonObject} and vice
 * versa.
 */
public final class MonitorNodeDetailStatusRegisteredClientRest {

    /**
     * Transforms a {@link MonitorNodeDetailStatusRegisteredClient} into a {@link JsonObject}.
     *
     * @param source the source to transform.
     * @return The {@link JsonObject} from the source.
     * @throws IllegalArgumentException if source is null.
     */
    public static JsonObject toJson(final MonitorNodeDetailStatusRegisteredClient source) {
        return toJson(source, DateTimeIsoFormat.getDefault());
    }

    /**
     * Transforms a {@link MonitorNodeDetailStatusRegisteredClient} into a {@link JsonObject}.
     *
     * @param source the source to transform.
     * @param iso    the date time format to serialize the dates.
     * @return The {@link JsonObject} from the source.
     * @throws IllegalArgumentException if source is null.
     */
    public static JsonObject toJson(final MonitorNodeDetailStatusRegisteredClient source,
                                    final DateTimeIsoFormat iso) {

        // Checked first so a null source fails before any getter is called.
        checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // User name, address of record and binding address are always written. No presence check
        // is made here.
        builder.putString(Values.CLIENT_USER_NAME__USER.toString(), source.getClientUserName());

        builder.putString(Values.ADDRESS_OF_RECORD_IRI__ADDRESS_OF_RECORD.toString(), source.getAddressOfRecordIri());

        builder.putString(Values.BINDING_ADDRESS_IRI__BINDING_IRI.toString(), source.getBindingAddressIri());

        // Only the presence of a register time is written, never the time itself. A present time
        // gives "Ok" and a missing one gives "Not registered".
        final PbOptional<DateTime> registerTime = source.getRegisterTime();
        // These texts are stored under the same key that copyWithJson reads as a date. The
        // register time is set there only when that text parses as a date.
        final String registerTimeMsg = registerTime.isPresent() ? "Ok" : "Not registered";
        builder.putString(Values.REGISTER_TIME__REGISTRATION.toString(), registerTimeMsg);

        final PbOptional<DateTime> lastRefreshTime = source.getLastRefreshTime();
        // Optional times are left out entirely when absent. The key is not written with an empty
        // value.
        if (lastRefreshTime.isPresent()) {
            builder.putString(Values.LAST_REFRESH_TIME__LAST_REFRESH.toString(),
                    DateTimeIsoFormat.dateToString(lastRefreshTime.get(), iso));
        }

        final PbOptional<DateTime> expiresTime = source.getExpiresTime();
        if (expiresTime.isPresent()) {
            builder.putString(Values.EXPIRES_TIME__EXPIRATION.toString(),
                    DateTimeIsoFormat.dateToString(expiresTime.get(), iso));
        }

        final PbOptional<InAddress> requestIpAddress = source.getRequestIpAddress();
        // The address is written in its toString form. copyWithJson reads it back through
        // InAddress.fromString.
        if (requestIpAddress.isPresent()) {
            builder.putString(Values.REQUEST_IP_ADDRESS__IP_ADDRESS.toString(), requestIpAddress.get().toString());
        }

        // The user agent is always written, like the name and address fields above.
        builder.putString(Values.REQUEST_SIP_USER_AGENT__SIP_USER_AGENT.toString(), source.getRequestSipUserAgent());

        return builder.build();

    }

    /**
     * Transforms a {@link JsonObject} into a {@link MonitorNodeDetailStatusRegisteredClient}.
     *
     * @param object the JSON object to transform.
     * @return A new {@link MonitorNodeDetailStatusRegisteredClient} from the object.
     * @throws IllegalArgumentException if object is null.
     */
    public static MonitorNodeDetailStatusRegisteredClient fromJson(final JsonObject object) {
        // The default instance supplies the value of every field the JSON lacks.
        return copyWithJson(MonitorNodeDetailStatusRegisteredClient.getDefaultInstance(), object);
    }

    /**
     * Creates a copy of the source with its JSON values.
     *
     * @param source the source to use as basis.
     * @param object the JSON object with its values to copy into a copy of the source.
     * @return A copy of the source with its JSON values.
     * @throws IllegalArgumentException if source or object is null.
     */
    public static MonitorNodeDetailStatusRegisteredClient copyWithJson(final MonitorNodeDetailStatusRegisteredClient source,
                                                                       final JsonObject object) {

        checkNotNull(source, "source");
        checkNotNull(object, "object");

        // The builder starts from the source's values. Keys missing from the JSON keep the
        // source's values instead of being cleared.
        final MonitorNodeDetailStatusRegisteredClient.Builder builder = source.newBuilder();

        final PbOptional<String> clientUserName = object.getString(Values.CLIENT_USER_NAME__USER.toString());

        // A missing key leaves the field unchanged. It does not reset it to empty.
        if (clientUserName.isPresent()) {
            builder.setClientUserName(clientUserName.get());
        }
        final PbOptional<String> addressOfRecordIri = object.getString(Values.ADDRESS_OF_RECORD_IRI__ADDRESS_OF_RECORD.toString());
        if (addressOfRecordIri.isPresent()) {
            builder.setAddressOfRecordIri(addressOfRecordIri.get());
        }
        final PbOptional<String> bindingAddressIri = object.getString(Values.BINDING_ADDRESS_IRI__BINDING_IRI.toString());
        if (bindingAddressIri.isPresent()) {
            builder.setBindingAddressIri(bindingAddressIri.get());
        }

        // The Optional string goes straight into the parser. A missing key, or text that is not a
        // date such as "Ok", gives an empty result, and the source's register time is kept.
        final PbOptional<DateTime> registerTime = DateTimeIsoFormat.dateFromString(object.getString(Values.REGISTER_TIME__REGISTRATION.toString()));
        if (registerTime.isPresent()) {
            // The Optional itself is passed here, while the string setters above receive the
            // unwrapped value.
            builder.setRegisterTime(registerTime);
        }

        final PbOptional<DateTime> lastRefreshTime = DateTimeIsoFormat.dateFromString(object.getString(Values.LAST_REFRESH_TIME__LAST_REFRESH.toString()));
        if (lastRefreshTime.isPresent()) {
            builder.setLastRefreshTime(lastRefreshTime);
        }

        final PbOptional<DateTime> expiresTime = DateTimeIsoFormat.dateFromString(object.getString(Values.EXPIRES_TIME__EXPIRATION.toString()));
        if (expiresTime.isPresent()) {
            builder.setExpiresTime(expiresTime);
        }

        // An unparseable or missing address leaves the source's address in place.
        final PbOptional<InAddress> requestIpAddress = InAddress.fromString(object.getString(Values.REQUEST_IP_ADDRESS__IP_ADDRESS.toString()));
        if (requestIpAddress.isPresent()) {
            builder.setRequestIpAddress(requestIpAddress);
        }

        final PbOptional<String> requestSipUserAgent = object.getString(Values.REQUEST_SIP_USER_AGENT__SIP_USER_AGENT.toString());
        if (requestSipUserAgent.isPresent()) {
            builder.setRequestSipUserAgent(requestSipUserAgent.get());
        }

        return builder.build();

    }

    private MonitorNodeDetailStatusRegisteredClientRest() {
        // Do not instantiate this static class.
    }

    /**
     * JSON keys used by this class. The string passed in, not the constant name, is the wire key.
     * Renaming a string changes the JSON format for both directions.
     */
    private enum Values {

        CLIENT_USER_NAME__USER("user"),
        ADDRESS_OF_RECORD_IRI__ADDRESS_OF_RECORD("addressOfRecord"),
        /**
         * ADDRESS_OF_RECORD_NAME and BINDING_ADDRESS_NAME are declared but not read or written by
         * the methods above.
         */
        ADDRESS_OF_RECORD_NAME("addressOfRecordName"),
        BINDING_ADDRESS_IRI__BINDING_IRI("bindingIri"),
        BINDING_ADDRESS_NAME("bindingAddressName"),
        REGISTER_TIME__REGISTRATION("registration"),
        LAST_REFRESH_TIME__LAST_REFRESH("lastRefresh"),
        EXPIRES_TIME__EXPIRATION("expiration"),
        REQUEST_IP_ADDRESS__IP_ADDRESS("ipAddress"),
        REQUEST_SIP_USER_AGENT__SIP_USER_AGENT("sipUserAgent");

        private final String name;

        Values(final String name) {
            // A null key is rejected while the enum is being initialized, so every constant's
            // toString returns a non-null key.
            checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    }

}

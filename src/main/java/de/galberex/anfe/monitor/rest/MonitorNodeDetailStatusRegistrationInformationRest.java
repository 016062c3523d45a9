package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusRegistrationInformation;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anynodemon.status.RegistrationState;
import de.galberex.base.DateTime;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * The static class to transform a {@link MonitorNodeDetailStatusRegistrationInformation} to a {@link JsonObject} and
 * vice versa.
 */
public final class MonitorNodeDetailStatusRegistrationInformationRest {

    /**
     * Transforms a {@link MonitorNodeDetailStatusRegistrationInformation} into a {@link JsonObject}.
     *
     * @param information the source to transform.
     * @return The {@link JsonObject} from the source.
     * @throws IllegalArgumentException if information is null.
     */
    public static JsonObject toJson(MonitorNodeDetailStatusRegistrationInformation information) {
        return toJson(information, DateTimeIsoFormat.getDefault());
    }

    /**
     * Transforms a {@link MonitorNodeDetailStatusRegistrationInformation} into a {@link JsonObject}.
     *
     * @param information the source to transform.
     * @param iso         the date time format to serialize the dates.
     * @return The {@link JsonObject} from the source.
     * @throws IllegalArgumentException if information is null.
     */
    public static JsonObject toJson(MonitorNodeDetailStatusRegistrationInformation information,
                                    DateTimeIsoFormat iso) {

        // Checked first so a null argument fails before any getter is called.
        checkNotNull(information, "information");

        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // The state is always written, in its toString form, and read back through
        // RegistrationState.fromString.
        builder.putString(Values.STATE.toString(), information.getState().toString());

        // Empty strings are left out of the JSON rather than written as "". On reading, an absent
        // key keeps the default, so an empty value is not sent.
        if (!information.getDomain().isEmpty()) {
            builder.putString(Values.DOMAIN.toString(), information.getDomain());
        }

        if (!information.getAddressOfRecordIri().isEmpty()) {
            builder.putString(Values.ADDRESS_OF_RECORD_IRI.toString(), information.getAddressOfRecordIri());
        }
        if (!information.getAddressOfRecordName().isEmpty()) {
            builder.putString(Values.ADDRESS_OF_RECORD_NAME.toString(), information.getAddressOfRecordName());
        }
        if (!information.getBindingAddressIri().isEmpty()) {
            builder.putString(Values.BINDING_ADDRESS_IRI.toString(), information.getBindingAddressIri());
        }
        if (!information.getBindingAddressName().isEmpty()) {
            builder.putString(Values.BINDING_ADDRESS_NAME.toString(), information.getBindingAddressName());
        }

        // Times are written in the given iso format and left out when absent.
        PbOptional<DateTime> registerTime = information.getRegisterTime();
        if (registerTime.isPresent()) {
            builder.putString(Values.REGISTER_TIME.toString(),
                    DateTimeIsoFormat.dateToString(registerTime.get(), iso));
        }

        PbOptional<DateTime> lastRefreshTime = information.getLastRefreshTime();
        if (lastRefreshTime.isPresent()) {
            builder.putString(Values.LAST_REFRESH_TIME.toString(),
                    DateTimeIsoFormat.dateToString(lastRefreshTime.get(), iso));
        }

        PbOptional<DateTime> expiresTime = information.getExpiresTime();
        if (expiresTime.isPresent()) {
            builder.putString(Values.EXPIRES_TIME.toString(),
                    DateTimeIsoFormat.dateToString(expiresTime.get(), iso));
        }

        return builder.build();

    }

    /**
     * Transforms a {@link JsonObject} into a {@link MonitorNodeDetailStatusRegistrationInformation}.
     *
     * @param object the JSON object to transform.
     * @return A new {@link MonitorNodeDetailStatusRegistrationInformation} from the object.
     * @throws IllegalArgumentException if object is null.
     */
    public static MonitorNodeDetailStatusRegistrationInformation fromJson(final JsonObject object) {
        // The default instance supplies every field the JSON does not contain.
        return copyWithJson(MonitorNodeDetailStatusRegistrationInformation.getDefaultInstance(), object);
    }

    /**
     * Creates a copy of the source with its JSON values.
     *
     * @param source the source to use as basis.
     * @param object the JSON object with its values to copy into a copy of the source.
     * @return A copy of the source with its JSON values.
     * @throws IllegalArgumentException if source or object is null.
     */
    public static MonitorNodeDetailStatusRegistrationInformation copyWithJson(final MonitorNodeDetailStatusRegistrationInformation source,
                                                                              final JsonObject object) {

        checkNotNull(source, "source");
        checkNotNull(object, "object");

        // The builder starts from the source. Keys that are absent, or values that cannot be
        // parsed, keep the source's values.
        MonitorNodeDetailStatusRegistrationInformation.Builder builder = source.newBuilder();

        // A missing key or unrecognised state text gives an empty result, and the state is left
        // unchanged.
        final PbOptional<RegistrationState> state = RegistrationState.fromString(object.getString(Values.STATE.toString()));
        if (state.isPresent()) {
            builder.setState(state.get());
        }
        final PbOptional<String> domain = object.getString(Values.DOMAIN.toString());
        if (domain.isPresent()) {
            builder.setDomain(domain.get());
        }
        final PbOptional<String> addressOfRecordIri = object.getString(Values.ADDRESS_OF_RECORD_IRI.toString());
        if (addressOfRecordIri.isPresent()) {
            builder.setAddressOfRecordIri(addressOfRecordIri.get());
        }
        final PbOptional<String> addressOfRecordName = object.getString(Values.ADDRESS_OF_RECORD_NAME.toString());
        if (addressOfRecordName.isPresent()) {
            builder.setAddressOfRecordName(addressOfRecordName.get());
        }
        final PbOptional<String> bindingAddressIri = object.getString(Values.BINDING_ADDRESS_IRI.toString());
        if (bindingAddressIri.isPresent()) {
            builder.setBindingAddressIri(bindingAddressIri.get());
        }
        final PbOptional<String> bindingAddressName = object.getString(Values.BINDING_ADDRESS_NAME.toString());
        if (bindingAddressName.isPresent()) {
            builder.setBindingAddressName(bindingAddressName.get());
        }

        // A missing key or text that is not a date gives an empty result, and the source's time is
        // kept. The setter takes the Optional itself.
        final PbOptional<DateTime> registerTime =
                DateTimeIsoFormat.dateFromString(object.getString(Values.REGISTER_TIME.toString()));
        if (registerTime.isPresent()) {
            builder.setRegisterTime(registerTime);
        }

        final PbOptional<DateTime> lastRefreshTime =
                DateTimeIsoFormat.dateFromString(object.getString(Values.LAST_REFRESH_TIME.toString()));
        if (lastRefreshTime.isPresent()) {
            builder.setLastRefreshTime(lastRefreshTime);
        }

        final PbOptional<DateTime> expiresTime =
                DateTimeIsoFormat.dateFromString(object.getString(Values.EXPIRES_TIME.toString()));
        if (expiresTime.isPresent()) {
            builder.setExpiresTime(expiresTime);
        }

        return builder.build();
    }

    private MonitorNodeDetailStatusRegistrationInformationRest() {
        // Do not instantiate this static class.
    }

    /**
     * JSON keys for registration information. The wire key is the string argument, not the
     * constant name. For example, ADDRESS_OF_RECORD_IRI is sent as "nameOfRecordIri". Both
     * directions use these, so changing one changes the format.
     */
    private enum Values {

        STATE("state"),
        DOMAIN("domain"),
        ADDRESS_OF_RECORD_IRI("nameOfRecordIri"),
        ADDRESS_OF_RECORD_NAME("nameOfRecordName"),
        BINDING_ADDRESS_IRI("bindingAddressIri"),
        BINDING_ADDRESS_NAME("bindingAddressName"),
        REGISTER_TIME("registerTime"),
        LAST_REFRESH_TIME("lastRefreshTime"),
        EXPIRES_TIME("expiresTime");

        private final String name;

        Values(final String name) {
            // A null key fails while the enum is being initialized, so toString always returns a
            // non-null key.
            checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    }

}

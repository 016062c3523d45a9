package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusRegisteredSfBEndpoint;
import de.galberex.anynodemon.status.UcmaEndpointRegisterState;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * The static class to transform a {@link MonitorNodeDetailStatusRegisteredSfBEndpoint} to a {@link JsonObject} and vice
 * versa.
 */
public final class MonitorNodeDetailStatusRegisteredSfBEndpointRest {

    /**
     * Transforms a {@link MonitorNodeDetailStatusRegisteredSfBEndpoint} into a {@link JsonObject}.
     *
     * @param source the source to transform.
     * @return The {@link JsonObject} from the source.
     * @throws IllegalArgumentException if source is null.
     */
    public static JsonObject toJson(final MonitorNodeDetailStatusRegisteredSfBEndpoint source) {
        // Checked first so a null endpoint fails before any getter is called.
        checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // The SIP URI and line URI are always written. The remaining fields are written only when
        // present.
        builder.putString(Values.SIP_URI.toString(), source.getSipUri());

        builder.putString(Values.LINE_URI.toString(), source.getLineUri());

        // Absent optional values leave the key out of the JSON. No empty string is written.
        final PbOptional<String> userName = source.getUserName();
        if (userName.isPresent()) {
            builder.putString(Values.USER_NAME.toString(), userName.get());
        }

        final PbOptional<String> organizationalUnit = source.getOrganizationalUnit();
        if (organizationalUnit.isPresent()) {
            builder.putString(Values.ORGANIZATIONAL_UNIT.toString(), organizationalUnit.get());
        }

        final PbOptional<UcmaEndpointRegisterState> registerState = source.getRegisterState();
        if (registerState.isPresent()) {
            // The state is written in its toString form. fromJson reads it back through
            // UcmaEndpointRegisterState.fromString.
            builder.putString(Values.REGISTER_STATE__STATE.toString(), registerState.get().toString());
        }

        return builder.build();
    }

    /**
     * Transforms a {@link JsonObject} into a {@link MonitorNodeDetailStatusRegisteredSfBEndpoint}.
     *
     * @param object the JSON object to transform.
     * @return A new {@link MonitorNodeDetailStatusRegisteredSfBEndpoint} from the object.
     * @throws IllegalArgumentException if object is null.
     */
    public static MonitorNodeDetailStatusRegisteredSfBEndpoint fromJson(final JsonObject object) {
        // The default instance supplies every field the JSON does not contain.
        return copyWithJson(MonitorNodeDetailStatusRegisteredSfBEndpoint.getDefaultInstance(), object);
    }

    /**
     * Creates a copy of the source with its JSON values.
     *
     * @param source the source to use as basis.
     * @param object the JSON object with its values to copy into a copy of the source.
     * @return A copy of the source with its JSON values.
     * @throws IllegalArgumentException if source or object is null.
     */
    public static MonitorNodeDetailStatusRegisteredSfBEndpoint copyWithJson(final MonitorNodeDetailStatusRegisteredSfBEndpoint source,
                                                                            final JsonObject object) {

        checkNotNull(source, "source");
        checkNotNull(object, "object");

        // The builder starts from the source. Keys missing from the JSON keep the source's values.
        final MonitorNodeDetailStatusRegisteredSfBEndpoint.Builder builder = source.newBuilder();

        final PbOptional<String> sipUri = object.getString(Values.SIP_URI.toString());
        if (sipUri.isPresent()) {
            builder.setSipUri(sipUri.get());
        }

        final PbOptional<String> lineUri = object.getString(Values.LINE_URI.toString());
        if (lineUri.isPresent()) {
            builder.setLineUri(lineUri.get());
        }

        final PbOptional<String> userName = object.getString(Values.USER_NAME.toString());
        // The Optional itself is handed to the setter, while the URI setters take plain strings.
        if (userName.isPresent()) {
            builder.setUserName(userName);
        }

        final PbOptional<String> organizationalUnit = object.getString(Values.ORGANIZATIONAL_UNIT.toString());
        if (organizationalUnit.isPresent()) {
            builder.setOrganizationalUnit(organizationalUnit);
        }

        // A missing key or an unrecognised state text gives an empty result, and the source's
        // state is kept.
        final PbOptional<UcmaEndpointRegisterState> registerState = UcmaEndpointRegisterState.fromString(object.getString(Values.REGISTER_STATE__STATE.toString()));
        if (registerState.isPresent()) {
            builder.setRegisterState(registerState);
        }

        return builder.build();
    }

    private MonitorNodeDetailStatusRegisteredSfBEndpointRest() {
        // Do not instantiate this static class.
    }

    /**
     * JSON keys for endpoints. The wire key is the string argument. Changing it alters the format
     * for both directions.
     */
    private enum Values {

        SIP_URI("sipUri"),
        LINE_URI("lineUri"),
        USER_NAME("userName"),
        ORGANIZATIONAL_UNIT("organizationalUnit"),
        /**
         * COMMON_AREA_PHONE, FAILED_REASON and TERMINATED_REASON are declared but not used by the
         * methods above.
         */
        COMMON_AREA_PHONE("commonAreaPhone"),
        REGISTER_STATE__STATE("state"),
        FAILED_REASON("failedReason"),
        TERMINATED_REASON("terminatedReason");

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

package de.galberex.anfe.rest.roles;

import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

/**
 * A utility class to read/write permissions objects in JSON format.
 */
public final class PermissionsRest {


    /**
     * Converts the given permissions object into JSON format.
     *
     * @param source source object, must not be {@code null}
     * @return generated JSON object, never {@code null}
     */
    public static JsonObject toJson(Permissions source) {
        // The ten keys written here must stay in step with the keys read in copyWithJson, or a
        // round trip silently drops a permission.
        PbArguments.checkNotNull(source, "source");
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        // Each privilege is written as its toString form, which fromString must accept again when
        // the object is read back.
        builder.putString(Values.USER_INTERFACE.toString(), source.getUserInterface().toString());
        builder.putString(Values.API.toString(), source.getApi().toString());
        builder.putString(Values.USER_MANAGEMENT.toString(), source.getUserManagement().toString());
        builder.putString(Values.WEB_SERVER.toString(), source.getWebServer().toString());
        builder.putString(Values.BACKENDS.toString(), source.getBackends().toString());
        builder.putString(Values.ADMINISTRATION.toString(), source.getAdministration().toString());
        builder.putString(Values.MONITORING_MODE.toString(), source.getMonitoringMode().toString());
        builder.putString(Values.TRACING.toString(), source.getTracing().toString());
        builder.putString(Values.CONFIGURATION_MODE.toString(), source.getConfigurationMode().toString());
        builder.putString(Values.MEDIA_RECORDING.toString(), source.getMediaRecording().toString());
        return builder.build();
    }


    /**
     * Reads the given JSON object into a new permissions object.
     *
     * @param object source object, must not be {@code null}
     * @return generated permissions object, never {@code null}
     */
    public static Permissions fromJson(JsonObject object) {
        // Starting from the empty instance means any key missing or unparsable in the JSON keeps
        // the empty instance's value rather than failing.
        return copyWithJson(Permissions.getEmptyInstance(), object);
    }


    /**
     * Reads the given JSON object into a copy of the given permissions object.
     *
     * @param source source object, must not be {@code null}
     * @param object JSON version to be copied, must not be {@code null}
     * @return generated permissions object, never {@code null}
     */
    public static Permissions copyWithJson(Permissions source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        // The builder starts as a copy of the source, so each field absent from the JSON keeps the
        // source's value; this makes the method usable as a partial update.
        Permissions.Builder builder = source.newBuilder();
        // A missing key or a string fromString rejects yields an empty Optional and is skipped
        // without error.
        PbOptional<AccessPrivilege> userInterface = AccessPrivilege.fromString(object.getString(Values.USER_INTERFACE.toString()));
        if (userInterface.isPresent()) {
            builder.setUserInterface(userInterface.get());
        }
        PbOptional<AccessPrivilege> api = AccessPrivilege.fromString(object.getString(Values.API.toString()));
        if (api.isPresent()) {
            builder.setApi(api.get());
        }
        // User management, web server, backends, monitoring mode and configuration mode use
        // ReadWriteAccessPrivilege; the other five use AccessPrivilege, so a value valid for one
        // type may be ignored for the other.
        PbOptional<ReadWriteAccessPrivilege> userManagement = ReadWriteAccessPrivilege.fromString(object.getString(Values.USER_MANAGEMENT.toString()));
        if (userManagement.isPresent()) {
            builder.setUserManagement(userManagement.get());
        }
        PbOptional<ReadWriteAccessPrivilege> webServer = ReadWriteAccessPrivilege.fromString(object.getString(Values.WEB_SERVER.toString()));
        if (webServer.isPresent()) {
            builder.setWebServer(webServer.get());
        }
        PbOptional<ReadWriteAccessPrivilege> backends = ReadWriteAccessPrivilege.fromString(object.getString(Values.BACKENDS.toString()));
        if (backends.isPresent()) {
            builder.setBackends(backends.get());
        }
        PbOptional<AccessPrivilege> administration = AccessPrivilege.fromString(object.getString(Values.ADMINISTRATION.toString()));
        if (administration.isPresent()) {
            builder.setAdministration(administration.get());
        }
        PbOptional<ReadWriteAccessPrivilege> monitoringMode = ReadWriteAccessPrivilege.fromString(object.getString(Values.MONITORING_MODE.toString()));
        if (monitoringMode.isPresent()) {
            builder.setMonitoringMode(monitoringMode.get());
        }
        PbOptional<AccessPrivilege> tracing = AccessPrivilege.fromString(object.getString(Values.TRACING.toString()));
        if (tracing.isPresent()) {
            builder.setTracing(tracing.get());
        }
        PbOptional<ReadWriteAccessPrivilege> configurationMode = ReadWriteAccessPrivilege.fromString(object.getString(Values.CONFIGURATION_MODE.toString()));
        if (configurationMode.isPresent()) {
            builder.setConfigurationMode(configurationMode.get());
        }
        PbOptional<AccessPrivilege> mediaRecording = AccessPrivilege.fromString(object.getString(Values.MEDIA_RECORDING.toString()));
        if (mediaRecording.isPresent()) {
            builder.setMediaRecording(mediaRecording.get());
        }
        return builder.build();
    }

    // **********************************************************
    // Private
    // **********************************************************


    /**
     * Names for data values.
     */
    private enum Values {
        /**
         * These strings are the JSON keys on the wire; renaming one breaks clients and stored data
         * that use the old key.
         */
        USER_INTERFACE("userInterface"),
        API("api"),
        USER_MANAGEMENT("userManagement"),
        WEB_SERVER("webServer"),
        BACKENDS("backends"),
        ADMINISTRATION("administration"),
        MONITORING_MODE("monitoringMode"),
        TRACING("tracing"),
        CONFIGURATION_MODE("configurationMode"),
        MEDIA_RECORDING("mediaRecording");

        private final String name;

        Values(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        /**
         * Callers use toString as the key, so it must return the wire name rather than the
         * constant name.
         */
        @Override
        public String toString() {
            return name;
        }
    }


    /**
     * Creates a permissions utility instance.
     */
    private PermissionsRest() {
    }

}

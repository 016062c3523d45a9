/*
 * Converts MsTeamsSbaLoggerConfig between the domain object, a JSON object and an
 * AnfeIpcxMsTeamsSbaLoggerConfig struct. The JSON holds an optional "directory", the log level as
 * text mapped by MsTeamsSbaLogLevelRest, and "maxArchiveDays" as an integer. Reading works like a
 * patch: copyWithJson overwrites only entries that are present and convert, and fromJson starts
 * from the default config. The IPCX conversions pass through the JSON form, with
 * RestIpcxStoreUtils converting it to or from a store, so the JSON keys also define the struct's
 * layout.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLogLevel;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLoggerConfig;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaLoggerMaxArchiveDays;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxMsTeamsSbaLoggerConfig;

public final class MsTeamsSbaLoggerConfigRest {

    private MsTeamsSbaLoggerConfigRest() {
    }

    public static JsonElement toJson(MsTeamsSbaLoggerConfig source) {
        PbArguments.checkNotNull(source, "source");
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        // The directory is optional. When it is absent no key is written, and when reading an
        // absent key keeps the base value instead of clearing it.
        final PbOptional<String> directory = source.getDirectory();
        if (directory.isPresent()) {
            builder.putString(Values.DIRECTORY.toString(), directory.get());
        }
        final MsTeamsSbaLogLevel level = source.getLevel();
        builder.putString(Values.LEVEL.toString(), MsTeamsSbaLogLevelRest.toString(level));
        final MsTeamsSbaLoggerMaxArchiveDays maxArchiveDays = source.getMaxArchiveDays();
        // Archive days are written as a plain int. On reading,
        // MsTeamsSbaLoggerMaxArchiveDays.fromInt decides which ints are accepted.
        builder.putInt(Values.MAX_ARCHIVE_DAYS.toString(), maxArchiveDays.intValue());
        return builder.build();
    }

    public static MsTeamsSbaLoggerConfig fromJson(JsonObject object) {
        return copyWithJson(MsTeamsSbaLoggerConfig.getDefaultInstance(), object);
    }

    public static MsTeamsSbaLoggerConfig copyWithJson(MsTeamsSbaLoggerConfig source, JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        final MsTeamsSbaLoggerConfig.Builder builder = source.newBuilder();
        final PbOptional<String> directory = object.getString(Values.DIRECTORY.toString());
        if (directory.isPresent()) {
            builder.setDirectory(directory.get());
        }
        // If the level string is absent or MsTeamsSbaLogLevelRest.fromString cannot map it, the
        // level from source is kept.
        final PbOptional<MsTeamsSbaLogLevel> level = MsTeamsSbaLogLevelRest.fromString(object.getString(Values.LEVEL.toString()));
        if (level.isPresent()) {
            builder.setLevel(level.get());
        }
        // If the integer is absent or fromInt rejects it, the archive days from source are kept.
        final PbOptional<MsTeamsSbaLoggerMaxArchiveDays> maxArchiveDays = MsTeamsSbaLoggerMaxArchiveDays.fromInt(object.getInt(Values.MAX_ARCHIVE_DAYS.toString()));
        if (maxArchiveDays.isPresent()) {
            builder.setMaxArchiveDays(maxArchiveDays.get());
        }
        return builder.build();
    }

    //#############################################################################################################################
    //#  Definitions
    //#############################################################################################################################

    private enum Values {
        /**
         * Key strings of the three JSON entries, shared by the JSON and IPCX conversions.
         */
        DIRECTORY("directory"),
        LEVEL("level"),
        MAX_ARCHIVE_DAYS("maxArchiveDays");

        private final String name;

        private Values(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxMsTeamsSbaLoggerConfig toIpcxStruct(MsTeamsSbaLoggerConfig source) {
        // The cast holds because toJson builds its result with JsonObject.Builder.
        return AnfeIpcxMsTeamsSbaLoggerConfig.restore(RestIpcxStoreUtils.toStore((JsonObject) toJson(source)));
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static MsTeamsSbaLoggerConfig fromIpcxStruct(AnfeIpcxMsTeamsSbaLoggerConfig source) {
        // The store is read back through fromJson, so any entry missing from the struct falls back
        // to the default config value.
        return fromJson(RestIpcxStoreUtils.toJsonObject(source.store()));
    }
}

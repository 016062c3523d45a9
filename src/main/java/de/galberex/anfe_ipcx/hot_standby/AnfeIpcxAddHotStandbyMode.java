package de.galberex.anfe_ipcx.hot_standby;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxAddHotStandbyMode {
    /**
     * Neue Hot-Standby-Objekte auf dem Mastersystem anlegen.
     */
    ADD_MAIN_SYSTEM_HOT_STANDBY_OBJECTS("addMainSystemHotStandbyObjects"),

    /**
     * Neue Hot-Standby-Objekte auf dem Standbysystem anlegen.
     */
    ADD_STANDBY_SYSTEM_HOT_STANDBY_OBJECTS("addStandbySystemHotStandbyObjects"),

    /**
     * Neue Hot-Standby-Objekte sowohl auf dem Mastersystem als auch auf dem Standbysystem anlegen.
     */
    ADD_MAIN_AND_STANDBY_SYSTEM_HOT_STANDY_OBJECTS("addMainAndStandbySystemHotStandbyObjects");

    /**
     * The wire names are camelCase and differ from the constant names, so parsing matches these
     * strings and not the Java identifiers.
     */
    private final String name;

    private AnfeIpcxAddHotStandbyMode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * An unknown mode string yields an empty optional and never an exception.
     */
    public static PbOptional<AnfeIpcxAddHotStandbyMode> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxAddHotStandbyMode> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}

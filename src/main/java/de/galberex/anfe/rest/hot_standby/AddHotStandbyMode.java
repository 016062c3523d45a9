/*
 * Lists the three modes for adding hot-standby objects, each paired with the camel-case string
 * used for it in REST data.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AddHotStandbyMode {

    ADD_MAIN_SYSTEM_HOT_STANDBY_OBJECTS("addMainSystemHotStandbyObjects"),
    ADD_STANDBY_SYSTEM_HOT_STANDBY_OBJECTS("addStandbySystemHotStandbyObjects"),
    ADD_MAIN_AND_STANDBY_SYSTEM_HOT_STANDY_OBJECTS("addMainAndStandbySystemHotStandbyObjects")

    ;

    private final String name;

    AddHotStandbyMode(String name) {
        this.name = name;
    }

    /**
     * Returns the REST name rather than the constant name, for example
     * addStandbySystemHotStandbyObjects for ADD_STANDBY_SYSTEM_HOT_STANDBY_OBJECTS.
     */
    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * Lookup is delegated to Enums.fromString over all three constants.
     */
    public static PbOptional<AddHotStandbyMode> fromString(String value) {
        return Enums.fromString(value, AddHotStandbyMode.values());
    }

    public static PbOptional<AddHotStandbyMode> fromString(PbOptional<String> value) {
        return Enums.fromString(value, AddHotStandbyMode.values());
    }
}

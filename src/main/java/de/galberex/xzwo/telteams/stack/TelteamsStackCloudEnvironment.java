/*
 * Lists the cloud environments a stack can target, each constant carrying a prefixed text name
 * that both toString and getName return. fromString maps such text back to a constant through
 * Enums.fromString and yields a PbOptional; one overload also accepts optional input.
 */
package de.galberex.xzwo.telteams.stack;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum TelteamsStackCloudEnvironment {

    OFFICE365("TELTEAMS_STACK_CLOUD_ENVIRONMENT_OFFICE365"),
    OFFICE365_GCC("TELTEAMS_STACK_CLOUD_ENVIRONMENT_OFFICE365_GCC"),
    OFFICE365_GCC_HIGH("TELTEAMS_STACK_CLOUD_ENVIRONMENT_OFFICE365_GCC_HIGH"),
    OFFICE365_DOD("TELTEAMS_STACK_CLOUD_ENVIRONMENT_OFFICE365_DOD");

    /**
     * The prefixed text is distinct from the constant's own name(); stored and displayed forms use
     * this one.
     */
    private final String name;

    private TelteamsStackCloudEnvironment(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<TelteamsStackCloudEnvironment> fromString(final String value) {
        return Enums.fromString(value, TelteamsStackCloudEnvironment.values());
    }

    public static PbOptional<TelteamsStackCloudEnvironment> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, TelteamsStackCloudEnvironment.values());
    }
}

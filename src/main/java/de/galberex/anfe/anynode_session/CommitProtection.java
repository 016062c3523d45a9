/*
 * Two-valued setting, ENABLE or DISABLE, whose text form is the stored name and which is parsed
 * from text without regard to case.
 */
package de.galberex.anfe.anynode_session;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum CommitProtection {

    ENABLE("ENABLE"),
    DISABLE("DISABLE");

    private final String name;


    private CommitProtection(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Compares against each constant's text ignoring case, so "enable" gives ENABLE; any other
     * text gives empty instead of an error.
     */
    public static PbOptional<CommitProtection> fromString(
            String value) {
        PbArguments.checkNotNull(value, "value");

        for (CommitProtection enumValue : CommitProtection.values())
            if (enumValue.toString().equalsIgnoreCase(value))
                return PbOptional.of(enumValue);

        return PbOptional.empty();
    }

    /**
     * An absent value gives empty, and a present one goes through the String overload.
     */
    public static PbOptional<CommitProtection> fromString(
            PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        if (value.isPresent())
            return fromString(value.get());

        return PbOptional.empty();
    }

}

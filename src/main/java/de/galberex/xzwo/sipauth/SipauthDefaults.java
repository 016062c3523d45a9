/*
 * Defines four named default profiles for SIP authentication, each carrying the string that
 * toString returns and a numeric id from 0 to 3. Both fromString overloads delegate lookup over
 * values() to PbIdEnums and return a PbOptional result.
 */
package de.galberex.xzwo.sipauth;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipauthDefaults implements PbIdEnum {
    STANDARD("SIPAUTH_DEFAULTS_STANDARD", 0),
    COMPATIBLE("SIPAUTH_DEFAULTS_COMPATIBLE", 1),
    MINIMAL("SIPAUTH_DEFAULTS_MINIMAL", 2),
    SWYX("SIPAUTH_DEFAULTS_SWYX", 3);

    private final String name;
    private final long id;

    private SipauthDefaults(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }

    public static PbOptional<SipauthDefaults> fromString(final String value) {
        return PbIdEnums.fromString(value, SipauthDefaults.values());
    }

    public static PbOptional<SipauthDefaults> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, SipauthDefaults.values());
    }
}

/*
 * Names the three trust modes, used as the stored mode entry; toString gives each mode's fixed
 * name, and fromString maps a string or optional string back to a mode through Enums.fromString
 * over values().
 */
package de.galberex.anfe.config.ldap_client;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum LdapClientConnectionDigitalIdentityAndTrustMode
{
    NONE(Name.NONE),
    REFERENCED(Name.REFERENCED),
    EMBEDDED(Name.EMBEDDED);

    private final String name;

    private LdapClientConnectionDigitalIdentityAndTrustMode(final String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        // Returns the fixed name string rather than the enum constant's name, so the stored text
        // stays tied to the Name constants.
        return this.name;
    }

    public static PbOptional<LdapClientConnectionDigitalIdentityAndTrustMode> fromString(final String value)
    {
        return Enums.fromString(value, values());
    }

    public static PbOptional<LdapClientConnectionDigitalIdentityAndTrustMode> fromString(final PbOptional<String> value)
    {
        return Enums.fromString(value, values());
    }

    private static final class Name
    {
        public static final String NONE = "NONE";

        public static final String REFERENCED = "REFERENCED";

        public static final String EMBEDDED = "EMBEDDED";

        private Name()
        {
        }
    }
}

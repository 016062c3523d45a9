/*
 * Lists the user manager modes. Each constant carries a prefixed name that toString and getName
 * both return instead of the Java constant name. Both fromString overloads hand the input and all
 * constants to Enums.fromString, and return its optional result.
 */
package de.galberex.anynodeucma.ucma;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum TelephonyViaUcmaServerConfigurationUserManagerMode
{
    LDAP_CACHE("USER_MANAGER_MODE_LDAP_CACHE"),
    LDAP_REQUEST("USER_MANAGER_MODE_LDAP_REQUEST"),
    AZURE_AD("USER_MANAGER_MODE_AZURE_AD");

    private final String name;

    private TelephonyViaUcmaServerConfigurationUserManagerMode(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    /**
     * Returns the same string as toString. Callers can use either.
     */
    public String getName()
    {
        return this.name;
    }

    public static PbOptional<TelephonyViaUcmaServerConfigurationUserManagerMode> fromString(String name)
    {
        return Enums.fromString(name, TelephonyViaUcmaServerConfigurationUserManagerMode.values());
    }

    public static PbOptional<TelephonyViaUcmaServerConfigurationUserManagerMode> fromString(PbOptional<String> name)
    {
        return Enums.fromString(name, TelephonyViaUcmaServerConfigurationUserManagerMode.values());
    }
}

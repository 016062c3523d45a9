/*
 * Lists the states a registration can be in, each paired with a text name that both toString and
 * getName return. The two fromString overloads turn text, or optional text, back into a state
 * through Enums.fromString over all constants.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum RegistrationState
{
    NONE("none"),
    REGISTERING("registering"),
    REGISTERED("registered"),
    UNREGISTERING("unregistering"),
    AUTHENTICATION_REQUIRED("authenticationRequired"),
    AUTHENTICATION_FAILED("authenticationFailed"),
    UNREGISTERED_ERROR("unregistered");

    private final String name;

    private RegistrationState(final String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    public String getName()
    {
        return this.name;
    }

    public static PbOptional<RegistrationState> fromString(final String nameOrToString)
    {
        return Enums.fromString(nameOrToString, values());
    }

    public static PbOptional<RegistrationState> fromString(final PbOptional<String> nameOrToString)
    {
        return Enums.fromString(nameOrToString, values());
    }
}

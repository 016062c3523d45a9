package de.galberex.anfe_ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * This enumeration specifies all valid profile creation types.
 */
public enum AnfeIpcxProfileCreationType
{
	/**
	 * The names match the constant names, and fromString compares them ignoring case.
	 */
	CREATE_NEW("CREATE_NEW"),
	USE_REFERENCE("USE_REFERENCE"),
	NONE("NONE");

    private final String name;

    /**
     * Creates the enumeration.
     *
     * @param name      The name for the enumeration.
     */
    private AnfeIpcxProfileCreationType(String name)
    {
        // Unlike AnfeIpcxDateTimeFormat, this constructor does not check the name for null.
        this.name = name;
    }

    /**
     * Returns the name of this profile creation type.
     *
     * @return the name of this enumeration.
     */
    @Override
    public String toString()
    {
        return this.name;
    }

    /**
     * Creates a new instance from the specified value.
     *
     * @param value     The string from which to create the profile creation type.
     * @return      The profile creation type if the value is a valid profile creation type; otherwise an empty optional.
     */
    public static PbOptional<AnfeIpcxProfileCreationType> fromString(String value)
    {
        PbArguments.checkNotNull(value, "value");

        // Returns the first match ignoring case, for example "use_reference" gives USE_REFERENCE.
        for (AnfeIpcxProfileCreationType enumValue : values())
        {
            if (enumValue.toString().equalsIgnoreCase(value))
                return PbOptional.of(enumValue);
        }

        return PbOptional.empty();
    }

    /**
     * Creates a new instance from the specified value.
     *
     * @param value     The string from which to create the profile creation type.
     * @return      The profile creation type if the value is a valid profile creation type; otherwise an empty optional.
     */
    public static PbOptional<AnfeIpcxProfileCreationType> fromString(PbOptional<String> value)
    {
        PbArguments.checkNotNull(value, "value");

        if (value.isPresent())
            return AnfeIpcxProfileCreationType.fromString(value.get());
        else
            return PbOptional.empty();
    }
}

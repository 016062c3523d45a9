package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * A network controller selection type.
 */
public enum NetworkControllerSelection
{

    USE_REFERENCE("USE_REFERENCE"),
    CREATE_NEW("CREATE_NEW");

    private final String name;

    private NetworkControllerSelection(final String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }

    /**
     * Matches the stored name ignoring case; unknown text yields empty instead of throwing, unlike
     * valueOf.
     */
    public static Optional<NetworkControllerSelection> fromString(final String value)
    {
        Arguments.checkNotNull(value, "value");
        for(final NetworkControllerSelection enumValue : values())
        {
            if(enumValue.toString().equalsIgnoreCase(value))
            {
                return Optional.of(enumValue);
            }
        }
        return Optional.empty();
    }

    /**
     * A missing stored value passes through as empty, so callers can feed store lookups straight
     * in.
     */
    public static Optional<NetworkControllerSelection> fromString(final Optional<String> value)
    {
        Arguments.checkNotNull(value, "value");
        if(value.isPresent())
        {
            return fromString(value.get());
        }
        else
        {
            return Optional.empty();
        }
    }
}

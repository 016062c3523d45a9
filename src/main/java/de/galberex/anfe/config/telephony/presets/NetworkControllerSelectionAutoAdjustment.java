/*
 * Names the bases for automatically adjusting a page's controller selection, each paired with its
 * stored text; fromString maps stored text back case-insensitively and yields empty when nothing
 * matches, so a restoring builder keeps its NONE default.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * A network controller selection automatic adjustment basis.
 */
public enum NetworkControllerSelectionAutoAdjustment
{

    NONE("NONE"),
    BASED_ON_NETWORK_CONTROLLER_EXISTENCE("BASED_ON_NETWORK_CONTROLLER_EXISTENCE");

    private final String name;

    private NetworkControllerSelectionAutoAdjustment(final String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }

    public static PbOptional<NetworkControllerSelectionAutoAdjustment> fromString(final String value)
    {
        PbArguments.checkNotNull(value, "value");
        for(final NetworkControllerSelectionAutoAdjustment enumValue : values())
        {
            if(enumValue.toString().equalsIgnoreCase(value))
            {
                return PbOptional.of(enumValue);
            }
        }
        return PbOptional.empty();
    }

    /**
     * Absent input gives empty instead of reaching the String overload's null check, so callers
     * can pass a store lookup result directly.
     */
    public static PbOptional<NetworkControllerSelectionAutoAdjustment> fromString(final PbOptional<String> value)
    {
        PbArguments.checkNotNull(value, "value");
        if(value.isPresent())
        {
            return fromString(value.get());
        }
        else
        {
            return PbOptional.empty();
        }
    }
}

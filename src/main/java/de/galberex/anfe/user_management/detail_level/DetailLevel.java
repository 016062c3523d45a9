/*
 * Two detail levels, where isAtLeast tells whether this level covers a requested one, and text
 * parsing delegated to Enums.fromString.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum DetailLevel
{
    LOW("LOW")
    {
        @Override
        public boolean isAtLeast(DetailLevel detailLevel)
        {
            // LOW covers only LOW, so a request for HIGH, or null, gives false.
            return detailLevel == LOW;
        }
    },
    HIGH("HIGH")
    {
        @Override
        public boolean isAtLeast(DetailLevel detailLevel)
        {
            // HIGH covers every requested level, null included, because the argument is never
            // read.
            return true;
        }
    };

    private final String name;

    DetailLevel(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public abstract boolean isAtLeast(DetailLevel detailLevel);

    public static PbOptional<DetailLevel> fromString(String value)
    {
        return Enums.fromString(value, DetailLevel.values());
    }

    public static PbOptional<DetailLevel> fromString(PbOptional<String> value)
    {
        return Enums.fromString(value, DetailLevel.values());
    }
}

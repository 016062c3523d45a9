/*
 * Lists the parts of a call a rewrite can capture from, each pairing a long prefixed name with an
 * id from 0 to 7. toString returns the prefixed name rather than the constant name. Both
 * fromString overloads pass their input, raw or optional, to PbIdEnums together with every
 * constant from values().
 */
package de.galberex.xzwo.telrt.rewrite;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelrtRewriteCaptureSource implements PbIdEnum
{
    DEFAULT("TELRT_REWRITE_CAPTURE_SOURCE_DEFAULT", 0L),
    SOURCE("TELRT_REWRITE_CAPTURE_SOURCE_SOURCE", 1L),
    ASSERTED("TELRT_REWRITE_CAPTURE_SOURCE_ASSERTED", 2L),
    DESTINATION("TELRT_REWRITE_CAPTURE_SOURCE_DESTINATION", 3L),
    FIRST_REDIRECT("TELRT_REWRITE_CAPTURE_SOURCE_FIRST_REDIRECT", 4L),
    LAST_REDIRECT("TELRT_REWRITE_CAPTURE_SOURCE_LAST_REDIRECT", 5L),
    TRANSFERRER("TELRT_REWRITE_CAPTURE_SOURCE_TRANSFERRER", 6L),
    ELIN("TELRT_REWRITE_CAPTURE_SOURCE_ELIN", 7L);

    private final String name;
    private final long id;

    private TelrtRewriteCaptureSource(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the prefixed name, not the constant name; for example, ELIN gives
     * TELRT_REWRITE_CAPTURE_SOURCE_ELIN.
     */
    @Override
    public String toString()
    {
        return name;
    }

    public long id()
    {
        return id;
    }

    public static PbOptional<TelrtRewriteCaptureSource> fromString(final String value)
    {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<TelrtRewriteCaptureSource> fromString(final PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }
}

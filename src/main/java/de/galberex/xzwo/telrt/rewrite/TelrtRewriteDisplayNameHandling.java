/*
 * Chooses how a rewrite treats the display name, with the same choices as
 * TelrtRewriteCaptureSource plus SET at id 8. TelrtRewrite stores the constant as a value and
 * writes its toString name into JSON. Builder.restore parses it back through the optional-string
 * fromString overload and falls back to DEFAULT when that yields empty.
 */
package de.galberex.xzwo.telrt.rewrite;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelrtRewriteDisplayNameHandling implements PbIdEnum
{
    DEFAULT("TELRT_REWRITE_DISPLAY_NAME_HANDLING_DEFAULT", 0L),
    SOURCE("TELRT_REWRITE_DISPLAY_NAME_HANDLING_SOURCE", 1L),
    ASSERTED("TELRT_REWRITE_DISPLAY_NAME_HANDLING_ASSERTED", 2L),
    DESTINATION("TELRT_REWRITE_DISPLAY_NAME_HANDLING_DESTINATION", 3L),
    FIRST_REDIRECT("TELRT_REWRITE_DISPLAY_NAME_HANDLING_FIRST_REDIRECT", 4L),
    LAST_REDIRECT("TELRT_REWRITE_DISPLAY_NAME_HANDLING_LAST_REDIRECT", 5L),
    TRANSFERRER("TELRT_REWRITE_DISPLAY_NAME_HANDLING_TRANSFERRER", 6L),
    ELIN("TELRT_REWRITE_DISPLAY_NAME_HANDLING_ELIN", 7L),
    /**
     * SET has no counterpart in TelrtRewriteCaptureSource; TelrtRewrite stores its optional
     * display name separately, whichever mode is chosen.
     */
    SET("TELRT_REWRITE_DISPLAY_NAME_HANDLING_SET", 8L);

    private final String name;
    private final long id;

    private TelrtRewriteDisplayNameHandling(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the prefixed name, which is the text TelrtRewrite.toJson writes; for example, SET
     * gives TELRT_REWRITE_DISPLAY_NAME_HANDLING_SET.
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

    public static PbOptional<TelrtRewriteDisplayNameHandling> fromString(final String value)
    {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<TelrtRewriteDisplayNameHandling> fromString(final PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }
}

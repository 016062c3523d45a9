package de.galberex.pb.unicode;

/**
 * Unicode character decomposition mapping tags.
 */
public enum PbUnicodeCdmt {
    /**
     * No decomposition.
     */
    NONE(0L, null, "No decomposition.", "PB_UNICODE_CDMT_NONE"),
    /**
     * Canonical decomposition.
     */
    CANONICAL(1L, null, "Canonical decomposition.", "PB_UNICODE_CDMT_CANONICAL"),
    /**
     * A font variant (e.g. a blackletter form).
     */
    FONT(2L, "<font>", "A font variant (e.g. a blackletter form).", "PB_UNICODE_CDMT_FONT"),
    /**
     * A no-break version of a space of hyphen.
     */
    NOBREAK(3L, "<noBreak>", "A no-break version of a space of hyphen.", "PB_UNICODE_CDMT_NOBREAK"),
    /**
     * An initial presentation form (Arabic).
     */
    INITIAL(4L, "<initial>", "An initial presentation form (Arabic).", "PB_UNICODE_CDMT_INITIAL"),
    /**
     * A medial presentation form (Arabic).
     */
    MEDIAL(5L, "<medial>", "A medial presentation form (Arabic).", "PB_UNICODE_CDMT_MEDIAL"),
    /**
     * A final presentation form (Arabic).
     */
    FINAL(6L, "<final>", "A final presentation form (Arabic).", "PB_UNICODE_CDMT_FINAL"),
    /**
     * An isolated presentation form (Arabic).
     */
    ISOLATED(7L, "<isolated>", "An isolated presentation form (Arabic).", "PB_UNICODE_CDMT_ISOLATED"),
    /**
     * An encircled form.
     */
    CIRCLE(8L, "<circle>", "An encircled form.", "PB_UNICODE_CDMT_CIRCLE"),
    /**
     * A superscript form.
     */
    SUPER(9L, "<super>", "A superscript form.", "PB_UNICODE_CDMT_SUPER"),
    /**
     * A subscript form.
     */
    SUB(10L, "<sub>", "A subscript form.", "PB_UNICODE_CDMT_SUB"),
    /**
     * A vertical layout presentation form.
     */
    VERTICAL(11L, "<vertical>", "A vertical layout presentation form.", "PB_UNICODE_CDMT_VERTICAL"),
    /**
     * A wide (or zenkaku) compatibility character.
     */
    WIDE(12L, "<wide>", "A wide (or zenkaku) compatibility character.", "PB_UNICODE_CDMT_WIDE"),
    /**
     * A narrow (or hankaku) compatibility character.
     */
    NARROW(13L, "<narrow>", "A narrow (or hankaku) compatibility character.", "PB_UNICODE_CDMT_NARROW"),
    /**
     * A small variant form (CNS compatibility).
     */
    SMALL(14L, "<small>", "A small variant form (CNS compatibility).", "PB_UNICODE_CDMT_SMALL"),
    /**
     * A CJK squared font variant.
     */
    SQUARE(15L, "<square>", "A CJK squared font variant.", "PB_UNICODE_CDMT_SQUARE"),
    /**
     * A vulgar fraction form.
     */
    FRACTION(16L, "<fraction>", "A vulgar fraction form.", "PB_UNICODE_CDMT_FRACTION"),
    /**
     * Otherwise unspecified compatibility character.
     */
    COMPAT(17L, "<compat>", "Otherwise unspecified compatibility character.", "PB_UNICODE_CDMT_COMPAT");

    /** Field | short 'id'. */
    private final long id;
    /** Field | short 'tag'. */
    private final String tag;
    /** Field | short 'descr'. */
    private final String descr;
    /** Field | short 'symName'. */
    private final String symName;

    /**
     * id mirrors declaration order, 0..17; tag is null for NONE and CANONICAL, which have no
     * angle-bracket tag, so callers of getTag must handle null.
     */
    private PbUnicodeCdmt(long id, String tag, String descr, String symName)
    {
        this.id = id;
        this.tag = tag;
        this.descr = descr;
        this.symName = symName;
    }

    @Override
    public String toString()
    {
        // Returns the symbolic name rather than the enum constant name, so toString output differs
        // from name().
        return symName;
    }

    /** Getter | short 'id'. */
    public long id()
    {
        // id is a long, not the ordinal; keep it in step with any reordering of the constants.
        return id;
    }

    /** Getter | short 'tag'. */
    public String getTag()
    {
        return tag;
    }

    /** Getter | short 'descr'. */
    public String getDescr()
    {
        return descr;
    }

    /** Getter | short 'symName'. */
    public String getSymName()
    {
        return symName;
    }
}

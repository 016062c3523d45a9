package de.galberex.pb;

/**
 * Charset Enum. The following charsets are supported:
 *
 * <br> <br>
 *
 * <pre>
 * - ASCII (ASCII)
 * - ISO 8859-1 (Latin-1 Western)
 * - ISO 8859-2 (Latin-2 Central)
 * - ISO 8859-3 (Latin-3 South)
 * - ISO 8859-4 (Latin-4 North)
 * - ISO 8859-5 (Latin/Cyrillic)
 * - ISO 8859-6 (Latin/Arabic)
 * - ISO 8859-7 (Latin/Greek)
 * - ISO 8859-8 (Latin/Hebrew)
 * - ISO 8859-9 (Latin-5 Turkish)
 * - ISO 8859-10 (Latin-6 Nordic)
 * - ISO 8859-11 (Latin/Thai)
 * - ISO 8859-13 (Latin-7 Baltic Rim)
 * - ISO 8859-14 (Latin-8 Celtic)
 * - ISO 8859-15 (Latin-9 Euro)
 * - ISO 8859-16 (Latin-10 Balkan)
 * - KOI-8 R (Russian)
 * - Microsoft CP037 (EBCDIC)
 * - Microsoft CP437 (US DOS ASCII Binary)
 * - Microsoft CP500 (EBCDIC-500V1)
 * - Microsoft CP850 (DOS Latin-1 Multilingual)
 * - Microsoft CP852 (DOS Latin-2 Multilingual)
 * - Microsoft CP855 (DOS Cyrillic)
 * - Microsoft CP857 (DOS Turkish)
 * - Microsoft CP860 (MS-DOS Portuguese)
 * - Microsoft CP861 (MS-DOS Icelandic)
 * - Microsoft CP862 (MS-DOS Hebrew)
 * - Microsoft CP863 (MS-DOS Canadian French)
 * - Microsoft CP864 (MS-DOS Arabic)
 * - Microsoft CP865 (MS-DOS Nordic)
 * - Microsoft CP866 (MS-DOS Russian)
 * - Microsoft CP869 (IBM Modern Greek)
 * - Microsoft CP874 (IBM, Windows Thai)
 * - Microsoft CP875 (IBM Greek)
 * - Microsoft CP1026 (IBM Turkish)
 * - Microsoft CP1250 (Windows Central Europe)
 * - Microsoft CP1251 (Windows Cyrillic)
 * - Microsoft CP1252 (Windows Latin-1 Western)
 * - Microsoft CP1253 (Windows Greek)
 * - Microsoft CP1254 (Windows Turkish)
 * - Microsoft CP1255 (Windows Hebrew)
 * - Microsoft CP1256 (Windows Arabic)
 * - Microsoft CP1257 (Windows Baltic)
 * - Microsoft CP1258 (Windows Vietnamese)
 * - UTF-8
 * - UTF-16
 * - UTF-16 BE
 * - UTF-16 LE
 * - UTF-32
 * - UTF-32 BE
 * - UTF-32 LE
 * </pre>
 *
 * @see PbCharsetFlags
 */
public enum PbCharset implements PbIdEnum
{
    /**
     * ASCII (ASCII)
     */
    ASCII("PB_CHARSET_ASCII", 0L),

    /**
     * ISO 8859-1 (Latin-1 Western)
     */
    ISO_8859_1("PB_CHARSET_ISO_8859_1", 1L),

    /**
     * ISO 8859-2 (Latin-2 Central)
     */
    ISO_8859_2("PB_CHARSET_ISO_8859_2", 2L),

    /**
     * ISO 8859-3 (Latin-3 South)
     */
    ISO_8859_3("PB_CHARSET_ISO_8859_3", 3L),

    /**
     * ISO 8859-4 (Latin-4 North)
     */
    ISO_8859_4("PB_CHARSET_ISO_8859_4", 4L),

    /**
     * ISO 8859-5 (Latin/Cyrillic)
     */
    ISO_8859_5("PB_CHARSET_ISO_8859_5", 5L),

    /**
     * ISO 8859-6 (Latin/Arabic)
     */
    ISO_8859_6("PB_CHARSET_ISO_8859_6", 6L),

    /**
     * ISO 8859-7 (Latin/Greek)
     */
    ISO_8859_7("PB_CHARSET_ISO_8859_7", 7L),

    /**
     * ISO 8859-8 (Latin/Hebrew)
     */
    ISO_8859_8("PB_CHARSET_ISO_8859_8", 8L),

    /**
     * ISO 8859-9 (Latin-5 Turkish)
     */
    ISO_8859_9("PB_CHARSET_ISO_8859_9", 9L),

    /**
     * ISO 8859-10 (Latin-6 Nordic)
     */
    ISO_8859_10("PB_CHARSET_ISO_8859_10", 10L),

    /**
     * ISO 8859-11 (Latin/Thai)
     */
    ISO_8859_11("PB_CHARSET_ISO_8859_11", 11L),

    /**
     * ISO 8859-13 (Latin-7 Baltic Rim)
     */
    ISO_8859_13("PB_CHARSET_ISO_8859_13", 12L),

    /**
     * ISO 8859-14 (Latin-8 Celtic)
     */
    ISO_8859_14("PB_CHARSET_ISO_8859_14", 13L),

    /**
     * ISO 8859-15 (Latin-9 Euro)
     */
    ISO_8859_15("PB_CHARSET_ISO_8859_15", 14L),

    /**
     * ISO 8859-16 (Latin-10 Balkan)
     */
    ISO_8859_16("PB_CHARSET_ISO_8859_16", 15L),

    /**
     * KOI-8 R (Russian)
     */
    KOI_8R("PB_CHARSET_KOI_8R", 16L),

    /**
     * Microsoft CP037 (EBCDIC)
     */
    MSFT_CP037("PB_CHARSET_MSFT_CP037", 17L),

    /**
     * Microsoft CP437 (US DOS ASCII Binary)
     */
    MSFT_CP437("PB_CHARSET_MSFT_CP437", 18L),

    /**
     * Microsoft CP500 (EBCDIC-500V1)
     */
    MSFT_CP500("PB_CHARSET_MSFT_CP500", 19L),

    /**
     * Microsoft CP850 (DOS Latin-1 Multilingual)
     */
    MSFT_CP850("PB_CHARSET_MSFT_CP850", 20L),

    /**
     * Microsoft CP852 (DOS Latin-2 Multilingual)
     */
    MSFT_CP852("PB_CHARSET_MSFT_CP852", 21L),

    /**
     * Microsoft CP855 (DOS Cyrillic)
     */
    MSFT_CP855("PB_CHARSET_MSFT_CP855", 22L),

    /**
     * Microsoft CP857 (DOS Turkish)
     */
    MSFT_CP857("PB_CHARSET_MSFT_CP857", 23L),

    /**
     * Microsoft CP860 (MS-DOS Portuguese)
     */
    MSFT_CP860("PB_CHARSET_MSFT_CP860", 24L),

    /**
     * Microsoft CP861 (MS-DOS Icelandic)
     */
    MSFT_CP861("PB_CHARSET_MSFT_CP861", 25L),

    /**
     * Microsoft CP862 (MS-DOS Hebrew)
     */
    MSFT_CP862("PB_CHARSET_MSFT_CP862", 26L),

    /**
     * Microsoft CP863 (MS-DOS Canadian French)
     */
    MSFT_CP863("PB_CHARSET_MSFT_CP863", 27L),

    /**
     * Microsoft CP864 (MS-DOS Arabic)
     */
    MSFT_CP864("PB_CHARSET_MSFT_CP864", 28L),

    /**
     * Microsoft CP865 (MS-DOS Nordic)
     */
    MSFT_CP865("PB_CHARSET_MSFT_CP865", 29L),

    /**
     * Microsoft CP866 (MS-DOS Russian)
     */
    MSFT_CP866("PB_CHARSET_MSFT_CP866", 30L),

    /**
     * Microsoft CP869 (IBM Modern Greek)
     */
    MSFT_CP869("PB_CHARSET_MSFT_CP869", 31L),

    /**
     * Microsoft CP874 (IBM, Windows Thai)
     */
    MSFT_CP874("PB_CHARSET_MSFT_CP874", 32L),

    /**
     * Microsoft CP875 (IBM Greek)
     */
    MSFT_CP875("PB_CHARSET_MSFT_CP875", 33L),

    /**
     * Microsoft CP1026 (IBM Turkish)
     */
    MSFT_CP1026("PB_CHARSET_MSFT_CP1026", 34L),

    /**
     * Microsoft CP1250 (Windows Central Europe)
     */
    MSFT_CP1250("PB_CHARSET_MSFT_CP1250", 35L),

    /**
     * Microsoft CP1251 (Windows Cyrillic)
     */
    MSFT_CP1251("PB_CHARSET_MSFT_CP1251", 36L),

    /**
     * Microsoft CP1252 (Windows Latin-1 Western)
     */
    MSFT_CP1252("PB_CHARSET_MSFT_CP1252", 37L),

    /**
     * Microsoft CP1253 (Windows Greek)
     */
    MSFT_CP1253("PB_CHARSET_MSFT_CP1253", 38L),

    /**
     * Microsoft CP1254 (Windows Turkish)
     */
    MSFT_CP1254("PB_CHARSET_MSFT_CP1254", 39L),

    /**
     * Microsoft CP1255 (Windows Hebrew)
     */
    MSFT_CP1255("PB_CHARSET_MSFT_CP1255", 40L),

    /**
     * Microsoft CP1256 (Windows Arabic)
     */
    MSFT_CP1256("PB_CHARSET_MSFT_CP1256", 41L),

    /**
     * Microsoft CP1257 (Windows Baltic)
     */
    MSFT_CP1257("PB_CHARSET_MSFT_CP1257", 42L),

    /**
     * Microsoft CP1258 (Windows Vietnamese)
     */
    MSFT_CP1258("PB_CHARSET_MSFT_CP1258", 43L),

    /**
     * UTF-8
     */
    UTF_8("PB_CHARSET_UTF_8", 44L),

    /**
     * UTF-16
     */
    UTF_16("PB_CHARSET_UTF_16", 45L),

    /**
     * UTF-16 BE
     */
    UTF_16_BE("PB_CHARSET_UTF_16_BE", 46L),

    /**
     * UTF-16 LE
     */
    UTF_16_LE("PB_CHARSET_UTF_16_LE", 47L),

    /**
     * UTF-32
     */
    UTF_32("PB_CHARSET_UTF_32", 48L),

    /**
     * UTF-32 BE
     */
    UTF_32_BE("PB_CHARSET_UTF_32_BE", 49L),

    /**
     * UTF-32 LE
     */
    UTF_32_LE("PB_CHARSET_UTF_32_LE", 50L);

    /**
     * The name is the external string form returned by toString and matched by fromString, so it
     * must stay unique across constants and must not change once values are stored or exchanged.
     */
    private final String name;

    /**
     * Ids are dense and follow declaration order from 0 to 50, but they are assigned explicitly,
     * so reordering constants does not change them; ISO_8859_13 has id 12 because there is no ISO
     * 8859-12 entry.
     */
    private final long id;

    /**
     * Each constant passes its own name and id; adding a charset means choosing the next free id
     * (51) rather than reusing one.
     */
    private PbCharset(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the prefixed external name, for example "PB_CHARSET_UTF_8", not the Java constant
     * name UTF_8, so code comparing against name() and code comparing against toString() see
     * different strings.
     */
    @Override
    public String toString()
    {
        return this.name;
    }

    /**
     * The id is the stable numeric identity of the charset, independent of ordinal().
     */
    @Override
    public long id()
    {
        return this.id;
    }

    /**
     * Converts {@code value} into the corresponding enum value.
     *
     * @param value the enum as string. Must not be {@code null}.
     * @return the resulting enum value, or empty if {@code value} is not valid. Never {@code null}.
     */
    public static PbOptional<PbCharset> fromString(final String value)
    {
        // Lookup goes through PbIdEnums over all constants, so a string matching no constant
        // yields an empty optional instead of an exception.
        return PbIdEnums.fromString(value, PbCharset.values());
    }

    /**
     * Converts {@code value} into the corresponding enum value.
     *
     * @param value the enum as string. Must not be {@code null}.
     * @return the resulting enum value, or empty if {@code value} is not valid. Never {@code null}.
     */
    public static PbOptional<PbCharset> fromString(final PbOptional<String> value)
    {
        // An empty optional input is handled by PbIdEnums, and the result is empty as well in that
        // case per the contract above.
        return PbIdEnums.fromString(value, PbCharset.values());
    }
}

/*
 * Maps each script to a fixed numeric id, a display name written with underscores, and a symbolic
 * constant string; ok() range-checks an int against those ids. Ids run from 0 to 92 without gaps
 * in declaration order, so each constant's id equals its ordinal(). Nothing looks a constant up by
 * id here, so callers pair ok() with their own lookup, for example values()[id], which works only
 * while ids and ordinals stay aligned.
 */
package de.galberex.pb.unicode;

public enum PbUnicodeScript {
	/**
	 * UNKNOWN takes id 0, the low end of the range ok() accepts, and each later constant adds one;
	 * inserting or reordering entries shifts ordinals away from ids.
	 */
	UNKNOWN ( 0L, "Unknown", "PB_UNICODE_SCRIPT_UNKNOWN" ),
	COMMON ( 1L, "Common", "PB_UNICODE_SCRIPT_COMMON" ),
	LATIN ( 2L, "Latin", "PB_UNICODE_SCRIPT_LATIN" ),
	GREEK ( 3L, "Greek", "PB_UNICODE_SCRIPT_GREEK" ),
	CYRILLIC ( 4L, "Cyrillic", "PB_UNICODE_SCRIPT_CYRILLIC" ),
	ARMENIAN ( 5L, "Armenian", "PB_UNICODE_SCRIPT_ARMENIAN" ),
	HEBREW ( 6L, "Hebrew", "PB_UNICODE_SCRIPT_HEBREW" ),
	ARABIC ( 7L, "Arabic", "PB_UNICODE_SCRIPT_ARABIC" ),
	SYRIAC ( 8L, "Syriac", "PB_UNICODE_SCRIPT_SYRIAC" ),
	THAANA ( 9L, "Thaana", "PB_UNICODE_SCRIPT_THAANA" ),
	DEVANAGARI ( 10L, "Devanagari", "PB_UNICODE_SCRIPT_DEVANAGARI" ),
	BENGALI ( 11L, "Bengali", "PB_UNICODE_SCRIPT_BENGALI" ),
	GURMUKHI ( 12L, "Gurmukhi", "PB_UNICODE_SCRIPT_GURMUKHI" ),
	GUJARATI ( 13L, "Gujarati", "PB_UNICODE_SCRIPT_GUJARATI" ),
	ORIYA ( 14L, "Oriya", "PB_UNICODE_SCRIPT_ORIYA" ),
	TAMIL ( 15L, "Tamil", "PB_UNICODE_SCRIPT_TAMIL" ),
	TELUGU ( 16L, "Telugu", "PB_UNICODE_SCRIPT_TELUGU" ),
	KANNADA ( 17L, "Kannada", "PB_UNICODE_SCRIPT_KANNADA" ),
	MALAYALAM ( 18L, "Malayalam", "PB_UNICODE_SCRIPT_MALAYALAM" ),
	SINHALA ( 19L, "Sinhala", "PB_UNICODE_SCRIPT_SINHALA" ),
	THAI ( 20L, "Thai", "PB_UNICODE_SCRIPT_THAI" ),
	LAO ( 21L, "Lao", "PB_UNICODE_SCRIPT_LAO" ),
	TIBETAN ( 22L, "Tibetan", "PB_UNICODE_SCRIPT_TIBETAN" ),
	MYANMAR ( 23L, "Myanmar", "PB_UNICODE_SCRIPT_MYANMAR" ),
	GEORGIAN ( 24L, "Georgian", "PB_UNICODE_SCRIPT_GEORGIAN" ),
	HANGUL ( 25L, "Hangul", "PB_UNICODE_SCRIPT_HANGUL" ),
	ETHIOPIC ( 26L, "Ethiopic", "PB_UNICODE_SCRIPT_ETHIOPIC" ),
	CHEROKEE ( 27L, "Cherokee", "PB_UNICODE_SCRIPT_CHEROKEE" ),
	/**
	 * Display names keep underscores and mixed case, so "Canadian_Aboriginal" here differs from
	 * the constant's name() "CANADIAN_ABORIGINAL". Every symName is "PB_UNICODE_SCRIPT_" followed
	 * by the constant's name().
	 */
	CANADIAN_ABORIGINAL ( 28L, "Canadian_Aboriginal", "PB_UNICODE_SCRIPT_CANADIAN_ABORIGINAL" ),
	OGHAM ( 29L, "Ogham", "PB_UNICODE_SCRIPT_OGHAM" ),
	RUNIC ( 30L, "Runic", "PB_UNICODE_SCRIPT_RUNIC" ),
	KHMER ( 31L, "Khmer", "PB_UNICODE_SCRIPT_KHMER" ),
	MONGOLIAN ( 32L, "Mongolian", "PB_UNICODE_SCRIPT_MONGOLIAN" ),
	HIRAGANA ( 33L, "Hiragana", "PB_UNICODE_SCRIPT_HIRAGANA" ),
	KATAKANA ( 34L, "Katakana", "PB_UNICODE_SCRIPT_KATAKANA" ),
	BOPOMOFO ( 35L, "Bopomofo", "PB_UNICODE_SCRIPT_BOPOMOFO" ),
	HAN ( 36L, "Han", "PB_UNICODE_SCRIPT_HAN" ),
	YI ( 37L, "Yi", "PB_UNICODE_SCRIPT_YI" ),
	OLD_ITALIC ( 38L, "Old_Italic", "PB_UNICODE_SCRIPT_OLD_ITALIC" ),
	GOTHIC ( 39L, "Gothic", "PB_UNICODE_SCRIPT_GOTHIC" ),
	DESERET ( 40L, "Deseret", "PB_UNICODE_SCRIPT_DESERET" ),
	INHERITED ( 41L, "Inherited", "PB_UNICODE_SCRIPT_INHERITED" ),
	TAGALOG ( 42L, "Tagalog", "PB_UNICODE_SCRIPT_TAGALOG" ),
	HANUNOO ( 43L, "Hanunoo", "PB_UNICODE_SCRIPT_HANUNOO" ),
	BUHID ( 44L, "Buhid", "PB_UNICODE_SCRIPT_BUHID" ),
	TAGBANWA ( 45L, "Tagbanwa", "PB_UNICODE_SCRIPT_TAGBANWA" ),
	LIMBU ( 46L, "Limbu", "PB_UNICODE_SCRIPT_LIMBU" ),
	TAI_LE ( 47L, "Tai_Le", "PB_UNICODE_SCRIPT_TAI_LE" ),
	LINEAR_B ( 48L, "Linear_B", "PB_UNICODE_SCRIPT_LINEAR_B" ),
	UGARITIC ( 49L, "Ugaritic", "PB_UNICODE_SCRIPT_UGARITIC" ),
	SHAVIAN ( 50L, "Shavian", "PB_UNICODE_SCRIPT_SHAVIAN" ),
	OSMANYA ( 51L, "Osmanya", "PB_UNICODE_SCRIPT_OSMANYA" ),
	CYPRIOT ( 52L, "Cypriot", "PB_UNICODE_SCRIPT_CYPRIOT" ),
	BRAILLE ( 53L, "Braille", "PB_UNICODE_SCRIPT_BRAILLE" ),
	BUGINESE ( 54L, "Buginese", "PB_UNICODE_SCRIPT_BUGINESE" ),
	COPTIC ( 55L, "Coptic", "PB_UNICODE_SCRIPT_COPTIC" ),
	NEW_TAI_LUE ( 56L, "New_Tai_Lue", "PB_UNICODE_SCRIPT_NEW_TAI_LUE" ),
	GLAGOLITIC ( 57L, "Glagolitic", "PB_UNICODE_SCRIPT_GLAGOLITIC" ),
	TIFINAGH ( 58L, "Tifinagh", "PB_UNICODE_SCRIPT_TIFINAGH" ),
	SYLOTI_NAGRI ( 59L, "Syloti_Nagri", "PB_UNICODE_SCRIPT_SYLOTI_NAGRI" ),
	OLD_PERSIAN ( 60L, "Old_Persian", "PB_UNICODE_SCRIPT_OLD_PERSIAN" ),
	KHAROSHTHI ( 61L, "Kharoshthi", "PB_UNICODE_SCRIPT_KHAROSHTHI" ),
	BALINESE ( 62L, "Balinese", "PB_UNICODE_SCRIPT_BALINESE" ),
	CUNEIFORM ( 63L, "Cuneiform", "PB_UNICODE_SCRIPT_CUNEIFORM" ),
	PHOENICIAN ( 64L, "Phoenician", "PB_UNICODE_SCRIPT_PHOENICIAN" ),
	PHAGS_PA ( 65L, "Phags_Pa", "PB_UNICODE_SCRIPT_PHAGS_PA" ),
	NKO ( 66L, "Nko", "PB_UNICODE_SCRIPT_NKO" ),
	SUNDANESE ( 67L, "Sundanese", "PB_UNICODE_SCRIPT_SUNDANESE" ),
	LEPCHA ( 68L, "Lepcha", "PB_UNICODE_SCRIPT_LEPCHA" ),
	OL_CHIKI ( 69L, "Ol_Chiki", "PB_UNICODE_SCRIPT_OL_CHIKI" ),
	VAI ( 70L, "Vai", "PB_UNICODE_SCRIPT_VAI" ),
	SAURASHTRA ( 71L, "Saurashtra", "PB_UNICODE_SCRIPT_SAURASHTRA" ),
	KAYAH_LI ( 72L, "Kayah_Li", "PB_UNICODE_SCRIPT_KAYAH_LI" ),
	REJANG ( 73L, "Rejang", "PB_UNICODE_SCRIPT_REJANG" ),
	LYCIAN ( 74L, "Lycian", "PB_UNICODE_SCRIPT_LYCIAN" ),
	CARIAN ( 75L, "Carian", "PB_UNICODE_SCRIPT_CARIAN" ),
	LYDIAN ( 76L, "Lydian", "PB_UNICODE_SCRIPT_LYDIAN" ),
	CHAM ( 77L, "Cham", "PB_UNICODE_SCRIPT_CHAM" ),
	TAI_THAM ( 78L, "Tai_Tham", "PB_UNICODE_SCRIPT_TAI_THAM" ),
	TAI_VIET ( 79L, "Tai_Viet", "PB_UNICODE_SCRIPT_TAI_VIET" ),
	AVESTAN ( 80L, "Avestan", "PB_UNICODE_SCRIPT_AVESTAN" ),
	EGYPTIAN_HIEROGLYPHS ( 81L, "Egyptian_Hieroglyphs", "PB_UNICODE_SCRIPT_EGYPTIAN_HIEROGLYPHS" ),
	SAMARITAN ( 82L, "Samaritan", "PB_UNICODE_SCRIPT_SAMARITAN" ),
	LISU ( 83L, "Lisu", "PB_UNICODE_SCRIPT_LISU" ),
	BAMUM ( 84L, "Bamum", "PB_UNICODE_SCRIPT_BAMUM" ),
	JAVANESE ( 85L, "Javanese", "PB_UNICODE_SCRIPT_JAVANESE" ),
	MEETEI_MAYEK ( 86L, "Meetei_Mayek", "PB_UNICODE_SCRIPT_MEETEI_MAYEK" ),
	IMPERIAL_ARAMAIC ( 87L, "Imperial_Aramaic", "PB_UNICODE_SCRIPT_IMPERIAL_ARAMAIC" ),
	OLD_SOUTH_ARABIAN ( 88L, "Old_South_Arabian", "PB_UNICODE_SCRIPT_OLD_SOUTH_ARABIAN" ),
	INSCRIPTIONAL_PARTHIAN ( 89L, "Inscriptional_Parthian", "PB_UNICODE_SCRIPT_INSCRIPTIONAL_PARTHIAN" ),
	INSCRIPTIONAL_PAHLAVI ( 90L, "Inscriptional_Pahlavi", "PB_UNICODE_SCRIPT_INSCRIPTIONAL_PAHLAVI" ),
	OLD_TURKIC ( 91L, "Old_Turkic", "PB_UNICODE_SCRIPT_OLD_TURKIC" ),
	/**
	 * KAITHI carries the highest id, 92, which is also the upper bound hard-coded in ok(); adding
	 * a script after it needs that bound raised to match.
	 */
	KAITHI ( 92L, "Kaithi", "PB_UNICODE_SCRIPT_KAITHI" );

	/**
	 * Stored as long even though ok() takes an int, so callers comparing the two must convert one
	 * side.
	 */
	private final long   id;
	/**
	 * This field is separate from Enum.name(), which still returns the upper-case constant
	 * identifier; getName() and toString() return this mixed-case value instead.
	 */
	private final String name;
	private final String symName;

	private PbUnicodeScript(final long id, final String name, final String symName) {
		this.id = id;
		this.name = name;
		this.symName = symName;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Returns the numeric code fixed at construction; for every constant it equals ordinal(), for
	 * example HAN gives 36.
	 */
	public long id() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the prefixed constant-style identifier, for example "PB_UNICODE_SCRIPT_HAN" for HAN,
	 * useful where a symbolic name is needed rather than the number.
	 */
	public String getSymName() {
		return symName;
	}

	/**
	 * The check is inclusive at both ends and does not consult values(), so ok(0) and ok(92) are
	 * true while ok(-1) and ok(93) are false; the literal 92 must follow the last constant's id by
	 * hand.
	 */
	public static boolean ok(final int id) {
		return id >= 0 && id <= 92;
	}
}

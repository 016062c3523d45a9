/*
 * Enumerates predefined audio patterns, each with a display name, a numeric id and, for most
 * entries, a text spec of tone segments. The three-argument constructor parses its spec with
 * parseSegments while the enum class initializes, so a spec that breaks the parser's assertions or
 * separator rules surfaces when the class first loads, not at lookup time. Entries built without a
 * spec get an empty optional spec and the shared empty segment list. String lookup delegates to
 * PbIdEnums over values().
 */
package de.galberex.xzwo.ms.audio;

import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;

/**
 * Ids run consecutively from 0 to 107 in declaration order, and some regional groups omit one of
 * the dial, ringing, busy or congestion entries.
 */
public enum MsAudioDefaults implements PbIdEnum {
	/**
	 * These two entries use the two-argument constructor, so getSpec is empty and getSegments
	 * returns MsAudioSegmentList.getEmptyInstance().
	 */
	DEFAULT("MS_AUDIO_DEFAULTS_DEFAULT", 0),
	COMFORT_NOISE("MS_AUDIO_DEFAULTS_COMFORT_NOISE", 1),

	/**
	 * "425:cont" parses to one single-tone segment at 425 with no maximum duration, because "cont"
	 * leaves dur at -1.
	 */
	E180_AU_DIAL("MS_AUDIO_DEFAULTS_E180_AU_DIAL", 2, "425:cont"),

	/**
	 * Parses to four segments: a 400+450 dual tone for 400 ms, silence for 200 ms, the same dual
	 * tone for 400 ms, then silence for 2000 ms.
	 */
	E180_AU_RINGING("MS_AUDIO_DEFAULTS_E180_AU_RINGING", 3,
			"400+450:400	| off:200	| 400+450:400	| off:2000"),

	E180_AU_BUSY("MS_AUDIO_DEFAULTS_E180_AU_BUSY", 4, "400:375	| off:375"),

	E180_AU_CONGESTION("MS_AUDIO_DEFAULTS_E180_AU_CONGESTION", 5,
			"400:375	| off:375"),

	E180_AT_DIAL("MS_AUDIO_DEFAULTS_E180_AT_DIAL", 6, "420:cont"),

	E180_AT_RINGING("MS_AUDIO_DEFAULTS_E180_AT_RINGING", 7,
			"420:1000	| off:5000"),

	E180_AT_BUSY("MS_AUDIO_DEFAULTS_E180_AT_BUSY", 8, "420:400	| off:400"),

	E180_AT_CONGESTION("MS_AUDIO_DEFAULTS_E180_AT_CONGESTION", 9,
			"420:200	| off:200"),

	E180_BE_DIAL("MS_AUDIO_DEFAULTS_E180_BE_DIAL", 10, "425:cont"),

	E180_BE_RINGING("MS_AUDIO_DEFAULTS_E180_BE_RINGING", 11,
			"425:1000	| off:3000"),

	E180_BE_BUSY("MS_AUDIO_DEFAULTS_E180_BE_BUSY", 12, "425:500	| off:500"),

	E180_BE_CONGESTION("MS_AUDIO_DEFAULTS_E180_BE_CONGESTION", 13,
			"425:167	| off:167"),

	E180_CA_DIAL("MS_AUDIO_DEFAULTS_E180_CA_DIAL", 14, "350+440:cont"),

	E180_CA_RINGING("MS_AUDIO_DEFAULTS_E180_CA_RINGING", 15,
			"440+480:2000	| off:4000"),

	E180_CA_BUSY("MS_AUDIO_DEFAULTS_E180_CA_BUSY", 16, "480+620:500	| off:500"),

	E180_CA_CONGESTION("MS_AUDIO_DEFAULTS_E180_CA_CONGESTION", 17,
			"480+620:250	| off:250"),

	E180_CH_DIAL("MS_AUDIO_DEFAULTS_E180_CH_DIAL", 18, "425:cont"),

	E180_CH_RINGING("MS_AUDIO_DEFAULTS_E180_CH_RINGING", 19,
			"425:1000	| off:4000"),

	E180_CH_BUSY("MS_AUDIO_DEFAULTS_E180_CH_BUSY", 20, "425:500	| off:500"),

	E180_CH_CONGESTION("MS_AUDIO_DEFAULTS_E180_CH_CONGESTION", 21,
			"425:200	| off:200"),

	E180_CN_DIAL("MS_AUDIO_DEFAULTS_E180_CN_DIAL", 22, "450:cont"),

	E180_CN_RINGING("MS_AUDIO_DEFAULTS_E180_CN_RINGING", 23,
			"450:1000	| off:4000"),

	E180_CN_BUSY("MS_AUDIO_DEFAULTS_E180_CN_BUSY", 24, "450:350	| off:350"),

	E180_CN_CONGESTION("MS_AUDIO_DEFAULTS_E180_CN_CONGESTION", 25,
			"450:700	| off:700"),

	E180_DE_DIAL("MS_AUDIO_DEFAULTS_E180_DE_DIAL", 26, "425:cont"),

	E180_DE_SPECIAL_DIAL("MS_AUDIO_DEFAULTS_E180_DE_SPECIAL_DIAL", 27,
			"425+400:cont"),

	E180_DE_RINGING("MS_AUDIO_DEFAULTS_E180_DE_RINGING", 28,
			"425:1000	| off:4000"),

	E180_DE_BUSY("MS_AUDIO_DEFAULTS_E180_DE_BUSY", 29, "425:480	| off:480"),

	E180_DE_CONGESTION("MS_AUDIO_DEFAULTS_E180_DE_CONGESTION", 30,
			"425:240	| off:240"),

	/**
	 * A three-tone sequence of single tones at 330 ms each, followed by 1000 ms of silence.
	 */
	E180_DE_CONTINUOUS_SPECIAL_INFORMATION(
			"MS_AUDIO_DEFAULTS_E180_DE_CONTINUOUS_SPECIAL_INFORMATION", 31,
			"900:330	| 1400:330	| 1800:330	| off:1000"),

	E180_DK_DIAL("MS_AUDIO_DEFAULTS_E180_DK_DIAL", 32, "425:cont"),

	E180_DK_RINGING("MS_AUDIO_DEFAULTS_E180_DK_RINGING", 33,
			"425:1000	| off:4000"),

	E180_DK_BUSY("MS_AUDIO_DEFAULTS_E180_DK_BUSY", 34, "425:250	| off:250"),

	E180_DK_CONGESTION("MS_AUDIO_DEFAULTS_E180_DK_CONGESTION", 35,
			"425:250	| off:250"),

	E180_ES_DIAL("MS_AUDIO_DEFAULTS_E180_ES_DIAL", 36, "425:cont"),

	E180_ES_RINGING("MS_AUDIO_DEFAULTS_E180_ES_RINGING", 37,
			"425:1500	| off:3500"),

	E180_ES_BUSY("MS_AUDIO_DEFAULTS_E180_ES_BUSY", 38, "425:200	| off:200"),

	E180_ES_CONGESTION("MS_AUDIO_DEFAULTS_E180_ES_CONGESTION", 39,
			"425:200	| off:200	| 425:200	| off:200	| 425:200	| off:600"),

	E180_FI_DIAL("MS_AUDIO_DEFAULTS_E180_FI_DIAL", 40, "425:cont"),

	E180_FI_RINGING("MS_AUDIO_DEFAULTS_E180_FI_RINGING", 41,
			"425:1000	| off:4000"),

	E180_FI_BUSY("MS_AUDIO_DEFAULTS_E180_FI_BUSY", 42, "425:300	| off:300"),

	E180_FI_CONGESTION("MS_AUDIO_DEFAULTS_E180_FI_CONGESTION", 43,
			"425:200	| off:200"),

	E180_FR_DIAL("MS_AUDIO_DEFAULTS_E180_FR_DIAL", 44, "440:cont"),

	E180_FR_RINGING("MS_AUDIO_DEFAULTS_E180_FR_RINGING", 45,
			"440:1500	| off:3500"),

	E180_FR_BUSY("MS_AUDIO_DEFAULTS_E180_FR_BUSY", 46, "440:500	| off:500"),

	E180_GB_DIAL("MS_AUDIO_DEFAULTS_E180_GB_DIAL", 47, "350+440:cont"),

	E180_GB_RINGING("MS_AUDIO_DEFAULTS_E180_GB_RINGING", 48,
			"400+450:400	| off:200	| 400+450:400	| off:2000"),

	E180_GB_BUSY("MS_AUDIO_DEFAULTS_E180_GB_BUSY", 49, "400:375	| off:375"),

	E180_GB_CONGESTION("MS_AUDIO_DEFAULTS_E180_GB_CONGESTION", 50,
			"400:400	| off:450	| 400:225	| off:525"),

	E180_GR_DIAL("MS_AUDIO_DEFAULTS_E180_GR_DIAL", 51,
			"425:200	| off:300	| 425:700	| off:800"),

	E180_GR_RINGING("MS_AUDIO_DEFAULTS_E180_GR_RINGING", 52,
			"425:1000	| off:4000"),

	E180_GR_BUSY("MS_AUDIO_DEFAULTS_E180_GR_BUSY", 53, "425:300	| off:300"),

	E180_GR_CONGESTION("MS_AUDIO_DEFAULTS_E180_GR_CONGESTION", 54,
			"425:150	| off:150"),

	E180_HK_DIAL("MS_AUDIO_DEFAULTS_E180_HK_DIAL", 55, "350+440:cont"),

	E180_HK_RINGING("MS_AUDIO_DEFAULTS_E180_HK_RINGING", 56,
			"440+480:400	| off:200	| 440+480:400	| off:3000"),

	E180_HK_BUSY("MS_AUDIO_DEFAULTS_E180_HK_BUSY", 57, "480+620:500	| off:500"),

	E180_HK_CONGESTION("MS_AUDIO_DEFAULTS_E180_HK_CONGESTION", 58,
			"480+620:250	| off:250"),

	E180_IE_DIAL("MS_AUDIO_DEFAULTS_E180_IE_DIAL", 59, "425:cont"),

	E180_IE_RINGING("MS_AUDIO_DEFAULTS_E180_IE_RINGING", 60,
			"425:400	| off:200	| 425:400	| off:2000"),

	E180_IE_BUSY("MS_AUDIO_DEFAULTS_E180_IE_BUSY", 61, "425:500	| off:500"),

	/**
	 * The "x" form yields a dual-tone segment with frequency1 400, frequency2 25 and the
	 * modulation flag set.
	 */
	E180_IN_DIAL("MS_AUDIO_DEFAULTS_E180_IN_DIAL", 62, "400x25:cont"),

	E180_IN_RINGING("MS_AUDIO_DEFAULTS_E180_IN_RINGING", 63,
			"400x25:1000	| off:2000"),

	E180_IN_BUSY("MS_AUDIO_DEFAULTS_E180_IN_BUSY", 64, "400:750	| off:750"),

	E180_IN_CONGESTION("MS_AUDIO_DEFAULTS_E180_IN_CONGESTION", 65,
			"400:250	| off:250"),

	E180_IT_DIAL("MS_AUDIO_DEFAULTS_E180_IT_DIAL", 66,
			"425:200	| off:200	| 425:600	| off:1000"),

	E180_IT_RINGING("MS_AUDIO_DEFAULTS_E180_IT_RINGING", 67,
			"425:1000	| off:4000"),

	E180_IT_BUSY("MS_AUDIO_DEFAULTS_E180_IT_BUSY", 68, "425:500	| off:500"),

	E180_IT_CONGESTION("MS_AUDIO_DEFAULTS_E180_IT_CONGESTION", 69,
			"425:200	| off:200"),

	E180_KR_DIAL("MS_AUDIO_DEFAULTS_E180_KR_DIAL", 70, "350+440:cont"),

	E180_KR_RINGING("MS_AUDIO_DEFAULTS_E180_KR_RINGING", 71,
			"440+480:1000	| off:2000"),

	E180_KR_BUSY("MS_AUDIO_DEFAULTS_E180_KR_BUSY", 72, "480+620:500	| off:500"),

	E180_KR_CONGESTION("MS_AUDIO_DEFAULTS_E180_KR_CONGESTION", 73,
			"480+620:300	| off:200"),

	E180_MY_DIAL("MS_AUDIO_DEFAULTS_E180_MY_DIAL", 74, "425:cont"),

	E180_MY_RINGING("MS_AUDIO_DEFAULTS_E180_MY_RINGING", 75,
			"425:400	| off:200	| 425:400	| off:2000"),

	E180_MY_BUSY("MS_AUDIO_DEFAULTS_E180_MY_BUSY", 76, "425:500	| off:500"),

	E180_MY_CONGESTION("MS_AUDIO_DEFAULTS_E180_MY_CONGESTION", 77,
			"425:500	| off:250"),

	E180_NL_DIAL("MS_AUDIO_DEFAULTS_E180_NL_DIAL", 78, "425:cont"),

	E180_NL_RINGING("MS_AUDIO_DEFAULTS_E180_NL_RINGING", 79,
			"425:1000	| off:4000"),

	E180_NL_BUSY("MS_AUDIO_DEFAULTS_E180_NL_BUSY", 80, "425:500	| off:500"),

	E180_NL_CONGESTION("MS_AUDIO_DEFAULTS_E180_NL_CONGESTION", 81,
			"425:250	| off:250"),

	E180_NO_DIAL("MS_AUDIO_DEFAULTS_E180_NO_DIAL", 82, "425:cont"),

	E180_NO_RINGING("MS_AUDIO_DEFAULTS_E180_NO_RINGING", 83,
			"425:1000	| off:4000"),

	E180_NO_BUSY("MS_AUDIO_DEFAULTS_E180_NO_BUSY", 84, "425:500	| off:500"),

	E180_NO_CONGESTION("MS_AUDIO_DEFAULTS_E180_NO_CONGESTION", 85,
			"425:200	| off:200"),

	E180_PL_DIAL("MS_AUDIO_DEFAULTS_E180_PL_DIAL", 86, "425:cont"),

	E180_PL_RINGING("MS_AUDIO_DEFAULTS_E180_PL_RINGING", 87,
			"425:1000	| off:4000"),

	E180_PL_BUSY("MS_AUDIO_DEFAULTS_E180_PL_BUSY", 88, "425:500	| off:500"),

	E180_PL_CONGESTION("MS_AUDIO_DEFAULTS_E180_PL_CONGESTION", 89,
			"425:500	| off:500"),

	E180_PT_DIAL("MS_AUDIO_DEFAULTS_E180_PT_DIAL", 90, "425:cont"),

	E180_PT_RINGING("MS_AUDIO_DEFAULTS_E180_PT_RINGING", 91,
			"425:1000	| off:5000"),

	E180_PT_BUSY("MS_AUDIO_DEFAULTS_E180_PT_BUSY", 92, "425:500	| off:500"),

	E180_PT_CONGESTION("MS_AUDIO_DEFAULTS_E180_PT_CONGESTION", 93,
			"425:200	| off:200"),

	E180_RU_RINGING("MS_AUDIO_DEFAULTS_E180_RU_RINGING", 94, "425:800	| off:3200"),

	E180_RU_BUSY("MS_AUDIO_DEFAULTS_E180_RU_BUSY", 95, "425:400	| off:400"),

	E180_SE_DIAL("MS_AUDIO_DEFAULTS_E180_SE_DIAL", 96, "425:cont"),

	E180_SE_RINGING("MS_AUDIO_DEFAULTS_E180_SE_RINGING", 97,
			"425:1000	| off:5000"),

	E180_SE_BUSY("MS_AUDIO_DEFAULTS_E180_SE_BUSY", 98, "425:250	| off:250"),

	E180_SE_CONGESTION("MS_AUDIO_DEFAULTS_E180_SE_CONGESTION", 99,
			"425:250	| off:750"),

	E180_SG_DIAL("MS_AUDIO_DEFAULTS_E180_SG_DIAL", 100, "420:cont"),

	E180_SG_RINGING("MS_AUDIO_DEFAULTS_E180_SG_RINGING", 101,
			"425x24:400	| off:200	| 425x24:400	| off:2000"),

	E180_SG_BUSY("MS_AUDIO_DEFAULTS_E180_SG_BUSY", 102, "425:750	| off:750"),

	E180_SG_CONGESTION("MS_AUDIO_DEFAULTS_E180_SG_CONGESTION", 103,
			"425:250	| off:250"),

	E180_US_DIAL("MS_AUDIO_DEFAULTS_E180_US_DIAL", 104, "350+440:cont"),

	E180_US_RINGING("MS_AUDIO_DEFAULTS_E180_US_RINGING", 105,
			"440+480:2000	| off:4000"),

	E180_US_BUSY("MS_AUDIO_DEFAULTS_E180_US_BUSY", 106, "480+620:500	| off:500"),

	E180_US_CONGESTION("MS_AUDIO_DEFAULTS_E180_US_CONGESTION", 107,
			"480+620:500	| off:500"),

	;

	/**
	 * Returned by toString.
	 */
	private final String name;
	private final long id;
	/**
	 * Present only for entries created through the three-argument constructor.
	 */
	private final PbOptional<String> spec;
	/**
	 * Built once at construction and returned as-is by getSegments on every call.
	 */
	private final MsAudioSegmentList segments;

	private MsAudioDefaults(String name, long id, String spec) {
		this.name = name;
		this.id = id;
		this.spec = PbOptional.of(spec);
		// The spec must be non-null here because parseSegments calls split on it directly.
		this.segments = parseSegments(spec);
	}

	private MsAudioDefaults(String name, long id) {
		this.name = name;
		this.id = id;
		this.spec = PbOptional.empty();
		this.segments = MsAudioSegmentList.getEmptyInstance();
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	public PbOptional<String> getSpec() {
		return spec;
	}

	public MsAudioSegmentList getSegments() {
		return segments;
	}

	public static PbOptional<MsAudioDefaults> fromString(String value) {
		// values() is copied on every call, so each lookup allocates a fresh array of all 108
		// constants.
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<MsAudioDefaults> fromString(
			PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	// Segments are separated by "|", each one is "tone:duration".
	// The tone is "off" (silence), "f1", "f1+f2" (dual tone) or "f1xf2"
	// (modulated); the duration is "cont" (unlimited) or milliseconds.
	private static MsAudioSegmentList parseSegments(String spec) {
		MsAudioSegmentList.Builder segmentListBuilder =
				MsAudioSegmentList.Builder.newInstance();
		// The bar is escaped because split takes a regex, where a bare "|" is alternation and
		// would split between every character. For example, "420:1000\t| off:5000" splits into
		// "420:1000\t" and " off:5000", and the whitespace is trimmed per field later.
		String[] segments = spec.split("\\|");
		for (String segment : segments) {
			// Exactly two fields are required, so a segment with no colon or with extra colons
			// fails the assertion below.
			String[] fields = segment.split(":");
			PbAsserts.assertEqual(fields.length, "fields.length", 2, "2");
			// The value -1 marks an absent frequency or duration; the later asserts require parsed
			// values to be greater than 0, so a real value never collides with it.
			int frequency1 = -1;
			int frequency2 = -1;
			boolean mod = false;
			int dur = -1;
			{
				PbOptional<PbIntegers.ParseResult> parseResult;
				// Trimming lets the "off" comparison and the number parse ignore the spaces and
				// tabs around the separators.
				fields[0] = fields[0].trim();
				if (!fields[0].equals("off")) {
					// ParseResult reports how many characters the number used. For "350+440", the
					// parse reads 350 with 3 chars, leaving "+440" to inspect.
					parseResult = PbIntegers.parse(fields[0]);
					PbAsserts.assertPresent(parseResult, "parseResult");
					PbAsserts.assertGreater(parseResult.get()
							.intValue(), "parseResult.get().intValue()", 0,
							"0");
					frequency1 = parseResult.get().intValue();
					fields[0] = fields[0]
							.substring(parseResult.get().getCharsRead()).trim();
					// An empty remainder means a single tone; otherwise a second frequency must
					// follow a "+" or "x" separator.
					if (!fields[0].isEmpty()) {
						if (fields[0].startsWith("+")) {
							fields[0] = fields[0].substring(1);
						} else if (fields[0].startsWith("x")) {
							mod = true;
							fields[0] = fields[0].substring(1);
						} else {
							// Any other character after the first number, such as "-" in
							// "425-400", ends parsing with this error.
							throw new PbUnreachableCodeError();
						}
						// Whitespace between the separator and the second number is allowed, so
						// "425 + 400" parses the same as "425+400".
						fields[0] = fields[0].trim();
						PbOptional<PbIntegers.ParseResult> parseResult2 = PbIntegers
								.parse(fields[0]);
						PbAsserts.assertPresent(parseResult2, "parseResult2");
						PbAsserts.assertGreater(parseResult2.get()
								.intValue(), "parseResult2.get().intValue()",
								0, "0");
						frequency2 = parseResult2.get().intValue();
						fields[0] = fields[0]
								.substring(parseResult2.get().getCharsRead());
						// Nothing may follow the second frequency, so a third component like
						// "1+2+3" fails here.
						PbAsserts.assertTrue(fields[0].isEmpty(),
								"fields[0].isEmpty()");
					}
				}
			}
			{
				PbOptional<PbIntegers.ParseResult> parseResult;
				fields[1] = fields[1].trim();
				// "cont" leaves dur at -1, and the builder then never receives a maximum duration.
				if (!fields[1].equals("cont")) {
					parseResult = PbIntegers.parse(fields[1]);
					PbAsserts.assertPresent(parseResult, "parseResult");
					PbAsserts.assertGreater(parseResult.get()
							.intValue(), "parseResult.get().intValue()", 0,
							"0");
					dur = parseResult.get().intValue();
					// No trim is needed after this substring, because the field was trimmed before
					// parsing, so any leftover text means garbage after the number.
					fields[1] = fields[1]
							.substring(parseResult.get().getCharsRead());
					PbAsserts.assertTrue(fields[1].isEmpty(),
							"fields[1].isEmpty()");
				}
			}
			MsAudioSegment.Builder segmentBuilder =
					MsAudioSegment.Builder.newInstance();
			// Because parsed durations are asserted positive, this branch is taken exactly when a
			// millisecond count was given.
			if (dur >= 0) {
				segmentBuilder.setMaxDuration(dur);
			}
			// frequency2 is only ever assigned after frequency1, so both being -1 is the "off"
			// case.
			if (frequency1 == -1 && frequency2 == -1) {
				segmentBuilder.setSilence();
			} else if (frequency2 == -1) {
				segmentBuilder
						.setSingleTone(MsAudioSegmentSingleTone.newInstance(
								frequency1));
			} else {
				// The mod flag distinguishes "f1xf2" from "f1+f2"; both produce a dual-tone
				// segment with the same two frequencies.
				segmentBuilder
						.setDualTone(MsAudioSegmentDualTone.newInstance(
								frequency1, frequency2, mod));
			}
			// Segments are added in spec order, so the resulting list plays them in the sequence
			// written.
			segmentListBuilder.add(segmentBuilder.build());
		}
		return segmentListBuilder.build();
	}
}

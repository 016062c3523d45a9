/*
 * Maps an int code point to a PbUnicodeScript constant with one static method whose body is a
 * hard-coded decision tree of range tests. After a validation call, the value is narrowed level by
 * level: a few top-level spans, then nested sub-spans, then short chains of leaf tests, each of
 * which returns a constant. A value that falls inside an outer span but inside none of its leaves
 * returns from no branch. Control then passes every enclosing block and reaches the single UNKNOWN
 * return at the end. The class holds no fields, so calls share no state and need no particular
 * order.
 */
package de.galberex.pb.unicode;

import de.galberex.pb.PbChars;

/**
 * Lookup of Unicode {@link PbUnicodeScript} values for code points.
 * <p>
 * The lookup is implemented as a method with hard-coded ranges and values, organized as a nested range search.
 *
 * @see PbUnicodeScript
 */
public class PbUnicodeScriptDb {

	/**
	 * Returns the script for the given Unicode {@code codePoint}.
	 * 
	 * @param codePoint
	 *            the Unicode code point, validated by {@link PbChars#checkCodePointOk(int, String)}
	 * @return the script as a {@link PbUnicodeScript} enum member, {@link PbUnicodeScript#UNKNOWN} for code points
	 *         outside of all known ranges, never {@code null}
	 */
	public static PbUnicodeScript lookup(final int codePoint) {
		// Runs before any range test. The tests below accept any int: a negative value would
		// satisfy the bare upper bounds and yield COMMON, and a value above 917999 would yield
		// UNKNOWN. Keeping such values out is therefore left to this call.
		PbChars.checkCodePointOk(codePoint, "codePoint");

		// First of four ascending, disjoint top-level spans, so at most one else-if matches. This
		// span has no lower bound and so also takes any value below zero. The values between the
		// spans, 3150..3156 and 64110..64111, match no span and return UNKNOWN.
		if (codePoint <= 3149) {
			// Second-level split of 0..3149 into four spans. The values between them, 1419..1424,
			// 2436 and 2788..2789, fall through to UNKNOWN.
			if (codePoint <= 1418) {
				// The four third-level spans under 1418 abut exactly (215/216, 893/894,
				// 1023/1024), so inside 0..1418 only gaps between leaf ranges can produce UNKNOWN.
				if (codePoint <= 215) {
					// Worked trace for 100: it passes <=3149, <=1418 and <=215, fails <=96, then
					// enters 97..170 and returns LATIN from 97..122.
					if (codePoint <= 96) {
						// This leaf and the bare upper-bound tests enclosing it depend on coming
						// first in their chains. Moved after a sibling, such a test would also
						// catch every smaller value that the sibling missed.
						if (codePoint <= 64) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 65 && codePoint <= 90) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint >= 91 && codePoint <= 96) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 97 && codePoint <= 170) {
						// The three leaves cover 97..170 with no hole (97..122, 123..169, 170), so
						// no value in this span reaches UNKNOWN.
						if (codePoint >= 97 && codePoint <= 122) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint >= 123 && codePoint <= 169) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 170) {
							return PbUnicodeScript.LATIN;
						}

					} else if (codePoint >= 171 && codePoint <= 191) {
						if (codePoint >= 171 && codePoint <= 185) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 186) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint >= 187 && codePoint <= 191) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 192 && codePoint <= 215) {
						if (codePoint >= 192 && codePoint <= 214) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint == 215) {
							return PbUnicodeScript.COMMON;
						}
					}

				} else if (codePoint >= 216 && codePoint <= 893) {
					// The three leaves 216..246, 247 and 248..696 are contiguous, so every value
					// here gets LATIN except 247, which gets COMMON.
					if (codePoint >= 216 && codePoint <= 696) {
						if (codePoint >= 216 && codePoint <= 246) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint == 247) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 248 && codePoint <= 696) {
							return PbUnicodeScript.LATIN;
						}

					} else if (codePoint >= 697 && codePoint <= 767) {
						if (codePoint >= 697 && codePoint <= 735) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 736 && codePoint <= 740) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint >= 741 && codePoint <= 767) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 768 && codePoint <= 884) {
						// Contiguous leaves: 768..879 INHERITED, 880..883 GREEK and 884 COMMON.
						if (codePoint >= 768 && codePoint <= 879) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint >= 880 && codePoint <= 883) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint == 884) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 885 && codePoint <= 893) {
						if (codePoint >= 885 && codePoint <= 887) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 890 && codePoint <= 893) {
							return PbUnicodeScript.GREEK;
						}
					}

				} else if (codePoint >= 894 && codePoint <= 1023) {
					if (codePoint >= 894 && codePoint <= 901) {
						if (codePoint == 894) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 900) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint == 901) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 902 && codePoint <= 906) {
						if (codePoint == 902) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint == 903) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 904 && codePoint <= 906) {
							return PbUnicodeScript.GREEK;
						}

					} else if (codePoint >= 908 && codePoint <= 993) {
						if (codePoint == 908) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 910 && codePoint <= 929) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 931 && codePoint <= 993) {
							return PbUnicodeScript.GREEK;
						}

					} else if (codePoint >= 994 && codePoint <= 1023) {
						if (codePoint >= 994 && codePoint <= 1007) {
							return PbUnicodeScript.COPTIC;

						} else if (codePoint >= 1008 && codePoint <= 1023) {
							return PbUnicodeScript.GREEK;
						}
					}

				} else if (codePoint >= 1024 && codePoint <= 1418) {
					// Contiguous leaves: 1024..1156 CYRILLIC and 1157..1158 INHERITED.
					if (codePoint >= 1024 && codePoint <= 1158) {
						if (codePoint >= 1024 && codePoint <= 1156) {
							return PbUnicodeScript.CYRILLIC;

						} else if (codePoint >= 1157 && codePoint <= 1158) {
							return PbUnicodeScript.INHERITED;
						}

					} else if (codePoint >= 1159 && codePoint <= 1366) {
						if (codePoint >= 1159 && codePoint <= 1317) {
							return PbUnicodeScript.CYRILLIC;

						} else if (codePoint >= 1329 && codePoint <= 1366) {
							return PbUnicodeScript.ARMENIAN;
						}

					} else if (codePoint >= 1369 && codePoint <= 1415) {
						if (codePoint >= 1369 && codePoint <= 1375) {
							return PbUnicodeScript.ARMENIAN;

						} else if (codePoint >= 1377 && codePoint <= 1415) {
							return PbUnicodeScript.ARMENIAN;
						}

					} else if (codePoint >= 1417 && codePoint <= 1418) {
						if (codePoint == 1417) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 1418) {
							return PbUnicodeScript.ARMENIAN;
						}
					}
				}

			} else if (codePoint >= 1425 && codePoint <= 2435) {
				if (codePoint >= 1425 && codePoint <= 1599) {
					if (codePoint >= 1425 && codePoint <= 1524) {
						// Three HEBREW leaves. The holes 1480..1487 and 1515..1519 return UNKNOWN,
						// as does 1525..1535 before the next span at 1536.
						if (codePoint >= 1425 && codePoint <= 1479) {
							return PbUnicodeScript.HEBREW;

						} else if (codePoint >= 1488 && codePoint <= 1514) {
							return PbUnicodeScript.HEBREW;

						} else if (codePoint >= 1520 && codePoint <= 1524) {
							return PbUnicodeScript.HEBREW;
						}

					} else if (codePoint >= 1536 && codePoint <= 1548) {
						if (codePoint >= 1536 && codePoint <= 1539) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 1542 && codePoint <= 1547) {
							return PbUnicodeScript.ARABIC;

						} else if (codePoint == 1548) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 1549 && codePoint <= 1566) {
						if (codePoint >= 1549 && codePoint <= 1562) {
							return PbUnicodeScript.ARABIC;

						} else if (codePoint == 1563) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 1566) {
							return PbUnicodeScript.ARABIC;
						}

					} else if (codePoint >= 1567 && codePoint <= 1599) {
						if (codePoint == 1567) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 1569 && codePoint <= 1599) {
							return PbUnicodeScript.ARABIC;
						}
					}

				} else if (codePoint >= 1600 && codePoint <= 1805) {
					// Contiguous leaves: 1600 COMMON, 1601..1610 ARABIC and 1611..1621 INHERITED.
					if (codePoint >= 1600 && codePoint <= 1621) {
						if (codePoint == 1600) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 1601 && codePoint <= 1610) {
							return PbUnicodeScript.ARABIC;

						} else if (codePoint >= 1611 && codePoint <= 1621) {
							return PbUnicodeScript.INHERITED;
						}

					} else if (codePoint >= 1622 && codePoint <= 1647) {
						if (codePoint >= 1622 && codePoint <= 1630) {
							return PbUnicodeScript.ARABIC;

						} else if (codePoint >= 1632 && codePoint <= 1641) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 1642 && codePoint <= 1647) {
							return PbUnicodeScript.ARABIC;
						}

					} else if (codePoint >= 1648 && codePoint <= 1757) {
						if (codePoint == 1648) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint >= 1649 && codePoint <= 1756) {
							return PbUnicodeScript.ARABIC;

						} else if (codePoint == 1757) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 1758 && codePoint <= 1805) {
						// The script changes inside this span without a hole: 1791 returns ARABIC
						// and 1792 returns SYRIAC.
						if (codePoint >= 1758 && codePoint <= 1791) {
							return PbUnicodeScript.ARABIC;

						} else if (codePoint >= 1792 && codePoint <= 1805) {
							return PbUnicodeScript.SYRIAC;
						}
					}

				} else if (codePoint >= 1807 && codePoint <= 2386) {
					// 1867 and 1868 fall between the two SYRIAC leaves and return UNKNOWN.
					// 1872..1919 return ARABIC.
					if (codePoint >= 1807 && codePoint <= 1919) {
						if (codePoint >= 1807 && codePoint <= 1866) {
							return PbUnicodeScript.SYRIAC;

						} else if (codePoint >= 1869 && codePoint <= 1871) {
							return PbUnicodeScript.SYRIAC;

						} else if (codePoint >= 1872 && codePoint <= 1919) {
							return PbUnicodeScript.ARABIC;
						}

					} else if (codePoint >= 1920 && codePoint <= 2093) {
						if (codePoint >= 1920 && codePoint <= 1969) {
							return PbUnicodeScript.THAANA;

						} else if (codePoint >= 1984 && codePoint <= 2042) {
							return PbUnicodeScript.NKO;

						} else if (codePoint >= 2048 && codePoint <= 2093) {
							return PbUnicodeScript.SAMARITAN;
						}

					} else if (codePoint >= 2096 && codePoint <= 2382) {
						if (codePoint >= 2096 && codePoint <= 2110) {
							return PbUnicodeScript.SAMARITAN;

						} else if (codePoint >= 2304 && codePoint <= 2361) {
							return PbUnicodeScript.DEVANAGARI;

						} else if (codePoint >= 2364 && codePoint <= 2382) {
							return PbUnicodeScript.DEVANAGARI;
						}

					} else if (codePoint >= 2384 && codePoint <= 2386) {
						if (codePoint == 2384) {
							return PbUnicodeScript.DEVANAGARI;

						} else if (codePoint >= 2385 && codePoint <= 2386) {
							return PbUnicodeScript.INHERITED;
						}
					}

				} else if (codePoint >= 2387 && codePoint <= 2435) {
					if (codePoint >= 2387 && codePoint <= 2403) {
						if (codePoint >= 2387 && codePoint <= 2389) {
							return PbUnicodeScript.DEVANAGARI;

						} else if (codePoint >= 2392 && codePoint <= 2403) {
							return PbUnicodeScript.DEVANAGARI;
						}

					} else if (codePoint >= 2404 && codePoint <= 2415) {
						if (codePoint >= 2404 && codePoint <= 2405) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 2406 && codePoint <= 2415) {
							return PbUnicodeScript.DEVANAGARI;
						}

					} else if (codePoint >= 2416 && codePoint <= 2418) {
						if (codePoint == 2416) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 2417 && codePoint <= 2418) {
							return PbUnicodeScript.DEVANAGARI;
						}

					} else if (codePoint >= 2425 && codePoint <= 2435) {
						if (codePoint >= 2425 && codePoint <= 2431) {
							return PbUnicodeScript.DEVANAGARI;

						} else if (codePoint >= 2433 && codePoint <= 2435) {
							return PbUnicodeScript.BENGALI;
						}
					}
				}

			} else if (codePoint >= 2437 && codePoint <= 2787) {
				if (codePoint >= 2437 && codePoint <= 2525) {
					if (codePoint >= 2437 && codePoint <= 2472) {
						if (codePoint >= 2437 && codePoint <= 2444) {
							return PbUnicodeScript.BENGALI;

						} else if (codePoint >= 2447 && codePoint <= 2448) {
							return PbUnicodeScript.BENGALI;

						} else if (codePoint >= 2451 && codePoint <= 2472) {
							return PbUnicodeScript.BENGALI;
						}

					} else if (codePoint >= 2474 && codePoint <= 2489) {
						if (codePoint >= 2474 && codePoint <= 2480) {
							return PbUnicodeScript.BENGALI;

						} else if (codePoint == 2482) {
							return PbUnicodeScript.BENGALI;

						} else if (codePoint >= 2486 && codePoint <= 2489) {
							return PbUnicodeScript.BENGALI;
						}

					} else if (codePoint >= 2492 && codePoint <= 2510) {
						if (codePoint >= 2492 && codePoint <= 2500) {
							return PbUnicodeScript.BENGALI;

						} else if (codePoint >= 2503 && codePoint <= 2504) {
							return PbUnicodeScript.BENGALI;

						} else if (codePoint >= 2507 && codePoint <= 2510) {
							return PbUnicodeScript.BENGALI;
						}

					} else if (codePoint >= 2519 && codePoint <= 2525) {
						if (codePoint == 2519) {
							return PbUnicodeScript.BENGALI;

						} else if (codePoint >= 2524 && codePoint <= 2525) {
							return PbUnicodeScript.BENGALI;
						}
					}

				} else if (codePoint >= 2527 && codePoint <= 2620) {
					// One span can hold leaves of different scripts: 2527..2531 and 2534..2555
					// return BENGALI, while 2561..2563 return GURMUKHI. 2532..2533 and 2556..2560
					// return UNKNOWN.
					if (codePoint >= 2527 && codePoint <= 2563) {
						if (codePoint >= 2527 && codePoint <= 2531) {
							return PbUnicodeScript.BENGALI;

						} else if (codePoint >= 2534 && codePoint <= 2555) {
							return PbUnicodeScript.BENGALI;

						} else if (codePoint >= 2561 && codePoint <= 2563) {
							return PbUnicodeScript.GURMUKHI;
						}

					} else if (codePoint >= 2565 && codePoint <= 2600) {
						// 2564 lies before this span, and 2571..2574 and 2577..2578 lie between
						// its leaves; all return UNKNOWN.
						if (codePoint >= 2565 && codePoint <= 2570) {
							return PbUnicodeScript.GURMUKHI;

						} else if (codePoint >= 2575 && codePoint <= 2576) {
							return PbUnicodeScript.GURMUKHI;

						} else if (codePoint >= 2579 && codePoint <= 2600) {
							return PbUnicodeScript.GURMUKHI;
						}

					} else if (codePoint >= 2602 && codePoint <= 2614) {
						// 2609 and 2612 fall between leaves, and 2615 falls before the next span
						// at 2616. All three return UNKNOWN.
						if (codePoint >= 2602 && codePoint <= 2608) {
							return PbUnicodeScript.GURMUKHI;

						} else if (codePoint >= 2610 && codePoint <= 2611) {
							return PbUnicodeScript.GURMUKHI;

						} else if (codePoint >= 2613 && codePoint <= 2614) {
							return PbUnicodeScript.GURMUKHI;
						}

					} else if (codePoint >= 2616 && codePoint <= 2620) {
						// 2618..2619 return UNKNOWN. 2620 matches alone, and 2621 returns UNKNOWN
						// because the next third-level span starts at 2622.
						if (codePoint >= 2616 && codePoint <= 2617) {
							return PbUnicodeScript.GURMUKHI;

						} else if (codePoint == 2620) {
							return PbUnicodeScript.GURMUKHI;
						}
					}

				} else if (codePoint >= 2622 && codePoint <= 2728) {
					if (codePoint >= 2622 && codePoint <= 2637) {
						if (codePoint >= 2622 && codePoint <= 2626) {
							return PbUnicodeScript.GURMUKHI;

						} else if (codePoint >= 2631 && codePoint <= 2632) {
							return PbUnicodeScript.GURMUKHI;

						} else if (codePoint >= 2635 && codePoint <= 2637) {
							return PbUnicodeScript.GURMUKHI;
						}

					} else if (codePoint >= 2641 && codePoint <= 2654) {
						// 2638..2640 lie before this span. Inside it, 2642..2648 and 2653 miss the
						// leaves. All return UNKNOWN.
						if (codePoint == 2641) {
							return PbUnicodeScript.GURMUKHI;

						} else if (codePoint >= 2649 && codePoint <= 2652) {
							return PbUnicodeScript.GURMUKHI;

						} else if (codePoint == 2654) {
							return PbUnicodeScript.GURMUKHI;
						}

					} else if (codePoint >= 2662 && codePoint <= 2701) {
						// 2662..2677 return GURMUKHI and 2689 onward return GUJARATI. 2678..2688
						// and 2692 miss the leaves and return UNKNOWN.
						if (codePoint >= 2662 && codePoint <= 2677) {
							return PbUnicodeScript.GURMUKHI;

						} else if (codePoint >= 2689 && codePoint <= 2691) {
							return PbUnicodeScript.GUJARATI;

						} else if (codePoint >= 2693 && codePoint <= 2701) {
							return PbUnicodeScript.GUJARATI;
						}

					} else if (codePoint >= 2703 && codePoint <= 2728) {
						// 2702, before this span, and 2706, between its leaves, return UNKNOWN.
						if (codePoint >= 2703 && codePoint <= 2705) {
							return PbUnicodeScript.GUJARATI;

						} else if (codePoint >= 2707 && codePoint <= 2728) {
							return PbUnicodeScript.GUJARATI;
						}
					}

				} else if (codePoint >= 2730 && codePoint <= 2787) {
					if (codePoint >= 2730 && codePoint <= 2739) {
						// 2729, before this span, and 2737, between its leaves, return UNKNOWN.
						if (codePoint >= 2730 && codePoint <= 2736) {
							return PbUnicodeScript.GUJARATI;

						} else if (codePoint >= 2738 && codePoint <= 2739) {
							return PbUnicodeScript.GUJARATI;
						}

					} else if (codePoint >= 2741 && codePoint <= 2757) {
						if (codePoint >= 2741 && codePoint <= 2745) {
							return PbUnicodeScript.GUJARATI;

						} else if (codePoint >= 2748 && codePoint <= 2757) {
							return PbUnicodeScript.GUJARATI;
						}

					} else if (codePoint >= 2759 && codePoint <= 2765) {
						// 2758 and 2762 return UNKNOWN, as does 2766..2767 before the next span at
						// 2768.
						if (codePoint >= 2759 && codePoint <= 2761) {
							return PbUnicodeScript.GUJARATI;

						} else if (codePoint >= 2763 && codePoint <= 2765) {
							return PbUnicodeScript.GUJARATI;
						}

					} else if (codePoint >= 2768 && codePoint <= 2787) {
						// 2768 matches alone. 2769..2783 return UNKNOWN and 2784..2787 return
						// GUJARATI.
						if (codePoint == 2768) {
							return PbUnicodeScript.GUJARATI;

						} else if (codePoint >= 2784 && codePoint <= 2787) {
							return PbUnicodeScript.GUJARATI;
						}
					}
				}

			} else if (codePoint >= 2790 && codePoint <= 3149) {
				// Last second-level span under 3149. It starts at 2790, so 2788..2789 return
				// UNKNOWN.
				if (codePoint >= 2790 && codePoint <= 2888) {
					if (codePoint >= 2790 && codePoint <= 2819) {
						if (codePoint >= 2790 && codePoint <= 2799) {
							return PbUnicodeScript.GUJARATI;

						} else if (codePoint == 2801) {
							return PbUnicodeScript.GUJARATI;

						} else if (codePoint >= 2817 && codePoint <= 2819) {
							return PbUnicodeScript.ORIYA;
						}

					} else if (codePoint >= 2821 && codePoint <= 2856) {
						if (codePoint >= 2821 && codePoint <= 2828) {
							return PbUnicodeScript.ORIYA;

						} else if (codePoint >= 2831 && codePoint <= 2832) {
							return PbUnicodeScript.ORIYA;

						} else if (codePoint >= 2835 && codePoint <= 2856) {
							return PbUnicodeScript.ORIYA;
						}

					} else if (codePoint >= 2858 && codePoint <= 2873) {
						if (codePoint >= 2858 && codePoint <= 2864) {
							return PbUnicodeScript.ORIYA;

						} else if (codePoint >= 2866 && codePoint <= 2867) {
							return PbUnicodeScript.ORIYA;

						} else if (codePoint >= 2869 && codePoint <= 2873) {
							return PbUnicodeScript.ORIYA;
						}

					} else if (codePoint >= 2876 && codePoint <= 2888) {
						if (codePoint >= 2876 && codePoint <= 2884) {
							return PbUnicodeScript.ORIYA;

						} else if (codePoint >= 2887 && codePoint <= 2888) {
							return PbUnicodeScript.ORIYA;
						}
					}

				} else if (codePoint >= 2891 && codePoint <= 2972) {
					if (codePoint >= 2891 && codePoint <= 2909) {
						// 2889..2890 lie before this span. 2894..2901 and 2904..2907 fall between
						// the ORIYA leaves. All return UNKNOWN.
						if (codePoint >= 2891 && codePoint <= 2893) {
							return PbUnicodeScript.ORIYA;

						} else if (codePoint >= 2902 && codePoint <= 2903) {
							return PbUnicodeScript.ORIYA;

						} else if (codePoint >= 2908 && codePoint <= 2909) {
							return PbUnicodeScript.ORIYA;
						}

					} else if (codePoint >= 2911 && codePoint <= 2947) {
						if (codePoint >= 2911 && codePoint <= 2915) {
							return PbUnicodeScript.ORIYA;

						} else if (codePoint >= 2918 && codePoint <= 2929) {
							return PbUnicodeScript.ORIYA;

						} else if (codePoint >= 2946 && codePoint <= 2947) {
							// 2930..2945 return UNKNOWN; 2946 is the first value in this span that
							// returns TAMIL.
							return PbUnicodeScript.TAMIL;
						}

					} else if (codePoint >= 2949 && codePoint <= 2965) {
						if (codePoint >= 2949 && codePoint <= 2954) {
							return PbUnicodeScript.TAMIL;

						} else if (codePoint >= 2958 && codePoint <= 2960) {
							return PbUnicodeScript.TAMIL;

						} else if (codePoint >= 2962 && codePoint <= 2965) {
							return PbUnicodeScript.TAMIL;
						}

					} else if (codePoint >= 2969 && codePoint <= 2972) {
						if (codePoint >= 2969 && codePoint <= 2970) {
							return PbUnicodeScript.TAMIL;

						} else if (codePoint == 2972) {
							return PbUnicodeScript.TAMIL;
						}
					}

				} else if (codePoint >= 2974 && codePoint <= 3075) {
					if (codePoint >= 2974 && codePoint <= 2986) {
						// TAMIL leaves with holes: 2976..2978 and 2981..2983 return UNKNOWN, as do
						// 2987..2989 before the next span.
						if (codePoint >= 2974 && codePoint <= 2975) {
							return PbUnicodeScript.TAMIL;

						} else if (codePoint >= 2979 && codePoint <= 2980) {
							return PbUnicodeScript.TAMIL;

						} else if (codePoint >= 2984 && codePoint <= 2986) {
							return PbUnicodeScript.TAMIL;
						}

					} else if (codePoint >= 2990 && codePoint <= 3016) {
						if (codePoint >= 2990 && codePoint <= 3001) {
							return PbUnicodeScript.TAMIL;

						} else if (codePoint >= 3006 && codePoint <= 3010) {
							return PbUnicodeScript.TAMIL;

						} else if (codePoint >= 3014 && codePoint <= 3016) {
							return PbUnicodeScript.TAMIL;
						}

					} else if (codePoint >= 3018 && codePoint <= 3031) {
						if (codePoint >= 3018 && codePoint <= 3021) {
							return PbUnicodeScript.TAMIL;

						} else if (codePoint == 3024) {
							// 3024 and 3031 match alone. 3022..3023, 3025..3030 and 3032..3045
							// return UNKNOWN.
							return PbUnicodeScript.TAMIL;

						} else if (codePoint == 3031) {
							return PbUnicodeScript.TAMIL;
						}

					} else if (codePoint >= 3046 && codePoint <= 3075) {
						if (codePoint >= 3046 && codePoint <= 3066) {
							return PbUnicodeScript.TAMIL;

						} else if (codePoint >= 3073 && codePoint <= 3075) {
							// 3067..3072 return UNKNOWN and 3073 starts TELUGU. 3076, before the
							// next span, also returns UNKNOWN.
							return PbUnicodeScript.TELUGU;
						}
					}

				} else if (codePoint >= 3077 && codePoint <= 3149) {
					if (codePoint >= 3077 && codePoint <= 3088) {
						if (codePoint >= 3077 && codePoint <= 3084) {
							return PbUnicodeScript.TELUGU;

						} else if (codePoint >= 3086 && codePoint <= 3088) {
							return PbUnicodeScript.TELUGU;
						}

					} else if (codePoint >= 3090 && codePoint <= 3123) {
						if (codePoint >= 3090 && codePoint <= 3112) {
							return PbUnicodeScript.TELUGU;

						} else if (codePoint >= 3114 && codePoint <= 3123) {
							return PbUnicodeScript.TELUGU;
						}

					} else if (codePoint >= 3125 && codePoint <= 3140) {
						if (codePoint >= 3125 && codePoint <= 3129) {
							return PbUnicodeScript.TELUGU;

						} else if (codePoint >= 3133 && codePoint <= 3140) {
							return PbUnicodeScript.TELUGU;
						}

					} else if (codePoint >= 3142 && codePoint <= 3149) {
						// 3145 falls between leaves and returns UNKNOWN. 3150..3156, past 3149,
						// reach UNKNOWN through the top-level hole.
						if (codePoint >= 3142 && codePoint <= 3144) {
							return PbUnicodeScript.TELUGU;

						} else if (codePoint >= 3146 && codePoint <= 3149) {
							return PbUnicodeScript.TELUGU;
						}
					}
				}
			}

		} else if (codePoint >= 3157 && codePoint <= 7543) {
			// 3552..3569 lie between this second-level span and the next one and return UNKNOWN.
			if (codePoint >= 3157 && codePoint <= 3551) {
				if (codePoint >= 3157 && codePoint <= 3257) {
					if (codePoint >= 3157 && codePoint <= 3171) {
						if (codePoint >= 3157 && codePoint <= 3158) {
							return PbUnicodeScript.TELUGU;

						} else if (codePoint >= 3160 && codePoint <= 3161) {
							return PbUnicodeScript.TELUGU;

						} else if (codePoint >= 3168 && codePoint <= 3171) {
							return PbUnicodeScript.TELUGU;
						}

					} else if (codePoint >= 3174 && codePoint <= 3203) {
						if (codePoint >= 3174 && codePoint <= 3183) {
							return PbUnicodeScript.TELUGU;

						} else if (codePoint >= 3192 && codePoint <= 3199) {
							// 3184..3191 return UNKNOWN before 3192..3199 TELUGU. 3200..3201 also
							// return UNKNOWN, and 3202 starts KANNADA.
							return PbUnicodeScript.TELUGU;

						} else if (codePoint >= 3202 && codePoint <= 3203) {
							return PbUnicodeScript.KANNADA;
						}

					} else if (codePoint >= 3205 && codePoint <= 3240) {
						if (codePoint >= 3205 && codePoint <= 3212) {
							return PbUnicodeScript.KANNADA;

						} else if (codePoint >= 3214 && codePoint <= 3216) {
							return PbUnicodeScript.KANNADA;

						} else if (codePoint >= 3218 && codePoint <= 3240) {
							return PbUnicodeScript.KANNADA;
						}

					} else if (codePoint >= 3242 && codePoint <= 3257) {
						if (codePoint >= 3242 && codePoint <= 3251) {
							return PbUnicodeScript.KANNADA;

						} else if (codePoint >= 3253 && codePoint <= 3257) {
							return PbUnicodeScript.KANNADA;
						}
					}

				} else if (codePoint >= 3260 && codePoint <= 3344) {
					if (codePoint >= 3260 && codePoint <= 3277) {
						if (codePoint >= 3260 && codePoint <= 3268) {
							return PbUnicodeScript.KANNADA;

						} else if (codePoint >= 3270 && codePoint <= 3272) {
							return PbUnicodeScript.KANNADA;

						} else if (codePoint >= 3274 && codePoint <= 3277) {
							return PbUnicodeScript.KANNADA;
						}

					} else if (codePoint >= 3285 && codePoint <= 3299) {
						if (codePoint >= 3285 && codePoint <= 3286) {
							return PbUnicodeScript.KANNADA;

						} else if (codePoint == 3294) {
							return PbUnicodeScript.KANNADA;

						} else if (codePoint >= 3296 && codePoint <= 3299) {
							return PbUnicodeScript.KANNADA;
						}

					} else if (codePoint >= 3302 && codePoint <= 3331) {
						if (codePoint >= 3302 && codePoint <= 3311) {
							return PbUnicodeScript.KANNADA;

						} else if (codePoint >= 3313 && codePoint <= 3314) {
							// 3313..3314 return COMMON inside the KANNADA/MALAYALAM area. 3312 and
							// 3315..3329 return UNKNOWN.
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 3330 && codePoint <= 3331) {
							return PbUnicodeScript.MALAYALAM;
						}

					} else if (codePoint >= 3333 && codePoint <= 3344) {
						if (codePoint >= 3333 && codePoint <= 3340) {
							return PbUnicodeScript.MALAYALAM;

						} else if (codePoint >= 3342 && codePoint <= 3344) {
							return PbUnicodeScript.MALAYALAM;
						}
					}

				} else if (codePoint >= 3346 && codePoint <= 3478) {
					if (codePoint >= 3346 && codePoint <= 3396) {
						if (codePoint >= 3346 && codePoint <= 3368) {
							return PbUnicodeScript.MALAYALAM;

						} else if (codePoint >= 3370 && codePoint <= 3385) {
							return PbUnicodeScript.MALAYALAM;

						} else if (codePoint >= 3389 && codePoint <= 3396) {
							return PbUnicodeScript.MALAYALAM;
						}

					} else if (codePoint >= 3398 && codePoint <= 3415) {
						if (codePoint >= 3398 && codePoint <= 3400) {
							return PbUnicodeScript.MALAYALAM;

						} else if (codePoint >= 3402 && codePoint <= 3405) {
							return PbUnicodeScript.MALAYALAM;

						} else if (codePoint == 3415) {
							return PbUnicodeScript.MALAYALAM;
						}

					} else if (codePoint >= 3424 && codePoint <= 3455) {
						if (codePoint >= 3424 && codePoint <= 3427) {
							return PbUnicodeScript.MALAYALAM;

						} else if (codePoint >= 3430 && codePoint <= 3445) {
							return PbUnicodeScript.MALAYALAM;

						} else if (codePoint >= 3449 && codePoint <= 3455) {
							return PbUnicodeScript.MALAYALAM;
						}

					} else if (codePoint >= 3458 && codePoint <= 3478) {
						// 3458 starts SINHALA. 3456..3457, before this span, and 3460, between its
						// leaves, return UNKNOWN.
						if (codePoint >= 3458 && codePoint <= 3459) {
							return PbUnicodeScript.SINHALA;

						} else if (codePoint >= 3461 && codePoint <= 3478) {
							return PbUnicodeScript.SINHALA;
						}
					}

				} else if (codePoint >= 3482 && codePoint <= 3551) {
					if (codePoint >= 3482 && codePoint <= 3515) {
						if (codePoint >= 3482 && codePoint <= 3505) {
							return PbUnicodeScript.SINHALA;

						} else if (codePoint >= 3507 && codePoint <= 3515) {
							return PbUnicodeScript.SINHALA;
						}

					} else if (codePoint >= 3517 && codePoint <= 3526) {
						if (codePoint == 3517) {
							return PbUnicodeScript.SINHALA;

						} else if (codePoint >= 3520 && codePoint <= 3526) {
							return PbUnicodeScript.SINHALA;
						}

					} else if (codePoint >= 3530 && codePoint <= 3540) {
						if (codePoint == 3530) {
							return PbUnicodeScript.SINHALA;

						} else if (codePoint >= 3535 && codePoint <= 3540) {
							return PbUnicodeScript.SINHALA;
						}

					} else if (codePoint >= 3542 && codePoint <= 3551) {
						if (codePoint == 3542) {
							return PbUnicodeScript.SINHALA;

						} else if (codePoint >= 3544 && codePoint <= 3551) {
							return PbUnicodeScript.SINHALA;
						}
					}
				}

			} else if (codePoint >= 3570 && codePoint <= 4701) {
				// Second-level span starting at 3570. A single SINHALA leaf 3570..3572 opens it,
				// ahead of THAI at 3585.
				if (codePoint >= 3570 && codePoint <= 3743) {
					if (codePoint >= 3570 && codePoint <= 3647) {
						if (codePoint >= 3570 && codePoint <= 3572) {
							return PbUnicodeScript.SINHALA;

						} else if (codePoint >= 3585 && codePoint <= 3642) {
							return PbUnicodeScript.THAI;

						} else if (codePoint == 3647) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 3648 && codePoint <= 3716) {
						if (codePoint >= 3648 && codePoint <= 3675) {
							return PbUnicodeScript.THAI;

						} else if (codePoint >= 3713 && codePoint <= 3714) {
							return PbUnicodeScript.LAO;

						} else if (codePoint == 3716) {
							return PbUnicodeScript.LAO;
						}

					} else if (codePoint >= 3719 && codePoint <= 3725) {
						// LAO single-value leaves: 3722 and 3725 match, while 3721, 3723..3724 and
						// 3726..3731 return UNKNOWN.
						if (codePoint >= 3719 && codePoint <= 3720) {
							return PbUnicodeScript.LAO;

						} else if (codePoint == 3722) {
							return PbUnicodeScript.LAO;

						} else if (codePoint == 3725) {
							return PbUnicodeScript.LAO;
						}

					} else if (codePoint >= 3732 && codePoint <= 3743) {
						if (codePoint >= 3732 && codePoint <= 3735) {
							return PbUnicodeScript.LAO;

						} else if (codePoint >= 3737 && codePoint <= 3743) {
							return PbUnicodeScript.LAO;
						}
					}

				} else if (codePoint >= 3745 && codePoint <= 3805) {
					if (codePoint >= 3745 && codePoint <= 3751) {
						if (codePoint >= 3745 && codePoint <= 3747) {
							return PbUnicodeScript.LAO;

						} else if (codePoint == 3749) {
							return PbUnicodeScript.LAO;

						} else if (codePoint == 3751) {
							return PbUnicodeScript.LAO;
						}

					} else if (codePoint >= 3754 && codePoint <= 3773) {
						if (codePoint >= 3754 && codePoint <= 3755) {
							return PbUnicodeScript.LAO;

						} else if (codePoint >= 3757 && codePoint <= 3769) {
							return PbUnicodeScript.LAO;

						} else if (codePoint >= 3771 && codePoint <= 3773) {
							return PbUnicodeScript.LAO;
						}

					} else if (codePoint >= 3776 && codePoint <= 3789) {
						if (codePoint >= 3776 && codePoint <= 3780) {
							return PbUnicodeScript.LAO;

						} else if (codePoint == 3782) {
							return PbUnicodeScript.LAO;

						} else if (codePoint >= 3784 && codePoint <= 3789) {
							return PbUnicodeScript.LAO;
						}

					} else if (codePoint >= 3792 && codePoint <= 3805) {
						if (codePoint >= 3792 && codePoint <= 3801) {
							return PbUnicodeScript.LAO;

						} else if (codePoint >= 3804 && codePoint <= 3805) {
							return PbUnicodeScript.LAO;
						}
					}

				} else if (codePoint >= 3840 && codePoint <= 4346) {
					// 3806..3839 lie between third-level spans and return UNKNOWN; TIBETAN starts
					// at 3840.
					if (codePoint >= 3840 && codePoint <= 3979) {
						if (codePoint >= 3840 && codePoint <= 3911) {
							return PbUnicodeScript.TIBETAN;

						} else if (codePoint >= 3913 && codePoint <= 3948) {
							return PbUnicodeScript.TIBETAN;

						} else if (codePoint >= 3953 && codePoint <= 3979) {
							return PbUnicodeScript.TIBETAN;
						}

					} else if (codePoint >= 3984 && codePoint <= 4044) {
						if (codePoint >= 3984 && codePoint <= 3991) {
							return PbUnicodeScript.TIBETAN;

						} else if (codePoint >= 3993 && codePoint <= 4028) {
							return PbUnicodeScript.TIBETAN;

						} else if (codePoint >= 4030 && codePoint <= 4044) {
							return PbUnicodeScript.TIBETAN;
						}

					} else if (codePoint >= 4046 && codePoint <= 4255) {
						if (codePoint >= 4046 && codePoint <= 4052) {
							return PbUnicodeScript.TIBETAN;

						} else if (codePoint >= 4053 && codePoint <= 4056) {
							// 4053..4056 return COMMON after TIBETAN. 4057..4095 return UNKNOWN
							// and 4096 starts MYANMAR.
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 4096 && codePoint <= 4255) {
							return PbUnicodeScript.MYANMAR;
						}

					} else if (codePoint >= 4256 && codePoint <= 4346) {
						if (codePoint >= 4256 && codePoint <= 4293) {
							return PbUnicodeScript.GEORGIAN;

						} else if (codePoint >= 4304 && codePoint <= 4346) {
							return PbUnicodeScript.GEORGIAN;
						}
					}

				} else if (codePoint >= 4347 && codePoint <= 4701) {
					if (codePoint >= 4347 && codePoint <= 4348) {
						// 4347 returns COMMON and 4348 returns GEORGIAN. 4349..4351 return
						// UNKNOWN.
						if (codePoint == 4347) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 4348) {
							return PbUnicodeScript.GEORGIAN;
						}

					} else if (codePoint >= 4352 && codePoint <= 4680) {
						// The leaves abut: 4607 returns HANGUL and 4608 returns ETHIOPIC.
						if (codePoint >= 4352 && codePoint <= 4607) {
							return PbUnicodeScript.HANGUL;

						} else if (codePoint >= 4608 && codePoint <= 4680) {
							return PbUnicodeScript.ETHIOPIC;
						}

					} else if (codePoint >= 4682 && codePoint <= 4694) {
						if (codePoint >= 4682 && codePoint <= 4685) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 4688 && codePoint <= 4694) {
							return PbUnicodeScript.ETHIOPIC;
						}

					} else if (codePoint >= 4696 && codePoint <= 4701) {
						if (codePoint == 4696) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 4698 && codePoint <= 4701) {
							return PbUnicodeScript.ETHIOPIC;
						}
					}
				}

			} else if (codePoint >= 4704 && codePoint <= 6443) {
				// Second-level span starting at 4704; 4702..4703 return UNKNOWN.
				if (codePoint >= 4704 && codePoint <= 4954) {
					if (codePoint >= 4704 && codePoint <= 4784) {
						if (codePoint >= 4704 && codePoint <= 4744) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 4746 && codePoint <= 4749) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 4752 && codePoint <= 4784) {
							return PbUnicodeScript.ETHIOPIC;
						}

					} else if (codePoint >= 4786 && codePoint <= 4800) {
						// 4790..4791 and 4799 miss the leaves, and 4801 lies before the next span.
						// All return UNKNOWN.
						if (codePoint >= 4786 && codePoint <= 4789) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 4792 && codePoint <= 4798) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint == 4800) {
							return PbUnicodeScript.ETHIOPIC;
						}

					} else if (codePoint >= 4802 && codePoint <= 4880) {
						if (codePoint >= 4802 && codePoint <= 4805) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 4808 && codePoint <= 4822) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 4824 && codePoint <= 4880) {
							return PbUnicodeScript.ETHIOPIC;
						}

					} else if (codePoint >= 4882 && codePoint <= 4954) {
						if (codePoint >= 4882 && codePoint <= 4885) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 4888 && codePoint <= 4954) {
							return PbUnicodeScript.ETHIOPIC;
						}
					}

				} else if (codePoint >= 4959 && codePoint <= 5940) {
					if (codePoint >= 4959 && codePoint <= 5108) {
						if (codePoint >= 4959 && codePoint <= 4988) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 4992 && codePoint <= 5017) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 5024 && codePoint <= 5108) {
							return PbUnicodeScript.CHEROKEE;
						}

					} else if (codePoint >= 5120 && codePoint <= 5866) {
						// Three leaves, three scripts. 5789..5791 fall between them and return
						// UNKNOWN.
						if (codePoint >= 5120 && codePoint <= 5759) {
							return PbUnicodeScript.CANADIAN_ABORIGINAL;

						} else if (codePoint >= 5760 && codePoint <= 5788) {
							return PbUnicodeScript.OGHAM;

						} else if (codePoint >= 5792 && codePoint <= 5866) {
							return PbUnicodeScript.RUNIC;
						}

					} else if (codePoint >= 5867 && codePoint <= 5900) {
						// 5867..5869 return COMMON and 5870..5872 return RUNIC. 5873..5887 return
						// UNKNOWN before TAGALOG at 5888.
						if (codePoint >= 5867 && codePoint <= 5869) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 5870 && codePoint <= 5872) {
							return PbUnicodeScript.RUNIC;

						} else if (codePoint >= 5888 && codePoint <= 5900) {
							return PbUnicodeScript.TAGALOG;
						}

					} else if (codePoint >= 5902 && codePoint <= 5940) {
						if (codePoint >= 5902 && codePoint <= 5908) {
							return PbUnicodeScript.TAGALOG;

						} else if (codePoint >= 5920 && codePoint <= 5940) {
							return PbUnicodeScript.HANUNOO;
						}
					}

				} else if (codePoint >= 5941 && codePoint <= 6148) {
					if (codePoint >= 5941 && codePoint <= 5996) {
						if (codePoint >= 5941 && codePoint <= 5942) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 5952 && codePoint <= 5971) {
							return PbUnicodeScript.BUHID;

						} else if (codePoint >= 5984 && codePoint <= 5996) {
							return PbUnicodeScript.TAGBANWA;
						}

					} else if (codePoint >= 5998 && codePoint <= 6109) {
						if (codePoint >= 5998 && codePoint <= 6000) {
							return PbUnicodeScript.TAGBANWA;

						} else if (codePoint >= 6002 && codePoint <= 6003) {
							return PbUnicodeScript.TAGBANWA;

						} else if (codePoint >= 6016 && codePoint <= 6109) {
							return PbUnicodeScript.KHMER;
						}

					} else if (codePoint >= 6112 && codePoint <= 6145) {
						if (codePoint >= 6112 && codePoint <= 6121) {
							return PbUnicodeScript.KHMER;

						} else if (codePoint >= 6128 && codePoint <= 6137) {
							return PbUnicodeScript.KHMER;

						} else if (codePoint >= 6144 && codePoint <= 6145) {
							return PbUnicodeScript.MONGOLIAN;
						}

					} else if (codePoint >= 6146 && codePoint <= 6148) {
						// Single values switch script: 6146..6147 COMMON, 6148 MONGOLIAN, 6149
						// COMMON (next span), then 6150 onward MONGOLIAN.
						if (codePoint >= 6146 && codePoint <= 6147) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 6148) {
							return PbUnicodeScript.MONGOLIAN;
						}
					}

				} else if (codePoint >= 6149 && codePoint <= 6443) {
					if (codePoint >= 6149 && codePoint <= 6158) {
						if (codePoint == 6149) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 6150 && codePoint <= 6158) {
							return PbUnicodeScript.MONGOLIAN;
						}

					} else if (codePoint >= 6160 && codePoint <= 6263) {
						if (codePoint >= 6160 && codePoint <= 6169) {
							return PbUnicodeScript.MONGOLIAN;

						} else if (codePoint >= 6176 && codePoint <= 6263) {
							return PbUnicodeScript.MONGOLIAN;
						}

					} else if (codePoint >= 6272 && codePoint <= 6389) {
						// 6315..6319 return UNKNOWN between the MONGOLIAN and CANADIAN_ABORIGINAL
						// leaves.
						if (codePoint >= 6272 && codePoint <= 6314) {
							return PbUnicodeScript.MONGOLIAN;

						} else if (codePoint >= 6320 && codePoint <= 6389) {
							return PbUnicodeScript.CANADIAN_ABORIGINAL;
						}

					} else if (codePoint >= 6400 && codePoint <= 6443) {
						if (codePoint >= 6400 && codePoint <= 6428) {
							return PbUnicodeScript.LIMBU;

						} else if (codePoint >= 6432 && codePoint <= 6443) {
							return PbUnicodeScript.LIMBU;
						}
					}
				}

			} else if (codePoint >= 6448 && codePoint <= 7543) {
				// 6444..6447 lie between second-level spans and return UNKNOWN.
				if (codePoint >= 6448 && codePoint <= 6683) {
					if (codePoint >= 6448 && codePoint <= 6479) {
						if (codePoint >= 6448 && codePoint <= 6459) {
							return PbUnicodeScript.LIMBU;

						} else if (codePoint == 6464) {
							return PbUnicodeScript.LIMBU;

						} else if (codePoint >= 6468 && codePoint <= 6479) {
							return PbUnicodeScript.LIMBU;
						}

					} else if (codePoint >= 6480 && codePoint <= 6571) {
						if (codePoint >= 6480 && codePoint <= 6509) {
							return PbUnicodeScript.TAI_LE;

						} else if (codePoint >= 6512 && codePoint <= 6516) {
							return PbUnicodeScript.TAI_LE;

						} else if (codePoint >= 6528 && codePoint <= 6571) {
							return PbUnicodeScript.NEW_TAI_LUE;
						}

					} else if (codePoint >= 6576 && codePoint <= 6623) {
						if (codePoint >= 6576 && codePoint <= 6601) {
							return PbUnicodeScript.NEW_TAI_LUE;

						} else if (codePoint >= 6608 && codePoint <= 6618) {
							return PbUnicodeScript.NEW_TAI_LUE;

						} else if (codePoint >= 6622 && codePoint <= 6623) {
							return PbUnicodeScript.NEW_TAI_LUE;
						}

					} else if (codePoint >= 6624 && codePoint <= 6683) {
						// 6624..6655 return KHMER although they are far from the earlier KHMER
						// leaves near 6016. Script values are not grouped in one place, so a
						// search for one script must check every leaf.
						if (codePoint >= 6624 && codePoint <= 6655) {
							return PbUnicodeScript.KHMER;

						} else if (codePoint >= 6656 && codePoint <= 6683) {
							return PbUnicodeScript.BUGINESE;
						}
					}

				} else if (codePoint >= 6686 && codePoint <= 7223) {
					if (codePoint >= 6686 && codePoint <= 6780) {
						if (codePoint >= 6686 && codePoint <= 6687) {
							return PbUnicodeScript.BUGINESE;

						} else if (codePoint >= 6688 && codePoint <= 6750) {
							return PbUnicodeScript.TAI_THAM;

						} else if (codePoint >= 6752 && codePoint <= 6780) {
							return PbUnicodeScript.TAI_THAM;
						}

					} else if (codePoint >= 6783 && codePoint <= 6829) {
						if (codePoint >= 6783 && codePoint <= 6793) {
							return PbUnicodeScript.TAI_THAM;

						} else if (codePoint >= 6800 && codePoint <= 6809) {
							return PbUnicodeScript.TAI_THAM;

						} else if (codePoint >= 6816 && codePoint <= 6829) {
							return PbUnicodeScript.TAI_THAM;
						}

					} else if (codePoint >= 6912 && codePoint <= 7082) {
						// 6830..6911 lie before this span and return UNKNOWN; BALINESE starts at
						// 6912.
						if (codePoint >= 6912 && codePoint <= 6987) {
							return PbUnicodeScript.BALINESE;

						} else if (codePoint >= 6992 && codePoint <= 7036) {
							return PbUnicodeScript.BALINESE;

						} else if (codePoint >= 7040 && codePoint <= 7082) {
							return PbUnicodeScript.SUNDANESE;
						}

					} else if (codePoint >= 7086 && codePoint <= 7223) {
						if (codePoint >= 7086 && codePoint <= 7097) {
							return PbUnicodeScript.SUNDANESE;

						} else if (codePoint >= 7168 && codePoint <= 7223) {
							return PbUnicodeScript.LEPCHA;
						}
					}

				} else if (codePoint >= 7227 && codePoint <= 7410) {
					if (codePoint >= 7227 && codePoint <= 7295) {
						if (codePoint >= 7227 && codePoint <= 7241) {
							return PbUnicodeScript.LEPCHA;

						} else if (codePoint >= 7245 && codePoint <= 7247) {
							return PbUnicodeScript.LEPCHA;

						} else if (codePoint >= 7248 && codePoint <= 7295) {
							return PbUnicodeScript.OL_CHIKI;
						}

					} else if (codePoint >= 7376 && codePoint <= 7392) {
						// 7376..7410 are covered without a hole: INHERITED and COMMON leaves
						// alternate, for example 7379 COMMON and 7380 INHERITED. 7296..7375 return
						// UNKNOWN.
						if (codePoint >= 7376 && codePoint <= 7378) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint == 7379) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 7380 && codePoint <= 7392) {
							return PbUnicodeScript.INHERITED;
						}

					} else if (codePoint >= 7393 && codePoint <= 7404) {
						if (codePoint == 7393) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 7394 && codePoint <= 7400) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint >= 7401 && codePoint <= 7404) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 7405 && codePoint <= 7410) {
						if (codePoint == 7405) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint >= 7406 && codePoint <= 7410) {
							return PbUnicodeScript.COMMON;
						}
					}

				} else if (codePoint >= 7424 && codePoint <= 7543) {
					// 7424..7543 are covered without a hole, but the script alternates among
					// LATIN, GREEK and CYRILLIC: 7467 CYRILLIC, 7517 GREEK, 7531 LATIN. 7411..7423
					// return UNKNOWN.
					if (codePoint >= 7424 && codePoint <= 7466) {
						if (codePoint >= 7424 && codePoint <= 7461) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint >= 7462 && codePoint <= 7466) {
							return PbUnicodeScript.GREEK;
						}

					} else if (codePoint >= 7467 && codePoint <= 7516) {
						if (codePoint == 7467) {
							return PbUnicodeScript.CYRILLIC;

						} else if (codePoint >= 7468 && codePoint <= 7516) {
							return PbUnicodeScript.LATIN;
						}

					} else if (codePoint >= 7517 && codePoint <= 7525) {
						if (codePoint >= 7517 && codePoint <= 7521) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 7522 && codePoint <= 7525) {
							return PbUnicodeScript.LATIN;
						}

					} else if (codePoint >= 7526 && codePoint <= 7543) {
						if (codePoint >= 7526 && codePoint <= 7530) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 7531 && codePoint <= 7543) {
							return PbUnicodeScript.LATIN;
						}
					}
				}
			}

		} else if (codePoint >= 7544 && codePoint <= 64109) {
			if (codePoint >= 7544 && codePoint <= 8526) {
				if (codePoint >= 7544 && codePoint <= 8023) {
					if (codePoint >= 7544 && codePoint <= 7615) {
						// 7544 returns CYRILLIC, 7545..7614 return LATIN and 7615 returns GREEK.
						if (codePoint == 7544) {
							return PbUnicodeScript.CYRILLIC;

						} else if (codePoint >= 7545 && codePoint <= 7614) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint == 7615) {
							return PbUnicodeScript.GREEK;
						}

					} else if (codePoint >= 7616 && codePoint <= 7935) {
						// 7655..7676 fall between the INHERITED leaves and return UNKNOWN.
						if (codePoint >= 7616 && codePoint <= 7654) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint >= 7677 && codePoint <= 7679) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint >= 7680 && codePoint <= 7935) {
							return PbUnicodeScript.LATIN;
						}

					} else if (codePoint >= 7936 && codePoint <= 8005) {
						if (codePoint >= 7936 && codePoint <= 7957) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 7960 && codePoint <= 7965) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 7968 && codePoint <= 8005) {
							return PbUnicodeScript.GREEK;
						}

					} else if (codePoint >= 8008 && codePoint <= 8023) {
						if (codePoint >= 8008 && codePoint <= 8013) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 8016 && codePoint <= 8023) {
							return PbUnicodeScript.GREEK;
						}
					}

				} else if (codePoint >= 8025 && codePoint <= 8190) {
					if (codePoint >= 8025 && codePoint <= 8029) {
						// Only odd values match here: 8025, 8027 and 8029. 8024, 8026, 8028 and
						// 8030 return UNKNOWN.
						if (codePoint == 8025) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint == 8027) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint == 8029) {
							return PbUnicodeScript.GREEK;
						}

					} else if (codePoint >= 8031 && codePoint <= 8132) {
						if (codePoint >= 8031 && codePoint <= 8061) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 8064 && codePoint <= 8116) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 8118 && codePoint <= 8132) {
							return PbUnicodeScript.GREEK;
						}

					} else if (codePoint >= 8134 && codePoint <= 8175) {
						if (codePoint >= 8134 && codePoint <= 8147) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 8150 && codePoint <= 8155) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 8157 && codePoint <= 8175) {
							return PbUnicodeScript.GREEK;
						}

					} else if (codePoint >= 8178 && codePoint <= 8190) {
						if (codePoint >= 8178 && codePoint <= 8180) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 8182 && codePoint <= 8190) {
							return PbUnicodeScript.GREEK;
						}
					}

				} else if (codePoint >= 8192 && codePoint <= 8432) {
					if (codePoint >= 8192 && codePoint <= 8292) {
						if (codePoint >= 8192 && codePoint <= 8203) {
							// 8204..8205 return INHERITED between the COMMON runs 8192..8203 and
							// 8206..8292.
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 8204 && codePoint <= 8205) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint >= 8206 && codePoint <= 8292) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 8298 && codePoint <= 8318) {
						// 8293..8297 return UNKNOWN. 8305 returns LATIN inside COMMON runs, and
						// 8306..8307 return UNKNOWN.
						if (codePoint >= 8298 && codePoint <= 8304) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 8305) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint >= 8308 && codePoint <= 8318) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 8319 && codePoint <= 8340) {
						// 8319 LATIN, 8320..8334 COMMON, 8335 UNKNOWN, then 8336..8340 LATIN.
						if (codePoint == 8319) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint >= 8320 && codePoint <= 8334) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 8336 && codePoint <= 8340) {
							return PbUnicodeScript.LATIN;
						}

					} else if (codePoint >= 8352 && codePoint <= 8432) {
						// 8341..8351 and 8377..8399 return UNKNOWN.
						if (codePoint >= 8352 && codePoint <= 8376) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 8400 && codePoint <= 8432) {
							return PbUnicodeScript.INHERITED;
						}
					}

				} else if (codePoint >= 8448 && codePoint <= 8526) {
					// 8448..8526 are covered without a hole while COMMON, GREEK and LATIN
					// alternate: 8486 GREEK, 8490 LATIN, 8498 LATIN, 8526 LATIN.
					if (codePoint >= 8448 && codePoint <= 8486) {
						if (codePoint >= 8448 && codePoint <= 8485) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 8486) {
							return PbUnicodeScript.GREEK;
						}

					} else if (codePoint >= 8487 && codePoint <= 8491) {
						if (codePoint >= 8487 && codePoint <= 8489) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 8490 && codePoint <= 8491) {
							return PbUnicodeScript.LATIN;
						}

					} else if (codePoint >= 8492 && codePoint <= 8498) {
						if (codePoint >= 8492 && codePoint <= 8497) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 8498) {
							return PbUnicodeScript.LATIN;
						}

					} else if (codePoint >= 8499 && codePoint <= 8526) {
						if (codePoint >= 8499 && codePoint <= 8525) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 8526) {
							return PbUnicodeScript.LATIN;
						}
					}
				}

			} else if (codePoint >= 8527 && codePoint <= 11726) {
				// Second-level span 8527..11726; 11727 falls between it and the next span at
				// 11728.
				if (codePoint >= 8527 && codePoint <= 9988) {
					if (codePoint >= 8527 && codePoint <= 8585) {
						// 8527..8543 COMMON, 8544..8584 LATIN and 8585 COMMON. 8586..8591 return
						// UNKNOWN.
						if (codePoint >= 8527 && codePoint <= 8543) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 8544 && codePoint <= 8584) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint == 8585) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 8592 && codePoint <= 9290) {
						if (codePoint >= 8592 && codePoint <= 9192) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 9216 && codePoint <= 9254) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 9280 && codePoint <= 9290) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 9312 && codePoint <= 9955) {
						// 9934 and 9954 miss the leaves, and 9956..9959 lie before the next span.
						// All return UNKNOWN.
						if (codePoint >= 9312 && codePoint <= 9933) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 9935 && codePoint <= 9953) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 9955) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 9960 && codePoint <= 9988) {
						if (codePoint >= 9960 && codePoint <= 9983) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 9985 && codePoint <= 9988) {
							return PbUnicodeScript.COMMON;
						}
					}

				} else if (codePoint >= 9990 && codePoint <= 10188) {
					// Many COMMON leaves separated by short holes. 9994..9995, 10024, 10060,
					// 10062, 10067..10069, 10079..10080, 10133..10135, 10160, 10175 and 10187
					// return UNKNOWN.
					if (codePoint >= 9990 && codePoint <= 10059) {
						if (codePoint >= 9990 && codePoint <= 9993) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 9996 && codePoint <= 10023) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 10025 && codePoint <= 10059) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 10061 && codePoint <= 10078) {
						if (codePoint == 10061) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 10063 && codePoint <= 10066) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 10070 && codePoint <= 10078) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 10081 && codePoint <= 10174) {
						if (codePoint >= 10081 && codePoint <= 10132) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 10136 && codePoint <= 10159) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 10161 && codePoint <= 10174) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 10176 && codePoint <= 10188) {
						if (codePoint >= 10176 && codePoint <= 10186) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 10188) {
							return PbUnicodeScript.COMMON;
						}
					}

				} else if (codePoint >= 10192 && codePoint <= 11621) {
					if (codePoint >= 10192 && codePoint <= 11084) {
						// 10240..10495 return BRAILLE between two COMMON runs.
						if (codePoint >= 10192 && codePoint <= 10239) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 10240 && codePoint <= 10495) {
							return PbUnicodeScript.BRAILLE;

						} else if (codePoint >= 10496 && codePoint <= 11084) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 11088 && codePoint <= 11358) {
						// 11085..11087 and 11098..11263 return UNKNOWN, as does 11311 between the
						// GLAGOLITIC leaves.
						if (codePoint >= 11088 && codePoint <= 11097) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 11264 && codePoint <= 11310) {
							return PbUnicodeScript.GLAGOLITIC;

						} else if (codePoint >= 11312 && codePoint <= 11358) {
							return PbUnicodeScript.GLAGOLITIC;
						}

					} else if (codePoint >= 11360 && codePoint <= 11519) {
						// 11359 returns UNKNOWN. 11506..11512 fall between the COPTIC leaves and
						// also return UNKNOWN.
						if (codePoint >= 11360 && codePoint <= 11391) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint >= 11392 && codePoint <= 11505) {
							return PbUnicodeScript.COPTIC;

						} else if (codePoint >= 11513 && codePoint <= 11519) {
							return PbUnicodeScript.COPTIC;
						}

					} else if (codePoint >= 11520 && codePoint <= 11621) {
						// 11558..11567 fall between the leaves, and 11622..11630 before the next
						// span. All return UNKNOWN.
						if (codePoint >= 11520 && codePoint <= 11557) {
							return PbUnicodeScript.GEORGIAN;

						} else if (codePoint >= 11568 && codePoint <= 11621) {
							return PbUnicodeScript.TIFINAGH;
						}
					}

				} else if (codePoint >= 11631 && codePoint <= 11726) {
					if (codePoint >= 11631 && codePoint <= 11670) {
						if (codePoint == 11631) {
							return PbUnicodeScript.TIFINAGH;

						} else if (codePoint >= 11648 && codePoint <= 11670) {
							return PbUnicodeScript.ETHIOPIC;
						}

					} else if (codePoint >= 11680 && codePoint <= 11694) {
						// The ETHIOPIC leaves leave single holes at 11687, 11695, 11703, 11711 and
						// 11719, each of which returns UNKNOWN.
						if (codePoint >= 11680 && codePoint <= 11686) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 11688 && codePoint <= 11694) {
							return PbUnicodeScript.ETHIOPIC;
						}

					} else if (codePoint >= 11696 && codePoint <= 11710) {
						if (codePoint >= 11696 && codePoint <= 11702) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 11704 && codePoint <= 11710) {
							return PbUnicodeScript.ETHIOPIC;
						}

					} else if (codePoint >= 11712 && codePoint <= 11726) {
						if (codePoint >= 11712 && codePoint <= 11718) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 11720 && codePoint <= 11726) {
							return PbUnicodeScript.ETHIOPIC;
						}
					}
				}

			} else if (codePoint >= 11728 && codePoint <= 19967) {
				// Second-level span from 11728 to 19967, which is followed directly by 19968.
				if (codePoint >= 11728 && codePoint <= 12294) {
					if (codePoint >= 11728 && codePoint <= 11775) {
						if (codePoint >= 11728 && codePoint <= 11734) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 11736 && codePoint <= 11742) {
							return PbUnicodeScript.ETHIOPIC;

						} else if (codePoint >= 11744 && codePoint <= 11775) {
							// 11743 returns UNKNOWN and 11744..11775 return CYRILLIC.
							return PbUnicodeScript.CYRILLIC;
						}

					} else if (codePoint >= 11776 && codePoint <= 12019) {
						// 11826..11903, 11930 and 12020..12031 return UNKNOWN.
						if (codePoint >= 11776 && codePoint <= 11825) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 11904 && codePoint <= 11929) {
							return PbUnicodeScript.HAN;

						} else if (codePoint >= 11931 && codePoint <= 12019) {
							return PbUnicodeScript.HAN;
						}

					} else if (codePoint >= 12032 && codePoint <= 12292) {
						// 12246..12271 and 12284..12287 return UNKNOWN.
						if (codePoint >= 12032 && codePoint <= 12245) {
							return PbUnicodeScript.HAN;

						} else if (codePoint >= 12272 && codePoint <= 12283) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 12288 && codePoint <= 12292) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 12293 && codePoint <= 12294) {
						// Single values switch script: 12293 HAN, 12294 COMMON, 12295 HAN, then
						// 12296..12320 COMMON.
						if (codePoint == 12293) {
							return PbUnicodeScript.HAN;

						} else if (codePoint == 12294) {
							return PbUnicodeScript.COMMON;
						}
					}

				} else if (codePoint >= 12295 && codePoint <= 12447) {
					if (codePoint >= 12295 && codePoint <= 12329) {
						if (codePoint == 12295) {
							return PbUnicodeScript.HAN;

						} else if (codePoint >= 12296 && codePoint <= 12320) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 12321 && codePoint <= 12329) {
							return PbUnicodeScript.HAN;
						}

					} else if (codePoint >= 12330 && codePoint <= 12347) {
						// Contiguous leaves: 12330..12335 INHERITED, 12336..12343 COMMON and
						// 12344..12347 HAN.
						if (codePoint >= 12330 && codePoint <= 12335) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint >= 12336 && codePoint <= 12343) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 12344 && codePoint <= 12347) {
							return PbUnicodeScript.HAN;
						}

					} else if (codePoint >= 12348 && codePoint <= 12442) {
						// 12352 and 12439..12440 miss the leaves and return UNKNOWN.
						if (codePoint >= 12348 && codePoint <= 12351) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 12353 && codePoint <= 12438) {
							return PbUnicodeScript.HIRAGANA;

						} else if (codePoint >= 12441 && codePoint <= 12442) {
							return PbUnicodeScript.INHERITED;
						}

					} else if (codePoint >= 12443 && codePoint <= 12447) {
						if (codePoint >= 12443 && codePoint <= 12444) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 12445 && codePoint <= 12447) {
							return PbUnicodeScript.HIRAGANA;
						}
					}

				} else if (codePoint >= 12448 && codePoint <= 12830) {
					if (codePoint >= 12448 && codePoint <= 12540) {
						// 12448 returns COMMON and 12449..12538 return KATAKANA.
						if (codePoint == 12448) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 12449 && codePoint <= 12538) {
							return PbUnicodeScript.KATAKANA;

						} else if (codePoint >= 12539 && codePoint <= 12540) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 12541 && codePoint <= 12686) {
						// 12544..12548 and 12590..12592 return UNKNOWN.
						if (codePoint >= 12541 && codePoint <= 12543) {
							return PbUnicodeScript.KATAKANA;

						} else if (codePoint >= 12549 && codePoint <= 12589) {
							return PbUnicodeScript.BOPOMOFO;

						} else if (codePoint >= 12593 && codePoint <= 12686) {
							return PbUnicodeScript.HANGUL;
						}

					} else if (codePoint >= 12688 && codePoint <= 12771) {
						// 12687, 12728..12735 and 12772..12783 return UNKNOWN.
						if (codePoint >= 12688 && codePoint <= 12703) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 12704 && codePoint <= 12727) {
							return PbUnicodeScript.BOPOMOFO;

						} else if (codePoint >= 12736 && codePoint <= 12771) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 12784 && codePoint <= 12830) {
						if (codePoint >= 12784 && codePoint <= 12799) {
							return PbUnicodeScript.KATAKANA;

						} else if (codePoint >= 12800 && codePoint <= 12830) {
							return PbUnicodeScript.HANGUL;
						}
					}

				} else if (codePoint >= 12832 && codePoint <= 19967) {
					// 12831 lies before this span and returns UNKNOWN.
					if (codePoint >= 12832 && codePoint <= 12926) {
						if (codePoint >= 12832 && codePoint <= 12895) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 12896 && codePoint <= 12926) {
							return PbUnicodeScript.HANGUL;
						}

					} else if (codePoint >= 12927 && codePoint <= 13054) {
						if (codePoint >= 12927 && codePoint <= 13007) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 13008 && codePoint <= 13054) {
							return PbUnicodeScript.KATAKANA;
						}

					} else if (codePoint >= 13056 && codePoint <= 13311) {
						if (codePoint >= 13056 && codePoint <= 13143) {
							return PbUnicodeScript.KATAKANA;

						} else if (codePoint >= 13144 && codePoint <= 13311) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 13312 && codePoint <= 19967) {
						// 13312..19893 HAN, 19894..19903 UNKNOWN, 19904..19967 COMMON.
						if (codePoint >= 13312 && codePoint <= 19893) {
							return PbUnicodeScript.HAN;

						} else if (codePoint >= 19904 && codePoint <= 19967) {
							return PbUnicodeScript.COMMON;
						}
					}
				}

			} else if (codePoint >= 19968 && codePoint <= 64109) {
				// Last second-level span of the third top-level span, ending at 64109.
				if (codePoint >= 19968 && codePoint <= 42887) {
					if (codePoint >= 19968 && codePoint <= 42182) {
						// 19968..40907 return HAN. 40908..40959 return UNKNOWN before YI at 40960.
						if (codePoint >= 19968 && codePoint <= 40907) {
							return PbUnicodeScript.HAN;

						} else if (codePoint >= 40960 && codePoint <= 42124) {
							return PbUnicodeScript.YI;

						} else if (codePoint >= 42128 && codePoint <= 42182) {
							return PbUnicodeScript.YI;
						}

					} else if (codePoint >= 42192 && codePoint <= 42591) {
						// 42183..42191 and 42540..42559 return UNKNOWN.
						if (codePoint >= 42192 && codePoint <= 42239) {
							return PbUnicodeScript.LISU;

						} else if (codePoint >= 42240 && codePoint <= 42539) {
							return PbUnicodeScript.VAI;

						} else if (codePoint >= 42560 && codePoint <= 42591) {
							return PbUnicodeScript.CYRILLIC;
						}

					} else if (codePoint >= 42594 && codePoint <= 42743) {
						// 42592..42593, 42612..42619, 42648..42655 and 42744..42751 return
						// UNKNOWN.
						if (codePoint >= 42594 && codePoint <= 42611) {
							return PbUnicodeScript.CYRILLIC;

						} else if (codePoint >= 42620 && codePoint <= 42647) {
							return PbUnicodeScript.CYRILLIC;

						} else if (codePoint >= 42656 && codePoint <= 42743) {
							return PbUnicodeScript.BAMUM;
						}

					} else if (codePoint >= 42752 && codePoint <= 42887) {
						// 42785 returns COMMON and 42786 returns LATIN. 42888 moves to the next
						// span and returns COMMON.
						if (codePoint >= 42752 && codePoint <= 42785) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 42786 && codePoint <= 42887) {
							return PbUnicodeScript.LATIN;
						}
					}

				} else if (codePoint >= 42888 && codePoint <= 43347) {
					if (codePoint >= 42888 && codePoint <= 43007) {
						// 42893..43002 fall between the LATIN leaves and return UNKNOWN.
						if (codePoint >= 42888 && codePoint <= 42890) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 42891 && codePoint <= 42892) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint >= 43003 && codePoint <= 43007) {
							return PbUnicodeScript.LATIN;
						}

					} else if (codePoint >= 43008 && codePoint <= 43127) {
						// 43052..43055 and 43066..43071 return UNKNOWN.
						if (codePoint >= 43008 && codePoint <= 43051) {
							return PbUnicodeScript.SYLOTI_NAGRI;

						} else if (codePoint >= 43056 && codePoint <= 43065) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 43072 && codePoint <= 43127) {
							return PbUnicodeScript.PHAGS_PA;
						}

					} else if (codePoint >= 43136 && codePoint <= 43259) {
						// 43128..43135, 43205..43213, 43226..43231 and 43260..43263 return
						// UNKNOWN.
						if (codePoint >= 43136 && codePoint <= 43204) {
							return PbUnicodeScript.SAURASHTRA;

						} else if (codePoint >= 43214 && codePoint <= 43225) {
							return PbUnicodeScript.SAURASHTRA;

						} else if (codePoint >= 43232 && codePoint <= 43259) {
							return PbUnicodeScript.DEVANAGARI;
						}

					} else if (codePoint >= 43264 && codePoint <= 43347) {
						if (codePoint >= 43264 && codePoint <= 43311) {
							return PbUnicodeScript.KAYAH_LI;

						} else if (codePoint >= 43312 && codePoint <= 43347) {
							return PbUnicodeScript.REJANG;
						}
					}

				} else if (codePoint >= 43359 && codePoint <= 43714) {
					if (codePoint >= 43359 && codePoint <= 43469) {
						// 43348..43358 lie before this span. 43359 returns REJANG and 43360 starts
						// HANGUL.
						if (codePoint == 43359) {
							return PbUnicodeScript.REJANG;

						} else if (codePoint >= 43360 && codePoint <= 43388) {
							return PbUnicodeScript.HANGUL;

						} else if (codePoint >= 43392 && codePoint <= 43469) {
							return PbUnicodeScript.JAVANESE;
						}

					} else if (codePoint >= 43471 && codePoint <= 43574) {
						if (codePoint >= 43471 && codePoint <= 43481) {
							return PbUnicodeScript.JAVANESE;

						} else if (codePoint >= 43486 && codePoint <= 43487) {
							return PbUnicodeScript.JAVANESE;

						} else if (codePoint >= 43520 && codePoint <= 43574) {
							return PbUnicodeScript.CHAM;
						}

					} else if (codePoint >= 43584 && codePoint <= 43615) {
						if (codePoint >= 43584 && codePoint <= 43597) {
							return PbUnicodeScript.CHAM;

						} else if (codePoint >= 43600 && codePoint <= 43609) {
							return PbUnicodeScript.CHAM;

						} else if (codePoint >= 43612 && codePoint <= 43615) {
							return PbUnicodeScript.CHAM;
						}

					} else if (codePoint >= 43616 && codePoint <= 43714) {
						if (codePoint >= 43616 && codePoint <= 43643) {
							return PbUnicodeScript.MYANMAR;

						} else if (codePoint >= 43648 && codePoint <= 43714) {
							return PbUnicodeScript.TAI_VIET;
						}
					}

				} else if (codePoint >= 43739 && codePoint <= 64109) {
					// 43715..43738 lie before this span and return UNKNOWN.
					if (codePoint >= 43739 && codePoint <= 44013) {
						if (codePoint >= 43739 && codePoint <= 43743) {
							return PbUnicodeScript.TAI_VIET;

						} else if (codePoint >= 43968 && codePoint <= 44013) {
							return PbUnicodeScript.MEETEI_MAYEK;
						}

					} else if (codePoint >= 44016 && codePoint <= 55203) {
						// 44026..44031 return UNKNOWN and 44032..55203 return HANGUL.
						if (codePoint >= 44016 && codePoint <= 44025) {
							return PbUnicodeScript.MEETEI_MAYEK;

						} else if (codePoint >= 44032 && codePoint <= 55203) {
							return PbUnicodeScript.HANGUL;
						}

					} else if (codePoint >= 55216 && codePoint <= 55291) {
						// 55204..55215 and 55239..55242 return UNKNOWN.
						if (codePoint >= 55216 && codePoint <= 55238) {
							return PbUnicodeScript.HANGUL;

						} else if (codePoint >= 55243 && codePoint <= 55291) {
							return PbUnicodeScript.HANGUL;
						}

					} else if (codePoint >= 63744 && codePoint <= 64109) {
						// Trace for 60000: it enters 43739..64109 but no fourth-level span, so it
						// returns UNKNOWN. The same holds for all of 55292..63743.
						if (codePoint >= 63744 && codePoint <= 64045) {
							return PbUnicodeScript.HAN;

						} else if (codePoint >= 64048 && codePoint <= 64109) {
							return PbUnicodeScript.HAN;
						}
					}
				}
			}

		} else if (codePoint >= 64112 && codePoint <= 917999) {
			if (codePoint >= 64112 && codePoint <= 65518) {
				if (codePoint >= 64112 && codePoint <= 64829) {
					if (codePoint >= 64112 && codePoint <= 64279) {
						// 64218..64255 and 64263..64274 return UNKNOWN. 64256..64262 return LATIN
						// and 64275..64279 return ARMENIAN.
						if (codePoint >= 64112 && codePoint <= 64217) {
							return PbUnicodeScript.HAN;

						} else if (codePoint >= 64256 && codePoint <= 64262) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint >= 64275 && codePoint <= 64279) {
							return PbUnicodeScript.ARMENIAN;
						}

					} else if (codePoint >= 64285 && codePoint <= 64318) {
						// 64311 and 64317 miss the HEBREW leaves, and 64319 lies before the next
						// span. All return UNKNOWN.
						if (codePoint >= 64285 && codePoint <= 64310) {
							return PbUnicodeScript.HEBREW;

						} else if (codePoint >= 64312 && codePoint <= 64316) {
							return PbUnicodeScript.HEBREW;

						} else if (codePoint == 64318) {
							return PbUnicodeScript.HEBREW;
						}

					} else if (codePoint >= 64320 && codePoint <= 64335) {
						// 64322 and 64325 fall between the leaves and return UNKNOWN.
						if (codePoint >= 64320 && codePoint <= 64321) {
							return PbUnicodeScript.HEBREW;

						} else if (codePoint >= 64323 && codePoint <= 64324) {
							return PbUnicodeScript.HEBREW;

						} else if (codePoint >= 64326 && codePoint <= 64335) {
							return PbUnicodeScript.HEBREW;
						}

					} else if (codePoint >= 64336 && codePoint <= 64829) {
						// 64434..64466 fall between the ARABIC leaves and return UNKNOWN.
						if (codePoint >= 64336 && codePoint <= 64433) {
							return PbUnicodeScript.ARABIC;

						} else if (codePoint >= 64467 && codePoint <= 64829) {
							return PbUnicodeScript.ARABIC;
						}
					}

				} else if (codePoint >= 64830 && codePoint <= 65131) {
					if (codePoint >= 64830 && codePoint <= 64967) {
						// 64830..64831 return COMMON. 64832..64847 and 64912..64913 return
						// UNKNOWN.
						if (codePoint >= 64830 && codePoint <= 64831) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 64848 && codePoint <= 64911) {
							return PbUnicodeScript.ARABIC;

						} else if (codePoint >= 64914 && codePoint <= 64967) {
							return PbUnicodeScript.ARABIC;
						}

					} else if (codePoint >= 65008 && codePoint <= 65039) {
						// 65008..65020 ARABIC, 65021 COMMON, 65022..65023 UNKNOWN, then
						// 65024..65039 INHERITED.
						if (codePoint >= 65008 && codePoint <= 65020) {
							return PbUnicodeScript.ARABIC;

						} else if (codePoint == 65021) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 65024 && codePoint <= 65039) {
							return PbUnicodeScript.INHERITED;
						}

					} else if (codePoint >= 65040 && codePoint <= 65106) {
						// 65050..65055 and 65063..65071 return UNKNOWN.
						if (codePoint >= 65040 && codePoint <= 65049) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 65056 && codePoint <= 65062) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint >= 65072 && codePoint <= 65106) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 65108 && codePoint <= 65131) {
						if (codePoint >= 65108 && codePoint <= 65126) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 65128 && codePoint <= 65131) {
							return PbUnicodeScript.COMMON;
						}
					}

				} else if (codePoint >= 65136 && codePoint <= 65437) {
					if (codePoint >= 65136 && codePoint <= 65279) {
						// 65141 and 65277..65278 return UNKNOWN. 65279 returns COMMON, and 65280
						// lies before the next span.
						if (codePoint >= 65136 && codePoint <= 65140) {
							return PbUnicodeScript.ARABIC;

						} else if (codePoint >= 65142 && codePoint <= 65276) {
							return PbUnicodeScript.ARABIC;

						} else if (codePoint == 65279) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 65281 && codePoint <= 65344) {
						// Contiguous leaves: 65281..65312 COMMON, 65313..65338 LATIN and
						// 65339..65344 COMMON.
						if (codePoint >= 65281 && codePoint <= 65312) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 65313 && codePoint <= 65338) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint >= 65339 && codePoint <= 65344) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 65345 && codePoint <= 65391) {
						// 65370 returns LATIN, 65371 COMMON and 65382 KATAKANA.
						if (codePoint >= 65345 && codePoint <= 65370) {
							return PbUnicodeScript.LATIN;

						} else if (codePoint >= 65371 && codePoint <= 65381) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 65382 && codePoint <= 65391) {
							return PbUnicodeScript.KATAKANA;
						}

					} else if (codePoint >= 65392 && codePoint <= 65437) {
						// 65392 returns COMMON between KATAKANA runs. 65438..65439, handled by the
						// next span, return COMMON as well.
						if (codePoint == 65392) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 65393 && codePoint <= 65437) {
							return PbUnicodeScript.KATAKANA;
						}
					}

				} else if (codePoint >= 65438 && codePoint <= 65518) {
					if (codePoint >= 65438 && codePoint <= 65470) {
						// The HANGUL leaves here leave holes at 65471..65473, 65480..65481,
						// 65488..65489, 65496..65497 and 65501..65503, which all return UNKNOWN.
						if (codePoint >= 65438 && codePoint <= 65439) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 65440 && codePoint <= 65470) {
							return PbUnicodeScript.HANGUL;
						}

					} else if (codePoint >= 65474 && codePoint <= 65487) {
						if (codePoint >= 65474 && codePoint <= 65479) {
							return PbUnicodeScript.HANGUL;

						} else if (codePoint >= 65482 && codePoint <= 65487) {
							return PbUnicodeScript.HANGUL;
						}

					} else if (codePoint >= 65490 && codePoint <= 65500) {
						if (codePoint >= 65490 && codePoint <= 65495) {
							return PbUnicodeScript.HANGUL;

						} else if (codePoint >= 65498 && codePoint <= 65500) {
							return PbUnicodeScript.HANGUL;
						}

					} else if (codePoint >= 65504 && codePoint <= 65518) {
						// 65511 returns UNKNOWN. 65519..65528 lie between second-level spans and
						// return UNKNOWN too.
						if (codePoint >= 65504 && codePoint <= 65510) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 65512 && codePoint <= 65518) {
							return PbUnicodeScript.COMMON;
						}
					}
				}

			} else if (codePoint >= 65529 && codePoint <= 68099) {
				// Second-level span starting at 65529, the first span whose leaves reach past
				// 65535.
				if (codePoint >= 65529 && codePoint <= 65855) {
					if (codePoint >= 65529 && codePoint <= 65574) {
						// 65529..65533 return COMMON and 65534..65535 return UNKNOWN. A lone
						// UTF-16 char never exceeds 65535, so the leaves from 65536 on are reached
						// only with a full code point, such as String.codePointAt returns.
						if (codePoint >= 65529 && codePoint <= 65533) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 65536 && codePoint <= 65547) {
							return PbUnicodeScript.LINEAR_B;

						} else if (codePoint >= 65549 && codePoint <= 65574) {
							return PbUnicodeScript.LINEAR_B;
						}

					} else if (codePoint >= 65576 && codePoint <= 65613) {
						if (codePoint >= 65576 && codePoint <= 65594) {
							return PbUnicodeScript.LINEAR_B;

						} else if (codePoint >= 65596 && codePoint <= 65597) {
							return PbUnicodeScript.LINEAR_B;

						} else if (codePoint >= 65599 && codePoint <= 65613) {
							return PbUnicodeScript.LINEAR_B;
						}

					} else if (codePoint >= 65616 && codePoint <= 65794) {
						// 65630..65663 and 65787..65791 return UNKNOWN. 65792..65794 return
						// COMMON.
						if (codePoint >= 65616 && codePoint <= 65629) {
							return PbUnicodeScript.LINEAR_B;

						} else if (codePoint >= 65664 && codePoint <= 65786) {
							return PbUnicodeScript.LINEAR_B;

						} else if (codePoint >= 65792 && codePoint <= 65794) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 65799 && codePoint <= 65855) {
						if (codePoint >= 65799 && codePoint <= 65843) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 65847 && codePoint <= 65855) {
							return PbUnicodeScript.COMMON;
						}
					}

				} else if (codePoint >= 65856 && codePoint <= 66463) {
					if (codePoint >= 65856 && codePoint <= 66044) {
						if (codePoint >= 65856 && codePoint <= 65930) {
							return PbUnicodeScript.GREEK;

						} else if (codePoint >= 65936 && codePoint <= 65947) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 66000 && codePoint <= 66044) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 66045 && codePoint <= 66256) {
						// 66045 returns INHERITED. 66046..66175 return UNKNOWN before LYCIAN at
						// 66176.
						if (codePoint == 66045) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint >= 66176 && codePoint <= 66204) {
							return PbUnicodeScript.LYCIAN;

						} else if (codePoint >= 66208 && codePoint <= 66256) {
							return PbUnicodeScript.CARIAN;
						}

					} else if (codePoint >= 66304 && codePoint <= 66378) {
						if (codePoint >= 66304 && codePoint <= 66334) {
							return PbUnicodeScript.OLD_ITALIC;

						} else if (codePoint >= 66336 && codePoint <= 66339) {
							return PbUnicodeScript.OLD_ITALIC;

						} else if (codePoint >= 66352 && codePoint <= 66378) {
							return PbUnicodeScript.GOTHIC;
						}

					} else if (codePoint >= 66432 && codePoint <= 66463) {
						// 66462 falls between the UGARITIC leaves and returns UNKNOWN.
						if (codePoint >= 66432 && codePoint <= 66461) {
							return PbUnicodeScript.UGARITIC;

						} else if (codePoint == 66463) {
							return PbUnicodeScript.UGARITIC;
						}
					}

				} else if (codePoint >= 66464 && codePoint <= 67644) {
					if (codePoint >= 66464 && codePoint <= 66639) {
						if (codePoint >= 66464 && codePoint <= 66499) {
							return PbUnicodeScript.OLD_PERSIAN;

						} else if (codePoint >= 66504 && codePoint <= 66517) {
							return PbUnicodeScript.OLD_PERSIAN;

						} else if (codePoint >= 66560 && codePoint <= 66639) {
							return PbUnicodeScript.DESERET;
						}

					} else if (codePoint >= 66640 && codePoint <= 66729) {
						if (codePoint >= 66640 && codePoint <= 66687) {
							return PbUnicodeScript.SHAVIAN;

						} else if (codePoint >= 66688 && codePoint <= 66717) {
							return PbUnicodeScript.OSMANYA;

						} else if (codePoint >= 66720 && codePoint <= 66729) {
							return PbUnicodeScript.OSMANYA;
						}

					} else if (codePoint >= 67584 && codePoint <= 67637) {
						// The CYPRIOT leaves skip 67590..67591 and 67593; 67638 lies before the
						// next span. All return UNKNOWN.
						if (codePoint >= 67584 && codePoint <= 67589) {
							return PbUnicodeScript.CYPRIOT;

						} else if (codePoint == 67592) {
							return PbUnicodeScript.CYPRIOT;

						} else if (codePoint >= 67594 && codePoint <= 67637) {
							return PbUnicodeScript.CYPRIOT;
						}

					} else if (codePoint >= 67639 && codePoint <= 67644) {
						// 67641..67643 return UNKNOWN and 67644 matches alone. 67645..67646 lie
						// before the next span.
						if (codePoint >= 67639 && codePoint <= 67640) {
							return PbUnicodeScript.CYPRIOT;

						} else if (codePoint == 67644) {
							return PbUnicodeScript.CYPRIOT;
						}
					}

				} else if (codePoint >= 67647 && codePoint <= 68099) {
					if (codePoint >= 67647 && codePoint <= 67669) {
						// 67647 returns CYPRIOT and 67648 starts IMPERIAL_ARAMAIC.
						if (codePoint == 67647) {
							return PbUnicodeScript.CYPRIOT;

						} else if (codePoint >= 67648 && codePoint <= 67669) {
							return PbUnicodeScript.IMPERIAL_ARAMAIC;
						}

					} else if (codePoint >= 67671 && codePoint <= 67867) {
						if (codePoint >= 67671 && codePoint <= 67679) {
							return PbUnicodeScript.IMPERIAL_ARAMAIC;

						} else if (codePoint >= 67840 && codePoint <= 67867) {
							return PbUnicodeScript.PHOENICIAN;
						}

					} else if (codePoint >= 67871 && codePoint <= 67897) {
						// 67868..67870 return UNKNOWN. 67871 returns PHOENICIAN and 67872 starts
						// LYDIAN.
						if (codePoint == 67871) {
							return PbUnicodeScript.PHOENICIAN;

						} else if (codePoint >= 67872 && codePoint <= 67897) {
							return PbUnicodeScript.LYDIAN;
						}

					} else if (codePoint >= 67903 && codePoint <= 68099) {
						// 67898..67902 return UNKNOWN, 67903 returns LYDIAN, and 67904..68095
						// return UNKNOWN.
						if (codePoint == 67903) {
							return PbUnicodeScript.LYDIAN;

						} else if (codePoint >= 68096 && codePoint <= 68099) {
							return PbUnicodeScript.KHAROSHTHI;
						}
					}
				}

			} else if (codePoint >= 68101 && codePoint <= 119980) {
				// 68100 lies between second-level spans and returns UNKNOWN.
				if (codePoint >= 68101 && codePoint <= 68437) {
					if (codePoint >= 68101 && codePoint <= 68119) {
						// 68103..68107, 68116 and 68120 miss the KHAROSHTHI leaves and return
						// UNKNOWN.
						if (codePoint >= 68101 && codePoint <= 68102) {
							return PbUnicodeScript.KHAROSHTHI;

						} else if (codePoint >= 68108 && codePoint <= 68115) {
							return PbUnicodeScript.KHAROSHTHI;

						} else if (codePoint >= 68117 && codePoint <= 68119) {
							return PbUnicodeScript.KHAROSHTHI;
						}

					} else if (codePoint >= 68121 && codePoint <= 68167) {
						if (codePoint >= 68121 && codePoint <= 68147) {
							return PbUnicodeScript.KHAROSHTHI;

						} else if (codePoint >= 68152 && codePoint <= 68154) {
							return PbUnicodeScript.KHAROSHTHI;

						} else if (codePoint >= 68159 && codePoint <= 68167) {
							return PbUnicodeScript.KHAROSHTHI;
						}

					} else if (codePoint >= 68176 && codePoint <= 68405) {
						// 68185..68191 and 68224..68351 return UNKNOWN.
						if (codePoint >= 68176 && codePoint <= 68184) {
							return PbUnicodeScript.KHAROSHTHI;

						} else if (codePoint >= 68192 && codePoint <= 68223) {
							return PbUnicodeScript.OLD_SOUTH_ARABIAN;

						} else if (codePoint >= 68352 && codePoint <= 68405) {
							return PbUnicodeScript.AVESTAN;
						}

					} else if (codePoint >= 68409 && codePoint <= 68437) {
						if (codePoint >= 68409 && codePoint <= 68415) {
							return PbUnicodeScript.AVESTAN;

						} else if (codePoint >= 68416 && codePoint <= 68437) {
							return PbUnicodeScript.INSCRIPTIONAL_PARTHIAN;
						}
					}

				} else if (codePoint >= 68440 && codePoint <= 119029) {
					// This span covers 68440..119029 with sparse leaves, so most of its values
					// return UNKNOWN.
					if (codePoint >= 68440 && codePoint <= 68479) {
						if (codePoint >= 68440 && codePoint <= 68447) {
							return PbUnicodeScript.INSCRIPTIONAL_PARTHIAN;

						} else if (codePoint >= 68448 && codePoint <= 68466) {
							return PbUnicodeScript.INSCRIPTIONAL_PAHLAVI;

						} else if (codePoint >= 68472 && codePoint <= 68479) {
							return PbUnicodeScript.INSCRIPTIONAL_PAHLAVI;
						}

					} else if (codePoint >= 68608 && codePoint <= 69825) {
						// 68681..69215 and 69247..69759 return UNKNOWN. 69216..69246 return
						// ARABIC.
						if (codePoint >= 68608 && codePoint <= 68680) {
							return PbUnicodeScript.OLD_TURKIC;

						} else if (codePoint >= 69216 && codePoint <= 69246) {
							return PbUnicodeScript.ARABIC;

						} else if (codePoint >= 69760 && codePoint <= 69825) {
							return PbUnicodeScript.KAITHI;
						}

					} else if (codePoint >= 73728 && codePoint <= 74867) {
						if (codePoint >= 73728 && codePoint <= 74606) {
							return PbUnicodeScript.CUNEIFORM;

						} else if (codePoint >= 74752 && codePoint <= 74850) {
							return PbUnicodeScript.CUNEIFORM;

						} else if (codePoint >= 74864 && codePoint <= 74867) {
							return PbUnicodeScript.CUNEIFORM;
						}

					} else if (codePoint >= 77824 && codePoint <= 119029) {
						// Trace for 100000: it enters 77824..119029 but misses both 77824..78894
						// and 118784..119029, so it returns UNKNOWN.
						if (codePoint >= 77824 && codePoint <= 78894) {
							return PbUnicodeScript.EGYPTIAN_HIEROGLYPHS;

						} else if (codePoint >= 118784 && codePoint <= 119029) {
							return PbUnicodeScript.COMMON;
						}
					}

				} else if (codePoint >= 119040 && codePoint <= 119365) {
					// 119079..119080 return UNKNOWN. From 119081 to 119261 the leaves are
					// contiguous, and COMMON and INHERITED alternate.
					if (codePoint >= 119040 && codePoint <= 119145) {
						if (codePoint >= 119040 && codePoint <= 119078) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 119081 && codePoint <= 119142) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 119143 && codePoint <= 119145) {
							return PbUnicodeScript.INHERITED;
						}

					} else if (codePoint >= 119146 && codePoint <= 119172) {
						if (codePoint >= 119146 && codePoint <= 119162) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 119163 && codePoint <= 119170) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint >= 119171 && codePoint <= 119172) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 119173 && codePoint <= 119213) {
						if (codePoint >= 119173 && codePoint <= 119179) {
							return PbUnicodeScript.INHERITED;

						} else if (codePoint >= 119180 && codePoint <= 119209) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 119210 && codePoint <= 119213) {
							return PbUnicodeScript.INHERITED;
						}

					} else if (codePoint >= 119214 && codePoint <= 119365) {
						// 119262..119295 return UNKNOWN and 119296..119365 return GREEK.
						if (codePoint >= 119214 && codePoint <= 119261) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 119296 && codePoint <= 119365) {
							return PbUnicodeScript.GREEK;
						}
					}

				} else if (codePoint >= 119552 && codePoint <= 119980) {
					// 119366..119551 lie before this span and return UNKNOWN.
					if (codePoint >= 119552 && codePoint <= 119665) {
						if (codePoint >= 119552 && codePoint <= 119638) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 119648 && codePoint <= 119665) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 119808 && codePoint <= 119964) {
						// 119893 and 119965 return UNKNOWN.
						if (codePoint >= 119808 && codePoint <= 119892) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 119894 && codePoint <= 119964) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 119966 && codePoint <= 119970) {
						// 119968..119969 and 119975..119976 return UNKNOWN.
						if (codePoint >= 119966 && codePoint <= 119967) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 119970) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 119973 && codePoint <= 119980) {
						if (codePoint >= 119973 && codePoint <= 119974) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 119977 && codePoint <= 119980) {
							return PbUnicodeScript.COMMON;
						}
					}
				}

			} else if (codePoint >= 119982 && codePoint <= 917999) {
				// 119981 lies between second-level spans and returns UNKNOWN.
				if (codePoint >= 119982 && codePoint <= 120134) {
					if (codePoint >= 119982 && codePoint <= 120003) {
						// 119994 and 119996 fall between the COMMON leaves and return UNKNOWN.
						if (codePoint >= 119982 && codePoint <= 119993) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 119995) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 119997 && codePoint <= 120003) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 120005 && codePoint <= 120084) {
						// 120070, 120075..120076 and 120085 return UNKNOWN.
						if (codePoint >= 120005 && codePoint <= 120069) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 120071 && codePoint <= 120074) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 120077 && codePoint <= 120084) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 120086 && codePoint <= 120126) {
						if (codePoint >= 120086 && codePoint <= 120092) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 120094 && codePoint <= 120121) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 120123 && codePoint <= 120126) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 120128 && codePoint <= 120134) {
						if (codePoint >= 120128 && codePoint <= 120132) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 120134) {
							return PbUnicodeScript.COMMON;
						}
					}

				} else if (codePoint >= 120138 && codePoint <= 127295) {
					// 120135..120137, 120145 and 120486..120487 return UNKNOWN.
					if (codePoint >= 120138 && codePoint <= 120779) {
						if (codePoint >= 120138 && codePoint <= 120144) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 120146 && codePoint <= 120485) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 120488 && codePoint <= 120779) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 120782 && codePoint <= 127123) {
						// 120780..120781 and 120832..126975 return UNKNOWN.
						if (codePoint >= 120782 && codePoint <= 120831) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 126976 && codePoint <= 127019) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 127024 && codePoint <= 127123) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 127232 && codePoint <= 127281) {
						if (codePoint >= 127232 && codePoint <= 127242) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 127248 && codePoint <= 127278) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 127281) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 127293 && codePoint <= 127295) {
						if (codePoint == 127293) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 127295) {
							return PbUnicodeScript.COMMON;
						}
					}

				} else if (codePoint >= 127298 && codePoint <= 127488) {
					if (codePoint >= 127298 && codePoint <= 127310) {
						// Only 127298, 127302 and 127306..127310 match here. 127299..127301 and
						// 127303..127305 return UNKNOWN.
						if (codePoint == 127298) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 127302) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 127306 && codePoint <= 127310) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 127319 && codePoint <= 127353) {
						// Single COMMON values 127319, 127327 and 127353. The values between them
						// return UNKNOWN.
						if (codePoint == 127319) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 127327) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 127353) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 127355 && codePoint <= 127373) {
						if (codePoint >= 127355 && codePoint <= 127356) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 127359) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 127370 && codePoint <= 127373) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 127376 && codePoint <= 127488) {
						// 127376 returns COMMON and 127488 returns HIRAGANA. 127377..127487 return
						// UNKNOWN.
						if (codePoint == 127376) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint == 127488) {
							return PbUnicodeScript.HIRAGANA;
						}
					}

				} else if (codePoint >= 127504 && codePoint <= 917999) {
					// Last second-level span; it ends at 917999, the highest value that can return
					// anything but UNKNOWN.
					if (codePoint >= 127504 && codePoint <= 127560) {
						if (codePoint >= 127504 && codePoint <= 127537) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 127552 && codePoint <= 127560) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 131072 && codePoint <= 177972) {
						// 173783..173823 fall between the HAN leaves and return UNKNOWN.
						if (codePoint >= 131072 && codePoint <= 173782) {
							return PbUnicodeScript.HAN;

						} else if (codePoint >= 173824 && codePoint <= 177972) {
							return PbUnicodeScript.HAN;
						}

					} else if (codePoint >= 194560 && codePoint <= 917505) {
						// The span 194560..917505 has only two leaves, so 195102..917504 all
						// return UNKNOWN.
						if (codePoint >= 194560 && codePoint <= 195101) {
							return PbUnicodeScript.HAN;

						} else if (codePoint == 917505) {
							return PbUnicodeScript.COMMON;
						}

					} else if (codePoint >= 917536 && codePoint <= 917999) {
						// 917506..917535 and 917632..917759 return UNKNOWN. 917760..917999 return
						// INHERITED, and 918000 fails the top-level test and returns UNKNOWN.
						if (codePoint >= 917536 && codePoint <= 917631) {
							return PbUnicodeScript.COMMON;

						} else if (codePoint >= 917760 && codePoint <= 917999) {
							return PbUnicodeScript.INHERITED;
						}
					}
				}
			}
		}

		// code points in gaps between the known ranges
		return PbUnicodeScript.UNKNOWN;
	}

}

/*
 * Finds the canonical combining class of a Unicode code point with one hard-coded decision tree of
 * nested integer range tests. There are no tables and no shared state. lookup first validates the
 * argument, then narrows it through four top-level bands and several levels of sub-ranges until a
 * leaf test returns a named PbUnicodeCccv constant or, for classes without a name, the result of
 * valueOf with a number. Any code point that reaches no matching leaf, including gaps inside a
 * band, falls through to the closing SPACING return.
 */
package de.galberex.pb.unicode;

import de.galberex.pb.PbChars;

/**
 * Static-only holder for the lookup tree; every answer is computed from the code point alone, so
 * calls need no order and can run concurrently.
 */
public final class PbUnicodeCccvDb {

	/**
	 * Private so the class cannot be instantiated; callers use the static lookup only.
	 */
	private PbUnicodeCccvDb() {
	}

	/** Find unicode canonical combining-class-value (CCCV) for given code-point. */
	public static PbUnicodeCccv lookup(int codePoint) {
		// Validation runs before any range test, so the tree below only has to handle values this
		// check lets through.
		PbChars.checkCodePointOk(codePoint, "codePoint");
		// The outermost chain has four bands: 768–1559, 1560–2893, 3021–7630 and 7631–119364. A
		// value below 768, between 2894 and 3020, or above 119364 matches none of them and goes
		// straight to the final SPACING return.
		if (codePoint >= 768 && codePoint <= 1559) {
			// Each nested test repeats the lower bound its parent already guarantees, so every
			// leaf reads as a complete range on its own. Within one level the ranges are disjoint,
			// so the order of sibling tests does not change the result.
			if (codePoint >= 768 && codePoint <= 844) {
				if (codePoint >= 768 && codePoint <= 795) {
					if (codePoint >= 768 && codePoint <= 789) {
						// Example: 770 passes 768–1559, 768–844, 768–795, 768–789 and 768–788, so
						// it returns ABOVE after five comparisons of both bounds.
						if (codePoint >= 768 && codePoint <= 788) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint == 789) {
							return PbUnicodeCccv.ABOVE_RIGHT;
						}
					} else if (codePoint >= 790 && codePoint <= 794) {
						if (codePoint >= 790 && codePoint <= 793) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint == 794) {
							return PbUnicodeCccv.ABOVE_RIGHT;
						}
					} else if (codePoint == 795) {
						return PbUnicodeCccv.ABOVE_RIGHT_ATTACHED;
					}
				} else if (codePoint >= 796 && codePoint <= 819) {
					if (codePoint >= 796 && codePoint <= 802) {
						if (codePoint >= 796 && codePoint <= 800) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint >= 801 && codePoint <= 802) {
							return PbUnicodeCccv.BELOW_ATTACHED;
						}
					} else if (codePoint >= 803 && codePoint <= 808) {
						if (codePoint >= 803 && codePoint <= 806) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint >= 807 && codePoint <= 808) {
							return PbUnicodeCccv.BELOW_ATTACHED;
						}
					} else if (codePoint >= 809 && codePoint <= 819) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 820 && codePoint <= 838) {
					if (codePoint >= 820 && codePoint <= 828) {
						if (codePoint >= 820 && codePoint <= 824) {
							return PbUnicodeCccv.OVERLAYS;
						}
						if (codePoint >= 825 && codePoint <= 828) {
							return PbUnicodeCccv.BELOW;
						}
					} else if (codePoint >= 829 && codePoint <= 837) {
						if (codePoint >= 829 && codePoint <= 836) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint == 837) {
							return PbUnicodeCccv.BELOW_IOTA;
						}
					} else if (codePoint == 838) {
						return PbUnicodeCccv.ABOVE;
					}
				} else if (codePoint >= 839 && codePoint <= 844) {
					if (codePoint >= 839 && codePoint <= 841) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint >= 842 && codePoint <= 844) {
						return PbUnicodeCccv.ABOVE;
					}
				}
			} else if (codePoint >= 845 && codePoint <= 1430) {
				if (codePoint >= 845 && codePoint <= 856) {
					if (codePoint >= 845 && codePoint <= 850) {
						if (codePoint >= 845 && codePoint <= 846) {
							return PbUnicodeCccv.BELOW;
						}
						// The leaves skip 847. It lies inside 845–850 but in neither 845–846 nor
						// 848–850, so lookup(847) returns SPACING.
						if (codePoint >= 848 && codePoint <= 850) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 851 && codePoint <= 855) {
						if (codePoint >= 851 && codePoint <= 854) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint == 855) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint == 856) {
						return PbUnicodeCccv.ABOVE_RIGHT;
					}
				} else if (codePoint >= 857 && codePoint <= 863) {
					if (codePoint >= 857 && codePoint <= 859) {
						if (codePoint >= 857 && codePoint <= 858) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint == 859) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 860 && codePoint <= 862) {
						if (codePoint == 860) {
							// 860 and 863 both return DOUBLE_BELOW, while 861–862 between them
							// return DOUBLE_ABOVE. A single range cannot merge these values
							// without changing the middle two.
							return PbUnicodeCccv.DOUBLE_BELOW;
						}
						if (codePoint >= 861 && codePoint <= 862) {
							return PbUnicodeCccv.DOUBLE_ABOVE;
						}
					} else if (codePoint == 863) {
						return PbUnicodeCccv.DOUBLE_BELOW;
					}
				} else if (codePoint >= 864 && codePoint <= 1425) {
					if (codePoint >= 864 && codePoint <= 866) {
						if (codePoint >= 864 && codePoint <= 865) {
							return PbUnicodeCccv.DOUBLE_ABOVE;
						}
						if (codePoint == 866) {
							return PbUnicodeCccv.DOUBLE_BELOW;
						}
					} else if (codePoint >= 867 && codePoint <= 1159) {
						if (codePoint >= 867 && codePoint <= 879) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint >= 1155 && codePoint <= 1159) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint == 1425) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 1426 && codePoint <= 1430) {
					if (codePoint >= 1426 && codePoint <= 1429) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 1430) {
						return PbUnicodeCccv.BELOW;
					}
				}
			} else if (codePoint >= 1431 && codePoint <= 1461) {
				if (codePoint >= 1431 && codePoint <= 1447) {
					if (codePoint >= 1431 && codePoint <= 1434) {
						if (codePoint >= 1431 && codePoint <= 1433) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint == 1434) {
							return PbUnicodeCccv.BELOW_RIGHT;
						}
					} else if (codePoint >= 1435 && codePoint <= 1441) {
						if (codePoint == 1435) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint >= 1436 && codePoint <= 1441) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 1442 && codePoint <= 1447) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 1448 && codePoint <= 1454) {
					if (codePoint >= 1448 && codePoint <= 1450) {
						if (codePoint >= 1448 && codePoint <= 1449) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint == 1450) {
							return PbUnicodeCccv.BELOW;
						}
					} else if (codePoint >= 1451 && codePoint <= 1453) {
						if (codePoint >= 1451 && codePoint <= 1452) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint == 1453) {
							return PbUnicodeCccv.BELOW_RIGHT;
						}
					} else if (codePoint == 1454) {
						return PbUnicodeCccv.ABOVE_LEFT;
					}
				} else if (codePoint >= 1455 && codePoint <= 1459) {
					if (codePoint >= 1455 && codePoint <= 1456) {
						if (codePoint == 1455) {
							return PbUnicodeCccv.ABOVE;
						}
						// 1456 is the last code point in this run with a named constant. From 1457
						// the leaves pass a number to valueOf, and each code point from 1457
						// through 1464 gets the next number from 11 through 18.
						if (codePoint == 1456) {
							return PbUnicodeCccv.FIXED_POS_START;
						}
					} else if (codePoint >= 1457 && codePoint <= 1458) {
						if (codePoint == 1457) {
							return PbUnicodeCccv.valueOf(11);
						}
						if (codePoint == 1458) {
							return PbUnicodeCccv.valueOf(12);
						}
					} else if (codePoint == 1459) {
						return PbUnicodeCccv.valueOf(13);
					}
				} else if (codePoint >= 1460 && codePoint <= 1461) {
					if (codePoint == 1460) {
						return PbUnicodeCccv.valueOf(14);
					}
					if (codePoint == 1461) {
						return PbUnicodeCccv.valueOf(15);
					}
				}
			} else if (codePoint >= 1462 && codePoint <= 1559) {
				if (codePoint >= 1462 && codePoint <= 1466) {
					if (codePoint == 1462) {
						return PbUnicodeCccv.valueOf(16);
					}
					if (codePoint == 1463) {
						return PbUnicodeCccv.valueOf(17);
					}
					if (codePoint == 1464) {
						return PbUnicodeCccv.valueOf(18);
					}
					// 1465 and 1466 share the value 19. This is the first place where two code
					// points in this numbered run map to the same number.
					if (codePoint >= 1465 && codePoint <= 1466) {
						return PbUnicodeCccv.valueOf(19);
					}
				} else if (codePoint >= 1467 && codePoint <= 1471) {
					if (codePoint == 1467) {
						return PbUnicodeCccv.valueOf(20);
					}
					if (codePoint == 1468) {
						return PbUnicodeCccv.valueOf(21);
					}
					if (codePoint == 1469) {
						return PbUnicodeCccv.valueOf(22);
					}
					if (codePoint == 1471) {
						return PbUnicodeCccv.valueOf(23);
					}
				} else if (codePoint >= 1473 && codePoint <= 1477) {
					if (codePoint == 1473) {
						return PbUnicodeCccv.valueOf(24);
					}
					if (codePoint == 1474) {
						return PbUnicodeCccv.valueOf(25);
					}
					if (codePoint == 1476) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 1477) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 1479 && codePoint <= 1559) {
					if (codePoint == 1479) {
						// 1479 returns valueOf(18), the same number as 1464. The numbers passed to
						// valueOf are not unique per code point.
						return PbUnicodeCccv.valueOf(18);
					}
					// Values 1480 through 1551 sit inside the 1479–1559 test but match neither
					// leaf, so they return SPACING.
					if (codePoint >= 1552 && codePoint <= 1559) {
						return PbUnicodeCccv.ABOVE;
					}
				}
			}
		} else if (codePoint >= 1560 && codePoint <= 2893) {
			if (codePoint >= 1560 && codePoint <= 1648) {
				if (codePoint >= 1560 && codePoint <= 1612) {
					// 1560, 1561 and 1562 return 30, 31 and 32. Further on, 1614, 1615 and 1616
					// return the same three numbers, inside the run where 1611 through 1618 step
					// from 27 to 34.
					if (codePoint >= 1560 && codePoint <= 1561) {
						if (codePoint == 1560) {
							return PbUnicodeCccv.valueOf(30);
						}
						if (codePoint == 1561) {
							return PbUnicodeCccv.valueOf(31);
						}
					} else if (codePoint >= 1562 && codePoint <= 1611) {
						if (codePoint == 1562) {
							return PbUnicodeCccv.valueOf(32);
						}
						if (codePoint == 1611) {
							return PbUnicodeCccv.valueOf(27);
						}
					} else if (codePoint == 1612) {
						return PbUnicodeCccv.valueOf(28);
					}
				} else if (codePoint >= 1613 && codePoint <= 1617) {
					if (codePoint >= 1613 && codePoint <= 1614) {
						if (codePoint == 1613) {
							return PbUnicodeCccv.valueOf(29);
						}
						if (codePoint == 1614) {
							return PbUnicodeCccv.valueOf(30);
						}
					} else if (codePoint >= 1615 && codePoint <= 1616) {
						if (codePoint == 1615) {
							return PbUnicodeCccv.valueOf(31);
						}
						if (codePoint == 1616) {
							return PbUnicodeCccv.valueOf(32);
						}
					} else if (codePoint == 1617) {
						return PbUnicodeCccv.valueOf(33);
					}
				} else if (codePoint >= 1618 && codePoint <= 1628) {
					if (codePoint >= 1618 && codePoint <= 1620) {
						if (codePoint == 1618) {
							return PbUnicodeCccv.valueOf(34);
						}
						if (codePoint >= 1619 && codePoint <= 1620) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 1621 && codePoint <= 1627) {
						if (codePoint >= 1621 && codePoint <= 1622) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint >= 1623 && codePoint <= 1627) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint == 1628) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 1629 && codePoint <= 1648) {
					if (codePoint >= 1629 && codePoint <= 1630) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 1648) {
						return PbUnicodeCccv.valueOf(35);
					}
				}
			} else if (codePoint >= 1750 && codePoint <= 1852) {
				if (codePoint >= 1750 && codePoint <= 1768) {
					if (codePoint >= 1750 && codePoint <= 1762) {
						if (codePoint >= 1750 && codePoint <= 1756) {
							return PbUnicodeCccv.ABOVE;
						}
						// 1757 and 1758 are skipped between the 1750–1756 and 1759–1762 leaves, so
						// both return SPACING.
						if (codePoint >= 1759 && codePoint <= 1762) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 1763 && codePoint <= 1764) {
						if (codePoint == 1763) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint == 1764) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 1767 && codePoint <= 1768) {
						return PbUnicodeCccv.ABOVE;
					}
				} else if (codePoint >= 1770 && codePoint <= 1840) {
					if (codePoint >= 1770 && codePoint <= 1772) {
						if (codePoint == 1770) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint >= 1771 && codePoint <= 1772) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 1773 && codePoint <= 1809) {
						if (codePoint == 1773) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint == 1809) {
							return PbUnicodeCccv.valueOf(36);
						}
					} else if (codePoint == 1840) {
						return PbUnicodeCccv.ABOVE;
					}
				} else if (codePoint >= 1841 && codePoint <= 1849) {
					if (codePoint >= 1841 && codePoint <= 1843) {
						if (codePoint == 1841) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint >= 1842 && codePoint <= 1843) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 1844 && codePoint <= 1846) {
						if (codePoint == 1844) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint >= 1845 && codePoint <= 1846) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 1847 && codePoint <= 1849) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 1850 && codePoint <= 1852) {
					if (codePoint == 1850) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint >= 1851 && codePoint <= 1852) {
						return PbUnicodeCccv.BELOW;
					}
				}
			} else if (codePoint >= 1853 && codePoint <= 2087) {
				if (codePoint >= 1853 && codePoint <= 1859) {
					if (codePoint >= 1853 && codePoint <= 1854) {
						if (codePoint == 1853) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint == 1854) {
							return PbUnicodeCccv.BELOW;
						}
					} else if (codePoint >= 1855 && codePoint <= 1858) {
						if (codePoint >= 1855 && codePoint <= 1857) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint == 1858) {
							return PbUnicodeCccv.BELOW;
						}
					} else if (codePoint == 1859) {
						return PbUnicodeCccv.ABOVE;
					}
				} else if (codePoint >= 1860 && codePoint <= 1864) {
					if (codePoint >= 1860 && codePoint <= 1861) {
						if (codePoint == 1860) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint == 1861) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 1862 && codePoint <= 1863) {
						if (codePoint == 1862) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint == 1863) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint == 1864) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 1865 && codePoint <= 2073) {
					// 1867 through 2026 lie inside 1865–2033 but between its two leaves, so they
					// return SPACING.
					if (codePoint >= 1865 && codePoint <= 2033) {
						if (codePoint >= 1865 && codePoint <= 1866) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint >= 2027 && codePoint <= 2033) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 2034 && codePoint <= 2035) {
						if (codePoint == 2034) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint == 2035) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 2070 && codePoint <= 2073) {
						return PbUnicodeCccv.ABOVE;
					}
				} else if (codePoint >= 2075 && codePoint <= 2087) {
					if (codePoint >= 2075 && codePoint <= 2083) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint >= 2085 && codePoint <= 2087) {
						return PbUnicodeCccv.ABOVE;
					}
				}
			} else if (codePoint >= 2089 && codePoint <= 2893) {
				// From here the leaves become sparse single values. The same NUKTAS and VIRAMAS
				// results repeat at separate points such as 2364 and 2381, 2492 and 2509, rather
				// than forming runs.
				if (codePoint >= 2089 && codePoint <= 2385) {
					if (codePoint >= 2089 && codePoint <= 2093) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 2364) {
						return PbUnicodeCccv.NUKTAS;
					}
					if (codePoint == 2381) {
						return PbUnicodeCccv.VIRAMAS;
					}
					if (codePoint == 2385) {
						return PbUnicodeCccv.ABOVE;
					}
				} else if (codePoint >= 2386 && codePoint <= 2509) {
					if (codePoint == 2386) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint >= 2387 && codePoint <= 2388) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 2492) {
						return PbUnicodeCccv.NUKTAS;
					}
					if (codePoint == 2509) {
						return PbUnicodeCccv.VIRAMAS;
					}
				} else if (codePoint >= 2620 && codePoint <= 2765) {
					if (codePoint == 2620) {
						return PbUnicodeCccv.NUKTAS;
					}
					if (codePoint == 2637) {
						return PbUnicodeCccv.VIRAMAS;
					}
					if (codePoint == 2748) {
						return PbUnicodeCccv.NUKTAS;
					}
					if (codePoint == 2765) {
						return PbUnicodeCccv.VIRAMAS;
					}
				} else if (codePoint >= 2876 && codePoint <= 2893) {
					if (codePoint == 2876) {
						return PbUnicodeCccv.NUKTAS;
					}
					if (codePoint == 2893) {
						return PbUnicodeCccv.VIRAMAS;
					}
				}
			}
		} else if (codePoint >= 3021 && codePoint <= 7630) {
			if (codePoint >= 3021 && codePoint <= 3897) {
				if (codePoint >= 3021 && codePoint <= 3260) {
					if (codePoint >= 3021 && codePoint <= 3149) {
						if (codePoint == 3021) {
							return PbUnicodeCccv.VIRAMAS;
						}
						if (codePoint == 3149) {
							return PbUnicodeCccv.VIRAMAS;
						}
					} else if (codePoint >= 3157 && codePoint <= 3158) {
						// The numbers passed to valueOf here are 84 and 91 for adjacent code
						// points 3157 and 3158. They are literal values and are not derived from
						// the code point.
						if (codePoint == 3157) {
							return PbUnicodeCccv.valueOf(84);
						}
						if (codePoint == 3158) {
							return PbUnicodeCccv.valueOf(91);
						}
					} else if (codePoint == 3260) {
						return PbUnicodeCccv.NUKTAS;
					}
				} else if (codePoint >= 3277 && codePoint <= 3642) {
					if (codePoint >= 3277 && codePoint <= 3405) {
						if (codePoint == 3277) {
							return PbUnicodeCccv.VIRAMAS;
						}
						if (codePoint == 3405) {
							return PbUnicodeCccv.VIRAMAS;
						}
					} else if (codePoint >= 3530 && codePoint <= 3641) {
						if (codePoint == 3530) {
							return PbUnicodeCccv.VIRAMAS;
						}
						// 3640 and 3641 both map to valueOf(103). Everything else between 3531 and
						// 3639 falls through.
						if (codePoint >= 3640 && codePoint <= 3641) {
							return PbUnicodeCccv.valueOf(103);
						}
					} else if (codePoint == 3642) {
						return PbUnicodeCccv.VIRAMAS;
					}
				} else if (codePoint >= 3656 && codePoint <= 3893) {
					if (codePoint >= 3656 && codePoint <= 3769) {
						if (codePoint >= 3656 && codePoint <= 3659) {
							return PbUnicodeCccv.valueOf(107);
						}
						if (codePoint >= 3768 && codePoint <= 3769) {
							return PbUnicodeCccv.valueOf(118);
						}
					} else if (codePoint >= 3784 && codePoint <= 3865) {
						if (codePoint >= 3784 && codePoint <= 3787) {
							return PbUnicodeCccv.valueOf(122);
						}
						if (codePoint >= 3864 && codePoint <= 3865) {
							return PbUnicodeCccv.BELOW;
						}
					} else if (codePoint == 3893) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 3895 && codePoint <= 3897) {
					if (codePoint == 3895) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint == 3897) {
						return PbUnicodeCccv.ABOVE_RIGHT_ATTACHED;
					}
				}
			} else if (codePoint >= 3953 && codePoint <= 6109) {
				if (codePoint >= 3953 && codePoint <= 3968) {
					if (codePoint >= 3953 && codePoint <= 3954) {
						// 3953 returns 129 and 3954 returns 130. The same 130 is returned again
						// for 3962–3965 and for 3968, while 3955 and 3957–3961 fall through to
						// SPACING.
						if (codePoint == 3953) {
							return PbUnicodeCccv.valueOf(129);
						}
						if (codePoint == 3954) {
							return PbUnicodeCccv.valueOf(130);
						}
					} else if (codePoint >= 3956 && codePoint <= 3965) {
						if (codePoint == 3956) {
							return PbUnicodeCccv.valueOf(132);
						}
						if (codePoint >= 3962 && codePoint <= 3965) {
							return PbUnicodeCccv.valueOf(130);
						}
					} else if (codePoint == 3968) {
						return PbUnicodeCccv.valueOf(130);
					}
				} else if (codePoint >= 3970 && codePoint <= 4151) {
					if (codePoint >= 3970 && codePoint <= 3972) {
						if (codePoint >= 3970 && codePoint <= 3971) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint == 3972) {
							return PbUnicodeCccv.VIRAMAS;
						}
					} else if (codePoint >= 3974 && codePoint <= 4038) {
						if (codePoint >= 3974 && codePoint <= 3975) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint == 4038) {
							return PbUnicodeCccv.BELOW;
						}
					} else if (codePoint == 4151) {
						return PbUnicodeCccv.NUKTAS;
					}
				} else if (codePoint >= 4153 && codePoint <= 5940) {
					if (codePoint >= 4153 && codePoint <= 4237) {
						if (codePoint >= 4153 && codePoint <= 4154) {
							return PbUnicodeCccv.VIRAMAS;
						}
						if (codePoint == 4237) {
							return PbUnicodeCccv.BELOW;
						}
					} else if (codePoint >= 4959 && codePoint <= 5908) {
						if (codePoint == 4959) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint == 5908) {
							return PbUnicodeCccv.VIRAMAS;
						}
					} else if (codePoint == 5940) {
						return PbUnicodeCccv.VIRAMAS;
					}
				} else if (codePoint >= 6098 && codePoint <= 6109) {
					if (codePoint == 6098) {
						return PbUnicodeCccv.VIRAMAS;
					}
					if (codePoint == 6109) {
						return PbUnicodeCccv.ABOVE;
					}
				}
			} else if (codePoint >= 6313 && codePoint <= 7378) {
				if (codePoint >= 6313 && codePoint <= 6679) {
					if (codePoint >= 6313 && codePoint <= 6457) {
						// 6313 returns ABOVE_LEFT and 6457 returns BELOW_RIGHT. The 6314–6456 span
						// between these endpoint leaves returns SPACING.
						if (codePoint == 6313) {
							return PbUnicodeCccv.ABOVE_LEFT;
						}
						if (codePoint == 6457) {
							return PbUnicodeCccv.BELOW_RIGHT;
						}
					} else if (codePoint >= 6458 && codePoint <= 6459) {
						if (codePoint == 6458) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint == 6459) {
							return PbUnicodeCccv.BELOW;
						}
					} else if (codePoint == 6679) {
						return PbUnicodeCccv.ABOVE;
					}
				} else if (codePoint >= 6680 && codePoint <= 6964) {
					if (codePoint >= 6680 && codePoint <= 6752) {
						if (codePoint == 6680) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint == 6752) {
							return PbUnicodeCccv.VIRAMAS;
						}
					} else if (codePoint >= 6773 && codePoint <= 6783) {
						if (codePoint >= 6773 && codePoint <= 6780) {
							return PbUnicodeCccv.ABOVE;
						}
						if (codePoint == 6783) {
							return PbUnicodeCccv.BELOW;
						}
					} else if (codePoint == 6964) {
						return PbUnicodeCccv.NUKTAS;
					}
				} else if (codePoint >= 6980 && codePoint <= 7082) {
					if (codePoint >= 6980 && codePoint <= 7019) {
						if (codePoint == 6980) {
							return PbUnicodeCccv.VIRAMAS;
						}
						if (codePoint == 7019) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint >= 7020 && codePoint <= 7027) {
						if (codePoint == 7020) {
							return PbUnicodeCccv.BELOW;
						}
						if (codePoint >= 7021 && codePoint <= 7027) {
							return PbUnicodeCccv.ABOVE;
						}
					} else if (codePoint == 7082) {
						return PbUnicodeCccv.VIRAMAS;
					}
				} else if (codePoint >= 7223 && codePoint <= 7378) {
					if (codePoint == 7223) {
						return PbUnicodeCccv.NUKTAS;
					}
					if (codePoint >= 7376 && codePoint <= 7378) {
						return PbUnicodeCccv.ABOVE;
					}
				}
			} else if (codePoint >= 7380 && codePoint <= 7630) {
				// From this level down, several leaves share one branch as plain if statements.
				// Each one returns, and their ranges are disjoint, so the first match is also the
				// only match.
				if (codePoint >= 7380 && codePoint <= 7391) {
					if (codePoint == 7380) {
						return PbUnicodeCccv.OVERLAYS;
					}
					if (codePoint >= 7381 && codePoint <= 7385) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint >= 7386 && codePoint <= 7387) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint >= 7388 && codePoint <= 7391) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 7392 && codePoint <= 7617) {
					if (codePoint == 7392) {
						return PbUnicodeCccv.ABOVE;
					}
					// 7393 sits between the 7392 leaf and the 7394–7400 leaf, so it returns
					// SPACING. The same applies to 7401–7404 and 7406–7615.
					if (codePoint >= 7394 && codePoint <= 7400) {
						return PbUnicodeCccv.OVERLAYS;
					}
					if (codePoint == 7405) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint >= 7616 && codePoint <= 7617) {
						return PbUnicodeCccv.ABOVE;
					}
				} else if (codePoint >= 7618 && codePoint <= 7628) {
					if (codePoint == 7618) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint >= 7619 && codePoint <= 7625) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 7626) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint >= 7627 && codePoint <= 7628) {
						return PbUnicodeCccv.ABOVE;
					}
				} else if (codePoint >= 7629 && codePoint <= 7630) {
					if (codePoint == 7629) {
						return PbUnicodeCccv.DOUBLE_ABOVE;
					}
					// 7630 is the upper limit of the third band. 7631 is handled by the fourth
					// band that follows.
					if (codePoint == 7630) {
						return PbUnicodeCccv.ABOVE_ATTACHED;
					}
				}
			}
		} else if (codePoint >= 7631 && codePoint <= 119364) {
			if (codePoint >= 7631 && codePoint <= 8425) {
				if (codePoint >= 7631 && codePoint <= 7677) {
					if (codePoint == 7631) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint == 7632) {
						return PbUnicodeCccv.BELOW_ATTACHED;
					}
					if (codePoint >= 7633 && codePoint <= 7654) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 7677) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 7678 && codePoint <= 8403) {
					if (codePoint == 7678) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 7679) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint >= 8400 && codePoint <= 8401) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint >= 8402 && codePoint <= 8403) {
						return PbUnicodeCccv.OVERLAYS;
					}
				} else if (codePoint >= 8404 && codePoint <= 8417) {
					if (codePoint >= 8404 && codePoint <= 8407) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint >= 8408 && codePoint <= 8410) {
						return PbUnicodeCccv.OVERLAYS;
					}
					if (codePoint >= 8411 && codePoint <= 8412) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 8417) {
						return PbUnicodeCccv.ABOVE;
					}
				} else if (codePoint >= 8421 && codePoint <= 8425) {
					if (codePoint >= 8421 && codePoint <= 8422) {
						return PbUnicodeCccv.OVERLAYS;
					}
					if (codePoint == 8423) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 8424) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint == 8425) {
						return PbUnicodeCccv.ABOVE;
					}
				}
			} else if (codePoint >= 8426 && codePoint <= 43204) {
				// After 8432 the next leaf is 11503, so 8433 through 11502 return SPACING even
				// though they pass the 8426–11505 test.
				if (codePoint >= 8426 && codePoint <= 11505) {
					if (codePoint >= 8426 && codePoint <= 8427) {
						return PbUnicodeCccv.OVERLAYS;
					}
					if (codePoint >= 8428 && codePoint <= 8431) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint == 8432) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint >= 11503 && codePoint <= 11505) {
						return PbUnicodeCccv.ABOVE;
					}
				} else if (codePoint >= 11744 && codePoint <= 12332) {
					if (codePoint >= 11744 && codePoint <= 11775) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 12330) {
						return PbUnicodeCccv.BELOW_LEFT;
					}
					if (codePoint == 12331) {
						return PbUnicodeCccv.ABOVE_LEFT;
					}
					if (codePoint == 12332) {
						return PbUnicodeCccv.ABOVE_RIGHT;
					}
				} else if (codePoint >= 12333 && codePoint <= 42607) {
					if (codePoint == 12333) {
						return PbUnicodeCccv.BELOW_RIGHT;
					}
					if (codePoint >= 12334 && codePoint <= 12335) {
						return PbUnicodeCccv.LEFT;
					}
					// 12441 and 12442 are the two values that yield HIRAGANA. The surrounding
					// 12336–12440 and 12443–42606 fall through.
					if (codePoint >= 12441 && codePoint <= 12442) {
						return PbUnicodeCccv.HIRAGANA;
					}
					if (codePoint == 42607) {
						return PbUnicodeCccv.ABOVE;
					}
				} else if (codePoint >= 42620 && codePoint <= 43204) {
					if (codePoint >= 42620 && codePoint <= 42621) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint >= 42736 && codePoint <= 42737) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 43014) {
						return PbUnicodeCccv.VIRAMAS;
					}
					if (codePoint == 43204) {
						return PbUnicodeCccv.VIRAMAS;
					}
				}
			} else if (codePoint >= 43232 && codePoint <= 68109) {
				if (codePoint >= 43232 && codePoint <= 43443) {
					if (codePoint >= 43232 && codePoint <= 43249) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint >= 43307 && codePoint <= 43309) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint == 43347) {
						return PbUnicodeCccv.VIRAMAS;
					}
					if (codePoint == 43443) {
						return PbUnicodeCccv.NUKTAS;
					}
				} else if (codePoint >= 43456 && codePoint <= 43700) {
					if (codePoint == 43456) {
						return PbUnicodeCccv.VIRAMAS;
					}
					if (codePoint == 43696) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint >= 43698 && codePoint <= 43699) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 43700) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 43703 && codePoint <= 44013) {
					if (codePoint >= 43703 && codePoint <= 43704) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint >= 43710 && codePoint <= 43711) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 43713) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 44013) {
						return PbUnicodeCccv.VIRAMAS;
					}
				} else if (codePoint >= 64286 && codePoint <= 68109) {
					// 64286 maps to valueOf(26). It is the highest code point in the tree that
					// passes a number to valueOf instead of returning a named constant.
					if (codePoint == 64286) {
						return PbUnicodeCccv.valueOf(26);
					}
					if (codePoint >= 65056 && codePoint <= 65062) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 66045) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint == 68109) {
						return PbUnicodeCccv.BELOW;
					}
				}
			} else if (codePoint >= 68111 && codePoint <= 119364) {
				if (codePoint >= 68111 && codePoint <= 68154) {
					if (codePoint == 68111) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 68152) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint == 68153) {
						return PbUnicodeCccv.OVERLAYS;
					}
					if (codePoint == 68154) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 68159 && codePoint <= 119142) {
					if (codePoint == 68159) {
						return PbUnicodeCccv.VIRAMAS;
					}
					// 69817 and 69818 are adjacent but return different classes, VIRAMAS then
					// NUKTAS. Merging them into one range would change 69818.
					if (codePoint == 69817) {
						return PbUnicodeCccv.VIRAMAS;
					}
					if (codePoint == 69818) {
						return PbUnicodeCccv.NUKTAS;
					}
					if (codePoint >= 119141 && codePoint <= 119142) {
						return PbUnicodeCccv.ABOVE_RIGHT_ATTACHED;
					}
				} else if (codePoint >= 119143 && codePoint <= 119170) {
					if (codePoint >= 119143 && codePoint <= 119145) {
						return PbUnicodeCccv.OVERLAYS;
					}
					// 119149 returns RIGHT, the one place in the tree with that result. The values
					// 119146–119148 just before it fall through to SPACING.
					if (codePoint == 119149) {
						return PbUnicodeCccv.RIGHT;
					}
					if (codePoint >= 119150 && codePoint <= 119154) {
						return PbUnicodeCccv.ABOVE_RIGHT_ATTACHED;
					}
					if (codePoint >= 119163 && codePoint <= 119170) {
						return PbUnicodeCccv.BELOW;
					}
				} else if (codePoint >= 119173 && codePoint <= 119364) {
					if (codePoint >= 119173 && codePoint <= 119177) {
						return PbUnicodeCccv.ABOVE;
					}
					if (codePoint >= 119178 && codePoint <= 119179) {
						return PbUnicodeCccv.BELOW;
					}
					if (codePoint >= 119210 && codePoint <= 119213) {
						return PbUnicodeCccv.ABOVE;
					}
					// 119364 is the highest code point with a non-SPACING result. Any valid code
					// point above it skips all four bands and reaches the final return.
					if (codePoint >= 119362 && codePoint <= 119364) {
						return PbUnicodeCccv.ABOVE;
					}
				}
			}
		}

		// every code point not listed above is a starter (class 0)
		return PbUnicodeCccv.SPACING;
	}

}

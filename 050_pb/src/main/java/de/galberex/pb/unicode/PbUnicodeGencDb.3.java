package de.galberex.pb.unicode;

import de.galberex.pb.PbChars;

/**
 * Maps Unicode code points to their general category.
 */
public class PbUnicodeGencDb {
    /**
     * Returns the category of a code point from 12449 upward as a hand-unrolled range tree. Each
     * outer test brackets the union of its inner tests, so a value is compared about five times
     * instead of scanning a list. A value below 12449 or above 1114109 matches no branch and falls
     * through to OTHER_NOT_ASSIGNED. When editing, keep every outer bound equal to the lowest and
     * highest inner bound it guards. If an outer range is too narrow, the inner ranges it hides
     * silently become OTHER_NOT_ASSIGNED.
     */
    private static PbUnicodeGenc lookupPart4(int input) {
        // First split, at 42827/42828. The four top-level branches do not overlap and are tested
        // in ascending order, so at most one of them is ever entered.
        if (input >= 12449 && input <= 42827) {
            if (input >= 12449 && input <= 42561) {
                // Inside a block, a value that hits no inner range is not an error. It drops out
                // of every enclosing if and reaches the final OTHER_NOT_ASSIGNED return. For
                // example, 12544 passes the test for 12543..12686 but none of its three inner
                // ranges, so it is reported as not assigned.
                if (input >= 12449 && input <= 12727) {
                    if (input >= 12449 && input <= 12542) {
                        // A single point (12539) splits the run of LETTER_OTHER. Example: 12538
                        // gives LETTER_OTHER, 12539 gives PUNCTUATION_OTHER and 12540 gives
                        // LETTER_MODIFIER.
                        if (input >= 12449 && input <= 12538) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 12539) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 12540 && input <= 12542) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (input >= 12543 && input <= 12686) {
                        // The inner ranges here skip 12544..12548 and 12590..12592, and 12687 lies
                        // between this block and the next. All of those values are reported as
                        // OTHER_NOT_ASSIGNED.
                        if (input == 12543) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 12549 && input <= 12589) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 12593 && input <= 12686) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 12688 && input <= 12703) {
                        if (input >= 12688 && input <= 12689) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 12690 && input <= 12693) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 12694 && input <= 12703) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 12704 && input <= 12727) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 12736 && input <= 12991) {
                    // Values 12728..12735 lie between the preceding block and this one, so they
                    // reach no branch and are reported as not assigned.
                    if (input >= 12736 && input <= 12830) {
                        // 12772..12783 is a hole inside this block. Only the three listed inner
                        // ranges return a category.
                        if (input >= 12736 && input <= 12771) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 12784 && input <= 12799) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 12800 && input <= 12830) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 12832 && input <= 12895) {
                        if (input >= 12832 && input <= 12841) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 12842 && input <= 12880) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 12881 && input <= 12895) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        }
                    } else if (input >= 12896 && input <= 12976) {
                        if (input >= 12896 && input <= 12927) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 12928 && input <= 12937) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 12938 && input <= 12976) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 12977 && input <= 12991) {
                        return PbUnicodeGenc.NUMBER_OTHER;
                    }
                } else if (input >= 12992 && input <= 42231) {
                    if (input >= 12992 && input <= 19893) {
                        // 13055 is a one-value hole between the first two inner ranges.
                        // 19894..19903 is another hole, between this block and the next.
                        if (input >= 12992 && input <= 13054) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 13056 && input <= 13311) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 13312 && input <= 19893) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 19904 && input <= 40980) {
                        if (input >= 19904 && input <= 19967) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 19968 && input <= 40907) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 40960 && input <= 40980) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 40981 && input <= 42182) {
                        // 40981 is a lone LETTER_MODIFIER between two LETTER_OTHER runs.
                        // 42125..42127 and 42183..42191 are holes.
                        if (input == 40981) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (input >= 40982 && input <= 42124) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 42128 && input <= 42182) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 42192 && input <= 42231) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 42232 && input <= 42561) {
                    if (input >= 42232 && input <= 42507) {
                        if (input >= 42232 && input <= 42237) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (input >= 42238 && input <= 42239) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 42240 && input <= 42507) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 42508 && input <= 42527) {
                        if (input == 42508) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (input >= 42509 && input <= 42511) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 42512 && input <= 42527) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 42528 && input <= 42560) {
                        // Digits occupy 42528..42537, so NUMBER_DECIMAL_DIGIT applies to exactly
                        // ten values here. The branch for 42538..42539 leaves 42540..42559
                        // unassigned before the case pairs begin at 42560.
                        if (input >= 42528 && input <= 42537) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (input >= 42538 && input <= 42539) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 42560) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42561) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (input >= 42562 && input <= 42603) {
                if (input >= 42562 && input <= 42571) {
                    if (input >= 42562 && input <= 42564) {
                        if (input == 42562) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42563) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42564) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42565 && input <= 42567) {
                        if (input == 42565) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42566) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42567) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42568 && input <= 42570) {
                        if (input == 42568) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42569) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42570) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42571) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42572 && input <= 42581) {
                    if (input >= 42572 && input <= 42574) {
                        if (input == 42572) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42573) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42574) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42575 && input <= 42577) {
                        if (input == 42575) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42576) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42577) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42578 && input <= 42580) {
                        if (input == 42578) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42579) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42580) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42581) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42582 && input <= 42591) {
                    if (input >= 42582 && input <= 42584) {
                        if (input == 42582) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42583) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42584) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42585 && input <= 42587) {
                        if (input == 42585) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42586) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42587) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42588 && input <= 42590) {
                        if (input == 42588) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42589) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42590) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42591) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42594 && input <= 42603) {
                    if (input >= 42594 && input <= 42596) {
                        if (input == 42594) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42595) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42596) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42597 && input <= 42599) {
                        if (input == 42597) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42598) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42599) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42600 && input <= 42602) {
                        if (input == 42600) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42601) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42602) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42603) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (input >= 42604 && input <= 42785) {
                if (input >= 42604 && input <= 42624) {
                    // The case-pair run ends at 42605. 42606 is LETTER_OTHER, followed by marks
                    // and punctuation. The pattern of even values upper does not apply to
                    // 42606..42623.
                    if (input >= 42604 && input <= 42606) {
                        if (input == 42604) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42605) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42606) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 42607 && input <= 42611) {
                        // Of the three mark kinds in this table, 42608..42610 are the only
                        // MARK_ENCLOSING values in this method. 42612..42619 is a hole.
                        if (input == 42607) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 42608 && input <= 42610) {
                            return PbUnicodeGenc.MARK_ENCLOSING;
                        } else if (input == 42611) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 42620 && input <= 42623) {
                        if (input >= 42620 && input <= 42621) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 42622) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 42623) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (input == 42624) {
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (input >= 42625 && input <= 42634) {
                    if (input >= 42625 && input <= 42627) {
                        if (input == 42625) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42626) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42627) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42628 && input <= 42630) {
                        if (input == 42628) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42629) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42630) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42631 && input <= 42633) {
                        if (input == 42631) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42632) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42633) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input == 42634) {
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (input >= 42635 && input <= 42644) {
                    if (input >= 42635 && input <= 42637) {
                        if (input == 42635) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42636) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42637) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42638 && input <= 42640) {
                        if (input == 42638) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42639) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42640) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42641 && input <= 42643) {
                        if (input == 42641) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42642) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42643) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input == 42644) {
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (input >= 42645 && input <= 42785) {
                    if (input >= 42645 && input <= 42647) {
                        if (input == 42645) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42646) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42647) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42656 && input <= 42737) {
                        if (input >= 42656 && input <= 42725) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 42726 && input <= 42735) {
                            // NUMBER_LETTER covers 42726..42735, which is ten values.
                            return PbUnicodeGenc.NUMBER_LETTER;
                        } else if (input >= 42736 && input <= 42737) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 42738 && input <= 42783) {
                        // 42744..42751 is a hole. SYMBOL_MODIFIER then starts at 42752, and
                        // 42784..42785 return to SYMBOL_MODIFIER after a LETTER_MODIFIER run.
                        if (input >= 42738 && input <= 42743) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 42752 && input <= 42774) {
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (input >= 42775 && input <= 42783) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (input >= 42784 && input <= 42785) {
                        return PbUnicodeGenc.SYMBOL_MODIFIER;
                    }
                }
            } else if (input >= 42786 && input <= 42827) {
                // The case pairs restart at 42786 with even values upper.
                if (input >= 42786 && input <= 42795) {
                    if (input >= 42786 && input <= 42788) {
                        if (input == 42786) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42787) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42788) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42789 && input <= 42791) {
                        if (input == 42789) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42790) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42791) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42792 && input <= 42794) {
                        if (input == 42792) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42793) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42794) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42795) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42796 && input <= 42807) {
                    if (input >= 42796 && input <= 42798) {
                        if (input == 42796) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42797) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42798) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42799 && input <= 42803) {
                        // The even-upper pattern breaks here. 42799 is odd and 42800 is even, yet
                        // all three values 42799..42801 are LETTER_LOWERCASE. The alternation
                        // resumes at 42802, where even values are again upper.
                        if (input >= 42799 && input <= 42801) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42802) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42803) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42804 && input <= 42806) {
                        if (input == 42804) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42805) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42806) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42807) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42808 && input <= 42817) {
                    if (input >= 42808 && input <= 42810) {
                        if (input == 42808) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42809) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42810) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42811 && input <= 42813) {
                        if (input == 42811) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42812) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42813) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42814 && input <= 42816) {
                        if (input == 42814) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42815) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42816) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42817) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42818 && input <= 42827) {
                    if (input >= 42818 && input <= 42820) {
                        if (input == 42818) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42819) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42820) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42821 && input <= 42823) {
                        if (input == 42821) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42822) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42823) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42824 && input <= 42826) {
                        if (input == 42824) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42825) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42826) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42827) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            }
        } else if (input >= 42828 && input <= 64286) {
            // The case pairs continue from 42828 with even values upper up to 42863.
            if (input >= 42828 && input <= 42874) {
                if (input >= 42828 && input <= 42837) {
                    if (input >= 42828 && input <= 42830) {
                        if (input == 42828) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42829) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42830) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42831 && input <= 42833) {
                        if (input == 42831) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42832) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42833) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42834 && input <= 42836) {
                        if (input == 42834) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42835) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42836) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42837) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42838 && input <= 42847) {
                    if (input >= 42838 && input <= 42840) {
                        if (input == 42838) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42839) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42840) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42841 && input <= 42843) {
                        if (input == 42841) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42842) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42843) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42844 && input <= 42846) {
                        if (input == 42844) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42845) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42846) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42847) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42848 && input <= 42857) {
                    if (input >= 42848 && input <= 42850) {
                        if (input == 42848) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42849) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42850) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42851 && input <= 42853) {
                        if (input == 42851) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42852) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42853) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42854 && input <= 42856) {
                        if (input == 42854) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42855) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42856) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42857) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42858 && input <= 42874) {
                    if (input >= 42858 && input <= 42860) {
                        if (input == 42858) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42859) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42860) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42861 && input <= 42863) {
                        if (input == 42861) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42862) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42863) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42864 && input <= 42873) {
                        // The pattern breaks again. 42864 is LETTER_MODIFIER, 42865..42872 are all
                        // LETTER_LOWERCASE, and 42873 is odd yet LETTER_UPPERCASE.
                        if (input == 42864) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (input >= 42865 && input <= 42872) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42873) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42874) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (input >= 42875 && input <= 43249) {
                if (input >= 42875 && input <= 42885) {
                    if (input >= 42875 && input <= 42878) {
                        // Odd values upper continues for 42875/42876. Then 42877 and 42878 are
                        // both upper, which restores even values upper from 42878 onward.
                        if (input == 42875) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42876) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 42877 && input <= 42878) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 42879 && input <= 42881) {
                        if (input == 42879) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42880) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42881) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 42882 && input <= 42884) {
                        if (input == 42882) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42883) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42884) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 42885) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 42886 && input <= 43014) {
                    // 42888 is a LETTER_MODIFIER inside the pair run, and 42889..42890 are
                    // SYMBOL_MODIFIER. After that, the last pair is 42891 upper and 42892 lower.
                    if (input >= 42886 && input <= 42888) {
                        if (input == 42886) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42887) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 42888) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (input >= 42889 && input <= 42892) {
                        if (input >= 42889 && input <= 42890) {
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (input == 42891) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 42892) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 43003 && input <= 43013) {
                        if (input >= 43003 && input <= 43009) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 43010) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43011 && input <= 43013) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input == 43014) {
                        return PbUnicodeGenc.MARK_NONSPACING;
                    }
                } else if (input >= 43015 && input <= 43064) {
                    if (input >= 43015 && input <= 43042) {
                        if (input >= 43015 && input <= 43018) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 43019) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43020 && input <= 43042) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43043 && input <= 43047) {
                        // Spacing and non-spacing marks alternate in short runs here. 43043..43044
                        // and 43047 are spacing marks, and 43045..43046 are non-spacing marks.
                        if (input >= 43043 && input <= 43044) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43045 && input <= 43046) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 43047) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input >= 43048 && input <= 43063) {
                        // 43052..43055 is a hole inside this block.
                        if (input >= 43048 && input <= 43051) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 43056 && input <= 43061) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 43062 && input <= 43063) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input == 43064) {
                        return PbUnicodeGenc.SYMBOL_CURRENCY;
                    }
                } else if (input >= 43065 && input <= 43249) {
                    // 43066..43071 and 43128..43135 are holes.
                    if (input >= 43065 && input <= 43127) {
                        if (input == 43065) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 43072 && input <= 43123) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43124 && input <= 43127) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 43136 && input <= 43203) {
                        if (input >= 43136 && input <= 43137) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43138 && input <= 43187) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43188 && input <= 43203) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input >= 43204 && input <= 43225) {
                        if (input == 43204) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43214 && input <= 43215) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 43216 && input <= 43225) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        }
                    } else if (input >= 43232 && input <= 43249) {
                        return PbUnicodeGenc.MARK_NONSPACING;
                    }
                }
            } else if (input >= 43250 && input <= 43632) {
                if (input >= 43250 && input <= 43347) {
                    if (input >= 43250 && input <= 43259) {
                        if (input >= 43250 && input <= 43255) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43256 && input <= 43258) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 43259) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43264 && input <= 43309) {
                        if (input >= 43264 && input <= 43273) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (input >= 43274 && input <= 43301) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43302 && input <= 43309) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43310 && input <= 43345) {
                        if (input >= 43310 && input <= 43311) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 43312 && input <= 43334) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43335 && input <= 43345) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43346 && input <= 43347) {
                        return PbUnicodeGenc.MARK_SPACING_COMBINING;
                    }
                } else if (input >= 43359 && input <= 43452) {
                    if (input >= 43359 && input <= 43394) {
                        // 43389..43391 is a hole between the LETTER_OTHER run and the marks.
                        if (input == 43359) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 43360 && input <= 43388) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43392 && input <= 43394) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43395 && input <= 43443) {
                        if (input == 43395) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43396 && input <= 43442) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 43443) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43444 && input <= 43451) {
                        if (input >= 43444 && input <= 43445) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43446 && input <= 43449) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43450 && input <= 43451) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input == 43452) {
                        return PbUnicodeGenc.MARK_NONSPACING;
                    }
                } else if (input >= 43453 && input <= 43572) {
                    if (input >= 43453 && input <= 43471) {
                        if (input >= 43453 && input <= 43456) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43457 && input <= 43469) {
                            // 43470 is a hole between the punctuation run and the LETTER_MODIFIER
                            // at 43471.
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 43471) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (input >= 43472 && input <= 43560) {
                        // 43482..43485 and 43488..43519 are holes.
                        if (input >= 43472 && input <= 43481) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (input >= 43486 && input <= 43487) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 43520 && input <= 43560) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43561 && input <= 43570) {
                        if (input >= 43561 && input <= 43566) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43567 && input <= 43568) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43569 && input <= 43570) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43571 && input <= 43572) {
                        return PbUnicodeGenc.MARK_SPACING_COMBINING;
                    }
                } else if (input >= 43573 && input <= 43632) {
                    if (input >= 43573 && input <= 43587) {
                        // 43575..43583 is a hole.
                        if (input >= 43573 && input <= 43574) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43584 && input <= 43586) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 43587) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43588 && input <= 43597) {
                        if (input >= 43588 && input <= 43595) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 43596) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 43597) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input >= 43600 && input <= 43631) {
                        // 43598..43599 and 43610..43611 are holes.
                        if (input >= 43600 && input <= 43609) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (input >= 43612 && input <= 43615) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 43616 && input <= 43631) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input == 43632) {
                        return PbUnicodeGenc.LETTER_MODIFIER;
                    }
                }
            } else if (input >= 43633 && input <= 64286) {
                if (input >= 43633 && input <= 43704) {
                    if (input >= 43633 && input <= 43642) {
                        if (input >= 43633 && input <= 43638) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43639 && input <= 43641) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 43642) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43643 && input <= 43696) {
                        if (input == 43643) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 43648 && input <= 43695) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 43696) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 43697 && input <= 43702) {
                        if (input == 43697) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43698 && input <= 43700) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 43701 && input <= 43702) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43703 && input <= 43704) {
                        return PbUnicodeGenc.MARK_NONSPACING;
                    }
                } else if (input >= 43705 && input <= 44004) {
                    if (input >= 43705 && input <= 43712) {
                        if (input >= 43705 && input <= 43709) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43710 && input <= 43711) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 43712) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43713 && input <= 43740) {
                        // 43715..43738 is a hole.
                        if (input == 43713) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 43714) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 43739 && input <= 43740) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 43741 && input <= 44002) {
                        // 43744..43967 is a large hole reported as not assigned.
                        if (input == 43741) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (input >= 43742 && input <= 43743) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 43968 && input <= 44002) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 44003 && input <= 44004) {
                        return PbUnicodeGenc.MARK_SPACING_COMBINING;
                    }
                } else if (input >= 44005 && input <= 55238) {
                    if (input >= 44005 && input <= 44008) {
                        if (input == 44005) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 44006 && input <= 44007) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input == 44008) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 44009 && input <= 44012) {
                        if (input >= 44009 && input <= 44010) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input == 44011) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 44012) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input >= 44013 && input <= 55203) {
                        // 44014..44015 and 44026..44031 are holes. 44032..55203 is one
                        // LETTER_OTHER range of 11172 values.
                        if (input == 44013) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 44016 && input <= 44025) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (input >= 44032 && input <= 55203) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 55216 && input <= 55238) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 55243 && input <= 64286) {
                    if (input >= 55243 && input <= 63743) {
                        // 55292..55295 is a hole before the surrogate range.
                        if (input >= 55243 && input <= 55291) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 55296 && input <= 57343) {
                            return PbUnicodeGenc.OTHER_SURROGATE;
                        } else if (input >= 57344 && input <= 63743) {
                            return PbUnicodeGenc.OTHER_PRIVATE_USE;
                        }
                    } else if (input >= 63744 && input <= 64217) {
                        // Three LETTER_OTHER ranges are kept separate so that the holes
                        // 64046..64047 and 64110..64111 report not assigned.
                        if (input >= 63744 && input <= 64045) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 64048 && input <= 64109) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 64112 && input <= 64217) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 64256 && input <= 64285) {
                        // 64263..64274 and 64280..64284 are holes between the lowercase runs and
                        // 64285.
                        if (input >= 64256 && input <= 64262) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 64275 && input <= 64279) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 64285) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input == 64286) {
                        return PbUnicodeGenc.MARK_NONSPACING;
                    }
                }
            }
        } else if (input >= 64287 && input <= 67679) {
            if (input >= 64287 && input <= 65091) {
                if (input >= 64287 && input <= 64830) {
                    if (input >= 64287 && input <= 64310) {
                        if (input >= 64287 && input <= 64296) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 64297) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 64298 && input <= 64310) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 64312 && input <= 64321) {
                        // The holes here are 64311, 64317, 64319 and 64322, and 64325 follows just
                        // after this block. Each is a single value reported as not assigned.
                        if (input >= 64312 && input <= 64316) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 64318) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 64320 && input <= 64321) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 64323 && input <= 64829) {
                        // 64434..64466 is a hole.
                        if (input >= 64323 && input <= 64324) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 64326 && input <= 64433) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 64467 && input <= 64829) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input == 64830) {
                        return PbUnicodeGenc.PUNCTUATION_OPEN;
                    }
                } else if (input >= 64831 && input <= 65048) {
                    if (input >= 64831 && input <= 64967) {
                        if (input == 64831) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input >= 64848 && input <= 64911) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 64914 && input <= 64967) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 65008 && input <= 65021) {
                        if (input >= 65008 && input <= 65019) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 65020) {
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (input == 65021) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 65024 && input <= 65047) {
                        // 65024..65039 are non-spacing marks, and 65022..65023 before them are
                        // holes.
                        if (input >= 65024 && input <= 65039) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 65040 && input <= 65046) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65047) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        }
                    } else if (input == 65048) {
                        return PbUnicodeGenc.PUNCTUATION_CLOSE;
                    }
                } else if (input >= 65049 && input <= 65081) {
                    if (input >= 65049 && input <= 65072) {
                        // 65050..65055 and 65063..65071 are holes.
                        if (input == 65049) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65056 && input <= 65062) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 65072) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 65073 && input <= 65077) {
                        // 65073..65074 are PUNCTUATION_DASH and 65075..65076 are
                        // PUNCTUATION_CONNECTOR. This block then begins alternating open and close
                        // punctuation at 65077.
                        if (input >= 65073 && input <= 65074) {
                            return PbUnicodeGenc.PUNCTUATION_DASH;
                        } else if (input >= 65075 && input <= 65076) {
                            return PbUnicodeGenc.PUNCTUATION_CONNECTOR;
                        } else if (input == 65077) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        }
                    } else if (input >= 65078 && input <= 65080) {
                        if (input == 65078) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input == 65079) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65080) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input == 65081) {
                        return PbUnicodeGenc.PUNCTUATION_OPEN;
                    }
                } else if (input >= 65082 && input <= 65091) {
                    if (input >= 65082 && input <= 65084) {
                        if (input == 65082) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input == 65083) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65084) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input >= 65085 && input <= 65087) {
                        if (input == 65085) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65086) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input == 65087) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        }
                    } else if (input >= 65088 && input <= 65090) {
                        if (input == 65088) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input == 65089) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65090) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input == 65091) {
                        return PbUnicodeGenc.PUNCTUATION_OPEN;
                    }
                }
            } else if (input >= 65092 && input <= 65338) {
                if (input >= 65092 && input <= 65113) {
                    if (input >= 65092 && input <= 65095) {
                        // 65092 closes the run. 65093..65094 are PUNCTUATION_OTHER and 65095/65096
                        // are another open/close pair.
                        if (input == 65092) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input >= 65093 && input <= 65094) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65095) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        }
                    } else if (input >= 65096 && input <= 65103) {
                        if (input == 65096) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input >= 65097 && input <= 65100) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65101 && input <= 65103) {
                            return PbUnicodeGenc.PUNCTUATION_CONNECTOR;
                        }
                    } else if (input >= 65104 && input <= 65112) {
                        // 65107 is a hole between the two PUNCTUATION_OTHER runs.
                        if (input >= 65104 && input <= 65106) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65108 && input <= 65111) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65112) {
                            return PbUnicodeGenc.PUNCTUATION_DASH;
                        }
                    } else if (input == 65113) {
                        return PbUnicodeGenc.PUNCTUATION_OPEN;
                    }
                } else if (input >= 65114 && input <= 65128) {
                    if (input >= 65114 && input <= 65116) {
                        if (input == 65114) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input == 65115) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65116) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input >= 65117 && input <= 65121) {
                        if (input == 65117) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65118) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        } else if (input >= 65119 && input <= 65121) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 65122 && input <= 65126) {
                        // 65122 and 65124..65126 are SYMBOL_MATH, and 65123 between them is
                        // PUNCTUATION_DASH.
                        if (input == 65122) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input == 65123) {
                            return PbUnicodeGenc.PUNCTUATION_DASH;
                        } else if (input >= 65124 && input <= 65126) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input == 65128) {
                        return PbUnicodeGenc.PUNCTUATION_OTHER;
                    }
                } else if (input >= 65129 && input <= 65289) {
                    // 65132..65135 and 65141 are holes.
                    if (input >= 65129 && input <= 65140) {
                        if (input == 65129) {
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (input >= 65130 && input <= 65131) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65136 && input <= 65140) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 65142 && input <= 65283) {
                        // 65277..65278 and 65280 are holes. 65279 is the only OTHER_FORMAT value
                        // in this block.
                        if (input >= 65142 && input <= 65276) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 65279) {
                            return PbUnicodeGenc.OTHER_FORMAT;
                        } else if (input >= 65281 && input <= 65283) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 65284 && input <= 65288) {
                        if (input == 65284) {
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (input >= 65285 && input <= 65287) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65288) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        }
                    } else if (input == 65289) {
                        return PbUnicodeGenc.PUNCTUATION_CLOSE;
                    }
                } else if (input >= 65290 && input <= 65338) {
                    if (input >= 65290 && input <= 65292) {
                        if (input == 65290) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65291) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input == 65292) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 65293 && input <= 65305) {
                        // Digits 65296..65305 are exactly ten values, as the range bounds show.
                        if (input == 65293) {
                            return PbUnicodeGenc.PUNCTUATION_DASH;
                        } else if (input >= 65294 && input <= 65295) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65296 && input <= 65305) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        }
                    } else if (input >= 65306 && input <= 65312) {
                        if (input >= 65306 && input <= 65307) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65308 && input <= 65310) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 65311 && input <= 65312) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 65313 && input <= 65338) {
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                }
            } else if (input >= 65339 && input <= 65597) {
                if (input >= 65339 && input <= 65373) {
                    if (input >= 65339 && input <= 65341) {
                        // This block is a sequence of single-value tests for brackets, symbols and
                        // connectors between the two letter runs.
                        if (input == 65339) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65340) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65341) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input >= 65342 && input <= 65344) {
                        if (input == 65342) {
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        } else if (input == 65343) {
                            return PbUnicodeGenc.PUNCTUATION_CONNECTOR;
                        } else if (input == 65344) {
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        }
                    } else if (input >= 65345 && input <= 65372) {
                        // 65345..65370 are 26 lowercase values.
                        if (input >= 65345 && input <= 65370) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 65371) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65372) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input == 65373) {
                        return PbUnicodeGenc.PUNCTUATION_CLOSE;
                    }
                } else if (input >= 65374 && input <= 65437) {
                    if (input >= 65374 && input <= 65376) {
                        if (input == 65374) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input == 65375) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65376) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input >= 65377 && input <= 65379) {
                        if (input == 65377) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65378) {
                            return PbUnicodeGenc.PUNCTUATION_OPEN;
                        } else if (input == 65379) {
                            return PbUnicodeGenc.PUNCTUATION_CLOSE;
                        }
                    } else if (input >= 65380 && input <= 65392) {
                        // 65392 is a LETTER_MODIFIER between two LETTER_OTHER runs, and
                        // 65438..65439 are two more.
                        if (input >= 65380 && input <= 65381) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 65382 && input <= 65391) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 65392) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        }
                    } else if (input >= 65393 && input <= 65437) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 65438 && input <= 65508) {
                    if (input >= 65438 && input <= 65479) {
                        // 65471..65473, 65480..65481, 65488..65489, 65496..65497 and 65501..65503
                        // are holes. Each LETTER_OTHER run therefore needs its own range.
                        if (input >= 65438 && input <= 65439) {
                            return PbUnicodeGenc.LETTER_MODIFIER;
                        } else if (input >= 65440 && input <= 65470) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65474 && input <= 65479) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 65482 && input <= 65500) {
                        if (input >= 65482 && input <= 65487) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65490 && input <= 65495) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65498 && input <= 65500) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 65504 && input <= 65507) {
                        if (input >= 65504 && input <= 65505) {
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (input == 65506) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input == 65507) {
                            return PbUnicodeGenc.SYMBOL_MODIFIER;
                        }
                    } else if (input == 65508) {
                        return PbUnicodeGenc.SYMBOL_OTHER;
                    }
                } else if (input >= 65509 && input <= 65597) {
                    if (input >= 65509 && input <= 65516) {
                        // 65511 is a hole between the currency and symbol values.
                        if (input >= 65509 && input <= 65510) {
                            return PbUnicodeGenc.SYMBOL_CURRENCY;
                        } else if (input == 65512) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 65513 && input <= 65516) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input >= 65517 && input <= 65533) {
                        // 65519..65528 is a hole. 65529..65531 are OTHER_FORMAT and 65532..65533
                        // are SYMBOL_OTHER.
                        if (input >= 65517 && input <= 65518) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 65529 && input <= 65531) {
                            return PbUnicodeGenc.OTHER_FORMAT;
                        } else if (input >= 65532 && input <= 65533) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 65536 && input <= 65594) {
                        // 65548, 65575 and 65595 are single-value holes between LETTER_OTHER runs.
                        if (input >= 65536 && input <= 65547) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65549 && input <= 65574) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65576 && input <= 65594) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 65596 && input <= 65597) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                }
            } else if (input >= 65599 && input <= 67679) {
                if (input >= 65599 && input <= 65929) {
                    if (input >= 65599 && input <= 65786) {
                        if (input >= 65599 && input <= 65613) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65616 && input <= 65629) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 65664 && input <= 65786) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 65792 && input <= 65843) {
                        // 65795..65798 and 65844..65846 are holes.
                        if (input >= 65792 && input <= 65793) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 65794) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 65799 && input <= 65843) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        }
                    } else if (input >= 65847 && input <= 65912) {
                        if (input >= 65847 && input <= 65855) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 65856 && input <= 65908) {
                            return PbUnicodeGenc.NUMBER_LETTER;
                        } else if (input >= 65909 && input <= 65912) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        }
                    } else if (input >= 65913 && input <= 65929) {
                        return PbUnicodeGenc.SYMBOL_OTHER;
                    }
                } else if (input >= 65930 && input <= 66369) {
                    if (input >= 65930 && input <= 66044) {
                        // 65931..65935, 65948..65999 and 66046..66175 are holes.
                        if (input == 65930) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 65936 && input <= 65947) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 66000 && input <= 66044) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 66045 && input <= 66256) {
                        if (input == 66045) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 66176 && input <= 66204) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 66208 && input <= 66256) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 66304 && input <= 66368) {
                        // 66335, 66340..66351 and the stretch after 66378 are holes. 66369 and
                        // 66378 are single NUMBER_LETTER values.
                        if (input >= 66304 && input <= 66334) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 66336 && input <= 66339) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 66352 && input <= 66368) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input == 66369) {
                        return PbUnicodeGenc.NUMBER_LETTER;
                    }
                } else if (input >= 66370 && input <= 66639) {
                    if (input >= 66370 && input <= 66461) {
                        if (input >= 66370 && input <= 66377) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 66378) {
                            return PbUnicodeGenc.NUMBER_LETTER;
                        } else if (input >= 66432 && input <= 66461) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 66463 && input <= 66511) {
                        if (input == 66463) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 66464 && input <= 66499) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 66504 && input <= 66511) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 66512 && input <= 66599) {
                        // 66560..66599 are uppercase and 66600..66639 are lowercase, two runs of
                        // 40.
                        if (input == 66512) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 66513 && input <= 66517) {
                            return PbUnicodeGenc.NUMBER_LETTER;
                        } else if (input >= 66560 && input <= 66599) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 66600 && input <= 66639) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 66640 && input <= 67679) {
                    // 66718..66719 and 66730..67583 are holes.
                    if (input >= 66640 && input <= 67589) {
                        if (input >= 66640 && input <= 66717) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 66720 && input <= 66729) {
                            return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                        } else if (input >= 67584 && input <= 67589) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 67592 && input <= 67640) {
                        // 67590..67591, 67593, 67638 and 67641..67643 are single or short holes.
                        if (input == 67592) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 67594 && input <= 67637) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 67639 && input <= 67640) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 67644 && input <= 67671) {
                        // 67645..67646 and 67670 are holes.
                        if (input == 67644) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 67647 && input <= 67669) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 67671) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 67672 && input <= 67679) {
                        return PbUnicodeGenc.NUMBER_OTHER;
                    }
                }
            }
        } else if (input >= 67840 && input <= 1114109) {
            if (input >= 67840 && input <= 74867) {
                if (input >= 67840 && input <= 68115) {
                    if (input >= 67840 && input <= 67871) {
                        // 67680..67839 lies between the third and fourth top-level branches and
                        // reports not assigned.
                        if (input >= 67840 && input <= 67861) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 67862 && input <= 67867) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input == 67871) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 67872 && input <= 68096) {
                        if (input >= 67872 && input <= 67897) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 67903) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 68096) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 68097 && input <= 68111) {
                        // 68100 and 68103..68107 are holes among the marks.
                        if (input >= 68097 && input <= 68099) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 68101 && input <= 68102) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 68108 && input <= 68111) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 68112 && input <= 68115) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 68117 && input <= 68405) {
                    if (input >= 68117 && input <= 68154) {
                        // 68116, 68120, 68148..68151 and 68155..68158 are holes.
                        if (input >= 68117 && input <= 68119) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 68121 && input <= 68147) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 68152 && input <= 68154) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 68159 && input <= 68184) {
                        if (input == 68159) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 68160 && input <= 68167) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 68176 && input <= 68184) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 68192 && input <= 68223) {
                        if (input >= 68192 && input <= 68220) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 68221 && input <= 68222) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input == 68223) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        }
                    } else if (input >= 68352 && input <= 68405) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 68409 && input <= 69807) {
                    if (input >= 68409 && input <= 68447) {
                        if (input >= 68409 && input <= 68415) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 68416 && input <= 68437) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 68440 && input <= 68447) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        }
                    } else if (input >= 68448 && input <= 68680) {
                        if (input >= 68448 && input <= 68466) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 68472 && input <= 68479) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 68608 && input <= 68680) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 69216 && input <= 69762) {
                        if (input >= 69216 && input <= 69246) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        } else if (input >= 69760 && input <= 69761) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 69762) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input >= 69763 && input <= 69807) {
                        return PbUnicodeGenc.LETTER_OTHER;
                    }
                } else if (input >= 69808 && input <= 74867) {
                    if (input >= 69808 && input <= 69816) {
                        if (input >= 69808 && input <= 69810) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 69811 && input <= 69814) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 69815 && input <= 69816) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        }
                    } else if (input >= 69817 && input <= 69821) {
                        if (input >= 69817 && input <= 69818) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 69819 && input <= 69820) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input == 69821) {
                            return PbUnicodeGenc.OTHER_FORMAT;
                        }
                    } else if (input >= 69822 && input <= 74850) {
                        if (input >= 69822 && input <= 69825) {
                            return PbUnicodeGenc.PUNCTUATION_OTHER;
                        } else if (input >= 73728 && input <= 74606) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 74752 && input <= 74850) {
                            return PbUnicodeGenc.NUMBER_LETTER;
                        }
                    } else if (input >= 74864 && input <= 74867) {
                        return PbUnicodeGenc.PUNCTUATION_OTHER;
                    }
                }
            } else if (input >= 77824 && input <= 120069) {
                if (input >= 77824 && input <= 119170) {
                    if (input >= 77824 && input <= 119078) {
                        // 78895..118783 is a large hole reported as not assigned.
                        if (input >= 77824 && input <= 78894) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 118784 && input <= 119029) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 119040 && input <= 119078) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 119081 && input <= 119145) {
                        // 119079..119080 is a hole before this block.
                        if (input >= 119081 && input <= 119140) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 119141 && input <= 119142) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 119143 && input <= 119145) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 119146 && input <= 119162) {
                        if (input >= 119146 && input <= 119148) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 119149 && input <= 119154) {
                            return PbUnicodeGenc.MARK_SPACING_COMBINING;
                        } else if (input >= 119155 && input <= 119162) {
                            // 119155..119162 are OTHER_FORMAT between the spacing and non-spacing
                            // marks.
                            return PbUnicodeGenc.OTHER_FORMAT;
                        }
                    } else if (input >= 119163 && input <= 119170) {
                        return PbUnicodeGenc.MARK_NONSPACING;
                    }
                } else if (input >= 119171 && input <= 119665) {
                    if (input >= 119171 && input <= 119209) {
                        if (input >= 119171 && input <= 119172) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 119173 && input <= 119179) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 119180 && input <= 119209) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 119210 && input <= 119361) {
                        if (input >= 119210 && input <= 119213) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input >= 119214 && input <= 119261) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 119296 && input <= 119361) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 119362 && input <= 119638) {
                        if (input >= 119362 && input <= 119364) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        } else if (input == 119365) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 119552 && input <= 119638) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 119648 && input <= 119665) {
                        return PbUnicodeGenc.NUMBER_OTHER;
                    }
                } else if (input >= 119808 && input <= 119970) {
                    // From 119808, uppercase and lowercase alternate in runs of 26. The sub-range
                    // splits follow those runs, with single-value holes at 119893, 119965,
                    // 119968..119969 and 119971..119972.
                    if (input >= 119808 && input <= 119885) {
                        if (input >= 119808 && input <= 119833) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 119834 && input <= 119859) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 119860 && input <= 119885) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 119886 && input <= 119937) {
                        if (input >= 119886 && input <= 119892) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 119894 && input <= 119911) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 119912 && input <= 119937) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 119938 && input <= 119967) {
                        if (input >= 119938 && input <= 119963) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 119964) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 119966 && input <= 119967) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input == 119970) {
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                } else if (input >= 119973 && input <= 120069) {
                    // 119975..119976, 119981, 119994, 119996 and 120004 are single or short holes.
                    if (input >= 119973 && input <= 119989) {
                        if (input >= 119973 && input <= 119974) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 119977 && input <= 119980) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 119982 && input <= 119989) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 119990 && input <= 120003) {
                        if (input >= 119990 && input <= 119993) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 119995) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 119997 && input <= 120003) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 120005 && input <= 120067) {
                        if (input >= 120005 && input <= 120015) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120016 && input <= 120041) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120042 && input <= 120067) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 120068 && input <= 120069) {
                        return PbUnicodeGenc.LETTER_UPPERCASE;
                    }
                }
            } else if (input >= 120071 && input <= 120712) {
                if (input >= 120071 && input <= 120171) {
                    // 120070, 120075..120076, 120085 and 120093 are holes.
                    if (input >= 120071 && input <= 120092) {
                        if (input >= 120071 && input <= 120074) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120077 && input <= 120084) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120086 && input <= 120092) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120094 && input <= 120126) {
                        // 120122, 120127, 120133, 120135..120137 and 120145 are holes.
                        if (input >= 120094 && input <= 120119) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120120 && input <= 120121) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120123 && input <= 120126) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120128 && input <= 120144) {
                        if (input >= 120128 && input <= 120132) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 120134) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120138 && input <= 120144) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120146 && input <= 120171) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 120172 && input <= 120431) {
                    if (input >= 120172 && input <= 120249) {
                        if (input >= 120172 && input <= 120197) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120198 && input <= 120223) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120224 && input <= 120249) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120250 && input <= 120327) {
                        if (input >= 120250 && input <= 120275) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120276 && input <= 120301) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120302 && input <= 120327) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 120328 && input <= 120405) {
                        if (input >= 120328 && input <= 120353) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120354 && input <= 120379) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120380 && input <= 120405) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120406 && input <= 120431) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 120432 && input <= 120596) {
                    if (input >= 120432 && input <= 120512) {
                        // 120486..120487 is a hole. 120513 and 120539 are SYMBOL_MATH values that
                        // bracket a lowercase run.
                        if (input >= 120432 && input <= 120457) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input >= 120458 && input <= 120485) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120488 && input <= 120512) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120513 && input <= 120539) {
                        // In this stretch each run of 25 uppercase values is followed by one
                        // SYMBOL_MATH value, 25 lowercase values, another SYMBOL_MATH value and 6
                        // more lowercase values. The pattern repeats every 58 values up to 120779.
                        if (input == 120513) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 120514 && input <= 120538) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 120539) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input >= 120540 && input <= 120571) {
                        if (input >= 120540 && input <= 120545) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120546 && input <= 120570) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 120571) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input >= 120572 && input <= 120596) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                } else if (input >= 120597 && input <= 120712) {
                    if (input >= 120597 && input <= 120628) {
                        if (input == 120597) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 120598 && input <= 120603) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120604 && input <= 120628) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120629 && input <= 120655) {
                        if (input == 120629) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 120630 && input <= 120654) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 120655) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input >= 120656 && input <= 120687) {
                        if (input >= 120656 && input <= 120661) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120662 && input <= 120686) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 120687) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input >= 120688 && input <= 120712) {
                        return PbUnicodeGenc.LETTER_LOWERCASE;
                    }
                }
            } else if (input >= 120713 && input <= 1114109) {
                if (input >= 120713 && input <= 120831) {
                    if (input >= 120713 && input <= 120744) {
                        if (input == 120713) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 120714 && input <= 120719) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input >= 120720 && input <= 120744) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        }
                    } else if (input >= 120745 && input <= 120771) {
                        if (input == 120745) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        } else if (input >= 120746 && input <= 120770) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 120771) {
                            return PbUnicodeGenc.SYMBOL_MATH;
                        }
                    } else if (input >= 120772 && input <= 120779) {
                        // 120778 is a lone uppercase value and 120779 a lone lowercase one.
                        // 120780..120781 are holes before the digit run.
                        if (input >= 120772 && input <= 120777) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        } else if (input == 120778) {
                            return PbUnicodeGenc.LETTER_UPPERCASE;
                        } else if (input == 120779) {
                            return PbUnicodeGenc.LETTER_LOWERCASE;
                        }
                    } else if (input >= 120782 && input <= 120831) {
                        // 120782..120831 are 50 NUMBER_DECIMAL_DIGIT values.
                        return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT;
                    }
                } else if (input >= 126976 && input <= 127310) {
                    if (input >= 126976 && input <= 127242) {
                        // 127020..127023, 127124..127231 and 127243..127247 are holes.
                        if (input >= 126976 && input <= 127019) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 127024 && input <= 127123) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 127232 && input <= 127242) {
                            return PbUnicodeGenc.NUMBER_OTHER;
                        }
                    } else if (input >= 127248 && input <= 127293) {
                        // The values 127281, 127293, 127295, 127298, 127302, 127319, 127327,
                        // 127353, 127359 and 127376 each return SYMBOL_OTHER on their own. The
                        // values between them are reported as not assigned.
                        if (input >= 127248 && input <= 127278) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127281) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127293) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 127295 && input <= 127302) {
                        if (input == 127295) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127298) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127302) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 127306 && input <= 127310) {
                        return PbUnicodeGenc.SYMBOL_OTHER;
                    }
                } else if (input >= 127319 && input <= 127560) {
                    if (input >= 127319 && input <= 127353) {
                        if (input == 127319) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127327) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127353) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 127355 && input <= 127373) {
                        if (input >= 127355 && input <= 127356) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127359) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 127370 && input <= 127373) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 127376 && input <= 127537) {
                        if (input == 127376) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input == 127488) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        } else if (input >= 127504 && input <= 127537) {
                            return PbUnicodeGenc.SYMBOL_OTHER;
                        }
                    } else if (input >= 127552 && input <= 127560) {
                        return PbUnicodeGenc.SYMBOL_OTHER;
                    }
                } else if (input >= 131072 && input <= 1114109) {
                    if (input >= 131072 && input <= 177972) {
                        // 173783..173823 is a hole between two LETTER_OTHER ranges.
                        if (input >= 131072 && input <= 173782) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input >= 173824 && input <= 177972) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        }
                    } else if (input >= 194560 && input <= 917505) {
                        if (input >= 194560 && input <= 195101) {
                            return PbUnicodeGenc.LETTER_OTHER;
                        } else if (input == 917505) {
                            return PbUnicodeGenc.OTHER_FORMAT;
                        }
                    } else if (input >= 917536 && input <= 917999) {
                        // 917506..917535 and 917632..917759 are holes.
                        if (input >= 917536 && input <= 917631) {
                            return PbUnicodeGenc.OTHER_FORMAT;
                        } else if (input >= 917760 && input <= 917999) {
                            return PbUnicodeGenc.MARK_NONSPACING;
                        }
                    } else if (input >= 983040 && input <= 1114109) {
                        // OTHER_PRIVATE_USE covers 983040..1048573 and 1048576..1114109.
                        // 1048574..1048575 between them report not assigned.
                        if (input >= 983040 && input <= 1048573) {
                            return PbUnicodeGenc.OTHER_PRIVATE_USE;
                        } else if (input >= 1048576 && input <= 1114109) {
                            return PbUnicodeGenc.OTHER_PRIVATE_USE;
                        }
                    }
                }
            }
        }
        // Reached by every value that no branch claims, including all gaps listed above and any
        // input below 12449.
        return PbUnicodeGenc.OTHER_NOT_ASSIGNED;
    }

    /**
     * Returns the general category of a code point. The value is first checked by
     * PbChars.checkCodePointOk and then dispatched to one of four lookup parts by fixed ranges: up
     * to 1600, 1601..7784, 7785..12448 and 12449..1114109. The split values must match the range
     * each part expects. This method's own bounds decide which part sees a value, so moving a
     * bound without changing the parts misroutes values.
     */
    public static PbUnicodeGenc lookup(int codePoint) {
        // The check must stay first. Every branch below returns directly, so a check placed later
        // would be skipped for the values those branches handle.
        PbChars.checkCodePointOk(codePoint, "codePoint"); /* Beware of early exit, don't forget to call this */
        // No lower bound is tested here. Every value the check lets through that is at most 1600
        // goes to lookupPart1.
        if (codePoint <= 1600) {
            return lookupPart1(codePoint);
        } else if (codePoint >= 1601 && codePoint <= 7784) {
            return lookupPart2(codePoint);
        } else if (codePoint >= 7785 && codePoint <= 12448) {
            return lookupPart3(codePoint);
        } else if (codePoint >= 12449 && codePoint <= 1114109) {
            return lookupPart4(codePoint);
        }

        // Reached only for values above 1114109 that the check accepts. They are reported as
        // OTHER_NOT_ASSIGNED rather than raising an error.
        return PbUnicodeGenc.OTHER_NOT_ASSIGNED;
    }
}

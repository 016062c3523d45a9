/*
 * Answers whether an ordered pair of code points has a single code point it composes to, using a
 * hard-coded two-level switch inside lookup. lookup first passes both arguments through
 * PbChars.checkCodePointOk, then branches on codePoint1 and on codePoint2, and wraps the outcome
 * in a new LookupResult holding a found flag and the mapped value. Nothing is stored between
 * calls; each call depends only on its two arguments. Pairs are ordered: (65, 768) maps to 192,
 * while (768, 65) misses because 768 has no outer case. Many mapped values reappear as outer keys,
 * so a caller can add several second code points to a base one at a time by feeding each result
 * back in as codePoint1.
 */
package de.galberex.pb.unicode;

import de.galberex.pb.PbChars;

/** Unicode Composition Database. */
public final class PbUnicodeCompDb {

    /** Result of the canonical composition lookup. */
    public static final class LookupResult {
        /**
         * Set to true by every matched case in lookup and to false only by the closing miss return
         * at the end of lookup. Only the constructor assigns this field and LookupResult offers no
         * setter, so a result keeps the flag the lookup gave it for as long as the caller holds
         * it.
         */
        private boolean isEqual;
        /**
         * Holds the composed code point for a hit. Every matched case in lookup stores a positive
         * value, the smallest being 192 and the largest 69803, so a map of 0 can only come from
         * the miss path and always goes together with isEqual being false.
         */
        private int map;

        /**
         * Private, so code outside PbUnicodeCompDb cannot build results with an arbitrary flag and
         * value; lookup can still call it because an enclosing class has access to the private
         * members of its nested classes.
         */
        private LookupResult(final boolean isEqual, final int map) {
            this.isEqual = isEqual;
            this.map = map;
        }

        /**
         * @retval true   a composition was found
         * @retval false  no composition was found, in this case
         *                getMap will always return 0
         */
        public boolean isEqual() {
            // Test this before using getMap: a pair that gets through the argument checks but has
            // no table entry is reported through this flag, not through an exception from lookup,
            // so skipping the test would treat a miss as a real mapping.
            return isEqual;
        }

        /** @return code point that maps from cp1 and cp2 */
        public int getMap() {
            // A hit's value can be passed back to lookup as codePoint1 to add a further second
            // code point, e.g. (65, 770) gives 194 and (194, 768) then gives 7846; whether such a
            // second step exists depends on the value having its own outer case.
            return map;
        }
    }

    /**
    Canonical composition lookup for codePoint1 and codePoint2.

    @returns whether the query was successful and the code point combination
             that codePoint1 and codePoint2 is equivalent to */
    public static LookupResult lookup(final int codePoint1,
                                      final int codePoint2) {
        // Both values are checked, each with its parameter name for the message, before the switch
        // runs, so whatever checkCodePointOk does with a bad value happens before any table
        // access. The table itself performs no range test: any int without a case, a negative one
        // included, simply falls through to the miss return.
        PbChars.checkCodePointOk(codePoint1, "codePoint1");
        // The second check runs whether or not codePoint1 has any entries, so the validation cost
        // is paid on every call, including calls that the outer switch would send straight to its
        // default.
        PbChars.checkCodePointOk(codePoint2, "codePoint2");
        // The outer switch keys on codePoint1 and each case holds its own inner switch on
        // codePoint2; a hit returns at once, while an inner miss breaks out of both switches to
        // the shared miss return. Outer labels run in ascending order from 60 to 69797, which
        // shows where a new first code point belongs, and a repeated case label at either level
        // would not compile.
        switch (codePoint1) {
        // The first three outer keys, 60, 61 and 62, each accept only 824; for example lookup(60,
        // 824) returns 8814, whereas lookup(60, 768) reaches this case's inner default and ends as
        // a miss.
        case 60:
            switch (codePoint2) {
            case 824:
                // Each hit constructs a fresh LookupResult instead of reusing a shared one, so two
                // identical lookups return distinct objects; since LookupResult does not override
                // equals, compare results through isEqual and getMap rather than with == or
                // equals.
                return new LookupResult(true, 8814);
            default:
                break;
            }
            // This break ends the outer switch after an inner miss. Without it, control here would
            // only run on into the 61 case, whose sole entry is also 824, so the outcome would not
            // change; further down the same omission would produce wrong hits.
            break;
        case 61:
            switch (codePoint2) {
            case 824:
                // The mapped values of these three keys do not follow key order: 60 gives 8814, 61
                // gives 8800 and 62 gives 8815, so no fixed offset from the key could replace
                // these entries.
                return new LookupResult(true, 8800);
            default:
                break;
            }
            break;
        case 62:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8815);
            default:
                break;
            }
            // Without this break a miss under 62 would fall into the 65 case with codePoint2
            // unchanged: lookup(62, 768) would then return 192 instead of reporting a miss,
            // because the inner switch of 65 has a 768 case.
            break;
        // 65 has sixteen second code points, from 768 to 808, and their results lie between 192
        // and 7842 in no order tied to the second value: 771 gives 195 but the next entry, 772,
        // gives 256. That is why each pair is listed explicitly instead of being computed.
        case 65:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 192);
            case 769:
                return new LookupResult(true, 193);
            case 770:
                return new LookupResult(true, 194);
            case 771:
                return new LookupResult(true, 195);
            case 772:
                return new LookupResult(true, 256);
            case 774:
                return new LookupResult(true, 258);
            case 775:
                // The result 550 is itself an outer key further down, so a caller can continue
                // composing: (65, 775) gives 550 and (550, 772) then gives 480.
                return new LookupResult(true, 550);
            case 776:
                return new LookupResult(true, 196);
            case 777:
                return new LookupResult(true, 7842);
            case 778:
                // (65, 778) gives 197, and 197 has a single entry of its own, so (197, 769) yields
                // 506 as a two-step composition starting from 65.
                return new LookupResult(true, 197);
            case 780:
                return new LookupResult(true, 461);
            case 783:
                return new LookupResult(true, 512);
            case 785:
                return new LookupResult(true, 514);
            case 803:
                // The order in which second code points are added matters when composing in steps:
                // (65, 803) gives 7840, and 7840 accepts 770 to give 7852; taking 770 first gives
                // 194, whose inner switch has no 803 case, so that route stops with a miss.
                return new LookupResult(true, 7840);
            case 805:
                return new LookupResult(true, 7680);
            case 808:
                return new LookupResult(true, 260);
            default:
                break;
            }
            break;
        // 66 has just three entries, 775, 803 and 817; a call such as lookup(66, 768) finds
        // nothing in this inner switch and ends at the miss return even though 768 is accepted
        // under 65.
        case 66:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7682);
            case 803:
                return new LookupResult(true, 7684);
            case 817:
                return new LookupResult(true, 7686);
            default:
                break;
            }
            break;
        // The 807 entry returns 199, which is also an outer key with one entry, 769, so (67, 807)
        // followed by (199, 769) ends at 7688.
        case 67:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 262);
            case 770:
                return new LookupResult(true, 264);
            case 775:
                return new LookupResult(true, 266);
            case 780:
                return new LookupResult(true, 268);
            case 807:
                return new LookupResult(true, 199);
            default:
                break;
            }
            break;
        // The inner cases of 68 include 813 and 817, second code points that 65 does not accept.
        // Each outer case keeps an independent set of second code points, so a second value that
        // works under one key says nothing about another.
        case 68:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7690);
            case 780:
                return new LookupResult(true, 270);
            case 803:
                return new LookupResult(true, 7692);
            case 807:
                return new LookupResult(true, 7696);
            case 813:
                return new LookupResult(true, 7698);
            case 817:
                return new LookupResult(true, 7694);
            default:
                break;
            }
            break;
        // 69 has seventeen entries, one more than 65, including 807, 813 and 816; the 101 block
        // further down lists the same seventeen second code points.
        case 69:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 200);
            case 769:
                return new LookupResult(true, 201);
            case 770:
                return new LookupResult(true, 202);
            case 771:
                return new LookupResult(true, 7868);
            case 772:
                return new LookupResult(true, 274);
            case 774:
                return new LookupResult(true, 276);
            case 775:
                return new LookupResult(true, 278);
            case 776:
                return new LookupResult(true, 203);
            case 777:
                return new LookupResult(true, 7866);
            case 780:
                return new LookupResult(true, 282);
            case 783:
                return new LookupResult(true, 516);
            case 785:
                return new LookupResult(true, 518);
            case 803:
                return new LookupResult(true, 7864);
            case 807:
                return new LookupResult(true, 552);
            case 808:
                return new LookupResult(true, 280);
            case 813:
                return new LookupResult(true, 7704);
            case 816:
                return new LookupResult(true, 7706);
            default:
                break;
            }
            break;
        // 70 accepts only 775 and returns 7710; every other second code point reaches the inner
        // default and then the shared miss return.
        case 70:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7710);
            default:
                break;
            }
            break;
        // The results of 71 pair one for one with the 103 block, each being exactly 1 larger
        // there: 769 gives 500 here and 501 under 103, and 807 gives 290 here and 291 there.
        case 71:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 500);
            case 770:
                return new LookupResult(true, 284);
            case 772:
                return new LookupResult(true, 7712);
            case 774:
                return new LookupResult(true, 286);
            case 775:
                return new LookupResult(true, 288);
            case 780:
                return new LookupResult(true, 486);
            case 807:
                return new LookupResult(true, 290);
            default:
                break;
            }
            break;
        // 72 has seven entries; the 104 block has the same seven plus an 817 case returning 7830,
        // so lookup(72, 817) misses while lookup(104, 817) hits.
        case 72:
            switch (codePoint2) {
            case 770:
                return new LookupResult(true, 292);
            case 775:
                return new LookupResult(true, 7714);
            case 776:
                return new LookupResult(true, 7718);
            case 780:
                return new LookupResult(true, 542);
            case 803:
                return new LookupResult(true, 7716);
            case 807:
                return new LookupResult(true, 7720);
            case 814:
                return new LookupResult(true, 7722);
            default:
                break;
            }
            break;
        // 73 accepts 775 and returns 304, but the 105 block has no 775 case, so lookup(105, 775)
        // falls to the miss return; the two blocks do not mirror each other entry for entry.
        case 73:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 204);
            case 769:
                return new LookupResult(true, 205);
            case 770:
                return new LookupResult(true, 206);
            case 771:
                return new LookupResult(true, 296);
            case 772:
                return new LookupResult(true, 298);
            case 774:
                return new LookupResult(true, 300);
            case 775:
                return new LookupResult(true, 304);
            case 776:
                return new LookupResult(true, 207);
            case 777:
                return new LookupResult(true, 7880);
            case 780:
                return new LookupResult(true, 463);
            case 783:
                return new LookupResult(true, 520);
            case 785:
                return new LookupResult(true, 522);
            case 803:
                return new LookupResult(true, 7882);
            case 808:
                return new LookupResult(true, 302);
            case 816:
                return new LookupResult(true, 7724);
            default:
                break;
            }
            break;
        // 74 accepts only 770, returning 308; the 106 block also accepts 780, so lookup(74, 780)
        // misses where lookup(106, 780) yields 496.
        case 74:
            switch (codePoint2) {
            case 770:
                return new LookupResult(true, 308);
            default:
                break;
            }
            break;
        // 75 and 107 share the same five second code points, and each result under 107 is 1
        // larger: 780 gives 488 here and 489 there.
        case 75:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7728);
            case 780:
                return new LookupResult(true, 488);
            case 803:
                return new LookupResult(true, 7730);
            case 807:
                return new LookupResult(true, 310);
            case 817:
                return new LookupResult(true, 7732);
            default:
                break;
            }
            break;
        // The 803 entry returns 7734, which appears as an outer key later with a single 772 case,
        // so (76, 803) followed by (7734, 772) yields 7736.
        case 76:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 313);
            case 780:
                return new LookupResult(true, 317);
            case 803:
                return new LookupResult(true, 7734);
            case 807:
                return new LookupResult(true, 315);
            case 813:
                return new LookupResult(true, 7740);
            case 817:
                return new LookupResult(true, 7738);
            default:
                break;
            }
            break;
        // 77 accepts 769, 775 and 803 only, giving 7742, 7744 and 7746; the 109 block gives each
        // of those plus 1.
        case 77:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7742);
            case 775:
                return new LookupResult(true, 7744);
            case 803:
                return new LookupResult(true, 7746);
            default:
                break;
            }
            break;
        // 78 accepts nine second code points but not 770, so lookup(78, 770) misses even though
        // 770 is accepted by 65, 69, 73 and several other keys.
        case 78:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 504);
            case 769:
                return new LookupResult(true, 323);
            case 771:
                return new LookupResult(true, 209);
            case 775:
                return new LookupResult(true, 7748);
            case 780:
                return new LookupResult(true, 327);
            case 803:
                return new LookupResult(true, 7750);
            case 807:
                return new LookupResult(true, 325);
            case 813:
                return new LookupResult(true, 7754);
            case 817:
                return new LookupResult(true, 7752);
            default:
                break;
            }
            break;
        // 79 has sixteen entries; its 795 case returns 416, which is an outer key with five
        // entries of its own, so for example (79, 795) followed by (416, 768) gives 7900.
        case 79:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 210);
            case 769:
                return new LookupResult(true, 211);
            case 770:
                return new LookupResult(true, 212);
            case 771:
                return new LookupResult(true, 213);
            case 772:
                return new LookupResult(true, 332);
            case 774:
                return new LookupResult(true, 334);
            case 775:
                return new LookupResult(true, 558);
            case 776:
                return new LookupResult(true, 214);
            case 777:
                return new LookupResult(true, 7886);
            // Second code point 779 is accepted only under 79, 85, 111, 117, 1059 and 1091;
            // pairing it with any other first code point misses.
            case 779:
                return new LookupResult(true, 336);
            case 780:
                return new LookupResult(true, 465);
            case 783:
                return new LookupResult(true, 524);
            case 785:
                return new LookupResult(true, 526);
            case 795:
                return new LookupResult(true, 416);
            case 803:
                return new LookupResult(true, 7884);
            case 808:
                return new LookupResult(true, 490);
            default:
                break;
            }
            break;
        // 80 has two entries, 769 and 775; 81 has no outer case at all, so any call with
        // codePoint1 81 goes straight to the outer default.
        case 80:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7764);
            case 775:
                return new LookupResult(true, 7766);
            default:
                break;
            }
            break;
        // 82 has eight entries; its 803 case gives 7770, and the 7770 key accepts 772 to give
        // 7772.
        case 82:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 340);
            case 775:
                return new LookupResult(true, 7768);
            case 780:
                return new LookupResult(true, 344);
            case 783:
                return new LookupResult(true, 528);
            case 785:
                return new LookupResult(true, 530);
            case 803:
                return new LookupResult(true, 7770);
            case 807:
                return new LookupResult(true, 342);
            case 817:
                return new LookupResult(true, 7774);
            default:
                break;
            }
            break;
        // Several routes start from 83 and end by adding 775, each at a different value: (83, 775)
        // gives 7776 directly, 803 then 775 reaches 7784 through key 7778, 769 then 775 reaches
        // 7780 through key 346, and 780 then 775 reaches 7782 through key 352.
        case 83:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 346);
            case 770:
                return new LookupResult(true, 348);
            case 775:
                return new LookupResult(true, 7776);
            case 780:
                return new LookupResult(true, 352);
            case 803:
                return new LookupResult(true, 7778);
            case 806:
                return new LookupResult(true, 536);
            case 807:
                return new LookupResult(true, 350);
            default:
                break;
            }
            break;
        // Second code point 806 is accepted only by 83, 84, 115 and 116; here it gives 538.
        case 84:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7786);
            case 780:
                return new LookupResult(true, 356);
            case 803:
                return new LookupResult(true, 7788);
            case 806:
                return new LookupResult(true, 538);
            case 807:
                return new LookupResult(true, 354);
            case 813:
                return new LookupResult(true, 7792);
            case 817:
                return new LookupResult(true, 7790);
            default:
                break;
            }
            break;
        // 85 has nineteen entries, tied with 117 for the most of any outer case; its 776 case
        // returns 220, which is an outer key with four more entries.
        case 85:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 217);
            case 769:
                return new LookupResult(true, 218);
            case 770:
                return new LookupResult(true, 219);
            case 771:
                return new LookupResult(true, 360);
            case 772:
                return new LookupResult(true, 362);
            case 774:
                return new LookupResult(true, 364);
            case 776:
                return new LookupResult(true, 220);
            case 777:
                return new LookupResult(true, 7910);
            case 778:
                return new LookupResult(true, 366);
            case 779:
                return new LookupResult(true, 368);
            case 780:
                return new LookupResult(true, 467);
            case 783:
                return new LookupResult(true, 532);
            case 785:
                return new LookupResult(true, 534);
            case 795:
                return new LookupResult(true, 431);
            case 803:
                return new LookupResult(true, 7908);
            // Second code point 804 is accepted only under 85 and 117, giving 7794 here and 7795
            // there.
            case 804:
                return new LookupResult(true, 7794);
            case 808:
                return new LookupResult(true, 370);
            case 813:
                return new LookupResult(true, 7798);
            case 816:
                return new LookupResult(true, 7796);
            default:
                break;
            }
            break;
        // 86 accepts just 771 and 803; 118 accepts the same two, each result 1 higher.
        case 86:
            switch (codePoint2) {
            case 771:
                return new LookupResult(true, 7804);
            case 803:
                return new LookupResult(true, 7806);
            default:
                break;
            }
            break;
        // 87 has six entries; the 119 block has the same six plus a 778 case returning 7832.
        case 87:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7808);
            case 769:
                return new LookupResult(true, 7810);
            case 770:
                return new LookupResult(true, 372);
            case 775:
                return new LookupResult(true, 7814);
            case 776:
                return new LookupResult(true, 7812);
            case 803:
                return new LookupResult(true, 7816);
            default:
                break;
            }
            break;
        // 88 accepts only 775 and 776, returning 7818 and 7820.
        case 88:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7818);
            case 776:
                return new LookupResult(true, 7820);
            default:
                break;
            }
            break;
        // 89 has nine entries and 121 has ten, the extra one being 778. The two blocks do not keep
        // a fixed distance: 769 gives 221 here and 253 there, 32 apart, while 776 gives 376 here
        // and 255 there.
        case 89:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7922);
            case 769:
                return new LookupResult(true, 221);
            case 770:
                return new LookupResult(true, 374);
            case 771:
                return new LookupResult(true, 7928);
            case 772:
                return new LookupResult(true, 562);
            case 775:
                return new LookupResult(true, 7822);
            case 776:
                return new LookupResult(true, 376);
            case 777:
                return new LookupResult(true, 7926);
            case 803:
                return new LookupResult(true, 7924);
            default:
                break;
            }
            break;
        // 90 is the last key before the outer labels jump to 97; it accepts six second code
        // points, including 817 returning 7828.
        case 90:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 377);
            case 770:
                return new LookupResult(true, 7824);
            case 775:
                return new LookupResult(true, 379);
            case 780:
                return new LookupResult(true, 381);
            case 803:
                return new LookupResult(true, 7826);
            case 817:
                return new LookupResult(true, 7828);
            default:
                break;
            }
            break;
        // 97 accepts the same sixteen second code points as 65, and each result here is either 32
        // or 1 above its counterpart there, e.g. 768 gives 224 against 192 and 772 gives 257
        // against 256.
        case 97:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 224);
            case 769:
                return new LookupResult(true, 225);
            case 770:
                return new LookupResult(true, 226);
            case 771:
                return new LookupResult(true, 227);
            case 772:
                return new LookupResult(true, 257);
            case 774:
                return new LookupResult(true, 259);
            case 775:
                return new LookupResult(true, 551);
            case 776:
                return new LookupResult(true, 228);
            case 777:
                return new LookupResult(true, 7843);
            case 778:
                return new LookupResult(true, 229);
            case 780:
                return new LookupResult(true, 462);
            case 783:
                return new LookupResult(true, 513);
            case 785:
                return new LookupResult(true, 515);
            case 803:
                return new LookupResult(true, 7841);
            case 805:
                return new LookupResult(true, 7681);
            case 808:
                return new LookupResult(true, 261);
            default:
                break;
            }
            break;
        // 98 mirrors 66 with each result 1 higher: 7683, 7685 and 7687.
        case 98:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7683);
            case 803:
                return new LookupResult(true, 7685);
            case 817:
                return new LookupResult(true, 7687);
            default:
                break;
            }
            break;
        // Four results here are 1 above those of the 67 block, but the 807 result, 231, is 32
        // above 199; 231 is itself a key taking 769 to 7689.
        case 99:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 263);
            case 770:
                return new LookupResult(true, 265);
            case 775:
                return new LookupResult(true, 267);
            case 780:
                return new LookupResult(true, 269);
            case 807:
                return new LookupResult(true, 231);
            default:
                break;
            }
            break;
        // 100 mirrors 68 entry for entry, each result being 1 above the one under 68.
        case 100:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7691);
            case 780:
                return new LookupResult(true, 271);
            case 803:
                return new LookupResult(true, 7693);
            case 807:
                return new LookupResult(true, 7697);
            case 813:
                return new LookupResult(true, 7699);
            case 817:
                return new LookupResult(true, 7695);
            default:
                break;
            }
            break;
        // 101 repeats the seventeen second code points of 69, with results 32 or 1 higher: 768
        // gives 232 against 200, and 771 gives 7869 against 7868.
        case 101:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 232);
            case 769:
                return new LookupResult(true, 233);
            case 770:
                return new LookupResult(true, 234);
            case 771:
                return new LookupResult(true, 7869);
            case 772:
                return new LookupResult(true, 275);
            case 774:
                return new LookupResult(true, 277);
            case 775:
                return new LookupResult(true, 279);
            case 776:
                return new LookupResult(true, 235);
            case 777:
                return new LookupResult(true, 7867);
            case 780:
                return new LookupResult(true, 283);
            case 783:
                return new LookupResult(true, 517);
            case 785:
                return new LookupResult(true, 519);
            case 803:
                return new LookupResult(true, 7865);
            case 807:
                return new LookupResult(true, 553);
            case 808:
                return new LookupResult(true, 281);
            case 813:
                return new LookupResult(true, 7705);
            case 816:
                return new LookupResult(true, 7707);
            default:
                break;
            }
            break;
        // 102 accepts only 775 and gives 7711, one above the result under 70.
        case 102:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7711);
            default:
                break;
            }
            break;
        // 103 mirrors 71 case for case with results 1 higher, e.g. 780 gives 487.
        case 103:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 501);
            case 770:
                return new LookupResult(true, 285);
            case 772:
                return new LookupResult(true, 7713);
            case 774:
                return new LookupResult(true, 287);
            case 775:
                return new LookupResult(true, 289);
            case 780:
                return new LookupResult(true, 487);
            case 807:
                return new LookupResult(true, 291);
            default:
                break;
            }
            break;
        case 104:
            switch (codePoint2) {
            case 770:
                return new LookupResult(true, 293);
            case 775:
                return new LookupResult(true, 7715);
            case 776:
                return new LookupResult(true, 7719);
            case 780:
                return new LookupResult(true, 543);
            case 803:
                return new LookupResult(true, 7717);
            case 807:
                return new LookupResult(true, 7721);
            case 814:
                return new LookupResult(true, 7723);
            // Unlike 72, 104 accepts 817, returning 7830; this is the only entry of the block
            // without a counterpart in the 72 block.
            case 817:
                return new LookupResult(true, 7830);
            default:
                break;
            }
            break;
        // 105 has fourteen entries, one fewer than 73: there is no 775 case, so that pair ends at
        // the inner default.
        case 105:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 236);
            case 769:
                return new LookupResult(true, 237);
            case 770:
                return new LookupResult(true, 238);
            case 771:
                return new LookupResult(true, 297);
            case 772:
                return new LookupResult(true, 299);
            case 774:
                return new LookupResult(true, 301);
            case 776:
                return new LookupResult(true, 239);
            case 777:
                return new LookupResult(true, 7881);
            case 780:
                return new LookupResult(true, 464);
            case 783:
                return new LookupResult(true, 521);
            case 785:
                return new LookupResult(true, 523);
            case 803:
                return new LookupResult(true, 7883);
            case 808:
                return new LookupResult(true, 303);
            case 816:
                return new LookupResult(true, 7725);
            default:
                break;
            }
            break;
        // 106 accepts 780 in addition to 770; 74 accepts only 770, so this block is one entry
        // longer.
        case 106:
            switch (codePoint2) {
            case 770:
                return new LookupResult(true, 309);
            case 780:
                return new LookupResult(true, 496);
            default:
                break;
            }
            break;
        // 107 mirrors 75 with results 1 higher, e.g. 807 gives 311 against 310.
        case 107:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7729);
            case 780:
                return new LookupResult(true, 489);
            case 803:
                return new LookupResult(true, 7731);
            case 807:
                return new LookupResult(true, 311);
            case 817:
                return new LookupResult(true, 7733);
            default:
                break;
            }
            break;
        // 108 mirrors 76; its 803 result 7735 is also an outer key, taking 772 to 7737.
        case 108:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 314);
            case 780:
                return new LookupResult(true, 318);
            case 803:
                return new LookupResult(true, 7735);
            case 807:
                return new LookupResult(true, 316);
            case 813:
                return new LookupResult(true, 7741);
            case 817:
                return new LookupResult(true, 7739);
            default:
                break;
            }
            break;
        // 109 mirrors 77, with results 7743, 7745 and 7747.
        case 109:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7743);
            case 775:
                return new LookupResult(true, 7745);
            case 803:
                return new LookupResult(true, 7747);
            default:
                break;
            }
            break;
        // 110 mirrors 78; its 771 result, 241, is 32 above the 209 that 78 gives, while the other
        // eight results differ by 1.
        case 110:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 505);
            case 769:
                return new LookupResult(true, 324);
            case 771:
                return new LookupResult(true, 241);
            case 775:
                return new LookupResult(true, 7749);
            case 780:
                return new LookupResult(true, 328);
            case 803:
                return new LookupResult(true, 7751);
            case 807:
                return new LookupResult(true, 326);
            case 813:
                return new LookupResult(true, 7755);
            case 817:
                return new LookupResult(true, 7753);
            default:
                break;
            }
            break;
        // 111 mirrors the sixteen entries of 79, and its 795 result, 417, is an outer key with
        // five entries just as 416 is.
        case 111:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 242);
            case 769:
                return new LookupResult(true, 243);
            case 770:
                return new LookupResult(true, 244);
            case 771:
                return new LookupResult(true, 245);
            case 772:
                return new LookupResult(true, 333);
            case 774:
                return new LookupResult(true, 335);
            case 775:
                return new LookupResult(true, 559);
            case 776:
                return new LookupResult(true, 246);
            case 777:
                return new LookupResult(true, 7887);
            case 779:
                return new LookupResult(true, 337);
            case 780:
                return new LookupResult(true, 466);
            case 783:
                return new LookupResult(true, 525);
            case 785:
                return new LookupResult(true, 527);
            case 795:
                return new LookupResult(true, 417);
            case 803:
                return new LookupResult(true, 7885);
            case 808:
                return new LookupResult(true, 491);
            default:
                break;
            }
            break;
        // 112 mirrors 80; there is no outer case for 113, so that value always misses.
        case 112:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7765);
            case 775:
                return new LookupResult(true, 7767);
            default:
                break;
            }
            break;
        // 114 mirrors the eight entries of 82 with results 1 higher, and its 803 result 7771 leads
        // on to 7773 with 772.
        case 114:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 341);
            case 775:
                return new LookupResult(true, 7769);
            case 780:
                return new LookupResult(true, 345);
            case 783:
                return new LookupResult(true, 529);
            case 785:
                return new LookupResult(true, 531);
            case 803:
                return new LookupResult(true, 7771);
            case 807:
                return new LookupResult(true, 343);
            case 817:
                return new LookupResult(true, 7775);
            default:
                break;
            }
            break;
        // 115 mirrors 83; its 769 result 347, 780 result 353 and 803 result 7779 are each outer
        // keys that accept 775.
        case 115:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 347);
            case 770:
                return new LookupResult(true, 349);
            case 775:
                return new LookupResult(true, 7777);
            case 780:
                return new LookupResult(true, 353);
            case 803:
                return new LookupResult(true, 7779);
            case 806:
                return new LookupResult(true, 537);
            case 807:
                return new LookupResult(true, 351);
            default:
                break;
            }
            break;
        // 116 has eight entries, one more than 84: its 776 case returns 7831, and lookup(84, 776)
        // misses.
        case 116:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7787);
            case 776:
                return new LookupResult(true, 7831);
            case 780:
                return new LookupResult(true, 357);
            case 803:
                return new LookupResult(true, 7789);
            case 806:
                return new LookupResult(true, 539);
            case 807:
                return new LookupResult(true, 355);
            case 813:
                return new LookupResult(true, 7793);
            case 817:
                return new LookupResult(true, 7791);
            default:
                break;
            }
            break;
        // 117 mirrors the nineteen entries of 85; its 776 result 252 is a key with four entries
        // and its 795 result 432 another with five.
        case 117:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 249);
            case 769:
                return new LookupResult(true, 250);
            case 770:
                return new LookupResult(true, 251);
            case 771:
                return new LookupResult(true, 361);
            case 772:
                return new LookupResult(true, 363);
            case 774:
                return new LookupResult(true, 365);
            case 776:
                return new LookupResult(true, 252);
            case 777:
                return new LookupResult(true, 7911);
            case 778:
                return new LookupResult(true, 367);
            case 779:
                return new LookupResult(true, 369);
            case 780:
                return new LookupResult(true, 468);
            case 783:
                return new LookupResult(true, 533);
            case 785:
                return new LookupResult(true, 535);
            case 795:
                return new LookupResult(true, 432);
            case 803:
                return new LookupResult(true, 7909);
            case 804:
                return new LookupResult(true, 7795);
            case 808:
                return new LookupResult(true, 371);
            case 813:
                return new LookupResult(true, 7799);
            case 816:
                return new LookupResult(true, 7797);
            default:
                break;
            }
            break;
        // 118 accepts only 771 and 803, like 86.
        case 118:
            switch (codePoint2) {
            case 771:
                return new LookupResult(true, 7805);
            case 803:
                return new LookupResult(true, 7807);
            default:
                break;
            }
            break;
        // The 778 case of 119, returning 7832, has no match under 87.
        case 119:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7809);
            case 769:
                return new LookupResult(true, 7811);
            case 770:
                return new LookupResult(true, 373);
            case 775:
                return new LookupResult(true, 7815);
            case 776:
                return new LookupResult(true, 7813);
            case 778:
                return new LookupResult(true, 7832);
            case 803:
                return new LookupResult(true, 7817);
            default:
                break;
            }
            break;
        // 120 mirrors 88: 775 gives 7819 and 776 gives 7821.
        case 120:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7819);
            case 776:
                return new LookupResult(true, 7821);
            default:
                break;
            }
            break;
        // 121 has ten entries; 778, returning 7833, is the one that 89 lacks.
        case 121:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7923);
            case 769:
                return new LookupResult(true, 253);
            case 770:
                return new LookupResult(true, 375);
            case 771:
                return new LookupResult(true, 7929);
            case 772:
                return new LookupResult(true, 563);
            case 775:
                return new LookupResult(true, 7823);
            case 776:
                return new LookupResult(true, 255);
            case 777:
                return new LookupResult(true, 7927);
            case 778:
                return new LookupResult(true, 7833);
            case 803:
                return new LookupResult(true, 7925);
            default:
                break;
            }
            break;
        // 122 mirrors 90 with results 1 higher, e.g. 817 gives 7829. After this block the outer
        // keys jump from 122 to 168.
        case 122:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 378);
            case 770:
                return new LookupResult(true, 7825);
            case 775:
                return new LookupResult(true, 380);
            case 780:
                return new LookupResult(true, 382);
            case 803:
                return new LookupResult(true, 7827);
            case 817:
                return new LookupResult(true, 7829);
            default:
                break;
            }
            break;
        // 168 is not the result of any case in this method, so it can only come from the caller;
        // it accepts 768, 769 and 834.
        case 168:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8173);
            case 769:
                return new LookupResult(true, 901);
            case 834:
                return new LookupResult(true, 8129);
            default:
                break;
            }
            break;
        // 194 is reached by (65, 770) and accepts 768, 769, 771 and 777, giving 7846, 7844, 7850
        // and 7848; the 226 block further down gives each of these plus 1.
        case 194:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7846);
            case 769:
                return new LookupResult(true, 7844);
            case 771:
                return new LookupResult(true, 7850);
            case 777:
                return new LookupResult(true, 7848);
            default:
                break;
            }
            break;
        // 196 comes from (65, 776) and accepts only 772; 228 is its counterpart, giving 479.
        case 196:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 478);
            default:
                break;
            }
            break;
        case 197:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 506);
            default:
                break;
            }
            break;
        // 198 is never produced by another case here, so a composition ending at 508 or 482 has to
        // start from 198 itself.
        case 198:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 508);
            case 772:
                return new LookupResult(true, 482);
            default:
                break;
            }
            break;
        case 199:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7688);
            default:
                break;
            }
            break;
        // 202 comes from (69, 770) and has the same four second code points as 194, with results
        // 7872, 7870, 7876 and 7874.
        case 202:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7872);
            case 769:
                return new LookupResult(true, 7870);
            case 771:
                return new LookupResult(true, 7876);
            case 777:
                return new LookupResult(true, 7874);
            default:
                break;
            }
            break;
        case 207:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7726);
            default:
                break;
            }
            break;
        case 212:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7890);
            case 769:
                return new LookupResult(true, 7888);
            case 771:
                return new LookupResult(true, 7894);
            case 777:
                return new LookupResult(true, 7892);
            default:
                break;
            }
            break;
        // 213 comes from (79, 771) and accepts 769, 772 and 776; 772 gives 556, far below the
        // other two results.
        case 213:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7756);
            case 772:
                return new LookupResult(true, 556);
            case 776:
                return new LookupResult(true, 7758);
            default:
                break;
            }
            break;
        case 214:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 554);
            default:
                break;
            }
            break;
        // 216 and its partner 248 are not produced by any case, and each accepts only 769.
        case 216:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 510);
            default:
                break;
            }
            break;
        // 220 comes from (85, 776) and accepts 768, 769, 772 and 780, whose results 475, 471, 469
        // and 473 are not in second-code-point order.
        case 220:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 475);
            case 769:
                return new LookupResult(true, 471);
            case 772:
                return new LookupResult(true, 469);
            case 780:
                return new LookupResult(true, 473);
            default:
                break;
            }
            break;
        // 226, from (97, 770), mirrors 194 with each result 1 higher.
        case 226:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7847);
            case 769:
                return new LookupResult(true, 7845);
            case 771:
                return new LookupResult(true, 7851);
            case 777:
                return new LookupResult(true, 7849);
            default:
                break;
            }
            break;
        case 228:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 479);
            default:
                break;
            }
            break;
        case 229:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 507);
            default:
                break;
            }
            break;
        // 230 mirrors 198: neither is produced by another case, and each accepts 769 and 772.
        case 230:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 509);
            case 772:
                return new LookupResult(true, 483);
            default:
                break;
            }
            break;
        case 231:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7689);
            default:
                break;
            }
            break;
        case 234:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7873);
            case 769:
                return new LookupResult(true, 7871);
            case 771:
                return new LookupResult(true, 7877);
            case 777:
                return new LookupResult(true, 7875);
            default:
                break;
            }
            break;
        case 239:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7727);
            default:
                break;
            }
            break;
        case 244:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7891);
            case 769:
                return new LookupResult(true, 7889);
            case 771:
                return new LookupResult(true, 7895);
            case 777:
                return new LookupResult(true, 7893);
            default:
                break;
            }
            break;
        case 245:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7757);
            case 772:
                return new LookupResult(true, 557);
            case 776:
                return new LookupResult(true, 7759);
            default:
                break;
            }
            break;
        case 246:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 555);
            default:
                break;
            }
            break;
        case 248:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 511);
            default:
                break;
            }
            break;
        case 252:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 476);
            case 769:
                return new LookupResult(true, 472);
            case 772:
                return new LookupResult(true, 470);
            case 780:
                return new LookupResult(true, 474);
            default:
                break;
            }
            break;
        // 258, reached via (65, 774), accepts the same four second code points as 194 and 202.
        case 258:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7856);
            case 769:
                return new LookupResult(true, 7854);
            case 771:
                return new LookupResult(true, 7860);
            case 777:
                return new LookupResult(true, 7858);
            default:
                break;
            }
            break;
        case 259:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7857);
            case 769:
                return new LookupResult(true, 7855);
            case 771:
                return new LookupResult(true, 7861);
            case 777:
                return new LookupResult(true, 7859);
            default:
                break;
            }
            break;
        // 274, from (69, 772), accepts 768 and 769; 275 below does the same with results 1 higher.
        case 274:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7700);
            case 769:
                return new LookupResult(true, 7702);
            default:
                break;
            }
            break;
        case 275:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7701);
            case 769:
                return new LookupResult(true, 7703);
            default:
                break;
            }
            break;
        // 332 is the (79, 772) result and 333 the (111, 772) result; each takes 768 and 769.
        case 332:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7760);
            case 769:
                return new LookupResult(true, 7762);
            default:
                break;
            }
            break;
        case 333:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7761);
            case 769:
                return new LookupResult(true, 7763);
            default:
                break;
            }
            break;
        // 346 comes from (83, 769); adding 775 gives 7780.
        case 346:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7780);
            default:
                break;
            }
            break;
        case 347:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7781);
            default:
                break;
            }
            break;
        // 352 comes from (83, 780); adding 775 gives 7782.
        case 352:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7782);
            default:
                break;
            }
            break;
        case 353:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7783);
            default:
                break;
            }
            break;
        // 360 comes from (85, 771); adding 769 gives 7800.
        case 360:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7800);
            default:
                break;
            }
            break;
        case 361:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 7801);
            default:
                break;
            }
            break;
        // 362, from (85, 772), accepts 776 rather than 769, returning 7802.
        case 362:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 7802);
            default:
                break;
            }
            break;
        case 363:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 7803);
            default:
                break;
            }
            break;
        // 383 is not produced by any case here; it accepts only 775, giving 7835.
        case 383:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7835);
            default:
                break;
            }
            break;
        // 416, from (79, 795), has five entries; the result for 768 (7900) is larger than the one
        // for 769 (7898).
        case 416:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7900);
            case 769:
                return new LookupResult(true, 7898);
            case 771:
                return new LookupResult(true, 7904);
            case 777:
                return new LookupResult(true, 7902);
            case 803:
                return new LookupResult(true, 7906);
            default:
                break;
            }
            break;
        case 417:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7901);
            case 769:
                return new LookupResult(true, 7899);
            case 771:
                return new LookupResult(true, 7905);
            case 777:
                return new LookupResult(true, 7903);
            case 803:
                return new LookupResult(true, 7907);
            default:
                break;
            }
            break;
        // 431, from (85, 795), has the same five second code points as 416.
        case 431:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7914);
            case 769:
                return new LookupResult(true, 7912);
            case 771:
                return new LookupResult(true, 7918);
            case 777:
                return new LookupResult(true, 7916);
            case 803:
                return new LookupResult(true, 7920);
            default:
                break;
            }
            break;
        case 432:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7915);
            case 769:
                return new LookupResult(true, 7913);
            case 771:
                return new LookupResult(true, 7919);
            case 777:
                return new LookupResult(true, 7917);
            case 803:
                return new LookupResult(true, 7921);
            default:
                break;
            }
            break;
        // 439 and 658 are the only keys whose sole entry is 780, and neither is the result of
        // another case.
        case 439:
            switch (codePoint2) {
            case 780:
                return new LookupResult(true, 494);
            default:
                break;
            }
            break;
        // 490 comes from (79, 808) and accepts 772, giving 492; 491 does the same for the (111,
        // 808) result.
        case 490:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 492);
            default:
                break;
            }
            break;
        case 491:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 493);
            default:
                break;
            }
            break;
        // 550, the (65, 775) result, accepts 772 for 480.
        case 550:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 480);
            default:
                break;
            }
            break;
        case 551:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 481);
            default:
                break;
            }
            break;
        // 552 comes from (69, 807) and takes 774, not 772, giving 7708.
        case 552:
            switch (codePoint2) {
            case 774:
                return new LookupResult(true, 7708);
            default:
                break;
            }
            break;
        case 553:
            switch (codePoint2) {
            case 774:
                return new LookupResult(true, 7709);
            default:
                break;
            }
            break;
        // 558 is the (79, 775) result and gives 560 with 772.
        case 558:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 560);
            default:
                break;
            }
            break;
        case 559:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 561);
            default:
                break;
            }
            break;
        case 658:
            switch (codePoint2) {
            case 780:
                return new LookupResult(true, 495);
            default:
                break;
            }
            break;
        // 776 is both a second code point in many blocks and an outer key here: (776, 769) gives
        // 836, while (769, 776) misses because 769 has no outer case.
        case 776:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 836);
            default:
                break;
            }
            break;
        // 913 has seven entries, including 787, 788 and 837. A three-step chain starts here: 787
        // gives 7944, then 768 gives 7946, then 837 gives 8074.
        case 913:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8122);
            case 769:
                return new LookupResult(true, 902);
            case 772:
                return new LookupResult(true, 8121);
            case 774:
                return new LookupResult(true, 8120);
            case 787:
                return new LookupResult(true, 7944);
            case 788:
                return new LookupResult(true, 7945);
            case 837:
                return new LookupResult(true, 8124);
            default:
                break;
            }
            break;
        // 917 accepts four second code points but not 837, unlike 913 and 919.
        case 917:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8136);
            case 769:
                return new LookupResult(true, 904);
            case 787:
                return new LookupResult(true, 7960);
            case 788:
                return new LookupResult(true, 7961);
            default:
                break;
            }
            break;
        case 919:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8138);
            case 769:
                return new LookupResult(true, 905);
            case 787:
                return new LookupResult(true, 7976);
            case 788:
                return new LookupResult(true, 7977);
            case 837:
                return new LookupResult(true, 8140);
            default:
                break;
            }
            break;
        // 921 accepts 776, giving 938, in addition to its 787 and 788 cases.
        case 921:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8154);
            case 769:
                return new LookupResult(true, 906);
            case 772:
                return new LookupResult(true, 8153);
            case 774:
                return new LookupResult(true, 8152);
            case 776:
                return new LookupResult(true, 938);
            case 787:
                return new LookupResult(true, 7992);
            case 788:
                return new LookupResult(true, 7993);
            default:
                break;
            }
            break;
        case 927:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8184);
            case 769:
                return new LookupResult(true, 908);
            case 787:
                return new LookupResult(true, 8008);
            case 788:
                return new LookupResult(true, 8009);
            default:
                break;
            }
            break;
        // 929 accepts only 788, not 787, returning 8172.
        case 929:
            switch (codePoint2) {
            case 788:
                return new LookupResult(true, 8172);
            default:
                break;
            }
            break;
        // 933 accepts 788 but not 787, so 8025 is reachable from this key while no 787 pairing
        // exists for it.
        case 933:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8170);
            case 769:
                return new LookupResult(true, 910);
            case 772:
                return new LookupResult(true, 8169);
            case 774:
                return new LookupResult(true, 8168);
            case 776:
                return new LookupResult(true, 939);
            case 788:
                return new LookupResult(true, 8025);
            default:
                break;
            }
            break;
        // The 837 case of 937 returns 8188; its 787 and 788 results, 8040 and 8041, are keys with
        // four entries each.
        case 937:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8186);
            case 769:
                return new LookupResult(true, 911);
            case 787:
                return new LookupResult(true, 8040);
            case 788:
                return new LookupResult(true, 8041);
            case 837:
                return new LookupResult(true, 8188);
            default:
                break;
            }
            break;
        // 940 is the (945, 769) result; adding 837 gives 8116.
        case 940:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8116);
            default:
                break;
            }
            break;
        case 942:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8132);
            default:
                break;
            }
            break;
        // 945 has eight entries. The order in which second code points are added changes the
        // outcome: 768 then 837 reaches 8114 through key 8048, but 837 first gives 8115, which has
        // no outer case, so adding 768 afterwards misses.
        case 945:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8048);
            case 769:
                return new LookupResult(true, 940);
            case 772:
                return new LookupResult(true, 8113);
            case 774:
                return new LookupResult(true, 8112);
            case 787:
                return new LookupResult(true, 7936);
            case 788:
                return new LookupResult(true, 7937);
            case 834:
                return new LookupResult(true, 8118);
            case 837:
                return new LookupResult(true, 8115);
            default:
                break;
            }
            break;
        case 949:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8050);
            case 769:
                return new LookupResult(true, 941);
            case 787:
                return new LookupResult(true, 7952);
            case 788:
                return new LookupResult(true, 7953);
            default:
                break;
            }
            break;
        case 951:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8052);
            case 769:
                return new LookupResult(true, 942);
            case 787:
                return new LookupResult(true, 7968);
            case 788:
                return new LookupResult(true, 7969);
            case 834:
                return new LookupResult(true, 8134);
            case 837:
                return new LookupResult(true, 8131);
            default:
                break;
            }
            break;
        // 953 accepts 776, giving 970, which is a key for three more second code points.
        case 953:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8054);
            case 769:
                return new LookupResult(true, 943);
            case 772:
                return new LookupResult(true, 8145);
            case 774:
                return new LookupResult(true, 8144);
            case 776:
                return new LookupResult(true, 970);
            case 787:
                return new LookupResult(true, 7984);
            case 788:
                return new LookupResult(true, 7985);
            case 834:
                return new LookupResult(true, 8150);
            default:
                break;
            }
            break;
        case 959:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8056);
            case 769:
                return new LookupResult(true, 972);
            case 787:
                return new LookupResult(true, 8000);
            case 788:
                return new LookupResult(true, 8001);
            default:
                break;
            }
            break;
        // 961 accepts only 787 and 788, returning 8164 and 8165.
        case 961:
            switch (codePoint2) {
            case 787:
                return new LookupResult(true, 8164);
            case 788:
                return new LookupResult(true, 8165);
            default:
                break;
            }
            break;
        case 965:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8058);
            case 769:
                return new LookupResult(true, 973);
            case 772:
                return new LookupResult(true, 8161);
            case 774:
                return new LookupResult(true, 8160);
            case 776:
                return new LookupResult(true, 971);
            case 787:
                return new LookupResult(true, 8016);
            case 788:
                return new LookupResult(true, 8017);
            case 834:
                return new LookupResult(true, 8166);
            default:
                break;
            }
            break;
        // The 834 result 8182 and the 768 result 8060 of 969 are both keys accepting 837.
        case 969:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8060);
            case 769:
                return new LookupResult(true, 974);
            case 787:
                return new LookupResult(true, 8032);
            case 788:
                return new LookupResult(true, 8033);
            case 834:
                return new LookupResult(true, 8182);
            case 837:
                return new LookupResult(true, 8179);
            default:
                break;
            }
            break;
        // 970 comes from (953, 776) and accepts 768, 769 and 834.
        case 970:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8146);
            case 769:
                return new LookupResult(true, 912);
            case 834:
                return new LookupResult(true, 8151);
            default:
                break;
            }
            break;
        case 971:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8162);
            case 769:
                return new LookupResult(true, 944);
            case 834:
                return new LookupResult(true, 8167);
            default:
                break;
            }
            break;
        case 974:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8180);
            default:
                break;
            }
            break;
        // 978 is not produced by any case; its two results, 979 and 980, are 1 and 2 above it.
        case 978:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 979);
            case 776:
                return new LookupResult(true, 980);
            default:
                break;
            }
            break;
        // 1030 accepts only 776, and the result is 1031, one above the key.
        case 1030:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1031);
            default:
                break;
            }
            break;
        // The counterpart of 1040 is 1072, whose results 1233 and 1235 are 1 above 1232 and 1234.
        case 1040:
            switch (codePoint2) {
            case 774:
                return new LookupResult(true, 1232);
            case 776:
                return new LookupResult(true, 1234);
            default:
                break;
            }
            break;
        // 1043 maps with 769 to 1027, a value below the key, so results are not necessarily larger
        // than codePoint1.
        case 1043:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 1027);
            default:
                break;
            }
            break;
        case 1045:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 1024);
            case 774:
                return new LookupResult(true, 1238);
            case 776:
                return new LookupResult(true, 1025);
            default:
                break;
            }
            break;
        case 1046:
            switch (codePoint2) {
            case 774:
                return new LookupResult(true, 1217);
            case 776:
                return new LookupResult(true, 1244);
            default:
                break;
            }
            break;
        case 1047:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1246);
            default:
                break;
            }
            break;
        // 1048 has four entries; 774 gives 1049, adjacent to the key, while 772 gives 1250.
        case 1048:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 1037);
            case 772:
                return new LookupResult(true, 1250);
            case 774:
                return new LookupResult(true, 1049);
            case 776:
                return new LookupResult(true, 1252);
            default:
                break;
            }
            break;
        case 1050:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 1036);
            default:
                break;
            }
            break;
        case 1054:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1254);
            default:
                break;
            }
            break;
        // 1059 and 1091 are the only keys at or above 1000 that accept 779; here it returns 1266.
        case 1059:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 1262);
            case 774:
                return new LookupResult(true, 1038);
            case 776:
                return new LookupResult(true, 1264);
            case 779:
                return new LookupResult(true, 1266);
            default:
                break;
            }
            break;
        case 1063:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1268);
            default:
                break;
            }
            break;
        case 1067:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1272);
            default:
                break;
            }
            break;
        case 1069:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1260);
            default:
                break;
            }
            break;
        case 1072:
            switch (codePoint2) {
            case 774:
                return new LookupResult(true, 1233);
            case 776:
                return new LookupResult(true, 1235);
            default:
                break;
            }
            break;
        case 1075:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 1107);
            default:
                break;
            }
            break;
        case 1077:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 1104);
            case 774:
                return new LookupResult(true, 1239);
            case 776:
                return new LookupResult(true, 1105);
            default:
                break;
            }
            break;
        case 1078:
            switch (codePoint2) {
            case 774:
                return new LookupResult(true, 1218);
            case 776:
                return new LookupResult(true, 1245);
            default:
                break;
            }
            break;
        case 1079:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1247);
            default:
                break;
            }
            break;
        case 1080:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 1117);
            case 772:
                return new LookupResult(true, 1251);
            case 774:
                return new LookupResult(true, 1081);
            case 776:
                return new LookupResult(true, 1253);
            default:
                break;
            }
            break;
        case 1082:
            switch (codePoint2) {
            case 769:
                return new LookupResult(true, 1116);
            default:
                break;
            }
            break;
        case 1086:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1255);
            default:
                break;
            }
            break;
        case 1091:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 1263);
            case 774:
                return new LookupResult(true, 1118);
            case 776:
                return new LookupResult(true, 1265);
            case 779:
                return new LookupResult(true, 1267);
            default:
                break;
            }
            break;
        case 1095:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1269);
            default:
                break;
            }
            break;
        case 1099:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1273);
            default:
                break;
            }
            break;
        case 1101:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1261);
            default:
                break;
            }
            break;
        case 1110:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1111);
            default:
                break;
            }
            break;
        // 1140 and 1141 each accept only 783, and each result is 2 above the key.
        case 1140:
            switch (codePoint2) {
            case 783:
                return new LookupResult(true, 1142);
            default:
                break;
            }
            break;
        case 1141:
            switch (codePoint2) {
            case 783:
                return new LookupResult(true, 1143);
            default:
                break;
            }
            break;
        // 1240, 1241, 1256 and 1257 each accept only 776 and map to the key plus 2.
        case 1240:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1242);
            default:
                break;
            }
            break;
        case 1241:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1243);
            default:
                break;
            }
            break;
        case 1256:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1258);
            default:
                break;
            }
            break;
        case 1257:
            switch (codePoint2) {
            case 776:
                return new LookupResult(true, 1259);
            default:
                break;
            }
            break;
        // 1575 takes three consecutive second code points, 1619 to 1621, giving 1570, 1571 and
        // 1573; 1572 is produced by a different key, 1608 with 1620.
        case 1575:
            switch (codePoint2) {
            case 1619:
                return new LookupResult(true, 1570);
            case 1620:
                return new LookupResult(true, 1571);
            case 1621:
                return new LookupResult(true, 1573);
            default:
                break;
            }
            break;
        case 1608:
            switch (codePoint2) {
            case 1620:
                return new LookupResult(true, 1572);
            default:
                break;
            }
            break;
        // 1610 also pairs with 1620, giving 1574; 1620 serves as the second code point for six
        // keys in this range.
        case 1610:
            switch (codePoint2) {
            case 1620:
                return new LookupResult(true, 1574);
            default:
                break;
            }
            break;
        case 1729:
            switch (codePoint2) {
            case 1620:
                return new LookupResult(true, 1730);
            default:
                break;
            }
            break;
        case 1746:
            switch (codePoint2) {
            case 1620:
                return new LookupResult(true, 1747);
            default:
                break;
            }
            break;
        // 1749 with 1620 gives 1728, which is below the key, while 1729 and 1746 each map to the
        // key plus 1.
        case 1749:
            switch (codePoint2) {
            case 1620:
                return new LookupResult(true, 1728);
            default:
                break;
            }
            break;
        // 2344, 2352 and 2355 each accept only 2364 and map to the key plus 1.
        case 2344:
            switch (codePoint2) {
            case 2364:
                return new LookupResult(true, 2345);
            default:
                break;
            }
            break;
        case 2352:
            switch (codePoint2) {
            case 2364:
                return new LookupResult(true, 2353);
            default:
                break;
            }
            break;
        case 2355:
            switch (codePoint2) {
            case 2364:
                return new LookupResult(true, 2356);
            default:
                break;
            }
            break;
        // The second code point can be smaller than the first: 2494 and 2519 combine with 2503 to
        // give 2507 and 2508.
        case 2503:
            switch (codePoint2) {
            case 2494:
                return new LookupResult(true, 2507);
            case 2519:
                return new LookupResult(true, 2508);
            default:
                break;
            }
            break;
        // 2887 takes three second code points; 2902 gives 2888 while 2878 gives 2891, so results
        // do not rise with the second value.
        case 2887:
            switch (codePoint2) {
            case 2878:
                return new LookupResult(true, 2891);
            case 2902:
                return new LookupResult(true, 2888);
            case 2903:
                return new LookupResult(true, 2892);
            default:
                break;
            }
            break;
        // 2962 and 3014 both accept 3031, giving 2964 and 3020.
        case 2962:
            switch (codePoint2) {
            case 3031:
                return new LookupResult(true, 2964);
            default:
                break;
            }
            break;
        case 3014:
            switch (codePoint2) {
            case 3006:
                return new LookupResult(true, 3018);
            case 3031:
                return new LookupResult(true, 3020);
            default:
                break;
            }
            break;
        case 3015:
            switch (codePoint2) {
            case 3006:
                return new LookupResult(true, 3019);
            default:
                break;
            }
            break;
        case 3142:
            switch (codePoint2) {
            case 3158:
                return new LookupResult(true, 3144);
            default:
                break;
            }
            break;
        // 3263 with 3285 gives 3264, one above the key.
        case 3263:
            switch (codePoint2) {
            case 3285:
                return new LookupResult(true, 3264);
            default:
                break;
            }
            break;
        // 3270 feeds a second step: 3266 gives 3274, and the 3274 key takes 3285 to 3275. Taking
        // 3285 first gives 3271, which is not a key, so 3266 cannot be added afterwards.
        case 3270:
            switch (codePoint2) {
            case 3266:
                return new LookupResult(true, 3274);
            case 3285:
                return new LookupResult(true, 3271);
            case 3286:
                return new LookupResult(true, 3272);
            default:
                break;
            }
            break;
        case 3274:
            switch (codePoint2) {
            case 3285:
                return new LookupResult(true, 3275);
            default:
                break;
            }
            break;
        // 3398 accepts 3390 and 3415; 3399 accepts only 3390, giving 3403.
        case 3398:
            switch (codePoint2) {
            case 3390:
                return new LookupResult(true, 3402);
            case 3415:
                return new LookupResult(true, 3404);
            default:
                break;
            }
            break;
        case 3399:
            switch (codePoint2) {
            case 3390:
                return new LookupResult(true, 3403);
            default:
                break;
            }
            break;
        // 3545 with 3535 gives 3548, and 3548 takes 3530 to 3549; pairing 3545 with 3530 first
        // gives 3546, which has no outer case.
        case 3545:
            switch (codePoint2) {
            case 3530:
                return new LookupResult(true, 3546);
            case 3535:
                return new LookupResult(true, 3548);
            case 3551:
                return new LookupResult(true, 3550);
            default:
                break;
            }
            break;
        case 3548:
            switch (codePoint2) {
            case 3530:
                return new LookupResult(true, 3549);
            default:
                break;
            }
            break;
        // 3953 accepts three second code points, and each result is that second value plus 1:
        // 3955, 3957 and 3969.
        case 3953:
            switch (codePoint2) {
            case 3954:
                return new LookupResult(true, 3955);
            case 3956:
                return new LookupResult(true, 3957);
            case 3968:
                return new LookupResult(true, 3969);
            default:
                break;
            }
            break;
        // 4133 with 4142 gives 4134.
        case 4133:
            switch (codePoint2) {
            case 4142:
                return new LookupResult(true, 4134);
            default:
                break;
            }
            break;
        // The keys 6917, 6919, 6921, 6923, 6925 and 6929 each accept only 6965 and map to the key
        // plus 1; 6927 has no case.
        case 6917:
            switch (codePoint2) {
            case 6965:
                return new LookupResult(true, 6918);
            default:
                break;
            }
            break;
        case 6919:
            switch (codePoint2) {
            case 6965:
                return new LookupResult(true, 6920);
            default:
                break;
            }
            break;
        case 6921:
            switch (codePoint2) {
            case 6965:
                return new LookupResult(true, 6922);
            default:
                break;
            }
            break;
        case 6923:
            switch (codePoint2) {
            case 6965:
                return new LookupResult(true, 6924);
            default:
                break;
            }
            break;
        case 6925:
            switch (codePoint2) {
            case 6965:
                return new LookupResult(true, 6926);
            default:
                break;
            }
            break;
        case 6929:
            switch (codePoint2) {
            case 6965:
                return new LookupResult(true, 6930);
            default:
                break;
            }
            break;
        case 6970:
            switch (codePoint2) {
            case 6965:
                return new LookupResult(true, 6971);
            default:
                break;
            }
            break;
        case 6972:
            switch (codePoint2) {
            case 6965:
                return new LookupResult(true, 6973);
            default:
                break;
            }
            break;
        // 6974 and 6975 do not follow the plus-1 rule of neighbouring keys: they map to 6976 and
        // 6977, two above.
        case 6974:
            switch (codePoint2) {
            case 6965:
                return new LookupResult(true, 6976);
            default:
                break;
            }
            break;
        case 6975:
            switch (codePoint2) {
            case 6965:
                return new LookupResult(true, 6977);
            default:
                break;
            }
            break;
        case 6978:
            switch (codePoint2) {
            case 6965:
                return new LookupResult(true, 6979);
            default:
                break;
            }
            break;
        // 7734 is the (76, 803) result and takes 772 to 7736.
        case 7734:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 7736);
            default:
                break;
            }
            break;
        case 7735:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 7737);
            default:
                break;
            }
            break;
        case 7770:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 7772);
            default:
                break;
            }
            break;
        case 7771:
            switch (codePoint2) {
            case 772:
                return new LookupResult(true, 7773);
            default:
                break;
            }
            break;
        // 7778 is the (83, 803) result and takes 775 to 7784.
        case 7778:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7784);
            default:
                break;
            }
            break;
        case 7779:
            switch (codePoint2) {
            case 775:
                return new LookupResult(true, 7785);
            default:
                break;
            }
            break;
        // 7840, from (65, 803), accepts 770 and 774, giving 7852 and 7862.
        case 7840:
            switch (codePoint2) {
            case 770:
                return new LookupResult(true, 7852);
            case 774:
                return new LookupResult(true, 7862);
            default:
                break;
            }
            break;
        case 7841:
            switch (codePoint2) {
            case 770:
                return new LookupResult(true, 7853);
            case 774:
                return new LookupResult(true, 7863);
            default:
                break;
            }
            break;
        // 7864, from (69, 803), takes 770 to 7878; 7884 and 7885 below do the same for the (79,
        // 803) and (111, 803) results.
        case 7864:
            switch (codePoint2) {
            case 770:
                return new LookupResult(true, 7878);
            default:
                break;
            }
            break;
        case 7865:
            switch (codePoint2) {
            case 770:
                return new LookupResult(true, 7879);
            default:
                break;
            }
            break;
        case 7884:
            switch (codePoint2) {
            case 770:
                return new LookupResult(true, 7896);
            default:
                break;
            }
            break;
        case 7885:
            switch (codePoint2) {
            case 770:
                return new LookupResult(true, 7897);
            default:
                break;
            }
            break;
        // 7936, reached by (945, 787), has four entries; its 768, 769 and 834 results are keys
        // that each accept 837.
        case 7936:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7938);
            case 769:
                return new LookupResult(true, 7940);
            case 834:
                return new LookupResult(true, 7942);
            case 837:
                return new LookupResult(true, 8064);
            default:
                break;
            }
            break;
        case 7937:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7939);
            case 769:
                return new LookupResult(true, 7941);
            case 834:
                return new LookupResult(true, 7943);
            case 837:
                return new LookupResult(true, 8065);
            default:
                break;
            }
            break;
        // 7938 to 7943 each accept only 837, mapping to 8066 to 8071 in the same order.
        case 7938:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8066);
            default:
                break;
            }
            break;
        case 7939:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8067);
            default:
                break;
            }
            break;
        case 7940:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8068);
            default:
                break;
            }
            break;
        case 7941:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8069);
            default:
                break;
            }
            break;
        case 7942:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8070);
            default:
                break;
            }
            break;
        case 7943:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8071);
            default:
                break;
            }
            break;
        // 7944, reached by (913, 787), has the same four second code points as 7936, with results
        // 7946, 7948, 7950 and 8072.
        case 7944:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7946);
            case 769:
                return new LookupResult(true, 7948);
            case 834:
                return new LookupResult(true, 7950);
            case 837:
                return new LookupResult(true, 8072);
            default:
                break;
            }
            break;
        case 7945:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7947);
            case 769:
                return new LookupResult(true, 7949);
            case 834:
                return new LookupResult(true, 7951);
            case 837:
                return new LookupResult(true, 8073);
            default:
                break;
            }
            break;
        case 7946:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8074);
            default:
                break;
            }
            break;
        case 7947:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8075);
            default:
                break;
            }
            break;
        case 7948:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8076);
            default:
                break;
            }
            break;
        case 7949:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8077);
            default:
                break;
            }
            break;
        case 7950:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8078);
            default:
                break;
            }
            break;
        case 7951:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8079);
            default:
                break;
            }
            break;
        // 7952 and 7953 accept only 768 and 769; there is no 834 or 837 case for them.
        case 7952:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7954);
            case 769:
                return new LookupResult(true, 7956);
            default:
                break;
            }
            break;
        case 7953:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7955);
            case 769:
                return new LookupResult(true, 7957);
            default:
                break;
            }
            break;
        case 7960:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7962);
            case 769:
                return new LookupResult(true, 7964);
            default:
                break;
            }
            break;
        case 7961:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7963);
            case 769:
                return new LookupResult(true, 7965);
            default:
                break;
            }
            break;
        case 7968:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7970);
            case 769:
                return new LookupResult(true, 7972);
            case 834:
                return new LookupResult(true, 7974);
            case 837:
                return new LookupResult(true, 8080);
            default:
                break;
            }
            break;
        case 7969:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7971);
            case 769:
                return new LookupResult(true, 7973);
            case 834:
                return new LookupResult(true, 7975);
            case 837:
                return new LookupResult(true, 8081);
            default:
                break;
            }
            break;
        case 7970:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8082);
            default:
                break;
            }
            break;
        case 7971:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8083);
            default:
                break;
            }
            break;
        case 7972:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8084);
            default:
                break;
            }
            break;
        case 7973:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8085);
            default:
                break;
            }
            break;
        case 7974:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8086);
            default:
                break;
            }
            break;
        case 7975:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8087);
            default:
                break;
            }
            break;
        // 7976, the (919, 787) result, accepts four second code points; its first three results
        // belong to a run of keys 7978 to 7983 that map with 837 to 8090 to 8095.
        case 7976:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7978);
            case 769:
                return new LookupResult(true, 7980);
            case 834:
                return new LookupResult(true, 7982);
            case 837:
                return new LookupResult(true, 8088);
            default:
                break;
            }
            break;
        case 7977:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7979);
            case 769:
                return new LookupResult(true, 7981);
            case 834:
                return new LookupResult(true, 7983);
            case 837:
                return new LookupResult(true, 8089);
            default:
                break;
            }
            break;
        case 7978:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8090);
            default:
                break;
            }
            break;
        case 7979:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8091);
            default:
                break;
            }
            break;
        case 7980:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8092);
            default:
                break;
            }
            break;
        case 7981:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8093);
            default:
                break;
            }
            break;
        case 7982:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8094);
            default:
                break;
            }
            break;
        case 7983:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8095);
            default:
                break;
            }
            break;
        // 7984 accepts 768, 769 and 834 but not 837.
        case 7984:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7986);
            case 769:
                return new LookupResult(true, 7988);
            case 834:
                return new LookupResult(true, 7990);
            default:
                break;
            }
            break;
        case 7985:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7987);
            case 769:
                return new LookupResult(true, 7989);
            case 834:
                return new LookupResult(true, 7991);
            default:
                break;
            }
            break;
        case 7992:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7994);
            case 769:
                return new LookupResult(true, 7996);
            case 834:
                return new LookupResult(true, 7998);
            default:
                break;
            }
            break;
        case 7993:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 7995);
            case 769:
                return new LookupResult(true, 7997);
            case 834:
                return new LookupResult(true, 7999);
            default:
                break;
            }
            break;
        // 8000, 8001, 8008 and 8009 accept only 768 and 769.
        case 8000:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8002);
            case 769:
                return new LookupResult(true, 8004);
            default:
                break;
            }
            break;
        case 8001:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8003);
            case 769:
                return new LookupResult(true, 8005);
            default:
                break;
            }
            break;
        case 8008:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8010);
            case 769:
                return new LookupResult(true, 8012);
            default:
                break;
            }
            break;
        case 8009:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8011);
            case 769:
                return new LookupResult(true, 8013);
            default:
                break;
            }
            break;
        case 8016:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8018);
            case 769:
                return new LookupResult(true, 8020);
            case 834:
                return new LookupResult(true, 8022);
            default:
                break;
            }
            break;
        case 8017:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8019);
            case 769:
                return new LookupResult(true, 8021);
            case 834:
                return new LookupResult(true, 8023);
            default:
                break;
            }
            break;
        // 8025 is reached by (933, 788) and accepts 768, 769 and 834.
        case 8025:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8027);
            case 769:
                return new LookupResult(true, 8029);
            case 834:
                return new LookupResult(true, 8031);
            default:
                break;
            }
            break;
        // 8032, from (969, 787), accepts 837 in addition to 768, 769 and 834.
        case 8032:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8034);
            case 769:
                return new LookupResult(true, 8036);
            case 834:
                return new LookupResult(true, 8038);
            case 837:
                return new LookupResult(true, 8096);
            default:
                break;
            }
            break;
        case 8033:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8035);
            case 769:
                return new LookupResult(true, 8037);
            case 834:
                return new LookupResult(true, 8039);
            case 837:
                return new LookupResult(true, 8097);
            default:
                break;
            }
            break;
        case 8034:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8098);
            default:
                break;
            }
            break;
        case 8035:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8099);
            default:
                break;
            }
            break;
        case 8036:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8100);
            default:
                break;
            }
            break;
        case 8037:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8101);
            default:
                break;
            }
            break;
        case 8038:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8102);
            default:
                break;
            }
            break;
        case 8039:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8103);
            default:
                break;
            }
            break;
        case 8040:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8042);
            case 769:
                return new LookupResult(true, 8044);
            case 834:
                return new LookupResult(true, 8046);
            case 837:
                return new LookupResult(true, 8104);
            default:
                break;
            }
            break;
        case 8041:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8043);
            case 769:
                return new LookupResult(true, 8045);
            case 834:
                return new LookupResult(true, 8047);
            case 837:
                return new LookupResult(true, 8105);
            default:
                break;
            }
            break;
        case 8042:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8106);
            default:
                break;
            }
            break;
        case 8043:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8107);
            default:
                break;
            }
            break;
        case 8044:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8108);
            default:
                break;
            }
            break;
        case 8045:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8109);
            default:
                break;
            }
            break;
        case 8046:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8110);
            default:
                break;
            }
            break;
        case 8047:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8111);
            default:
                break;
            }
            break;
        // 8048 is the (945, 768) result; adding 837 gives 8114, which differs from the 8115 that
        // (945, 837) gives directly.
        case 8048:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8114);
            default:
                break;
            }
            break;
        case 8052:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8130);
            default:
                break;
            }
            break;
        case 8060:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8178);
            default:
                break;
            }
            break;
        // 8118, from (945, 834), accepts 837 for 8119.
        case 8118:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8119);
            default:
                break;
            }
            break;
        // 8127 and 8190 are not produced by any case, and each accepts 768, 769 and 834.
        case 8127:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8141);
            case 769:
                return new LookupResult(true, 8142);
            case 834:
                return new LookupResult(true, 8143);
            default:
                break;
            }
            break;
        case 8134:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8135);
            default:
                break;
            }
            break;
        case 8182:
            switch (codePoint2) {
            case 837:
                return new LookupResult(true, 8183);
            default:
                break;
            }
            break;
        case 8190:
            switch (codePoint2) {
            case 768:
                return new LookupResult(true, 8157);
            case 769:
                return new LookupResult(true, 8158);
            case 834:
                return new LookupResult(true, 8159);
            default:
                break;
            }
            break;
        // From here to 8885 each key accepts only 824. The offset from key to result varies: 8592
        // gives 8602 and 8594 gives 8603.
        case 8592:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8602);
            default:
                break;
            }
            break;
        case 8594:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8603);
            default:
                break;
            }
            break;
        case 8596:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8622);
            default:
                break;
            }
            break;
        case 8656:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8653);
            default:
                break;
            }
            break;
        case 8658:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8655);
            default:
                break;
            }
            break;
        // 8660 maps to 8654, six below, while 8656 and 8658 map three below to 8653 and 8655.
        case 8660:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8654);
            default:
                break;
            }
            break;
        case 8707:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8708);
            default:
                break;
            }
            break;
        case 8712:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8713);
            default:
                break;
            }
            break;
        case 8715:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8716);
            default:
                break;
            }
            break;
        case 8739:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8740);
            default:
                break;
            }
            break;
        case 8741:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8742);
            default:
                break;
            }
            break;
        case 8764:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8769);
            default:
                break;
            }
            break;
        case 8771:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8772);
            default:
                break;
            }
            break;
        case 8773:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8775);
            default:
                break;
            }
            break;
        case 8776:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8777);
            default:
                break;
            }
            break;
        // 8781 maps to 8813, 32 above.
        case 8781:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8813);
            default:
                break;
            }
            break;
        case 8801:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8802);
            default:
                break;
            }
            break;
        case 8804:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8816);
            default:
                break;
            }
            break;
        case 8805:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8817);
            default:
                break;
            }
            break;
        case 8818:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8820);
            default:
                break;
            }
            break;
        case 8819:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8821);
            default:
                break;
            }
            break;
        case 8822:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8824);
            default:
                break;
            }
            break;
        case 8823:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8825);
            default:
                break;
            }
            break;
        case 8826:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8832);
            default:
                break;
            }
            break;
        case 8827:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8833);
            default:
                break;
            }
            break;
        // 8828 maps to 8928, 100 above; 8829 maps to 8929.
        case 8828:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8928);
            default:
                break;
            }
            break;
        case 8829:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8929);
            default:
                break;
            }
            break;
        case 8834:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8836);
            default:
                break;
            }
            break;
        case 8835:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8837);
            default:
                break;
            }
            break;
        case 8838:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8840);
            default:
                break;
            }
            break;
        case 8839:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8841);
            default:
                break;
            }
            break;
        case 8849:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8930);
            default:
                break;
            }
            break;
        case 8850:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8931);
            default:
                break;
            }
            break;
        case 8866:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8876);
            default:
                break;
            }
            break;
        case 8872:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8877);
            default:
                break;
            }
            break;
        case 8873:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8878);
            default:
                break;
            }
            break;
        case 8875:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8879);
            default:
                break;
            }
            break;
        case 8882:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8938);
            default:
                break;
            }
            break;
        case 8883:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8939);
            default:
                break;
            }
            break;
        case 8884:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8940);
            default:
                break;
            }
            break;
        case 8885:
            switch (codePoint2) {
            case 824:
                return new LookupResult(true, 8941);
            default:
                break;
            }
            break;
        // Keys 12358 to 12541 accept 12441 and, for some, 12442. 12358 maps to 12436, 78 above,
        // unlike its neighbours.
        case 12358:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12436);
            default:
                break;
            }
            break;
        // 12363 maps to 12364, one above; most keys in this run follow that plus-1 rule for 12441.
        case 12363:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12364);
            default:
                break;
            }
            break;
        case 12365:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12366);
            default:
                break;
            }
            break;
        case 12367:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12368);
            default:
                break;
            }
            break;
        case 12369:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12370);
            default:
                break;
            }
            break;
        case 12371:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12372);
            default:
                break;
            }
            break;
        case 12373:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12374);
            default:
                break;
            }
            break;
        case 12375:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12376);
            default:
                break;
            }
            break;
        case 12377:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12378);
            default:
                break;
            }
            break;
        case 12379:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12380);
            default:
                break;
            }
            break;
        case 12381:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12382);
            default:
                break;
            }
            break;
        case 12383:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12384);
            default:
                break;
            }
            break;
        case 12385:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12386);
            default:
                break;
            }
            break;
        case 12388:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12389);
            default:
                break;
            }
            break;
        case 12390:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12391);
            default:
                break;
            }
            break;
        case 12392:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12393);
            default:
                break;
            }
            break;
        // 12399 accepts both 12441 and 12442, giving the key plus 1 and plus 2. Only ten keys
        // accept 12442.
        case 12399:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12400);
            case 12442:
                return new LookupResult(true, 12401);
            default:
                break;
            }
            break;
        case 12402:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12403);
            case 12442:
                return new LookupResult(true, 12404);
            default:
                break;
            }
            break;
        case 12405:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12406);
            case 12442:
                return new LookupResult(true, 12407);
            default:
                break;
            }
            break;
        case 12408:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12409);
            case 12442:
                return new LookupResult(true, 12410);
            default:
                break;
            }
            break;
        case 12411:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12412);
            case 12442:
                return new LookupResult(true, 12413);
            default:
                break;
            }
            break;
        // 12445 maps with 12441 to 12446.
        case 12445:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12446);
            default:
                break;
            }
            break;
        // 12454 maps to 12532, 78 above, the same offset as at 12358.
        case 12454:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12532);
            default:
                break;
            }
            break;
        case 12459:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12460);
            default:
                break;
            }
            break;
        case 12461:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12462);
            default:
                break;
            }
            break;
        case 12463:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12464);
            default:
                break;
            }
            break;
        case 12465:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12466);
            default:
                break;
            }
            break;
        case 12467:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12468);
            default:
                break;
            }
            break;
        case 12469:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12470);
            default:
                break;
            }
            break;
        case 12471:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12472);
            default:
                break;
            }
            break;
        case 12473:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12474);
            default:
                break;
            }
            break;
        case 12475:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12476);
            default:
                break;
            }
            break;
        case 12477:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12478);
            default:
                break;
            }
            break;
        case 12479:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12480);
            default:
                break;
            }
            break;
        case 12481:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12482);
            default:
                break;
            }
            break;
        case 12484:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12485);
            default:
                break;
            }
            break;
        case 12486:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12487);
            default:
                break;
            }
            break;
        case 12488:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12489);
            default:
                break;
            }
            break;
        // The keys 12495 to 12507 in steps of three accept both 12441 and 12442.
        case 12495:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12496);
            case 12442:
                return new LookupResult(true, 12497);
            default:
                break;
            }
            break;
        case 12498:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12499);
            case 12442:
                return new LookupResult(true, 12500);
            default:
                break;
            }
            break;
        case 12501:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12502);
            case 12442:
                return new LookupResult(true, 12503);
            default:
                break;
            }
            break;
        case 12504:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12505);
            case 12442:
                return new LookupResult(true, 12506);
            default:
                break;
            }
            break;
        case 12507:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12508);
            case 12442:
                return new LookupResult(true, 12509);
            default:
                break;
            }
            break;
        // 12527 to 12530 each map to the key plus 8.
        case 12527:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12535);
            default:
                break;
            }
            break;
        case 12528:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12536);
            default:
                break;
            }
            break;
        case 12529:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12537);
            default:
                break;
            }
            break;
        case 12530:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12538);
            default:
                break;
            }
            break;
        // 12541 maps to 12542, the last 12441 entry.
        case 12541:
            switch (codePoint2) {
            case 12441:
                return new LookupResult(true, 12542);
            default:
                break;
            }
            break;
        // The last three keys, their second code point 69818 and their results all exceed 65535,
        // so none fits in a single Java char; a caller holding text as char values has to combine
        // the surrogate pair into an int code point first to reach these cases.
        case 69785:
            switch (codePoint2) {
            case 69818:
                return new LookupResult(true, 69786);
            default:
                break;
            }
            break;
        case 69787:
            switch (codePoint2) {
            case 69818:
                return new LookupResult(true, 69788);
            default:
                break;
            }
            break;
        // 69797 maps to 69803, six above, while 69785 and 69787 map one above.
        case 69797:
            switch (codePoint2) {
            case 69818:
                return new LookupResult(true, 69803);
            default:
                break;
            }
            break;
        // Any codePoint1 without a case lands here, and control then reaches the miss return
        // below.
        default:
            break;
        }
        // Shared miss return for both levels: an unknown first code point such as 64 arrives
        // through the outer default, and a known first with an unknown second, such as (66, 768),
        // arrives through the inner default and the break that follows it.
        return new LookupResult(false, 0);
    }

    /**
     * Private and never called, so the class cannot be instantiated; lookup is used through the
     * class name.
     */
    private PbUnicodeCompDb() { /* no instances */}
}

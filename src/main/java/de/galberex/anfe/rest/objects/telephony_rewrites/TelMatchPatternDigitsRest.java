/*
 * Holds one pattern-digit string that is either a sequence of characters from VALID_DIGITS or a
 * three-character range such as "2-5". newInstance(String) throws on invalid text, while
 * fromString returns an empty optional for it. newInstance from an enum set sorts the characters
 * and collapses a consecutive run into the range form. toDigitSet expands the stored string back
 * into enum values. Equality, hashing and ordering compare only the stored string.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.match.TelMatchPatternDigits;

import java.util.Arrays;

/**
 * Digits, asteriks ('*'), octothorpe ('#') or ascending digits (e.g. '0-9')
 */

public final class TelMatchPatternDigitsRest implements Comparable<TelMatchPatternDigitsRest> {

    private static final ImmutableSet<Character> VALID_DIGITS = ImmutableSet.of(
            TelMatchPatternDigits.ASTERISK.asChar(),
            TelMatchPatternDigits.NUMBER_SIGN.asChar(),
            TelMatchPatternDigits.ZERO.asChar(),
            TelMatchPatternDigits.ONE.asChar(),
            TelMatchPatternDigits.TWO.asChar(),
            TelMatchPatternDigits.THREE.asChar(),
            TelMatchPatternDigits.FOUR.asChar(),
            TelMatchPatternDigits.FIVE.asChar(),
            TelMatchPatternDigits.SIX.asChar(),
            TelMatchPatternDigits.SEVEN.asChar(),
            TelMatchPatternDigits.EIGHT.asChar(),
            TelMatchPatternDigits.NINE.asChar());

    /**
     * Range endpoints must be decimal digits; '*' and '#' can never bound a range.
     */
    private static final ImmutableSet<Character> ZERO_TO_NINE = ImmutableSet.of('0', '1', '2', '3', '4', '5', '6', '7', '8', '9');

    /**
     * Stored exactly as accepted; strings passed in as text are not reordered, so "321" stays
     * "321".
     */
    private final String digits;

    public static TelMatchPatternDigitsRest newInstance(String digits) {
        if (!isOk(digits)) {
            throw new IllegalArgumentException("Invalid digit: " + digits);
        }

        return new TelMatchPatternDigitsRest(digits);
    }

    public static TelMatchPatternDigitsRest newInstance(ImmutableSet<TelMatchPatternDigits> digits) {
        PbArguments.checkNotNull(digits, "digits");

        // The set has no duplicates, so every slot gets filled.
        final char[] digitArray = new char[digits.size()];
        int index = 0;

        for (final TelMatchPatternDigits digit : digits) {
            digitArray[index++] = digit.asChar();
        }

        // Sorting by char code puts '#' (35) before '*' (42) before '0' to '9', which makes the
        // result independent of the set's iteration order. For example, {THREE, ONE, TWO} sorts to
        // "123" and becomes "1-3", while {ONE, ASTERISK, ZERO} gives "*01".
        Arrays.sort(digitArray);

        // Runs of one or zero characters are not turned into ranges; an empty set yields "".
        if (isAcending(digitArray)) {
            return new TelMatchPatternDigitsRest(ascendingDigitsString(digitArray));
        }

        return new TelMatchPatternDigitsRest(String.copyValueOf(digitArray));
    }

    /**
     * This is the lenient counterpart of newInstance(String): invalid text gives an empty
     * optional, while a null argument still fails in checkNotNull.
     */
    public static PbOptional<TelMatchPatternDigitsRest> fromString(String digits) {
        PbArguments.checkNotNull(digits, "digits");

        if (isOk(digits)) {
            return PbOptional.of(new TelMatchPatternDigitsRest(digits));
        }

        return PbOptional.empty();
    }

    public static PbOptional<TelMatchPatternDigitsRest> fromString(PbOptional<String> digits) {
        PbArguments.checkNotNull(digits, "digits");

        if (digits.isPresent()) {
            return fromString(digits.get());
        }

        return PbOptional.empty();
    }

    public static boolean isOk(String digits) {
        PbArguments.checkNotNull(digits, "digits");

        // Special case
        if (isAcendingString(digits)) {
            return true;
        }

        final char[] digitsArray = new char[digits.length()];
        digits.getChars(0, digits.length(), digitsArray, 0);

        // Any order and any repeats pass, for example "9#9"; an empty string also passes.
        for (final char digit : digitsArray) {
            if (!VALID_DIGITS.contains(digit)) {
                return false;
            }
        }

        return true;
    }

    private static boolean isAcendingString(String value) {
        PbArguments.checkNotNull(value, "str");

        final int length = value.length();

        if (length != 3) {
            return false;
        }

        if (value.charAt(1) != '-') {
            return false;
        }

        if (ZERO_TO_NINE.contains(value.charAt(0)) && ZERO_TO_NINE.contains(value.charAt(2))) {
            // Strictly less-than, so "5-5" and "7-3" are not ranges and then fail the character
            // check because of the '-'.
            if (value.charAt(0) < value.charAt(2)) {
                return true;
            }
        }


        return false;
    }

    private static boolean isAcending(char[] digitArray) {
        PbArguments.checkNotNull(digitArray, "digitArray");

        if (digitArray.length == 0) {
            return false;
        } else if (digitArray.length == 1) {
            return false;
        }

        // Sorts in place, so the caller's array is reordered.
        Arrays.sort(digitArray);

        char lastDigit = digitArray[0];

        for (int i = 1; i < digitArray.length; i++) {
            // Each character must be exactly one code point above the previous one; for example,
            // {'1','2','4'} fails at '4'.
            if (digitArray[i] != lastDigit + 1) {
                return false;
            }

            lastDigit = digitArray[i];
        }

        return true;
    }

    /**
     * Builds the first-to-last range form; for all ten digits this gives "0-9".
     */
    private static String ascendingDigitsString(char[] digitArray) {
        PbArguments.checkNotNull(digitArray, "digitArray");

        if (digitArray.length == 0) {
            return "";
        }

        if (digitArray.length < 2) {
            return digitArray[0] + "";
        }

        return digitArray[0] + "-" + digitArray[digitArray.length - 1];
    }

    public ImmutableSet<TelMatchPatternDigits> toDigitSet() {
        final ImmutableSet.Builder<TelMatchPatternDigits> setBuilder = ImmutableSet.builder();
        char[] digitsArray = new char[digits.length()];
        digits.getChars(0, digits.length(), digitsArray, 0);

        // Expands a range into its characters; for "2-5", the lower value is 50 and the higher is
        // 53, so a four-slot array holds '2','3','4','5'.
        if (isAcendingString(digits)) {
            final int lowerDigits = digitsArray[0];
            final int higherDigit = digitsArray[2];

            digitsArray = new char[1 + higherDigit - lowerDigits];

            int index = 0;
            for (int digit = lowerDigits; digit <= higherDigit; digit++) {
                digitsArray[index++] = (char) digit;
            }
        }

        // The set builder drops repeated characters, so "11" maps to {ONE}, and any character not
        // listed falls through the default branch without being added.
        for (final char digit : digitsArray) {
            switch (digit) {
                case '*':
                    setBuilder.add(TelMatchPatternDigits.ASTERISK);
                    break;
                case '#':
                    setBuilder.add(TelMatchPatternDigits.NUMBER_SIGN);
                    break;
                case '0':
                    setBuilder.add(TelMatchPatternDigits.ZERO);
                    break;
                case '1':
                    setBuilder.add(TelMatchPatternDigits.ONE);
                    break;
                case '2':
                    setBuilder.add(TelMatchPatternDigits.TWO);
                    break;
                case '3':
                    setBuilder.add(TelMatchPatternDigits.THREE);
                    break;
                case '4':
                    setBuilder.add(TelMatchPatternDigits.FOUR);
                    break;
                case '5':
                    setBuilder.add(TelMatchPatternDigits.FIVE);
                    break;
                case '6':
                    setBuilder.add(TelMatchPatternDigits.SIX);
                    break;
                case '7':
                    setBuilder.add(TelMatchPatternDigits.SEVEN);
                    break;
                case '8':
                    setBuilder.add(TelMatchPatternDigits.EIGHT);
                    break;
                case '9':
                    setBuilder.add(TelMatchPatternDigits.NINE);
                    break;
                default:
                    break;
            }
        }

        return setBuilder.build();
    }

    private TelMatchPatternDigitsRest(String digits) {
        this.digits = digits;
    }

    /**
     * Only the string is compared, so "1-3" and "123" are unequal even though both expand to the
     * same digit set.
     */
    @Override
    public int hashCode() {
        return digits.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TelMatchPatternDigitsRest)) {
            return false;
        }

        final TelMatchPatternDigitsRest other = (TelMatchPatternDigitsRest) obj;

        if (!this.digits.equals(other.digits)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return digits;
    }

    /**
     * Lexicographic String order, for example "#" before "0-9" before "12".
     */
    @Override
    public int compareTo(TelMatchPatternDigitsRest other) {
        return digits.compareTo(other.digits);
    }
}

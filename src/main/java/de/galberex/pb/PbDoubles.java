/*
 * Static helpers for double values: finiteness and tolerance checks, ordering, truncation toward
 * zero, and parsing through PbStrings.scanDouble into a ParseResult. It also offers two string
 * formatters, one that builds digits by hand with six fractional places and one that pads the
 * output of Double.toString.
 */
package de.galberex.pb;

import de.galberex.pb.deprecated.PbDeprecatedDouble;

public final class PbDoubles {

    /**
     * Holds the parsed value together with the counts of chars and code points that the scan
     * consumed, copied from the scan result.
     */
    public static final class ParseResult {

        private double value;
        private int charsRead = 0;
        private int codePointsRead = 0;

        public ParseResult(double value, int charsRead, int codePointsRead) {

            this.value = value;
            this.charsRead = charsRead;
            this.codePointsRead = codePointsRead;
        }

        public double doubleValue() {
            return value;
        }

        public int getCharsRead() {
            return charsRead;
        }

        public int getCodePointsRead() {
            return codePointsRead;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + charsRead;
            result = prime * result + codePointsRead;
            result = prime * result + PbDoubles.hashCode(value);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof ParseResult))
                return false;
            ParseResult other = (ParseResult) obj;
            if (charsRead != other.charsRead)
                return false;
            if (codePointsRead != other.codePointsRead)
                return false;
            if (value != other.value)
                return false;
            return true;
        }

        /**
         * Renders the three fields through the text form of a PbStore builder.
         */
        @Override
        public String toString() {
            PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
            storeBuilder.setValueDouble("value", value);
            storeBuilder.setValueInt("charsRead", charsRead);
            storeBuilder.setValueInt("codePointsRead", codePointsRead);
            return storeBuilder.toString();
        }

    }

    /**
     * Rejects NaN and both infinities.
     */
    public static boolean isOk(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    /**
     * Any comparison that involves NaN falls through to 1, and -0.0 compares equal to 0.0.
     */
    public static int compare(double x, double y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    public static int compareUnsigned(double x, double y) {
        // Negative values are ordered after all non-negative values.
        if (x < 0) {
            if (y < 0) {
                // both negative, plain comparison
                return compare(x, y);
            }
            // x is negative, y is not
            return 1;
        } else {
            if (y < 0) {
                // y is negative, x is not
                return -1;
            }
            // both non-negative, plain comparison
            return compare(x, y);
        }
    }

    /**
     * The band is inclusive at both ends, so epsilonEqual(2.0, 1.5, 0.5) is true. A NaN argument
     * makes both tests false.
     */
    public static boolean epsilonEqual(double value1, double value2, double epsilon) {
        if (value1 >= value2 - epsilon && value1 <= value2 + epsilon) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean epsilonEqual(double value1, double value2) {
        return PbDoubles.epsilonEqual(value1, value2, PbDoubles.DBL_EPSILON);
    }

    public static int hashCode(double value) {
        // TODO Hash code for doubles
        return 0;
    }

    public static PbOptional<ParseResult> parse(CharSequence src) {
        // Base -1 is passed to scanDouble unchanged.
        return parse(src, -1);
    }

    public static PbOptional<ParseResult> parse(CharSequence src, int base) {
        int[] codePoints = PbStrings.getCodePoints(src);

        return parse(codePoints, 0, codePoints.length, base);
    }

    public static PbOptional<ParseResult> parse(int[] src, int offset, int length, int base) {
        PbStrings.ScanResult<Double> result = PbStrings.scanDouble(src, offset, length, base);

        // A null scan result maps to an empty optional.
        if (result == null) {
            return PbOptional.empty();
        }

        return PbOptional.of(new ParseResult(result.getValue(), result.getCharsRead(), result.getCodePointsRead()));
    }

    /**
     * Rounds toward zero: -2.7 gives -2.0 and 2.7 gives 2.0.
     */
    public static double trunk(double value) {
        if (value < 0.0)
            return Math.ceil(value);
        else
            return Math.floor(value);
    }

    /**
     * Digit characters, indexed by digit value.
     */
    private static final char[] map = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    /**
     * First finds fact, the power of ten of the leading integer digit, by dividing by ten until
     * the truncated quotient is zero. It then writes the integer digits from fact down to 1. Next
     * come six fractional digits, each the truncated tenfold fractional part, with value shifted
     * one place left after each. Digits pass through Math.abs, so the minus sign is written only
     * once. Example: 0.25 gives fact 1, integer digit 0 and fractional digits 2, 5, 0, 0, 0, 0, so
     * the result is "0.250000".
     */
    public static String toString(double value) {
        if (Double.isNaN(value)) {
            return "NAN";
        }

        if (Double.isInfinite(value)) {
            return "INF";
        }

        StringBuilder sb = new StringBuilder();

        int precision = 6;

        int base = 10;

        double fact = 1.0;
        double hlpVal;

        hlpVal = PbDeprecatedDouble.trunk(value / base);
        // Truncated quotients are whole numbers, so this epsilon test amounts to a test for zero.
        while (!PbDoubles.epsilonEqual(hlpVal, 0)) {
            fact *= base;
            hlpVal = PbDeprecatedDouble.trunk(hlpVal / base);
        }

        if (value < 0) {
            sb.append('-');
        }

        hlpVal = value;
        while (fact >= 1.0) {
            sb.append(map[Math.abs((int) (hlpVal / fact))]);
            hlpVal -= PbDeprecatedDouble.trunk(hlpVal / fact) * fact;
            fact = PbDeprecatedDouble.trunk(fact / base);
        }

        if (precision != 0) {
            sb.append('.');
            fact = 1.0;
            for (int i = 0; i < precision; ++i) {
                hlpVal = value * base - PbDeprecatedDouble.trunk(value) * base;
                hlpVal /= base;
                sb.append(map[Math.abs((int) PbDeprecatedDouble.trunk(hlpVal * base))]);
                value *= base;
            }
        }

        return sb.toString();
    }

    /**
     * Pads to digitCount characters, counting the sign, and puts the padding after the minus sign.
     * Example: -5.0 with 6 and '0' gives "-005.0". Text already at least digitCount long is
     * returned unpadded.
     */
    public static String toString(double value, int digitCount, char leadingPadChar) {
        String valueStr = Double.toString(Math.abs(value));

        int valueDigitCount = (value < 0) ? valueStr.length() + 1 : valueStr.length();

        if (valueDigitCount < digitCount) {
            StringBuilder builder = new StringBuilder();

            if (value < 0) {
                builder.append('-');
            }

            for (int count = digitCount - valueDigitCount; count > 0; count--) {
                builder.append(leadingPadChar);
            }

            builder.append(valueStr);

            return builder.toString();
        } else {
            return (value < 0) ? "-" + valueStr : valueStr;
        }
    }

    /**
     * Default tolerance for the two-argument epsilonEqual and for the digit loop in toString.
     */
    public static final double DBL_EPSILON = 0.000000001;

    private PbDoubles() {
    }

}

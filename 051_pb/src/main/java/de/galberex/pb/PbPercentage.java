/*
 * Computes what percent value is of total, rounded to the nearest integer, with both inputs
 * required to be non-negative.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkGreaterOrEqual;

public final class PbPercentage {

    public static int getPercent(int value, int total) {
        checkGreaterOrEqual(value, "value", 0, "0");
        checkGreaterOrEqual(total, "total", 0, "0");
        double valueAsDouble = value;
        double totalAsDouble = total;
        // 2 of 3 gives 66.67, which rounds to 67. A total of 0 divides in double arithmetic: 0/0
        // is NaN, which rounds to 0, and a positive value gives infinity, which rounds to
        // Long.MAX_VALUE.
        long result = Math.round(valueAsDouble / totalAsDouble * 100D);
        if (!PbIntegers.isOk(result)) {
            throw new IllegalArgumentException(
                    "More than Integer.MAX_INT percent detected.");
        }
        return (int) result;
    }

    private PbPercentage() {
    }
}

/*
 * Converts value and total, both at least 0, into a rounded percent, e.g. getPercent(2, 3) gives
 * round(66.67) = 67, and throws IllegalArgumentException when PbIntegers.isOk refuses the long
 * result.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;

public final class Percentage {

	public static int getPercent(final int value, final int total) {
		PbArguments.checkGreaterOrEqual(value, "value", 0, "0");
		PbArguments.checkGreaterOrEqual(total, "total", 0, "0");
		final double valueAsDouble = value;
		final double totalAsDouble = total;
		final long result = Math.round(valueAsDouble / totalAsDouble * 100);
		if (!PbIntegers.isOk(result)) {
			throw new IllegalArgumentException("More than Integer.MAX_INT percent detected.");
		}
		return (int) result;
	}

	private Percentage() {
	}

}

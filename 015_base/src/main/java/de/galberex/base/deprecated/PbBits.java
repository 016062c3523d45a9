/*
 * Bit helpers on longs: bitSet ORs in one range-checked bit, and bitHighest probes bits 63 down to
 * 0 with it.
 */
package de.galberex.base.deprecated;

public class PbBits {

	
	
	public static long bitSet(long value, long bit) {
		if (!(0 <= bit && bit < Long.SIZE)) {
			throw new IndexOutOfBoundsException(BsExceptionStrings.indexOutOfBounds("bit", bit, "0", Integer.valueOf(0), "Long.SIZE", Integer.valueOf(Long.SIZE)));
		}
		
		return value | (1L << (int)bit);
	}
	
	
	
	public static int bitHighest(long value) {
		for (int i = Long.SIZE - 1; i >= 0; i--) {
			if ((bitSet(0, i) & value) != 0) {
				return i;
			}
		}
		// Reached only when value is zero, since no probe matched.
		return -1;
	}
	
	
	
}

package de.galberex.pb;

/**
 * Zahl aus einem Byte.
 */
public final class PbByteUnsigned implements Comparable<PbByteUnsigned> {

	/**
	 * Holds one instance for each value 0..255: 1 << 8 entries.
	 */
	private static final PbByteUnsigned[] CACHE =
			new PbByteUnsigned[1 << Byte.SIZE];

	static {
		for (int i = 0; i < CACHE.length; i++) {
			// Fills the cache before any use; valueOf relies on every slot being non-null.
			CACHE[i] = new PbByteUnsigned(i);
		}
	}

	/**
	 * Erzeugt einen Wert zu einem Ganzzahl-Wert.
	 * 
	 * @param count
	 *            Ganzzahl-Wert im Bereich 0 bis 255.
	 * @return positives Ganzzahl-Wert.
	 * @throws IllegalArgumentException
	 *             wenn {@code count} nicht im Bereich 0 bis 255 liegt.
	 */
	public static PbByteUnsigned valueOf(int count) {
		// Values in range always come from the cache, so equal values are the same object.
		if (0 <= count && count < CACHE.length) {
			return CACHE[count];
		}

		// Only values outside 0..255 get here, and the constructor rejects them; valueOf therefore
		// throws IllegalArgumentException for such values.
		return new PbByteUnsigned(count);
	}

	/**
	 * Erzeugt einen Wert zu einem Ganzzahl-Wert.
	 * 
	 * @param intValue
	 *            Ganzzahl-Wert.
	 * @return positives Ganzzahl-Wert im Bereich 0 bis 255, wenn vorhanden.
	 *         Ansonsten empty().
	 * @throws NullPointerException
	 *             wenn {@code intValue == null} zutrifft.
	 */
	public static PbOptional<PbByteUnsigned>
			fromInt(PbOptional<Integer> intValue) {
		PbArguments.checkNotNull(intValue, "intValue");
		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}

		return fromInt(intValue.get().intValue());
	}

	/**
	 * Erzeugt einen Wert zu einem Ganzzahl-Wert.
	 * 
	 * @param intValue
	 *            Ganzzahl-Wert.
	 * @return positives Ganzzahl-Wert im Bereich 0 bis 255, wenn vorhanden.
	 *         Ansonsten empty().
	 */
	public static PbOptional<PbByteUnsigned> fromInt(int intValue) {
		// Checking the range first avoids the exception valueOf would throw for values outside
		// 0..255.
		if (!isOk(intValue)) {
			return PbOptional.empty();
		}

		return PbOptional.of(valueOf(intValue));
	}

	/**
	 * Prüft, ob ein Wert im Bereich 0 bis 255 liegt.
	 * 
	 * @param count
	 *            Ganzzahl-Wert.
	 * @return {@code true}, wenn im Bereich 0 bis 255.
	 */
	public static boolean isOk(int count) {
		return 0 <= count && count <= 255;
	}

	/**
	 * Zahl.
	 */
	private final int value;

	private PbByteUnsigned(int count) {
		super();

		if (!isOk(count)) {
			throw new IllegalArgumentException("Invalid count: " + count);
		}

		this.value = count;
	}

	/**
	 * Prüft, ob die Ganzzahl 0 enthält.
	 * 
	 * @return {@code true}, wenn Ganzzahl 0 enthält.
	 */
	public boolean isZero() {
		return value == 0;
	}

	/**
	 * Liefert die Ganzzahl.
	 * 
	 * @return Ganzzahl.
	 */
	public int intValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// The value itself is the hash; distinct values in 0..255 never collide.
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbByteUnsigned)) {
			return false;
		}
		PbByteUnsigned other = (PbByteUnsigned) obj;
		if (value != other.value) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}

	@Override
	public int compareTo(PbByteUnsigned o) {
		// o must not be null; a null argument throws when o.value is read.
		return PbIntegers.compare(value, o.value);
	}

}

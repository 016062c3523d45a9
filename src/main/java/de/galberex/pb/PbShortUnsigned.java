package de.galberex.pb;

/**
 * Zahl aus zwei Bytes (0 bis 65535).
 */
public final class PbShortUnsigned implements Comparable<PbShortUnsigned> {

	/**
	 * Holds one instance for each value 0..255; larger values get a new instance.
	 */
	private static final PbShortUnsigned[] CACHE =
			new PbShortUnsigned[1 << Byte.SIZE];

	static {
		// 1 << Byte.SIZE is 256, so the cache holds 0 to 255 and valueOf allocates a new instance
		// from 256 up.
		for (int i = 0; i < CACHE.length; i++) {
			// Fills the cache before any use; valueOf relies on every slot being non-null.
			CACHE[i] = new PbShortUnsigned(i);
		}
	}

	/**
	 * Erzeugt einen Wert zu einem Ganzzahl-Wert.
	 * 
	 * @param count
	 *            Ganzzahl-Wert im Bereich 0 bis 65535.
	 * @return positives Ganzzahl-Wert.
	 * @throws IllegalArgumentException
	 *             wenn {@code count} nicht im Bereich 0 bis 65535 liegt.
	 */
	public static PbShortUnsigned valueOf(int count) {
		// Small values come from the cache; equal larger values need not be the same object.
		if (0 <= count && count < CACHE.length) {
			return CACHE[count];
		}

		// The constructor rejects values outside 0..65535, so valueOf throws
		// IllegalArgumentException for such values.
		return new PbShortUnsigned(count);
	}

	/**
	 * Erzeugt einen Wert zu einem Ganzzahl-Wert.
	 * 
	 * @param intValue
	 *            Ganzzahl-Wert.
	 * @return positives Ganzzahl-Wert im Bereich 0 bis 65535, wenn vorhanden.
	 *         Ansonsten empty().
	 * @throws NullPointerException
	 *             wenn {@code intValue == null} zutrifft.
	 */
	public static PbOptional<PbShortUnsigned>
			fromInt(PbOptional<Integer> intValue) {
		PbArguments.checkNotNull(intValue, "intValue");
		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}

		// An Integer outside 0 to 65535 also gives empty here, through the int overload.
		return fromInt(intValue.get().intValue());
	}

	/**
	 * Erzeugt einen Wert zu einem Ganzzahl-Wert.
	 * 
	 * @param intValue
	 *            Ganzzahl-Wert.
	 * @return positives Ganzzahl-Wert im Bereich 0 bis 65535, wenn vorhanden.
	 *         Ansonsten empty().
	 */
	public static PbOptional<PbShortUnsigned> fromInt(int intValue) {
		// Checking the range first avoids the exception valueOf would throw for values outside
		// 0..65535.
		if (!isOk(intValue)) {
			return PbOptional.empty();
		}

		return PbOptional.of(valueOf(intValue));
	}

	/**
	 * Prüft, ob ein Wert im Bereich 0 bis 65535 liegt.
	 * 
	 * @param count
	 *            Ganzzahl-Wert.
	 * @return {@code true}, wenn im Bereich 0 bis 65535.
	 */
	public static boolean isOk(int count) {
		return 0 <= count && count <= 65535;
	}

	/**
	 * Zahl.
	 */
	private final int value;

	private PbShortUnsigned(int count) {
		super();

		// Every instance, cached or not, passes this check. So value always lies in 0 to 65535,
		// and intValue never returns anything else.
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
		// The value itself is the hash; distinct values in 0..65535 never collide.
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbShortUnsigned)) {
			return false;
		}
		PbShortUnsigned other = (PbShortUnsigned) obj;
		// This compares values, so two instances above 255 holding the same number are equal
		// although they are separate objects.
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
	public int compareTo(PbShortUnsigned o) {
		// o must not be null; a null argument throws when o.value is read.
		return PbIntegers.compare(value, o.value);
	}

}

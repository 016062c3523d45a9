package de.galberex.pb;

/**
 * Booleans: Hilfsklasse.
 */
public final class PbBooleans {

	/**
	 * Liefert den Hashcode zu einem boolean.
	 * 
	 * @param value
	 *            Boolean.
	 * 
	 * @return Hashcode zu {@code value}.
	 */
	public static int hashCode(boolean value) {
		// ACHTUNG: Abwaertskompatibilitaet!
		// Die gleichen Werte liefert Boolean.hashCode(boolean).
		return value ? 1231 : 1237;
	}

	/**
	 * Vergleicht 2 boolean.
	 * 
	 * @param value1
	 *            Wert
	 * @param value2
	 *            Wert
	 * 
	 * @return ein negativ Wert, wenn {@code value1} kleiner als
	 *         {@code value2} ist.<br>
	 *         0, wenn {@code value1} gleich groß wie {@code value2} ist.<br>
	 *         ein Wert größer 0, wenn {@code value1} größer als
	 *         {@code value2} ist.
	 */
	public static int compare(boolean value1, boolean value2) {
		// ACHTUNG: Abwaertskompatibilitaet!
		// Es wird die gleiche Implementierung wie in
		// Boolean.compare(boolean, boolean) verwendet.
		return (value1 == value2) ? 0 : (value1 ? 1 : -1);
	}

	/**
	 * Both defaultables are shared instances, so defaultableOf never allocates and two calls with
	 * the same value return the identical object.
	 */
	private static final PbDefaultable<Boolean> DEFAULTABLE_OF_TRUE =
			PbDefaultable.of(Boolean.TRUE);
	private static final PbDefaultable<Boolean> DEFAULTABLE_OF_FALSE =
			PbDefaultable.of(Boolean.FALSE);

	/**
	 * Liefert einen {@link PbDefaultable} zu einem boolean Wert.
	 * 
	 * @param value
	 *            boolean Wert
	 * @return einen {@link PbDefaultable} mit {@code value}.
	 */
	public static PbDefaultable<Boolean> defaultableOf(boolean value) {
		// Only two results exist, so the boolean just selects the cached instance; PbDefaultable
		// must therefore not be mutable, or every caller would see a change.
		if (value) {
			return DEFAULTABLE_OF_TRUE;
		}
		else {
			return DEFAULTABLE_OF_FALSE;
		}
	}

	/**
	 * Liefert einen {@link PbDefaultable} zu einem {@link Boolean} .
	 * 
	 * @param value
	 *            darf nicht null sein.
	 * @return einen {@link PbDefaultable} mit {@code value}.
	 */
	public static PbDefaultable<Boolean> defaultableOf(Boolean value) {
		// Unboxing a null Boolean would throw anyway, but the explicit check names the argument in
		// the exception.
		PbArguments.checkNotNull(value, "value");
		return defaultableOf(value.booleanValue());
	}

	/**
	 * Same caching as for the defaultables: optionalOf(true) and optionalOf(false) each always
	 * return one shared PbOptional.
	 */
	private static final PbOptional<Boolean> OPTIONAL_OF_TRUE =
			PbOptional.of(Boolean.TRUE);
	private static final PbOptional<Boolean> OPTIONAL_OF_FALSE =
			PbOptional.of(Boolean.FALSE);

	/**
	 * Liefert ein {@link PbOptional} mit einem Wert.
	 * 
	 * @param value
	 *            Wert.
	 * @return ein {@link PbOptional} mit {@code value}.
	 */
	public static PbOptional<Boolean> optionalOf(boolean value) {
		if (value) {
			return OPTIONAL_OF_TRUE;
		}
		else {
			return OPTIONAL_OF_FALSE;
		}
	}

	/**
	 * Liefert ein {@link PbOptional} mit einem Wert.
	 * 
	 * @param value
	 *            Wert, darf nicht null sein.
	 * @return ein {@link PbOptional} mit {@code value}.
	 */
	public static PbOptional<Boolean> optionalOf(Boolean value) {
		// The null check runs before unboxing, so a null argument fails with the named argument
		// instead of a bare unboxing exception.
		PbArguments.checkNotNull(value, "value");
		return optionalOf(value.booleanValue());
	}

	/**
	 * Ergebnis eines Parse-Vorgangs eines boolean Wertes.
	 */
	public static final class ParseResult {

		/**
		 * Der geparste boolean Wert.
		 */
		private boolean value;

		/**
		 * Anzahl Chars, die aus {@code src} für das Parsen des Wertes
		 * benötigt wurden.
		 */
		private int charsRead = 0;

		/**
		 * Anzahl Codepoints, die aus {@code src} für das Parsen des Wertes
		 * benötigt wurden.
		 */
		private int codePointsRead = 0;

		/**
		 * Konstruktor.
		 * 
		 * @param value
		 *            geparster Wert.
		 * @param charsRead
		 *            Anzahl Chars, die aus {@code src} für das Parsen des
		 *            Wertes benötigt wurden.
		 * @param codePointsRead
		 *            Anzahl Codepoints, die aus {@code src} für das Parsen des
		 *            Wertes benötigt wurden.
		 */
		public ParseResult(boolean value, int charsRead, int codePointsRead) {
			super();
			this.value = value;
			this.charsRead = charsRead;
			this.codePointsRead = codePointsRead;
		}

		/**
		 * Liefert den geparsten boolean Wert.
		 * 
		 * @return geparster boolean Wert.
		 * 
		 * @see #value
		 */
		public boolean boolValue() {
			return value;
		}

		/**
		 * Liefert die Anzahl Chars, die aus {@code src} für das Parsen des
		 * Wertes benötigt wurden.
		 * 
		 * @return Anzahl Chars.
		 * 
		 * @see #charsRead
		 */
		public int getCharsRead() {
			return charsRead;
		}

		/**
		 * Liefert die Anzahl Codepoints, die aus {@code src} für das Parsen
		 * des Wertes benötigt wurden.
		 * 
		 * @return Anzahl Codepoints.
		 * 
		 * @see #codePointsRead
		 */
		public int getCodePointsRead() {
			return codePointsRead;
		}

		@Override
		public int hashCode() {
			// Field order in the hash matters only for the value, not for equality; keep it in
			// step with equals, which compares the same three fields. Example: charsRead 4,
			// codePointsRead 4, value true gives ((31+4)*31+4)*31+1231 = 35003.
			final int prime = 31;
			int result = 1;
			result = prime * result + charsRead;
			result = prime * result + codePointsRead;
			// Uses the local hashCode so the value part is 1231 or 1237, the same as
			// Boolean.hashCode.
			result = prime * result + PbBooleans.hashCode(value);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			// instanceof also rejects null, so no separate null check is needed; the class is
			// final, so symmetry with subclasses cannot break.
			if (!(obj instanceof ParseResult)) {
				return false;
			}
			ParseResult other = (ParseResult) obj;
			if (charsRead != other.charsRead) {
				return false;
			}
			if (codePointsRead != other.codePointsRead) {
				return false;
			}
			if (value != other.value) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
			storeBuilder.setValueBool("value", value);
			storeBuilder.setValueInt("charsRead", charsRead);
			storeBuilder.setValueInt("codePointsRead", codePointsRead);
			return storeBuilder.toString();
		}

	}

	/**
	 * Prüft, ob in einem String ein Boolean enthalten ist und liefert diesen
	 * falls vorhanden. Dabei werden Zahlen nicht akzeptiert.<br>
	 * Das Lesen eines boolean Werts beginnt immer mit den ersten Zeichen (eines
	 * Substrings von {@code src}). Wenn das erste Zeichen kein boolean Wert
	 * ist, liegt kein boolean Wert vor.
	 * 
	 * @param src
	 *            String. Darf nicht {@code null} sein.
	 * 
	 * @return {@link ParseResult} mit Daten des geparsten boolean Wertes, wenn
	 *         einer enthalten ist.<br>
	 *         {@link PbOptional#empty()}, wenn keiner enthalten ist, d.h. der
	 *         erste enthaltene Wert ist kein boolean Wert.
	 * @throws NullPointerException
	 *             wenn {@code src == null} zutrifft.
	 * 
	 */
	public static PbOptional<ParseResult> parse(CharSequence src) {
		return parse(src, false);
	}

	/**
	 * Prüft, ob in einem String ein Boolean enthalten ist und liefert diesen
	 * falls vorhanden. Dabei können Zahlen als Wahrheitswerte akzeptiert
	 * werden.<br>
	 * Das Lesen eines boolean Werts beginnt immer mit den ersten Zeichen (eines
	 * Substrings von {@code src}). Wenn das erste Zeichen kein boolean Wert
	 * ist, liegt kein boolean Wert vor.
	 * 
	 * @param src
	 *            String. Darf nicht {@code null} sein.
	 * @param acceptNumbers
	 *            {@code true}, wenn die Ziffer "0" als false und die Ziffer "1"
	 *            als true akzeptiert wird. Wenn {@code acceptNumbers} {@code
	 * false}, müssen Wahrheitswerte als Zeichenkette übergeben werden.
	 * @return {@link ParseResult} mit Daten des geparsten boolean Wertes, wenn
	 *         einer enthalten ist.<br>
	 *         {@link PbOptional#empty()}, wenn keiner enthalten ist, d.h. der
	 *         erste enthaltene Wert ist kein boolean Wert.
	 * @throws NullPointerException
	 *             wenn {@code src == null} zutrifft.
	 */
	public static PbOptional<ParseResult> parse(CharSequence src,
			boolean acceptNumbers) {

		// The text is turned into code points first, so the parse works on whole code points; for
		// input with surrogate pairs charsRead and codePointsRead in the result can differ.
		int codePoints[] = PbStrings.getCodePoints(src);
		// Scanning always starts at the first code point and may look at the whole input; an empty
		// input gives a zero length scan.
		return parse(codePoints, 0, codePoints.length, acceptNumbers);
	}

	/**
	 * Prüft, ob in einem String ein Boolean enthalten ist und liefert diesen
	 * falls vorhanden. Dabei können Zahlen als Wahrheitswerte akzeptiert
	 * werden.<br>
	 * Das Lesen eines boolean Werts beginnt immer mit den ersten Zeichen (eines
	 * Substrings von {@code src}). Wenn das erste Zeichen kein boolean Wert
	 * ist, liegt kein boolean Wert vor.
	 * 
	 * @param src
	 *            String. Darf nicht {@code null} sein.
	 * 
	 * @param offset
	 *            Position, an der die Scan-Aktion im übergebenen String
	 *            gestartet wird.
	 * 
	 * @param length
	 *            nach maximal {@code length} Codepoints wird die Suche abgebrochen.
	 * 
	 * @param acceptNumbers
	 *            {@code true}, wenn die Ziffer "0" als false und die Ziffer "1"
	 *            als true akzeptiert wird. Wenn {@code acceptNumbers} {@code
	 * false}, müssen boolean Werte als Zeichenkette übergeben werden.
	 * @return {@link ParseResult} mit Daten des geparsten boolean Wertes, wenn
	 *         einer enthalten ist.<br>
	 *         {@link PbOptional#empty()}, wenn keiner enthalten ist, d.h. der
	 *         erste enthaltene Wert ist kein boolean Wert.
	 * @throws NullPointerException
	 *             wenn {@code src == null} zutrifft.
	 * 
	 */
	public static PbOptional<ParseResult> parse(int[] src, int offset,
			int length, boolean acceptNumbers) {

		// scanBool signals "no boolean at the start" by returning null rather than an empty
		// result.
		PbStrings.ScanResult<Boolean> result = PbStrings.scanBool(src, offset,
				length, acceptNumbers);

		// A null scan result is mapped to an empty optional; any other result is assumed to carry
		// a non-null value, which is unboxed below.
		if (result == null) {
			return PbOptional.empty();
		}

		return PbOptional.of(new ParseResult(result.getValue().booleanValue(),
				result.getCharsRead(), result.getCodePointsRead()));
	}

	private PbBooleans() {
	}

}

package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Q value stored as an integer in thousandths, so 0.5 is held as 500. The valid range is 0..1000,
 * plus -1 as a marker for an "invalid" instance.
 */
public final class SipsnQvalue implements Comparable<SipsnQvalue> {
    private final static String INVALID_INSTANCE_STR = "-1";
    private final int qvalue;

    /**
     * Erzeugt eine neue Instanz entsprechend des spezifzierten Qvalue-Parameters.
     * 
     * @param qvalue
     *            Theoretisch Werte zwischen 0 (Zahl Null) und 1000, wobei -1 als Erzeugung einer invaliden Instanz
     *            interpretiert wird.
     * @return Erzeugte Instanz.
     */
    public static final SipsnQvalue newInstance(final int qvalue) {
        // The int -1 maps to the invalid instance. Any other value outside 0..1000 throws.
        if (qvalue == -1) {
            return newInvalidInstance();
        }
        return new SipsnQvalue(qvalue);
    }

    /**
     * Erzeugt eine <i>invalide</i> Instanz des Qvalues.
     * 
     * @return Erzeugte Instanz.
     */
    public static final SipsnQvalue newInvalidInstance() {
        return new SipsnQvalue();
    }

    /**
     * Verkapselte Variante.
     *
     * @see #fromString(String)
     */
    public static final PbOptional<SipsnQvalue> fromString(final PbOptional<String> qvalue) {
        // An empty optional stays empty. A present value is parsed leniently, and a parse failure
        // also yields empty.
        PbArguments.checkNotNull(qvalue, "qvalue");
        if (!qvalue.isPresent()) {
            return PbOptional.empty();
        }
        return fromString(qvalue.get());
    }

    /**
     * Erzeugt ein Q-Wert-Objekt aus dem übergebenen Parameter.
     * 
     * @param qvalue
     *            Quell-String
     * @return Optionaler Q-Wert.
     */
    public static final PbOptional<SipsnQvalue> fromString(final String qvalue) {
        PbArguments.checkNotNull(qvalue, "qvalue");
        try {
            return PbOptional.of(decode(qvalue));
        } catch (final IllegalArgumentException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Erzeugt eine neue Instanz aus dem spezifizierten Qvalue-String-Parameter, wobei bekanntermaßen nur eine Genauigkeit
     * von drei Nachkommastellen akzeptiert wird oder aber -1 als Erzeugung einer invaliden Instanz interpretiert wird.
     * 
     * @param qValueStr
     *            Quell-String.
     * @return Erzeugte Instanz.
     * @throws IllegalArgumentException
     *             Q werte zwischen 0 (Zahl Null) und 1000 sind erlaubt.
     */
    public static SipsnQvalue decode(final String qValueStr) {
        PbArguments.checkNotNull(qValueStr, "qValueStr");
        // The exact string "-1" is the encoded form of the invalid instance, matching what
        // encode() writes.
        if (qValueStr.equals(INVALID_INSTANCE_STR)) {
            return newInvalidInstance();
        }
        // At most five characters, which limits input to forms like "0.123" or "1.000". A sixth
        // character, for example "0.1234", is rejected before parsing.
        if (qValueStr.length() > 5) {
            throw new IllegalArgumentException("Invalid value for the \"q\" parameter: " + qValueStr);
        }
        final double value;
        try {
            value = Double.parseDouble(qValueStr);
        } catch (final NumberFormatException e) {
            throw new IllegalArgumentException("Invalid value for the \"q\" parameter: " + qValueStr);
        }
        // Runden statt Abschneiden, damit Gleitkommafehler (z.B. bei 0.57) keine Tausendstel verlieren
        final int intValue = (int) Math.rint(value * 1000);
        // A string such as "-0.001" rounds to -1 and so also ends up as the invalid instance.
        return newInstance(intValue);
    }

    /**
     * Überprüft den übergebenen Wert auf die Validität als Parameter für den Konstruktor.
     * 
     * @param qvalue
     *            Der Wert, der übergeben werden soll.
     * @return Liefert {@code true}, wenn der Wert valide ist, sonst {@code false}. (-1 = ungültig)
     */
    public static boolean isOk(final int qvalue) {
        return (qvalue >= 0 && qvalue <= 1000);
    }

    /**
     * Wird über den eigentlich nicht statthaften Wert -1 erreicht.
     */
    private SipsnQvalue() {
        // Only reachable through newInvalidInstance. It bypasses the range check on purpose so
        // that -1 can be stored.
        qvalue = -1;
    }

    /**
     * Erzeugt eine neue Instanz des Qvalues.
     *
     * @param qvalue
     *            Der Q-Wert muss zwischen 0 und 1000 liegen. Anderenfalls wird eine {@link IllegalArgumentException}
     *            geworfen.
     * @throws IllegalArgumentException
     *             Q werte zwischen 0 (Zahl Null) und 1000 sind erlaubt.
     */
    private SipsnQvalue(final int qvalue) {
        if (!isOk(qvalue)) {
            throw new IllegalArgumentException("Invalid value for the \"q\" parameter: " + qvalue);
        }
        this.qvalue = qvalue;
    }

    /**
     * Liefert den eigentlichen Wert des Qvalues, wobei dieser Wert mit 1000 multipliziert wurde, um bequemer mit ganzen
     * Zahlen herumhantieren zu können. Für <i>invalide</i> Instanzen wird -1 geliefert.
     * 
     * @return Wert des Q-Value-Parameters.
     */
    public int intValue() { return qvalue; }

    /**
     * Je nachdem um welches Qvalue es sich handelt, können dessen Wert spezifische Entscheidungen nach sich ziehen. Ein
     * invalider Wert bedeutet eine Abstraktion der Entität <i>Qvalue</i>, somit also ein betonendes <i>Nichtvorhandensein</i>
     * .
     * 
     * @return Liefert {@code true}, wenn diese Instanz die Abstraktion des Nichtvorhandenseins bedeutet, sonst
     *         {@code false}.
     */
    public boolean isInvalidInstance() {
        return qvalue == -1;
    }

    /**
     * Kodiert die aktuelle Instanz in ein String-Objekt.
     * 
     * @return Korrespndierender String.
     */
    public String encode() {
        // Must stay in step with the INVALID_INSTANCE_STR check in decode, so that the invalid
        // instance round-trips.
        if (isInvalidInstance()) {
            return INVALID_INSTANCE_STR;
        }
        final StringBuilder sb = new StringBuilder();
        int tempValue = qvalue;
        // Emits four digits, least significant first, with the point before the fourth. For
        // example, 500 gives "0.500", 7 gives "0.007" and 1000 gives "1.000".
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                sb.insert(0, ".");
            }
            sb.insert(0, tempValue % 10);
            tempValue /= 10;
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        return qvalue;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipsnQvalue)) {
            return false;
        }
        final SipsnQvalue other = (SipsnQvalue) obj;
        if (intValue() != other.intValue()) {
            return false;
        }
        return true;
    }

    /**
     * Liefert den ganzzahligen Wert des Qvalue als String.
     */
    @Override
    public String toString() {
        // Unlike encode(), this returns thousandths. For example, 0.5 is shown as "500".
        return Integer.toString(qvalue);
    }

    /**
     * Überprüft dieses Objekt auf seine Vor-, Zwischen- oder Nachfolge gegenüber einem anderen.
     * 
     * @param other
     *            Vergleichsobjekt.
     * @return {@code 0} wenn <code>this</code> mit <code>other</code> gleichzusetzen ist, {@code -1}, wenn
     *         <code>this</code> kleiner als <code>other</code> ist, sonst {@code 1}.
     */
    @Override
    public int compareTo(final SipsnQvalue other) {
        // The invalid instance (-1) sorts before every valid value.
        final int iA = this.intValue();
        final int iB = other.intValue();
        if (iA > iB) {
            return 1;
        }
        if (iA < iB) {
            return -1;
        }
        return 0;
    }
}

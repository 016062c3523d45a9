package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * SIP zeugt mit diesen Strings von den Gründen für Entscheidungen.
 * 
 * Formal handelt es sich um <i>quoted strings with folding</i>. Damit handelt es sich bei den Instanzen dieser Klasse um
 * <i>quoted strings without folding</i>.
 */
public final class SipsnReasonText implements Comparable<SipsnReasonText> {
    /**
     * Holds the reason text without quotes. It follows the same no-CR/LF rule as
     * SipsnQuotableString.
     */
    private final String text;

    /**
     * Erzeugt eine neue Instanz.
     * 
     * @param text
     *            Wert dieses Objekts.
     * @return Erzeugte Instanz.
     * @throws IllegalArgumentException
     *             Nicht erlaubter Wert.
     */
    public static SipsnReasonText newInstance(final String text) {
        return new SipsnReasonText(text);
    }

    /**
     * Erzeugt aus dem spezifizierten String eine Instanz.
     *
     * @param text
     *            Wert dieses Objekts.
     * @return Erzeugte, gekapselte Instanz, {@link PbOptional#empty()}, wenn der Wert nicht gültig ist.
     */
    public static PbOptional<SipsnReasonText> fromString(final String text) {
        PbArguments.checkNotNull(text, "text");
        // The value is checked first, so the constructor cannot throw here. Null still throws.
        return isOk(text) ? PbOptional.of(newInstance(text)) : PbOptional.empty();
    }

    /**
     * Erzeugt aus dem spezifizierten String eine Instanz.
     *
     * @param text
     *            Wert dieses Objekts.
     * @return Erzeugte, gekapselte Instanz, {@link PbOptional#empty()}, wenn {@code text} leer war bzw. der eigentliche
     *         Wert nicht gültig ist.
     */
    public static PbOptional<SipsnReasonText> fromString(final PbOptional<String> text) {
        PbArguments.checkNotNull(text, "text");
        if (text.isPresent()) {
            return fromString(text.get());
        }
        return PbOptional.empty();
    }

    public static boolean isOk(final String text) {
        // Delegates so that reason texts and quotable strings accept exactly the same characters.
        return SipsnQuotableString.isOk(text);
    }

    private SipsnReasonText(final String text) {
        if (!isOk(text)) {
            throw new IllegalArgumentException("Invalid text: " + text);
        }
        this.text = text;
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipsnReasonText)) {
            return false;
        }
        final SipsnReasonText other = (SipsnReasonText) obj;
        if (!text.equals(other.text)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public int compareTo(final SipsnReasonText other) {
        // Case-sensitive, consistent with equals.
        return text.compareTo(other.text);
    }
}

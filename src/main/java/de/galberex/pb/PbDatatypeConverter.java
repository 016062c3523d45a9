package de.galberex.pb;

/**
 * Lexical forms of XML schema data types, as javax.xml.bind.DatatypeConverter gives them (which
 * the Java runtime no longer ships).
 */
public final class PbDatatypeConverter {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Returns the xsd:hexBinary form of the bytes: two upper case hex digits per byte, for example
     * "0AFF" for {0x0a, 0xff}.
     */
    public static String printHexBinary(byte[] data) {
        PbArguments.checkNotNull(data, "data");
        final StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The shift sign-extends a negative byte, so the mask is needed: for 0xff, b >> 4 is
            // -1, and & 0xF makes it 15, giving 'F'.
            sb.append(HEX_DIGITS[(b >> 4) & 0xF]);
            sb.append(HEX_DIGITS[b & 0xF]);
        }
        return sb.toString();
    }

    private PbDatatypeConverter() {
    }
}

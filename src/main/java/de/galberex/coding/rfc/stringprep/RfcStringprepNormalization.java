package de.galberex.coding.rfc.stringprep;

import de.galberex.pb.PbStrings;

/**
 * This class contains implementations according the "Normalization" section
 * of RFCs specifying Stringprep profiles.
 */
public final class RfcStringprepNormalization {

    /**
     * Only a private constructor exists, so nfkc, being a static method, is called on the class
     * itself.
     */
    private RfcStringprepNormalization() {
    }

    /**
     * Applies Unicode normalization form KC to the given string.
     */
    public static String nfkc(String src) {
        // Delegates NFKC to Strings.normalizeNfkc.
        return PbStrings.normalizeNfkc(src);
    }

}

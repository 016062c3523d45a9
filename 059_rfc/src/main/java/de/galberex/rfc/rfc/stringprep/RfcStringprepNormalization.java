/*
 * Offers one static NFKC normalization step that passes its input to PbStrings.normalizeNfkc; the
 * private constructor blocks instantiation.
 */
package de.galberex.rfc.rfc.stringprep;

import de.galberex.pb.PbStrings;

public final class RfcStringprepNormalization {

  private RfcStringprepNormalization() {
  }

  public static String nfkc(final String source) {
    return PbStrings.normalizeNfkc(source);
  }
}

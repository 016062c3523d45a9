/*
 * Declares only a private constructor, so no code outside the class can create an instance.
 */
package de.galberex.rfc.rfc.stringprep;

public final class RfcStringprepProfileNameprep {

  private RfcStringprepProfileNameprep() {
  }
}

/*
 * Signals that a string could not be converted to a store address and keeps that string, which is
 * checked for null before the message is built.
 */
package de.galberex.pb;

public class PbInvalidStoreAddressException extends PbConversionException {

  private final String invalidAddress;

  public PbInvalidStoreAddressException(String invalidAddress) {
    super(PbStrings.format("Could not convert \"%s\" to store address.",
        PbArguments.checkNotNull(invalidAddress, "invalidAddress")));
    this.invalidAddress = invalidAddress;
  }

  public String getInvalidAddress() {
    return invalidAddress;
  }

}

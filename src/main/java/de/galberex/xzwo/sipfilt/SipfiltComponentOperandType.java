/*
 * Enumerates the kinds of filter component operand, each with a name string and a numeric id.
 * Stores hold the name string, and fromString turns it back into a constant with a
 * case-insensitive scan.
 */
package de.galberex.xzwo.sipfilt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;

public enum SipfiltComponentOperandType implements PbIdEnum {

  /**
   * SipfiltComponentOperand.Builder.restore rejects an operand whose stored type matches none of
   * these name strings, so existing data depends on them staying unchanged.
   */
  LITERAL_STRING("SIPFILT_COMPONENT_OPERAND_TYPE_LITERAL_STRING", 0x00000000L),
  NAMED_HEADER("SIPFILT_COMPONENT_OPERAND_TYPE_NAMED_HEADER", 0x00000001L);

  /* ******************************************************************************************
   * Construction
   * ********************************************************************************************/

  private SipfiltComponentOperandType(final String name, final long id) {
    this.name = name;
    this.id = id;
  }

  /* ********************************************************************************************
   * Property accessors
   * ********************************************************************************************/

  @Override
  public String toString() {
    return this.name;
  }

  public long id() {
    return this.id;
  }

  /* ********************************************************************************************
   * Fields
   * ********************************************************************************************/

  private final String name;
  private final long id;

  /* ********************************************************************************************
   * Public methods
   * ********************************************************************************************/

  public static PbOptional<SipfiltComponentOperandType> fromString(final String value) {
    // For example, "SIPFILT_COMPONENT_OPERAND_TYPE_NAMED_HEADER" in any letter case yields
    // NAMED_HEADER, while the bare constant name "NAMED_HEADER" yields empty.
    PbArguments.checkNotNull(value, "value");
    for (final SipfiltComponentOperandType enumValue : values()) {
      if (enumValue.toString().equalsIgnoreCase(value)) {
        return PbOptional.of(enumValue);
      }
    }
    return PbOptional.empty();
  }

  public static PbOptional<SipfiltComponentOperandType> fromString(final PbOptional<String> value) {
    // Absent input and an unmatched string both give an empty result, which callers such as
    // restore treat the same way.
    PbArguments.checkNotNull(value, "value");
    if (value.isPresent()) {
      return SipfiltComponentOperandType.fromString(value.get());
    } else {
      return PbOptional.empty();
    }
  }
}

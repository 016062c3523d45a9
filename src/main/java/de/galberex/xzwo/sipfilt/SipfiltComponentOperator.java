/*
 * Enumerates the operators a filter component can apply, each with a name string and a numeric id.
 * SipfiltComponent.store() writes the name string via toString, and
 * SipfiltComponent.Builder.restore maps it back through fromString with a case-insensitive scan.
 */
package de.galberex.xzwo.sipfilt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;

public enum SipfiltComponentOperator implements PbIdEnum {

  /**
   * A stored operator that matches none of these strings makes SipfiltComponent.Builder.restore
   * throw. The name strings do not always follow the constant names: NOT_BLANK is stored as
   * SIPFILT_COMPONENT_OPERATOR_STRING_NOT_BLANK.
   */
  NOP("SIPFILT_COMPONENT_OPERATOR_NOP", 0x00000000L),
  PRESENT("SIPFILT_COMPONENT_OPERATOR_PRESENT", 0x00000001L),
  NOT_BLANK("SIPFILT_COMPONENT_OPERATOR_STRING_NOT_BLANK", 0x00000002L),
  STRING_CONTAINS("SIPFILT_COMPONENT_OPERATOR_STRING_CONTAINS", 0x00000003L);

  /* ******************************************************************************************
   * Construction
   * ********************************************************************************************/

  private SipfiltComponentOperator(final String name, final long id) {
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

  public static PbOptional<SipfiltComponentOperator> fromString(final String value) {
    // For example, "sipfilt_component_operator_string_contains" yields STRING_CONTAINS, while
    // "SIPFILT_COMPONENT_OPERATOR_NOT_BLANK" yields empty because it lacks the STRING_ part.
    PbArguments.checkNotNull(value, "value");
    for (final SipfiltComponentOperator enumValue : values()) {
      if (enumValue.toString().equalsIgnoreCase(value)) {
        return PbOptional.of(enumValue);
      }
    }
    return PbOptional.empty();
  }

  public static PbOptional<SipfiltComponentOperator> fromString(final PbOptional<String> value) {
    // Absent input gives an empty result without scanning, the same as an unmatched string.
    PbArguments.checkNotNull(value, "value");
    if (value.isPresent()) {
      return SipfiltComponentOperator.fromString(value.get());
    } else {
      return PbOptional.empty();
    }
  }
}

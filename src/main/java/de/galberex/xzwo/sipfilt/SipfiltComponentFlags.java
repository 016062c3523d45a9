/*
 * Lists the flags a filter component can carry, each with a name string and a numeric id. toString
 * returns the name string, which is the form a flag set is written in when stored, and fromString
 * maps such a string back to its constant.
 */
package de.galberex.xzwo.sipfilt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;

public enum SipfiltComponentFlags implements PbIdEnum {

  /**
   * Stored components contain these name strings rather than the constant names, so changing one
   * stops data stored with the old string from matching.
   */
  NEGATE("SIPFILT_COMPONENT_FLAG_NEGATE", 0x00000000L),
  CASE_INSENSITIVE("SIPFILT_COMPONENT_FLAG_CASE_INSENSITIVE", 0x00000001L);

  /* ******************************************************************************************
   * Construction
   * ********************************************************************************************/

  private SipfiltComponentFlags(final String name, final long id) {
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

  public static PbOptional<SipfiltComponentFlags> fromString(final String value) {
    // Scans all constants and compares each name string ignoring case. For example,
    // "sipfilt_component_flag_negate" yields NEGATE, while the bare constant name "NEGATE" yields
    // empty.
    PbArguments.checkNotNull(value, "value");
    for (final SipfiltComponentFlags enumValue : values()) {
      if (enumValue.toString().equalsIgnoreCase(value)) {
        return PbOptional.of(enumValue);
      }
    }
    return PbOptional.empty();
  }

  /**
   * Absent input gives an empty result without scanning, the same as an unmatched string, so a
   * caller cannot tell the two cases apart.
   */
  public static PbOptional<SipfiltComponentFlags> fromString(final PbOptional<String> value) {
    PbArguments.checkNotNull(value, "value");
    if (value.isPresent()) {
      return SipfiltComponentFlags.fromString(value.get());
    } else {
      return PbOptional.empty();
    }
  }
}

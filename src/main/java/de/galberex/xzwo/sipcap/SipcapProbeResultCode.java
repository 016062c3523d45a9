package de.galberex.xzwo.sipcap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;

/**
 * Type of Sipcap probe result codes.
 */
public enum SipcapProbeResultCode implements PbIdEnum {
  /** Everything OK. */
  SUCCESS("SIPCAP_PROBE_RESULT_CODE_SUCCESS", 0),

  /** The local stack is not operable. */
  IN_STACK_DOWN("SIPCAP_PROBE_RESULT_CODE_IN_STACK_DOWN", 1),

  /** Error during transmission of probe packets. */
  CHANNEL_ERROR("SIPCAP_PROBE_RESULT_CODE_CHANNEL_ERROR", 2),

  /** Parameter error. */
  PARAMETER_ERROR("SIPCAP_PROBE_RESULT_CODE_PARAMETER_ERROR", 3),

  /** Timeout. */
  TIMEOUT("SIPCAP_PROBE_RESULT_CODE_TIMEOUT", 4);

  /** Name */
  private final String name;

  /** ID */
  private final long id;

  /**
   * Constructor.
   * @param name Name of the Sipcap probe result code.
   * @param id Id of the Sipcap probe result code.
   */
  private SipcapProbeResultCode(String name, long id) {
    this.name = name;
    this.id = id;
  }

  /**
   * @see de.galberex.pb.PbIdEnum#toString()
   */
  @Override
  public String toString() {
    // The long name, not the constant name, is the string form used for storage and for
    // fromString.
    return name;
  }

  /**
   * @see de.galberex.pb.PbIdEnum#id()
   */
  @Override
  public long id() {
    return id;
  }

  /**
   * @param value Given value.
   * @return The sipcap probe result code represented by the given value.
   */
  public static PbOptional<SipcapProbeResultCode> fromString(String value) {
    PbArguments.checkNotNull(value, "value");
    for (SipcapProbeResultCode enumValue : SipcapProbeResultCode.values()) {
      // Matching ignores case, so "sipcap_probe_result_code_success" maps to SUCCESS; the short
      // constant name "SUCCESS" alone does not match.
      if (enumValue.toString().equalsIgnoreCase(value)) {
        return PbOptional.of(enumValue);
      }
    }
    // Unknown text gives an empty optional rather than an exception; only a null string is
    // rejected.
    return PbOptional.empty();
  }

  /**
   * @param value Given optional value.
   * @return The sipcap probe result code represented by the given value.
   */
  public static PbOptional<SipcapProbeResultCode> fromString(PbOptional<String> value) {
    PbArguments.checkNotNull(value, "value");
    if (value.isPresent()) {
      return fromString(value.get());
    }
    return PbOptional.empty();
  }
}

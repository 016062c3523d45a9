package de.galberex.xzwo.sipcap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;

/**
 * Type of Sipcap Transport protocols.
 */
public enum SipcapTransportProtocol implements PbIdEnum {
  /** UDP */
  UDP("SIPCAP_TRANSPORT_PROTOCOL_UDP", 0),

  /** TCP */
  TCP("SIPCAP_TRANSPORT_PROTOCOL_TCP", 1),

  /** TLS */
  TLS("SIPCAP_TRANSPORT_PROTOCOL_TLS", 2);

  /** Name */
  private final String name;

  /** ID */
  private final long id;

  /**
   * Constructor.
   * @param name Name of the Sipcap Transport protocol.
   * @param id Id of the Sipcap Transport protocol.
   */
  private SipcapTransportProtocol(String name, long id) {
    this.name = name;
    this.id = id;
  }

  /**
   * @see de.galberex.pb.PbIdEnum#toString()
   */
  @Override
  public String toString() {
    // The prefixed name is the string form, so it is what fromString accepts, in any case.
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
   * @return The sipcap transport protocol represented by the given value.
   */
  public static PbOptional<SipcapTransportProtocol> fromString(String value) {
    PbArguments.checkNotNull(value, "value");
    for (SipcapTransportProtocol enumValue : SipcapTransportProtocol.values()) {
      // Comparison ignores case against the full name, so "sipcap_transport_protocol_tls" yields
      // TLS but "TLS" alone yields empty.
      if (enumValue.toString().equalsIgnoreCase(value)) {
        return PbOptional.of(enumValue);
      }
    }
    return PbOptional.empty();
  }

  /**
   * @param value Given optional value.
   * @return The sipcap transport protocol represented by the given value.
   */
  public static PbOptional<SipcapTransportProtocol> fromString(PbOptional<String> value) {
    PbArguments.checkNotNull(value, "value");
    if (value.isPresent()) {
      return fromString(value.get());
    }
    // An absent optional maps to an empty result instead of being treated as an error.
    return PbOptional.empty();
  }
}

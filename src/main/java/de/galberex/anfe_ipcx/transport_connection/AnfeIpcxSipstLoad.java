/*
 * Maps the load levels LOW, MEDIUM and HIGH to the numeric ids 0, 1 and 2, to their string names
 * and to matching SipstLoad constants. Lookup by name is delegated to PbIdEnums over values(), and
 * fromXzwoType searches the constants for a given SipstLoad.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.sipst.SipstLoad;

public enum AnfeIpcxSipstLoad implements PbIdEnum {

  LOW("LOW", 0L, SipstLoad.LOW),
  MEDIUM("MEDIUM", 1L, SipstLoad.MEDIUM),
  HIGH("HIGH", 2L, SipstLoad.HIGH)
  ;

  private final String name;
  private final long id;
  private final SipstLoad xzwoType;

  private AnfeIpcxSipstLoad(String name, long id, SipstLoad xzwoType) {
    this.name = name;
    this.id = id;
    this.xzwoType = xzwoType;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public long id() {
    return id;
  }

  public SipstLoad getXzwoType() {
    return xzwoType;
  }

  public static PbOptional<AnfeIpcxSipstLoad> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxSipstLoad> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Searches values() in order, comparing by identity, and returns the first constant that carries
   * the argument; if none carries it, it raises PbUnreachableCodeError.
   */
  public static AnfeIpcxSipstLoad fromXzwoType(SipstLoad xzwoType) {
    PbArguments.checkNotNull(xzwoType, "xzwoType");

    for (AnfeIpcxSipstLoad value : values()) {
      if (value.getXzwoType() == xzwoType) {

        return value;
      }
    }

    throw new PbUnreachableCodeError();
  }
}

/*
 * Enumeration of the four byte-order choices, each pairing the string that toString returns with a
 * numeric id required by PbIdEnum; both fromString overloads hand the input and every constant to
 * PbIdEnums.fromString and return its PbOptional.
 */
package de.galberex.xzwo.sndfile;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SndfileEndian implements PbIdEnum {
  FILE("SNDFILE_ENDIAN_FILE", 0),
  LITTLE("SNDFILE_ENDIAN_LITTLE", 1),
  BIG("SNDFILE_ENDIAN_BIG", 2),
  CPU("SNDFILE_ENDIAN_CPU", 3);

  private final String name;
  private final long id;

  private SndfileEndian(String name, long id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public long id() {
    return id;
  }

  public static PbOptional<SndfileEndian> fromString(String value)
  {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<SndfileEndian> fromString(PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, values());
  }

}

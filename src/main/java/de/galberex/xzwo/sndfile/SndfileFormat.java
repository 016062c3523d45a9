/*
 * Enumeration of twenty-five container formats, each pairing the string that toString returns with
 * a numeric id required by PbIdEnum. Both fromString overloads pass the input and the full
 * values() array to PbIdEnums.fromString and return its PbOptional.
 */
package de.galberex.xzwo.sndfile;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SndfileFormat implements PbIdEnum {
  /**
   * Ids run from 0 to 24 in declaration order with no gaps; a new constant needs its own unused id
   * and string.
   */
  WAV("SNDFILE_FORMAT_WAV", 0),
  AIFF("SNDFILE_FORMAT_AIFF", 1),
  AU("SNDFILE_FORMAT_AU", 2),
  RAW("SNDFILE_FORMAT_RAW", 3),
  PAF("SNDFILE_FORMAT_PAF", 4),
  SVX("SNDFILE_FORMAT_SVX", 5),
  NIST("SNDFILE_FORMAT_NIST", 6),
  VOC("SNDFILE_FORMAT_VOC", 7),
  IRCAM("SNDFILE_FORMAT_IRCAM", 8),
  W64("SNDFILE_FORMAT_W64", 9),
  MAT4("SNDFILE_FORMAT_MAT4", 10),
  MAT5("SNDFILE_FORMAT_MAT5", 11),
  PVF("SNDFILE_FORMAT_PVF", 12),
  XI("SNDFILE_FORMAT_XI", 13),
  HTK("SNDFILE_FORMAT_HTK", 14),
  SDS("SNDFILE_FORMAT_SDS", 15),
  AVR("SNDFILE_FORMAT_AVR", 16),
  WAVEX("SNDFILE_FORMAT_WAVEX", 17),
  SD2("SNDFILE_FORMAT_SD2", 18),
  FLAC("SNDFILE_FORMAT_FLAC", 19),
  CAF("SNDFILE_FORMAT_CAF", 20),
  WVE("SNDFILE_FORMAT_WVE", 21),
  OGG("SNDFILE_FORMAT_OGG", 22),
  MPC2K("SNDFILE_FORMAT_MPC2K", 23),
  RF64("SNDFILE_FORMAT_RF64", 24);

  private final String name;
  private final long id;

  private SndfileFormat(String name, long id) {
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

  public static PbOptional<SndfileFormat> fromString(String value)
  {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Overload for a value that may be absent, such as the one SndfileOptions.Builder.restore reads
   * from a PbStore under the format key.
   */
  public static PbOptional<SndfileFormat> fromString(PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, values());
  }

}

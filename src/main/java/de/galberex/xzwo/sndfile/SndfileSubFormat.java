/*
 * Enumeration of twenty-three sample encodings, each pairing the string that toString returns with
 * a numeric id required by PbIdEnum. Both fromString overloads pass the input and the full
 * values() array to PbIdEnums.fromString and return its PbOptional, so parsing and printing share
 * these same strings.
 */
package de.galberex.xzwo.sndfile;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SndfileSubFormat implements PbIdEnum {
  /**
   * Ids run from 0 to 22 in declaration order with no gaps; a new constant needs its own unused id
   * and string.
   */
  PCM_S8("SNDFILE_SUB_FORMAT_PCM_S8", 0),
  PCM_16("SNDFILE_SUB_FORMAT_PCM_16", 1),
  PCM_24("SNDFILE_SUB_FORMAT_PCM_24", 2),
  PCM_32("SNDFILE_SUB_FORMAT_PCM_32", 3),
  PCM_U8("SNDFILE_SUB_FORMAT_PCM_U8", 4),
  FLOAT("SNDFILE_SUB_FORMAT_FLOAT", 5),
  DOUBLE("SNDFILE_SUB_FORMAT_DOUBLE", 6),
  ULAW("SNDFILE_SUB_FORMAT_ULAW", 7),
  ALAW("SNDFILE_SUB_FORMAT_ALAW", 8),
  IMA_ADPCM("SNDFILE_SUB_FORMAT_IMA_ADPCM", 9),
  MS_ADPCM("SNDFILE_SUB_FORMAT_MS_ADPCM", 10),
  GSM610("SNDFILE_SUB_FORMAT_GSM610", 11),
  /**
   * The string here is not the constant name with the prefix added, so any code matching on
   * strings must use this string rather than the name.
   */
  ADPCM("SNDFILE_SUB_FORMAT_VOX_ADPCM", 12),
  G721_32("SNDFILE_SUB_FORMAT_G721_32", 13),
  G724_24("SNDFILE_SUB_FORMAT_G723_24", 14),
  G723_40("SNDFILE_SUB_FORMAT_G723_40", 15),
  DWVW_12("SNDFILE_SUB_FORMAT_DWVW_12", 16),
  DWVW_16("SNDFILE_SUB_FORMAT_DWVW_16", 17),
  DWVW_24("SNDFILE_SUB_FORMAT_DWVW_24", 18),
  DWVW_N("SNDFILE_SUB_FORMAT_DWVW_N", 19),
  DPCM_8("SNDFILE_SUB_FORMAT_DPCM_8", 20),
  DPCM_16("SNDFILE_SUB_FORMAT_DPCM_16", 21),
  VORBIS("SNDFILE_SUB_FORMAT_VORBIS", 22);

  private final String name;
  private final long id;

  private SndfileSubFormat(String name, long id) {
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

  public static PbOptional<SndfileSubFormat> fromString(String value)
  {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Overload for a value that may be absent, such as the one SndfileOptions.Builder.restore reads
   * from a PbStore under the subFormat key.
   */
  public static PbOptional<SndfileSubFormat> fromString(PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, values());
  }

}

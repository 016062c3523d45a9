/*
 * Lists the G.726 encodings, plain and AAL2, each with a display name returned by toString and a
 * numeric id from 0 to 7 reported through PbIdEnum. Both fromString overloads delegate to
 * PbIdEnums with the full values() array.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MediaAudioG726Encoding implements PbIdEnum {
  G726_40("MEDIA_AUDIO_G726_ENCODING_G726_40", 0),
  G726_32("MEDIA_AUDIO_G726_ENCODING_G726_32", 1),
  G726_24("MEDIA_AUDIO_G726_ENCODING_G726_24", 2),
  G726_16("MEDIA_AUDIO_G726_ENCODING_G726_16", 3),
  AAL2_G726_40("MEDIA_AUDIO_G726_ENCODING_AAL2_G726_40", 4),
  AAL2_G726_32("MEDIA_AUDIO_G726_ENCODING_AAL2_G726_32", 5),
  AAL2_G726_24("MEDIA_AUDIO_G726_ENCODING_AAL2_G726_24", 6),
  AAL2_G726_16("MEDIA_AUDIO_G726_ENCODING_AAL2_G726_16", 7),
  ;

  private final String name;
  /**
   * Ids run 0 to 7 in declaration order; changing one alters the id that constant reports.
   */
  private final long id;

  private MediaAudioG726Encoding(String name, long id) {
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

  public static PbOptional<MediaAudioG726Encoding> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<MediaAudioG726Encoding> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

}

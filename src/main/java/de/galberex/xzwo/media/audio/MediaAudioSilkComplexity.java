/*
 * Lists three complexity levels, each with a prefixed text name and a numeric id from 0 to 2, and
 * resolves constants from text through PbIdEnums.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MediaAudioSilkComplexity implements PbIdEnum
{
  LOW("MEDIA_AUDIO_SILK_COMPLEXITY_LOW", 0L),

  MEDIUM("MEDIA_AUDIO_SILK_COMPLEXITY_MEDIUM", 1L),

  HIGH("MEDIA_AUDIO_SILK_COMPLEXITY_HIGH", 2L);

  private final String name;
  private final long id;

  private MediaAudioSilkComplexity(String name, long id)
  {
    this.name = name;
    this.id = id;
  }

  /**
   * Returns the prefixed name such as MEDIA_AUDIO_SILK_COMPLEXITY_LOW, not the constant name LOW
   * that name() gives.
   */
  @Override
  public String toString()
  {
    return name;
  }

  public long id()
  {
    return id;
  }

  public static PbOptional<MediaAudioSilkComplexity> fromString(String value)
  {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<MediaAudioSilkComplexity> fromString(PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, values());
  }
}

package de.galberex.xzwo.mns.payload;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

/** A MNS payload flag ID.
 **/
public enum MnsPayloadFlag implements PbIdEnum {

  /** The media setup is overriding.
   **/
  MEDIA_SETUP_OVERRIDE("MNS_PAYLOAD_FLAG_MEDIA_SETUP_OVERRIDE", 0),
  
  /** The media setup is constrained.
   **/
  MEDIA_SETUP_CONSTRAIN("MNS_PAYLOAD_FLAG_MEDIA_SETUP_CONSTRAIN", 1),
  
  /** The RTP payload types are mirrored.
   **/
  RTP_MIRROR_PAYLOAD_TYPES("MNS_PAYLOAD_FLAG_RTP_MIRROR_PAYLOAD_TYPES", 2),
  
  /** The RTP telephone event is always included.
   **/
  RTP_ALWAYS_INCLUDE_TELEPHONE_EVENT("MNS_PAYLOAD_FLAG_RTP_ALWAYS_INCLUDE_TELEPHONE_EVENT", 3),
  
  /** The local and remote RTP mappings are flipped.
   **/
  RTP_FLIP_MAPS("MNS_PAYLOAD_FLAG_RTP_FLIP_MAPS", 4),
  
  /** Hold with receiving.
   **/
  HOLD_RECEIVE("MNS_PAYLOAD_FLAG_HOLD_RECEIVE", 5),
  
  /** Hold without sending.
   **/
  HOLD_NO_SEND("MNS_PAYLOAD_FLAG_HOLD_NO_SEND", 6),
  
  /** The audio setups should be checked.
   **/
  CHECK_AUDIO("MNS_PAYLOAD_FLAG_CHECK_AUDIO", 7),
  
  /** The comfort noise setups should be checked.
   **/
  CHECK_COMFORT_NOISE("MNS_PAYLOAD_FLAG_CHECK_COMFORT_NOISE", 8),
  
  /** The telephone event setups should be checked.
   **/
  CHECK_TELEPHONE_EVENT("MNS_PAYLOAD_FLAG_CHECK_TELEPHONE_EVENT", 9),
  
  /** The Opus channels should be omitted.
   **/
  TWEAK_OPUS_OMIT_CHANNELS("MNS_PAYLOAD_FLAG_TWEAK_OPUS_OMIT_CHANNELS", 10),
  /**
   * The terminating semicolon stands on its own line so constants can be appended or reordered
   * without touching it; bit positions must stay unique because each becomes one bit of the flag
   * ID.
   */
  ;
  
  /**
   * The MNS payload flag name.
   */
  private final String name;
  
  /**
   * The MNS payload flag ID.
   */
  private final long id;
  
  /** Create a new {@code MnsPayloadFlag}.
   * 
   * @param name the flag name, not {@code null}
   * @param bit the bit position
   **/
  private MnsPayloadFlag(String name, int bit) {
    this.name = name;
    
    // The ID is derived from the bit position, so it must stay stable once stored or exchanged;
    // renumbering a constant changes its ID.
    this.id = PbIdEnumSets.id(bit);
  }
  
  @Override
  public String toString() {
    // Returns the qualified constant name (for example "MNS_PAYLOAD_FLAG_HOLD_RECEIVE"), not the
    // enum constant name, so this text is what fromString expects back.
    return name;
  }

  public long id() {
    return id;
  }
  
  /** Returns an value away from its standardized representation.
   * 
   * @param value the string value
   * @return the value or an absent value
   **/
  public static PbOptional<MnsPayloadFlag> fromString(String value) {
    // Matching is done against the names returned by toString of all constants, so a bare constant
    // name such as "HOLD_RECEIVE" is not the form expected.
    return PbIdEnums.fromString(value, values());
  }
  
  /** Returns an value away from its standardized representation.
   * 
   * @param value the string value, not {@code null}
   * @return the value or an absent value, not {@code null}
   **/
  public static PbOptional<MnsPayloadFlag> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

  /** Normalizes a set of MNS payload flags.
   * 
   * If {@link #MEDIA_SETUP_OVERRIDE} is set, {@link #MEDIA_SETUP_CONSTRAIN}
   * is removed.
   * 
   * @param values the values to normalized, not {@code null}
   * @return the normalized flags, not {@code null} but unmodifiable
   **/
  public static ImmutableSet<MnsPayloadFlag> normalize(Iterable<MnsPayloadFlag> values) {
    PbArguments.checkNotNull(values, "values");

    // Works on a mutable enum copy so the caller's iterable is never altered; duplicates in the
    // input collapse here.
    final EnumSet<MnsPayloadFlag> newValues = PbEnumSets.copyOf(values, MnsPayloadFlag.class);

    // override - drops constrain
    //
    if (newValues.contains(MnsPayloadFlag.MEDIA_SETUP_OVERRIDE)) {
      // Override and constrain are treated as exclusive, with override winning; for example
      // {MEDIA_SETUP_OVERRIDE, MEDIA_SETUP_CONSTRAIN, HOLD_RECEIVE} becomes {MEDIA_SETUP_OVERRIDE,
      // HOLD_RECEIVE}.
      newValues.remove(MnsPayloadFlag.MEDIA_SETUP_CONSTRAIN);
    }

    // When nothing was removed the original iterable is passed on; either way the result is an
    // immutable enum set, and an empty input gives an empty set.
    return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
  }
}

package de.galberex.xzwo.media;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

/**
 * Definition of a MediaSetup flag bits.
 */
public enum MediaSetupFlag implements PbIdEnum {
  /**
   * A MediaSetup with this flag set will be handled by the unprocessed interface.
   * <p>
   * The {@link #UNPROCESSED_ONLY} flag requires this flag to be set.
   */
  UNPROCESSED("MEDIA_SETUP_FLAG_UNPROCESSED", 1),
  /**
   * A MediaSetup with this flag set will be handled by the unprocessed interface
   * only.
   * <p>
   * Only valid in combination with {@link #UNPROCESSED}, see
   * {@link #normalize(Iterable)}.
   */
  UNPROCESSED_ONLY("MEDIA_SETUP_FLAG_UNPROCESSED_ONLY", 2);
  
  /**
   * Protocol name returned by toString(), which is also the text that fromString() matches
   * against.
   */
  private final String name;
  /**
   * Numeric protocol id. UNPROCESSED is 1 and UNPROCESSED_ONLY is 2, which are distinct single
   * bits.
   */
  private final long id;
  
  /**
   * Constructor.
   * 
   * @param name the unique String representation
   * @param id the unique long id
   */
  private MediaSetupFlag(String name, long id) {
    this.name = name;
    this.id = id;
  }
  
  @Override
  public String toString() {
    return name;
  }

  public long id() {
    return id;
  }
  
  /**
   * Gets the enum constant with the specified protocol name.
   * 
   * @param value the String value to get enumeration constant from
   * 
   * @return optional containing enum constant with the specified protocol name
   * if available, otherwise an empty optional
   */
  public static PbOptional<MediaSetupFlag> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Gets the enum constant with the specified protocol name.
   * <p>
   * As convenience method for parsers this method returns an empty optional if
   * parameter is an empty optional.
   * 
   * @param value the optional String value to get enumeration constant from
   * 
   * @return optional containing enum constant with the specified protocol name
   * if available, otherwise an empty optional
   */
  public static PbOptional<MediaSetupFlag> fromString(
      PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Creates an immutable set with all given values normalized.
   * <p>
   * {@link #UNPROCESSED_ONLY} is dropped unless {@link #UNPROCESSED} is set too.
   * 
   * @param values the MediaSetup values to normalize
   * 
   * @return an immutable set with all normalized values
   */
  public static ImmutableSet<MediaSetupFlag> normalize(Iterable<MediaSetupFlag> values) {
    PbArguments.checkNotNull(values, "values");
    EnumSet<MediaSetupFlag> newValues = PbEnumSets.copyOf(values, MediaSetupFlag.class);
    // Example: {UNPROCESSED_ONLY} becomes the empty set, while {UNPROCESSED, UNPROCESSED_ONLY}
    // stays as it is.
    if (!newValues.contains(UNPROCESSED)) {
      newValues.remove(UNPROCESSED_ONLY);
    }
    // When nothing was dropped, the caller's values are passed through, and an input that is
    // already an immutable enum set can then be returned as it is. An empty input yields an empty
    // set.
    return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
  }
}

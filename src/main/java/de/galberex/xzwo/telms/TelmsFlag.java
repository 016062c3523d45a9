/*
 * Enumerates option flags, each carrying a text name and a numeric id, and hands text lookup to
 * the shared PbIdEnums helpers by passing all constants. The ids 1, 2, 4 and 8 are distinct powers
 * of two, so each flag occupies its own bit. normalize turns any iterable of flags into an
 * immutable enum set.
 */
package de.galberex.xzwo.telms;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelmsFlag implements PbIdEnum {

  START_BEFORE_PROCEED("TELMS_FLAG_START_BEFORE_PROCEED", 1L),
  START_BEFORE_RING("TELMS_FLAG_START_BEFORE_RING", 2L),
  START_BEFORE_DISCONNECT("TELMS_FLAG_START_BEFORE_DISCONNECT", 4L),
  EARLY_MEDIA("TELMS_FLAG_EARLY_MEDIA", 8L),;

  private final String name;
  private final long id;

  private TelmsFlag(final String name, final long id) {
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

  public static PbOptional<TelmsFlag> fromString(final String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<TelmsFlag> fromString(final PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Convenience method to transform an argument iterable into an immutable
   * set.
   *
   * @param values
   *          the argument.
   * @return the immutable set.
   */
  public static ImmutableSet<TelmsFlag> normalize(final Iterable<TelmsFlag> values) {
    PbArguments.checkNotNull(values, "values");
    // Guava's enum set drops duplicates and iterates in declaration order; a null element throws.
    return Sets.immutableEnumSet(values);
  }

}

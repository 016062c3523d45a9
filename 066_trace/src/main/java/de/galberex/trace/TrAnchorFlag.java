/*
 * Declares five anchor flags, each with a display name and an id derived from its bit position. It
 * also declares six preset pairs joining USE, MANAGE or WRAP with PARENT or CHILD, and holds each
 * pair as a PbFlagSet too.
 */
package de.galberex.trace;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TrAnchorFlag implements PbIdEnum {
  USE("TR_ANCHOR_FLAG_USE", 0),
  MANAGE("TR_ANCHOR_FLAG_MANAGE", 1),
  WRAP("TR_ANCHOR_FLAG_WRAP", 2),
  PARENT("TR_ANCHOR_FLAG_PARENT", 3),
  CHILD("TR_ANCHOR_FLAG_CHILD", 4);

  /**
   * The first three sets pair a relation kind with PARENT, and the next three pair the same kinds
   * with CHILD.
   */
  public static final ImmutableSet<TrAnchorFlag> USES = Sets.immutableEnumSet(USE, PARENT);
  public static final ImmutableSet<TrAnchorFlag> MANAGES = Sets.immutableEnumSet(MANAGE, PARENT);
  public static final ImmutableSet<TrAnchorFlag> WRAPS = Sets.immutableEnumSet(WRAP, PARENT);
  public static final ImmutableSet<TrAnchorFlag> USED = Sets.immutableEnumSet(USE, CHILD);
  public static final ImmutableSet<TrAnchorFlag> MANAGED = Sets.immutableEnumSet(MANAGE, CHILD);
  public static final ImmutableSet<TrAnchorFlag> WRAPPED = Sets.immutableEnumSet(WRAP, CHILD);

  /**
   * These must stay below the sets they wrap, because static fields initialize top to bottom and
   * moving them up would pass null.
   */
  public static final PbFlagSet<TrAnchorFlag> USES_FLAG_SET = PbFlagSet.of(USES);
  public static final PbFlagSet<TrAnchorFlag> MANAGES_FLAG_SET = PbFlagSet.of(MANAGES);
  public static final PbFlagSet<TrAnchorFlag> WRAPS_FLAG_SET = PbFlagSet.of(WRAPS);
  public static final PbFlagSet<TrAnchorFlag> USED_FLAG_SET = PbFlagSet.of(USED);
  public static final PbFlagSet<TrAnchorFlag> MANAGED_FLAG_SET = PbFlagSet.of(MANAGED);
  public static final PbFlagSet<TrAnchorFlag> WRAPPED_FLAG_SET = PbFlagSet.of(WRAPPED);

  private final String name;
  private final long id;

  TrAnchorFlag(String name, int bit) {
    this.name = name;
    // The bit position, from 0 for USE up to 4 for CHILD, is turned into the id by PbIdEnumSets
    // rather than stored directly.
    id = PbIdEnumSets.id(bit);
  }

  @Override
  public String toString() {
    return name;
  }

  public long id() {
    return id;
  }

  public static PbOptional<TrAnchorFlag> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<TrAnchorFlag> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Guava's immutableEnumSet drops duplicates and iterates in declaration order, so [CHILD, USE,
   * USE] becomes {USE, CHILD}, and empty input gives an empty set.
   */
  public static ImmutableSet<TrAnchorFlag> normalize(Iterable<TrAnchorFlag> values) {
    PbArguments.checkNotNull(values, "values");
    return Sets.immutableEnumSet(values);
  }
}

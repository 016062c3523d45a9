/*
 * Mirrors the two SiplbTargetIriFlag values as a PbIdEnum with fixed names and literal ids,
 * converts them to and from strings and the xzwo type, and normalizes flag collections. fromString
 * parses through PbIdEnums against values(), getXzwoType and fromXzwoType translate in both
 * directions, and normalize drops USER_PARAMETER whenever USER_INFO is absent.
 */
package de.galberex.anfe_ipcx.transport_connection;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.siplb.SiplbTargetIriFlag;

import java.util.EnumSet;

public enum AnfeIpcxSiplbTargetIriFlag implements PbIdEnum {
  USER_INFO("USER_INFO", 1L, SiplbTargetIriFlag.USER_INFO),
  USER_PARAMETER("USER_PARAMETER", 2L, SiplbTargetIriFlag.USER_PARAMETER);

  private final String name;
  private final long id;
  private final SiplbTargetIriFlag xzwoType;

  private AnfeIpcxSiplbTargetIriFlag(String name, long id, SiplbTargetIriFlag xzwoType) {
    this.name = name;
    this.id = id;
    this.xzwoType = xzwoType;
  }

  @Override
  public String toString() {
    return name;
  }

  public long id() {
    return id;
  }

  public SiplbTargetIriFlag getXzwoType() {
    return xzwoType;
  }

  public static PbOptional<AnfeIpcxSiplbTargetIriFlag> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxSiplbTargetIriFlag> fromString(
      PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Returns an immutable enum set of the input with duplicates collapsed; for example
   * [USER_PARAMETER] becomes empty, while [USER_INFO, USER_PARAMETER] is kept whole.
   */
  public static ImmutableSet<AnfeIpcxSiplbTargetIriFlag> normalize(Iterable<AnfeIpcxSiplbTargetIriFlag> values) {
    PbArguments.checkNotNull(values, "values");

    EnumSet<AnfeIpcxSiplbTargetIriFlag> newValues = PbEnumSets.copyOf(values, AnfeIpcxSiplbTargetIriFlag.class);

    // USER_PARAMETER is only meaningful together with USER_INFO
    if (!newValues.contains(AnfeIpcxSiplbTargetIriFlag.USER_INFO)) {
      newValues.remove(AnfeIpcxSiplbTargetIriFlag.USER_PARAMETER);
    }

    // The input is passed through only when it is a set equal to the copy; a List, or a set that
    // lost USER_PARAMETER, falls to newValues, so the contents match newValues either way.
    return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
  }

  /**
   * Linear search over values(); an xzwo flag with no matching constant ends in
   * PbUnreachableCodeError.
   */
  public static AnfeIpcxSiplbTargetIriFlag fromXzwoType(SiplbTargetIriFlag xzwoType) {
    PbArguments.checkNotNull(xzwoType, "xzwoType");

    for (final AnfeIpcxSiplbTargetIriFlag value : AnfeIpcxSiplbTargetIriFlag.values()) {
      if (value.getXzwoType() == xzwoType) {
        return value;
      }
    }
    throw new PbUnreachableCodeError();
  }
}

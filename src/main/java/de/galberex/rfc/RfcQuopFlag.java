/*
 * Defines the RFC_QUOP option flags, each with a prefixed text name and a long id given directly
 * as a distinct single bit. Callers look constants up by name with fromString and fold collections
 * into an ordered immutable set with normalize.
 */
package de.galberex.rfc;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RfcQuopFlag implements PbIdEnum {
  ENCODE_ENSURE_TRAILING_NLF("RFC_QUOP_FLAG_ENCODE_ENSURE_TRAILING_NLF", 1),

  DECODE_ACCEPT_SMALL_HEX_DIGITS("RFC_QUOP_FLAG_DECODE_ACCEPT_SMALL_HEX_DIGITS", 2),

  DECODE_ACCEPT_INVALID_ENCODING("RFC_QUOP_FLAG_DECODE_ACCEPT_INVALID_ENCODING", 4),

  DECODE_IGNORE_CONTROL("RFC_QUOP_FLAG_DECODE_IGNORE_CONTROL", 8),

  DECODE_IGNORE_NON_ASCII("RFC_QUOP_FLAG_DECODE_IGNORE_NON_ASCII", 16),

  DECODE_ENSURE_TRAILING_NLF("RFC_QUOP_FLAG_DECODE_ENSURE_TRAILING_NLF", 32);

  private final String name;

  private final long id;

  private RfcQuopFlag(final String name, final long id) {
    this.name = name;
    // Unlike RfcBaseFlag, the id is stored exactly as passed: 1, 2, 4, 8, 16 and 32, one bit each;
    // the next unused single bit is 64.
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

  public static PbOptional<RfcQuopFlag> fromString(final String value) {
    return PbIdEnums.fromString(value, RfcQuopFlag.values());
  }

  public static PbOptional<RfcQuopFlag> fromString(final PbOptional<String> value) {
    return PbIdEnums.fromString(value, RfcQuopFlag.values());
  }

  public static ImmutableSet<RfcQuopFlag> normalize(final Iterable<RfcQuopFlag> values) {
    PbArguments.checkNotNull(values, "values");
    // Duplicates collapse and iteration follows declaration order, whatever order the input had.
    return Sets.immutableEnumSet(values);
  }
}

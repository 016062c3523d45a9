/*
 * Defines the option flags for the base encoder and decoder. Each flag has a prefixed text name
 * and a long id. The id is derived from a bit position, so constants can be looked up by name or
 * id through the shared PbIdEnum helpers.
 */
package de.galberex.rfc;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RfcBaseFlag implements PbIdEnum {
  ENCODE_OMIT_PADDING("RFC_BASE_FLAG_ENCODE_OMIT_PADDING", 0),
  ENCODE_ENSURE_TRAILING_NLF("RFC_BASE_FLAG_ENCODE_ENSURE_TRAILING_NLF", 1),
  DECODE_IGNORE_NLF("RFC_BASE_FLAG_DECODE_IGNORE_NLF", 2),
  DECODE_IGNORE_WHITE_SPACE("RFC_BASE_FLAG_DECODE_IGNORE_WHITE_SPACE", 3),
  DECODE_IGNORE_NON_ALPHABET("RFC_BASE_FLAG_DECODE_IGNORE_NON_ALPHABET", 4),
  DECODE_IGNORE_PADDING("RFC_BASE_FLAG_DECODE_IGNORE_PADDING", 5),
  DECODE_ACCEPT_INVALID_PADDING("RFC_BASE_FLAG_DECODE_ACCEPT_INVALID_PADDING", 6),
  DECODE_ACCEPT_INVALID_LENGTH("RFC_BASE_FLAG_DECODE_ACCEPT_INVALID_LENGTH", 7),
  DECODE_ACCEPT_INVALID_PAD_BITS("RFC_BASE_FLAG_DECODE_ACCEPT_INVALID_PAD_BITS", 8);

  private final String name;

  private final long id;

  private RfcBaseFlag(final String name, final int bit) {
    this.name = name;
    // The constructor takes a bit position (0 through 8 here, a different one for each constant),
    // not an id; PbIdEnumSets.id turns it into the stored id.
    this.id = PbIdEnumSets.id(bit);
  }

  @Override
  public String toString() {
    // Returns the prefixed name, not the constant name, e.g. "RFC_BASE_FLAG_ENCODE_OMIT_PADDING"
    // rather than ENCODE_OMIT_PADDING.
    return name;
  }

  @Override
  public long id() {
    return id;
  }

  public static PbOptional<RfcBaseFlag> fromString(final String value) {
    return PbIdEnums.fromString(value, RfcBaseFlag.values());
  }

  public static PbOptional<RfcBaseFlag> fromString(final PbOptional<String> value) {
    return PbIdEnums.fromString(value, RfcBaseFlag.values());
  }

  public static ImmutableSet<RfcBaseFlag> normalize(final Iterable<RfcBaseFlag> values) {
    PbArguments.checkNotNull(values, "values");
    // Guava's enum set drops duplicates and iterates in declaration order, so
    // [DECODE_IGNORE_PADDING, ENCODE_OMIT_PADDING, DECODE_IGNORE_PADDING] becomes
    // [ENCODE_OMIT_PADDING, DECODE_IGNORE_PADDING].
    return Sets.immutableEnumSet(values);
  }
}

/*
 * Enumerates the rewrite operation types SET, DELETE and PASSTHROUGH, each with a long name and a
 * numeric id exposed through PbIdEnum. Parsing from text goes through PbIdEnums over all
 * constants.
 */
package de.galberex.pb.tag;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum PbTagRewriteOperationType implements PbIdEnum {
  SET("PB_TAG_REWRITE_OPERATION_TYPE_SET", 0L),
  DELETE("PB_TAG_REWRITE_OPERATION_TYPE_DELETE", 1L),
  PASSTHROUGH("PB_TAG_REWRITE_OPERATION_TYPE_PASSTHROUGH", 2L);

  private final String name;
  private final long id;

  private PbTagRewriteOperationType(final String name, final long id) {
    this.name = name;
    this.id = id;
  }

  /**
   * Returns the long name, which PbTagRewriteOperation.toJson writes as the type.
   */
  @Override
  public String toString() {
    return name;
  }

  @Override
  public long id() {
    return id;
  }

  public static PbOptional<PbTagRewriteOperationType> fromString(final String value) {
    return PbIdEnums.fromString(value, PbTagRewriteOperationType.values());
  }

  public static PbOptional<PbTagRewriteOperationType> fromString(
      final PbOptional<String> value) {
    return PbIdEnums.fromString(value, PbTagRewriteOperationType.values());
  }

  /**
   * Collapses duplicates into an immutable enum set, which Guava iterates in declaration order.
   * For example, DELETE, SET, DELETE gives SET, DELETE.
   */
  public static ImmutableSet<PbTagRewriteOperationType> normalize(
      final Iterable<PbTagRewriteOperationType> values) {
    checkNotNull(values, "values");
    return Sets.immutableEnumSet(values);
  }
}

/*
 * Mirrors five SiprtPlainErrorFlag values as a PbIdEnum whose ids are derived from bit positions,
 * and converts them to and from strings and the xzwo type. Lookups follow the same pattern as the
 * other flag enum, but normalize applies no rule between flags and an unmatched xzwo value raises
 * UnimplementedEnumError.
 */
package de.galberex.anfe_ipcx.transport_connection;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;

public enum AnfeIpcxSiprtPlainErrorFlag implements PbIdEnum {
  /**
   * The second argument is a bit position from 0 to 4, not the id itself; the constructor turns it
   * into the id.
   */
  DOWN("DOWN", 0, SiprtPlainErrorFlag.DOWN),
  DOWN_RETRY_AFTER("DOWN_RETRY_AFTER", 1,
      SiprtPlainErrorFlag.DOWN_RETRY_AFTER),
  FAILOVER("FAILOVER", 2, SiprtPlainErrorFlag.FAILOVER),
  TERMINATE_INCOMING("TERMINATE_INCOMING", 3,
      SiprtPlainErrorFlag.TERMINATE_INCOMING),
  TERMINATE_OUTGOING("TERMINATE_OUTGOING", 4,
      SiprtPlainErrorFlag.TERMINATE_OUTGOING);

  private final String name;
  private final long id;
  private final SiprtPlainErrorFlag xzwoType;

  /**
   * The id is computed once here through PbIdEnumSets.id, so id() only returns the stored value.
   */
  private AnfeIpcxSiprtPlainErrorFlag(String name, int bit, SiprtPlainErrorFlag xzwoType) {
    this.name = name;
    this.id = PbIdEnumSets.id(bit);
    this.xzwoType = xzwoType;
  }

  @Override
  public String toString() {
    return name;
  }

  public long id() {
    return id;
  }

  public SiprtPlainErrorFlag getXzwoType() {
    return xzwoType;
  }

  public static PbOptional<AnfeIpcxSiprtPlainErrorFlag> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxSiprtPlainErrorFlag> fromString(
      PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Only deduplicates into an immutable enum set; any combination of flags is kept.
   */
  public static ImmutableSet<AnfeIpcxSiprtPlainErrorFlag> normalize(Iterable<AnfeIpcxSiprtPlainErrorFlag> values) {
    PbArguments.checkNotNull(values, "values");
    return Sets.immutableEnumSet(values);
  }

  /**
   * Linear search over values(); the thrown error carries the unmatched argument.
   */
  public static AnfeIpcxSiprtPlainErrorFlag fromXzwoType(SiprtPlainErrorFlag xzwoType) {
    PbArguments.checkNotNull(xzwoType, "xzwoType");

    for (final AnfeIpcxSiprtPlainErrorFlag value : AnfeIpcxSiprtPlainErrorFlag
        .values()) {
      if (value.getXzwoType() == xzwoType) {
        return value;
      }
    }
    throw new UnimplementedEnumError(xzwoType);
  }
}

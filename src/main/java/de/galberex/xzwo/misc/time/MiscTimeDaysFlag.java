/*
 * Lists the seven weekdays plus a holiday flag. Each constant carries a text name, used by
 * toString and fromString, and a numeric id derived from its bit position through PbIdEnumSets.id.
 * Lookup by text is delegated to PbIdEnums, and normalize turns any iterable of flags into a Guava
 * immutable enum set.
 */
package de.galberex.xzwo.misc.time;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Holds a flag for a day of week (including holiday).
 */
public enum MiscTimeDaysFlag implements PbIdEnum {
  MONDAY("MISC_TIME_DAYS_FLAG_MONDAY", 0),
  TUESDAY("MISC_TIME_DAYS_FLAG_TUESDAY", 1),
  WEDNESDAY("MISC_TIME_DAYS_FLAG_WEDNESDAY", 2),
  THURSDAY("MISC_TIME_DAYS_FLAG_THURSDAY", 3),
  FRIDAY("MISC_TIME_DAYS_FLAG_FRIDAY", 4),
  SATURDAY("MISC_TIME_DAYS_FLAG_SATURDAY", 5),
  SUNDAY("MISC_TIME_DAYS_FLAG_SUNDAY", 6),
  HOLIDAY("MISC_TIME_DAYS_FLAG_HOLIDAY", 7);


  private final String name;
  private final long id;



  /**
   * The bit argument runs from 0 to 7, Monday first; the stored id is whatever PbIdEnumSets.id
   * returns for it, not the bit itself.
   */
  MiscTimeDaysFlag(final String name, final int bit) {
    this.name = name;
    this.id = PbIdEnumSets.id(bit);
  }



  @Override
  public String toString() {
    return this.name;
  }

  @Override
  public long id() {
    return this.id;
  }



  /**
   * @see PbIdEnums#fromString(String, PbIdEnum[])
   */
  public static PbOptional<MiscTimeDaysFlag> fromString(final String value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * @see PbIdEnums#fromString(PbOptional, PbIdEnum[])
   */
  public static PbOptional<MiscTimeDaysFlag> fromString(final PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Removes duplicates and iterates in declaration order, Monday through Holiday; for example,
   * [SUNDAY, MONDAY, SUNDAY] yields {MONDAY, SUNDAY}.
   */
  public static ImmutableSet<MiscTimeDaysFlag> normalize(final Iterable<MiscTimeDaysFlag> values) {
    PbArguments.checkNotNull(values, "values");
    return Sets.immutableEnumSet(values);
  }
}

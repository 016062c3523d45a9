/*
 * Lists the IRI flags a target can carry, each with a textual name returned by toString and a
 * numeric id. Parsing from text delegates to PbIdEnums. normalize returns an immutable set in
 * which USER_PARAMETER survives only when USER_INFO is also present.
 */
package de.galberex.xzwo.siplb;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum SiplbTargetIriFlag implements PbIdEnum {

   USER_INFO("SIPLB_TARGET_IRI_FLAG_USER_INFO", 1L),
   USER_PARAMETER("SIPLB_TARGET_IRI_FLAG_USER_PARAMETER", 2L)
   ;

   private final String name;
   private final long id;

   private SiplbTargetIriFlag(final String name, final long id) {

      this.name = name;
      this.id = id;
   }

   @Override
   public String toString() {

      return this.name;
   }

   @Override
   public long id() {

      return this.id;
   }

   public static PbOptional<SiplbTargetIriFlag> fromString(final String value) {

      return PbIdEnums.fromString(value, values());
   }

   public static PbOptional<SiplbTargetIriFlag> fromString(final PbOptional<String> value) {

      return PbIdEnums.fromString(value, values());
   }

   public static ImmutableSet<SiplbTargetIriFlag> normalize(final Iterable<SiplbTargetIriFlag> values) {

      PbArguments.checkNotNull(values, "values");

      EnumSet<SiplbTargetIriFlag> newValues = PbEnumSets.copyOf(values, SiplbTargetIriFlag.class);
      // the user parameter only makes sense together with the user info
      if (!newValues.contains(USER_INFO)) {
         newValues.remove(USER_PARAMETER);
      }

      // If nothing was removed the input is passed on, otherwise the trimmed copy; a List input
      // never equals the EnumSet, so the copy is used. Example: {USER_PARAMETER} becomes an empty
      // set, {USER_INFO, USER_PARAMETER} stays unchanged.
      return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
   }
}

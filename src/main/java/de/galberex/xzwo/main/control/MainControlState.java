/*
 * Defines write-control states whose ids are derived from a bit position; normalize reduces any
 * mix of them to a single main state, optionally with the one refinement that belongs to it.
 */
package de.galberex.xzwo.main.control;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum MainControlState implements PbIdEnum {

   WRITE_WAIT("MAIN_CONTROL_STATE_WRITE_WAIT", 0), WRITE_ACTIVE("MAIN_CONTROL_STATE_WRITE_ACTIVE",
         1), WRITE_ACTIVE_BUSY("MAIN_CONTROL_STATE_WRITE_ACTIVE_BUSY", 2), WRITE_OTHER(
         "MAIN_CONTROL_STATE_WRITE_OTHER", 3), WRITE_OTHER_PRIORITY(
         "MAIN_CONTROL_STATE_WRITE_OTHER_PRIORITY", 4);

   private final String name;
   private final long id;

   private MainControlState(String name, int bit) {
      this.name = name;
      this.id = PbIdEnumSets.id(bit);
   }

   @Override
   public String toString() {
      return name;
   }

   public long id() {
      return id;
   }

   public static PbOptional<MainControlState> fromString(String value) {
      return PbIdEnums.fromString(value, values());
   }

   public static PbOptional<MainControlState> fromString(PbOptional<String> value) {
      return PbIdEnums.fromString(value, values());
   }

   public static ImmutableSet<MainControlState> normalize(Iterable<MainControlState> values) {
      checkNotNull(values, "values");

      ImmutableSet<MainControlState> valuesSet = Sets.immutableEnumSet(values);
      EnumSet<MainControlState> normalizedValues = EnumSet.noneOf(MainControlState.class);

      // States are checked in the priority order WRITE_WAIT, WRITE_ACTIVE, WRITE_OTHER, and only
      // the first one present is kept; for example {WRITE_WAIT, WRITE_ACTIVE_BUSY} becomes
      // {WRITE_WAIT}.
      if (valuesSet.contains(WRITE_WAIT))
         normalizedValues.add(WRITE_WAIT);
      else if (valuesSet.contains(WRITE_ACTIVE)) {
         normalizedValues.add(WRITE_ACTIVE);
         // WRITE_ACTIVE_BUSY survives only beside WRITE_ACTIVE, so {WRITE_ACTIVE_BUSY} alone
         // normalizes to the empty set; WRITE_OTHER_PRIORITY likewise needs WRITE_OTHER.
         if (valuesSet.contains(WRITE_ACTIVE_BUSY))
            normalizedValues.add(WRITE_ACTIVE_BUSY);

      } else if (valuesSet.contains(WRITE_OTHER)) {
         normalizedValues.add(WRITE_OTHER);
         if (valuesSet.contains(WRITE_OTHER_PRIORITY))
            normalizedValues.add(WRITE_OTHER_PRIORITY);
      }

      // The input is reused only when it is a set equal to the normalized result, such as an
      // already normalized {WRITE_OTHER, WRITE_OTHER_PRIORITY}.
      return Sets.immutableEnumSet(normalizedValues.equals(values) ? values : normalizedValues);
   }
}

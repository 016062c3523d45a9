/*
 * Defines write-control flags whose ids are derived from a bit position, and reduces any
 * combination of them to a consistent set in normalize.
 */
package de.galberex.xzwo.main.control;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum MainControlFlag implements PbIdEnum {

   WRITE("MAIN_CONTROL_FLAG_WRITE", 0), PREFERRED("MAIN_CONTROL_FLAG_WRITE_PREFERRED", 1), OVERRIDE(
         "MAIN_CONTROL_FLAG_WRITE_OVERRIDE", 2), TAKE_CONTROL("MAIN_CONTROL_FLAG_WRITE_TAKE_CONTROL",
         3);

   private final String name;
   private final long id;

   private MainControlFlag(String name, int bit) {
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

   public static PbOptional<MainControlFlag> fromString(String value) {
      return PbIdEnums.fromString(value, values());
   }

   public static PbOptional<MainControlFlag> fromString(PbOptional<String> value) {
      return PbIdEnums.fromString(value, values());
   }

   public static ImmutableSet<MainControlFlag> normalize(Iterable<MainControlFlag> values) {
      checkNotNull(values, "values");

      EnumSet<MainControlFlag> newValues = PbEnumSets.copyOf(values, MainControlFlag.class);

      // Every flag depends on WRITE, so without it the result is empty, and OVERRIDE excludes
      // PREFERRED; for example {WRITE, PREFERRED, OVERRIDE} becomes {WRITE, OVERRIDE} and
      // {PREFERRED, OVERRIDE} becomes empty.
      if (!newValues.contains(WRITE))
         newValues.clear();
      else if (newValues.contains(OVERRIDE))
         newValues.remove(PREFERRED);

      // When nothing was removed and the input is a set with the same elements, the input itself
      // is passed to immutableEnumSet instead of the working copy.
      return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
   }
}

/*
 * Lists the media recorder's operation modes, each with a display string and an id computed from a
 * distinct bit index via PbIdEnumSets.id. Parsing from text delegates to PbIdEnums over all
 * values, and normalize collapses any iterable of modes into an ImmutableSet.
 */
package de.galberex.anfe.config.media_recorder;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MediaRecorderOperationMode
      implements PbIdEnum {

   FILE("FILE", 0),
   TELEPHONY("TELEPHONY", 1),
   SIPREC("SIPREC", 2),
   MULTIPLEXER("MULTIPLEXER", 3),
   ADVANCED("ADVANCED", 4);

   private final String name;
   private final long id;

   /**
    * The bit indexes run 0 to 4 without gaps, so each constant gets its own id.
    */
   private MediaRecorderOperationMode(final String name, final int bit) {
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

   /**
    * The result is optional, so text that matches no mode does not throw here.
    */
   public static PbOptional<MediaRecorderOperationMode> fromString(final String value) {
      return PbIdEnums.fromString(value, MediaRecorderOperationMode.values());
   }

   public static PbOptional<MediaRecorderOperationMode> fromString(final PbOptional<String> value) {
      return PbIdEnums.fromString(value, MediaRecorderOperationMode.values());
   }

   public static ImmutableSet<MediaRecorderOperationMode> normalize(final Iterable<MediaRecorderOperationMode> values) {
      PbArguments.checkNotNull(values, "values");

      // Guava's immutableEnumSet drops duplicates and iterates in declaration order, so [ADVANCED,
      // FILE, FILE] becomes {FILE, ADVANCED}. A null element throws NullPointerException.
      return Sets.immutableEnumSet(values);
   }
}

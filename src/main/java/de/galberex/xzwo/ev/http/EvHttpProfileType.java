/*
 * Three HTTP profile kinds, each tied to a fixed external string returned by toString and getName.
 * fromString looks a constant up through Enums.fromString and returns an optional.
 */
package de.galberex.xzwo.ev.http;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum EvHttpProfileType {
   BODY("EV_HTTP_PROFILE_BODY"),
   QUERY("EV_HTTP_PROFILE_QUERY"),
   /**
    * The external string here is "EV_HTTP_PROFILE_REST_STANDARD", not the prefix plus the constant
    * name as for the other two.
    */
   REST("EV_HTTP_PROFILE_REST_STANDARD");

   private final String name;

   private EvHttpProfileType(String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return this.name;
   }

   public String getName() {
      return this.name;
   }

   public static PbOptional<EvHttpProfileType> fromString(String name) {
      return Enums.fromString(name, values());
   }

   public static PbOptional<EvHttpProfileType> fromString(PbOptional<String> name) {
      return Enums.fromString(name, values());
   }
}

/*
 * Three ways of passing HTTP parameters (body, query and REST). Each has a fixed external string
 * that both toString and getName return, and fromString looks a constant up through
 * Enums.fromString over all values, returning an optional.
 */
package de.galberex.xzwo.ev.http;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum EvHttpParameterMode {
   BODY("EV_HTTP_PARAMETER_MODE_BODY"),
   QUERY("EV_HTTP_PARAMETER_MODE_QUERY"),
   REST("EV_HTTP_PARAMETER_MODE_REST");

   /**
    * External string, separate from the Java constant name.
    */
   private final String name;

   private EvHttpParameterMode(String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return this.name;
   }

   public String getName() {
      return this.name;
   }

   public static PbOptional<EvHttpParameterMode> fromString(String name) {
      return Enums.fromString(name, values());
   }

   public static PbOptional<EvHttpParameterMode> fromString(PbOptional<String> name) {
      return Enums.fromString(name, values());
   }
}

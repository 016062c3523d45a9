/*
 * Enumerates the twelve calendar months as PbIdEnum constants, each with a display name and a
 * numeric id running from 1 for January to 12 for December. Parsing from text is handed to
 * PbIdEnums together with the full set of values.
 */
package de.galberex.base;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum Month implements PbIdEnum
{
   // @formatter: off
   JANUARY     ("January"  , 1),
   FEBRUARY    ("February" , 2),
   MARCH       ("March"    , 3),
   APRIL       ("April"    , 4),
   MAY         ("May"      , 5),
   JUNE        ("June"     , 6),
   JULY        ("July"     , 7),
   AUGUST      ("August"   , 8),
   SEPTEMBER   ("September", 9),
   OCTOBER     ("October"  , 10),
   NOVEMBER    ("November" , 11),
   DECEMBER    ("December" , 12)
   ;
   //@formatter:on

   private final String name;
   private final long   id;

   private Month(String name, long id)
   {
      this.name = name;
      this.id   = id;
   }

   @Override
   public String toString()
   {
      // Returns the display name, so JANUARY prints as "January" rather than as the constant name.
      return this.name;
   }

   @Override
   public long id()
   {
      return this.id;
   }

   public static PbOptional<Month> fromString(String value)
   {
      return PbIdEnums.fromString(value, values());
   }

   public static PbOptional<Month> fromString(PbOptional<String> value)
   {
      return PbIdEnums.fromString(value, values());
   }
}

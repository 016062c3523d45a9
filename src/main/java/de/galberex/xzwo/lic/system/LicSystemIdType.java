/*
 * Enumerates the two kinds of lic system id, each pairing a constant string name, which toString
 * returns, with a numeric id (0 for OPAQUE and 1 for MAC_ADDRESS) that id() exposes for the
 * PbIdEnum contract.
 */
package de.galberex.xzwo.lic.system;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.lic.licence.LicLicenceStatus;

public enum LicSystemIdType implements PbIdEnum {

   OPAQUE("LIC_SYSTEM_ID_TYPE_OPAQUE", 0), MAC_ADDRESS("LIC_SYSTEM_ID_TYPE_MAC_ADDRESS",
         1);

   private final String name;
   private final long id;

   private LicSystemIdType(String name, long id) {
      this.name = name;
      this.id = id;
   }

   @Override
   public String toString() {
      return name;
   }

   public long id() {
      return id;
   }

   public static PbOptional<LicLicenceStatus> fromString(String value) {
      return PbIdEnums.fromString(value, LicLicenceStatus.values());
   }

   public static PbOptional<LicLicenceStatus> fromString(PbOptional<String> value) {
      return PbIdEnums.fromString(value, LicLicenceStatus.values());
   }
}

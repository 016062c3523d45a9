/*
 * Names two certificate store locations, each with a fixed numeric id (PERSONAL 0, TRUSTED 1) and
 * a prefixed name that toString returns in place of the constant name.
 */
package de.galberex.xzwo.ana_admin.misc;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnaAdminCertificateStoreLocation implements PbIdEnum {

  PERSONAL("ANA_ADMIN_CERTIFICATE_STORE_LOCATION_PERSONAL", 0),

  TRUSTED("ANA_ADMIN_CERTIFICATE_STORE_LOCATION_TRUSTED", 1);

  private final String name;

  private final long id;

  private AnaAdminCertificateStoreLocation(final String name, final long id) {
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

  /**
   * Delegates matching to PbIdEnums over all constants and returns a PbOptional, so callers must
   * handle the no-match case.
   */
  public static PbOptional<AnaAdminCertificateStoreLocation> fromString(final String value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Overload for an optional input, passed unchanged to PbIdEnums with the same constant set.
   */
  public static PbOptional<AnaAdminCertificateStoreLocation> fromString(final PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

}

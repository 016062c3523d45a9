package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * ACME order selection.
 */
public enum AcmeOrderSelection implements PbIdEnum {
  /**
   * Names are what the store holds, so they must stay stable; ids give a separate numeric identity
   * through IdEnum.
   */
  USE_EXISTING("USE_EXISTING", 0L),
  CREATE_NEW("CREATE_NEW", 1L);

  private final String name;
  private final long id;

  /**
   * Sets up a new instance.
   *
   * @param name The name.
   * @param id   The id.
   */
  AcmeOrderSelection (final String name, final long id) {
    this.name = name;
    this.id = id;
  }

  /**
   * Returns the name of this instance.
   *
   * @return The name of this instance.
   */
  @Override
  public String toString () {
    // Returns the stored name, which the enum's fromString methods match against.
    return this.name;
  }

  /**
   * Returns the id of this instance.
   *
   * @return The id of this instance.
   */
  public long id () {
    return this.id;
  }

  /**
   * Returns the ACME order selection matching a specified value.
   *
   * @param value The value to get the ACME order selection for.
   * @return The ACME order selection for the specified value.
   */
  public static PbOptional < AcmeOrderSelection > fromString (final String value) {
    // Searches values() through IdEnums; a value that matches no constant yields empty.
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Returns the ACME order selection matching a specified value.
   *
   * @param value The value to get the ACME order selection for.
   * @return The ACME order selection for the specified value.
   */
  public static PbOptional < AcmeOrderSelection > fromString (final PbOptional < String > value) {
    // Optional form used by restore, so a missing store key and an unknown name both end in empty.
    return PbIdEnums.fromString(value, values());
  }
}

package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.IdEnum;
import de.galberex.base.IdEnums;
import de.galberex.base.Optional;

/**
 * Ids 0 and 1; NONE takes 0 and is the default of the load balancing options.
 */
public enum SipLoadBalancingStackCreationVariant implements IdEnum {
  NONE("NONE", 0L),
  MICROSOFT_TEAMS_SPECIFIC("MICROSOFT_TEAMS_SPECIFIC", 1L);

  private final String name;
  private final long id;

  private SipLoadBalancingStackCreationVariant(String name, long id) {
    this.name = name;
    this.id = id;
  }

  /**
   * Returns the stored name, which restore parses back through fromString; changing it would stop
   * older stored values from matching.
   */
  @Override
  public String toString() {
    return name;
  }

  @Override
  public long id() {
    return id;
  }

  public static Optional<SipLoadBalancingStackCreationVariant> fromString(String value) {
    return IdEnums.fromString(value, values());
  }

  public static Optional<SipLoadBalancingStackCreationVariant> fromString(Optional<String> value) {
    return IdEnums.fromString(value, values());
  }
}

/*
 * Names the stack-creation variants a SIP load-balancing page can select, each with a name string
 * and numeric id for PbIdEnum; NONE is the Builder default of SipLoadBalancingPageOptions.
 * fromString resolves stored strings through PbIdEnums against values().
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipLoadBalancingStackCreationVariant implements PbIdEnum {
  NONE("NONE", 0L),
  MICROSOFT_TEAMS_SPECIFIC("MICROSOFT_TEAMS_SPECIFIC", 1L);

  private final String name;
  private final long id;

  private SipLoadBalancingStackCreationVariant(String name, long id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public long id() {
    return id;
  }

  public static PbOptional<SipLoadBalancingStackCreationVariant> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<SipLoadBalancingStackCreationVariant> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }
}

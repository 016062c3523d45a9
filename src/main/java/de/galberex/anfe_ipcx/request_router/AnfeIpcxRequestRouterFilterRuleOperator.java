/*
 * Lists the operators a single filter rule can apply to a request component. Each is spelled as
 * its constant name for toString and for lookup through Enums.fromString against values().
 * fromXzwo and toXzwo translate to and from SipfiltComponentOperator. The names match except that
 * CONTAINS pairs with STRING_CONTAINS, so the text "CONTAINS" is not a SipfiltComponentOperator
 * name.
 */
package de.galberex.anfe_ipcx.request_router;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.sipfilt.SipfiltComponentOperator;

public enum AnfeIpcxRequestRouterFilterRuleOperator
{
  NOP       ("NOP"),
  CONTAINS  ("CONTAINS"),
  PRESENT   ("PRESENT"),
  NOT_BLANK ("NOT_BLANK");

  // instance variables
  private final String name;

  // constructor
  private AnfeIpcxRequestRouterFilterRuleOperator(final String name) {
    this.name = name;
  }

  // properties
  @Override
  public String toString() {
    return name;
  }

  // object creation
  public static PbOptional<AnfeIpcxRequestRouterFilterRuleOperator> fromString(final String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxRequestRouterFilterRuleOperator> fromString(final PbOptional<String> value) {
    return Enums.fromString(value, values());
  }

  public static AnfeIpcxRequestRouterFilterRuleOperator fromXzwo(final SipfiltComponentOperator operator)
  {
    PbArguments.checkNotNull(operator, "operator");

    switch (operator) {
      case NOP:             return NOP;
      case NOT_BLANK:       return NOT_BLANK;
      case PRESENT:         return PRESENT;
      // This is the one pairing whose names differ. It must stay in step with the CONTAINS case in
      // toXzwo so that converting there and back returns the same constant.
      case STRING_CONTAINS: return CONTAINS;

      // Any SipfiltComponentOperator constant without a case above ends here and fails rather than
      // being mapped to a wrong operator.
      default: throw new UnimplementedEnumError(operator);
    }
  }

  // xzwo conversion
  public SipfiltComponentOperator toXzwo()
  {
    switch (this) {
      case NOP:       return SipfiltComponentOperator.NOP;
      case NOT_BLANK: return SipfiltComponentOperator.NOT_BLANK;
      case PRESENT:   return SipfiltComponentOperator.PRESENT;
      case CONTAINS:  return SipfiltComponentOperator.STRING_CONTAINS;

      default: throw new UnimplementedEnumError(this);
    }
  }


}

/*
 * Lists the logical operators a request-router filter can use to combine its results. Each
 * constant holds its own spelling, which toString returns. The fromString overloads look text up
 * among values() through Enums.fromString and return a PbOptional. fromXzwo and toXzwo translate
 * to and from the SipfiltFilterOperator constant of the same name, so adding a constant on either
 * side needs a case in both switches.
 */
package de.galberex.anfe_ipcx.request_router;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.sipfilt.SipfiltFilterOperator;

public enum AnfeIpcxRequestRouterFilterOperator
{
  AND  ("AND"),
  OR   ("OR"),
  XOR  ("XOR"),
  NAND ("NAND"),
  NOR  ("NOR");

  // instance variables
  private final String name;

  // constructor
  private AnfeIpcxRequestRouterFilterOperator(final String name) {
    this.name = name;
  }

  // properties
  @Override
  public String toString() {
    return name;
  }

  // object creation
  public static PbOptional<AnfeIpcxRequestRouterFilterOperator> fromString(final String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxRequestRouterFilterOperator> fromString(final PbOptional<String> value) {
    return Enums.fromString(value, values());
  }

  public static AnfeIpcxRequestRouterFilterOperator fromXzwo(final SipfiltFilterOperator operator)
  {
    // Checked before the switch, because switching on null would fail with a NullPointerException
    // instead of this argument error.
    PbArguments.checkNotNull(operator, "operator");

    switch (operator) {
      case AND: return AND;
      case NAND: return NAND;
      case NOR: return NOR;
      case OR: return OR;
      case XOR: return XOR;

      // Reached by any SipfiltFilterOperator constant without a case above, which then fails with
      // an error rather than mapping to a wrong operator.
      default: throw new UnimplementedEnumError(operator);
    }
  }

  // xzwo conversion
  public SipfiltFilterOperator toXzwo()
  {
    switch (this) {
      case AND: return SipfiltFilterOperator.AND;
      case NAND: return SipfiltFilterOperator.NAND;
      case NOR: return SipfiltFilterOperator.NOR;
      case OR: return SipfiltFilterOperator.OR;
      case XOR: return SipfiltFilterOperator.XOR;

      default: throw new UnimplementedEnumError(this);
    }
  }


}

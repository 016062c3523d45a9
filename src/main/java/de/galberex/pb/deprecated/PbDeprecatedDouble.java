/*
 * Formats a double as a decimal string with six fraction digits. trunk rounds toward zero and
 * drives every digit step, and isOk accepts only finite values.
 */
package de.galberex.pb.deprecated;

import de.galberex.pb.PbDoubles;

public final class PbDeprecatedDouble
{
  private static final char[] map = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

  public static double trunk(final double value)
  {
    if (value < 0)
    {
      return Math.ceil(value);
    }
    return Math.floor(value);
  }

  public static boolean isOk(final double value)
  {
    return !Double.isNaN(value) && !Double.isInfinite(value);
  }
  
  /**
   * @param value the value to format.
   * @return string representation from double/float.
   */
  public static String toString(double value)
  {
    if (Double.isNaN(value))
    {
      return "NAN";
    }
    if (Double.isInfinite(value))
    {
      return "INF";
    }
    final StringBuilder sb = new StringBuilder();
    final int precision = 6;
    final int base = 10;
    double hlpVal;

    // fact becomes the largest power of ten within the integer part, found by dividing until the
    // truncated quotient is epsilonEqual to zero. Example: 123 gives fact 100.
    double fact = 1;
    hlpVal = trunk(value / base);
    while (!PbDoubles.epsilonEqual(hlpVal, 0))
    {
      fact *= base;
      hlpVal = trunk(hlpVal / base);
    }
    if (value < 0)
    {
      sb.append('-');
    }
    hlpVal = value;
    while (fact >= 1)
    {
      sb.append(map[Math.abs((int) (hlpVal / fact))]);
      hlpVal -= trunk(hlpVal / fact) * fact;
      fact = trunk(fact / base);
    }
    if (precision != 0)
    {
      sb.append('.');
      fact = 1;
      for (int i = 0; i < precision; ++i)
      {
        // Each pass emits the first decimal of value's fraction, then shifts value one place left:
        // 3.25 yields "3.250000".
        hlpVal = (value * base - trunk(value) * base);
        hlpVal /= base;
        sb.append(map[Math.abs((int) trunk(hlpVal * base))]);
        value *= base;
      }
    }
    return sb.toString();
  }

  private PbDeprecatedDouble()
  {
    // non instantiable.
  }
}

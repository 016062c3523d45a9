/*
 * Wraps an int sequence number limited to 0..0xffff. Other values are rejected either by throwing
 * (constructor, valueOf) or by returning an empty result (fromInt). Small values come from a
 * shared cache, so repeated requests return the same instance. Equality, hashing and ordering all
 * go by the int value.
 */
package de.galberex.xzwo.t38.udptl;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class T38UdptlSequenceNumber
  implements Comparable<T38UdptlSequenceNumber> {

  /**
   * Filled once in the static block with one instance for each index from 0 up to CACHE.length -
   * 1.
   */
  private static final T38UdptlSequenceNumber[] CACHE =
      new T38UdptlSequenceNumber[0xff];

  static
  {
    for (int i = 0; i < T38UdptlSequenceNumber.CACHE.length; i++)
      {
        T38UdptlSequenceNumber.CACHE[i] = new T38UdptlSequenceNumber (i);
      }
  }

  public static T38UdptlSequenceNumber valueOf (int sequenceNumber)
  {
    // Values outside the cache get a new instance, and the constructor throws
    // IllegalArgumentException for anything outside 0..0xffff, e.g. valueOf(-1) or valueOf(65536).
    if (0 <= sequenceNumber
        && sequenceNumber < T38UdptlSequenceNumber.CACHE.length)
      {
        return T38UdptlSequenceNumber.CACHE[sequenceNumber];
      }
    else
      {
        return new T38UdptlSequenceNumber (sequenceNumber);
      }
  }

  public static PbOptional<T38UdptlSequenceNumber> fromInt (
      PbOptional<Integer> intValue)
  {
    PbArguments.checkNotNull (intValue, "intValue");

    if (!intValue.isPresent ())
      {
        return PbOptional.empty ();
      }

    return fromInt (intValue.get ().intValue ());
  }

  public static PbOptional<T38UdptlSequenceNumber> fromInt (int intValue)
  {
    // Checking first keeps valueOf, and so the constructor, from throwing on bad input.
    if (!isOk (intValue))
      {
        return PbOptional.empty ();
      }

    return PbOptional.of (valueOf (intValue));
  }

  public static boolean isOk (int sequenceNumber)
  {
    return 0 <= sequenceNumber && sequenceNumber <= 0xffff;
  }

  private final int value;

  private T38UdptlSequenceNumber (int sequenceNumber)
  {
    if (!isOk (sequenceNumber))
      {
        throw new IllegalArgumentException (
            "Invalid sequenceNumber: " + sequenceNumber);
      }

    value = sequenceNumber;
  }

  public boolean isZero ()
  {
    return value == 0;
  }

  public int intValue ()
  {
    return value;
  }

  @Override
  public int hashCode ()
  {
    // Equal values give equal hashes, since equals compares only value.
    return value;
  }

  @Override
  public boolean equals (Object obj)
  {
    if (this == obj)
      {
        return true;
      }
    if (!(obj instanceof T38UdptlSequenceNumber))
      {
        return false;
      }
    T38UdptlSequenceNumber other = (T38UdptlSequenceNumber) obj;
    if (value != other.value)
      {
        return false;
      }

    return true;
  }

  @Override
  public String toString ()
  {
    return Integer.toString (value);
  }

  @Override
  public int compareTo (T38UdptlSequenceNumber o)
  {
    return PbIntegers.compare (value, o.value);
  }

}

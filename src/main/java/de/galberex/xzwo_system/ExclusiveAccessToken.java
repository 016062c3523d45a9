/*
 * Identifies a holder of exclusive access by a string. Equality, hashing and ordering use that
 * string case-sensitively, and separate ignore-case variants exist. Random tokens join two
 * non-negative random longs written in base 36, and isOk defines the characters a parsed token may
 * contain.
 */
package de.galberex.xzwo_system;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;

import java.security.SecureRandom;

public final class ExclusiveAccessToken implements Comparable<ExclusiveAccessToken>
{
  /**
   * Accepts any non-null string without the isOk check; only fromString validates.
   */
  public static ExclusiveAccessToken newInstance(String tokenStr)
  {
    return new ExclusiveAccessToken(tokenStr);
  }

  /**
   * Empty when the input is absent or fails isOk; for example "" or "a b" give empty.
   */
  public static PbOptional<ExclusiveAccessToken> fromString(PbOptional<String> tokenStr)
  {
    PbArguments.checkNotNull(tokenStr, "tokenStr");

    if(tokenStr.isPresent() && isOk(tokenStr.get()))
      return PbOptional.of(newInstance(tokenStr.get()));

    return PbOptional.empty();
  }

  @GwtIncompatible
  public static ExclusiveAccessToken newRandomInstance()
  {
    // nextLong() on SecureRandom internally first generates 32 bit, then 32 bit and combines them
    // to 64 bit, so we can directly use it
    long firstPart;
    // Draws until a non-negative value comes out: a negative draw is negated when PbLongs.isMulOk
    // allows it, otherwise it stays negative and the loop draws again.
    do
    {
      firstPart = ExclusiveAccessToken.RANDOM.nextLong();

      // fix 'Math.abs(Long.MIN_VALUE) == Long.MIN_VALUE' hack
      if((firstPart < 0) && PbLongs.isMulOk(firstPart, -1))
        firstPart = -firstPart;
    }
    while(firstPart < 0);

    // paranoid
    if((firstPart % 100000L) == 1L)
      ExclusiveAccessToken.RANDOM.setSeed(ExclusiveAccessToken.RANDOM.generateSeed(8));

    long secondPart;
    do
    {
      secondPart = ExclusiveAccessToken.RANDOM.nextLong();
      if((secondPart < 0) && PbLongs.isMulOk(secondPart, -1))
        secondPart = -secondPart;
    }
    while(secondPart < 0);

    // No separator joins the parts, so the length varies; for example 35 and 36 give "z" + "10" =
    // "z10". Only digits and lowercase letters appear, and isOk accepts both.
    String tokenStr = Long.toString(firstPart, 36) + Long.toString(secondPart, 36);

    return ExclusiveAccessToken.newInstance(tokenStr);
  }

  /**
   * Requires at least one character, and each must be an ASCII letter, digit, underscore or
   * hyphen; the first other character returns false.
   */
  public static boolean isOk(String tokenStr)
  {
    PbArguments.checkNotNull(tokenStr, "tokenStr");

    if (tokenStr.length() < 1)
      return false;

    for (int i = 0, l = tokenStr.length(); i < l; ++i)
    {
      char c = tokenStr.charAt(i);

      if (((c >= '0') && (c <= '9'))
        || ((c >= 'A') && (c <= 'Z'))
        || ((c >= 'a') && (c <= 'z'))
        || (c == '_')
        || (c == '-'))
        continue;

      return false;
    }

    return true;
  }

  @GwtIncompatible
  private static final SecureRandom RANDOM = new SecureRandom();


  private final String tokenStr;


  private ExclusiveAccessToken(String tokenStr)
  {
    PbArguments.checkNotNull(tokenStr, "tokenStr");
    this.tokenStr = tokenStr;
  }


  @Override
  public int hashCode()
  {
    return tokenStr.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;

    if (!(obj instanceof ExclusiveAccessToken))
      return false;

    final ExclusiveAccessToken other = (ExclusiveAccessToken)obj;

    if (!tokenStr.equals(other.tokenStr))
      return false;

    return true;
  }

  /**
   * Ignores case only here; equals and hashCode stay case-sensitive, so tokens equal by this
   * method can still be different map keys.
   */
  public boolean equalsIgnoreCase(ExclusiveAccessToken tokenStr)
  {
    PbArguments.checkNotNull(tokenStr, "tokenStr");
    return this.tokenStr.equalsIgnoreCase(tokenStr.tokenStr);
  }

  @Override
  public String toString()
  {
    return tokenStr;
  }

  /**
   * Orders by the string, consistent with equals.
   */
  @Override
  public int compareTo(ExclusiveAccessToken other)
  {
    return tokenStr.compareTo(other.tokenStr);
  }

  public int compareToIgnoreCase(ExclusiveAccessToken other)
  {
    return tokenStr.compareToIgnoreCase(other.tokenStr);
  }
}

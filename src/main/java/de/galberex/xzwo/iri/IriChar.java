/*
 * Classifies single Unicode code points into the character classes of the IRI grammar. It compares
 * plain ints, so code points above 65535 are handled like ASCII ones. The digit tests go through
 * getDigit and getHexdig, which return the digit's value or -1, so one call can both test and
 * convert. The larger classes are built from the smaller ones, and the IRI form of unreserved adds
 * ucschar to the ASCII set.
 */
package de.galberex.xzwo.iri;

public class IriChar {

  public static boolean isAlpha(int codePoint) {

    // ASCII letters only: 65–90 is A–Z and 97–122 is a–z; letters outside ASCII fall under
    // isUcschar instead.
    return (codePoint >= 65 && codePoint <= 90) || (codePoint >= 97 && codePoint <= 122);
  }

  public static boolean isCr(int codePoint) {

    return codePoint == 13;
  }

  public static boolean isDigit(int codePoint) {

    return getDigit(codePoint) != -1;
  }

  /**
   * Returns 0–9 for an ASCII digit, or -1 as the marker that isDigit and getHexdig test for; e.g.
   * '7' (55) gives 55 - 48 = 7.
   */
  public static int getDigit(int codePoint) {

    if (codePoint >= 48 && codePoint <= 57)
    {
      return codePoint - 48;
    }
    return -1;
  }

  public static boolean isDquote(int codePoint) {

    return codePoint == 34;
  }

  public static boolean isGenDelims(int codePoint) {

    switch (codePoint) {
      case 35: // '#'
      case 47: // '/'
      case 58: // ':'
      case 63: // '?'
      case 64: // '@'
      case 91: // '['
      case 93: // ']'
        return true;
      default:
        return false;
    }

  }

  public static int getHexdig(int codePoint) {

    final int digit = getDigit(codePoint);
    if (digit != -1)
    {
      return digit;
    }
    // Upper-case A–F map to 10–15, e.g. 'C' (67) gives 67 - 65 + 10 = 12; lower case is handled
    // the same way below, and anything else yields -1.
    if ((codePoint >= 65 && codePoint <= 70))
    {
      return codePoint - 65 + 10;
    }
    if ((codePoint >= 97 && codePoint <= 102))
    {
      return codePoint - 97 + 10;
    }
    return -1;
  }

  public static boolean isHexdig(int codePoint) {

    return getHexdig(codePoint) != -1;
  }

  public static boolean isIprivate(int codePoint) {

    // The two upper ranges stop two code points short of their plane's end, e.g. 1048573 rather
    // than 1048575.
    return (codePoint >= 57344 && codePoint <= 63743) || (codePoint >= 983040 && codePoint <= 1048573) || (codePoint >= 1048576 && codePoint <= 1114109);
  }

  public static boolean isIunreserved(int codePoint) {

    // The ASCII unreserved set plus isUcschar, so a non-ASCII letter such as 233 is unreserved
    // here but not in isUnreserved.
    return isAlpha(codePoint) || isDigit(codePoint) || codePoint == 45 || codePoint == 46 || codePoint == 95 || codePoint == 126 || isUcschar(codePoint);
  }

  public static boolean isLf(int codePoint) {

    return codePoint == 10;
  }

  public static boolean isReserved(int codePoint) {

    return isGenDelims(codePoint) || isSubDelims(codePoint);
  }

  public static boolean isSp(int codePoint) {

    return codePoint == 32;
  }

  public static boolean isSubDelims(int codePoint) {

    switch (codePoint) {
      case 33: // '!'
      case 36: // '$'
      case 38: // '&'
      case 39: // '\''
      case 40: // '('
      case 41: // ')'
      case 42: // '*'
      case 43: // '+'
      case 44: // ','
      case 59: // ';'
      case 61: // '='
        return true;
      default:
        return false;
    }

  }

  public static boolean isUcschar(int codePoint) {

    // Starts at 160 and leaves out the surrogate block 55296–57343 and the private-use block from
    // 57344; each range above 65535 stops two below its plane's end, e.g. 131069 rather than
    // 131071.
    return (codePoint >= 160 && codePoint <= 55295) ||
      (codePoint >= 63744 && codePoint <= 64975) ||
      (codePoint >= 65008 && codePoint <= 65519) ||
      (codePoint >= 65536 && codePoint <= 131069) ||
      (codePoint >= 131072 && codePoint <= 196605) ||
      (codePoint >= 196608 && codePoint <= 262141) ||
      (codePoint >= 262144 && codePoint <= 327677) ||
      (codePoint >= 327680 && codePoint <= 393213) ||
      (codePoint >= 393216 && codePoint <= 458749) ||
      (codePoint >= 458752 && codePoint <= 524285) ||
      (codePoint >= 524288 && codePoint <= 589821) ||
      (codePoint >= 589824 && codePoint <= 655357) ||
      (codePoint >= 655360 && codePoint <= 720893) ||
      (codePoint >= 720896 && codePoint <= 786429) ||
      (codePoint >= 786432 && codePoint <= 851965) ||
      (codePoint >= 851968 && codePoint <= 917501) ||
      (codePoint >= 921600 && codePoint <= 983037);
  }

  public static boolean isUnreserved(int codePoint) {

    // ASCII letters, digits and the marks '-', '.', '_' and '~' (45, 46, 95, 126).
    return isAlpha(codePoint) || isDigit(codePoint) || codePoint == 45 || codePoint == 46 || codePoint == 95 || codePoint == 126;
  }

}

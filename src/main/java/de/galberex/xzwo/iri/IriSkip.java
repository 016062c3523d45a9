package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.unicode.PbUnicode;

/**
 * Helper class for skipping over Iris.
 */
public class IriSkip {
  /**
   * Returns the position of the first char after the {@code Iri} (as defined in RFC 3987) with the provided
   * {@code src}.
   *
   * @param src the {@code src} containing the {@code Iri}.
   * @param pos start position of the search for the {@code -iri}.
   * @return the last position of the {@code -iri} (which maybe the same as {@code pos} if {@code src} doesn't contain
   * a {@code -iri} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIri(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    // Every skip method returns its start position when nothing matches, so "no progress" is
    // always detected by comparing with the input position.
    int retPos = pos;

    // The scheme is only consumed when at least one char matched and a ':' follows; otherwise
    // retPos stays at pos and the text is parsed as a hierarchical part, so "abc/def" is read as a
    // rootless path, not a scheme.
    int subPos = skipScheme(src, retPos);
    if ((subPos != retPos) && ((subPos < src.length) && (src[subPos] == ':'))) {
      retPos = subPos + 1;
    }

    // An empty ihier is accepted, so "x:" ends right after the colon and an empty src returns pos.
    retPos = skipIhier(src, retPos);

    // ["?" iquery]
    if ((retPos < src.length) && (src[retPos] == '?')) {
      retPos += 1;
      retPos = skipIquery(src, retPos);
    }

    // ["#" ifragment]
    if ((retPos < src.length) && (src[retPos] == '#')) {
      retPos += 1;
      retPos = skipIfragment(src, retPos);
    }

    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code Ihier} (as defined in RFC 3987) with the provided
   * {@code src}.
   *
   * @param src the {@code src} containing the {@code Ihier}.
   * @param pos start position of the search for the {@code Ihier}.
   * @return the last position of the {@code Ihier} (which maybe the same as {@code pos} if {@code src} doesn't contain
   * a {@code Ihier} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIhier(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    // the alternatives are tried in this order; the first one that matches wins,
    // if none matches the original position is returned.
    // No longest-match search is done.

    int length = src.length - pos;

    // "//" iauthority ipath-abempty
    if ((length >= 2) && (src[pos] == '/') && (src[pos + 1] == '/')) {
      // Once "//" is seen this branch always returns, even if authority and path are empty, so
      // "//" alone yields pos + 2.
      int retPos = pos + 2;
      retPos = skipIauthority(src, retPos);
      retPos = skipIpathAbEmpty(src, retPos);
      return retPos;
    }

    // ipath-absolute
    int subPos = skipIpathAbsolute(src, pos);
    if (subPos != pos) {
      return subPos;
    }

    // ipath-rootless
    subPos = skipIpathRootless(src, pos);
    if (subPos != pos) {
      return subPos;
    }

    // The ipath-empty alternative is represented by returning pos unchanged.
    return pos;
  }

  /**
   * Returns the position of the first char after the {@code scheme} with the provided {@code src}.
   *
   * @param src the {@code src} containing the {@code scheme}.
   * @param pos start position of the search for the {@code scheme}.
   * @return the last position of the {@code scheme} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code scheme} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipScheme(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    // Guards src[pos] below; an empty remainder is a zero-length match.
    if (pos == src.length) {
      return pos;
    }

    // A scheme must start with a letter, so "1abc" yields pos.
    if (!IriChar.isAlpha(src[pos])) {
      return pos;
    }

    int retPos = pos + 1;
    while (retPos < src.length) {
      if (IriChar.isAlpha(src[retPos]) ||
          IriChar.isDigit(src[retPos]) ||
          (src[retPos] == '+') ||
          (src[retPos] == '-') ||
          (src[retPos] == '.')) {
        retPos += 1;
      } else {
        return retPos;
      }
    }
    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code iauthority} with the provided {@code src}.
   *
   * @param src the {@code src} containing the {@code iauthority}.
   * @param pos start position of the search for the {@code iauthority}.
   * @return the last position of the {@code iauthority} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code iauthority} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIauthority(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int retPos = pos;

    // Userinfo and host share many chars, so userinfo is only kept when an '@' directly follows
    // it; for "host:80" the scan stops before nothing is committed and the host is parsed from pos
    // again.
    int subPos = skipIuserInfo(src, retPos);
    if ((subPos != retPos) && ((subPos < src.length) && (src[subPos] == '@'))) {
      retPos = subPos + 1;
    }

    // ihost may match zero chars, so an empty authority such as in "///path" is accepted.
    retPos = skipIhost(src, retPos);

    // port
    if ((retPos < src.length) && (src[retPos] == ':')) {
      // The ':' is consumed even when no digits follow, because port allows zero digits; "host:"
      // ends after the colon.
      retPos += 1;
      retPos = skipPort(src, retPos);
    }

    return retPos;
  }


  /**
   * Returns the position of the first char after the {@code iuser-info} with the provided {@code src}.
   *
   * @param src the {@code src} containing the {@code iuser-info}.
   * @param pos start position of the search for the {@code iuser-info}.
   * @return the last position of the {@code iuser-info} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code iuser-info} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIuserInfo(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int retPos = pos;
    while (retPos < src.length) {
      if (IriChar.isIunreserved(src[retPos]) ||
          IriChar.isSubDelims(src[retPos]) ||
          (src[retPos] == ':')) {
        retPos += 1;
      } else {
        // Anything not a direct userinfo char must be a complete %XX triplet; a lone '%' ends the
        // scan there.
        int subPos = skipPctEncoded(src, retPos);
        if (subPos == retPos) {
          return retPos;
        }
        retPos = subPos;
      }
    }
    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code ihost} with the provided {@code src}.
   *
   * @param src the {@code src} containing the {@code ihost}.
   * @param pos start position of the search for the {@code ihost}.
   * @return the last position of the {@code ihost} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code ihost} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIhost(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    // The bracketed literal is tried first; if it fails the whole match falls back to ireg-name
    // from the same pos, which stops at '[' so an unclosed literal yields an empty host.
    int subPos = skipIpLiteral(src, pos);
    if (subPos != pos) {
      return subPos;
    }

    return skipIregName(src, pos);
  }

  /**
   * Returns the position of the first char after the {@code port} with the provided {@code src}.
   *
   * @param src the {@code src} containing the {@code port}.
   * @param pos start position of the search for the {@code port}.
   * @return the last position of the {@code port} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code port} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipPort(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int retPos = pos;
    while (retPos < src.length) {
      if (IriChar.isDigit(src[retPos])) {
        retPos += 1;
      } else {
        return retPos;
      }
    }
    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code ip-literal} with the provided {@code src}.
   *
   * @param src the {@code src} containing the {@code ip-literal}.
   * @param pos start position of the search for the {@code ip-literal}.
   * @return the last position of the {@code ip-literal} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code ip-literal} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIpLiteral(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int length = src.length - pos;
    // The shortest possible literal is two chars, so shorter remainders cannot match.
    if (length < 2) {
      return pos;
    }

    int retPos = pos;
    if (src[retPos] != '[') {
      return pos;
    }

    retPos += 1;

    // IPv6 is tried before IPvFuture; an IPvFuture starts with 'v', which is not a hex digit, so
    // both cannot match the same text.
    int subPos = skipIpV6Address(src, retPos);
    if (subPos == retPos) {
      subPos = skipIpVFuture(src, retPos);
      if (subPos == retPos) {
        return pos;
      }
    }
    retPos = subPos;

    // "]"
    if ((retPos == src.length) || (src[retPos] != ']')) {
      return pos;
    }

    retPos += 1;
    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code IPvFuture} with the provided {@code src}.
   *
   * @param src the {@code src} containing the {@code IPvFuture}.
   * @param pos start position of the search for the {@code IPvFuture}.
   * @return the last position of the {@code IPvFuture} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code IPvFuture} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIpVFuture(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int retPos = pos;
    int subPos;

    // "v"
    if ((retPos == src.length) || (src[retPos] != 'v')) {
      return pos;
    }
    retPos += 1;

    // 1*HEXDIG
    for (subPos = retPos; (subPos < src.length) && IriChar.isHexdig(src[subPos]); subPos += 1) {
    }
    if (subPos == retPos) {
      return pos;
    }
    retPos = subPos;

    // "."
    if ((retPos == src.length) || (src[retPos] != '.')) {
      return pos;
    }
    retPos += 1;

    // 1*(unreserved / sub-delims / ":")
    for (subPos = retPos; ((subPos < src.length) &&
        (IriChar.isUnreserved(src[subPos]) || IriChar.isSubDelims(src[subPos]) || src[subPos] == ':'));
         ++subPos) {
    }
    if (subPos == retPos) {
      return pos;
    }
    retPos = subPos;

    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code IPv6address} with the provided {@code src}.
   *
   * @param src the {@code src} containing the {@code IPv6address}.
   * @param pos start position of the search for the {@code IPv6address}.
   * @return the last position of the {@code IPv6address} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code IPv6address} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIpV6Address(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    /*
     6( h16 colon-not-colon ) ls32 /
     colon-colon 5( h16 colon-not-colon ) ls32 /
     [ h16 ] colon-colon 4( h16 colon-not-colon ) ls32 /
     [ *1( h16 colon-not-colon ) h16 ] colon-colon 3( h16 colon-not-colon ) ls32 /
     [ *2( h16 colon-not-colon ) h16 ] colon-colon 2( h16 colon-not-colon ) ls32 /
     [ *3( h16 colon-not-colon ) h16 ] colon-colon h16 colon-not-colon ls32 /
     [ *4( h16 colon-not-colon ) h16 ] colon-colon ls32 /
     [ *5( h16 colon-not-colon ) h16 ] colon-colon h16 /
     [ *6( h16 colon-not-colon ) h16 ] colon-colon
     */

    // 6( h16 colon-not-colon ) ls32
    int subPos1 = skipH16ColonNotColon(src, pos, 6, 6);
    if (subPos1 != pos) {
      int subPos2 = skipLs32(src, subPos1);
      if (subPos2 != subPos1) {
        return subPos2;
      }
    }

    // colon-colon 5( h16 colon-not-colon ) ls32
    subPos1 = skipColonColon(src, pos);
    if (subPos1 != pos) {
      int subPos2 = skipH16ColonNotColon(src, subPos1, 5, 5);
      if (subPos2 != subPos1) {
        int subPos3 = skipLs32(src, subPos2);
        if (subPos3 != subPos2) {
          return subPos3;
        }
      }
    }

    // [ h16 ] colon-colon 4(h16 colon-not-colon) ls32
    subPos1 = skipH16(src, pos);
    int subPos2 = skipColonColon(src, subPos1);
    if (subPos2 != subPos1) {
      int subPos3 = skipH16ColonNotColon(src, subPos2, 4, 4);
      if (subPos3 != subPos2) {
        int subPos4 = skipLs32(src, subPos3);
        if (subPos4 != subPos3) {
          return subPos4;
        }
      }
    }

    // [ *1( h16 colon-not-colon ) h16 ] colon-colon 3( h16 colon-not-colon ) ls32
    subPos1 = skipH16ColonNotColon(src, pos, 0, 1);
    subPos2 = skipH16(src, subPos1);
    // Having consumed one or more "h16:" groups but no closing h16 leaves a dangling ':' that no
    // later alternative can use either, so the whole address is rejected here instead of trying
    // the rest.
    if ((subPos1 != pos) && (subPos2 == subPos1)) {
      return pos;
    }

    int subPos3 = skipColonColon(src, subPos2);
    if (subPos3 != subPos2) {
      int subPos4 = skipH16ColonNotColon(src, subPos3, 3, 3);
      if (subPos4 != subPos3) {
        int subPos5 = skipLs32(src, subPos4);
        if (subPos5 != subPos4) {
          return subPos5;
        }
      }
    }

    // [ *2( h16 colon-not-colon ) h16 ] colon-colon 2( h16 colon-not-colon ) ls32
    subPos1 = skipH16ColonNotColon(src, pos, 0, 2);
    subPos2 = skipH16(src, subPos1);
    if ((subPos1 != pos) && (subPos2 == subPos1)) {
      return pos;
    }

    subPos3 = skipColonColon(src, subPos2);
    if (subPos3 != subPos2) {
      int subPos4 = skipH16ColonNotColon(src, subPos3, 2, 2);
      if (subPos4 != subPos3) {
        int subPos5 = skipLs32(src, subPos4);
        if (subPos5 != subPos4) {
          return subPos5;
        }
      }
    }

    // [ *3( h16 colon-not-colon ) h16 ] colon-colon h16 colon-not-colon ls32
    subPos1 = skipH16ColonNotColon(src, pos, 0, 3);
    subPos2 = skipH16(src, subPos1);
    if ((subPos1 != pos) && (subPos2 == subPos1)) {
      return pos;
    }

    subPos3 = skipColonColon(src, subPos2);
    if (subPos3 != subPos2) {
      int subPos4 = skipH16ColonNotColon(src, subPos3, 1, 1);
      if (subPos4 != subPos3) {
        int subPos5 = skipLs32(src, subPos4);
        if (subPos5 != subPos4) {
          return subPos5;
        }
      }
    }

    // [ *4( h16 colon-not-colon ) h16 ] colon-colon ls32
    subPos1 = skipH16ColonNotColon(src, pos, 0, 4);
    subPos2 = skipH16(src, subPos1);
    if ((subPos1 != pos) && (subPos2 == subPos1)) {
      return pos;
    }

    subPos3 = skipColonColon(src, subPos2);
    if (subPos3 != subPos2) {
      int subPos4 = skipLs32(src, subPos3);
      if (subPos4 != subPos3) {
        return subPos4;
      }
    }

    // [ *5( h16 colon-not-colon ) h16 ] colon-colon h16
    subPos1 = skipH16ColonNotColon(src, pos, 0, 5);
    subPos2 = skipH16(src, subPos1);
    if ((subPos1 != pos) && (subPos2 == subPos1)) {
      return pos;
    }

    subPos3 = skipColonColon(src, subPos2);
    if (subPos3 != subPos2) {
      int subPos4 = skipH16(src, subPos3);
      if (subPos4 != subPos3) {
        return subPos4;
      }
    }

    // [ *6( h16 colon-not-colon ) h16 ] colon-colon
    subPos1 = skipH16ColonNotColon(src, pos, 0, 6);
    subPos2 = skipH16(src, subPos1);
    if ((subPos1 != pos) && (subPos2 == subPos1)) {
      return pos;
    }

    // The final form allows the address to end at "::", so "::" alone returns pos + 2.
    subPos3 = skipColonColon(src, subPos2);
    if (subPos3 != subPos2) {
      return subPos3;
    }

    return pos;
  }


  /**
   * Matches ls32: either two h16 joined by ':' or a dotted IPv4 address. The h16 form is tried
   * first, so "1:2" yields the end of "2".
   */
  public static int skipLs32(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    // ( h16 ":" h16 ) / IPv4address
    int retPos = skipH16ColonNotColon(src, pos, 1, 1);
    // A ':' at the very end leaves no room for the second h16, so only the IPv4 form remains.
    if ((retPos == pos) || (retPos == src.length)) {
      return skipIpV4Address(src, pos);
    }
    int subPos = skipH16(src, retPos);
    if (subPos != retPos) {
      retPos = subPos;
      return retPos;
    }

    return skipIpV4Address(src, pos);
  }

  /**
   * Needs exactly four dec-octets separated by '.'; any shortfall returns pos, so "1.2.3" matches
   * nothing.
   */
  public static int skipIpV4Address(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int retPos = pos;

    // dec-octet "." dec-octet "." dec-octet "." dec-octet
    for (int i = 0; i < 4; ++i) {
      if (i > 0) {
        if ((retPos == src.length) || (src[retPos] != '.')) {
          return pos;
        }
        ++retPos;
      }
      int subPos = skipDecOctet(src, retPos);
      if (subPos == retPos) {
        return pos;
      }
      retPos = subPos;
    }
    return retPos;
  }

  /**
   * Alternatives go from longest to shortest, so "255" takes three chars, "256" takes only "25",
   * and leading zeros like "01" take just "0".
   */
  public static int skipDecOctet(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int length = src.length - pos;

    // 25[0-5]
    if ((length >= 3) && (src[pos] == '2') && (src[pos + 1] == '5') && (src[pos + 2] >= '0') && (src[pos + 2] <= '5')) {
      return pos + 3;
    }
    // 2[0-4]\d
    if ((length >= 3) &&
        (src[pos] == '2') &&
        (src[pos + 1] >= '0') && (src[pos + 1] <= '4') &&
        (src[pos + 2] >= '0') && (src[pos + 2] <= '9')) {
      return pos + 3;
    }
    // 1\d\d
    if ((length >= 3) &&
        (src[pos] == '1') &&
        (src[pos + 1] >= '0') && (src[pos + 1] <= '9') &&
        (src[pos + 2] >= '0') && (src[pos + 2] <= '9')) {
      return pos + 3;
    }

    // [1-9]\d
    if ((length >= 2) &&
        (src[pos] >= '1') && (src[pos] <= '9') &&
        (src[pos + 1] >= '0') && (src[pos + 1] <= '9')) {
      return pos + 2;
    }

    // \d
    if ((length >= 1) &&
        (src[pos] >= '0') && (src[pos] <= '9')) {
      return pos + 1;
    }

    return pos;
  }

  /**
   * Returns the position of the first char after the {@code ireg-name} with the provided {@code src}.
   *
   * @param src the {@code src} containing the {@code ireg-name}.
   * @param pos start position of the search for the {@code ireg-name}.
   * @return the last position of the {@code ireg-name} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code ireg-name} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIregName(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    // Unlike userinfo, ':' is excluded so the scan stops before a port separator.
    int retPos = pos;
    while (retPos < src.length) {
      // regName = ireg-name
      if (IriChar.isIunreserved(src[retPos]) ||
          IriChar.isSubDelims(src[retPos])) {
        retPos += 1;
      } else {
        int subPos = skipPctEncoded(src, retPos);
        if (subPos == retPos) {
          return retPos;
        }
        retPos = subPos;
      }
    }
    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code ipath} with the provided
   * {@code src}.
   *
   * @param src the {@code src} containing the {@code ipath}.
   * @param pos start position of the search for the {@code ipath}.
   * @return the last position of the {@code ipath} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code ipath} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIpath(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    // ipath-abempty is tried first and only matches when a '/' starts the path; the empty path
    // returns pos.
    int subPos = skipIpathAbEmpty(src, pos);
    if (subPos != pos) {
      return subPos;
    }

    subPos = skipIpathAbsolute(src, pos);
    if (subPos != pos) {
      return subPos;
    }

    subPos = skipIpathRootless(src, pos);
    if (subPos != pos) {
      return subPos;
    }

    return pos;
  }

  /**
   * Returns the position of the first char after the {@code ipath-abempty} with the provided
   * {@code src}.
   *
   * @param src the {@code src} containing the {@code ipath-abempty}.
   * @param pos start position of the search for the {@code ipath-abempty}.
   * @return the last position of the {@code ipath-abempty} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code ipath-abempty} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIpathAbEmpty(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int retPos = pos;
    // Each pass consumes one '/' followed by an optional segment, so "//" is two empty segments
    // and is accepted.
    while (retPos < src.length) {
      int subPos;
      if (src[retPos] != '/') {
        return retPos;
      }

      retPos += 1;

      // Checked so skipIsegment is never called with pos equal to src.length after a trailing '/';
      // a trailing '/' is still consumed.
      if (retPos < src.length) {
        subPos = skipIsegment(src, retPos);
        retPos = subPos;
      }
    }
    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code ipath-absolute} with the provided
   * {@code src}.
   *
   * @param src the {@code src} containing the {@code ipath-absolute}.
   * @param pos start position of the search for the {@code ipath-absolute}.
   * @return the last position of the {@code ipath-absolute} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code ipath-absolute} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIpathAbsolute(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    if (pos == src.length) {
      return pos;
    }

    if (src[pos] != '/') {
      return pos;
    }

    // The first segment after the leading '/' must be non-empty to continue; otherwise only the
    // '/' is consumed, so "//x" yields pos + 1 here.
    int subPos = skipIsegment(src, pos + 1);
    if (subPos == pos + 1) {
      return pos + 1;
    }

    int retPos = subPos;
    while (retPos < src.length) {
      if (src[retPos] != '/') {
        return retPos;
      }

      retPos += 1;

      if (retPos < src.length) {
        subPos = skipIsegment(src, retPos);
        retPos = subPos;
      }
    }
    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code ipath-rootless} with the provided
   * {@code src}.
   *
   * @param src the {@code src} containing the {@code ipath-rootless}.
   * @param pos start position of the search for the {@code ipath-rootless}.
   * @return the last position of the {@code ipath-rootless} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code ipath-rootless} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIpathRootless(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    // A rootless path needs a non-empty first segment; an empty one is no match.
    int subPos = skipIsegment(src, pos);
    if (subPos == pos) {
      return pos;
    }

    int retPos = subPos;
    while (retPos < src.length) {
      int subPos2;
      if (src[retPos] != '/') {
        return retPos;
      }

      retPos += 1;

      if (retPos < src.length) {
        subPos2 = skipIsegment(src, retPos);
        retPos = subPos2;
      }
    }
    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code isegment} with the provided
   * {@code src}.
   *
   * @param src the {@code src} containing the {@code isegment}.
   * @param pos start position of the search for the {@code isegment}.
   * @return the last position of the {@code isegment} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code isegment} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIsegment(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    // Zero ipchars is a valid empty segment, returned as pos.
    int retPos = pos;
    while (retPos < src.length) {
      int subPos = skipIpchar(src, retPos);
      if (subPos == retPos) {
        return retPos;
      }
      retPos = subPos;
    }
    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code iquery} with the provided
   * {@code src}.
   *
   * @param src the {@code src} containing the {@code iquery}.
   * @param pos start position of the search for the {@code iquery}.
   * @return the last position of the {@code iquery} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code iquery} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIquery(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int retPos = pos;
    while (retPos < src.length) {
      // iprivate chars are allowed only in queries, not in fragments below.
      if ((src[retPos] == '/') || (src[retPos] == '?') || IriChar.isIprivate(src[retPos])) {
        retPos += 1;
      } else {
        int subPos = skipIpchar(src, retPos);
        if (subPos == retPos) {
          return retPos;
        }
        retPos = subPos;
      }
    }
    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code ifragment} with the provided
   * {@code src}.
   *
   * @param src the {@code src} containing the {@code ifragment}.
   * @param pos start position of the search for the {@code ifragment}.
   * @return the last position of the {@code ifragment} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code ifragment} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIfragment(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int retPos = pos;
    while (retPos < src.length) {
      if ((src[retPos] == '/') || (src[retPos] == '?')) {
        retPos += 1;
      } else {
        int subPos = skipIpchar(src, retPos);
        if (subPos == retPos) {
          return retPos;
        }
        retPos = subPos;
      }
    }
    return retPos;
  }

  /**
   * Returns the position of the first char after the {@code ipchar} (pchar in RFC 3987) with the provided
   * {@code src}.
   *
   * @param src the {@code src} containing the {@code ipchar}.
   * @param pos start position of the search for the {@code ipchar}.
   * @return the last position of the {@code ipchar} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code ipchar} at the specified start position.
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipIpchar(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    if (pos == src.length) {
      return pos;
    }

    // '[' and ']' are accepted here as plain path chars, which widens the set beyond the pchar
    // rule.
    if (IriChar.isIunreserved(src[pos]) ||
        IriChar.isSubDelims(src[pos]) ||
        src[pos] == ':' ||
        src[pos] == '@' ||
        src[pos] == '[' ||
        src[pos] == ']') {
      return pos + 1;
    }

    // Returns pos unless a full %XX triplet is present.
    return skipPctEncoded(src, pos);
  }

  /**
   * Returns the position of the first char after the {@code pct-encoded} with the provided {@code src}.
   *
   * @param src the {@code src} containing the {@code pct-encoded} or not
   * @param pos start position of the search for the {@code pct-encoded}
   * @return the last position of the {@code pct-encoded} (which maybe the same as {@code pos} if {@code src} doesn't
   * contain a {@code pct-encoded} at the specified start position).
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipPctEncoded(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int length = src.length - pos;
    // A pct-encoded triplet needs three chars; fewer cannot match and would index past the end.
    if (length < 3) {
      return pos;
    }

    // Both hex digits are required, so "%4" or "%zz" is no match.
    if ((src[pos] == '%') && IriChar.isHexdig(src[pos + 1]) && IriChar.isHexdig(src[pos + 2])) {
      return pos + 3;
    }

    return pos;
  }

  /**
   * Returns the position of the first non-whitespace char after the current position with the provided {@code src}.
   * <p>The char at the current position must be an white-space or the position is not moved</p>
   *
   * @param src the {@code src} containing the non-whitespace char.
   * @param pos start position of the search for the non-whitespace char.
   * @return the last position of the first non-whitespace char (which maybe the same as {@code pos} if
   * {@code src} contains no white-space char at the specified start position)
   * @throws PbArgumentNullException            if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0.
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}.
   */
  public static int skipWhiteSpace(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int retPos = pos;
    // Stops at the first non-whitespace char or the end; zero whitespace returns pos.
    while ((retPos < src.length) && PbUnicode.isWhiteSpace(src[retPos])) {
      retPos += 1;
    }
    return retPos;
  }

  /**
   * Returns the position of the first char after up to {@code maxCount} repetitions of {@code h16 ':'}, where the
   * {@code ':'} must not be followed by another {@code ':'}.
   * <p>
   * If fewer than {@code minCount} repetitions match, {@code pos} is returned.
   *
   * @param src      the {@code src} containing the {@code h16}
   * @param pos      start position of the search fo the {@code h16}
   * @param minCount the minimum number of {@code h16} to match
   * @param maxCount the maximum number of {@code h16} to match
   * @return the last position of the {@code h16} (which maybe the same as {@code pos} if {@code Src} doesn't
   * contain a {@code h16} at the specified start position)
   * @throws PbArgumentNullException             if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0 or {@code minCount} < 0
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}
   * @throws PbArgumentOutOfBoundRangeException  if {@code maxCount} < {@code minCount} or {@code maxCount} <= 0
   */
  public static int skipH16ColonNotColon(final int[] src,
                                         final int pos,
                                         final int minCount,
                                         final int maxCount) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");
    PbArguments.checkGreaterOrEqual(minCount, "minCount", 0, "0");
    PbArguments.checkGreater(maxCount, "maxCount", 0, "0");
    PbArguments.checkGreaterOrEqual(maxCount, "maxCount", minCount, "minCount");

    int retPos = pos;
    int count;
    // Each group is an h16 followed by a single ':'; a ':' followed by another ':' ends the run so
    // the "::" is left for skipColonColon.
    for (count = 0; count < maxCount; count += 1) {
      int subPos = skipH16(src, retPos);
      // A ':' at the end of src also stops the run, so an address never ends with a consumed
      // single colon.
      if ((subPos == retPos) ||
          (subPos == src.length) ||
          (src[subPos] != ':') ||
          ((subPos + 1 < src.length) && (src[subPos + 1] == ':'))) {
        break;
      }
      retPos = subPos + 1;
    }
    // Falling short of minCount returns pos, not the partial position; with minCount 0 a partial
    // run is always kept.
    if (count < minCount) {
      return pos;
    }
    return retPos;
  }

  /**
   * Returns the position of the first char after {@code h16} with the provided {@code src}.
   *
   * @param src the {@code src} containing the {@code h16}
   * @param pos start position of the search fo the {@code h16}
   * @return the last position of the {@code h16} (which maybe the same as {@code pos} if {@code Src} doesn't
   * contain a {@code h16} at the specified start position)
   * @throws PbArgumentNullException             if {@code src} is {@code null}.
   * @throws PbArgumentOutOfBoundsLowerException if {@code pos} < 0
   * @throws PbArgumentOutOfBoundsUpperException if {@code pos} > {@code src.length}
   */
  public static int skipH16(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    // at most 4 hex digits
    int i = pos;
    // At most four hex digits form one h16; a fifth digit is left unconsumed, so "12345" matches
    // "1234". Zero digits returns pos.
    while ((i < pos + 4) && (i < src.length) && IriChar.isHexdig(src[i])) {
      ++i;
    }
    return i;
  }

  /**
   * Matches {@code ::}.
   *
   * @return position after last char of match, or {@code pos} if there is no match.
   */
  public static int skipColonColon(final int[] src, final int pos) {
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");

    int length = src.length - pos;

    // Needs two chars left so src[pos + 1] is in range.
    if ((length >= 2) && (src[pos] == ':') && (src[pos + 1] == ':')) {
      return pos + 2;
    }

    return pos;
  }
}

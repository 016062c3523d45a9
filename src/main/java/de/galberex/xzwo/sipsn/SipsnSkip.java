package de.galberex.xzwo.sipsn;

import static de.galberex.pb.PbArguments.checkGreaterOrEqual;
import static de.galberex.pb.PbArguments.checkLessOrEqual;
import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbAsserts.assertUnequal;
import static de.galberex.pb.PbChars.checkCodePointOk;
import static de.galberex.xzwo.sipsn.SipsnChar.isAlphanum;
import static de.galberex.xzwo.sipsn.SipsnChar.isDigit;
import static de.galberex.xzwo.sipsn.SipsnChar.isHexdig;
import static de.galberex.xzwo.sipsn.SipsnChar.isLws;
import static de.galberex.xzwo.sipsn.SipsnChar.isToken;
import static de.galberex.xzwo.sipsn.SipsnChar.isWord;
import static java.lang.Math.max;

import de.galberex.pb.PbCodePointIterator;
import de.galberex.xzwo.iri.IriSkip;

/**
 * Parses according to RFC 3261 "SIP: Session Initiation Protocol".
 * <p>
 * These functions check for valid SIPSN constructs.
 * Return the original position parameter value on parser failure.
 */
public final class SipsnSkip {
  
  /**
   * <pre>
   * {@code
   Accept  =  "Accept" HCOLON
         [ accept-range *(COMMA accept-range) ]
   accept-range = media-range *(SEMI accept-param)
   media-range  =  ( "*"/"*" )
         / ( m-type SLASH "*" )
         / ( m-type SLASH m-subtype )
         *(SEMI m-parameter)
   accept-param =  ("q" EQUAL qvalue) / generic-param
   }
   * </pre>
   */
  public static int skipAccept(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int retPos = pos;
    boolean mediaType = true;
    boolean mediaSubtype = true;
    // ( m-type SLASH m-subtype )
    int i = skipMediaType(src, retPos);
    if (i == retPos) {
      // ( "*"/ "*")
      i = skipCodePoint(src, retPos, '*');
      if (i == retPos) {
        return pos;
      }
      mediaType = false;
    }
    retPos = i;
    // ( m-type SLASH m-subtype ) or ( "*"/ "*" / ( m-type SLASH "*" ) )
    i = skipSlash(src, retPos);
    if (i == retPos) {
      return pos;
    }
    retPos = i;
    // ( m-type SLASH m-subtype ) or ( "*"/ "*" / ( m-type SLASH "*" ) )
    i = skipMediaSubtype(src, retPos);
    if (i == retPos) {
      // ( m-type SLASH m-subtype ) or ( ( "*") / ( "*" / ( m-type SLASH "*" ) ) )
      i = skipCodePoint(src, retPos, '*');
      if (i == retPos) {
        return pos;
      }
      mediaSubtype = false;
    }
    retPos = i;
    if (mediaType == false && mediaSubtype == true) {
      // no valid combination
      return pos;
    }
    // (SEMI accept-param)
    i = skipGenericParams(src, retPos);
    retPos = i;
    return retPos;
  }
  
  /**
   * <pre>
   * {@code
   Accept-Encoding  =  "Accept-Encoding" HCOLON
         [ encoding *(COMMA encoding) ]
   encoding         =  codings *(SEMI accept-param)
   codings          =  ( content-coding / "*" )
   content-coding   =  token
   }
   * </pre>
   */
  public static int skipAcceptEncoding(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int retPos = pos;
    // ( content-coding / "*" )
    int i = skipContentCoding(src, retPos);
    if (i == retPos) {
      i = skipCodePoint(src, retPos, '*');
      if (i == retPos) {
        return pos;
      }
    }
    retPos = i;
    // (SEMI accept-param)
    i = skipGenericParams(src, retPos);
    retPos = i;
    return retPos;
  }
  
  /**
   * <pre>
   * {@code
   addr-spec =  SIP-URI / SIPS-URI / absoluteURI
   }
   * </pre>
   */
  public static int skipAddrSpec(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    // The whole address starting at pos is handed to skipUri.
    return skipUri(src, pos);
  }
  
  /**
   * <pre>
   * {@code
   Call-ID  =  ( "Call-ID" / "i" ) HCOLON callid
   callid   =  word [ "@" word ]
   }
   * </pre>
   */
  public static int skipCallId(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int retPos = pos;
    // word
    int i = skipWord(src, pos);
    if (i == retPos) {
      return retPos;
    }
    retPos = i;
    // [ "@" word ]
    i = skipCodePoint(src, retPos, '@');
    if (i != retPos) {
      retPos = i;
      // word
      i = skipWord(src, retPos);
      if (i == retPos) {
        return pos;
      }
      retPos = i;
    }
    return retPos;
  }
  
  public static int skipCodePoint(int[] src, int pos, char codePoint) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    checkCodePointOk(codePoint, "codePoint");
    
    // Reaching the end of input counts as no match and returns pos.
    if (pos == src.length) {
      return pos;
    }
    if (src[pos] == codePoint) {
      return pos + 1;
    }
    return pos;
  }
  
  public static int skipCodePointSws(int[] src, int pos, int codePoint) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    checkCodePointOk(codePoint, "codePoint");
    
    if (pos == src.length) {
      return pos;
    }
    if (src[pos] != codePoint) {
      return pos;
    }
    return skipSws(src, pos + 1);
  }
  
  /**
   * <pre>
   * {@code
   comment     =  LPAREN *(ctext / quoted-pair / comment) RPAREN
       ctext       =  %x21-27 / %x2A-5B / %x5D-7E / LWS
       qdtext      =  LWS / %x21 / %x23-5B / %x5D-7E / UTF8-NONASCII
       quoted-pair =  "\" (%x00-09 / %x0B-0C /  %x0E-7F)
       UTF8-NONASCII   =  %xC0-DF 1UTF8-CONT
                          / %xE0-EF 2UTF8-CONT
                          / %xF0-F7 3UTF8-CONT
                          / %xF8-Fb 4UTF8-CONT
                          / %xFC-FD 5UTF8-CONT
    }
   * </pre>
   */
  public static int skipComment(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int retPos = pos;
    
    // LPAREN
    int i = skipLparen(src, retPos);
    if (i == retPos) {
      return pos;
    }
    retPos = i;
    
    // *(ctext / quoted-pair / comment)
    int level = 1;
    // level counts open parentheses, with 1 for the opening LPAREN. The loop ends as soon as the
    // matching RPAREN brings it to 0, so text after the comment is left alone.
    while (retPos < src.length && level != 0) {
      // *(ctext
      if (isLws(src[retPos])
          || (src[retPos] >= 33 && src[retPos] <= 39)
          || (src[retPos] >= 42 && src[retPos] <= 91)
          || (src[retPos] >= 93 && src[retPos] <= 126) 
          || src[retPos] >= 128
         ) {
        retPos += 1;
        continue;
      }
      // *( quoted-pair
      if (src[retPos] == '\\') {
        // A trailing backslash with nothing after it fails the whole comment.
        if (retPos == src.length - 1) {
          return pos;
        }
        // Any escaped code point other than CR or LF is accepted; each quoted-pair consumes two
        // positions.
        if (src[retPos + 1] != '\r'
            && src[retPos + 1] != '\n') {
          retPos += 2;
          continue;
        }
        return pos;
      }
      // *( comment
      if (src[retPos] == '(') {
        // nested comment
        i = skipLparen(src, retPos);
        // The check above has already seen '(' at retPos, so skipLparen must advance; this
        // assertion guards that invariant.
        assertUnequal(retPos, "retPos", i, "i");
        retPos = i;
        level += 1;
        continue;
      }
      // RPAREN
      if (src[retPos] == ')') {
        i = skipRparen(src, retPos);
        assertUnequal(retPos, "retPos", i, "i");
        retPos = i;
        level -= 1;
        continue;
      }
      return pos;
    }
    // Input that ends while parentheses are still open is rejected, not cut short.
    if (level > 0) {
      return pos;
    }
    return retPos;
  }
  
  /**
   * <pre>
   * {@code
   Content-Coding  =  "Content-Coding" HCOLON
                          content-coding *(COMMA content-coding)
    }
   * </pre>
   */
  public static int skipContentCoding(int[] src, int pos) {
    return skipToken(src, pos);
  }
  
  /**
   * <pre>
   * {@code
   *DIGIT
  }
   * </pre>
   */
  public static int skipDigits(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int i = pos;
    while (i < src.length) {
      if (!isDigit(src[i])) {
        return i;
      }
      i = i + 1;
    }
    return src.length;
  }
  
  /**
   * <pre>
   * {@code
   display-name   =  *(token LWS) / quoted-string
   }
   * </pre>
   */
  public static int skipDisplayName(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");

    int retPos = pos;
    
    // quoted-string
    retPos = skipQuotedString(src, pos);
    // A quoted-string is tried first and, when it matches, replaces the token form entirely.
    if (retPos != pos) {
      return retPos;
    }
    retPos = pos;
    
    //*(token LWS)
    while (retPos < src.length) {
      int i = skipToken(src, retPos);
      if (i == retPos) {
        break;
      }
      retPos = i;
      // skipLws skips zero or more whitespace code points, so tokens separated only by a non-token
      // code point end the loop at that code point.
      retPos = skipLws(src, retPos); // adds 0 if no lws
    }
    return retPos;
  }
  
  /**
   * <pre>
   * {@code
   domainlabel   =  alphanum
   / alphanum *( alphanum / "-" ) alphanum
   alphanum      =  ALPHA / DIGIT
   }
   * </pre>
   */
  public static int skipDomainLabel(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int committed = pos;
    int i = pos;
    while (i < src.length) {
      if (isAlphanum(src[i])) {
        committed = i + 1;
        i = i + 1;
        continue;
      }
      if (src[i] == '-') {
        // A label may not begin with '-'. A trailing '-' is never committed: for "a-" the result
        // is pos + 1, so the dash is left unconsumed.
        if (i == pos) {
          return committed;
        }
        i = i + 1;
        continue;
      }
      // A percent-escape counts only if two hex digits follow within the array; "%4" at the end
      // stays unconsumed. A valid escape commits all three positions at once.
      if (src[i] == '%' && i < src.length - 2 && isHexdig(src[i + 1]) && isHexdig(src[i + 2])) {
        i = i + 2;
        committed = i + 1;
        i = i + 1;
        continue;
      }
      return committed;
    }
    return committed;
  }
  
  /**
   * <pre>
   * {@code
   EQUAL   =  SWS "=" SWS
   }
   * </pre>
   */
  public static int skipEqual(int[] src, int pos) {
    return skipSwsCodePointSws(src, pos, '=');
  }
  
  /**
   * <pre>
   * {@code
   generic-param   =  token [EQUAL gen-value]
   gen-value       =  token / host / quoted-string
   }
   * </pre>
   */
  public static int skipGenericParam(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int retPos = pos;
    
    // token
    int i = skipToken(src, retPos);
    if (i == retPos) {
      return pos;
    }
    retPos = i;
    
    // [
    i = skipEqual(src, retPos);
    if (i == retPos) {
      // optional
      return retPos;
    }
    retPos = i;
    
    // gen-value...
    
    // token
    i = skipToken(src, retPos);
    if (i != retPos) {
      return i;
    }
    // host
    i = skipHost(src, retPos);
    if (i != retPos) {
      return i;
    }
    // quoted-string
    i = skipQuotedString(src, retPos);
    if (i != retPos) {
      return i;
    }
    
    // ]
    return pos;
  }
  
  /**
   * <pre>
   * {@code
   *(SEMI generic-param)
   }
   * </pre>
   */
  public static int skipGenericParams(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int retPos = pos;
    while (retPos < src.length) {
      // SEMI
      int i = skipSemi(src, retPos);
      // A separator with no parameter after it is left unconsumed, so for "a;" the result stays
      // before the ';' along with any whitespace around it.
      if (i == retPos) {
        break;
      }
      // skip param
      int j = skipGenericParam(src, i);
      if (j == i) {
        break;
      }
      retPos = j;
    }
    return retPos;
  }
  
  /**
   * <pre>
   * {@code
   host   =  hostname / IPv4address / IPv6reference
   }
   * </pre>
   */
  public static int skipHost(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    // Try all.
    int retPos = pos;
    retPos = max(retPos, skipHostname(src, pos));
    retPos = max(retPos, skipIpV4Address(src, pos));
    retPos = max(retPos, skipIpV6Reference(src, pos));
    return retPos;
  }
  
  /**
   * <pre>
   * {@code
   hostname      =  *( domainlabel "." ) toplabel [ "." ]
   }
   * </pre>
   */
  public static int skipHostname(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int retPos = pos;
    // Each domain label must be followed by '.' to go on; the last label without a dot ends the
    // hostname. The result may also end just after a trailing dot.
    while (retPos < src.length) {
      // domainlabel...
      int i = skipDomainLabel(src, retPos);
      if (i == retPos) {
        return retPos;
      }
      retPos = i;
      // "."
      i = skipCodePoint(src, retPos, '.');
      if (i == retPos) {
        return retPos;
      }
      retPos = i;
    }
    return retPos;
  }
  
  /**
   * <pre>
   * {@code
   IPv4address    =  1*3DIGIT "." 1*3DIGIT "." 1*3DIGIT "." 1*3DIGIT
   }
   * </pre>
   */
  public static int skipIpV4Address(int[] src, int pos) {
    return IriSkip.skipIpV4Address(src, pos);
  }
  
  /**
   * <pre>
   * {@code
   IPv6address =  hexpart [ ":" IPv4address ]
   IPv6prefix  =  hexseq1*3(":" hexseq) "::" [ hexseq ]
   IPv6reference  =  LBRACKET IPv6address RBRACKET
   }
   * </pre>
   */
  public static int skipIpV6Address(int[] src, int pos) {
    return IriSkip.skipIpV6Address(src, pos);
  }
  
  /**
   * <pre>
   * {@code
   IPv6address =  hexpart [ ":" IPv4address ]
   IPv6prefix  =  hexseq1*3(":" hexseq) "::" [ hexseq ]
   IPv6reference  =  LBRACKET IPv6address RBRACKET
   }
   * </pre>
   */
  public static int skipIpV6Reference(int[] src, int pos) {
    int retPos = pos;
    // LBRACKET
    int i = skipCodePoint(src, retPos, '[');
    if (i == retPos) {
      return retPos;
    }
    retPos = i;
    // IPv6address
    i = skipIpV6Address(src, retPos);
    if (i == retPos) {
      return pos;
    }
    retPos = i;
    // RBRACKET
    i = skipCodePoint(src, retPos, ']');
    if (i == retPos) {
      return pos;
    }
    retPos = i;
    return retPos;
  }
  
  /**
   * <pre>
   * {@code
   LAQUOT  =  SWS "<"
   }
   * </pre>
   */
  public static int skipLaquot(int[] src, int pos) {
    return skipSwsCodePoint(src, pos, '<');
  }
  
  /**
   * <pre>
   * {@code
   LDQUOT  =  SWS DQUOTE
   }
   * </pre>
   */
  public static int skipLdquot(int[] src, int pos) {
    return skipSwsCodePoint(src, pos, '"');
  }
  
  /**
   * <pre>
   * {@code
   LPAREN  =  SWS "(" SWS
   }
   * </pre>
   */
  public static int skipLparen(int[] src, int pos) {
    return skipSwsCodePointSws(src, pos, '(');
  }
  
  /**
   * <pre>
   * {@code
   LWS     =  [*WSP CRLF] 1*WSP ; linear whitespace
   }
   * </pre>
   */
  public static int skipLws(int[] src, int pos) {
    return skipSws(src, pos);
  }
  
  /**
   * <pre>
   * {@code
   m-subtype   =  token
   }
   * </pre>
   */
  public static int skipMediaSubtype(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int i = skipToken(src, pos);
    // A lone "*" is a token character, so a bare "*" would otherwise count as a subtype; returning
    // pos here makes the caller fall back to its explicit "*" branch and record the wildcard.
    // Longer tokens such as "*x" are still accepted as subtypes.
    if (i == pos + 1 && src[pos] == '*') {
      return pos;
    }
    return i;
  }
  
  /**
   * <pre>
   * {@code
   m-type   =  discrete-type / composite-type
   }
   * </pre>
   */
  public static int skipMediaType(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int i = skipToken(src, pos);
    if (i == pos + 1 && src[pos] == '*') {
      return pos;
    }
    return i;
  }
  
  /**
   * <pre>
   * {@code
   token
   }
   * </pre>
   */
  public static int skipMessageHeaderName(int[] src, int pos) {
    return skipToken(src, pos);
  }
  
  /**
   * <pre>
   * {@code
   token
   }
   * </pre>
   */
  public static int skipMethod(int[] src, int pos) {
    return skipToken(src, pos);
  }
  
  /**
   * <pre>
   * {@code
   quoted-string   =  SWS DQUOTE *(qdtext / quoted-pair ) DQUOTE
   }
   * </pre>
   */
  public static int skipQuotedString(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int retPos = pos;
    
    // SWS
    retPos =  skipSws(src, retPos);
    
    // DQUOTE
    int i = skipCodePoint(src, retPos, '"');
    if (i == retPos) {
      return pos;
    }
    retPos = i;
    
    // *(
    i = retPos;
    while (i < src.length) {
      // DQUOTE
      if (src[i] == 0x22) {
        // retPos lags i by exactly the code points consumed since the opening quote, so retPos + 1
        // is the index just past the closing DQUOTE.
        return retPos + 1;
      }
      // quoted-pair
      if (src[i] == 0x5C) {
        // A backslash as the last code point has nothing to escape, so the whole string fails.
        if (i + 1 == src.length) {
          return pos;
        }
        // An escaped CR or LF is refused, so a quoted-pair can never hide a line break inside the
        // string.
        if (src[i + 1] == '\r' || src[i + 1] == '\n') {
          return pos;
        }
        i = i + 1;
        retPos += 2;
        i = i + 1;
        continue;
      }
      // not allowed, regarding escaped CRLF
      if (src[i] == '\r' || src[i] == '\n') {
        return pos;
      }
      // qdtext
      retPos += 1;
      i = i + 1;
    }
    
    // )
    return pos;
  }
  
  /**
   * <pre>
   * {@code
   RAQUOT  =  ">" SWS
   }
   * </pre>
   */
  public static int skipRaquot(int[] src, int pos) {
    return skipCodePointSws(src, pos, '>');
  }
  
  /**
   * <pre>
   * {@code
   RDQUOT  =  DQUOTE SWS
   }
   * </pre>
   */
  public static int skipRdquot(int[] src, int pos) {
    return skipCodePointSws(src, pos, '"');
  }
  
  /**
   * <pre>
   * {@code
   RPAREN  =  SWS ")" SWS
   }
   * </pre>
   */
  public static int skipRparen(int[] src, int pos) {
    return skipSwsCodePointSws(src, pos, ')');
  }
  
  public static int skipString(int[] src, int pos, String skipStr) {
    checkNotNull(src, "src");
    checkNotNull(skipStr, "skipStr");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int length = src.length - pos;
    // skipStr.length() counts UTF-16 units but the loop walks code points, so a skipStr with
    // supplementary characters needs more room than it uses. The check still keeps src[i] in
    // bounds, because there are never more code points than UTF-16 units.
    if (skipStr.length() > length) {
      return pos;
    }
    int i = pos;
    PbCodePointIterator iterator = PbCodePointIterator.newInstance(skipStr);
    while (iterator.hasNext()) {
      if (src[i] != iterator.next()) {
        return pos;
      }
      i = i + 1;
    }
    return i;
  }
  
  public static int skipStringAsciiCaseFold(int[] src, int pos, String skipStr) {
    checkNotNull(src, "src");
    checkNotNull(skipStr, "skipStr");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int length = src.length - pos;
    if (skipStr.length() > length) {
      return pos;
    }
    int i = pos;
    PbCodePointIterator iterator = PbCodePointIterator.newInstance(skipStr);
    while (iterator.hasNext()) {
      int codePoint1 = src[i];
      // Only ASCII 'A'..'Z' (65..90) are folded to lower case by adding 32; all other code points
      // must match exactly.
      if (codePoint1 >= 65 && codePoint1 <= 90) {
        codePoint1 += 32;
      }
      int codePoint2 = iterator.next();
      if (codePoint2 >= 65 && codePoint2 <= 90) {
        codePoint2 += 32;
      }
      if (codePoint1 != codePoint2) {
        return pos;
      }
      i = i + 1;
    }
    return i;
  }
  
  /**
   * <pre>
   * {@code
   SEMI    =  SWS ";" SWS
   }
   * </pre>
   */
  public static int skipSemi(int[] src, int pos) {
    return skipSwsCodePointSws(src, pos, ';');
  }
  
  /**
   * <pre>
   * {@code
   Server          =  "Server" HCOLON server-val *(LWS server-val)
   server-val      =  product / comment
   }
   * </pre>
   */
  public static int skipServer(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int retPos = pos;
    while (true) {
      // server-val
      int i = skipServerVal(src, retPos);
      // At least one server-val is required; an empty product list fails the header.
      if (i == retPos) {
        // none at all
        return pos;
      }
      retPos = i;
      // LWS || end
      i = skipLws(src, retPos);
      // Whitespace is consumed only when another server-val follows. Trailing LWS after the last
      // value is left unconsumed.
      if (i == retPos || skipServerVal(src, i) == i) {
        return retPos;
      }
      retPos = i;
    }
  }
  
  /**
   * <pre>
   * {@code
   server-val      =  product / comment
   }
   * </pre>
   */
  public static int skipServerVal(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int retPos = pos;
    // token
    int i = skipToken(src, retPos);
    if (i != retPos) {
      retPos = i;
      // [SLASH product-version]
      i = skipSlash(src, retPos);
      // The product-version is optional, but once SLASH has matched a version token is required,
      // or the whole product fails.
      if (i == retPos) {
        // optional
        return retPos;
      }
      retPos = i;
      // token
      i = skipToken(src, retPos);
      if (i == retPos) {
        return pos;
      }
      retPos = i;
      return retPos;
    }
    // When no token is present, the value falls back to a parenthesized comment.
    return skipComment(src, pos);
  }
  
  /**
   * <pre>
   * {@code
   SLASH   =  SWS "/" SWS
   }
   * </pre>
   */
  public static int skipSlash(int[] src, int pos) {
    return skipSwsCodePointSws(src, pos, '/');
  }
  
  /**
   * <pre>
   * {@code
   SWS     =  [LWS] ; sep whitespace
   }
   * </pre>
   */
  public static int skipSws(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int i = pos;
    while (i < src.length) {
      if (!isLws(src[i])) {
        return i;
      }
      i = i + 1;
    }
    return src.length;
  }
  
  public static int skipSwsCodePoint(int[] src, int pos, int codePoint) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    checkCodePointOk(codePoint, "codePoint");
    
    int retPos = skipSws(src, pos);
    // If only whitespace remains, the skipped whitespace is given back and pos is returned, so a
    // failed delimiter never consumes SWS.
    if (retPos == src.length) {
      return pos;
    }
    if (src[retPos] != codePoint) {
      return pos;
    }
    return retPos + 1;
  }
  
  public static int skipSwsCodePointSws(int[] src, int pos, int codePoint) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    checkCodePointOk(codePoint, "codePoint");
    
    // On a failed match the caller gets pos, not the end of the leading whitespace.
    int retPos = skipSws(src, pos);
    if (retPos == src.length) {
      return pos;
    }
    if (src[retPos] != codePoint) {
      return pos;
    }
    retPos = retPos + 1;
    return skipSws(src, retPos);
  }
  
  /**
   * <pre>
   * {@code
   token =  1*(alphanum / "-" / "." / "!" / "%" / "*" / "_" / "+" / "`" / "'" / "~" )
   }
   * </pre>
   */
  public static int skipToken(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int i = pos;
    while (i < src.length) {
      if (!isToken(src[i])) {
        return i;
      }
      i = i + 1;
    }
    return src.length;
  }
  
  /**
   * <pre>
   * {@code
   transport  =  "UDP" / "TCP" / "TLS" / "SCTP"
       / other-transport
   }
   * </pre>
   */
  public static int skipTransport(int[] src, int pos) {
    return skipToken(src, pos);
  }
  
  /**
   * <pre>
   * {@code
   ttl              =  1*3DIGIT ; 0 to 255
   }
   * </pre>
   */
  public static int skipTtl(int[] src, int pos) {
    // Any number of digits is accepted, including none and more than three. Neither the 1*3 length
    // nor the 0..255 range in the grammar is checked here.
    return skipDigits(src, pos);
  }
  
  /**
   * <pre>
   * {@code
   addr-spec =  SIP-URI / SIPS-URI / absoluteURI
   absoluteURI  =  scheme ":" ( hier-part / opaque-part )
   hier-part    =  ( net-path / abs-path ) [ "?" query ]
   net-path     =  "//" authority [ abs-path ]
   abs-path     =  "/" path-segments
   opaque-part  =  uric-no-slash *uric
   uric         =  reserved / unreserved / escaped
   uric-no-slash  =  unreserved / escaped / ";" / "?" / ":" / "@" / "&" / "=" / "+" / "$" / ","
   path-segments  =  segment *( "/" segment )
   scheme         =  ALPHA *( ALPHA / DIGIT / "+" / "-" / "." )
   authority      =  srvr / reg-name
   reg-name       =  1*( unreserved / escaped / "$" / "," / ";" / ":" / "@" / "&" / "=" / "+" )
   query          =  *uric
   SIP-URI          =  "sip:" [ userinfo ] hostport
   uri-parameters    [ headers ]
   SIPS-URI         =  "sips:" [ userinfo ] hostport
   uri-parameters    [ headers ]
   userinfo         =  ( user / telephone-subscriber ) [ ":" password ] "@"
   user             =  1*( unreserved / escaped / user-unreserved )
   user-unreserved  =  "&" / "=" / "+" / "$" / "," / ";" / "?" / "/"telephone-subscriber
   password         =  *( unreserved / escaped /  "&" / "=" / "+" / "$" / "," )
   hostport         =  host [ ":" port ]
   host             =  hostname / IPv4address / IPv6reference
   hostname         =  *( domainlabel "." ) toplabel [ "." ]
   domainlabel      =  alphanum / alphanum *( alphanum / "-" ) alphanum
   toplabel         =  ALPHA / ALPHA *( alphanum / "-" ) alphanum
   IPv4address      =  1*3DIGIT "." 1*3DIGIT "." 1*3DIGIT "." 1*3DIGIT
   IPv6reference    =  "[" IPv6address "]"
   IPv6address      =  hexpart [ ":" IPv4address ]
   hexpart          =  hexseq / hexseq "::" [ hexseq ] / "::" [ hexseq ]
   hexseq           =  hex4 *( ":" hex4)
   hex4             =  1*4HEXDIG
   port             =  1*DIGIT
   uri-parameters    =  *( ";" uri-parameter)
   uri-parameter     =  transport-param / user-param / method-param
   / ttl-param / maddr-param / lr-param / other-param
   transport-param  =  "transport="
   ( "udp" / "tcp" / "sctp" / "tls"
   / other-transport)
   user-param       =  "user=" ( "phone" / "ip" / other-user)
   method-param     =  "method=" Method
   ttl-param        =  "ttl=" ttl
   maddr-param      =  "maddr=" host
   lr-param         =  "lr"
   other-param      =  pname [ "=" pvalue ]
   pname            =  1*paramchar
   pvalue           =  1*paramchar
   paramchar        =  param-unreserved / unreserved / escaped
   param-unreserved  =  "[" / "]" / "/" / ":" / "&" / "+" / "$"
   headers          =  "?" header *( "&" header )
   header           =  hname "=" hvalue
   hname            =  1*( hnv-unreserved / unreserved / escaped )
   hvalue           =  *( hnv-unreserved / unreserved / escaped )
   hnv-unreserved   =  "[" / "]" / "/" / "?" / ":" / "+" / "$"
   reserved         =  ";" / "/" / "?" / ":" / "@" / "&" / "=" / "+" / "$" / ","
   unreserved       =  alphanum / mark
   mark             =  "-" / "_" / "." / "!" / "~" / "*" / "'"
   / "(" / ")"
   escaped          =  "%" HEXDIG HEXDIG
   other-transport  =  token
   other-user       =  token
   alphanum         =  ALPHA / DIGIT
   }
   * </pre>
   */
  public static int skipUri(int[] src, int pos) {
    return IriSkip.skipIri(src, pos);
  }
  
  /**
   * <pre>
   * {@code
   User-Agent  =  "User-Agent" HCOLON server-val *(LWS server-val)
   server-val      =  product / comment
   }
   * </pre>
   */
  public static int skipUserAgent(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int retPos = pos;
    while (true) {
      // server-val
      int i = skipServerVal(src, retPos);
      if (i == retPos) {
        // none at all
        return pos;
      }
      retPos = i;
      // LWS || end
      i = skipLws(src, retPos);
      if (i == retPos || skipServerVal(src, i) == i) {
        return retPos;
      }
      retPos = i;
    }
  }
  
  /**
   * <pre>
   * {@code
   warn-text  =  quoted-string
   }
   * </pre>
   */
  public static int skipWarnText(int[] src, int pos) {
    return skipQuotedString(src, pos);
  }
  
  /**
   * <pre>
   * {@code
   wkday    =  "Mon" / "Tue" / "Wed"
   / "Thu" / "Fri" / "Sat" / "Sun"
   }
   * </pre>
   */
  public static SkipWkdayResult skipWkday(int[] src, int pos) {
    // Weekday numbers run Sunday=1 through Saturday=7, so "Mon" yields 2 and "Sun" yields 1; a
    // miss yields WEEKDAY_NONE with the position unchanged. Matching is case-sensitive, since
    // skipString compares code points exactly.
    int i = skipString(src, pos, "Mon");
    if (i != pos) {
      return new SkipWkdayResult(i, 2);
    }
    i = skipString(src, pos, "Tue");
    if (i != pos) {
      return new SkipWkdayResult(i, 3);
    }
    i = skipString(src, pos, "Wed");
    if (i != pos) {
      return new SkipWkdayResult(i, 4);
    }
    i = skipString(src, pos, "Thu");
    if (i != pos) {
      return new SkipWkdayResult(i, 5);
    }
    i = skipString(src, pos, "Fri");
    if (i != pos) {
      return new SkipWkdayResult(i, 6);
    }
    i = skipString(src, pos, "Sat");
    if (i != pos) {
      return new SkipWkdayResult(i, 7);
    }
    i = skipString(src, pos, "Sun");
    if (i != pos) {
      return new SkipWkdayResult(i, 1);
    }
    return new SkipWkdayResult(pos, -1);
  }
  
  /**
   * <pre>
   * {@code
   word     =  1*(alphanum / "-" / "." / "!" / "%" / "*" / "_" / "+" / "`" / "'" / "(" / ")" / "<" / ">" / ":" / "\" / DQUOTE / "/" / "[" / "]" / "?" / "{" / "}" )
   }
   * </pre>
   */
  public static int skipWord(int[] src, int pos) {
    checkNotNull(src, "src");
    checkGreaterOrEqual(pos, "pos", 0, "0");
    checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int i = pos;
    while (i < src.length) {
      if (!isWord(src[i])) {
        return i;
      }
      i = i + 1;
    }
    return src.length;
  }
  
  private SipsnSkip() {
  }
  
  /**
   * <pre>
   * {@code
   wkday    =  "Mon" / "Tue" / "Wed"
   / "Thu" / "Fri" / "Sat" / "Sun"
   }
   * </pre>
   */
  public static final class SkipWkdayResult {
    private int pos;
    private int weekday;
    
    public static final int WEEKDAY_NONE = -1;
    
    public SkipWkdayResult(int pos, int weekday) {
      this.pos = pos;
      this.weekday = weekday;
    }
    
    public int pos() {
      return this.pos;
    }
    
    public boolean hasWeekday() {
      // The result reports a weekday unless the value is WEEKDAY_NONE (-1), which skipWkday uses
      // for "no match".
      return !(this.weekday == WEEKDAY_NONE);
    }
    
    public int weekday() {
      return this.weekday;
    }
  }
}

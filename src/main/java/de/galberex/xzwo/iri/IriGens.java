/*
 * Reads, replaces, removes and checks the components of an IRI string (scheme, hierarchical part,
 * authority, userinfo, host, port, path, query, fragment, opaque remainder) by scanning its code
 * points rather than building an object model. Every operation first calls partLocate, which walks
 * the text in the order scheme, hierarchical part, authority subparts, path, query, fragment,
 * using IriSkip to find where each ends. It records the requested part's offset and length in a
 * PartInfo. Getters trim the delimiters that the recorded span includes, while setters and
 * deleters copy the code points before the span, swap or drop the span, and copy the rest. A
 * missing part still gets an offset where it would be inserted, with length zero.
 */
package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbCodePointIterator;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;
import de.galberex.base.UnimplementedException;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

public class IriGens
{ 
  // Generic
  
  public static boolean hasPart(String iri,
    IriGensPart part)
  { 
    // True whenever the located span is non-empty; since the spans of delimited parts include
    // their delimiter, a bare trailing '?' counts as a present, empty query.
    return IriGens.getPart(iri, part).isPresent();
  }

  public static PbOptional<String> getPart(String iri,
    IriGensPart part)
  { 
    int cutFront = 0;
    int cutBack = 0;
    PartInfo pi = new PartInfo(part);
    final int[] src = PbStrings.getCodePoints(iri);
    
    IriGens.partLocate(pi, src, 0);

    if(pi.length() == 0)
    { 
      return PbOptional.empty();
    }
    else
    { 
      // Only the delimiters held in the span are trimmed: ':' before a port, '?' and '#' before
      // query and fragment, '//' before an authority, ':' after a scheme and '@' after userinfo.
      // Other parts are returned exactly as located, so a HIER result keeps any leading '//'.
      switch(pi.part())
      { 
        case PORT:
          cutFront = 1;
          break;
        case FRAGMENT:
          cutFront = 1;
          break;
        case QUERY:
          cutFront = 1;
          break;
        case AUTHORITY:
          cutFront = 2;
          break;
        case SCHEME:
          cutBack = 1;
          break;
        case USERINFO:
          cutBack = 1;
          break;
      }
      
      // Both cuts are at most 2, so this and the next check only guard against a span shorter than
      // its own delimiters.
      if(!PbIntegers.isAddOk(cutFront, cutBack))
      { 
        throw new AssertionError(PbDeprecatedExceptionStrings.intAddOk(
          "cutFront", cutFront, "cutBack", cutBack));
      }
      
      if(cutFront + cutBack > pi.length())
      { 
        throw new AssertionError(PbDeprecatedExceptionStrings.lte(
          "cutFront + cutBack", (cutFront + cutBack),
          "pi.length()", pi.length()));
      }
      
      // The String(int[], int, int) constructor reads code points, so offsets here are code point
      // indexes, not char indexes.
      return PbOptional.of(new String(src,
        pi.offset() + cutFront,
        pi.length() - cutFront - cutBack));
    }
  }

  public static String setPart(String iri,
    IriGensPart part, String value)
  { 
    PbArguments.checkNotNull(iri, "iri");
    PbArguments.checkNotNull(value, "value");
    
    // An empty value means removal, so setting "" behaves like the matching delete; validatePart
    // would reject it anyway.
    if(value.isEmpty()) return IriGens.delPart(iri, part);
    
    // The value is checked alone, before any delimiter is added below.
    if(!IriGens.validatePart(part, value))
    { 
      throw new IllegalArgumentException(PbStrings.format(
        "Value is an invalid part. Value: %s, Part type: %s",
        value, part));
    }
    
    int[] src = PbStrings.getCodePoints(iri);
    
    int[] prependChars = null; // Prepend these chars.
    int[] appendChars = null; // Append these chars.
    
    switch(part)
    { 
      case SCHEME:
        {
          appendChars = new int[]{':'};
        }
        break;
      case AUTHORITY:
        {
          prependChars = new int[]{'/', '/'};
        }
        break;
      case USERINFO:
        {
          // Userinfo, host and port live inside an authority, so one is created first when
          // missing; without it partIauthority never runs, the span stays at offset 0, and the
          // value would be inserted at the very start of the string.
          iri = IriGens.ensureAuthority(iri);
          appendChars = new int[]{'@'};
        }
        break;
      case HOST:
        {
          iri = IriGens.ensureAuthority(iri);
        }
        break;
      case PORT:
        {
          iri = IriGens.ensureAuthority(iri);
          prependChars = new int[]{':'};
        }
        break;
      case PATH:
        {
          final PartInfo pi = new PartInfo(IriGensPart.AUTHORITY);
          IriGens.partLocate(pi, src, 0);
          if(pi.length() != 0 && value.charAt(0) != '/')
          { 
            // A path following an authority must start with a solidus
            prependChars = new int[]{'/'};
          }
        }
        break;
      case QUERY:
        {
          prependChars = new int[]{'?'};
        }
        break;
      case FRAGMENT:
        {
          prependChars = new int[]{'#'};
        }
        break;
    }
    
    // The IRI may have been changed by ensureAuthority
    src = PbStrings.getCodePoints(iri);
    
    // Offsets must come from the updated src, since ensureAuthority may have inserted code points
    // before the part.
    final PartInfo pi = new PartInfo(part);
    IriGens.partLocate(pi, src, 0);

    // Only an initial capacity; the builder grows if ensureAuthority or the delimiters make the
    // result longer.
    final StringBuilder sb = new StringBuilder(
      iri.length() + 2 + 2 + value.length()
    );
    
    final PbCodePointIterator it = PbCodePointIterator.newInstance(src);
    
    // Copies everything before the part; nextCodePointIndex is compared with code point offsets
    // from partLocate.
    while(it.hasNext() && it.nextCodePointIndex() < pi.offset())
    { 
      sb.appendCodePoint(it.next());
    }

    // When the part is absent its length is zero and this loop skips nothing, so the value is
    // inserted at the offset.
    while(it.hasNext() && it.nextCodePointIndex() < pi.offset() + pi.length())
    { 
      it.next(); // Ignore overwritten part
    }

    if(prependChars != null)
    { 
      for(int i = 0; i < prependChars.length; i++)
      { 
        sb.appendCodePoint(prependChars[i]);
      }
    }
    sb.append(value);
    if(appendChars != null)
    { 
      for(int i = 0; i < appendChars.length; i++)
      { 
        sb.appendCodePoint(appendChars[i]);
      }
    }

    // Copies what followed the old span unchanged, such as a query and fragment after a replaced
    // path.
    while(it.hasNext())
    { 
      sb.appendCodePoint(it.next());
    }
    
    return sb.toString();
  }

  public static String delPart(String iri,
    IriGensPart part)
  { 
    PbArguments.checkNotNull(iri, "iri");
    
    final PartInfo pi = new PartInfo(part);
    
    final int[] src = PbStrings.getCodePoints(iri);
    
    IriGens.partLocate(pi, src, 0);
    
    final StringBuilder sb = new StringBuilder(iri.length());
    
    final PbCodePointIterator it = PbCodePointIterator.newInstance(src);
    
    while(it.hasNext() && it.nextCodePointIndex() < pi.offset())
    { 
      sb.appendCodePoint(it.next());
    }
    
    while(it.hasNext() && it.nextCodePointIndex() < pi.offset() + pi.length())
    { 
      it.next(); // Ignore deleted part
    }

    while(it.hasNext())
    { 
      sb.appendCodePoint(it.next());
    }
    
    return sb.toString();
  }
  
  // IRI level
  
  public static boolean hasIri(String iri)
  { 
    return IriGens.hasPart(iri, IriGensPart.IRI);
  }

  /**
   * The IRI span starts after leading whitespace and ends where parsing stops, so neither the
   * whitespace nor unparsed trailing text is returned.
   */
  public static PbOptional<String> getIri(String iri)
  { 
    return IriGens.getPart(iri, IriGensPart.IRI);
  }

  public static String setIri(String iri, String value)
  { 
    return IriGens.setPart(iri, IriGensPart.IRI, value);
  }

  /**
   * Leading whitespace and any trailing text the parser did not consume are kept; only the parsed
   * span is removed.
   */
  public static String delIri(String iri)
  { 
    return IriGens.delPart(iri, IriGensPart.IRI);
  }
  
  // Scheme
  
  public static boolean hasScheme(String iri)
  { 
    return IriGens.hasPart(iri, IriGensPart.SCHEME);
  }

  public static PbOptional<String> getScheme(String iri)
  { 
    return IriGens.getPart(iri, IriGensPart.SCHEME);
  }

  public static String setScheme(String iri, String value)
  { 
    return IriGens.setPart(iri, IriGensPart.SCHEME, value);
  }

  public static String delScheme(String iri)
  { 
    return IriGens.delPart(iri, IriGensPart.SCHEME);
  }
  
  // > Hierarchical
  
  public static boolean hasHier(String iri)
  { 
    return IriGens.hasPart(iri, IriGensPart.HIER);
  }

  public static PbOptional<String> getHier(String iri)
  { 
    return IriGens.getPart(iri, IriGensPart.HIER);
  }

  public static String setHier(String iri, String value)
  { 
    return IriGens.setPart(iri, IriGensPart.HIER, value);
  }

  public static String delHier(String iri)
  { 
    return IriGens.delPart(iri, IriGensPart.HIER);
  }
  
  // > > Authority
  
  public static boolean hasAuthority(String iri)
  { 
    return IriGens.hasPart(iri, IriGensPart.AUTHORITY);
  }

  public static PbOptional<String> getAuthority(String iri)
  { 
    return IriGens.getPart(iri, IriGensPart.AUTHORITY);
  }

  public static String setAuthority(String iri, String value)
  { 
    return IriGens.setPart(iri, IriGensPart.AUTHORITY, value);
  }

  public static String delAuthority(String iri)
  { 
    return IriGens.delPart(iri, IriGensPart.AUTHORITY);
  }
  
  // > > > Userinfo
  
  public static boolean hasUserinfo(String iri)
  { 
    return IriGens.hasPart(iri, IriGensPart.USERINFO);
  }

  public static PbOptional<String> getUserinfo(String iri)
  { 
    return IriGens.getPart(iri, IriGensPart.USERINFO);
  }

  public static String setUserinfo(String iri, String value)
  { 
    return IriGens.setPart(iri, IriGensPart.USERINFO, value);
  }

  public static String delUserinfo(String iri)
  { 
    return IriGens.delPart(iri, IriGensPart.USERINFO);
  }
    
  // > > > Host
  
  public static boolean hasHost(String iri)
  { 
    return IriGens.hasPart(iri, IriGensPart.HOST);
  }

  public static PbOptional<String> getHost(String iri)
  { 
    return IriGens.getPart(iri, IriGensPart.HOST);
  }

  public static String setHost(String iri, String value)
  { 
    return IriGens.setPart(iri, IriGensPart.HOST, value);
  }

  public static String delHost(String iri)
  { 
    return IriGens.delPart(iri, IriGensPart.HOST);
  }
  
  // > > > Port
  
  public static boolean hasPort(String iri)
  { 
    return IriGens.hasPart(iri, IriGensPart.PORT);
  }

  /**
   * The port text must parse fully as a base-10 long that is not negative; leftover characters, a
   * failed parse or a missing port all give empty.
   */
  public static PbOptional<Long> getPort(String iri)
  { 
    PbOptional<String> portPart = 
      IriGens.getPart(iri, IriGensPart.PORT);
    
    if(portPart.isPresent())
    { 
      PbOptional<PbLongs.ParseResult> res = 
        PbLongs.parse(portPart.get(), 10);
      
      if(res.isPresent() &&
        res.get().getCharsRead() == portPart.get().length() &&
        res.get().longValue() >= 0)
      { 
        return PbOptional.of(res.get().longValue());
      }
      else
      { 
        return PbOptional.empty();
      }
    }
    else
    { 
      return PbOptional.empty();
    }
  }

  public static String setPort(String iri, long value)
  { 
    // Negative ports are refused here; a non-negative long always formats to a non-empty string,
    // so setPart never turns this into a deletion.
    PbArguments.checkGreaterOrEqual(value, "value", 0l, "0");
    
    return IriGens.setPart(iri, IriGensPart.PORT, Long.toString(value));
  }

  public static String delPort(String iri)
  { 
    return IriGens.delPart(iri, IriGensPart.PORT);
  }

  // > > Path
  
  public static boolean hasPath(String iri)
  { 
    return IriGens.hasPart(iri, IriGensPart.PATH);
  }

  public static PbOptional<String> getPath(String iri)
  { 
    return IriGens.getPart(iri, IriGensPart.PATH);
  }

  public static String setPath(String iri, String value)
  { 
    return IriGens.setPart(iri, IriGensPart.PATH, value);
  }
  
  public static String delPath(String iri)
  { 
    return IriGens.delPart(iri, IriGensPart.PATH);
  }
  
  /**
   * Splits the path on '/' with String.split, which keeps a leading empty string and drops
   * trailing ones: "/a/b/" gives "", "a", "b", and "/" alone gives no segments. A missing path
   * gives the empty list. Each piece is passed as split to IriPathSegment.Friend.createUnchecked.
   */
  public static IriPathSegmentList getPathSegments(String iri)
  { 
    PbArguments.checkNotNull(iri, "iri");
    
    final PbOptional<String> path = IriGens.getPath(iri);
    if(!path.isPresent())
    { 
      return IriPathSegmentList.getEmptyInstance();
    }
    else
    {
      final String[] segmentsArray = path.get().split(Character.toString('/'));
      final IriPathSegmentList.Builder segments =
        IriPathSegmentList.Builder.newInstance(segmentsArray.length);

      for(int i = 0; i < segmentsArray.length; i++)
      { 
        segments.add(IriPathSegment.Friend.createUnchecked(segmentsArray[i]));
      }
      
      return segments.build();
    }
  }
  
  /**
   * Joins the segments with '/', optionally adds a leading and a trailing '/', and stores the
   * result with setPath. Example: segments "a", "b" with both flags true give "/a/b/"; segments
   * "", "a" already join to "/a", so absolute adds nothing. An empty join reaches setPart as ""
   * and deletes the path.
   */
  public static String setPathSegments(String iri,
    IriPathSegmentList segments,
    boolean absolute, boolean endingWithSolidus)
  { 
    PbArguments.checkNotNull(segments, "segments");
    
    // Separators (size minus one) plus segment lengths plus one per optional solidus; for "a", "b"
    // with both flags that is 1 + 2 + 2 = 5.
    int capacity = 0;
    if(!segments.isEmpty())
    { 
      capacity += segments.size() - 1;
    }
    for(IriPathSegment segment : segments)
    { 
      capacity += segment.toString().length();
    }
    if(absolute) capacity++;
    if(endingWithSolidus) capacity++;
    
    final StringBuilder sb = new StringBuilder(capacity);
    
    boolean solidus = false;
    for(IriPathSegment segment : segments)
    { 
      if(solidus)
      { 
        sb.append('/');
      }
      sb.append(segment.toString());
      solidus = true;
    }
    
    // The length tests keep an empty join empty, so no flag ever turns it into "/".
    if(absolute && sb.length() != 0 && 
      sb.charAt(0) != '/')
    { 
      sb.insert(0, '/');
    }

    if(endingWithSolidus && sb.length() != 0 && 
      sb.charAt(sb.length() - 1) != '/')
    { 
      sb.append('/');
    }
    
    return IriGens.setPath(iri, sb.toString());
  }
  
  // > > Query
  
  public static boolean hasQuery(String iri)
  { 
    return IriGens.hasPart(iri, IriGensPart.QUERY);
  }

  public static PbOptional<String> getQuery(String iri)
  { 
    return IriGens.getPart(iri, IriGensPart.QUERY);
  }

  public static String setQuery(String iri, String value)
  { 
    return IriGens.setPart(iri, IriGensPart.QUERY, value);
  }

  public static String delQuery(String iri)
  { 
    return IriGens.delPart(iri, IriGensPart.QUERY);
  }
  
  // > Fragment
  
  public static boolean hasFragment(String iri)
  { 
    return IriGens.hasPart(iri, IriGensPart.FRAGMENT);
  }

  public static PbOptional<String> getFragment(String iri)
  { 
    return IriGens.getPart(iri, IriGensPart.FRAGMENT);
  }

  public static String setFragment(String iri, String value)
  { 
    return IriGens.setPart(iri, IriGensPart.FRAGMENT, value);
  }

  public static String delFragment(String iri)
  { 
    return IriGens.delPart(iri, IriGensPart.FRAGMENT);
  }
  
  // > Opaque
  
  public static boolean hasOpaque(String iri)
  { 
    return IriGens.hasPart(iri, IriGensPart.OPAQUE);
  }

  public static PbOptional<String> getOpaque(String iri)
  { 
    return IriGens.getPart(iri, IriGensPart.OPAQUE);
  }

  public static String setOpaque(String iri, String value)
  { 
    return IriGens.setPart(iri, IriGensPart.OPAQUE, value);
  }

  public static String delOpaque(String iri)
  { 
    return IriGens.delPart(iri, IriGensPart.OPAQUE);
  }
  
  // Accessor
  
  public static boolean isPathAbsolute(String iri)
  { 
    PbArguments.checkNotNull(iri, "iri");
    
    final PartInfo pi = new PartInfo(IriGensPart.PATH);
    final int[] src = PbStrings.getCodePoints(iri);
    IriGens.partLocate(pi, src, 0);
    
    // False for an IRI without a path; otherwise decided by the path's first code point alone.
    if(pi.length() == 0)
    { 
      return false;
    }
    else if(src[pi.offset()] == '/')
    { 
      return true;
    }
    else
    { 
      return false;
    }
  }
  
  public static boolean isPathEndingWithSolidus(String iri)
  { 
    PbArguments.checkNotNull(iri, "iri");
    
    final PartInfo pi = new PartInfo(IriGensPart.PATH);
    final int[] src = PbStrings.getCodePoints(iri);
    IriGens.partLocate(pi, src, 0);
    
    // The last path code point sits at offset + length - 1; zero length is tested first so that
    // index is never used for an absent path.
    if(pi.length() == 0)
    { 
      return false;
    }
    else if(src[pi.offset() - 1 + pi.length()] == '/')
    { 
      return true;
    }
    else
    { 
      return false;
    }
  }

  // Helper
  
  public static String ensureAuthority(String iri)
  { 
    PbArguments.checkNotNull(iri, "iri");
    
    iri = IriGens.ensurePathAbsolute(iri);

    PartInfo pi = new PartInfo(IriGensPart.AUTHORITY);
    int[] src = PbStrings.getCodePoints(iri);
    IriGens.partLocate(pi, src, 0);
    
    if(pi.length() == 0)
    { 
      final StringBuilder sb = new StringBuilder(iri.length() + 2);
      final PbCodePointIterator it = PbCodePointIterator.newInstance(src);
      
      while(it.hasNext() && it.nextCodePointIndex() < pi.offset())
      { 
        sb.appendCodePoint(it.next());
      }
      sb.appendCodePoint('/');
      sb.appendCodePoint('/');
      while(it.hasNext())
      { 
        sb.appendCodePoint(it.next());
      }
      return sb.toString();
    }
    else
    { // Already has an authority
      return iri;
    }
  }
  
  /**
   * Inserts '/' at the path's offset when a path exists and does not start with one, e.g. "a:b?q"
   * becomes "a:/b?q"; an absent path is left alone.
   */
  public static String ensurePathAbsolute(String iri)
  { 
    PbArguments.checkNotNull(iri, "iri");
    
    PartInfo pi = new PartInfo(IriGensPart.PATH);
    int[] src = PbStrings.getCodePoints(iri);
    IriGens.partLocate(pi, src, 0);
    
    if(pi.length() == 0)
    { // No need to make an absolute path
      return iri;
    }
    else
    { 
      if(src[pi.offset()] != '/')
      { 
        StringBuilder sb = new StringBuilder(iri.length() + 1);
        PbCodePointIterator it = PbCodePointIterator.newInstance(src);
        
        while(it.hasNext() && it.nextCodePointIndex() < pi.offset())
        { 
          sb.appendCodePoint(it.next());
        }
        sb.appendCodePoint('/');
        while(it.hasNext())
        { 
          sb.appendCodePoint(it.next());
        }
        return sb.toString();
      }
      else
      { // Path is already absolute
        return iri;
      }
    }
  }
  
  public static String ensurePathEndingWithSolidus(String iri)
  { 
    PbArguments.checkNotNull(iri, "iri");
    
    PartInfo pi = new PartInfo(IriGensPart.PATH);
    int[] src = PbStrings.getCodePoints(iri);
    IriGens.partLocate(pi, src, 0);
    
    if(pi.length() == 0)
    { 
      // No Need to make it ending with solidus when
      // we have no path.
      return iri;
    }
    else
    { 
      if(src[pi.offset() - 1 + pi.length()] != '/')
      { 
        StringBuilder sb = new StringBuilder(iri.length() + 1);
        PbCodePointIterator it = PbCodePointIterator.newInstance(src);
        
        while(it.hasNext() && 
          it.nextCodePointIndex() < (pi.offset() + pi.length()))
        { 
          sb.appendCodePoint(it.next());
        }
        sb.appendCodePoint('/');
        while(it.hasNext())
        { 
          sb.appendCodePoint(it.next());
        }
        
        return sb.toString();
      }
      else
      { 
        // Path already ends with a solidus
        return iri;
      }
    }
  }
  
  // Validators
  
  public static boolean validatePart(IriGensPart part, String value)
  { 
    PbArguments.checkNotNull(part, "part");
    PbArguments.checkNotNull(value, "value");
      
    // Empty values are rejected before any IriSkip scanner runs.
    if(value.length() == 0)
    { 
      return false;
    }
    
    int[] src = PbStrings.getCodePoints(value);
    
    // Each case accepts the value only when the matching IriSkip scanner, started at 0, consumes
    // every code point; a valid prefix followed by other text returns false.
    switch(part)
    { 
      case IRI:
        {
          return src.length == IriSkip.skipIri(src, 0);
        }
      case SCHEME:
        {
          return src.length == IriSkip.skipScheme(src, 0);
        }
      case USERINFO:
        {
          return src.length == IriSkip.skipIuserInfo(src, 0);
        }
      case AUTHORITY:
        {
          return src.length == IriSkip.skipIauthority(src, 0);
        }
      case HOST:
        {
          return src.length == IriSkip.skipIhost(src, 0);
        }
      case PORT:
        {
          return src.length == IriSkip.skipPort(src, 0);
        }
      case PATH:
        {
          return src.length == IriSkip.skipIpath(src, 0);
        }
      case QUERY:
        {
          return src.length == IriSkip.skipIquery(src, 0);
        }
      case FRAGMENT:
        {
          return src.length == IriSkip.skipIfragment(src, 0);
        }
      case HIER:
        {
          return src.length == IriSkip.skipIhier(src, 0);
        }
      case OPAQUE:
        {
          // OPAQUE is checked with the same whole-IRI scanner as IRI.
          return src.length == IriSkip.skipIri(src, 0);
        }
      // Reached only by a part without a case above; every constant declared in IriGensPart has
      // one.
      default:
        {
          throw new UnimplementedException(
            PbDeprecatedExceptionStrings.enumValueNotImplemented(
            "part", part));
        }
    }
  }
  
  // Parser
  
  /** Locate the requested part and store its position in pi. 
   * @param pos Start searching here for the required part. */
  private static void partLocate(PartInfo pi, int[] src, int pos)
  { 
    PbArguments.checkNotNull(pi, "pi");
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    // Leading whitespace is skipped first, so the IRI span starts after it and every other part is
    // found from that position.
    int wsPos = 
      IriSkip.skipWhiteSpace(src, pos);

    if(pi.part() == IriGensPart.IRI)
    { 
      pi.setOffset(wsPos);
    }
    
    int subPos;

    // partIri records offset and length for whichever part pi asks for; the IRI part is recorded
    // here because its length is known only once the full parse returns.
    subPos = IriGens.partIri(pi, src, wsPos);
    
    if(pi.part() == IriGensPart.IRI)
    { 
      pi.setLength(subPos - wsPos);
    }
  }
  
  /** Find IRI and return position there.
   * @returns End position of the complete IRI. */
  private static int partIri(PartInfo pi, int[] src, int pos)
  { 
    PbArguments.checkNotNull(pi, "pi");
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    // Parts are visited in a fixed order: scheme, hierarchical part, query, fragment. Each offset
    // is set before testing whether the part exists, so a missing part keeps length zero but still
    // marks where it would be inserted.
    int retPos = pos;
    if(pi.part() == IriGensPart.SCHEME)
    { 
      pi.setOffset(retPos);
    }
    
    {
      int subPos = IriSkip.skipScheme(src, retPos);
      
      // A scheme counts only when non-empty and followed by ':'; otherwise retPos stays put and
      // the text is parsed as having no scheme. The SCHEME span includes the ':'.
      if(subPos != retPos &&
        subPos < src.length && src[subPos] == ':')
      { 
        if(pi.part == IriGensPart.SCHEME)
        { 
          pi.length = subPos + 1 - retPos;
        }
        retPos = subPos + 1;
      }
    }
    
    // OPAQUE and HIER both start right after the scheme; HIER ends with the path, OPAQUE at the
    // end of the fragment.
    if(pi.part() == IriGensPart.OPAQUE)
    { 
      pi.setOffset(retPos);
    }
    if(pi.part() == IriGensPart.HIER)
    { 
      pi.setOffset(retPos);
    }
    {
      int subPos;
      
      subPos = IriGens.partIhier(pi, src, retPos);
      
      if(pi.part == IriGensPart.HIER)
      { 
        pi.setLength(subPos - retPos);
      }
      
      retPos = subPos;
    }
    
    if(pi.part() == IriGensPart.QUERY)
    { 
      pi.setOffset(retPos);
    }
    
    // The query span includes the '?' and its content is scanned from one past it, so a lone '?'
    // gives length 1.
    if(retPos < src.length && src[retPos] == '?')
    { 
      int subPos = IriSkip.skipIquery(src, retPos + 1);
      
      if(pi.part() == IriGensPart.QUERY)
      { 
        pi.setLength(subPos - retPos);
      }
      
      retPos = subPos;
    }
    
    if(pi.part() == IriGensPart.FRAGMENT)
    { 
      pi.setOffset(retPos);
    }
    
    // Same layout as the query: the fragment span includes the '#'.
    if(retPos < src.length && src[retPos] == '#')
    { 
      int subPos = IriSkip.skipIfragment(src, retPos + 1);
      
      if(pi.part() == IriGensPart.FRAGMENT)
      { 
        pi.setLength(subPos - retPos);
      }
      
      retPos = subPos;
    }
    
    // Set last so the span covers hierarchical part, query and fragment together.
    if(pi.part() == IriGensPart.OPAQUE)
    { 
      pi.setLength(retPos - pi.offset());
    }
    
    return retPos;
  }

  private static int partIhier(PartInfo pi, int[] src, int pos)
  { 
    PbArguments.checkNotNull(pi, "pi");
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    // Returns the end of the path. With a leading "//" the authority is parsed from the code point
    // after it and the rest is scanned with skipIpathAbEmpty; without it an absolute path is tried
    // first, and a rootless one only when that consumed nothing.
    int authEndPos = pos;
    int pathEndPos = pos;
    
    int length = src.length - pos;
    if(length >= 2 && src[pos] == '/' && src[pos + 1] == '/')
    { 
      authEndPos = IriGens.partIauthority(pi, src, pos + 2);
      
      pathEndPos = IriSkip.skipIpathAbEmpty(src, authEndPos);
    }
    else
    { 
      pathEndPos = IriSkip.skipIpathAbsolute(src, pos);
      if(pathEndPos == pos)
      { 
        pathEndPos = IriSkip.skipIpathRootless(src, pos);
      }
    }
    
    switch(pi.part())
    { 
      case PATH:
        {
          pi.setOffset(authEndPos);
          pi.setLength(pathEndPos - authEndPos);
        }
        break;
      case AUTHORITY:
        {
          pi.setOffset(pos);
          pi.setLength(authEndPos - pos);
        }
        break;
    }
    
    return pathEndPos;
  }
  
  private static int partIauthority(PartInfo pi, int[] src, int pos)
  { 
    PbArguments.checkNotNull(pi, "pi");
    PbArguments.checkNotNull(src, "src");
    PbArguments.checkGreaterOrEqual(pos, "pos", 0, "0");
    PbArguments.checkLessOrEqual(pos, "pos", src.length, "src.length");
    
    int userEndPos;
    int hostEndPos;
    int portEndPos;

    // Userinfo counts only when non-empty and followed by '@', and its span includes the '@';
    // otherwise the host starts at pos. The port span starts at and includes the ':', and stays
    // empty at hostEndPos when there is no ':'. For "u@h:80" the spans are "u@", "h" and ":80".
    userEndPos = IriSkip.skipIuserInfo(src, pos);
    if(userEndPos != pos &&
      userEndPos < src.length && src[userEndPos] == '@')
    { 
      userEndPos += 1;
    }
    else
    { 
      userEndPos = pos;
    }
    
    hostEndPos = IriSkip.skipIhost(src, userEndPos);
    
    portEndPos = hostEndPos;
    if(hostEndPos < src.length && src[hostEndPos] == ':')
    { 
      portEndPos = IriSkip.skipPort(src, hostEndPos + 1);
    }

    switch(pi.part())
    { 
      case HOST:
        {
          pi.setOffset(userEndPos);
          pi.setLength(hostEndPos - userEndPos);
        }
        break;
      case USERINFO:
        {
          pi.setOffset(pos);
          pi.setLength(userEndPos - pos);
        }
        break;
      case PORT:
        {
          pi.setOffset(hostEndPos);
          pi.setLength(portEndPos - hostEndPos);
        }
        break;
    }

    return portEndPos;
  }
  
  /** Storage for a part's position. */
  private static class PartInfo
  { 
    // Variables
    
    private IriGensPart part;
    
    /**
     * Offsets and lengths index code points of the parsed array; zero length is how callers tell a
     * part is absent, while offset still marks where it would go.
     */
    private int offset = 0;
    private int length = 0;
    
    // Constructor

    public PartInfo(IriGensPart part)
    { 
      PbArguments.checkNotNull(part, "part");
      
      this.part = part;
    }
    
    // Properties
    
    public IriGensPart part()
    { return this.part;}
    
    public int offset()
    { return this.offset;}
    public void setOffset(int offset)
    { this.offset = offset;}
    
    public int length()
    { return this.length;}
    public void setLength(int length)
    { this.length = length;}
  }
}

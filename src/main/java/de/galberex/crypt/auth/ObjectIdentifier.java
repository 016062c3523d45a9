/*
 * Represents an object identifier as an array of non-negative integer arcs and defines constants
 * for X.500 name attributes and PKCS #9 attributes. Every instance goes through the private
 * constructor, which rejects arrays that fail isOk(int[]), so no invalid identifier can exist.
 * Callers get instances from the constants, from newInstance (which copies the caller's array) or
 * from parse (which reads the dotted decimal form). The output of toString can be passed back to
 * parse, and equality and hashing depend only on the arc values.
 */
package de.galberex.crypt.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbArrayUtils;
import de.galberex.pb.PbParsingException;

import java.util.Arrays;

public final class ObjectIdentifier extends AttributeType {
  /**
   * commonName OBJECT-IDENTIFIER ::= { id-at 3 }
   */
  public static final ObjectIdentifier X500_NAME_COMMON_NAME = new ObjectIdentifier(new int[] {2, 5, 4, 3});

  /**
   * surname OBJECT-IDENTIFIER ::= { id-at 4 }
   */
  public static final ObjectIdentifier X500_NAME_SURNAME = new ObjectIdentifier(new int[] {2, 5, 4, 4});

  /**
   * serialNumber OBJECT-IDENTIFIER ::= { id-at 5 }
   */
  public static final ObjectIdentifier X500_NAME_SERIALNUMBER = new ObjectIdentifier(new int[] {2, 5, 4, 5});

  /**
   * countryName OBJECT-IDENTIFIER ::= { id-at 6 }
   */
  public static final ObjectIdentifier X500_NAME_COUNTRY_NAME = new ObjectIdentifier(new int[] {2, 5, 4, 6});

  /**
   * localityName OBJECT-IDENTIFIER ::= { id-at 7 }
   */
  public static final ObjectIdentifier X500_NAME_LOCALITY_NAME = new ObjectIdentifier(new int[] {2, 5, 4, 7});

  /**
   * stateOrProvinceName OBJECT-IDENTIFIER ::= { id-at 8 }
   */
  public static final ObjectIdentifier X500_NAME_STATE_NAME = new ObjectIdentifier(new int[] {2, 5, 4, 8});

  /**
   * streetAddress OBJECT-IDENTIFIER ::= { id-at 9 }
   */
  public static final ObjectIdentifier X500_NAME_STREET_ADDRESS = new ObjectIdentifier(new int[] {2, 5, 4, 9});

  /**
   * organizationName OBJECT-IDENTIFIER ::= { id-at 10 }
   */
  public static final ObjectIdentifier X500_NAME_ORGANISATION = new ObjectIdentifier(new int[] {2, 5, 4, 10});

  /**
   * organizationalUnitName OBJECT-IDENTIFIER ::= { id-at 11 }
   */
  public static final ObjectIdentifier X500_NAME_ORGANISATION_UNIT = new ObjectIdentifier(new int[] {2, 5, 4, 11});

  /**
   * title OBJECT-IDENTIFIER ::= { id-at 12 }
   */
  public static final ObjectIdentifier X500_NAME_TITLE = new ObjectIdentifier(new int[] {2, 5, 4, 12});

  /**
   * givenName OBJECT-IDENTIFIER ::= { id-at 42 }
   */
  public static final ObjectIdentifier X500_NAME_GIVEN_NAME = new ObjectIdentifier(new int[] {2, 5, 4, 42});

  /**
   * initials OBJECT-IDENTIFIER ::= { id-at 43 }
   */
  public static final ObjectIdentifier X500_NAME_INITIALS = new ObjectIdentifier(new int[] {2, 5, 4, 43});

  /**
   * generationQualifier OBJECT-IDENTIFIER ::= { id-at 44 }
   */
  public static final ObjectIdentifier X500_NAME_GENERATION_QUALIFIER = new ObjectIdentifier(new int[] {2, 5, 4, 44});

  /**
   * dnQualifier OBJECT-IDENTIFIER ::= { id-at 46 }
   */
  public static final ObjectIdentifier X500_NAME_DN_QUALIFIER = new ObjectIdentifier(new int[] {2, 5, 4, 46});

  /**
   * ipAddress OBJECT-IDENTIFIER ::= {iso(1) identified-organization(3) dod(6) internet(1) private(4) enterprise(1)
   * 42 2 11 2 1}
   */
  public static final ObjectIdentifier X500_NAME_IP_ADDRESS =
      new ObjectIdentifier(new int[] {1, 3, 6, 1, 4, 1, 42, 2, 11, 2, 1});

  /**
   * domainComponent ::= {ccitt(0) data(9) pss(2342) ucl(19200300) pilot(100) pilotAttributeType(1) domainComponent(25)}
   */
  public static final ObjectIdentifier X500_NAME_DOMAIN_COMPONENT =
      new ObjectIdentifier(new int[] {0, 9, 2342, 19200300, 100, 1, 25});

  /**
   * userId ::= {ccitt(0) data(9) pss(2342) ucl(19200300) pilot(100) pilotAttributeType(1) userId(1)}
   */
  public static final ObjectIdentifier X500_NAME_USER_ID =
      new ObjectIdentifier(new int[] {0, 9, 2342, 19200300, 100, 1, 1});

  /**
   * pkcs-9 EmailAddress
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_EMAIL_ADDRESS = new ObjectIdentifier(new int[] {1, 2, 840,
      113549, 1, 9, 1});

  /**
   * pkcs-9 UnstructuredName
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_UNSTRUCTURED_NAME = new ObjectIdentifier(new int[] {1, 2, 840,
      113549, 1, 9, 2});

  /**
   * pkcs-9 ContentType
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_CONTENT_TYPE = new ObjectIdentifier(new int[] {1, 2, 840,
      113549, 1, 9, 3});

  /**
   * pkcs-9 MessageDigest
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_MESSAGE_DIGEST = new ObjectIdentifier(new int[] {1, 2, 840,
      113549, 1, 9, 4});

  /**
   * pkcs-9 SigningTime
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_SIGNING_TIME = new ObjectIdentifier(new int[] {1, 2, 840,
      113549, 1, 9, 5});

  /**
   * pkcs-9 Countersignature
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_COUNTERSIGNATURE = new ObjectIdentifier(new int[] {1, 2, 840,
      113549, 1, 9, 6});

  /**
   * pkcs-9 ChallengePassword
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_CHALLENGE_PASSWORD = new ObjectIdentifier(new int[] {1, 2, 840,
      113549, 1, 9, 7});

  /**
   * pkcs-9 UnstructuredAddress
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_UNSTRUCTURED_ADDRESS = new ObjectIdentifier(new int[] {1, 2,
      840, 113549, 1, 9, 8});

  /**
   * pkcs-9 ExtendedCertificateAttributes
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_EXTENDED_CERTIFICATE_ATTRIBUTES = new ObjectIdentifier(
      new int[] {1, 2, 840, 113549, 1, 9, 9});

  /**
   * pkcs-9 IssuerAndSerialNumber
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_ISSUER_SERIALNUMBER = new ObjectIdentifier(new int[] {1, 2,
      840, 113549, 1, 9, 10});

  /**
   * Extension-Request
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_EXTENSION_REQUEST = new ObjectIdentifier(new int[] {1, 2,
      840, 113549, 1, 9, 14});

  /**
   * SMIMECapabilities
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_SMIME_CAPABILITY = new ObjectIdentifier(new int[] {1, 2,
      840, 113549, 1, 9, 15});

  /**
   * SigningCertificate
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_SIGNING_CERTIFICATE = new ObjectIdentifier(new int[] {1, 2,
      840, 113549, 1, 9, 12});

  /**
   * SignatureTimestampToken
   */
  public static final ObjectIdentifier PKCS9_ATTRIBUTE_SIGNATURE_TIMESTAMP_TOKEN = new ObjectIdentifier(new int[] {
      1, 2, 840, 113549, 1, 9, 16, 2, 14});

  /**
   * Never changed after construction, and no method hands it out, so the arcs stay fixed for the
   * life of the instance.
   */
  private int[] oid;

  /**
   * Copies the array before wrapping it, so later changes the caller makes to oid do not affect
   * the identifier.
   */
  public static ObjectIdentifier newInstance(int[] oid) {
    PbArguments.checkNotNull(oid, "oid");
    int[] copiedOid = new int[oid.length];
    System.arraycopy(oid, 0, copiedOid, 0, oid.length);
    return new ObjectIdentifier(copiedOid);
  }

  /**
   * Copies count arcs starting at offset; for example, offset 1 and count 3 over {9, 2, 5, 4} give
   * 2.5.4.
   */
  public static ObjectIdentifier newInstance(int[] oid, int offset, int count) {
    PbArguments.checkNotNull(oid, "oid");
    PbArrayUtils.checkOffsetAndCount(offset, "offset", count, "count", oid.length, "oid.length");
    int[] copiedOid = new int[count];
    System.arraycopy(oid, offset, copiedOid, 0, count);
    return new ObjectIdentifier(copiedOid);
  }

  public static ObjectIdentifier parse(String oid) throws PbParsingException {
    PbArguments.checkNotNull(oid, "oid");
    if (oid.length() == 0) {
      throw PbParsingException.newInstance("Empty oid.");
    }
    int count = 1;
    for (int i = 0; i < oid.length(); i++) {
      if (oid.charAt(i) == '.') {
        count++;
      }
    }
    int[] oidInts = new int[count];
    int componentStart = 0;
    int index = 0;
    // Each dot closes the piece that began after the previous dot; the piece after the last dot is
    // not followed by a dot and is handled below the loop.
    for (int i = 0; i < oid.length(); i++) {
      if (oid.charAt(i) == '.') {
        String component = oid.substring(componentStart, i);
        try {
          oidInts[index] = Integer.parseInt(component);
          index++;
          componentStart = i + 1;
        }
        catch (NumberFormatException e) {
          throw PbParsingException.newInstance("Invalid component: " + component, e);
        }
      }
    }
    // Handles the final piece; with no dots at all, this is the whole string.
    String component = oid.substring(componentStart);
    try {
      oidInts[index] = Integer.parseInt(component);
    }
    catch (NumberFormatException e) {
      throw PbParsingException.newInstance("Invalid component: " + component, e);
    }
    // parseInt accepts a leading minus sign, so negative arcs are caught only here, as are a
    // single arc or a first arc above 2.
    if (!isOk(oidInts)) {
      throw PbParsingException.newInstance("Invalid oid: " + Arrays.toString(oidInts));
    }
    return new ObjectIdentifier(oidInts);
  }

  /**
   * Only PbParsingException is mapped to false, so any other exception thrown while parsing still
   * propagates.
   */
  public static boolean isOk(String oid) {
    try {
      parse(oid);
      return true;
    }
    catch (PbParsingException e) {
      return false;
    }
  }

  /**
   * Requires at least two arcs, no negative arc, and a first arc of 0, 1 or 2. When the first arc
   * is 0 or 1, the second arc may not exceed 39, as the X.660 rules require. For example, {1, 39}
   * passes, while {1, 40} and {3, 1} fail.
   */
  public static boolean isOk(int[] oid) {
    PbArguments.checkNotNull(oid, "oid");
    if (oid.length < 2) {
      return false;
    }
    for (int i = 0; i < oid.length; i++) {
      if (oid[i] < 0) {
        return false;
      }
    }
    if (oid[0] > 2) {
      return false;
    }
    if (oid[0] < 2 && oid[1] > 39) {
      return false;
    }
    return true;
  }

  /**
   * Stores the array without copying it, so the factories above either copy the array or build a
   * fresh one before calling this.
   */
  private ObjectIdentifier(int[] oid) {
    if (!isOk(oid)) {
      throw new IllegalArgumentException("Invalid oid: " + Arrays.toString(oid));
    }
    this.oid = oid;
  }

  @Override
  public int hashCode() {
    // Hashes the arc values rather than the array identity, which keeps hashCode consistent with
    // equals.
    return Arrays.hashCode(oid);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ObjectIdentifier)) {
      return false;
    }
    ObjectIdentifier other = (ObjectIdentifier) obj;
    if (!Arrays.equals(oid, other.oid)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < oid.length; i++) {
      if (i != 0) {
        builder.append('.');
      }
      builder.append(oid[i]);
    }
    return builder.toString();
  }
}

/*
 * Converts public-key information (key type, size in bits and named elliptic curve) between
 * CertKeyInfo and a JSON object with the members keyType, keySize and ellipticCurve. toJson writes
 * only the fields that are present. copyWithJson lays whichever JSON members parse over an
 * existing CertKeyInfo, and fromJson is that same step applied to the default instance. The
 * private helpers turn key types into the fixed strings RSA and EC, and curves into their
 * constant's string with the CRY_EC_TYPE_ prefix removed; they undo both mappings when reading.
 */
package de.galberex.anfe.rest.objects.nodes;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.cert.CertKeyInfo;
import de.galberex.cry.pkey.CryPkeyEcNamedCurve;
import de.galberex.cry.pkey.CryPkeyType;

public final class CertKeyInfoRest
{
  /**
   * JSON member names; toString returns the stored name so each call site uses the constant
   * directly as the key.
   */
  private enum Values
  {
    KEY_TYPE("keyType"),
    KEY_SIZE("keySize"),
    ELLIPTIC_CURVE("ellipticCurve");

    private final String name;

    private Values(final String name)
    {
      PbArguments.checkNotNull(name, "name");
      this.name = name;
    }

    @Override
    public String toString()
    {
      return name;
    }
  }

  /**
   * Both curve helpers use this prefix: writing strips it and reading puts it back, so a curve
   * survives a round trip only while the two agree.
   */
  private static final String ellipticCurvePrefix = "CRY_EC_TYPE_";

  /**
   * Each of the three members is written only when present, so a CertKeyInfo with nothing set
   * gives an empty object.
   */
  public static JsonObject toJson(final CertKeyInfo source)
  {
    PbArguments.checkNotNull(source, "source");

    final JsonObject.Builder builder = JsonObject.Builder.newInstance();

    final PbOptional<CryPkeyType> keyType = source.getKeyType();
    if (keyType.isPresent())
    {
      builder.putString(Values.KEY_TYPE.toString(), keyTypeToString(keyType.get()));
    }

    final PbOptional<PbIntPositive> keySize = source.getBits();
    if (keySize.isPresent())
    {
      builder.putInt(Values.KEY_SIZE.toString(), keySize.get().intValue());
    }

    final PbOptional<CryPkeyEcNamedCurve> ellipticCurve = source.getEcType();
    if (ellipticCurve.isPresent())
    {
      builder.putString(Values.ELLIPTIC_CURVE.toString(), ellipticCurveToString(ellipticCurve.get()));
    }

    return builder.build();
  }

  public static CertKeyInfo fromJson(final JsonObject object)
  {
    return copyWithJson(CertKeyInfo.getDefaultInstance(), object);
  }

  public static CertKeyInfo copyWithJson(final CertKeyInfo source, final JsonObject object)
  {
    PbArguments.checkNotNull(source, "source");
    PbArguments.checkNotNull(object, "object");

    // Starting from source's builder means a member that is missing or does not parse keeps
    // source's value instead of clearing it.
    final CertKeyInfo.Builder builder = source.newBuilder();

    final PbOptional<CryPkeyType> keyType = keyTypeFromString(object.getString(Values.KEY_TYPE.toString()));
    if (keyType.isPresent())
    {
      builder.setKeyType(keyType.get());
    }

    // A key size that is absent, or that PbIntPositive.fromInt does not accept, leaves bits as
    // they are in source.
    final PbOptional<PbIntPositive> keySize = PbIntPositive.fromInt(object.getInt(Values.KEY_SIZE.toString()));
    if (keySize.isPresent())
    {
      builder.setBits(keySize.get());
    }

    final PbOptional<CryPkeyEcNamedCurve> ellipticCurve = ellipticCurveFromString(object.getString(Values.ELLIPTIC_CURVE.toString()));
    if (ellipticCurve.isPresent())
    {
      builder.setEcType(ellipticCurve.get());
    }

    return builder.build();
  }

  private static String keyTypeToString(final CryPkeyType keyType)
  {
    PbArguments.checkNotNull(keyType, "keyType");

    // Only RSA and EC have a JSON name, and any other key type throws UnimplementedEnumError, so a
    // new CryPkeyType constant needs a case here and in keyTypeFromString.
    switch (keyType)
    {
      case RSA : return "RSA";
      case EC : return "EC";
      default : throw new UnimplementedEnumError(keyType);
    }
  }

  private static PbOptional<CryPkeyType> keyTypeFromString(final PbOptional<String> keyType)
  {
    PbArguments.checkNotNull(keyType, "keyType");

    if (!keyType.isPresent())
      return PbOptional.empty();

    // Matching is exact and case-sensitive: a string such as "rsa" yields empty, which
    // copyWithJson treats like a missing member.
    if (keyType.get().equals("RSA"))
      return PbOptional.of(CryPkeyType.RSA);
    else
      if (keyType.get().equals("EC"))
        return PbOptional.of(CryPkeyType.EC);
      else
        return PbOptional.empty();
  }

  private static String ellipticCurveToString(final CryPkeyEcNamedCurve ellipticCurve)
  {
    PbArguments.checkNotNull(ellipticCurve, "ellipticCurve");

    // Expects the constant's string to begin with the prefix: a constant printing as CRY_EC_TYPE_X
    // is written as X, and a string shorter than the prefix would make substring throw.
    final String string = ellipticCurve.toString();
    return string.substring(CertKeyInfoRest.ellipticCurvePrefix.length());
  }

  private static PbOptional<CryPkeyEcNamedCurve> ellipticCurveFromString(final PbOptional<String> ellipticCurve)
  {
    PbArguments.checkNotNull(ellipticCurve, "ellipticCurve");

    if (!ellipticCurve.isPresent())
      return PbOptional.empty();

    // Rebuilds the full constant string, so X becomes CRY_EC_TYPE_X again; the result of
    // CryPkeyEcNamedCurve.fromString, empty or not, is returned as is.
    return CryPkeyEcNamedCurve.fromString(CertKeyInfoRest.ellipticCurvePrefix + ellipticCurve.get());
  }

  private CertKeyInfoRest() {}
}

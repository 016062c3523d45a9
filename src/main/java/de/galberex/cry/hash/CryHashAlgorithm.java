/*
 * Lists hash algorithms, each with a prefixed string name returned by toString and a numeric id
 * returned by id() for PbIdEnum. The fromString overloads look text up through PbIdEnums over all
 * ten constants and return a PbOptional. CryJnaHash takes a value of this type to choose the
 * algorithm of a native hash.
 */
package de.galberex.cry.hash;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CryHashAlgorithm
  implements
    PbIdEnum
{
  /**
   * Ids are given explicitly and run from 0 to 9 in declaration order, so reordering the constants
   * would not change them.
   */
  MD5("CRY_HASH_ALGORITHM_MD5", 0),
  SHA1("CRY_HASH_ALGORITHM_SHA1", 1),
  SHA2_224("CRY_HASH_ALGORITHM_SHA2_224", 2),
  SHA2_256("CRY_HASH_ALGORITHM_SHA2_256", 3),
  SHA2_384("CRY_HASH_ALGORITHM_SHA2_384", 4),
  SHA2_512("CRY_HASH_ALGORITHM_SHA2_512", 5),
  SHA3_224("CRY_HASH_ALGORITHM_SHA3_224", 6),
  SHA3_256("CRY_HASH_ALGORITHM_SHA3_256", 7),
  SHA3_384("CRY_HASH_ALGORITHM_SHA3_384", 8),
  SHA3_512("CRY_HASH_ALGORITHM_SHA3_512", 9);

  private final String name;
  private final long id;

  CryHashAlgorithm(final String name, final long id)
  {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString()
  {
    return name;
  }

  @Override
  public long id()
  {
    return id;
  }

  public static PbOptional<CryHashAlgorithm> fromString(final String value)
  {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<CryHashAlgorithm> fromString(final PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, values());
  }
}

/*
 * Enumerates three product identifiers whose string form equals the constant name.
 */
package de.galberex.anfe.tls_tools;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ProbeTlsProduct
{
  ANYNODEFE("ANYNODEFE"),
  ANYNODE("ANYNODE"),
  ANYNODEMON("ANYNODEMON");
  
  private final String name;
  
  ProbeTlsProduct(String name)
  {
    this.name = name;
  }
  
  @Override
  public String toString()
  {
    return name;
  }
  
  public static PbOptional<ProbeTlsProduct> fromString(String value)
  {
    // Lookup is delegated to Enums.fromString over all constants, and the match comes back as a
    // PbOptional.
    return Enums.fromString(value, values());
  }
  
  public static PbOptional<ProbeTlsProduct> fromString(PbOptional<String> value)
  {
    return Enums.fromString(value, values());
  }
  
  /**
   * Duplicates collapse, and Guava's enum set iterates in declaration order regardless of input
   * order.
   */
  public static ImmutableSet<ProbeTlsProduct> normalize(Iterable<ProbeTlsProduct> values)
  {
    PbArguments.checkNotNull(values, "values");
    return Sets.immutableEnumSet(values);
  }
}

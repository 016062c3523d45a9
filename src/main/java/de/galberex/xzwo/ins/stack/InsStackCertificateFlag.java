/*
 * Lists the certificate handling flags an INS stack can carry. Each flag has a string name used
 * for parsing and printing and a numeric id derived from its bit position. normalize turns any
 * collection of flags into an immutable set with duplicates removed, and drops DONT_DEMAND_CLIENT
 * whenever DONT_REQUEST_CLIENT is present.
 */
package de.galberex.xzwo.ins.stack;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.HashSet;
import java.util.Set;

/**
 * Certificate flag of an INS stack.
 */
public enum InsStackCertificateFlag implements PbIdEnum {
  DONT_REQUEST_CLIENT("INS_STACK_CERTIFICATE_FLAG_DONT_REQUEST_CLIENT", 0),

  DONT_DEMAND_CLIENT("INS_STACK_CERTIFICATE_FLAG_DONT_DEMAND_CLIENT", 1),

  DONT_VALIDATE_CLIENT("INS_STACK_CERTIFICATE_FLAG_DONT_VALIDATE_CLIENT", 2),

  DONT_VALIDATE_SERVER("INS_STACK_CERTIFICATE_FLAG_DONT_VALIDATE_SERVER", 3),

  DISABLE_SUBJECT_CHECKS("INS_STACK_CERTIFICATE_FLAG_DISABLE_SUBJECT_CHECKS", 4),

  LENIENT_IP_ADDRESS_SUBJECT_CHECKS("INS_STACK_CERTIFICATE_FLAG_LENIENT_IP_ADDRESS_SUBJECT_CHECKS", 5),

  DISABLE_WILDCARD_PROCESSING("INS_STACK_CERTIFICATE_FLAG_DISABLE_WILDCARD_PROCESSING", 6);

  private final String name;
  private final long   id;

  /**
   * The id comes from PbIdEnumSets.id applied to the bit number given with each constant; the
   * constants use the distinct bits 0 to 6.
   */
  private InsStackCertificateFlag(String name, int bit) {
    this.name = name;
    this.id = PbIdEnumSets.id(bit);
  }

  @Override
  public String toString() {
    return this.name;
  }

  public long id() {
    return this.id;
  }

  public static PbOptional<InsStackCertificateFlag> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<InsStackCertificateFlag> fromString(
      PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

  public static ImmutableSet<InsStackCertificateFlag> normalize(
      Iterable<InsStackCertificateFlag> values) {
    PbArguments.checkNotNull(values, "values");

    // For DONT_REQUEST_CLIENT, DONT_DEMAND_CLIENT and DONT_VALIDATE_SERVER listed twice, the
    // result is DONT_REQUEST_CLIENT and DONT_VALIDATE_SERVER.
    Set<InsStackCertificateFlag> setBuilder = new HashSet<>();
    boolean containsDontRequestClient = false;
    for (InsStackCertificateFlag flag : values) {
      if (flag == DONT_REQUEST_CLIENT) {
        containsDontRequestClient = true;
      }
      setBuilder.add(flag);
    }
    // DONT_REQUEST_CLIENT supersedes DONT_DEMAND_CLIENT
    if (containsDontRequestClient) {
      setBuilder.remove(DONT_DEMAND_CLIENT);
    }

    return Sets.immutableEnumSet(setBuilder);
  }
}

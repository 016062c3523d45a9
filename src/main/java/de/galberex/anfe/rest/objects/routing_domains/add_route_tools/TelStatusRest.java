/*
 * Converts TelStatusNoSuccess constants to and from their constant-name strings using two
 * immutable lookup tables that are built once, when the class is initialized. telStatusToString is
 * strict: a constant missing from its table raises UnimplementedEnumError. stringToStatus is
 * lenient: absent input and unrecognized text both yield an empty optional, so callers can skip
 * names they do not know. A status survives a write-then-read round trip only if it appears in
 * both tables with the same spelling, so the two tables have to be kept in step.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.tel.TelStatusNoSuccess;

public class TelStatusRest {

  /**
   * Forward table read by telStatusToString, covering 32 constants: twelve named ones plus
   * DOMAIN_SPECIFIC_0 through DOMAIN_SPECIFIC_19. A constant left out here is not skipped on
   * output; it raises an error.
   */
  private static final ImmutableMap<TelStatusNoSuccess, String> STATUS_TO_STRING_MAP;
  static {
    // ImmutableMap.Builder keeps insertion order, but lookups do not depend on it, so entries can
    // be listed in any order.
    final ImmutableMap.Builder<TelStatusNoSuccess, String> statusToStringMapBuilder = ImmutableMap.builder();
    statusToStringMapBuilder.put(TelStatusNoSuccess.DIAL_STRING, "DIAL_STRING");
    statusToStringMapBuilder.put(TelStatusNoSuccess.NETWORK_PERMISSION, "NETWORK_PERMISSION");
    statusToStringMapBuilder.put(TelStatusNoSuccess.NETWORK_CONGESTION, "NETWORK_CONGESTION");
    statusToStringMapBuilder.put(TelStatusNoSuccess.NETWORK_EQUIPMENT, "NETWORK_EQUIPMENT");
    statusToStringMapBuilder.put(TelStatusNoSuccess.USER_BUSY, "USER_BUSY");
    statusToStringMapBuilder.put(TelStatusNoSuccess.USER_REDIRECTED, "USER_REDIRECTED");
    statusToStringMapBuilder.put(TelStatusNoSuccess.USER_NOT_RESPONDING, "USER_NOT_RESPONDING");
    statusToStringMapBuilder.put(TelStatusNoSuccess.USER_NOT_SELECTED, "USER_NOT_SELECTED");
    statusToStringMapBuilder.put(TelStatusNoSuccess.USER_REJECTED, "USER_REJECTED");
    statusToStringMapBuilder.put(TelStatusNoSuccess.USER_TERMINATED, "USER_TERMINATED");
    statusToStringMapBuilder.put(TelStatusNoSuccess.MEDIA_NEGOTIATION, "MEDIA_NEGOTIATION");
    statusToStringMapBuilder.put(TelStatusNoSuccess.ERROR, "ERROR");
    // Each DOMAIN_SPECIFIC_n constant maps to its own name with the same index, for example
    // DOMAIN_SPECIFIC_7 to "DOMAIN_SPECIFIC_7".
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_0, "DOMAIN_SPECIFIC_0");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_1, "DOMAIN_SPECIFIC_1");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_2, "DOMAIN_SPECIFIC_2");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_3, "DOMAIN_SPECIFIC_3");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_4, "DOMAIN_SPECIFIC_4");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_5, "DOMAIN_SPECIFIC_5");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_6, "DOMAIN_SPECIFIC_6");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_7, "DOMAIN_SPECIFIC_7");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_8, "DOMAIN_SPECIFIC_8");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_9, "DOMAIN_SPECIFIC_9");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_10, "DOMAIN_SPECIFIC_10");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_11, "DOMAIN_SPECIFIC_11");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_12, "DOMAIN_SPECIFIC_12");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_13, "DOMAIN_SPECIFIC_13");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_14, "DOMAIN_SPECIFIC_14");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_15, "DOMAIN_SPECIFIC_15");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_16, "DOMAIN_SPECIFIC_16");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_17, "DOMAIN_SPECIFIC_17");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_18, "DOMAIN_SPECIFIC_18");
    statusToStringMapBuilder.put(TelStatusNoSuccess.DOMAIN_SPECIFIC_19, "DOMAIN_SPECIFIC_19");
    // build() rejects duplicate keys, so a constant entered twice fails class initialization, and
    // every later use of this class fails with it.
    STATUS_TO_STRING_MAP = statusToStringMapBuilder.build();
  }

  /**
   * Reverse table read by stringToStatus, holding the same 32 pairs with key and value swapped.
   * Keys match exactly and are case-sensitive, so "user_busy" or "USER_BUSY " finds nothing.
   */
  private static final ImmutableMap<String, TelStatusNoSuccess> STRING_TO_STATUS_MAP;
  static {
    final ImmutableMap.Builder<String, TelStatusNoSuccess> stringToStatusMapBuilder = ImmutableMap.builder();
    stringToStatusMapBuilder.put("DIAL_STRING", TelStatusNoSuccess.DIAL_STRING);
    stringToStatusMapBuilder.put("NETWORK_PERMISSION", TelStatusNoSuccess.NETWORK_PERMISSION);
    stringToStatusMapBuilder.put("NETWORK_CONGESTION", TelStatusNoSuccess.NETWORK_CONGESTION);
    stringToStatusMapBuilder.put("NETWORK_EQUIPMENT", TelStatusNoSuccess.NETWORK_EQUIPMENT);
    stringToStatusMapBuilder.put("USER_BUSY", TelStatusNoSuccess.USER_BUSY);
    stringToStatusMapBuilder.put("USER_REDIRECTED", TelStatusNoSuccess.USER_REDIRECTED);
    stringToStatusMapBuilder.put("USER_NOT_RESPONDING", TelStatusNoSuccess.USER_NOT_RESPONDING);
    stringToStatusMapBuilder.put("USER_NOT_SELECTED", TelStatusNoSuccess.USER_NOT_SELECTED);
    stringToStatusMapBuilder.put("USER_REJECTED", TelStatusNoSuccess.USER_REJECTED);
    stringToStatusMapBuilder.put("USER_TERMINATED", TelStatusNoSuccess.USER_TERMINATED);
    stringToStatusMapBuilder.put("MEDIA_NEGOTIATION", TelStatusNoSuccess.MEDIA_NEGOTIATION);
    stringToStatusMapBuilder.put("ERROR", TelStatusNoSuccess.ERROR);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_0", TelStatusNoSuccess.DOMAIN_SPECIFIC_0);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_1", TelStatusNoSuccess.DOMAIN_SPECIFIC_1);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_2", TelStatusNoSuccess.DOMAIN_SPECIFIC_2);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_3", TelStatusNoSuccess.DOMAIN_SPECIFIC_3);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_4", TelStatusNoSuccess.DOMAIN_SPECIFIC_4);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_5", TelStatusNoSuccess.DOMAIN_SPECIFIC_5);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_6", TelStatusNoSuccess.DOMAIN_SPECIFIC_6);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_7", TelStatusNoSuccess.DOMAIN_SPECIFIC_7);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_8", TelStatusNoSuccess.DOMAIN_SPECIFIC_8);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_9", TelStatusNoSuccess.DOMAIN_SPECIFIC_9);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_10", TelStatusNoSuccess.DOMAIN_SPECIFIC_10);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_11", TelStatusNoSuccess.DOMAIN_SPECIFIC_11);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_12", TelStatusNoSuccess.DOMAIN_SPECIFIC_12);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_13", TelStatusNoSuccess.DOMAIN_SPECIFIC_13);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_14", TelStatusNoSuccess.DOMAIN_SPECIFIC_14);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_15", TelStatusNoSuccess.DOMAIN_SPECIFIC_15);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_16", TelStatusNoSuccess.DOMAIN_SPECIFIC_16);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_17", TelStatusNoSuccess.DOMAIN_SPECIFIC_17);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_18", TelStatusNoSuccess.DOMAIN_SPECIFIC_18);
    stringToStatusMapBuilder.put("DOMAIN_SPECIFIC_19", TelStatusNoSuccess.DOMAIN_SPECIFIC_19);
    // Like the forward table, a duplicated key here makes build() throw during class
    // initialization.
    STRING_TO_STATUS_MAP = stringToStatusMapBuilder.build();
  }

  /**
   * Looks the constant up in the forward table, so USER_BUSY returns "USER_BUSY". The returned
   * text is the exact key that stringToStatus accepts.
   */
  public static String telStatusToString(final TelStatusNoSuccess status) {
    PbArguments.checkNotNull(status, "status");
    final String result = STATUS_TO_STRING_MAP.get(status);
    // A null lookup result means a constant exists in the enum but was never added to the forward
    // table. Throwing here makes such an addition show up at serialization, instead of the status
    // being silently dropped from the output.
    if (result == null) {
      throw new UnimplementedEnumError(status);
    } else {
      return result;
    }
  }

  /**
   * The input and the result are both optionals. For example, of("USER_BUSY") gives of(USER_BUSY),
   * of("BUSY") gives empty, and empty gives empty. The caller cannot tell an absent name from an
   * unrecognized one.
   */
  public static PbOptional<TelStatusNoSuccess> stringToStatus(final PbOptional<String> str) {
    PbArguments.checkNotNull(str, "str");
    if (!str.isPresent()) {
      return PbOptional.empty();
    } else {
      final TelStatusNoSuccess status = STRING_TO_STATUS_MAP.get(str.get());
      // Unknown text maps to empty instead of an error, which lets callers ignore names that this
      // table does not list.
      if (status == null) {
        return PbOptional.empty();
      } else{
        return PbOptional.of(status);
      }
    }
  }
}

/*
 * The two IPC client types, SNMP and WMI, each given a long id through PbIdEnumSets.id from its
 * own bit position. Lookup by string is done through PbIdEnums, and normalize turns any iterable
 * of types into an immutable enum set.
 */
package de.galberex.xzwo.ev.ipc;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum EvIpcClientType implements PbIdEnum {
   SNMP("EV_IPC_CLIENT_TYPE_SNMP", 0),
   WMI("EV_IPC_CLIENT_TYPE_WMI", 1);

   private final String name;
   private final long id;

   /**
    * The id comes from the bit index, and the two constants use different bits.
    */
   private EvIpcClientType(String name, int bit) {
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

   public static PbOptional<EvIpcClientType> fromString(String s) {
      return PbIdEnums.fromString(s, values());
   }

   public static PbOptional<EvIpcClientType> fromString(PbOptional<String> s) {
      return PbIdEnums.fromString(s, values());
   }

   /**
    * Duplicates collapse and the set iterates in declaration order, so [WMI, SNMP, WMI] becomes
    * {SNMP, WMI}.
    */
   public static ImmutableSet<EvIpcClientType> normalize(
         Iterable<EvIpcClientType> values
   ) {
      PbArguments.checkNotNull(values, "values");
      return Sets.immutableEnumSet(values);
   }
}

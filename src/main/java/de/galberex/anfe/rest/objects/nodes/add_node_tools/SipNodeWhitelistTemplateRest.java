/*
 * Converts SipNodeWhitelistTemplate values to and from an AnfeIpcxSipNodeWhitelistTemplate struct
 * and a JsonObject, handing the entry list to InFilterEntryListRest in each direction. The copy
 * methods lay whichever fields the input carries over a starting value, so absent fields keep that
 * value's settings. The plain from methods use the default instance as that starting value.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipNodeWhitelistTemplate;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

public class SipNodeWhitelistTemplateRest
{
   public static AnfeIpcxSipNodeWhitelistTemplate toIpcxStruct(SipNodeWhitelistTemplate source)
   {
      final AnfeIpcxSipNodeWhitelistTemplate.Builder builder = AnfeIpcxSipNodeWhitelistTemplate.Builder.newInstance();
      builder.setAllowOnlyNegotiatedPeersForRtp(source.isAllowOnlyNegotiatedPeersForRtp());
      // An empty list is left out of the struct; fromIpcxStruct then keeps the default empty list,
      // so the round trip still gives an equal value.
      if (!source.getEntries().isEmpty())
      {
         builder.setEntries(InFilterEntryListRest.toIpcxStruct(source.getEntries()));
      }
      return builder.build();
   }

   public static SipNodeWhitelistTemplate fromIpcxStruct(AnfeIpcxSipNodeWhitelistTemplate restStruct) throws PbRestorationException
   {
      return copyFromRestStruct(SipNodeWhitelistTemplate.getDefaultInstance(), restStruct);
   }

   /**
    * Example: object has flag false and three entries, and the struct carries only the flag as
    * true; the result has flag true and the same three entries.
    */
   public static SipNodeWhitelistTemplate copyFromRestStruct(SipNodeWhitelistTemplate object, AnfeIpcxSipNodeWhitelistTemplate restStruct) throws PbRestorationException
   {
      final SipNodeWhitelistTemplate.Builder builder = object.newBuilder();
      if (restStruct.getAllowOnlyNegotiatedPeersForRtp().isPresent())
      {
         builder.setAllowOnlyNegotiatedPeersForRtp(restStruct.getAllowOnlyNegotiatedPeersForRtp().get());
      }
      if (restStruct.getEntries().isPresent())
      {
         builder.setEntries(InFilterEntryListRest.fromIpcxStruct(restStruct.getEntries().get()));
      }
      return builder.build();
   }

   public static JsonObject toJson(SipNodeWhitelistTemplate source)
   {
      final JsonObject.Builder builder = JsonObject.Builder.newInstance();
      // Unlike toIpcxStruct, both keys are always written, the entries array even when empty; the
      // key strings are the same as the store addresses in SipNodeWhitelistTemplate.
      builder.putBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.toString(), source.isAllowOnlyNegotiatedPeersForRtp());
      final JsonArray entries = InFilterEntryListRest.toJsonList(source.getEntries());
      builder.putArray(Stores.ENTRIES.toString(), entries);

      return builder.build();
   }

   public static SipNodeWhitelistTemplate fromJsom(JsonObject source)
   {
      return copyWithJson(SipNodeWhitelistTemplate.getDefaultInstance(), source);
   }

   /**
    * Each key found overrides the matching field of object, so a JSON object with neither key
    * returns a value equal to object.
    */
   public static SipNodeWhitelistTemplate copyWithJson(SipNodeWhitelistTemplate object, JsonObject source)
   {
      final SipNodeWhitelistTemplate.Builder builder = object.newBuilder();
      final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtp = source.getBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP.toString());

      if (allowOnlyNegotiatedPeersForRtp.isPresent())
      {
         builder.setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtp.get());
      }

      final PbOptional<JsonArray> entries = source.getArray(Stores.ENTRIES.toString());
      if (entries.isPresent())
      {
         builder.setEntries(InFilterEntryListRest.fromJson(entries.get()));
      }
      return builder.build();
   }

   /**
    * toString yields the JSON key, so renaming a constant's string changes the JSON format both
    * written and read here.
    */
   private enum Values
   {
      ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP("allowOnlyNegotiatedPeersForRtp");

      private Values(String name)
      {
         PbArguments.checkNotNull(name, "name");
         this.name = name;
      }

      @Override
      public String toString()
      {
         return name;
      }

      private final String name;
   }

   private enum Stores
   {
      ENTRIES("entries");

      private Stores(String name)
      {
         PbArguments.checkNotNull(name, "name");
         this.name = name;
      }

      @Override
      public String toString()
      {
         return name;
      }

      private final String name;
   }
}

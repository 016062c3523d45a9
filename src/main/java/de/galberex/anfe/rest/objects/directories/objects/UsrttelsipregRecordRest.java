/*
 * Converts a record to and from a JSON object under the three Stores keys. The AOR match goes
 * through TelMatchRest, the match list through TelMatchListRest, and addresses through
 * TelAddressList's own toJson and fromJson. fromJson mirrors toJson key by key, and any key
 * missing on read keeps the builder's default.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.anfe.rest.objects.nodes.TelMatchListRest;
import de.galberex.anfe.rest.objects.nodes.TelMatchRest;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.tel.TelAddressList;
import de.galberex.xzwo.usrttelsipreg.UsrttelsipregRecord;

/**
 * The AOR match is always written; addresses and matches are left out when empty.
 */
public class UsrttelsipregRecordRest {
    /**
     * These strings are the JSON keys, so renaming one changes the wire format.
     */
    private enum Stores {
        AOR_MATCH("aorMatch"),
        ADDRESSES("addresses"),
        MATCHES("matches"),

        ;

        private final String name;

        private Stores(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static JsonObject toJson(final UsrttelsipregRecord source) {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        builder.put(Stores.AOR_MATCH.toString(), TelMatchRest.toJson(source.getAorMatch()));

        // An empty list is not written, so a round trip keeps it empty only if the builder's
        // default address list is empty too.
        if (!source.getAddresses().isEmpty()) {
            builder.putArray(Stores.ADDRESSES.toString(), source.getAddresses().toJson());
        }

        if (!source.getMatches().isEmpty()) {
            builder.putArray(Stores.MATCHES.toString(), TelMatchListRest.toJsonList(source.getMatches()));
        }

        return builder.build();
    }

    public static UsrttelsipregRecord fromJson(final JsonObject object) {
        final UsrttelsipregRecord.Builder builder = UsrttelsipregRecord.Builder.newInstance();

        // An absent aorMatch leaves the builder default, even though toJson always writes this
        // key.
        final PbOptional<JsonObject> aorMatchJson = object.getObject(Stores.AOR_MATCH.toString());

        if (aorMatchJson.isPresent()) {
            builder.setAorMatch(TelMatchRest.fromJson(aorMatchJson.get()));
        }

        final PbOptional<JsonArray> addressesJson = object.getArray(Stores.ADDRESSES.toString());

        if (addressesJson.isPresent()) {
            // Parsing is left to TelAddressList, matching the source.getAddresses().toJson() call
            // used when writing.
            builder.setAddresses(TelAddressList.fromJson(addressesJson.get()));
        }

        final PbOptional<JsonArray> matchesJson = object.getArray(Stores.MATCHES.toString());

        if (matchesJson.isPresent()) {
            // The list is rebuilt by TelMatchListRest, the counterpart of the toJsonList call in
            // toJson.
            builder.setMatches(TelMatchListRest.fromJson(matchesJson.get()));
        }

        return builder.build();
    }
}

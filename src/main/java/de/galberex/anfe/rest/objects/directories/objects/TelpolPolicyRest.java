/*
 * Maps a telephony policy to and from a JSON object with up to four optional members. The incoming
 * and outgoing rewrite tables are stored as arrays through TelRewriteTableRest, and the incoming
 * and outgoing sippg options are stored as objects through TelpolSippgOptionsRest. Absent members
 * are omitted on output and left unset on the builder on input, so an empty JSON object restores a
 * policy with none of them set. Both directions look up keys through the same Stores constants,
 * which is what lets a written policy be read back.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.anfe.rest.objects.telephony_rewrites.TelRewriteTableRest;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.xzwo.telpol.TelpolPolicy;

public class TelpolPolicyRest {
    /**
     * JSON key names for the policy members; toString returns the wire key, so
     * REWRITE_TABLE_INCOMING becomes "rewriteTableIncoming". Changing a string here changes the
     * JSON format, and objects written with the old key are no longer read.
     */
    private enum Stores {
        REWRITE_TABLE_INCOMING("rewriteTableIncoming"),
        REWRITE_TABLE_OUTGOING("rewriteTableOutgoing"),

        SIPPG_INCOMING("sippgIncoming"),
        SIPPG_OUTGOING("sippgOutgoing"),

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

    public static JsonObject toJson(final TelpolPolicy source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // Serialization goes through TelRewriteTableRest.toJsonList, while restoration goes
        // through TelRewriteTableRest.fromJson, so the two must keep the same array layout.
        if (source.getRewriteTableIncoming().isPresent()) {
            builder.putArray(
                    Stores.REWRITE_TABLE_INCOMING.toString(),
                    TelRewriteTableRest.toJsonList(source.getRewriteTableIncoming().get()));
        }

        if (source.getRewriteTableOutgoing().isPresent()) {
            builder.putArray(
                    Stores.REWRITE_TABLE_OUTGOING.toString(),
                    TelRewriteTableRest.toJsonList(source.getRewriteTableOutgoing().get()));
        }

        if (source.getSippgIncoming().isPresent()) {
            builder.putObject(Stores.SIPPG_INCOMING.toString(), TelpolSippgOptionsRest.toJson(source.getSippgIncoming().get()));
        }

        if (source.getSippgOutgoing().isPresent()) {
            builder.putObject(Stores.SIPPG_OUTGOING.toString(), TelpolSippgOptionsRest.toJson(source.getSippgOutgoing().get()));
        }

        return builder.build();
    }

    /**
     * PbException can only come from TelRewriteTableRest.fromJson here, because
     * TelpolSippgOptionsRest.fromJson declares no checked exception.
     */
    public static TelpolPolicy fromJson(final JsonObject object) throws PbException {
        PbArguments.checkNotNull(object, "object");

        final TelpolPolicy.Builder builder = TelpolPolicy.Builder.newInstance();

        // When the key yields no array, the builder keeps whatever it holds for the incoming table
        // by default.
        final PbOptional<JsonArray> rewriteTableIncoming = object.getArray(Stores.REWRITE_TABLE_INCOMING.toString());

        if (rewriteTableIncoming.isPresent()) {
            builder.setRewriteTableIncoming(TelRewriteTableRest.fromJson(rewriteTableIncoming.get()));
        }

        final PbOptional<JsonArray> rewriteTableOutgoing = object.getArray(Stores.REWRITE_TABLE_OUTGOING.toString());

        if (rewriteTableOutgoing.isPresent()) {
            builder.setRewriteTableOutgoing(TelRewriteTableRest.fromJson(rewriteTableOutgoing.get()));
        }

        final PbOptional<JsonObject> sippgIncomingJson = object.getObject(Stores.SIPPG_INCOMING.toString());

        if (sippgIncomingJson.isPresent()) {
            builder.setSippgIncoming(TelpolSippgOptionsRest.fromJson(sippgIncomingJson.get()));
        }

        final PbOptional<JsonObject> sippgOutgoingJson = object.getObject(Stores.SIPPG_OUTGOING.toString());

        if (sippgOutgoingJson.isPresent()) {
            builder.setSippgOutgoing(TelpolSippgOptionsRest.fromJson(sippgOutgoingJson.get()));
        }

        return builder.build();
    }
}

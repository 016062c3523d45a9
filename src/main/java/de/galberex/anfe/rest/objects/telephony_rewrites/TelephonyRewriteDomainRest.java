/*
 * Converts a TelephonyRewriteDomain to a JSON object and reads it back. The object has displayName
 * (the comment), id (the record name) and rules (the rewrite table via TelRewriteTableRest).
 * Reading takes only displayName and rules, so the name always comes from the domain being copied,
 * and fromJson gives a freshly generated UUID name. The IPCX methods pass through the same JSON
 * object form.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelephonyRewriteDomain;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStoreOptions;

public final class TelephonyRewriteDomainRest {

    /**
     * Declared as JsonElement but always builds a JsonObject, which toIpcxStruct relies on when it
     * casts the result.
     */
    public static JsonElement toJson(final TelephonyRewriteDomain source) {

        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();

        final String commentString = source.getComment();

        objectBuilder.putString(Values.COMMENT.toString(), commentString);

        final CsObjectRecordName objectRecordName = source.getName();

        objectBuilder.putString(Values.NAME.toString(), objectRecordName.toString());

        final TelephonyRewriteDomainOptions options = source.getConfig();

        final TelRewriteTable rewriteTable = options.getRewriteTable();

        // The rules go through TelRewriteTableRest.toJsonList, so each rule object carries its
        // index.
        objectBuilder.putArray(Stores.REWRITE_TABLE.toString(), TelRewriteTableRest.toJsonList(rewriteTable));

        return objectBuilder.build();
    }

    public static TelephonyRewriteDomain fromJson(final JsonObject object) throws PbException {
        // Starts from a new domain with a freshly generated UUID name, so two calls on the same
        // JSON yield differently named domains.
        return copyWithJson(TelephonyRewriteDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance()).build(), object);
    }

    public static TelephonyRewriteDomain copyWithJson(final TelephonyRewriteDomain source, final JsonObject object) throws PbException  {

        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // The builder keeps source's name, and nothing read from the JSON changes it.
        final TelephonyRewriteDomain.Builder objectRecordBuilder = source.newBuilder();

        final PbOptional<String> commentOptional = object.getString(Values.COMMENT.toString());

        if (commentOptional.isPresent()) {
            objectRecordBuilder.setComment(commentOptional.get());
        }

        // The options builder starts from source's config. When rules is absent, the table is
        // kept. When rules is present, the table is parsed on top of the default table, not merged
        // into the existing one.
        final TelephonyRewriteDomainOptions.Builder telephonyRewriteOptionsBuilder = source.getConfig().newBuilder();

        final PbOptional<JsonArray> rewriteTableOptional = object.getArray(Stores.REWRITE_TABLE.toString());

        if (rewriteTableOptional.isPresent()) {
            telephonyRewriteOptionsBuilder.setRewriteTable(TelRewriteTableRest.fromJson(rewriteTableOptional.get()));
        }

        objectRecordBuilder.setConfig(telephonyRewriteOptionsBuilder.build());

        return objectRecordBuilder.build();
    }

    private TelephonyRewriteDomainRest() { }

    private enum Values {
        /**
         * The comment is exchanged under displayName and the record name under id.
         */
        COMMENT("displayName"),
        NAME("id");

        private final String name;

        Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() { return name; }
    }

    private enum Stores {
        /**
         * The key of the nested rewrite table array.
         */
        REWRITE_TABLE("rules");

        private final String name;

        Stores(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() { return name; }
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxTelephonyRewriteDomain toIpcxStruct(final TelephonyRewriteDomain source) {
        try {
            // The cast holds because toJson always builds a JsonObject. A failed restore becomes
            // an AssertionError.
            return AnfeIpcxTelephonyRewriteDomain.restore(RestIpcxStoreUtils.toStore((JsonObject) toJson(source)));
        } catch (final PbRestorationException e) {
            throw new AssertionError("The JSON form is no AnfeIpcxTelephonyRewriteDomain store.", e);
        }
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static TelephonyRewriteDomain fromIpcxStruct(final AnfeIpcxTelephonyRewriteDomain source) throws PbException {
        // Because this goes through fromJson, the result gets a new UUID name instead of the
        // stored id.
        return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static TelephonyRewriteDomain copyFromRestStruct(final TelephonyRewriteDomain domain, final AnfeIpcxTelephonyRewriteDomain source) throws PbException {
        // Overlays the struct's comment and rules on domain. The domain's name is kept, and its
        // table is also kept when the struct carries no rules.
        return copyWithJson(domain, RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}

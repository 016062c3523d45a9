/*
 * Converts a TelRewriteTable's rewrite list to a JSON array and back. Each object in the array is
 * the TelRewriteRest JSON plus an index key. Reading inserts each rewrite at its index when one is
 * given and appends it otherwise, so the array order and the indexes together set the final order.
 * The IPCX conversions pass through the same JSON array form.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbException;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelRewriteList;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStoreOptions;

public final class TelRewriteTableRest {

    public static JsonArray toJsonList(final TelRewriteTable source) {

        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder         = JsonArray.Builder.newInstance();
        final TelRewriteList telRewriteList     = source.getRewrites();

        for (int i = 0; i < telRewriteList.size(); i++) {

            final TelRewrite telRewrite = telRewriteList.get(i);
            // Each rewrite becomes its REST JSON, which is then reopened as a builder so that its
            // position can be added.
            final JsonObject.Builder telRewriteBuilder = TelRewriteRest.fromTelRewrite(telRewrite).toJson().newBuilder();

            // The index is the rewrite's position in the table, counting from 0.
            telRewriteBuilder.putInt(Values.INDEX.toString(), i);

            builder.add(telRewriteBuilder.build());
        }

        return builder.build();
    }

    public static TelRewriteTable fromJson(final JsonArray objectList) throws PbException {
        // Starts from the default table, so the result holds only the rewrites parsed from the
        // array.
        return copyWithJson(TelRewriteTable.getDefaultInstance(), objectList);
    }

    public static TelRewriteTable copyWithJson(final TelRewriteTable source, final JsonArray objectList) throws PbException {

        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        // Starts from the source table's existing rewrites, so parsed rewrites are inserted among
        // them or appended after them rather than replacing them.
        final TelRewriteList.Builder telRewriteListBuilder = source.newBuilder().getRewrites().newBuilder();

        for (int i = 0; i < objectList.size(); i++) {

            final PbOptional<JsonObject> objectOptional = objectList.getObject(i);

            if (objectOptional.isPresent()) {

                final PbOptional<TelRewrite> telRewriteOptional = TelRewriteRest.fromJson(objectOptional.get()).buildRewrite();

                // An entry whose buildRewrite yields nothing is skipped, and its index is never
                // read.
                if (telRewriteOptional.isPresent()) {

                    final PbOptional<Integer> indexOptional = objectOptional.get().getInt(Values.INDEX.toString());

                    if (indexOptional.isPresent()) {

                        try {
                            // Inserts at the given position. An index the builder rejects, such as
                            // 5 while it holds 2 rewrites, becomes a PbException that carries the
                            // index and the current size.
                            telRewriteListBuilder.add(indexOptional.get(), telRewriteOptional.get());

                        } catch (final IndexOutOfBoundsException exception) {
                            throw PbException.newInstance(
                                    PbStrings.format("Index %d out of bound for list of size %d ", indexOptional.get(), telRewriteListBuilder.size())
                            );
                        }
                    }
                    else {
                        // Without an index, the rewrite goes to the end of the list built so far.
                        telRewriteListBuilder.add(telRewriteOptional.get());
                    }
                }
            }
        }

        // A second builder made from source keeps the table's other settings and swaps in the
        // merged rewrite list.
        return source.newBuilder().setRewrites(telRewriteListBuilder.build()).build();
    }

    private TelRewriteTableRest() { }

    private enum Values {
        INDEX("index");

        private final String name;

        Values(final String name) {

            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() { return name; }
    }

    /**
     * The IPCX struct is the store form of the JSON list written by toJsonList.
     */
    public static AnfeIpcxTelRewriteList toIpcxStruct(final TelRewriteTable source) {
        PbArguments.checkNotNull(source, "source");
        try {
            // A failed restore of toJsonList output becomes an AssertionError, so callers see no
            // checked exception.
            return AnfeIpcxTelRewriteList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
        } catch (final PbRestorationException e) {
            throw new AssertionError("The JSON form of a rewrite table is no rewrite list struct.", e);
        }
    }

    public static TelRewriteTable fromIpcxStruct(final AnfeIpcxTelRewriteList source) throws PbException {
        PbArguments.checkNotNull(source, "source");
        // The stored struct is read as a JSON array, so index keys drive insertion as in
        // copyWithJson, and an index out of range raises PbException.
        return fromJson(RestIpcxStoreUtils.toJsonArray(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}

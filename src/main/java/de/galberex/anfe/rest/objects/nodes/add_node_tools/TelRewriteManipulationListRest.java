package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.tel.rewrite.TelRewrite;
import de.galberex.xzwo.tel.rewrite.TelRewriteList;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

/**
 * (De-)Serialization counterpart of a linear list of TelRewriteManipulation objects (= TelRewriteTable)
 */
public final class TelRewriteManipulationListRest {

    /**
     * Serializes the given list {@code de.galberex.xzwo.tel.rewrite.TelRewriteTable} object to a linear json array.
     *
     * @param source
     *         TelRewriteTable
     * @param includeDefaults
     *         flag controlling if to include values at default in the result
     *
     * @return a linear json array
     */
    public static JsonArray toJsonList(TelRewriteTable source, boolean includeDefaults) {
        // Each rewrite becomes one array element in table order; includeDefaults is passed through
        // to every element.
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        for(TelRewrite item : source.getRewrites()) {
            builder.add(TelRewriteManipulationRest.toJson(TelRewriteManipulation.fromTelRewrite(item),
                    includeDefaults));
        }

        return builder.build();
    }

    /**
     * Returns a {@code de.galberex.xzwo.tel.rewrite.TelRewriteTable} constructed from the provided linear json object {@code objectList}.
     * This uses all default values of {@code de.galberex.xzwo.tel.rewrite.TelRewriteTable} as building foundation for the returned object.
     *
     * @param objectList
     *         list-array in json to be converted into a TelRewriteTable
     *
     * @return a TelRewriteTable
     *
     * @throws de.galberex.base.PbRestorationException
     *         thrown if unable to restore a valid TelRewriteTable object from the provided json object
     */
    public static TelRewriteTable fromJson(JsonArray objectList) throws PbRestorationException {
        return copyWithJson(TelRewriteTable.getDefaultInstance(), objectList);
    }

    /**
     * Returns a copy of the given {@code source} TelRewriteTable object, with values from {@code objectList}.
     *
     * @param source
     *         TelRewriteTable
     * @param objectList
     *         linear list of rewrite manipulation settings
     *
     * @return a TelRewriteTable object
     *
     * @throws de.galberex.base.PbRestorationException
     *         thrown if unable to restore a valid TelRewriteTable object from the provided json object
     */
    public static TelRewriteTable copyWithJson(TelRewriteTable source, JsonArray objectList)
            throws PbRestorationException {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");

        final TelRewriteTable.Builder builder = source.newBuilder();

        // Starts from the rewrites already in source, so parsed items are appended after them
        // rather than replacing them.
        final TelRewriteList.Builder rewritesBuilder = builder.getRewrites().newBuilder();

        // Array elements that are not JSON objects are skipped without error; a JSON object that
        // cannot be parsed aborts the whole table with PbRestorationException.
        for(int i = 0; i < objectList.size(); ++i) {
            final PbOptional<JsonObject> object = objectList.getObject(i);

            if(object.isPresent()) {
                final TelRewrite item = TelRewriteManipulationRest.fromJson(object.get()).toTelRewrite();
                rewritesBuilder.add(item);
            }
        }

        // The new rewrite list replaces the list in the table builder; other table settings come
        // unchanged from source.
        return builder.setRewrites(rewritesBuilder.build()).build();
    }


    private TelRewriteManipulationListRest() {}
}

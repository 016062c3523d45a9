/*
 * Turns a table of network interfaces into a JSON array with one element per interface, in the
 * table's iteration order, using the single-interface converter. toIpcxStruct reuses that same
 * JSON and restores the IPCX list type from its store form, so both outputs carry the same
 * content.
 */
package de.galberex.anfe.rest.objects.network_controllers;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.in.nw.InNwInterface;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.network_controller.AnfeIpcxInNwInterfaceList;

public final class InNwInterfaceTableRest {
    public static JsonArray toJsonList(final InNwInterfaceTable source) {
        PbArguments.checkNotNull(source, "source");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // An empty table yields an empty array.
        for (final InNwInterface nwInterface : source) {
            builder.add(InNwInterfaceRest.toJson(nwInterface));
        }

        return builder.build();
    }

    /**
     * Prevent instantiation.
     */
    @SuppressWarnings("unused")
    private InNwInterfaceTableRest() {
        // Nothing to do.
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxInNwInterfaceList toIpcxStruct(final InNwInterfaceTable source) {
        // Goes through the JSON form rather than mapping fields directly, so the IPCX struct and
        // the REST response cannot drift apart.
        return AnfeIpcxInNwInterfaceList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
    }
}

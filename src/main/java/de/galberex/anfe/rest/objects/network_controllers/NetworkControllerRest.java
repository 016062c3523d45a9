/*
 * Builds the JSON view of a configured network controller: its record name as id and its comment
 * as displayName. When one can be matched, it also writes the live interface the controller is
 * bound to, under interface. The interface is found by running the controller's network filter
 * against the interface table from the module info; without module info, an empty table is
 * searched. toIpcxStruct converts the same JSON into the IPCX struct through its store form.
 */
package de.galberex.anfe.rest.objects.network_controllers;

import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.module.InModuleInfo;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InNetwork;
import de.galberex.in.nw.InNwInterface;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbFlagSet;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.network_controller.AnfeIpcxNetworkController;

public final class NetworkControllerRest {
    private enum Values {
        INTERFC("interface"),
        NAME("id"),
        COMMENT("displayName");

        private final String name;

        private Values(final String name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * @param source The source object to convert.
     * @return The converted JSON representation of the source object.
     */
    public static JsonElement toJson(final NetworkController source, final PbOptional<InModuleInfo> inModuleInfo) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder resultBuilder = JsonObject.Builder.newInstance();

        // Interfaces come from the running module; when that info is unavailable, the lookup runs
        // against an empty table.
        final InNwInterfaceTable interfaces;
        if (inModuleInfo.isPresent()) {
            final InModuleInfo moduleInfo = inModuleInfo.get();
            interfaces = moduleInfo.getInterfaces();
        } else {
            interfaces = InNwInterfaceTable.getEmptyInstance();
        }

        final NetworkFilter networkFilter = source.getConfig().getNetworkFilter();
        final PbOptional<InNetwork> inNetwork = networkFilter.getAddressFilterAndPrefix().asInNetwork();

        // When the configured address and prefix form a network, the lookup gets that network with
        // an any-address filter. Otherwise it gets no network, and the configured address itself
        // becomes the address filter. Exactly one of the two carries the configured restriction.
        InAddressFilter addrFilter = InAddressFilter.getAnyAddressInstance();
        if (!inNetwork.isPresent()) {
            addrFilter = networkFilter.getAddressFilterAndPrefix().getAddress();
        }

        // Only the primary interface of the match result is used; the flag set and the two
        // trailing optionals are passed empty.
        final PbOptional<InNwInterface> interfc = interfaces.findAddressAndInterface(PbFlagSet.getEmptyInstance(),
                networkFilter.getInterfaceFilter(), inNetwork, networkFilter.getAddressVersion(), addrFilter,
                PbOptional.empty(), PbOptional.empty()).getPrimaryInterface();

        // With no matching interface, the interface key is left out; otherwise the display name is
        // preferred and the identifier is the fallback.
        if (interfc.isPresent()) {
            final PbOptional<String> displayName = interfc.get().getState().getDisplayName();
            if (displayName.isPresent()) {
                resultBuilder.putString(Values.INTERFC.toString(), displayName.get());
            } else {
                resultBuilder.putString(Values.INTERFC.toString(), interfc.get().getIdentifier());
            }
        }

        // Unlike interface, id and displayName are always written.
        final CsObjectRecordName name = source.getName();
        resultBuilder.putString(Values.NAME.toString(), name.toString());

        final String comment = source.getComment();
        resultBuilder.putString(Values.COMMENT.toString(), comment);

        return resultBuilder.build();
    }

    /**
     * Prevent instantiation.
     */
    private NetworkControllerRest() {
        // Nothing to do.
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxNetworkController toIpcxStruct(final NetworkController source, final PbOptional<InModuleInfo> inModuleInfo) {
        // The cast holds because toJson always builds a JsonObject, even though it returns the
        // wider JsonElement type.
        return AnfeIpcxNetworkController.restore(RestIpcxStoreUtils.toStore((JsonObject) toJson(source, inModuleInfo)));
    }
}

/*
 * Converts the wizard's network controller page, given either as an IPCX struct or as a JSON
 * object, into NetworkControllerPageOptions. Both paths fill a fresh builder: a true create flag
 * selects CREATE_NEW with a comment and a network filter built from an optional address and IP
 * version, while false selects USE_REFERENCE with an existing controller's stack name. The JSON
 * path looks up its keys through the private Values enum and turns a missing or unparseable
 * required key into a RestRestorationException. The struct path copies its getters directly. No
 * state is kept between calls.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.network_controller.IpAddressFilterAndPrefix;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.request_router.wizard.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;
import de.galberex.anfe.rest.RestRestorationException;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterWizardNetworkControllerOptions;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InAddressVersion;

/**
 * Handles the {@link NetworkControllerPageOptions} conversion.
 */
public class RequestRouterWizardNetworkControllerRest
{
    /**
     * With create-new selected, the name is always used, while the IP address and version are
     * applied only when present.
     */
    public static NetworkControllerPageOptions fromIpcxStruct(AnfeIpcxRequestRouterWizardNetworkControllerOptions networkControllerOptionsRestStruct)
        throws RestRestorationException
    {
        // A new builder is made on every call, so nothing from an earlier conversion leaks into
        // this one.
        final NetworkControllerPageOptions.Builder builder = NetworkControllerPageOptions.Builder.newInstance();
        if (networkControllerOptionsRestStruct.isCreateNewNetworkController())
        {
            builder.setSelection(NetworkControllerSelection.CREATE_NEW);
            builder.setNewInstanceComment(networkControllerOptionsRestStruct.getNewNetworkControllerName());

            // The filter is built and set whenever create-new is chosen, so a struct carrying only
            // a name still yields an empty network filter rather than none.
            final NetworkFilter.Builder networkFilterBuilder = NetworkFilter.Builder.newInstance();
            if (networkControllerOptionsRestStruct.getNewNetworkControllerIpAddress().isPresent())
            {
                // Here the struct's address is wrapped with IpAddressFilterAndPrefix.newInstance,
                // whereas fromJson first parses a string into an InAddressFilter.
                networkFilterBuilder.setAddressFilterAndPrefix(
                    IpAddressFilterAndPrefix.newInstance(networkControllerOptionsRestStruct.getNewNetworkControllerIpAddress().get()));
            }
            if (networkControllerOptionsRestStruct.getNewNetworkControllerIpVersion().isPresent())
            {
                networkFilterBuilder.setAddressVersion(networkControllerOptionsRestStruct.getNewNetworkControllerIpVersion().get());
            }
            builder.setNewInstanceNetworkFilter(networkFilterBuilder.build());
        }
        else
        {
            // The struct's existing controller id goes to setStackName as given, while fromJson
            // parses and checks a string before calling it.
            builder.setSelection(NetworkControllerSelection.USE_REFERENCE);
            builder.setStackName(networkControllerOptionsRestStruct.getExistingNetworkControllerId());
        }

        return builder.build();
    }

    /**
     * Reads the network controller page. The boolean selects between two branches with different
     * required keys.
     */
    public static NetworkControllerPageOptions fromJson(JsonObject json)
        throws RestRestorationException
    {
        NetworkControllerPageOptions.Builder builder = NetworkControllerPageOptions.Builder.newInstance();

        // This key is mandatory, since without it neither branch can be chosen.
        PbOptional<Boolean> createNewNetworkController = json.getBool(Values.CREATE_NEW_NETWORK_CONTROLLER.getName());

        // Example: an empty object {} ends here with a missing-value error that names the key
        // "createNewNetworkController".
        if (! createNewNetworkController.isPresent()) {
            throw RestRestorationException.newMissingValueInstance(
                Values.CREATE_NEW_NETWORK_CONTROLLER.getName());
        }

        // Only keys of the chosen branch are read; keys of the other branch are ignored.
        if (createNewNetworkController.get()) {
            builder.setSelection(NetworkControllerSelection.CREATE_NEW);

            PbOptional<String> newNetworkControllerComment =
                json.getString(Values.NEW_NETWORK_CONTROLLER_COMMENT.getName());

            // An absent name leaves the comment unset instead of failing. The existing id in the
            // other branch is treated differently, because there absence throws.
            if (newNetworkControllerComment.isPresent())
                builder.setNewInstanceComment(newNetworkControllerComment);

            // As in the struct path, the filter is attached even when both the address and the
            // version keys are absent.
            NetworkFilter.Builder networkFilterBuilder = NetworkFilter.Builder.newInstance();

            PbOptional<String> newNetworkControllerNetworkAddressString =
                json.getString(Values.NEW_NETWORK_CONTROLLER_IP_ADDRESS.getName());

            // The parse result is used without a presence check, unlike the IP version below.
            if (newNetworkControllerNetworkAddressString.isPresent()) {
                InAddressFilter newNetworkControllerNetworkAddress =
                    InAddressFilter.fromString(newNetworkControllerNetworkAddressString.get());

                networkFilterBuilder.setAddressFilterAndPrefix( newNetworkControllerNetworkAddress.get());
            }

            PbOptional<String> newNetworkControllerIpVersionString =
                json.getString(Values.NEW_NETWORK_CONTROLLER_IP_VERSION.getName());

            // Only a present but unrecognised version string fails, with an invalid-value error.
            // An absent key simply leaves the address version unset.
            if (newNetworkControllerIpVersionString.isPresent()) {
                PbOptional<InAddressVersion> newNetworkControllerIpVersion =
                    InAddressVersion.fromString(newNetworkControllerIpVersionString);

                if (! newNetworkControllerIpVersion.isPresent()) {
                    throw RestRestorationException.newInvalidValueInstance(
                        Values.NEW_NETWORK_CONTROLLER_IP_VERSION.getName());
                }

                networkFilterBuilder.setAddressVersion( newNetworkControllerIpVersion.get());
            }

            builder.setNewInstanceNetworkFilter( networkFilterBuilder.build());
        }
        else
        {
            builder.setSelection(NetworkControllerSelection.USE_REFERENCE);

            PbOptional<String> existingNetworkControllerIdString =
                json.getString(Values.EXISTING_NETWORK_CONTOLLER_ID.getName());

            // When an existing controller is used, its id is required and must parse as a record
            // name.
            if (! existingNetworkControllerIdString.isPresent()) {
                throw RestRestorationException.newMissingValueInstance(
                    Values.EXISTING_NETWORK_CONTOLLER_ID.getName());
            }

            // Example: {"createNewNetworkController": false} with no id fails above as missing,
            // while an id string that CsObjectRecordName rejects fails below as an invalid value.
            PbOptional<CsObjectRecordName> existingNetworkControllerId =
                CsObjectRecordName.fromString(existingNetworkControllerIdString);

            if (! existingNetworkControllerId.isPresent()) {
                throw RestRestorationException.newInvalidValueInstance(
                    Values.EXISTING_NETWORK_CONTOLLER_ID.getName());
            }

            // The optional passed here has already been checked as present, so the stack name is
            // always set on this branch.
            builder.setStackName( existingNetworkControllerId);
        }

        return builder.build();
    }


    /**
     * Maps each constant to its JSON key. getName and toString both return that key, so lookups
     * and error messages use the same text.
     */
    private enum Values {

        CREATE_NEW_NETWORK_CONTROLLER("createNewNetworkController"),
        EXISTING_NETWORK_CONTOLLER_ID("existingNetworkControllerId"),
        /**
         * The key says "Name", but its value is stored as the new instance comment.
         */
        NEW_NETWORK_CONTROLLER_COMMENT( "newNetworkControllerName"),
        NEW_NETWORK_CONTROLLER_NETWORK_INTERFACE( "newNetworkControllerNetworkInterfaceId"),
        NEW_NETWORK_CONTROLLER_IP_ADDRESS( "newNetworkControllerIpAddress"),
        NEW_NETWORK_CONTROLLER_IP_VERSION( "newNetworkControllerIpVersion");

        private final String name;

        /**
         * Each constant stores the key string fixed in its declaration, and this field never
         * changes afterwards.
         */
        Values(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

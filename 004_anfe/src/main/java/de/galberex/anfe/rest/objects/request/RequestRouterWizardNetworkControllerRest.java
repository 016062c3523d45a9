/*
 * Parses the network-controller page of the request-router wizard from a JSON object. The required
 * boolean createNewNetworkController picks one of two branches. The create branch collects an
 * optional comment, plus an optional address filter and IP version for a network filter. The
 * existing branch requires a controller record name and parses it. A missing or unparsable
 * required value raises RestRestorationException naming the JSON key, with missing and invalid
 * reported as different kinds.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.request_router.wizard.NetworkControllerPageOptions;
import de.galberex.anfe.config.request_router.wizard.NetworkControllerSelection;
import de.galberex.anfe.rest.RestRestorationException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersion;

public class RequestRouterWizardNetworkControllerRest {

    /**
     * JSON keys read by fromJson; getName and toString both return the key, and the comment is
     * read from the key "newNetworkControllerName".
     */
    private enum Values {

        CREATE_NEW_NETWORK_CONTROLLER("createNewNetworkController"),
        EXISTING_NETWORK_CONTOLLER_ID("existingNetworkControllerId"),
        NEW_NETWORK_CONTROLLER_COMMENT( "newNetworkControllerName"),
        NEW_NETWORK_CONTROLLER_NETWORK_INTERFACE( "newNetworkControllerNetworkInterfaceId"),
        NEW_NETWORK_CONTROLLER_IP_ADDRESS( "newNetworkControllerIpAddress"),
        NEW_NETWORK_CONTROLLER_IP_VERSION( "newNetworkControllerIpVersion");

        private final String name;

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

    public static NetworkControllerPageOptions fromJson(PbJsonObject json)
        throws RestRestorationException
    {
        NetworkControllerPageOptions.Builder builder = NetworkControllerPageOptions.Builder.newInstance();

        PbOptional<Boolean> createNewNetworkController = json.getBool(Values.CREATE_NEW_NETWORK_CONTROLLER.getName());

        // The flag has no default: without it neither branch can be chosen, so restoration fails
        // at once.
        if (! createNewNetworkController.isPresent()) {
            throw RestRestorationException.newMissingValueInstance(
                Values.CREATE_NEW_NETWORK_CONTROLLER.getName());
        }

        if (createNewNetworkController.get()) {
            builder.setSelection(NetworkControllerSelection.CREATE_NEW);

            PbOptional<String> newNetworkControllerComment =
                json.getString(Values.NEW_NETWORK_CONTROLLER_COMMENT.getName());

            // Without a comment the builder's own default stays in place.
            if (newNetworkControllerComment.isPresent())
                builder.setNewInstanceComment(newNetworkControllerComment);

            // The filter is built and set on every create request, even when neither the address
            // nor the version key is given; in that case it holds only the filter builder's
            // defaults.
            NetworkFilter.Builder networkFilterBuilder = NetworkFilter.Builder.newInstance();

            PbOptional<String> newNetworkControllerNetworkAddressString =
                json.getString(Values.NEW_NETWORK_CONTROLLER_IP_ADDRESS.getName());

            if (newNetworkControllerNetworkAddressString.isPresent()) {
                // The address string is turned into a filter, and its value supplies both the
                // address and the prefix of the network filter.
                InAddressFilter newNetworkControllerNetworkAddress =
                    InAddressFilter.fromString(newNetworkControllerNetworkAddressString.get());

                networkFilterBuilder.setAddressFilterAndPrefix( newNetworkControllerNetworkAddress.get());
            }

            PbOptional<String> newNetworkControllerIpVersionString =
                json.getString(Values.NEW_NETWORK_CONTROLLER_IP_VERSION.getName());

            if (newNetworkControllerIpVersionString.isPresent()) {
                PbOptional<InAddressVersion> newNetworkControllerIpVersion =
                    InAddressVersion.fromString(newNetworkControllerIpVersionString);

                // A version string that is present but not recognized is an error rather than
                // being ignored.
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
            // In this branch the comment, address and version keys are not read at all.
            builder.setSelection(NetworkControllerSelection.USE_EXISTING);

            PbOptional<String> existingNetworkControllerIdString =
                json.getString(Values.EXISTING_NETWORK_CONTOLLER_ID.getName());

            // The id is mandatory only when an existing controller is chosen.
            if (! existingNetworkControllerIdString.isPresent()) {
                throw RestRestorationException.newMissingValueInstance(
                    Values.EXISTING_NETWORK_CONTOLLER_ID.getName());
            }

            PbOptional<CsObjectRecordName> existingNetworkControllerId =
                CsObjectRecordName.fromString(existingNetworkControllerIdString);

            // A present but unparsable id is reported as invalid, which keeps it apart from the
            // missing case above.
            if (! existingNetworkControllerId.isPresent()) {
                throw RestRestorationException.newInvalidValueInstance(
                    Values.EXISTING_NETWORK_CONTOLLER_ID.getName());
            }

            // The parsed record name of the chosen controller is stored as the stack name of the
            // page options.
            builder.setStackName( existingNetworkControllerId);
        }

        return builder.build();
    }
}

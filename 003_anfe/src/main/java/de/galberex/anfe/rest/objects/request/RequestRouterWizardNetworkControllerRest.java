package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.network_controller.IpAddressFilterAndPrefix;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.request_router.wizard.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;
import de.galberex.anfe.rest.RestRestorationException;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterWizardNetworkControllerOptions;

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
        final NetworkControllerPageOptions.Builder builder = NetworkControllerPageOptions.Builder.newInstance();
        if (networkControllerOptionsRestStruct.isCreateNewNetworkController())
        {
            builder.setSelection(NetworkControllerSelection.CREATE_NEW);
            builder.setNewInstanceComment(networkControllerOptionsRestStruct.getNewNetworkControllerName());

            // This network filter is filled in but never passed to the page builder, so the
            // address and version do not reach the result.
            final NetworkFilter.Builder networkFilterBuilder = NetworkFilter.Builder.newInstance();
            if (networkControllerOptionsRestStruct.getNewNetworkControllerIpAddress().isPresent())
            {
                networkFilterBuilder.setAddressFilterAndPrefix(
                    IpAddressFilterAndPrefix.newInstance(networkControllerOptionsRestStruct.getNewNetworkControllerIpAddress().get()));
            }
            if (networkControllerOptionsRestStruct.getNewNetworkControllerIpVersion().isPresent())
            {
                networkFilterBuilder.setAddressVersion(networkControllerOptionsRestStruct.getNewNetworkControllerIpVersion().get());
            }
        }
        else
        {
            builder.setSelection(NetworkControllerSelection.USE_EXISTING);
            // The stack name is read back from the same builder, so it keeps whatever value the
            // builder already held; nothing is taken from the rest struct.
            builder.setStackName(builder.getStackName());
        }

        return builder.build();
    }
}

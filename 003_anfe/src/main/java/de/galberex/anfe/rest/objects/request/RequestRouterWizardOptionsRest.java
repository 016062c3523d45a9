/*
 * Builds RequestRouterWizardOptions from the IPCX wizard struct, page by page. The local node
 * target page is always set. The network controller, ports, load balancer targets, FQDN and
 * comment pages are set only when their IPCX values are present. Conversion of the controller,
 * ports and targets pages is delegated to sibling converters. Finally, the builder's values are
 * adjusted against the current config status table before it builds.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.request_router.wizard.CommentPageOptions;
import de.galberex.anfe.config.request_router.wizard.FqdnPageOptions;
import de.galberex.anfe.config.request_router.wizard.LocalNodeTargetPageOptions;
import de.galberex.anfe.config.request_router.wizard.RequestRouterWizardOptions;
import de.galberex.anfe.config.request_router.wizard.TargetSelection;
import de.galberex.anfe.rest.RestRestorationException;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterWizardOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.sipsn.SipsnHost;

/**
 * Converts the request router wizard options from their ANFE-IPCX representation.
 */
public class RequestRouterWizardOptionsRest
{
    public static RequestRouterWizardOptions fromIpcxStruct(AnfeIpcxRequestRouterWizardOptions rrWizardOptions,
                                                            ConfigStatusObjectTable currentTable)
        throws RestRestorationException
    {
        PbArguments.checkNotNull(rrWizardOptions, "restStruct");

        final RequestRouterWizardOptions.Builder builder = RequestRouterWizardOptions.Builder.newInstance();

        final LocalNodeTargetPageOptions.Builder localNodeBuilder = LocalNodeTargetPageOptions.Builder.newInstance();
        // An absent useLocalNode counts as false, so the page falls back to REMOTE_NODES. The
        // local SIP node id is copied only when the local node is chosen.
        if (rrWizardOptions.getUseLocalNode().isPresent() && rrWizardOptions.getUseLocalNode().get())
        {
            localNodeBuilder.setSelection(TargetSelection.LOCAL_NODE);
            localNodeBuilder.setLocalSipNodeName(rrWizardOptions.getLocalSipNodeId());
        }
        else
        {
            localNodeBuilder.setSelection(TargetSelection.REMOTE_NODES);
        }
        builder.setLocalNodeTargetOptions(localNodeBuilder.build());

        if (rrWizardOptions.getNetworkControllerOptions().isPresent())
        {
            builder.setNetworkControllerPageOptions(RequestRouterWizardNetworkControllerRest.fromIpcxStruct(rrWizardOptions.getNetworkControllerOptions().get()));
        }

        if (rrWizardOptions.getPortOptions().isPresent())
        {
            builder.setPortsPageOptions(RequestRouterWizardPortsOptionsRest.fromIpcxStruct(rrWizardOptions.getPortOptions().get()));
        }

        // An empty target list leaves the load balancer page unset, instead of setting it with an
        // empty list.
        if (!rrWizardOptions.getRoutingTargets().isEmpty())
        {
            builder.setLoadBalancerTargetsPageOptions(RequestRouterLoadBalancerTargetsRest.fromIpcxStruct(rrWizardOptions.getRoutingTargets()));
        }

        if (rrWizardOptions.getHostname().isPresent())
        {
            // The hostname string is parsed with SipsnHost.fromString and stored as the page's
            // FQDN.
            builder.setFqdnPageOptions(FqdnPageOptions.Builder.newInstance()
                                           .setFqdn(SipsnHost.fromString(rrWizardOptions.getHostname().get())).build());
        }

        if (rrWizardOptions.getRequestRouterName().isPresent())
        {
            // The request router name is placed in the comment page's comment field.
            builder.setCommentPageOptions(CommentPageOptions.Builder.newInstance()
                                              .setComment(rrWizardOptions.getRequestRouterName().get()).build());
        }

        // adjustValues runs against the current table with an empty optional as its second
        // argument, and its result is what gets built.
        return builder.adjustValues(currentTable, PbOptional.empty()).build();
    }
}

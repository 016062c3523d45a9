/*
 * Converts one request router side between SippxSideOptions and its IPCX struct, carrying only the
 * SIP stack name.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterSideOptions;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.sippx.SippxSideOptions;

/**
 * Functionality for converting request router side options between IPCX and ANFE representation.
 */
public class RequestRouterSideOptionsRest
{
    public static AnfeIpcxRequestRouterSideOptions toIpcxStruct(SippxSideOptions sideOptions)
    {
        final AnfeIpcxRequestRouterSideOptions.Builder builder = AnfeIpcxRequestRouterSideOptions.Builder.newInstance();
        builder.setSipTransportId(sideOptions.getSipstStackName());
        return builder.build();
    }

    /**
     * Export writes only the transport id, so the ingress setting is supplied by the caller
     * instead of being read from the struct.
     */
    public static SippxSideOptions fromIpcxStruct(AnfeIpcxRequestRouterSideOptions restStruct, boolean ingressDisabled) throws PbRestorationException
    {
        final SippxSideOptions.Builder builder = SippxSideOptions.Builder.newInstance();

        builder.setDisableIngress(ingressDisabled);
        builder.setSipstStackName(restStruct.getSipTransportId());

        return builder.build();
    }
}

package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.request_router.wizard.LoadBalancerTargetsPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnIriList;

/**
 * Converts the wizard's list of load balancer target strings into SIP IRIs.
 */
public class RequestRouterLoadBalancerTargetsRest
{
    public static LoadBalancerTargetsPageOptions fromIpcxStruct(PbStringList json)
    {
        PbArguments.checkNotNull(json, "json");

        final LoadBalancerTargetsPageOptions.Builder builder = LoadBalancerTargetsPageOptions.Builder.newInstance();

        final SipsnIriList.Builder loadBalancerTargets = SipsnIriList.Builder.newInstance();
        // Add all valid entries; entries given without a scheme are retried with a "sip:" prefix.
        for (final String string : json)
        {
            // An entry that fails both as given and with a "sip:" prefix is dropped without error,
            // so an input of only invalid strings yields an empty target list.
            PbOptional<SipsnIri> optionalIri = SipsnIri.fromString(string);
            if (!optionalIri.isPresent())
            {
                optionalIri = SipsnIri.fromString("sip:" + string);
            }

            if (optionalIri.isPresent())
            {
                loadBalancerTargets.add(optionalIri.get());
            }
        }
        builder.setTargetIris(loadBalancerTargets.build());

        return builder.build();
    }
}

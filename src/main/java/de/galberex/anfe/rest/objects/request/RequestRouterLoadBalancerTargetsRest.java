/*
 * Turns lists of strings into load balancer target pages, keeping each entry that parses as a SIP
 * IRI, either as is or after prefixing "sip:". fromIpcxStruct reads a PbStringList, and fromJson
 * reads a JSON array. Both drop entries that fail both attempts, so the resulting list can be
 * shorter than the input, or empty.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.request_router.wizard.LoadBalancerTargetsPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnIriList;
import de.galberex.base.JsonArray;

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
            PbOptional<SipsnIri> optionalIri = SipsnIri.fromString(string);
            if (!optionalIri.isPresent())
            {
                // For example, an entry "proxy.example" that is rejected on its own is tried again
                // as "sip:proxy.example".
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


    public static LoadBalancerTargetsPageOptions fromJson(JsonArray json) {
        PbArguments.checkNotNull(json, "json");

        LoadBalancerTargetsPageOptions.Builder builder = LoadBalancerTargetsPageOptions.Builder.newInstance();
        SipsnIriList.Builder listBuilder = SipsnIriList.Builder.newInstance();

        for (int i = 0; i < json.size(); i++) {
            // Entries for which getString returns nothing are skipped, so only string values reach
            // the IRI parsing.
            PbOptional<String> entry = json.getString(i);

            if (entry.isPresent()) {
                PbOptional<SipsnIri> iri = SipsnIri.fromString(entry);

                if (!iri.isPresent()) {
                    iri = SipsnIri.fromString("sip:" + entry.get());
                }

                if (iri.isPresent()) {
                    listBuilder.add(iri.get());
                }
            }
        }

        builder.setTargetIris(listBuilder.build());

        return builder.build();
    }
}

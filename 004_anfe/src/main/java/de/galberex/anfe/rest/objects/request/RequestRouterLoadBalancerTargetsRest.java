/*
 * Converts a JSON array of strings into load-balancer target options. Each entry is parsed as an
 * IRI, and if that fails it is retried with a "sip:" prefix. Entries that are absent as strings,
 * or that still fail to parse, are dropped without error, so the target list can be shorter than
 * the array.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.request_router.wizard.LoadBalancerTargetsPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnIriList;

public class RequestRouterLoadBalancerTargetsRest {

    public static LoadBalancerTargetsPageOptions fromJson(PbJsonArray json) {
        PbArguments.checkNotNull(json, "json");

        LoadBalancerTargetsPageOptions.Builder builder = LoadBalancerTargetsPageOptions.Builder.newInstance();
        SipsnIriList.Builder listBuilder = SipsnIriList.Builder.newInstance();

        for (int i = 0; i < json.size(); i++) {
            // An entry whose string value is absent is skipped, not reported.
            PbOptional<String> entry = json.getString(i);

            if (entry.isPresent()) {
                PbOptional<SipsnIri> iri = SipsnIri.fromString(entry);

                if (!iri.isPresent()) {
                    // The second attempt adds the "sip:" scheme in front, so an entry that only
                    // lacks a scheme can still be accepted.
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

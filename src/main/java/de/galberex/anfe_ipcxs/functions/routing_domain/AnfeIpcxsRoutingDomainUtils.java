/*
 * Resolves which routing domain a request names. It reads the routingDomain parameter, tries it as
 * a record identifier, then falls back to a unique comment match. Every miss becomes an
 * IpcxBadRequestException, so callers receive either a stack or an error.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.config.config_status.object.TelephonyRouterStackTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;

public class AnfeIpcxsRoutingDomainUtils {

    public enum Params {
        ROUTING_DOMAIN ("routingDomain");

        private final String name;

        Params(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static TelephonyRouterStack getRoutingDomain(IpcxRequest request, TelephonyRouterStackTable routingDomains) throws PbException {
        PbArguments.checkNotNull(request, "request");

        String routingDomainName = request.getParams().getValue(Params.ROUTING_DOMAIN.getName()).orElse(null);
        // A missing parameter arrives here as null via orElse(null) and is rejected before any
        // lookup.
        if (routingDomainName == null) {
            throw IpcxBadRequestException.newInstanceFmt("Parameter \"%s\" is required.", Params.ROUTING_DOMAIN.getName());
        }

        TelephonyRouterStack result = routingDomains.get(CsObjectRecordName.fromString(routingDomainName)).orElse(null);
        // The comment fallback runs only when the identifier lookup found nothing and
        // containsComment reports a match. The loop then checks every domain: if two domains are
        // both commented "Main", the second match throws, so "Main" is rejected as ambiguous.
        if (result == null && routingDomains.containsComment(routingDomainName)) {
            for (TelephonyRouterStack routingDomain : routingDomains) {
                if (routingDomain.getComment().equals(routingDomainName)) {
                    if (result != null) {
                        throw IpcxBadRequestException.newInstanceFmt("Name \"%s\" is ambigouos. Use the identifier instead.", routingDomainName);
                    }
                    result = routingDomain;
                }
            }
        }

        if (result == null) {
            throw IpcxBadRequestException.newInstanceFmt("No routing domain found for \"%s\".", routingDomainName);
        }
        return result;
    }
}

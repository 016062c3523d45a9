/*
 * Five establishment actions whose toString text equals the constant's own name; fromString maps
 * text back by handing it and values() to Enums.fromString, returning the match as a PbOptional.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxRoutingDomainEstablishmentAction {
    IGNORE("IGNORE"),
    REJECT("REJECT"),
    REDIRECT("REDIRECT"),
    FORK("FORK"),
    ACCEPT("ACCEPT");

    private final String name;

    AnfeIpcxRoutingDomainEstablishmentAction(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> fromString(String string) {
        return Enums.fromString(string, values());
    }

    public static PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> fromString(PbOptional<String> string) {
        return Enums.fromString(string, values());
    }

}

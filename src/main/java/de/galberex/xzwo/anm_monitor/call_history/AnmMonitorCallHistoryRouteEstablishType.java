/*
 * Lists the ways a call route can be established: accept, invalid, ignore, reject, redirect and
 * fork. Each constant carries a lowercase token that toString and getName return. fromString
 * converts text back into a constant through Enums.fromString and returns a PbOptional.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnmMonitorCallHistoryRouteEstablishType {
    ACCEPT("accept"),
    INVALID("invalid"),
    IGNORE("ignore"),
    REJECT("reject"),
    REDIRECT("redirect"),
    FORK("fork");

    /**
     * The token used for text conversion, the lowercase form of the constant name, e.g. REDIRECT
     * has "redirect".
     */
    private final String name;

    AnmMonitorCallHistoryRouteEstablishType(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<AnmMonitorCallHistoryRouteEstablishType> fromString(final String value) {
        return Enums.fromString(value, AnmMonitorCallHistoryRouteEstablishType.values());
    }

    /**
     * Overload for text that may be absent; both overloads pass all constants to Enums.fromString.
     */
    public static PbOptional<AnmMonitorCallHistoryRouteEstablishType> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnmMonitorCallHistoryRouteEstablishType.values());
    }
}

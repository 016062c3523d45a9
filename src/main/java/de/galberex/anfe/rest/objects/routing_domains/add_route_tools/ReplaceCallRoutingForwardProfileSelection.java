/*
 * Lists the choices for the forward profile when a call route is replaced. Each choice has a text
 * form, and a lookup matches text to a constant ignoring case.
 */
package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum ReplaceCallRoutingForwardProfileSelection {
    CREATE_NEW("CREATE_NEW"),
    USE_REFERENCE("USE_REFERENCE"),
    NONE("NONE");

    private final String name;

    private ReplaceCallRoutingForwardProfileSelection(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Compares against each constant's text ignoring case, so "use_reference" gives USE_REFERENCE
     * and unknown text gives empty.
     */
    public static PbOptional<ReplaceCallRoutingForwardProfileSelection> fromString(String value) {
        PbArguments.checkNotNull(value, "value");
        for (ReplaceCallRoutingForwardProfileSelection enumValue : ReplaceCallRoutingForwardProfileSelection.values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }
        return PbOptional.empty();
    }

    /**
     * An absent value gives empty without a lookup; a present one goes to the string overload.
     */
    public static PbOptional<ReplaceCallRoutingForwardProfileSelection> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return ReplaceCallRoutingForwardProfileSelection.fromString(value.get());
        } else {
            return PbOptional.empty();
        }
    }
}

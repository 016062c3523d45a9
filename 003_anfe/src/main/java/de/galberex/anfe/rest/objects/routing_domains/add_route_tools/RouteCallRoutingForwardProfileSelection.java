package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * Selection of how a route request obtains its forward profile.
 */
public enum RouteCallRoutingForwardProfileSelection {
    CREATE_NEW("CREATE_NEW"),
    USE_REFERENCE("USE_REFERENCE"),
    NONE("NONE");

    private final String name;

    private RouteCallRoutingForwardProfileSelection(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Lookup ignores case and returns empty for text that matches no constant.
     */
    public static Optional<RouteCallRoutingForwardProfileSelection> fromString(String value) {
        Arguments.checkNotNull(value, "value");
        for (RouteCallRoutingForwardProfileSelection enumValue : RouteCallRoutingForwardProfileSelection.values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return Optional.of(enumValue);
            }
        }
        return Optional.empty();
    }

    /**
     * Passes a present value on to the String overload. An absent value yields empty.
     */
    public static Optional<RouteCallRoutingForwardProfileSelection> fromString(Optional<String> value) {
        Arguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return RouteCallRoutingForwardProfileSelection.fromString(value.get());
        } else {
            return Optional.empty();
        }
    }
}

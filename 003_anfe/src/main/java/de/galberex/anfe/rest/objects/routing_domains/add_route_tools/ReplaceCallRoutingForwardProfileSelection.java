package de.galberex.anfe.rest.objects.routing_domains.add_route_tools;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * Selection of how a replace request obtains its forward profile.
 */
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
     * Matching ignores case, so "create_new" also selects CREATE_NEW. Unknown text yields empty
     * instead of throwing.
     */
    public static Optional<ReplaceCallRoutingForwardProfileSelection> fromString(String value) {
        Arguments.checkNotNull(value, "value");
        for (ReplaceCallRoutingForwardProfileSelection enumValue : ReplaceCallRoutingForwardProfileSelection.values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return Optional.of(enumValue);
            }
        }
        return Optional.empty();
    }

    /**
     * An absent value gives empty, the same result as unmatched text.
     */
    public static Optional<ReplaceCallRoutingForwardProfileSelection> fromString(Optional<String> value) {
        Arguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return ReplaceCallRoutingForwardProfileSelection.fromString(value.get());
        } else {
            return Optional.empty();
        }
    }
}

package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.IdEnum;
import de.galberex.base.IdEnums;
import de.galberex.base.Optional;

/**
 * Auto-adjustment mode for the stack names. The name string is what gets persisted, and fromString
 * resolves it through IdEnums, so the names must stay stable.
 */
public enum RoutingDomainsStackNamesAutoAdjustment implements IdEnum {

    NONE("NONE", 0),
    SET_ALL("SET_ALL", 1);

    private final String name;
    private final long id;

    RoutingDomainsStackNamesAutoAdjustment(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static Optional<RoutingDomainsStackNamesAutoAdjustment> fromString(final String value) {
        return IdEnums.fromString(value, values());
    }

    /**
     * Accepts the Optional that Store.getValue returns, so restore can pass the result straight
     * through.
     */
    public static Optional<RoutingDomainsStackNamesAutoAdjustment> fromString(final Optional<String> value) {
        return IdEnums.fromString(value, values());
    }

}

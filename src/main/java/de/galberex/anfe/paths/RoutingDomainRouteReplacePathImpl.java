package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

/**
 * Abstract base implementation of the {@link RoutingDomainRouteReplacePath} interface.
 *
 * @param <RE> Result element type (bottom result value of the latest inner path).
 * @param <BOE> Config-status object element type (top path of the current path chain).
 * @param <PE> Parent element type (result of the super path).
 */
public abstract class RoutingDomainRouteReplacePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPathImpl<RE, BOE, PE, TelrtRouteReplace>
        implements RoutingDomainRouteReplacePath<RE, BOE, PE> {

    // Constructors

    RoutingDomainRouteReplacePathImpl(
            final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        // The parent can be any object-based child path whose result is the replace part's parent
        // element.
        super(parentPath);
    }

    // RoutingDomainRouteReplacePath

    @Override
    public abstract RoutingDomainRouteReplacePathImpl<RE, BOE, PE> relocate(
            final CsObjectRecordName baseObjectName,
            final ConfigStatusConfiguration configuration);

    /**
     * A new path is returned on every call and holds this path as its parent.
     */
    @Override
    public final SubTelephonyForwardingStackPath<RE, BOE, TelrtRouteReplace> acceptForwarderDomainPath() {
        return new AcceptForwarderDomainPathImpl<>(this);
    }

}

/*
 * Abstract base for sub-paths to a telephony router stack. It hands out nested child paths from
 * TelephonyRouterStackPath that take this instance as their parent. Source stacks are selected by
 * record name and routes by integer index. No method here reads a configuration, and subclasses
 * provide relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubTelephonyRouterStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, TelephonyRouterStack>
        implements SubTelephonyRouterStackPath<RE, BOE, PE> {
    /**
     * The parent and TelephonyRouterStack.SORT go to the superclass, which ties this path to that
     * object type.
     */
    SubTelephonyRouterStackPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parent) {
        super(parent, TelephonyRouterStack.SORT);
    }

    @Override
    public abstract SubTelephonyRouterStackPathImpl<RE, BOE, PE>
    relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);

    @Override
    public final SubTelephonyStackPath<RE, BOE, TelephonyRouterStack> sourceTelephonyStackPath(CsObjectRecordName name) {
        return new TelephonyRouterStackPath.SourceTelephonyStackPathImpl<>(this, name);
    }

    /**
     * The index is passed through unchecked; nothing here tests whether it lies within the stack's
     * establishment routes.
     */
    @Override
    public final TelephonyRouterRoutePath<RE, BOE, TelephonyRouterStack> establishmentRoutePath(int index) {
        return new TelephonyRouterStackPath.EstablishmentRoutePathImpl<>(this, index);
    }

    /**
     * Same shape as establishmentRoutePath, but yields a path into the path-replacement routes.
     */
    @Override
    public final TelephonyRouterRoutePath<RE, BOE, TelephonyRouterStack> pathReplacementRoutePath(int index) {
        return new TelephonyRouterStackPath.PathReplacementRoutePathImpl<>(this, index);
    }
}

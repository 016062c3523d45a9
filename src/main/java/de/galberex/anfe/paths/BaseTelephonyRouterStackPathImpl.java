/*
 * Resolves a named telephony router stack in a configuration and builds typed paths to its
 * children. getElement fetches the stack by its stored name from the object table. The factories
 * only wrap this path, adding a name or an index, and never consult a configuration. Subclasses
 * supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base class for the base telephony router stack path.
 * @param <RE> Type of the referenced source element (entry point).
 * @param <PE> Type of the parent source element.
 */
public abstract class BaseTelephonyRouterStackPathImpl<RE, PE>
        extends BaseObjectChildPathImpl<RE, PE, TelephonyRouterStack>
        implements BaseTelephonyRouterStackPath<RE, PE> {

    /**
     * Fixes the object kind to the router stack SORT for every subclass.
     */
    BaseTelephonyRouterStackPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, TelephonyRouterStack.SORT);
    }

    /** {@inheritDoc} */
    @Override
    public final PbOptional<TelephonyRouterStack> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // Looked up by baseObjectName; the PbOptional result lets callers handle a name that has
        // no stack.
        return getObjectTable(configuration).telephonyRouterStacks().get(baseObjectName);
    }

    /** {@inheritDoc} */
    @Override
    public abstract BaseTelephonyRouterStackPathImpl<RE, PE> relocate(CsObjectRecordName objectName,
                                                                      ConfigStatusConfiguration configuration);

    // common child elements

    /** {@inheritDoc} */
    @Override
    public final SubTelephonyStackPath<RE, TelephonyRouterStack, TelephonyRouterStack>
    sourceTelephonyStackPath(CsObjectRecordName name) {
        return new TelephonyRouterStackPath.SourceTelephonyStackPathImpl<>(this, name);
    }

    /** {@inheritDoc} */
    @Override
    public final TelephonyRouterRoutePath<RE, TelephonyRouterStack, TelephonyRouterStack>
    establishmentRoutePath(int index) {
        // The establishment and path-replacement factories return the same route path type but
        // build different implementations, so which factory is called decides the kind of route
        // addressed; the index is passed on as given.
        return new EstablishmentRoutePathImpl<>(this, index);
    }

    /** {@inheritDoc} */
    @Override
    public final TelephonyRouterRoutePath<RE, TelephonyRouterStack, TelephonyRouterStack>
    pathReplacementRoutePath(int index) {
        return new PathReplacementRoutePathImpl<>(this, index);
    }
}

/*
 * Resolves a request router by its base object name from a configuration's object table, and
 * creates child paths that start from that router. The constructor passes the parent path, the
 * name and RequestRouter.SORT to the base class, which keeps the name used in each lookup.
 * getElement performs the lookup, and the two route counters build on it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public abstract class BaseRequestRouterPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, RequestRouter> implements BaseRequestRouterPath<RE, PE> {
    BaseRequestRouterPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
        super(parentPath,
                baseObjectName, RequestRouter.SORT);
    }

    //    PATH
    //

    @Override
    public abstract BaseRequestRouterPathImpl<RE, PE> relocate(final CsObjectRecordName newBaseObjectName, final ConfigStatusConfiguration configuration);

    //    ELEMENT
    //

    @Override
    public final PbOptional<RequestRouter> getElement(final ConfigStatusConfiguration configuration) {
        // The null check comes first so a missing configuration fails before the object table is
        // touched. The result is an empty optional when the table holds no router under
        // baseObjectName.
        PbArguments.checkNotNull(configuration, "configuration");
        return getObjectTable(configuration)
                .requestRouter().get(this.baseObjectName);
    }

    //    SUB-PATHS
    //

    @Override
    public SubConditionPath<RE, RequestRouter, RequestRouter> csConditionPath() {
        // Each call builds a new child path with this path as its parent; nothing is cached
        // between calls.
        return new CsConditionPathImpl<>(this);
    }

    @Override
    public SubSipStackPath<RE, RequestRouter, RequestRouter> primarySideSipStackPath() {
        return new PrimarySideSipStackPathImpl<>(this);
    }

    @Override
    public SubSipStackPath<RE, RequestRouter, RequestRouter> secondarySideSipStackPath() {
        return new SecondarySideSipStackPathImpl<>(this);
    }
        
    @Override
    public final int primarySideRoutePathCount(final ConfigStatusConfiguration configuration) {
        // The count is read from the live configuration on every call, so it follows later edits
        // to the router's primary-side route list.
        final PbOptional<RequestRouter> opt = getElement(configuration);
        if (opt.isPresent()) {
            return opt.get().getConfig().getPrimarySideOptions().getRoutes().size();
        } else {
            // A router missing from the configuration counts as zero routes rather than raising an
            // error, so a loop over indexes 0 to count minus one runs zero times.
            return 0;
        }
    }

    @Override
    public final int secondarySideRoutePathCount(final ConfigStatusConfiguration configuration) {
        final PbOptional<RequestRouter> opt = getElement(configuration);
        if (opt.isPresent()) {
            return opt.get().getConfig().getSecondarySideOptions().getRoutes().size();
        } else {
            return 0;
        }
    }
    
}

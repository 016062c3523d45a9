/*
 * Lists the three route supervision kinds under one parent path and builds the object path for
 * each. The collection registers the three sorts with its base class, and objectPath maps each
 * sort to the matching typed factory. Every object path gets this collection path as parent, so
 * its table comes from this path's element.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.telephony_router.route.RouteSupervision;
import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

public abstract class RouteSupervisionCollectionChildPathImpl<RE, PE>
        extends ObjectCollectionChildPathImpl<RE, PE, RouteSupervision<?, ?>>
        implements RouteSupervisionCollectionChildPath<RE, PE> {
    
    RouteSupervisionCollectionChildPathImpl(Path<RE, PE> parentPath) {
        // These three sorts are the same ones objectPath can dispatch on, so each listed kind has
        // a factory.
        super(parentPath,
                NumberValidationRouteSupervision.SORT,
                RestClientRouteSupervision.SORT,
                DirectoryRouteSupervision.SORT);
    }
    
    @Override
    public final BaseRouteSupervisionPath<RE, ConfigStatusObjectTable, ? extends RouteSupervision<?, ?>> objectPath(
            PbSort sort, CsObjectRecordName baseObjectName) {
        // The sort must not be null, since it is compared with equals below.
        PbArguments.checkNotNull(sort, "sort");
        
        // Sorts are compared by equals in turn; e.g. RestClientRouteSupervision.SORT fails the
        // first two tests and reaches the third branch.
        if (sort.equals(DirectoryRouteSupervision.SORT)) {
            return directoryRouteSupervisionObjectPath(baseObjectName);
        } else if (sort.equals(NumberValidationRouteSupervision.SORT)) {
            return numberValidationRouteSupervisionObjectPath(baseObjectName);
        } else if (sort.equals(RestClientRouteSupervision.SORT)) {
            return restClientRouteSupervisionObjectPath(baseObjectName);
        } else {
            // A sort other than the three registered ones has no object path and fails here.
            throw new UnimplementedException();
        }
    }
    
    @Override
    public final BaseDirectoryRouteSupervisionPath<RE, ConfigStatusObjectTable> directoryRouteSupervisionObjectPath(
            CsObjectRecordName baseObjectName) {
        // This collection path is passed as parent, so the new object path reads its table from
        // this path's element.
        return new RouteSupervisionCollectionChildPath.DirectoryRouteSupervisionPathImpl<>(
                this, baseObjectName);
    }
    
    @Override
    public final BaseNumberValidationRouteSupervisionPath<RE, ConfigStatusObjectTable> numberValidationRouteSupervisionObjectPath(
            CsObjectRecordName baseObjectName) {
        return new RouteSupervisionCollectionChildPath.NumberValidationRouteSupervisionPathImpl<>(
                this, baseObjectName);
    }
    
    @Override
    public final BaseRestClientRouteSupervisionPath<RE, ConfigStatusObjectTable> restClientRouteSupervisionObjectPath(
            CsObjectRecordName baseObjectName) {
        return new RouteSupervisionCollectionChildPath.RestClientRouteSupervisionPathImpl<>(
                this, baseObjectName);
    }
    
}

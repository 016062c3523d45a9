/*
 * Declares the list path for route supervisions, which come in three kinds sharing one collection.
 * A caller either asks objectPath with a sort to pick the kind, or calls the typed factory for one
 * kind directly. The three nested object paths work alike: each reads its object table from the
 * parent path's element, and relocate keeps the parent and replaces only the base object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.route.RouteSupervision;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

public interface RouteSupervisionCollectionChildPath<RE, PE>
        extends ObjectCollectionChildPath<RE, PE, RouteSupervision<?, ?>> {
    
    /**
     * Returns a path whose object type depends on the sort, hence the wildcard object type.
     */
    @Override
    BaseRouteSupervisionPath<RE, ConfigStatusObjectTable, ? extends RouteSupervision<?, ?>> objectPath(
            PbSort sort, CsObjectRecordName baseObjectName);
    
    /**
     * Typed factory for a directory supervision path, used when the kind is known without a sort.
     */
    BaseDirectoryRouteSupervisionPath<RE, ConfigStatusObjectTable> directoryRouteSupervisionObjectPath(
            CsObjectRecordName baseObjectName);
    
    /**
     * Typed factory for a number validation supervision path.
     */
    BaseNumberValidationRouteSupervisionPath<RE, ConfigStatusObjectTable> numberValidationRouteSupervisionObjectPath(
            CsObjectRecordName baseObjectName);
    
    /**
     * Typed factory for a REST client supervision path.
     */
    BaseRestClientRouteSupervisionPath<RE, ConfigStatusObjectTable> restClientRouteSupervisionObjectPath(
            CsObjectRecordName baseObjectName);
    
    final class DirectoryRouteSupervisionPathImpl<RE>
            extends BaseDirectoryRouteSupervisionPathImpl<RE, ConfigStatusObjectTable> {
        
        DirectoryRouteSupervisionPathImpl(Path<RE, ConfigStatusObjectTable> parentPath,
                CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }
        
        @Override
        public ConfigStatusObjectTable getObjectTable(
                ConfigStatusConfiguration configuration) {
            // Rejects a null configuration before the parent lookup.
            PbArguments.checkNotNull(configuration, "configuration");
            
            // The parent's element is the object table in which the directory supervision is
            // looked up.
            return parentPath.getElement(configuration);
        }
        
        @Override
        public DirectoryRouteSupervisionPathImpl<RE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // The configuration is not read: the parent stays and only the base object name
            // changes.
            return new DirectoryRouteSupervisionPathImpl<>(parentPath, baseObjectName);
        }
        
    }
    
    final class NumberValidationRouteSupervisionPathImpl<RE>
            extends BaseNumberValidationRouteSupervisionPathImpl<RE, ConfigStatusObjectTable> {
        
        NumberValidationRouteSupervisionPathImpl(Path<RE, ConfigStatusObjectTable> parentPath,
                CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }
        
        @Override
        public ConfigStatusObjectTable getObjectTable(
                ConfigStatusConfiguration configuration) {
            // Rejects a null configuration before the parent lookup.
            PbArguments.checkNotNull(configuration, "configuration");
            
            // The parent yields the object table in which the number validation supervision is
            // looked up.
            return parentPath.getElement(configuration);
        }
        
        @Override
        public NumberValidationRouteSupervisionPathImpl<RE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Keeps the parent path and replaces only the base object name; the configuration is
            // unused.
            return new NumberValidationRouteSupervisionPathImpl<>(parentPath, baseObjectName);
        }
        
    }
    
    final class RestClientRouteSupervisionPathImpl<RE>
            extends BaseRestClientRouteSupervisionPathImpl<RE, ConfigStatusObjectTable> {
        
        RestClientRouteSupervisionPathImpl(Path<RE, ConfigStatusObjectTable> parentPath,
                CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }
        
        @Override
        public ConfigStatusObjectTable getObjectTable(
                ConfigStatusConfiguration configuration) {
            // Rejects a null configuration before the parent lookup.
            PbArguments.checkNotNull(configuration, "configuration");
            
            // The parent yields the object table in which the REST client supervision is looked
            // up.
            return parentPath.getElement(configuration);
        }
        
        @Override
        public RestClientRouteSupervisionPathImpl<RE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Keeps the parent path and swaps only the base object name; the configuration is
            // unused.
            return new RestClientRouteSupervisionPathImpl<>(parentPath, baseObjectName);
        }
        
    }
    
}

/*
 * Joins the DirectoryRouteSupervision path type with the generic route supervision path, fixing
 * its type argument to DirectoryRouteSupervision.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseDirectoryRouteSupervisionPath<RE, PE> extends DirectoryRouteSupervisionPath<RE, DirectoryRouteSupervision, PE>, BaseRouteSupervisionPath<RE, PE, DirectoryRouteSupervision> {
    /**
     * Redeclared so that relocation keeps returning this interface type.
     */
    @Override
    BaseDirectoryRouteSupervisionPath<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);
}

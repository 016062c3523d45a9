/*
 * Joins the ConfigStatusUnknownObject path type with the generic object child path, using
 * ConfigStatusUnknownObject as the element type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseConfigStatusUnknownObjectPath<RE, PE> extends ConfigStatusUnknownObjectPath<RE, ConfigStatusUnknownObject, PE>, BaseObjectChildPath<RE, PE, ConfigStatusUnknownObject> {
    /**
     * Redeclared so that a relocated path stays typed as this interface.
     */
    @Override
    BaseConfigStatusUnknownObjectPath<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);
}

/*
 * Path type for steps that end at an unknown object; relocate is narrowed so that a moved path
 * still yields a ConfigStatusUnknownObject path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface ConfigStatusUnknownObjectPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends
        ObjectChildPath<RE, BOE, PE, ConfigStatusUnknownObject>
{
    @Override
    public ConfigStatusUnknownObjectPath<RE, BOE, PE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration );
}

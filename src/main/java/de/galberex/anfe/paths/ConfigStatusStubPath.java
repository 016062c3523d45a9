/*
 * Path type for steps that end at a config status stub; relocate is narrowed so that a moved path
 * keeps the stub type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface ConfigStatusStubPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, ConfigStatusStub>
{
    @Override
    public ConfigStatusStubPath<RE, BOE, PE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration );
}

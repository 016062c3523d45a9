/*
 * Joins the ConfigStatusStub path type with the generic object child path, with ConfigStatusStub
 * as element type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseConfigStatusStubPath<RE, PE> extends ConfigStatusStubPath<RE, ConfigStatusStub, PE>, BaseObjectChildPath<RE, PE, ConfigStatusStub> {
    /**
     * Relocation returns this narrower interface, so callers need no cast.
     */
    @Override
    BaseConfigStatusStubPath<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);
}

/*
 * Resolves a config status stub by name within a supplied configuration. Construction binds the
 * parent path, the name and the stub sort in the shared base, and each getElement call looks in
 * the object table obtained for the configuration it is given. Relocation is left abstract, so
 * subclasses return a path of their own kind.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a config status stub looked up by baseObjectName.
 */
public abstract class BaseConfigStatusStubPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, ConfigStatusStub> implements BaseConfigStatusStubPath<RE, PE> {

    BaseConfigStatusStubPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, ConfigStatusStub.SORT);
    }

    @Override
    public final PbOptional<ConfigStatusStub> getElement(ConfigStatusConfiguration configuration) {
        // Rejects a null configuration before any table lookup.
        PbArguments.checkNotNull(configuration, "configuration");
        // Empty when no stub has this name; callers must check presence.
        return getObjectTable(configuration).configStatusStubs().get(baseObjectName);
    }

    @Override
    public abstract BaseConfigStatusStubPathImpl<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);

}

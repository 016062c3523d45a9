/*
 * Resolves a named condition within a given configuration. The constructor hands the parent path,
 * the name and the condition sort to the shared object-child base, and getElement reads the object
 * table the base returns for that configuration. Subclasses supply relocate, which yields a path
 * of this same kind.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a condition looked up by baseObjectName.
 */
public abstract class BaseConditionPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, Condition> implements BaseConditionPath<RE, PE> {

    BaseConditionPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, Condition.SORT);
    }

    @Override
    public final PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
        // Fails fast on a null configuration before the object table is read.
        PbArguments.checkNotNull(configuration, "configuration");
        // Empty when no condition has this name; callers must check presence.
        return getObjectTable(configuration).conditions().get(baseObjectName);
    }

    @Override
    public abstract BaseConditionPathImpl<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);

}

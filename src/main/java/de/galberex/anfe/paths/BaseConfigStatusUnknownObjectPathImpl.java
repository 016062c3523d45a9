/*
 * Base for paths to ConfigStatusUnknownObject entries, which are spread over several tables rather
 * than one. getElement scans each unknown-object table of the configuration's object table in
 * order and returns the first hit for baseObjectName.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.ConfigStatusUnknownObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

public abstract class BaseConfigStatusUnknownObjectPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, ConfigStatusUnknownObject> implements BaseConfigStatusUnknownObjectPath<RE, PE> {

    BaseConfigStatusUnknownObjectPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName, PbSort sort) {
        // Unlike the other base paths, the sort comes from the caller instead of a fixed SORT
        // constant.
        super(parentPath, baseObjectName, sort);
    }

    @Override
    public final PbOptional<ConfigStatusUnknownObject> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        ConfigStatusObjectTable objectTable = getObjectTable(configuration);
        for(ConfigStatusUnknownObjectTable unknownObjectTable: objectTable.configStatusUnknownObjectsTables()) {
            PbOptional<ConfigStatusUnknownObject> element = unknownObjectTable.get(baseObjectName);
            // First match wins: if two tables hold the same name, the entry from the earlier table
            // is returned and the later tables are never consulted.
            if (element.isPresent()) {
                return element;
            }
        }
        // Reached when no table has the name, including when there are no unknown-object tables at
        // all.
        return PbOptional.empty();
    }

    @Override
    public abstract BaseConfigStatusUnknownObjectPathImpl<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);

}

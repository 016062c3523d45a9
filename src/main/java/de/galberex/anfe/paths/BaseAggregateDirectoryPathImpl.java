/*
 * Resolves a path to an aggregate directory by looking its name up in a configuration's
 * aggregate-directory table. It also hands out per-backend sub-paths, indexed by position in that
 * directory's backend list.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseAggregateDirectoryPathImpl<RE, PE>
        extends BaseObjectChildPathImpl<RE, PE, AggregateDirectory>
        implements BaseAggregateDirectoryPath<RE, PE>{
    BaseAggregateDirectoryPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
        // Sort is fixed to AggregateDirectory.SORT here, so subclasses cannot pass another.
        super(parentPath, baseObjectName, AggregateDirectory.SORT);
    }


    @Override
    public final PbOptional<AggregateDirectory> getElement(final ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        return getObjectTable(configuration).aggregateDirectorys().get(baseObjectName);
    }

    @Override
    public abstract BaseAggregateDirectoryPathImpl<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);



    @Override
    public final UsraggBackendPath<RE, AggregateDirectory, AggregateDirectory> backendPath(int index) {
        // The index is not checked against backendPathCount here, and a new sub-path is built on
        // every call.
        return new AggregateDirectoryPath.BackendPathImpl<>(this, index);
    }


    @Override
    public final int backendPathCount(ConfigStatusConfiguration configuration) {
        // A missing element counts as zero backends, so a name absent from the table yields 0,
        // while a directory with three configured backends yields 3.
        PbOptional<AggregateDirectory> element = getElement(configuration);
        if(element.isPresent()) {
            return element.get().getConfig().getBackends().size();
        }else{
            return 0;
        }
    }
}

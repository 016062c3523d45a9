/*
 * Abstract base for paths to an AggregateDirectory under an object-based parent path. It fixes the
 * sort, leaves relocation to subclasses, and hands out backend child paths. The number of backend
 * paths comes from the backends configured on the directory it resolves.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubAggregateDirectoryPath}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 *
 * @see SubAggregateDirectoryPath
 */
public abstract class SubAggregateDirectoryPathImpl<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends SubObjectChildPathImpl<RE, BOE, PE, AggregateDirectory>
        implements SubAggregateDirectoryPath<RE, BOE, PE> {

    SubAggregateDirectoryPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, AggregateDirectory.SORT);
    }

    @Override
    public abstract SubAggregateDirectoryPathImpl<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    /**
     * Each call builds a new child path with this path as its parent. The index is passed on
     * unchecked here; backendPathCount gives its range.
     */
    @Override
    public final UsraggBackendPath<RE, BOE, AggregateDirectory> backendPath(int index) {
        return new BackendPathImpl<>(this, index);
    }

    @Override
    public final int backendPathCount(ConfigStatusConfiguration configuration) {

        // An absent element yields 0, not an error, and a directory with three configured backends
        // gives 3.
        final PbOptional<AggregateDirectory> element = getElement(configuration);
        if (element.isPresent()) {
            return element.get().getConfig().getBackends().size();
        }

        return 0;
    }
}

package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path type for path expressions to access a target list of {@link TimeRange}s defined in the
 * {@link TimeRange#SORT} section sorted by their names, see {@link ObjectSortChildPath}.
 *
 * @param <RE> the result type on the path
 * @param <PE> the parent element type, see {@link Path}
 */
public interface TimeRangesChildPath<RE, PE>
    extends ObjectSortChildPath<RE, PE, TimeRange>
{
    @Override
    BaseTimeRangePath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

    /**
     * Implementation of {@link BaseTimeRangePath} used in
     * {@link TimeRangesChildPath#objectPath(CsObjectRecordName)}.
     *
     * @param <RE> the result type on the path
     */
    static final class TimeRangePathImpl<RE>
        extends BaseTimeRangePathImpl<RE, ConfigStatusObjectTable>
    {
        /*package*/ TimeRangePathImpl(
            final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName)
        {
            super(parentPath, baseObjectName);
            return;
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration)
        {
            PbArguments.checkNotNull(configuration, "configuration");
            // The table comes from evaluating the parent path; null configuration is rejected.
            return parentPath.getElement(configuration);
        }

        @Override
        public TimeRangePathImpl<RE> relocate(
            final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration)
        {
            // Relocation replaces only the base name and reuses the existing parent.
            return new TimeRangePathImpl<>(parentPath, baseObjectName);
        }
    }
}

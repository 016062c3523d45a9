package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link TimeRangesChildPath}.
 *
 * @param <RE> the result type on the path
 * @param <PE> the parent element type, see {@link Path}
 */
public abstract class TimeRangesChildPathImpl<RE, PE>
    extends ObjectSortChildPathImpl<RE, PE, TimeRange>
    implements TimeRangesChildPath<RE, PE>
{
    /*package*/ TimeRangesChildPathImpl(final Path<RE, PE> parentPath)
    {
        super(parentPath, TimeRange.SORT);
        return;
    }

    @Override
    public final BaseTimeRangePath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName)
    {
        // This sort path becomes the parent of every object path it creates.
        return new TimeRangePathImpl<>(this, baseObjectName);
    }
}

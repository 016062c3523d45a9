package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base class for the base time range path.
 * @param <RE> Type of the referenced source element (entry point).
 * @param <PE> Type of the parent source element.
 */
public abstract class BaseTimeRangePathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, TimeRange>
        implements BaseTimeRangePath<RE, PE> {

    /**
     * The constructor is package-private; the SORT constant ties this path to time range elements.
     */
    BaseTimeRangePathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
        super(parentPath, baseObjectName, TimeRange.SORT);
    }

    /** {@inheritDoc} */
    @Override
    public final PbOptional<TimeRange> getElement(ConfigStatusConfiguration configuration) {
        PbArguments.checkNotNull(configuration, "configuration");
        // The result is empty when the configuration has no time range with this name.
        return getObjectTable(configuration).timeRanges().get(baseObjectName);
    }

    /** {@inheritDoc} */
    @Override
    public abstract BaseTimeRangePathImpl<RE, PE> relocate(CsObjectRecordName objectName,
                                                           ConfigStatusConfiguration configuration);
}

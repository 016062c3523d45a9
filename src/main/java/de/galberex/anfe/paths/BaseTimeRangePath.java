package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Interface for a generic path pointing to a time range object.
 * @param <RE> Type of the referenced source element (entry point).
 * @param <PE> Type of the parent source element.
 *
 */
public interface BaseTimeRangePath<RE, PE>
        extends TimeRangePath<RE, TimeRange, PE>,
        BaseObjectChildPath<RE, PE, TimeRange> {

    /**
     * Generates a new path for the same parent path with the given name and the configuration of the given path
     * config elements.
     * @param objectName the new object name
     * @param configuration the configuration
     * @return a Path for the relocated time range object
     */
    @Override
    BaseTimeRangePath<RE, PE> relocate(CsObjectRecordName objectName, ConfigStatusConfiguration configuration);
}

package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;

/**
 * Path for a list of {@link Shaken}s sorted by name.
 *
 * @param <RE> Result element type (bottom result value of the latest inner path).
 * @param <PE> Parent element type (result of the super path).
 */
public interface ShakensChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, Shaken> {

    /**
     * Narrows objectPath to a Shaken path directly under the object table.
     */
    @Override
    BaseShakenPath<RE, ConfigStatusObjectTable> objectPath(
            final CsObjectRecordName baseObjectName);

    /**
     * Implementation of the {@link BaseShakenPath} interface as a direct child path of the
     * {@link de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable}.
     *
     * @param <RE> Result element type (= {@link Shaken}).
     */
    final class ShakenPathImpl<RE>
            extends BaseShakenPathImpl<RE, ConfigStatusObjectTable> {

        // Constructors

        ShakenPathImpl(
                final Path<RE, ConfigStatusObjectTable> parentPath,
                final CsObjectRecordName baseObjectName) {
            super(parentPath,
                    baseObjectName);
        }

        // BaseShakenPath

        @Override
        public ConfigStatusObjectTable getObjectTable(
                final ConfigStatusConfiguration configuration) {
            // A null configuration fails here rather than inside the parent path.
            PbArguments.checkNotNull(
                    configuration,
                    "configuration");
            // The parent path is the object table itself, so its element is the table used for
            // name lookups.
            return this.parentPath.getElement(configuration);
        }

        // Path

        @Override
        public ShakenPathImpl<RE> relocate(
                final CsObjectRecordName baseObjectName,
                final ConfigStatusConfiguration configuration) {
            // Relocation keeps the same table parent and only swaps the base object name; the
            // configuration is not used.
            return new ShakenPathImpl<>(
                    this.parentPath,
                    baseObjectName);
        }

    }

}

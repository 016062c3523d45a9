package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a child-{@code StaticUserDirectory} which is a child of {@code StaticUserDirectories}.
 *
 * @param <RE> return type of root object path
 * @param <PE> parent path element type
 *
 * @see StaticUserDirectory
 */
public interface StaticUserDirectoriesChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, StaticUserDirectory> {

    /**
     * Narrows the inherited return type so callers get a path whose base object element is the
     * object table itself, not a generic record.
     */
    @Override
    BaseStaticUserDirectoryPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    /**
     * Implementation.
     *
     * @param <RE> return type of root object
     *
     * @see StaticUserDirectoriesChildPathImpl
     */
    final class UserTableDirectoryPathImpl<RE>
            extends BaseStaticUserDirectoryPathImpl<RE, ConfigStatusObjectTable> {

        /**
         * The parent path here is the children path, whose element is the object table, so the
         * table is both the base object and the parent.
         */
        UserTableDirectoryPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {

            // Fails fast on a null configuration before it is handed to the parent path lookup.
            PbArguments.checkNotNull(configuration, "configuration");

            // The table is resolved through the parent path on each call rather than held, so it
            // always reflects the configuration passed in.
            return parentPath.getElement(configuration);
        }

        @Override
        public UserTableDirectoryPathImpl<RE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {

            // Keeps the same parent path and swaps only the object name; the configuration
            // argument is not needed because the parent does not depend on the name.
            return new UserTableDirectoryPathImpl<>(this.parentPath, baseObjectName);
        }
    }
}

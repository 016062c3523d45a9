package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link StaticUserDirectoriesChildPath}.
 *
 * @param <RE> return type of root object path
 * @param <PE> parent path element type
 *
 * @see StaticUserDirectoriesChildPath
 */
public abstract class StaticUserDirectoriesChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, StaticUserDirectory>
        implements StaticUserDirectoriesChildPath<RE, PE> {

    /**
     * Binds the sort to the static user directory sort, so every child under this path is looked
     * up as that kind of object.
     */
    StaticUserDirectoriesChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, StaticUserDirectory.SORT);
    }

    /**
     * Final so subclasses cannot change how an object path is built; every named child becomes a
     * table-backed user directory path.
     */
    @Override
    public final BaseStaticUserDirectoryPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName) {
        // Passes this path as the parent, which ties the resulting object path's table lookup back
        // to this children path.
        return new UserTableDirectoryPathImpl<>(this, baseObjectName);
    }
}

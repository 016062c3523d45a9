/*
 * Abstract base that only links a StaticUserDirectory child path to its parent under
 * StaticUserDirectory.SORT, with no sub-path accessors of its own.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, StaticUserDirectory>
        implements SubStaticUserDirectoryPath<RE, BOE, PE> {

    /**
     * Package-private; the sort constant selects StaticUserDirectory objects for this child path.
     */
    SubStaticUserDirectoryPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, StaticUserDirectory.SORT);
    }

    /**
     * Abstract with the Impl return type, so subclasses decide how the relocated copy is built.
     */
    @Override
    public abstract SubStaticUserDirectoryPathImpl<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                                         ConfigStatusConfiguration configurationContext);
}

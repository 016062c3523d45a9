/*
 * Abstract base that only links a StaticDialStringDirectory child path to its parent under
 * StaticDialStringDirectory.SORT; it adds no sub-path accessors.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, StaticDialStringDirectory>
        implements SubStaticDialStringDirectoryPath<RE, BOE, PE> {

    /**
     * Package-private, so only classes in this package can create subclasses.
     */
    SubStaticDialStringDirectoryPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, StaticDialStringDirectory.SORT);
    }

    /**
     * Left abstract, so every concrete subclass must build its own relocated copy and return the
     * Impl type.
     */
    @Override
    public abstract SubStaticDialStringDirectoryPathImpl<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                                               ConfigStatusConfiguration configurationContext);
}

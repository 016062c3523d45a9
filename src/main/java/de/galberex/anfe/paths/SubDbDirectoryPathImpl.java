/*
 * Abstract base for paths to a DbDirectory under an object-based parent path. It fixes the sort to
 * DbDirectory.SORT, leaves relocation to subclasses, and derives query and result rewrite-domain
 * child paths rooted at this path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubDbDirectoryPath}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 *
 * @see SubDbDirectoryPath
 */
public abstract class SubDbDirectoryPathImpl<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends SubObjectChildPathImpl<RE, BOE, PE, DbDirectory>
        implements SubDbDirectoryPath<RE, BOE, PE> {

    SubDbDirectoryPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, DbDirectory.SORT);
    }

    /**
     * Redeclared abstract to narrow the return type, so relocating keeps the DbDirectory
     * implementation type.
     */
    @Override
    public abstract SubDbDirectoryPathImpl<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    /**
     * Not final, so subclasses may supply another path; each call creates a new object.
     */
    @Override
    public SubTelephonyRewriteDomainPath<RE, BOE, DbDirectory> rewriteTableQueryPath() {
        return new TelephonyRewriteDomainQueryPathImpl<>(this);
    }

    @Override
    public SubTelephonyRewriteDomainPath<RE, BOE, DbDirectory> rewriteTableResultPath() {
        return new TelephonyRewriteDomainResultPathImpl<>(this);
    }
}

/*
 * Abstract base for paths to an AzureActiveDirectory under an object-based parent path. It fixes
 * the sort to AzureActiveDirectory.SORT and leaves relocation to subclasses. It derives three
 * child paths rooted at this path: one from msGraphClientPath and two rewrite-domain paths, one
 * for query and one for result.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubAzureActiveDirectoryPath}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 *
 * @see SubAzureActiveDirectoryPath
 */
public abstract class SubAzureActiveDirectoryPathImpl<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends SubObjectChildPathImpl<RE, BOE, PE, AzureActiveDirectory>
        implements SubAzureActiveDirectoryPath<RE, BOE, PE> {

    SubAzureActiveDirectoryPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, AzureActiveDirectory.SORT);
    }

    /**
     * Subclasses must narrow the return type to this implementation class, so relocating keeps the
     * concrete type.
     */
    @Override
    public abstract SubAzureActiveDirectoryPathImpl<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    /**
     * This getter is final, unlike the two rewrite-domain getters below, which subclasses may
     * override. Every call returns a new path object.
     */
    @Override
    public final SubMsGraphClientPath<RE, BOE, AzureActiveDirectory> msGraphClientPath() {
        return new MsGraphClientPathImpl<>(this);
    }

    @Override
    public SubTelephonyRewriteDomainPath<RE, BOE, AzureActiveDirectory> rewriteTableQueryPath() {
        return new TelephonyRewriteDomainQueryPathImpl<>(this);
    }

    @Override
    public SubTelephonyRewriteDomainPath<RE, BOE, AzureActiveDirectory> rewriteTableResultPath() {
        return new TelephonyRewriteDomainResultPathImpl<>(this);
    }
}

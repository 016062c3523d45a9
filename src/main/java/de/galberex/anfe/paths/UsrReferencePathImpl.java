/*
 * Base implementation of UsrReferencePath that builds the seven typed directory views from the
 * current path and picks the one that resolves. Subclasses supply element access and relocation,
 * while the directory navigation here is final and shared.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usr.UsrReference;

abstract public class UsrReferencePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPathImpl<RE, BOE, PE, UsrReference>
    implements UsrReferencePath<RE, BOE, PE> {

    UsrReferencePathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath);
    }

    @Override
    abstract public UsrReferencePathImpl<RE, BOE, PE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration);

    /**
     * Probes the views in a fixed order and returns the first whose element exists. All seven read
     * the same directory name, so if one name exists in several tables the earliest kind wins: a
     * name found among both Azure and LDAP directories yields the Azure view. Empty comes back
     * when the reference, its name, or a match in every table is missing.
     */
    @Override
    public final PbOptional<? extends SubDirectoryPath<RE, BOE, UsrReference, ?>> directoryPath(
        ConfigStatusConfiguration configuration) {
        SubDirectoryPath<RE, BOE, UsrReference, ?> result;

        // Each probe builds a new view and resolves the parent reference again, so up to seven
        // lookups run in one call.
        result = directoryAsAzureActiveDirectoryPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }

        result = directoryAsAggregateDirectoryPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }

        result = directoryAsDbDirectoryPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }

        result = directoryAsLdapDirectoryPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }

        result = directoryAsSipRegistrarPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }

        result = directoryAsStaticDialStringDirectoryPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }

        result = directoryAsStaticUserDirectoryPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }

        return PbOptional.empty();
    }

    /**
     * Passes this path as the parent, so the view resolves through, and relocates with, this
     * UsrReference path.
     */
    @Override
    public final SubAzureActiveDirectoryPath<RE, BOE, UsrReference> directoryAsAzureActiveDirectoryPath() {
        return new DirectoryAsAzureActiveDirectoryPathImpl<>(this);
    }

    @Override
    public final SubAggregateDirectoryPath<RE, BOE, UsrReference> directoryAsAggregateDirectoryPath() {
        return new DirectoryAsAggregateDirectoryPathImpl<>(this);
    }

    @Override
    public final SubDbDirectoryPath<RE, BOE, UsrReference> directoryAsDbDirectoryPath() {
        return new DirectoryAsDbDirectoryPathImpl<>(this);
    }

    @Override
    public final SubLdapDirectoryPath<RE, BOE, UsrReference> directoryAsLdapDirectoryPath() {
        return new DirectoryAsLdapDirectoryPathImpl<>(this);
    }

    @Override
    public final SubSipRegistrarPath<RE, BOE, UsrReference> directoryAsSipRegistrarPath() {
        return new DirectoryAsSipRegistrarPathImpl<>(this);
    }

    @Override
    public final SubStaticDialStringDirectoryPath<RE, BOE, UsrReference> directoryAsStaticDialStringDirectoryPath() {
        return new DirectoryAsStaticDialStringDirectoryPathImpl<>(this);
    }

    @Override
    public final SubStaticUserDirectoryPath<RE, BOE, UsrReference> directoryAsStaticUserDirectoryPath() {
        return new DirectoryAsStaticUserDirectoryPathImpl<>(this);
    }
}

/*
 * Models a navigable path to a UsrReference held inside a config-status object record, and offers
 * seven typed views of the directory that reference names. Every view asks the parent path for the
 * UsrReference, reads its directory name, and looks that name up in one object table of the
 * configuration: Azure Active Directory, aggregate, DB, LDAP, SIP registrar, static dial-string or
 * static user directory. Views hold no resolved data, so each lookup runs again against whatever
 * configuration is passed in. Relocating a view first relocates its parent UsrReference path and
 * then wraps the result in a new view of the same kind.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usr.UsrReference;

/**
 * Path type whose element is a UsrReference reached through a sub-object of the base object
 * record; on top of the inherited path operations it adds navigation into the directory the
 * reference points at.
 */
public interface UsrReferencePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPath<RE, BOE, PE, UsrReference> {

    /**
     * Narrows the inherited return type so a relocated path still offers the directory accessors
     * declared below.
     */
    @Override
    public UsrReferencePath<RE, BOE, PE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration);

    /**
     * Returns whichever typed directory view resolves to an existing element in the given
     * configuration, or empty when none does; the implementation probes the kinds in the order the
     * accessors are declared below.
     */
    public PbOptional<? extends SubDirectoryPath<RE, BOE, UsrReference, ?>> directoryPath(
        ConfigStatusConfiguration configuration);

    /**
     * Views like this one are built without consulting any configuration, so holding one does not
     * mean the referenced directory is of this kind; callers check getElement, or use
     * directoryPath to find the kind that resolves.
     */
    public SubAzureActiveDirectoryPath<RE, BOE, UsrReference> directoryAsAzureActiveDirectoryPath();

    public SubAggregateDirectoryPath<RE, BOE, UsrReference> directoryAsAggregateDirectoryPath();

    public SubDbDirectoryPath<RE, BOE, UsrReference> directoryAsDbDirectoryPath();

    public SubLdapDirectoryPath<RE, BOE, UsrReference> directoryAsLdapDirectoryPath();

    public SubSipRegistrarPath<RE, BOE, UsrReference> directoryAsSipRegistrarPath();

    public SubStaticDialStringDirectoryPath<RE, BOE, UsrReference> directoryAsStaticDialStringDirectoryPath();

    public SubStaticUserDirectoryPath<RE, BOE, UsrReference> directoryAsStaticUserDirectoryPath();

    /**
     * View that treats the reference's directory name as the name of an Azure Active Directory
     * object; it keeps only the parent path and works out name and element again on each call.
     */
    public static final class DirectoryAsAzureActiveDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends SubAzureActiveDirectoryPathImpl<RE, BOE, UsrReference> {

        /**
         * All seven view classes compute the same string from the reference's DIRECTORY_NAME
         * field, so the qualification identifies the field but not the directory kind being looked
         * up.
         */
        public static final String QUALIFIER
            = UsrReference.Values.DIRECTORY_NAME.getAddress().toString();

        /**
         * Package-private, so code outside this package obtains instances through the
         * UsrReferencePath accessors rather than constructing them.
         */
        DirectoryAsAzureActiveDirectoryPathImpl(
            UsrReferencePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        /**
         * The cast holds because the constructor accepts only a UsrReferencePath, and relocate
         * also builds new instances from one.
         */
        @Override
        public UsrReferencePath<RE, BOE, ?> getParentPath() {
            return (UsrReferencePath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Two steps, both reading the same configuration: getName resolves the parent UsrReference
         * and takes its directory name, then that optional name is handed straight to the Azure
         * directory table lookup.
         */
        @Override
        public PbOptional<AzureActiveDirectory> getElement(ConfigStatusConfiguration configuration) {
            final PbOptional<AzureActiveDirectory> result = getObjectTable(configuration)
                .azureActiveDirectories().get(getName(configuration));
            return result;
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        /**
         * Example: if the parent path finds no UsrReference in this configuration the result is
         * empty; if it finds one, the result is that reference's own optional directory name,
         * which may also be empty.
         */
        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<CsObjectRecordName> result;

            final PbOptional<UsrReference> parentObject = getParentPath().getElement(configuration);
            // Checking presence first keeps get from being called on an empty optional when the
            // parent element is missing.
            if (parentObject.isPresent()) {
                result = parentObject.get().getDirectoryName();
            }
            else {
                result = PbOptional.empty();
            }

            return result;
        }

        /**
         * Moves the view to another base object by relocating the parent UsrReference path and
         * wrapping it in a new view; the view has no other state, so nothing else needs carrying
         * over.
         */
        @Override
        public DirectoryAsAzureActiveDirectoryPathImpl<RE, BOE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration) {

            final UsrReferencePath<RE, BOE, ?> newParentPath
                = getParentPath().relocate(baseObjectName, configuration);

            return new DirectoryAsAzureActiveDirectoryPathImpl<>(newParentPath);
        }
    }

    /**
     * Same resolution as the Azure view, except that the directory name is looked up among
     * aggregate directories.
     */
    public static final class DirectoryAsAggregateDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends SubAggregateDirectoryPathImpl<RE, BOE, UsrReference> {

        public static final String QUALIFIER
            = UsrReference.Values.DIRECTORY_NAME.getAddress().toString();

        DirectoryAsAggregateDirectoryPathImpl(
            UsrReferencePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public UsrReferencePath<RE, BOE, ?> getParentPath() {
            return (UsrReferencePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<AggregateDirectory> getElement(ConfigStatusConfiguration configuration) {
            // Only the table differs from the other views; name resolution through the parent
            // reference is identical.
            final PbOptional<AggregateDirectory> result = getObjectTable(configuration)
                .aggregateDirectorys().get(getName(configuration));
            return result;
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<CsObjectRecordName> result;

            final PbOptional<UsrReference> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                result = parentObject.get().getDirectoryName();
            }
            else {
                result = PbOptional.empty();
            }

            return result;
        }

        /**
         * Relocates the parent first so the new view resolves against the new base object's
         * UsrReference.
         */
        @Override
        public DirectoryAsAggregateDirectoryPathImpl<RE, BOE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration) {

            final UsrReferencePath<RE, BOE, ?> newParentPath
                = getParentPath().relocate(baseObjectName, configuration);

            return new DirectoryAsAggregateDirectoryPathImpl<>(newParentPath);
        }
    }

    /**
     * Same resolution as the Azure view, with the directory name looked up among DB directories.
     */
    public static final class DirectoryAsDbDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends SubDbDirectoryPathImpl<RE, BOE, UsrReference> {

        public static final String QUALIFIER
            = UsrReference.Values.DIRECTORY_NAME.getAddress().toString();

        DirectoryAsDbDirectoryPathImpl(
            UsrReferencePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public UsrReferencePath<RE, BOE, ?> getParentPath() {
            return (UsrReferencePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<DbDirectory> getElement(ConfigStatusConfiguration configuration) {
            // An empty name or a name missing from this table makes this view fail to resolve,
            // which lets directoryPath move on to the next kind.
            final PbOptional<DbDirectory> result = getObjectTable(configuration)
                .dbDirectories().get(getName(configuration));
            return result;
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<CsObjectRecordName> result;

            final PbOptional<UsrReference> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                result = parentObject.get().getDirectoryName();
            }
            else {
                result = PbOptional.empty();
            }

            return result;
        }

        @Override
        public DirectoryAsDbDirectoryPathImpl<RE, BOE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration) {

            final UsrReferencePath<RE, BOE, ?> newParentPath
                = getParentPath().relocate(baseObjectName, configuration);

            return new DirectoryAsDbDirectoryPathImpl<>(newParentPath);
        }
    }

    /**
     * Same resolution as the Azure view, with the directory name looked up among LDAP directories.
     */
    public static final class DirectoryAsLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends SubLdapDirectoryPathImpl<RE, BOE, UsrReference> {

        public static final String QUALIFIER
            = UsrReference.Values.DIRECTORY_NAME.getAddress().toString();

        DirectoryAsLdapDirectoryPathImpl(
            UsrReferencePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public UsrReferencePath<RE, BOE, ?> getParentPath() {
            return (UsrReferencePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<LdapDirectory> getElement(ConfigStatusConfiguration configuration) {
            final PbOptional<LdapDirectory> result = getObjectTable(configuration)
                .ldapDirectories().get(getName(configuration));
            return result;
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<CsObjectRecordName> result;

            final PbOptional<UsrReference> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                result = parentObject.get().getDirectoryName();
            }
            else {
                result = PbOptional.empty();
            }

            return result;
        }

        /**
         * Returns the concrete class, so callers keep the LDAP-specific type after relocation.
         */
        @Override
        public DirectoryAsLdapDirectoryPathImpl<RE, BOE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration) {

            final UsrReferencePath<RE, BOE, ?> newParentPath
                = getParentPath().relocate(baseObjectName, configuration);

            return new DirectoryAsLdapDirectoryPathImpl<>(newParentPath);
        }
    }

    /**
     * Same resolution as the Azure view, but the directory name is looked up among SIP registrars,
     * which therefore count as one of the directory kinds a reference can name.
     */
    public static final class DirectoryAsSipRegistrarPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends SubSipRegistrarPathImpl<RE, BOE, UsrReference> {

        public static final String QUALIFIER
            = UsrReference.Values.DIRECTORY_NAME.getAddress().toString();

        DirectoryAsSipRegistrarPathImpl(
            UsrReferencePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public UsrReferencePath<RE, BOE, ?> getParentPath() {
            return (UsrReferencePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipRegistrar> getElement(ConfigStatusConfiguration configuration) {
            final PbOptional<SipRegistrar> result = getObjectTable(configuration)
                .sipRegistrars().get(getName(configuration));
            return result;
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<CsObjectRecordName> result;

            final PbOptional<UsrReference> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                result = parentObject.get().getDirectoryName();
            }
            else {
                result = PbOptional.empty();
            }

            return result;
        }

        /**
         * Rebuilds the view on the relocated parent, following the same pattern as the other six
         * views.
         */
        @Override
        public DirectoryAsSipRegistrarPathImpl<RE, BOE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration) {

            final UsrReferencePath<RE, BOE, ?> newParentPath
                = getParentPath().relocate(baseObjectName, configuration);

            return new DirectoryAsSipRegistrarPathImpl<>(newParentPath);
        }
    }

    /**
     * Same resolution as the Azure view, with the directory name looked up among static
     * dial-string directories.
     */
    public static final class DirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends SubStaticDialStringDirectoryPathImpl<RE, BOE, UsrReference> {

        public static final String QUALIFIER
            = UsrReference.Values.DIRECTORY_NAME.getAddress().toString();

        DirectoryAsStaticDialStringDirectoryPathImpl(
            UsrReferencePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public UsrReferencePath<RE, BOE, ?> getParentPath() {
            return (UsrReferencePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<StaticDialStringDirectory> getElement(ConfigStatusConfiguration configuration) {
            final PbOptional<StaticDialStringDirectory> result = getObjectTable(configuration)
                .staticDialStringDirectories().get(getName(configuration));
            return result;
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<CsObjectRecordName> result;

            final PbOptional<UsrReference> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                result = parentObject.get().getDirectoryName();
            }
            else {
                result = PbOptional.empty();
            }

            return result;
        }

        @Override
        public DirectoryAsStaticDialStringDirectoryPathImpl<RE, BOE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration) {

            final UsrReferencePath<RE, BOE, ?> newParentPath
                = getParentPath().relocate(baseObjectName, configuration);

            return new DirectoryAsStaticDialStringDirectoryPathImpl<>(newParentPath);
        }
    }

    /**
     * Same resolution as the Azure view, with the directory name looked up among static user
     * directories; it is the last kind directoryPath tries.
     */
    public static final class DirectoryAsStaticUserDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
        extends SubStaticUserDirectoryPathImpl<RE, BOE, UsrReference> {

        public static final String QUALIFIER
            = UsrReference.Values.DIRECTORY_NAME.getAddress().toString();

        DirectoryAsStaticUserDirectoryPathImpl(
            UsrReferencePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public UsrReferencePath<RE, BOE, ?> getParentPath() {
            return (UsrReferencePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<StaticUserDirectory> getElement(ConfigStatusConfiguration configuration) {
            final PbOptional<StaticUserDirectory> result = getObjectTable(configuration)
                .staticUserDirectories().get(getName(configuration));
            return result;
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<CsObjectRecordName> result;

            // Each call resolves the parent element again, so a view built earlier reflects the
            // configuration it is given now.
            final PbOptional<UsrReference> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                result = parentObject.get().getDirectoryName();
            }
            else {
                result = PbOptional.empty();
            }

            return result;
        }

        /**
         * Relocation touches only the parent path; the qualifier is a constant and needs no
         * change.
         */
        @Override
        public DirectoryAsStaticUserDirectoryPathImpl<RE, BOE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration) {

            final UsrReferencePath<RE, BOE, ?> newParentPath
                = getParentPath().relocate(baseObjectName, configuration);

            return new DirectoryAsStaticUserDirectoryPathImpl<>(newParentPath);
        }
    }
}

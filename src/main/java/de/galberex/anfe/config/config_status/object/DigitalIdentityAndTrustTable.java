/*
 * Keeps the table of digital-identity-and-trust objects and finds which other objects refer to one
 * of them by name. Two scans, one over network security profiles and one over LDAP client
 * connections, fill a ConfigStatusObjectTable.Builder; addReferencingObjects chains both after the
 * superclass's own lookups. The nested Builder makes new objects, and when a name is removed or
 * renamed it updates every dependent table reached through the shared tableBuilder. The reference
 * scans read this.table, so they see the table as it was built, while the Builder methods change
 * the tables still being built.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustAnynodefeMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionDigitalIdentityAndTrust;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionDigitalIdentityAndTrustMode;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.pb.PbArguments;
import de.galberex.base.OneOf;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class DigitalIdentityAndTrustTable
extends
    ConfigStatusSortObjectTable<DigitalIdentityAndTrust>
{
    /**
     * The table and its Builder both return this constant from getSort, so both report the same
     * sort as the object type they hold.
     */
    public static final PbSort SORT = DigitalIdentityAndTrust.SORT;

 // Creation

    private DigitalIdentityAndTrustTable(
        ConfigStatusObjectTable table,
        DigitalIdentityAndTrustTable.Builder builder)
    {
        // The superclass keeps table, the whole-configuration table; the lookup methods below
        // reach the other object tables through this.table.
        super(table, builder);
    }

 // Operations

    @Override
    public PbSort getSort()
    {
        return (SORT);
    }

    /**
     * Adds to builder every network security profile whose set-up-or-name holds its value-1
     * alternative and whose value equals the object's name. Profiles holding the other alternative
     * are never added. Nothing is cleared first, so results pile up on top of whatever builder
     * already holds.
     */
    public void addByDigitalIdentityAndTrustNameReferencingNetworkSecurityProfiles(
        DigitalIdentityAndTrust object,
        ConfigStatusObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Walks every profile in the whole table, so each call costs one pass over all profiles,
        // whatever the object.
        for (NetworkSecurityProfile referencingObject : this.table.networkSecurityProfiles())
        {
            OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> setUpOrName =
                referencingObject.getConfig().getDigitalIdentityAndTrustSetUpOrName();

            if (setUpOrName.isValueV1()
                && object.getName().equals(setUpOrName.getValue1()))
            {
                builder.networkSecurityProfiles().add(referencingObject);
            }
        }
    }

    /**
     * Wraps the add method in a new, empty builder, so the result holds only the profiles that
     * refer to this one object.
     */
    public ConfigStatusObjectTable getByDigitalIdentityAndTrustNameReferencingNetworkSecurityProfiles(
        DigitalIdentityAndTrust object)
    {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();

        this.addByDigitalIdentityAndTrustNameReferencingNetworkSecurityProfiles(
            object,
            builder);

        return (builder.build());
    }

    /**
     * Adds every LDAP client connection whose digital-identity-and-trust record is in REFERENCED
     * mode and names this object. Connections in any other mode are skipped before asReferenced is
     * called.
     */
    public void addByDigitalIdentityAndTrustNameReferencingLdapClientConnections(
        DigitalIdentityAndTrust object,
        ConfigStatusObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (LdapClientConnection referencingObject : this.table.ldapClientConnections())
        {
            LdapClientConnectionDigitalIdentityAndTrust record = referencingObject.getConfig().getDigitalIdentityAndTrust();

            // The mode test comes first, and && stops there when it fails, so asReferenced runs
            // only on records known to be REFERENCED.
            if (record.getMode() == LdapClientConnectionDigitalIdentityAndTrustMode.REFERENCED
                && object.getName().equals(record.asReferenced().getName()))
            {
                builder.ldapClientConnections().add(referencingObject);
            }
        }
    }

    /**
     * Same pattern as the profile lookup: a fresh builder, one scan, then build.
     */
    public ConfigStatusObjectTable getByDigitalIdentityAndTrustNameReferencingLdapClientConnections(
        DigitalIdentityAndTrust object)
    {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();

        this.addByDigitalIdentityAndTrustNameReferencingLdapClientConnections(
            object,
            builder);

        return (builder.build());
    }

    /**
     * The superclass's lookups run first and these two scans follow, all into the same builder.
     * The result is the union of every kind of referrer this table knows about.
     */
    @Override
    public void addReferencingObjects(
        DigitalIdentityAndTrust object,
        ConfigStatusObjectTable.Builder builder)
    {
        super.addReferencingObjects(
            object,
            builder);

        this.addByDigitalIdentityAndTrustNameReferencingNetworkSecurityProfiles(
            object,
            builder);

        this.addByDigitalIdentityAndTrustNameReferencingLdapClientConnections(
            object,
            builder);
    }

    /**
     * True as soon as one profile that refers to the object by name is judged IPC-access related
     * by the network security profile table; false if none is, including when no profile refers to
     * it. It builds a short-lived table of the referrers and then asks the profile table about
     * each one.
     */
    public boolean isIpcAccessRelatedObject(DigitalIdentityAndTrust object)
    {
        ConfigStatusObjectTable referencingObjectTable = this.getByDigitalIdentityAndTrustNameReferencingNetworkSecurityProfiles(object);

        for (NetworkSecurityProfile networkSecurityProfile : referencingObjectTable.networkSecurityProfiles())
        {
            if (this.table.networkSecurityProfiles().isIpcAccessRelatedObject(networkSecurityProfile))
            {
                return (true);
            }
        }

        return (false);
    }

    @Override
    public void traverse(
        DigitalIdentityAndTrust object,
        PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
        HashSet<CsObjectRecordName> visitedObjects,
        ConfigStatusObjectRecordTraverseVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is put in visitedObjects before the visitor runs, so the object is visited at
        // most once per set. Only the object itself goes to the visitor; the traversal does not go
        // on from it to other objects.
        if (!visitedObjects.contains(object.getName()))
        {
            visitedObjects.add(object.getName());
            visitor.visit(
                parent,
                object);
        }
    }

    /**
     * Makes a Builder tied to tableBuilder and filled from this table's contents, so a built
     * configuration can be edited again.
     */
    @Override
    DigitalIdentityAndTrustTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder)
    {
        return (DigitalIdentityAndTrustTable.Builder.copyOf(
            tableBuilder,
            this));
    }

 // Implementation

    public static final class Builder
    extends
        ConfigStatusSortObjectTable.Builder<DigitalIdentityAndTrust>
    {
     // Creation

        static DigitalIdentityAndTrustTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder)
        {
            return (new DigitalIdentityAndTrustTable.Builder(tableBuilder));
        }

        static DigitalIdentityAndTrustTable.Builder copyOf(
            ConfigStatusObjectTable.Builder tableBuilder,
            DigitalIdentityAndTrustTable source)
        {
            return (new DigitalIdentityAndTrustTable.Builder(
                tableBuilder,
                source));
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        private Builder(
            ConfigStatusObjectTable.Builder tableBuilder,
            DigitalIdentityAndTrustTable source)
        {
            super(
                tableBuilder,
                source);
        }

     // Operations

        @Override
        public PbSort getSort()
        {
            return (SORT);
        }

        /**
         * The plain graph form passes Overwrite.nothing(), so the new object's config is left
         * without trusted certificates.
         */
        @Override
        public DigitalIdentityAndTrust createGraph(ObjectGraphOptions options)
        {
            return (this.createGraph(
                options,
                Overwrite.<CryX509CertificateList>nothing()));
        }

        /**
         * Makes an object with a new UUID name, takes comment, visibility, enabled state and the
         * generated-by metadata from options, builds its config, adds the object to this Builder
         * and returns it.
         */
        public DigitalIdentityAndTrust createGraph(
            ObjectGraphOptions options,
            Overwrite<CryX509CertificateList> trustedCertificates)
        {
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");

            // The config builder always starts empty; the only value that can be set on it here is
            // the trusted-certificate list.
            DigitalIdentityAndTrustOptions.Builder configBuilder = DigitalIdentityAndTrustOptions.Builder.newInstance();

            if (trustedCertificates.isOverwritten())
            {
                configBuilder
                    .setTrustedCertificates(trustedCertificates.get())
                    .build();
            }

            // Every call makes a new UUID name, so objects made here never take over the name of
            // an object already in the table.
            DigitalIdentityAndTrust object = DigitalIdentityAndTrust.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getComment())
                .setVisible(options.isVisible())
                .setEnabled(options.isEnabled())
                .setAnynodefeMetaData(DigitalIdentityAndTrustAnynodefeMetaData.Builder.newInstance()
                    .setGeneratedBy(options.getGeneratedBy())
                    .build())
                .setConfig(configBuilder.build())
                .build();

            // The object is added before it is returned, so it is already in the table when the
            // caller gets it.
            this.add(object);

            return (object);
        }

        @Override
        public DigitalIdentityAndTrust createDetached(
            String comment,
            boolean visible,
            boolean enabled)
        {
            // Only comment is checked for null, since visible and enabled are primitives.
            PbArguments.checkNotNull(comment, "comment");

            // Unlike createGraph, this sets no metadata and no config, only the name, comment and
            // two flags.
            DigitalIdentityAndTrust object = DigitalIdentityAndTrust.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(comment)
                .setVisible(visible)
                .setEnabled(enabled)
                .build();

            this.add(object);

            return (object);
        }

        /**
         * Drops every reference to name: rule operands A and B in plain and hysteresis rulesets of
         * conditions, plus the name fields in network security profiles and LDAP client
         * connections. These are the same two tables that the referencing-object scans search.
         */
        @Override
        public void removeReferences(CsObjectRecordName name)
        {
            this.tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            this.tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            this.tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            this.tableBuilder.networkSecurityProfiles().removeDigitalIdentityAndTrustName(name);
            this.tableBuilder.ldapClientConnections().removeDigitalIdentityAndTrustName(name);
        }

        /**
         * Renames references in the same places that removeReferences clears, so the two lists
         * have to stay in step when a new referring field is added.
         */
        @Override
        public void replaceReferences(
            CsObjectRecordName oldName,
            CsObjectRecordName newName)
        {
            // Both names are wrapped as present optionals, because the table-level replace methods
            // take PbOptional arguments.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            this.tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.networkSecurityProfiles().replaceDigitalIdentityAndTrustName(optOldName, optNewName);
            this.tableBuilder.ldapClientConnections().replaceDigitalIdentityAndTrustName(optOldName, optNewName);
        }

     // Implementation

        @Override
        DigitalIdentityAndTrustTable build(ConfigStatusObjectTable table)
        {
            // ConfigStatusObjectTable calls this once it exists, so the new table gets both the
            // finished table and this Builder's contents.
            return (new DigitalIdentityAndTrustTable(
                table,
                this));
        }
    }
}

/*
 * Holds the table of LDAP client connection records and its builder, with links in two directions:
 * outward to a digital identity and trust object, and inward from LDAP directories that name a
 * connection. The read-only table follows the outward link only when the connection's digital
 * identity and trust mode is REFERENCED. It also gathers the directories that refer to a
 * connection, by scanning the directory table through the shared table field. The Builder creates
 * connections, rewrites or drops the referenced identity name, and updates the conditions and
 * directories when a connection is renamed or removed.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionAnynodefeMetaData;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionDigitalIdentityAndTrust;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionDigitalIdentityAndTrustEmbedded;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionDigitalIdentityAndTrustMode;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionDigitalIdentityAndTrustNone;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionDigitalIdentityAndTrustReferenced;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionOptions;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class LdapClientConnectionTable extends ConfigStatusSortObjectTable<LdapClientConnection> {

    public static final PbSort SORT = LdapClientConnection.SORT;

    /**
     * The status item names and types are taken from the record class, and
     * getCsStatusItemNameAndTypes returns them.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = LdapClientConnection.STATUS_ITEM_NAME_AND_TYPE_TABLE;

    private LdapClientConnectionTable(ConfigStatusObjectTable table,
            LdapClientConnectionTable.Builder builder) {

        super(table, builder);
    }

    @Override
    public PbSort getSort() {

        return SORT;
    }

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {

        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    public void addByLdapClientConnectionNameReferencingLdapDirectories(LdapClientConnection object,
            ConfigStatusObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Performs a linear scan over all directories. A directory is added to the builder only if
        // its connection name is present and equals this connection's name; directories that name
        // no connection are skipped.
        for (LdapDirectory referencingObject : table.ldapDirectories()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getLdapClientConnectionName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.ldapDirectories().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getByLdapClientConnectionNameReferencingLdapDirectories(LdapClientConnection object) {

        // Collects the matches into a fresh, otherwise empty table builder, so the result holds
        // only the directories that refer to this connection.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByLdapClientConnectionNameReferencingLdapDirectories(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(LdapClientConnection object, ConfigStatusObjectTable.Builder builder) {

        // The superclass's referencing objects come first, and the directories that name this
        // connection are added on top of them.
        super.addReferencingObjects(object, builder);
        addByLdapClientConnectionNameReferencingLdapDirectories(object, builder);
    }

    @Override
    public void traverse(LdapClientConnection object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            if (visitor.visit(parent, object)) {

                // Only REFERENCED mode is followed; other modes give no child to walk. A name that
                // does not resolve in the identity table is skipped as well.
                if (object.getConfig().getDigitalIdentityAndTrust()
                        .getMode() == LdapClientConnectionDigitalIdentityAndTrustMode.REFERENCED) {
                    PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = table.digitalIdentityAndTrusts()
                            .get(object.getConfig().getDigitalIdentityAndTrust().asReferenced().getName());
                    if (digitalIdentityAndTrust.isPresent()) {
                        table.digitalIdentityAndTrusts().traverse(digitalIdentityAndTrust.get(), PbOptional.of(object),
                                visitedObjects, visitor);
                    }
                }
            }
        }
    }

    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {

        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends ConfigStatusSortObjectTable.Builder<LdapClientConnection> {

        static LdapClientConnectionTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {

            return new Builder(tableBuilder);
        }

        static LdapClientConnectionTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder,
                LdapClientConnectionTable source) {

            return new Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, LdapClientConnectionTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {

            return SORT;
        }

        @Override
        public LdapClientConnection createGraph(ObjectGraphOptions options) {

            PbArguments.checkNotNull(options, "options");

            // A generated connection carries the default embedded digital identity and trust
            // instance. Because of that, no sibling object has to be created first and no name has
            // to be wired in.
            LdapClientConnection object = LdapClientConnection.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setConfig(LdapClientConnectionOptions.Builder.newInstance()
                            .setDigitalIdentityAndTrust(LdapClientConnectionDigitalIdentityAndTrustEmbedded
                                    .getDefaultInstance())
                            .build())
                    .setAnynodefeMetaData(
                            LdapClientConnectionAnynodefeMetaData.Builder.newInstance()
                                    .setGeneratedBy(options.getGeneratedBy())
                                    .build())
                    .build();
            add(object);
            return object;
        }

        @Override
        public LdapClientConnection createDetached(String comment, boolean visible, boolean enabled) {

            PbArguments.checkNotNull(comment, "comment");

            // A detached connection has no config and no metadata set.
            LdapClientConnection object = LdapClientConnection.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();
            add(object);
            return object;
        }

        public void replaceDigitalIdentityAndTrustName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (LdapClientConnection object : this) {
                LdapClientConnectionDigitalIdentityAndTrust digitalIdentityAndTrust = object
                        .getConfig().getDigitalIdentityAndTrust();
                // Only connections in REFERENCED mode can hold a name, so every other mode is left
                // untouched.
                if (digitalIdentityAndTrust
                        .getMode() == LdapClientConnectionDigitalIdentityAndTrustMode.REFERENCED) {
                    // An empty oldName matches nothing here. Example: a connection that references
                    // A, called with (A, B), is rebuilt as referencing B; called with (A, empty),
                    // its mode becomes None.
                    if (oldName.isPresent() && digitalIdentityAndTrust.asReferenced().getName().equals(oldName.get())) {
                        LdapClientConnectionOptions options;
                        // Both branches build the new identity part with copyOf from the current
                        // one, and only the name or the mode changes.
                        if (newName.isPresent()) {
                            options = object.getConfig().newBuilder()
                                    .setDigitalIdentityAndTrust(
                                            LdapClientConnectionDigitalIdentityAndTrustReferenced.Builder
                                                    .copyOf(digitalIdentityAndTrust, newName.get())
                                                    .build())
                                    .build();
                        } else {
                            options = object.getConfig().newBuilder()
                                    .setDigitalIdentityAndTrust(
                                            LdapClientConnectionDigitalIdentityAndTrustNone.Builder
                                                    .copyOf(digitalIdentityAndTrust)
                                                    .build())
                                    .build();
                        }
                        object = object.newBuilder().setConfig(options).build();
                        replace(object);
                    }
                }
            }
        }

        public void removeDigitalIdentityAndTrustName(CsObjectRecordName name) {

            // Removal means replacing with an empty name, which turns each matching connection's
            // identity part into None mode.
            replaceDigitalIdentityAndTrustName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {

            // Deleting a connection named name clears it from the operand A and B object names of
            // both condition ruleset kinds, and removes it from any directory that points at it.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            tableBuilder.ldapDirectories().removeLdapClientConnectionName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {

            // A rename is pushed to the same places as removal, but as a replacement, so
            // conditions and directories follow the new name.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder.ldapDirectories().replaceLdapClientConnectionName(optOldName, optNewName);
        }

        @Override
        LdapClientConnectionTable build(ConfigStatusObjectTable table) {

            return new LdapClientConnectionTable(table, this);
        }
    }
}

/*
 * Keeps the provisioning-server records in a sorted object table and follows each record's links
 * to a SIP registrar and an HTTP server. traverse reads the sibling tables through the shared
 * table, passing one visited-name set down so that each record is visited once. The nested Builder
 * edits records against sibling builders reached through tableBuilder. createGraph creates any
 * missing registrar or HTTP server before the record that points to it, and the replace/remove
 * methods rewrite those links in stored records. removeReferences and replaceReferences pass a
 * renamed or removed record's name on to the condition rules. build(table) freezes the builder
 * into a table, and newBuilder turns a table back into a builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.anfe.config.provisioning.ProvisioningServerAnynodefeMetaData;
import de.galberex.anfe.config.provisioning.ProvisioningServerOptions;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * A table of ProvisioningServer records whose only outgoing links are a SipRegistrar name and an
 * HttpServer name, both held in each record's config.
 */
public final class ProvisioningServerTable
    extends ConfigStatusSortObjectTable<ProvisioningServer> {

    /**
     * Reuses the record type's sort, so the table, its builder and the records all report the same
     * PbSort.
     */
    public static final PbSort SORT = ProvisioningServer.SORT;

    /** =========================================================================================
     * Creator.
     * ======================================================================================= */
    private ProvisioningServerTable(ConfigStatusObjectTable table, Builder builder) {
        // The constructor is private, so Builder.build(table) is the only way to get an instance.
        super(table, builder);
    }

    /** =========================================================================================
     * SORT.
     * ======================================================================================= */
    @Override
    public PbSort getSort() {
        return SORT;
    }

    /** =========================================================================================
     * Traversation.
     * ======================================================================================= */
    @Override
    public void traverse(
        ProvisioningServer object,
        PbOptional<ConfigStatusObjectRecord<?,?>> parent,
        HashSet<CsObjectRecordName> visitedObjects,
        ConfigStatusObjectRecordTraverseVisitor visitor) {

        // Every argument must be non-null; a missing parent is expressed as an empty PbOptional,
        // not as null.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is added before the visitor runs, so if a link chain leads back to this record,
        // the nested call stops at this check instead of recursing forever.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());

            // Links are followed only when the visitor returns true; on false the registrar and
            // HTTP server are skipped, but this record still stays marked as visited.
            if (visitor.visit(parent,object)) {
                // Traverse referenced 'SipRegistrar'
                PbOptional<SipRegistrar> sipRegistrar =
                    table.sipRegistrars().get(object.getConfig().getSipRegistrarName());
                // An empty lookup result, whether the name is unset or not found in the sibling
                // table, skips the registrar silently. Otherwise the registrar is traversed with
                // this record as its parent.
                if ( sipRegistrar.isPresent() ) {
                    table.sipRegistrars()
                        .traverse(sipRegistrar.get(), PbOptional.of(object),
                            visitedObjects, visitor);
                }

                // Traverse referenced 'HttpServer'
                PbOptional<HttpServer> httpServer =
                    table.httpServers().get(object.getConfig().getHttpServerName());
                // Runs after the registrar branch, so a visitor sees the registrar subtree before
                // the HTTP server. Both share one visited set, so a record reached through the
                // first branch is not visited again through the second.
                if ( httpServer.isPresent() ) {
                    table.httpServers()
                        .traverse(httpServer.get(), PbOptional.of(object),
                            visitedObjects, visitor);
                }

            }
        }
    }

    /** =========================================================================================
     * Builder creation.
     * ======================================================================================= */
    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // Returns a builder preloaded with this table's records and bound to the given table
        // builder, so edits can reach sibling builders.
        return Builder.copyOf(tableBuilder, this);
    }

    /** ---------------------------------------------------------------------------------------
     * Builder.
     * ------------------------------------------------------------------------------------- */
    public static final class Builder
        extends ConfigStatusSortObjectTable.Builder<ProvisioningServer> {

        /** =========================================================================================
         * Public Creator.
         * ======================================================================================= */
        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            // Starts an empty builder; copyOf starts one holding a source table's records.
            return new Builder(tableBuilder);
        }

        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, ProvisioningServerTable source) {
            return new Builder(tableBuilder, source);
        }

        /** =========================================================================================
         * Private Creator.
         * ======================================================================================= */
        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, ProvisioningServerTable source) {
            super(tableBuilder,source);
        }

        /** =========================================================================================
         * SORT.
         * ======================================================================================= */
        @Override
        public PbSort getSort() {
            return SORT;
        }


        /** =========================================================================================
         * Creation.
         * ======================================================================================= */
        @Override
        public ProvisioningServer createGraph(ObjectGraphOptions options) {
            // Passing the default for both links makes the three-argument overload create a fresh
            // SipRegistrar and HttpServer with the same options.
            return createGraph(options,
                PbDefaultable.getDefault(),
                PbDefaultable.getDefault());
        }

        /** Creates a new 'ProvisioningServer' and all its necessary or optional referenced
         * objects. This method behaves as 'ProvisioningServerTable.create()',
         * but the corresponding module will be created automatically.
         *
         * @param options The options.
         * @return The new object.
         */
        public ProvisioningServer createGraph(
            ObjectGraphOptions options,

            PbDefaultable<PbOptional<CsObjectRecordName>> sipRegistrarName,
            PbDefaultable<PbOptional<CsObjectRecordName>> httpServerName
        ) {
            // Each link is a PbDefaultable of an optional name. The default means "create one"; an
            // explicit value, even an empty optional, is stored as given.
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(sipRegistrarName, "sipRegistrarName");
            PbArguments.checkNotNull(httpServerName, "httpServerName");


            // Collects the two link names first, because the record is built immutably with its
            // finished config.
            ProvisioningServerOptions.Builder config = ProvisioningServerOptions.Builder.newInstance();

            // Handling of reference 'SipRegistrar'
            if (sipRegistrarName.isDefault()) {
                // Default case: a new registrar graph is created in the sibling builder and its
                // name is linked. For example, passing a non-default empty optional instead
                // creates no registrar and leaves the name empty.
                SipRegistrar sipRegistrar = tableBuilder.sipRegistrars().createGraph(options);
                config.setSipRegistrarName(sipRegistrar.getName());
            } else {
                config.setSipRegistrarName(sipRegistrarName.get());
            }

            // Handling of reference 'HttpServer'
            if (httpServerName.isDefault()) {
                // Same rule as the registrar: create the HTTP server on default, otherwise store
                // the given optional unchanged.
                HttpServer httpServer = tableBuilder.httpServers().createGraph(options);
                config.setHttpServerName(httpServer.getName());
            } else {
                config.setHttpServerName(httpServerName.get());
            }

            // Handling of module 'ProvisioningServer'
            ProvisioningServer object = ProvisioningServer.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getComment())
                .setVisible(options.isVisible())
                .setEnabled(options.isEnabled())
                .setAnynodefeMetaData(ProvisioningServerAnynodefeMetaData.Builder.newInstance()
                    .setGeneratedBy(options.getGeneratedBy())
                    .build())
                .setConfig(config.build())
                .build();

            // Add module 'ProvisioningServer' to table
            add(object);

            // The record is added to this builder with a fresh UUID name before being returned, so
            // callers can use its name at once.
            return object;
        }

        @Override
        public ProvisioningServer createDetached(String comment, boolean visible, boolean enabled) {
            // Unlike createGraph, this sets only the name, comment and flags; no config links or
            // metadata are set and no linked objects are created.
            PbArguments.checkNotNull(comment, "comment");

            ProvisioningServer object = ProvisioningServer.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(comment)
                .setVisible(visible)
                .setEnabled(enabled)
                .build();


            add(object);
            return object;
        }

        /** =========================================================================================
         * Reference handling within ObjectTables.
         * ======================================================================================= */
        // SipRegistrars ---------------------------------------------------------------------------
        public void replaceSipRegistrarName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            // Rewrites every stored record whose registrar name equals oldName. Records are
            // immutable, so each match gets a rebuilt config and record and is swapped in with
            // replace.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // nothing to do
            if (newName.equals(oldName)) {
                return;
            }

            for (ProvisioningServer object : this) {
                // Compares whole optionals: a record linking registrar A matches only oldName =
                // of(A), and it then gets newName, which may be empty.
                if (object.getConfig().getSipRegistrarName().equals(oldName)) {
                    ProvisioningServerOptions options = object.getConfig()
                        .newBuilder()
                        .setSipRegistrarName(newName)
                        .build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removing a registrar link means replacing the name with an empty optional in every
         * record that held it.
         */
        public void removeSipRegistrarName(CsObjectRecordName name) {
            replaceSipRegistrarName(PbOptional.of(name), PbOptional.empty());
        }


        // HttpServers -----------------------------------------------------------------------------
        public void replaceHttpServerName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            // Same rebuild-and-replace rule as replaceSipRegistrarName, applied to the HTTP server
            // name.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // nothing to do
            if (newName.equals(oldName)) {
                return;
            }

            for (ProvisioningServer object : this) {
                if (object.getConfig().getHttpServerName().equals(oldName)) {
                    ProvisioningServerOptions options = object.getConfig()
                        .newBuilder()
                        .setHttpServerName(newName)
                        .build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Clears the HTTP server name in every record that linked the given server.
         */
        public void removeHttpServerName(CsObjectRecordName name) {
            replaceHttpServerName(PbOptional.of(name), PbOptional.empty());
        }


        /** =========================================================================================
         * Removing of references
         * ======================================================================================= */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Called for a provisioning server that is going away. Only the conditions builder is
            // updated: the name is cleared from operand A and B of plain and hysteresis ruleset
            // rules.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
        }

        /** =========================================================================================
         * Replace of references
         * ======================================================================================= */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped because the condition replace methods take optionals. The
            // same four rule operands are rewritten as in removeReferences.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName,optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName,optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName,optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName,optNewName);
        }

        /** =========================================================================================
         * Build.
         * ======================================================================================= */
        @Override
        ProvisioningServerTable build(ConfigStatusObjectTable table) {
            // Hands this builder to the private table constructor, tied to the owning table.
            return new ProvisioningServerTable(table, this);
        }

    }
}

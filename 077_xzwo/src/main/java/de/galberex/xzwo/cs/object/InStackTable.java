/*
 * Keeps the table of InStack records and finds, updates and clears the references that records of
 * other sorts make to an InStack by name. Each add method scans one sort in the inherited table,
 * reads the optional in-stack name from that record's config, and adds the record to the caller's
 * builder when that name equals the InStack's name. Each get method wraps its add method with a
 * fresh builder and returns the built table. addReferencingObjects runs every finder against one
 * shared builder, and the nested Builder mirrors these same fields when an InStack is removed or
 * renamed.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.http.client.HttpClient;
import de.galberex.xzwo.http.server.HttpServer;
import de.galberex.xzwo.ice.IceStack;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.server.IpcServer;
import de.galberex.xzwo.mns.MnsNetworkOptions;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.smtp.client.SmtpClient;
import de.galberex.xzwo.websocket.WebsocketStack;

import java.util.HashSet;

/**
 * Binds the generic sorted table to InStack, adding the lookups of other sorts' records that point
 * at an InStack by name.
 */
public final class InStackTable
    extends CsSortObjectTable<InStack>
{
    /**
     * Reuses the sort declared on InStack, so the table, its Builder and the records it holds all
     * report one sort.
     */
    public static final PbSort SORT = InStack.SORT;

    /**
     * Private, so instances come only from Builder.build, which passes the whole object table and
     * the builder holding this sort's records.
     */
    private InStackTable(final CsObjectTable table, final Builder builder)
    {
        super(table, builder);
    }

    @Override
    public PbSort
        getSort()
    {
        return SORT;
    }

    /**
     * Matching uses the config's optional in-stack name: a client with no name set is skipped, and
     * one whose name equals the InStack's name, for example both "lan", is added to the builder's
     * HTTP client collection. The builder is filled in place and not built here, so several
     * finders can share it.
     */
    public void
        addByInStackNameReferencingHttpClients(
            final InStack object,
            final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Reads from the inherited table, so only records already in the built object table are
        // found, not ones pending in the caller's builder.
        for (HttpClient referencingObject : table.httpClients()) {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getInStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.httpClients().add(referencingObject);
            }
        }
    }

    /**
     * Same lookup as the add method, but with a builder of its own, so the returned table holds
     * only the HTTP clients that reference this InStack.
     */
    public CsObjectTable
        getByInStackNameReferencingHttpClients(final InStack object)
    {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByInStackNameReferencingHttpClients(object, builder);
        return builder.build();
    }

    /**
     * Same name match as for HTTP clients, over the table's HTTP servers.
     */
    public void
        addByInStackNameReferencingHttpServers(
            final InStack object,
            final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (HttpServer referencingObject : table.httpServers()) {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getInStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.httpServers().add(referencingObject);
            }
        }
    }

    public CsObjectTable
        getByInStackNameReferencingHttpServers(final InStack object)
    {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByInStackNameReferencingHttpServers(object, builder);
        return builder.build();
    }

    /**
     * Same name match, over ICE stacks, adding hits to the builder's ICE stack collection.
     */
    public void
        addByInStackNameReferencingIceStacks(
            final InStack object,
            final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (IceStack referencingObject : table.iceStacks()) {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getInStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.iceStacks().add(referencingObject);
            }
        }
    }

    public CsObjectTable
        getByInStackNameReferencingIceStacks(final InStack object)
    {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByInStackNameReferencingIceStacks(object, builder);
        return builder.build();
    }

    /**
     * InFilter keeps the reference under getStackName instead of getInStackName, which is why this
     * method's name differs from its neighbours.
     */
    public void
        addByStackNameReferencingInFilters(
            final InStack object,
            final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (InFilter referencingObject : table.inFilters()) {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.inFilters().add(referencingObject);
            }
        }
    }

    public CsObjectTable
        getByStackNameReferencingInFilters(final InStack object)
    {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByStackNameReferencingInFilters(object, builder);
        return builder.build();
    }

    /**
     * Same name match, over IPC clients.
     */
    public void
        addByInStackNameReferencingIpcClients(
            final InStack object,
            final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (IpcClient referencingObject : table.ipcClients()) {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getInStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.ipcClients().add(referencingObject);
            }
        }
    }

    public CsObjectTable
        getByInStackNameReferencingIpcClients(final InStack object)
    {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByInStackNameReferencingIpcClients(object, builder);
        return builder.build();
    }

    /**
     * Same name match, over IPC servers.
     */
    public void
        addByInStackNameReferencingIpcServers(
            final InStack object,
            final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (IpcServer referencingObject : table.ipcServers()) {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getInStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.ipcServers().add(referencingObject);
            }
        }
    }

    public CsObjectTable
        getByInStackNameReferencingIpcServers(final InStack object)
    {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByInStackNameReferencingIpcServers(object, builder);
        return builder.build();
    }

    /**
     * The name sits one level deeper, inside the MNS stack's network options, which are read
     * without a presence check.
     */
    public void
        addByNetworkOptionsInStackNameReferencingMnsStacks(
            final InStack object,
            final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MnsStack referencingObject : table.mnsStacks()) {
            // getNetworkOptions is used as a plain value here, unlike the teams domain's internal
            // network options, which are optional.
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getNetworkOptions().getInStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.mnsStacks().add(referencingObject);
            }
        }
    }

    public CsObjectTable
        getByNetworkOptionsInStackNameReferencingMnsStacks(
            final InStack object)
    {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByNetworkOptionsInStackNameReferencingMnsStacks(object, builder);
        return builder.build();
    }

    /**
     * For teams domains the whole internal network options block is optional, so a domain without
     * it is skipped before its name is checked; only a domain with options present and a matching
     * name is added.
     */
    public void
        addByInternalNetworkOptionsInStackNameReferencingMnsTeamsDomains(
            final InStack object,
            final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MnsTeamsDomain referencingObject : table.mnsTeamsDomains()) {
            final PbOptional<MnsNetworkOptions> internalNetworkOptions =
                referencingObject.getConfig().getInternalNetworkOptions();
            // Skipping here avoids calling get on an empty optional.
            if (!internalNetworkOptions.isPresent()) {
                continue;
            }
            final PbOptional<CsObjectRecordName> name =
                internalNetworkOptions.get().getInStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.mnsTeamsDomains().add(referencingObject);
            }
        }
    }

    public CsObjectTable
        getByInternalNetworkOptionsInStackNameReferencingMnsTeamsDomains(final InStack object)
    {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByInternalNetworkOptionsInStackNameReferencingMnsTeamsDomains(object, builder);
        return builder.build();
    }

    /**
     * Same name match, over SMTP clients.
     */
    public void
        addByInStackNameReferencingSmtpClients(
            final InStack object,
            final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (SmtpClient referencingObject : table.smtpClients()) {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getInStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.smtpClients().add(referencingObject);
            }
        }
    }

    public CsObjectTable
        getByInStackNameReferencingSmtpClients(final InStack object)
    {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByInStackNameReferencingSmtpClients(object, builder);
        return builder.build();
    }

    /**
     * The reference sits in the SIPST stack's transport options, reached without a presence check,
     * as for MNS stacks.
     */
    public void
        addByTransportOptionsInStackNameReferencingSipstStacks(
            final InStack object,
            final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (SipstStack referencingObject : table.sipstStacks()) {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getTransportOptions().getInStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipstStacks().add(referencingObject);
            }
        }
    }

    public CsObjectTable
        getByTransportOptionsInStackNameReferencingSipstStacks(final InStack object)
    {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByTransportOptionsInStackNameReferencingSipstStacks(object, builder);
        return builder.build();
    }

    /**
     * Same name match, over websocket stacks, adding to the builder's websocket stack collection.
     */
    public void
        addByInStackNameReferencingWebsocket(
            final InStack object,
            final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (WebsocketStack referencingObject : table.websocketStacks()) {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getInStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.websocketStacks().add(referencingObject);
            }
        }
    }

    public CsObjectTable
        getByInStackNameReferencingWebsocket(final InStack object)
    {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByInStackNameReferencingWebsocket(object, builder);
        return builder.build();
    }

    /**
     * Gathers every record that points at this InStack into one builder: first whatever the
     * superclass collects, then one pass per referencing sort. Each pass adds to a different
     * sort's collection in the builder, so a new referencing sort needs both a finder and a call
     * here.
     */
    @Override
    public void
        addReferencingObjects(
            final InStack object,
            final CsObjectTable.Builder builder)
    {
        super.addReferencingObjects(object, builder);
        addByInStackNameReferencingHttpClients(object, builder);
        addByInStackNameReferencingHttpServers(object, builder);
        addByInStackNameReferencingIceStacks(object, builder);
        addByStackNameReferencingInFilters(object, builder);
        addByInStackNameReferencingIpcClients(object, builder);
        addByInStackNameReferencingIpcServers(object, builder);
        addByNetworkOptionsInStackNameReferencingMnsStacks(object, builder);
        addByInternalNetworkOptionsInStackNameReferencingMnsTeamsDomains(object, builder);
        addByInStackNameReferencingSmtpClients(object, builder);
        addByTransportOptionsInStackNameReferencingSipstStacks(object, builder);
        addByInStackNameReferencingWebsocket(object, builder);
    }

    /**
     * Visits the InStack at most once per traversal and goes no further, since the lookups above
     * find records that point at an InStack, not records an InStack points to.
     */
    @Override
    public void
        traverse(
            final InStack object,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The visited set is keyed by record name, so a second call with the same name in one
        // traversal does nothing.
        if (!visitedObjects.contains(object.getName())) {
            // The name is recorded before the visitor runs, so if the visitor reaches this InStack
            // again through the same set, it is already marked and not visited twice.
            visitedObjects.add(object.getName());
            visitor.visit(parent, object);
        }
    }

    /**
     * Starts an editable copy of this table attached to the given object-table builder, so edits
     * can be made and later rebuilt.
     */
    Builder
        newBuilder(final CsObjectTable.Builder tableBuilder)
    {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * Collects InStack records while an object table is built, and keeps other sorts' references
     * to an InStack consistent when one is removed or renamed.
     */
    public static final class Builder
        extends CsSortObjectTable.Builder<InStack>
    {
        /**
         * Empty builder attached to the enclosing object-table builder.
         */
        static Builder
            newInstance(final CsObjectTable.Builder tableBuilder)
        {
            return new Builder(tableBuilder);
        }

        /**
         * Builder seeded from an existing table, used by newBuilder.
         */
        static Builder
            copyOf(
                final CsObjectTable.Builder tableBuilder,
                final InStackTable source)
        {
            return new Builder(tableBuilder, source);
        }

        private Builder(final CsObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        private Builder(
            final CsObjectTable.Builder tableBuilder,
            final InStackTable source)
        {
            super(tableBuilder, source);
        }

        @Override
        public PbSort
            getSort()
        {
            return SORT;
        }

        /**
         * Clears the given InStack name wherever other sorts can hold it: both operands of ruleset
         * rules and of hysteresis ruleset rules in the conditions, and the same config fields the
         * finders read. Each call acts on that sort's builder in the shared object-table builder.
         */
        @Override
        public void
            removeReferences(final CsObjectRecordName name)
        {
            // Conditions can name any record as an operand, so they are cleaned here although no
            // finder in this table scans conditions.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            // This list matches the fields the finders read one for one, including the stack name
            // on filters, the MNS network options, the teams internal network options and the
            // SIPST transport options; a field left out here would keep naming a removed InStack.
            tableBuilder.httpClients().removeInStackName(name);
            tableBuilder.httpServers().removeInStackName(name);
            tableBuilder.iceStacks().removeInStackName(name);
            tableBuilder.inFilters().removeStackName(name);
            tableBuilder.ipcClients().removeInStackName(name);
            tableBuilder.ipcServers().removeInStackName(name);
            tableBuilder.mnsStacks().removeNetworkOptionsInStackName(name);
            tableBuilder.mnsTeamsDomains().removeInternalNetworkOptionsInStackName(name);
            tableBuilder.smtpClients().removeInStackName(name);
            tableBuilder.sipstStacks().removeTransportOptionsInStackName(name);
            tableBuilder.websocketStacks().removeInStackName(name);
        }

        /**
         * Renames the InStack in the same fields that removeReferences clears, so references
         * follow the new name.
         */
        @Override
        public void
            replaceReferences(
                final CsObjectRecordName oldName,
                final CsObjectRecordName newName)
        {
            // Both names are wrapped as present optionals because the replace methods of the other
            // sorts take optional names.
            final PbOptional<CsObjectRecordName> optOldName =
                PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName =
                PbOptional.of(newName);
            // Conditions are rewritten first, as in removeReferences; each call touches only its
            // own sort's builder.
            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.httpClients().replaceInStackName(optOldName, optNewName);
            tableBuilder.httpServers().replaceInStackName(optOldName, optNewName);
            tableBuilder.iceStacks().replaceInStackName(optOldName, optNewName);
            tableBuilder.inFilters().replaceStackName(optOldName, optNewName);
            tableBuilder.ipcClients().replaceInStackName(optOldName, optNewName);
            tableBuilder.ipcServers().replaceInStackName(optOldName, optNewName);
            tableBuilder.mnsStacks().replaceNetworkOptionsInStackName(optOldName, optNewName);
            tableBuilder.mnsTeamsDomains().replaceInternalNetworkOptionsInStackName(optOldName, optNewName);
            tableBuilder.smtpClients().replaceInStackName(optOldName, optNewName);
            tableBuilder.sipstStacks().replaceTransportOptionsInStackName(optOldName, optNewName);
            tableBuilder.websocketStacks().replaceInStackName(optOldName, optNewName);
        }

        /**
         * Produces the immutable table from this builder's records, tied to the object table being
         * built.
         */
        @Override
        InStackTable
            build(final CsObjectTable table)
        {
            return new InStackTable(table, this);
        }
    }
}

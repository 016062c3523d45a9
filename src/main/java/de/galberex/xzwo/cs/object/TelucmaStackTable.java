/*
 * Keeps the TelucmaStack records of a shared object table and links them to their neighbours: the
 * IPC client and MNS stack each one names in its config, and the TelStacks that name it as their
 * backend stack. The table finds those referrers and walks the dependency graph downward through
 * them. Its nested Builder edits the records in place. It renames or clears the IPC client and MNS
 * stack names they hold. When a TelucmaStack itself is removed or renamed, it updates the
 * conditions and TelStacks that point at it.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.telucma.TelucmaOptions;
import de.galberex.xzwo.telucma.TelucmaStack;

import java.util.HashSet;
import java.util.Iterator;

public final class TelucmaStackTable extends CsSortObjectTable<TelucmaStack>
{
    /**
     * Taken from the record type, so the table and its builder report the same sort as the records
     * they hold.
     */
    public static final PbSort SORT = TelucmaStack.SORT;



    private TelucmaStackTable(
        CsObjectTable table, Builder builder)
    {
        super(table, builder);
    }


    @Override
    public PbSort getSort()
    {
        return SORT;
    }


    /**
     * Walks every TelStack in the shared table and adds to the builder each one whose backend
     * stack name is present and equals this stack's name; TelStacks with no backend name are
     * skipped, so nothing is added for them.
     */
    public void addByBackendStackNameReferencingTelStacks(
        TelucmaStack object, CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final TelStack referencingObject : table.telStacks())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getBackendStackName();

            if (name.isPresent()
                && object.getName().equals(name.get()))
            {
                builder.telStacks().add(referencingObject);
            }
        }
    }

    /**
     * Collects the same TelStacks into a fresh, separate table, so the result holds only these
     * referrers and not the caller's other objects.
     */
    public CsObjectTable getByBackendStackNameReferencingTelStacks(
        TelucmaStack object)
    {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendStackNameReferencingTelStacks(object, builder);
        return builder.build();
    }


    /**
     * Referrers found by the superclass are added first, then the TelStacks that use this object
     * as their backend, so the builder gathers every kind of referrer this table knows.
     */
    @Override
    public void addReferencingObjects(
        TelucmaStack object,
        de.galberex.xzwo.cs.object.CsObjectTable.Builder builder)
    {
        super.addReferencingObjects(object, builder);
        addByBackendStackNameReferencingTelStacks(object, builder);
    }


    @Override
    public void traverse(
        TelucmaStack object,
        PbOptional<CsObjectRecord<?>> parent,
        HashSet<CsObjectRecordName> visitedObjects,
        CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is recorded before the visitor runs, so a cycle that leads back here stops at
        // once, and an object reached through a second parent is not visited again in the same
        // walk.
        if (! visitedObjects.contains(object.getName()))
        {
            visitedObjects.add(object.getName());

            // A false result from the visitor prunes the walk: this stack still counts as visited,
            // but its IPC client and MNS stack are not entered.
            if (visitor.visit(parent, object))
            {
                // go down to ipcClient
                final PbOptional<IpcClient> ipcClient = table.ipcClients()
                    .get(object.getConfig().getIpcClientName());

                // When the config names no IPC client, or no client of that name is in the table,
                // this branch is skipped without error.
                if (ipcClient.isPresent())
                {
                    table.ipcClients().traverse(
                        ipcClient.get(),
                        PbOptional.of(object),
                        visitedObjects,
                        visitor);
                }

                // go down to mnsStack
                final PbOptional<MnsStack> mnsStack = table.mnsStacks()
                    .get(object.getConfig().getMnsStackName());

                if (mnsStack.isPresent())
                {
                    table.mnsStacks().traverse(
                        mnsStack.get(),
                        PbOptional.of(object),
                        visitedObjects,
                        visitor);
                }
            }
        }
    }



    /**
     * Copies this table's records into a builder tied to the given table builder, so they can be
     * edited and rebuilt.
     */
    Builder newBuilder(CsObjectTable.Builder builder)
    {
        return Builder.copyOf(builder, this);
    }



    public static final class Builder
        extends
        CsSortObjectTable.Builder<TelucmaStack>
    {
        static Builder newInstance(
            CsObjectTable.Builder builder)
        {
            return new Builder(builder);
        }

        static Builder copyOf(
            CsObjectTable.Builder builder,
            TelucmaStackTable table)
        {
            return new Builder(builder, table);
        }

        private Builder(CsObjectTable.Builder builder)
        {
            super(builder);
        }

        private Builder(
            CsObjectTable.Builder builder,
            TelucmaStackTable table)
        {
            super(builder, table);
        }


        @Override
        public PbSort getSort()
        {
            return TelucmaStackTable.SORT;
        }



        /**
         * Rewrites each stack whose IPC client name equals oldName; the optionals are compared
         * whole, so an empty oldName selects stacks that have no client. Example: oldName of(a)
         * and newName of(b) rebuild each matching config with b, and replace() then swaps the
         * rebuilt stack into this builder.
         */
        public void replaceIpcClientName(
            PbOptional<CsObjectRecordName> oldName,
            PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // With equal names every match would be rebuilt unchanged, so the loop is skipped.
            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelucmaStack> iterator = iterator();
            while (iterator.hasNext())
            {
                TelucmaStack object = iterator.next();

                if (object.getConfig().getIpcClientName().equals(oldName))
                {
                    TelucmaOptions options = object.getConfig().newBuilder()
                        .setIpcClientName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Sets the IPC client name to empty in every stack that still names the removed client.
         */
        public void removeIpcClientName(
            CsObjectRecordName name)
        {
            replaceIpcClientName(PbOptional.of(name), PbOptional.empty());
        }



        /**
         * Works the same way as the IPC client variant, matching and rewriting the MNS stack name
         * instead.
         */
        public void replaceMnsStackName(
            PbOptional<CsObjectRecordName> oldName,
            PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelucmaStack> iterator = iterator();
            while (iterator.hasNext())
            {
                TelucmaStack object = iterator.next();

                if (object.getConfig().getMnsStackName().equals(oldName))
                {
                    TelucmaOptions options = object.getConfig().newBuilder()
                        .setMnsStackName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        public void removeMnsStackName(
            CsObjectRecordName name)
        {
            replaceMnsStackName(PbOptional.of(name), PbOptional.empty());
        }



        /**
         * Runs when a TelucmaStack of this name is removed. It clears the name from all four
         * operand slots of the condition rulesets, the plain and hysteresis rulesets, and from any
         * TelStack backend name, so no referrer points at the missing stack.
         */
        @Override
        public void removeReferences(CsObjectRecordName name)
        {
            tableBuilder.csConditions()
                .removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions()
                .removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions()
                .removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions()
                .removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telStacks()
                .removeBackendStackName(name);
        }

        @Override
        public void replaceReferences(
            CsObjectRecordName oldName, CsObjectRecordName newName)
        {
            // Both names are wrapped as present, so referrers get the new name rather than being
            // cleared as in removeReferences.
            final PbOptional<CsObjectRecordName> optOldName
                = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName
                = PbOptional.of(newName);

            tableBuilder.csConditions()
                .replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions()
                .replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions()
                .replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions()
                .replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.telStacks()
                .replaceBackendStackName(optOldName, optNewName);
        }


        /**
         * The finished table keeps a link to the completed object table, which traverse and the
         * referrer lookups later read through.
         */
        @Override
        TelucmaStackTable build(CsObjectTable table)
        {
            return new TelucmaStackTable(table, this);
        }
    }
}

package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.rec.RecOptions;
import de.galberex.xzwo.rec.RecStack;
import de.galberex.xzwo.recfile.RecFileStack;
import de.galberex.xzwo.recmux.RecmuxStack;
import de.galberex.xzwo.recmux.RecmuxTarget;
import de.galberex.xzwo.recsiprec.RecsiprecStack;
import de.galberex.xzwo.rectel.RecTelStack;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderDomain;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Table of {@link RecStack}s.
 * 
 */
public final class RecStackTable
    extends CsSortObjectTable<RecStack>
{
    /**
     * Sort key shared with RecStack.
     */
    public static final PbSort SORT = RecStack.SORT;

    /**
     * Mutable companion of the rec stack table. Renames and removals are passed on to condition
     * rules and telrt forwarder domains through the owning table builder.
     */
    public static final class Builder
        extends CsSortObjectTable.Builder<RecStack>
    {
        static Builder newInstance(CsObjectTable.Builder tableBuilder)
        {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(CsObjectTable.Builder tableBuilder,
            RecStackTable source)
        {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder,
            RecStackTable source)
        {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort()
        {
            return SORT;
        }

        /**
         * Rewrites the backend stack name of every rec stack whose name equals oldName. The name
         * may point to a recfile, rectel, recmux or recsiprec stack, so each of those tables calls
         * this method.
         */
        public void replaceBackendStackName(
            PbOptional<CsObjectRecordName> oldName,
            PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName"); //$NON-NLS-1$
            PbArguments.checkNotNull(newName, "newName"); //$NON-NLS-1$

            // short-cut where old identifier is the same as new identifier
            if (newName.equals(oldName))
            {
                return;
            }

            for (Iterator<RecStack> iterator = iterator(); iterator.hasNext();)
            {
                RecStack object = iterator.next();
                // Unlike the other tables, there is no isPresent guard here. With an empty
                // oldName, every rec stack that has no backend would be given newName.
                if (object.getConfig().getBackendStackName()
                    .equals(oldName))
                {
                    RecOptions options = object.getConfig().newBuilder()
                        .setBackendStackName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Remove a reference to a recbackend object for all objects in this
         * table.
         * 
         * @param name
         *            The name of the object to be removed.
         */
        public void removeBackendStackName(CsObjectRecordName name)
        {
            // Removal is a rename to an empty name. The rec stack stays in the table with no
            // backend.
            replaceBackendStackName(PbOptional.of(name),
                PbOptional.<CsObjectRecordName> empty());
        }

        /**
         * On removal of a rec stack, forwarder domains that name it are cleared. Recmux targets
         * that name it are not touched here.
         */
        @Override
        public void removeReferences(CsObjectRecordName name)
        {
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(
                name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(
                name);
            tableBuilder.csConditions()
                .removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions()
                .removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telrtForwarderDomains().removeRecStackName(name);
        }

        /**
         * Must stay the mirror of removeReferences, so that every reference cleared on removal is
         * renamed on a rename.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName,
            CsObjectRecordName newName)
        {
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(
                optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(
                optOldName, optNewName);
            tableBuilder.csConditions()
                .replaceHysteresisRulesetRulesOperandAObjectName(optOldName,
                    optNewName);
            tableBuilder.csConditions()
                .replaceHysteresisRulesetRulesOperandBObjectName(optOldName,
                    optNewName);
            tableBuilder.telrtForwarderDomains().replaceRecStackName(
                optOldName, optNewName);
        }

        @Override
        RecStackTable build(CsObjectTable table)
        {
            return new RecStackTable(table, this);
        }

    }

    private RecStackTable(CsObjectTable table, Builder builder)
    {
        super(table, builder);
    }

    /**
     * @return the sort
     */
    @Override
    public PbSort getSort()
    {
        return SORT;
    }

    /**
     * Find all telrtForwarderdomain objects referencing a rec stack object.
     * 
     * @param e
     *            {@link RecStack} to find references, not <code>null</code>.
     * @param builder
     *            {@link CsObjectTable.Builder} to store the references, not
     *            <code>null</code>
     * 
     * @throws NullPointerException
     *             If <code>e</code> or <code>builder</code> is <code>null</code>
     *             .
     */
    public void addByRecStackNameReferencingTelrtForwarderDomains(RecStack e,
        CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(e, "object"); //$NON-NLS-1$
        PbArguments.checkNotNull(builder, "builder"); //$NON-NLS-1$

        // find all references to 'e' and store it into the
        // builder
        for (TelrtForwarderDomain ref : table.telrtForwarderDomains())
        {
            PbOptional<CsObjectRecordName> name = ref.getConfig()
                .getRecStackName();
            if (name.isPresent() && e.getName().equals(name.get()))
            {
                builder.telrtForwarderDomains().add(ref);
            }
        }
    }

    /**
     * Find all telrtForwarderdomain objects referencing a rec stack object.
     * 
     * @param e
     *            {@link RecStack} to find references, not <code>null</code>.
     * 
     * @throws NullPointerException
     *             If <code>e</code> is <code>null</code>.
     */
    public CsObjectTable getByRecStackNameReferencingTelrtForwarderDomains(
        RecStack e)
    {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRecStackNameReferencingTelrtForwarderDomains(e, builder);
        return builder.build();
    }

    /**
     * Find all recmux stacks referencing a rec stack object through the
     * rec stack name in targets.
     * 
     * @param e
     *            {@link RecStack} to find references, not <code>null</code>
     *            .
     * @param builder
     *            {@link CsObjectTable.Builder} to store the references, not
     *            <code>null</code>
     * 
     * @throws NullPointerException
     *             If <code>e</code> or <code>builder</code> is <code>null</code>
     *             .
     */
    public void addByRecStackNameReferencingRecmuxStacks(
        RecStack e, CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(e, "object"); //$NON-NLS-1$
        PbArguments.checkNotNull(builder, "builder"); //$NON-NLS-1$

        // find all references to 'e' and store it into the
        // builder

        for (RecmuxStack ref : table.recmuxStacks())
        {
            // Every target is checked, so a recmux stack naming e in several targets is added once
            // for each target.
            for (RecmuxTarget o : ref.getConfig().getTargets())
            {
                PbOptional<CsObjectRecordName> name = o.getRecStackName();
                if (name.isPresent() && e.getName().equals(name.get()))
                {
                    builder.recmuxStacks().add(ref);
                }
            }
        }
    }

    /**
     * Find all recmux stacks referencing a rec stack object through the
     * rec stack name in targets.
     * 
     * @param e
     *            {@link RecStack} to find references, not <code>null</code>
     *            .
     * 
     * @throws NullPointerException
     *             If <code>e</code> is <code>null</code>.
     */
    public CsObjectTable getByRecStackNameReferencingRecmuxStacks(
        RecStack e)
    {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRecStackNameReferencingRecmuxStacks(e, builder);
        return builder.build();
    }

    /**
     * Find all objects that depend on {@code e}.
     * 
     * @param e
     *            {@link RecStack} to find references, not <code>null</code>.
     * @param builder
     *            {@link CsObjectTable.Builder} to store the references, not
     *            <code>null</code>
     * 
     * @throws NullPointerException
     *             If <code>e</code> or <code>builder</code> is <code>null</code>
     *             .
     */
    @Override
    public void addReferencingObjects(RecStack e,
        CsObjectTable.Builder builder)
    {
        // Dependents include forwarder domains and recmux stacks that point at e, on top of the
        // inherited references.
        super.addReferencingObjects(e, builder);
        addByRecStackNameReferencingTelrtForwarderDomains(e, builder);
        addByRecStackNameReferencingRecmuxStacks(e, builder);
    }

    /**
     * Traverse the objects starting at {@code e}.
     * 
     * @param e
     *            {@link RecStack} to start traversing, not
     *            <code>null</code>.
     * @param parent
     *            Optional parent, not <code>null</code>.
     * @param visitedObjects
     *            HashSet with objects already visited.
     * @param visitor
     *            {@link CsObjectRecordVisitor} to traverse the subgraph.
     */
    @Override
    public void traverse(RecStack e, PbOptional<CsObjectRecord<?>> parent,
        HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(e, "object"); //$NON-NLS-1$
        PbArguments.checkNotNull(parent, "parent"); //$NON-NLS-1$
        PbArguments.checkNotNull(visitedObjects, "visitedObjects"); //$NON-NLS-1$
        PbArguments.checkNotNull(visitor, "visitor"); //$NON-NLS-1$

        // check if visited and mark as visited
        if (visitedObjects.contains(e.getName()))
        {
            return;
        }
        visitedObjects.add(e.getName());

        // visit the object and traverse dependent objects
        if (visitor.visit(parent, e))
        {
            // traverse the first backend found: recfile stack, rectel stack,
            // recmux stack or recsiprec stack
            PbOptional<RecFileStack> recfileStack = table
                .recFileStacks().get(e.getConfig().getBackendStackName());
            if (recfileStack.isPresent())
            {
                // e is passed as the parent of the backend that is traversed.
                table.recFileStacks().traverse(recfileStack.get(),
                    PbOptional.<CsObjectRecord<?>> of(e), visitedObjects,
                    visitor);
            }
            else
            {
                PbOptional<RecTelStack> recTelStack = table
                    .recTelStacks().get(e.getConfig().getBackendStackName());
                if (recTelStack.isPresent())
                {
                    table.recTelStacks().traverse(recTelStack.get(),
                        PbOptional.<CsObjectRecord<?>> of(e), visitedObjects,
                        visitor);
                }
                else
                {
                    PbOptional<RecmuxStack> recmuxStack = table
                        .recmuxStacks().get(e.getConfig().getBackendStackName());
                    if (recmuxStack.isPresent())
                    {
                        table.recmuxStacks().traverse(recmuxStack.get(),
                            PbOptional.<CsObjectRecord<?>> of(e), visitedObjects,
                            visitor);
                    }
                    else
                    {
                        PbOptional<RecsiprecStack> recsiprecStack = table
                            .recsiprecStacks()
                            .get(e.getConfig().getBackendStackName());
                        if (recsiprecStack.isPresent())
                        {
                            table.recsiprecStacks().traverse(
                                recsiprecStack.get(),
                                PbOptional.<CsObjectRecord<?>> of(e),
                                visitedObjects, visitor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Get a builder preinitialized with this table's objects
     * 
     * @param tableBuilder
     *            the owning table builder, not <code>null</code>.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder)
    {
        return Builder.copyOf(tableBuilder, this);
    }

}

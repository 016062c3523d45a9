package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.rec.RecOptions;
import de.galberex.xzwo.rec.RecStack;
import de.galberex.xzwo.rectel.RecTelOptions;
import de.galberex.xzwo.rectel.RecTelStack;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.telfw.TelfwStack;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Table of {@link RecTelStack}s.
 * 
 */
public final class RecTelStackTable
    extends CsSortObjectTable<RecTelStack>
{
    /**
     * Sort key shared with RecTelStack.
     */
    public static final PbSort SORT = RecTelStack.SORT;

    /**
     * Mutable companion of the rectel stack table. It holds two optional references, a tel stack
     * and a telfw stack, and each has its own replace and remove method.
     */
    public static final class Builder
        extends CsSortObjectTable.Builder<RecTelStack>
    {
        static Builder newInstance(CsObjectTable.Builder tableBuilder)
        {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(CsObjectTable.Builder tableBuilder,
            RecTelStackTable source)
        {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder,
            RecTelStackTable source)
        {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort()
        {
            return SORT;
        }

        public void replaceTelStackName(
            PbOptional<CsObjectRecordName> oldName,
            PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName"); //$NON-NLS-1$
            PbArguments.checkNotNull(newName, "newName"); //$NON-NLS-1$

            // short-cut where old identifier is the same as new identifier
            if (oldName.equals(newName))
            {
                return;
            }

            for (Iterator<RecTelStack> iterator = iterator(); iterator
                .hasNext();)
            {
                RecTelStack object = iterator.next();
                // The isPresent guard means records with no tel stack are never changed, even when
                // oldName is empty.
                if (!object.getConfig().getTelStackName().isPresent() ||
                    !object.getConfig().getTelStackName().equals(oldName))
                {
                    continue;
                }

                // Only the tel stack name is changed. The telfw stack name is carried over by
                // newBuilder.
                RecTelOptions options = object.getConfig().newBuilder()
                    .setTelStackName(newName).build();
                object = object.newBuilder().setConfig(options).build();
                replace(object);
            }
        }

        /**
         * Remove a reference to a tel stack for all objects in this
         * table.
         * 
         * @param name
         *            The name of the object to be removed.
         */
        public void removeTelStackName(CsObjectRecordName name)
        {
            // Removal clears only the tel stack reference. The rectel stack itself stays.
            replaceTelStackName(PbOptional.of(name),
                PbOptional.<CsObjectRecordName> empty());
        }

        public void replaceTelfwStackName(
            PbOptional<CsObjectRecordName> oldName,
            PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName"); //$NON-NLS-1$
            PbArguments.checkNotNull(newName, "newName"); //$NON-NLS-1$

            // short-cut where old identifier is the same as new identifier
            if (oldName.equals(newName))
            {
                return;
            }

            for (Iterator<RecTelStack> iterator = iterator(); iterator
                .hasNext();)
            {
                RecTelStack object = iterator.next();
                // The same guard applies to the telfw name, so a rename of an empty name does
                // nothing.
                if (!object.getConfig().getTelfwStackName().isPresent() ||
                    !object.getConfig().getTelfwStackName().equals(oldName))
                {
                    continue;
                }

                RecTelOptions options = object.getConfig().newBuilder()
                    .setTelfwStackName(newName).build();
                object = object.newBuilder().setConfig(options).build();
                replace(object);
            }
        }

        /**
         * Remove a reference to a telfw stack for all objects in this
         * table.
         * 
         * @param name
         *            The name of the object to be removed.
         */
        public void removeTelfwStackName(CsObjectRecordName name)
        {
            // Removal clears only the telfw reference. The tel stack reference is kept.
            replaceTelfwStackName(PbOptional.of(name),
                PbOptional.<CsObjectRecordName> empty());
        }

        /**
         * A removed rectel stack may be the backend of rec stacks, so their backend name is
         * cleared as well as any rule operand that names it.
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
            tableBuilder.recStacks().removeBackendStackName(name);
        }

        /**
         * Must mirror removeReferences, so that rec stack backends follow a rename of a rectel
         * stack.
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
            tableBuilder.recStacks().replaceBackendStackName(
                optOldName, optNewName);
        }

        @Override
        RecTelStackTable build(CsObjectTable table)
        {
            return new RecTelStackTable(table, this);
        }

    }

    private RecTelStackTable(CsObjectTable table, Builder builder)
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
     * Find all rec stacks referencing a rectel stack object through the
     * {@link RecOptions#getBackendStackName()} field.
     * 
     * @param e
     *            {@link RecTelStack} to find references, not <code>null</code>
     *            .
     * @param builder
     *            {@link CsObjectTable.Builder} to store the references, not
     *            <code>null</code>
     * 
     * @throws NullPointerException
     *             If <code>e</code> or <code>builder</code> is <code>null</code>
     *             .
     */
    public void addByRecTelStackNameReferencingRecStacks(RecTelStack e,
        CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(e, "object"); //$NON-NLS-1$
        PbArguments.checkNotNull(builder, "builder"); //$NON-NLS-1$

        // find all references to 'e' and store it into the
        // builder
        for (RecStack ref : table.recStacks())
        {
            PbOptional<CsObjectRecordName> name = ref.getConfig()
                .getBackendStackName();
            if (name.isPresent() && e.getName().equals(name.get()))
            {
                builder.recStacks().add(ref);
            }
        }
    }

    /**
     * Find all rec stacks referencing a rectel stack object through the
     * {@link RecOptions#getBackendStackName()} field.
     * 
     * @param e
     *            {@link RecTelStack} to find references, not <code>null</code>
     *            .
     * 
     * @throws NullPointerException
     *             If <code>e</code> is <code>null</code>.
     */
    public CsObjectTable getByRecTelStackNameReferencingRecStacks(RecTelStack e)
    {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRecTelStackNameReferencingRecStacks(e, builder);
        return builder.build();
    }

    /**
     * Find all objects that depend on {@code e}.
     * 
     * @param e
     *            {@link RecTelStack} to find references, not <code>null</code>
     *            .
     * @param builder
     *            {@link CsObjectTable.Builder} to store the references, not
     *            <code>null</code>
     * 
     * @throws NullPointerException
     *             If <code>e</code> or <code>builder</code> is <code>null</code>
     *             .
     */
    @Override
    public void addReferencingObjects(RecTelStack e,
        CsObjectTable.Builder builder)
    {
        // Only rec stacks are added to the inherited references. Nothing else in this file names a
        // rectel stack.
        super.addReferencingObjects(e, builder);
        addByRecTelStackNameReferencingRecStacks(e, builder);
    }

    /**
     * Traverse the subgraph of objects starting at {@code e}.
     * 
     * @param e
     *            {@link RecTelStack} to start traversing, not <code>null</code>
     *            .
     * @param parent
     *            Optional parent, not <code>null</code>.
     * @param visitedObjects
     *            HashSet with objects already visited.
     * @param visitor
     *            {@link CsObjectRecordVisitor} to traverse the subgraph.
     * 
     * @throws NullPointerException
     *             If any argument is <code>null</code>.
     */
    @Override
    public void traverse(RecTelStack e, PbOptional<CsObjectRecord<?>> parent,
        HashSet<CsObjectRecordName> visitedObjects,
        CsObjectRecordVisitor visitor)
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
            // do next traversal for tel stack
            PbOptional<TelStack> telStack = table
                .telStacks().get(e.getConfig().getTelStackName());
            if (telStack.isPresent())
            {
                table.telStacks().traverse(telStack.get(),
                    PbOptional.<CsObjectRecord<?>> of(e), visitedObjects,
                    visitor);
            }

            // do next traversal for telfw stack
            PbOptional<TelfwStack> telfwStack = table
                .telfwStacks().get(e.getConfig().getTelfwStackName());
            if (telfwStack.isPresent())
            {
                table.telfwStacks().traverse(telfwStack.get(),
                    PbOptional.<CsObjectRecord<?>> of(e), visitedObjects,
                    visitor);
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

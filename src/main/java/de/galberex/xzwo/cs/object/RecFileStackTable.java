package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.media.pump.MediaPumpDomain;
import de.galberex.xzwo.rec.RecOptions;
import de.galberex.xzwo.rec.RecStack;
import de.galberex.xzwo.recfile.RecFileOptions;
import de.galberex.xzwo.recfile.RecFileStack;
import de.galberex.xzwo.recmux.RecmuxStack;
import de.galberex.xzwo.recmux.RecmuxTarget;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Table of {@link RecFileStack}s.
 * 
 */
public final class RecFileStackTable
    extends CsSortObjectTable<RecFileStack>
{
    /**
     * Sort key shared with RecFileStack, so the table and its builder report the same sort as the
     * records they hold.
     */
    public static final PbSort SORT = RecFileStack.SORT;

    /**
     * Mutable companion of the table, tied to an owning CsObjectTable.Builder so that renames and
     * removals can be passed on to the other tables that hold names of recfile stacks.
     */
    public static final class Builder
        extends CsSortObjectTable.Builder<RecFileStack>
    {
        static Builder newInstance(CsObjectTable.Builder tableBuilder)
        {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(CsObjectTable.Builder tableBuilder,
            RecFileStackTable source)
        {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder,
            RecFileStackTable source)
        {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort()
        {
            return SORT;
        }

        /**
         * Replace a reference to a media pump domain for all objects in this
         * table.
         * 
         * @param oldName
         *            The name of the object to be replaced.
         * @param newName
         *            The name of the new object to replace the other object.
         */
        public void replaceMediaPumpDomainName(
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

            for (Iterator<RecFileStack> iterator = iterator(); iterator
                .hasNext();)
            {
                RecFileStack object = iterator.next();
                // Only records whose media pump domain is present and equal to oldName are
                // rewritten. Records with no domain are left alone, even when oldName itself is
                // empty.
                if (!object.getConfig().getMediaPumpDomain().isPresent()
                    || !object.getConfig().getMediaPumpDomain().equals(oldName))
                {
                    continue;
                }

                // Records are immutable, so the options and then the record are rebuilt and put
                // back through replace, which keeps the record name.
                RecFileOptions options = object.getConfig().newBuilder()
                    .setMediaPumpDomain(newName).build();
                object = object.newBuilder().setConfig(options).build();
                // The record is replaced while the loop is still iterating over this builder, so
                // replace must not break the running iterator.
                replace(object);
            }
        }

        /**
         * Remove a reference to a media pump domain for all objects in this
         * table.
         * 
         * @param name
         *            The name of the object to be removed.
         */
        public void removeMediaPumpDomainName(CsObjectRecordName name)
        {
            // Removal is a rename to an empty name. Each matching record keeps its entry and loses
            // only its media pump domain.
            replaceMediaPumpDomainName(PbOptional.of(name),
                PbOptional.<CsObjectRecordName> empty());
        }

        /**
         * Called when a recfile stack is removed. Every rule operand that names it is cleared, and
         * so is every rec stack backend name, so no reference to a missing record is left behind.
         */
        @Override
        public void removeReferences(CsObjectRecordName name)
        {
            // Operands A and B of both plain and hysteresis rulesets can each hold an object name,
            // so all four are cleared.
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
         * This mirrors removeReferences. Each place that removeReferences clears is renamed here
         * instead, so a renamed recfile stack keeps its dependents. A new kind of reference must
         * be added to both methods.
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
            tableBuilder.recStacks().replaceBackendStackName(optOldName,
                optNewName);
        }

        @Override
        RecFileStackTable build(CsObjectTable table)
        {
            return new RecFileStackTable(table, this);
        }

    }

    private RecFileStackTable(CsObjectTable table, Builder builder)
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
     * Find all rec stacks referencing a recfile stack object through the
     * {@link RecOptions#getBackendStackName()} field.
     * 
     * @param e
     *            {@link RecFileStack} to find references, not <code>null</code>
     *            .
     * @param builder
     *            {@link CsObjectTable.Builder} to store the references, not
     *            <code>null</code>
     * 
     * @throws NullPointerException
     *             If <code>e</code> or <code>builder</code> is <code>null</code>
     *             .
     */
    public void addByBackendStackNameReferencingRecStacks(RecFileStack e,
        CsObjectTable.Builder builder)
    {
        // The label is "object" and not "e", so the error names the object, not the parameter.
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
     * Find all rec stacks referencing a recfile stack object through the
     * {@link RecOptions#getBackendStackName()} field.
     * 
     * @param e
     *            {@link RecFileStack} to find references, not <code>null</code>
     *            .
     * 
     * @throws NullPointerException
     *             If <code>e</code> is <code>null</code>.
     */
    public CsObjectTable getByBackendStackNameReferencingRecStacks(RecFileStack e)
    {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        // A new CsObjectTable.Builder is used for each call, so the result holds only the rec
        // stacks found for e.
        addByBackendStackNameReferencingRecStacks(e, builder);
        return builder.build();
    }

    /**
     * Find all recmux stacks referencing a recfile stack object through the
     * recfile stack name in targets.
     * 
     * @param e
     *            {@link RecFileStack} to find references, not <code>null</code>
     *            .
     * @param builder
     *            {@link CsObjectTable.Builder} to store the references, not
     *            <code>null</code>
     * 
     * @throws NullPointerException
     *             If <code>e</code> or <code>builder</code> is <code>null</code>
     *             .
     */
    public void addByTargetRecStackNameReferencingRecmuxStacks(
        RecFileStack e, CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(e, "object"); //$NON-NLS-1$
        PbArguments.checkNotNull(builder, "builder"); //$NON-NLS-1$

        // find all references to 'e' and store it into the
        // builder

        for (RecmuxStack ref : table.recmuxStacks())
        {
            // A recmux stack with several targets naming e is added once for each such target, so
            // add has to cope with the same record twice.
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
     * Find all recmux stacks referencing a recfile stack object through the
     * recfile stack name in targets.
     * 
     * @param e
     *            {@link RecFileStack} to find references, not <code>null</code>
     *            .
     * 
     * @throws NullPointerException
     *             If <code>e</code> is <code>null</code>.
     */
    public CsObjectTable getByTargetRecStackNameReferencingRecmuxStacks(
        RecFileStack e)
    {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTargetRecStackNameReferencingRecmuxStacks(e, builder);
        return builder.build();
    }

    /**
     * Find all objects that depend on {@code e}.
     * 
     * @param e
     *            {@link RecFileStack} to find references, not <code>null</code>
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
    public void addReferencingObjects(RecFileStack e,
        CsObjectTable.Builder builder)
    {
        // Only rec stacks are added here on top of the inherited references. Recmux stacks that
        // name e in their targets are not part of this result, unlike in RecStackTable.
        super.addReferencingObjects(e, builder);
        addByBackendStackNameReferencingRecStacks(e, builder);
    }

    /**
     * Traverse the subgraph of objects starting at {@code e}.
     * 
     * @param e
     *            {@link RecFileStack} to start traversing, not <code>null</code>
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
    public void traverse(RecFileStack e, PbOptional<CsObjectRecord<?>> parent,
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
            // do next traversal for mediapumpdomain
            PbOptional<MediaPumpDomain> mediaPumpDomain = table
                .mediaPumpDomains().get(e.getConfig().getMediaPumpDomain());
            if (mediaPumpDomain.isPresent())
            {
                // e is passed as the parent, so the visitor sees the edge from this stack to its
                // domain.
                table.mediaPumpDomains().traverse(mediaPumpDomain.get(),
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

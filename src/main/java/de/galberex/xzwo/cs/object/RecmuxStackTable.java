/*
 * Keeps the RecmuxStack records of a CsObjectTable and ties them into the table's reference graph.
 * The query side finds RecStack records whose backend stack name points at a given RecmuxStack.
 * traverse walks from a RecmuxStack down to the rec file and rec tel stacks named by its targets,
 * sharing one visited-name set across the whole walk. The nested Builder edits records while a
 * CsObjectTable.Builder is assembled: it rewrites target names, and when a RecmuxStack is renamed
 * or removed it pushes that change into the conditions and rec stack builders reached through
 * tableBuilder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.rec.RecStack;
import de.galberex.xzwo.recfile.RecFileStack;
import de.galberex.xzwo.recmux.RecmuxOptions;
import de.galberex.xzwo.recmux.RecmuxStack;
import de.galberex.xzwo.recmux.RecmuxTarget;
import de.galberex.xzwo.recmux.RecmuxTargetList;
import de.galberex.xzwo.rectel.RecTelStack;

import java.util.HashSet;

public final class RecmuxStackTable extends CsSortObjectTable<RecmuxStack>
{
    /**
     * Taken from the record type, so the table and its Builder report the same sort.
     */
    public static final PbSort SORT = RecmuxStack.SORT;

    private RecmuxStackTable(final CsObjectTable table, final RecmuxStackTable.Builder builder)
    {
        super(table, builder);
    }

    @Override
    public PbSort getSort()
    {
        return SORT;
    }

    /**
     * Scans every RecStack in the enclosing table. One with an empty backend stack name is
     * skipped, and one whose name equals this object's name is added to builder. With no matches,
     * builder is left unchanged.
     */
    public void addByRecmuxStackNameReferencingRecStacks(final RecmuxStack object, final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (final RecStack object_ : table.recStacks())
        {
            final PbOptional<CsObjectRecordName> name = object_.getConfig().getBackendStackName();
            if (name.isPresent())
            {
                if (object.getName().equals(name.get()))
                {
                    builder.recStacks().add(object_);
                }
            }
        }
    }

    /**
     * Collects the same matches into a fresh CsObjectTable, so the caller gets a standalone table
     * instead of adding into a builder of its own.
     */
    public CsObjectTable getByRecmuxStackNameReferencingRecStacks(final RecmuxStack object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRecmuxStackNameReferencingRecStacks(object, builder);
        return builder.build();
    }

    /**
     * Adds the referencers the base table finds first, then the RecStacks that name this stack as
     * their backend.
     */
    @Override
    public void addReferencingObjects(final RecmuxStack object, final CsObjectTable.Builder builder)
    {
        super.addReferencingObjects(object, builder);
        addByRecmuxStackNameReferencingRecStacks(object, builder);
    }

    /**
     * Each record is visited at most once per walk, because its name goes into visitedObjects
     * before the visitor runs; this also ends cycles between stacks. Children are walked only when
     * visit returns true, and each child gets this object as its parent.
     */
    @Override
    public void traverse(final RecmuxStack object, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        if (!visitedObjects.contains(object.getName()))
        {
            visitedObjects.add(object.getName());
            if (visitor.visit(parent, object))
            {
                for (final RecmuxTarget target : object.getConfig().getTargets())
                {
                    final PbOptional<RecFileStack> recFileStack = table.recFileStacks().get(target.getRecStackName());
                    if (recFileStack.isPresent())
                    {
                        table.recFileStacks().traverse(recFileStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                    final PbOptional<RecTelStack> recTelStack = table.recTelStacks().get(target.getRecStackName());
                    if (recTelStack.isPresent())
                    {
                        table.recTelStacks().traverse(recTelStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }
        }
    }

    RecmuxStackTable.Builder newBuilder(final CsObjectTable.Builder tableBuilder)
    {
        return RecmuxStackTable.Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends CsSortObjectTable.Builder<RecmuxStack>
    {
        static RecmuxStackTable.Builder newInstance(final CsObjectTable.Builder tableBuilder)
        {
            return new RecmuxStackTable.Builder(tableBuilder);
        }

        static RecmuxStackTable.Builder copyOf(final CsObjectTable.Builder tableBuilder, final RecmuxStackTable source)
        {
            return new RecmuxStackTable.Builder(tableBuilder, source);
        }

        private Builder(final CsObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        private Builder(final CsObjectTable.Builder tableBuilder, final RecmuxStackTable source)
        {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort()
        {
            return SORT;
        }

        /**
         * Rewrites every target whose rec stack name equals oldName to newName, and replaces a
         * record only when its rebuilt target list differs. Equal optionals return at once, so two
         * empty names change nothing. Names are compared as optionals, so an empty oldName matches
         * targets that have no rec stack name.
         */
        public void replaceTargetName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (oldName.equals(newName))
            {
                return;
            }
            for (RecmuxStack object : this)
            {
                final RecmuxTargetList.Builder newTargetsBuilder = RecmuxTargetList.Builder.newInstance();
                for (RecmuxTarget target : object.getConfig().getTargets())
                {
                    if (target.getRecStackName().equals(oldName))
                    {
                        // Targets are immutable, so the loop variable is rebound to a rebuilt
                        // copy. Unmatched targets are copied unchanged, which keeps the list
                        // order.
                        target = target.newBuilder().setRecStackName(newName).build();
                    }
                    newTargetsBuilder.add(target);
                }
                final RecmuxTargetList newTargets = newTargetsBuilder.build();
                if (!newTargets.equals(object.getConfig().getTargets()))
                {
                    final RecmuxOptions options = object.getConfig().newBuilder().setTargets(newTargets).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Blanks the name on matching targets rather than dropping them, so the number of targets
         * stays the same.
         */
        public void removeTargetName(final CsObjectRecordName name)
        {
            replaceTargetName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Runs when a RecmuxStack named name goes away. It strips that name from operands A and B
         * of condition rulesets and hysteresis rulesets, and from RecStack backend stack names.
         */
        @Override
        public void removeReferences(final CsObjectRecordName name)
        {
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.recStacks().removeBackendStackName(name);
        }

        /**
         * Touches the same five places as removeReferences, but rewrites each reference to oldName
         * as newName. Both names are wrapped as present optionals to fit the builders' replace
         * methods.
         */
        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName)
        {
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.recStacks().replaceBackendStackName(optOldName, optNewName);
        }

        /**
         * Binds the new table to table, which the query and traverse methods read through the
         * inherited table field.
         */
        @Override
        RecmuxStackTable build(final CsObjectTable table)
        {
            return new RecmuxStackTable(table, this);
        }
    }
}

/*
 * Holds TrioFile records inside a CsObjectTable and gives each file a traversal step with no
 * children. Changes go through the nested Builder, which newInstance starts empty and copyOf or
 * newBuilder seeds with an existing table, all bound to one shared CsObjectTable.Builder. When a
 * file is removed or renamed, the Builder passes the name on to the csConditions builder so that
 * rule operands naming the file are cleared or rewritten. build then turns the collected records
 * into a new table tied to the finished CsObjectTable.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.trio.file.TrioFile;

import java.util.HashSet;

/**
 * Table of TrioFile records; its records are only reached from csConditions operands, so only
 * those are maintained.
 */
public final class TrioFileTable extends CsSortObjectTable<TrioFile>
{
    /**
     * Taken straight from TrioFile, so the table and its Builder report the same sort as the
     * records they hold.
     */
    public static final PbSort SORT = TrioFile.SORT;



    private TrioFileTable(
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
     * A leaf step in the depth-first walk. A file has no further records to descend into, so the
     * visitor's boolean result decides nothing here and is not used.
     */
    @Override
    public void traverse(
        TrioFile object,
        PbOptional<CsObjectRecord<?>> parent,
        HashSet<CsObjectRecordName> visitedObjects,
        CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // A file already named in visitedObjects was reached earlier in the same walk, so it is
        // not visited again.
        if (!visitedObjects.contains(object.getName()))
        {
            // The name is marked before the visit, the same order the stack tables use.
            visitedObjects.add(object.getName());
            visitor.visit(parent, object);
        }
    }



    /**
     * Builder seeded with this table's content, attached to the given table builder.
     */
    Builder newBuilder(CsObjectTable.Builder builder)
    {
        return Builder.copyOf(builder, this);
    }



    /**
     * Collects TrioFile changes and keeps csConditions operand names in step on removal or rename.
     */
    public static final class Builder
        extends
        CsSortObjectTable.Builder<TrioFile>
    {
        /**
         * Starts with no records, while copyOf starts from an existing table's content. Both
         * attach to the given table builder, which removeReferences and replaceReferences reach
         * through tableBuilder.
         */
        static Builder newInstance(
            CsObjectTable.Builder builder)
        {
            return new Builder(builder);
        }

        static Builder copyOf(
            CsObjectTable.Builder builder,
            TrioFileTable table)
        {
            return new Builder(builder, table);
        }

        private Builder(CsObjectTable.Builder builder)
        {
            super(builder);
        }

        private Builder(
            CsObjectTable.Builder builder,
            TrioFileTable table)
        {
            super(builder, table);
        }


        @Override
        public PbSort getSort()
        {
            return TrioFileTable.SORT;
        }



        /**
         * Removing a file clears its name from operands A and B of both plain and hysteresis
         * ruleset rules.
         */
        @Override
        public void removeReferences(CsObjectRecordName name)
        {
            // Plain and hysteresis rules each have an operand A and an operand B, which makes four
            // cleanups. Leaving one out would keep a rule that still names a removed file.
            tableBuilder.csConditions()
                .removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions()
                .removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions()
                .removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions()
                .removeHysteresisRulesetRulesOperandBObjectName(name);
        }

        /**
         * Renaming rewrites the same four operand kinds, with both names wrapped as present
         * values.
         */
        @Override
        public void replaceReferences(
            CsObjectRecordName oldName, CsObjectRecordName newName)
        {
            // Both names are wrapped because the csConditions replace methods take PbOptional
            // values.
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
        }


        @Override
        TrioFileTable build(CsObjectTable table)
        {
            // Called with the finished CsObjectTable so the new table can reach sibling tables
            // through it, as traverse does in the stack tables.
            return new TrioFileTable(table, this);
        }
    }
}

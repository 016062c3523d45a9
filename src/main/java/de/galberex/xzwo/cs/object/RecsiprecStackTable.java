/*
 * Keeps the RecsiprecStack records of a CsObjectTable and links them to the records they use and
 * the records that use them. Referencers are the RecStacks whose backend stack name equals a
 * RecsiprecStack's name. traverse goes from a RecsiprecStack to the TelsipStack and
 * MediaPumpDomain named in its config, sharing one visited-name set. The Builder edits records
 * while a CsObjectTable.Builder is assembled. It rewrites or blanks the telsip stack and media
 * pump domain names in its own records, and it propagates a RecsiprecStack rename or removal into
 * conditions and rec stacks through tableBuilder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.media.pump.MediaPumpDomain;
import de.galberex.xzwo.rec.RecStack;
import de.galberex.xzwo.recsiprec.RecsiprecOptions;
import de.galberex.xzwo.recsiprec.RecsiprecStack;
import de.galberex.xzwo.telsip.TelsipStack;

import java.util.HashSet;

public final class RecsiprecStackTable extends CsSortObjectTable<RecsiprecStack>
{
    /**
     * Taken from the record type, so the table and its Builder report the same sort.
     */
    public static final PbSort SORT = RecsiprecStack.SORT;

    private RecsiprecStackTable(final CsObjectTable table, final RecsiprecStackTable.Builder builder)
    {
        super(table, builder);
    }

    @Override
    public PbSort getSort()
    {
        return SORT;
    }

    /**
     * Although named after telsip stacks, it matches on RecStack backend stack names. A RecStack
     * with an empty name is skipped, and one whose name equals this object's name is added to
     * builder.
     */
    public void addByRecTelsipStackNameReferencingRecStacks(final RecsiprecStack object, final CsObjectTable.Builder builder)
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
     * Gathers the matches into a fresh standalone CsObjectTable instead of the caller's builder.
     */
    public CsObjectTable getByRecTelsipStackNameReferencingRecStacks(final RecsiprecStack object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRecTelsipStackNameReferencingRecStacks(object, builder);
        return builder.build();
    }

    /**
     * Adds the base table's referencers first, then the RecStacks that use this stack as their
     * backend.
     */
    @Override
    public void addReferencingObjects(final RecsiprecStack object, final CsObjectTable.Builder builder)
    {
        super.addReferencingObjects(object, builder);
        addByRecTelsipStackNameReferencingRecStacks(object, builder);
    }

    /**
     * Marks the name as visited before calling the visitor, so a record reached twice, or through
     * a cycle, is handled only once per walk. Its dependencies are walked only when visit returns
     * true.
     */
    @Override
    public void traverse(final RecsiprecStack object, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor)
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
                // The config name is passed as an optional; when it is empty or names no
                // TelsipStack, that branch is skipped and the media pump domain is still tried.
                final PbOptional<TelsipStack> telStack = table.telsipStacks().get(object.getConfig().getTelsipStackName());
                if (telStack.isPresent())
                {
                    table.telsipStacks().traverse(telStack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
                // Walked after the telsip stack, so with a shared visitedObjects set a domain
                // already reached under the telsip branch is not visited again here.
                final PbOptional<MediaPumpDomain> mediaPumpDomain = table.mediaPumpDomains().get(object.getConfig().getMediaPumpDomainName());
                if (mediaPumpDomain.isPresent())
                {
                    table.mediaPumpDomains().traverse(mediaPumpDomain.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }

    RecsiprecStackTable.Builder newBuilder(final CsObjectTable.Builder tableBuilder)
    {
        return RecsiprecStackTable.Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends CsSortObjectTable.Builder<RecsiprecStack>
    {
        static RecsiprecStackTable.Builder newInstance(final CsObjectTable.Builder tableBuilder)
        {
            return new RecsiprecStackTable.Builder(tableBuilder);
        }

        static RecsiprecStackTable.Builder copyOf(final CsObjectTable.Builder tableBuilder, final RecsiprecStackTable source)
        {
            return new RecsiprecStackTable.Builder(tableBuilder, source);
        }

        private Builder(final CsObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        private Builder(final CsObjectTable.Builder tableBuilder, final RecsiprecStackTable source)
        {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort()
        {
            return SORT;
        }

        /**
         * Points every record whose telsip stack name equals oldName at newName. The isPresent
         * check means an empty oldName never matches, so the call does nothing. Equal names also
         * return at once.
         */
        public void replaceTelsipStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (oldName.equals(newName))
            {
                return;
            }
            for (RecsiprecStack object : this)
            {
                if (object.getConfig().getTelsipStackName().isPresent() && object.getConfig().getTelsipStackName().equals(oldName))
                {
                    // Records are immutable, so the options and the record are rebuilt, and
                    // replace swaps the new record in for the old one under the same name.
                    final RecsiprecOptions options = object.getConfig().newBuilder().setTelsipStackName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Leaves the matching records in place with an empty telsip stack name, rather than
         * removing them.
         */
        public void removeTelsipStackName(final CsObjectRecordName name)
        {
            replaceTelsipStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Follows the same rules as replaceTelsipStackName, applied to the media pump domain name:
         * an empty oldName or equal names change nothing.
         */
        public void replaceMediaPumpDomainName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (oldName.equals(newName))
            {
                return;
            }
            for (RecsiprecStack object : this)
            {
                if (object.getConfig().getMediaPumpDomainName().isPresent() && object.getConfig().getMediaPumpDomainName().equals(oldName))
                {
                    final RecsiprecOptions options = object.getConfig().newBuilder().setMediaPumpDomainName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Empties the media pump domain name of every record that named name; the records
         * themselves stay.
         */
        public void removeMediaPumpDomainName(final CsObjectRecordName name)
        {
            replaceMediaPumpDomainName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Runs when a RecsiprecStack named name goes away. It clears that name from operands A and
         * B of condition rulesets and hysteresis rulesets, and from RecStack backend stack names.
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
         * Rewrites the same five kinds of reference from oldName to newName, with both names
         * wrapped as present optionals.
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
        RecsiprecStackTable build(final CsObjectTable table)
        {
            return new RecsiprecStackTable(table, this);
        }
    }
}

/*
 * Holds TelfwStack records, each of whose configs carries a set of domain names. Traverse follows
 * that set into the MnsForwarderDomain table, sharing one visited-name set so each name is
 * reported once. Two reverse lookups find TelrtForwarderDomains and RecTelStacks whose telfw stack
 * name equals a stack's name, and addReferencingObjects adds both to the superclass result. The
 * Builder edits the domain-name set of the stacks when a domain changes. When a stack is removed
 * or renamed, it updates the condition rulesets, the TelrtForwarderDomain builder and the
 * RecTelStack builder of the same table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.mns.forwarder.MnsForwarderDomain;
import de.galberex.xzwo.rectel.RecTelStack;
import de.galberex.xzwo.telfw.TelfwOptions;
import de.galberex.xzwo.telfw.TelfwStack;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderDomain;

import java.util.HashSet;

public final class TelfwStackTable extends CsSortObjectTable<TelfwStack>
    {

    public final static PbSort SORT = TelfwStack.SORT;


    private TelfwStackTable(CsObjectTable table, Builder builder)
        {
        super(table, builder);
        }


    public PbSort getSort()
        {
        return SORT;
        }


    /**
     * Adds to the caller's builder every TelrtForwarderDomain whose telfw stack name is present
     * and equal to this stack's name. Domains with an empty name are skipped.
     */
    public void addByTelfwStackNameReferencingTelrtForwarderDomains(
            TelfwStack object, CsObjectTable.Builder builder)
        {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (TelrtForwarderDomain telrtForwarderDomain : table
            .telrtForwarderDomains())
            {
            PbOptional<CsObjectRecordName> telfwStackName = telrtForwarderDomain
                .getConfig().getTelfwStackName();
            if (telfwStackName.isPresent()
                && object.getName().equals(telfwStackName.get()))
                {
                builder.telrtForwarderDomains().add(telrtForwarderDomain);
                }
            }
        }


    /**
     * Gives the matching TelrtForwarderDomains as a new table holding only them.
     */
    public CsObjectTable getByTelfwStackNameReferencingTelrtForwarderDomains(
            TelfwStack object)
        {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelfwStackNameReferencingTelrtForwarderDomains(object,
            builder);
        return builder.build();
        }


    /**
     * Does the same match against RecTelStacks, adding those whose telfw stack name is this
     * stack's name.
     */
    public void addByTelfwStackReferencingRecTelStack(TelfwStack object,
            CsObjectTable.Builder builder)
        {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (RecTelStack recTelStack : table.recTelStacks())
            {
            PbOptional<CsObjectRecordName> telfwStackName = recTelStack
                .getConfig().getTelfwStackName();
            if (telfwStackName.isPresent()
                && object.getName().equals(telfwStackName.get()))
                {
                builder.recTelStacks().add(recTelStack);
                }
            }
        }


    /**
     * Builds a new table holding only the matching RecTelStacks.
     */
    public CsObjectTable getByTelfwStackReferencingRecTelStack(
            TelfwStack object)
        {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelfwStackReferencingRecTelStack(object, builder);
        return builder.build();
        }


    @Override
    public void addReferencingObjects(TelfwStack object,
            CsObjectTable.Builder builder)
        {
        // Referrers are gathered in a fixed order: the superclass first, then
        // TelrtForwarderDomains, then RecTelStacks. All of them go into one builder.
        super.addReferencingObjects(object, builder);
        addByTelfwStackNameReferencingTelrtForwarderDomains(object, builder);
        addByTelfwStackReferencingRecTelStack(object, builder);          
        }


    @Override
    public void traverse(TelfwStack object,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor)
        {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // Marking the name before the visitor call keeps a stack that is reached again from an
        // MnsForwarderDomain path from being visited twice.
        if (!visitedObjects.contains(object.getName()))
            {
            visitedObjects.add(object.getName());
            // A false answer from the visitor skips all of this stack's domains.
            if (visitor.visit(parent, object))
                {
                TelfwOptions config = object.getConfig();
                // Walks each name in the config's domain set, each with this stack as parent.
                // Names that match no MnsForwarderDomain are skipped, so a set of three names of
                // which one resolves gives one traversal.
                for (CsObjectRecordName forwardDomainBackendName : config
                    .getDomainNames())
                    {
                    PbOptional<MnsForwarderDomain> mnsForwarderDomain = table
                        .mnsForwarderDomains()
                        .get(forwardDomainBackendName);
                    if (mnsForwarderDomain.isPresent())
                        {
                        table.mnsForwarderDomains().traverse(
                            mnsForwarderDomain.get(), PbOptional.of(object),
                            visitedObjects, visitor);
                        }
                    }
                }
            }
        }


    /**
     * Seeds a builder with this table's records, tied to tableBuilder so that reference updates
     * reach the sibling builders.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder)
        {
        return Builder.copyOf(tableBuilder, this);
        }


    public final static class Builder
        extends
            CsSortObjectTable.Builder<TelfwStack>
        {

        static Builder newInstance(CsObjectTable.Builder tableBuilder)
            {
            return new Builder(tableBuilder);
            }


        static Builder copyOf(CsObjectTable.Builder tableBuilder,
                TelfwStackTable source)
            {
            return new Builder(tableBuilder, source);
            }


        private Builder(CsObjectTable.Builder tableBuilder)
            {
            super(tableBuilder);
            }


        private Builder(CsObjectTable.Builder tableBuilder,
                TelfwStackTable source)
            {
            super(tableBuilder, source);
            }


        @Override
        public PbSort getSort()
            {
            return SORT;
            }


        public void replaceDomainName(CsObjectRecordName oldName,
                PbOptional<CsObjectRecordName> newName)
            {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // oldName is a plain name, so only a present newName equal to it is a no-op. An empty
            // newName means removal of oldName from every set.
            if (newName.isPresent() && newName.get().equals(oldName))
                {
                return;
                }

            for (TelfwStack object : this)
                {
                // Only stacks whose domain set contains oldName are rebuilt; the rest are left
                // untouched.
                if (object.getConfig().getDomainNames().contains(oldName))
                    {
                    // The set is edited through a copy builder. For example, the domains {a, b}
                    // with replaceDomainName(a, of(c)) become {b, c}, and with an empty newName
                    // they become {b}.
                    CsObjectRecordNameSet.Builder domainNamesBuilder = object
                        .getConfig().getDomainNames().newBuilder();
                    domainNamesBuilder.remove(oldName);
                    if (newName.isPresent())
                        {
                        domainNamesBuilder.add(newName.get());
                        }
                    // The new set goes into a rebuilt options and record, which replace swaps in
                    // under the stack's name.
                    TelfwOptions config = object.getConfig().newBuilder()
                        .setDomainNames(domainNamesBuilder.build()).build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                    }
                }
            }


        /**
         * Removing a domain drops it from every stack's domain set. The stacks themselves stay.
         */
        public void removeDomainName(CsObjectRecordName name)
            {
            replaceDomainName(name, PbOptional.empty());
            }


        @Override
        public void removeReferences(CsObjectRecordName name)
            {
            // A removed stack is dropped from operands A and B of both ruleset kinds. The two
            // lines after these clear it from the TelrtForwarderDomains and RecTelStacks that
            // named it, so neither reverse lookup still finds it.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(
                name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(
                name);
            tableBuilder.csConditions()
                .removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions()
                .removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telrtForwarderDomains().removeTelfwStackName(name);
            tableBuilder.recTelStacks().removeTelfwStackName(name);                
            }


        @Override
        public void replaceReferences(CsObjectRecordName oldName,
                CsObjectRecordName newName)
            {
            // Both names are wrapped as present optionals, as the dependent builders match and set
            // optional telfw stack names.
            PbOptional<CsObjectRecordName> optOldName = PbOptional
                .of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional
                .of(newName);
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
            // Both kinds of referrer are renamed, matching the two reverse lookups above, so that
            // after a rename they still find the same records.
            tableBuilder.telrtForwarderDomains().replaceTelfwStackName(
                optOldName, optNewName);
            tableBuilder.recTelStacks().replaceTelfwStackName(
                optOldName, optNewName);                        
            }


        @Override
        TelfwStackTable build(CsObjectTable table)
            {
            return new TelfwStackTable(table, this);
            }

        }

    }

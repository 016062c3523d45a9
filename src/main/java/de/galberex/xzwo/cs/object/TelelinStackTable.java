/*
 * Holds TelelinStack records and follows the two links in each stack's config, a TelStack name and
 * a domain name, in both directions. The reverse lookup finds TelStacks whose backend stack name
 * is this stack, and addReferencingObjects adds these to the superclass result. Traverse goes
 * forward from a stack to its TelStack and then to its domain, sharing one visited-name set across
 * tables so each name is reported at most once. The Builder rewrites the stacks' own TelStack and
 * domain names when those targets change. When a stack itself is removed or renamed, it pushes the
 * change into the condition rulesets and the TelStack builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.telelin.TelelinDomain;
import de.galberex.xzwo.telelin.TelelinOptions;
import de.galberex.xzwo.telelin.TelelinStack;

import java.util.HashSet;

public final class TelelinStackTable extends CsSortObjectTable<TelelinStack>
    {

    public final static PbSort SORT = TelelinStack.SORT;


    private TelelinStackTable(CsObjectTable table, Builder builder)
        {
        super(table, builder);
        }


    public PbSort getSort()
        {
        return SORT;
        }


    /**
     * Scans every TelStack of the shared table and adds those whose backend stack name is present
     * and equal to this stack's name. TelStacks with no backend name are never added.
     */
    public void addByBackendStackNameReferencingTelStacks(
            TelelinStack object,
            CsObjectTable.Builder builder)
        {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (TelStack telStack : table.telStacks())
            {
            PbOptional<CsObjectRecordName> telelinStackName = telStack
                .getConfig().getBackendStackName();
            if (telelinStackName.isPresent()
                && object.getName().equals(telelinStackName.get()))
                {
                builder.telStacks().add(telStack);
                }
            }
        }


    /**
     * Collects the referring TelStacks into a new table of their own, e.g. two matching TelStacks
     * give a table of two.
     */
    public CsObjectTable getByBackendStackNameReferencingTelStacks(
            TelelinStack object)
        {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendStackNameReferencingTelStacks(object, builder);
        return builder.build();
        }


    @Override
    public void addReferencingObjects(TelelinStack object,
            CsObjectTable.Builder builder)
        {
        super.addReferencingObjects(object, builder);
        addByBackendStackNameReferencingTelStacks(object, builder);          
        }


    @Override
    public void traverse(TelelinStack object,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor)
        {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is marked visited before the visitor is called, so a cycle that leads back to
        // this stack stops here instead of recursing forever.
        if (!visitedObjects.contains(object.getName()))
            {
            visitedObjects.add(object.getName());
            // The visitor is asked once; a false answer skips both the TelStack and the domain
            // branch.
            if (visitor.visit(parent, object))
                {
                // Looks up the TelStack named in the config. A name that matches no TelStack gives
                // an empty result and that branch is skipped.
                PbOptional<TelStack> telStack = ((table.telStacks()
                    .get(object.getConfig().getTelStackName())));
                if (telStack.isPresent())
                    {
                    // This stack is passed as the parent. Because visitedObjects is shared,
                    // records already reached inside the TelStack subtree are skipped when the
                    // domain branch runs afterwards.
                    table.telStacks().traverse(telStack.get(),
                        PbOptional.of(object), visitedObjects, visitor);
                    }
                // The domain branch runs after the TelStack branch, and in the same way it only
                // runs when the configured domain name resolves to a record.
                PbOptional<TelelinDomain> domain = ((table.telelinDomains()
                    .get(object.getConfig().getDomainName())));
                if (domain.isPresent())
                    {
                    table.telelinDomains().traverse(domain.get(),
                        PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }
        }


    /**
     * Seeds a builder with this table's records, tied to tableBuilder so that cross-table updates
     * reach the sibling builders.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder)
        {
        return Builder.copyOf(tableBuilder, this);
        }


    public final static class Builder
        extends
            CsSortObjectTable.Builder<TelelinStack>
        {

        static Builder newInstance(CsObjectTable.Builder tableBuilder)
            {
            return new Builder(tableBuilder);
            }


        static Builder copyOf(CsObjectTable.Builder tableBuilder,
                TelelinStackTable source)
            {
            return new Builder(tableBuilder, source);
            }


        private Builder(CsObjectTable.Builder tableBuilder)
            {
            super(tableBuilder);
            }


        private Builder(CsObjectTable.Builder tableBuilder,
                TelelinStackTable source)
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
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Equal optionals, including both empty, leave nothing to change. Without this check,
            // an empty-to-empty call would rebuild every stack that has no TelStack name without
            // changing it.
            if (newName.equals(oldName))
                {
                return;
                }

            for (TelelinStack object : this)
                {
                // The whole optionals are compared, so an empty oldName matches stacks with no
                // TelStack name. For example, replaceTelStackName(empty, of(x)) sets x on all of
                // them.
                if (object.getConfig().getTelStackName().equals(oldName))
                    {
                    // Each matching stack is rebuilt through its options builder and its record
                    // builder, then swapped in by name with replace.
                    TelelinOptions config = object.getConfig().newBuilder()
                        .setTelStackName(newName).build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                    }
                }
            }


        /**
         * Removal is a replacement with empty: stacks that named the TelStack keep existing but
         * end up with no TelStack name.
         */
        public void removeTelStackName(CsObjectRecordName name)
            {
            replaceTelStackName(PbOptional.of(name), PbOptional.empty());
            }


        public void replaceDomainName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName)
            {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName))
                {
                return;
                }

            for (TelelinStack object : this)
                {
                // Matches on the whole optional in the same way, so a stack's domain name changes
                // only when it equals oldName exactly, empty included.
                if (object.getConfig().getDomainName().equals(oldName))
                    {
                    TelelinOptions config = object.getConfig().newBuilder()
                        .setDomainName(newName).build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                    }
                }
            }


        /**
         * Stacks that named the domain keep existing, with their domain name emptied.
         */
        public void removeDomainName(CsObjectRecordName name)
            {
            replaceDomainName(PbOptional.of(name), PbOptional.empty());
            }

        @Override
        public void removeReferences(CsObjectRecordName name)
            {
            // A removed stack is dropped from operands A and B of both ruleset kinds, and
            // TelStacks using it as their backend have that name cleared.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(
                name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(
                name);
            tableBuilder.csConditions()
                .removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions()
                .removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telStacks().removeBackendStackName(name);             
            }


        @Override
        public void replaceReferences(CsObjectRecordName oldName,
                CsObjectRecordName newName)
            {
            // Both names are wrapped as present optionals so the dependent builders match only
            // records naming oldName and give them newName.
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
            // TelStacks whose backend stack name equals the old name are pointed at the new one,
            // keeping the reverse lookup above consistent after a rename.
            tableBuilder.telStacks().replaceBackendStackName(optOldName,
                optNewName);            
            }
        

        @Override
        TelelinStackTable build(CsObjectTable table)
            {
            return new TelelinStackTable(table, this);
            }

        }

    }

/*
 * Holds the TelelinDomain records of a shared object table and finds which TelelinStacks point at
 * a given domain. The referrer lookup scans every TelelinStack of the enclosing table and keeps
 * those whose config domain name equals the domain's name, and addReferencingObjects adds these to
 * what the superclass gathers. Traversal records the domain as visited and reports it to the
 * visitor without going further. The nested Builder keeps links consistent when a domain is
 * removed or renamed, by handing the name to the condition rulesets and to the TelelinStack
 * builder of the same table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telelin.TelelinDomain;
import de.galberex.xzwo.telelin.TelelinStack;

import java.util.HashSet;

public final class TelelinDomainTable extends CsSortObjectTable<TelelinDomain>
    {

    public final static PbSort SORT = TelelinDomain.SORT;


    private TelelinDomainTable(CsObjectTable table, Builder builder)
        {
        super(table, builder);
        }


    public PbSort getSort()
        {
        return SORT;
        }


    /**
     * Scans all TelelinStacks of the shared table. A stack whose domain name is empty never
     * matches, so only stacks naming this domain exactly are added. The builder belongs to the
     * caller and may already hold other records, which stay in place.
     */
    public void addByTelelinOptionsDomainNameReferencingTelelinDomain(
            TelelinDomain object, CsObjectTable.Builder builder)
        {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (TelelinStack referencingObject : table.telelinStacks())
            {
            PbOptional<CsObjectRecordName> name = referencingObject
                .getConfig().getDomainName();
            if (name.isPresent() && object.getName().equals(name.get()))
                {
                builder.telelinStacks().add(referencingObject);
                }
            }
        }


    /**
     * Wraps the add method in a fresh builder, so the result holds only the referring stacks: a
     * domain named by two of five stacks yields a table holding those two.
     */
    public CsObjectTable getByTelelinOptionsDomainNameReferencingTelelinDomain(
            TelelinDomain object)
        {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelelinOptionsDomainNameReferencingTelelinDomain(object, builder);
        return builder.build();
        }


    @Override
    public void addReferencingObjects(TelelinDomain object,
            CsObjectTable.Builder builder)
        {
        // Superclass referrers go into the builder first, then the stacks naming this domain are
        // added to the same builder.
        super.addReferencingObjects(object, builder);
        addByTelelinOptionsDomainNameReferencingTelelinDomain(object, builder);
        }


    @Override
    public void traverse(TelelinDomain object,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor)
        {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // A domain holds no references to other records, so the visitor result is ignored and a
        // traversal ends at the domain.
        if (!visitedObjects.contains(object.getName()))
            {
            // The name is marked before the visitor runs. A domain reached from a second stack is
            // then skipped, so only the first parent is ever reported for it.
            visitedObjects.add(object.getName());
            visitor.visit(parent, object);
            }
        }


    /**
     * Seeds a builder with this table's records, tied to tableBuilder so that its reference
     * updates reach the sibling builders.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder)
        {
        return Builder.copyOf(tableBuilder, this);
        }


    public final static class Builder
        extends
            CsSortObjectTable.Builder<TelelinDomain>
        {

        static Builder newInstance(CsObjectTable.Builder tableBuilder)
            {
            return new Builder(tableBuilder);
            }


        static Builder copyOf(CsObjectTable.Builder tableBuilder,
                TelelinDomainTable source)
            {
            return new Builder(tableBuilder, source);
            }


        private Builder(CsObjectTable.Builder tableBuilder)
            {
            super(tableBuilder);
            }


        private Builder(CsObjectTable.Builder tableBuilder,
                TelelinDomainTable source)
            {
            super(tableBuilder, source);
            }


        @Override
        public PbSort getSort()
            {
            return SORT;
            }


        @Override
        public void removeReferences(CsObjectRecordName name)
            {
            // Clears the name from operands A and B of both plain and hysteresis rulesets, then
            // empties the domain name of every stack that named it, so no record keeps pointing at
            // the removed domain.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(
                name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(
                name);
            tableBuilder.csConditions()
                .removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions()
                .removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telelinStacks().removeDomainName(name);
            }


        @Override
        public void replaceReferences(CsObjectRecordName oldName,
                CsObjectRecordName newName)
            {
            // Both names are wrapped as present optionals because the called builders match on
            // optional values, so rewritten references stay present.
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
            // Stacks whose domain name equals the old name are rebuilt with the new one; stacks
            // naming other domains or none are left alone.
            tableBuilder.telelinStacks().replaceDomainName(optOldName,
                optNewName);            
            }
        

        @Override
        TelelinDomainTable build(CsObjectTable table)
            {
            return new TelelinDomainTable(table, this);
            }

        }

    }

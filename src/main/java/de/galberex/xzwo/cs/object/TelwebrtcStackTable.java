/*
 * Keeps the TelwebrtcStack records of a shared object table and links them to the WebRTC stack and
 * MNS stack each one names. It also finds the TelStacks that use one of these records as their
 * backend stack. Lookups and graph walks read through the shared table. The nested Builder
 * rewrites the WebRTC and MNS stack names held in the records' configs. It also carries a removal
 * or rename of a TelwebrtcStack over to the conditions and TelStacks that refer to it.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.telwebrtc.TelwebrtcOptions;
import de.galberex.xzwo.telwebrtc.TelwebrtcStack;
import de.galberex.xzwo.webrtc.WebrtcStack;

import java.util.HashSet;
import java.util.Iterator;

public final class TelwebrtcStackTable extends CsSortObjectTable<TelwebrtcStack>
{
    /**
     * The record type's own sort is reused, so the table and its builder always report the same
     * one.
     */
    public static final PbSort SORT = TelwebrtcStack.SORT;



    private TelwebrtcStackTable(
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
     * Scans the shared table's TelStacks and adds to the builder those whose backend stack name is
     * present and equals this stack's name; a TelStack with an empty backend name never matches.
     */
    public void addByBackendStackNameReferencingTelStacks(
        TelwebrtcStack object, CsObjectTable.Builder builder)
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
     * The lookup runs into a new, separate builder, so the returned table holds only these
     * TelStacks.
     */
    public CsObjectTable getByBackendStackNameReferencingTelStacks(
        TelwebrtcStack object)
    {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendStackNameReferencingTelStacks(object, builder);
        return builder.build();
    }


    /**
     * The superclass adds its referrers first; the TelStacks naming this object as backend are
     * then added to the same builder.
     */
    @Override
    public void addReferencingObjects(
        TelwebrtcStack object,
        de.galberex.xzwo.cs.object.CsObjectTable.Builder builder)
    {
        super.addReferencingObjects(object, builder);
        addByBackendStackNameReferencingTelStacks(object, builder);
    }


    @Override
    public void traverse(
        TelwebrtcStack object,
        PbOptional<CsObjectRecord<?>> parent,
        HashSet<CsObjectRecordName> visitedObjects,
        CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // Marking the name before calling the visitor ends the walk on cycles and stops a second
        // visit when another parent leads here again.
        if (! visitedObjects.contains(object.getName()))
        {
            visitedObjects.add(object.getName());

            // When the visitor returns false, the WebRTC and MNS children are not walked, though
            // this stack stays marked as visited.
            if (visitor.visit(parent, object))
            {
                // go down to WebRTCStack
                final PbOptional<WebrtcStack> webrtcStack = table.webrtcStacks()
                    .get(object.getConfig().getWebrtcStackName());

                // A missing WebRTC stack name, or one with no matching record, skips this branch
                // silently; the MNS branch below still runs.
                if (webrtcStack.isPresent())
                {
                    table.webrtcStacks().traverse(
                        webrtcStack.get(), PbOptional.of(object), visitedObjects,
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
     * Copies this table's records into a builder bound to the given table builder for editing.
     */
    Builder newBuilder(CsObjectTable.Builder builder)
    {
        return Builder.copyOf(builder, this);
    }



    public static final class Builder
        extends
        CsSortObjectTable.Builder<TelwebrtcStack>
    {
        static Builder newInstance(
            CsObjectTable.Builder builder)
        {
            return new Builder(builder);
        }

        static Builder copyOf(
            CsObjectTable.Builder builder,
            TelwebrtcStackTable table)
        {
            return new Builder(builder, table);
        }

        private Builder(CsObjectTable.Builder builder)
        {
            super(builder);
        }

        private Builder(
            CsObjectTable.Builder builder,
            TelwebrtcStackTable table)
        {
            super(builder, table);
        }


        @Override
        public PbSort getSort()
        {
            return TelwebrtcStackTable.SORT;
        }



        /**
         * Empties the WebRTC stack name in every record that names the removed stack.
         */
        public void removeWebrtcName(
            CsObjectRecordName name)
        {
            replaceWebrtcName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Matches each record by comparing its WebRTC stack name, read from a fresh config
         * builder, with oldName as whole optionals. That builder is then reused for the rewrite.
         * Example: oldName of(w1) and newName empty turn each config naming w1 into one with no
         * WebRTC stack, and replace() swaps the rebuilt record in.
         */
        public void replaceWebrtcName(
            PbOptional<CsObjectRecordName> oldName,
            PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal names would only rebuild matching records unchanged, so the method returns
            // early.
            if (newName.equals(oldName))
            {
                return;
            }

            final Iterator<TelwebrtcStack> iterator = iterator();
            while (iterator.hasNext())
            {
                TelwebrtcStack object = iterator.next();

                final TelwebrtcOptions.Builder configBuilder =
                    object.getConfig().newBuilder();

                if (configBuilder.getWebrtcStackName().equals(oldName))
                {
                    configBuilder.setWebrtcStackName(newName);
                    object = object.newBuilder().setConfig(configBuilder.build()).build();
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
         * Uses the same match-and-rebuild steps as replaceWebrtcName, applied to the MNS stack
         * name.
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

            final Iterator<TelwebrtcStack> iterator = iterator();
            while (iterator.hasNext())
            {
                TelwebrtcStack object = iterator.next();

                final TelwebrtcOptions.Builder configBuilder =
                    object.getConfig().newBuilder();

                if (configBuilder.getMnsStackName().equals(oldName))
                {
                    configBuilder.setMnsStackName(newName);
                    object = object.newBuilder().setConfig(configBuilder.build()).build();
                    replace(object);
                }
            }
        }



        /**
         * Runs when a TelwebrtcStack of this name is removed. It clears the name from the A and B
         * operands of both the plain and hysteresis condition rulesets, and from the backend name
         * of any TelStack.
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
            // Both names are present, so each referrer is renamed; an empty new name would clear
            // it instead, as removeReferences does.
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
         * Binds the built table to the finished object table, which its referrer lookups and
         * traverse read from.
         */
        @Override
        TelwebrtcStackTable build(CsObjectTable table)
        {
            return new TelwebrtcStackTable(table, this);
        }
    }
}

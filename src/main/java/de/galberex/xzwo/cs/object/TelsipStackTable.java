/*
 * Holds the TelsipStack records of one CsObjectTable and answers how they connect by name to other
 * sorts of records in that table. The public lookups scan tel stacks, AnSiprt routes, telteams
 * stacks and recsiprec stacks for a name field that equals a given stack's name, and they collect
 * the matches into a CsObjectTable.Builder. traverse goes the other way, from a stack to the sipua
 * stack, condition, siprt routes and rewrite domains it names, guarded by a shared set of visited
 * names. The nested Builder edits copies of the records: it rewrites the names a stack holds, and
 * when a stack is removed or renamed it passes that change to the other sort builders through
 * tableBuilder. A table is only made by Builder.build, which binds it to its enclosing
 * CsObjectTable.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.an_siprt.route.AnSiprtRoute;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.recsiprec.RecsiprecStack;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.sipua.SipuaStack;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.telsip.TelsipOptions;
import de.galberex.xzwo.telsip.TelsipRoute;
import de.galberex.xzwo.telsip.TelsipRouteList;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.telsip.map.TelsipMap;
import de.galberex.xzwo.telsip.map.TelsipMapAddress;
import de.galberex.xzwo.telteams.stack.TelteamsStack;

import java.util.HashSet;

/**
 * Records are looked up and matched by CsObjectRecordName, and table is the enclosing
 * CsObjectTable that every reference scan below reads from.
 */
public final class TelsipStackTable extends CsSortObjectTable<TelsipStack> {

    /**
     * Reuses the record type's own sort, so the table, its Builder and the stored records all
     * report the same PbSort.
     */
    public static final PbSort SORT = TelsipStack.SORT;

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Private, so instances come only from Builder.build, which hands over both the enclosing
     * table and the builder holding the contents.
     */
    private TelsipStackTable(CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    /**
     * Scans every tel stack in the enclosing table and adds each one whose backend stack name is
     * present and equal to this stack's name; an empty name never matches. Results go into the
     * caller's builder, so several lookups can add to one result. Example: for stack "a" and tel
     * stacks X (backend "a"), Y (none) and Z (backend "b"), only X is added.
     */
    public void addByBackendStackNameReferencingTelStacks(TelsipStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (TelStack referencingObject : table.telStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telStacks().add(referencingObject);
            }
        }
    }

    /**
     * Runs the single lookup into a fresh builder, so the built table holds only the tel stacks
     * that match.
     */
    public CsObjectTable getByBackendStackNameReferencingTelStacks(TelsipStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendStackNameReferencingTelStacks(object, builder);
        return builder.build();
    }

    /**
     * Same scan as the tel stack lookup, but it reads each AnSiprt route's telsip stack name and
     * adds the matches to the anSiprtRoutes list.
     */
    public void addByTelsipStackNameReferencingAnSiprtRoutes(TelsipStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (AnSiprtRoute referencingObject : table.anSiprtRoutes()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTelsipStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.anSiprtRoutes().add(referencingObject);
            }
        }
    }

    /**
     * Single-lookup wrapper: it builds a table that holds only the matching AnSiprt routes.
     */
    public CsObjectTable getByTelsipStackNameReferencingAnSiprtRoutes(TelsipStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelsipStackNameReferencingAnSiprtRoutes(object, builder);
        return builder.build();
    }

    /**
     * Matches telteams stacks on their cloud telsip stack field only; the SBA field is checked by
     * the next method.
     */
    public void addByCloudTelsipStackNameReferencingTelteamsStacks(TelsipStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (TelteamsStack referencingObject : table.telteamsStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getCloudTelsipStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telteamsStacks().add(referencingObject);
            }
        }
    }

    /**
     * Single-lookup wrapper for the cloud field.
     */
    public CsObjectTable getByCloudTelsipStackNameReferencingTelteamsStacks(TelsipStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByCloudTelsipStackNameReferencingTelteamsStacks(object, builder);
        return builder.build();
    }

    /**
     * A telteams stack that names this stack in both its cloud and SBA fields is passed to add
     * once here and once by the cloud lookup when addReferencingObjects runs both.
     */
    public void addBySbaTelsipStackNameReferencingTelteamsStacks(TelsipStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (TelteamsStack referencingObject : table.telteamsStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSbaTelsipStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telteamsStacks().add(referencingObject);
            }
        }
    }

    /**
     * Single-lookup wrapper for the SBA field.
     */
    public CsObjectTable getBySbaTelsipStackNameReferencingTelteamsStacks(TelsipStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addBySbaTelsipStackNameReferencingTelteamsStacks(object, builder);
        return builder.build();
    }

    /**
     * Matches recsiprec stacks on their telsip stack name, the same field name the AnSiprt route
     * scan uses.
     */
    public void addByTelsipStackNameReferencingRecsiprec(TelsipStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (RecsiprecStack referencingObject : table.recsiprecStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTelsipStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.recsiprecStacks().add(referencingObject);
            }
        }
    }

    /**
     * Single-lookup wrapper for recsiprec stacks.
     */
    public CsObjectTable getByByTelsipStackNameReferencingRecsiprec(TelsipStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelsipStackNameReferencingRecsiprec(object, builder);
        return builder.build();
    }

    /**
     * Adds the inherited references first, then the results of all five name scans, into one
     * builder. This gives the same set of referring fields that Builder.removeReferences and
     * replaceReferences rewrite, apart from the condition operands.
     */
    @Override
    public void addReferencingObjects(TelsipStack object, CsObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addByBackendStackNameReferencingTelStacks(object, builder);
        addByTelsipStackNameReferencingAnSiprtRoutes(object, builder);
        addByCloudTelsipStackNameReferencingTelteamsStacks(object, builder);
        addBySbaTelsipStackNameReferencingTelteamsStacks(object, builder);
        addByTelsipStackNameReferencingRecsiprec(object, builder);
    }

    /**
     * Depth-first walk over what this stack depends on. A missing dependency is skipped, not
     * reported. Each child is traversed with this stack as its parent, and all children share one
     * visitedObjects set.
     */
    @Override
    public void traverse(TelsipStack object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // The name is marked before the visitor runs, so a chain of references that leads back to
        // this stack returns at once instead of looping.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // When the visitor returns false, no dependencies are walked, but the stack stays
            // marked as visited and will not be offered again in this walk.
            if (visitor.visit(parent, object)) {
                // The lookup takes the optional base name directly; an unset name or one with no
                // matching record gives an empty result, and that branch is skipped.
                PbOptional<SipuaStack> baseSipuaStack = table.sipuaStacks().get(object.getConfig().getBaseSipuaStackName());
                if (baseSipuaStack.isPresent()) {
                    table.sipuaStacks().traverse(baseSipuaStack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
                PbOptional<CsCondition> baseUpCsCondition = table.csConditions().get(object.getConfig().getBaseUpCsConditionName());
                if (baseUpCsCondition.isPresent()) {
                    table.csConditions().traverse(baseUpCsCondition.get(), PbOptional.of(object), visitedObjects, visitor);
                }
                // Base routes are walked in list order, and each one leads to its own siprt route
                // lookup.
                for (TelsipRoute baseRoute : object.getConfig().getBaseRoutes()) {
                    PbOptional<SiprtRoute> sipRoutesRoute = table.siprtRoutes().get(baseRoute.getSiprtRouteName());
                    if (sipRoutesRoute.isPresent()) {
                        table.siprtRoutes().traverse(sipRoutesRoute.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
                // The three rewrite domain names come from the map address, in the order incoming,
                // outgoing, ELIN incoming, and each is looked up and walked on its own.
                PbOptional<TelRewriteDomain> incomingRewriteDomain = table.telRewriteDomains().get(object.getConfig().getMap().getAddress().getIncomingRewriteDomainName());
                if (incomingRewriteDomain.isPresent()) {
                    table.telRewriteDomains().traverse(incomingRewriteDomain.get(), PbOptional.of(object), visitedObjects, visitor);
                }
                PbOptional<TelRewriteDomain> outgoingRewriteDomain = table.telRewriteDomains().get(object.getConfig().getMap().getAddress().getOutgoingRewriteDomainName());
                if (outgoingRewriteDomain.isPresent()) {
                    table.telRewriteDomains().traverse(outgoingRewriteDomain.get(), PbOptional.of(object), visitedObjects, visitor);
                }
                PbOptional<TelRewriteDomain> elinIncomingRewriteDomain = table.telRewriteDomains().get(object.getConfig().getMap().getAddress().getElinSipgeoIncomingRewriteDomainName());
                if (elinIncomingRewriteDomain.isPresent()) {
                    table.telRewriteDomains().traverse(elinIncomingRewriteDomain.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }

    /**
     * Copies this table's contents into a builder bound to tableBuilder, so edits can reach the
     * other sorts through it.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * Edits TelsipStack records by rebuilding each changed one from its immutable config and
     * passing the rebuilt copy to replace.
     */
    public static final class Builder extends CsSortObjectTable.Builder<TelsipStack> {

        static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Starts from the contents of an existing table, as opposed to newInstance, which starts
         * empty.
         */
        static Builder copyOf(CsObjectTable.Builder tableBuilder, TelsipStackTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, TelsipStackTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        /**
         * Returns early when both optionals are equal. Otherwise it rebuilds each stack whose base
         * sipua name equals oldName. Because the match is on the optional itself, an empty oldName
         * selects the stacks that have no base sipua name. Assigning to the loop variable only
         * changes the copy handed to replace.
         */
        public void replaceBaseSipuaStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            for (TelsipStack object : this) {
                if (object.getConfig().getBaseSipuaStackName().equals(oldName)) {
                    TelsipOptions options = object.getConfig().newBuilder().setBaseSipuaStackName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removal is a replace with an empty name, so stacks that pointed at name end up with no
         * base sipua stack.
         */
        public void removeBaseSipuaStackName(CsObjectRecordName name) {
            replaceBaseSipuaStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same pattern as the sipua replace, applied to the base up condition name.
         */
        public void replaceBaseUpCsConditionName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            for (TelsipStack object : this) {
                if (object.getConfig().getBaseUpCsConditionName().equals(oldName)) {
                    TelsipOptions options = object.getConfig().newBuilder().setBaseUpCsConditionName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        public void removeBaseUpCsConditionName(CsObjectRecordName name) {
            replaceBaseUpCsConditionName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * The route list builder is created only at the first matching route, so stacks with no
         * match are not rebuilt. set(i, …) keeps each route at its position, and every match is
         * renamed. Example: base routes [r1, r2, r1] with old r1 and new r3 become [r3, r2, r3],
         * with one replace.
         */
        public void replaceBaseRoutesSiprtRouteName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            for (TelsipStack object : this) {
                TelsipRouteList.Builder routeListBuilder = null;
                for (int i = 0; i < object.getConfig().getBaseRoutes().size(); i++) {
                    TelsipRoute route = object.getConfig().getBaseRoutes().get(i);
                    if (route.getSiprtRouteName().equals(oldName)) {
                        if (routeListBuilder == null) {
                            routeListBuilder = object.getConfig().getBaseRoutes().newBuilder();
                        }
                        routeListBuilder.set(i, route.newBuilder().setSiprtRouteName(newName).build());
                    }
                }
                if (routeListBuilder != null) {
                    TelsipOptions options = object.getConfig().newBuilder().setBaseRoutes(routeListBuilder.build()).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Matching base routes keep their place in the list but lose their siprt route name.
         */
        public void removeBaseRoutesSiprtRouteName(CsObjectRecordName name) {
            replaceBaseRoutesSiprtRouteName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * The three address fields are tested one after another on the address as already updated,
         * and a single flag records any change. A stack that names oldName in both incoming and
         * outgoing gets both fields set to newName and is replaced only once.
         */
        public void replaceTelRewriteDomainName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            for (TelsipStack object : this) {
                TelsipMapAddress mapAddress = object.getConfig().getMap().getAddress();
                boolean mapAddressChanged = false;
                if (mapAddress.getIncomingRewriteDomainName().equals(oldName)) {
                    mapAddress = mapAddress.newBuilder().setIncomingRewriteDomainName(newName).build();
                    mapAddressChanged = true;
                }
                if (mapAddress.getOutgoingRewriteDomainName().equals(oldName)) {
                    mapAddress = mapAddress.newBuilder().setOutgoingRewriteDomainName(newName).build();
                    mapAddressChanged = true;

                }
                if (mapAddress.getElinSipgeoIncomingRewriteDomainName().equals(oldName)) {
                    mapAddress = mapAddress.newBuilder().setElinSipgeoIncomingRewriteDomainName(newName).build();
                    mapAddressChanged = true;
                }
                // The new address is wrapped back out through map, options and record, because
                // each level is immutable and built from its own builder.
                if (mapAddressChanged) {
                    TelsipMap map = object.getConfig().getMap().newBuilder().setAddress(mapAddress).build();
                    TelsipOptions options = object.getConfig().newBuilder().setMap(map).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Clears the name from any of the three rewrite domain fields that hold it.
         */
        public void removeTelRewriteDomainName(CsObjectRecordName name) {
            replaceTelRewriteDomainName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Called for a stack's name being removed; clears that name from the condition operands
         * and from the tel stack, routing, teams and recsiprec fields listed here.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // The stack name may appear as operand A or B in both the ruleset and the hysteresis
            // ruleset of conditions, so all four places are cleared.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            // These five calls match the five reference scans above field for field, so anything
            // the lookups find as referring by name is cleared here.
            tableBuilder.telStacks().removeBackendStackName(name);
            tableBuilder.anSiprtRoutes().removeTelsipStackName(name);
            tableBuilder.telteamsStacks().removeCloudTelsipStackName(name);
            tableBuilder.telteamsStacks().removeSbaTelsipStackName(name);
            tableBuilder.recsiprecStacks().removeTelsipStackName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped because the builder methods compare and store optional names;
            // an empty oldName would match unset fields instead.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            // Same four condition operand places as in removeReferences, now renamed instead of
            // cleared.
            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            // The replace methods in this class return at once when the names are equal, and these
            // calls pass both names unchanged.
            tableBuilder.telStacks().replaceBackendStackName(optOldName, optNewName);
            tableBuilder.anSiprtRoutes().replaceTelsipStackName(optOldName, optNewName);
            tableBuilder.telteamsStacks().replaceCloudTelsipStackName(optOldName, optNewName);
            tableBuilder.telteamsStacks().replaceSbaTelsipStackName(optOldName, optNewName);
            tableBuilder.recsiprecStacks().replaceTelsipStackName(optOldName, optNewName);
        }

        /**
         * Package-private, so the enclosing table builder decides when this sort is built and
         * which CsObjectTable it is bound to.
         */
        @Override
        TelsipStackTable build(CsObjectTable table) {
            return new TelsipStackTable(table, this);
        }
    }
}

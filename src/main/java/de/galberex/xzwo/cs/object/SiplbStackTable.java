/*
 * Holds the SiplbStack records of one sort, finds every other record that names a given stack,
 * walks the records a stack points to, and through its Builder rewrites or drops name references
 * when a stack is renamed or removed. Each reverse lookup scans one sort of the shared table
 * inherited from CsSortObjectTable and compares names. The add methods fill a caller's
 * CsObjectTable.Builder so several lookups can be gathered into one result, while each get method
 * wraps one lookup in a fresh builder. The traversal shares one visited-name set across the whole
 * walk. Builder edits copy each changed record with new config and pass it to replace.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.an_siplb.AnSiplbOptions;
import de.galberex.xzwo.an_siplb.AnSiplbStack;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.siplb.SiplbOptions;
import de.galberex.xzwo.siplb.SiplbStack;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.xzwo.siprt.SiprtOptions;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;
import de.galberex.xzwo.telsip.TelsipRoute;
import de.galberex.xzwo.telsip.TelsipStack;

import java.util.HashSet;

public final class SiplbStackTable extends CsSortObjectTable<SiplbStack> {

    /**
     * Taken from SiplbStack so that the table, its Builder and the records report the same sort;
     * both getSort methods return this value.
     */
    public static final PbSort SORT = SiplbStack.SORT;

    /**
     * Private, so a table is only created by Builder.build, which hands over the finished
     * enclosing table.
     */
    private SiplbStackTable(CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    // Sort of this table.

    @Override
    public PbSort getSort() {
        return SORT;
    }

    // Referencing objects methods.

    public void addBySiplbStackNameReferencingAnSiplbStacks(SiplbStack object, CsObjectTable.Builder builder) {
        // Both arguments are checked before the scan, so a null fails at once and nothing is added
        // to the builder.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Checks every AnSiplbStack in the enclosing table; one whose SiplbStackName is empty
        // never matches, and each referencing stack is looked at once, so it is added at most
        // once.
        for (AnSiplbStack referencingObject : table.anSiplbStacks()) {
            AnSiplbOptions config = referencingObject.getConfig();
            PbOptional<CsObjectRecordName> name = config.getSiplbStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.anSiplbStacks().add(referencingObject);
            }
        }
    }

    /**
     * A fresh builder keeps the result limited to this one kind of reference; the other get
     * methods below follow the same pattern.
     */
    public CsObjectTable getBySiplbStackNameReferencingAnSiplbStacks(SiplbStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addBySiplbStackNameReferencingAnSiplbStacks(object, builder);
        return builder.build();
    }

    public void addByBaseRoutesSiprtRouteNameReferencingTelsipStacks(SiplbStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // The label lets a match jump straight to the next TelsipStack, so a stack whose base
        // routes name this object more than once is added only once; for example, two base routes
        // both naming the object add their TelsipStack a single time.
        OUTER:
        for (TelsipStack referencingObject : table.telsipStacks()) {
            for (TelsipRoute baseRoute : referencingObject.getConfig().getBaseRoutes()) {
                PbOptional<CsObjectRecordName> name = baseRoute.getSiprtRouteName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telsipStacks().add(referencingObject);
                    // Continue with the next TelsipStack referencing object.
                    continue OUTER;
                }
            }
        }
    }

    public CsObjectTable getByBaseRoutesSiprtRouteNameReferencingTelsipStacks(SiplbStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBaseRoutesSiprtRouteNameReferencingTelsipStacks(object, builder);
        return builder.build();
    }

    public void addBySiprtRouteNameReferencingSipuaRegistrations(SiplbStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // A registration matches when its optional SiprtRouteName is present and equal to this
        // stack's name; registrations with no route name set are skipped.
        for (SipuaRegistration referencingObject : table.sipuaRegistrations()) {
            SipuaRegistrationOptions config = referencingObject.getConfig();
            PbOptional<CsObjectRecordName> name = config.getSiprtRouteName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipuaRegistrations().add(referencingObject);
            }
        }
    }

    public CsObjectTable getBySiprtRouteNameReferencingSipuaRegistrations(SiplbStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addBySiprtRouteNameReferencingSipuaRegistrations(object, builder);
        return builder.build();
    }

    public void addByTargetsRouteNameReferencingSiplbStacks(SiplbStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Scans the stacks of this same sort, so the object itself is added when one of its own
        // targets names it; the label again stops at the first matching target.
        OUTER:
        for (SiplbStack referencingObject : table.siplbStacks()) {
            for (SiplbTarget target : referencingObject.getConfig().getTargets()) {
                PbOptional<CsObjectRecordName> name = target.getRouteName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.siplbStacks().add(referencingObject);
                    // Continue with the next SiplbStack referencing object.
                    continue OUTER;
                }
            }
        }
    }

    public CsObjectTable getByTargetsRouteNameReferencingSiplbStacks(SiplbStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTargetsRouteNameReferencingSiplbStacks(object, builder);
        return builder.build();
    }

    public void addByBackendRouteNameReferencingSiprtRoutes(SiplbStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Matches SiprtRoutes whose optional backend route name equals this stack's name.
        for (SiprtRoute referencingObject : table.siprtRoutes()) {
            SiprtOptions config = referencingObject.getConfig();
            PbOptional<CsObjectRecordName> name = config.getBackendRouteName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.siprtRoutes().add(referencingObject);
            }
        }
    }

    public CsObjectTable getByBackendRouteNameReferencingSiprtRoutes(SiplbStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendRouteNameReferencingSiprtRoutes(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(SiplbStack object, CsObjectTable.Builder builder) {
        // Runs the superclass lookups first, then all five kinds above, all writing into the same
        // builder, so the caller receives the union of every kind of referencing record.
        super.addReferencingObjects(object, builder);

        addBySiplbStackNameReferencingAnSiplbStacks(object, builder);

        addByBaseRoutesSiprtRouteNameReferencingTelsipStacks(object, builder);

        addBySiprtRouteNameReferencingSipuaRegistrations(object, builder);

        addByTargetsRouteNameReferencingSiplbStacks(object, builder);

        addByBackendRouteNameReferencingSiprtRoutes(object, builder);
    }

    // Traverse method.
    @Override
    public void traverse(
            SiplbStack object,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The visited set is keyed by record name and shared by the whole walk, so a path that
        // leads back here, such as a target route pointing to this stack again, stops instead of
        // looping.
        if (visitedObjects.contains(object.getName())) {
            // Avoid circular graph problem.
            return;
        }
        // The name is marked before the visitor runs, so a node the visitor rejects is still never
        // visited a second time.
        visitedObjects.add(object.getName());

        // A false result leaves the node marked but skips all its children, pruning this branch of
        // the walk.
        if (!visitor.visit(parent, object)) return;
        // Current node accepted, visit children.

        // Traverse all children pointing from this object.

        PbOptional<SipstStack> redirectSipStack = table.sipstStacks().get(object.getConfig().getRedirectSipstStackName());
        // Only a record actually found under the configured name is traversed, with this stack
        // passed as its parent; a name without a matching record is passed over.
        if (redirectSipStack.isPresent()) {
            table.sipstStacks().traverse(redirectSipStack.get(), PbOptional.of(object), visitedObjects, visitor);
        }

        PbOptional<CsCondition> redirectCsCondition = table.csConditions().get(object.getConfig().getRedirectCsConditionName());
        if (redirectCsCondition.isPresent()) {
            table.csConditions().traverse(redirectCsCondition.get(), PbOptional.of(object), visitedObjects, visitor);
        }

        // Each target route is traversed separately, but a route named by several targets is
        // visited only once because the visited set stops the repeats.
        for (SiplbTarget target : object.getConfig().getTargets()) {
            PbOptional<? extends SiprtRoute> sipRoutesRoute = table.siprtRoutes().get(target.getRouteName());
            if (sipRoutesRoute.isPresent()) {
                table.siprtRoutes().traverse(sipRoutesRoute.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    // Builder methods/classes.

    Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        // Starts a builder that copies this table's contents and is tied to the given table
        // builder, so edits can reach other sorts.
        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends CsSortObjectTable.Builder<SiplbStack> {

        static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(CsObjectTable.Builder tableBuilder, SiplbStackTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, SiplbStackTable source) {
            super(tableBuilder, source);
        }

        // Sort of this table.

        @Override
        public PbSort getSort() {
            return SiplbStackTable.SORT;
        }

        // Object specific remove/replace reference methods.

        public void replaceRedirectSipstStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal names would leave every record unchanged, so the loop and rebuilding are
            // skipped.
            if (newName.equals(oldName)) {
                return;
            }

            for (SiplbStack object : this) {
                SiplbOptions config = object.getConfig();
                // Optionals are compared as a whole, so an empty oldName matches stacks without a
                // redirect stack; for example, replacing empty with "s1" sets "s1" on every such
                // stack.
                if (config.getRedirectSipstStackName().equals(oldName)) {
                    // copy with new value
                    config = config.newBuilder().setRedirectSipstStackName(newName).build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                }
            }
        }

        public void removeRedirectSipstStackName(CsObjectRecordName name) {
            // Removal is a replacement with an empty name, clearing the field in every stack that
            // holds it.
            replaceRedirectSipstStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        public void replaceRedirectCsConditionName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SiplbStack object : this) {
                SiplbOptions config = object.getConfig();
                // Same copy-and-replace pattern as the redirect stack name, applied to the
                // redirect condition name.
                if (config.getRedirectCsConditionName().equals(oldName)) {
                    // copy with new value
                    config = config.newBuilder().setRedirectCsConditionName(newName).build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                }
            }
        }

        public void removeRedirectCsConditionName(CsObjectRecordName name) {
            replaceRedirectCsConditionName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        public void replaceTragetsRouteName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SiplbStack object : this) {
                SiplbOptions config = object.getConfig();
                SiplbTargetList targets = config.getTargets();
                // The builder is created only on the first matching target, so a null here after
                // the loop means no target changed and the record is not rebuilt or replaced.
                SiplbTargetList.Builder newTargetsBuilder = null;
                for (int i = 0; i < targets.size(); ++i) {
                    SiplbTarget target = targets.get(i);
                    if (target.getRouteName().equals(oldName)) {
                        if (newTargetsBuilder == null) {
                            newTargetsBuilder = targets.newBuilder();
                        }
                        // copy with new value
                        newTargetsBuilder.set(i, target.newBuilder().setRouteName(newName).build());
                    }
                }
                // Config and record are rebuilt once per stack, however many of its targets
                // changed.
                if (newTargetsBuilder != null) {
                    // copy with new value
                    config = config.newBuilder().setTargets(newTargetsBuilder.build()).build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                }
            }
        }

        public void removeTragetsRouteName(CsObjectRecordName name) {
            // Empties the route name of every target that held the name, without removing the
            // targets themselves.
            replaceTragetsRouteName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Given the name of a stack being removed, clears each field in other sorts that can
            // hold a stack name: condition operands, AnSiplbStack stack names, SiprtRoute backend
            // names, TelsipStack base route names, registration route names and the target route
            // names of this sort.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.anSiplbStacks().removeSiplbStackName(name);
            tableBuilder.siprtRoutes().removeBackendRouteName(name);
            tableBuilder.telsipStacks().removeBaseRoutesSiprtRouteName(name);
            tableBuilder.sipuaRegistrations().removeSiprtRouteName(name);
            tableBuilder.siplbStacks().removeTragetsRouteName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped as present optionals, so only records that actually hold
            // oldName change, and records with an empty field are left alone.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.anSiplbStacks().replaceSiplbStackName(optOldName, optNewName);
            tableBuilder.siprtRoutes().replaceBackendRouteName(optOldName, optNewName);
            tableBuilder.telsipStacks().replaceBaseRoutesSiprtRouteName(optOldName, optNewName);
            tableBuilder.sipuaRegistrations().replaceSiprtRouteName(optOldName, optNewName);
            // Goes through the table builder rather than this builder directly, matching how the
            // other sorts are reached.
            tableBuilder.siplbStacks().replaceTragetsRouteName(optOldName, optNewName);
        }

        @Override
        SiplbStackTable build(CsObjectTable table) {
            // Called with the finished enclosing table so the new table's lookups and traversal
            // read from it.
            return new SiplbStackTable(table, this);
        }
    }
}

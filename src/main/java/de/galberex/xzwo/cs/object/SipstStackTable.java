package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.map.InMapStack;
import de.galberex.xzwo.in.qos.InQosStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.siplb.SiplbStack;
import de.galberex.xzwo.sipreg.SipregStack;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.siprt.plain.SiprtPlainRoute;
import de.galberex.xzwo.sipst.SipstOptions;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.siptp.SiptpOptions;
import de.galberex.xzwo.sipua.SipuaStack;
import de.galberex.xzwo.srvlb.SrvlbOptions;
import de.galberex.xzwo.srvlb.SrvlbStack;

import java.util.HashSet;

/**
 * A specialized sort object table. The table only contains {@link SipstStack}
 * objects.
 * 
 * <p>
 * Instances of this class are immutable. Use #newBuilder() and related methods
 * to create a typed builder for this class.
 * 
 * @see SipstStack
 */
public final class SipstStackTable extends CsSortObjectTable<SipstStack> {

    // --------------------------------------------------------------------------
    // Constants
    // --------------------------------------------------------------------------

    public static final PbSort SORT = SipstStack.SORT;

    // --------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------

    private SipstStackTable(CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    // --------------------------------------------------------------------------

    /**
     * Returns the sort of the objects in this table.
     */
    @Override
    public PbSort getSort() {
        // The sort is the one declared by SipstStack, so the table and its objects always report
        // the same sort.
        return SORT;
    }

    // ==========================================================================
    // SPECIALIZED FINDER METHODS
    // ==========================================================================

    /**
     * Adds all referencing objects to the given builder.
     */
    public void addByBaseSipstStackNameReferencingSipuaStacks(SipstStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipuaStack referencingObject : table.sipuaStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBaseSipstStackName();
            // Matching compares names only. A stack with no base stack name never matches, and a
            // name equal to the given object's name matches even when no such stack is in this
            // table.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipuaStacks().add(referencingObject);
            }
        }
    }

    /**
     * Returns a table containing all table objects implementing
     * {@link CsObject}, which reference the given object.
     *
     * @param object
     *            the object to be found
     *
     * @return root objects referencing this object
     */
    public CsObjectTable getByBaseSipstStackNameReferencingSipuaStacks(SipstStack object) {
        // A fresh builder is used so that the result holds only the objects referencing the given
        // stack. To gather several kinds of reference into one table, use the add form with a
        // shared builder.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBaseSipstStackNameReferencingSipuaStacks(object, builder);
        return builder.build();
    }

    // --------------------------------------------------------------------------

    /**
     * Adds all referencing objects to the given builder.
     */
    public void addBySipstStackNameReferencingSipregStacks(SipstStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipregStack referencingObject : table.sipregStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSipstStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipregStacks().add(referencingObject);
            }
        }
    }

    /**
     * Returns a table containing all table objects implementing
     * {@link CsObject}, which reference the given object.
     *
     * @param object
     *            the object to be found
     *
     * @return root objects referencing this object
     */
    public CsObjectTable getBySipstStackNameReferencingSipregStacks(SipstStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addBySipstStackNameReferencingSipregStacks(object, builder);
        return builder.build();
    }

    // --------------------------------------------------------------------------

    /**
     * Adds all referencing objects to the given builder.
     */
    public void addByRedirectSipstStackNameReferencingSiplbStacks(SipstStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SiplbStack referencingObject : table.siplbStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRedirectSipstStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.siplbStacks().add(referencingObject);
            }
        }
    }

    /**
     * Returns a table containing all table objects implementing
     * {@link CsObject}, which reference the given object.
     *
     * @param object
     *            the object to be found
     *
     * @return root objects referencing this object
     */
    public CsObjectTable getByRedirectSipstStackNameReferencingSiplbStacks(SipstStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRedirectSipstStackNameReferencingSiplbStacks(object, builder);
        return builder.build();
    }

    // --------------------------------------------------------------------------

    /**
     * Adds all referencing objects to the given builder.
     */
    public void addBySipstStackNameReferencingSiprtPlainRoutes(SipstStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SiprtPlainRoute referencingObject : table.siprtPlainRoutes()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSipstStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.siprtPlainRoutes().add(referencingObject);
            }
        }
    }

    /**
     * Returns a table containing all table objects implementing
     * {@link CsObject}, which reference the given object.
     *
     * @param object
     *            the object to be found
     *
     * @return root objects referencing this object
     */
    public CsObjectTable getBySipstStackNameReferencingSiprtPlainRoutes(SipstStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addBySipstStackNameReferencingSiprtPlainRoutes(object, builder);
        return builder.build();
    }

    // --------------------------------------------------------------------------

    /**
     * Adds all referencing objects to the given builder.
     */
    public void addBySipstStackNameReferencingSrvlbStacks(SipstStack object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SrvlbStack referencingObject : table.srvlbStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSipstStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.srvlbStacks().add(referencingObject);
            }
        }
    }

    /**
     * Returns a table containing all table objects implementing
     * {@link CsObject}, which reference the given object.
     *
     * @param object
     *            the object to be found
     *
     * @return root objects referencing this object
     */
    public CsObjectTable getBySipstStackNameReferencingSrvlbStacks(SipstStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addBySipstStackNameReferencingSrvlbStacks(object, builder);
        return builder.build();
    }

    // --------------------------------------------------------------------------

    /**
     * Adds all referencing objects to the given builder.
     */
    public void addByTargetTemplateOptionsSipstStackNameReferencingSrvlbStacks(SipstStack object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // A stack with no target template options is matched against the default template options.
        // It therefore references the given stack if that default names it.
        for (SrvlbStack referencingObject : table.srvlbStacks()) {
            // The default stands in only for matching. The stack added to the builder is the
            // original object, whatever its config holds.
            SiprtPlainOptions targetTemplateOptions = referencingObject.getConfig().getTargetTemplateOptions()
                    .orDefault(SrvlbOptions.getTargetTemplateOptionsDefault());
            PbOptional<CsObjectRecordName> name = targetTemplateOptions.getSipstStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.srvlbStacks().add(referencingObject);
            }
        }
    }

    /**
     * Returns a table containing all table objects implementing
     * {@link CsObject}, which reference the given object.
     *
     * @param object
     *            the object to be found
     *
     * @return root objects referencing this object
     */
    public CsObjectTable getByTargetTemplateOptionsSipstStackNameReferencingSrvlbStacks(SipstStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTargetTemplateOptionsSipstStackNameReferencingSrvlbStacks(object, builder);
        return builder.build();
    }

    // --------------------------------------------------------------------------

    /**
     * Adds all objects referencing the given object to the given builder.
     */
    @Override
    public void addReferencingObjects(SipstStack object, CsObjectTable.Builder builder) {
        // The superclass runs first so its referencing objects come before the specialized ones.
        // This method only adds to the builder. A stack found by more than one finder, such as a
        // srvlb stack matching both its own name and its template options, is passed to add more
        // than once.
        super.addReferencingObjects(object, builder);

        addByBaseSipstStackNameReferencingSipuaStacks(object, builder);
        addBySipstStackNameReferencingSipregStacks(object, builder);
        addByRedirectSipstStackNameReferencingSiplbStacks(object, builder);
        addBySipstStackNameReferencingSiprtPlainRoutes(object, builder);
        // Both srvlb finders run because a srvlb stack can reference this stack directly or
        // through its target template options.
        addBySipstStackNameReferencingSrvlbStacks(object, builder);
        addByTargetTemplateOptionsSipstStackNameReferencingSrvlbStacks(object, builder);
    }

    // ==========================================================================
    // SPECIALIZED TRAVERSER METHODS
    // ==========================================================================

    /**
     * Visits the given object and, if the visitor accepts it, the objects it
     * references. Already visited objects are skipped.
     */
    @Override
    public void traverse(SipstStack object, PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The visited set is keyed by object name and shared across all sort tables during one
        // traversal, so a name seen once is never visited again from any parent. This stops cycles
        // between stacks and conditions from recursing forever. It also means the parent reported
        // to the visitor is only the first one reached.
        if (visitedObjects.contains(object.getName())) {
            return;
        } else {
            // The name is recorded before the visitor runs, so a reference chain that leads back
            // to this object stops here instead of calling visit a second time.
            visitedObjects.add(object.getName());
        }

        // Referenced objects are descended into only when the visitor returns true. On false, this
        // object still counts as visited, and its references are not reached through this path.
        boolean accept = visitor.visit(parent, object);

        if (accept) {
            // referenced object(s)
            {
                // Each reference is looked up by name in its sort table. A name that is unset or
                // not found in the table is skipped silently. The order of these blocks is the
                // order in which the visitor sees the referenced objects.
                PbOptional<CsCondition> referencedObject = //
                        table.csConditions().get(object.getConfig().getUpConditionName());
                if (referencedObject.isPresent()) {
                    table.csConditions().traverse(referencedObject.get(), PbOptional.of(object), visitedObjects,
                            visitor);
                }
            }
            {
                PbOptional<InStack> referencedObject = //
                        table.inStacks().get(object.getConfig().getTransportOptions().getInStackName());
                if (referencedObject.isPresent()) {
                    table.inStacks().traverse(referencedObject.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
            {
                PbOptional<InQosStack> referencedObject = //
                        table.inQosStacks().get(object.getConfig().getTransportOptions().getInQosStackName());
                if (referencedObject.isPresent()) {
                    table.inQosStacks().traverse(referencedObject.get(), PbOptional.of(object), visitedObjects,
                            visitor);
                }
            }
            {
                PbOptional<InsStack> referencedObject = //
                        table.insStacks().get(object.getConfig().getTransportOptions().getInsStackName());
                if (referencedObject.isPresent()) {
                    table.insStacks().traverse(referencedObject.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
            {
                PbOptional<InMapStack> referencedObject = //
                        table.inMapStacks().get(object.getConfig().getTransportOptions().getInMapStackName());
                if (referencedObject.isPresent()) {
                    table.inMapStacks().traverse(referencedObject.get(), PbOptional.of(object), visitedObjects,
                            visitor);
                }
            }
            {
                PbOptional<InFilter> referencedObject = //
                        table.inFilters().get(object.getConfig().getTransportOptions().getInFilterName());
                if (referencedObject.isPresent()) {
                    table.inFilters().traverse(referencedObject.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
            {
                PbOptional<CsCondition> referencedObject = //
                        table.csConditions().get(object.getConfig().getLoadMediumConditionName());
                if (referencedObject.isPresent()) {
                    table.csConditions().traverse(referencedObject.get(), PbOptional.of(object), visitedObjects,
                            visitor);
                }
            }
            {
                PbOptional<CsCondition> referencedObject = //
                        table.csConditions().get(object.getConfig().getLoadHighConditionName());
                if (referencedObject.isPresent()) {
                    table.csConditions().traverse(referencedObject.get(), PbOptional.of(object), visitedObjects,
                            visitor);
                }
            }
        }
    }

    // --------------------------------------------------------------------------
    // Builder class
    // --------------------------------------------------------------------------

    SipstStackTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        // The new builder starts as a copy of this table and is bound to tableBuilder, so
        // cross-sort reference updates go to that parent builder.
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * A specialized sort object table builder. The builder only contains
     * {@link SipstStack} objects.
     * 
     * <p>
     * Instances of this class are mutable. Use #newInstance(), #copyOf() or the
     * appropriate #newBuilder()-method to get an instance of this class.
     */
    public static final class Builder extends CsSortObjectTable.Builder<SipstStack> {

        /**
         * A builder created this way starts empty and belongs to tableBuilder. Edits made through
         * replaceReferences and removeReferences are applied to the sibling sort builders of
         * tableBuilder.
         */
        static SipstStackTable.Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new SipstStackTable.Builder(tableBuilder);
        }

        static SipstStackTable.Builder copyOf(CsObjectTable.Builder tableBuilder, SipstStackTable source) {
            return new SipstStackTable.Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, SipstStackTable source) {
            super(tableBuilder, source);
        }

        // --------------------------------------------------------------------------

        /**
         * Returns the sort of the objects in this builder.
         */
        @Override
        public PbSort getSort() {
            return SORT;
        }

        // ==========================================================================
        // SPECIALIZED CURD METHODS
        // ==========================================================================

        /**
         * Replaces {@code oldName} with {@code newName} in all objects
         * referencing it through {@link SipstOptions#getUpConditionName()}.
         */
        public void replaceUpConditionName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal old and new values leave every object untouched, so a rename to itself costs
            // no rebuild and creates no new instances.
            if (newName.equals(oldName)) {
                return;
            }
            // Objects are immutable, so each match is rebuilt from its config builder and swapped
            // in through replace. The loop variable is reassigned only to carry the rebuilt object
            // into replace. Objects that already hold newName are left as they are.
            for (SipstStack object : this) {
                // An empty oldName matches every stack without an up condition. Calling with an
                // empty oldName and a present newName therefore sets the condition on all of them.
                if (object.getConfig().getUpConditionName().equals(oldName)) {
                    SipstOptions config = object.getConfig().newBuilder().setUpConditionName(newName).build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes the reference to {@code name} from all objects referencing it
         * through {@link SipstOptions#getUpConditionName()}.
         */
        public void removeUpConditionName(CsObjectRecordName name) {
            // Removal is a replace with an empty name, so the field ends up unset rather than
            // pointing at a missing object.
            replaceUpConditionName(PbOptional.of(name), PbOptional.empty());
        }

        // --------------------------------------------------------------------------

        /**
         * Replaces {@code oldName} with {@code newName} in all objects
         * referencing it through {@link SipstOptions#getTransportOptions()} and
         * {@link SiptpOptions#getInStackName()}.
         */
        public void replaceTransportOptionsInStackName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (SipstStack object : this) {
                // Only the one name inside the transport options changes. The other transport
                // settings are copied through the transport options builder, and then the stack
                // config is rebuilt around the new options.
                if (object.getConfig().getTransportOptions().getInStackName().equals(oldName)) {
                    SiptpOptions transportOptions = object.getConfig().getTransportOptions().newBuilder()
                            .setInStackName(newName).build();
                    SipstOptions config = object.getConfig().newBuilder().setTransportOptions(transportOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes the reference to {@code name} from all objects referencing it
         * through {@link SipstOptions#getTransportOptions()} and
         * {@link SiptpOptions#getInStackName()}.
         */
        public void removeTransportOptionsInStackName(CsObjectRecordName name) {
            replaceTransportOptionsInStackName(PbOptional.of(name), PbOptional.empty());
        }

        // --------------------------------------------------------------------------

        /**
         * Replaces {@code oldName} with {@code newName} in all objects
         * referencing it through {@link SipstOptions#getTransportOptions()} and
         * {@link SiptpOptions#getInQosStackName()}.
         */
        public void replaceTransportOptionsInQosStackName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (SipstStack object : this) {
                if (object.getConfig().getTransportOptions().getInQosStackName().equals(oldName)) {
                    SiptpOptions transportOptions = object.getConfig().getTransportOptions().newBuilder()
                            .setInQosStackName(newName).build();
                    SipstOptions config = object.getConfig().newBuilder().setTransportOptions(transportOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes the reference to {@code name} from all objects referencing it
         * through {@link SipstOptions#getTransportOptions()} and
         * {@link SiptpOptions#getInQosStackName()}.
         */
        public void removeTransportOptionsInQosStackName(CsObjectRecordName name) {
            replaceTransportOptionsInQosStackName(PbOptional.of(name), PbOptional.empty());
        }

        // --------------------------------------------------------------------------

        /**
         * Replaces {@code oldName} with {@code newName} in all objects
         * referencing it through {@link SipstOptions#getTransportOptions()} and
         * {@link SiptpOptions#getInMapStackName()}.
         */
        public void replaceTransportOptionsInMapStackName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (SipstStack object : this) {
                if (object.getConfig().getTransportOptions().getInMapStackName().equals(oldName)) {
                    SiptpOptions transportOptions = object.getConfig().getTransportOptions().newBuilder()
                            .setInMapStackName(newName).build();
                    SipstOptions config = object.getConfig().newBuilder().setTransportOptions(transportOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes the reference to {@code name} from all objects referencing it
         * through {@link SipstOptions#getTransportOptions()} and
         * {@link SiptpOptions#getInMapStackName()}.
         */
        public void removeTransportOptionsInMapStackName(CsObjectRecordName name) {
            replaceTransportOptionsInMapStackName(PbOptional.of(name), PbOptional.empty());
        }

        // --------------------------------------------------------------------------

        /**
         * Replaces {@code oldName} with {@code newName} in all objects
         * referencing it through {@link SipstOptions#getTransportOptions()} and
         * {@link SiptpOptions#getInsStackName()}.
         */
        public void replaceTransportOptionsInsStackName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (SipstStack object : this) {
                if (object.getConfig().getTransportOptions().getInsStackName().equals(oldName)) {
                    SiptpOptions transportOptions = object.getConfig().getTransportOptions().newBuilder()
                            .setInsStackName(newName).build();
                    SipstOptions config = object.getConfig().newBuilder().setTransportOptions(transportOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes the reference to {@code name} from all objects referencing it
         * through {@link SipstOptions#getTransportOptions()} and
         * {@link SiptpOptions#getInsStackName()}.
         */
        public void removeTransportOptionsInsStackName(CsObjectRecordName name) {
            replaceTransportOptionsInsStackName(PbOptional.of(name), PbOptional.empty());
        }

        // --------------------------------------------------------------------------

        /**
         * Replaces {@code oldName} with {@code newName} in all objects
         * referencing it through {@link SipstOptions#getTransportOptions()} and
         * {@link SiptpOptions#getInFilterName()}.
         */
        public void replaceTransportOptionsInFilterName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (SipstStack object : this) {
                if (object.getConfig().getTransportOptions().getInFilterName().equals(oldName)) {
                    SiptpOptions transportOptions = object.getConfig().getTransportOptions().newBuilder()
                            .setInFilterName(newName).build();
                    SipstOptions config = object.getConfig().newBuilder().setTransportOptions(transportOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes the reference to {@code name} from all objects referencing it
         * through {@link SipstOptions#getTransportOptions()} and
         * {@link SiptpOptions#getInFilterName()}.
         */
        public void removeTransportOptionsInFilterName(CsObjectRecordName name) {
            replaceTransportOptionsInFilterName(PbOptional.of(name), PbOptional.empty());
        }

        // --------------------------------------------------------------------------

        /**
         * Replaces {@code oldName} with {@code newName} in all objects
         * referencing it through {@link SipstOptions#getLoadMediumConditionName()}.
         */
        public void replaceLoadMediumConditionName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (SipstStack object : this) {
                if (object.getConfig().getLoadMediumConditionName().equals(oldName)) {
                    SipstOptions config = object.getConfig().newBuilder().setLoadMediumConditionName(newName).build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes the reference to {@code name} from all objects referencing it
         * through {@link SipstOptions#getLoadMediumConditionName()}.
         */
        public void removeLoadMediumConditionName(CsObjectRecordName name) {
            replaceLoadMediumConditionName(PbOptional.of(name), PbOptional.empty());
        }

        // --------------------------------------------------------------------------

        /**
         * Replaces {@code oldName} with {@code newName} in all objects
         * referencing it through {@link SipstOptions#getLoadHighConditionName()}.
         */
        public void replaceLoadHighConditionName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (SipstStack object : this) {
                if (object.getConfig().getLoadHighConditionName().equals(oldName)) {
                    SipstOptions config = object.getConfig().newBuilder().setLoadHighConditionName(newName).build();
                    object = object.newBuilder().setConfig(config).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes the reference to {@code name} from all objects referencing it
         * through {@link SipstOptions#getLoadHighConditionName()}.
         */
        public void removeLoadHighConditionName(CsObjectRecordName name) {
            replaceLoadHighConditionName(PbOptional.of(name), PbOptional.empty());
        }

        // --------------------------------------------------------------------------

        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Removing a stack named name clears references to it in every sort table that can
            // point at a stack of this sort. Condition rule operands are cleared too, because they
            // can name this stack as an object. Any new referencing field must be added both here
            // and in replaceReferences.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.sipuaStacks().removeBaseSipstStackName(name);
            tableBuilder.sipregStacks().removeSipstStackName(name);
            tableBuilder.siplbStacks().removeRedirectSipstStackName(name);
            tableBuilder.siprtPlainRoutes().removeSipstStackName(name);
            // Route proxy template options are cleared here and renamed in replaceReferences,
            // although no finder above looks them up.
            tableBuilder.anSiprtRoutes().removeProxyTemplateOptionsSipstStackName(name);
            tableBuilder.srvlbStacks().removeSipstStackName(name);
            tableBuilder.srvlbStacks().removeTargetTemplateOptionsSipstStackName(name);
        }

        // --------------------------------------------------------------------------

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped as present, so a rename only matches objects that already
            // hold oldName. Objects with the reference unset are never given newName.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.sipuaStacks().replaceBaseSipstStackName(optOldName, optNewName);
            tableBuilder.sipregStacks().replaceSipstStackName(optOldName, optNewName);
            tableBuilder.siplbStacks().replaceRedirectSipstStackName(optOldName, optNewName);
            tableBuilder.siprtPlainRoutes().replaceSipstStackName(optOldName, optNewName);
            tableBuilder.anSiprtRoutes().replaceProxyTemplateOptionsSipstStackName(optOldName, optNewName);
            tableBuilder.srvlbStacks().replaceSipstStackName(optOldName, optNewName);
            tableBuilder.srvlbStacks().replaceTargetTemplateOptionsSipstStackName(optOldName, optNewName);
        }

        // --------------------------------------------------------------------------

        /**
         * Builds a new instance of the appropriate table class.
         */
        @Override
        SipstStackTable build(CsObjectTable table) {
            // The built table gets the owning table for later cross-sort lookups, and this builder
            // supplies its contents.
            return new SipstStackTable(table, this);
        }
    }

}

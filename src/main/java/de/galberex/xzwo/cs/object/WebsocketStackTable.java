package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.webrtc.WebrtcStack;
import de.galberex.xzwo.websocket.WebsocketOptions;
import de.galberex.xzwo.websocket.WebsocketStack;

import java.util.HashSet;

/**
 * Define Table to map WebsocketStack with their name.
 */
public final class WebsocketStackTable extends CsSortObjectTable<WebsocketStack> {

    /**
     * PbSort of objects stored in this table.
     */
    public static final PbSort SORT = WebsocketStack.SORT;

    /**
     * Only the nested Builder creates a table, so each WebsocketStackTable comes from
     * Builder.build.
     */
    private WebsocketStackTable(final CsObjectTable table, final Builder builder) {
        super(table, builder);
    }

    /**
     * Returns the PbSort of objects stored in this table.
     *
     * @return PbSort of objects stored in this table.
     */
    @Override
    public PbSort getSort() {
        return SORT;
    }


    /**
     * Add all WebrtcStack objects to given CsObjectTable.Builder that reference the
     * given WebsocketStack as their backend by its name.
     *
     * @param object the WebsocketStack
     * @param builder the CsObjectTable.Builder
     *
     * @exception NullPointerException if object == null or builder == null.
     */
    public void addByBackendNameReferencingWebrtcStack(final WebsocketStack object,
                                                       final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Linear scan over all WebrtcStacks, looking for the ones whose backend names this
        // websocket stack.
        for (final WebrtcStack referencingObject : table.webrtcStacks()) {
            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendName();
            // A WebrtcStack with no backend set is skipped.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.webrtcStacks().add(referencingObject);
            }
        }
    }


    /**
     * Return the set of WebrtcStack objects that reference the given WebsocketStack as their backend by its name.
     *
     * @param object the WebsocketStack
     * @return the CsObjectTable determined by the given WebsocketStack. The result
     *         never returns null.
     *
     * @exception NullPointerException if object == null.
     */
    public CsObjectTable  getByBackendNameReferencingWebrtcStack(final WebsocketStack object) {
        // A fresh builder holds only the matches; with none the result is an empty table, never
        // null.
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByBackendNameReferencingWebrtcStack(object, builder);

        return builder.build();
    }


    /**
     * Add all CsObject objects to given CsObjectTable.Builder that reference the
     * given WebsocketStack.
     *
     * @param object the WebsocketStack
     * @param builder the CsObjectTable.Builder
     *
     * @exception NullPointerException if object == null or builder == null.
     */
    public void addReferencingObjects(final WebsocketStack object, final CsObjectTable.Builder builder) {
        // The inherited references come first, then the WebrtcStacks that use this as backend.
        super.addReferencingObjects(object, builder);

        addByBackendNameReferencingWebrtcStack(object, builder);
    }


    /**
     * Visits the given WebsocketStack once; it has no referenced objects to descend into.
     */
    public void traverse(final WebsocketStack object, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name check makes each websocket stack visited at most once per traversal, even when
        // several WebrtcStacks share it as backend.
        if (!visitedObjects.contains(object.getName())) {
            // The name is marked before the visitor is called, keeping repeat visits out.
            visitedObjects.add(object.getName());

            // The visitor's answer is ignored, since this sort has no references to follow.
            if (visitor.visit(parent, object)) {
            }
        }
    }


    /**
     * Returns a builder initialised with the content of this table.
     */
    Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }


    /**
     * Builder for WebsocketStackTable.
     */
    public static final class Builder extends CsSortObjectTable.Builder<WebsocketStack> {

        static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(final CsObjectTable.Builder tableBuilder,
                              final WebsocketStackTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(final CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(final CsObjectTable.Builder tableBuilder, final WebsocketStackTable source) {
            super(tableBuilder, source);
        }

        /**
         * Returns the PbSort of objects stored in this table.
         *
         * @return PbSort of objects stored in this table.
         */
        @Override
        public PbSort getSort() {
            return SORT;
        }


        public void removeDirectoryName(final CsObjectRecordName name) {
            replaceDirectoryName(PbOptional.of(name), PbOptional.empty());
        }


        public void replaceDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                         final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal old and new names make the call a no-op, including when both are empty.
            if (newName.equals(oldName)) {
                return;
            }

            // Stacks are immutable, so each match is rebuilt with the new config and swapped in
            // with replace.
            for (WebsocketStack object : this) {
                WebsocketOptions.Builder configBuilder = object.getConfig().newBuilder();
                // An empty oldName matches stacks that have no authentication directory.
                if (configBuilder.getAuthenticationDirectoryName().equals(oldName)) {
                    configBuilder.setAuthenticationDirectoryName(newName);
                    object = object.newBuilder()
                                   .setConfig(configBuilder.build())
                                   .build();
                    replace(object);
                }
            }
        }


        /**
         * Clearing is done by replacing the in-stack name with empty.
         */
        public void removeInStackName(final CsObjectRecordName name) {
            replaceInStackName(PbOptional.of(name), PbOptional.empty());
        }


        public void replaceInStackName(final PbOptional<CsObjectRecordName> oldName,
                                         final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (WebsocketStack object : this) {
                WebsocketOptions.Builder configBuilder = object.getConfig().newBuilder();
                // Only the in-stack name field is compared; the ins-stack name is handled by
                // replaceInsStackName.
                if (configBuilder.getInStackName().equals(oldName)) {
                    configBuilder.setInStackName(newName);
                    object = object.newBuilder()
                                   .setConfig(configBuilder.build())
                                   .build();
                    replace(object);
                }
            }
        }


        /**
         * Clearing is done by replacing the ins-stack name with empty.
         */
        public void removeInsStackName(final CsObjectRecordName name) {
            replaceInsStackName(PbOptional.of(name), PbOptional.empty());
        }


        public void replaceInsStackName(final PbOptional<CsObjectRecordName> oldName,
                                       final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (WebsocketStack object : this) {
                WebsocketOptions.Builder configBuilder = object.getConfig().newBuilder();
                // Only the ins-stack name field is compared here.
                if (configBuilder.getInsStackName().equals(oldName)) {
                    configBuilder.setInsStackName(newName);
                    object = object.newBuilder()
                                   .setConfig(configBuilder.build())
                                   .build();
                    replace(object);
                }
            }
        }


        @Override
        public void removeReferences(final CsObjectRecordName name) {
            // Every ruleset and hysteresis rule operand that names this stack is cleared before
            // the name goes away.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            // WebrtcStacks that use this stack as backend lose that backend name, leaving an empty
            // optional.
            tableBuilder.webrtcStacks().removeBackendName(name);
        }


        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
            // Both names are wrapped as present, so only references that are set get renamed.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            // WebrtcStack backend names follow the rename, so their traversal still finds this
            // stack.
            tableBuilder.webrtcStacks().replaceBackendName(optOldName, optNewName);
        }


        WebsocketStackTable build(final CsObjectTable table) {
            return new WebsocketStackTable(table, this);
        }
    }
}

/*
 * Holds the websocket controllers of a config status snapshot, ordered by
 * WebsocketController.SORT, and connects them to the other object tables reachable through the
 * shared table. Reference lookups scan that table's SIP stacks for ones whose transport options
 * name a controller. Traversal walks from each controller to the websocket stack named as its
 * backend, using a shared set of visited names. The nested Builder creates controllers, rewrites
 * backend names in place, and carries renames and removals over to the condition and SIP stack
 * builders; build() then ties the collected controllers to a finished ConfigStatusObjectTable.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.anfe.config.websocket_controller.WebsocketControllerAnynodefeMetaData;
import de.galberex.anfe.config.websocket_controller.WebsocketControllerOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class WebsocketControllerTable extends ConfigStatusSortObjectTable<WebsocketController> {
    public static final PbSort SORT = WebsocketController.SORT;

    /**
     * Private, so tables are only produced through Builder.build.
     */
    private WebsocketControllerTable(final ConfigStatusObjectTable table, final Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Checks every SIP stack in the owning table and adds each one whose transport options hold a
     * websocket controller name equal to this controller's name; stacks without such a name are
     * skipped. Results go into the caller's builder, so several lookups can accumulate into one
     * table.
     */
    public void addByWebsocketControllerNameReferencingSipStack(final WebsocketController object,
                                                                final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (final SipStack referencingObject : table.sipStacks()) {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getTransportOptions().getWebsocketControllerName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipStacks().add(referencingObject);
            }
        }
    }

    /**
     * Runs the same scan into a fresh builder and returns the SIP stacks it found as their own
     * table.
     */
    public ConfigStatusObjectTable getByWebsocketControllerNameReferencingSipStack(final WebsocketController object) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByWebsocketControllerNameReferencingSipStack(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(final WebsocketController object, final ConfigStatusObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addByWebsocketControllerNameReferencingSipStack(object, builder);
    }

    @Override
    public void traverse(final WebsocketController object,
                         final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects,
                         final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // The name is recorded before descending, so a controller reached again through another
        // path, or through a cycle, is not visited a second time.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());

            // The controller is reported before its backend stack, so the visitor always sees a
            // parent ahead of its child.
            visitor.visit(parent, object);

            final PbOptional<WebsocketStack> websocketStack = table.websocketStacks()
                .get(object.getConfig().getBackendName());
            // If no stack matches the backend name, traversal ends at the controller; otherwise
            // the controller is passed as the stack's parent.
            if (websocketStack.isPresent()) {
                table.websocketStacks()
                    .traverse(websocketStack.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    @Override
    Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
        // Seeds a new builder with this table's controllers and binds it to the given table
        // builder.
        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends ConfigStatusSortObjectTable.Builder<WebsocketController> {
        static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder,
                              final WebsocketControllerTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final WebsocketControllerTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        @Override
        public WebsocketController createGraph(ObjectGraphOptions options) {
            // Uses the empty object information database when the caller supplies none.
            return createGraph(ObjectInformationDb.getEmptyInstance(), options);
        }

        @Override
        public WebsocketController createGraph(final ObjectInformationDb objectInformationDb,
                                               final ObjectGraphOptions options) {
            // The default value for the stack name means a new websocket stack is created as the
            // backend.
            return createGraph(objectInformationDb, options, PbDefaultable.getDefault());
        }

        /**
         * With a default websocketStackName, a websocket stack graph is first created through the
         * sibling builder and its name becomes the backend; otherwise the given optional, which
         * may be empty, is used as the backend unchanged, and no check is made that such a stack
         * exists.
         */
        public WebsocketController createGraph(
            final ObjectInformationDb objectInformationDb,
            final ObjectGraphOptions options,
            final PbDefaultable<PbOptional<CsObjectRecordName>> websocketStackName) {
            PbArguments.checkNotNull(options, "options");

            final WebsocketControllerOptions.Builder configBuilder = WebsocketControllerOptions.Builder.newInstance();
            if (websocketStackName.isDefault()) {
                final WebsocketStack websocketStack = tableBuilder.websocketStacks().createGraph(objectInformationDb, options);
                configBuilder.setBackendName(websocketStack.getName());
            } else {
                configBuilder.setBackendName(websocketStackName.get());
            }
            // Each controller gets a fresh UUID name; its metadata records the object information
            // id and generator taken from options.
            final WebsocketController object = WebsocketController.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setConfig(configBuilder.build())
                .setComment(options.getComment())
                .setVisible(options.isVisible())
                .setEnabled(options.isEnabled())
                .setAnynodefeMetaData(WebsocketControllerAnynodefeMetaData.Builder.newInstance()
                    .setObjectInformationId(options.getObjectInformationId())
                    .setGeneratedBy(options.getGeneratedBy())
                    .build())
                .build();
            // Registers the controller in this builder so that build() includes it.
            add(object);
            return object;
        }

        @Override
        public WebsocketController createDetached(final String comment,
                                                  final boolean visible,
                                                  final boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");

            // Unlike createGraph, no config or metadata is set and no backend stack is created.
            final WebsocketController object = WebsocketController.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(comment)
                .setVisible(visible)
                .setEnabled(enabled)
                .build();
            add(object);
            return object;
        }

        public void replaceBackendName(final PbOptional<CsObjectRecordName> oldName,
                                       final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Equal names make the rewrite a no-op, so no controller is rebuilt.
            if (newName.equals(oldName)) {
                return;
            }
            // Each controller whose backend equals oldName is rebuilt with new options and
            // replaced under its existing name. For example, with oldName present as X and newName
            // empty, every controller pointing at X ends up with no backend.
            for (WebsocketController object : this) {
                if (object.getConfig().getBackendName().equals(oldName)) {
                    final WebsocketControllerOptions options = object.getConfig().newBuilder()
                        .setBackendName(newName)
                        .build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        public void removeBackendName(final CsObjectRecordName name) {
            // Removal is a rewrite to an empty backend, so the affected controllers remain and
            // only lose their backend reference.
            replaceBackendName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Drops references to the given name from operand A and operand B of both ruleset
            // rules and hysteresis ruleset rules, and from SIP stack transport options.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.sipStacks().removeTransportOptionsWebsocketControllerName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped as present optionals because the sibling builders' replace
            // methods take optionals.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.sipStacks().replaceTransportOptionsWebsocketControllerName(optOldName, optNewName);
        }

        @Override
        WebsocketControllerTable build(final ConfigStatusObjectTable table) {
            // Ties this builder's contents to the finished table, which the lookups and traversal
            // later read through the table field.
            return new WebsocketControllerTable(table, this);
        }
    }
}

/*
 * Keeps the websocket stack records of one config-status object table and answers reference
 * questions about them. Looking up referrers scans the enclosing table's WebRTC server stacks for
 * ones whose backend name equals a given websocket stack's name. Traversal visits a stack, then
 * descends into its network controller, network security profile and authentication directory,
 * sharing one visited-name set with the other tables' traverse methods it calls. The nested
 * Builder adds generated or detached stacks and rewrites or clears those three reference names.
 * When a websocket stack is renamed or removed, removeReferences and replaceReferences carry the
 * change into conditions and into the WebRTC server stacks that use it as their backend.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.webrtc.WebrtcServerOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketOptions;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.config.websocket.WebsocketStackAnynodefeMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Object table for {@link WebsocketStack}.
 *
 */
public final class WebsocketStackTable
extends ConfigStatusSortObjectTable<WebsocketStack>
{

    /**
     * Takes the sort of the record type, so the table and its builder report the same sort as the
     * records they hold.
     */
    public static final PbSort SORT = WebsocketStack.SORT;


    /**
     * Private, so instances come only from Builder.build, which passes the enclosing object table
     * and the builder holding the records.
     */
    private WebsocketStackTable(
        final ConfigStatusObjectTable table,
        final WebsocketStackTable.Builder builder) {
        super(table, builder);
    }


    @Override
    public PbSort getSort() {
        return WebsocketStackTable.SORT;
    }


    @Override
    public void addReferencingObjects(
        final WebsocketStack object,
        final ConfigStatusObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        // WebRTC server stacks whose backend is this websocket stack are added after the referrers
        // found by the superclass.
        addByBackendNameReferencingWebrtcStack(object, builder);
    }


    /**
     * Add {@link WebrtcServerStackTable} objects which refer {@link WebrtcServerOptions#getBackendName()} to the given builder.
     */
    public void addByBackendNameReferencingWebrtcStack(
        final WebsocketStack object,
        final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Linear scan over every WebRTC server stack in the enclosing table; the cost grows with
        // that table's size.
        for (final WebrtcServerStack referencingObject: table.webrtcServerStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendName();
            // A WebRTC server stack with an empty backend name never matches; otherwise a match
            // needs only equal record names.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.webrtcServerStacks().add(referencingObject);
            }
        }
    }


    /**
     * Return {@link WebrtcServerStackTable} objects which refer {@link WebrtcServerOptions#getBackendName()}.
     *
     * @return the {@link WebrtcServerStackTable} objects in a new object table.
     */
    public ConfigStatusObjectTable getByBackendNameReferencingWebrtcStack(
        final WebsocketStack object) {
        // A fresh builder keeps the result to the matching WebRTC server stacks alone, separate
        // from this table's records.
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByBackendNameReferencingWebrtcStack(object, builder);
        return builder.build();
    }


    @Override
    public void traverse(
        final WebsocketStack object,
        final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
        final HashSet<CsObjectRecordName> visitedObjects,
        final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // A name already in the shared set means this stack was reached earlier in the walk, by a
        // cycle or by a second path, so it is not visited again.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        // Recording the name before the children are walked makes any reference back to this stack
        // return at once.
        visitedObjects.add(object.getName());
        // The visitor sees this stack before its children, with the parent it was reached from.
        visitor.visit(parent, object);
        {
            // A network controller name that is empty or finds no record is skipped, and the walk
            // goes on to the security profile and directory.
            final PbOptional<NetworkController> networkController =
                table.networkControllers().get(object.getConfig().getNetworkControllerName());
            if (networkController.isPresent())
                table.networkControllers().traverse(networkController.get(), PbOptional.of(object), visitedObjects, visitor);
        }
        {
            // Child walks receive this stack as their parent, so the visitor can tell which
            // websocket stack led to each profile.
            final PbOptional<NetworkSecurityProfile> networkSecurityProfile =
                table.networkSecurityProfiles().get(object.getConfig().getNetworkSecurityProfileName());
            if (networkSecurityProfile.isPresent())
                table.networkSecurityProfiles().traverse(networkSecurityProfile.get(), PbOptional.of(object), visitedObjects, visitor);
        }
        {
            // Of the directory references, the authentication directory is the only one followed
            // here.
            final PbOptional<? extends Directory<?, ?>> directory =
                table.directories().get(object.getConfig().getAuthenticationDirectoryName());
            if (directory.isPresent())
                table.directories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
        }
    }


    @Override
    Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
        // Seeds the builder with this table's current records, so later edits start from what the
        // table already holds.
        return Builder.copyOf(tableBuilder, this);
    }


    /**
     * Builder for {@link WebsocketStackTable}.
     *
     */
    public static final class Builder
        extends ConfigStatusSortObjectTable.Builder<WebsocketStack>
    {

        /**
         * Starts with no records; copyOf below starts from an existing table's records.
         */
        static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }


        static Builder copyOf(
            final ConfigStatusObjectTable.Builder tableBuilder,
            final WebsocketStackTable source) {
            return new Builder(tableBuilder, source);
        }


        private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }


        private Builder(
            final ConfigStatusObjectTable.Builder tableBuilder,
            final WebsocketStackTable source) {
            super(tableBuilder, source);
        }


        @Override
        public PbSort getSort() {
            return WebsocketStackTable.SORT;
        }


        @Override
        public WebsocketStack createGraph(final ObjectGraphOptions options) {
            // Defaults for both names make the overload below create a new network controller and
            // a new security profile.
            return this.createGraph(
                options,
                PbDefaultable.getDefault(),
                PbDefaultable.getDefault());
        }


        /**
         * Sets the network controller and security profile names; the authentication directory
         * name keeps whatever the options builder gives it.
         */
        public WebsocketStack createGraph(
            final ObjectGraphOptions options,
            final PbDefaultable<PbOptional<CsObjectRecordName>> networkControllerName,
            final PbDefaultable<PbOptional<CsObjectRecordName>> networkSecurityProfileName) {
            PbArguments.checkNotNull(options, "options");

            WebsocketOptions.Builder configBuilder = WebsocketOptions.Builder.newInstance();
            // With the default, a network controller is built through the shared table builder and
            // added there. An explicit value is used as given, and an empty optional leaves the
            // name unset.
            if (networkControllerName.isDefault()) {
                final NetworkController networkController = tableBuilder.networkControllers().createGraph(options);
                configBuilder.setNetworkControllerName(networkController.getName());
            }
            else {
                configBuilder.setNetworkControllerName(networkControllerName.get());
            }

            // Handled on its own, so a caller can supply one name and let the other default. For
            // example, passing an explicit controller name creates only a new security profile.
            if (networkSecurityProfileName.isDefault()) {
                final NetworkSecurityProfile networkSecurityProfile = tableBuilder.networkSecurityProfiles().createGraph(options);
                configBuilder.setNetworkSecurityProfileName(networkSecurityProfile.getName());
            }
            else {
                configBuilder.setNetworkSecurityProfileName(networkSecurityProfileName.get());
            }

            // Each generated stack gets a fresh UUID-based name, and its metadata records which
            // generator produced it.
            final WebsocketStack object = WebsocketStack.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setConfig(configBuilder.build())
                .setComment(options.getComment())
                .setVisible(options.isVisible())
                .setEnabled(options.isEnabled())
                .setAnynodefeMetaData(WebsocketStackAnynodefeMetaData.Builder.newInstance()
                    .setGeneratedBy(options.getGeneratedBy())
                    .build()
                )
                .build();
            // The stack is added to this builder before it is returned. When the WebRTC server
            // stack builder creates its default backend, the stack it receives has therefore
            // already been added here.
            add(object);
            return object;
        }


        @Override
        public WebsocketStack createDetached(
            final String comment,
            final boolean visible,
            final boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");
            // Unlike createGraph, no config or metadata is set and no related records are created.
            final WebsocketStack object = WebsocketStack.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(comment)
                .setVisible(visible)
                .setEnabled(enabled)
                .build();
            add(object);
            return object;
        }


        /**
         * Replace all occurrences of {@link WebsocketOptions#getNetworkControllerName()} which reference
         * the object <code>oldName</code> with the object <code>newName</code>.
         *
         * @param oldName name of the object replaced.
         *   Return immediately if oldName is equal to newName.
         */
        public void replaceNetworkControllerName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Equal old and new names change nothing, so the scan is skipped.
            if (newName.equals(oldName)) {
                return;
            }

            // Records are rebuilt rather than edited in place: each match gets a copy with the new
            // controller name, and replace swaps it in under the same record name.
            for (WebsocketStack object: this) {

                // Whole optionals are compared, so an empty oldName selects every stack that has
                // no network controller name.
                if (object.getConfig().getNetworkControllerName().equals(oldName)) {
                    final WebsocketOptions options = object.getConfig().newBuilder()
                        .setNetworkControllerName(newName)
                        .build();
                    object = object.newBuilder()
                        .setConfig(options)
                        .build();
                    replace(object);
                }
            }
        }


        /**
         * @param name name of the object to be removed as reference.
         */
        public void removeNetworkControllerName(final CsObjectRecordName name) {
            // Removal is a replacement with an empty optional. Removing controller X leaves each
            // stack that named X with no controller name, while other stacks are untouched.
            replaceNetworkControllerName(PbOptional.of(name), PbOptional.empty());
        }


        /**
         * Replace all occurrences of {@link WebsocketOptions#getNetworkSecurityProfileName()} which reference
         * the object <code>oldName</code> with the object <code>newName</code>.
         *
         * @param oldName name of the object replaced.
         *   Return immediately if oldName is equal to newName.
         */
        public void replaceNetworkSecurityProfileName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }

            for (WebsocketStack object: this) {

                // Only the security profile name changes; newBuilder carries the controller and
                // authentication directory names over unchanged.
                if (object.getConfig().getNetworkSecurityProfileName().equals(oldName)) {
                    final WebsocketOptions options = object.getConfig().newBuilder()
                        .setNetworkSecurityProfileName(newName)
                        .build();
                    object = object.newBuilder()
                        .setConfig(options)
                        .build();
                    replace(object);
                }
            }
        }


        /**
         * @param name name of the object to be removed as reference.
         */
        public void removeNetworkSecurityProfileName(final CsObjectRecordName name) {
            // Turns removal into replacement with an empty optional, as for the other reference
            // names.
            replaceNetworkSecurityProfileName(PbOptional.of(name), PbOptional.empty());
        }


        /**
         * Replace all occurrences of {@link WebsocketOptions#getAuthenticationDirectoryName()} which reference
         * the object <code>oldName</code> with the object <code>newName</code>.
         *
         * @param oldName name of the object replaced.
         *   Return immediately if oldName is equal to newName.
         */
        public void replaceAuthenticationDirectoryName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }

            for (WebsocketStack object: this) {

                // An empty oldName matches stacks that have no authentication directory name, the
                // same rule as for the other two references.
                if (object.getConfig().getAuthenticationDirectoryName().equals(oldName)) {
                    final WebsocketOptions options = object.getConfig().newBuilder()
                        .setAuthenticationDirectoryName(newName)
                        .build();
                    object = object.newBuilder()
                        .setConfig(options)
                        .build();
                    replace(object);
                }
            }
        }


        /**
         * @param name name of the object to be removed as reference.
         */
        public void removeAuthenticationDirectoryName(final CsObjectRecordName name) {
            // Clears the authentication directory name on each stack that names this directory;
            // stacks naming another directory keep theirs.
            replaceAuthenticationDirectoryName(PbOptional.of(name), PbOptional.empty());
        }


        @Override
        public void removeReferences(final CsObjectRecordName name) {
            // Run when a websocket stack is removed: operand A and B names in both the plain and
            // hysteresis condition rule sets are cleared of it.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            // WebRTC server stacks that used the removed stack as backend are left with an empty
            // backend name; they are kept, not deleted.
            tableBuilder.webrtcServerStacks().removeBackendName(name);
        }


        @Override
        public void replaceReferences(
            final CsObjectRecordName oldName,
            final CsObjectRecordName newName) {
            // The per-field replace methods compare optionals, so both names are wrapped before
            // the updates.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            // Moves WebRTC server stacks from the old websocket stack name to the new one, so they
            // keep the same backend after a rename.
            tableBuilder.webrtcServerStacks().replaceBackendName(optOldName, optNewName);
        }


        @Override
        WebsocketStackTable build(final ConfigStatusObjectTable table) {
            // Hands this builder to the table constructor, which takes its records as the new
            // table's contents.
            return new WebsocketStackTable(table, this);
        }
    }
}

/*
 * Keeps the WebRTC server stack records of one config-status object table and answers reference
 * questions about them. Looking up referrers scans the enclosing table's telephony-via-WebRTC
 * stacks for ones whose configured server stack name equals a given stack's name. Traversal starts
 * at a stack, visits it, then descends into its backend, user directory and HTTP client, sharing
 * one visited-name set across the walk. The nested Builder adds generated or detached stacks and
 * rewrites or clears their backend, directory and HTTP client names. When a stack is renamed or
 * removed, its removeReferences and replaceReferences pass that change on to the conditions and
 * telephony stacks in the shared table builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcOptions;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.webrtc.WebrtcServerOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.webrtc.WebrtcServerStackAnynodefeMetaData;
import de.galberex.anfe.config.webrtc_server_backend.WebrtcServerBackend;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Object table for {@link WebrtcServerStack}.
 *
 */
public final class WebrtcServerStackTable
extends ConfigStatusSortObjectTable<WebrtcServerStack>
{

    /**
     * Takes the sort of the record type, so the table and its builder report the same sort as the
     * records they hold.
     */
    public static final PbSort SORT = WebrtcServerStack.SORT;


    /**
     * Private, so instances come only from Builder.build, which passes the enclosing object table
     * and the builder holding the records.
     */
    private WebrtcServerStackTable(
        final ConfigStatusObjectTable table,
        final WebrtcServerStackTable.Builder builder) {
        super(table, builder);
    }


    @Override
    public PbSort getSort() {
        return WebrtcServerStackTable.SORT;
    }


    @Override
    public void addReferencingObjects(
        final WebrtcServerStack object,
        final ConfigStatusObjectTable.Builder builder) {
        // The superclass adds the referrers it knows of first; the telephony stacks that name this
        // server stack are added after it.
        super.addReferencingObjects(object, builder);
        addByWebrtcStackNameReferencingTelephonyViaWebrtcStack(object, builder);
    }


    /**
     * Add {@link TelephonyViaWebrtcStackTable} objects which refer {@link TelephonyViaWebrtcOptions#getWebrtcServerStackName()} to the given builder.
     */
    public void addByWebrtcStackNameReferencingTelephonyViaWebrtcStack(
        final WebrtcServerStack object,
        final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Linear scan over every telephony-via-WebRTC stack in the enclosing table, so the cost
        // grows with that table's size.
        for (final TelephonyViaWebrtcStack referencingObject: table.telephonyViaWebrtcStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getWebrtcServerStackName();
            // A telephony stack with an empty server stack name never matches. Matching is by
            // record name only, so a stack that names this one is added even if it is disabled.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telephonyViaWebrtcStacks().add(referencingObject);
            }
        }
    }


    /**
     * Return {@link TelephonyViaWebrtcStackTable} objects which refer {@link TelephonyViaWebrtcOptions#getWebrtcServerStackName()}.
     *
     * @return the {@link TelephonyViaWebrtcStackTable} objects in a new object table.
     */
    public ConfigStatusObjectTable getByWebrtcStackNameReferencingTelephonyViaWebrtcStack(
        final WebrtcServerStack object) {
        // Uses a fresh builder so the result holds only the matching telephony stacks and none of
        // this table's own records.
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByWebrtcStackNameReferencingTelephonyViaWebrtcStack(object, builder);
        return builder.build();
    }


    @Override
    public void traverse(
        final WebrtcServerStack object,
        final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
        final HashSet<CsObjectRecordName> visitedObjects,
        final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // Skipping names already in the shared set stops a cycle or a diamond of references from
        // visiting this stack twice.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        // The name goes into the set before the children are walked, so a child that refers back
        // to this stack returns at once instead of recursing.
        visitedObjects.add(object.getName());
        // The visitor sees this stack, with its parent, before any of its children, giving a
        // pre-order walk.
        visitor.visit(parent, object);
        {
            // A backend name that is empty or finds no record is skipped without error, and the
            // walk goes on to the user directory and HTTP client.
            final PbOptional<? extends WebrtcServerBackend<?, ?>> backend =
                table.webrtcServerBackends().get(object.getConfig().getBackendName());
            if (backend.isPresent())
                table.webrtcServerBackends().traverse(backend.get(), PbOptional.of(object), visitedObjects, visitor);
        }
        {
            final PbOptional<? extends Directory<?, ?>> directory =
                table.directories().get(object.getConfig().getUsrDirectoryName());
            if (directory.isPresent())
                table.directories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
        }
        {
            final PbOptional<HttpClient> httpClient =
                table.httpClients().get(object.getConfig().getHttpClientName());
            if (httpClient.isPresent())
                table.httpClients().traverse(httpClient.get(), PbOptional.of(object), visitedObjects, visitor);
        }
    }


    @Override
    Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
        // Seeds the builder with this table's current records, so later edits start from what the
        // table already holds.
        return Builder.copyOf(tableBuilder, this);
    }


    /**
     * Builder for {@link WebrtcServerStackTable}.
     *
     */
    public static final class Builder
        extends ConfigStatusSortObjectTable.Builder<WebrtcServerStack>
    {

        /**
         * Starts with no records; copyOf below starts from an existing table's records.
         */
        static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }


        static Builder copyOf(
            final ConfigStatusObjectTable.Builder tableBuilder,
            final WebrtcServerStackTable source) {
            return new Builder(tableBuilder, source);
        }


        private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }


        private Builder(
            final ConfigStatusObjectTable.Builder tableBuilder,
            final WebrtcServerStackTable source) {
            super(tableBuilder, source);
        }


        @Override
        public PbSort getSort() {
            return WebrtcServerStackTable.SORT;
        }


        @Override
        public WebrtcServerStack createGraph(final ObjectGraphOptions options) {
            // Passing the default for backendName makes the overload below create a new websocket
            // stack to act as the backend.
            return this.createGraph(
                options,
                PbDefaultable.getDefault());
        }


        /**
         * Sets only the backend name in the new config; the user directory and HTTP client names
         * keep whatever the options builder gives them.
         */
        public WebrtcServerStack createGraph(
            final ObjectGraphOptions options,
            final PbDefaultable<PbOptional<CsObjectRecordName>> backendName) {
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(backendName, "backendName");

            WebrtcServerOptions.Builder configBuilder = WebrtcServerOptions.Builder.newInstance();
            // With the default, a websocket stack is built through the shared table builder and
            // added there as a side effect. An explicit value is used as given, so an empty
            // optional leaves the stack without a backend.
            if (backendName.isDefault()) {
                final WebsocketStack websocketStack = tableBuilder.websocketStacks().createGraph(options);
                configBuilder.setBackendName(websocketStack.getName());
            }
            else {
                configBuilder.setBackendName(backendName.get());
            }

            // Each generated stack gets a fresh UUID-based name, and its metadata records which
            // generator produced it.
            final WebrtcServerStack object = WebrtcServerStack.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getComment())
                .setVisible(options.isVisible())
                .setEnabled(options.isEnabled())
                .setConfig(configBuilder.build())
                .setAnynodefeMetaData(WebrtcServerStackAnynodefeMetaData.Builder.newInstance()
                    .setGeneratedBy(options.getGeneratedBy())
                    .build()
                )
                .build();
            // The stack is added to this builder before it is returned, so callers need not add it
            // themselves.
            add(object);
            return object;
        }


        @Override
        public WebrtcServerStack createDetached(
            final String comment,
            final boolean visible,
            final boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");
            // Unlike createGraph, no config or metadata is set and no other records are created.
            final WebrtcServerStack object = WebrtcServerStack.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(comment)
                .setVisible(visible)
                .setEnabled(enabled)
                .build();
            add(object);
            return object;
        }


        /**
         * Replace all occurrences of {@link WebrtcServerOptions#getBackendName()} which reference
         * the object <code>oldName</code> with the object <code>newName</code>.
         *
         * @param oldName name of the object replaced.
         *   Return immediately if oldName is equal to newName.
         */
        public void replaceBackendName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Equal old and new names change nothing, so the scan is skipped.
            if (newName.equals(oldName)) {
                return;
            }

            // Records are rebuilt rather than edited in place. Each match gets a copy with the new
            // backend name, which replace swaps in under the same record name. Reassigning the
            // loop variable changes only the local reference.
            for (WebrtcServerStack object: this) {

                // Whole optionals are compared, so an empty oldName matches every stack that has
                // no backend name.
                if (object.getConfig().getBackendName().equals(oldName)) {
                    final WebrtcServerOptions options = object.getConfig().newBuilder()
                        .setBackendName(newName)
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
        public void removeBackendName(final CsObjectRecordName name) {
            // Removal is a replacement with an empty optional. Removing backend X leaves each
            // stack that named X with no backend name, while other stacks are untouched.
            replaceBackendName(PbOptional.of(name), PbOptional.empty());
        }


        /**
         * Replace all occurrences of {@link WebrtcServerOptions#getUsrDirectoryName()} which reference
         * the object <code>oldName</code> with the object <code>newName</code>.
         *
         * @param oldName name of the object replaced.
         *   Return immediately if oldName is equal to newName.
         */
        public void replaceUsrDirectoryName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }

            for (WebrtcServerStack object: this) {

                // As with the backend name, an empty oldName selects stacks with no user directory
                // name, and each match is rebuilt and swapped in with replace.
                if (object.getConfig().getUsrDirectoryName().equals(oldName)) {
                    final WebrtcServerOptions options = object.getConfig().newBuilder()
                        .setUsrDirectoryName(newName)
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
        public void removeUsrDirectoryName(final CsObjectRecordName name) {
            replaceUsrDirectoryName(PbOptional.of(name), PbOptional.empty());
        }


        /**
         * Replace all occurrences of {@link WebrtcServerOptions#getHttpClientName()} which reference
         * the object <code>oldName</code> with the object <code>newName</code>.
         */
        public void replaceHttpClientName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }

            for (WebrtcServerStack object: this) {

                // Only the HTTP client name is rewritten; the backend and user directory names of
                // the matched stack are carried over by newBuilder.
                if (object.getConfig().getHttpClientName().equals(oldName)) {
                    final WebrtcServerOptions options = object.getConfig().newBuilder()
                        .setHttpClientName(newName)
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
        public void removeHttpClientName(final CsObjectRecordName name) {
            replaceHttpClientName(PbOptional.of(name), PbOptional.empty());
        }


        @Override
        public void removeReferences(final CsObjectRecordName name) {
            // Run when a WebRTC server stack is removed: operand A and B names in both the plain
            // and hysteresis condition rule sets, and the telephony stacks' server stack name, are
            // cleared of it.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telephonyViaWebrtcStacks().removeWebrtcStackName(name);
        }


        @Override
        public void replaceReferences(
            final CsObjectRecordName oldName,
            final CsObjectRecordName newName) {
            // The per-field replace methods compare optionals, so both names are wrapped before
            // the condition and telephony stack updates.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.telephonyViaWebrtcStacks().replaceWebrtcStackName(optOldName, optNewName);
        }


        @Override
        WebrtcServerStackTable build(final ConfigStatusObjectTable table) {
            // Hands this builder to the table constructor, which takes its records as the new
            // table's contents.
            return new WebrtcServerStackTable(table, this);
        }
    }
}

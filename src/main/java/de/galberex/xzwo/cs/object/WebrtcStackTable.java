/*
 * Holds the WebrtcStack records of a larger CsObjectTable, keyed by name, and follows the name
 * links between them and other record sorts. Query methods read sibling tables through the
 * enclosing `table`. They either collect the TelwebrtcStack records that name a given stack, or
 * walk the websocket stack, user directory and HTTP client that a stack names. The nested Builder
 * edits its own records when a directory or backend name changes or disappears. Through
 * `tableBuilder` it also updates condition rules and TelwebrtcStack records that name a renamed or
 * removed webrtc stack.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.http.client.HttpClient;
import de.galberex.xzwo.telwebrtc.TelwebrtcStack;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.webrtc.WebrtcOptions;
import de.galberex.xzwo.webrtc.WebrtcStack;
import de.galberex.xzwo.websocket.WebsocketStack;

import java.util.HashSet;

/**
 * Define Table to map WebrtcStacks with their name.
 */
public final class WebrtcStackTable extends CsSortObjectTable<WebrtcStack> {

    /**
     * PbSort of objects stored in this table.
     */
    public static final PbSort SORT = WebrtcStack.SORT;

    /**
     * Private, so instances come only from Builder.build, which passes the finished enclosing
     * table that the query and traverse methods later use to reach sibling tables.
     */
    private WebrtcStackTable(final CsObjectTable table, final Builder builder) {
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
     * Add all TelwebrtcStack objects to given CsObjectTable.Builder that reference the
     * given WebrtcStack by its name.
     *
     * @param object the WebrtcStack
     * @param builder the CsObjectTable.Builder
     *
     * @exception NullPointerException if object == null or builder == null.
     */
    public void addByWebrtcStackNameReferencingTelwebrtcStack(final WebrtcStack object,
                                                              final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Scans every TelwebrtcStack in the enclosing table, so the cost grows with that table's
        // size; matching is by record name, not by object identity.
        for (final TelwebrtcStack referencingObject : table.telwebrtcStacks()) {
            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                    .getWebrtcStackName();
            // A TelwebrtcStack whose webrtc stack name is empty references nothing and is skipped
            // before the name comparison.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telwebrtcStacks().add(referencingObject);
            }
        }
    }


    /**
     * Return the set of TelwebrtcStack objects that reference the given WebrtcStack by its name.
     *
     * @param object the WebrtcStack
     * @return the CsObjectTable determined by the given WebrtcStack. The result
     *         never returns null.
     *
     * @exception NullPointerException if object == null.
     */
    public CsObjectTable  getByWebrtcStackNameReferencingTelwebrtcStack(final WebrtcStack object) {
        // A fresh builder keeps the result limited to the matching TelwebrtcStack records.
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByWebrtcStackNameReferencingTelwebrtcStack(object, builder);

        return builder.build();
    }


    /**
     * Add all CsObject objects to given CsObjectTable.Builder that reference the
     * given WebrtcStack.
     *
     * @param object the WebrtcStack
     * @param builder the CsObjectTable.Builder
     *
     * @exception NullPointerException if object == null or builder == null.
     */
    public void addReferencingObjects(final WebrtcStack object, final CsObjectTable.Builder builder) {
        // The parent's collection runs first, then the TelwebrtcStack matches are added to the
        // same builder, so callers get both in one table.
        super.addReferencingObjects(object, builder);

        addByWebrtcStackNameReferencingTelwebrtcStack(object, builder);
    }


    /**
     * Visits the given WebrtcStack once and, if the visitor asks for it, the
     * websocket stack, user directory and HTTP client it references.
     */
    public void traverse(final WebrtcStack object,
                         final PbOptional<CsObjectRecord<?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects,
                         final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The shared name set stops repeats and cycles: a stack reached from two parents is
        // visited only the first time. It is marked before visiting, so a path leading back to it
        // ends here.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());

            // The visitor's boolean decides whether to descend. On false, none of the three
            // referenced objects is walked from here, yet the stack stays marked as visited.
            if (visitor.visit(parent, object)) {

                // The backend name is looked up in the websocket stack table. An empty or unknown
                // name yields nothing, and that branch is silently skipped.
                final PbOptional<WebsocketStack> websocketStack = table
                        .websocketStacks().get(object.getConfig().getBackendName());
                if (websocketStack.isPresent()) {
                    // This stack is passed as the parent, so the visitor sees which record led to
                    // the websocket stack; the same visited set flows down.
                    table.websocketStacks().traverse(websocketStack.get(),
                                                     PbOptional.of((CsObjectRecord<?>) object),
                                                     visitedObjects,
                                                     visitor);
                }
                // Same lookup-then-descend pattern for the user directory named in the stack's
                // options.
                final PbOptional<UsrDirectory> directory = table
                        .usrDirectories().get(object.getConfig().getUsrDirectoryName());
                if (directory.isPresent()) {
                    table.usrDirectories().traverse(directory.get(),
                                                    PbOptional.of((CsObjectRecord<?>) object),
                                                    visitedObjects,
                                                    visitor);
                }
                // Same pattern for the HTTP client; the three lookups are independent, so a
                // missing one does not stop the others.
                final PbOptional<HttpClient> httpClient = table
                        .httpClients().get(object.getConfig().getHttpClientName());
                if (httpClient.isPresent()) {
                    table.httpClients().traverse(httpClient.get(),
                                                 PbOptional.of((CsObjectRecord<?>) object),
                                                 visitedObjects,
                                                 visitor);
                }
            }
        }
    }


    /**
     * Returns a builder initialised with the content of this table.
     */
    Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
        // The copy is bound to the given table builder so that rename and removal cascades can
        // reach sibling builders.
        return Builder.copyOf(tableBuilder, this);
    }


    /**
     * Builder for WebrtcStackTable.
     */
    public static final class Builder extends CsSortObjectTable.Builder<WebrtcStack> {

        static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(final CsObjectTable.Builder tableBuilder,
                              final WebrtcStackTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(final CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(final CsObjectTable.Builder tableBuilder, final WebrtcStackTable source) {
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


        /**
         * Removal is a replacement with an empty name, so stacks naming the directory stay in the
         * table with that reference cleared.
         */
        public void removeDirectoryName(final CsObjectRecordName name) {
            replaceDirectoryName(PbOptional.of(name), PbOptional.empty());
        }


        public void replaceDirectoryName(final PbOptional<CsObjectRecordName> oldName,
                                         final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal old and new names would change nothing, so the loop is skipped. For example,
            // both empty returns at once.
            if (newName.equals(oldName)) {
                return;
            }

            // WebrtcStack and its options are rebuilt through builders rather than edited. Each
            // match gets a new options object, a new record, and a replace call.
            for (WebrtcStack object : this) {
                WebrtcOptions.Builder configBuilder = object.getConfig().newBuilder();
                // For example, oldName `dirA` and newName empty: only stacks whose user directory
                // is `dirA` get an empty directory name; the rest keep theirs.
                if (configBuilder.getUsrDirectoryName().equals(oldName)) {
                    configBuilder.setUsrDirectoryName(newName);
                    object = object.newBuilder()
                                   .setConfig(configBuilder.build())
                                   .build();
                    // The loop variable now holds the rebuilt record, which replace stores in this
                    // builder.
                    replace(object);
                }
            }
        }


        /**
         * Like removeDirectoryName, but clears the backend (websocket stack) name instead.
         */
        public void removeBackendName(final CsObjectRecordName name) {
            replaceBackendName(PbOptional.of(name), PbOptional.empty());
        }


        /**
         * Same match-and-rebuild steps as replaceDirectoryName, applied to the backend name.
         */
        public void replaceBackendName(final PbOptional<CsObjectRecordName> oldName,
                                       final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (WebrtcStack object : this) {
                WebrtcOptions.Builder configBuilder = object.getConfig().newBuilder();
                if (configBuilder.getBackendName().equals(oldName)) {
                    configBuilder.setBackendName(newName);
                    object = object.newBuilder()
                                   .setConfig(configBuilder.build())
                                   .build();
                    replace(object);
                }
            }
        }


        @Override
        public void removeReferences(final CsObjectRecordName name) {
            // When a webrtc stack called `name` goes away, these calls clear its name from operand
            // A and B of both plain and hysteresis ruleset rules. The last call clears it from
            // TelwebrtcStack records, so no sibling keeps a stale name.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            tableBuilder.telwebrtcStacks().removeWebrtcName(name);
        }


        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
            // Sibling replace methods take optionals. Both names are present here, so a rename
            // rewrites references and never clears them.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder.telwebrtcStacks().replaceWebrtcName(optOldName, optNewName);
        }


        /**
         * Package-private and given the finished enclosing table, which the new table keeps for
         * its cross-table queries.
         */
        WebrtcStackTable build(final CsObjectTable table) {
            return new WebrtcStackTable(table, this);
        }
    }
}

package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ev.smtp.EvSmtp;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.smtp.client.SmtpClient;
import de.galberex.xzwo.smtp.client.SmtpClientOptions;

import java.util.HashSet;
import java.util.Iterator;

public final class SmtpClientTable extends CsSortObjectTable<SmtpClient> {

    public static final PbSort SORT = SmtpClient.SORT;

    private SmtpClientTable(final CsObjectTable table, final Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Adds objects referencing the given SmtpClient by the name of the smtp client
     * to the given builder.
     *
     * @param object  the smtp client
     * @param builder the builder that is updated with objects referencing
     *                the given SmtpClient by the name of the smtp client.
     */
    public void addByEvSmtpOptionsSmtpClientNameReferencingEvSmtpClient(
            final SmtpClient object, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Every transport in the whole table is scanned, so the cost grows with the number of
        // transports, not with the number of matches.
        for (final EvSmtp referencingObject : table.evSmtpTransports()) {
            final PbOptional<CsObjectRecordName> name =
                    referencingObject.getConfig().getSmtpClientName();
            // Only transports whose options carry a client name are compared; a transport with no
            // name never counts as referencing any client.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.evSmtpTransports().add(referencingObject);
            }
        }
    }

    /**
     * Returns a table of objects referencing the given SmtpClient by the name of the
     * smtp client.
     *
     * @param object the SmtpClient
     * @return a table of objects referencing the given SmtpClient.
     */
    public CsObjectTable getByEvSmtpOptionsSmtpClientNameReferencingEvSmtpClient(
            final SmtpClient object) {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByEvSmtpOptionsSmtpClientNameReferencingEvSmtpClient(object, builder);
        return builder.build();
    }

    /**
     * Adds referencing objects for the given SmtpClient.
     *
     * @param object  the SmtpClient
     * @param builder the builder for the referencing objects.
     */
    @Override
    public void addReferencingObjects(
            final SmtpClient object, final CsObjectTable.Builder builder) {
        // The base class adds its own referencing objects first; the transports that name this
        // client are added after them.
        super.addReferencingObjects(object, builder);
        addByEvSmtpOptionsSmtpClientNameReferencingEvSmtpClient(object, builder);
    }

    @Override
    public void traverse(
            final SmtpClient object,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // The visited set is checked and filled before the visitor runs, so a cycle of references
        // back to this client stops here instead of recursing forever; each name is visited at
        // most once per traversal.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // Children are walked only when the visitor returns true, so a visitor can prune the
            // subtree below this client.
            if (visitor.visit(parent, object)) {
                // The in-stack is looked up by the name held in the options; a name with no
                // matching in-stack yields an empty result and is skipped, not reported.
                final PbOptional<InStack> inStack =
                        table.inStacks().get(object.getConfig().getInStackName());
                if (inStack.isPresent()) {
                    // This client is passed as the parent, so the visitor sees the in-stack as
                    // reached from it.
                    table.inStacks().traverse(
                            inStack.get(), PbOptional.of((CsObjectRecord<?>) object),
                            visitedObjects, visitor);
                }
                final PbOptional<InsStack> insStack =
                        table.insStacks().get(object.getConfig().getInsStackName());
                if (insStack.isPresent()) {
                    table.insStacks().traverse(
                            insStack.get(), PbOptional.of((CsObjectRecord<?>) object),
                            visitedObjects, visitor);
                }
            }
        }
    }

    /*
     * Builder
     */

    public static final class Builder extends CsSortObjectTable.Builder<SmtpClient> {

        static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(final CsObjectTable.Builder tableBuilder, final SmtpClientTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(final CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(final CsObjectTable.Builder tableBuilder, final SmtpClientTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SmtpClientTable.SORT;
        }

        /**
         * Replace all SmtpClients with according replacement by name of an in-stack
         *
         * @param oldName previous name of an in-stack object
         * @param newName new name of an in-stack object
         */
        public void
        replaceInStackName(
                final PbOptional<CsObjectRecordName> oldName,
                final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Renaming to the same value would change nothing, so no object is rebuilt. Both empty
            // counts as equal too.
            if (newName.equals(oldName)) {
                return;
            }
            final Iterator<SmtpClient> iterator = iterator();
            while (iterator.hasNext()) {
                SmtpClient object = iterator.next();
                // The comparison is on optionals, so an empty oldName matches every client that
                // has no in-stack set.
                if (object.getConfig().getInStackName().equals(oldName)) {

                    // Records are rebuilt rather than changed in place: new options first, then a
                    // new client carrying them.
                    final SmtpClientOptions options = object.getConfig().newBuilder()
                            .setInStackName(newName)
                            .build();

                    object = object.newBuilder()
                            .setConfig(options)
                            .build();

                    // replace the object
                    replace(object);
                }
            }
        }

        /**
         * Clear the reference to an in-stack in all SmtpClients referencing it by name
         *
         * @param name name of an in-stack object
         */
        public void removeInStackName(final CsObjectRecordName name) {
            // Clearing is a rename to empty, so every client that named this in-stack ends up with
            // no in-stack.
            replaceInStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replace all SmtpClients with according replacement by name of an ins-stack
         *
         * @param oldName previous name of an ins-stack object
         * @param newName new name of an ins-stack object
         */
        public void
        replaceInsStackName(
                final PbOptional<CsObjectRecordName> oldName,
                final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Same early return as for in-stacks: equal old and new names leave the table
            // untouched.
            if (newName.equals(oldName)) {
                return;
            }
            final Iterator<SmtpClient> iterator = iterator();
            while (iterator.hasNext()) {
                SmtpClient object = iterator.next();
                // An empty oldName matches every client with no ins-stack set.
                if (object.getConfig().getInsStackName().equals(oldName)) {

                    final SmtpClientOptions options = object.getConfig().newBuilder()
                            .setInsStackName(newName)
                            .build();

                    object = object.newBuilder()
                            .setConfig(options)
                            .build();

                    // replace the object
                    replace(object);
                }
            }
        }

        /**
         * Clear the reference to an ins-stack in all SmtpClients referencing it by name
         *
         * @param name name of an ins-stack object
         */
        public void removeInsStackName(final CsObjectRecordName name) {
            // Clearing is a rename to empty, so matching clients end up with no ins-stack.
            replaceInsStackName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(final CsObjectRecordName name) {
            // When a client is removed, condition rules that name it as operand A or B, in plain
            // and hysteresis rulesets, are removed so none keeps a dangling name.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
        }

        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
            // Both names are wrapped as present optionals because the condition builders take
            // optional old and new names.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            // A client rename is passed on to all four operand slots of the conditions so their
            // references follow the new name.
            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
        }

        @Override
        SmtpClientTable
        build(final CsObjectTable table) {
            // The table is built against the finished outer table, which it reads through later
            // for lookups across tables.
            return new SmtpClientTable(table, this);
        }
    }

    SmtpClientTable.Builder
    newBuilder(final CsObjectTable.Builder tableBuilder) {
        // The copy starts from this table's contents, so edits go to the new builder and this
        // table stays as it is.
        return SmtpClientTable.Builder.copyOf(tableBuilder, this);
    }
}

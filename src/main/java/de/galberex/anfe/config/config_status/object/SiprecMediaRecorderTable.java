/*
 * Holds the SIPREC media recorder records of a config status table and follows references to and
 * from them. Incoming references come from media recorders whose backend name equals a recorder's
 * name; these are found by scanning all media recorders. Outgoing references are followed by
 * traverse, which steps from a recorder to the telephony-via-SIP stack named as its SIP node. The
 * nested Builder creates records with fresh UUID names and default options. It rewrites the SIP
 * node name across recorders, and when a recorder is removed or renamed it updates conditions and
 * media recorder backend names.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorderAnynodefeMetaData;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorderOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Immutable table, created only through its Builder's build, whose records all carry
 * SiprecMediaRecorder.SORT.
 */
public final class
SiprecMediaRecorderTable extends ConfigStatusSortObjectTable<SiprecMediaRecorder> {

    /**
     * Shared by the table and its Builder so both report the record's own sort.
     */
    public static final PbSort SORT = SiprecMediaRecorder.SORT;

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Private, so instances come only from Builder.build, which passes the owning table so
     * cross-table lookups such as table.mediaRecorders() work.
     */
    private SiprecMediaRecorderTable(ConfigStatusObjectTable table, SiprecMediaRecorderTable.Builder builder) {
        super(table, builder);
    }

    /**
     * Adds to builder every media recorder whose backend name equals this recorder's name;
     * recorders without a backend name are skipped.
     */
    public void addByBackendNameReferencingMediaRecorders(SiprecMediaRecorder object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object,  "object");
        PbArguments.checkNotNull(builder, "builder");
        // A linear scan over every media recorder in the owning table, so the cost grows with the
        // number of media recorders rather than with the number of matches.
        for (MediaRecorder referencingObject : table.mediaRecorders()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendName();
            if (!name.isPresent()) {
                continue;
            }
            // Compares this recorder's name with the backend name; for example, a media recorder
            // whose backend names recorder R is added when object is R and skipped for any other
            // recorder.
            if (object.getName().equals(name.get())) {
                builder.mediaRecorders().add(referencingObject);
                continue;
            }
        }
    }

    /**
     * Collects the media recorders that name this recorder as backend into a fresh, standalone
     * table.
     */
    public ConfigStatusObjectTable getByBackendNameReferencingMediaRecorders(SiprecMediaRecorder object) {
        // The new builder is not tied to this table, so the result holds only the referencing
        // media recorders.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByBackendNameReferencingMediaRecorders(object, builder);
        return builder.build();
    }

    /**
     * Calls the base class's references first, then adds the backend-name referrers that only this
     * table knows about.
     */
    @Override
    public void addReferencingObjects(SiprecMediaRecorder object, ConfigStatusObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addByBackendNameReferencingMediaRecorders(object, builder);
    }
    @Override
    public void traverse(SiprecMediaRecorder object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects,
                         ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object,         "object");
        PbArguments.checkNotNull(parent,         "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor,        "visitor");
        // Names already in the set end the walk at once, which keeps cycles through the SIP node
        // from looping and visits each record at most once per set.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        // Marked before visiting, so a path that leads back here stops at the check above instead
        // of recursing.
        visitedObjects.add(object.getName());
        // The visitor sees the recorder before anything it leads to, together with the record it
        // was reached from.
        boolean preorderResult = visitor.visit(parent, object);
        // A false result from the visitor prunes the walk below this recorder; the recorder itself
        // is still marked visited.
        if (!preorderResult) {
            return;
        }
        {
            // A missing or dangling SIP node name gives an empty result, and the walk simply ends
            // here.
            PbOptional<TelephonyViaSipStack> sipNode = table.telephonyViaSipStacks().get(object.getConfig().getSipNodeName());
            if (sipNode.isPresent()) {
                // Passes this recorder as the parent, so the stack's visit knows it was reached
                // through the recorder; the shared visited set carries over.
                table.telephonyViaSipStacks().traverse(sipNode.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    @Override
    SiprecMediaRecorderTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // Starts the builder with this table's records, so edits do not touch the immutable table.
        return SiprecMediaRecorderTable.Builder.copyOf(tableBuilder, this);
    }

    public static final class
    Builder extends ConfigStatusSortObjectTable.Builder<SiprecMediaRecorder> {

        /**
         * Empty builder tied to the given table builder, through which the reference methods reach
         * the other sub-tables.
         */
        static SiprecMediaRecorderTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new SiprecMediaRecorderTable.Builder(tableBuilder);
        }

        static SiprecMediaRecorderTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, SiprecMediaRecorderTable source) {
            return new SiprecMediaRecorderTable.Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, SiprecMediaRecorderTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        /**
         * Builds a recorder with a fresh UUID name and default options, takes comment, visibility,
         * enabled flag and generator from options, adds it to this builder and returns it.
         */
        @Override
        public SiprecMediaRecorder createGraph(ObjectGraphOptions options) {
            PbArguments.checkNotNull(options,  "options");
            SiprecMediaRecorderOptions config = SiprecMediaRecorderOptions.getDefaultInstance();
            SiprecMediaRecorder object = SiprecMediaRecorder.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(SiprecMediaRecorderAnynodefeMetaData.Builder.newInstance()
                        .setGeneratedBy(options.getGeneratedBy())
                        .build())
                    .setConfig(config)
                    .build();
            add(object);
            return object;
        }

        /**
         * Like createGraph but sets no metadata, so the record carries no generator.
         */
        @Override
        public SiprecMediaRecorder createDetached(String comment, boolean visible, boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");
            SiprecMediaRecorderOptions options = SiprecMediaRecorderOptions.getDefaultInstance();
            SiprecMediaRecorder object = SiprecMediaRecorder.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .setConfig(options)
                    .build();
            add(object);
            return object;
        }

        /**
         * Points every recorder whose SIP node equals oldName at newName; an empty newName clears
         * the reference. Equal names change nothing.
         */
        public void replaceSipNodeName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Equal names would turn every matching record into an identical copy, so the loop is
            // skipped.
            if (oldName.equals(newName)) {
                return;
            }
            for (SiprecMediaRecorder object : this) {
                // Recorders without a SIP node are skipped, so an empty oldName matches nothing.
                if ((object.getConfig().getSipNodeName().isPresent() == false) ||
                    (object.getConfig().getSipNodeName().equals(oldName) == false)) {
                    continue;
                }
                // Only the SIP node name changes; every other option is copied from the old
                // record.
                SiprecMediaRecorderOptions options = object.getConfig();
                // Records are immutable, so the options and record are rebuilt and swapped in
                // under the same name.
                options = options.newBuilder()
                                 .setSipNodeName(newName)
                                 .build();
                object = object.newBuilder()
                               .setConfig(options)
                               .build();
                // Replaces the record with the same name, so other records that point at this
                // recorder stay valid.
                replace(object);
            }
        }

        public void removeSipNodeName(CsObjectRecordName name) {
            // Removing is a replace with an empty name, which leaves the recorders without a SIP
            // node.
            replaceSipNodeName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Only conditions and media recorder backend names can point at a SIPREC media recorder,
         * so only those are cleared.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.mediaRecorders().removeBackendName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            // Media recorders that used oldName as their backend name now name newName.
            tableBuilder.mediaRecorders().replaceBackendName(optOldName, optNewName);
        }

        /**
         * Freezes the builder's records into a table owned by the given config status table.
         */
        @Override
        SiprecMediaRecorderTable build(ConfigStatusObjectTable table) {
            return new SiprecMediaRecorderTable(table, this);
        }
    }
}

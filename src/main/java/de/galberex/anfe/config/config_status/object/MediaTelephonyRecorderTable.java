/*
 * Holds the media telephony recorder records of a config status object table, together with the
 * builder used to change them. The table finds media recorders whose backend name equals a
 * recorder's name, and it walks from a recorder into its telephony stack and its telephony
 * forwarding stack. The builder creates recorders that get fresh UUID names and default options,
 * and it rewrites or clears the stack names stored in recorder configs. It also keeps conditions
 * and media recorders in step when a recorder is removed or renamed. Tables come from
 * Builder.build, and newBuilder copies a built table back into a builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorderAnynodefeMetaData;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorderOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class MediaTelephonyRecorderTable extends ConfigStatusSortObjectTable<MediaTelephonyRecorder> {
    public static final PbSort SORT = MediaTelephonyRecorder.SORT;

    private MediaTelephonyRecorderTable(ConfigStatusObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Scans every media recorder of the owning table and adds to the builder each one whose
     * backend name is present and equal to the recorder's name; media recorders without a backend
     * name are skipped.
     */
    public void addByBackendNameReferencingMediaRecorders(MediaTelephonyRecorder object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MediaRecorder referencingObject : table.mediaRecorders()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendName();
            if (name.isPresent()) {
                if (object.getName().equals(name.get())) {
                    builder.mediaRecorders().add(referencingObject);
                }
            }
        }
    }

    /**
     * Collects the referencing media recorders into a fresh, otherwise empty table, so callers get
     * them as a standalone table.
     */
    public ConfigStatusObjectTable getByBackendNameReferencingMediaRecorders(MediaTelephonyRecorder object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        this.addByBackendNameReferencingMediaRecorders(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(MediaTelephonyRecorder object, ConfigStatusObjectTable.Builder builder) {
        // Backend-name references are added after the ones found by the superclass, so the builder
        // holds both kinds.
        super.addReferencingObjects(object, builder);
        addByBackendNameReferencingMediaRecorders(object, builder);
    }

    /**
     * Traverses object graph, visiting all child objects.
     *
     * @param object         the object at which to start the visiting.
     * @param parent         the parent or referencing object or {@link Optional#empty} if there is no parent.
     * @param visitedObjects an in-out-variable of all visited objects (all objects, which have been added to {@code visitor} will be added to this set).
     * @param visitor        the {@link ConfigStatusObjectRecordTraverseVisitor}.
     * @see ConfigStatusObjectRecordTraverseVisitor#visit
     */
    @Override
    public void traverse(MediaTelephonyRecorder object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is recorded before the visitor runs, so a cycle that leads back to this
        // recorder stops here instead of recursing forever.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // If the visitor returns false, the stacks are not traversed, but the recorder still
            // stays in visitedObjects.
            if (visitor.visit(parent, object)) {
                // Passing the recorder as parent lets the visitor see which record led to the
                // stack; a stack whose lookup yields nothing is skipped without error.
                PbOptional<TelephonyStack> telStack = this.table.telephonyStacks().get(object.getConfig().getTelephonyStackName());
                if (telStack.isPresent()) {
                    this.table.telephonyStacks().traverse(telStack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
                PbOptional<TelephonyForwardingStack> telfwStack = this.table.telephonyForwardingStacks().get(object.getConfig().getTelephonyForwardingStackName());
                if (telfwStack.isPresent()) {
                    this.table.telephonyForwardingStacks().traverse(telfwStack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }

    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // The copy is bound to the given table builder, so later reference updates go through that
        // builder's other tables.
        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends ConfigStatusSortObjectTable.Builder<MediaTelephonyRecorder> {
        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, MediaTelephonyRecorderTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, MediaTelephonyRecorderTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        @Override
        public MediaTelephonyRecorder createGraph(ObjectGraphOptions options) {
            // Builds a recorder with a new UUID name, default options and metadata that records
            // options.getGeneratedBy(), then adds it to this builder; no telephony stack or
            // forwarding stack is created or linked.
            PbArguments.checkNotNull(options, "options");

            MediaTelephonyRecorderOptions config = MediaTelephonyRecorderOptions.getDefaultInstance();

            MediaTelephonyRecorder object = MediaTelephonyRecorder.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(MediaTelephonyRecorderAnynodefeMetaData.Builder.newInstance().setGeneratedBy(options.getGeneratedBy()).build())
                    .setConfig(config)
                    .build();
            add(object);

            return object;
        }

        @Override
        public MediaTelephonyRecorder createDetached(String comment, boolean visible, boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");

            MediaTelephonyRecorderOptions options = MediaTelephonyRecorderOptions.getDefaultInstance();

            MediaTelephonyRecorder object = MediaTelephonyRecorder.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .setConfig(options)
                    .build();
            add(object);

            return object;
        }

        public void replaceTelephonyStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Equal optionals, including two empty ones, mean nothing would change, so no record
            // is rebuilt.
            if (oldName.equals(newName)) {
                return;
            }
            for (MediaTelephonyRecorder object : this) {
                // Only recorders whose stack name is present and equals oldName are rewritten, so
                // an empty oldName matches nothing; for example, oldName empty with newName "X"
                // leaves every recorder as it is.
                if (!object.getConfig().getTelephonyStackName().isPresent() || !object.getConfig().getTelephonyStackName().equals(oldName)) {
                    continue;
                }
                MediaTelephonyRecorderOptions options = object.getConfig();
                // Options and record are rebuilt through their builders, and replace stores the
                // new record under the same name.
                options = options.newBuilder()
                        .setTelStackName(newName)
                        .build();
                object = object.newBuilder()
                        .setConfig(options)
                        .build();
                replace(object);
            }
        }

        public void removeTelephonyStackName(CsObjectRecordName name) {
            // Removal is a rename to empty, which clears the stack name on every recorder that
            // refers to name.
            replaceTelephonyStackName(PbOptional.of(name), PbOptional.empty());
        }

        public void replaceTelephonyForwardingStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Same early exit as in replaceTelephonyStackName: equal optionals change nothing.
            if (oldName.equals(newName)) {
                return;
            }
            for (MediaTelephonyRecorder object : this) {
                // Same matching rule as for telephony stacks: an absent forwarding stack name
                // never matches, and neither does an empty oldName.
                if (!object.getConfig().getTelephonyForwardingStackName().isPresent() || !object.getConfig().getTelephonyForwardingStackName().equals(oldName)) {
                    continue;
                }
                MediaTelephonyRecorderOptions options = object.getConfig();
                options = options.newBuilder()
                        .setTelephonyForwardingStack(newName)
                        .build();
                object = object.newBuilder()
                        .setConfig(options)
                        .build();
                replace(object);
            }
        }

        public void removeTelephonyForwardingStackName(CsObjectRecordName name) {
            // Clears the forwarding stack name on every recorder that refers to name.
            replaceTelephonyForwardingStackName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            // A recorder name can appear in all four condition operand slots and as a media
            // recorder's backend name, so each of these uses is cleared.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.mediaRecorders().removeBackendName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // The target methods take optionals, so both names are wrapped once here.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.mediaRecorders().replaceBackendName(optOldName, optNewName);
        }

        @Override
        MediaTelephonyRecorderTable build(ConfigStatusObjectTable table) {
            // The built table gets its records from this builder and is linked to the owning table
            // that is passed in.
            return new MediaTelephonyRecorderTable(table, this);
        }
    }

}

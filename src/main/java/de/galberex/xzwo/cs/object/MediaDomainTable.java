/*
 * Keeps the MediaDomain records of a larger CsObjectTable and answers reverse lookups: given a
 * media domain, it finds the media pump domains or RecsiprecStack records whose config holds that
 * domain's name in one particular field. Each add method scans the enclosing table and appends
 * matches to a caller-supplied CsObjectTable.Builder. Its get twin wraps the same scan in a fresh
 * builder and returns the built table. addReferencingObjects chains the base-class lookup with the
 * ten pump-domain scans. The nested Builder edits sibling sorts through the shared tableBuilder so
 * that removing or renaming a domain name also clears or rewrites it in conditions and pump
 * domains.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.media.domain.MediaDomain;
import de.galberex.xzwo.media.pump.MediaPumpDomain;
import de.galberex.xzwo.recsiprec.RecsiprecStack;

import java.util.HashSet;

/**
 * Table of {@link MediaDomain} objects.
 */
public final class MediaDomainTable extends CsSortObjectTable<MediaDomain> {

    /** The object sort. */
    public static final PbSort SORT = MediaDomain.SORT;

    /**
     * Private, so instances come only from Builder.build, which passes itself in. The lookups
     * below read other sorts through the inherited table reference, for example
     * table.mediaPumpDomains().
     */
    private MediaDomainTable(CsObjectTable table,
                             MediaDomainTable.Builder builder) {
        super(table, builder);
    }

    /**
     * Returns the same sort as Builder.getSort, so a table and the builder it came from report the
     * same sort.
     */
    @Override
    public PbSort getSort() {
        return SORT;
    }

    /** Delivers referencing {@link MediaPumpDomain} objects into {@code builder}. */
    public void
    addByMasterSlaveFlowOptionsAudioOptionsDecoderMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object,
            final CsObjectTable.Builder builder) {
        // Both arguments are checked before the scan starts, so a bad argument is reported before
        // any pump domain is read.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Linear scan over the media pump domains of the enclosing table. Cost grows with the
        // number of pump domains, and matches are appended in the table's iteration order.
        for (MediaPumpDomain referencingObject : table.mediaPumpDomains()) {
            // The master-slave flow options and their audio options are read without a presence
            // check. Only the final decoder domain name is optional.
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                                                                   .getMasterSlaveFlowOptions()
                                                                   .getAudioOptions()
                                                                   .getDecoderMediaDomainName();
            // Pump domains with no decoder name set are skipped. Matching compares names, not
            // identities: a domain named "a" matches every pump domain whose decoder name equals
            // "a".
            if (name.isPresent() && object.getName().equals(name.get())) {
                // Appends to the caller's builder without clearing it. Repeated calls on one
                // builder accumulate results from every call.
                builder.mediaPumpDomains().add(referencingObject);
            }
        }
    }

    /** Returns referencing {@link MediaPumpDomain} objects as table. */
    public CsObjectTable getByMasterSlaveFlowOptionsAudioOptionsDecoderMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object) {
        // A fresh builder keeps the result limited to the matches of this one lookup.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByMasterSlaveFlowOptionsAudioOptionsDecoderMediaDomainNameReferencingMediaPumpDomains(
            object, builder);
        // The returned table holds only the pump domains found by the decoder scan. It is empty
        // when no pump domain names this domain there.
        return builder.build();
    }

    /** Delivers referencing {@link MediaPumpDomain} objects into {@code builder}. */
    public void
    addByMasterSlaveFlowOptionsAudioOptionsEncoderMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object,
            final CsObjectTable.Builder builder) {
        // Same checks and scan as the decoder lookup, but this one reads the encoder domain name.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MediaPumpDomain referencingObject : table.mediaPumpDomains()) {
            // The master-slave path is again read unguarded. Only the encoder name itself may be
            // absent.
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                                                                   .getMasterSlaveFlowOptions()
                                                                   .getAudioOptions()
                                                                   .getEncoderMediaDomainName();
            // Equal names match, and absent names are skipped, as in the decoder scan.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.mediaPumpDomains().add(referencingObject);
            }
        }
    }

    /** Returns referencing {@link MediaPumpDomain} objects as table. */
    public CsObjectTable getByMasterSlaveFlowOptionsAudioOptionsEncoderMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object) {
        // A fresh builder is filled only by the master-slave encoder scan.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByMasterSlaveFlowOptionsAudioOptionsEncoderMediaDomainNameReferencingMediaPumpDomains(
            object, builder);
        return builder.build();
    }

    /** Delivers referencing {@link MediaPumpDomain} objects into {@code builder}. */
    public void
    addByMasterSlaveFlowOptionsAudioOptionsPcmRecorderMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object,
            final CsObjectTable.Builder builder) {
        // This scan covers the PCM recorder field of the master-slave audio options.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MediaPumpDomain referencingObject : table.mediaPumpDomains()) {
            // The value comes from getPcmRecoderMediaDomainName on the master-slave audio options.
            // The replace and remove calls in Builder use the same spelling.
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                                                                   .getMasterSlaveFlowOptions()
                                                                   .getAudioOptions()
                                                                   .getPcmRecoderMediaDomainName();
            // Only pump domains with the recorder name set, and equal to this domain's name, are
            // collected.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.mediaPumpDomains().add(referencingObject);
            }
        }
    }

    /** Returns referencing {@link MediaPumpDomain} objects as table. */
    public CsObjectTable getByMasterSlaveFlowOptionsAudioOptionsPcmRecorderMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object) {
        // A fresh builder holds only the master-slave PCM recorder matches.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByMasterSlaveFlowOptionsAudioOptionsPcmRecorderMediaDomainNameReferencingMediaPumpDomains(
            object, builder);
        return builder.build();
    }

    /** Delivers referencing {@link MediaPumpDomain} objects into {@code builder}. */
    public void
    addByMasterSlaveFlowOptionsAudioOptionsProcessPacketDurationMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object,
            final CsObjectTable.Builder builder) {
        // This scan covers the process-packet-duration field of the master-slave audio options.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MediaPumpDomain referencingObject : table.mediaPumpDomains()) {
            // The master-slave path is read unguarded. The domain name at its end is optional.
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                                                                   .getMasterSlaveFlowOptions()
                                                                   .getAudioOptions()
                                                                   .getProcessPacketDurationMediaDomainName();
            // Absent names are skipped, and equal names are collected.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.mediaPumpDomains().add(referencingObject);
            }
        }
    }

    /** Returns referencing {@link MediaPumpDomain} objects as table. */
    public CsObjectTable getByMasterSlaveFlowOptionsAudioOptionsProcessPacketDurationMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object) {
        // A fresh builder holds only the master-slave packet-duration matches.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByMasterSlaveFlowOptionsAudioOptionsProcessPacketDurationMediaDomainNameReferencingMediaPumpDomains(
            object, builder);
        return builder.build();
    }

    /** Delivers referencing {@link MediaPumpDomain} objects into {@code builder}. */
    public void
    addByMasterSlaveFlowOptionsAudioOptionsProcessSilenceMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object,
            final CsObjectTable.Builder builder) {
        // This scan covers the process-silence field, the last of the five master-slave fields
        // scanned here.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MediaPumpDomain referencingObject : table.mediaPumpDomains()) {
            // The master-slave path is read unguarded, as in the other master-slave scans.
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                                                                   .getMasterSlaveFlowOptions()
                                                                   .getAudioOptions()
                                                                   .getProcessSilenceMediaDomainName();
            // Absent names are skipped, and equal names are collected.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.mediaPumpDomains().add(referencingObject);
            }
        }
    }

    /** Returns referencing {@link MediaPumpDomain} objects as table. */
    public CsObjectTable getByMasterSlaveFlowOptionsAudioOptionsProcessSilenceMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object) {
        // A fresh builder holds only the master-slave silence matches.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByMasterSlaveFlowOptionsAudioOptionsProcessSilenceMediaDomainNameReferencingMediaPumpDomains(
            object, builder);
        return builder.build();
    }

    /** Delivers referencing {@link MediaPumpDomain} objects into {@code builder}. */
    public void
    addBySlaveMasterFlowOptionsAudioOptionsDecoderMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object,
            final CsObjectTable.Builder builder) {
        // This is the first of five slave-master scans. They differ from the master-slave ones
        // only in the optional options block.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MediaPumpDomain referencingObject : table.mediaPumpDomains()) {
            // Slave-master flow options are optional. Pump domains without them are skipped here,
            // so get() below runs only when a value is present.
            if (referencingObject.getConfig().getSlaveMasterFlowOptions().isPresent()) {
                // Within a present slave-master block, the audio options are read directly. Only
                // the decoder name is optional.
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                                                                       .getSlaveMasterFlowOptions()
                                                                       .get()
                                                                       .getAudioOptions()
                                                                       .getDecoderMediaDomainName();
                // Absent names are skipped, and equal names are collected. A pump domain with both
                // master-slave and slave-master decoder names equal to this domain is found by
                // both scans.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.mediaPumpDomains().add(referencingObject);
                }
            }
        }
    }

    /** Returns referencing {@link MediaPumpDomain} objects as table. */
    public CsObjectTable getBySlaveMasterFlowOptionsAudioOptionsDecoderMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object) {
        // A fresh builder holds only the slave-master decoder matches.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addBySlaveMasterFlowOptionsAudioOptionsDecoderMediaDomainNameReferencingMediaPumpDomains(
            object, builder);
        return builder.build();
    }

    /** Delivers referencing {@link MediaPumpDomain} objects into {@code builder}. */
    public void
    addBySlaveMasterFlowOptionsAudioOptionsEncoderMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object,
            final CsObjectTable.Builder builder) {
        // This scan covers the slave-master encoder field. Pump domains without slave-master
        // options never match.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MediaPumpDomain referencingObject : table.mediaPumpDomains()) {
            // Pump domains are skipped when they have no slave-master flow options, which guards
            // the get() below.
            if (referencingObject.getConfig().getSlaveMasterFlowOptions().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                                                                       .getSlaveMasterFlowOptions()
                                                                       .get()
                                                                       .getAudioOptions()
                                                                       .getEncoderMediaDomainName();
                // Absent names are skipped, and equal names are collected.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.mediaPumpDomains().add(referencingObject);
                }
            }
        }
    }

    /** Returns referencing {@link MediaPumpDomain} objects as table. */
    public CsObjectTable getBySlaveMasterFlowOptionsAudioOptionsEncoderMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object) {
        // A fresh builder holds only the slave-master encoder matches.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addBySlaveMasterFlowOptionsAudioOptionsEncoderMediaDomainNameReferencingMediaPumpDomains(
            object, builder);
        return builder.build();
    }

    /** Delivers referencing {@link MediaPumpDomain} objects into {@code builder}. */
    public void
    addBySlaveMasterFlowOptionsAudioOptionsPcmRecoderMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object,
            final CsObjectTable.Builder builder) {
        // This scan covers the slave-master PCM recorder field. The method name and the getter
        // both use the Recoder spelling.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MediaPumpDomain referencingObject : table.mediaPumpDomains()) {
            // Pump domains are skipped when they have no slave-master flow options, which guards
            // the get() below.
            if (referencingObject.getConfig().getSlaveMasterFlowOptions().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                                                                       .getSlaveMasterFlowOptions()
                                                                       .get()
                                                                       .getAudioOptions()
                                                                       .getPcmRecoderMediaDomainName();
                // Absent names are skipped, and equal names are collected.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.mediaPumpDomains().add(referencingObject);
                }
            }
        }
    }

    /** Returns referencing {@link MediaPumpDomain} objects as table. */
    public CsObjectTable getBySlaveMasterFlowOptionsAudioOptionsPcmRecoderMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object) {
        // A fresh builder holds only the slave-master PCM recorder matches.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addBySlaveMasterFlowOptionsAudioOptionsPcmRecoderMediaDomainNameReferencingMediaPumpDomains(
            object, builder);
        return builder.build();
    }

    /** Delivers referencing {@link MediaPumpDomain} objects into {@code builder}. */
    public void
    addBySlaveMasterFlowOptionsAudioOptionsProcessPacketDurationMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object,
            final CsObjectTable.Builder builder) {
        // This scan covers the slave-master process-packet-duration field.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MediaPumpDomain referencingObject : table.mediaPumpDomains()) {
            // Pump domains are skipped when they have no slave-master flow options, which guards
            // the get() below.
            if (referencingObject.getConfig().getSlaveMasterFlowOptions().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                                                                       .getSlaveMasterFlowOptions()
                                                                       .get()
                                                                       .getAudioOptions()
                                                                       .getProcessPacketDurationMediaDomainName();
                // Absent names are skipped, and equal names are collected.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.mediaPumpDomains().add(referencingObject);
                }
            }
        }
    }

    /** Returns referencing {@link MediaPumpDomain} objects as table. */
    public CsObjectTable getBySlaveMasterFlowOptionsAudioOptionsProcessPacketDurationMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object) {
        // A fresh builder holds only the slave-master packet-duration matches.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addBySlaveMasterFlowOptionsAudioOptionsProcessPacketDurationMediaDomainNameReferencingMediaPumpDomains(
            object, builder);
        return builder.build();
    }

    /** Delivers referencing {@link MediaPumpDomain} objects into {@code builder}. */
    public void
    addBySlaveMasterFlowOptionsAudioOptionsProcessSilenceMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object,
            final CsObjectTable.Builder builder) {
        // This scan covers the slave-master process-silence field, the last of the ten pump-domain
        // scans.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MediaPumpDomain referencingObject : table.mediaPumpDomains()) {
            // Pump domains are skipped when they have no slave-master flow options, which guards
            // the get() below.
            if (referencingObject.getConfig().getSlaveMasterFlowOptions().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                                                                       .getSlaveMasterFlowOptions()
                                                                       .get()
                                                                       .getAudioOptions()
                                                                       .getProcessSilenceMediaDomainName();
                // Absent names are skipped, and equal names are collected.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.mediaPumpDomains().add(referencingObject);
                }
            }
        }
    }

    /** Returns referencing {@link MediaPumpDomain} objects as table. */
    public CsObjectTable getBySlaveMasterFlowOptionsAudioOptionsProcessSilenceMediaDomainNameReferencingMediaPumpDomains(
            final MediaDomain object) {
        // A fresh builder holds only the slave-master silence matches.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addBySlaveMasterFlowOptionsAudioOptionsProcessSilenceMediaDomainNameReferencingMediaPumpDomains(
            object, builder);
        return builder.build();
    }

    /** Delivers referencing {@link RecsiprecStack} objects into {@code builder}. */
    public void addByMediaPumpDomainNameReferencingRecsiprecStacks(final MediaDomain object,
                                                                   final CsObjectTable.Builder builder) {
        // This scan covers RecsiprecStack records instead of pump domains, using the same null
        // checks as the other lookups.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Each stack's getMediaPumpDomainName value is compared with this media domain's name.
        // Stacks with no value are skipped.
        for (RecsiprecStack referencingObject : table.recsiprecStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMediaPumpDomainName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                // Matches go into the builder's recsiprecStacks collection, not into
                // mediaPumpDomains.
                builder.recsiprecStacks().add(referencingObject);
            }
        }
    }

    /** Returns referencing {@link RecsiprecStack} objects as table. */
    public CsObjectTable getByMediaPumpDomainNameReferencingRecsiprecStacks(
            final MediaDomain object) {
        // A fresh builder holds only the RecsiprecStack matches.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByMediaPumpDomainNameReferencingRecsiprecStacks(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(final MediaDomain object,
                                      final CsObjectTable.Builder builder) {
        // The base-class referencing objects are added first. Then come five master-slave scans
        // and five slave-master scans, all into the same builder. A pump domain that names this
        // domain in several fields is handed to the builder once per matching field.
        super.addReferencingObjects(object, builder);
        addByMasterSlaveFlowOptionsAudioOptionsDecoderMediaDomainNameReferencingMediaPumpDomains(object, builder);
        addByMasterSlaveFlowOptionsAudioOptionsEncoderMediaDomainNameReferencingMediaPumpDomains(object, builder);
        addByMasterSlaveFlowOptionsAudioOptionsPcmRecorderMediaDomainNameReferencingMediaPumpDomains(object, builder);
        addByMasterSlaveFlowOptionsAudioOptionsProcessPacketDurationMediaDomainNameReferencingMediaPumpDomains(object, builder);
        addByMasterSlaveFlowOptionsAudioOptionsProcessSilenceMediaDomainNameReferencingMediaPumpDomains(object, builder);
        addBySlaveMasterFlowOptionsAudioOptionsDecoderMediaDomainNameReferencingMediaPumpDomains(object, builder);
        addBySlaveMasterFlowOptionsAudioOptionsEncoderMediaDomainNameReferencingMediaPumpDomains(object, builder);
        addBySlaveMasterFlowOptionsAudioOptionsPcmRecoderMediaDomainNameReferencingMediaPumpDomains(object, builder);
        addBySlaveMasterFlowOptionsAudioOptionsProcessPacketDurationMediaDomainNameReferencingMediaPumpDomains(object, builder);
        addBySlaveMasterFlowOptionsAudioOptionsProcessSilenceMediaDomainNameReferencingMediaPumpDomains(object, builder);
    }

    /**
     * Visits a media domain at most once per visitedObjects set. The set is keyed by name, and
     * nothing is traversed further from a media domain.
     */
    @Override
    public void traverse(final MediaDomain object,
                         final PbOptional<CsObjectRecord<?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects,
                         final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // Marking the name before visiting stops a repeat. If the same set is passed twice for
        // domain "a", the first call adds "a" and visits it, and the second call finds "a" and
        // does nothing.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            visitor.visit(parent, object);
        }
    }

    /**
     * Produces a builder seeded with this table's records and bound to tableBuilder, so edits made
     * through it can reach sibling sorts.
     */
    MediaDomainTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return MediaDomainTable.Builder.copyOf(tableBuilder, this);
    }

    /** Builds sortable object tables. */
    public static final class Builder extends CsSortObjectTable.Builder<MediaDomain> {

        /**
         * Creates an empty builder bound to the shared tableBuilder. Reference edits go through
         * that tableBuilder.
         */
        static MediaDomainTable.Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new MediaDomainTable.Builder(tableBuilder);
        }

        /**
         * Creates a builder bound to tableBuilder and seeded from an existing table's records, as
         * used by newBuilder.
         */
        static MediaDomainTable.Builder copyOf(
                CsObjectTable.Builder tableBuilder,
                MediaDomainTable source) {
            return new MediaDomainTable.Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder,
                        MediaDomainTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return MediaDomainTable.SORT;
        }

        /**
         * Clears name from the A and B operands of both condition ruleset kinds, and from all ten
         * media-domain name fields of pump domains. Every edit goes through the shared
         * tableBuilder, so the sibling sorts being built are changed as well.
         */
        @Override
        public void removeReferences(final CsObjectRecordName name) {
            // Condition operands come first. These four calls are the same as the ones
            // MiscTimeReporterTable makes.
            this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            // The ten pump-domain calls cover the same fields that addReferencingObjects scans.
            this.tableBuilder.mediaPumpDomains().removeMasterSlaveFlowOptionsAudioOptionsDecoderMediaDomainName(name);
            this.tableBuilder.mediaPumpDomains().removeMasterSlaveFlowOptionsAudioOptionsEncoderMediaDomainName(name);
            this.tableBuilder.mediaPumpDomains().removeMasterSlaveFlowOptionsAudioOptionsPcmRecoderMediaDomainName(name);
            this.tableBuilder.mediaPumpDomains().removeMasterSlaveFlowOptionsAudioOptionsProcessSilenceMediaDomainName(name);
            this.tableBuilder.mediaPumpDomains().removeMasterSlaveFlowOptionsAudioOptionsProcessPacketDurationMediaDomainName(name);
            this.tableBuilder.mediaPumpDomains().removeSlaveMasterFlowOptionsAudioOptionsDecoderMediaDomainName(name);
            this.tableBuilder.mediaPumpDomains().removeSlaveMasterFlowOptionsAudioOptionsEncoderMediaDomainName(name);
            this.tableBuilder.mediaPumpDomains().removeSlaveMasterFlowOptionsAudioOptionsPcmRecoderMediaDomainName(name);
            this.tableBuilder.mediaPumpDomains().removeSlaveMasterFlowOptionsAudioOptionsProcessSilenceMediaDomainName(name);
            this.tableBuilder.mediaPumpDomains().removeSlaveMasterFlowOptionsAudioOptionsProcessPacketDurationMediaDomainName(name);
        }

        /**
         * Rewrites oldName to newName in exactly the fields that removeReferences clears.
         */
        @Override
        public void replaceReferences(final CsObjectRecordName oldName,
                                      final CsObjectRecordName newName) {
            // Both names are wrapped because the replace methods take PbOptional arguments.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            this.tableBuilder.mediaPumpDomains().replaceMasterSlaveFlowOptionsAudioOptionsDecoderMediaDomainName(optOldName, optNewName);
            this.tableBuilder.mediaPumpDomains().replaceMasterSlaveFlowOptionsAudioOptionsEncoderMediaDomainName(optOldName, optNewName);
            this.tableBuilder.mediaPumpDomains().replaceMasterSlaveFlowOptionsAudioOptionsPcmRecoderMediaDomainName(optOldName, optNewName);
            this.tableBuilder.mediaPumpDomains().replaceMasterSlaveFlowOptionsAudioOptionsProcessSilenceMediaDomainName(optOldName, optNewName);
            this.tableBuilder.mediaPumpDomains().replaceMasterSlaveFlowOptionsAudioOptionsProcessPacketDurationMediaDomainName(optOldName, optNewName);
            this.tableBuilder.mediaPumpDomains().replaceSlaveMasterFlowOptionsAudioOptionsDecoderMediaDomainName(optOldName, optNewName);
            this.tableBuilder.mediaPumpDomains().replaceSlaveMasterFlowOptionsAudioOptionsEncoderMediaDomainName(optOldName, optNewName);
            this.tableBuilder.mediaPumpDomains().replaceSlaveMasterFlowOptionsAudioOptionsPcmRecoderMediaDomainName(optOldName, optNewName);
            this.tableBuilder.mediaPumpDomains().replaceSlaveMasterFlowOptionsAudioOptionsProcessSilenceMediaDomainName(optOldName, optNewName);
            this.tableBuilder.mediaPumpDomains().replaceSlaveMasterFlowOptionsAudioOptionsProcessPacketDurationMediaDomainName(optOldName, optNewName);
        }

        /**
         * Hands this builder to the private table constructor. The builder's settings determine
         * the new table's contents.
         */
        @Override
        MediaDomainTable build(CsObjectTable table) {
            return new MediaDomainTable(table, this);
        }
    }
}

/*
 * Resolves the recorder options stored as a sub-object of one base record, plus two child paths
 * that each take a stack name from those options and look it up in a table of the object table.
 * Each child's getName first asks its parent path for the options. getElement then uses that name
 * as the key into telephonyStacks or mediaTranscodingOptionss. A child stores nothing but its
 * parent path, so relocate rebuilds the chain by relocating the parent first and wrapping the
 * result in a new child.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorderOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to the recorder options held as a sub-object of a base record; its two children follow the
 * stack names stored in those options.
 */
public interface MediaTelephonyRecorderOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends
                SubObjectBasedChildPath<RE, BOE, PE, MediaTelephonyRecorderOptions> {

    /**
     * Narrows the return type so that relocating keeps the options-path type, which both
     * children's relocate need when they rebuild around a new base record.
     */
    @Override
    public MediaTelephonyRecorderOptionsPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    /**
     * Child whose name is the forwarding-stack name held in the options and whose element is a
     * media transcoding options record.
     */
    public SubMediaTranscodingOptionsPath<RE, BOE, MediaTelephonyRecorderOptions> mediaPumpDomainPath();

    /**
     * Child whose name is the telephony-stack name held in the options and whose element is a
     * telephony stack record.
     */
    public SubTelephonyStackPath<RE, BOE, MediaTelephonyRecorderOptions> telStackPath();

    /**
     * Child path following the forwarding-stack name in the recorder options into the table of
     * media transcoding options.
     */
    public static final class MediaPumpDomainPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends
                    SubMediaTranscodingOptionsPathImpl<RE, BOE, MediaTelephonyRecorderOptions> {

        /**
         * The qualifier is the TELFW_STACK address, while getName reads the forwarding-stack name,
         * so both refer to the same field.
         */
        public static final String QUALIFIER = MediaTelephonyRecorderOptions.Values.TELFW_STACK.getAddress().toString();

        /**
         * Keeps only the parent path, and name and element are read again from the configuration
         * on every call, so the child follows later changes to the stored stack name.
         */
        MediaPumpDomainPathField(final MediaTelephonyRecorderOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        /**
         * Narrows the stored parent to the type the constructor takes, so getName and relocate can
         * use its typed getElement and relocate.
         */
        @Override
        public MediaTelephonyRecorderOptionsPath<RE, BOE, ?> getParentPath() {
            return (MediaTelephonyRecorderOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Looks the name up in the object table reached through this path; when the options are
         * missing, the empty optional from getName is handed to the table's get unchanged.
         */
        @Override
        public PbOptional<MediaTranscodingOptions> getElement(final ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration).mediaTranscodingOptionss().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        /**
         * Empty when the base record has no recorder options, otherwise whatever the options hold
         * as forwarding-stack name, which may itself be empty.
         */
        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<MediaTelephonyRecorderOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getTelephonyForwardingStackName();
            } else {
                return PbOptional.empty();
            }
        }

        /**
         * Relocates the parent first, then wraps it; relocating to record B gives a child whose
         * getName reads B's options instead of the old record's.
         */
        @Override
        public MediaPumpDomainPathField<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            final MediaTelephonyRecorderOptionsPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new MediaPumpDomainPathField<>(newParentPath);
        }

    }

    /**
     * Child path following the telephony-stack name in the recorder options into the table of
     * telephony stacks.
     */
    public static final class TelStackPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubTelephonyStackPathImpl<RE, BOE, MediaTelephonyRecorderOptions> {

        public static final String QUALIFIER = MediaTelephonyRecorderOptions.Values.TEL_STACK.getAddress().toString();

        /**
         * Like the forwarding child, this holds only the parent path and reads everything else
         * from the configuration on each call.
         */
        TelStackPathField(final MediaTelephonyRecorderOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public MediaTelephonyRecorderOptionsPath<RE, BOE, ?> getParentPath() {
            return (MediaTelephonyRecorderOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * The key is the telephony-stack name from the options, so an absent options object
         * reaches telephonyStacks as an empty name.
         */
        @Override
        public PbOptional<TelephonyStack> getElement(final ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration).telephonyStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        /**
         * Two layers of absence: no options at all gives empty here, and options without a stack
         * name give whatever empty value getTelephonyStackName returns.
         */
        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<MediaTelephonyRecorderOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getTelephonyStackName();
            } else {
                return PbOptional.empty();
            }
        }

        /**
         * The new child reads its stack name from the relocated parent's options, not from the
         * record this child was built on.
         */
        @Override
        public TelStackPathField<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            final MediaTelephonyRecorderOptionsPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new TelStackPathField<>(newParentPath);
        }

    }

}

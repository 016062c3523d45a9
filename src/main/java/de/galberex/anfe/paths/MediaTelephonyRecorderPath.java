/*
 * Resolves a media telephony recorder record and two child paths that follow stack names stored in
 * that recorder's config. Each child asks the recorder path for the recorder, reads a name through
 * getConfig, and uses the name as the key into telephonyStacks or telephonyForwardingStacks of the
 * object table. Qualifiers come from the options type's TEL_STACK and TELFW_STACK addresses,
 * because both names are stored in that config. Relocation always starts at the recorder path, and
 * each child wraps the relocated parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorderOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a media telephony recorder record, with children following the stack names in its
 * config.
 */
public interface MediaTelephonyRecorderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends
                ObjectChildPath<RE, BOE, PE, MediaTelephonyRecorder> {

    /**
     * Keeps the recorder-path type on relocation so both children can rebuild themselves around
     * the new parent.
     */
    @Override
    public MediaTelephonyRecorderPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    public SubTelephonyForwardingStackPath<RE, BOE, MediaTelephonyRecorder> telephonyForwarderPath();

    public SubTelephonyStackPath<RE, BOE, MediaTelephonyRecorder> telStackPath();

    /**
     * Reads the stack name from the recorder's config, using the TEL_STACK address of the options
     * type as qualifier.
     */
    public static final class TelStackPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubTelephonyStackPathImpl<RE, BOE, MediaTelephonyRecorder> {

        public static final String QUALIFIER = MediaTelephonyRecorderOptions.Values.TEL_STACK.getAddress().toString();

        /**
         * Holds only the parent path; the stack name is read fresh on each call.
         */
        TelStackPathField(final MediaTelephonyRecorderPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public MediaTelephonyRecorderPath<RE, BOE, ?> getParentPath() {
            return (MediaTelephonyRecorderPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Key lookup in telephonyStacks, passing on an empty name unchanged when the recorder is
         * missing.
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
         * The name is one level deeper than in the options path: recorder, then its config, then
         * the stack name; a missing recorder gives empty.
         */
        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<MediaTelephonyRecorder> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getTelephonyStackName();
            } else {
                return PbOptional.empty();
            }
        }

        /**
         * Relocates the recorder path and wraps it, so the stack followed afterwards is the one
         * named in the new recorder's config.
         */
        @Override
        public TelStackPathField<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            final MediaTelephonyRecorderPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new TelStackPathField<>(newParentPath);
        }

    }

    /**
     * Follows the forwarding-stack name in the recorder config into the telephonyForwardingStacks
     * table.
     */
    public static final class TelephonyForwardingStackPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends
                    SubTelephonyForwardingStackPathImpl<RE, BOE, MediaTelephonyRecorder> {

        public static final String QUALIFIER = MediaTelephonyRecorderOptions.Values.TELFW_STACK.getAddress().toString();

        /**
         * Holds only the parent path; name and element are resolved on demand.
         */
        TelephonyForwardingStackPathField(final MediaTelephonyRecorderPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public MediaTelephonyRecorderPath<RE, BOE, ?> getParentPath() {
            return (MediaTelephonyRecorderPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Same pattern as the telephony-stack child, but the key goes into the
         * telephonyForwardingStacks table.
         */
        @Override
        public PbOptional<TelephonyForwardingStack> getElement(final ConfigStatusConfiguration configuration) {
            return getObjectTable(configuration).telephonyForwardingStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        /**
         * Empty when the recorder record is missing, otherwise the forwarding-stack name from its
         * config.
         */
        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            final PbOptional<MediaTelephonyRecorder> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getTelephonyForwardingStackName();
            } else {
                return PbOptional.empty();
            }
        }

        /**
         * Relocates the recorder path and wraps it in a fresh forwarding-stack child.
         */
        @Override
        public TelephonyForwardingStackPathField<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            final MediaTelephonyRecorderPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new TelephonyForwardingStackPathField<>(newParentPath);
        }

    }

}

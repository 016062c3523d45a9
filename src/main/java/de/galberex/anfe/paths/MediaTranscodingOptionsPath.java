/*
 * Resolves a transcoding-options record and two child paths for its master-to-slave and
 * slave-to-master flow options. Neither child needs a key lookup: each asks the parent path for
 * the record and reads a field from its config. The two children differ in how absence shows: the
 * master-slave getter returns a plain value that is wrapped here, while the slave-master getter
 * already returns an optional. Relocation rebuilds each child around the relocated parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_transcoding_options.MediaPumpFlowOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptionsOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a transcoding-options record, with children for its two flow-direction option sets.
 */
public interface MediaTranscodingOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends
                ObjectChildPath<RE, BOE, PE, MediaTranscodingOptions> {

    /**
     * Keeps the transcoding-options type on relocation, which both flow children need to rebuild
     * themselves.
     */
    @Override
    public MediaTranscodingOptionsPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    public MediaPumpFlowOptionsPath<RE, BOE, MediaTranscodingOptions> masterSlaveFlowOptionsPath();

    public MediaPumpFlowOptionsPath<RE, BOE, MediaTranscodingOptions> slaveMasterFlowOptionsPath();

    /**
     * Flow options for the master-to-slave direction, taken straight from the parent's config.
     */
    public static final class MasterSlaveFlowOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends
                    MediaPumpFlowOptionsPathImpl<RE, BOE, MediaTranscodingOptions> {

        /**
         * Qualifier taken from the master-slave store address of the options type.
         */
        public static final String QUALIFIER = MediaTranscodingOptionsOptions.Stores.MASTER_SLAVE_FLOW_OPTIONS.getAddress().toString();

        /**
         * Stores only the parent path; the flow options are read from the parent record on each
         * call.
         */
        MasterSlaveFlowOptionsPathImpl(final MediaTranscodingOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public MediaTranscodingOptionsPath<RE, BOE, ?> getParentPath() {
            return (MediaTranscodingOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Missing record gives empty; otherwise the getter's value is wrapped with of, so the
         * result is present whenever the record is.
         */
        @Override
        public PbOptional<MediaPumpFlowOptions> getElement(final ConfigStatusConfiguration configuration) {
            final PbOptional<MediaTranscodingOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return PbOptional.of(parentObject.get().getConfig().getMasterSlaveFlowOptions());
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        /**
         * Relocates the parent and wraps it, so the flow options now come from the new base
         * record.
         */
        @Override
        public MasterSlaveFlowOptionsPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            final MediaTranscodingOptionsPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new MasterSlaveFlowOptionsPathImpl<>(newParentPath);
        }

    }

    /**
     * Flow options for the slave-to-master direction.
     */
    public static final class SlaveMasterFlowOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends
                    MediaPumpFlowOptionsPathImpl<RE, BOE, MediaTranscodingOptions> {

        /**
         * Qualifier taken from the slave-master store address of the options type.
         */
        public static final String QUALIFIER = MediaTranscodingOptionsOptions.Stores.SLAVE_MASTER_FLOW_OPTIONS.getAddress().toString();

        /**
         * Stores only the parent path; the flow options are read from the parent record on each
         * call.
         */
        SlaveMasterFlowOptionsPathImpl(final MediaTranscodingOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public MediaTranscodingOptionsPath<RE, BOE, ?> getParentPath() {
            return (MediaTranscodingOptionsPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * Unlike the master-slave child, the result can be empty even when the record exists,
         * because the getter's optional is returned as is.
         */
        @Override
        public PbOptional<MediaPumpFlowOptions> getElement(final ConfigStatusConfiguration configuration) {
            final PbOptional<MediaTranscodingOptions> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getSlaveMasterFlowOptions();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        /**
         * Relocates the parent and wraps it in a fresh slave-master child.
         */
        @Override
        public SlaveMasterFlowOptionsPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            final MediaTranscodingOptionsPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new SlaveMasterFlowOptionsPathImpl<>(newParentPath);
        }

    }

}

/*
 * Typed path to a SiprecMediaRecorder under a ConfigStatusObjectRecord, together with the path
 * that follows the recorder's SIP node name to a TelephonyViaSipStack. SipNodePathField resolves
 * in two steps against one configuration. It first fetches the recorder through its parent path
 * and reads the SIP node name from the recorder's config. It then looks that name up in the object
 * table's telephony-via-SIP stacks. Relocation moves the parent and builds a new field on top of
 * it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorderOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SiprecMediaRecorderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, SiprecMediaRecorder> {

    @SuppressWarnings("null")
    @Override
    public SiprecMediaRecorderPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    @SuppressWarnings("null")
    public SubTelephonyViaSipStackPath<RE, BOE, SiprecMediaRecorder> sipNodePath();

    public static final class SipNodePathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubTelephonyViaSipStackPathImpl<RE, BOE, SiprecMediaRecorder> {

        /**
         * Qualifier is taken from the option's address, like the sibling paths in this package.
         */
        public static final String QUALIFIER = SiprecMediaRecorderOptions.Values.SIP_NODE_NAME.getAddress().toString();

        SipNodePathField(SiprecMediaRecorderPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SiprecMediaRecorderPath<RE, BOE, ?> getParentPath() {
            // The unchecked cast rests on the constructor, whose parameter is typed as
            // SiprecMediaRecorderPath.
            @SuppressWarnings("unchecked")
            final SiprecMediaRecorderPath<RE, BOE, ?> parentPath = (SiprecMediaRecorderPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<TelephonyViaSipStack> getElement(ConfigStatusConfiguration configuration) {
            // The name goes to the lookup as an optional, with no presence check here, so a
            // missing recorder or an unset name is passed into the table's get.
            return this.getObjectTable(configuration).telephonyViaSipStacks().get(this.getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            // With no recorder in this configuration there is no config to read, so empty is
            // returned.
            @SuppressWarnings("null") final PbOptional<SiprecMediaRecorder> parentObject = this.getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getSipNodeName();
            }
            return PbOptional.empty();
        }

        @SuppressWarnings("null")
        @Override
        public SipNodePathField<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Only the parent moves; the SIP node name is read again from whichever recorder the
            // new parent finds.
            final SiprecMediaRecorderPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
            return new SipNodePathField<>(newParentPath);
        }
    }

}

/*
 * Abstract base for config-status records of WebRTC server backends, parameterized by a
 * configuration type C and a frontend metadata type AM. It adds no state to
 * ConfigStatusObjectRecord. Its role is to give these backends a common supertype and a Builder
 * whose setters return Builder<C, AM>. Concrete subclasses such as WebsocketStack supply
 * newBuilder and build, and narrow the setter return types once more to their own builder.
 */
package de.galberex.anfe.config.webrtc_server_backend;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

public abstract class WebrtcServerBackend<C, AM extends ConfigStatusAnynodefeMetaData> extends ConfigStatusObjectRecord<C, AM> {
    
    //========== CONSTRUCTOR ======================================================================================================
    
    protected WebrtcServerBackend(final ConfigStatusObjectRecord.Builder<C, AM> builder) {
        // Accepts the base builder type rather than this Builder, so any ConfigStatusObjectRecord
        // builder with matching C and AM can be passed.
        super(builder);
    }
    
    
    //========== BUILDER-RELATED ==================================================================================================
    
    @Override
    public abstract Builder<C, AM> newBuilder();
    
    /**
     * The three constructors match the three ways a record starts: as a copy of an existing
     * record, as a restoration from a store under an expected sort, or as a fresh record with only
     * a name.
     */
    public static abstract class Builder<C, AM extends ConfigStatusAnynodefeMetaData> extends ConfigStatusObjectRecord.Builder<C, AM> {
        
        protected Builder(final ConfigStatusObjectRecord<C, AM> source) {
            super(source);
        }
        
        /**
         * Restoration can fail with PbRestorationException. The expected sort is chosen by the
         * subclass, as WebsocketStack does by passing its SORT.
         */
        protected Builder(final CsObjectRecordName name, final PbSort expectedSort, final PbStore store) throws PbRestorationException {
            super(name, expectedSort, store);
        }
        
        protected Builder(final CsObjectRecordName name) {
            super(name);
        }
        
        @Override
        public Builder<C, AM> setName(final CsObjectRecordName name) {
            // Each override only narrows the return type. The unchecked cast assumes the base
            // setter returns this builder, which lets callers chain setters and still reach the
            // abstract build() declared here.
            return (Builder<C, AM>) super.setName(name);
        }
        
        @Override
        public Builder<C, AM> setName(final String name) {
            return (Builder<C, AM>) super.setName(name);
        }
        
        @Override
        public Builder<C, AM> setEnabled(final boolean enabled) {
            return (Builder<C, AM>) super.setEnabled(enabled);
        }
        
        @Override
        public Builder<C, AM> setDisabledHere(final boolean disabledHere) {
            return (Builder<C, AM>) super.setDisabledHere(disabledHere);
        }
        
        @Override
        public Builder<C, AM> setFallback(final boolean fallback) {
            return (Builder<C, AM>) super.setFallback(fallback);
        }
        
        @Override
        public Builder<C, AM> setVisible(final boolean visible) {
            return (Builder<C, AM>) super.setVisible(visible);
        }
        
        @Override
        public Builder<C, AM> setProtected(final boolean value) {
            return (Builder<C, AM>) super.setProtected(value);
        }
        
        @Override
        public Builder<C, AM> setTrMark(final boolean trMark) {
            return (Builder<C, AM>) super.setTrMark(trMark);
        }
        
        @Override
        public Builder<C, AM> setComment(final String comment) {
            return (Builder<C, AM>) super.setComment(comment);
        }
        
        @Override
        public Builder<C, AM> setConfig(final C config) {
            return (Builder<C, AM>) super.setConfig(config);
        }
        
        @Override
        public Builder<C, AM> setAnynodefeMetaData(final AM anynodefeMetaData) {
            return (Builder<C, AM>) super.setAnynodefeMetaData(anynodefeMetaData);
        }
        
        @Override
        public Builder<C, AM> setReplication(final ReplicationOptions replication) {
            return (Builder<C, AM>) super.setReplication(replication);
        }
        
        @Override
        public Builder<C, AM> setMetaData(final PbStore metaData) {
            return (Builder<C, AM>) super.setMetaData(metaData);
        }
        
        
        
        
        /**
         * Kept abstract so that each backend type returns its own concrete record class.
         */
        @Override
        public abstract WebrtcServerBackend<C, AM> build();
        
    }
    
}

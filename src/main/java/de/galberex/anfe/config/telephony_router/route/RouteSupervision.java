/*
 * Defines an abstract record type that sits on ConfigStatusObjectRecord and carries a config of
 * type C and metadata of type AM. Its nested Builder overrides the setters shown, calls the parent
 * setter and casts the result to this narrower Builder type. That lets a chain of setter calls
 * keep the subtype and end in build(), which returns a RouteSupervision. Concrete subclasses must
 * supply newBuilder() and build(), so each route supervision kind decides its own copying and
 * construction.
 */
package de.galberex.anfe.config.telephony_router.route;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * Adds no state of its own; everything it holds is built by the parent record from a builder.
 */
public abstract class RouteSupervision<C, AM extends ConfigStatusAnynodefeMetaData> extends ConfigStatusObjectRecord<C, AM> {
    
    protected RouteSupervision(ConfigStatusObjectRecord.Builder<C, AM> builder) {
        super(builder);
    }
    
    @Override
    public abstract Builder<C, AM> newBuilder();
    
    
    /**
     * Exists only to narrow return types, so callers can chain the parent's setters and still
     * reach this type's abstract build().
     */
    public abstract static class Builder<C, AM extends ConfigStatusAnynodefeMetaData> extends ConfigStatusObjectRecord.Builder<C, AM> {
        
        protected Builder(ConfigStatusObjectRecord<C, AM> source) {
            super(source);
        }
        
        /**
         * Restoring constructor; the parent reads the record from the given store and may throw
         * PbRestorationException when the store cannot be restored as the expected sort.
         */
        protected Builder(CsObjectRecordName name, PbSort expectedSort, PbStore store) throws PbRestorationException {
            super(name, expectedSort, store);
        }
        
        protected Builder(CsObjectRecordName name) {
            super(name);
        }
        
        @Override
        public Builder<C, AM> setName(CsObjectRecordName name) {
            // The cast is sound only while the parent setter returns this same builder; every
            // override below relies on that.
            return (Builder<C, AM>) super.setName(name);
        }
        
        @Override
        public Builder<C, AM> setName(String name) {
            return (Builder<C, AM>) super.setName(name);
        }
        
        @Override
        public Builder<C, AM> setEnabled(boolean enabled) {
            return (Builder<C, AM>) super.setEnabled(enabled);
        }
        
        @Override
        public Builder<C, AM> setDisabledHere(boolean disabledHere) {
            return (Builder<C, AM>) super.setDisabledHere(disabledHere);
        }
        
        @Override
        public Builder<C, AM> setFallback(boolean fallback) {
            return (Builder<C, AM>) super.setFallback(fallback);
        }
        
        @Override
        public Builder<C, AM> setVisible(boolean visible) {
            return (Builder<C, AM>) super.setVisible(visible);
        }
        
        @Override
        public Builder<C, AM> setProtected(boolean value) {
            return (Builder<C, AM>) super.setProtected(value);
        }
        
        @Override
        public Builder<C, AM> setTrMark(boolean trMark) {
            return (Builder<C, AM>) super.setTrMark(trMark);
        }
        
        @Override
        public Builder<C, AM> setComment(String comment) {
            return (Builder<C, AM>) super.setComment(comment);
        }
        
        @Override
        public Builder<C, AM> setConfig(C config) {
            return (Builder<C, AM>) super.setConfig(config);
        }
        
        @Override
        public Builder<C, AM> setAnynodefeMetaData(AM anynodefeMetaData) {
            return (Builder<C, AM>) super.setAnynodefeMetaData(anynodefeMetaData);
        }
        
        @Override
        public Builder<C, AM> setMetaData(PbStore metaData) {
            return (Builder<C, AM>) super.setMetaData(metaData);
        }
        
        @Override
        public abstract RouteSupervision<C, AM> build();
    }
}

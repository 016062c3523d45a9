package de.galberex.base.deprecated;

/**
 * This enum is used to determine how objects store fields it does not know.
 */
public enum PbUnknownFieldStoreMethod {
    /** The field store will never contain unknown fields. */
    OMIT {
        @Override
        public boolean includeUnknownFields() {
            return false;
        }
    },
    
    /**
     * The field store will contain all unknown fields.
     * If a field is known to an object, the known field store representation will be stored in the object store.
     * */
    PREFER_TO_KNOWN_FIELDS {
        @Override
        public boolean includeUnknownFields() {
            return true;
        }
    },
    
    /**
     * The field store will contain all unknown fields.
     * If a field is known to an object, its object store representation will be added to the field store only if no
     * representation has already been added to that location.
     * */
    COMPLEMENT_KNOWN_FIELDS {
        @Override
        public boolean includeUnknownFields() {
            return true;
        }
    };
    
    /**
     * Indicates if the {@link PbStore} should contain fields the object does not know.
     * 
     * @return <code>true</code> iff unknown fields should be added to the resulting store
     */
    abstract public boolean includeUnknownFields();
}

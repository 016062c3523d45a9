/*
 * FileInfo describes an uploaded file by a required name plus an optional content type and content
 * length, and converts itself to and from a PbStore. Instances are made only through the nested
 * Builder: the static factories, restore and newBuilder all fill a Builder and call build, which
 * copies its three fields into a new FileInfo. store writes each present field under its address
 * from the Values enum, and Builder.restore reads the same addresses back. Builder's equality,
 * hashing and text form all delegate to a FileInfo built from its current state.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable description of an uploaded file; only the name is required. Equality and hashing cover
 * all three fields.
 */
public class FileInfo{

    /**
     * The values go through the Builder constructor without null checks, so callers must pass
     * non-null arguments; hashCode and equals dereference all three fields.
     */
    public static FileInfo newInstance(String name, PbOptional<String> contentType, PbOptional<PbLongUnsigned> contentLength){
        return Builder.newInstance(name, contentType, contentLength).build();
    }

    /**
     * Any PbRestorationException from Builder.restore, such as a missing name, reaches the caller
     * unchanged.
     */
    public static FileInfo restore(PbStore store) throws PbRestorationException{
        return Builder.restore(store).build();
    }
    
    private final String name;
    private final PbOptional<String> contentType;
    private final PbOptional<PbLongUnsigned> contentLength;
    /**
     * Cached hash; 0 means "not computed yet". A result that is itself 0 is simply recomputed on
     * every call.
     */
    private int hash;

    /**
     * The fields are copied here, so later setter calls on the same builder do not change this
     * instance.
     */
    private FileInfo(Builder builder){
        PbArguments.checkNotNull(builder, "builder");
        this.name = builder.name;
        this.contentType = builder.contentType;
        this.contentLength = builder.contentLength;
    }

    public String getName(){
        return name;
    }

    public PbOptional<String> getContentType(){
        return contentType;
    }
    
    public PbOptional<PbLongUnsigned> getContentLength(){
        return contentLength;
    }
    
    /**
     * Absent optionals are left out of the store rather than written as empty values, so restore
     * sees them as missing.
     */
    public PbStore store(){
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The name is always written, which is what lets restore treat a missing name as an error.
        storeBuilder.setValue(Values.NAME.getAddress(), this.name);
        if(this.contentType.isPresent()){
            storeBuilder.setValue(Values.CONTENT_TYPE.getAddress(), this.contentType.get());
        }
        if(this.contentLength.isPresent()){
            // Only the raw long goes into the store; Builder.restore turns it back into a
            // PbLongUnsigned through fromLong.
            storeBuilder.setValueLong(Values.CONTENT_LENGTH.getAddress(), this.contentLength.get().longValue());
        }
        return storeBuilder.build();
    }

    /**
     * The Builder starts with this instance's values, so changing it and building gives a new
     * FileInfo and leaves this one as it is.
     */
    public Builder newBuilder(){
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode(){
        int result = this.hash;
        // Recomputing is harmless because the fields never change after construction, so every
        // computation gives the same value.
        if(result == 0){
            final int prime = 31;
            result = 1;
            // The combined value is 31*(31*(31 + h(name)) + h(contentType)) + h(contentLength),
            // where h is each field's hashCode; int overflow simply wraps.
            result = prime *result +this.name.hashCode();
            result = prime *result +this.contentType.hashCode();
            result = prime *result +this.contentLength.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj){
        if(this == obj){
            return true;
        }
        if(!(obj instanceof FileInfo)){
            return false;
        }
        final FileInfo other = (FileInfo)obj;
        // A differing cached hash proves inequality early. The check only applies when both hashes
        // are already computed, since 0 means "unknown".
        if(this.hash != 0 && other.hash != 0 && this.hash != other.hash){
            return false;
        }
        // The fields are compared in the order name, content type, content length, and the first
        // mismatch returns false.
        if(!this.name.equals(other.name)){
            return false;
        }
        if(!this.contentType.equals(other.contentType)){
            return false;
        }
        if(!this.contentLength.equals(other.contentLength)){
            return false;
        }
        return true;            
    }

    @Override
    public String toString(){
        // The text form is the store's own, so it shows only the fields that store writes.
        return store().toString();
    }
    
    /**
     * A mutable holder of the three fields; each build call creates a new FileInfo from whatever
     * values it holds at that moment.
     */
    public static final class Builder{  

        /**
         * Both optionals start empty, and the name is not null-checked here.
         */
        public static Builder newInstance(String name){
            return new Builder(name);
        }

        public static Builder newInstance(String name, PbOptional<String> contentType, PbOptional<PbLongUnsigned> contentLength){
            return new Builder(name, contentType, contentLength);
        }

        public static Builder copyOf(FileInfo source){
            return new Builder(source);
        }

        /**
         * Fails with PbRestorationException when no name is stored; a missing content type or
         * content length gives an empty Optional.
         */
        public static Builder restore(PbStore store) throws PbRestorationException{
            PbArguments.checkNotNull(store, "store");
            final PbOptional<String> name = store.getValue(Values.NAME.getAddress());
            if (!name.isPresent()){
                throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
            }
            final Builder builder = Builder.newInstance(name.get());
            final PbOptional<String> contentType = store.getValue(Values.CONTENT_TYPE.getAddress());
            if (contentType.isPresent()){
                // The present Optional is passed as it is, so the stored string becomes the
                // content type unchanged.
                builder.setContentType(contentType);
            }
            // Count64.fromLong yields empty when the stored long is absent or not a valid count.
            final PbOptional<PbLongUnsigned> contentLength = PbLongUnsigned.fromLong(store.getValueLong(Values.CONTENT_LENGTH.getAddress()));
            if (contentLength.isPresent()){
                builder.setContentLength(contentLength);
            }
            return builder;
        }

        private String name;
        /**
         * These defaults keep the optionals non-null for builders made from a name alone.
         */
        private PbOptional<String> contentType = PbOptional.empty();
        private PbOptional<PbLongUnsigned> contentLength = PbOptional.empty();
        
        private Builder(String name){
            this.name = name;
        }
        
        /**
         * Unlike the setters, this constructor does not null-check its arguments.
         */
        private Builder(String name, PbOptional<String> contentType, PbOptional<PbLongUnsigned> contentLength){
            this.name = name;
            this.contentType = contentType;
            this.contentLength = contentLength;
        }

        /**
         * The new builder takes the source's field values, and FileInfo is immutable, so building
         * from it leaves the source untouched.
         */
        private Builder(FileInfo source){
            PbArguments.checkNotNull(source, "source");
            this.name = source.name;
            this.contentType = source.contentType;
            this.contentLength = source.contentLength;
        }

        public String getName(){
            return name;
        }
        
        public Builder setName(String name){
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }
        
        public PbOptional<String> getContentType(){
            return contentType;
        }

        public Builder setContentType(PbOptional<String> contentType){
            PbArguments.checkNotNull(contentType, "contentType");
            this.contentType = contentType;
            return this;
        }

        /**
         * This wraps the plain value with PbOptional.of before the checked setter runs.
         */
        public Builder setContentType(String contentType){
            return setContentType(PbOptional.of(contentType));
        }
        
        public PbOptional<PbLongUnsigned> getContentLength(){
            return contentLength;
        }
        
        public Builder setContentLength(PbOptional<PbLongUnsigned> contentLength){
            PbArguments.checkNotNull(contentLength, "contentLength");
            this.contentLength = contentLength;
            return this;
        }

        /**
         * This is the plain-value form of the setter above; it wraps the value with PbOptional.of
         * and then applies the same null check.
         */
        public Builder setContentLength(PbLongUnsigned contentLength){
            return setContentLength(PbOptional.of(contentLength));
        }
        
        public FileInfo build(){
            return new FileInfo(this);
        }

        /**
         * A temporary FileInfo is built just to produce the store, so the result reflects the
         * builder's current values.
         */
        public PbStore store(){
            return build().store();
        }            

        /**
         * Builds a fresh FileInfo on every call, so the Builder's hash and equality follow its
         * current, mutable state.
         */
        @Override
        public int hashCode(){
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj){
            if(this == obj){
                return true;
            }
            if(!(obj instanceof Builder)){
                return false;
            }
            final Builder other = (Builder)obj;
            // Two builders are equal exactly when the FileInfo instances built from them are
            // equal, which is the field-by-field comparison.
            return build().equals(other.build());
        }

        @Override
        public String toString(){
            return build().toString();
        }
    }

    /**
     * These are the store addresses for the three fields. Changing one of the strings would stop
     * restore from finding values in stores that were written under the old address.
     */
    private static enum Values implements PbStoreField{
        CONTENT_TYPE("contentType"),
        NAME("name"),
        CONTENT_LENGTH("contentLength");

        private final PbStoreAddress address;

        private Values(String address){
            PbArguments.checkNotNull(address, "address");
            // The string is turned into a PbStoreAddress once, when the enum is initialised, and
            // getAddress returns that same object each time.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public final PbStoreAddress getAddress(){
            return this.address;
        }
    }
}

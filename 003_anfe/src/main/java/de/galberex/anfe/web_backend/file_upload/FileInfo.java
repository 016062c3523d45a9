package de.galberex.anfe.web_backend.file_upload;

import de.galberex.base.Arguments;
import de.galberex.base.Count64;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Immutable description of an uploaded file; only the name is required. Equality and hashing cover
 * all three fields.
 */
public class FileInfo{

    public static FileInfo newInstance(String name, Optional<String> contentType, Optional<Count64> contentLength){
        return Builder.newInstance(name, contentType, contentLength).build();
    }

    public static FileInfo restore(Store store) throws PbRestorationException{
        return Builder.restore(store).build();
    }
    
    private final String name;
    private final Optional<String> contentType;
    private final Optional<Count64> contentLength;
    /**
     * Cached hash; 0 means "not computed yet". A result that is itself 0 is simply recomputed on
     * every call.
     */
    private int hash;

    private FileInfo(Builder builder){
        Arguments.checkNotNull(builder, "builder");
        this.name = builder.name;
        this.contentType = builder.contentType;
        this.contentLength = builder.contentLength;
    }

    public String getName(){
        return name;
    }

    public Optional<String> getContentType(){
        return contentType;
    }
    
    public Optional<Count64> getContentLength(){
        return contentLength;
    }
    
    /**
     * Absent optionals are left out of the store rather than written as empty values, so restore
     * sees them as missing.
     */
    public Store store(){
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.NAME.getAddress(), this.name);
        if(this.contentType.isPresent()){
            storeBuilder.setValue(Values.CONTENT_TYPE.getAddress(), this.contentType.get());
        }
        if(this.contentLength.isPresent()){
            storeBuilder.setValueLong(Values.CONTENT_LENGTH.getAddress(), this.contentLength.get().longValue());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder(){
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode(){
        int result = this.hash;
        if(result == 0){
            final int prime = 31;
            result = 1;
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
        return store().toString();
    }
    
    public static final class Builder{  

        public static Builder newInstance(String name){
            return new Builder(name);
        }

        public static Builder newInstance(String name, Optional<String> contentType, Optional<Count64> contentLength){
            return new Builder(name, contentType, contentLength);
        }

        public static Builder copyOf(FileInfo source){
            return new Builder(source);
        }

        /**
         * Fails with PbRestorationException when no name is stored; a missing content type or
         * content length gives an empty Optional.
         */
        public static Builder restore(Store store) throws PbRestorationException{
            Arguments.checkNotNull(store, "store");
            final Optional<String> name = store.getValue(Values.NAME.getAddress());
            if (!name.isPresent()){
                throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
            }
            final Builder builder = Builder.newInstance(name.get());
            final Optional<String> contentType = store.getValue(Values.CONTENT_TYPE.getAddress());
            if (contentType.isPresent()){
                builder.setContentType(contentType);
            }
            // Count64.fromLong yields empty when the stored long is absent or not a valid count.
            final Optional<Count64> contentLength = Count64.fromLong(store.getValueLong(Values.CONTENT_LENGTH.getAddress()));
            if (contentLength.isPresent()){
                builder.setContentLength(contentLength);
            }
            return builder;
        }

        private String name;
        private Optional<String> contentType = Optional.empty();
        private Optional<Count64> contentLength = Optional.empty();
        
        private Builder(String name){
            this.name = name;
        }
        
        /**
         * Unlike the setters, this constructor does not null-check its arguments.
         */
        private Builder(String name, Optional<String> contentType, Optional<Count64> contentLength){
            this.name = name;
            this.contentType = contentType;
            this.contentLength = contentLength;
        }

        private Builder(FileInfo source){
            Arguments.checkNotNull(source, "source");
            this.name = source.name;
            this.contentType = source.contentType;
            this.contentLength = source.contentLength;
        }

        public String getName(){
            return name;
        }
        
        public Builder setName(String name){
            Arguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }
        
        public Optional<String> getContentType(){
            return contentType;
        }

        public Builder setContentType(Optional<String> contentType){
            Arguments.checkNotNull(contentType, "contentType");
            this.contentType = contentType;
            return this;
        }

        public Builder setContentType(String contentType){
            return setContentType(Optional.of(contentType));
        }
        
        public Optional<Count64> getContentLength(){
            return contentLength;
        }
        
        public Builder setContentLength(Optional<Count64> contentLength){
            Arguments.checkNotNull(contentLength, "contentLength");
            this.contentLength = contentLength;
            return this;
        }

        public Builder setContentLength(Count64 contentLength){
            return setContentLength(Optional.of(contentLength));
        }
        
        public FileInfo build(){
            return new FileInfo(this);
        }

        public Store store(){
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
            return build().equals(other.build());
        }

        @Override
        public String toString(){
            return build().toString();
        }
    }

    private static enum Values implements StoreField{
        CONTENT_TYPE("contentType"),
        NAME("name"),
        CONTENT_LENGTH("contentLength");

        private final StoreAddress address;

        private Values(String address){
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public final StoreAddress getAddress(){
            return this.address;
        }
    }
}

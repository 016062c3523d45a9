/*
 * Holds the install request as an immutable value that is built through the nested Builder. It
 * converts to and from a PbStore through the addresses listed in Values. store writes each field
 * under its address, and restore reads the fields back and rejects a store that lacks any of the
 * four mandatory entries. Builder keeps mutable copies of the same fields and delegates store,
 * hashCode, equals and toString to a freshly built instance. newBuilder turns a value back into a
 * builder so it can be changed.
 */
package de.galberex.anynodead.ana_admin.function;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Options of the admin daemon's "packageInstall" function: the package file to install, the
 * offset at which the package starts in that file, who asked for the install, and the signature
 * (hash) the daemon checks the package against. The product names a sub product of the package.
 * They are sent as the parameters of the remote execution.
 */
public final class AnaAdminFunctionPackageInstallOptions {

   /**
    * Shorthand for Builder.restore followed by build, so it throws under the same conditions as
    * Builder.restore.
    */
   public static AnaAdminFunctionPackageInstallOptions restore(PbStore store) throws PbRestorationException {
      return Builder.restore(store).build();
   }

   private final String             fileName;
   private final PbIntUnsigned              fileOffset;
   private final String             initiator;
   private final String             signature;
   /**
    * Empty when no product was set. It is the only field that may be left out of the store.
    */
   private final PbOptional<String> product;
   /**
    * Cached hash code, 0 until hashCode first runs. It is not final because hashCode fills it in
    * lazily, and it takes no part in equality.
    */
   private       int                hash;

   /**
    * Copies the builder's fields without checking them again. The builder's setters have already
    * rejected null, so every field here is non-null and equals and hashCode call methods on the
    * fields directly.
    */
   private AnaAdminFunctionPackageInstallOptions(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      this.fileName = builder.fileName;
      this.fileOffset = builder.fileOffset;
      this.initiator = builder.initiator;
      this.signature = builder.signature;
      this.product = builder.product;
   }

   public String getFileName() {
      return this.fileName;
   }

   public PbIntUnsigned getFileOffset() {
      return this.fileOffset;
   }

   public String getInitiator() {
      return this.initiator;
   }

   public String getSignature() {
      return this.signature;
   }

   public PbOptional<String> getProduct() {
      return this.product;
   }

   /**
    * The mandatory values are always written, because restore throws when one is missing; an
    * absent product writes no entry.
    */
   public PbStore store() {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setValue(Values.FILE_NAME.getAddress(), this.fileName);
      // The offset is written as its int value with setValueInt. restore reads it back with
      // getValueInt and PbIntUnsigned.fromInt, so both sides must keep using the int form.
      storeBuilder.setValueInt(Values.FILE_OFFSET.getAddress(), this.fileOffset.intValue());
      storeBuilder.setValue(Values.INITIATOR.getAddress(), this.initiator);
      storeBuilder.setValue(Values.SIGNATURE.getAddress(), this.signature);
      if (this.product.isPresent()) {
         storeBuilder.setValue(Values.PRODUCT.getAddress(), this.product.get());
      }
      return storeBuilder.build();
   }

   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode() {
      // A cached 0 means the hash is not yet computed. If the combined value itself is 0, the
      // cache never fills and the value is recomputed on each call, with the same result.
      // Concurrent callers may each compute it, but the fields it reads are final, so they all
      // store the same number.
      int result = this.hash;
      if (result == 0) {
         // Each step multiplies by 31 and adds the next field's hash. With field hashes a to e the
         // result is 31^5 + a·31^4 + b·31^3 + c·31^2 + d·31 + e, wrapping on int overflow.
         final int prime = 31;
         result = 1;
         result = result * prime + this.fileName.hashCode();
         result = result * prime + this.fileOffset.hashCode();
         result = result * prime + this.initiator.hashCode();
         result = result * prime + this.signature.hashCode();
         result = result * prime + this.product.hashCode();
         this.hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof AnaAdminFunctionPackageInstallOptions)) {
         return false;
      }
      AnaAdminFunctionPackageInstallOptions other = (AnaAdminFunctionPackageInstallOptions)obj;
      // Shortcut that applies only when both hashes are already cached. Equal objects always have
      // equal hash codes, so two different cached values prove inequality. An uncomputed 0 on
      // either side skips the test instead of forcing hashCode to run.
      if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
         return false;
      }
      return this.fileName.equals(other.fileName)
            && this.fileOffset.equals(other.fileOffset)
            && this.initiator.equals(other.initiator)
            && this.signature.equals(other.signature)
            && this.product.equals(other.product);
   }

   @Override
   public String toString() {
      // Shows the store form, so the text lists the same addresses and values that store writes.
      return this.store().toString();
   }

   public static final class Builder {

      /**
       * All four mandatory values are required up front; only product can be added afterwards.
       */
      public static Builder newInstance(String fileName, PbIntUnsigned fileOffset, String initiator, String signature) {
         return new Builder(fileName, fileOffset, initiator, signature);
      }

      public static Builder copyOf(AnaAdminFunctionPackageInstallOptions source) {
         return new Builder(source);
      }

      /**
       * Throws PbRestorationException for a missing mandatory value; the product stays empty when
       * absent.
       */
      public static Builder restore(PbStore store) throws PbRestorationException {
         PbArguments.checkNotNull(store, "store");
         // Mandatory entries are checked in the order file name, offset, initiator, signature. A
         // store missing several of them reports only the first.
         PbOptional<String> fileName = store.getValue(Values.FILE_NAME.getAddress());
         if (!fileName.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.FILE_NAME.getAddress());
         }
         // An absent result from the conversion is reported as a missing offset address, whatever
         // made it absent.
         PbOptional<PbIntUnsigned> fileOffset = PbIntUnsigned.fromInt(store.getValueInt(Values.FILE_OFFSET.getAddress()));
         if (!fileOffset.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.FILE_OFFSET.getAddress());
         }
         PbOptional<String> initiator = store.getValue(Values.INITIATOR.getAddress());
         if (!initiator.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.INITIATOR.getAddress());
         }
         PbOptional<String> signature = store.getValue(Values.SIGNATURE.getAddress());
         if (!signature.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SIGNATURE.getAddress());
         }
         Builder builder = newInstance(fileName.get(), fileOffset.get(), initiator.get(), signature.get());
         PbOptional<String> product = store.getValue(Values.PRODUCT.getAddress());
         // Only a present product is set, so otherwise the builder keeps its empty default.
         if (product.isPresent()) {
            builder.setProduct(product);
         }
         return builder;
      }

      private String             fileName;
      private PbIntUnsigned              fileOffset;
      private String             initiator;
      private String             signature;
      private PbOptional<String> product = PbOptional.empty();

      /**
       * Goes through the setters so that each mandatory value is null-checked. product keeps its
       * empty initializer.
       */
      private Builder(String fileName, PbIntUnsigned fileOffset, String initiator, String signature) {
         this.setFileName(fileName);
         this.setFileOffset(fileOffset);
         this.setInitiator(initiator);
         this.setSignature(signature);
      }

      /**
       * Copies the fields directly, because the source was built from values its builder had
       * already checked.
       */
      private Builder(AnaAdminFunctionPackageInstallOptions source) {
         PbArguments.checkNotNull(source, "source");
         this.fileName = source.fileName;
         this.fileOffset = source.fileOffset;
         this.initiator = source.initiator;
         this.signature = source.signature;
         this.product = source.product;
      }

      public String getFileName() {
         return this.fileName;
      }

      public Builder setFileName(String fileName) {
         PbArguments.checkNotNull(fileName, "fileName");
         this.fileName = fileName;
         return this;
      }

      public PbIntUnsigned getFileOffset() {
         return this.fileOffset;
      }

      public Builder setFileOffset(PbIntUnsigned fileOffset) {
         PbArguments.checkNotNull(fileOffset, "fileOffset");
         this.fileOffset = fileOffset;
         return this;
      }

      public String getInitiator() {
         return this.initiator;
      }

      public Builder setInitiator(String initiator) {
         PbArguments.checkNotNull(initiator, "initiator");
         this.initiator = initiator;
         return this;
      }

      public String getSignature() {
         return this.signature;
      }

      public Builder setSignature(String signature) {
         PbArguments.checkNotNull(signature, "signature");
         this.signature = signature;
         return this;
      }

      public PbOptional<String> getProduct() {
         return this.product;
      }

      public Builder setProduct(PbOptional<String> product) {
         PbArguments.checkNotNull(product, "product");
         this.product = product;
         return this;
      }

      public Builder setProduct(String product) {
         return this.setProduct(PbOptional.of(product));
      }

      public AnaAdminFunctionPackageInstallOptions build() {
         return new AnaAdminFunctionPackageInstallOptions(this);
      }

      public PbStore store() {
         return this.build().store();
      }

      /**
       * Builds a new instance on every call, so the result follows the builder's current fields
       * and changes whenever a setter runs. A builder changed while held in a hash-based
       * collection is no longer found under its old hash.
       */
      @Override
      public int hashCode() {
         return this.build().hashCode();
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         }
         if (!(obj instanceof Builder)) {
            return false;
         }
         return this.build().equals(((Builder)obj).build());
      }

      @Override
      public String toString() {
         return this.build().toString();
      }

   }

   /**
    * Store addresses of the fields. These strings are the keys inside a stored PbStore, so
    * renaming one makes restore miss entries written under the old name.
    */
   private enum Values implements PbStoreField {

      FILE_NAME("fileName"),
      FILE_OFFSET("fileOffset"),
      INITIATOR("initiator"),
      SIGNATURE("signature"),
      PRODUCT("product");

      private Values(String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }
      private final PbStoreAddress address;

      @Override
      public PbStoreAddress getAddress() {
         return this.address;
      }

   }

}

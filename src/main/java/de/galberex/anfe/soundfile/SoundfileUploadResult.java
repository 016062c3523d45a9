/*
 * Holds an immutable pair of a resource name and a sound-file probe result. Instances are created
 * through the nested Builder and converted to and from a PbStore under the addresses "resName" and
 * "probeResult". Restoring goes through the Builder: the name is required, while the probe result
 * keeps its default when its sub-store is absent. The Builder's equality, hashing and text form
 * all work on a freshly built result, so both classes compare by the same two fields.
 */
package de.galberex.anfe.soundfile;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.maint.sndfile.MaintSndfileProbeResult;
import de.galberex.xzwo.res.ResName;

public class SoundfileUploadResult {

   /**
    * Delegates parsing to Builder.restore, so a store without a usable name raises
    * PbRestorationException here as well.
    */
   public static SoundfileUploadResult restore(PbStore store) throws PbRestorationException {
      return Builder.restore(store).build();
   }

   private final ResName fileName;
   private final MaintSndfileProbeResult probeResult;
   /**
    * Lazily cached hash code, where 0 means it has not been computed yet.
    */
   private int hash;

   private SoundfileUploadResult(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      fileName = builder.fileName;
      probeResult = builder.probeResult;
   }

   public ResName getFileName() {
      return fileName;
   }

   public MaintSndfileProbeResult getProbeResult() {
      return probeResult;
   }

   /**
    * The file name is always written in encoded form, and includeDefaults is only passed on to the
    * probe result's own store.
    */
   public PbStore store(boolean includeDefaults) {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setValue(Values.RES_NAME.getAddress(), fileName.encode());
      storeBuilder.setStore(Stores.PROBE_RESULT.getAddress(), probeResult.store(includeDefaults));
      return storeBuilder.build();
   }

   /**
    * Returns a mutable Builder seeded with this result's two fields and leaves this instance
    * unchanged.
    */
   public Builder newBuilder() {
      return Builder.copyOf(this);
   }

   @Override
   public int hashCode() {
      // Computed once and cached in hash. For field hashes 2 and 5 the result is 31 * (31 * 1 + 2)
      // + 5 = 1028. A computed value of 0 looks the same as the unset marker, so it is recomputed
      // on each call.
      int result = hash;
      if (result == 0) {
         final int prime = 31;
         result = 1;
         result = prime * result + fileName.hashCode();
         result = prime * result + probeResult.hashCode();
         hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof SoundfileUploadResult)) {
         return false;
      } else {
         SoundfileUploadResult other = (SoundfileUploadResult) obj;
         // Cached hashes are compared only when both sides have computed theirs, and differing
         // values prove inequality without comparing the fields.
         if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
         }
         if (!fileName.equals(other.fileName)) {
            return false;
         } else if (!probeResult.equals(other.probeResult)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public String toString() {
      // The text form is that of the store written with includeDefaults false.
      return store(false).toString();
   }


   public static final class Builder {
      public static Builder newInstance(ResName fileName) {
         return new Builder(fileName);
      }

      public static Builder copyOf(SoundfileUploadResult source) {
         return new Builder(source);
      }

      /**
       * Reads the name first and fails when no name can be obtained. The probe result is optional,
       * and errors from restoring it are not caught here.
       */
      public static Builder restore(PbStore store) throws PbRestorationException {
         PbArguments.checkNotNull(store, "store");
         PbOptional<ResName> fileName = ResName.fromString(store.getValue(Values.RES_NAME.getAddress()));
         if (!fileName.isPresent()) {
            throw PbRestorationException.newInstance("Filename is missing!");
         }
         Builder builder = newInstance(fileName.get());
         PbOptional<PbStore> probeResultStore = store.getStore(Stores.PROBE_RESULT.getAddress());
         if (probeResultStore.isPresent()) {
            builder.setProbeResult(MaintSndfileProbeResult.restore(probeResultStore.get()));
         }
         return builder;
      }

      private ResName fileName;
      /**
       * Starts at the default probe result, so a builder created from a name alone can be built at
       * once.
       */
      private MaintSndfileProbeResult probeResult = MaintSndfileProbeResult.getDefaultInstance();

      private Builder(ResName fileName) {
         PbArguments.checkNotNull(fileName, "fileName");
         this.fileName = fileName;
      }

      /**
       * Copies both field references from the source, which itself stays immutable.
       */
      private Builder(SoundfileUploadResult source) {
         PbArguments.checkNotNull(source, "source");
         this.fileName = source.fileName;
         this.probeResult = source.probeResult;
      }

      public ResName getFileName() {
         return fileName;
      }

      public Builder setFileName(ResName fileName) {
         PbArguments.checkNotNull(fileName, "fileName");
         this.fileName = fileName;
         return this;
      }

      public MaintSndfileProbeResult getProbeResult() {
         return probeResult;
      }

      public Builder setProbeResult(MaintSndfileProbeResult probeResult) {
         PbArguments.checkNotNull(probeResult, "probeResult");
         this.probeResult = probeResult;
         return this;
      }

      public SoundfileUploadResult build() {
         return new SoundfileUploadResult(this);
      }

      public PbStore store(boolean includeDefaults) {
         return build().store(includeDefaults);
      }

      /**
       * Builds a new result on every call, so hash and equality follow the builder's current
       * fields and change after any setter call.
       */
      @Override
      public int hashCode() {
         return build().hashCode();
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj) {
            return true;
         } else if (!(obj instanceof Builder)) {
            return false;
         } else {
            Builder other = (Builder) obj;
            return build().equals(other.build());
         }
      }

      @Override
      public String toString() {
         return build().toString();
      }
   }


   private enum Values implements PbStoreField {
      RES_NAME("resName");

      private final PbStoreAddress address;

      private Values(String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return address;
      }
   }


   private enum Stores implements PbStoreField {
      PROBE_RESULT("probeResult");

      private final PbStoreAddress address;

      private Stores(String address) {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress() {
         return address;
      }
   }

}

/*
 * Holds an immutable pair of an upload state and a display text, with a shared default of IDLE and
 * an empty text. It converts to and from a PbStore under the addresses "state" and "displayText".
 * Restoring never throws: it substitutes those defaults for any value it cannot obtain.
 */
package de.galberex.anfe.soundfile;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SoundfileUploadStatus {

   /**
    * Shared instance returned by getDefaultInstance. Restoring an empty store yields an equal but
    * separate object.
    */
   private static final SoundfileUploadStatus DEFAULT_INSTANCE = new SoundfileUploadStatus(SoundfileUploadState.IDLE, "");

   public static SoundfileUploadStatus getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static SoundfileUploadStatus newInstance(SoundfileUploadState state, String displayText) {
      return new SoundfileUploadStatus(state, displayText);
   }

   public static SoundfileUploadStatus restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      // Falls back to IDLE when SoundfileUploadState.fromString yields no value, and to an empty
      // text when none is stored. A store with neither field therefore restores to the default
      // status.
      SoundfileUploadState state = SoundfileUploadState.fromString(store.getValue(Values.STATE.getAddress())).orElse(SoundfileUploadState.IDLE);
      String displayText = store.getValue(Values.DISPLAY_TEXT.getAddress()).orElse("");
      return newInstance(state, displayText);
   }

   private final SoundfileUploadState state;
   private final String displayText;
   private int hash;

   /**
    * Both arguments are checked for null, so every instance, including restored ones, holds a
    * state and a non-null text.
    */
   private SoundfileUploadStatus(SoundfileUploadState state, String displayText) {
      PbArguments.checkNotNull(state, "state");
      PbArguments.checkNotNull(displayText, "displayText");
      this.state = state;
      this.displayText = displayText;
   }

   public SoundfileUploadState getState() {
      return state;
   }

   public String getDisplayText() {
      return displayText;
   }

   /**
    * There is no includeDefaults flag, so both fields are written every time, even for the default
    * status.
    */
   public PbStore store() {
      PbStore.Builder builder = PbStore.Builder.newInstance();
      builder.setValue(Values.STATE.getAddress(), state);
      builder.setValue(Values.DISPLAY_TEXT.getAddress(), displayText);
      return builder.build();
   }

   @Override
   public int hashCode() {
      // Cached in the same way as in SoundfileUploadResult, combining the state and text hashes
      // with the factor 31.
      int r = hash;
      if (r == 0) {
         final int prime = 31;
         r = 1;
         r = prime * r + state.hashCode();
         r = prime * r + displayText.hashCode();
         hash = r;
      }
      return r;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof SoundfileUploadStatus)) {
         return false;
      } else {
         SoundfileUploadStatus other = (SoundfileUploadStatus) obj;
         // Differing cached hashes short-cut to false only when both sides have already computed
         // theirs.
         if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
         }
         if (!state.equals(other.state)) {
            return false;
         } else if (!displayText.equals(other.displayText)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public String toString() {
      return store().toString();
   }


   private enum Values implements PbStoreField {
      STATE("state"),
      DISPLAY_TEXT("displayText");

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

}

/*
 * Lists the stages a sound-file upload can be in. Each constant carries the string used for its
 * text form, and both fromString overloads pass all constants to Enums.fromString.
 */
package de.galberex.anfe.soundfile;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum SoundfileUploadState {
   IDLE("IDLE"),
   UPLOADING("UPLOADING"),
   /**
    * Its string form is "UPLOAD_FINISHED", not the constant's own name.
    */
   UPLOAD_COMPLETED("UPLOAD_FINISHED"),
   CREATING_DIRECTORY("CREATING_DIRECTORY"),
   FILE_WRITE("FILE_WRITE"),
   FILE_VALIDATION("FILE_VALIDATION"),
   ERROR("ERROR");

   private final String name;

   private SoundfileUploadState(String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return name;
   }

   public static PbOptional<SoundfileUploadState> fromString(String value) {
      PbArguments.checkNotNull(value, "value");
      return Enums.fromString(value, values());
   }

   public static PbOptional<SoundfileUploadState> fromString(PbOptional<String> value) {
      PbArguments.checkNotNull(value, "value");
      return Enums.fromString(value, values());
   }
}

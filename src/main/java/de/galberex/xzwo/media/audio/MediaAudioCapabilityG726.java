/*
 * Builds immutable G.726 audio capabilities, each pairing a MediaAudioFormatG726 with an optional
 * positive packet duration. The two encoding-based factories lead into the format-based one, which
 * alone calls the private constructor. restore rebuilds an instance from a generic format after
 * checking its type. Storing, hashing and equality hand their work to the superclass helpers
 * storeImpl, hashCodeImpl and equalsImpl.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

public final class MediaAudioCapabilityG726 extends
      MediaAudioCapability<MediaAudioFormatG726>
{
   // ==============================================================================================
   // Methods
   // ==============================================================================================

   public static MediaAudioCapabilityG726 newInstance(
         MediaAudioG726Encoding encoding)
   {
      // With no packet duration given, the capability carries an empty optional.
      return newInstance(encoding, PbOptional.empty());
   }

   public static MediaAudioCapabilityG726 newInstance(
         MediaAudioG726Encoding encoding,
         PbOptional<PbLongPositive> packetDuration)
   {
      // The encoding is first wrapped in a new G.726 format, then passed on with the duration
      // unchanged.
      return newInstance(MediaAudioFormatG726.newInstance(encoding),
            packetDuration);
   }

   public static MediaAudioCapabilityG726 newInstance(
         MediaAudioFormatG726 format,
         PbOptional<PbLongPositive> packetDuration)
   {
      return new MediaAudioCapabilityG726(format, packetDuration);
   }

   static MediaAudioCapabilityG726 restore(PbStore store,
         MediaAudioFormat format,
         PbOptional<PbLongPositive> packetDuration)
               throws PbRestorationException
   {
      // A format of another codec cannot back this capability, so restoring fails with
      // PbRestorationException instead of building a mistyped instance; a null format also fails
      // the instanceof test and ends here.
      if (!(format instanceof MediaAudioFormatG726))
      {
         throw PbRestorationException
               .newInstance("Invalid audio format: " + format);
      }

      // The cast cannot fail after the instanceof check above.
      return newInstance((MediaAudioFormatG726) format, packetDuration);
   }

   private MediaAudioCapabilityG726(MediaAudioFormatG726 format,
         PbOptional<PbLongPositive> packetDuration)
   {
      super(format, packetDuration);
   }

   @Override
   public PbStore store(PbStoreOptions storeOptions)
   {
      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      // Only the superclass helper fills the builder; this class adds no fields of its own.
      storeImpl(storeBuilder);

      return storeBuilder.build();
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;

      int result = 1;

      // The seed 1 and prime 31 go to hashCodeImpl, whose return value becomes the hash.
      result = hashCodeImpl(prime, result);

      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }

      // instanceof rejects null and every other capability class, so a G.726 capability can only
      // equal another G.726 capability with matching superclass state.
      if (!(obj instanceof MediaAudioCapabilityG726))
      {
         return false;
      }

      var other = (MediaAudioCapabilityG726) obj;

      if (!equalsImpl(other))
      {
         return false;
      }

      return true;
   }
}

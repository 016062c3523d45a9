/*
 * Builds immutable Linear8 audio capabilities from a frame rate and channel count, or from a ready
 * MediaAudioFormatLinear8, together with an optional positive packet duration. The factories that
 * take a frame rate and channels lead into the format-based one, which alone calls the private
 * constructor. restore rebuilds an instance from a generic format once its type is confirmed.
 * Storing, hashing and equality delegate to the superclass helpers storeImpl, hashCodeImpl and
 * equalsImpl.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

public final class MediaAudioCapabilityLinear8 extends
      MediaAudioCapability<MediaAudioFormatLinear8>
{
   // ==============================================================================================
   // Methods
   // ==============================================================================================

   public static MediaAudioCapabilityLinear8 newInstance(
         MediaAudioFrameRate frameRate, MediaAudioChannels channels)
   {
      // With no packet duration given, the capability carries an empty optional.
      return newInstance(frameRate, channels, PbOptional.empty());
   }

   public static MediaAudioCapabilityLinear8 newInstance(
         MediaAudioFrameRate frameRate, MediaAudioChannels channels,
         PbOptional<PbLongPositive> packetDuration)
   {
      // The frame rate and channels are first combined into a new Linear8 format, then passed on
      // with the duration unchanged.
      return newInstance(
            MediaAudioFormatLinear8.newInstance(frameRate, channels),
            packetDuration);
   }

   public static MediaAudioCapabilityLinear8 newInstance(
         MediaAudioFormatLinear8 format,
         PbOptional<PbLongPositive> packetDuration)
   {
      return new MediaAudioCapabilityLinear8(format, packetDuration);
   }

   static MediaAudioCapabilityLinear8 restore(PbStore store,
         MediaAudioFormat format,
         PbOptional<PbLongPositive> packetDuration)
               throws PbRestorationException
   {
      // A format of another kind fails with PbRestorationException instead of producing a mistyped
      // capability; a null format also fails the instanceof test and ends here.
      if (!(format instanceof MediaAudioFormatLinear8))
      {
         throw PbRestorationException
               .newInstance("Invalid audio format: " + format);
      }

      // The cast cannot fail after the instanceof check above.
      return newInstance((MediaAudioFormatLinear8) format, packetDuration);
   }

   private MediaAudioCapabilityLinear8(MediaAudioFormatLinear8 format,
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

      // instanceof rejects null and every other capability class, so a Linear8 capability can only
      // equal another Linear8 capability with matching superclass state.
      if (!(obj instanceof MediaAudioCapabilityLinear8))
      {
         return false;
      }

      var other = (MediaAudioCapabilityLinear8) obj;

      if (!equalsImpl(other))
      {
         return false;
      }

      return true;
   }
}

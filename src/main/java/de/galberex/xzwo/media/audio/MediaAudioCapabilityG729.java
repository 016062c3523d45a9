/*
 * Models G.729 audio capabilities, whose format is always the one shared MediaAudioFormatG729
 * instance, so only the optional positive packet duration varies. A cached default instance with
 * no packet duration is created once when the class loads, and newInstance builds fresh ones.
 * restore checks that a generic format is G.729 and then rebuilds through newInstance. Storing,
 * hashing and equality delegate to the superclass helpers storeImpl, hashCodeImpl and equalsImpl.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

public final class MediaAudioCapabilityG729 extends
      MediaAudioCapability<MediaAudioFormatG729>
{
   // ==============================================================================================
   // Fields
   // ==============================================================================================

   private static final MediaAudioCapabilityG729 DEFAULT_INSTANCE = new MediaAudioCapabilityG729(
         MediaAudioFormatG729.getInstance(), PbOptional.empty());

   // ==============================================================================================
   // Methods
   // ==============================================================================================

   public static MediaAudioCapabilityG729 getDefaultInstance()
   {
      // Every call returns the same cached object, which has no packet duration.
      return DEFAULT_INSTANCE;
   }

   public static MediaAudioCapabilityG729 newInstance(
         PbOptional<PbLongPositive> packetDuration)
   {
      // Both construction paths use MediaAudioFormatG729.getInstance(), so callers cannot supply a
      // different format object.
      return new MediaAudioCapabilityG729(MediaAudioFormatG729.getInstance(),
            packetDuration);
   }

   static MediaAudioCapabilityG729 restore(PbStore store,
         MediaAudioFormat format,
         PbOptional<PbLongPositive> packetDuration)
               throws PbRestorationException
   {
      // A format of another codec fails with PbRestorationException; a null format also fails the
      // instanceof test and ends here.
      if (!(format instanceof MediaAudioFormatG729))
      {
         throw PbRestorationException
               .newInstance("Invalid audio format: " + format);
      }

      // The checked format object is not passed on; the result is built with the shared format
      // from MediaAudioFormatG729.getInstance().
      return newInstance(packetDuration);
   }

   private MediaAudioCapabilityG729(MediaAudioFormatG729 format,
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

      // instanceof rejects null and every other capability class, so a G.729 capability can only
      // equal another G.729 capability with matching superclass state.
      if (!(obj instanceof MediaAudioCapabilityG729))
      {
         return false;
      }

      var other = (MediaAudioCapabilityG729) obj;

      if (!equalsImpl(other))
      {
         return false;
      }

      return true;
   }
}

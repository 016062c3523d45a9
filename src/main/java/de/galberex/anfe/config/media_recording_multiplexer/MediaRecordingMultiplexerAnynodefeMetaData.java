package de.galberex.anfe.config.media_recording_multiplexer;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Anynodefe-Metadaten für eine Konfiguration für die Recorder-Multiplexer-Anynodefe.
 * 
 * Dieses Objekt ist immutable.
 */
public final class MediaRecordingMultiplexerAnynodefeMetaData extends ConfigStatusAnynodefeMetaData
{
   /**
    * Aktuelle Version der Konfigurations-Metadaten.
    */
   private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

   /**
    * Aktuelle Version der Konfigurations-Metadaten, ab der Konfigurationen noch abwärtskompatibel sind.
    */
   private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

   /**
    * Default-Instanz.
    */
   private static final MediaRecordingMultiplexerAnynodefeMetaData DEFAULT_INSTANCE = new MediaRecordingMultiplexerAnynodefeMetaData(Builder.newInstance());

   /**
    * A shared instance built once from a fresh builder, with all base-class values at their
    * defaults.
    */
   public static MediaRecordingMultiplexerAnynodefeMetaData getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   /**
    * Erzeugt eine neue Instanz mit Standardwerten.
    * 
    * @return Metadaten-Objekt
    */
   public static MediaRecordingMultiplexerAnynodefeMetaData newInstance()
   {
      return Builder.newInstance().build();
   }

   /**
    * Erzeugt eine neue Instanz aus einem Store.
    * 
    * @param store
    *           Store, aus dem das Objekt wiederhergestellt werden soll
    * @return Metadaten-Objekt
    */
   public static MediaRecordingMultiplexerAnynodefeMetaData restore(final PbStore store)
   {
      return Builder.restore(store).build();
   }

   /**
    * Erzeugt eine neue Instanz mit Werten aus einem Builder.
    * 
    * @param builder
    *           Builder, aus dem das Objekt erzeugt werden soll.
    */
   private MediaRecordingMultiplexerAnynodefeMetaData(final Builder builder)
   {
      super(builder);
   }

   /**
    * Liefert die Version der Metadaten.
    * 
    * @return Metadaten-Version
    */
   @Override
   public PbIntUnsigned getVersion()
   {
      return VERSION;
   }

   /**
    * Liefert den Grad der Kompatibilität von Metadaten älterer Versionen.
    * 
    * @return Grad der Kompatibilität
    */
   @Override
   public PbIntUnsigned getCompatibility()
   {
      return COMPATIBILITY;
   }

   @Override
   public Builder newBuilder()
   {
      return Builder.copyOf(this);
   }

   /**
    * There are no type-specific fields, so nothing beyond the base-class data is written; only the
    * argument is checked.
    */
   @Override
   protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData)
   {
      PbArguments.checkNotNull(storeBuilder, "storeBuilder");
   }

   /**
    * With no own fields, any two instances that reach this check are equal; the result depends
    * only on the base-class comparison.
    */
   @Override
   protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData)
   {
      PbArguments.checkNotNull(otherMetaData, "otherMetaData");

      final MediaRecordingMultiplexerAnynodefeMetaData other = (MediaRecordingMultiplexerAnynodefeMetaData) otherMetaData;
      return true;
   }

   /**
    * Constant contribution of 1, because there are no type-specific fields to hash.
    */
   @Override
   protected int hashCodeObjectSpecific()
   {
      final int prime = 31;
      int result = 1;
      return result;
   }

   /**
    * Writeable Builder für {@link MediaRecordingMultiplexerAnynodefeMetaData}-Objekte.
    */
   public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder
   {
      /**
       * Erzeugt einen neuen Builder mit Standardwerten.
       * 
       * @return Builder
       */
      public static Builder newInstance()
      {
         return new Builder();
      }

      /**
       * Erzeugt einen neuen Builder zum Ändern einer Konfiguration.
       * 
       * @param source
       *           Quelle, von der die Metadaten übernommen werden sollen.
       * @return Builder
       */
      public static Builder copyOf(final MediaRecordingMultiplexerAnynodefeMetaData source)
      {
         return new Builder(source);
      }

      /**
       * Erzeugt einen neuen Builder zum Wiederherstellen eines Objektes aus einem Store.
       * 
       * @param store
       *           Store, aus dem das Objekt wiederhergestellt werden soll
       * @return Builder
       */
      public static Builder restore(final PbStore store)
      {
         return new Builder(store);
      }

      /**
       * Erzeugt einen neuen Builder zum Erzeugen einer neuen Konfiguration.
       */
      private Builder()
      {

      }

      /**
       * Erzeugt einen neuen Builder zum Ändern einer Konfiguration.
       * 
       * @param source
       *           Quelle, von der die Metadaten übernommen werden sollen.
       */
      private Builder(final MediaRecordingMultiplexerAnynodefeMetaData source)
      {
         super(source);
      }

      /**
       * Erzeugt einen neuen Builder zum Wiederherstellen eines Objektes aus einem Store.
       * 
       * @param store
       *           Store, aus dem das Objekt wiederhergestellt werden soll
       */
      private Builder(final PbStore store)
      {
         super(store);
      }

      @Override
      public PbIntUnsigned getVersion()
      {
         return VERSION;
      }

      @Override
      public PbIntUnsigned getCompatibility()
      {
         return COMPATIBILITY;
      }

      @Override
      public MediaRecordingMultiplexerAnynodefeMetaData build()
      {
         return new MediaRecordingMultiplexerAnynodefeMetaData(this);
      }

      /**
       * The setters only narrow the return type to this Builder so that chained calls keep the
       * subclass type.
       */
      @Override
      public Builder setNote(final String notes)
      {
         return (Builder) super.setNote(notes);
      }

      @Override
      public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard)
      {
         return (Builder) super.setNodeWizard(nodeWizard);
      }

      @Override
      public Builder setNodeWizard(final NodeWizardMetaData nodeWizard)
      {
         return (Builder) super.setNodeWizard(nodeWizard);
      }

      @Override
      public Builder setGeneratedBy(final String generatedBy)
      {
         return (Builder) super.setGeneratedBy(generatedBy);
      }

      @Override
      public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId)
      {
         return (Builder) super.setObjectInformationId(objectInformationId);
      }

      @Override
      public Builder setObjectInformationId(final PbIdentifier objectInformationId)
      {
         return (Builder) super.setObjectInformationId(objectInformationId);
      }

   }

   /**
    * Alle typbasierten Store-Adressen eines <code>MediaRecordingMultiplexerAnynodefeMetaData</code>-Objekts.
    */
   public enum Values implements PbStoreField
   {
      /**
       * No own plain values are stored; the enum exists so that this type offers the same shape of
       * store-address enums as the others.
       */
      ;

      private final PbStoreAddress address;

      private Values(final String address)
      {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return this.address;
      }
   }

   /**
    * Alle verschachtelten Store-Adressen eines <code>MediaRecordingMultiplexerAnynodefeMetaData</code>-Objekts.
    */
   public enum Stores implements PbStoreField
   {
      /**
       * No nested stores of its own; empty for the same reason as Values.
       */
      ;

      private final PbStoreAddress address;

      private Stores(final String address)
      {
         PbArguments.checkNotNull(address, "address");
         this.address = PbStoreAddress.newInstance(address);
      }

      @Override
      public PbStoreAddress getAddress()
      {
         return this.address;
      }
   }

}

package de.galberex.anfe.config.media_recording_multiplexer;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.recmux.RecmuxDefaults;
import de.galberex.xzwo.recmux.RecmuxErrorMode;
import de.galberex.xzwo.recmux.RecmuxMode;
import de.galberex.xzwo.recmux.RecmuxOptions;
import de.galberex.xzwo.recmux.RecmuxTargetList;

/**
 * Optionen für einen xzwo-Multiplexer.
 */
public class MediaRecordingMultiplexerOptions
{
   /**
    * The constructor reads only the builder, never the static defaults below, which are still null
    * while this instance is created during class initialisation.
    */
   private static final MediaRecordingMultiplexerOptions DEFAULT_INSTANCE = new MediaRecordingMultiplexerOptions(Builder.newInstance());
   /**
    * The value used when the mode is left at its default, both in store(true) and in
    * getMode().orDefault(...).
    */
   private static final RecmuxMode MODE_DEFAULT = RecmuxMode.ALL;
   private static final RecmuxErrorMode ERROR_MODE_DEFAULT = RecmuxErrorMode.ALL;

   public static MediaRecordingMultiplexerOptions getDefaultInstance()
   {
      return DEFAULT_INSTANCE;
   }

   public static RecmuxMode getModeDefault()
   {
      return MODE_DEFAULT;
   }

   public static RecmuxErrorMode getErrorModeDefault()
   {
      return ERROR_MODE_DEFAULT;
   }

   /**
    * Erzeugt eine neue Instanz aus einem Store.
    * 
    * @param store
    *           Store, aus dem das Objekt wiederhergestellt werden soll
    * @return Optionen
    */
   public static MediaRecordingMultiplexerOptions restore(final PbStore store)
   {
      return Builder.restore(store).build();
   }

   /**
    * Erzeugt eine neue Instanz aus einem xzwo-{@link RecmuxOptions}-Objekt.
    * 
    * @param options
    *           xzwo-Optionen
    * @return Optionen
    */
   public static MediaRecordingMultiplexerOptions fromXzwo(final RecmuxOptions options)
   {
      return Builder.fromXzwo(options).build();
   }

   /**
    * Diese Optionen werden aus einem Builder erzeugt.
    * 
    * @param builder
    *           Builder
    */
   private MediaRecordingMultiplexerOptions(final Builder builder)
   {
      PbArguments.checkNotNull(builder, "builder");

      this.defaults = builder.defaults;
      this.mode = builder.mode;
      this.errorMode = builder.errorMode;
      this.targets = builder.targets;
      this.unknownOptions = builder.unknownOptions;
   }

   /**
    * Liefert ein {@link RecmuxDefaults}-Element.
    * 
    * @return Defaults
    */
   public RecmuxDefaults getDefaults()
   {
      return this.defaults;
   }

   /**
    * Liefert den Modus als {@link Defaultable}.<br>
    * Für diese Option ist {@link #getModeDefault()} der optionenspezifische Defaultwert.
    * 
    * @return Modus
    * @see #getModeDefault()
    */
   public PbDefaultable<RecmuxMode> getMode()
   {
      return this.mode;
   }

   /**
    * Liefert den Fehler-Modus als {@link Defaultable}.<br>
    * Für diese Option ist {@link #getErrorModeDefault()} der optionenspezifische Defaultwert.
    * 
    * @return Fehler-Modus
    * @see #getErrorModeDefault()
    */
   public PbDefaultable<RecmuxErrorMode> getErrorMode()
   {
      return this.errorMode;
   }

   /**
    * Liefert die Liste der Zielserver.
    * 
    * @return Zielserver
    */
   public RecmuxTargetList getTargets()
   {
      return this.targets;
   }

   /**
    * Liefert alle unbekannten Optionen. Dies kann zum Beispiel Optionen von späteren Versionen sein.
    * 
    * @return Alle unbekannten Optionen
    */
   public PbStore getUnknownOptions()
   {
      return this.unknownOptions;
   }

   /**
    * Speichert die Optionen in einem neuen {@link Store}.
    * 
    * @param includeDefaults
    *           Wenn <code>true</code>, werden Defaultwerte explizit gespeichert, anderenfalls werden sie weggelassen
    * @return Store
    */
   public PbStore store(final boolean includeDefaults)
   {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

      // The defaults element is always written, whatever includeDefaults says; only mode and error
      // mode are left out when they are at their default.
      storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults);

      // A mode that is not at its default is always written. A mode at its default is written only
      // when includeDefaults is true, and then as the concrete MODE_DEFAULT value.
      if (!this.mode.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.MODE.getAddress(), this.mode.orDefault(MediaRecordingMultiplexerOptions.getModeDefault()));

      if (!this.errorMode.isDefault() || includeDefaults)
         storeBuilder.setValue(Values.ERROR_MODE.getAddress(), this.errorMode.orDefault(MediaRecordingMultiplexerOptions.getErrorModeDefault()));

      // An empty target list writes no "targets" sub-store at all, so restore leaves the builder's
      // empty list in place.
      if (!this.targets.isEmpty())
         storeBuilder.setStore(Stores.TARGETS.getAddress(), this.targets.store());

      // Unknown options are merged after the known fields. Because restore strips every known
      // address from them, they normally do not overlap the keys written above.
      storeBuilder.merge(this.unknownOptions, true);
      return storeBuilder.build();
   }

   /**
    * Wandelt diese Optionen in ein xzwo-{@link RecmuxOptions}-Objekt um.
    * 
    * @return xzwo-Optionen
    */
   public RecmuxOptions toXzwo()
   {
      final RecmuxOptions.Builder builder = RecmuxOptions.Builder.newInstance();

      builder.setDefaults(this.defaults) //
            .setMode(this.mode) //
            .setErrorMode(this.errorMode) //
            .setTargets(this.targets) //
            .setUnknownOptions(this.unknownOptions);

      return builder.build();
   }

   /**
    * Erzeugt einen {@link Builder} mit Werten aus diesem Objekt.
    * 
    * @return Builder
    */
   public Builder newBuilder()
   {
      return Builder.copyOf(this);
   }

   private final RecmuxDefaults defaults;
   private final PbDefaultable<RecmuxMode> mode;
   private final PbDefaultable<RecmuxErrorMode> errorMode;
   private final RecmuxTargetList targets;
   private final PbStore unknownOptions;

   /**
    * A cached hash of 0 means "not yet computed". An object whose real hash is 0 recomputes it on
    * every call, which is harmless because all fields are final.
    */
   private int hash; // 0-default

   @Override
   public int hashCode()
   {
      int result = this.hash;
      if (result == 0)
      {
         final int prime = 31;
         result = 1;

         result = prime * result + this.defaults.hashCode();
         result = prime * result + this.mode.hashCode();
         result = prime * result + this.errorMode.hashCode();
         result = prime * result + this.targets.hashCode();
         result = prime * result + this.unknownOptions.hashCode();

         this.hash = result;
      }
      return result;
   }

   @Override
   public boolean equals(final Object obj)
   {
      if (this == obj)
         return true;
      if (!(obj instanceof MediaRecordingMultiplexerOptions))
         return false;
      final MediaRecordingMultiplexerOptions other = (MediaRecordingMultiplexerOptions) obj;
      // The comparison is short-cut only when both hashes are already cached and differ. An
      // uncached hash of 0 never decides the result.
      if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
         return false;

      if (!this.defaults.equals(other.defaults))
         return false;
      if (!this.mode.equals(other.mode))
         return false;
      if (!this.errorMode.equals(other.errorMode))
         return false;
      if (!this.targets.equals(other.targets))
         return false;
      if (!this.unknownOptions.equals(other.unknownOptions))
         return false;

      return true;
   }

   @Override
   public String toString()
   {
      // Uses store(false), so defaulted mode and error mode do not appear in the text.
      return store(false).toString();
   }

   /**
    * Writeable Builder für {@link MediaRecordingMultiplexerOptions}-Objekte.
    */
   public static final class Builder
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
       *           Quelle, von der die Optionen übernommen werden sollen
       * @return Builder
       */
      public static Builder copyOf(final MediaRecordingMultiplexerOptions source)
      {
         return new Builder(source);
      }

      /**
       * Erzeugt einen neuen Builder zum Wiederherstellen eines Objektes aus einem Store.<br>
       * Unbekannte Optionen und Werte werden als unbekannte Optionen gespeichert.
       * 
       * @param store
       *           Store, aus dem die Konfiguration wiederhergestellt werden soll
       * @return Builder
       */
      public static Builder restore(final PbStore store)
      {
         // Starts from defaults; each known field is set only if it is present and parses.
         PbArguments.checkNotNull(store, "store");
         final Builder builder = newInstance();

         // Sammelt alle unbekannten Optionen
         final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
         for (final PbStoreField field : Values.values())
            unknownOptionsBuilder.delValue(field.getAddress());
         for (final PbStoreField field : Stores.values())
            unknownOptionsBuilder.delStore(field.getAddress());

         // If fromString yields an empty Optional, the builder keeps RecmuxDefaults.STANDARD.
         final PbOptional<RecmuxDefaults> defaults = RecmuxDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
         if (defaults.isPresent())
            builder.setDefaults(defaults.get());

         final PbOptional<RecmuxMode> mode = RecmuxMode.fromString(store.getValue(Values.MODE.getAddress()));
         if (mode.isPresent())
            builder.setMode(mode.get());

         final PbOptional<RecmuxErrorMode> errorMode = RecmuxErrorMode.fromString(store.getValue(Values.ERROR_MODE.getAddress()));
         if (errorMode.isPresent())
            builder.setErrorMode(errorMode.get());

         // The targets store is optional. Without it, the empty target list stays.
         final PbOptional<PbStore> targetsStore = store.getStore(Stores.TARGETS.getAddress());
         if (targetsStore.isPresent())
            builder.setTargets(RecmuxTargetList.restore(targetsStore.get()));

         // Die noch nicht verarbeiteten Optionen werden als unknownOptions gespeichert
         builder.setUnknownOptions(unknownOptionsBuilder.build());
         return builder;
      }

      /**
       * Erzeugt einen neuen Builder aus einem xzwo-{@link RecmuxOptions}-Objekt.
       * 
       * @param options
       *           xzwo-Optionen
       * @return Builder
       */
      public static Builder fromXzwo(final RecmuxOptions options)
      {
         // Only defaults, mode, error mode and targets are taken over. The unknown options stay
         // the empty store from newInstance().
         PbArguments.checkNotNull(options, "options");
         final Builder builder = newInstance();

         // getMode and getErrorMode are passed on as Defaultable, so a defaulted value on the xzwo
         // side stays defaulted here.
         builder.setDefaults(options.getDefaults()) //
               .setMode(options.getMode()) //
               .setErrorMode(options.getErrorMode()) //
               .setTargets(options.getTargets()); //

         return builder;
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
       *           Quelle, von der die Optionen übernommen werden sollen
       */
      private Builder(final MediaRecordingMultiplexerOptions source)
      {
         PbArguments.checkNotNull(source, "source");

         // Copies references only; the fields come from the immutable source object.
         this.defaults = source.defaults;
         this.mode = source.mode;
         this.errorMode = source.errorMode;
         this.targets = source.targets;
         this.unknownOptions = source.unknownOptions;
      }

      /**
       * Liefert ein {@link RecmuxDefaults}-Element.
       * 
       * @return Defaults
       */
      public RecmuxDefaults getDefaults()
      {
         return this.defaults;
      }

      /**
       * Setzt ein {@link RecmuxDefaults}-Element.
       * 
       * @param defaults
       *           Defaults, darf nicht <code>null</code> sein
       * @return Diesen Builder
       */
      public Builder setDefaults(final RecmuxDefaults defaults)
      {
         PbArguments.checkNotNull(defaults, "defaults");
         this.defaults = defaults;
         return this;
      }

      private RecmuxDefaults defaults = RecmuxDefaults.STANDARD;

      /**
       * Liefert den Modus als {@link Defaultable}.
       * 
       * @return Modus
       * @see MediaRecordingMultiplexerOptions#getModeDefault()
       */
      public PbDefaultable<RecmuxMode> getMode()
      {
         return this.mode;
      }

      /**
       * Setzt den Modus mit einem Defaultwert.
       * 
       * @param mode
       *           Modus, darf nicht <code>null</code> sein
       * @return Diesen Builder
       * @see MediaRecordingMultiplexerOptions#getModeDefault()
       */
      public Builder setMode(final PbDefaultable<RecmuxMode> mode)
      {
         PbArguments.checkNotNull(mode, "mode");
         this.mode = mode;
         return this;
      }

      /**
       * Setzt den Modus.
       * 
       * @param mode
       *           Modus
       * @return Diesen Builder
       * @see MediaRecordingMultiplexerOptions#getModeDefault()
       */
      public Builder setMode(final RecmuxMode mode)
      {
         // Wraps the plain value with Defaultable.of, so the result counts as explicitly set, even
         // when it equals MODE_DEFAULT.
         return setMode(PbDefaultable.of(mode));
      }

      /**
       * Starts as "default", not as MODE_DEFAULT, so store(false) omits it until a value is set.
       */
      private PbDefaultable<RecmuxMode> mode = PbDefaultable.getDefault();

      /**
       * Liefert den Fehler-Modus als {@link Defaultable}.
       * 
       * @return Fehler-Modus
       * @see MediaRecordingMultiplexerOptions#getErrorModeDefault()
       */
      public PbDefaultable<RecmuxErrorMode> getErrorMode()
      {
         return this.errorMode;
      }

      /**
       * Setzt den Fehler-Modus mit einem Defaultwert.
       * 
       * @param errorMode
       *           Fehler-Modus, darf nicht <code>null</code> sein
       * @return Diesen Builder
       * @see MediaRecordingMultiplexerOptions#getErrorModeDefault()
       */
      public Builder setErrorMode(final PbDefaultable<RecmuxErrorMode> errorMode)
      {
         PbArguments.checkNotNull(errorMode, "errorMode");
         this.errorMode = errorMode;
         return this;
      }

      /**
       * Setzt den Fehler-Modus.
       * 
       * @param errorMode
       *           Fehler-Modus
       * @return Diesen Builder
       * @see MediaRecordingMultiplexerOptions#getErrorModeDefault()
       */
      public Builder setErrorMode(final RecmuxErrorMode errorMode)
      {
         return setErrorMode(PbDefaultable.of(errorMode));
      }

      /**
       * Starts as "default", so store(false) omits the error mode until a value is set.
       */
      private PbDefaultable<RecmuxErrorMode> errorMode = PbDefaultable.getDefault();

      /**
       * Liefert die Liste der Zielserver.
       * 
       * @return Zielserver
       */
      public RecmuxTargetList getTargets()
      {
         return this.targets;
      }

      /**
       * Setzt die Liste der Zielserver.
       * 
       * @param targets
       *           Zielserver, darf nicht <code>null</code> sein
       * @return Diesen Builder
       */
      public Builder setTargets(final RecmuxTargetList targets)
      {
         PbArguments.checkNotNull(targets, "targets");
         this.targets = targets;
         return this;
      }

      private RecmuxTargetList targets = RecmuxTargetList.getEmptyInstance();

      /**
       * Setzt alle unbekannten Optionen. Dies können zum Beispiel Optionen von späteren Versionen sein.
       * 
       * @param unknownOptions
       *           Alle unbekannten Optionen, darf nicht <code>null</code> sein.
       * @return Diesen Builder
       */
      public Builder setUnknownOptions(final PbStore unknownOptions)
      {
         PbArguments.checkNotNull(unknownOptions, "unknownOptions");
         this.unknownOptions = unknownOptions;
         return this;
      }

      private PbStore unknownOptions = PbStore.getEmptyInstance();

      /**
       * Erzeugt neue {@link MediaRecordingMultiplexerOptions}-Optionen aus den Werten in diesem Builder.
       * 
       * @return Optionen
       */
      public MediaRecordingMultiplexerOptions build()
      {
         return new MediaRecordingMultiplexerOptions(this);
      }

      /**
       * Speichert die Optionen in einem neuen {@link Store}.
       * 
       * @param includeDefaults
       *           Wenn <code>true</code>, werden Defaultwerte explizit gespeichert, anderenfalls werden sie weggelassen
       * @return Store
       */
      public PbStore store(final boolean includeDefaults)
      {
         return build().store(includeDefaults);
      }

      @Override
      public int hashCode()
      {
         // Builds a snapshot on each call, so hash and equality follow the current builder values
         // and change when the builder is modified.
         return build().hashCode();
      }

      @Override
      public boolean equals(final Object obj)
      {
         if (this == obj)
            return true;
         if (!(obj instanceof Builder))
            return false;
         final Builder other = (Builder) obj;

         return build().equals(other.build());
      }

      @Override
      public String toString()
      {
         return build().toString();
      }
   }

   /**
    * Addresses of the plain values. restore removes exactly these from the unknown options, so a
    * new field must be added here to stop it being kept twice.
    */
   private static enum Values implements PbStoreField // NOSONAR - simply defined fields
   {
      DEFAULTS("defaults"), //
      MODE("mode"), //
      ERROR_MODE("errorMode"); //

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
    * Addresses of the nested stores. restore removes these from the unknown options, like Values.
    */
   public static enum Stores implements PbStoreField
   {
      TARGETS("targets");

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

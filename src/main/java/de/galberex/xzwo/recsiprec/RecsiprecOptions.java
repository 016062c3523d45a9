package de.galberex.xzwo.recsiprec;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.rec.mixer.RecMixerOptions;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.siprecc.SipreccOptions;
import de.galberex.xzwo.tel.TelAddress;

/**
 * The recsiprec options.
 */

public class RecsiprecOptions {
   
   
   /**
    * Static fields initialize top to bottom, so this instance is built while the *_DEFAULT
    * constants below are still null. The constructor only copies builder fields, which keeps this
    * safe. It must not start reading those constants.
    */
   private static final RecsiprecOptions DEFAULT_INSTANCE = new RecsiprecOptions(Builder.newInstance());
   
   private static final PbFlagSet<RecsiprecFlags> FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();
   private static final RecsiprecDestination DESTINATION_DEFAULT = RecsiprecDestination.TELSIP;
   private static final RecsiprecSessionMode SESSION_MODE_DEFAULT = RecsiprecSessionMode.MIX;
   private static final RecMixerOptions SESSION_MIXER_OPTIONS_DEFAULT = RecMixerOptions.getDefaultInstance();
   private static final RecsiprecForwardMode FORWARD_MODE_DEFAULT = RecsiprecForwardMode.MIX_SEND;
   private static final RecMixerOptions FORWARD_MIXER_OPTIONS_DEFAULT = RecMixerOptions.getDefaultInstance();
   private static final SipreccOptions SIPRECC_OPTIONS_DEFAULT = SipreccOptions.getDefaultInstance();
   
   
   private final RecsiprecDefaults defaults;
   private final PbDefaultable<PbFlagSet<RecsiprecFlags>> flags;
   private final PbOptional<CsObjectRecordName> telsipStackName;
   private final PbDefaultable<RecsiprecDestination> destination;
   private final PbOptional<SipbnAddress> destinationSipbnAddress;
   private final PbOptional<TelAddress> destinationTelAddress;
   private final PbDefaultable<RecsiprecSessionMode> sessionMode;
   private final PbDefaultable<RecMixerOptions> sessionMixerOptions;
   private final PbDefaultable<RecsiprecForwardMode> forwardMode;
   private final PbDefaultable<RecMixerOptions> forwardMixerOptions;
   private final PbDefaultable<SipreccOptions> sipreccOptions;
   private final PbOptional<CsObjectRecordName> mediaPumpDomainName;
   private final PbStore unknownOptions;
   
   
   /**
    * Returns the default instance.
    * 
    * @return the default instance. Never null.
    */
   
   public static RecsiprecOptions getDefaultInstance() { return DEFAULT_INSTANCE; }
   
   /**
    * Returns the default flags.
    * 
    * @return the default flags. Never null.
    */
   
   public static PbFlagSet<RecsiprecFlags> getFlagsDefault() { return FLAGS_DEFAULT; }
   
   /**
    * Returns the default destination.
    * 
    * @return the default destination. Never null.
    */
   
   public static RecsiprecDestination getDestinationDefault() { return DESTINATION_DEFAULT; }
   
   /**
    * Returns the default session mode.
    * 
    * @return the default session mode. Never null.
    */
   
   public static RecsiprecSessionMode getSessionModeDefault() { return SESSION_MODE_DEFAULT; }
   
   /**
    * Returns the default session mixer options.
    * 
    * @return the default session mixer options. Never null.
    */
   
   public static RecMixerOptions getSessionMixerOptionsDefault() { return SESSION_MIXER_OPTIONS_DEFAULT; }
   
   /**
    * Returns the default forward mode.
    * 
    * @return the default forward mode. Never null.
    */
   
   public static RecsiprecForwardMode getForwardModeDefault() { return FORWARD_MODE_DEFAULT; }
   
   /**
    * Returns the default forward mixer options.
    * 
    * @return the default forward mixer options. Never null.
    */
   
   public static RecMixerOptions getForwardMixerOptionsDefault() { return FORWARD_MIXER_OPTIONS_DEFAULT; }
   
   /**
    * Returns the default siprecc options.
    * 
    * @return the default siprecc options. Never null.
    */
   
   public static SipreccOptions getSipreccOptionsDefault() { return SIPRECC_OPTIONS_DEFAULT; }
   
   /**
    * Restores an instance from a store.
    * 
    * @param store the store. Must not be null.
    * @return an instance.
    */
   
   public static RecsiprecOptions restore(final PbStore store) { return Builder.restore(store).build(); }
   
   /**
    * There is no per-field null check here because every builder setter rejects null, so the
    * builder fields are never null.
    */
   private RecsiprecOptions(final Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      
      this.defaults = builder.defaults;
      this.flags = builder.flags;
      this.telsipStackName = builder.telsipStackName;
      this.destination = builder.destination;
      this.destinationSipbnAddress = builder.destinationSipbnAddress;
      this.destinationTelAddress = builder.destinationTelAddress;
      this.sessionMode = builder.sessionMode;
      this.sessionMixerOptions = builder.sessionMixerOptions;
      this.forwardMode = builder.forwardMode;
      this.forwardMixerOptions = builder.forwardMixerOptions;
      this.sipreccOptions = builder.sipreccOptions;
      this.mediaPumpDomainName = builder.mediaPumpDomainName;
      this.unknownOptions = builder.unknownOptions;
   }
   
   /**
    * Returns the defaults.
    * 
    * @return the defaults.
    */
   
   public RecsiprecDefaults getDefaults() { return defaults; }
   
   /**
    * Returns the flags.
    * 
    * @return the flags.
    */
   
   public PbDefaultable<PbFlagSet<RecsiprecFlags>> getFlags() { return flags; }
   
   /**
    * Returns the telsip stack name.
    * 
    * @return the telsip stack name.
    */
   
   public PbOptional<CsObjectRecordName> getTelsipStackName() { return telsipStackName; }
   
   /**
    * Returns the destination.
    * 
    * @return the destination.
    */
   
   public PbDefaultable<RecsiprecDestination> getDestination() { return destination; }
   
   /**
    * Returns the destination sipbn address.
    * 
    * @return the destination sipbn address.
    */
   
   public PbOptional<SipbnAddress> getDestinationSipbnAddress() { return destinationSipbnAddress; }
   
   /**
    * Returns the destination tel address.
    * 
    * @return the destination tel address.
    */
   
   public PbOptional<TelAddress> getDestinationTelAddress() { return destinationTelAddress; }
   
   /**
    * Returns the session mode.
    * 
    * @return the session mode.
    */
   
   public PbDefaultable<RecsiprecSessionMode> getSessionMode() { return sessionMode; }
   
   /**
    * Returns the session mixer options.
    * 
    * @return the session mixer options.
    */
   
   public PbDefaultable<RecMixerOptions> getSessionMixerOptions() { return sessionMixerOptions; }
   
   /**
    * Returns the forward mode.
    * 
    * @return the forward mode.
    */
   
   public PbDefaultable<RecsiprecForwardMode> getForwardMode() { return forwardMode; }
   
   /**
    * Returns the forward mixer options.
    * 
    * @return the forward mixer options.
    */
   
   public PbDefaultable<RecMixerOptions> getForwardMixerOptions() { return forwardMixerOptions; }
   
   /**
    * Returns the siprecc options.
    * 
    * @return the siprecc options.
    */
   
   public PbDefaultable<SipreccOptions> getSipreccOptions() { return sipreccOptions; }
   
   /**
    * Returns the media pump domain name.
    * 
    * @return the media pump domain name.
    */
   
   public PbOptional<CsObjectRecordName> getMediaPumpDomainName() { return mediaPumpDomainName; }
   
   /**
    * Returns the unknown options.
    * 
    * @return the unknown options. Never null.
    */
   
   public PbStore getUnknownOptions() { return unknownOptions; }
   
   /**
    * Creates a store of this instance.
    * 
    * @param includeDefaults <code>true</code> if to include defaults, <code>false</code> otherwise.
    * @return a store. Never null.
    */
   
   public PbStore store(final boolean includeDefaults) {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      
      // The defaults selector is always written, even when includeDefaults is false, so a restored
      // instance keeps the same selector.
      storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
      
      // Defaultable fields are written only when set explicitly, or when includeDefaults asks for
      // every value. In the second case the class default is written in place of an unset value.
      // For example, with includeDefaults true and an unset destination, TELSIP is stored.
      if (!flags.isDefault() || includeDefaults) { storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault())); }
      // Optional fields do not depend on includeDefaults. They are written only when present,
      // because there is no default to fall back on.
      if (telsipStackName.isPresent()) { storeBuilder.setValue(Values.TELSIP_STACK_NAME.getAddress(), telsipStackName.get()); }
      if (!destination.isDefault() || includeDefaults) { storeBuilder.setValue(Values.DESTINATION.getAddress(), destination.orDefault(getDestinationDefault())); }
      if (destinationSipbnAddress.isPresent()) { storeBuilder.setStore(Stores.DESTINATION_SIPBN_ADDRESS.getAddress(), destinationSipbnAddress.get().store()); }
      if (destinationTelAddress.isPresent()) { storeBuilder.setStore(Stores.DESTINATION_TEL_ADDRESS.getAddress(), destinationTelAddress.get().store()); }
      if (!sessionMode.isDefault() || includeDefaults) { storeBuilder.setValue(Values.SESSION_MODE.getAddress(), sessionMode.orDefault(getSessionModeDefault())); }
      // includeDefaults is passed down, so nested mixer options are written with the same
      // completeness as this level.
      if (!sessionMixerOptions.isDefault() || includeDefaults) { storeBuilder.setStore(Stores.SESSION_MIXER_OPTIONS.getAddress(), sessionMixerOptions.orDefault(getSessionMixerOptionsDefault()).store(includeDefaults)); }
      if (!forwardMode.isDefault() || includeDefaults) { storeBuilder.setValue(Values.FORWARD_MODE.getAddress(), forwardMode.orDefault(getForwardModeDefault())); }
      if (!forwardMixerOptions.isDefault() || includeDefaults) { storeBuilder.setStore(Stores.FORWARD_MIXER_OPTIONS.getAddress(), forwardMixerOptions.orDefault(getForwardMixerOptionsDefault()).store(includeDefaults)); }
      if (!sipreccOptions.isDefault() || includeDefaults) { storeBuilder.setStore(Stores.SIPRECC_OPTIONS.getAddress(), sipreccOptions.orDefault(getSipreccOptionsDefault()).store(includeDefaults)); }
      if (mediaPumpDomainName.isPresent()) { storeBuilder.setValue(Values.MEDIA_PUMP_DOMAIN_NAME.getAddress(), mediaPumpDomainName.get()); }
      
      // Unknown entries are merged after all known fields have been written. restore() removed
      // every known address from them, so they do not normally collide with the fields above.
      storeBuilder.merge(unknownOptions, true);
      
      return storeBuilder.build();
   }
   
   /**
    * Returns a builder being equal to this instance.
    * 
    * @return a builder. Never null.
    */
   
   public Builder newBuilder() { return Builder.copyOf(this); }
   
   
   /**
    * This caches the hash. 0 means not yet computed, see hashCode.
    */
   private int hash;
   
   @Override
   public int hashCode() {
      int result = hash;
      
      // A zero hash means it has not been computed yet. Fields are final and their states are
      // fixed at construction, so a race between threads only repeats the same computation. If the
      // real hash is 0, it is recomputed on every call.
      if (result == 0) {
         final int prime = 31;
         
         result = 1;
         
         // Fields must be combined in this order and must match those compared in equals.
         // Otherwise equal instances could hash differently.
         result = prime * result + defaults.hashCode();
         result = prime * result + flags.hashCode();
         result = prime * result + telsipStackName.hashCode();
         result = prime * result + destination.hashCode();
         result = prime * result + destinationSipbnAddress.hashCode();
         result = prime * result + destinationTelAddress.hashCode();
         result = prime * result + sessionMode.hashCode();
         result = prime * result + sessionMixerOptions.hashCode();
         result = prime * result + forwardMode.hashCode();
         result = prime * result + forwardMixerOptions.hashCode();
         result = prime * result + sipreccOptions.hashCode();
         result = prime * result + mediaPumpDomainName.hashCode();
         result = prime * result + unknownOptions.hashCode();
         
         hash = result;
      }
      
      return result;
   }
   
   @Override
   public boolean equals(final Object obj) {
      if (this == obj) { return true; }
      
      if (!(obj instanceof RecsiprecOptions)) { return false; }
      
      final RecsiprecOptions other = (RecsiprecOptions)obj;
      // This is a shortcut used only when both hashes are already cached. Different hashes prove
      // the instances are unequal, but equal hashes still need the full field comparison below.
      if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) { return false; }
      
      if (!defaults.equals(other.defaults)) { return false; }
      if (!flags.equals(other.flags)) { return false; }
      if (!telsipStackName.equals(other.telsipStackName)) { return false; }
      if (!destination.equals(other.destination)) { return false; }
      if (!destinationSipbnAddress.equals(other.destinationSipbnAddress)) { return false; }
      if (!destinationTelAddress.equals(other.destinationTelAddress)) { return false; }
      if (!sessionMode.equals(other.sessionMode)) { return false; }
      if (!sessionMixerOptions.equals(other.sessionMixerOptions)) { return false; }
      if (!forwardMode.equals(other.forwardMode)) { return false; }
      if (!forwardMixerOptions.equals(other.forwardMixerOptions)) { return false; }
      if (!sipreccOptions.equals(other.sipreccOptions)) { return false; }
      if (!mediaPumpDomainName.equals(other.mediaPumpDomainName)) { return false; }
      if (!unknownOptions.equals(other.unknownOptions)) { return false; }
      
      return true;
   }
   
   /**
    * store(false) is used so only non-default fields and unknown entries appear, which keeps the
    * output short.
    */
   @Override
   public String toString() { return store(false).toString(); }
   
   public static final class Builder {
      
      public static Builder newInstance() { return new Builder(); }
      
      public static Builder copyOf(final RecsiprecOptions source) { return new Builder(source); }
      
      /**
       * Restores an instance into a builder.
       * 
       * @param store the store. Must not be null.
       * @return a builder. Never null.
       */
      
      public static Builder restore(final PbStore store) {
         PbArguments.checkNotNull(store, "store");
         
         final Builder builder = newInstance();
         
         final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
         
         // The copy begins as the whole input store, and every address this class understands is
         // then removed. What remains is only unrecognized entries, which store() merges back so
         // foreign options survive a round trip. A known key whose value fails to parse has
         // already been removed here, so it is dropped rather than preserved.
         for (final PbStoreField field : Values.values()) { unknownOptionsBuilder.delValue(field.getAddress()); }
         // Stores addresses are removed with delStore, the counterpart of the delValue call used
         // for the Values addresses.
         for (final PbStoreField field : Stores.values()) { unknownOptionsBuilder.delStore(field.getAddress()); }
         
         {
            // If the value is missing or not recognized, the builder's STANDARD selector is kept.
            final PbOptional<RecsiprecDefaults> defaults = RecsiprecDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
            
            if (defaults.isPresent()) { builder.setDefaults(defaults.get()); }
         }
         
         {
            // Only an explicitly stored flag set replaces the builder's default. A missing entry
            // leaves the flags unset, so store(false) omits them again.
            final PbDefaultable<PbFlagSet<RecsiprecFlags>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), RecsiprecFlags.values(), RecsiprecFlags.class);
            
            if (!flags.isDefault()) { builder.setFlags(flags); }
         }
         
         {
            final PbOptional<CsObjectRecordName> telsipStackName = CsObjectRecordName.fromString(store.getValue(Values.TELSIP_STACK_NAME.getAddress()));
            
            if (telsipStackName.isPresent()) { builder.setTelsipStackName(telsipStackName); }
         }
         
         {
            // A missing or unparseable destination leaves the builder's default state, so the
            // class default TELSIP applies when the options are read through orDefault.
            final PbOptional<RecsiprecDestination> destination = RecsiprecDestination.fromString(store.getValue(Values.DESTINATION.getAddress()));
            
            if (destination.isPresent()) { builder.setDestination(destination.get()); }
         }
         
         {
            final PbOptional<PbStore> destinationSipbnAddressStore = store.getStore(Stores.DESTINATION_SIPBN_ADDRESS.getAddress());
            
            if (destinationSipbnAddressStore.isPresent()) {
               try {
                  // A sipbn address that cannot be restored is skipped, and the field stays empty
                  // instead of failing the whole restore. The tel address below is handled the
                  // same way.
                  builder.setDestinationSipbnAddress(SipbnAddress.restore(destinationSipbnAddressStore.get()));
                  
               } catch (@SuppressWarnings("unused") final PbRestorationException exception) {
               }
            }
         }
         
         {
            final PbOptional<PbStore> destinationTelAddressStore = store.getStore(Stores.DESTINATION_TEL_ADDRESS.getAddress());
            
            if (destinationTelAddressStore.isPresent()) {
               try {
                  builder.setDestinationTelAddress(TelAddress.restore(destinationTelAddressStore.get()));
                  
               } catch (@SuppressWarnings("unused") final PbRestorationException exception) {
               }
            }
         }
         
         {
            final PbOptional<RecsiprecSessionMode> sessionMode = RecsiprecSessionMode.fromString(store.getValue(Values.SESSION_MODE.getAddress()));
            
            if (sessionMode.isPresent()) { builder.setSessionMode(sessionMode.get()); }
         }
         
         {
            final PbOptional<PbStore> sessionMixerOptionsStore = store.getStore(Stores.SESSION_MIXER_OPTIONS.getAddress());
            
            // Unlike the address fields, this restoration is not wrapped in a catch, so anything
            // RecMixerOptions.restore throws propagates out of restore. The forward mixer options
            // and siprecc options below are handled the same way.
            if (sessionMixerOptionsStore.isPresent()) { builder.setSessionMixerOptions(RecMixerOptions.restore(sessionMixerOptionsStore.get())); }
         }
         
         {
            final PbOptional<RecsiprecForwardMode> forwardMode = RecsiprecForwardMode.fromString(store.getValue(Values.FORWARD_MODE.getAddress()));
            
            if (forwardMode.isPresent()) { builder.setForwardMode(forwardMode.get()); }
         }
         
         {
            final PbOptional<PbStore> forwardMixerOptionsStore = store.getStore(Stores.FORWARD_MIXER_OPTIONS.getAddress());
            
            if (forwardMixerOptionsStore.isPresent()) { builder.setForwardMixerOptions(RecMixerOptions.restore(forwardMixerOptionsStore.get())); }
         }
         
         {
            final PbOptional<PbStore> sipreccOptionsStore = store.getStore(Stores.SIPRECC_OPTIONS.getAddress());
            
            if (sipreccOptionsStore.isPresent()) { builder.setSipreccOptions(SipreccOptions.restore(sipreccOptionsStore.get())); }
         }
         
         {
            final PbOptional<CsObjectRecordName> mediaPumpDomainName = CsObjectRecordName.fromString(store.getValue(Values.MEDIA_PUMP_DOMAIN_NAME.getAddress()));
            
            if (mediaPumpDomainName.isPresent()) { builder.setMediaPumpDomainName(mediaPumpDomainName); }
         }
         
         // This is set last, after all known addresses have been removed from the copy at the top.
         builder.setUnknownOptions(unknownOptionsBuilder.build());
         
         return builder;
      }
      
      
      /**
       * A new builder starts with every defaultable field unset and every optional field empty. An
       * empty builder therefore builds an instance equal to the default instance.
       */
      private RecsiprecDefaults defaults = RecsiprecDefaults.STANDARD;
      private PbDefaultable<PbFlagSet<RecsiprecFlags>> flags = PbDefaultable.getDefault();
      private PbOptional<CsObjectRecordName> telsipStackName = PbOptional.empty();
      private PbDefaultable<RecsiprecDestination> destination = PbDefaultable.getDefault();
      private PbOptional<SipbnAddress> destinationSipbnAddress = PbOptional.empty();
      private PbOptional<TelAddress> destinationTelAddress = PbOptional.empty();
      private PbDefaultable<RecsiprecSessionMode> sessionMode = PbDefaultable.getDefault();
      private PbDefaultable<RecMixerOptions> sessionMixerOptions = PbDefaultable.getDefault();
      private PbDefaultable<RecsiprecForwardMode> forwardMode = PbDefaultable.getDefault();
      private PbDefaultable<RecMixerOptions> forwardMixerOptions = PbDefaultable.getDefault();
      private PbDefaultable<SipreccOptions> sipreccOptions = PbDefaultable.getDefault();
      private PbOptional<CsObjectRecordName> mediaPumpDomainName = PbOptional.empty();
      private PbStore unknownOptions = PbStore.getEmptyInstance();
      
      
      private Builder() {
      }
      
      /**
       * References are shared with the source rather than copied, so the builder starts equal to
       * the source instance.
       */
      private Builder(final RecsiprecOptions source) {
         PbArguments.checkNotNull(source, "source");
         
         this.defaults = source.defaults;
         this.flags = source.flags;
         this.telsipStackName = source.telsipStackName;
         this.destination = source.destination;
         this.destinationSipbnAddress = source.destinationSipbnAddress;
         this.destinationTelAddress = source.destinationTelAddress;
         this.sessionMode = source.sessionMode;
         this.sessionMixerOptions = source.sessionMixerOptions;
         this.forwardMode = source.forwardMode;
         this.forwardMixerOptions = source.forwardMixerOptions;
         this.sipreccOptions = source.sipreccOptions;
         this.mediaPumpDomainName = source.mediaPumpDomainName;
         this.unknownOptions = source.unknownOptions;
      }
      
      /**
       * Returns the defaults.
       * 
       * @return the defaults.
       */
      
      public RecsiprecDefaults getDefaults() { return defaults; }
      
      /**
       * Sets the defaults.
       * 
       * @param defaults the defaults. Must not be null.
       * @return this.
       */
      
      public Builder setDefaults(final RecsiprecDefaults defaults) {
         PbArguments.checkNotNull(defaults, "defaults");
         
         this.defaults = defaults;
         return this;
      }
      
      /**
       * Returns the flags.
       * 
       * @return the flags.
       */
      
      public PbDefaultable<PbFlagSet<RecsiprecFlags>> getFlags() { return flags; }
      
      /**
       * Sets the flags.
       * 
       * @param flags the flags. Must not be null.
       * @return this.
       */
      
      public Builder setFlags(final PbDefaultable<PbFlagSet<RecsiprecFlags>> flags) {
         PbArguments.checkNotNull(flags, "flags");
         
         this.flags = flags;
         return this;
      }
      
      /**
       * Sets the flags.
       * 
       * @param flags the flags. Must not be null.
       * @return this.
       */
      
      public Builder setFlags(final PbFlagSet<RecsiprecFlags> flags) { return setFlags(PbDefaultable.of(flags)); }
      
      /**
       * Returns the telsip stack name.
       * 
       * @return the telsip stack name.
       */
      
      public PbOptional<CsObjectRecordName> getTelsipStackName() { return telsipStackName; }
      
      /**
       * Sets the telsip stack name.
       * 
       * @param telsipStackName the telsip stack name. Must not be null.
       * @return this.
       */
      
      public Builder setTelsipStackName(final PbOptional<CsObjectRecordName> telsipStackName) {
         PbArguments.checkNotNull(telsipStackName, "telsipStackName");
         
         this.telsipStackName = telsipStackName;
         return this;
      }
      
      /**
       * Sets the telsip stack name.
       * 
       * @param telsipStackName the telsip stack name. Must not be null.
       * @return this.
       */
      
      public Builder setTelsipStackName(final CsObjectRecordName telsipStackName) { return setTelsipStackName(PbOptional.of(telsipStackName)); }
      
      /**
       * Returns the destination.
       * 
       * @return the destination.
       */
      
      public PbDefaultable<RecsiprecDestination> getDestination() { return destination; }
      
      /**
       * Sets the destination.
       * 
       * @param destination the destination. Must not be null.
       * @return this.
       */
      
      public Builder setDestination(final PbDefaultable<RecsiprecDestination> destination) {
         PbArguments.checkNotNull(destination, "destination");
         
         this.destination = destination;
         return this;
      }
      
      /**
       * Sets the destination.
       * 
       * @param destination the destination. Must not be null.
       * @return this.
       */
      
      public Builder setDestination(final RecsiprecDestination destination) { return setDestination(PbDefaultable.of(destination)); }
      
      /**
       * Returns the destination sipbn address.
       * 
       * @return the destination sipbn address.
       */
      
      public PbOptional<SipbnAddress> getDestinationSipbnAddress() { return destinationSipbnAddress; }
      
      /**
       * Sets the destination sipbn address.
       * 
       * @param destinationSipbnAddress the destination sipbn address. Must not be null.
       * @return this.
       */
      
      public Builder setDestinationSipbnAddress(final PbOptional<SipbnAddress> destinationSipbnAddress) {
         PbArguments.checkNotNull(destinationSipbnAddress, "destinationSipbnAddress");
         
         this.destinationSipbnAddress = destinationSipbnAddress;
         return this;
      }
      
      /**
       * Sets the destination sipbn address.
       * 
       * @param destinationSipbnAddress the destination sipbn address. Must not be null.
       * @return this.
       */
      
      public Builder setDestinationSipbnAddress(final SipbnAddress destinationSipbnAddress) { return setDestinationSipbnAddress(PbOptional.of(destinationSipbnAddress)); }
      
      /**
       * Returns the destination tel address.
       * 
       * @return the destination tel address.
       */
      
      public PbOptional<TelAddress> getDestinationTelAddress() { return destinationTelAddress; }
      
      /**
       * Sets the destination tel address.
       * 
       * @param destinationTelAddress the destination tel address. Must not be null.
       * @return this.
       */
      
      public Builder setDestinationTelAddress(final PbOptional<TelAddress> destinationTelAddress) {
         PbArguments.checkNotNull(destinationTelAddress, "destinationTelAddress");
         
         this.destinationTelAddress = destinationTelAddress;
         return this;
      }
      
      /**
       * Sets the destination tel address.
       * 
       * @param destinationTelAddress the destination tel address. Must not be null.
       * @return this.
       */
      
      public Builder setDestinationTelAddress(final TelAddress destinationTelAddress) { return setDestinationTelAddress(PbOptional.of(destinationTelAddress)); }
      
      /**
       * Returns the session mode.
       * 
       * @return the session mode.
       */
      
      public PbDefaultable<RecsiprecSessionMode> getSessionMode() { return sessionMode; }
      
      /**
       * Sets the session mode.
       * 
       * @param sessionMode the session mode. Must not be null.
       * @return this.
       */
      
      public Builder setSessionMode(final PbDefaultable<RecsiprecSessionMode> sessionMode) {
         PbArguments.checkNotNull(sessionMode, "sessionMode");
         
         this.sessionMode = sessionMode;
         return this;
      }
      
      /**
       * Sets the session mode.
       * 
       * @param sessionMode the session mode. Must not be null.
       * @return this.
       */
      
      public Builder setSessionMode(final RecsiprecSessionMode sessionMode) { return setSessionMode(PbDefaultable.of(sessionMode)); }
      
      /**
       * Returns the session mixer options.
       * 
       * @return the session mixer options.
       */
      
      public PbDefaultable<RecMixerOptions> getSessionMixerOptions() { return sessionMixerOptions; }
      
      /**
       * Sets the session mixer options.
       * 
       * @param sessionMixerOptions the session mixer options. Must not be null.
       * @return this.
       */
      
      public Builder setSessionMixerOptions(final PbDefaultable<RecMixerOptions> sessionMixerOptions) {
         PbArguments.checkNotNull(sessionMixerOptions, "sessionMixerOptions");
         
         this.sessionMixerOptions = sessionMixerOptions;
         return this;
      }
      
      /**
       * Sets the session mixer options.
       * 
       * @param sessionMixerOptions the session mixer options. Must not be null.
       * @return this.
       */
      
      public Builder setSessionMixerOptions(final RecMixerOptions sessionMixerOptions) { return setSessionMixerOptions(PbDefaultable.of(sessionMixerOptions)); }
      
      /**
       * Returns the forward mode.
       * 
       * @return the forward mode.
       */
      
      public PbDefaultable<RecsiprecForwardMode> getForwardMode() { return forwardMode; }
      
      /**
       * Sets the forward mode.
       * 
       * @param forwardMode the forward mode. Must not be null.
       * @return this.
       */
      
      public Builder setForwardMode(final PbDefaultable<RecsiprecForwardMode> forwardMode) {
         PbArguments.checkNotNull(forwardMode, "forwardMode");
         
         this.forwardMode = forwardMode;
         return this;
      }
      
      /**
       * Sets the forward mode.
       * 
       * @param forwardMode the forward mode. Must not be null.
       * @return this.
       */
      
      public Builder setForwardMode(final RecsiprecForwardMode forwardMode) { return setForwardMode(PbDefaultable.of(forwardMode)); }
      
      /**
       * Returns the forward mixer options.
       * 
       * @return the forward mixer options.
       */
      
      public PbDefaultable<RecMixerOptions> getForwardMixerOptions() { return forwardMixerOptions; }
      
      /**
       * Sets the forward mixer options.
       * 
       * @param forwardMixerOptions the forward mixer options. Must not be null.
       * @return this.
       */
      
      public Builder setForwardMixerOptions(final PbDefaultable<RecMixerOptions> forwardMixerOptions) {
         PbArguments.checkNotNull(forwardMixerOptions, "forwardMixerOptions");
         
         this.forwardMixerOptions = forwardMixerOptions;
         return this;
      }
      
      /**
       * Sets the forward mixer options.
       * 
       * @param forwardMixerOptions the forward mixer options. Must not be null.
       * @return this.
       */
      
      public Builder setForwardMixerOptions(final RecMixerOptions forwardMixerOptions) { return setForwardMixerOptions(PbDefaultable.of(forwardMixerOptions)); }
      
      /**
       * Returns the siprecc options.
       * 
       * @return the siprecc options.
       */
      
      public PbDefaultable<SipreccOptions> getSipreccOptions() { return sipreccOptions; }
      
      /**
       * Sets the siprecc options.
       * 
       * @param sipreccOptions the siprecc options. Must not be null.
       * @return this.
       */
      
      public Builder setSipreccOptions(final PbDefaultable<SipreccOptions> sipreccOptions) {
         PbArguments.checkNotNull(sipreccOptions, "sipreccOptions");
         
         this.sipreccOptions = sipreccOptions;
         return this;
      }
      
      /**
       * Sets the siprecc options.
       * 
       * @param sipreccOptions the siprecc options. Must not be null.
       * @return this.
       */
      
      public Builder setSipreccOptions(final SipreccOptions sipreccOptions) { return setSipreccOptions(PbDefaultable.of(sipreccOptions)); }
      
      /**
       * Returns the media pump domain name.
       * 
       * @return the media pump domain name.
       */
      
      public PbOptional<CsObjectRecordName> getMediaPumpDomainName() { return mediaPumpDomainName; }
      
      /**
       * Sets the media pump domain name.
       * 
       * @param mediaPumpDomainName the media pump domain name. Must not be null.
       * @return this.
       */
      
      public Builder setMediaPumpDomainName(final PbOptional<CsObjectRecordName> mediaPumpDomainName) {
         PbArguments.checkNotNull(mediaPumpDomainName, "mediaPumpDomainName");
         
         this.mediaPumpDomainName = mediaPumpDomainName;
         return this;
      }
      
      /**
       * Sets the media pump domain name.
       * 
       * @param mediaPumpDomainName the media pump domain name. Must not be null.
       * @return this.
       */
      
      public Builder setMediaPumpDomainName(final CsObjectRecordName mediaPumpDomainName) { return setMediaPumpDomainName(PbOptional.of(mediaPumpDomainName)); }
      
      /**
       * Returns the unknown options.
       * 
       * @return the unknown options. Never null.
       */
      
      public PbStore getUnknownOptions() { return unknownOptions; }
      
      /**
       * Sets the unknown options.
       * 
       * @param unknownOptions the unknown options. Must not be null.
       * @return this.
       */
      
      public Builder setUnknownOptions(final PbStore unknownOptions) {
         PbArguments.checkNotNull(unknownOptions, "unknownOptions");
         
         this.unknownOptions = unknownOptions;
         return this;
      }
      
      /**
       * Builds a new instance.
       * 
       * @return a new instance. Never null.
       */
      
      public RecsiprecOptions build() { return new RecsiprecOptions(this); }
      
      /**
       * Creates a store of this instance.
       * 
       * @param includeDefaults <code>true</code> if to include defaults, <code>false</code> otherwise.
       * @return a store. Never null.
       */
      
      public PbStore store(final boolean includeDefaults) { return build().store(includeDefaults); }
      
      
      /**
       * A new instance is built on every call, so the builder hashes and compares by the options
       * it would build, not by its own identity. This is costly if called repeatedly.
       */
      @Override
      public int hashCode() { return build().hashCode(); }
      
      @Override
      public boolean equals(final Object obj) {
         if (this == obj) { return true; }
         
         if (!(obj instanceof Builder)) { return false; }
         
         final Builder other = (Builder)obj;
         
         return build().equals(other.build());
      }
      
      @Override
      public String toString() { return build().toString(); }
   }
   
   
   private enum Values implements PbStoreField {
      /**
       * These strings are the keys under which scalar options are persisted, so renaming one makes
       * previously stored values unreadable and moves them into the unknown options on restore.
       */
      DEFAULTS("defaults"),
      FLAGS("flags"),
      TELSIP_STACK_NAME("telsipStackName"),
      DESTINATION("destination"),
      SESSION_MODE("sessionMode"),
      FORWARD_MODE("forwardMode"),
      MEDIA_PUMP_DOMAIN_NAME("mediaPumpDomainName");
      
      
      private final PbStoreAddress address;
      
      private Values(final String address) {
         PbArguments.checkNotNull(address, "address");
         
         this.address = PbStoreAddress.newInstance(address);
      }
      
      @Override
      public PbStoreAddress getAddress() { return address; }
   }
   
   private enum Stores implements PbStoreField {
      /**
       * Keys for options that are persisted as nested stores rather than single values, so they
       * are written with setStore and read with getStore. Renaming one orphans existing stored
       * data.
       */
      DESTINATION_SIPBN_ADDRESS("destinationSipbnAddress"),
      DESTINATION_TEL_ADDRESS("destinationTelAddress"),
      SESSION_MIXER_OPTIONS("sessionMixerOptions"),
      FORWARD_MIXER_OPTIONS("forwardMixerOptions"),
      SIPRECC_OPTIONS("sipreccOptions");
      
      
      private final PbStoreAddress address;
      
      private Stores(final String address) {
         PbArguments.checkNotNull(address, "address");
         
         this.address = PbStoreAddress.newInstance(address);
      }
      
      @Override
      public PbStoreAddress getAddress() { return address; }
   }
}

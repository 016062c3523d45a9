/*
 * Holds an immutable record of three optional version strings, three resource-name lists and four
 * further optional strings, and converts it to and from a PbStore. Instances are made only through
 * Builder: build() passes the builder to the private constructor, which takes the optional fields
 * as they are and calls build() on each list builder. store() writes an optional field only when
 * it is present and a list only when it is non-empty, under the keys held by the Values and Stores
 * enums. Builder.restore reads the same keys back, and a missing key leaves that field at the
 * builder's empty default. toString and the Builder's equality methods all go through store() or
 * build().
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameList;

public class ConfigurationBackupInfo {
	
	/**
	 * Built from a fresh Builder, so every optional field is empty and each list comes from a new
	 * ResNameList.Builder with nothing added.
	 */
	private static final ConfigurationBackupInfo DEFAULT_INSTANCE = 
		new ConfigurationBackupInfo(Builder.newInstance());
	
	public static ConfigurationBackupInfo getDefaultInstance(){
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Shortcut for Builder.restore(store).build(); a key missing from the store leaves the
	 * matching field empty.
	 */
	public static ConfigurationBackupInfo restore(PbStore store){
		return Builder.restore(store).build();
	}
	
	
	/**
	 * Kept as PbOptional so that store() can leave out an absent value entirely instead of writing
	 * a placeholder.
	 */
	private final PbOptional<String> anynodeVersion;
	private final PbOptional<String> anynodemonVersion;
	private final PbOptional<String> anynodefeVersion;
	
	/**
	 * Built once in the constructor from the builder's list builders; store() writes each list
	 * only when it is non-empty.
	 */
	private final ResNameList mediaFiles;
	private final ResNameList recordings;
	private final ResNameList httpServerResources;
	private final PbOptional<String> callHistoryPath;
	private final PbOptional<String> eventLogPath;
	private final PbOptional<String> messageHistoryPath;
	private final PbOptional<String> cryVault;
	
	/**
	 * Takes the optional fields by reference and turns each list builder into a ResNameList with
	 * build(), so the instance holds list values rather than the builders themselves.
	 */
	private ConfigurationBackupInfo(Builder builder){
		PbArguments.checkNotNull(builder, "builder");
		this.anynodeVersion = builder.anynodeVersion;
		this.anynodemonVersion = builder.anynodemonVersion;
		this.anynodefeVersion = builder.anynodefeVersion;
		this.mediaFiles = builder.mediaFiles.build();
		this.recordings = builder.recordings.build();
		this.httpServerResources = builder.httpServerResources.build();
		this.callHistoryPath = builder.callHistoryPath;
		this.eventLogPath = builder.eventLogPath;
		this.messageHistoryPath = builder.messageHistoryPath;
		this.cryVault = builder.cryVault;
	}

	public PbOptional<String> getAnynodeVersion() {
		return anynodeVersion;
	}
	public PbOptional<String> getAnynodemonVersion() {
		return anynodemonVersion;
	}
	public PbOptional<String> getAnynodefeVersion() {
		return anynodefeVersion;
	}
	public ResNameList getMediaFiles() {
		return mediaFiles;
	}
	public ResNameList getRecordings() {
		return recordings;
	}
	public ResNameList getHttpServerResources() {
		return httpServerResources;
	}
	public PbOptional<String> getCallHistoryPath() {
		return callHistoryPath;
	}
	public PbOptional<String> getEventLogPath() {
		return eventLogPath;
	}
	public PbOptional<String> getMessageHistoryPath() {
		return messageHistoryPath;
	}
	public PbOptional<String> getCryVault() {
		return cryVault;
	}
	
	/*
	 * store
	 */
	
	public PbStore store(){
		// Each present optional becomes a value and each non-empty list becomes a nested store;
		// absent or empty fields write nothing, so an instance with only anynodeVersion set yields
		// a store holding just the "anynode" value.
		PbStore.Builder builder = PbStore.Builder.newInstance();
		
		if(this.anynodeVersion.isPresent()){
			builder.setValue(Values.ANYNODE_VERSION.getAddress(), this.anynodeVersion.get());
		}
		if(this.anynodemonVersion.isPresent()){
			builder.setValue(Values.ANYNODEMON_VERSION.getAddress(), this.anynodemonVersion.get());
		}
		if(this.anynodefeVersion.isPresent()){
			builder.setValue(Values.ANYNODEFE_VERSION.getAddress(), this.anynodefeVersion.get());
		}
		// An empty list is skipped rather than written as an empty nested store; Builder.restore
		// then finds no key and keeps its fresh list builder for that field.
		if(!this.mediaFiles.isEmpty()){
			builder.setStore(
					Stores.MEDIA_FILES.getAddress(), 
					this.mediaFiles.store());
		}
		if(!this.recordings.isEmpty()){
			builder.setStore(
					Stores.RECORDINGS.getAddress(), 
					this.recordings.store());
		}
		if(!this.httpServerResources.isEmpty()){
			builder.setStore(
					Stores.HTTP_SERVER_RESOURCES.getAddress(), 
					this.httpServerResources.store());
		}
		if(this.callHistoryPath.isPresent()){
			builder.setValue(Values.CALL_HISTORY.getAddress(), this.callHistoryPath.get());
		}
		if(this.eventLogPath.isPresent()){
			builder.setValue(Values.EVENT_LOG.getAddress(), this.eventLogPath.get());
		}
		if(this.messageHistoryPath.isPresent()){
			builder.setValue(Values.MESSAGE_HISTORY.getAddress(), this.messageHistoryPath.get());
		}
		if(this.cryVault.isPresent()){
			builder.setValue(Values.CRY_VAULT.getAddress(), this.cryVault.get());
		}
		
		return builder.build();
	}
	
	
	/*
	 * equals/hashcode/toString
	 */
	
	private int hash;

	@Override
	public int hashCode() {
		// The result is cached in hash, with 0 meaning not yet computed; a sum that happens to
		// come out as 0 is therefore recomputed on every call.
		int h = this.hash;
		if(h == 0){
			// Components are folded in as h = 31 * h + component, starting from 1, in the order of
			// the lines below; reordering them changes the resulting value.
			final int prime = 31;
			h = 1;
			h = h * prime + anynodeVersion.hashCode();
			h = h * prime + anynodemonVersion.hashCode();
			h = h * prime + anynodemonVersion.hashCode();
			h = h * prime + mediaFiles.hashCode();
			h = h * prime + recordings.hashCode();
			h = h * prime + httpServerResources.hashCode();
			h = h * prime + callHistoryPath.hashCode();
			h = h * prime + eventLogPath.hashCode();
			h = h * prime + messageHistoryPath.hashCode();
			h = h * prime + cryVault.hashCode();
			this.hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true; // reference equality test
		if(!(obj instanceof ConfigurationBackupInfo)) return false; // type test
		
		// When both hash codes are already cached and differ, the objects cannot be equal and the
		// field comparisons are skipped; a cached 0 means unknown and never triggers this
		// shortcut.
		ConfigurationBackupInfo other = (ConfigurationBackupInfo)obj;
		
		// member equality tests
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false; 
		// Reached when either hash is still uncached or both match; each of the ten fields is then
		// compared with its own equals, in declaration order.
		if(!(anynodeVersion.equals(other.anynodeVersion))) return false;
		if(!(anynodemonVersion.equals(other.anynodemonVersion))) return false;
		if(!(anynodefeVersion.equals(other.anynodefeVersion))) return false;
		if(!(mediaFiles.equals(other.mediaFiles))) return false;
		if(!(recordings.equals(other.recordings))) return false;
		if(!(httpServerResources.equals(other.httpServerResources))) return false;
		if(!(callHistoryPath.equals(other.callHistoryPath))) return false;
		if(!(eventLogPath.equals(other.eventLogPath))) return false;
		if(!(messageHistoryPath.equals(other.messageHistoryPath))) return false;
		if(!(cryVault.equals(other.cryVault))) return false;
		
		return true;
	}

	@Override
	public String toString() {
		// The text is rendered through store(), so absent optionals and empty lists do not appear
		// in it.
		return store().toString();
	}
	
	
	/**
	 * Returns a Builder seeded from this instance through copyOf, so a caller can change some
	 * fields and build a new instance.
	 */
	public Builder newBuilder(){
		return Builder.copyOf(this);
	}
	
	/*
	 * builder
	 */
	
	public static final class Builder {
		
		public static Builder newInstance(){
			return new Builder();
		}
		
		public static Builder copyOf(ConfigurationBackupInfo source){
			return new Builder(source);
		}
		
		/**
		 * Starts from newInstance and sets a field only when its key is present; list entries come
		 * back as builders through ResNameList.Builder.restore, so the add methods keep working on
		 * the restored builder.
		 */
		public static Builder restore(PbStore store){
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			
			// getValue already returns a PbOptional, so the present result is handed unchanged to
			// the PbOptional overload of the setter.
			PbOptional<String> anynodeVersion = store.getValue(Values.ANYNODE_VERSION.getAddress());
			if(anynodeVersion.isPresent()){
				builder.setAnynodeVersion(anynodeVersion);
			}
			PbOptional<String> anynodemonVersion = store.getValue(Values.ANYNODEMON_VERSION.getAddress());
			if(anynodemonVersion.isPresent()){
				builder.setAnynodemonVersion(anynodemonVersion);
			}
			PbOptional<String> anynodefeVersion = store.getValue(Values.ANYNODEFE_VERSION.getAddress());
			if(anynodefeVersion.isPresent()){
				builder.setAnynodefeVersion(anynodefeVersion);
			}
			PbOptional<PbStore> mediaFilesStore = store.getStore(Stores.MEDIA_FILES.getAddress());
			if(mediaFilesStore.isPresent()){
				builder.setMediaFiles(ResNameList.Builder.restore(mediaFilesStore.get()));
			}
			PbOptional<PbStore> recordingsStore = store.getStore(Stores.RECORDINGS.getAddress());
			if(recordingsStore.isPresent()){
				builder.setRecordings(ResNameList.Builder.restore(recordingsStore.get()));
			}
			PbOptional<PbStore> httpServerResourcesStore = store.getStore(Stores.HTTP_SERVER_RESOURCES.getAddress());
			if(httpServerResourcesStore.isPresent()){
				builder.setHttpServerResources(ResNameList.Builder.restore(httpServerResourcesStore.get()));
			}
			PbOptional<String> callHistoryPath = store.getValue(Values.CALL_HISTORY.getAddress());
			if(callHistoryPath.isPresent()){
				builder.setCallHistoryPath(callHistoryPath);
			}
			PbOptional<String> eventLogPath = store.getValue(Values.EVENT_LOG.getAddress());
			if(eventLogPath.isPresent()){
				builder.setEventLogPath(eventLogPath);
			}
			PbOptional<String> messageHistoryPath = store.getValue(Values.MESSAGE_HISTORY.getAddress());
			if(messageHistoryPath.isPresent()){
				builder.setMessageHistoryPath(messageHistoryPath);
			}
			PbOptional<String> cryVault = store.getValue(Values.CRY_VAULT.getAddress());
			if(cryVault.isPresent()){
				builder.setCryVault(cryVault);
			}
			
			return builder;
		}
		
		
		/**
		 * All optionals start empty and each list starts from a new ResNameList.Builder;
		 * getDefaultInstance is built from exactly this state.
		 */
		private PbOptional<String> anynodeVersion = PbOptional.empty();
		private PbOptional<String> anynodemonVersion = PbOptional.empty();
		private PbOptional<String> anynodefeVersion = PbOptional.empty();
		private ResNameList.Builder mediaFiles = ResNameList.Builder.newInstance();
		private ResNameList.Builder recordings = ResNameList.Builder.newInstance();
		private ResNameList.Builder httpServerResources = ResNameList.Builder.newInstance();
		private PbOptional<String> callHistoryPath = PbOptional.empty();
		private PbOptional<String> eventLogPath = PbOptional.empty();
		private PbOptional<String> messageHistoryPath = PbOptional.empty();
		private PbOptional<String> cryVault = PbOptional.empty();
		
		private Builder(){}
		
		/**
		 * Optionals are shared as they are, while each list is reopened as a builder through the
		 * source list's newBuilder().
		 */
		private Builder(ConfigurationBackupInfo source){
			PbArguments.checkNotNull(source, "source");
			anynodeVersion = source.anynodeVersion;
			anynodemonVersion = source.anynodemonVersion;
			anynodefeVersion = source.anynodefeVersion;
			mediaFiles= source.mediaFiles.newBuilder();
			recordings=source.recordings.newBuilder();
			httpServerResources=source.httpServerResources.newBuilder();
			callHistoryPath=source.callHistoryPath;
			eventLogPath=source.eventLogPath;
			messageHistoryPath=source.messageHistoryPath;
			cryVault=source.cryVault;
		}


		public PbOptional<String> getAnynodeVersion() {
			return anynodeVersion;
		}


		/**
		 * Rejects a null PbOptional; passing PbOptional.empty() is how the field is cleared, while
		 * the String overload wraps its argument with PbOptional.of.
		 */
		public Builder setAnynodeVersion(PbOptional<String> anynodeVersion) {
			PbArguments.checkNotNull(anynodeVersion, "anynodeVersion");
			this.anynodeVersion = anynodeVersion;
			return this;
		}
		public Builder setAnynodeVersion(String anynodeVersion){
			return setAnynodeVersion(PbOptional.of(anynodeVersion));
		}


		public PbOptional<String> getAnynodemonVersion() {
			return anynodemonVersion;
		}


		public Builder setAnynodemonVersion(PbOptional<String> anynodemonVersion) {
			PbArguments.checkNotNull(anynodemonVersion, "anynodemonVersion");
			this.anynodemonVersion = anynodemonVersion;
			return this;
		}
		public Builder setAnynodemonVersion(String anynodemonVersion){
			return setAnynodemonVersion(PbOptional.of(anynodemonVersion));
		}


		public PbOptional<String> getAnynodefeVersion() {
			return anynodefeVersion;
		}


		public Builder setAnynodefeVersion(PbOptional<String> anynodefeVersion) {
			PbArguments.checkNotNull(anynodefeVersion, "anynodefeVersion");
			this.anynodefeVersion = anynodefeVersion;
			return this;
		}
		public Builder setAnynodefeVersion(String anynodefeVersion){
			return setAnynodefeVersion(PbOptional.of(anynodefeVersion));
		}


		/**
		 * Returns the live list builder held by this Builder, so files added through it show up in
		 * the next build().
		 */
		public ResNameList.Builder getMediaFiles() {
			return mediaFiles;
		}
		/**
		 * Appends to the current media list builder, which may be one passed to setMediaFiles
		 * earlier; in that case the caller's builder receives the file too.
		 */
		public Builder addMediaFile(ResName file){
			PbArguments.checkNotNull(file, "file");
			this.mediaFiles.add(file);
			return this;
		}


		/**
		 * Keeps the given builder by reference and replaces the previous list, including any files
		 * already added.
		 */
		public Builder setMediaFiles(ResNameList.Builder mediaFiles) {
			PbArguments.checkNotNull(mediaFiles, "mediaFiles");
			this.mediaFiles = mediaFiles;
			return this;
		}


		public ResNameList.Builder getRecordings() {
			return recordings;
		}
		public Builder addRecording(ResName file){
			PbArguments.checkNotNull(file, "file");
			this.recordings.add(file);
			return this;
		}


		/**
		 * Same replacement rule as setMediaFiles: the passed builder is kept by reference and
		 * earlier recordings are discarded.
		 */
		public Builder setRecordings(ResNameList.Builder recordings) {
			PbArguments.checkNotNull(recordings, "recordings");
			this.recordings = recordings;
			return this;
		}


		public ResNameList.Builder getHttpServerResources() {
			return httpServerResources;
		}
		public Builder addHttpServerResource(ResName file){
			PbArguments.checkNotNull(file, "file");
			this.httpServerResources.add(file);
			return this;
		}


		/**
		 * Same replacement rule as the other list setters; later changes the caller makes to the
		 * passed builder reach this Builder as well.
		 */
		public Builder setHttpServerResources(
				ResNameList.Builder httpServerResources) {
			PbArguments.checkNotNull(httpServerResources, "httpServerResources");
			this.httpServerResources = httpServerResources;
			return this;
		}


		public PbOptional<String> getCallHistoryPath() {
			return callHistoryPath;
		}


		public Builder setCallHistoryPath(PbOptional<String> callHistoryPath) {
			PbArguments.checkNotNull(callHistoryPath, "callHistoryPath");
			this.callHistoryPath = callHistoryPath;
			return this;
		}
		public Builder setCallHistoryPath(String callHistoryPath){
			return setCallHistoryPath(PbOptional.of(callHistoryPath));
		}


		public PbOptional<String> getEventLogPath() {
			return eventLogPath;
		}


		public Builder setEventLogPath(PbOptional<String> eventLogPath) {
			PbArguments.checkNotNull(eventLogPath, "eventLogPath");
			this.eventLogPath = eventLogPath;
			return this;
		}
		public Builder setEventLogPath(String eventLogPath){
			return setEventLogPath(PbOptional.of(eventLogPath));
		}
		public PbOptional<String> getMessageHistoryPath() {
			return messageHistoryPath;
		}


		public Builder setMessageHistoryPath(PbOptional<String> messageHistoryPath) {
			PbArguments.checkNotNull(messageHistoryPath, "messageHistoryPath");
			this.messageHistoryPath = messageHistoryPath;
			return this;
		}
		public Builder setMessageHistoryPath(String messageHistoryPath){
			return setMessageHistoryPath(PbOptional.of(messageHistoryPath));
		}
		public PbOptional<String> getCryVault() {
			return cryVault;
		}


		/**
		 * Follows the same pattern as the path setters: it is stored under its own key and written
		 * only when present.
		 */
		public Builder setCryVault(PbOptional<String> cryVault) {
			PbArguments.checkNotNull(cryVault, "cryVault");
			this.cryVault = cryVault;
			return this;
		}
		public Builder setCryVault(String cryVault){
			return setCryVault(PbOptional.of(cryVault));
		}
		
		
		/*
		 * create/store
		 */
		
		public ConfigurationBackupInfo build(){
			// Each call creates a new instance, so a builder can be built, changed and built again
			// without affecting the instances already built.
			return new ConfigurationBackupInfo(this);
		}
		
		/**
		 * Builds a throwaway instance only so that it can be serialized.
		 */
		public PbStore store(){
			return build().store();
		}
		
		
		/*
		 * equals/hashcode/toString
		 */


		@Override
		public int hashCode() {
			// Builds a fresh instance on every call, so the hash tracks the builder's current
			// contents and is never cached; changing the builder changes its hash.
			return build().hashCode();
		}


		@Override
		public boolean equals(Object obj) {
			if(this == obj) return true; // reference equality test
			if(!(obj instanceof Builder)) return false; // type test
			
			// Two builders are equal when the instances they currently build are equal, even if
			// they hold different list builder objects.
			Builder other = (Builder)obj;
			
			// member equality tests
			return build().equals(other.build());
		}


		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/*
	 * fields
	 */
	
	private enum Values implements PbStoreField {
		
		/**
		 * Each string is the key used in the PbStore; changing one means that stores written with
		 * the old key no longer restore that field.
		 */
		ANYNODE_VERSION("anynode"), 
		ANYNODEMON_VERSION("anynodeMonitor"),
		ANYNODEFE_VERSION("anynodeFrontend"),
		CALL_HISTORY("callHistory"),
		EVENT_LOG("eventLog"),
		MESSAGE_HISTORY("messageHistory"),
		CRY_VAULT("cryVault");
		
		private final PbStoreAddress address;
		
		/**
		 * Converts the key to a PbStoreAddress once, when the enum constant is created, so
		 * getAddress returns the same address object every time.
		 */
		Values(String address){
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
		
	}
	
	/**
	 * Keys for the three list fields, which are written as nested stores rather than plain values.
	 */
	private enum Stores implements PbStoreField {
		
		MEDIA_FILES("mediaFiles"),
		/**
		 * The key for recordings is "recordingFiles", not the field name, and restore must read it
		 * under this same key.
		 */
		RECORDINGS("recordingFiles"),
		HTTP_SERVER_RESOURCES("httpServerResources");

		private final PbStoreAddress address;
		
		Stores(String address){
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
		
	}
	
}

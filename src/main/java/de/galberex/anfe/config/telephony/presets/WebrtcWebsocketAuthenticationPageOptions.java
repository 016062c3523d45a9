/*
 * Holds the settings for an authentication page and converts them to and from a PbStore. The
 * settings are a realm, an optional directory record name, a visibility flag, a directory
 * selection, and a comment and user record table for a new instance. Instances come only from the
 * nested Builder, which starts from fixed defaults, can be seeded from an existing instance by
 * copyOf or from a store by restore, and is finished with build. store writes each value under a
 * key from the Values or Stores enum, and restore reads the same keys back, keeping the builder
 * default wherever a key is absent. Equality and hashing cover all six settings, and the hash is
 * cached after it is first computed.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryUserRecordTable;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class WebrtcWebsocketAuthenticationPageOptions {
	/**
	 * Built from an untouched builder, so it carries the builder defaults: default realm, no
	 * directory name, not visible, USE_REFERENCE selection, the comment "WebRTC User" and an empty
	 * user record table.
	 */
	private static final WebrtcWebsocketAuthenticationPageOptions DEFAULT_INSTANCE = new WebrtcWebsocketAuthenticationPageOptions(Builder.newInstance());
	
	public static WebrtcWebsocketAuthenticationPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Shortcut for Builder.restore followed by build; any key missing from the store falls back to
	 * the builder default.
	 */
	public static WebrtcWebsocketAuthenticationPageOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	private final PbDefaultable<String> authenticationRealm;
	private final PbOptional<CsObjectRecordName> authenticationDirectoryName;
	private final boolean visible;

	private final WebrtcDirectorySelection selection;
	private final String newInstanceComment;
	private final StaticUserDirectoryUserRecordTable newInstanceUserRecordTable;

	/**
	 * Lazily computed hash code; 0 means not yet computed, so a combination whose hash really is 0
	 * is recomputed on every call.
	 */
	private int hash;

	/**
	 * Takes the builder's field values as they are at build time; the builder setters reassign
	 * fields, so later setter calls do not reach this instance.
	 */
	private WebrtcWebsocketAuthenticationPageOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.authenticationRealm = builder.authenticationRealm;
		this.authenticationDirectoryName = builder.authenticationDirectoryName;
		this.visible = builder.visible;

		this.selection = builder.selection;
		this.newInstanceComment = builder.newInstanceComment;
		this.newInstanceUserRecordTable = builder.newInstanceUserRecordTable;
	}
	
	public PbDefaultable<String> getAuthenticationRealm() {
		return this.authenticationRealm;
	}
	
	public PbOptional<CsObjectRecordName> getAuthenticationDirectoryName() {
		return this.authenticationDirectoryName;
	}
	
	public boolean isVisible() {
		return this.visible;
	}
	
	public WebrtcDirectorySelection getSelection() {
		return this.selection;
	}
	
	public String getNewInstanceComment() {
		return this.newInstanceComment;
	}
	
	public StaticUserDirectoryUserRecordTable getNewInstanceUserRecordTable() {
		return this.newInstanceUserRecordTable;
	}
	
	/**
	 * The realm is written only when it is not the default and the directory name only when
	 * present, so restore leaves those at their builder defaults. The visible flag, selection,
	 * comment and user record table are written every time, the table as a nested store made with
	 * the same options.
	 */
	public PbStore store(PbStoreOptions storeOptions) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (!this.authenticationRealm.isDefault()) {
			storeBuilder.setValue(Values.AUTHENTICATION_REALM.getAddress(), this.authenticationRealm.get());
		}
		if (this.authenticationDirectoryName.isPresent()) {
			storeBuilder.setValue(Values.AUTHENTICATION_DIRECTORY.getAddress(), this.authenticationDirectoryName.get());
		}
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
		
		storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
		storeBuilder.setValue(Values.NEW_INSTANCE_COMMENCT.getAddress(), this.newInstanceComment);
		storeBuilder.setStore(Stores.NEW_INSTANCE_USER_RECORD_TABLE.getAddress(), this.newInstanceUserRecordTable.store(storeOptions));
		
		return storeBuilder.build();
	}
	
	/**
	 * Returns a new instance of this same class with the realm, directory name, selection, comment
	 * and user record table copied; visible is not passed, so the result has the builder default
	 * false.
	 */
	public de.galberex.anfe.config.telephony.presets.WebrtcWebsocketAuthenticationPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.config.telephony.presets.WebrtcWebsocketAuthenticationPageOptions.Builder.newInstance()
				.setAuthenticationRealm(this.authenticationRealm)
				.setAuthenticationDirectoryName(this.authenticationDirectoryName)
				.setSelection(this.selection)
				.setNewInstanceComment(this.newInstanceComment)
				.setNewInstanceUserRecordTable(this.newInstanceUserRecordTable)
			.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Combines all six fields with the multiply-by-31 scheme and stores the result in hash;
		// every thread computes the same value from the final fields, so a repeated computation
		// only costs time.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.authenticationRealm.hashCode();
			result = prime * result + this.authenticationDirectoryName.hashCode();
			result = prime * result + Booleans.hashCode(this.visible);
			result = prime * result + this.selection.hashCode();
			result = prime * result + this.newInstanceComment.hashCode();
			result = prime * result + this.newInstanceUserRecordTable.hashCode();
			
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (!(obj instanceof WebrtcWebsocketAuthenticationPageOptions)) { return false; }
		
		WebrtcWebsocketAuthenticationPageOptions other = (WebrtcWebsocketAuthenticationPageOptions)obj;
		
		// Quick reject: differing hashes prove inequality only when both sides have already cached
		// a nonzero hash; otherwise the field-by-field comparison decides.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) { return false; }
		
		if (!this.authenticationRealm.equals(other.authenticationRealm)) { return false; }
		if (!this.authenticationDirectoryName.equals(other.authenticationDirectoryName)) { return false; }
		if (this.visible != other.visible) { return false; }
		if (!this.selection.equals(other.selection)) { return false; }
		if (!this.newInstanceComment.equals(other.newInstanceComment)) { return false; }
		if (!this.newInstanceUserRecordTable.equals(other.newInstanceUserRecordTable)) { return false; }
		
		return true;
	}
	
	@Override
	public String toString() {
		// Renders the store form built with the to-string options, so the text shows the same keys
		// that store writes.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(WebrtcWebsocketAuthenticationPageOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Starts from a fresh builder and overrides only what the store actually holds. The
		 * directory name and selection are parsed from their string form; if parsing yields
		 * nothing, the builder keeps no directory name and USE_REFERENCE respectively. The user
		 * record table is restored from its own nested store.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			
			PbOptional<String> authenticationRealm = store.getValue(Values.AUTHENTICATION_REALM.getAddress());
			if (authenticationRealm.isPresent()) { builder.setAuthenticationRealm(authenticationRealm.get()); }
			
			PbOptional<CsObjectRecordName> authenticationDirectoryName = CsObjectRecordName.fromString(store.getValue(Values.AUTHENTICATION_DIRECTORY.getAddress()));
			if (authenticationDirectoryName.isPresent()) { builder.setAuthenticationDirectoryName(authenticationDirectoryName); }
			
			PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) { builder.setVisible(visible.get()); }
			
			PbOptional<WebrtcDirectorySelection> selection = WebrtcDirectorySelection.fromString(store.getValue(Values.SELECTION.getAddress()));
			if (selection.isPresent()) { builder.setSelection(selection.get()); }
			
			PbOptional<String> newInstanceComment = store.getValue(Values.NEW_INSTANCE_COMMENCT.getAddress());
			if (newInstanceComment.isPresent()) { builder.setNewInstanceComment(newInstanceComment.get()); }
			
			PbOptional<PbStore> newInstanceUserRecordTableStore = store.getStore(Stores.NEW_INSTANCE_USER_RECORD_TABLE.getAddress());
			if (newInstanceUserRecordTableStore.isPresent()) { builder.setNewInstanceUserRecordTable(StaticUserDirectoryUserRecordTable.restore(newInstanceUserRecordTableStore.get())); }
			
			return builder;
		}
		
		/**
		 * Builder defaults; DEFAULT_INSTANCE uses them, and restore falls back to them for absent
		 * keys.
		 */
		private PbDefaultable<String> authenticationRealm = PbDefaultable.getDefault();
		private PbOptional<CsObjectRecordName> authenticationDirectoryName = PbOptional.empty();
		private boolean visible = false;
		
		private WebrtcDirectorySelection selection = WebrtcDirectorySelection.USE_REFERENCE;
		private String newInstanceComment = "WebRTC User";
		private StaticUserDirectoryUserRecordTable newInstanceUserRecordTable = StaticUserDirectoryUserRecordTable.getEmptyInstance();
		
		private Builder() { }
		
		private Builder(WebrtcWebsocketAuthenticationPageOptions source) {
			PbArguments.checkNotNull(source, "source");
			
			this.authenticationRealm = source.authenticationRealm;
			this.authenticationDirectoryName = source.authenticationDirectoryName;
			this.visible = source.visible;
			
			this.selection = source.selection;
			this.newInstanceComment = source.newInstanceComment;
			this.newInstanceUserRecordTable = source.newInstanceUserRecordTable;
		}
		
		public PbDefaultable<String> getAuthenticationRealm() {
			return this.authenticationRealm;
		}
		
		public Builder setAuthenticationRealm(PbDefaultable<String> authenticationRealm) {
			PbArguments.checkNotNull(authenticationRealm, "authenticationRealm");
			
			this.authenticationRealm = authenticationRealm;
			return this;
		}
		
		public Builder setAuthenticationRealm(String authenticationRealm) {
			return setAuthenticationRealm(PbDefaultable.of(authenticationRealm));
		}
		
		public PbOptional<CsObjectRecordName> getAuthenticationDirectoryName() {
			return this.authenticationDirectoryName;
		}
		
		public Builder setAuthenticationDirectoryName(PbOptional<CsObjectRecordName> authenticationDirectoryName) {
			PbArguments.checkNotNull(authenticationDirectoryName, "authenticationDirectoryName");
			
			this.authenticationDirectoryName = authenticationDirectoryName;
			return this;
		}
		
		public Builder setAuthenticationDirectoryName(CsObjectRecordName authenticationDirectoryName) {
			return setAuthenticationDirectoryName(PbOptional.of(authenticationDirectoryName));
		}

		public WebrtcDirectorySelection getSelection() {
			return this.selection;
		}
		
		public Builder setSelection(WebrtcDirectorySelection selection) {
			PbArguments.checkNotNull(selection, "selection");
			
			this.selection = selection;
			return this;
		}
		
		public String getNewInstanceComment() {
			return this.newInstanceComment;
		}
		
		public Builder setNewInstanceComment(String newInstanceComment) {
			PbArguments.checkNotNull(newInstanceComment, "newInstanceComment");
			
			this.newInstanceComment = newInstanceComment;
			return this;
		}
		
		public StaticUserDirectoryUserRecordTable getNewInstanceUserRecordTable() {
			return this.newInstanceUserRecordTable;
		}
		
		public Builder setNewInstanceUserRecordTable(StaticUserDirectoryUserRecordTable newInstanceUserRecordTable) {
			PbArguments.checkNotNull(newInstanceUserRecordTable, "newInstanceUserRecordTable");
			
			this.newInstanceUserRecordTable = newInstanceUserRecordTable;
			return this;
		}
		
		public boolean isVisible() {
			return this.visible;
		}
		
		public Builder setVisible(boolean visible) {
			PbArguments.checkNotNull(visible, "visible");
			
			this.visible = visible;
			return this;
		}
		
		/**
		 * Each call creates a new options instance; hashCode, equals and toString below all call
		 * it, so they reflect the builder's current state and share no cached hash.
		 */
		public WebrtcWebsocketAuthenticationPageOptions build() {
			return new WebrtcWebsocketAuthenticationPageOptions(this);
		}
		
		public PbStore store(PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}
		
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) { return true; }
			if (!(obj instanceof Builder)) { return false; }
			
			Builder other = (Builder)obj;
			
			// Builders are equal when the instances they would build are equal.
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Keys for single values; restore reads the same constants that store writes, so changing a
	 * key string changes the stored format.
	 */
	private enum Values implements PbStoreField {
		AUTHENTICATION_REALM("authenticationRealm"), 
		AUTHENTICATION_DIRECTORY("authenticationDirectory"), 
		VISIBLE("visible"), 
		
		SELECTION("selection"),
		DIRECTORY_NAME("directoryName"),
		NEW_INSTANCE_COMMENCT("newInstanceComment");
		
		private final PbStoreAddress address;
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Keys for nested stores, kept apart from Values because they are written with setStore and
	 * read with getStore.
	 */
	private enum Stores implements PbStoreField {
		NEW_INSTANCE_USER_RECORD_TABLE("newInstanceUserRecordTable");
		
		private final PbStoreAddress address;
		
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}

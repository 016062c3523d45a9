/*
 * Holds the WebRTC number assignment page settings as an immutable value: assign mode, listen
 * strategy and page visibility. The nested Builder starts from the WebrtcOptions defaults for mode
 * and strategy and from false for visibility, and getDefaultInstance shares one instance built
 * from those. store always writes all three values into a PbStore, and restore reads them back,
 * keeping the Builder default for each key that is missing. Equality and hashing cover the same
 * three fields, with the hash cached after first use.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.webrtc.WebrtcAssignMode;
import de.galberex.xzwo.webrtc.WebrtcListenStrategy;
import de.galberex.xzwo.webrtc.WebrtcOptions;

public class WebrtcNumberAssignmentPageOptions {
	private static final WebrtcNumberAssignmentPageOptions DEFAULT_INSTANCE = new WebrtcNumberAssignmentPageOptions(Builder
			.newInstance());
	
	public static WebrtcNumberAssignmentPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static WebrtcNumberAssignmentPageOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Persisted key names in the PbStore. Renaming one means previously saved data restores that
	 * field as its default, because restore no longer finds the key.
	 */
	private enum Values implements PbStoreField {
		ASSIGN_MODE("assignMode"), //
		LISTEN_STRATEGY("listenStrategy"), //
		DIRECTORY("directory"), //
		VISIBLE("visible"), //
		;
		
		private final PbStoreAddress address;
		
		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	private enum Stores implements PbStoreField {
		NEW_DIRECTORY_OBJECTS("newDirectoryObjects"), //
		;
		
		private final PbStoreAddress address;
		
		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	private final WebrtcAssignMode assignMode;
	private final WebrtcListenStrategy listenStrategy;
	private final boolean visible;
	
// hashCode attribute
	private int hash;
	
	private WebrtcNumberAssignmentPageOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.assignMode = builder.assignMode;
		this.listenStrategy = builder.listenStrategy;
		this.visible = builder.visible;
	}
	
	public WebrtcAssignMode getAssignMode() {
		return this.assignMode;
	}
	
	public WebrtcListenStrategy getListenStrategy() {
		return this.listenStrategy;
	}
	
	/**
	 * @return initially false
	 */
	public boolean isVisible() {
		return this.visible;
	}
	
	/**
	 * Writes all three fields on every call with no option to omit defaults, so the text from
	 * toString always lists mode, strategy and visibility.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValue(Values.ASSIGN_MODE.getAddress(), this.assignMode);
		storeBuilder.setValue(Values.LISTEN_STRATEGY.getAddress(), this.listenStrategy);
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
		
		return storeBuilder.build();
	}
	
	/**
	 * Builds a fresh instance carrying only the assign mode and listen strategy. visible is not
	 * passed, so it takes the Builder default false.
	 */
	public de.galberex.anfe.config.telephony.presets.WebrtcNumberAssignmentPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.config.telephony.presets.WebrtcNumberAssignmentPageOptions.Builder.newInstance() //
		.setAssignMode(assignMode) //
		.setListenStrategy(listenStrategy) //
		.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Computed lazily and cached in hash, where 0 means not yet computed. A combined value of
		// 0 is simply recomputed on each call, giving the same result since all fields are final.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.assignMode.hashCode();
			result = prime * result + this.listenStrategy.hashCode();
			result = prime * result + Booleans.hashCode(this.visible);
			
			this.hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (! (obj instanceof WebrtcNumberAssignmentPageOptions)) {
			return false;
		}
		final WebrtcNumberAssignmentPageOptions other = (WebrtcNumberAssignmentPageOptions) obj;
		
		// When both hashes are cached and differ, the objects cannot be equal, so the field checks
		// are skipped.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		
		if (! this.assignMode.equals(other.assignMode)) {
			return false;
		}
		if (! this.listenStrategy.equals(other.listenStrategy)) {
			return false;
		}
		if (this.visible != other.visible) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(WebrtcNumberAssignmentPageOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Creates a Builder and sets all fields according to the Store. Optional fields, that have not specified in the
		 * store will be reset to their default.
		 * 
		 * @param store Object from which the builder should be created
		 * @return Builder with values from the store
		 */
		public static Builder restore(PbStore store) {
			// Starts from the Builder defaults, and each key that is present and parsed replaces
			// one field. For example, a store without a visible key keeps visible at false.
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			PbOptional<WebrtcAssignMode> assignMode = WebrtcAssignMode.fromString(store.getValue(Values.ASSIGN_MODE.getAddress()));
			if (assignMode.isPresent()) {
				builder.setAssignMode(assignMode.get());
			}
			
			PbOptional<WebrtcListenStrategy> listenStrategy = WebrtcListenStrategy.fromString(store.getValue(Values.LISTEN_STRATEGY
					.getAddress()));
			if (listenStrategy.isPresent()) {
				builder.setListenStrategy(listenStrategy.get());
			}
			
			final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get().booleanValue());
			}
			
			return builder;
		}
		
		/**
		 * These defaults are read from WebrtcOptions each time a Builder is created, so
		 * DEFAULT_INSTANCE fixes whatever they return during class initialization.
		 */
		private WebrtcAssignMode assignMode = WebrtcOptions.getAssignModeDefault();
		private WebrtcListenStrategy listenStrategy = WebrtcOptions.getListenStrategyDefault();
		
		/** Default: false */
		private boolean visible = false;
		
		private Builder() {
		}
		
		/**
		 * Copies all three fields, so build() on an unchanged copy equals source.
		 */
		private Builder(WebrtcNumberAssignmentPageOptions source) {
			PbArguments.checkNotNull(source, "source");
			
			this.assignMode = source.assignMode;
			this.listenStrategy = source.listenStrategy;
			this.visible = source.visible;
		}
		
		public WebrtcAssignMode getAssignMode() {
			return this.assignMode;
		}
		
		public Builder setAssignMode(WebrtcAssignMode assignMode) {
			PbArguments.checkNotNull(assignMode, "assignMode");
			this.assignMode = assignMode;
			return this;
		}
		
		public WebrtcListenStrategy getListenStrategy() {
			return this.listenStrategy;
		}
		
		public Builder setListenStrategy(WebrtcListenStrategy listenStrategy) {
			PbArguments.checkNotNull(listenStrategy, "listenStrategy");
			this.listenStrategy = listenStrategy;
			return this;
		}
		
		/**
		 * @return default: false
		 */
		public boolean isVisible() {
			return this.visible;
		}
		
		public Builder setVisible(boolean visible) {
			PbArguments.checkNotNull(visible, "visible");
			this.visible = visible;
			return this;
		}
		
		/**
		 * Each call returns a new instance; the builder remains usable afterwards, and later
		 * changes do not reach instances already built.
		 */
		public WebrtcNumberAssignmentPageOptions build() {
			return new WebrtcNumberAssignmentPageOptions(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// Builders hash and compare by the options they would build, so each call builds a new
			// instance and the result follows the builder's current fields.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (! (obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
}

/*
 * Immutable options holding one setting, the refresh interval of the trace file size service, as a
 * defaultable duration. Instances come only from the Builder, which can start empty, copy an
 * existing instance, or restore from a PbStore. store writes the value back under the key
 * refreshIntervalSeconds, and leaves it out while it is in the default state unless defaults are
 * requested. Builder equality, hashing and text go through a freshly built instance, while the
 * instance caches its own hash.
 */
package de.galberex.anfe.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class TracingFileSizeServiceOptions {
	
	/**
	 * Built from an empty builder, so its interval stays in the default state rather than holding
	 * an explicit 3.
	 */
	private static final TracingFileSizeServiceOptions DEFAULT_INSTANCE = new TracingFileSizeServiceOptions(Builder.newInstance());
	
	public static TracingFileSizeServiceOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Value written by store when the interval is in the default state and defaults are requested.
	 */
	private static final PbDuration REFRESH_INTERVAL_SECONDS_DEFAULT = PbDuration.valueOf(3);
	
	public static PbDuration getRefreshIntervalSecondsDefault() {
		return REFRESH_INTERVAL_SECONDS_DEFAULT;
	}
	
	public static TracingFileSizeServiceOptions restore(final  PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Maps each stored field to its PbStore address.
	 */
	private enum Values implements PbStoreField {
		
		REFRESH_INTERVAL_SECCONDS("refreshIntervalSeconds");
		
		private final PbStoreAddress address;
		
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
		
	}
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final TracingFileSizeServiceOptions source) {
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// When fromInt yields no duration, the builder keeps its default state, so a missing
			// field restores as default.
			final PbOptional<PbDuration> refreshIntervalSeconds = PbDuration.fromInt(store.getValueInt(Values.REFRESH_INTERVAL_SECCONDS.getAddress()));
			if (refreshIntervalSeconds.isPresent()) {
				builder.setRefreshIntervalSeconds(refreshIntervalSeconds.get());
			}
			return builder;
		}
		
		/**
		 * Starts in the default state.
		 */
		private PbDefaultable<PbDuration> refreshIntervalSeconds = PbDefaultable.getDefault();
		
		private Builder() {
		}
		
		private Builder(final TracingFileSizeServiceOptions source) {
			PbArguments.checkNotNull(source, "source");
			// Copies the defaultable as it is, so a default interval stays default instead of
			// becoming 3.
			refreshIntervalSeconds = source.refreshIntervalSeconds;
		}
		
		public PbDefaultable<PbDuration> getRefreshIntervalSeconds() {
			return refreshIntervalSeconds;
		}
		
		public Builder setRefreshIntervalSeconds(final PbDefaultable<PbDuration> refreshIntervalSeconds) {
			PbArguments.checkNotNull(refreshIntervalSeconds, "refreshIntervalSeconds");
			this.refreshIntervalSeconds = refreshIntervalSeconds;
			return this;
		}
		
		public Builder setRefreshIntervalSeconds(final PbDuration refreshIntervalSeconds) {
			// Wraps an explicit duration, so even an explicit 3 no longer counts as default.
			return setRefreshIntervalSeconds(PbDefaultable.of(refreshIntervalSeconds));
		}
		
		public Builder setRefreshIntervalSeconds(final int refreshIntervalSeconds) {
			return setRefreshIntervalSeconds(PbDuration.valueOf(refreshIntervalSeconds));
		}
		
		public TracingFileSizeServiceOptions build() {
			return new TracingFileSizeServiceOptions(this);
		}
		
		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}
		
		@Override
		public int hashCode() {
			// Each call builds a new instance, so builder hashes are computed every time and not
			// cached.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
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
	
	private final PbDefaultable<PbDuration> refreshIntervalSeconds;
	
	private TracingFileSizeServiceOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		refreshIntervalSeconds = builder.refreshIntervalSeconds;
	}
	
	public PbDefaultable<PbDuration> getRefreshIntervalSeconds() {
		return refreshIntervalSeconds;
	}
	
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Example: in the default state, store(false) gives an empty store and store(true) writes
		// 3. After setRefreshIntervalSeconds(10), both write 10.
		if (!refreshIntervalSeconds.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.REFRESH_INTERVAL_SECCONDS.getAddress(), refreshIntervalSeconds.orDefault(getRefreshIntervalSecondsDefault()).intValue());
		}
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	/**
	 * Lazily computed hash; 0 means not yet computed, so a real hash of 0 is recomputed on each
	 * call.
	 */
	private int hash;
	
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + refreshIntervalSeconds.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TracingFileSizeServiceOptions)) {
			return false;
		}
		final TracingFileSizeServiceOptions other = (TracingFileSizeServiceOptions) obj;
		// Shortcut that applies only when both hashes are already cached; otherwise the field
		// comparison decides.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!refreshIntervalSeconds.equals(other.refreshIntervalSeconds)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Uses store(false), so an interval in the default state is left out of the text.
		return store(false).toString();
	}
	
}

/*
 * Immutable value wrapping one list of match pattern segments, with a Builder for changes. It
 * converts to and from a PbStore that keeps the list under the "segments" address. restore reads
 * that address when present; otherwise the pattern keeps an empty segment list, the same state as
 * the default instance. The hash code is computed lazily and cached, and equals uses cached hashes
 * as a shortcut before comparing segments.
 */
package de.galberex.xzwo.tel.match;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelMatchPattern {

	private final static TelMatchPattern DEFAULT_INSTANCE = new TelMatchPattern(Builder.newInstance());

	public static TelMatchPattern getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelMatchPattern restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Maps each stored field to its fixed PbStore address. SEGMENTS is the only field.
	 */
	private enum Stores implements PbStoreField {
		SEGMENTS("segments");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private final TelMatchPatternSegmentList segments;

	/**
	 * Zero means the hash has not been computed yet.
	 */
	private int hash;

	private TelMatchPattern(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.segments = builder.segments;
	}

	public TelMatchPatternSegmentList getSegments() {
		return segments;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setStore(Stores.SEGMENTS.getAddress(), segments.store());

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// If the computed value is itself 0, it is recomputed on each call, since 0 also marks an
		// unset cache.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + segments.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TelMatchPattern))
			return false;
		TelMatchPattern other = (TelMatchPattern) obj;
		// Differing cached hashes prove inequality. A hash that is still 0 on either side skips
		// this check.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!segments.equals(other.segments)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public final static class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelMatchPattern source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// A missing segments entry leaves the empty list set by the Builder constructor.
			PbOptional<PbStore> segmentsStore = store.getStore(Stores.SEGMENTS.getAddress());
			if (segmentsStore.isPresent()) {
				builder.setSegments(TelMatchPatternSegmentList.restore(segmentsStore.get()));
			}

			return builder;
		}

		private TelMatchPatternSegmentList segments;

		private Builder() {
			this.segments = TelMatchPatternSegmentList.getEmptyInstance();
		}

		private Builder(final TelMatchPattern source) {
			PbArguments.checkNotNull(source, "source");

			// Shares the source's segment list object rather than copying it.
			this.segments = source.segments;
		}

		public TelMatchPatternSegmentList getSegments() {
			return segments;
		}

		public Builder setSegments(final TelMatchPatternSegmentList segments) {
			PbArguments.checkNotNull(segments, "segments");

			this.segments = segments;
			return this;
		}

		public TelMatchPattern build() {
			return new TelMatchPattern(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a new pattern on each call, so builder hashes are never cached and reflect
			// later setSegments calls.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}

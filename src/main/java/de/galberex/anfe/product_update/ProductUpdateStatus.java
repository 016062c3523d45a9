/*
 * Immutable snapshot of a product update's state: a stage that is always set, plus optional
 * streaming progress, install progress and last result code. Values are assembled through the
 * nested Builder, which starts either from defaults or from a copy of an existing snapshot. store
 * writes a snapshot into a PbStore under fixed addresses, and restore reads it back through
 * Builder.restore, so the two depend on the same Stores and Values addresses. The Builder's hash,
 * equality and text all work by building a snapshot first.
 */
package de.galberex.anfe.product_update;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ProductUpdateStatus {

	/**
	 * Built from a fresh Builder, so it has stage WAITING_FOR_AD_CONNECTION and no progress or
	 * result code.
	 */
	private static final ProductUpdateStatus DEFAULT_INSTANCE = new ProductUpdateStatus(Builder.newInstance());
	
	/**
	 * Addresses of the nested stores for the two progress parts. Renaming one changes where store
	 * writes and where restore looks, so a store written under the old name restores that part as
	 * empty.
	 */
	private enum Stores implements PbStoreField {
		
		STREAMING_PROGRESS("streamingProgress"),
		INSTALL_PROGRESS("installProgress");
		
		private final PbStoreAddress address;
		
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Addresses of the plain values: the stage, which store always writes, and the last result
	 * code, which it writes only when present.
	 */
	private enum Values implements PbStoreField {

		STAGE("stage"),
		LAST_RESULT_CODE("lastResultCode");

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

	public static ProductUpdateStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static ProductUpdateStatus restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<ProductUpdateStreamingProgress> streamingProgress;
	private final PbOptional<ProductUpdateInstallProgress> installProgress;
	private final ProductUpdateStage stage;
	private final PbOptional<ProductUpdateResultCode> lastResultCode;

	/**
	 * Cached hash code, where 0 means not yet computed. A status whose fields really hash to 0
	 * therefore recomputes the hash on every call.
	 */
	private int hash;

	private ProductUpdateStatus(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		streamingProgress = builder.streamingProgress;
		installProgress = builder.installProgress;
		stage = builder.stage;
		lastResultCode = builder.lastResultCode;
	}

	public PbOptional<ProductUpdateStreamingProgress> getStreamingProgress() {
		return streamingProgress;
	}

	public PbOptional<ProductUpdateInstallProgress> getInstallProgress() {
		return installProgress;
	}

	public ProductUpdateStage getStage() {
		return stage;
	}

	public PbOptional<ProductUpdateResultCode> getLastResultCode() {
		return lastResultCode;
	}

	public PbStore store() {

		final PbStore.Builder builder = PbStore.Builder.newInstance();

		// An absent optional is left out of the store entirely rather than written as an empty
		// entry; restore treats a missing entry as empty.
		if(streamingProgress.isPresent()) {
			builder.setStore(Stores.STREAMING_PROGRESS.getAddress(), streamingProgress.get().store());
		}

		if(installProgress.isPresent()) {
			builder.setStore(Stores.INSTALL_PROGRESS.getAddress(), installProgress.get().store());
		}
		builder.setValue(Values.STAGE.getAddress(), stage);
		if(lastResultCode.isPresent()) {
			builder.setValue(Values.LAST_RESULT_CODE.getAddress(), lastResultCode.get());
		}
					
		return builder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			// The four field hashes a, b, c, d combine as 31*(31*(31*(31+a)+b)+c)+d.
			final int prime = 31;
			result = 1;
			result = prime * result + streamingProgress.hashCode();
			result = prime * result + installProgress.hashCode();
			result = prime * result + stage.hashCode();
			result = prime * result + lastResultCode.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) { // no null check necessary because of instanceof
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ProductUpdateStatus)) {
			return false;
		}
		final ProductUpdateStatus other = (ProductUpdateStatus) obj;
		// Shortcut: if both hashes are cached and differ, the statuses cannot be equal. An
		// uncached hash of 0 skips this and falls through to the field comparisons.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!streamingProgress.equals(other.streamingProgress)) {
			return false;
		}
		if (!installProgress.equals(other.installProgress)) {
			return false;
		}
		if (!stage.equals(other.stage)) {
			return false;
		}
		if (!lastResultCode.equals(other.lastResultCode)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text is the PbStore's text, so absent optionals do not appear in it.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final ProductUpdateStatus source) {
			return new Builder(source);
		}

		/**
		 * Starts from the defaults and overrides only what the store holds. If no stage comes back
		 * from fromString, the stage stays WAITING_FOR_AD_CONNECTION. A missing progress store or
		 * result code stays empty.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<PbStore> streamingProgressStore = store.getStore(Stores.STREAMING_PROGRESS.getAddress());

			if(streamingProgressStore.isPresent()) {
				builder.setStreamingProgress(ProductUpdateStreamingProgress.restore(streamingProgressStore.get()));
			}

			final PbOptional<PbStore> installProgressStore = store.getStore(Stores.INSTALL_PROGRESS.getAddress());

			if(installProgressStore.isPresent()) {
				builder.setInstallProgress(ProductUpdateInstallProgress.restore(installProgressStore.get()));
			}

			PbOptional<ProductUpdateStage> stage = ProductUpdateStage.fromString(store.getValue(Values.STAGE.getAddress()));

			if (stage.isPresent()) {
				builder.setStage(stage.get());
			}

			PbOptional<ProductUpdateResultCode> lastResultCode = ProductUpdateResultCode.fromString(store.getValue(Values.LAST_RESULT_CODE.getAddress()));

			if (lastResultCode.isPresent()) {
				builder.setLastResultCode(lastResultCode.get());
			}

			return builder;
		}

		private PbOptional<ProductUpdateStreamingProgress> streamingProgress;
		private PbOptional<ProductUpdateInstallProgress> installProgress;
		private ProductUpdateStage stage;
		private PbOptional<ProductUpdateResultCode> lastResultCode;

		/**
		 * Same defaults as DEFAULT_INSTANCE: every optional empty and stage
		 * WAITING_FOR_AD_CONNECTION.
		 */
		private Builder() {
			streamingProgress = PbOptional.empty();
			installProgress = PbOptional.empty();
			stage = ProductUpdateStage.WAITING_FOR_AD_CONNECTION;
			lastResultCode = PbOptional.empty();
		}

		private Builder(final ProductUpdateStatus source) {
			PbArguments.checkNotNull(source, "source");

			streamingProgress = source.streamingProgress;
			installProgress = source.installProgress;
			stage = source.stage;
			lastResultCode = source.lastResultCode;
		}

		public PbOptional<ProductUpdateStreamingProgress> getStreamingProgress() {
			return streamingProgress;
		}

		public Builder setStreamingProgress(final PbOptional<ProductUpdateStreamingProgress> streamingProgress) {
			PbArguments.checkNotNull(streamingProgress, "streamingProgress");
			this.streamingProgress = streamingProgress;
			return this;
		}

		/**
		 * Wraps a plain value with PbOptional.of. To clear a progress, callers need the PbOptional
		 * overload with an empty value.
		 */
		public Builder setStreamingProgress(final ProductUpdateStreamingProgress streamingProgress) {
			return setStreamingProgress(PbOptional.of(streamingProgress));
		}

		public PbOptional<ProductUpdateInstallProgress> getInstallProgress() {
			return installProgress;
		}

		public Builder setInstallProgress(final PbOptional<ProductUpdateInstallProgress> installProgress) {
			PbArguments.checkNotNull(installProgress, "installProgress");
			this.installProgress = installProgress;
			return this;
		}

		public Builder setInstallProgress(final ProductUpdateInstallProgress installProgress) {
			return setInstallProgress(PbOptional.of(installProgress));
		}

		public ProductUpdateStage getStage() {
			return stage;
		}

		/**
		 * The stage has no optional form, so it cannot be cleared, only replaced.
		 */
		public Builder setStage(final ProductUpdateStage stage) {
			PbArguments.checkNotNull(stage, "stage");
			this.stage = stage;
			return this;
		}

		public PbOptional<ProductUpdateResultCode> getLastResultCode() {
			return lastResultCode;
		}

		public Builder setLastResultCode(final PbOptional<ProductUpdateResultCode> lastResultCode) {
			PbArguments.checkNotNull(lastResultCode, "lastResultCode");
			this.lastResultCode = lastResultCode;
			return this;
		}

		public Builder setLastResultCode(final ProductUpdateResultCode lastResultCode) {
			return setLastResultCode(PbOptional.of(lastResultCode));
		}

		/**
		 * Each call creates a new status from the current fields, so later setter calls do not
		 * affect statuses already built.
		 */
		public ProductUpdateStatus build() {
			return new ProductUpdateStatus(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a status on every call, so the builder's hash changes whenever a setter changes a
		 * field, and two builders with equal fields compare equal.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) { // no null check necessary because of instanceof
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

}

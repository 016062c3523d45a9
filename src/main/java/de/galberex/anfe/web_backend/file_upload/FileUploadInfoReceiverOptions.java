/*
 * Holds the three RPC event names used to report an upload: the total byte count, the uploaded
 * byte count and completion. Instances are immutable and are made only through Builder.build,
 * whose fields start at the defaults declared below. restore reads a PbStore into a fresh Builder
 * and replaces a default only where the stored value converts to an event name. store writes all
 * three names back under the VALUES addresses. newBuilder copies an instance so that single names
 * can be changed, and equality compares the three names, using a lazily cached hash as a shortcut.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.rpc.RpcEventName;

public final class FileUploadInfoReceiverOptions {
	public static FileUploadInfoReceiverOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * A field for which RpcEventName.fromString yields an empty optional keeps its default, so a
	 * store where all three convert to empty restores to an instance equal to getDefaultInstance.
	 */
	public static FileUploadInfoReceiverOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public RpcEventName getTotalBytesEventName() {
		return totalBytesEventName;
	}

	public RpcEventName getUploadedBytesEventName() {
		return uploadedBytesEventName;
	}

	public RpcEventName getUploadFinishedEventName() {
		return uploadFinishedEventName;
	}

	/**
	 * All three names are always written, defaults included, so the resulting store does not
	 * depend on which setters were called on the builder.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(VALUES.TOTAL_BYTES_EVENT_NAME.getAddress(), totalBytesEventName);
		storeBuilder.setValue(VALUES.UPLOADED_BYTES_EVENT_NAME.getAddress(), uploadedBytesEventName);
		storeBuilder.setValue(VALUES.UPLOAD_FINISHED_EVENT_NAME.getAddress(), uploadFinishedEventName);

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is computed on the first call and cached in hash, where 0 means not yet
		// computed; names whose real hash happens to be 0 are recomputed on every call and give
		// the same value each time.
		int result = hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + totalBytesEventName.hashCode();
			result = prime * result + uploadedBytesEventName.hashCode();
			result = prime * result + uploadFinishedEventName.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof FileUploadInfoReceiverOptions)) {
			return false;
		}

		FileUploadInfoReceiverOptions other = (FileUploadInfoReceiverOptions) obj;

		// If both hashes are already cached and they differ, the names cannot be equal, so the
		// comparisons below are skipped; if either hash is still 0, this shortcut is bypassed.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!totalBytesEventName.equals(other.totalBytesEventName)) {
			return false;
		}

		if (!uploadedBytesEventName.equals(other.uploadedBytesEventName)) {
			return false;
		}

		if (!uploadFinishedEventName.equals(other.uploadFinishedEventName)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	private final RpcEventName totalBytesEventName;
	private final RpcEventName uploadedBytesEventName;
	private final RpcEventName uploadFinishedEventName;

	/**
	 * Lazy cache for hashCode; it is not final because it is written after construction.
	 */
	private int hash;

	private FileUploadInfoReceiverOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		totalBytesEventName = builder.totalBytesEventName;
		uploadedBytesEventName = builder.uploadedBytesEventName;
		uploadFinishedEventName = builder.uploadFinishedEventName;
	}

	/**
	 * Keys under which store writes, and restore reads, each name; the strings become the PbStore
	 * addresses.
	 */
	private static enum VALUES implements PbStoreField {
		TOTAL_BYTES_EVENT_NAME("totalBytesEventName"),
		UPLOADED_BYTES_EVENT_NAME("uploadedBytesEventName"),
		UPLOAD_FINISHED_EVENT_NAME("uploadFinishedEventName");

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

		private VALUES(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}

	/**
	 * Defaults applied by every new Builder; the finished-event default is the name
	 * UPLOAD_SUCCESSFUL, while its field and store key are called uploadFinished.
	 */
	private static final RpcEventName TOTAL_BYTES_EVENT_NAME_DEFAULT =
		RpcEventName.newInstance("TOTAL_BYTES");
	private static final RpcEventName UPLOADED_BYTES_EVENT_NAME_DEFAULT =
		RpcEventName.newInstance("UPLOADED_BYTES");
	private static final RpcEventName UPLOAD_SUCCESSFUL_EVENT_NAME_DEFAULT =
		RpcEventName.newInstance("UPLOAD_SUCCESSFUL");

	/**
	 * Must stay below the default constants, because static fields initialize in textual order and
	 * the Builder created here copies those constants into its fields; declared earlier, it would
	 * copy nulls.
	 */
	private static final FileUploadInfoReceiverOptions DEFAULT_INSTANCE =
		new FileUploadInfoReceiverOptions(Builder.newInstance());

	/**
	 * Mutable counterpart of the options. Each setter rejects null and returns this for chaining,
	 * and the String overloads convert through RpcEventName.newInstance first.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(FileUploadInfoReceiverOptions source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// Each of the three blocks follows the same pattern: read the value at the field's
			// address, convert it, and call the setter only when the conversion produced a name.
			PbOptional<RpcEventName> totalBytesEventName =
				RpcEventName.fromString(store.getValue(VALUES.TOTAL_BYTES_EVENT_NAME.getAddress()));
			if (totalBytesEventName.isPresent()) {
				builder.setTotalBytesEventName(totalBytesEventName.get());
			}

			PbOptional<RpcEventName> uploadedBytesEventName = RpcEventName.fromString(store
				.getValue(VALUES.UPLOADED_BYTES_EVENT_NAME.getAddress()));

			if (uploadedBytesEventName.isPresent()) {
				builder.setUploadedBytesEventName(uploadedBytesEventName.get());
			}

			PbOptional<RpcEventName> uploadFinishedEventName = RpcEventName.fromString(store
				.getValue(VALUES.UPLOAD_FINISHED_EVENT_NAME.getAddress()));

			if (uploadFinishedEventName.isPresent()) {
				builder.setUploadFinishedEventName(uploadFinishedEventName.get());
			}

			return builder;
		}

		public RpcEventName getTotalBytesEventName() {
			return totalBytesEventName;
		}

		public Builder setTotalBytesEventName(RpcEventName totalBytesEventName) {
			PbArguments.checkNotNull(totalBytesEventName, "totalBytesEventName");

			this.totalBytesEventName = totalBytesEventName;

			return this;
		}

		public Builder setTotalBytesEventName(String totalBytesEventName) {
			return setTotalBytesEventName(RpcEventName.newInstance(totalBytesEventName));
		}

		public RpcEventName getUploadedBytesEventName() {
			return uploadedBytesEventName;
		}

		public Builder setUploadedBytesEventName(RpcEventName uploadedBytesEventName) {
			PbArguments.checkNotNull(uploadedBytesEventName, "uploadedBytesEventName");

			this.uploadedBytesEventName = uploadedBytesEventName;

			return this;
		}

		public Builder setUploadedBytesEventName(String uploadedBytesEventName) {
			return setUploadedBytesEventName(RpcEventName.newInstance(uploadedBytesEventName));
		}

		public RpcEventName getUploadFinishedEventName() {
			return uploadFinishedEventName;
		}

		public Builder setUploadFinishedEventName(RpcEventName uploadFinishedEventName) {
			PbArguments.checkNotNull(uploadFinishedEventName, "uploadFinishedEventName");

			this.uploadFinishedEventName = uploadFinishedEventName;

			return this;
		}

		public Builder setUploadFinishedEventName(String uploadFinishedEventName) {
			return setUploadFinishedEventName(RpcEventName.newInstance(uploadFinishedEventName));
		}

		public FileUploadInfoReceiverOptions build() {
			return new FileUploadInfoReceiverOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * hashCode, equals and toString build a new instance on every call, so they track the
		 * builder's current fields; a builder changed after being put into a hash-based collection
		 * changes its hash.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}

			Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

		private RpcEventName totalBytesEventName = TOTAL_BYTES_EVENT_NAME_DEFAULT;
		private RpcEventName uploadedBytesEventName = UPLOADED_BYTES_EVENT_NAME_DEFAULT;
		private RpcEventName uploadFinishedEventName = UPLOAD_SUCCESSFUL_EVENT_NAME_DEFAULT;

		private Builder() {
		}

		/**
		 * Assigns the source's name references directly, so the builder starts from exactly the
		 * source's names rather than from the defaults.
		 */
		private Builder(FileUploadInfoReceiverOptions source) {
			PbArguments.checkNotNull(source, "source");

			totalBytesEventName = source.totalBytesEventName;
			uploadedBytesEventName = source.uploadedBytesEventName;
			uploadFinishedEventName = source.uploadFinishedEventName;
		}
	}
}

/*
 * Holds the immutable pair of a file name and a data buffer for a download request, and converts
 * it to and from a PbStore. The name is kept as a value under "filename" and the buffer as a
 * nested store under "data". The Builder supplies defaults of an empty name and the empty buffer
 * and rejects null for either field, so a built instance never holds null. Restoring keeps those
 * defaults for any field that is absent or unreadable.
 */
package de.galberex.anfe.client_filetransfer;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class ClientFiletransferDownloadRequestData {

	public static ClientFiletransferDownloadRequestData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ClientFiletransferDownloadRequestData restore(PbStore pData) {
		return Builder.restore(pData).build();
	}

	private final String filename;
	private final PbBuffer data;

	private ClientFiletransferDownloadRequestData(Builder pBuilder) {

		PbArguments.checkNotNull(pBuilder, "builder");

		filename = pBuilder.filename;
		data = pBuilder.data;
	}

	public String getFilename() {
		return filename;
	}

	public PbBuffer getData() {
		return data;
	}

	public PbStore store() {

		PbStore.Builder result = PbStore.Builder.newInstance();

		result.setValue(Values.FILENAME.getAddress(), filename);

		result.setStore(Stores.DATA.getAddress(), data.store());

		return result.build();

	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash, where 0 means not yet computed; a real hash of 0 is recomputed on every call.
	 */
	private int hash = 0;

	@Override
	public int hashCode() {
		int hash = this.hash;
		if (hash == 0) {
			final int prime = 31;
			hash = 1;
			// For example, with a name hash of 2 and a buffer hash of 5, the result is 31 * (31 *
			// 1 + 2) + 5 = 1028.
			hash = prime * hash + filename.hashCode();
			hash = prime * hash + data.hashCode();
			this.hash = hash;
		}
		return hash;
	}

	@Override
	public boolean equals(Object pObj) {
		if (this == pObj) {
			return true;
		}
		if (!(pObj instanceof ClientFiletransferDownloadRequestData)) {
			return false;
		}
		ClientFiletransferDownloadRequestData other = (ClientFiletransferDownloadRequestData) pObj;
		// if both of the hash codes are present and unequal -> not equal
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!filename.equals(other.filename)) {
			return false;
		}
		if (!data.equals(other.data)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text is that of the store form, so two equal instances print the same.
		return store().toString();
	}

	// --------------------------------------------------------------------------------

	public static final class Builder {

		public static Builder newInstance(String pFilename, PbBuffer pData) {
			return new Builder().setFilename(pFilename).setData(pData);
		}

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * The copy shares the source's name string and buffer object rather than duplicating them.
		 */
		public static Builder copyOf(ClientFiletransferDownloadRequestData pValue) {
			return new Builder(pValue);
		}

		public static Builder restore(PbStore pData) {
			PbArguments.checkNotNull(pData, "store");

			final Builder result = newInstance();

			{
				final PbOptional<String> value = pData.getValue(Values.FILENAME.getAddress());
				if (value.isPresent()) {
					result.setFilename(value.get());
				}
			}

			{
				final PbOptional<PbStore> value = pData.getStore(Stores.DATA.getAddress());
				if (value.isPresent()) {
					try {
						// If the nested store cannot be turned back into a buffer, the exception
						// is swallowed and the builder keeps the empty buffer, so restore does not
						// fail on bad data.
						result.setData(PbBuffer.restore(value.get()));
					}

					catch (PbRestorationException pExc) {
						// unreadable data is ignored, the default stays
					}
				}
			}

			return result;
		}

		private String filename;
		private PbBuffer data;

		private Builder() {
			filename = "";
			data = PbBuffer.getEmptyInstance();
		}

		private Builder(ClientFiletransferDownloadRequestData pValue) {
			PbArguments.checkNotNull(pValue, "source");

			filename = pValue.filename;
			data = pValue.data;
		}

		public String getFilename() {
			return filename;
		}

		public Builder setFilename(String pValue) {
			PbArguments.checkNotNull(pValue, "filename");
			this.filename = pValue;
			return this;
		}

		public PbBuffer getData() {
			return data;
		}

		public Builder setData(PbBuffer pValue) {
			PbArguments.checkNotNull(pValue, "data");
			this.data = pValue;
			return this;
		}

		public ClientFiletransferDownloadRequestData build() {
			return new ClientFiletransferDownloadRequestData(this);
		}

		/**
		 * Builds a snapshot each time; the builder can still be changed afterwards.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Hash and equality go by the current field values, so a builder changed later no
			// longer matches what it matched before.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object pObj) {
			if (this == pObj) {
				return true;
			}
			if (!(pObj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) pObj;
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private static enum Values implements PbStoreField {
		FILENAME("filename");

		private final PbStoreAddress address;

		private Values(String pAddress) {

			PbArguments.checkNotNull(pAddress, "address");

			address = PbStoreAddress.newInstance(pAddress);

		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private static enum Stores implements PbStoreField {
		DATA("data");

		private final PbStoreAddress address;

		private Stores(String pAddress) {

			PbArguments.checkNotNull(pAddress, "address");

			address = PbStoreAddress.newInstance(pAddress);

		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Built from a new builder, so it has the empty name and the empty buffer, as restore produces
	 * from an empty store.
	 */
	private static final ClientFiletransferDownloadRequestData DEFAULT_INSTANCE = new ClientFiletransferDownloadRequestData(
			Builder.newInstance());
}

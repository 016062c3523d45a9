package de.galberex.anfe.client_filetransfer;

import de.galberex.base.Arguments;
import de.galberex.base.Buffer;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

public class ClientFiletransferDownloadRequestData {

	public static ClientFiletransferDownloadRequestData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ClientFiletransferDownloadRequestData restore(Store pData) {
		return Builder.restore(pData).build();
	}

	private final String filename;
	private final Buffer data;

	private ClientFiletransferDownloadRequestData(Builder pBuilder) {

		Arguments.checkNotNull(pBuilder, "builder");

		filename = pBuilder.filename;
		data = pBuilder.data;
	}

	public String getFilename() {
		return filename;
	}

	public Buffer getData() {
		return data;
	}

	public Store store() {

		Store.Builder result = Store.Builder.newInstance();

		result.setValue(Values.FILENAME.getAddress(), filename);

		result.setStore(Stores.DATA.getAddress(), data.store());

		return result.build();

	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	private int hash = 0;

	@Override
	public int hashCode() {
		// Caches the hash lazily; zero means "not computed yet", so a real hash of zero is
		// recomputed on every call.
		int hash = this.hash;
		if (hash == 0) {
			final int prime = 31;
			hash = 1;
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
		// Both fields are never null: the builder starts with an empty filename and an empty
		// buffer and rejects null in its setters.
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
		return store().toString();
	}

	// --------------------------------------------------------------------------------

	public static final class Builder {

		public static Builder newInstance(String pFilename, Buffer pData) {
			return new Builder().setFilename(pFilename).setData(pData);
		}

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(ClientFiletransferDownloadRequestData pValue) {
			return new Builder(pValue);
		}

		/**
		 * Missing fields keep the builder defaults, an empty filename and an empty buffer, so a
		 * partial or empty store still builds.
		 */
		public static Builder restore(Store pData) {
			Arguments.checkNotNull(pData, "store");

			final Builder result = newInstance();

			{
				final Optional<String> value = pData.getValue(Values.FILENAME.getAddress());
				if (value.isPresent()) {
					result.setFilename(value.get());
				}
			}

			{
				final Optional<Store> value = pData.getStore(Stores.DATA.getAddress());
				if (value.isPresent()) {
					try {
						result.setData(Buffer.restore(value.get()));
					}

					catch (PbRestorationException pExc) {
						// unreadable data is ignored, the default stays
					}
				}
			}

			return result;
		}

		private String filename;
		private Buffer data;

		private Builder() {
			filename = "";
			data = Buffer.getEmptyInstance();
		}

		private Builder(ClientFiletransferDownloadRequestData pValue) {
			Arguments.checkNotNull(pValue, "source");

			filename = pValue.filename;
			data = pValue.data;
		}

		public String getFilename() {
			return filename;
		}

		public Builder setFilename(String pValue) {
			Arguments.checkNotNull(pValue, "filename");
			this.filename = pValue;
			return this;
		}

		public Buffer getData() {
			return data;
		}

		public Builder setData(Buffer pValue) {
			Arguments.checkNotNull(pValue, "data");
			this.data = pValue;
			return this;
		}

		public ClientFiletransferDownloadRequestData build() {
			return new ClientFiletransferDownloadRequestData(this);
		}

		/**
		 * Builds a fresh instance on every call; the same holds for hashCode, equals and toString
		 * below.
		 */
		public Store store() {
			return build().store();
		}

		@Override
		public int hashCode() {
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
			// Builders compare by the values they would build, so two builders with equal fields
			// are equal although they are mutable.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private static enum Values implements StoreField {
		FILENAME("filename");

		private final StoreAddress address;

		private Values(String pAddress) {

			Arguments.checkNotNull(pAddress, "address");

			address = StoreAddress.newInstance(pAddress);

		}

		public StoreAddress getAddress() {
			return address;
		}
	}

	private static enum Stores implements StoreField {
		DATA("data");

		private final StoreAddress address;

		private Stores(String pAddress) {

			Arguments.checkNotNull(pAddress, "address");

			address = StoreAddress.newInstance(pAddress);

		}

		public StoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Declared last so that the enums above are set up before this instance exists.
	 */
	private static final ClientFiletransferDownloadRequestData DEFAULT_INSTANCE = new ClientFiletransferDownloadRequestData(
			Builder.newInstance());
}

/*
 * Holds front-end metadata for an HTTP server record: the shared ConfigStatusAnynodefeMetaData
 * fields plus an optional last root resource name. The Builder can start empty, copy an instance
 * or restore from a PbStore; on restore the name is read from the lastRootResourceName address and
 * parsed with ResName.fromString. storeObjectSpecific writes the name back encoded only when it is
 * present, and equality and hash code include it. Version and compatibility are both fixed at 0
 * for builder and built instance alike.
 */
package de.galberex.anfe.config.http.server;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;

public final class HttpServerAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

	/**
	 * Store keys for the fields this class adds; each constant wraps its string in a
	 * PbStoreAddress once, when the enum is initialized.
	 */
	public enum Values implements PbStoreField {
		LAST_ROOT_RESOURCE_NAME("lastRootResourceName");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * The builder and the built instance both return these constants, so they always report the
	 * same version and compatibility.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	public static HttpServerAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static HttpServerAnynodefeMetaData newInstance() {
		return HttpServerAnynodefeMetaData.Builder.newInstance().build();
	}

	public static HttpServerAnynodefeMetaData restore(PbStore store) {
		return HttpServerAnynodefeMetaData.Builder.restore(store).build();
	}

	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

		public static HttpServerAnynodefeMetaData.Builder newInstance() {
			return new HttpServerAnynodefeMetaData.Builder();
		}

		public static HttpServerAnynodefeMetaData.Builder copyOf(HttpServerAnynodefeMetaData source) {
			return new HttpServerAnynodefeMetaData.Builder(source);
		}

		public static HttpServerAnynodefeMetaData.Builder restore(PbStore store) {
			return new HttpServerAnynodefeMetaData.Builder(store);
		}

		/**
		 * Starts empty, so a fresh builder, and therefore DEFAULT_INSTANCE, carries no root
		 * resource name.
		 */
		private PbOptional<ResName> lastRootResourceName = PbOptional.empty();

		private Builder() {
		}

		private Builder(HttpServerAnynodefeMetaData source) {
			super(source);
			this.lastRootResourceName = source.lastRootResourceName;
		}

		/**
		 * The base constructor restores the shared fields from the same store before this class
		 * reads its own key.
		 */
		private Builder(PbStore store) {
			super(store);
			this.lastRootResourceName = restoreLastRootResourceName(store);
		}

		@Override
		public PbIntUnsigned getVersion() {
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}

		public PbOptional<ResName> getLastRootResourceName() {
			return lastRootResourceName;
		}

		/**
		 * Null is rejected; pass an empty optional to clear the name.
		 */
		public HttpServerAnynodefeMetaData.Builder setLastRootResourceName(PbOptional<ResName> lastRootResourceName) {
			PbArguments.checkNotNull(lastRootResourceName, "lastRootResourceName");
			this.lastRootResourceName = lastRootResourceName;
			return this;
		}

		public HttpServerAnynodefeMetaData.Builder setLastRootResourceName(ResName lastRootResourceName) {
			return setLastRootResourceName(PbOptional.of(lastRootResourceName));
		}

		/**
		 * The raw stored string goes straight to ResName.fromString, and its optional result
		 * becomes the field; this reads what storeObjectSpecific writes with encode().
		 */
		public PbOptional<ResName> restoreLastRootResourceName(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			return ResName.fromString(store.getValue(Values.LAST_ROOT_RESOURCE_NAME.getAddress()));
		}

		@Override
		public HttpServerAnynodefeMetaData build() {
			return new HttpServerAnynodefeMetaData(this);
		}

		@Override
		public HttpServerAnynodefeMetaData.Builder setNote(String notes) {
			return (HttpServerAnynodefeMetaData.Builder) super.setNote(notes);
		}

		@Override
		public HttpServerAnynodefeMetaData.Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
			return (HttpServerAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public HttpServerAnynodefeMetaData.Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
			return (HttpServerAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public HttpServerAnynodefeMetaData.Builder setGeneratedBy(String generatedBy) {
			return (HttpServerAnynodefeMetaData.Builder) super.setGeneratedBy(generatedBy);
		}

		@Override
		public HttpServerAnynodefeMetaData.Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
			return (HttpServerAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public HttpServerAnynodefeMetaData.Builder setObjectInformationId(PbIdentifier objectInformationId) {
			return (HttpServerAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
		}
	}

	/**
	 * A single shared empty instance returned by getDefaultInstance, built from a fresh builder so
	 * every field has its default.
	 */
	private static final HttpServerAnynodefeMetaData DEFAULT_INSTANCE = new HttpServerAnynodefeMetaData(HttpServerAnynodefeMetaData.Builder.newInstance());

	private final PbOptional<ResName> lastRootResourceName;

	private HttpServerAnynodefeMetaData(HttpServerAnynodefeMetaData.Builder builder) {
		super(builder);
		this.lastRootResourceName = builder.lastRootResourceName;
	}

	@Override
	public PbIntUnsigned getVersion() {
		return VERSION;
	}

	@Override
	public PbIntUnsigned getCompatibility() {
		return COMPATIBILITY;
	}

	public PbOptional<ResName> getLastRootResourceName() {
		return this.lastRootResourceName;
	}

	@Override
	public HttpServerAnynodefeMetaData.Builder newBuilder() {
		return HttpServerAnynodefeMetaData.Builder.copyOf(this);
	}

	@Override
	protected void storeObjectSpecific(de.galberex.pb.PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		// When the name is absent, no value is written under the key.
		if (lastRootResourceName.isPresent()) {
			storeBuilder.setValue(Values.LAST_ROOT_RESOURCE_NAME.getAddress(), lastRootResourceName.get().encode());
		}
	}

	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// The cast assumes the caller passes metadata of this same class.
		HttpServerAnynodefeMetaData other = (HttpServerAnynodefeMetaData) otherMetaData;
		if (!lastRootResourceName.equals(other.lastRootResourceName)) return false;
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		// Uses the usual 31-multiplier scheme over the one extra field, starting from 1, to match
		// equalsObjectSpecific, which compares only that field.
		final int prime = 31;
		int result = 1;
		result = prime * result + lastRootResourceName.hashCode();
		return result;
	}

}

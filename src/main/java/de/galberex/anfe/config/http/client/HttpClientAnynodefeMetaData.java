/*
 * Metadata type for an HTTP client configuration object, layered on ConfigStatusAnynodefeMetaData.
 * It adds no fields of its own, so its store, equals and hash hooks contribute nothing and all
 * state lives in the inherited part. Version and compatibility are both fixed at 0, and the object
 * and its builder report the same pair. Instances come only from the nested Builder, which can
 * start empty, copy an existing instance, or restore from a PbStore.
 */
package de.galberex.anfe.config.http.client;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class HttpClientAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Built once at class initialisation from an empty builder, so every caller of
	 * getDefaultInstance shares one object.
	 */
	private static final HttpClientAnynodefeMetaData DEFAULT_INSTANCE = new HttpClientAnynodefeMetaData(
	      Builder.newInstance());

	public static HttpClientAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Unlike getDefaultInstance, this builds a new object on each call, although it holds the same
	 * default state.
	 */
	public static HttpClientAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	/**
	 * Parsing of the stored fields happens in the inherited Builder(PbStore) constructor.
	 */
	public static HttpClientAnynodefeMetaData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private HttpClientAnynodefeMetaData(Builder builder) {
		super(builder);
	}

	@Override
	public PbIntUnsigned getVersion() {
		return VERSION;
	}

	@Override
	public PbIntUnsigned getCompatibility() {
		return COMPATIBILITY;
	}

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Writes nothing beyond the null check, so the stored form consists only of what the
	 * superclass writes.
	 */
	@Override
	protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults,
	      boolean includePrivateData) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	/**
	 * The cast requires the argument to be an HttpClientAnynodefeMetaData, otherwise it throws
	 * ClassCastException; returning true leaves equality to the inherited fields.
	 */
	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		HttpClientAnynodefeMetaData other = (HttpClientAnynodefeMetaData)otherMetaData;
		return true;
	}

	/**
	 * Always yields 1, so the hash varies only through the superclass's part.
	 */
	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;
		int result = 1;
		return result;
	}

	/**
	 * Each setter override calls the inherited setter and narrows the return type, so chained
	 * calls keep this Builder type and end in this class's build().
	 */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(HttpClientAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private Builder() {
			// nothing else to do
		}

		private Builder(HttpClientAnynodefeMetaData source) {
			super(source);
		}

		private Builder(PbStore store) {
			super(store);
		}

		@Override
		public PbIntUnsigned getVersion() {
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}

		@Override
		public HttpClientAnynodefeMetaData build() {
			return new HttpClientAnynodefeMetaData(this);
		}

		@Override
		public Builder setNote(String notes) {
			return (Builder)super.setNote(notes);
		}

		@Override
		public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
			return (Builder)super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
			return (Builder)super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setGeneratedBy(String generatedBy) {
			return (Builder)super.setGeneratedBy(generatedBy);
		}
		@Override
		public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
			return (Builder)super.setObjectInformationId(objectInformationId);
		}
		@Override
		public Builder setObjectInformationId(PbIdentifier objectInformationId) {
			return (Builder)super.setObjectInformationId(objectInformationId);
		}
	}
}

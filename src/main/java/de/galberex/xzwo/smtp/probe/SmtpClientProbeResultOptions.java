/*
 * Holds the immutable outcome of an SMTP client probe: a success flag, a status, and an optional
 * server response, peer certificate store and certificate issuer. The nested Builder is the only
 * way to create instances, either fresh, copied through newBuilder, or read from a PbStore by
 * restore. A fresh builder starts as a failed result, and restore keeps those failed defaults for
 * every entry the store lacks. store writes the fields to the addresses named by the two private
 * enums and restore reads the same addresses. Equality and hashing cover all five fields.
 */
package de.galberex.xzwo.smtp.probe;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.smtp.SmtpClientStatus;

public class SmtpClientProbeResultOptions {

	/**
	 * Built from a fresh Builder, so it describes a failed probe with no response and no
	 * certificate data.
	 */
	private static final SmtpClientProbeResultOptions DEFAULT_INSTANCE = new SmtpClientProbeResultOptions(Builder.newInstance());

	public static SmtpClientProbeResultOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SmtpClientProbeResultOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * The peer certificate is kept as a nested store rather than a value, so it is written with
	 * setStore and read with getStore.
	 */
	private enum Stores implements PbStoreField {
		PEER_CERTIFICATE("peerCertificate");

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

	private enum Values implements PbStoreField {
		SUCCESS("success"), //
		STATUS("status"), //
		SERVER_RESPONSE("serverResponse"), //
		PEER_CERTIFICATE_ISSUER("peerCertificateIssuer");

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

	/**
	 * success and status are always present and always stored, while the three optionals are
	 * stored only when present.
	 */
	private final boolean success;
	private final SmtpClientStatus status;
	private final PbOptional<String> serverResponse;
	private final PbOptional<PbStore> peerCertificate;
	private final PbOptional<String> peerCertificateIssuer;
	/**
	 * Cached hash code, where 0 means not yet computed, so a result whose hash really is 0 is
	 * recomputed on each call.
	 */
	private int hash;

	private SmtpClientProbeResultOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.success = builder.success;
		this.status = builder.status;
		this.serverResponse = builder.serverResponse;
		this.peerCertificate = builder.peerCertificate;
		this.peerCertificateIssuer = builder.peerCertificateIssuer;
	}

	/**
	 * There is no includeDefaults switch here, so success and status are written even when they
	 * hold the builder defaults. Example: the default instance stores success = false and status
	 * FAILED_UNSPECIFIED and nothing else.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.SUCCESS.getAddress(), success);
		// Stored through setValue and read back in restore through SmtpClientStatus.fromString.
		storeBuilder.setValue(Values.STATUS.getAddress(), status);
		if (serverResponse.isPresent()) {
			storeBuilder.setValue(Values.SERVER_RESPONSE.getAddress(), serverResponse.get());
		}
		if (peerCertificate.isPresent()) {
			storeBuilder.setStore(Stores.PEER_CERTIFICATE.getAddress(), peerCertificate.get());
		}
		if (peerCertificateIssuer.isPresent()) {
			storeBuilder.setValue(Values.PEER_CERTIFICATE_ISSUER.getAddress(), peerCertificateIssuer.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	public boolean isSuccess() {
		return success;
	}

	public SmtpClientStatus getStatus() {
		return status;
	}

	public PbOptional<String> getServerResponse() {
		return serverResponse;
	}

	public PbOptional<PbStore> getPeerCertificate() {
		return peerCertificate;
	}

	public PbOptional<String> getPeerCertificateIssuer() {
		return peerCertificateIssuer;
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Booleans.hashCode gives the same values as Boolean.hashCode, so the primitive flag
			// needs no boxing.
			result = prime * result + Booleans.hashCode(success);
			result = prime * result + status.hashCode();
			result = prime * result + serverResponse.hashCode();
			result = prime * result + peerCertificate.hashCode();
			result = prime * result + peerCertificateIssuer.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SmtpClientProbeResultOptions)) {
			return false;
		}
		final SmtpClientProbeResultOptions other = (SmtpClientProbeResultOptions) obj;
		// Shortcut: when both hashes are cached and differ, the results are unequal. Otherwise all
		// five fields are compared.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (success != other.success) {
			return false;
		}
		if (!status.equals(other.status)) {
			return false;
		}
		if (!serverResponse.equals(other.serverResponse)) {
			return false;
		}
		if (!peerCertificate.equals(other.peerCertificate)) {
			return false;
		}
		if (!peerCertificateIssuer.equals(other.peerCertificateIssuer)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows every field that store writes, including the peer certificate, because store has
		// no option to leave any of them out.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SmtpClientProbeResultOptions source) {
			return new Builder(source);
		}

		/**
		 * Each field is set only when its entry exists, and otherwise the constructor's failed
		 * defaults stay. Example: an empty store restores to success false, status
		 * FAILED_UNSPECIFIED and all three optionals empty.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<Boolean> success = store.getValueBool(Values.SUCCESS.getAddress());
			if (success.isPresent()) {
				builder.setSuccess(success.get());
			}
			// The status is set only when fromString yields a value; otherwise FAILED_UNSPECIFIED
			// stays in place.
			final PbOptional<SmtpClientStatus> status = SmtpClientStatus.fromString(store.getValue(Values.STATUS.getAddress()));
			if (status.isPresent()) {
				builder.setStatus(status.get());
			}
			final PbOptional<String> serverResponse = store.getValue(Values.SERVER_RESPONSE.getAddress());
			if (serverResponse.isPresent()) {
				// The optional read from the store is passed on unchanged, as are the certificate
				// and issuer below.
				builder.setServerResponse(serverResponse);
			}
			final PbOptional<PbStore> peerCertificate = store.getStore(Stores.PEER_CERTIFICATE.getAddress());
			if (peerCertificate.isPresent()) {
				builder.setPeerCertificate(peerCertificate);
			}
			final PbOptional<String> peerCertificateIssuer = store.getValue(Values.PEER_CERTIFICATE_ISSUER.getAddress());
			if (peerCertificateIssuer.isPresent()) {
				builder.setPeerCertificateIssuer(peerCertificateIssuer);
			}
			return builder;
		}

		private boolean success;
		private SmtpClientStatus status;
		private PbOptional<String> serverResponse;
		private PbOptional<PbStore> peerCertificate;
		private PbOptional<String> peerCertificateIssuer;

		/**
		 * These defaults describe a failed probe, so a successful result needs both success and
		 * status set explicitly.
		 */
		private Builder() {
			success = false;
			status = SmtpClientStatus.FAILED_UNSPECIFIED;
			serverResponse = PbOptional.empty();
			peerCertificate = PbOptional.empty();
			peerCertificateIssuer = PbOptional.empty();
		}

		/**
		 * Copies references, and the setters here replace whole fields, so changing the builder
		 * does not change the source result.
		 */
		private Builder(final SmtpClientProbeResultOptions source) {
			PbArguments.checkNotNull(source, "source");
			success = source.success;
			status = source.status;
			serverResponse = source.serverResponse;
			peerCertificate = source.peerCertificate;
			peerCertificateIssuer = source.peerCertificateIssuer;
		}

		public SmtpClientProbeResultOptions build() {
			return new SmtpClientProbeResultOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		public boolean isSuccess() {
			return success;
		}

		/**
		 * success and status are set independently; nothing in this class keeps them consistent
		 * with each other.
		 */
		public Builder setSuccess(final boolean success) {
			this.success = success;
			return this;
		}

		public SmtpClientStatus getStatus() {
			return status;
		}

		public Builder setStatus(final SmtpClientStatus status) {
			PbArguments.checkNotNull(status, "status");
			this.status = status;
			return this;
		}

		public PbOptional<String> getServerResponse() {
			return serverResponse;
		}

		public Builder setServerResponse(final PbOptional<String> serverResponse) {
			PbArguments.checkNotNull(serverResponse, "serverResponse");
			this.serverResponse = serverResponse;
			return this;
		}

		public Builder setServerResponse(final String serverResponse) {
			return setServerResponse(PbOptional.of(serverResponse));
		}

		public PbOptional<PbStore> getPeerCertificate() {
			return peerCertificate;
		}

		/**
		 * Passing PbOptional.empty() drops the certificate, so store leaves it out.
		 */
		public Builder setPeerCertificate(final PbOptional<PbStore> peerCertificate) {
			PbArguments.checkNotNull(peerCertificate, "peerCertificate");
			this.peerCertificate = peerCertificate;
			return this;
		}

		public Builder setPeerCertificate(final PbStore peerCertificate) {
			return setPeerCertificate(PbOptional.of(peerCertificate));
		}

		public PbOptional<String> getPeerCertificateIssuer() {
			return peerCertificateIssuer;
		}

		public Builder setPeerCertificateIssuer(final PbOptional<String> peerCertificateIssuer) {
			PbArguments.checkNotNull(peerCertificateIssuer, "peerCertificateIssuer");
			this.peerCertificateIssuer = peerCertificateIssuer;
			return this;
		}

		public Builder setPeerCertificateIssuer(final String peerCertificateIssuer) {
			return setPeerCertificateIssuer(PbOptional.of(peerCertificateIssuer));
		}

		/**
		 * Builds a new instance per call and hashes that, so builders with equal settings hash
		 * alike. Nothing is cached because the builder can still change.
		 */
		@Override
		public int hashCode() {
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
			// Equality is by built value, so two builders filled with the same fields are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

}

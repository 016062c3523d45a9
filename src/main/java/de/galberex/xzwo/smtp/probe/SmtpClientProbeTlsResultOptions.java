/*
 * Immutable result of an SMTP TLS probe, holding a client status and, optionally, the peer's X.509
 * certificate. Instances are made through the nested Builder and converted to and from a PbStore.
 * A Builder starts at FAILED_UNSPECIFIED with no certificate, copies an instance, or is filled by
 * restore. store always writes the status and writes the certificate sub-store only when one is
 * present.
 */
package de.galberex.xzwo.smtp.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.smtp.SmtpClientStatus;

public class SmtpClientProbeTlsResultOptions {
	public static SmtpClientProbeTlsResultOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SmtpClientProbeTlsResultOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private SmtpClientProbeTlsResultOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.status = builder.status;
		this.peerCertificate = builder.peerCertificate;
	}

	/**
	 * The certificate sub-store appears only when a certificate is present, and restore uses its
	 * presence to decide whether to rebuild one.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.STATUS.getAddress(), status);
		if (peerCertificate.isPresent()) {
			storeBuilder.setStore(Stores.PEER_CERTIFICATE.getAddress(), peerCertificate.get().store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	public SmtpClientStatus getStatus() {
		return status;
	}

	public PbOptional<CryX509Certificate> getPeerCertificate() {
		return peerCertificate;
	}

	@Override
	public int hashCode() {
		// For status hash s and certificate hash p the result is 31 * (31 * 1 + s) + p, which is
		// 961 + 31s + p. A cached 0 means not yet computed, so a real result of 0 is recomputed on
		// each call.
		int aHash = this.hash;
		if (aHash != 0) {
			return aHash;
		}
		final int prime = 31;
		aHash = 1;
		aHash = prime * aHash + status.hashCode();
		aHash = prime * aHash + peerCertificate.hashCode();
		hash = aHash;
		return aHash;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SmtpClientProbeTlsResultOptions)) {
			return false;
		}
		final SmtpClientProbeTlsResultOptions other = (SmtpClientProbeTlsResultOptions) obj;
		// Cached hashes that differ prove the values differ, so the field checks are skipped. A 0
		// on either side falls through to the full comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!status.equals(other.status)) {
			return false;
		}
		return peerCertificate.equals(other.peerCertificate);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Holds FAILED_UNSPECIFIED and no certificate, the same values a fresh Builder has.
	 */
	private static final SmtpClientProbeTlsResultOptions DEFAULT_INSTANCE =
			new SmtpClientProbeTlsResultOptions(Builder.newInstance());

	private final SmtpClientStatus status;
	private final PbOptional<CryX509Certificate> peerCertificate;
	private int hash;

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SmtpClientProbeTlsResultOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			PbOptional<PbStore> optStore;
			PbOptional<SmtpClientStatus> optStatus;
			// If the status parse yields an empty optional, the Builder keeps FAILED_UNSPECIFIED.
			optStatus = SmtpClientStatus.fromString(store.getValue(Values.STATUS.getAddress()));
			if (optStatus.isPresent()) {
				builder.setStatus(optStatus.get());
			}
			optStore = store.getStore(Stores.PEER_CERTIFICATE.getAddress());
			if (optStore.isPresent()) {
				// A certificate whose restore throws PbRestorationException is dropped and the
				// field stays empty, so a bad certificate entry does not block restoring the
				// status. Other exception types are not caught here and propagate.
				try {
					builder.setPeerCertificate(CryX509Certificate.restore(optStore.get()));
				} catch (final PbRestorationException e) {
					// ignore
				}
			}
			return builder;
		}

		private Builder() {
			// Starting at a failure status means a result that is never explicitly set reads as
			// failed rather than successful.
			this.status = SmtpClientStatus.FAILED_UNSPECIFIED;
			this.peerCertificate = PbOptional.empty();
		}

		private Builder(final SmtpClientProbeTlsResultOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.status = source.status;
			this.peerCertificate = source.peerCertificate;
		}

		public SmtpClientProbeTlsResultOptions build() {
			return new SmtpClientProbeTlsResultOptions(this);
		}

		/**
		 * Builds a throwaway instance, so the output always matches build().store().
		 */
		public PbStore store() {
			return build().store();
		}

		public SmtpClientStatus getStatus() {
			return status;
		}

		public Builder setStatus(final SmtpClientStatus value) {
			PbArguments.checkNotNull(value, "status");
			status = value;
			return this;
		}

		public PbOptional<CryX509Certificate> getPeerCertificate() {
			return peerCertificate;
		}

		public Builder setPeerCertificate(final PbOptional<CryX509Certificate> value) {
			PbArguments.checkNotNull(value, "peerCertificate");
			peerCertificate = value;
			return this;
		}

		public Builder setPeerCertificate(final CryX509Certificate value) {
			return setPeerCertificate(PbOptional.of(value));
		}

		/**
		 * Builds a new instance on each call, so the hash follows the builder's current values and
		 * changes after a setter call.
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
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

		private SmtpClientStatus status;
		private PbOptional<CryX509Certificate> peerCertificate;
	}

	/**
	 * Key for the nested certificate sub-store. STATUS in Values is the key for the scalar status
	 * entry. Changing either string changes both what store writes and what restore reads.
	 */
	private enum Stores implements PbStoreField {
		PEER_CERTIFICATE("peerCertificate");

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}

	private enum Values implements PbStoreField {
		STATUS("status");

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}
}

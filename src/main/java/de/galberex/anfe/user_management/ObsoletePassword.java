/*
 * Records a password digest that is no longer current, with the salt and algorithm needed to check
 * a candidate against it and the time it lapsed. The Builder assembles instances field by field,
 * from a PbStore, from a legacy digest and salt, or from a PasswordRecord; the last two stamp the
 * lapse time with the current time. test rehashes a candidate with the stored salt and algorithm
 * and compares digests. store and restore move the five fields through the keys in the private
 * Values enum, and the hash is cached after first use.
 */
package de.galberex.anfe.user_management;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.anfe.user_management.jni.PasswordUtils;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.Passwords;

@SuppressWarnings({"unused", "RedundantSuppression"})
public final class ObsoletePassword {

	// Built from a fresh Builder, so it carries the Builder defaults listed with the Builder
	// fields.
	public static ObsoletePassword getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ObsoletePassword restore(PbStore store) {
		return Builder.restore(store)
				.build();
	}

	// Sets no creation time and fixes the algorithm to MD_5_ACCOUNT_DATABASE_REALM instead of the
	// Builder default.
	public static ObsoletePassword ofV0Password(String digestBase64, String salt) {
		return Builder.ofV0Password(digestBase64, salt)
				.build();
	}

	public static ObsoletePassword ofPassword(PasswordRecord password) {
		return Builder.ofPassword(password)
				.build();
	}


	private ObsoletePassword(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		creationTime = builder.creationTime;
		digestBase64 = builder.digestBase64;
		algorithm = builder.algorithm;
		salt = builder.salt;
		lapsed = builder.lapsed;
	}


	public PbOptional<DateTime> getCreationTime() {
		return creationTime;
	}


	public String getDigestBase64() {
		return digestBase64;
	}


	public PasswordAlgorithm getAlgorithm() {
		return algorithm;
	}


	public String getSalt() {
		return salt;
	}


	public DateTime getLapsed() {
		return lapsed;
	}


	// Excluded from GWT client compilation, since it depends on PasswordUtils.
	@GwtIncompatible
	public boolean test(String password) {
		// Uses this record's own salt and algorithm, so a record restored without its algorithm
		// key is checked with SHA_512_ROUNDS_10000, the Builder default.
		final String passwordDigestBase64 = PasswordUtils.createHashAsBase64Str(password, salt, algorithm);
		if (Passwords.equal(passwordDigestBase64, digestBase64)) {
			return true;
		}
		return false;
	}

	// Creation time is the only field that may be left out; digest, algorithm, salt and lapse time
	// are always written, even when they still hold Builder defaults.
	public PbStore store() {
		final PbStore.Builder builder = PbStore.Builder.newInstance();
		if (creationTime.isPresent()) {
			builder.setValue(Values.CREATION_TIME.getAddress(), creationTime.get());
		}
		builder.setValue(Values.DIGEST_BASE_64.getAddress(), digestBase64);
		builder.setValue(Values.ALGORITHM.getAddress(), algorithm);
		builder.setValue(Values.SALT.getAddress(), salt);
		builder.setValue(Values.LAPSED.getAddress(), lapsed);
		return builder.build();
	}


	public Builder newBuilder() {
		return Builder.copyOf(this);
	}


	@Override
	public int hashCode() {
		// computed lazily and cached in the hash field
		int result = hash;
		if (result == 0) {
			final int prime = 0x1F;
			result = 1;
			result = prime * result + creationTime.hashCode();
			result = prime * result + digestBase64.hashCode();
			result = prime * result + algorithm.hashCode();
			result = prime * result + salt.hashCode();
			result = prime * result + lapsed.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ObsoletePassword)) {
			return false;
		}
		final ObsoletePassword other = (ObsoletePassword) obj;
		// differing cached hashes mean the objects differ
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!creationTime.equals(other.creationTime)) {
			return false;
		}
		if (!digestBase64.equals(other.digestBase64)) {
			return false;
		}
		if (!algorithm.equals(other.algorithm)) {
			return false;
		}
		if (!salt.equals(other.salt)) {
			return false;
		}
		if (!lapsed.equals(other.lapsed)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}


	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(ObsoletePassword source) {
			return new Builder(source);
		}

		/**
		 * Keys that yield no value keep Builder defaults instead of raising an error.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbOptional<DateTime> creationTime = DateTime.fromString(store.getValue(Values.CREATION_TIME.getAddress()));
			if (creationTime.isPresent()) {
				// Passes the optional itself, so only a parsed creation time replaces the empty
				// default.
				builder.setCreationTime(creationTime);
			}
			final PbOptional<String> digestBase64 = store.getValue(Values.DIGEST_BASE_64.getAddress());
			if (digestBase64.isPresent()) {
				builder.setDigestBase64(digestBase64.get());
			}
			final PbOptional<PasswordAlgorithm> algorithm = PasswordAlgorithm.fromString(store.getValue(Values.ALGORITHM.getAddress()));
			if (algorithm.isPresent()) {
				builder.setAlgorithm(algorithm.get());
			}
			final PbOptional<String> salt = store.getValue(Values.SALT.getAddress());
			if (salt.isPresent()) {
				builder.setSalt(salt.get());
			}
			final PbOptional<DateTime> lapsed = DateTime.fromString(store.getValue(Values.LAPSED.getAddress()));
			if (lapsed.isPresent()) {
				builder.setLapsed(lapsed.get());
			}
			return builder;
		}

		/**
		 * Both static entry points return the Builder so callers can adjust fields before build;
		 * the lapse time is taken when this method runs, not when build is called.
		 */
		public static Builder ofV0Password(String digestBase64, String salt) {
			PbArguments.checkNotNull(digestBase64, "digestBase64");
			return newInstance()
					.setDigestBase64(digestBase64)
					.setAlgorithm(PasswordAlgorithm.MD_5_ACCOUNT_DATABASE_REALM)
					.setSalt(salt)
					.setLapsed(DateTime.newInstanceNow());
		}

		/**
		 * Copies the record's hash data as is and stamps the lapse time with the current time.
		 */
		public static Builder ofPassword(PasswordRecord password) {
			PbArguments.checkNotNull(password, "password");
			return newInstance()
					.setCreationTime(password.getCreationTime())
					.setDigestBase64(password.getDigestBase64())
					.setAlgorithm(password.getAlgorithm())
					.setSalt(password.getSalt())
					.setLapsed(DateTime.newInstanceNow());
		}


		private Builder() {
		}

		private Builder(ObsoletePassword source) {
			PbArguments.checkNotNull(source, "source");
			creationTime = source.creationTime;
			digestBase64 = source.digestBase64;
			algorithm = source.algorithm;
			salt = source.salt;
			lapsed = source.lapsed;
		}


		public PbOptional<DateTime> getCreationTime() {
			return creationTime;
		}

		/**
		 * Passing an empty PbOptional clears the creation time, so store then leaves it out.
		 */
		public Builder setCreationTime(PbOptional<DateTime> creationTime) {
			PbArguments.checkNotNull(creationTime, "creationTime");
			this.creationTime = creationTime;
			return this;
		}

		public Builder setCreationTime(DateTime creationTime) {
			return setCreationTime(PbOptional.of(creationTime));
		}


		public String getDigestBase64() {
			return digestBase64;
		}

		public Builder setDigestBase64(String digestBase64) {
			PbArguments.checkNotNull(digestBase64, "digestBase64");
			this.digestBase64 = digestBase64;
			return this;
		}


		public PasswordAlgorithm getAlgorithm() {
			return algorithm;
		}

		public Builder setAlgorithm(PasswordAlgorithm algorithm) {
			PbArguments.checkNotNull(algorithm, "algorithm");
			this.algorithm = algorithm;
			return this;
		}


		public String getSalt() {
			return salt;
		}

		/**
		 * ofV0Password passes its salt through unchecked and relies on this check for null.
		 */
		public Builder setSalt(String salt) {
			PbArguments.checkNotNull(salt, "salt");
			this.salt = salt;
			return this;
		}


		public DateTime getLapsed() {
			return lapsed;
		}

		public Builder setLapsed(DateTime lapsed) {
			PbArguments.checkNotNull(lapsed, "lapsed");
			this.lapsed = lapsed;
			return this;
		}


		public ObsoletePassword build() {
			return new ObsoletePassword(this);
		}

		public PbStore store() {
			return build().store();
		}


		/**
		 * Builds a fresh ObsoletePassword on each call, so the hash follows the current fields.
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
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}


		/**
		 * Defaults for newInstance and for restore: no creation time, empty digest and salt,
		 * SHA_512_ROUNDS_10000, and DateTime's default instance as lapse time.
		 */
		private PbOptional<DateTime> creationTime = PbOptional.empty();

		private String digestBase64 = "";

		private PasswordAlgorithm algorithm = PasswordAlgorithm.SHA_512_ROUNDS_10000;

		private String salt = "";

		private DateTime lapsed = DateTime.getDefaultInstance();

	}


	// Store keys for the five fields; store and restore both go through these constants.
	private enum Values
			implements PbStoreField {

		CREATION_TIME("creationTime"),
		DIGEST_BASE_64("digestBase64"),
		ALGORITHM("algorithm"),
		SALT("salt"),
		LAPSED("lapsed");


		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

		private final PbStoreAddress address;

	}


	private static final ObsoletePassword DEFAULT_INSTANCE = new ObsoletePassword(Builder.newInstance());


	private final PbOptional<DateTime> creationTime;

	private final String digestBase64;

	private final PasswordAlgorithm algorithm;

	private final String salt;

	private final DateTime lapsed;


	// Zero means not computed yet; hashCode fills it on first use.
	private int hash;

}

/*
 * Describes one copy made from a build source: the target file and a set of copy flags. Instances
 * are immutable and come from a Builder seeded with the file, whose flags default to the empty
 * set. store() writes both fields as leaf values under the Values addresses, and toString prints
 * that store.
 */
package de.galberex.xzwo.build.def;

import javax.annotation.Nonnull;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.build.BuildFile;

public final class BuildDefSourceCopy {
	private final BuildFile<?, ?> file;
	private final PbFlagSet<BuildDefSourceCopyFlag> flags;

	private BuildDefSourceCopy(@Nonnull final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		file = builder.file;
		flags = builder.flags;
	}

	@Nonnull
	public BuildFile<?, ?> getFile() {
		return file;
	}

	@Nonnull
	public PbFlagSet<BuildDefSourceCopyFlag> getFlags() {
		return flags;
	}

	@Nonnull
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Both values are always written, even an empty flag set, unlike the optional entries of
		// the product and source definitions.
		storeBuilder.setValue(Values.FILE.getAddress(), file);
		storeBuilder.setValue(Values.FLAGS.getAddress(), flags);
		return storeBuilder.build();
	}

	@Nonnull
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash where 0 means not computed yet.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// With two fields the hash is 31*(31*1 + fileHash) + flagsHash; for fileHash 2 and
			// flagsHash 3 that is 31*33 + 3 = 1026.
			result = prime * result + file.hashCode();
			result = prime * result + flags.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof BuildDefSourceCopy))
			return false;
		final BuildDefSourceCopy other = (BuildDefSourceCopy) obj;
		// Differing cached hashes end the comparison early; a zero on either side falls through to
		// the field checks.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;
		if (!file.equals(other.file))
			return false;
		if (!flags.equals(other.flags))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance(@Nonnull final BuildFile<?, ?> file) {
			return new Builder(file);
		}

		public static Builder copyOf(@Nonnull final BuildDefSourceCopy source) {
			return new Builder(source);
		}

		private BuildFile<?, ?> file;
		/**
		 * Defaults to the empty set so a builder given only a file can build without calling
		 * setFlags.
		 */
		private PbFlagSet<BuildDefSourceCopyFlag> flags = PbFlagSet.getEmptyInstance();

		private Builder(@Nonnull final BuildFile<?, ?> file) {
			setFile(file);
		}

		/**
		 * Reuses the source's file and flag references, so building straight away gives a copy
		 * equal to the source.
		 */
		private Builder(@Nonnull final BuildDefSourceCopy source) {
			PbArguments.checkNotNull(source, "source");
			file = source.file;
			flags = source.flags;
		}

		@Nonnull
		public BuildFile<?, ?> getFile() {
			return file;
		}

		@Nonnull
		public Builder setFile(@Nonnull final BuildFile<?, ?> file) {
			this.file = PbArguments.checkNotNull(file, "file");
			return this;
		}

		@Nonnull
		public PbFlagSet<BuildDefSourceCopyFlag> getFlags() {
			return flags;
		}

		@Nonnull
		public Builder setFlags(@Nonnull final PbFlagSet<BuildDefSourceCopyFlag> flags) {
			this.flags = PbArguments.checkNotNull(flags, "flags");
			return this;
		}

		@Nonnull
		public Builder setFlags(@Nonnull final Iterable<BuildDefSourceCopyFlag> flags) {
			return setFlags(PbFlagSet.of(flags));
		}

		/**
		 * Needs at least one flag; use the Iterable or PbFlagSet overload to set none.
		 */
		@Nonnull
		public Builder setFlags(@Nonnull final BuildDefSourceCopyFlag flag0, @Nonnull final BuildDefSourceCopyFlag... otherFlags) {
			return setFlags(PbFlagSet.of(flag0, otherFlags));
		}

		@Nonnull
		public BuildDefSourceCopy build() {
			return new BuildDefSourceCopy(this);
		}

		@Nonnull
		public PbStore store() {
			return build().store();
		}

		/**
		 * Computed from a fresh build each time, so it changes when the builder's fields change.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private enum Values implements PbStoreField {
		FILE("file"), FLAGS("flags");
		private final PbStoreAddress address;

		private Values(@Nonnull final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		@Nonnull
		public PbStoreAddress getAddress() {
			return address;
		}
	}

}

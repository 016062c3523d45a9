/*
 * Describes one source file of a build: the file itself, its type, a set of dependency flags and a
 * table of copies to make of it. Instances are immutable and are created through a Builder that is
 * seeded with the file. store() serialises them into a PbStore whose leaf values and nested copy
 * store use the addresses in Values and Stores. The hash is cached, and equality compares all four
 * fields.
 */
package de.galberex.xzwo.build.def;

import javax.annotation.Nonnull;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.build.BuildFile;

public final class BuildDefSource {
	private final BuildFile<?, ?> file;
	private final BuildDefSourceType type;
	private final PbFlagSet<BuildDefSourceDepFlag> depFlags;
	private final BuildDefSourceCopyTable copy;

	/**
	 * Type, depFlags and copy are taken as the builder last held them; file is the only field a
	 * fresh builder sets on creation.
	 */
	private BuildDefSource(@Nonnull final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		file = builder.file;
		type = builder.type;
		depFlags = builder.depFlags;
		copy = builder.copy;
	}

	@Nonnull
	public BuildFile<?, ?> getFile() {
		return file;
	}

	@Nonnull
	public BuildDefSourceType getType() {
		return type;
	}

	@Nonnull
	public PbFlagSet<BuildDefSourceDepFlag> getDepFlags() {
		return depFlags;
	}

	@Nonnull
	public BuildDefSourceCopyTable getCopy() {
		return copy;
	}

	@Nonnull
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// File, type and dependency flags are always written; the copy table appears only as a
		// nested store and only when it has entries.
		storeBuilder.setValue(Values.FILE.getAddress(), file);
		storeBuilder.setValue(Values.TYPE.getAddress(), type);
		storeBuilder.setValue(Values.DEP_FLAGS.getAddress(), depFlags);
		if (!copy.isEmpty())
			storeBuilder.setStore(Stores.COPY.getAddress(), copy.store());
		return storeBuilder.build();
	}

	@Nonnull
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash where 0 means not yet computed; a real hash of 0 is recomputed on each call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + file.hashCode();
			result = prime * result + type.hashCode();
			result = prime * result + depFlags.hashCode();
			result = prime * result + copy.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof BuildDefSource))
			return false;
		final BuildDefSource other = (BuildDefSource) obj;
		// Differing cached hashes prove inequality without comparing fields; a zero hash on either
		// side means not computed and skips this shortcut.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;
		if (!file.equals(other.file))
			return false;
		if (!type.equals(other.type))
			return false;
		if (!depFlags.equals(other.depFlags))
			return false;
		if (!copy.equals(other.copy))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Seeded with the file through setFile, so a null file fails at newInstance; the other fields
	 * start unset and are filled by their setters.
	 */
	public static final class Builder {
		public static Builder newInstance(@Nonnull final BuildFile<?, ?> file) {
			return new Builder(file);
		}

		public static Builder copyOf(@Nonnull final BuildDefSource source) {
			return new Builder(source);
		}

		private BuildFile<?, ?> file;
		private BuildDefSourceType type;
		private PbFlagSet<BuildDefSourceDepFlag> depFlags;
		private BuildDefSourceCopyTable copy;

		private Builder(@Nonnull final BuildFile<?, ?> file) {
			setFile(file);
		}

		private Builder(@Nonnull final BuildDefSource source) {
			PbArguments.checkNotNull(source, "source");
			file = source.file;
			type = source.type;
			depFlags = source.depFlags;
			copy = source.copy;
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
		public BuildDefSourceType getType() {
			return type;
		}

		@Nonnull
		public Builder setType(@Nonnull final BuildDefSourceType type) {
			this.type = PbArguments.checkNotNull(type, "type");
			return this;
		}

		@Nonnull
		public PbFlagSet<BuildDefSourceDepFlag> getDepFlags() {
			return depFlags;
		}

		@Nonnull
		public Builder setDepFlags(@Nonnull final PbFlagSet<BuildDefSourceDepFlag> depFlags) {
			this.depFlags = PbArguments.checkNotNull(depFlags, "depFlags");
			return this;
		}

		@Nonnull
		public Builder setDepFlags(@Nonnull final Iterable<BuildDefSourceDepFlag> flags) {
			return setDepFlags(PbFlagSet.of(flags));
		}

		/**
		 * All setDepFlags overloads end in the PbFlagSet one: the Iterable form accepts any number
		 * of flags, including none, while this varargs form needs at least flag0.
		 */
		@Nonnull
		public Builder setDepFlags(@Nonnull final BuildDefSourceDepFlag flag0, @Nonnull final BuildDefSourceDepFlag... otherFlags) {
			return setDepFlags(PbFlagSet.of(flag0, otherFlags));
		}

		@Nonnull
		public BuildDefSourceCopyTable getCopy() {
			return copy;
		}

		@Nonnull
		public Builder setCopy(@Nonnull final BuildDefSourceCopyTable copy) {
			this.copy = copy;
			return this;
		}

		@Nonnull
		public BuildDefSource build() {
			return new BuildDefSource(this);
		}

		@Nonnull
		public PbStore store() {
			return build().store();
		}

		/**
		 * Recomputed from a fresh build on every call, so the value follows the builder's current
		 * fields.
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

	/**
	 * Addresses for the three leaf values; the copy table sits under Stores because it is written
	 * as a nested store.
	 */
	private enum Values implements PbStoreField {
		FILE("file"), TYPE("type"), DEP_FLAGS("depFlags");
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

	private enum Stores implements PbStoreField {
		COPY("copy");
		private final PbStoreAddress address;

		private Stores(@Nonnull final String address) {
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

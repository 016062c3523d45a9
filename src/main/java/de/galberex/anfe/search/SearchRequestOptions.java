/*
 * Holds two integer multipliers for search requests as an immutable value, created only through
 * the nested Builder. A Builder can start with both values at 10, copy an existing instance, or be
 * restored from a PbStore. store() writes both ints under the addresses of the Values enum, and
 * Builder.restore reads them back from the same addresses, so the two must change together when a
 * field is added. Equality compares both ints, and the builder's equals, hashCode and toString
 * each work on a freshly built instance.
 */
package de.galberex.anfe.search;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SearchRequestOptions {

	/**
	 * Built from a fresh Builder, so it carries the builder defaults of 10 for both multipliers.
	 */
	private static final SearchRequestOptions DEFAULT_INSTANCE = new SearchRequestOptions(Builder.newInstance());

	private final int sortMatchIndexMultiplier;
	private final int commentMatchIndexMultiplier;

	/**
	 * Cached hashCode result, where zero means not yet computed; equals uses it as a shortcut only
	 * when both sides are non-zero.
	 */
	private int hash;

	public static SearchRequestOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Store entries that are absent fall back to the builder defaults, so an empty store gives an
	 * instance equal to the default instance.
	 */
	public static SearchRequestOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private SearchRequestOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.sortMatchIndexMultiplier = builder.sortMatchIndexMultiplier;
		this.commentMatchIndexMultiplier = builder.commentMatchIndexMultiplier;
	}

	public int getSortMatchIndexMultiplier() {
		return sortMatchIndexMultiplier;
	}

	public int getCommentMatchIndexMultiplier() {
		return commentMatchIndexMultiplier;
	}

	/**
	 * Both values are written even when they equal the defaults, and toString prints this store.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueInt(Values.SORT_MATCH_INDEX_MULTIPLIER.getAddress(), sortMatchIndexMultiplier);
		storeBuilder.setValueInt(Values.COMMENT_MATCH_INDEX_MULTIPLIER.getAddress(), commentMatchIndexMultiplier);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	////////////////////////////////////////////////////////////
	//  Object

	@Override
	public int hashCode() {
		// Zero doubles as the not-computed marker, so a hash that computes to zero would be
		// recomputed on each call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + (sortMatchIndexMultiplier ^ (sortMatchIndexMultiplier >>> 32));
			result = prime * result + (commentMatchIndexMultiplier ^ (commentMatchIndexMultiplier >>> 32));
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SearchRequestOptions)) {
			return false;
		}
		SearchRequestOptions other = (SearchRequestOptions) obj;
		/* (hash is used as a comparison shortcut only if both hashes have already been computed) */
		if (this.hash != 0 && other.hash != 0) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		if (this.sortMatchIndexMultiplier != other.sortMatchIndexMultiplier) {
			return false;
		}
		if (this.commentMatchIndexMultiplier != other.commentMatchIndexMultiplier) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.store().toString();
	}


	////////////////////////////////////////////////////////////
	//  Nested Classes

	public final static class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(SearchRequestOptions source) {
			return new Builder(source);
		}

		/**
		 * Each field is read on its own, and a missing address leaves that field at its default;
		 * for example, a store holding only sortMatchIndexMultiplier 5 gives sort 5 and comment
		 * 10.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();
			PbOptional<Integer> sortMatchIndexMultiplier = store.getValueInt(Values.SORT_MATCH_INDEX_MULTIPLIER.getAddress());
			if (sortMatchIndexMultiplier.isPresent()) {
				builder.setSortMatchIndexMultiplier(sortMatchIndexMultiplier.get());
			}
			PbOptional<Integer> commentMatchIndexMultiplier = store.getValueInt(Values.COMMENT_MATCH_INDEX_MULTIPLIER.getAddress());
			if (commentMatchIndexMultiplier.isPresent()) {
				builder.setCommentMatchIndexMultiplier(commentMatchIndexMultiplier.get());
			}
			return builder;
		}

		/**
		 * These are the defaults used by newInstance, so they also apply to the default instance
		 * and to store entries that restore finds absent.
		 */
		private int sortMatchIndexMultiplier = 10;
		private int commentMatchIndexMultiplier = 10;

		private Builder() {
		}

		/**
		 * Copies the two ints as they are, so a builder from newBuilder() builds an instance equal
		 * to the source until a setter is called.
		 */
		private Builder(SearchRequestOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.sortMatchIndexMultiplier = source.sortMatchIndexMultiplier;
			this.commentMatchIndexMultiplier = source.commentMatchIndexMultiplier;
		}

		public int getSortMatchIndexMultiplier() {
			return sortMatchIndexMultiplier;
		}

		public Builder setSortMatchIndexMultiplier(int sortMatchIndexMultiplier) {
			PbArguments.checkNotNull(sortMatchIndexMultiplier, "sortMatchIndexMultiplier");
			this.sortMatchIndexMultiplier = sortMatchIndexMultiplier;
			return this;
		}

		public int getCommentMatchIndexMultiplier() {
			return commentMatchIndexMultiplier;
		}

		public Builder setCommentMatchIndexMultiplier(int commentMatchIndexMultiplier) {
			PbArguments.checkNotNull(commentMatchIndexMultiplier, "commentMatchIndexMultiplier");
			this.commentMatchIndexMultiplier = commentMatchIndexMultiplier;
			return this;
		}

		public SearchRequestOptions build() {
			return new SearchRequestOptions(this);
		}

		/**
		 * Builds an instance only to serialize it, so a builder and the instance it builds produce
		 * identical stores.
		 */
		public PbStore store() {
			return this.build().store();
		}

		////////////////////////////////////////////////////////////
		//  Object

		@Override
		public int hashCode() {
			// Delegating to a built instance keeps builder hashing consistent with builder equals,
			// at the cost of one allocation per call.
			return this.build().hashCode();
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
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * Maps each field to its store address; the string is the key that store() writes and restore
	 * reads, so renaming it stops previously stored values from being read.
	 */
	private static enum Values implements PbStoreField {
		SORT_MATCH_INDEX_MULTIPLIER("sortMatchIndexMultiplier"),
		COMMENT_MATCH_INDEX_MULTIPLIER("commentMatchIndexMultiplier");

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}

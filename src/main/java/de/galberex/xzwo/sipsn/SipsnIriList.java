/*
 * An immutable list of SipsnIri values, built through its Builder or restored from a PbStore array
 * or a JsonArray. Both restore paths read each entry through SipsnIri.fromUri and silently drop
 * entries that fail, so a restored list can be shorter than its source. Lists are written back as
 * string arrays, one IRI string per element, in list order.
 */
package de.galberex.xzwo.sipsn;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({ "javadoc" })
public final class SipsnIriList
		extends PbBaseArrayList<SipsnIri, SipsnIriList.Builder, SipsnIriList> {

	//
	// Static Fields
	//

	private static final SipsnIriList EMPTY_INSTANCE = new SipsnIriList(ImmutableList.<SipsnIri>of());

	//
	// Static Methods
	//

	public static SipsnIriList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static SipsnIriList copyOf(final Collection<SipsnIri> collection) {
		PbArguments.checkNotNull(collection, "collection");
		// Empty collections reuse the shared instance, not a new ImmutableList.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new SipsnIriList(ImmutableList.copyOf(collection));
	}

	public static SipsnIriList restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static SipsnIriList fromJson(final JsonArray jsonArray) {
		return Builder.fromJson(jsonArray).build();
	}

	//
	// Constructors
	//

	private SipsnIriList(final ImmutableList<SipsnIri> list) {
		super(list);
	}


	//
	// Public Methods
	//

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final SipsnIri address : this.list) {
			// Writes the IRI's toString, which is the same stored string that toJson writes
			// through toUri.
			storeBuilder.appendValue(address.toString());
		}
		return storeBuilder.build();
	}

	public JsonArray toJson() {
		final JsonArray.Builder builder = JsonArray.Builder.newInstance();
		int index = 0;
		for (final SipsnIri address : this.list) {
			// Indexes run from 0 upward in list order, so the JSON array has no gaps.
			builder.setString(index++, address.toUri());
		}
		return builder.build();
	}

	@Override
	public SipsnIri[] toArray() {
		return this.list.toArray(new SipsnIri[size()]);
	}

	@Override
	public String toString() {
		// The text form is the stored array's text form, so it changes whenever store() changes
		// its output.
		return store().toString();
	}

	//
	// Protected Methods
	//

	@Override
	protected SipsnIriList copyOfImpl(final List<SipsnIri> list) {
		// Copies into a new immutable list, so later changes to the passed list do not reach this
		// one.
		return new SipsnIriList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<SipsnIri> list) {
		return new Builder(list);
	}

	//
	// Builder
	//

	public static final class Builder
			extends PbBaseArrayList.Builder<SipsnIri, SipsnIriList, SipsnIriList.Builder> {

		//
		// Static Methods
		//

		public static SipsnIriList.Builder newInstance() {
			return new Builder();
		}

		public static SipsnIriList.Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static SipsnIriList.Builder copyOf(final Collection<SipsnIri> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final SipsnIriList source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// Presized to the stored count; the final size is smaller if any entry is dropped.
			final Builder builder = newInstance(store.length());
			for (final String uri : store.valueStrings()) {
				try {
					// An entry that is not a valid IRI is skipped without any error; for a store
					// of three strings where one is invalid, the builder ends with two.
					builder.add(SipsnIri.fromUri(uri));
				} catch (final PbParsingException e) {
					// Ignore
				}
			}
			return builder;
		}

		public static Builder fromJson(final JsonArray jsonArray) {
			PbArguments.checkNotNull(jsonArray, "jsonArray");
			final Builder builder = newInstance(jsonArray.size());
			for (int i = 0; i < jsonArray.size(); ++i) {
				// Elements that are not strings give an empty optional and are skipped, just as
				// invalid IRI strings are.
				final PbOptional<String> jsonObject = jsonArray.getString(i);
				if (jsonObject.isPresent()) {
					try {
						builder.add(SipsnIri.fromUri(jsonObject.get()));
					} catch (final PbParsingException e) {
						// Ignore
					}
				}
			}
			return builder;
		}

		//
		// Constructors
		//

		private Builder() {
			super();
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<SipsnIri> collection) {
			super(collection);
		}

		private Builder(final SipsnIriList source) {
			super(source);
		}

		//
		// Public Methods
		//

		@Override
		public SipsnIri[] toArray() {
			return this.list.toArray(new SipsnIri[size()]);
		}

		public PbStore store() {
			// Builds a full list on every call, so each call reflects the builder's current
			// contents at that moment.
			return build().store();
		}

		//
		// Protected Methods
		//

		@Override
		protected Builder copyOfImpl(final List<SipsnIri> list) {
			return copyOf(list);
		}

		@Override
		protected SipsnIriList copyToListImpl(final ArrayList<SipsnIri> list) {
			// Goes through SipsnIriList.copyOf, so an empty builder produces the shared empty
			// instance.
			return SipsnIriList.copyOf(list);
		}

	}

}

/*
 * Immutable set of event log export settings: an optional backend name, an optional unsigned
 * count, a filter and an output format. Instances come from the mutable Builder. The Builder can
 * start from defaults, from a copy, from a PbStore or from HTTP request parameters. The options
 * can be written back to either form through store and toHttpParameters. Equality and hashing
 * cover all four settings, and the hash is computed lazily and cached. The Builder's own equals,
 * hashCode and toString build a fresh instance, so a builder compares by its current settings.
 */
package de.galberex.anfe.event_log.export;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class EventLogExportOptions {

	/**
	 * Built from an untouched builder, so it holds the builder defaults: no backend name, no
	 * count, the default filter and CSV.
	 */
	private static final EventLogExportOptions DEFAULT_INSTANCE = new EventLogExportOptions(Builder.newInstance());

	//**********************************************************************************************************************************************

	public static EventLogExportOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	//**********************************************************************************************************************************************

	public static EventLogExportOptions fromHttpParameters(EventLogExportFilter.HttpParametersReader reader) {
		return Builder.fromHttpParameters(reader).build();
	}

	public static EventLogExportOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	//**********************************************************************************************************************************************

	private final PbOptional<AnynodefeBackendName> backendName;
	private final PbOptional<PbIntUnsigned> count;
	private final EventLogExportFilter filter;
	private final EventLogExportFormat format;
	/**
	 * Filled on the first hashCode call. A real hash that happens to be 0 is recomputed on every
	 * call, because it cannot be told apart from not calculated.
	 */
	private int hash; // 0 means Not calculated

	//**********************************************************************************************************************************************

	private EventLogExportOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.backendName = builder.backendName;
		this.count = builder.count;
		this.filter = builder.filter;
		this.format = builder.format;
	}

	//**********************************************************************************************************************************************

	public PbOptional<AnynodefeBackendName> getBackendName() {
		return backendName;
	}

	public PbOptional<PbIntUnsigned> getCount() {
		return count;
	}

	public EventLogExportFilter getFilter() {
		return filter;
	}

	public EventLogExportFormat getFormat() {
		return format;
	}

	//**********************************************************************************************************************************************

	public PbStore store() {
		// Absent optionals are left out of the store rather than written as empty values, so
		// restore falls back to the builder defaults for them. The filter is nested as its own
		// sub-store, and format is always written.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (this.backendName.isPresent()) {
			storeBuilder.setValue(Values.BACKEND_NAME.getAddress(), this.backendName.get());
		}
		if (this.count.isPresent()) {
			// Stored under the key count as a plain int, read back by restore with getValueInt and
			// PbIntUnsigned.fromInt.
			storeBuilder.setValueInt(Values.COUNT.getAddress(), this.count.get().intValue());
		}
		storeBuilder.setStore(Stores.FILTER.getAddress(), this.filter.store());
		storeBuilder.setValue(Values.FORMAT.getAddress(), this.format);
		
		return storeBuilder.build();
	}

	//**********************************************************************************************************************************************

	public void toHttpParameters(final EventLogExportFilter.HttpParametersWriter writer) {
		PbArguments.checkNotNull(writer, "writer");

		if (this.backendName.isPresent()) {
			// Parameter names match those read by Builder.fromHttpParameters. The count travels as
			// filterCount here while its store key is count, so the HTTP and store forms do not
			// share key names.
			writer.setParameter("backendName", this.backendName.get().toString());
		}
		if (this.count.isPresent()) {
			writer.setParameter("filterCount", this.count.get().toString());
		}
		// The filter writes its own parameters into the same writer, so its names share one flat
		// namespace with backendName, filterCount and format.
		this.filter.toHttpParameters(writer);
		writer.setParameter("format", this.format.toString());
	}

	//**********************************************************************************************************************************************

	public Builder newBuilder() {
		// The builder starts with this instance's values, so changing it and building yields a
		// modified copy while this instance stays unchanged.
		return Builder.copyOf(this);
	}

	//**********************************************************************************************************************************************

	@Override
	public int hashCode() {
		// 31-based combination over the four fields in a fixed order. The result is cached in
		// hash, which the fields being final keeps valid.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.backendName.hashCode();
			result = prime * result + this.count.hashCode();
			result = prime * result + this.filter.hashCode();
			result = prime * result + this.format.hashCode();

			this.hash = result;
		}
		return result;
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof EventLogExportOptions)) {
			return false;
		}
		final EventLogExportOptions other = (EventLogExportOptions) obj;

		// Early exit only when both hashes are already cached and differ. An uncached 0 on either
		// side skips this test and falls through to the field comparisons.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.backendName.equals(other.backendName)) {
			return false;
		}
		if (!this.count.equals(other.count)) {
			return false;
		}
		if (!this.filter.equals(other.filter)) {
			return false;
		}
		if (!this.format.equals(other.format)) {
			return false;
		}

		return true;
	}

	//**********************************************************************************************************************************************

	@Override
	public String toString() {
		// Text form is that of the stored representation, so absent optionals do not appear in it.
		return store().toString();
	}

	//**********************************************************************************************************************************************

	private static enum Values implements PbStoreField {
		/**
		 * Keys for the scalar store entries; each address is created once when the enum is
		 * initialized.
		 */
		BACKEND_NAME("backendName"), COUNT("count"), FORMAT("format");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Key for the nested filter entry, which is written with setStore and read with getStore
	 * rather than as a scalar value.
	 */
	private static enum Stores implements PbStoreField {
		FILTER("filter");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	//**********************************************************************************************************************************************

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final EventLogExportOptions source) {
			return new Builder(source);
		}

		/**
		 * Each entry is read on its own and applied only when its parse yields a value, so a
		 * missing entry keeps the builder default. For example, a store holding only format gives
		 * no backend, no count, the default filter and that format.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<AnynodefeBackendName> backendName = AnynodefeBackendName.fromString(
					store.getValue(Values.BACKEND_NAME.getAddress()));
			if (backendName.isPresent()) {
				builder.setBackendName(backendName);
			}
			final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
			if (count.isPresent()) {
				builder.setCount(count);
			}
			final PbOptional<PbStore> filterStore = store.getStore(Stores.FILTER.getAddress());
			if (filterStore.isPresent()) {
				builder.setFilter(EventLogExportFilter.restore(filterStore.get()));
			}
			final PbOptional<EventLogExportFormat> format = EventLogExportFormat.fromString(
					store.getValue(Values.FORMAT.getAddress()));
			if (format.isPresent()) {
				builder.setFormat(format.get());
			}

			return builder;
		}

		//------------------------------------------------------------------------------------------------------------------------------------------

		public static Builder fromHttpParameters(final EventLogExportFilter.HttpParametersReader reader) {
			PbArguments.checkNotNull(reader, "reader");

			final Builder builder = newInstance();

			final PbOptional<AnynodefeBackendName> backendName = AnynodefeBackendName.fromString(PbOptional.ofNullable(reader.getParameter("backendName")));
			if (backendName.isPresent()) {
				builder.setBackendName(backendName);
			}
			final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromString(PbOptional.ofNullable(reader.getParameter("filterCount")));
			if (count.isPresent()) {
				builder.setCount(count);
			}
			final EventLogExportFilter filter = EventLogExportFilter.fromHttpParameters(reader);
			builder.setFilter(filter);
			final PbOptional<EventLogExportFormat> format = EventLogExportFormat.fromString(PbOptional.ofNullable(reader.getParameter("format")));
			if (format.isPresent()) {
				builder.setFormat(format.get());
			}

			return builder;
		}

		//------------------------------------------------------------------------------------------------------------------------------------------

		private PbOptional<AnynodefeBackendName> backendName;
		private PbOptional<PbIntUnsigned> count;
		private EventLogExportFilter filter;
		private EventLogExportFormat format;

		/**
		 * Defaults used by newInstance, restore and fromHttpParameters for every setting that is
		 * not supplied.
		 */
		private Builder() {
			this.backendName = PbOptional.empty();
			this.count = PbOptional.empty();
			this.filter = EventLogExportFilter.getDefaultInstance();
			this.format = EventLogExportFormat.CSV;
		}

		/**
		 * Takes the source's field references directly; no setter checks run here.
		 */
		private Builder(final EventLogExportOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.backendName = source.backendName;
			this.count = source.count;
			this.filter = source.filter;
			this.format = source.format;
		}

		//------------------------------------------------------------------------------------------------------------------------------------------

		public PbOptional<AnynodefeBackendName> getBackendName() {
			return this.backendName;
		}

		/**
		 * Takes the optional itself, so an empty optional clears the name; null is rejected.
		 */
		public Builder setBackendName(final PbOptional<AnynodefeBackendName> backendName) {
			PbArguments.checkNotNull(backendName, "backendName");

			this.backendName = backendName;
			return this;
		}

		//------------------------------------------------------------------------------------------------------------------------------------------

		public PbOptional<PbIntUnsigned> getCount() {
			return this.count;
		}

		public Builder setCount(final PbOptional<PbIntUnsigned> count) {
			PbArguments.checkNotNull(count, "count");

			this.count = count;
			return this;
		}

		/**
		 * Convenience overloads that funnel into the optional setter; the int form converts
		 * through PbIntUnsigned.valueOf.
		 */
		public Builder setCount(final PbIntUnsigned count) {
			return setCount(PbOptional.of(count));
		}

		public Builder setCount(final int count) {
			return setCount(PbIntUnsigned.valueOf(count));
		}

		//------------------------------------------------------------------------------------------------------------------------------------------

		public EventLogExportFilter getFilter() {
			return this.filter;
		}

		public Builder setFilter(final EventLogExportFilter filter) {
			PbArguments.checkNotNull(filter, "filter");

			this.filter = filter;
			return this;
		}

		//------------------------------------------------------------------------------------------------------------------------------------------

		public EventLogExportFormat getFormat() {
			return this.format;
		}

		public Builder setFormat(final EventLogExportFormat format) {
			PbArguments.checkNotNull(format, "format");

			this.format = format;
			return this;
		}

		//------------------------------------------------------------------------------------------------------------------------------------------

		public EventLogExportOptions build() {
			// Each call creates a new instance, so later builder changes never affect options
			// already built.
			return new EventLogExportOptions(this);
		}

		//------------------------------------------------------------------------------------------------------------------------------------------

		public PbStore store() {
			return build().store();
		}

		//------------------------------------------------------------------------------------------------------------------------------------------

		@Override
		public int hashCode() {
			// Built on each call, so the hash follows the current settings and is never cached
			// across calls. A builder used as a hash key must therefore not be changed afterwards.
			return build().hashCode();
		}

		//------------------------------------------------------------------------------------------------------------------------------------------

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;

			// Two builders are equal when the options they would build are equal.
			return build().equals(other.build());
		}

		//------------------------------------------------------------------------------------------------------------------------------------------

		@Override
		public String toString() {
			return build().toString();
		}
	}
}

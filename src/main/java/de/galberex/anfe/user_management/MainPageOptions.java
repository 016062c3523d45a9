/*
 * Holds five main page settings as an immutable value, created through the nested Builder and
 * persisted to and from a PbStore under the keys in the private Values enum. Display width and
 * date format are PbDefaultable, so an unset setting stays distinct from one set explicitly; the
 * three booleans are plain and start out false. store writes every boolean each time but writes
 * the two defaultable settings only when set or when defaults are requested. restore reads each
 * key back through the Builder and keeps Builder defaults for anything it gets no value for.
 * toString and the Builder's equality both go through these paths.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.user_data.DisplayWidth;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable: every field is final except the cached hash, and changes go through newBuilder, which
 * copies all five fields into a fresh Builder.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class MainPageOptions {

	public static MainPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	// Fallback that store writes for an unset date format when defaults are included; the
	// dateFormat field itself keeps no fallback.
	public static DateFormatPreference getDateFormatDefault() {
		return DEFAULT_DATE_FORMAT_PREFERENCE;
	}

	// Each setting the store yields a value for is set explicitly; the rest keep Builder defaults.
	public static MainPageOptions restore(PbStore store) {
		return Builder.restore(store)
				.build();
	}


	private MainPageOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		displayWidth = builder.displayWidth;
		showTraceStreamMarkingSettings = builder.showTraceStreamMarkingSettings;
		showUnboundSettings = builder.showUnboundSettings;
		dateFormat = builder.dateFormat;
		screenshotMode = builder.screenshotMode;
	}


	public PbDefaultable<DisplayWidth> getDisplayWidth() {
		return displayWidth;
	}


	public boolean isShowTraceStreamMarkingSettings() {
		return showTraceStreamMarkingSettings;
	}


	public boolean isShowUnboundSettings() {
		return showUnboundSettings;
	}


	public PbDefaultable<DateFormatPreference> getDateFormat() {
		return dateFormat;
	}


	public boolean isScreenshotMode() {
		return screenshotMode;
	}


	// includeDefaults decides whether unset defaultable settings are written with their fallback.
	// Example: for the default instance, store(false) holds only the three booleans, all false,
	// while store(true) also holds WIDTH_1024 and YYYY_MM_DD. The booleans carry no default
	// marker, so they are written in both cases.
	public PbStore store(boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (!displayWidth.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.DISPLAY_WIDTH.getAddress(), displayWidth.orDefault(DisplayWidth.WIDTH_1024));
		}
		storeBuilder.setValueBool(Values.SHOW_TRACE_STREAM_MARKING_SETTINGS.getAddress(), showTraceStreamMarkingSettings);
		storeBuilder.setValueBool(Values.SHOW_UNBOUND_SETTINGS.getAddress(), showUnboundSettings);
		if (!dateFormat.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.DATE_FORMAT.getAddress(), dateFormat.orDefault(MainPageOptions.getDateFormatDefault()));
		}
		storeBuilder.setValueBool(Values.SCREENSHOT_MODE.getAddress(), screenshotMode);
		return storeBuilder.build();
	}


	public Builder newBuilder() {
		return Builder.copyOf(this);
	}


	@Override
	public int hashCode() {
		// computed lazily and cached in the hash field
		int result = hash;
		// A real hash of zero looks the same as not yet computed, so such an instance recomputes
		// on each call; the value is the same either way.
		if (result == 0) {
			final int prime = 0x1F;
			result = 1;
			result = prime * result + displayWidth.hashCode();
			result = prime * result + Booleans.hashCode(showTraceStreamMarkingSettings);
			result = prime * result + Booleans.hashCode(showUnboundSettings);
			result = prime * result + dateFormat.hashCode();
			result = prime * result + Booleans.hashCode(screenshotMode);
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MainPageOptions)) {
			return false;
		}
		final MainPageOptions other = (MainPageOptions) obj;
		// differing cached hashes mean the objects differ
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		// Compares the PbDefaultable wrappers themselves, not the values store would write after
		// applying fallbacks.
		if (!displayWidth.equals(other.displayWidth)) {
			return false;
		}
		if (showTraceStreamMarkingSettings != other.showTraceStreamMarkingSettings) {
			return false;
		}
		if (showUnboundSettings != other.showUnboundSettings) {
			return false;
		}
		if (!dateFormat.equals(other.dateFormat)) {
			return false;
		}
		if (screenshotMode != other.screenshotMode) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows only what store(false) writes: the booleans plus any explicitly set width or date
		// format.
		return store(false).toString();
	}


	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(MainPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Parses each key on its own. The single-value setters wrap the parsed width and date
		 * format with PbDefaultable.of, so a restored value counts as explicit even when it equals
		 * the fallback, and store(false) writes it again.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbOptional<DisplayWidth> displayWidth = DisplayWidth.fromString(store.getValue(Values.DISPLAY_WIDTH.getAddress()));
			if (displayWidth.isPresent()) {
				builder.setDisplayWidth(displayWidth.get());
			}
			final PbOptional<Boolean> showTraceStreamMarkingSettings = store.getValueBool(Values.SHOW_TRACE_STREAM_MARKING_SETTINGS.getAddress());
			if (showTraceStreamMarkingSettings.isPresent()) {
				builder.setShowTraceStreamMarkingSettings(showTraceStreamMarkingSettings.get());
			}
			final PbOptional<Boolean> showUnboundSettings = store.getValueBool(Values.SHOW_UNBOUND_SETTINGS.getAddress());
			if (showUnboundSettings.isPresent()) {
				builder.setShowUnboundSettings(showUnboundSettings.get());
			}
			final PbOptional<DateFormatPreference> dateFormatPreference = DateFormatPreference.fromString(store.getValue(Values.DATE_FORMAT.getAddress()));
			if (dateFormatPreference.isPresent()) {
				builder.setDateFormat(dateFormatPreference.get());
			}
			final PbOptional<Boolean> screenshotMode = store.getValueBool(Values.SCREENSHOT_MODE.getAddress());
			if (screenshotMode.isPresent()) {
				builder.setScreenshotMode(screenshotMode.get());
			}
			return builder;
		}


		private Builder() {
		}

		private Builder(MainPageOptions source) {
			PbArguments.checkNotNull(source, "source");
			displayWidth = source.displayWidth;
			showTraceStreamMarkingSettings = source.showTraceStreamMarkingSettings;
			showUnboundSettings = source.showUnboundSettings;
			dateFormat = source.dateFormat;
			screenshotMode = source.screenshotMode;
		}


		public PbDefaultable<DisplayWidth> getDisplayWidth() {
			return displayWidth;
		}

		public Builder setDisplayWidth(PbDefaultable<DisplayWidth> displayWidth) {
			PbArguments.checkNotNull(displayWidth, "displayWidth");
			this.displayWidth = displayWidth;
			return this;
		}

		/**
		 * Marks the width as explicitly set; to make it unset again, pass
		 * PbDefaultable.getDefault() to the other overload.
		 */
		public Builder setDisplayWidth(DisplayWidth displayWidth) {
			return setDisplayWidth(PbDefaultable.of(displayWidth));
		}


		public boolean isShowTraceStreamMarkingSettings() {
			return showTraceStreamMarkingSettings;
		}

		public Builder setShowTraceStreamMarkingSettings(boolean showTraceStreamMarkingSettings) {
			this.showTraceStreamMarkingSettings = showTraceStreamMarkingSettings;
			return this;
		}


		public boolean isShowUnboundSettings() {
			return showUnboundSettings;
		}

		public Builder setShowUnboundSettings(boolean showUnboundSettings) {
			this.showUnboundSettings = showUnboundSettings;
			return this;
		}


		public PbDefaultable<DateFormatPreference> getDateFormat() {
			return dateFormat;
		}

		public Builder setDateFormat(PbDefaultable<DateFormatPreference> dateFormatPreference) {
			PbArguments.checkNotNull(dateFormatPreference, "dateFormatPreference");
			this.dateFormat = dateFormatPreference;
			return this;
		}

		public Builder setDateFormat(DateFormatPreference dateFormatPreference) {
			return setDateFormat(PbDefaultable.of(dateFormatPreference));
		}


		public boolean isScreenshotMode() {
			return screenshotMode;
		}

		public Builder setScreenshotMode(boolean screenshotMode) {
			this.screenshotMode = screenshotMode;
			return this;
		}


		public MainPageOptions build() {
			return new MainPageOptions(this);
		}

		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}


		/**
		 * Builds a new MainPageOptions on every call and follows the current fields, so a Builder
		 * kept in a hash-based collection changes its hash after any setter.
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
			// Two builders are equal when the options they would build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}


		/**
		 * Starting values for newInstance: both defaultable settings unset and all booleans false,
		 * which is exactly what DEFAULT_INSTANCE holds.
		 */
		private PbDefaultable<DisplayWidth> displayWidth = PbDefaultable.getDefault();

		private boolean showTraceStreamMarkingSettings = false;

		private boolean showUnboundSettings = false;

		private PbDefaultable<DateFormatPreference> dateFormat = PbDefaultable.getDefault();

		private boolean screenshotMode = false;

	}


	// Each name is the store key for one field; store writes and restore reads through the same
	// constant, so renaming a key changes the persisted format on both sides.
	private enum Values
			implements PbStoreField {

		DISPLAY_WIDTH("displayWidth"),
		SHOW_TRACE_STREAM_MARKING_SETTINGS("showTraceStreamMarkingSettings"),
		SHOW_UNBOUND_SETTINGS("showUnboundSettings"),
		DATE_FORMAT("dateFormat"),
		SCREENSHOT_MODE("screenshotMode");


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


	private static final MainPageOptions DEFAULT_INSTANCE = new MainPageOptions(Builder.newInstance());

	private static final DateFormatPreference DEFAULT_DATE_FORMAT_PREFERENCE = DateFormatPreference.YYYY_MM_DD;


	private final PbDefaultable<DisplayWidth> displayWidth;

	private final boolean showTraceStreamMarkingSettings;

	private final boolean showUnboundSettings;

	private final PbDefaultable<DateFormatPreference> dateFormat;

	private final boolean screenshotMode;


	// Zero means not yet computed; the field is not volatile, so threads may each compute it, but
	// they all write the same value.
	private int hash;

}

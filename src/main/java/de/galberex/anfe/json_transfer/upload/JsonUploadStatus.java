package de.galberex.anfe.json_transfer.upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This immutable class describes the state and the display text of an AnyNodeFe JSON data upload service.
 */
public final class JsonUploadStatus
{

	/**
	 * Default status is IDLE with an empty display text, the same values restore falls back to.
	 */
	private static final JsonUploadStatus DEFAULT_INSTANCE = new JsonUploadStatus(JsonUploadState.IDLE, "");

	/**
	 * Returns the singleton default {@code JsonUploadStatus} instance.
	 *
	 * @return the singleton default {@code JsonUploadStatus} instance
	 */
	public static JsonUploadStatus getDefaultInstance()
	{

		return DEFAULT_INSTANCE;
	}

	/**
	 * Returns a new instance of {@code JsonUploadStatus}.
	 *
	 * @param state the JSON data upload service state, must not be {@code null}
	 * @param displayText the current display text, must not be {@code null}
	 * @return a new instance of {@code JsonUploadStatus}
	 */
	public static JsonUploadStatus newInstance(JsonUploadState state, String displayText)
	{

		return new JsonUploadStatus(state, displayText);
	}

	/**
	 * Returns the restored {@code JsonUploadStatus} instance for the given store.
	 *
	 * @param store the store, must not be {@code null}
	 * @return the restored {@code JsonUploadStatus} instance for the given store
	 * @see #store()
	 */
	public static JsonUploadStatus restore(PbStore store)
	{

		PbArguments.checkNotNull(store, "store");

		// An unknown or missing state value becomes IDLE and a missing text becomes empty, so
		// restore never fails on an incomplete store.
		JsonUploadState state = JsonUploadState.fromString(store.getValue(Values.STATE.getAddress())).orElse(JsonUploadState.IDLE);
		String displayText = store.getValue(Values.DISPLAY_TEXT.getAddress()).orElse("");

		return newInstance(state, displayText);
	}

	private final JsonUploadState state;
	private final String displayText;

	/**
	 * Zero means not yet computed; a status whose real hash is zero is just recomputed on every
	 * call, which is still correct.
	 */
	private int hash;

	private JsonUploadStatus(JsonUploadState state, String displayText)
	{

		PbArguments.checkNotNull(state, "state");
		PbArguments.checkNotNull(displayText, "displayText");

		this.state = state;
		this.displayText = displayText;
	}

	/**
	 * Returns the current {@code JsonUploadState} instance.
	 * 
	 * @return the current {@code JsonUploadState} instance
	 */
	public JsonUploadState getState()
	{

		return state;
	}

	/**
	 * Returns the current display text.
	 * 
	 * @return the current display text
	 */
	public String getDisplayText()
	{

		return displayText;
	}

	/**
	 * Returns a store containing all state information.
	 * You can restore the state by calling {@link #restore(Store)}.
	 * 
	 * @return a store containing all state information
	 */
	public PbStore store()
	{

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The state is written through its toString, which restore parses back with fromString.
		storeBuilder.setValue(Values.STATE.getAddress(), state);
		storeBuilder.setValue(Values.DISPLAY_TEXT.getAddress(), displayText);

		return storeBuilder.build();
	}

	// ##############################################################################################################
	// BASE METHODS
	// ##############################################################################################################

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{

		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + state.hashCode();
			result = prime * result + displayText.hashCode();

			hash = result;
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{

		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof JsonUploadStatus))
		{
			return false;
		}

		JsonUploadStatus other = (JsonUploadStatus)obj;

		// Compares cached hashes only when both are already computed, as a quick mismatch exit;
		// zero means unknown.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}

		if (!state.equals(other.state))
		{
			return false;
		}
		if (!displayText.equals(other.displayText))
		{
			return false;
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{

		return store().toString();
	}

	// ##############################################################################################################
	// INTERNAL
	// ##############################################################################################################

	private static enum Values implements PbStoreField
	{

		STATE("state"),
		DISPLAY_TEXT("displayText");

		private final PbStoreAddress address;

		private Values(String address)
		{

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{

			return address;
		}

	}

}

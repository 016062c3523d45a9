/*
 * GWT custom field serializer for PbStore that writes the entry count and then, for each entry,
 * its address string, a value flag with the optional value, and a substore flag with the optional
 * nested store. Nested stores are written and read by recursion in the same layout, so both sides
 * must keep this exact order of reads and writes. instantiate rebuilds the whole store through a
 * PbStore.Builder, which leaves deserialize nothing to do.
 */
package de.galberex.base;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

public final class Store_CustomFieldSerializer {
	public static void deserialize(final SerializationStreamReader streamReader, final PbStore instance)
			throws SerializationException {
		// Do nothing.
	}

	public static PbStore instantiate(final SerializationStreamReader streamReader)
			throws SerializationException {

		// A negative count is rejected; zero gives an empty store.
		int size = streamReader.readInt();

		if (size < 0) {
			throw new SerializationException("Invalid Size: " + size);
		}

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		while (size > 0) {
			final String addressStr = streamReader.readString();
			// The address text is checked with isOk before newInstance parses it, so bad input
			// ends in a SerializationException.
			if (!PbStoreAddress.isOk(addressStr)) {
				throw new SerializationException("Invalid Address: " + addressStr);
			}
			final PbStoreAddress address = PbStoreAddress.newInstance(addressStr);

			String value = null;
			final boolean containsValue = streamReader.readBoolean();
			if (containsValue) {
				value = streamReader.readString();
			}

			PbStore subStore = null;
			final boolean containsSubStore = streamReader.readBoolean();
			if (containsSubStore) {
				// Recursion depth matches the nesting depth of the stored substores.
				subStore = instantiate(streamReader);
			}

			// Each entry must carry a value, a substore or both.
			if (value == null && subStore == null) {
				throw new SerializationException("Value and SubStore are null." + addressStr);
			}

			final PbStore.Entry entry = new PbStore.Entry(address, value, subStore);

			storeBuilder.set(entry);

			size--;
		}
		return storeBuilder.build();
	}

	public static void serialize(final SerializationStreamWriter streamWriter, final PbStore instance)
			throws SerializationException {

		streamWriter.writeInt(instance.entries().size());

		for (final PbStore.Entry entry : instance.entries()) {
			// The address travels as its toString form, which instantiate checks and parses back.
			streamWriter.writeString(entry.getAddress().toString());
			streamWriter.writeBoolean(entry.hasValue());
			if (entry.hasValue()) {
				streamWriter.writeString(entry.getValue());
			}
			streamWriter.writeBoolean(entry.hasStore());
			if (entry.hasStore()) {
				serialize(streamWriter, entry.getStore());
			}
		}
	}
}

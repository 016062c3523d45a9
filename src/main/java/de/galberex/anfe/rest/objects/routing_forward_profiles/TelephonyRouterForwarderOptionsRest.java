/*
 * Converts telephony router forwarder options to and from JSON objects. toJson writes the four
 * boolean flags only when they are set explicitly or when complete data is requested. It writes
 * the forwarding stack embedded in full through TelephonyForwardingStackRest when the object table
 * resolves it, and as an id otherwise. The media recorder and media source names are written as
 * ids. copyWithJson copies the source into a builder and applies each key found in the JSON,
 * keeping the source value for absent keys; fromJson starts from the default instance.
 */
package de.galberex.anfe.rest.objects.routing_forward_profiles;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Serialization helper for {@code TelephonyRouterForwarderOptions}.
 */
public final class TelephonyRouterForwarderOptionsRest
{
	/**
	 * Keys for flat values: four boolean flags and three record names, which are written as their
	 * string form.
	 */
	private enum Values
	{
		EARLY_MEDIA("earlyMediaPassThrough"),
		TRANSFER("removeAnynodeFromSignalingPath"),
		/**
		 * Written only when the stack cannot be embedded; it is also the only stack key that
		 * copyWithJson reads.
		 */
		TELEPHONY_FORWARDING_STACK_NAME("telephonyForwardingStackId"),
		MEDIA_RECORDER_NAME("mediaRecorderId"),
		ANNOUNCEMENT_MASTER("announcementIncoming"),
		ANNOUNCEMENT_SLAVE("announcementOutgoing"),
		MEDIA_SOURCE_NAME("announcementMediaSourceStackId");

		private final String name;

		Values(String name)
		{
			PbArguments.checkNotNull(name, "name");

			this.name = name;
		}

		public String toString()
		{
			return this.name;
		}
	}

	/**
	 * Key for the forwarding stack embedded in full; copyWithJson never reads this key back.
	 */
	private enum Stores
	{
		TELEPHONY_FORWARDING_STACK("telephonyForwardingStack");

		private final String name;

		Stores(String name)
		{
			PbArguments.checkNotNull(name, "name");

			this.name = name;
		}

		@Override
		public String toString()
		{
			return this.name;
		}
	}

	/**
	 * Converts a {@code source} router forwarder options to a new json object.
	 */
	public static JsonObject toJson(TelephonyRouterForwarderOptions source)
	{
		// With no table, completeData ends up false, so flags still at their defaults are left out
		// and the stack is written as an id.
		return toJson(source, PbOptional.empty());
	}

	/**
	 * Converts a {@code source} router forwarder options to a new json object.
	 */
	public static JsonObject toJson(TelephonyRouterForwarderOptions source, ConfigStatusObjectTable object)
	{
		// Passing a table turns completeData on through the next overload.
		return toJson(source, PbOptional.of(object));
	}

	// Doc is public
	@SuppressWarnings("checkstyle:JavadocMethod")
	public static JsonObject toJson(TelephonyRouterForwarderOptions source, PbOptional<ConfigStatusObjectTable> object)
	{
		// Ties completeData to whether a table is present, so callers that supply a table also get
		// flags that are still at their defaults.
		return toJson(source, object, object.isPresent());
	}

	/**
	 * Converts a {@code source} router forwarder options to a new json object.
	 *
	 * @param source
	 * Router forwarder options to convert to json.
	 * @param object
	 * If present, this object is used to enrich the json object.
	 * @param completeData
	 * If enabled, values which are still at their defaults are written as well.
	 */
	public static JsonObject toJson(
			TelephonyRouterForwarderOptions source,
			PbOptional<ConfigStatusObjectTable> object,
			boolean completeData)
	{
		PbArguments.checkNotNull(source, "source");

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		{
			final PbDefaultable<Boolean> value = source.getEarlyMedia();
			// A flag is skipped only when it is still at its default and completeData is off.
			// Example: early media left at its default with completeData false writes nothing;
			// with completeData true it writes the value from getEarlyMediaDefault.
			if (!value.isDefault() || completeData) {
				// orDefault yields the explicit value when one is set and the class default
				// otherwise, so the written boolean is always concrete.
				builder.putBool(
						Values.EARLY_MEDIA.toString(),
						value.orDefault(TelephonyRouterForwarderOptions.getEarlyMediaDefault()));
			}
		}

		{
			final PbDefaultable<Boolean> value = source.getTransfer();
			if (!value.isDefault() || completeData) {
				builder.putBool(
						Values.TRANSFER.toString(),
						value.orDefault(TelephonyRouterForwarderOptions.getTransferDefault()));
			}
		}

		{
			final PbOptional<CsObjectRecordName> telephonyForwardingStackName =
					source.getTelephonyForwardingStackName();

			// An absent stack name writes neither stack key.
			if (telephonyForwardingStackName.isPresent()) {
				boolean success = false;

				if (object.isPresent()) {
					final ConfigStatusObjectTable o = object.get();

					final PbOptional<TelephonyForwardingStack> forwardingStack =
							o.telephonyForwardingStacks().get(telephonyForwardingStackName.get());

					if (forwardingStack.isPresent()) {
						// The nested stack is written with complete data and the same table, so
						// its config is included along with its id and displayName.
						builder.put(
								Stores.TELEPHONY_FORWARDING_STACK.toString(),
								TelephonyForwardingStackRest.toJson(forwardingStack.get(), object, true));

						success = true;
					}
				}

				// Example: when there is no table, or the table lacks the named stack, the output
				// gets telephonyForwardingStackId holding the name's string form.
				if (!success) {
					builder.putString(
							Values.TELEPHONY_FORWARDING_STACK_NAME.toString(),
							telephonyForwardingStackName.get().toString());
				}
			}
		}

		{
			final PbOptional<CsObjectRecordName> mediaRecorderName = source.getMediaRecorderName();
			if (mediaRecorderName.isPresent()) {
				// The media recorder name is not looked up in the table; only its id is written.
				builder.putString(Values.MEDIA_RECORDER_NAME.toString(), mediaRecorderName.get().toString());
			}
		}

		{
			final PbDefaultable<Boolean> value = source.getAnnouncementMaster();
			// Follows the same rule as the other flags: written when set explicitly or when
			// completeData is on.
			if (!value.isDefault() || completeData) {
				builder.putBool(
						Values.ANNOUNCEMENT_MASTER.toString(),
						value.orDefault(TelephonyRouterForwarderOptions.getAnnouncementMasterDefault()));
			}
		}

		{
			final PbDefaultable<Boolean> value = source.getAnnouncementSlave();
			if (!value.isDefault() || completeData) {
				builder.putBool(
						Values.ANNOUNCEMENT_SLAVE.toString(),
						value.orDefault(TelephonyRouterForwarderOptions.getAnnouncementSlaveDefault()));
			}
		}

		{
			final PbOptional<CsObjectRecordName> mediaSourceName = source.getMediaSourceName();
			// Like the recorder, the media source name is written only as an id and never
			// resolved.
			if (mediaSourceName.isPresent()) {
				builder.putString(Values.MEDIA_SOURCE_NAME.toString(), mediaSourceName.get().toString());
			}
		}

		return builder.build();
	}

	/**
	 * Converts a new router forwarder options from a {@code object} json.
	 */
	public static TelephonyRouterForwarderOptions fromJson(JsonObject object)
	{
		return copyWithJson(TelephonyRouterForwarderOptions.getDefaultInstance(), object);
	}

	/**
	 * Converts a {@code json} object to a copy of {@code source} router forwarder options.
	 */
	public static TelephonyRouterForwarderOptions copyWithJson(TelephonyRouterForwarderOptions source, JsonObject json)
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(json, "object");

		// Each block below changes only what its own key supplies; absent keys leave the source
		// values in place.
		final TelephonyRouterForwarderOptions.Builder builder = source.newBuilder();

		{
			// The flag is overridden only when a boolean is found under the key.
			final PbOptional<Boolean> value = json.getBool(Values.EARLY_MEDIA.toString());
			if (value.isPresent()) {
				builder.setEarlyMedia(value.get());
			}
		}

		{
			final PbOptional<Boolean> value = json.getBool(Values.TRANSFER.toString());
			if (value.isPresent()) {
				builder.setTransfer(value.get());
			}
		}

		{
			// Only the id key is read; an embedded telephonyForwardingStack object is not parsed,
			// so it cannot change the stack name.
			final PbOptional<CsObjectRecordName> telephonyForwardingStackName =
					CsObjectRecordName.fromString(json.getString(Values.TELEPHONY_FORWARDING_STACK_NAME.toString()));

			if (telephonyForwardingStackName.isPresent()) {
				// The setter is called only when an id was parsed, so an absent id leaves the
				// source's stack name in place.
				builder.setTelephonyForwardingStackName(telephonyForwardingStackName);
			}
		}

		{
			final PbOptional<CsObjectRecordName> mediaRecorderName =
					CsObjectRecordName.fromString(json.getString(Values.MEDIA_RECORDER_NAME.toString()));

			if (mediaRecorderName.isPresent()) {
				builder.setMediaRecorderName(mediaRecorderName);
			}
		}

		{
			final PbOptional<Boolean> value = json.getBool(Values.ANNOUNCEMENT_MASTER.toString());
			if (value.isPresent()) {
				builder.setAnnouncementMaster(value.get());
			}
		}

		{
			final PbOptional<Boolean> value = json.getBool(Values.ANNOUNCEMENT_SLAVE.toString());
			if (value.isPresent()) {
				builder.setAnnouncementSlave(value.get());
			}
		}

		{
			final PbOptional<CsObjectRecordName> mediaSourceName =
					CsObjectRecordName.fromString(json.getString(Values.MEDIA_SOURCE_NAME.toString()));

			if (mediaSourceName.isPresent()) {
				builder.setMediaSourceName(mediaSourceName);
			}
		}

		return builder.build();
	}

	private TelephonyRouterForwarderOptionsRest()
	{
	}
}

/*
 * Enumerates plain SIP-RT transport flags, each with a display name, a numeric id and its matching
 * SiprtPlainFlag, and converts in both directions by string and by that flag. normalize rebuilds a
 * flag set so that sub-flags of FLOW and OPTIONS survive only together with their parent.
 */
package de.galberex.anfe_ipcx.transport_connection;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;

import java.util.EnumSet;

public enum AnfeIpcxSiprtPlainFlag implements PbIdEnum {
	FLOW				("FLOW",				0x01, SiprtPlainFlag.FLOW),
	FLOW_PRIVATE		("FLOW_PRIVATE",		0x02, SiprtPlainFlag.FLOW_PRIVATE),
	FLOW_INCOMING		("FLOW_INCOMING",		0x03, SiprtPlainFlag.FLOW_INCOMING),
	OPTIONS				("OPTIONS",				0x04, SiprtPlainFlag.OPTIONS),
	OPTIONS_LOAD		("OPTIONS_LOAD",		0x08, SiprtPlainFlag.OPTIONS_LOAD),
	OPTIONS_DOWN_ONLY	("OPTIONS_DOWN_ONLY",	0x10, SiprtPlainFlag.OPTIONS_DOWN_ONLY),
	OPTIONS_FLOW_ADDRESS("OPTIONS_FLOW_ADDRESS",0x20, SiprtPlainFlag.OPTIONS_FLOW_ADDRESS),
	LYNC_MASTER_DOMAIN_NAME("LYNC_MASTER_DOMAIN_NAME", 0x40, SiprtPlainFlag.LYNC_MASTER_DOMAIN_NAME),
	LYNC_INCOMING		("LYNC_INCOMING",		0x80, SiprtPlainFlag.LYNC_INCOMING),;

	private final String name;
	private final long id;
	/**
	 * fromXzwoType returns the first constant whose field matches, so the reverse lookup succeeds
	 * only for flags listed here.
	 */
	private final SiprtPlainFlag xzwoType;

	private AnfeIpcxSiprtPlainFlag(String name, long id, SiprtPlainFlag xzwoType) {
		this.name = name;
		this.id = id;
		this.xzwoType = xzwoType;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	public SiprtPlainFlag getXzwoType() {
		return xzwoType;
	}

	public static PbOptional<AnfeIpcxSiprtPlainFlag> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<AnfeIpcxSiprtPlainFlag> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * @return {@code values}, but on shortcut notations simplified
	 */
	public static ImmutableSet<AnfeIpcxSiprtPlainFlag> normalize(Iterable<AnfeIpcxSiprtPlainFlag> values) {
		PbArguments.checkNotNull(values, "values");

		// Copying into an EnumSet collapses duplicates and makes the contains checks below cheap.
		EnumSet<AnfeIpcxSiprtPlainFlag> oldValues = PbEnumSets.copyOf(values, AnfeIpcxSiprtPlainFlag.class);
		// The builder keeps insertion order, so each parent flag precedes its sub-flags in the
		// result.
		ImmutableSet.Builder<AnfeIpcxSiprtPlainFlag> newValuesBuilder = ImmutableSet.builder();

		// FLOW
		if (oldValues.contains(FLOW)) {
			// FLOW_PRIVATE and FLOW_INCOMING count only under FLOW, e.g. {FLOW_PRIVATE,
			// LYNC_INCOMING} normalizes to {LYNC_INCOMING}.
			newValuesBuilder.add(FLOW);
			if (oldValues.contains(FLOW_PRIVATE)) {
				newValuesBuilder.add(FLOW_PRIVATE);
			}
			if (oldValues.contains(FLOW_INCOMING)) {
				newValuesBuilder.add(FLOW_INCOMING);
			}
		}

		// OPTIONS
		if (oldValues.contains(OPTIONS)) {
			newValuesBuilder.add(OPTIONS);
			// OPTIONS_LOAD and OPTIONS_DOWN_ONLY exclude each other, with OPTIONS_LOAD winning:
			// {OPTIONS, OPTIONS_LOAD, OPTIONS_DOWN_ONLY} becomes {OPTIONS, OPTIONS_LOAD}.
			if (oldValues.contains(OPTIONS_LOAD)) {
				newValuesBuilder.add(OPTIONS_LOAD);
			}
			else if (oldValues.contains(OPTIONS_DOWN_ONLY)) {
				newValuesBuilder.add(OPTIONS_DOWN_ONLY);
			}
			if (oldValues.contains(OPTIONS_FLOW_ADDRESS)) {
				newValuesBuilder.add(OPTIONS_FLOW_ADDRESS);
			}
		}

		// LYNC_MASTER_DOMAIN_NAME
		if (oldValues.contains(LYNC_MASTER_DOMAIN_NAME)) {
			// The two LYNC flags need no parent and pass through as given.
			newValuesBuilder.add(LYNC_MASTER_DOMAIN_NAME);
		}

		// LYNC_INCOMING
		if (oldValues.contains(LYNC_INCOMING)) {
			newValuesBuilder.add(LYNC_INCOMING);
		}

		// An empty input yields an empty set.
		return newValuesBuilder.build();
	}

	public static AnfeIpcxSiprtPlainFlag fromXzwoType(SiprtPlainFlag xzwoType) {
		PbArguments.checkNotNull(xzwoType, "xzwoType");

		// Enum constants are singletons, so identity comparison is enough.
		for (AnfeIpcxSiprtPlainFlag value : values()) {
			if (value.getXzwoType() == xzwoType) {
				return value;
			}
		}
		// A SiprtPlainFlag without a counterpart here raises an error instead of returning null.
		throw new UnimplementedEnumError(xzwoType);
	}
}

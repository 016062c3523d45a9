/*
 * Lists three ways of protecting the mail server connection, each carrying a prefixed text name
 * and a numeric id. fromString hands text and all constants to PbIdEnums, and normalize turns any
 * collection into an immutable enum set.
 */
package de.galberex.xzwo.smtp.client;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * How an SMTP client protects the connection to its mail server.
 */
public enum SmtpEncryptionType implements PbIdEnum {
	NONE("SMTP_ENCRYPTION_TYPE_NONE", 0),
	STARTTLS("SMTP_ENCRYPTION_TYPE_STARTTLS", 1),
	TLS("SMTP_ENCRYPTION_TYPE_TLS", 2);

	private final String name;
	private final long id;

	private SmtpEncryptionType(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		// Returns the prefixed name, not the constant name, so stored text reads e.g.
		// SMTP_ENCRYPTION_TYPE_TLS.
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<SmtpEncryptionType> fromString(final String txt) {
		return PbIdEnums.fromString(txt, values());
	}

	public static PbOptional<SmtpEncryptionType> fromString(PbOptional<String> text) {
		return PbIdEnums.fromString(text, values());
	}

	/**
	 * Duplicates collapse and the result iterates in declaration order.
	 */
	public static ImmutableSet<SmtpEncryptionType> normalize(final Iterable<SmtpEncryptionType> values) {
		PbArguments.checkNotNull(values, "values");

		return Sets.immutableEnumSet(values);
	}
}

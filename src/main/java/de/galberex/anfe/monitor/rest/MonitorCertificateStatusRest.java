/*
 * Converts a MonitorCertificateStatus to and from a JSON object, with the private Values enum
 * holding every key name used in either direction. toJson writes only four keys: days to expiry,
 * the expiry state as a word, and the issuer and subject common names. copyWithJson reads the full
 * set of certificate fields and lays them over an existing status, and fromJson is that same merge
 * over the default instance. Because toJson writes only that subset, passing its output back
 * through fromJson leaves every other field at its default.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorCertificateStatus;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anynodemon.status.ExpirationWarning;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

public final class MonitorCertificateStatusRest {
	
	private MonitorCertificateStatusRest(){}
	
	public static JsonElement toJson(MonitorCertificateStatus source) {
		return toJson(source, DateTimeIsoFormat.getDefault());
	}

	/**
	 * Both arguments must be non-null, and PbArguments checks them before any field is read.
	 */
	public static JsonElement toJson(MonitorCertificateStatus source, DateTimeIsoFormat iso) {
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(iso, "iso");
		JsonObject.Builder builder = JsonObject.Builder.newInstance();
		// The unsigned day count is written with intValue, so the JSON holds a plain int.
		de.galberex.pb.PbIntUnsigned expiresInDays = source.getExpiresInDays();
		builder.putInt(Values.EXPIRES_IN_DAYS.toString(), expiresInDays.intValue());
		
		// The boolean flag is written as a word under the key "state": true gives "Expired" and
		// false gives "Ok". copyWithJson maps exactly these two words back.
		boolean expired = source.isExpired();
		if(expired){
			builder.putString(Values.STATE_EXPIRED.toString(), "Expired");
		}else{
			builder.putString(Values.STATE_EXPIRED.toString(), "Ok");
		}
		// The issuer common name goes under "authority" and the subject common name under
		// "commonName", which copyWithJson reads back from the same keys.
		String issuerCommonName = source.getIssuerCommonName();
		builder.putString(Values.AUTHORITY_ISSUER_COMMON_NAME.toString(), issuerCommonName);
		String subjectCommonName = source.getSubjectCommonName();
		builder.putString(Values.COMMON_NAME_SUBJECT_COMMON_NAME.toString(), subjectCommonName);
		return builder.build();
	}
	
	/**
	 * Any key that is absent from object, or does not parse, leaves that field at the default
	 * instance's value.
	 */
	public static MonitorCertificateStatus fromJson(JsonObject object){
		return copyWithJson(MonitorCertificateStatus.getDefaultInstance(), object);
	}
	
	/**
	 * Starts a builder from source and overwrites only the fields whose key is present and parses,
	 * so missing keys keep source's values. For example, an object holding just
	 * {"state":"Expired"} yields a copy of source with only the expired flag set to true.
	 */
	public static MonitorCertificateStatus copyWithJson(MonitorCertificateStatus source, JsonObject object) {
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");
		MonitorCertificateStatus.Builder builder = source.newBuilder();
		{
			// The int that is read goes through PbIntUnsigned.fromInt, which returns a PbOptional,
			// and the version is set only when that optional holds a value.
			PbOptional<de.galberex.pb.PbIntUnsigned> optional = de.galberex.pb.PbIntUnsigned.fromInt(object.getInt(Values.VERSION.toString()));
			if(optional.isPresent()){
				builder.setVersion(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.SERIAL_NUMBER.toString());
			if(optional.isPresent()){
				builder.setSerialNumber(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.NAME.toString());
			if(optional.isPresent()){
				builder.setName(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.ALGORITHM.toString());
			if(optional.isPresent()){
				builder.setAlgorithm(optional.get());
			}
		}
		{
			PbOptional<de.galberex.pb.PbIntUnsigned> optional = de.galberex.pb.PbIntUnsigned.fromInt(object.getInt(Values.EXPIRES_IN_DAYS.toString()));
			if(optional.isPresent()){
				builder.setExpiresInDays(optional.get());
			}
		}
		{
			// Only the exact, case-sensitive words "Ok" and "Expired" change the flag. Any other
			// string, such as "ok", leaves the flag as it was in source.
			PbOptional<String> optional = object.getString(Values.STATE_EXPIRED.toString());
			if(optional.isPresent()){
				if(optional.get().equals("Ok")){
					builder.setExpired(false);
				}else if(optional.get().equals("Expired")){
					builder.setExpired(true);
				}
			}
		}
		{
			// The string goes through ExpirationWarning.fromString, and the warning is set only
			// when that call yields a value.
			PbOptional<ExpirationWarning> optional = ExpirationWarning.fromString(object.getString(Values.EXPIRATION_WARNING.toString()));
			if(optional.isPresent()){
				builder.setExpirationWarning(optional.get());
			}
		}
		{
			// Dates are parsed with DateTime.fromString, and the builder receives the PbOptional
			// itself rather than its content, unlike the string fields.
			PbOptional<DateTime> optional = DateTime.fromString(object.getString(Values.VALID_FROM.toString()));
			if(optional.isPresent()){
				builder.setValidFrom(optional);
			}
		}
		{
			PbOptional<DateTime> optional = DateTime.fromString(object.getString(Values.VALID_UNTIL.toString()));
			if(optional.isPresent()){
				builder.setValidUntil(optional);
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.ISSUER_COUNTRY.toString());
			if(optional.isPresent()){
				builder.setIssuerCountry(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.AUTHORITY_ISSUER_COMMON_NAME.toString());
			if(optional.isPresent()){
				builder.setIssuerCommonName(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.ISSUER_STATE.toString());
			if(optional.isPresent()){
				builder.setIssuerState(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.ISSUER_LOCALITY.toString());
			if(optional.isPresent()){
				builder.setIssuerLocality(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.ISSUER_ORGANIZATION.toString());
			if(optional.isPresent()){
				builder.setIssuerOrganization(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.ISSUER_ORGANIZATION_UNIT.toString());
			if(optional.isPresent()){
				builder.setIssuerOrganizationUnit(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.SUBJECT_COUNTRY.toString());
			if(optional.isPresent()){
				builder.setSubjectCountry(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.COMMON_NAME_SUBJECT_COMMON_NAME.toString());
			if(optional.isPresent()){
				builder.setSubjectCommonName(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.SUBJECT_STATE.toString());
			if(optional.isPresent()){
				builder.setSubjectState(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.SUBJECT_LOCALITY.toString());
			if(optional.isPresent()){
				builder.setSubjectLocality(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.SUBJECT_ORGANIZATION.toString());
			if(optional.isPresent()){
				builder.setSubjectOrganization(optional.get());
			}
		}
		{
			PbOptional<String> optional = object.getString(Values.SUBJECT_ORGANIZATION_UNIT.toString());
			if(optional.isPresent()){
				builder.setSubjectOrganizationUnit(optional.get());
			}
		}
		{
			// The PEM text is parsed in two steps, first into a CryPem and then into an X.509
			// certificate, and the certificate is stored only if that chain yields one.
			PbOptional<CryX509Certificate> optional = de.galberex.xzwo.cry.x509.CryX509Certificate.fromPem(CryPem.fromString(object.getString(Values.PEM.toString())));
			if(optional.isPresent()){
				builder.setPem(optional.get());
			}
		}
		return builder.build();
	}
	
	/**
	 * Maps each constant to its JSON key, and toString returns that key, which is how every lookup
	 * in this class spells it. Several constant names differ from their keys; for example,
	 * STATE_EXPIRED is "state".
	 */
	private enum Values {
		VERSION("version"),
		SERIAL_NUMBER("serialNumber"),
		NAME("name"),
		ALGORITHM("algorithm"),
		EXPIRES_IN_DAYS("expiresInDays"),
		STATE_EXPIRED("state"),
		EXPIRATION_WARNING("expirationWarning"),
		VALID_FROM("validFrom"),
		VALID_UNTIL("validUntil"),
		ISSUER_COUNTRY("issuerCountry"),
		AUTHORITY_ISSUER_COMMON_NAME("authority"),
		ISSUER_STATE("issuerState"),
		ISSUER_LOCALITY("issuerLocality"),
		ISSUER_ORGANIZATION("issuerOrganization"),
		ISSUER_ORGANIZATION_UNIT("issuerOrganizationUnit"),
		SUBJECT_COUNTRY("subjectCountry"),
		COMMON_NAME_SUBJECT_COMMON_NAME("commonName"),
		SUBJECT_STATE("subjectState"),
		SUBJECT_LOCALITY("subjectLocality"),
		SUBJECT_ORGANIZATION("subjectOrganization"),
		SUBJECT_ORGANIZATION_UNIT("subjectOrganizationUnit"),
		PEM("pem");
		
		private final String name;
		private Values(String name){
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@java.lang.Override
		public String toString() {
			return this.name;
		}
	}
}

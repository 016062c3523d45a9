/*
 * Converts a request router status into either a JSON object or an IPCX dashboard struct, and
 * hands both side statuses to MonitorSipProxySideStatusRest for the same kind of conversion. Both
 * methods copy the same fields: the comment as the display name, the primary and secondary sides,
 * and four transaction counters. The JSON form reads its keys from the private Values and Stores
 * enums, and the struct form uses the struct builder's setters.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorRequestRouterStatus;
import de.galberex.anfe_ipcx.dashboard.request_router.AnfeIpcxDashboardRequestRouterStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;

public final class MonitorRequestRouterStatusRest {
	public static JsonObject toJson(final MonitorRequestRouterStatus source) {
		// The source must be non-null, and this check runs before any builder is created.
		PbArguments.checkNotNull(source, "source");
		
		final JsonObject.Builder builder = JsonObject.Builder.newInstance();
		
		builder.putString(Values.DISPLAY_NAME.getName(), source.getComment());
		
		// The nested side converter does not check its argument, so a null side would fail with a
		// NullPointerException on its first getter call.
		builder.putObject(Stores.PRIMARY_SIDE.getName(), MonitorSipProxySideStatusRest
				.toJson(source.getPrimarySide()));
		builder.putObject(Stores.SECONDARY_SIDE.getName(), MonitorSipProxySideStatusRest
				.toJson(source.getSecondarySide()));
		
		// In JSON the counters are written as int through intValue, while toIpcxStruct passes the
		// getter values to the struct unchanged.
		builder.putInt(Values.TRANSACTIONS_TOTAL.getName(), source.getTransactionsTotal().intValue());
		builder.putInt(Values.TRANSACTIONS_SUCCESS.getName(), source.getTransactionsSuccess()
				.intValue());
		builder.putInt(Values.TRANSACTIONS_FAILED.getName(), source.getTransactionsFailed().intValue());
		builder.putInt(Values.TRANSACTIONS_AUTHENTICATION_REQUIRED.getName(), source
				.getTransactionsAuthenticationRequired().intValue());
		
		return builder.build();
	}
	
	public static AnfeIpcxDashboardRequestRouterStatus toIpcxStruct(MonitorRequestRouterStatus source) {
		PbArguments.checkNotNull(source, "source");
		
		AnfeIpcxDashboardRequestRouterStatus.Builder builder = AnfeIpcxDashboardRequestRouterStatus.Builder.newInstance();
		
		builder.setDisplayName(source.getComment());
		
		builder.setPrimarySide(MonitorSipProxySideStatusRest.toIpcxStruct(source.getPrimarySide()));
		builder.setSecondarySide(MonitorSipProxySideStatusRest.toIpcxStruct(source.getSecondarySide()));
		
		builder.setTransactionsTotal(source.getTransactionsTotal());
		builder.setTransactionsSuccess(source.getTransactionsSuccess());
		builder.setTransactionsFailed(source.getTransactionsFailed());
		builder.setTransactionsAuthenticationRequired(source.getTransactionsAuthenticationRequired());
		
		return builder.build();
	}
	
	/**
	 * The private constructor prevents instances, since the class holds only static conversion
	 * methods.
	 */
	private MonitorRequestRouterStatusRest() {
		super();
	}
	
	/**
	 * Property names for JSON iteration.
	 */
	private enum Values {
		/**
		 * Each constant holds the JSON key that toJson writes; getName and toString both return
		 * that key.
		 */
		DISPLAY_NAME("displayName"), TRANSACTIONS_TOTAL("transactionsTotal"), TRANSACTIONS_SUCCESS(
				"transactionsSuccess"), TRANSACTIONS_FAILED("transactionsFailed"), TRANSACTIONS_AUTHENTICATION_REQUIRED(
				"transactionsAuthenticationRequired");
		private final String name;
		
		Values(final String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	/**
	 * Store names for JSON iteration.
	 */
	private enum Stores {
		/**
		 * These keys hold nested objects, one for each side, rather than plain values.
		 */
		PRIMARY_SIDE("primarySide"), SECONDARY_SIDE("secondarySide");
		private final String name;
		
		Stores(final String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
}

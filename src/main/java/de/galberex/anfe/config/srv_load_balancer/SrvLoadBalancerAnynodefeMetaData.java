/*
 * SrvLoadBalancerAnynodefeMetaData is the metadata type attached to SrvLoadBalancer records, and
 * it adds no data of its own. Its Values and Stores enums have no constants, storeObjectSpecific
 * writes nothing, equalsObjectSpecific returns true and hashCodeObjectSpecific returns 1. What it
 * holds therefore comes from ConfigStatusAnynodefeMetaData, set through the Builder's note,
 * node-wizard and generated-by setters. Version and compatibility are both fixed at 0 and reported
 * the same by instances and by the Builder.
 */
package de.galberex.anfe.config.srv_load_balancer;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SrvLoadBalancerAnynodefeMetaData
		extends
			ConfigStatusAnynodefeMetaData {
	/**
	 * Store fields holding plain values for this metadata; it has no constants, so the constructor
	 * is never run.
	 */
	public enum Values implements PbStoreField {
		;
		
		private final PbStoreAddress address;
		
		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Store fields holding nested stores; like Values it declares no constants.
	 */
	public enum Stores implements PbStoreField {
		;
		
		private final PbStoreAddress address;
		
		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Both numbers are 0 and are returned by the built object and by its Builder alike.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
	/**
	 * Built from an empty Builder once; getDefaultInstance hands out this shared object, while
	 * newInstance builds a fresh one on each call.
	 */
	private static final SrvLoadBalancerAnynodefeMetaData DEFAULT_INSTANCE = new SrvLoadBalancerAnynodefeMetaData(
			SrvLoadBalancerAnynodefeMetaData.Builder.newInstance());
	
	public static SrvLoadBalancerAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static SrvLoadBalancerAnynodefeMetaData newInstance() {
		return SrvLoadBalancerAnynodefeMetaData.Builder.newInstance().build();
	}
	
	/**
	 * Reading the store is done by the superclass Builder constructor that Builder.restore
	 * reaches.
	 */
	public static SrvLoadBalancerAnynodefeMetaData restore(PbStore store) {
		return SrvLoadBalancerAnynodefeMetaData.Builder.restore(store).build();
	}
	
	private SrvLoadBalancerAnynodefeMetaData(
			SrvLoadBalancerAnynodefeMetaData.Builder builder) {
		super(builder);
	}
	
	@Override
	public PbIntUnsigned getVersion() {
		return VERSION;
	}
	
	@Override
	public PbIntUnsigned getCompatibility() {
		return COMPATIBILITY;
	}
	
	@Override
	public SrvLoadBalancerAnynodefeMetaData.Builder newBuilder() {
		return SrvLoadBalancerAnynodefeMetaData.Builder.copyOf(this);
	}
	
	/**
	 * Only checks storeBuilder for null; there are no type-specific fields to add to the store.
	 */
	@Override
	protected void storeObjectSpecific(PbStore.Builder storeBuilder,
			boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}
	
	/**
	 * The cast throws ClassCastException if otherMetaData is another metadata subclass; otherwise
	 * the result is true because there are no fields to compare.
	 */
	@Override
	protected boolean equalsObjectSpecific(
			ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		
		@SuppressWarnings("unused")
		final SrvLoadBalancerAnynodefeMetaData other = (SrvLoadBalancerAnynodefeMetaData) otherMetaData;
		
		return true;
	}
	
	/**
	 * With no type-specific fields, result stays at its initial 1.
	 */
	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;
		int result = 1;
		
		return result;
	}
	
	/**
	 * Its constructors are private, so builders are made only through newInstance, copyOf or
	 * restore.
	 */
	public static final class Builder
			extends
				ConfigStatusAnynodefeMetaData.Builder {
		public static SrvLoadBalancerAnynodefeMetaData.Builder newInstance() {
			return new SrvLoadBalancerAnynodefeMetaData.Builder();
		}
		
		public static SrvLoadBalancerAnynodefeMetaData.Builder copyOf(
				SrvLoadBalancerAnynodefeMetaData source) {
			return new SrvLoadBalancerAnynodefeMetaData.Builder(source);
		}
		
		public static SrvLoadBalancerAnynodefeMetaData.Builder restore(
				PbStore store) {
			return new SrvLoadBalancerAnynodefeMetaData.Builder(store);
		}
		
		private Builder() {
		}
		
		private Builder(SrvLoadBalancerAnynodefeMetaData source) {
			super(source);
		}
		
		private Builder(PbStore store) {
			super(store);
		}
		
		/**
		 * Reports the same VERSION and COMPATIBILITY as the built object.
		 */
		@Override
		public PbIntUnsigned getVersion() {
			return VERSION;
		}
		
		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}
		
		@Override
		public SrvLoadBalancerAnynodefeMetaData build() {
			return new SrvLoadBalancerAnynodefeMetaData(this);
		}
		
		/**
		 * Each setter override only casts the superclass result, so chained calls keep this
		 * Builder type.
		 */
		@Override
		public SrvLoadBalancerAnynodefeMetaData.Builder setNote(String notes) {
			return (SrvLoadBalancerAnynodefeMetaData.Builder) super.setNote(notes);
		}
		
		@Override
		public SrvLoadBalancerAnynodefeMetaData.Builder setNodeWizard(
				PbOptional<NodeWizardMetaData> nodeWizard) {
			return (SrvLoadBalancerAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
		}
		
		@Override
		public SrvLoadBalancerAnynodefeMetaData.Builder setNodeWizard(
				NodeWizardMetaData nodeWizard) {
			return (SrvLoadBalancerAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
		}
		
		@Override
		public SrvLoadBalancerAnynodefeMetaData.Builder setGeneratedBy(
				String generatedBy) {
			return (SrvLoadBalancerAnynodefeMetaData.Builder) super.setGeneratedBy(generatedBy);
		}
	}
}

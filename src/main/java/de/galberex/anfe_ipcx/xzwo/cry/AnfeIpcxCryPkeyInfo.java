/*
 * Describes a public key as three optional properties: key type, key size and elliptic curve. Each
 * can be absent, and the object converts to and from a PbStore with one key per property. store()
 * writes the type and curve as their toString text and the size as an int, and skips any absent
 * property. Builder.restore reverses this by parsing each stored value and setting only the
 * results that are present. A Builder gathers values before build() captures them in an immutable
 * instance, and newBuilder() copies an instance back for editing. Equality and the cached hash
 * cover all three fields.
 */
package de.galberex.anfe_ipcx.xzwo.cry;

import de.galberex.cry.pkey.CryPkeyEcNamedCurve;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxCryPkeyInfo
{
	private static final AnfeIpcxCryPkeyInfo DEFAULT_INSTANCE= new AnfeIpcxCryPkeyInfo(Builder.newInstance());
	
	public static AnfeIpcxCryPkeyInfo getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	public static AnfeIpcxCryPkeyInfo restore(final PbStore STORE)
	{
		return Builder.restore(STORE).build();
	}
	
	/**
	 * One store address per property; store() and Builder.restore both read the address from here,
	 * so renaming a key changes both sides together.
	 */
	private enum Values implements PbStoreField
	{
		KEY_TYPE("keyType"),
		KEY_SIZE("keySize"),
		ELLIPTIC_CURVE("ellipticCurve");
		
		private final PbStoreAddress address;
		
		private Values(final String ADDRESS)
		{
			PbArguments.checkNotNull(ADDRESS, "address");
			address= PbStoreAddress.newInstance(ADDRESS);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
	
	private final PbOptional<AnfeIpcxCryPkeyType> keyType;
	private final PbOptional<PbIntUnsigned>       keySize;
	private final PbOptional<CryPkeyEcNamedCurve> ellipticCurve;
	
	/**
	 * Lazily cached hash where 0 means not yet computed, so a real hash of 0 is recomputed on each
	 * call.
	 */
	private int                                   hash;
	
	public AnfeIpcxCryPkeyInfo(final Builder BUILDER)
	{
		PbArguments.checkNotNull(BUILDER, "builder");
		keyType= BUILDER.keyType;
		keySize= BUILDER.keySize;
		ellipticCurve= BUILDER.ellipticCurve;
	}
	
	public PbOptional<AnfeIpcxCryPkeyType> getKeyType()
	{
		return keyType;
	}
	
	public PbOptional<PbIntUnsigned> getKeySize()
	{
		return keySize;
	}
	
	public PbOptional<CryPkeyEcNamedCurve> getEllipticCurve()
	{
		return ellipticCurve;
	}
	
	public PbStore store()
	{
		final PbStore.Builder storeBuilder= PbStore.Builder.newInstance();
		if (keyType.isPresent())
		{
			// Written as the enum's toString text, for example "RSA" or "EC", which restore hands
			// to AnfeIpcxCryPkeyType.fromString.
			storeBuilder.setValue(Values.KEY_TYPE.getAddress(), keyType.get().toString());
		}
		if (keySize.isPresent())
		{
			// Written as a plain int through intValue(); restore turns it back into a
			// PbIntUnsigned with fromInt.
			storeBuilder.setValueInt(Values.KEY_SIZE.getAddress(), keySize.get().intValue());
		}
		if (ellipticCurve.isPresent())
		{
			storeBuilder.setValue(Values.ELLIPTIC_CURVE.getAddress(), ellipticCurve.get().toString());
		}
		return storeBuilder.build();
	}
	
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode()
	{
		int result= hash;
		if (result == 0)
		{
			final int prime= 31;
			result= 1;
			// With field hashes a, b and c the result is 29791 + 961a + 31b + c, so swapping two
			// field values usually changes the hash.
			result= prime * result + keyType.hashCode();
			result= prime * result + keySize.hashCode();
			result= prime * result + ellipticCurve.hashCode();
			hash= result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object OBJ)
	{
		if (this == OBJ) return true;
		if (!(OBJ instanceof AnfeIpcxCryPkeyInfo)) return false;
		final AnfeIpcxCryPkeyInfo OTHER= (AnfeIpcxCryPkeyInfo)OBJ;
		// This returns early only when both hashes are cached, non-zero and different; otherwise
		// the fields are compared one by one.
		if (hash != 0 && OTHER.hash != 0 && hash != OTHER.hash) return false;
		if (!(keyType.equals(OTHER.keyType))) return false;
		if (!(keySize.equals(OTHER.keySize))) return false;
		if (!(ellipticCurve.equals(OTHER.ellipticCurve))) return false;
		return true;
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}
	
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(final AnfeIpcxCryPkeyInfo SOURCE)
		{
			return new Builder(SOURCE);
		}
		
		public static Builder restore(final PbStore STORE)
		{
			PbArguments.checkNotNull(STORE, "store");
			final Builder BUILDER= newInstance();
			// A missing or unparsed key leaves the Builder's empty default for that field, so
			// properties restore independently and a partial store gives a partial description.
			final PbOptional<AnfeIpcxCryPkeyType> keyType=
			        AnfeIpcxCryPkeyType.fromString(STORE.getValue(Values.KEY_TYPE.getAddress()));
			if (keyType.isPresent())
			{
				BUILDER.setKeyType(keyType.get());
			}
			final PbOptional<PbIntUnsigned> keySize= PbIntUnsigned.fromInt(STORE.getValueInt(Values.KEY_SIZE.getAddress()));
			if (keySize.isPresent())
			{
				BUILDER.setKeySize(keySize.get());
			}
			final PbOptional<CryPkeyEcNamedCurve> ellipticCurve=
			        CryPkeyEcNamedCurve.fromString(STORE.getValue(Values.ELLIPTIC_CURVE.getAddress()));
			if (ellipticCurve.isPresent())
			{
				BUILDER.setEllipticCurve(ellipticCurve.get());
			}
			return BUILDER;
		}
		
		/**
		 * A new Builder starts with all three properties empty, the same state that the shared
		 * default instance holds.
		 */
		private PbOptional<AnfeIpcxCryPkeyType> keyType    = PbOptional.empty();
		private PbOptional<PbIntUnsigned>       keySize    = PbOptional.empty();
		private PbOptional<CryPkeyEcNamedCurve> ellipticCurve = PbOptional.empty();
		
		private Builder()
		{
		}
		
		private Builder(final AnfeIpcxCryPkeyInfo SOURCE)
		{
			PbArguments.checkNotNull(SOURCE, "source");
			// Copies the three optional references; the setters replace a field rather than change
			// it, so edits never reach the source instance.
			keyType= SOURCE.keyType;
			keySize= SOURCE.keySize;
			ellipticCurve= SOURCE.ellipticCurve;
		}
		
		public PbOptional<AnfeIpcxCryPkeyType> getKeyType()
		{
			return keyType;
		}
		
		/**
		 * The optional overload can clear a property by passing an empty optional, while the plain
		 * overload below always makes it present.
		 */
		public Builder setKeyType(final PbOptional<AnfeIpcxCryPkeyType> KEY_TYPE)
		{
			PbArguments.checkNotNull(KEY_TYPE, "keyType");
			keyType= KEY_TYPE;
			return this;
		}
		
		public Builder setKeyType(final AnfeIpcxCryPkeyType KEY_TYPE)
		{
			return setKeyType(PbOptional.of(KEY_TYPE));
		}
		
		public PbOptional<PbIntUnsigned> getKeySize()
		{
			return keySize;
		}
		
		public Builder setKeySize(final PbOptional<PbIntUnsigned> KEY_SIZE)
		{
			PbArguments.checkNotNull(KEY_SIZE, "keySize");
			keySize= KEY_SIZE;
			return this;
		}
		
		public Builder setKeySize(final PbIntUnsigned KEY_SIZE)
		{
			return setKeySize(PbOptional.of(KEY_SIZE));
		}
		
		public PbOptional<CryPkeyEcNamedCurve> getEllipticCurve()
		{
			return ellipticCurve;
		}
		
		public Builder setEllipticCurve(final PbOptional<CryPkeyEcNamedCurve> ELLIPTIC_CURVE)
		{
			PbArguments.checkNotNull(ELLIPTIC_CURVE, "ellipticCurve");
			ellipticCurve= ELLIPTIC_CURVE;
			return this;
		}
		
		public Builder setEllipticCurve(final CryPkeyEcNamedCurve ELLIPTIC_CURVE)
		{
			return setEllipticCurve(PbOptional.of(ELLIPTIC_CURVE));
		}
		
		public AnfeIpcxCryPkeyInfo build()
		{
			return new AnfeIpcxCryPkeyInfo(this);
		}
		
		public PbStore store()
		{
			return build().store();
		}
		
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object OBJ)
		{
			if (this == OBJ) return true;
			if (!(OBJ instanceof Builder)) return false;
			final Builder OTHER= (Builder)OBJ;
			return this.build().equals(OTHER.build());
		}
		
		@Override
		public String toString()
		{
			return build().toString();
		}
	}
	
}

/*
 * Holds a certificate template's fields as an immutable value object, with a mutable Builder as
 * the only way to create one. Templates come from Builder.newInstance or copyOf, from parse, which
 * fills a Builder from a semicolon-separated string, or from newBuilder on an existing template;
 * build then copies the Builder's fields into a new template. toString writes the same fourteen
 * fields in the order parse reads them, so the string form converts back into an equal template.
 * Equality and hashing compare all fourteen fields, with the hash cached after first use.
 */
package de.galberex.cert_enrollment_win;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Immutable template description whose toString and parse use the same semicolon-separated field
 * order; changing either order breaks round-tripping.
 */
public final class CertEnrollmentServiceTemplate
{
    /**
     * Built from a fresh Builder, so all strings are empty and all ints are zero.
     */
    private static final CertEnrollmentServiceTemplate DEFAULT_INSTANCE = new CertEnrollmentServiceTemplate(Builder.newInstance());


    /**
     * Returns the same shared instance on every call; because templates are immutable, callers can
     * hand it out or compare against it without copying.
     */
    public static CertEnrollmentServiceTemplate getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }


    /**
     * Delegates to Builder.parse and builds at once, so a malformed numeric field gives zero
     * rather than an exception; a null string reaches the builder's not-null check.
     */
    public static CertEnrollmentServiceTemplate parse(String str)
    {
        return Builder.parse(str).build();
    }


    /**
     * An empty input gives an empty result; a present string is parsed and never yields empty.
     */
    public static PbOptional<CertEnrollmentServiceTemplate> fromString(PbOptional<String> str)
    {
        PbArguments.checkNotNull(str, "str");

        // A present but empty string still parses, into a template equal to the default instance.
        if (str.isPresent())
        {
            return PbOptional.of(CertEnrollmentServiceTemplate.parse(str.get()));
        }
        else
        {
            return PbOptional.empty();
        }
    }


    /**
     * These fields mirror the Builder's one to one. Adding a field means updating this
     * constructor, the Builder copy constructor, hashCode, equals, toString and Builder.parse
     * together, at the same position in each.
     */
    private final String offline;
    private final String realName;
    private final int keySpec;
    private final int keyFlag;
    private final int enrollFlag;
    private final int privateKeyFlag;
    private final int subjectFlag;
    private final int raSignature;
    private final String cspList;
    private final String extOid;
    private final String extMaj;
    private final String extFMin;
    private final String extMin;
    private final String friendlyName;
    /**
     * Cached hash; zero means not yet computed, so a template whose real hash is zero recomputes
     * on every call.
     */
    private int hash;


    /**
     * Copies the Builder's current values, so later changes to that Builder do not reach this
     * template. The string fields need no null handling here, because the Builder defaults them to
     * empty and every string setter rejects null.
     */
    private CertEnrollmentServiceTemplate(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.offline = builder.offline;
        this.realName = builder.realName;
        this.keySpec = builder.keySpec;
        this.keyFlag = builder.keyFlag;
        this.enrollFlag = builder.enrollFlag;
        this.privateKeyFlag = builder.privateKeyFlag;
        this.subjectFlag = builder.subjectFlag;
        this.raSignature = builder.raSignature;
        this.cspList = builder.cspList;
        this.extOid = builder.extOid;
        this.extMaj = builder.extMaj;
        this.extFMin = builder.extFMin;
        this.extMin = builder.extMin;
        this.friendlyName = builder.friendlyName;
    }


    public String getOffline()
    {
        return offline;
    }


    public String getRealName()
    {
        return realName;
    }


    public int getKeySpec()
    {
        return keySpec;
    }


    public int getKeyFlag()
    {
        return keyFlag;
    }


    public int getEnrollFlag()
    {
        return enrollFlag;
    }


    public int getPrivateKeyFlag()
    {
        return privateKeyFlag;
    }


    public int getSubjectFlag()
    {
        return subjectFlag;
    }


    public int getRaSignature()
    {
        return raSignature;
    }


    public String getCspList()
    {
        return cspList;
    }


    public String getExtOid()
    {
        return extOid;
    }


    public String getExtMaj()
    {
        return extMaj;
    }


    public String getExtFMin()
    {
        return extFMin;
    }


    public String getExtMin()
    {
        return extMin;
    }


    public String getFriendlyName()
    {
        return friendlyName;
    }


    /**
     * Returns an independent Builder preloaded with this template's values; edits on it lead to a
     * new template through build and leave this one unchanged.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }


    @Override
    public int hashCode()
    {
        // The cache write is an unsynchronized benign race: all fields are final, so every thread
        // computes the same value.
        int result = hash;

        // Each field is folded in as result = 31 * result + value, in declaration order. For the
        // default instance every string hash and int is zero, so the result is 31 to the
        // fourteenth power in wrapping int arithmetic. That value is odd and therefore nonzero, so
        // it stays cached.
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + offline.hashCode();
            result = prime * result + realName.hashCode();
            result = prime * result + keySpec;
            result = prime * result + keyFlag;
            result = prime * result + enrollFlag;
            result = prime * result + privateKeyFlag;
            result = prime * result + subjectFlag;
            result = prime * result + raSignature;
            result = prime * result + cspList.hashCode();
            result = prime * result + extOid.hashCode();
            result = prime * result + extMaj.hashCode();
            result = prime * result + extFMin.hashCode();
            result = prime * result + extMin.hashCode();
            result = prime * result + friendlyName.hashCode();
            // Stored only after the full computation. Int writes are atomic in Java, so another
            // thread reads either zero or the final value, never a partial sum.
            hash = result;
        }

        return result;
    }


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof CertEnrollmentServiceTemplate))
        {
            return false;
        }

        CertEnrollmentServiceTemplate other = (CertEnrollmentServiceTemplate)obj;

        // Shortcut only when both hashes are cached; a cached zero is indistinguishable from
        // uncomputed and skips this test.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
        {
            return false;
        }

        // Fields are compared in the same order hashCode combines them. The strings use equals
        // directly, which relies on these fields never being null.
        if (!offline.equals(other.offline))
        {
            return false;
        }

        if (!realName.equals(other.realName))
        {
            return false;
        }

        if (keySpec != other.keySpec)
        {
            return false;
        }

        if (keyFlag != other.keyFlag)
        {
            return false;
        }

        if (enrollFlag != other.enrollFlag)
        {
            return false;
        }

        if (privateKeyFlag != other.privateKeyFlag)
        {
            return false;
        }

        if (subjectFlag != other.subjectFlag)
        {
            return false;
        }

        if (raSignature != other.raSignature)
        {
            return false;
        }

        if (!cspList.equals(other.cspList))
        {
            return false;
        }

        if (!extOid.equals(other.extOid))
        {
            return false;
        }

        if (!extMaj.equals(other.extMaj))
        {
            return false;
        }

        if (!extFMin.equals(other.extFMin))
        {
            return false;
        }

        if (!extMin.equals(other.extMin))
        {
            return false;
        }

        if (!friendlyName.equals(other.friendlyName))
        {
            return false;
        }

        return true;
    }


    @Override
    public String toString()
    {
        // Fields must contain no semicolons, or parse will split them into the wrong positions.
        return offline + ";"
             + realName + ";"
             + keySpec + ";"
             + keyFlag + ";"
             + enrollFlag + ";"
             + privateKeyFlag + ";"
             + subjectFlag + ";"
             + raSignature + ";"
             + cspList + ";"
             + extOid + ";"
             + extMaj + ";"
             + extFMin + ";"
             + extMin + ";"
             + friendlyName;
    }


    /**
     * Mutable and unsynchronized. It collects field values before build, which may be called any
     * number of times and returns a fresh template each time.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }


        /**
         * The copy constructor rejects null. The String fields are shared with the source, which
         * causes no aliasing because strings are immutable.
         */
        public static Builder copyOf(CertEnrollmentServiceTemplate source)
        {
            return new Builder(source);
        }


        /**
         * Missing trailing fields keep their defaults, and an int field that is not a decimal
         * number stays zero. For example "a;b;x;5" gives offline "a", realName "b", keySpec 0,
         * keyFlag 5.
         */
        public static Builder parse(String str)
        {
            PbArguments.checkNotNull(str, "str");

            // Starting from a fresh Builder means any field the input does not reach keeps its
            // empty or zero default.
            Builder builder = Builder.newInstance();

            // String.split drops trailing empty strings, so "a;;;" yields one part; the affected
            // fields simply keep their empty defaults.
            String[] parts = str.split(";");

            // Each field is read only if the split produced enough parts. A shorter string leaves
            // the later fields at their defaults, and parts beyond the fourteenth are ignored.
            if (parts.length >= 1)
            {
                builder.setOffline(parts[0]);
            }
            if (parts.length >= 2)
            {
                builder.setRealName(parts[1]);
            }
            if (parts.length >= 3)
            {
                try
                {
                    // Integer.parseInt rejects letters, empty text and values outside the int
                    // range. For example, "2147483648" throws and keySpec stays zero, while "-1"
                    // is accepted as minus one.
                    builder.setKeySpec(Integer.parseInt(parts[2]));
                }
                catch (NumberFormatException e)
                {
                    // Ignore
                }
            }
            if (parts.length >= 4)
            {
                try
                {
                    builder.setKeyFlag(Integer.parseInt(parts[3]));
                }
                catch (NumberFormatException e)
                {
                    // Ignore
                }
            }
            if (parts.length >= 5)
            {
                try
                {
                    builder.setEnrollFlag(Integer.parseInt(parts[4]));
                }
                catch (NumberFormatException e)
                {
                    // Ignore
                }
            }
            if (parts.length >= 6)
            {
                try
                {
                    builder.setPrivateKeyFlag(Integer.parseInt(parts[5]));
                }
                catch (NumberFormatException e)
                {
                    // Ignore
                }
            }
            if (parts.length >= 7)
            {
                try
                {
                    builder.setSubjectFlag(Integer.parseInt(parts[6]));
                }
                catch (NumberFormatException e)
                {
                    // Ignore
                }
            }
            if (parts.length >= 8)
            {
                try
                {
                    builder.setRaSignature(Integer.parseInt(parts[7]));
                }
                catch (NumberFormatException e)
                {
                    // Ignore
                }
            }
            // From here on the fields are strings again. They are taken exactly as split returned
            // them, with no trimming, so surrounding spaces carry into the template.
            if (parts.length >= 9)
            {
                builder.setCspList(parts[8]);
            }
            if (parts.length >= 10)
            {
                builder.setExtOid(parts[9]);
            }
            if (parts.length >= 11)
            {
                builder.setExtMaj(parts[10]);
            }
            if (parts.length >= 12)
            {
                builder.setExtFMin(parts[11]);
            }
            if (parts.length >= 13)
            {
                builder.setExtMin(parts[12]);
            }
            if (parts.length >= 14)
            {
                // A friendly name containing a semicolon is cut at that point, because the text
                // after it lands in a fifteenth part that nothing reads.
                builder.setFriendlyName(parts[13]);
            }

            // Returns the Builder rather than a template, so a caller can adjust fields before
            // calling build.
            return builder;
        }


        /**
         * String fields default to empty and are never null, which hashCode and equals rely on.
         */
        private String offline = "";
        private String realName = "";
        private int keySpec;
        private int keyFlag;
        private int enrollFlag;
        private int privateKeyFlag;
        private int subjectFlag;
        private int raSignature;
        private String cspList = "";
        private String extOid = "";
        private String extMaj = "";
        private String extFMin = "";
        private String extMin = "";
        private String friendlyName = "";


        /**
         * The constructors are private, so Builders are obtained only through newInstance, copyOf
         * or parse.
         */
        private Builder()
        {

        }


        private Builder(CertEnrollmentServiceTemplate source)
        {
            PbArguments.checkNotNull(source, "source");

            this.offline = source.offline;
            this.realName = source.realName;
            this.keySpec = source.keySpec;
            this.keyFlag = source.keyFlag;
            this.enrollFlag = source.enrollFlag;
            this.privateKeyFlag = source.privateKeyFlag;
            this.subjectFlag = source.subjectFlag;
            this.raSignature = source.raSignature;
            this.cspList = source.cspList;
            this.extOid = source.extOid;
            this.extMaj = source.extMaj;
            this.extFMin = source.extFMin;
            this.extMin = source.extMin;
            this.friendlyName = source.friendlyName;
        }


        public String getOffline()
        {
            return offline;
        }


        /**
         * Each string setter rejects null before assigning, which keeps the non-null invariant
         * that hashCode and equals depend on. Use an empty string for an absent value.
         */
        public Builder setOffline(String offline)
        {
            PbArguments.checkNotNull(offline, "offline");

            this.offline = offline;

            return this;
        }


        public String getRealName()
        {
            return realName;
        }


        public Builder setRealName(String realName)
        {
            PbArguments.checkNotNull(realName, "realName");

            this.realName = realName;

            return this;
        }


        public int getKeySpec()
        {
            return keySpec;
        }


        /**
         * Int setters take any value, negative ones included, with no range check. Setters return
         * this, so calls can be chained before build.
         */
        public Builder setKeySpec(int keySpec)
        {
            this.keySpec = keySpec;

            return this;
        }


        public int getKeyFlag()
        {
            return keyFlag;
        }


        public Builder setKeyFlag(int keyFlag)
        {
            this.keyFlag = keyFlag;

            return this;
        }


        public int getEnrollFlag()
        {
            return enrollFlag;
        }


        public Builder setEnrollFlag(int enrollFlag)
        {
            this.enrollFlag = enrollFlag;

            return this;
        }


        public int getPrivateKeyFlag()
        {
            return privateKeyFlag;
        }


        public Builder setPrivateKeyFlag(int privateKeyFlag)
        {
            this.privateKeyFlag = privateKeyFlag;

            return this;
        }


        public int getSubjectFlag()
        {
            return subjectFlag;
        }


        public Builder setSubjectFlag(int subjectFlag)
        {
            this.subjectFlag = subjectFlag;

            return this;
        }


        public int getRaSignature()
        {
            return raSignature;
        }


        public Builder setRaSignature(int raSignature)
        {
            this.raSignature = raSignature;

            return this;
        }


        public String getCspList()
        {
            return cspList;
        }


        public Builder setCspList(String cspList)
        {
            PbArguments.checkNotNull(cspList, "cspList");

            this.cspList = cspList;

            return this;
        }


        public String getExtOid()
        {
            return extOid;
        }


        public Builder setExtOid(String extOid)
        {
            PbArguments.checkNotNull(extOid, "extOid");

            this.extOid = extOid;

            return this;
        }


        public String getExtMaj()
        {
            return extMaj;
        }


        public Builder setExtMaj(String extMaj)
        {
            PbArguments.checkNotNull(extMaj, "extMaj");

            this.extMaj = extMaj;

            return this;
        }


        public String getExtFMin()
        {
            return extFMin;
        }


        public Builder setExtFMin(String extFMin)
        {
            PbArguments.checkNotNull(extFMin, "extFMin");

            this.extFMin = extFMin;

            return this;
        }


        public String getExtMin()
        {
            return extMin;
        }


        public Builder setExtMin(String extMin)
        {
            PbArguments.checkNotNull(extMin, "extMin");

            this.extMin = extMin;

            return this;
        }


        public String getFriendlyName()
        {
            return friendlyName;
        }


        public Builder setFriendlyName(String friendlyName)
        {
            PbArguments.checkNotNull(friendlyName, "friendlyName");

            this.friendlyName = friendlyName;

            return this;
        }


        /**
         * Each call snapshots the current fields into a new template. Reusing the Builder
         * afterwards does not change templates it has already built.
         */
        public CertEnrollmentServiceTemplate build()
        {
            return new CertEnrollmentServiceTemplate(this);
        }


        /**
         * Equality and hashing build a snapshot each call, so they follow the current mutable
         * state; a Builder changed while in a hash set will be lost there.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }


        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            if (!(obj instanceof Builder))
            {
                return false;
            }

            Builder other = (Builder)obj;

            // Comparing built snapshots makes this agree with the template's equality, including
            // the fields a Builder left at its defaults.
            return build().equals(other.build());
        }


        @Override
        public String toString()
        {
            // Uses the template's semicolon form, so Builder.parse applied to this string
            // reproduces the Builder's values when no string field contains a semicolon.
            return build().toString();
        }
    }
}

/*
 * Holds an unchangeable copy of a date list for a meta-data query request. It writes the list to a
 * store as a single "dates" value, with each date formatted as year-month-day and the dates joined
 * by commas. Equality, hashing and toString all follow the date list, so two requests with the
 * same dates in the same order are equal.
 */
package de.galberex.anynodemon.ipc;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
import de.galberex.pb.PbStore;

import java.util.List;

/**
 * The request content carrying a list of {@link Date}s.
 */
public final class AnynodeMonitorQueryMetaDataRequestData
{
    /**
     * Create new {@link AnynodeMonitorQueryMetaDataRequestData}.
     *
     * @param dates dates
     * @return {@link AnynodeMonitorQueryMetaDataRequestData}
     */
    public static AnynodeMonitorQueryMetaDataRequestData newInstance(List<PbDate> dates)
    {
        return new AnynodeMonitorQueryMetaDataRequestData(dates);
    }



    /** The dates. */
    private final ImmutableList<PbDate> dates;

    private AnynodeMonitorQueryMetaDataRequestData(List<PbDate> dates)
    {
        PbArguments.checkNotNull(dates, "dates");
        // Copying means later changes to the caller's list do not reach this request; a null
        // element makes the copy throw.
        this.dates = ImmutableList.copyOf(dates);
    }

    /** Get dates. */
    public ImmutableList<PbDate> getDates()
    {
        return this.dates;
    }

    /**
     * Get {@link Store} representation of this object, the dates joined by commas.
     *
     * @return {@link Store}
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        final StringBuilder datesStringBuilder = new StringBuilder();
        for (final PbDate date : dates)
        {
            // A comma goes before every date but the first, so two dates give two yyyy-MM-dd
            // values with one comma between them and no trailing comma, while an empty list stores
            // an empty string.
            if (datesStringBuilder.length() > 0)
            {
                datesStringBuilder.append(',');
            }
            datesStringBuilder.append(date.format("yyyy-MM-dd"));
        }
        storeBuilder.setValue("dates", datesStringBuilder.toString());
        return storeBuilder.build();
    }

    @Override
    public int hashCode()
    {
        // The hash is built from the list in order, matching equals.
        return dates.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AnynodeMonitorQueryMetaDataRequestData))
        {
            return false;
        }
        final AnynodeMonitorQueryMetaDataRequestData other = (AnynodeMonitorQueryMetaDataRequestData)obj;
        if (!dates.equals(other.dates))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return store().toString();
    }
}

/*
 * Holds a list of chosen custom fields used as a tag search filter, and can travel in a Parcel.
 * Lookups go by custom field id, and the filter counts as empty when the list is null or has no
 * entries.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.filters.FilterCustomField;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides filter data for searching Tags (custom fields with specified values)
 * 
 */
public class TagFilter implements Parcelable
{

    private List<FilterCustomField> selectedCustomFields = new ArrayList<FilterCustomField>();

	@Override
	public int describeContents()
	{
		return 0;
	}

    /**
     * Returns the first selected field with a matching id, or null when none matches or the list
     * is null.
     */
    public FilterCustomField findCustomFieldById(int id)
    {
        if (selectedCustomFields != null)
        {
		    for (FilterCustomField customField : selectedCustomFields)
            {
                if (customField.getId() == id)
                {
                    return customField;
                }
            }
        }
		return null;
	}

	public List<FilterCustomField> getSelectedCustomFields()
	{
		return selectedCustomFields;
	}

    public boolean isEmpty()
    {
        // A null list counts as empty, the same as a list with no entries.
        return ((selectedCustomFields == null) || (selectedCustomFields.size() == 0));
    }

	public void setSelectedCustomFields(List<FilterCustomField> selectedCustomFields)
	{
		this.selectedCustomFields = selectedCustomFields;
	}
	
	@Override
	public String toString()
	{
		return "TagFilter [selectedCustomFields="
				+ selectedCustomFields + "]";
	}

	private TagFilter(Parcel in)
	{
		// Calling this() first makes sure the field initializer has created the list that
		// readTypedList fills.
		this();		
		in.readTypedList(this.selectedCustomFields, FilterCustomField.CREATOR);
	}

	public TagFilter()
	{		
		super();
	}

	public static final Creator<TagFilter> CREATOR
	= new Creator<TagFilter>() {
		public TagFilter createFromParcel(Parcel in) {
			return new TagFilter(in);
		}

		public TagFilter[] newArray(int size) {
			return new TagFilter[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedList(this.selectedCustomFields);
		
	}

}

/*
 * Holds one service type's name and id, an "all categories" flag, and a list of chosen categories,
 * used as a team search filter. It can travel in a Parcel. isEmpty treats the filter as empty only
 * when the flag is off and no category is chosen. writeToParcel and the private parcel constructor
 * share one field order.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides filter data for searching teams for a specific service type
 * 
 */
public class TeamFilter implements Parcelable
{

	private String serviceTypeName;
	private int serviceTypeId;
	private boolean allCategoriesForServiceTypeSelected;
	private List<FilterCategory> selectedCategories = new ArrayList<FilterCategory>();

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * Returns the first selected category with a matching id, or null when none matches or the
	 * list is null.
	 */
	public FilterCategory findFilterCategoryById(int id)
	{
		if (selectedCategories != null)
		{
			for (FilterCategory filterCategory : selectedCategories)
			{
				if (filterCategory.getId() == id)
				{
					return filterCategory;
				}
			}
		}
		return null;
	}
	
	public List<FilterCategory> getSelectedCategories()
	{
		return selectedCategories;
	}

	public int getServiceTypeId()
	{
		return serviceTypeId;
	}

	public String getServiceTypeName()
	{
		return this.serviceTypeName;
	}

	public boolean isAllCategoriesForServiceTypeSelected()
	{
		return allCategoriesForServiceTypeSelected;
	}

	public boolean isEmpty()
	{
		// The flag wins over the list. With the flag on and no categories chosen, the filter is
		// not empty. With the flag off and a null or empty list, it is empty.
		return !allCategoriesForServiceTypeSelected && (selectedCategories == null || selectedCategories.size() == 0);
	}

	public void setAllCategoriesForServiceTypeSelected(
			boolean allCategoriesForServiceTypeSelected)
	{
		this.allCategoriesForServiceTypeSelected = allCategoriesForServiceTypeSelected;
	}

	/**
	 * Stores the given list itself, and null is accepted. A null list makes isEmpty depend only on
	 * the flag and makes findFilterCategoryById return null.
	 */
	public void setSelectedCategories(List<FilterCategory> folders)
	{
		this.selectedCategories = folders;
	}

	public void setServiceTypeId(int serviceTypeId)
	{
		this.serviceTypeId = serviceTypeId;
	}

	public void setServiceTypeName(String serviceTypeName)
	{
		this.serviceTypeName = serviceTypeName;;
	}

	@Override
	public String toString()
	{
		return "TeamFilter [serviceTypeName="
				+ serviceTypeName 
				+ ", serviceTypeId=" + serviceTypeId
				+ ", allCategoriesForServiceTypeSelected="
				+ allCategoriesForServiceTypeSelected
				+ ", selectedCategories=" + selectedCategories + "]";
	}

	private TeamFilter(Parcel in)
	{
		// Calling this() first makes sure the field initializer has created the list that
		// readTypedList fills.
		this();
		this.serviceTypeName = in.readString();
		this.serviceTypeId = in.readInt();
		// The flag is read back as true only when the byte is exactly 1, matching the 1 or 0
		// written by writeToParcel.
		this.allCategoriesForServiceTypeSelected = in.readByte() == 1;
		in.readTypedList(this.selectedCategories, FilterCategory.CREATOR);
	}

	public TeamFilter()
	{		
		super();
	}

	public static final Creator<TeamFilter> CREATOR
	= new Creator<TeamFilter>() {
		public TeamFilter createFromParcel(Parcel in) {
			return new TeamFilter(in);
		}

		public TeamFilter[] newArray(int size) {
			return new TeamFilter[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order here is name, id, flag byte, then the category list. The private parcel
		// constructor reads the values in this same order.
		dest.writeString(this.serviceTypeName);
		dest.writeInt(this.serviceTypeId);
		dest.writeByte((byte)(this.allCategoriesForServiceTypeSelected ? 1 : 0));
		dest.writeTypedList(this.selectedCategories);
		
	}

}

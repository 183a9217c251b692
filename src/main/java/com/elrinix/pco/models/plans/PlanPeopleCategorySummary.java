/*
 * Plain holder that pairs one plan person category with its filled and needed position counts,
 * stored as set with no check between the two counts; unlike the position summary in this package,
 * it has no Parcelable support.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.organization.PlanPersonCategory;

public class PlanPeopleCategorySummary {

	/**
	 * Stays null until setPlanPersonCategory is called, and the getter returns it as is.
	 */
	private PlanPersonCategory planPersonCategory;

	private int filledPositionCount;
	private int neededPositionCount;

	/* Getters */

	public PlanPersonCategory getPlanPersonCategory() { return planPersonCategory; }

	public int getFilledPositionCount() {
		return filledPositionCount;
	}

	public int getNeededPositionCount() {
		return neededPositionCount;
	}

	/* Setters */

	public void setPlanPersonCategory(PlanPersonCategory planPersonCategory) { this.planPersonCategory = planPersonCategory;}

	public void setFilledPositionCount(int filledPositionCount) {
		this.filledPositionCount = filledPositionCount;
	}

	public void setNeededPositionCount(int neededPositionCount) {
		this.neededPositionCount = neededPositionCount;
	}

	@Override
	public String toString() {
		// Concatenation prints a null category as "null" rather than throwing.
		return "PlanPeopleCategorySummary [" +
				"planPersonCategory=" + planPersonCategory +
				", filledPositionCount=" + filledPositionCount +
				", neededPositionCount=" + neededPositionCount +
				"]";
	}

}

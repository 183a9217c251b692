/*
 * Plain holder that pairs one plan time with counts of filled and needed positions, kept exactly
 * as set with no check that one count stays within the other; unlike the position summary, it is
 * not Parcelable.
 */
package com.elrinix.pco.models.plans;

public class PlanPeopleCategoryServiceTimeSummary {

	private PlanTime planTime;

	private int filledPositionCount;
	private int neededPositionCount;

	/* Getters */

	public PlanTime getPlanTime() { return planTime; }

	public int getFilledPositionCount() {
		return filledPositionCount;
	}

	public int getNeededPositionCount() {
		return neededPositionCount;
	}

	/* Setters */

	public void setPlanTime(PlanTime planTime) { this.planTime = planTime;}

	public void setFilledPositionCount(int filledPositionCount) {
		this.filledPositionCount = filledPositionCount;
	}

	public void setNeededPositionCount(int neededPositionCount) {
		this.neededPositionCount = neededPositionCount;
	}

	@Override
	public String toString() {
		// Concatenation uses the plan time's own toString, and a null time prints as "null"
		// instead of throwing.
		return "PlanPeopleCategoryServiceTimeSummary [" +
				"planTime=" + planTime +
				", filledPositionCount=" + filledPositionCount +
				", neededPositionCount=" + neededPositionCount +
				"]";
	}

}

/*
 * Wraps one PlanPerson and applies edits to it field by field while tracking whether anything
 * changed. Each update method compares the new value with the current one. Only when they differ
 * does it write through the setter, mark the helper modified and tell the listener which field
 * changed; the boolean result reports the same. The modified flag stays true until a caller resets
 * it with setModified(false).
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import com.elrinix.pco.models.plans.PlanPerson;

public class PlanPersonEditorHelper {

    /**
     * Identifies which field an update touched; each constant is sent by exactly one update
     * method.
     */
    public static enum ModificationAction {
        PERSON_STATUS,
        CATEGORY,
        CATEGORY_NAME,
        CATEGORY_SCHEDULE_TO,
        POSITION,
        PREPARE_NOTIFICATIONS,
        TIMES,
        RESPONDS_TO_ID,
        NOTES;

        @Override
        public String toString() {
            // Returns the constant's own name, the same as Enum's default.
            return super.toString();
        }
    }

    /**
     * May be null; notifyModified then only sets the flag.
     */
    private PlanPersonModifiedListener listener;
    private PlanPerson planPerson;
    /**
     * Set by any effective update and cleared only through setModified.
     */
    private boolean modified;

    public PlanPersonEditorHelper(PlanPerson planPerson, PlanPersonModifiedListener listener) {
        this.planPerson = planPerson;
        this.listener = listener;
        modified = false;
    }

    private void notifyModified(ModificationAction modificationAction) {
        // The flag is set before the callback so a listener that calls isModified already sees
        // true.
        modified = true;
        if (listener != null) {
            listener.onModified(modificationAction);
        }
    }

    public int getCategoryId() {
        // This getter alone tolerates a null planPerson and returns 0; the update methods call
        // planPerson directly.
        return planPerson != null ? planPerson.getCategoryId() : 0;
    }

    public PlanPerson getPlanPerson() {
        return planPerson;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean updateCategory(int categoryId) {
        boolean hasChanged = false;
        // Integer ids compare by value; passing the current id returns false and fires nothing.
        if (planPerson.getCategoryId() != categoryId) {
            hasChanged = true;
            planPerson.setCategoryId(categoryId);
            notifyModified(ModificationAction.CATEGORY);
        }
        return hasChanged;
    }

    public boolean updateCategoryName(String categoryName) {
        boolean hasChanged = false;
        // A null current value always counts as a change, even when the argument is also null. So
        // updateCategoryName(null) on a null name still notifies, while updateCategoryName("A") on
        // "A" does not.
        if (planPerson.getCategoryName() == null || !planPerson.getCategoryName().equals(categoryName)) {
            hasChanged = true;
            planPerson.setCategoryName(categoryName);
            notifyModified(ModificationAction.CATEGORY_NAME);
        }
        return hasChanged;
    }

    public boolean updateCategoryScheduleTo(String scheduleTo) {
        boolean hasChanged = false;
        if (planPerson.getCategoryScheduleTo() == null || !planPerson.getCategoryScheduleTo().equals(scheduleTo)) {
            hasChanged = true;
            planPerson.setCategoryScheduleTo(scheduleTo);
            notifyModified(ModificationAction.CATEGORY_SCHEDULE_TO);
        }
        return hasChanged;
    }

    /**
     * Lets callers reset the flag, for example after the edits have been saved, since updates only
     * ever set it.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean updateNotes(String notes) {
        boolean hasChanged = false;
        if (planPerson.getNotes() == null || !planPerson.getNotes().equals(notes)) {
            hasChanged = true;
            planPerson.setNotes(notes);
            notifyModified(ModificationAction.NOTES);
        }
        return hasChanged;
    }

    public boolean updateStatus(String status) {
        boolean hasChanged = false;
        if (planPerson.getStatus() == null || !planPerson.getStatus().equals(status)) {
            hasChanged = true;
            planPerson.setStatus(status);
            notifyModified(ModificationAction.PERSON_STATUS);
        }
        return hasChanged;
    }

    public boolean updatePosition(String position) {
        boolean hasChanged = false;
        if (planPerson.getPosition() == null || !planPerson.getPosition().equals(position)) {
            hasChanged = true;
            planPerson.setPosition(position);
            notifyModified(ModificationAction.POSITION);
        }
        return hasChanged;
    }

    public boolean updatePrepareNotification(boolean prepareNotification) {
        boolean hasChanged = false;
        // Booleans compare directly, so the notification preference fires only on a real flip.
        if (planPerson.isPrepareNotification() != prepareNotification) {
            hasChanged = true;
            planPerson.setPrepareNotification(prepareNotification);
            notifyModified(ModificationAction.PREPARE_NOTIFICATIONS);
        }
        return hasChanged;
    }

    public boolean updateRespondsToId(int respondsToId) {
        boolean hasChanged = false;
        if (planPerson.getRespondsToId() != respondsToId) {
            hasChanged = true;
            planPerson.setRespondsToId(respondsToId);
            notifyModified(ModificationAction.RESPONDS_TO_ID);
        }
        return hasChanged;
    }

    public boolean updateTimes(String times) {
        boolean hasChanged = false;
        if (planPerson.getTimes() == null || !planPerson.getTimes().equals(times)) {
            hasChanged = true;
            planPerson.setTimes(times);
            notifyModified(ModificationAction.TIMES);
        }
        return hasChanged;
    }

    @Override
    public String toString() {
        return "PlanPersonEditorHelper [planPerson=" + planPerson + ", modified=" + modified + "]";
    }

    /**
     * Called once per effective update, with the field that changed.
     */
    public interface PlanPersonModifiedListener {
        public void onModified(ModificationAction action);
    }
}

/*
 * Supplies the pages of a horizontally paged view, one per entry in the category parameter list,
 * using fixed placeholder fragments for category ids -1 and -2 and a positions fragment for any
 * other id. Page widths are fractions of the pager width built from dimension resources, with
 * margins added or removed where neighbouring multi-time entries sit beside a page. Notes and
 * details visibility live in the adapter: toggling them pushes the change to every positions
 * fragment the fragment manager holds, and instantiateItem re-applies both flags and one shared
 * view pool to each page as it is attached.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPeopleCategoryPositionsParameters;

import java.util.List;

public class PlanPeoplePagerAdapter extends FragmentStatePagerAdapter implements ViewPagerWidthListener {

    /**
     * Kept in addition to passing it to super so the show and hide methods can reach fragments
     * that are already attached.
     */
    private final FragmentManager fragmentManager;

    /**
     * Not final; setViewPagerWidth replaces it, and a value of zero or less makes getPageWidth
     * fall back to a full-width page.
     */
    private float viewPagerWidth;
    private final int planId;
    private final int serviceTypeId;
    private final int teamId;
    /**
     * These three sizes come from getDimension, so they are in pixels, like the pager width they
     * are divided by.
     */
    private final float horizontalMargin;
    private final float multiTimeMargin;
    private final float categoryWidth;
    /**
     * Held by reference; its order defines page positions, titles and the neighbour checks used
     * for widths.
     */
    private final List<PlanPeopleCategoryPositionsParameters> categoryParameters;
    private boolean notesVisible;
    private boolean detailsVisible;
    private boolean myTeamHighlighted;

    // Shared by all category pages
    private final RecyclerView.RecycledViewPool viewPool;

    /**
     * The visibility flags given here become the starting state that every page is created with.
     */
    public PlanPeoplePagerAdapter(Context context, FragmentManager fm, float viewPagerWidth, int planId, int serviceTypeId, int teamId, List<PlanPeopleCategoryPositionsParameters> params, boolean notesVisible, boolean detailsVisible, boolean myTeamHighlighted) {
        super(fm);
        this.fragmentManager = fm;
        this.viewPagerWidth = viewPagerWidth;
        this.planId = planId;
        this.serviceTypeId = serviceTypeId;
        this.teamId = teamId;
        this.categoryParameters = params;
        this.notesVisible = notesVisible;
        this.detailsVisible = detailsVisible;
        this.myTeamHighlighted = myTeamHighlighted;
        viewPool = new RecyclerView.RecycledViewPool();
        categoryWidth = context.getResources().getDimension(R.dimen.plan_people_category_positions_width);
        horizontalMargin = context.getResources().getDimension(R.dimen.plan_people_category_positions_horizontal_margin);
        multiTimeMargin = context.getResources().getDimension(R.dimen.plan_people_category_positions_multi_time_horizontal_margin);
    }

    /**
     * Returns false if either list is null or the sizes differ, and true for two empty lists;
     * TextUtils.equals treats two null names or times as equal. Example: same ids but one entry's
     * isMyTeam differs, so the loop breaks with false.
     */
    private boolean categoryListsEqual(List<PlanPeopleCategoryPositionsParameters> lp1, List<PlanPeopleCategoryPositionsParameters> lp2) {
        boolean result = true;
        if (lp1 != null && lp2 != null && lp1.size() == lp2.size()) {
            for (int i = 0; i < lp1.size(); i++) {
                if (lp1.get(i).getCategoryId() != lp2.get(i).getCategoryId()
                        || !(TextUtils.equals(lp1.get(i).getCategoryName(), lp2.get(i).getCategoryName()))
                        || !(TextUtils.equals(lp1.get(i).getCategoryTime(), lp2.get(i).getCategoryTime()))
                        || lp1.get(i).isMultiTime() != lp2.get(i).isMultiTime()
                        || lp1.get(i).getTimeId() != lp2.get(i).getTimeId()
                        || lp1.get(i).isMultiDay() != lp2.get(i).isMultiDay()
                        || lp1.get(i).isMyTeam() != lp2.get(i).isMyTeam()) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    private void hideNotes() {
        // The flag is cleared before the loop so that pages instantiated later also start without
        // note editing.
        notesVisible = false;
        // Only fragments the manager holds now are told; pages created afterwards receive the flag
        // through instantiateItem.
        List<Fragment> frags = fragmentManager.getFragments();
        for (Fragment frag : frags) {
            if (frag instanceof PlanPeopleCategoryPositionsFragment) {
                ((PlanPeopleCategoryPositionsFragment) frag).stopEditingNeededPositions();
            }
        }
    }

    private void hideDetails() {
        detailsVisible = false;
        List<Fragment> frags = fragmentManager.getFragments();
        for (Fragment frag : frags) {
            if (frag instanceof PlanPeopleCategoryPositionsFragment) {
                ((PlanPeopleCategoryPositionsFragment) frag).stopTakingAttendance();
            }
        }
    }

    /**
     * Returns -1 when no entry is on my team, so no page index matches and no page is flagged; it
     * rescans the list on each getItem call.
     */
    private int firstMyTeamIndex() {
        int position = 0;
        for (PlanPeopleCategoryPositionsParameters param : categoryParameters) {
            if (param.isMyTeam()) {
                return position;
            }
            position++;
        }

        return -1;
    }

    private int firstOtherTeamIndex() {
        int position = 0;
        for (PlanPeopleCategoryPositionsParameters param : categoryParameters) {
            if (!param.isMyTeam()) {
                return position;
            }
            position++;
        }

        return -1;
    }

    /**
     * True only when the previous entry is multi-time and shares this entry's category id; this
     * entry's own multi-time flag is not checked. Example: ids [5, 5] with the first multi-time
     * gives true at position 1.
     */
    private boolean isMultiTimeWithPrevious(int position) {
        if (this.categoryParameters.size() > 1 && position != 0) {
            if (this.categoryParameters.get(position - 1).isMultiTime()
                    && this.categoryParameters.get(position).getCategoryId() == this.categoryParameters.get(position - 1).getCategoryId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of the previous-neighbour check, looking at the next entry instead.
     */
    private boolean isMultiTimeWithNext(int position) {
        if (this.categoryParameters.size() > 1 && position < this.categoryParameters.size() - 1) {
            if (this.categoryParameters.get(position + 1).isMultiTime()
                    && this.categoryParameters.get(position).getCategoryId() == this.categoryParameters.get(position + 1).getCategoryId()) {
                return true;
            }
        }
        return false;
    }

    private void showNotes() {
        // Set before notifying so later-instantiated pages also start in editing mode.
        notesVisible = true;
        List<Fragment> frags = fragmentManager.getFragments();
        for (Fragment frag : frags) {
            if (frag instanceof PlanPeopleCategoryPositionsFragment) {
                ((PlanPeopleCategoryPositionsFragment) frag).startEditingNeededPositions();
            }
        }
    }

    private void showDetails() {
        detailsVisible = true;
        List<Fragment> frags = fragmentManager.getFragments();
        for (Fragment frag : frags) {
            if (frag instanceof PlanPeopleCategoryPositionsFragment) {
                ((PlanPeopleCategoryPositionsFragment) frag).startTakingAttendance();
            }
        }
    }

    @Override
    public Fragment getItem(int i) {
        // Neighbour and team flags are computed for every position, though the -1 and -2 cases
        // ignore them.
        boolean isFirst = i == 0;
        boolean isLast = i == categoryParameters.size() - 1;
        boolean isMultiWithNext = isMultiTimeWithNext(i);
        boolean isMultiWithPrevious = isMultiTimeWithPrevious(i);
        boolean isFirstMyTeam = i == firstMyTeamIndex();
        boolean isFirstOtherTeam = i == firstOtherTeamIndex();
        switch (categoryParameters.get(i).getCategoryId()) {
            case -1:
                return ShowAllTeamsFragment.newInstance();
            case -2:
                return OtherTeamsEmptyFragment.newInstance();
            default:
                return PlanPeopleCategoryPositionsFragment.newInstance(
                        planId,
                        serviceTypeId,
                        teamId,
                        categoryParameters.get(i).getCategoryId(),
                        categoryParameters.get(i).getCategoryName(),
                        categoryParameters.get(i).getCategoryTime(),
                        categoryParameters.get(i).isMultiTime(),
                        categoryParameters.get(i).getTimeId(),
                        categoryParameters.get(i).isMultiDay(),
                        categoryParameters.get(i).isMyTeam(),
                        notesVisible,
                        detailsVisible,
                        isFirst,
                        isLast,
                        isMultiWithNext,
                        isMultiWithPrevious,
                        myTeamHighlighted,
                        isFirstMyTeam,
                        isFirstOtherTeam
                );
        }
    }

    /**
     * Truncates the stored float width to a whole number.
     */
    public int getViewPagerWidth() {
        return (int) viewPagerWidth;
    }

    @Override
    public int getCount() {
        return categoryParameters.size();
    }

    /**
     * Reports every page as gone so that notifyDataSetChanged rebuilds all pages through getItem,
     * which is how a new list or highlight state reaches them.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categoryParameters.get(position).getCategoryName();
    }

    @Override
    public float getPageWidth(int position) {
        boolean isFirst = position == 0;
        boolean isLast = position == categoryParameters.size() - 1;
        boolean hasRight = false;
        boolean showRight = false;
        boolean hasLeft = false;
        boolean showLeft = false;
        // hasRight is set when the next entry is multi-time regardless of its id; showRight
        // additionally requires the same category id.
        if (position < categoryParameters.size() - 1
                && categoryParameters.get(position + 1).isMultiTime()) {
            hasRight = true;
            showRight = categoryParameters.get(position).getCategoryId() == categoryParameters.get(position + 1).getCategoryId();
        }
        if (position != 0 && categoryParameters.get(position - 1).isMultiTime()) {
            hasLeft = true;
            showLeft = categoryParameters.get(position).getCategoryId() == categoryParameters.get(position - 1).getCategoryId();
        }
        // Pages are narrowed or widened by the margins they share with neighbouring multi-time pages
        if (viewPagerWidth > 0) {
            // A pager no wider than one category column shows a single page filling it.
            if (viewPagerWidth <= categoryWidth) {
                return 1;
            } else {
                if (categoryParameters.get(position).isMultiTime()) {
                    // With multi-time entries on both sides, the page loses two margins only when
                    // both neighbours share its id, otherwise one. Example: categoryWidth 300,
                    // multiTimeMargin 8, pager 1000 gives 0.284 or 0.292.
                    if (hasRight && hasLeft) {
                        if (showRight && showLeft) {
                            return (categoryWidth - multiTimeMargin * 2.0F) / viewPagerWidth;
                        }
                        return ((categoryWidth - multiTimeMargin) / viewPagerWidth);
                    } else if (!hasRight && !hasLeft) {
                        return categoryWidth / viewPagerWidth;
                    } else {
                        // With a multi-time entry on one side only, an edge page gains one margin
                        // and an inner page loses one; the id match is not consulted here.
                        // Example: 300, 8, 1000 gives 0.308 at an edge and 0.292 inside.
                        if (isFirst || isLast) {
                            return (categoryWidth + multiTimeMargin) / viewPagerWidth;
                        }
                        return (categoryWidth - multiTimeMargin) / viewPagerWidth;
                    }
                }
                // Pages that are not multi-time ignore their neighbours and only widen at the
                // ends. Example: categoryWidth 300, horizontalMargin 16, pager 1000 gives 0.316 at
                // an edge and 0.3 inside.
                if (isFirst || isLast) {
                    return (categoryWidth + horizontalMargin) / viewPagerWidth;
                } else {
                    return categoryWidth / viewPagerWidth;
                }
            }
        }
        return 1;
    }

    /**
     * Lets a caller tell whether a new parameter list differs from the one this adapter was built
     * with.
     */
    public boolean matchesCategories(List<PlanPeopleCategoryPositionsParameters> params) {
        return categoryListsEqual(categoryParameters, params);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Runs for both newly created and already-held pages, so each positions page gets the
        // current flags and the shared pool whenever it is attached.
        Object o = super.instantiateItem(container, position);
        if (o instanceof PlanPeopleCategoryPositionsFragment) {
            ((PlanPeopleCategoryPositionsFragment) o).setPendingEditingGlobally(notesVisible);
            ((PlanPeopleCategoryPositionsFragment) o).setPendingTakingAttendanceGlobally(detailsVisible);
            ((PlanPeopleCategoryPositionsFragment) o).setRecycledViewPool(viewPool);
        }
        return o;
    }

    /**
     * Only stores the value; getPageWidth reads it on its next call.
     */
    public void setViewPagerWidth(float width) {
        this.viewPagerWidth = width;
    }

    /**
     * Returns true only when the value actually changed and open fragments were notified;
     * repeating the current value does nothing.
     */
    public boolean setNotesVisible(boolean visible) {
        boolean hasChanged = false;
        if (notesVisible != visible) {
            if (visible) {
                showNotes();
            } else {
                hideNotes();
            }
            hasChanged = true;
        }
        return hasChanged;
    }

    /**
     * Only stores the value; existing pages see it once they are rebuilt through getItem.
     */
    public void setMyTeamHighlighted(boolean highlighted) {
        this.myTeamHighlighted = highlighted;
    }

    /**
     * Same pattern as setNotesVisible, but for attendance taking.
     */
    public boolean setDetailsVisible(boolean visible) {
        boolean hasChanged = false;
        if (detailsVisible != visible) {
            if (visible) {
                showDetails();
            } else {
                hideDetails();
            }
            hasChanged = true;
        }
        return hasChanged;
    }
}

/*
 * Shows the current plan's items as a snapping, paged list and keeps the stored current
 * arrangement id in step with it. The ViewModel supplies items as LiveData. Each update copies
 * them into the list shared with the adapter and then reconciles selectedArrangementId: an unset
 * or missing id becomes the first item's arrangement, and an empty list resets it to -1. A scroll
 * that settles on an item also selects it, and every selection is written through the repository
 * on the disk executor. The up and down buttons step one item and show only for two or more items.
 */
package com.elrinix.metronome.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.elrinix.metronome.R;
import com.elrinix.metronome.fragments.BusAwareFragment;
import com.elrinix.metronome.persistence.MetronomeDataHelperFactory;
import com.elrinix.metronome.persistence.currentvalues.MetronomeCurrentValuesDataHelper;
import com.elrinix.metronome.repositories.MetronomeRepository;
import com.elrinix.metronome.repositories.MetronomeRepositoryFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.ArrayList;
import java.util.List;

public class MetronomePlanItemsFragment extends BusAwareFragment {

    private MetronomePlanItemsViewModel viewModel;

    private RecyclerView recyclerView;

    /**
     * The adapter holds this same list, so it is changed in place with clear and addAll and never
     * reassigned.
     */
    private List<PlanItem> planItems = new ArrayList<>();

    private MetronomePlanItemsRecyclerAdapter adapter;

    private PlanItemsDataHelper planItemsDataHelper = PlanDataHelperFactory.getInstance().getPlanItems();

    private MetronomeCurrentValuesDataHelper currentValuesDataHelper = MetronomeDataHelperFactory.getInstance().getCurrentValuesDataHelper();

    private MetronomeRepository repository = MetronomeRepositoryFactory.getInstance().getRepository();

    /**
     * -1 means no arrangement is selected. The value starts from stored current values in onCreate
     * and changes on each load or settled scroll.
     */
    private int selectedArrangementId;

    private View upButton;

    private View downButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(MetronomePlanItemsViewModel.class);
        // With the fragment as owner, values arrive only once it is started, which is after
        // onCreateView has set the adapter, recyclerView and buttons that updatePlanItems uses.
        viewModel.getPlanItems(planItemsDataHelper, currentValuesDataHelper).observe(this, new Observer<List<PlanItem>>() {
            @Override
            public void onChanged(List<PlanItem> planItems) {
                updatePlanItems(planItems);
            }
        });

        // This read is safe to make after observe, because delivery waits until the fragment
        // starts.
        selectedArrangementId = currentValuesDataHelper.getCurrentArrangementId(getActivity());

    }

    /**
     * A null load is treated as an empty list. The adapter is refreshed before the selection is
     * reconciled.
     */
    private void updatePlanItems(List<PlanItem> planItems) {
        this.planItems.clear();
        if (planItems != null) {
            this.planItems.addAll(planItems);
        }
        adapter.notifyDataSetChanged();

        // Example with arrangement ids 7 and 9: stored -1 selects and saves 7, stored 9 scrolls to
        // position 1, and stored 4 is not found, so it falls back to 7 and saves it.
        if (selectedArrangementId == -1) {
            if (this.planItems.size() > 0) {
                selectedArrangementId = this.planItems.get(0).getArrangementId();
                updateCurrentArrangement(selectedArrangementId);
            }
        } else {
            if (this.planItems.size() > 0) {
                // Scroll to the selected arrangement, or fall back to the first item
                int i = 0;
                boolean found = false;
                for (PlanItem planItem: this.planItems) {
                    if (planItem.getArrangementId() == selectedArrangementId) {
                        recyclerView.scrollToPosition(i);
                        found = true;
                        break;
                    }
                    i++;
                }
                if (!found) {
                    if (this.planItems.size() > 0) {
                        selectedArrangementId = this.planItems.get(0).getArrangementId();
                        updateCurrentArrangement(selectedArrangementId);
                    }
                }
            } else {
                // An empty plan resets the selection to -1 and stores it, so the stored value no
                // longer points at an arrangement outside the plan.
                selectedArrangementId = -1;
                updateCurrentArrangement(selectedArrangementId);
            }
        }

        // Runs last so that visibility reflects the list just loaded.
        updateScrollButtons();
    }

    /**
     * The write is queued on the disk executor. Meanwhile this fragment keeps working from its own
     * selectedArrangementId.
     */
    private void updateCurrentArrangement(int arrangementId) {
        repository.updateCurrentArrangement(arrangementId, currentValuesDataHelper, getActivity());
    }

    /**
     * A single item leaves nothing to step to, so both buttons stay hidden. An empty list hides
     * the list view as well.
     */
    private void updateScrollButtons() {
        if (planItems.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            if (planItems.size() == 1) {
                upButton.setVisibility(View.INVISIBLE);
                downButton.setVisibility(View.INVISIBLE);
            } else {
                upButton.setVisibility(View.VISIBLE);
                downButton.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            upButton.setVisibility(View.INVISIBLE);
            downButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_metronome_plan_items, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.plan_items_list);

        // The list stays hidden until updateScrollButtons sees at least one item.
        recyclerView.setVisibility(View.INVISIBLE);

        recyclerView.addOnScrollListener(scrollListener);

        adapter = new MetronomePlanItemsRecyclerAdapter(planItems);
        recyclerView.setAdapter(adapter);

        // Snapping stops each fling on one item, so the first completely visible position read by
        // the scroll listener is the item the user paged to.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        upButton = view.findViewById(R.id.scroll_up_button);
        upButton.setVisibility(View.INVISIBLE);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView.getLayoutManager() != null) {
                    // The cast requires the list's layout manager to be a LinearLayoutManager.
                    int position = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    position = position - 1;
                    // Clamped so that pressing up on the first item targets 0 rather than -1.
                    if (position < 0) position = 0;
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        });

        downButton = view.findViewById(R.id.scroll_down_button);
        downButton.setVisibility(View.INVISIBLE);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView.getLayoutManager() != null) {
                    int position = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    position = position + 1;
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        });

        updateScrollButtons();

        return view;
    }

    /**
     * Only the idle state acts, so a selection is made once per settled scroll and not on every
     * frame.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Select the arrangement of the item the list settled on
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (recyclerView.getLayoutManager() != null) {
                    int pos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    // pos is -1 when no item is fully visible. The size check keeps the index
                    // inside the current list, for example pos 2 needs at least 3 items.
                    if (pos >= 0 && planItems.size() >= pos + 1) {
                        selectedArrangementId = planItems.get(pos).getArrangementId();
                        updateCurrentArrangement(selectedArrangementId);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener from the outgoing view so it no longer fires for it. onCreateView
        // attaches the listener to the new view.
        recyclerView.removeOnScrollListener(scrollListener);
    }
}

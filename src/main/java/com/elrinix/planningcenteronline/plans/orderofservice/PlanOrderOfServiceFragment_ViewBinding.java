/*
 * Copies the order-of-service fragment's views from an inflated layout into the fragment's fields,
 * after the parent binding has bound the base fragment's fields. Lookups made through
 * Utils.findRequiredView fail at bind time when their id is missing. The three made with plain
 * findViewById can leave a field null, so the fragment must check those fields before use.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class PlanOrderOfServiceFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PlanOrderOfServiceFragment target;

    public PlanOrderOfServiceFragment_ViewBinding(PlanOrderOfServiceFragment target, View source) {
        // The superclass binding runs first, so inherited fields are set before this class assigns
        // its own.
        super(target, source);

        this.target = target;

        // The list and the empty view use the framework ids android.R.id.list and
        // android.R.id.empty, so the layout must declare those exact ids.
        target.orderOfServiceRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'orderOfServiceRecyclerView'", RecyclerView.class);

        target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        // This line and the next two use findViewById, so a layout without these ids leaves the
        // field null rather than raising an error.
        target.emptyStatAddOneSection = source.findViewById(R.id.empty_state_add_one_section);

        target.orderOfServiceListContainer = source.findViewById(R.id.order_of_service_list_container);
        target.orderOfServiceListSectionFooterFiller = source.findViewById(R.id.order_of_service_list_section_footer_filler);
        target.orderOfServiceHeaderSection = Utils.findRequiredView(source, R.id.order_of_service_header_section, "field 'orderOfServiceHeaderSection'");
        target.showPlanItemNoteCategories = Utils.findRequiredView(source,
                R.id.show_plan_item_note_categories, "field 'showPlanItemNoteCategories'");
        target.headerColumnContainer = Utils.findRequiredViewAsType(source, R.id.header_column_container, "field 'headerColumnContainer'", ViewGroup.class);
        target.planPlayMediaButton = Utils.findRequiredView(source, R.id.plan_play_media, "field 'planPlayMediaButton'");
        target.planLiveButton = Utils.findRequiredView(source, R.id.plan_live, "field 'planLiveButton'");
        target.planPrintButton = Utils.findRequiredView(source, R.id.plan_print, "field 'planPrintButton'");

    }
}

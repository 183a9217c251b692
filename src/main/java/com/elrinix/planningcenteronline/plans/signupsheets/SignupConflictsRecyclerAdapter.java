/*
 * Shows a RecyclerView list of conflict strings. In each row, the text before the first colon is
 * bold, and only the last row shows a bottom spacer. The adapter holds the caller's list reference
 * as it is, so changes to that list appear only after the adapter is notified.
 */
package com.elrinix.planningcenteronline.plans.signupsheets;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;

import java.util.List;

public class SignupConflictsRecyclerAdapter extends RecyclerView.Adapter<SignupConflictsRecyclerAdapter.ConflictsViewHolder> {

    private final List<String> conflicts;

    public SignupConflictsRecyclerAdapter(List<String> conflicts) {
        this.conflicts = conflicts;
    }

    @Override
    public void    onBindViewHolder(ConflictsViewHolder holder, int position) {
        // A null entry gives an empty row instead of a crash.
        String conflictText = conflicts.get(position);
        SpannableStringBuilder signupString = new SpannableStringBuilder();

        if (conflictText != null) {
            signupString.append(conflictText);

            // Only the first colon counts: "Sun 9am: Band: Keys" bolds "Sun 9am". A leading colon
            // gives an empty span, so nothing is bolded.
            if (conflictText.contains(":")) {
                int boldPos = conflictText.indexOf(":");
                signupString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, boldPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        holder.conflictText.setText(signupString);

        // show bottom line spacer on last item
        if (position == getItemCount() - 1) {
            holder.conflictBottomSection.setVisibility(View.VISIBLE);
        } else {
            holder.conflictBottomSection.setVisibility(View.GONE);
        }
    }

    @Override
    public int        getItemCount() {
        return conflicts.size();
    }


    @Override
    public ConflictsViewHolder     onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.signup_conflict_list_row, parent, false);
        return new ConflictsViewHolder(view);
    }

    static class ConflictsViewHolder extends RecyclerView.ViewHolder {

        public TextView conflictText;
        public View conflictBottomSection;

        public ConflictsViewHolder(View itemView) {
            // The views are looked up once per holder, so onBindViewHolder does not repeat
            // findViewById on every bind.
            super(itemView);
            conflictText = itemView.findViewById(R.id.conflict);
            conflictBottomSection = itemView.findViewById(R.id.conflict_bottom_section);
        }
    }
}

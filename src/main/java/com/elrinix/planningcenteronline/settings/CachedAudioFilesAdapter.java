/*
 * Binds CacheEntry rows to a list item that shows the trimmed name, the expiry date as yyyy/MM/dd
 * and the size with its unit. A row view is inflated only when none is recycled, and its TextViews
 * are cached in an AttachmentHolder set as the view's tag. One Calendar and one SimpleDateFormat
 * are reused across every getView call.
 */
package com.elrinix.planningcenteronline.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CachedAudioFilesAdapter extends ArrayAdapter<CacheEntry> {

    private LayoutInflater inflater;
    private List<CacheEntry> entries;
    private Calendar calendar;
    private SimpleDateFormat dateFormat;

    public CachedAudioFilesAdapter(Context context, int resource, List<CacheEntry> entries) {
        super(context, resource, entries);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.inflater = ((Activity)context).getLayoutInflater();
        // This is the same list that is handed to super, so the owner changes it in place and then
        // calls notifyDataSetChanged.
        this.entries = entries;
        this.calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttachmentHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.cached_audio_files_list_item_detail, parent, false);
            holder = new AttachmentHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.expiresView = (TextView)convertView.findViewById(R.id.expires_at);
            holder.sizeView = (TextView)convertView.findViewById(R.id.file_size);

            convertView.setTag(holder);
        } else {
            holder = (AttachmentHolder)convertView.getTag();
        }
        CacheEntry cacheEntry = entries.get(position);
        holder.nameView.setText(StringUtils.trimOrEmpty(cacheEntry.getEntryName()));
        // The expiry value is treated as epoch milliseconds for the shared Calendar before it is
        // formatted.
        calendar.setTimeInMillis(Long.valueOf(cacheEntry.getExpiresAt()));
        holder.expiresView.setText(dateFormat.format(calendar.getTime()));
        // The size and unit are joined by one space, so size 12 with unit "KB" shows as "12 KB".
        holder.sizeView.setText(cacheEntry.getSize() + " " + cacheEntry.getSizeUnit());

        return convertView;
    }

    static class AttachmentHolder {
        TextView nameView;
        TextView expiresView;
        TextView sizeView;
    }
}

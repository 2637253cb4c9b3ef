/*
 * RecyclerView adapter for saved scan records, showing each one's time, text and check icon. A
 * record's stored status string, "true" or "false", decides whether it is checked; the adapter
 * mirrors checked records in its own selected list and reports that list to a SelectionListener
 * both while binding and on each tap. Tapping the icon writes the new status through ContentDao
 * and flips the record in memory. Tapping the row shows an interstitial and then opens
 * ContentDetailActivity with the record's ID.
 */
package com.elrato.textscanner.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrato.textscanner.R;
import com.elrato.textscanner.SelectionListener;
import com.elrato.textscanner.activity.ContentDetailActivity;
import com.elrato.textscanner.ads.AdCallback;
import com.elrato.textscanner.ads.AdManager;
import com.elrato.textscanner.dao.ContentDao;
import com.elrato.textscanner.model.ScanRecord;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

    private Context context;
    /**
     * The caller's list, not a copy; taps change the status on these same objects.
     */
    private List<ScanRecord> items;
    private int layoutId;
    /**
     * Holds the same objects as items; remove and contains use ScanRecord equality, which is
     * identity unless that class overrides equals.
     */
    private List<ScanRecord> selected;
    private SelectionListener listener;
    private ContentDao textStore;
    class ResultViewHolder extends RecyclerView.ViewHolder{
        TextView contentView;
        TextView timeView;
        ImageView checkView;
        LinearLayout itemLayout;
        ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.txtContent);
            timeView = itemView.findViewById(R.id.txtTime);
            checkView = itemView.findViewById(R.id.imgCheck);
            itemLayout = itemView.findViewById(R.id.lnItemSave);
        }
    }

    public ResultAdapter(Context context, int layoutId, List<ScanRecord> items, SelectionListener listener){
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.listener = listener;
        selected = new ArrayList<>();
        textStore = new ContentDao(context);
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // layoutId from the constructor picks the row layout, which must contain all four IDs the
        // view holder looks up.
        View itemView = LayoutInflater.from(context).inflate(layoutId,parent,false);
        return new ResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ResultViewHolder holder, int position) {
        // final so the listeners below capture this position's record; a recycled holder gets
        // fresh listeners on its next bind.
        final ScanRecord record = items.get(position);

        // The record's stored status drives both the icon and membership in selected, where a row
        // bound again is not added twice. The listener is told on every bind, not only on taps.
        if (record.getStatus().equals("false")){
            holder.checkView.setImageResource(R.drawable.ic_uncheck_2);
            selected.remove(record);
            listener.onSelectionChanged(this.selected);
        } else if (record.getStatus().equals("true")){
            holder.checkView.setImageResource(R.drawable.ic_checked);
            if (!selected.contains(record)) {
                selected.add(record);
            }
            listener.onSelectionChanged(this.selected);
        }

        holder.timeView.setText(record.getTime());
        holder.contentView.setText(record.getContent());

        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (record.getStatus().equals("true")){
                    // Both the database and the in-memory record are updated, so the choice holds
                    // when the row is bound again and when the list is reloaded.
                    textStore.updateStatus(record.getId(),"false");
                    record.setStatus("false");
                    holder.checkView.setImageResource(R.drawable.ic_uncheck_2);
                    selected.remove(record);
                    listener.onSelectionChanged(selected);
                } else if (record.getStatus().equals("false")){
                    textStore.updateStatus(record.getId(),"true");
                    record.setStatus("true");
                    holder.checkView.setImageResource(R.drawable.ic_checked);
                    selected.add(record);
                    listener.onSelectionChanged(selected);
                }
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail screen starts only when the ad manager calls back; the record's ID is
                // the key that screen loads by.
                AdManager.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdEvent(Object view, int adType) {
                        Intent intent = new Intent(context,ContentDetailActivity.class);
                        intent.putExtra("ID",record.getId());
                        context.startActivity(intent);
                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

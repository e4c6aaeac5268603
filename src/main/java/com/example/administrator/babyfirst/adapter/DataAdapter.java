/*
 * Binds a list of UseHelp entries into RecyclerView rows inflated from item_rv, each showing the
 * entry's name above a divider coloured gray_line, and reports row taps as positions to a
 * caller-supplied listener. The constructor keeps the context and list references.
 * onCreateViewHolder inflates a row whose holder finds the text and divider views once.
 * onBindViewHolder then fills those views for each position.
 */
package com.example.administrator.babyfirst.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.common.customview.LTHTextView;
import com.example.administrator.babyfirst.entity.UseHelp;

import java.util.List;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.DataViewHolder> {

    private Context context;

    private List<UseHelp> helpList;

    /**
     * Must be registered through setOnItemClickListener before any row is tapped, since the click
     * handler calls it directly.
     */
    private onItemClickListener onItemClickListener;

    public void setOnItemClickListener(DataAdapter.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public DataAdapter(Context context, List<UseHelp> data) {
        this.context = context;
        this.helpList = data;
    }


    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row root's layout params are honoured.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, final int position) {
        UseHelp help = helpList.get(position);

        holder.lth_text.setText(help.getName());
        holder.view_line.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_line));
        // A fresh listener is set on every bind, replacing the one left from the holder's previous
        // position, so a recycled row reports the position it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return helpList == null ? 0 : helpList.size();
    }

    class DataViewHolder extends RecyclerView.ViewHolder {

        LTHTextView lth_text;
        View view_line;

        public DataViewHolder(View itemView) {
            super(itemView);
            lth_text = (LTHTextView) itemView.findViewById(R.id.lth_text);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }


    public interface onItemClickListener {
        void onItemClick(int position);
    }
}

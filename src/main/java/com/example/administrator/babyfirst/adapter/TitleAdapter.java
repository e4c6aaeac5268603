/*
 * Shows UseHelp titles as RecyclerView rows in which at most one position is highlighted. setIndex
 * stores the chosen position and rebinds every row. onBindViewHolder compares each position with
 * that index: the match gets a blue background with white text, and every other row gets gray with
 * black text. Taps are passed to the registered listener as a position. The tap itself does not
 * move the highlight, which changes only through setIndex.
 */
package com.example.administrator.babyfirst.adapter;

import android.annotation.SuppressLint;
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

/**
 * 帮助模板的标题
 */
public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleViewHolder> {

    private Context context;
    private List<UseHelp> list;

    public void setOnItemClickListener(TitleAdapter.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    private TitleAdapter.onItemClickListener onItemClickListener;

    /**
     * -1 matches no position, so all rows start unhighlighted.
     */
    private int index = -1;

    public TitleAdapter(Context context, List<UseHelp> list) {
        this.context = context;
        this.list = list;

    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_title, parent, false);
        return new TitleViewHolder(view);
    }

    /**
     * Context.getDrawable(int) needs API 21, and the annotation silences lint's warning about that
     * call.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, final int position) {
        // Both branches set background and text colour because a recycled holder keeps whatever
        // its previous position left. For example, with index 2, row 2 is blue on white and rows
        // 0, 1 and 3 are gray with black text.
        if (position == index) {
            holder.lth_content.setBackground(context.getDrawable(R.drawable.bg_btn_blue));
            holder.lth_content.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        } else {
            holder.lth_content.setBackground(context.getDrawable(R.drawable.bg_gray));
            holder.lth_content.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        }
        holder.lth_content.setText(list.get(position).getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the position; the highlight moves only if the receiver then calls
                // setIndex.
                onItemClickListener.itemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old and new highlighted rows both repaint;
     * passing -1 clears the highlight.
     */
    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();

    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        LTHTextView lth_content;

        public TitleViewHolder(View itemView) {
            super(itemView);
            lth_content = (LTHTextView) itemView.findViewById(R.id.lth_content);

        }
    }

    public interface onItemClickListener {
        void itemClick(int position);
    }
}

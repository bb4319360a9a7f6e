/*
 * Displays half sangam entries, each row showing its sangam text, points and game type next to a
 * delete icon. A tap on that icon goes, with the row's adapter position, to the listener set
 * through setOnItemClickListener. Removing the entry is left to that listener, which must update
 * data_list and notify the adapter.
 */
package com.pritador.project.ls.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.R;
import com.pritador.project.ls.model.HalfSangam;

import java.util.ArrayList;

public class HalfSangamAdapter extends RecyclerView.Adapter<HalfSangamAdapter.ViewHolder> {

    Context context;
    ArrayList<HalfSangam> data_list;

    /**
     * Null until setOnItemClickListener is called, and delete taps are ignored while it is null.
     */
    private onRecyclerViewItemClickListener mItemClickListener;

    public void setOnItemClickListener(onRecyclerViewItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public HalfSangamAdapter(Context context, ArrayList<HalfSangam> data_list) {
        this.context = context;
        this.data_list = data_list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.half_sangam_item_layout, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull HalfSangamAdapter.ViewHolder holder, int position) {
        HalfSangam data = data_list.get(position);
        holder.sangamdata.setText(data.getSangam());
        // String.valueOf turns the points value into text, for example 20 becomes "20". Passing a
        // number straight to setText(int) would look it up as a resource id.
        holder.points.setText(String.valueOf(data.getPoints()));
        // getGameType is shown as is; it is the one field this row has beyond the full sangam row.
        holder.gameType.setText(data.getGameType());

    }

    @Override
    public int getItemCount() {

        return data_list.size();

    }

    public interface onRecyclerViewItemClickListener {
        void onItemClickListener(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView sangamdata, points, gameType;
        ImageView delete_item;

        public ViewHolder(View itemView) {
            super(itemView);

            sangamdata =  itemView.findViewById(R.id.sangamdata);
            points =  itemView.findViewById(R.id.points);
            gameType =  itemView.findViewById(R.id.gameType);
            delete_item = itemView.findViewById(R.id.delete_item);
            // The holder is the click listener, and only the delete icon uses it.
            delete_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {

                // The position may be RecyclerView.NO_POSITION (-1) during removal animations or
                // before layout, so the listener must guard against it before changing data_list.
                mItemClickListener.onItemClickListener(v, getAdapterPosition());
            }

        }
    }
}

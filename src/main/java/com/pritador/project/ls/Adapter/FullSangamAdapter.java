/*
 * Displays full sangam entries, each row showing its sangam text and points next to a delete icon.
 * A tap on that icon is passed, with the row's adapter position, to the listener registered
 * through setOnItemClickListener. The adapter itself removes nothing, so the listener's owner must
 * change data_list and notify the adapter.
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
import com.pritador.project.ls.model.FullSangam;

import java.util.ArrayList;

public class FullSangamAdapter extends RecyclerView.Adapter<FullSangamAdapter.ViewHolder> {

    Context context;
    ArrayList<FullSangam>  data_list;
    /**
     * Stays null until setOnItemClickListener is called. Until then, delete taps do nothing.
     */
    private onRecyclerViewItemClickListener mItemClickListener;

    public void setOnItemClickListener(onRecyclerViewItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    public FullSangamAdapter(Context context, ArrayList<FullSangam> data_list) {
        this.context = context;
        this.data_list = data_list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.full_sangam_item_layout, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull FullSangamAdapter.ViewHolder holder, int position) {
        FullSangam data=data_list.get(position);
        holder.sangamdata.setText(data.getSangam());
        // Concatenating with "" turns whatever getPoints returns into a String, for example 50
        // shows as "50". This also keeps a number from reaching setText(int), which reads it as a
        // resource id.
        holder.points.setText(""+data.getPoints());
    }

    @Override
    public int getItemCount() {

            return data_list.size();

    }

    /**
     * Callback for delete taps; the position it receives is the adapter position at the moment of
     * the tap.
     */
    public interface onRecyclerViewItemClickListener {
        void onItemClickListener(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView sangamdata,points;
        ImageView delete_item;

        public ViewHolder(View itemView) {
            super(itemView);

            sangamdata = (TextView) itemView.findViewById(R.id.sangamdata);
            points = (TextView) itemView.findViewById(R.id.points);
            delete_item = itemView.findViewById(R.id.delete_item);
            // Only the delete icon listens for clicks; a tap elsewhere on the row reaches no
            // listener.
            delete_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {

                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed or before layout, so the listener should check for it before
                // indexing data_list.
                mItemClickListener.onItemClickListener(v, getAdapterPosition());
            }

        }
    }
}

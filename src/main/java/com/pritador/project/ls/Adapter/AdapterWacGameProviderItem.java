/*
 * Lists game providers in the same card layout, showing only the upper-cased time field in the
 * result view and blanking the other three text views. A tap opens ActivityWacGameList with the
 * menu string given to the constructor and the entry's provider, bazar and time fields as the
 * extras "game_type", "provider_id" and "provider_name".
 */
package com.pritador.project.ls.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritador.project.ls.ActivityWacGameList;
import com.pritador.project.ls.DataModel.DataKingBazar;
import com.pritador.project.ls.R;

import java.util.List;

public class AdapterWacGameProviderItem extends RecyclerView.Adapter<AdapterWacGameProviderItem.RecyclerViewHolder> {

    View view;
    List<DataKingBazar> list;
    Context context;
    /**
     * Set once in the constructor and sent unchanged as the "menu" extra for every row.
     */
    private String menu;

    public AdapterWacGameProviderItem(List<DataKingBazar> list, Context context, String menu) {
        this.list = list;
        this.context = context;
        this.menu = menu;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.item_king_bazar_list2, parent, false);
        RecyclerViewHolder vh = new RecyclerViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        final DataKingBazar dataStarLineBazar = list.get(position);
        // These three views are blanked on every bind so that recycled holders carry no earlier
        // text.
        holder.textView.setText("");
        // getTime must not be null. The same value is passed on as provider_name when the row is
        // tapped.
        holder.result_tv.setText(dataStarLineBazar.getTime().toUpperCase());
        holder.open_tv.setText("");
        holder.status_tv.setText("");


        // The final entry is captured, so each row's click sends its own fields, even after the
        // holder is later reused.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityWacGameList.class);
                intent.putExtra("menu", menu);
                intent.putExtra("game_type", dataStarLineBazar.getProvider());
                intent.putExtra("provider_id", dataStarLineBazar.getBazar());
                intent.putExtra("provider_name", dataStarLineBazar.getTime());

                ImageView imageView = (ImageView) AdapterWacGameProviderItem.this.view.findViewById(R.id.game_image);
                String image = dataStarLineBazar.getStatus();

                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView textView, open_tv,result_tv,status_tv;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_bazar_name);
            open_tv = itemView.findViewById(R.id.open_time);
            result_tv = itemView.findViewById(R.id.result_tv_home);
            status_tv = itemView.findViewById(R.id.status_tv_bazar);

        }
    }

}

/*
 * Supplies a list of UPI ID strings to an AdapterView, one upi_array_adapter_row per string. New
 * rows are inflated and given a ViewHolder as their tag. Recycled rows reuse that holder, and each
 * row's text is set to the string at its position.
 */
package com.pritador.project.ls.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pritador.project.ls.R;

import java.util.List;

public class UpiArrayAdapter extends  ArrayAdapter<String>{
private LayoutInflater mInflater;
 public UpiArrayAdapter(Context context, List<String> upi_id) {
    super(context, R.layout.upi_array_adapter_row, upi_id);
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means there is no row to recycle. The new row stores its holder as a
        // tag so later reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.upi_array_adapter_row, parent, false);
            holder.tvUpi_id = convertView.findViewById(R.id.upi_id);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The text is set on every call, new or recycled, so a reused row never keeps the previous
        // item's ID.
        holder.tvUpi_id.setText(getItem(position));
        return convertView;
    }

    private class ViewHolder {
        private TextView tvUpi_id;
    }

}

/*
 * Fills a grid of battery cells from BatteryInfoEntity items, keeping the child views of each cell
 * in a Holder stored in the view's tag so recycled cells skip the findViewById lookups. Each cell
 * shows the item's mv text and its progressbar value on a Battery view.
 */
package com.sysavel.smartpower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.entity.BatteryInfoEntity;
import com.sysavel.smartpower.view.Battery;

public class BatteryAdapter extends IBaseAdapter<BatteryInfoEntity> {

    class Holder {
        public TextView tv_name;
        public TextView tv_mv;
        public Battery progress;

    }

    public BatteryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // convertView is null only when the list has no spare cell to recycle, so inflation and
        // holder setup happen once per cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gv_battery_item, null);
            holder = new Holder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_mv = convertView.findViewById(R.id.tv_mv);
            holder.progress = convertView.findViewById(R.id.battery);
            convertView.setTag(holder);
            // Sets the Battery view's height once, when the cell is inflated, to the battery
            // drawable's own height; recycled cells keep it.
            holder.progress.getLayoutParams().height = context.getResources().getDrawable(R.drawable.battery).getIntrinsicHeight();
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_name.setText("");
        holder.tv_mv.setText(getItem(position).mv);
        holder.progress.setProgress(getItem(position).progressbar);

        return convertView;
    }
}

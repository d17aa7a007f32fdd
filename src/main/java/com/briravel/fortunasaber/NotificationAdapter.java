/*
 * Binds a list of Notificacion items to rows that show a status icon, a subject and a date,
 * reusing recycled row views when the list passes one in.
 */
package com.briravel.fortunasaber;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import models.Notificacion;

public class NotificationAdapter extends ArrayAdapter {
    ImageView iconStatus;
    TextView tvSubjectNoti, tvDateSended;
    /**
     * The same list given to the superclass, so getItem and the inherited getCount read one list.
     */
    List<Notificacion> itemList;
    Notificacion items;

    public NotificationAdapter(Context context, List elements) {
        super(context, 0, elements);
        itemList = elements;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Notificacion getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is given; a recycled view has its icon and
        // both texts rebound below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_notifications, null);
        }
        // These fields hold the views of the row bound most recently, not those of any fixed
        // position.
        iconStatus = (ImageView) convertView.findViewById(R.id.imgv_status_notification);
        tvSubjectNoti = (TextView) convertView.findViewById(R.id.tv_subject_notification);
        tvDateSended = (TextView) convertView.findViewById(R.id.tv_subject_date);
        items = getItem(position);

        iconStatus.setImageResource(items.getIconStatus());
        tvSubjectNoti.setText(items.getAsuntoNoti());
        tvDateSended.setText(items.getFechaNoti());
        return convertView;
    }

}

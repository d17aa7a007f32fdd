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

public class ShareAdapter extends ArrayAdapter{

    List<Notificacion> lstShare;
    ImageView iconShare;
    TextView nameShare;
    Notificacion items;

    public ShareAdapter(Context context, List elements) {

        super(context, 0, elements);
        lstShare = elements;
    }

    public int getCount(){
        return super.getCount();
    }

    public Notificacion getItem(int position)
    {
        return lstShare.get(position);
    }

    //ESTE METODO RECIBE UNA POSICION (POSITION) Y UNA VISTA (VIEW)
    public View getView(int position, View convertView, ViewGroup parent) {
        //SI LA VISTA ES NULA SE INFLA EL LAYOUT DE LA FILA
        if (null == convertView)
        {
            LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.list_row_notifications,null);
        }

        //OBTENEMOS EL ImageView Y EL TextView DE LA FILA
        iconShare = (ImageView)convertView.findViewById(R.id.imgv_status_notification);
        nameShare = (TextView)convertView.findViewById(R.id.tv_subject_notification);
        items = getItem(position);

        iconShare.setImageResource(items.getIdIcoShare());
        nameShare.setText(items.getNombreShare());

        return convertView;
    }
}

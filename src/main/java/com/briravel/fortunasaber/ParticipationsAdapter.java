/*
 * Shows each HistParticipa entry as a row with the contest name and a ticket count, reusing
 * recycled views. getView looks the views up into shared fields, and customFonts then styles those
 * same fields, so it must run after the lookups.
 */
package com.briravel.fortunasaber;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import models.HistParticipa;

public class ParticipationsAdapter extends ArrayAdapter {
    TextView tvNombreConcurso, tvHistTotalB, tvHistTotalBol,
            tvInterH2, tvInterH3, tvHistFechaIni, tvHistFechaF;
    /**
     * The same list given to the superclass, so getItem and the inherited getCount read one list.
     */
    List<HistParticipa> itemList;
    HistParticipa items;

    public ParticipationsAdapter(Context context, List elements) {
        super(context, 0, elements);
        itemList = elements;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public HistParticipa getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is given; the name and count are always
        // rebound, so a reused row shows no stale values.
        if (convertView == null) {
            Context context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_participations, null);
        }
        tvNombreConcurso = (TextView) convertView.findViewById(R.id.tv_nombre_concurso);
        tvHistTotalB = (TextView) convertView.findViewById(R.id.tv_boleto_gana);
        tvInterH3 = (TextView) convertView.findViewById(R.id.tv_inter_h3);
        tvHistTotalBol = (TextView) convertView.findViewById(R.id.tv_tot_boleto);
        items = getItem(position);

        Log.i("size boletoswin", "Dato" + items.getBolTotal());

        tvNombreConcurso.setText(items.getNombreConcurso());
        tvHistTotalBol.setText(Integer.toString(items.getBolTotal()));

        // Appends a suffix after two spaces: 5 gives "5  boletos", 1 gives "1  boleto" and 0 gives
        // "0  boletos"; a negative count keeps only the number.
        if (items.getBolTotal() > 1){
            String strDataBol = tvHistTotalBol.getText().toString();
            tvHistTotalBol.setText(strDataBol + "  boletos");
        }else if (items.getBolTotal() == 1){
            String strDataBol = tvHistTotalBol.getText().toString();
            tvHistTotalBol.setText(strDataBol + "  boleto");
        }else if(items.getBolTotal() == 0){
            String strDataBol = tvHistTotalBol.getText().toString();
            tvHistTotalBol.setText(strDataBol + "  boletos");
        }
        customFonts();
        return convertView;
    }

    public void customFonts(){
        // Loads a new Typeface from assets each time a row is bound.
        Typeface contentFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/LatoLatin-Regular.ttf");
        tvNombreConcurso.setTypeface(contentFont);
        tvHistTotalB.setTypeface(contentFont);
        tvHistTotalBol.setTypeface(contentFont);
        tvInterH3.setTypeface(contentFont);
    }
}

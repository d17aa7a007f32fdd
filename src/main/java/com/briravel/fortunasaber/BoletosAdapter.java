/*
 * Adapter for ticket history rows: each row shows a winner or non-winner ticket icon and the
 * ticket's folio text. It reuses recycled row views but looks up the child views on every call.
 * The fields below hold only the last row bound.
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

import models.BoletoHistorial;

public class BoletosAdapter extends ArrayAdapter {

	/** Members **/
	List<BoletoHistorial> lstBoletoGana;
	/**
	 * These fields are overwritten on each getView call and refer only to the most recently bound
	 * row.
	 */
	BoletoHistorial items;
	ImageView iconBoleto;
	TextView folioBoleto;

	public BoletosAdapter(Context context, List elements) {

		super(context, 0, elements);

		lstBoletoGana = elements;
	}

	@Override
	public int getCount() {

		return (lstBoletoGana != null) ? lstBoletoGana.size() : 0;
	}

	@Override
	public BoletoHistorial getItem(int position) {

		return (lstBoletoGana != null) ? lstBoletoGana.get(position) : null;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.list_row_notifications,
					null);
		}

		iconBoleto = (ImageView) convertView
				.findViewById(R.id.imgv_status_notification);
		folioBoleto = (TextView) convertView
				.findViewById(R.id.tv_subject_notification);

		items = getItem(position);

		// A null item leaves the row as it was inflated or recycled, without changing its icon or
		// text.
		if (items != null) {
			if (items.isGanador()) {
				iconBoleto.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.ic_boleto_obtenido));
			} else {
				iconBoleto.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.ic_boleto_noganador));
			}

			folioBoleto.setText(items.getFolioBoleto());
		}

		return convertView;
	}
}

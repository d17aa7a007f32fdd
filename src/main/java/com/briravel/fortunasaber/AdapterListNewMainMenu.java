/*
 * Adapter for the list of prize levels; each row shows one of three states chosen from an item's
 * active and blocked flags. Row views are cached through a ViewHolder stored as the view's tag.
 * getView binds the row and then calls customFonts, which styles the holder that getView just set.
 * Each position is its own view type, so a recycled view only ever comes back to the row that
 * created it.
 */
package com.briravel.fortunasaber;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import models.LevelPremios;

public class AdapterListNewMainMenu extends ArrayAdapter {

	/**
	 * Holds the holder of the row currently being bound; customFonts depends on getView setting it
	 * first.
	 */
	ViewHolder holder;
	List<LevelPremios> lstLvlPremio;

	/**
	 * Participant total shown only in rows of active levels.
	 */
	int totPart;

	public AdapterListNewMainMenu(Context context, List elements, int totParticipa) {
		super(context, 0, elements);
		lstLvlPremio = elements;
		totPart = totParticipa;

		Log.i("TotalPart", "" + totPart);
	}

	public long getItemId(int position) {
		return super.getItemId(position);
	}

	public int getCount() {
		// A null list gives an empty adapter instead of an exception.
		return (lstLvlPremio != null) ? lstLvlPremio.size() : 0;
	}

	public LevelPremios getItem(int position) {

		return (lstLvlPremio != null) ? lstLvlPremio.get(position) : null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates and looks up child views only when there is no recycled view; otherwise the
		// cached holder is reused.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_level_prices_new_main,
					null);

			holder = new ViewHolder();

			holder.tvRangoPremiosV = (TextView) convertView
					.findViewById(R.id.tv_participante_premio);
			holder.tvTotParticipaV = (TextView) convertView
					.findViewById(R.id.tv_tot_participa);
			holder.tvTotPremiosV = (TextView) convertView
					.findViewById(R.id.tv_tot_prem);
			holder.iconStatusPremioV = (ImageView) convertView
					.findViewById(R.id.imgv_icon_status);
			holder.linIconsV = (LinearLayout) convertView
					.findViewById(R.id.lin_iconos);
			holder.linPremiosV = (LinearLayout) convertView
					.findViewById(R.id.lin_premios_sec);
			holder.tvTotPremiosV = (TextView) convertView
					.findViewById(R.id.tv_tot_prem);
			holder.tvCantidadPremioV = (TextView) convertView
					.findViewById(R.id.tv_cantidad_premio);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}



		if (lstLvlPremio != null) {

			// A level that is neither active nor blocked gets a dimmed star, its participant
			// threshold and its level text.
			if (lstLvlPremio.get(position).isActivoPremio() == false
					&& lstLvlPremio.get(position).isBloqueadoPremio() == false) {

				holder.iconStatusPremioV.setImageDrawable(getContext()
						.getResources().getDrawable(R.drawable.ic_estrella));
				holder.iconStatusPremioV.setAlpha(0.5f);

				holder.tvRangoPremiosV.setText(lstLvlPremio.get(position)
						.getParticipanPremio()
						+ " participantes");
				holder.tvCantidadPremioV.setText(lstLvlPremio.get(position)
						.getNivelPremio());

				// Alpha 190 of 255 gives text about 75% opaque.
				holder.tvRangoPremiosV.setTextColor(Color.argb(190, 11, 73, 108));
				holder.tvCantidadPremioV.setTextColor(Color.argb(190, 11, 73, 108));

			} else if (lstLvlPremio.get(position).isActivoPremio() == true
					&& lstLvlPremio.get(position).isBloqueadoPremio() == false) {

				holder.linIconsV.setVisibility(View.GONE);
				holder.linPremiosV.setVisibility(View.VISIBLE);

				holder.tvTotPremiosV.setText(lstLvlPremio.get(position)
						.getNivelPremio());
				holder.tvTotParticipaV.setText(String.valueOf(totPart));
			} else {

				holder.iconStatusPremioV.setImageDrawable(getContext()
						.getResources().getDrawable(R.drawable.ic_candado_preg));
				holder.iconStatusPremioV.setAlpha(0.5f);

				holder.tvRangoPremiosV.setText(lstLvlPremio.get(position)
						.getParticipanPremio()
						+ " participantes");
				holder.tvCantidadPremioV.setText(lstLvlPremio.get(position)
						.getNivelPremio());

				holder.tvRangoPremiosV.setTextColor(Color.argb(190, 11, 73, 108));
				holder.tvCantidadPremioV.setTextColor(Color.argb(190, 11, 73, 108));
			}

		}

		customFonts();

		return convertView;
	}

	/**
	 * Loads both typefaces from assets on every call and applies them to the fields of the current
	 * holder.
	 */
	public void customFonts() {
		Typeface fontRegular = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/LatoLatin-Regular.ttf");
		Typeface fontSemiBold = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/LatoLatin-Semibold.ttf");

		holder.tvRangoPremiosV.setTypeface(fontRegular);
		holder.tvTotPremiosV.setTypeface(fontSemiBold);
		holder.tvTotParticipaV.setTypeface(fontSemiBold);
		holder.tvCantidadPremioV.setTypeface(fontRegular);

	}

	public class ViewHolder {
		public TextView tvRangoPremiosV, tvTotPremiosV, tvTotParticipaV,
				tvCantidadPremioV;
		public ImageView iconStatusPremioV;
		public LinearLayout linIconsV, linPremiosV;

	};

	// One view type per row; at least one is required by the adapter contract
	@Override
	public int getViewTypeCount() {
		return Math.max(1, getCount());
	}

	@Override
	public int getItemViewType(int position) {
		// Returning the position keeps each convertView tied to its own row, so state set by one
		// branch never shows up on another row.
		return position;
	}
}

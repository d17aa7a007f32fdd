/*
 * Adapter for ranking rows built from HistParticipa items. Each row shows the user's name, adds
 * the attempt and ticket counts to the label text already in the layout, and loads the user's
 * Facebook profile picture with Picasso. A new row view is inflated on every call, and convertView
 * is never reused.
 */
package com.briravel.fortunasaber;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import models.HistParticipa;

public class DrawerListAdapterRanking extends ArrayAdapter {
	
	//Definimos los elementos del RowRanking.
	TextView tvNameFriend, tvIntentosFriend, tvTotalBoletos;

	/**
	 * The list is passed straight to ArrayAdapter; getView casts each item to HistParticipa, so
	 * any other type throws ClassCastException.
	 */
	public DrawerListAdapterRanking(Context context, List objects){
		super(context, 0, objects);
	}

	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
     
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        //Inflamos los elementos del rowRanking
        View view = inflater.inflate(R.layout.list_row_ranking, null);
     
        HistParticipa item = (HistParticipa) getItem(position);
        
        //USAR PICASSO
        ImageView imgUser = (ImageView) view.findViewById(R.id.imgv_facebook_profile);
        tvNameFriend = (TextView) view.findViewById(R.id.tv_nombre_friend);
        tvIntentosFriend = (TextView) view.findViewById(R.id.tv_num_intents_friend);
        tvTotalBoletos = (TextView) view
				.findViewById(R.id.tv_total_bol);

        tvNameFriend.setText(item.getNombreUsuario());
        // Adds the count after the label text from the freshly inflated layout. Because the view
        // is new each time, values never pile up across binds.
        tvIntentosFriend.setText(tvIntentosFriend.getText().toString() + item.getIntentoHist());
        tvTotalBoletos.setText(tvTotalBoletos.getText().toString() + item.getBolTotal());
        
        // Picasso fetches the image asynchronously, scales it to 150x150 and center-crops it into
        // the row's image view.
        Picasso.with(getContext())
		.load("https://graph.facebook.com/" + item.getIdFacebook() + "/picture?type=normal")
		.resize(150, 150).centerCrop().into(imgUser);
        
        /* PREPARAMOS LL CUSTOM FONTS*/
        customFonts();
        
        return view;
    }

	
	/**
	 * Sets the font only on the name field of the row bound last, so it must run after getView
	 * assigns tvNameFriend.
	 */
	public void customFonts() {
		Typeface fontRegular = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/LatoLatin-Regular.ttf");

		tvNameFriend.setTypeface(fontRegular);

	}
}

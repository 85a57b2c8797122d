/*
 * Map tab that loads shop coordinates once from JSONHelper and embeds a MapsPointsFragment showing
 * them inside the formaps container. The coords field is shared by the fragment's click callback
 * and the show-all button, and both hand points to showPointsOnMap. showPointsOnMap opens
 * CustomMapActivity with the chosen points. Tapping one point sends a one-element array, and
 * show-all sends every coordinate or shows an alert when none are available.
 */
package com.beltetro.view.updated;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.beltetro.customview.fragments.MapsPointsFragment;
import com.beltetro.entity.GMapInfo;
import com.beltetro.utility.JSONHelper;
import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.CustomMapActivity;

import java.util.List;

public class MapPointsView extends AbstractTabbedView {	
	private LayoutInflater mInflater;
	private List<GMapInfo> coords;
    
    public MapPointsView(Context context) {
		super(context);
	}

    @Override
    void interpretArguments() {
      //Nothing here   
    }

    @Override
    public void onDestroyCaches() {
    	//Nothing here
    	
    }
    
    @Override
    protected void onCreate(final Context context) {
    	JSONHelper helper = new JSONHelper();
    	// May be null or empty; the show-all handler checks both cases before using it.
    	coords = helper.getListOfShopCoords();       
        
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mInflater.inflate(R.layout.map_layout, this);
		View forMaps = findViewById(R.id.formaps);
		forMaps.setSelected(false);
		forMaps.setFocusable(false);
		MapsPointsFragment mapfrag = new MapsPointsFragment(coords, new MapsPointsFragment.IItemClickCallback() {
			@Override
			public void onClick(GMapInfo point) {
				showPointsOnMap(new GMapInfo[]{point});
			}
		});
		// The fragment receives the hosting activity's intent extras as its arguments.
		mapfrag.setArguments(getActivity().getIntent().getExtras());
		FragmentManager fManager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		// commit schedules the transaction rather than running it at once, so the fragment
		// attaches to formaps afterwards.
		fTransaction.add(R.id.formaps, mapfrag).commit();
		
		View showall = findViewById(R.id.showAll);
		showall.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				// With three coordinates, for example, a three-element array goes to the map
				// activity; a null or empty list shows a cancelable dialog whose single neutral
				// button just dismisses it.
				if (coords != null && coords.size() > 0) {
					showPointsOnMap(coords.toArray(new GMapInfo[coords.size()]));
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Извините");
					builder.setMessage("Координаты точек доставки в данный момент недоступны");
					builder.setCancelable(true);
					builder.setNeutralButton("Закрыть", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						}
					});	
					AlertDialog alert = builder.create();
					alert.show();	    				    			
				}
			}
		});
	}	

	/**
	 * tabFolder must be an Activity or the cast throws. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
	 * CustomMapActivity in the task and clears activities above it, instead of stacking another.
	 */
	protected void showPointsOnMap(GMapInfo[] elems) {
		Activity activ = (Activity) tabFolder;
		Intent in = new Intent(activ, CustomMapActivity.class);
		in.putExtra(CustomMapActivity.POINTS, elems);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activ.startActivity(in);
	}
	
}

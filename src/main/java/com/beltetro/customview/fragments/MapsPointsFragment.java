/*
 * Lists GMapInfo points through MapsListAdapter and passes the tapped point to a callback. Points
 * and callback arrive only through the constructor. The adapter is built in onActivityCreated, so
 * the list shows exactly the collection given at construction.
 */
package com.beltetro.customview.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.beltetro.control.adapters.MapsListAdapter;
import com.beltetro.entity.GMapInfo;
import com.beltetro.view.custom.R;

import java.util.ArrayList;
import java.util.List;

public class MapsPointsFragment extends ListFragment {
	
	private IItemClickCallback _callback;
	private List<GMapInfo> coords;
	
	public MapsPointsFragment(List<GMapInfo> c, IItemClickCallback cb){
		coords = c;
		_callback = cb;
	}

	/**
	 * Used by the system to recreate the fragment, which then lists no points.
	 */
	public MapsPointsFragment(){
		this(new ArrayList<GMapInfo>(), null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The adapter shares the coords list rather than copying it here.
		MapsListAdapter adapter = new MapsListAdapter(this.getActivity(), R.id.maps_elem, coords, inflater);
		setListAdapter(adapter);
		setListShown(true);
		 
		getListView().setCacheColorHint(Color.parseColor("#00000000"));
		getListView().setDividerHeight(1);
		getListView().setTextFilterEnabled(true);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Without a callback, taps are ignored. Items that are not GMapInfo are skipped.
		if(_callback != null){
			Object item = l.getItemAtPosition(position);
			if(item instanceof GMapInfo)
				_callback.onClick((GMapInfo)item);
		}
	}

	public interface IItemClickCallback{
		void onClick(GMapInfo item);
	}
}

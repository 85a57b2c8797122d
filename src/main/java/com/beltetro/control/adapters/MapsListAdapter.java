/*
 * Lists GMapInfo entries in R.layout.list_maps rows, each showing the address and the fixed
 * item_element image. Child views are found through a MapsPointViewHolder that is stored in the
 * row's tag when the row is first inflated.
 */
package com.beltetro.control.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetro.entity.GMapInfo;
import com.beltetro.view.custom.R;

import java.util.List;

public class MapsListAdapter extends ArrayAdapter<GMapInfo> {
	
	protected LayoutInflater mInflater;
	
	public MapsListAdapter (final Context context, 
			int textViewResourceId, List<GMapInfo> objects, LayoutInflater mInflater) { 
					  
		super(context, textViewResourceId, objects);

		this.mInflater = mInflater;
	}
	
	public View getView(int position, View convertView,  ViewGroup parent) { 
		
		GMapInfo mapInfo = getItem(position);
		// For a null entry the incoming convertView is returned untouched, which is null when no
		// row was offered for reuse.
		if (mapInfo != null) {
			if(convertView==null) {
				convertView = mInflater.inflate(R.layout.list_maps, null);
				MapsPointViewHolder holder = new MapsPointViewHolder(convertView);            
		        convertView.setTag(holder);
			}
			
			MapsPointViewHolder holder = (MapsPointViewHolder)convertView.getTag();        
			TextView  title = holder.getTitle();
			title.setText(mapInfo.getAddress());
			ImageView image = holder.getImage();
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageResource(R.drawable.item_element);
		}
		return convertView;		
	}

}

/*
 * Fills list rows with Address entries: each row shows the address name as its title and the fio
 * value as its detail, with the arrow image hidden. Rows come from R.layout.list and are reused by
 * the list; the UniversalHolder stored in each row's tag looks up child views by id.
 */
package com.beltetro.control.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetro.customview.UniversalHolder;
import com.beltetro.entity.Address;
import com.beltetro.view.custom.R;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<Address> {

	
    private LayoutInflater mInflater;

	public AddressAdapter(Context context, int resource,
			int textViewResourceId, List<Address> objects, LayoutInflater mInflater) {
		super(context, resource, textViewResourceId, objects);
		this.mInflater = mInflater;
		
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	Address addr = getItem(position);
        // A row is inflated and given a holder only when the list offers none to reuse; a reused
        // row already carries its holder in the tag.
        if(convertView==null) {
        	convertView = mInflater.inflate(R.layout.list, null);
            UniversalHolder holder = new UniversalHolder(convertView);            
            convertView.setTag(holder);
        }
               
        UniversalHolder holder = (UniversalHolder)convertView.getTag();
        TextView title = (TextView) holder.getViewUsingId(R.id.title);
        title.setText(addr.getName());
        TextView detail = (TextView) holder.getViewUsingId(R.id.detail);
        detail.setText(addr.getFio());        
        ImageView arrow = (ImageView) holder.getViewUsingId(R.id.imgArrow);
        arrow.setVisibility(View.INVISIBLE);
        return convertView;
    }

}

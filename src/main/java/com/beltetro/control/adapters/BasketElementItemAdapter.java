/*
 * Shows basket entries in R.layout.modified_list rows with the name, quantity times whole price,
 * and a picture. It reuses ItemAdapter's inflater and image loader but replaces getView; the
 * picture comes from the item's own bitmap, else from its URL through the image loader, else a
 * default icon. Child views are found through a UniversalHolder kept in each row's tag.
 */
package com.beltetro.control.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetro.control.images.IImageChangeHandler;
import com.beltetro.control.images.ImagesLoadingManager;
import com.beltetro.customview.UniversalHolder;
import com.beltetro.entity.ListItem;
import com.beltetro.view.custom.R;

import java.util.List;

public class BasketElementItemAdapter extends ItemAdapter {

    public BasketElementItemAdapter(Context context, int resource, int textViewResourceId, List<ListItem> objects, LayoutInflater mInflater, ImagesLoadingManager iloader) {
        super(context, resource, textViewResourceId, objects, mInflater, iloader);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ListItem item = getItem(position);
        if(convertView==null) {
        	convertView = mInflater.inflate(R.layout.modified_list, null);
            UniversalHolder holder = new UniversalHolder(convertView);            
            convertView.setTag(holder);
        }
               
        UniversalHolder holder = (UniversalHolder)convertView.getTag();        
        View title = holder.getViewUsingId(R.id.title);
        // Each child is written only if its id resolves to the expected view type, so a layout
        // lacking that child is skipped rather than failing.
        if(title instanceof TextView) {
        	TextView tv = (TextView)title;
        	tv.setText(item.getName());
        }        
        View detail = holder.getViewUsingId(R.id.detail);
        if(detail instanceof TextView) {
        	TextView tv = (TextView)detail;
        	if(item.getPrice() > 0) {
        		tv.setText(String.format(" %d x %d \u0420", item.getQuantity(), (int)item.getPrice()));
        	} else {
        		tv.setText("");
        	}
        }
        
        View imageView = holder.getViewUsingId(R.id.img);
        if(imageView instanceof ImageView) {
        	final ImageView image = (ImageView)imageView;
        	image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	image.setTag(item);
        	// A bitmap the item already holds wins over loading by URL.
        	if(item.hasPicture()) {
        		image.setImageBitmap(item.getPicture());
        	} else {
        		String url = item.getPictureUrl();
            	// The literal text "null" is treated like a missing URL, as is an empty string.
            	if(url != null && !url.equals("null") && url.length() != 0) {
            		// The handler captures this row's ImageView; once the row is recycled for another
            		// item, a late image is dropped.
            		iloader.registerHandler(url, new IImageChangeHandler() {
						
						@Override
						public void presentationChanged(Bitmap presentation) {
							if(image.getTag() == item) {
								image.setImageBitmap(presentation);
							}
						}
					}, this.getContext());
            	} else {
            		image.setImageResource(R.drawable.icon);
            	}
        	}        	
        }        
        
        return convertView;
    }



}

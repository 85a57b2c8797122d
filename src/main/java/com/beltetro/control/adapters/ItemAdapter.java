/*
 * Shows ListItems in R.layout.list rows with the name, whole price and picture, reusing rows
 * through a ViewHolder kept in each row's tag. The picture comes from the item's own bitmap, else
 * from its URL through ImagesLoadingManager, else a default icon; each URL sent to the loader is
 * recorded once in usedImageUrls. BasketElementItemAdapter extends it and uses the protected
 * inflater and loader.
 */
package com.beltetro.control.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetro.control.images.IImageChangeHandler;
import com.beltetro.control.images.ImagesLoadingManager;
import com.beltetro.customview.ViewHolder;
import com.beltetro.entity.ListItem;
import com.beltetro.view.custom.R;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends ArrayAdapter<ListItem> {	
    protected LayoutInflater mInflater;
    protected ImagesLoadingManager iloader;
    /**
     * URLs passed to the image loader, without repeats, in first-use order.
     */
    private List<String> usedImageUrls = new ArrayList<String>(); 
    
    public List<String> getUsedImageUrls() {
    	return this.usedImageUrls;
    }

    public ItemAdapter(Context context, int resource, int textViewResourceId, List<ListItem> objects, LayoutInflater mInflater, ImagesLoadingManager iloader) {
		super(context, resource, textViewResourceId, objects);
		this.mInflater = mInflater;
		this.iloader = iloader;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ListItem item = getItem(position);
        // A holder is made only for a newly inflated row; a recycled row brings its own.
        if(convertView==null) {
        	convertView = mInflater.inflate(R.layout.list, null);
            ViewHolder holder = new ViewHolder(convertView);            
            convertView.setTag(holder);
        }
               
        ViewHolder holder = (ViewHolder)convertView.getTag();
        TextView title = holder.getTitle();
        title.setText(item.getName());
        TextView detail = holder.getDetail();
        if(item.getPrice() > 0) {
        	detail.setText(String.format("%d \u0420", (int)item.getPrice()));
        } else {
        	detail.setText("");
        }        
        final ImageView image = holder.getImage();        
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A recycled row keeps pictures only for the item it now shows.
        image.setTag(item);
        if(item.hasPicture()) {
        	image.setImageBitmap(item.getPicture());
        } else {
        	String url = item.getPictureUrl();
        	if(url != null && !url.equals("null") && url.length() != 0) {
        		iloader.registerHandler(url, new IImageChangeHandler() {
					
					@Override
					public void presentationChanged(Bitmap presentation) {						
						// The tag is compared by reference, so only the exact item object the row
						// was last bound to receives the bitmap.
						if(image.getTag() == item) {
							image.setImageBitmap(presentation);
						}
					}
				}, getContext());
        		if(!usedImageUrls.contains(url)) {
        			usedImageUrls.add(url);
        		}
        	} else {
        		image.setImageResource(R.drawable.icon);
        	}
        }       
        return convertView;
    }

}

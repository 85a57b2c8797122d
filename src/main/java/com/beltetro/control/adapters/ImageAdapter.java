/*
 * Feeds a gallery with the large pictures of one ListItem, one cell per picture. getCount takes
 * the item's picture count, and both getView and getItem resolve the position to a URL through
 * getUrlUsingItem, register a handler with ImagesLoadingManager that puts the loaded bitmap into a
 * new ImageView, and record the URL once in usedImageUrls. getView also sizes each cell to a
 * square as wide as the screen.
 */
package com.beltetro.control.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.beltetro.control.images.IImageChangeHandler;
import com.beltetro.control.images.ImagesLoadingManager;
import com.beltetro.entity.ListItem;
import com.beltetro.utility.JSONHelper;
import com.beltetro.utility.StringArraySerializer;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private int mGalleryItemBackground;
    private ListItem item;
    private ImagesLoadingManager iloader;
    /**
     * Every URL requested by getView or getItem, without repeats, in first-use order; callers read
     * it through getUsedImageUrls.
     */
    private List<String> usedImageUrls = new ArrayList<String>();

    public ImageAdapter(Context c, ListItem item, ImagesLoadingManager iloader) {
        mContext = c;          
        this.item = item;
        this.iloader = iloader;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh ImageView is built on every call; convertView is not reused.
        final ImageView view = new ImageView(mContext);
        String url = getUrlUsingItem(position, this.item);
        // When the position has no URL, an empty ImageView with no layout params or padding is
        // returned.
        if(url != null) {
            iloader.registerHandler(url, new IImageChangeHandler() {
                @Override
                public void presentationChanged(Bitmap presentation) {
                    view.setImageBitmap(presentation);
                }
            }, mContext);
            if (!this.usedImageUrls.contains(url)) {
               this.usedImageUrls.add(url);
            }
            view.setPadding(10, 10, 10, 10);

            WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Example: on a screen 720 pixels wide the cell becomes 720 by 720.
            int width = display.getWidth();
            // square cell: height follows the screen width
            int height = width;
            view.setLayoutParams(new Gallery.LayoutParams(width, height));

            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setBackgroundResource(mGalleryItemBackground);
        }
        return view;
    }

    @Override
    public int getCount() {
        // The count comes from getPictureNumber, while getView reads URLs from getBigPictureUrls;
        // positions past the URL array yield empty views.
        return this.item.getPictureNumber();

    }
    
    public List<String> getUsedImageUrls() {
    	return this.usedImageUrls;
    }
    
    @Override
    public Object getItem(int position) {
        final ImageView view = new ImageView(mContext);
        String url = ImageAdapter.getUrlUsingItem(position, this.item);
        if(url != null) {
            // Unlike getView, this path passes the URL through JSONHelper.getURLByQuery before
            // loading.
            iloader.registerHandler(JSONHelper.getURLByQuery(url), new IImageChangeHandler() {
                @Override
                public void presentationChanged(Bitmap presentation) {
                    view.setImageBitmap(presentation);
                }
            }, mContext);
            if (!this.usedImageUrls.contains(url)) {
               this.usedImageUrls.add(url);
            }
        }
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Splits the item's serialized URL list and returns the entry at position; with two URLs,
     * position 1 gives the second and position 2 gives null, as does a null item.
     */
    public static String getUrlUsingItem(int position, ListItem item) {
    	if(item != null) {
   			String urls = item.getBigPictureUrls();
   			String url[] = StringArraySerializer.deserializeStringsArray(urls);
   			if(position <= url.length -1) {
   				return url[position];
   			}
   		}
    	return null;
    }

}

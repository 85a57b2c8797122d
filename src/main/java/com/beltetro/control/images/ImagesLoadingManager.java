/*
 * Process-wide singleton that owns one CustomImageLoader and sends image requests through it. It
 * wraps each caller's handler so that bitmaps are delivered on an Activity's UI thread.
 * registerHandler issues one request. needToUpdatePresentation and needToUpdatePresentations
 * re-request the urls held in the listeners map. That map's lists are filled by
 * addIPresentationChangeListener and shrunk by removeHandler. The map is a WeakHashMap keyed by
 * the url String object, so an entry can vanish once nothing else references that key.
 */
package com.beltetro.control.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ImagesLoadingManager {
	private CustomImageLoader loader;
	private Map<String, List<IImageChangeHandler>> listeners = new WeakHashMap<String, List<IImageChangeHandler>>();
	private static ImagesLoadingManager instance;
	
	private Context context;
	
	private ImagesLoadingManager(Context context){
		this.context = context;
		loader = new CustomImageLoader(context);
	}
	
	/**
	 * Locking on the class makes concurrent first calls create a single instance; later calls
	 * ignore c.
	 */
	public static ImagesLoadingManager getInstance(Context c) {
		synchronized(ImagesLoadingManager.class){
			if(instance == null) {
				instance = new ImagesLoadingManager(c);
			}
		}
		
		return instance;
	}
	
	/**
	 * Duplicates are allowed, so a handler added twice is called twice.
	 */
	protected void addIPresentationChangeListener(String uri, IImageChangeHandler l){
		List<IImageChangeHandler> lList = listeners.get(uri); 
		if(lList == null){
			lList = new ArrayList<IImageChangeHandler>();
			listeners.put(uri, lList);
		}
		lList.add(l);
	}
	
	/**
	 * List.remove removes only the first equal entry.
	 */
	protected void removeIPresentationChangeListener(String uri, IImageChangeHandler l){
		List<IImageChangeHandler> lList = listeners.get(uri);
		if(lList != null)
			lList.remove(l);
	}
	
	public void registerHandler(String uri, IImageChangeHandler handler, Context context){
		PresentationHandlerWrapperForUI wr = new PresentationHandlerWrapperForUI(handler, context);
		loader.requestToDisplay(uri, new IImageChangeHandler[] {wr});
	}
	
	public void removeHandler(final String url, final IImageChangeHandler handler, final Context context){
		// A fresh wrapper can match a stored one because equality compares only the inner handler.
		PresentationHandlerWrapperForUI wr = new PresentationHandlerWrapperForUI(handler, context);
		removeIPresentationChangeListener(url, wr);
	}
	
	public void needToUpdatePresentation(final String uri){
		List<IImageChangeHandler> hs = listeners.get(uri);
		if(hs != null){
			// Copying to an array means later edits to the list do not affect this request.
			loader.requestToDisplay(uri, hs.toArray(new IImageChangeHandler[hs.size()]));
			
		}
	}
	
	/**
	 * Order matters: caches are emptied first so every url is fetched again. The loader's pool is
	 * kept running, so those and later requests still load.
	 */
	public void needToUpdatePresentations(){
		loader.clearCache();
		Set<String> kSet = listeners.keySet();
		for(final String uri : kSet){
			needToUpdatePresentation(uri);
		}
	}
	
	public CustomImageLoader getLoader(){
		return loader;
	}
	
	/**
	 * Shows the default at once without queuing a load.
	 */
	public void initUsingDefaultImage(final ImageView view){
		 view.setImageBitmap(loader.defaultBitmap);
	}
	
	public void clearCache(final String url){
		 loader.clearCache(url);
	}
	
	private class PresentationHandlerWrapperForUI implements IImageChangeHandler{
		private IImageChangeHandler innerHandler;
		private Context context;
		
		private PresentationHandlerWrapperForUI(IImageChangeHandler h, Context c){
			innerHandler = h;
			context = c;
		}

		@Override
		public void presentationChanged(final Bitmap presentationBitmap) {
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					innerHandler.presentationChanged(presentationBitmap);	
				}
			};
			// For any context that is not an Activity, the bitmap is not delivered.
			if(context instanceof Activity){
				((Activity) context).runOnUiThread(r);
			}
		}
		
		/**
		 * The context is ignored, so two wrappers around the same handler are equal and hash
		 * alike.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			PresentationHandlerWrapperForUI that = (PresentationHandlerWrapperForUI) o;

			if (innerHandler != null ? !innerHandler.equals(that.innerHandler) : that.innerHandler != null) return false;

			return true;
		}

		@Override
		public int hashCode() {
			return innerHandler != null ? innerHandler.hashCode() : 0;
		}
		
		
	}
}

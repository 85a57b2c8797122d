/*
 * Loads bitmaps for relative URLs through three levels: an in-memory cache, then a file cache,
 * then an HTTP download that is written to the cache file and decoded at reduced size.
 * requestToDisplay gives listeners a bitmap at once, either the cached one or the default one. On
 * a cache miss it also queues a worker on a five-thread pool. That worker puts the loaded bitmap
 * into the memory cache and calls the same listeners again from the pool thread, not the caller's
 * thread. After stopThread, queuePhoto catches and prints the rejected submission.
 */
package com.beltetro.control.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.beltetro.utility.FileCache;
import com.beltetro.utility.MemoryCache;
import com.beltetro.utility.Utils;
import com.beltetro.view.custom.App;
import com.beltetro.view.custom.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomImageLoader {
	
    /**
     * Keyed by the request url. Worker threads write to it and requestToDisplay reads from it.
     */
    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    ExecutorService executorService; 
    
    final int stub_id = R.drawable.stub;
	
    public CustomImageLoader(Context context)
    {    	
        fileCache = new FileCache(context);
        // At most five downloads run at once; further requests wait in the pool's queue.
        executorService=Executors.newFixedThreadPool(5);
        
        // Decoded once here. It is shown while a load is pending and also used when downloaded
        // data decodes to nothing.
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stub);
    }
    
    public Bitmap defaultBitmap;
    
    /**
     * A miss is not deduplicated, so two requests for the same url queue two workers. Queuing
     * comes before the default is delivered, so listeners always see the default first and the
     * real image later.
     */
    public void requestToDisplay(String url, IImageChangeHandler[] listener){
		Bitmap bmp = memoryCache.get(url);
        if(bmp!=null) {
        	handleInserting(listener, bmp);
        }
        else
        {
        	queuePhoto(url, listener);
        	handleInserting(listener, defaultBitmap);
        }
	}
    
    /**
     * A null array is ignored; handlers are called in array order on the current thread.
     */
    protected void handleInserting(IImageChangeHandler[] listener, Bitmap bmp){
    	if(listener != null){
    		for(IImageChangeHandler h : listener)
    			h.presentationChanged(bmp);
    	}
    }
    
    private void queuePhoto(String url, IImageChangeHandler[] handlers)
    {
    	try {
    		ImageToLoadRequest p = new ImageToLoadRequest(url, handlers);
            executorService.submit(new ImageLoaderWorker(p));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
        
    
    /**
     * Returns null on any exception, in which case the worker leaves caches and listeners
     * untouched. Undecodable downloads yield defaultBitmap, which the worker then caches under
     * that url.
     */
    private Bitmap getBitmap(String url)
    {        
        File f=fileCache.getFile(url);
        
        //from SD cache
        //returns null if the file is not in the cache yet
        Bitmap b = decodeFile(f);
        
        if(b!=null)
            return b;

        
            try {
            	
    			// The url is used as the file part, appended to a protocol and host read from
    			// string resources, for example "/img/a.png".
    			URL imageUrl = new URL(App.getContext().getResources().getString(R.string.base_protocol), App.getContext().getResources().getString(R.string.base_host), url);
                HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is=conn.getInputStream();
                // Writing the response to the cache file lets later calls decode it from disk
                // without downloading.
                OutputStream os = new FileOutputStream(f);
                Utils.CopyStream(is, os);
                os.close();
                is.close();
                b = decodeFile(f);
                // A zero-area bitmap is treated the same as a failed decode.
                if(b == null  || (b.getHeight()*b.getWidth() == 0))
                	b = defaultBitmap;
                
                conn.disconnect();
            } catch (Exception ex){
               ex.printStackTrace();
               return null;
            } 
        
        return b;
    }

    private Bitmap decodeFile(File f)
    {
    	if (f==null)
    		return null;
    	Bitmap b=null;
    	try 
    	{
    		//Decode image size
    		BitmapFactory.Options o=new BitmapFactory.Options();
    		// This first pass fills only outWidth and outHeight and allocates no pixels.
    		o.inJustDecodeBounds=true;
    		o.inPurgeable = true;
    		o.inInputShareable = true;
    		FileInputStream s = new FileInputStream(f);
    		BitmapFactory.decodeStream(s,null,o);
    		s.close();

    		//Find the correct scale value. It should be the power of 2.
    		final int REQUIRED_SIZE=200;
    		// Halve until either half would drop below 200. For 1000x700: 500x350 passes, scale
    		// becomes 2; then 175 < 200 stops, so the image decodes at about 500x350. Sides under
    		// 400 keep scale 1.
    		int width_tmp=o.outWidth, height_tmp=o.outHeight;
    		int scale=1;
    		while(true){
    			if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
    				break;
    			width_tmp/=2;
    			height_tmp/=2;
    			scale*=2;
    		}

    		//decode with inSampleSize
    		BitmapFactory.Options o2=new BitmapFactory.Options();
    		o2.inSampleSize=scale;
    		o2.inPurgeable = true;
    		o2.inInputShareable = true;
    		FileInputStream s2= new FileInputStream(f);
    		b = BitmapFactory.decodeStream(s2, null, o2);
    		s2.close();
    	} 
    	catch (FileNotFoundException e) 
    	{
    		// not cached yet
    	} catch(OutOfMemoryError err){
    		 // Clears the file cache, asks for garbage collection and returns null.
    		 err.printStackTrace();
             //Remove All elements from cache
             fileCache.clear();
             System.gc();
        } catch (IOException e) {
			e.printStackTrace(System.err);
		}
    	// Null when the file is missing, unreadable or not an image.
    	return b;
    }
    
    /**
     * The pool keeps running, so later requests download again.
     */
    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }
    
    /**
     * Only the memory entry goes; the file copy stays, so the next request decodes from disk
     * without a download.
     */
    public void clearCache(String id){
    	memoryCache.clear(id);
    }
    
    public void clearMemoryCache()
    {
    	memoryCache.clear();
    	stopThread();
    }
    
    public void stopThread()
    {
        // Queued tasks still finish, but new submissions are rejected.
        executorService.shutdown();
    }
    
    void requestToDefaultBitmap(ImageView item){
    	item.setImageBitmap(defaultBitmap);
    	item.invalidate();
    }
    

    
    //Task for the queue
    private class ImageToLoadRequest
    {
        public String url;
        public IImageChangeHandler[] handlers;
        public ImageToLoadRequest(String u, IImageChangeHandler[] h){url=u;handlers=h;}
    }
    
    class ImageLoaderWorker implements Runnable {
    	ImageToLoadRequest request;
    	
    	ImageLoaderWorker(ImageToLoadRequest request){
    		this.request = request;
    	}
    	public void run() {
			
    		Bitmap bmp = getBitmap(request.url);
    		// Null means the load failed; the handlers then receive nothing beyond the default.
    		if(bmp != null){
    			memoryCache.put(request.url, bmp);
    			
               	IImageChangeHandler[] hs = request.handlers;
               	handleInserting(hs, bmp);
    			request.handlers = null;
               	request.url = null;
    			request = null;
    		}
    	} 
     }
}

/*
 * Shows the favourite items from the shared FavouritesManager as a list tab and keeps that list
 * redrawn while the view lives. onCreate inflates the layout, builds an ItemAdapter over the
 * manager's items, wires item clicks to open another view in the same tab, and registers a change
 * listener. onDestroy unregisters that listener, and onDestroyCaches evicts the images the adapter
 * loaded. Both rely on fields set in onCreate, so onCreate has to run first.
 */
package com.beltetro.view.updated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beltetro.control.FavouritesManager;
import com.beltetro.control.IListenable;
import com.beltetro.control.adapters.ItemAdapter;
import com.beltetro.control.images.ImagesLoadingManager;
import com.beltetro.entity.ListItem;
import com.beltetro.view.custom.R;

import java.io.Serializable;
import java.util.List;

public class FavouriteView extends AbstractTabbedView {
	private LayoutInflater mInflater;
	private ImagesLoadingManager iloader;
	private ItemAdapter adapter;
	private IListenable.IValueChangeListener favouritesListener;

	public FavouriteView(Context context) {
		super(context);
	}
	
	@Override
	void interpretArguments() {
		//Nothing here
	}
	
	@Override
	public void onDestroyCaches() {
		// Does nothing if onCreate never ran, since adapter and iloader stay null; only URLs the
		// adapter reports as used are evicted, not the whole image cache.
		if (adapter != null) {
			List<String> urls = adapter.getUsedImageUrls();
			if (iloader != null) {
				for (String url : urls) {
					iloader.clearCache(url);
				}
			}
		}
	}

	@Override
	public void onCreate(final Context context) {
		final FavouritesManager manager = FavouritesManager.getInstance();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mInflater.inflate(R.layout.favourites_layout, this);
		iloader = ImagesLoadingManager.getInstance(context);
		// The adapter wraps the list returned by manager.getItems(), which is the data the change
		// listener below redraws from.
		adapter = new ItemAdapter(context, R.layout.list, R.id.title, manager.getItems(), mInflater, iloader);
		final ListView favouritesView = (ListView) findViewById(R.id.favouritesView);
		favouritesView.setAdapter(adapter); 
		favouritesView.setTextFilterEnabled(true);
		favouritesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ListItem item = adapter.getItem(position);
				Class clz;
				// Items with children open a CategoryListView, and leaf items open a DishView;
				// either way the item's id is the only Serializable argument passed.
				if (item.isHasChild()) {
					clz = CategoryListView.class;
				}
				else {
					clz = DishView.class;
				}
				tabFolder.switchTabView(clz, tabName, new Serializable[]{new Integer(item.getId())}, tabName);
			}
		});

		// Goes through the ListView's adapter, which is the same ItemAdapter, so the list redraws
		// from the manager's current items. onDestroy unregisters it.
		favouritesListener = new IListenable.IValueChangeListener() {
			
			@Override
			public void doHandleChanging() {
				((ArrayAdapter)favouritesView.getAdapter()).notifyDataSetChanged();
				
			}
		};
		manager.addValueChangeListener(favouritesListener);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs first; removing the listener stops manager changes from reaching a
		// destroyed list.
		FavouritesManager.getInstance().removeValueChangeListener(favouritesListener);
	}
	
}

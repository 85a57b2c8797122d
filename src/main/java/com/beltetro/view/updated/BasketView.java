/*
 * Shows the basket manager's items in a list, with buttons to clear the basket, go on to delivery
 * address selection, and view checks (whose handler does nothing). Tapping an item switches this
 * tab to a category list or a dish view for that item's id. A change listener registered in
 * onCreate redraws the list whenever the basket changes, and onDestroy removes it together with
 * the base class's badge listener. onDestroyCaches clears the image cache entry for each URL the
 * adapter used.
 */
package com.beltetro.view.updated;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.beltetro.control.BasketManager;
import com.beltetro.control.IListenable;
import com.beltetro.control.adapters.BasketElementItemAdapter;
import com.beltetro.control.images.ImagesLoadingManager;
import com.beltetro.entity.ListItem;
import com.beltetro.view.custom.R;

import java.io.Serializable;
import java.util.List;

public class BasketView extends AbstractTabbedView{
	
	private BasketManager basketManager;
	private LayoutInflater mInflater;
	private BasketElementItemAdapter adapter;
	private ImagesLoadingManager iloader;
	private IListenable.IValueChangeListener basketListener;
	public BasketView(Context context){
		super(context);
	}
	

	@Override
	public void onDestroyCaches() {
		// The null checks let this run even if onCreate never did.
		if (adapter != null){
			List<String> urls = adapter.getUsedImageUrls();
			if (iloader!= null){
				for(String url : urls){
					iloader.clearCache(url);
				}
			}
		}
	}


	@Override
	void interpretArguments() {
		
	}

	@Override
	public void onCreate(final Context context) {
		
		basketManager = BasketManager.getInstance(); 
		
	
		mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.basket_layout, this);
		
		iloader = ImagesLoadingManager.getInstance(context);
		
		final List<ListItem> items = basketManager.getItems();
		
		// The adapter gets the list returned by getItems; the change listener at the end of
		// onCreate calls notifyDataSetChanged to redraw it.
		adapter = new BasketElementItemAdapter(context, R.layout.modified_list, R.id.title, items, mInflater, iloader);
		final ListView customList = (ListView) findViewById(R.id.basketList);
		customList.setAdapter(adapter);
		customList.setTextFilterEnabled(true);
		customList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	ListItem item = adapter.getItem(position);
            	boolean hasChildren = item.isHasChild();
            	Class clz;
            	// Items flagged with children open another CategoryListView, and the others open a
            	// DishView. Either way the single Integer argument is the item id, which
            	// CategoryListView.interpretArguments reads as its parent id.
            	if (hasChildren){
            		clz=CategoryListView.class;
            	}else{
            		clz = DishView.class;
            	}
            	tabFolder.switchTabView(clz, tabName, new Serializable[]{new Integer(item.getId())},  tabName);
            }
		});


		Button buttonBasket = (Button) findViewById(R.id.buttonClearBasket);
		buttonBasket.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				basketManager.clear();
			}
		});

	  	Button buttonApply = (Button) findViewById(R.id.buttonApplyOrder);
	  	buttonApply.setOnClickListener(new OnClickListener(){

			
			public void onClick(View v) {
				// Reads the list captured in onCreate at click time. When it is empty, a dialog
				// with only a close button is shown; otherwise the tab moves to
				// DeliveryAddressListView with an empty argument array.
				if (items.size()==0){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Оформление пустого заказа");
			        builder.setMessage("Пожалуйста, добавьте товары в корзину для оформления заказа.");
			 
			        builder.setNegativeButton("Закрыть", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
			                    dialog.cancel();
			                }
			            });
			 
			        AlertDialog alert = builder.create();
			        alert.show();
				}else{
					tabFolder.switchTabView(DeliveryAddressListView.class, tabName, new Serializable[]{}, tabName);
				}
				
			}});
	  	
	  	Button buttonMyChecks = (Button) findViewById(R.id.buttonMyChecks);
	  	buttonMyChecks.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
			}});
	  	
 

	  	// onDestroy unregisters this listener, so a left tab is not kept or updated.
	  	basketListener = new IListenable.IValueChangeListener(){
			public void doHandleChanging() {
				((ArrayAdapter) customList.getAdapter()).notifyDataSetChanged();
			}
		};
	  	basketManager.addValueChangeListener(basketListener);
	}

	@Override
	public void onDestroy() {
		// super removes the badge listener, and this line removes the list-refresh listener.
		super.onDestroy();
		basketManager.removeValueChangeListener(basketListener);
	}

}

/*
 * Inflates the delivery address list layout and wires its new-address button to switch this tab to
 * a DeliveryAddressView with an empty argument array. The view takes no arguments and keeps no
 * caches, so both of those hooks are empty.
 */
package com.beltetro.view.updated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.beltetro.view.custom.R;

import java.io.Serializable;

public class DeliveryAddressListView extends AbstractTabbedView{
	
	
	
	private LayoutInflater mInflater;
	public DeliveryAddressListView(Context context){
		super(context);
	}
	

	@Override
	public void onDestroyCaches() {
	}


	@Override
	void interpretArguments() {
		
	}

	@Override
	void onCreate(final Context context) {
		
	
		mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.deliveryaddress_list_layout, this);
		
		Button buttonNewAddress = (Button) findViewById(R.id.buttonNewArrdess);
		buttonNewAddress.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				tabFolder.switchTabView(DeliveryAddressView.class, tabName, new Serializable[]{}, tabName);
			}
			
		});
	}

}

/*
 * Builds the order-checkout tab, which collects a delivery name, fio and phone and submits the
 * basket contents as an order. onCreate inflates the layout and wires the buttons. Those listeners
 * share the fields basketManager, address and context with validateAddressData and onCreateDialog.
 * The save button only copies the three fields into address after they pass validation. The apply
 * button checks connectivity, validates the fields, sends the basket through JSONHelper.makeOrder,
 * then either shows the success dialog and clears the basket or shows an error and re-enables
 * itself.
 */
package com.beltetro.view.updated;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetro.control.BasketManager;
import com.beltetro.entity.Address;
import com.beltetro.entity.ListItem;
import com.beltetro.utility.JSONHelper;
import com.beltetro.view.custom.R;

public class DeliveryAddressView extends AbstractTabbedView {

	private BasketManager basketManager;
	Address address;
	private Context context;
	
	private LayoutInflater mInflater;

	public DeliveryAddressView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onDestroyCaches() {
		
	}

	@Override
	void interpretArguments() {

	}

	@Override
	public void onCreate(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.deliveryaddress_layout, this);

		basketManager = BasketManager.getInstance();
		
		// A fresh Address with id 0 is made on every onCreate, so the edit fields start with
		// whatever an empty Address returns, not with a previously saved address.
		address = new Address();
		address.setId(0);

		final EditText editName = (EditText) findViewById(R.id.editTextName);
		editName.setText(address.getName());
		
		final EditText editAddressFIO = (EditText) findViewById(R.id.editAddressFIO);
		editAddressFIO.setText(address.getFio());

		final EditText editAddressPhone = (EditText) findViewById(R.id.editAddressPhone);
		editAddressPhone.setText(address.getPhone());
		
		// Have the number auto-formatted as the user types
		editAddressPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		// Keep the phone field on a single line
		editAddressPhone.setSingleLine();
		
		Button buttonSaveAddress = (Button) findViewById(R.id.buttonSaveAddress);
		buttonSaveAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
								
				String name = editName.getText().toString();
				String fio = editAddressFIO.getText().toString();
				String phone = editAddressPhone.getText().toString();
				
				// Fields reach address only when all three are non-empty; on failure
				// validateAddressData has already shown its alert, so nothing else happens here.
				if (validateAddressData(name, fio, phone)) {		
					address.setName(name);
					address.setFio(fio);
					address.setPhone(phone);
				}
			}
		});
		
		Button buttonDeleteAddress = (Button) findViewById(R.id.buttonDeleteAddress);
		buttonDeleteAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		final Button buttonApplyOrder = (Button) findViewById(R.id.buttonApplyOrderEnd);
		buttonApplyOrder.setFocusable(true);
		buttonApplyOrder.setFocusableInTouchMode(true);
		// Giving the apply button initial focus keeps focus off the three edit fields when the tab
		// first appears.
		buttonApplyOrder.requestFocus();
		buttonApplyOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no connection only the alert is shown; the button state, address and basket
				// are left untouched.
				if (!JSONHelper.checkConn(context)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Ошибка соединения");
					builder.setMessage("Соединение с интернет отсутствует. Вы не можете оформить заказ.");
					builder.setNegativeButton("Закрыть",
							new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// Disabled before sending so a second tap cannot submit the order twice; the
					// validation-failure and send-failure paths re-enable it, while success leaves
					// it disabled.
					buttonApplyOrder.setEnabled(false);
					
					String name = editName.getText().toString();
					String fio = editAddressFIO.getText().toString();
					String phone = editAddressPhone.getText().toString();
					
					if (validateAddressData(name, fio, phone)) {
						address.setName(name);
						address.setFio(fio);
						address.setPhone(phone);
					
						TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
						String text = "";
						tMgr.getLine1Number();
						
						for (ListItem listItem : basketManager.getItems()) {
							text += listItem + "\n";
						}
						
						try {
							JSONHelper helper = new JSONHelper();
							// Only phone and fio come from the form; the other contact arguments
							// are fixed literal strings, and the name field is not sent.
							String status = helper.makeOrder(basketManager.getItems(), phone, "email", fio, "city", "address");
							// A null or empty status is treated as a failed send and takes the
							// same catch path as any exception from makeOrder.
							if (status==null || (status != null && status.length()==0)) {
								throw new Exception("REWORK it =)");
							}
							Dialog dialog = onCreateDialog(0);
							dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("Ошибка отправки");
							builder.setMessage("При попытке отправить заказ произошла ошибка. Попробуйте отправить заказ позже.");
							builder.setNegativeButton("Закрыть",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});

							AlertDialog alert = builder.create();
							alert.show();
							buttonApplyOrder.setEnabled(true);
							// Returning here skips basketManager.clear(), so a failed send keeps
							// the basket for a retry.
							return;
						}
						// Reached only after a successful send and after the success dialog is
						// shown.
						basketManager.clear();
					} else {
						buttonApplyOrder.setEnabled(true);
					}
				}
			}

		});

	}
	
	
	/**
	 * Returns true only when all three strings are non-null and non-empty; otherwise it shows one
	 * alert for all fields and returns false. Whitespace counts as filled, so " " (length 1)
	 * passes.
	 */
	private boolean validateAddressData(String name, String fio, String phone) {
		boolean flg = false;
		if (name==null || name.length()<=0 || fio==null || fio.length()<=0 || phone==null || phone.length()<=0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Ошибка");
			builder.setMessage("Все поля формы должны быть заполнены.");
			builder.setNegativeButton("Закрыть",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			flg = true;
		}
		return flg;
	}
	
	
	/**
	 * Only id 0 builds a dialog; any other id yields null, and the apply handler calls show() on
	 * the result directly, so it must pass 0.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: {
			dialog = new Dialog(context);
			dialog.setContentView(R.layout.order_applied_dialog);
			dialog.setTitle("Ваш заказ был принят!");
			dialog.setCancelable(true);

			TextView text = (TextView) dialog.findViewById(R.id.TextView01);
			text.setText("Спасибо! Ваш заказ был отправлен оператору. Для подтверждения заказа мы Вам перезвоним на указанный в адресе номер.");

			ImageView image = (ImageView) dialog.findViewById(R.id.ImageViewSuccess);
			image.setImageResource(R.drawable.success1);

			Button button = (Button) dialog.findViewById(R.id.ButtonCancel);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing the success dialog ends the tab flow through
					// tabFolder.performFinish() rather than just dismissing the dialog.
					tabFolder.performFinish();
				}
			});

			break;
		}
		default:
			dialog = null;
		}
		return dialog;
	}

	
	

}

/*
 * Shows one item looked up by an id that interpretArguments takes from the arguments, so it must
 * run before onCreate. onCreate fetches the item through JSONHelper. It then sets up a favourite
 * toggle, a half-screen picture and an icon that ImagesLoadingManager loads through callbacks, and
 * a name and price line with an HTML description. It also sets up a quantity counter that saves
 * into the basket. The counter mCounter is shared by inc, dec, the Handler and the save button.
 * Holding plus or minus starts a single-thread scheduled executor whose task posts MSG_INC or
 * MSG_DEC to the Handler, so counter and text changes happen on the Handler's thread. Releasing
 * stops it, and a tap steps once through onClick. When there is more than one picture, a gallery
 * dialog is offered, and its adapter's image URLs are what onDestroyCaches clears.
 */
package com.beltetro.view.updated;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetro.control.BasketManager;
import com.beltetro.control.FavouritesManager;
import com.beltetro.control.adapters.ImageAdapter;
import com.beltetro.control.images.IImageChangeHandler;
import com.beltetro.control.images.ImagesLoadingManager;
import com.beltetro.customview.BadgeIconView;
import com.beltetro.entity.ListItem;
import com.beltetro.utility.JSONHelper;
import com.beltetro.view.custom.R;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DishView extends AbstractTabbedView implements View.OnKeyListener,
		View.OnTouchListener, View.OnClickListener {
	
	private BasketManager basketManager;
	private FavouritesManager favouritesManager;

	private LayoutInflater mInflater;
	private int id;
	
	private ImageAdapter adapter;
	
	private ImagesLoadingManager iloader ;

	public DishView(Context context) {
		super(context);
	}

	ListItem item;

	boolean fromFavourites;
	boolean fromBasket;

	@Override
	public void onDestroyCaches() {
		// adapter exists only after the gallery dialog has been opened; the big-picture and icon
		// URLs registered in onCreate are not cleared here.
		if(adapter!=null) {
			List<String> imgUrlsInUse = adapter.getUsedImageUrls();
			if(iloader!=null)
				for(String url : imgUrlsInUse)
					iloader.clearCache(url);
		}
	}

	@Override
	void interpretArguments() {
		// The last Integer argument wins and other types are ignored; with none, id keeps its
		// default 0.
		if (arguments != null) {
			for (Serializable argument : arguments) {
				if (argument instanceof Integer) {
					id = ((Integer) argument).intValue();
				}
			}
		}
	}

	@Override
	public void onCreate(final Context context) {
		
		basketManager = BasketManager.getInstance();
		favouritesManager = FavouritesManager.getInstance();
		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.dish_view, this);
				
		JSONHelper jsHelper = new JSONHelper();
		item = jsHelper.getSingleItem(id);
		
		final ImageButton buttonFavourite = (ImageButton) findViewById(R.id.buttonSetFavourite);
		// Membership depends on ListItem's equals, so the toggle's state follows whatever that
		// method treats as the same item.
		if (favouritesManager.getFavourite().contains(item)) {
			buttonFavourite.setBackgroundResource(R.drawable.favourite);
		} else {
			buttonFavourite.setBackgroundResource(R.drawable.favourite_off);
		}

		buttonFavourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (favouritesManager.getFavourite().contains(item)) {
					// remove
					Toast.makeText(context, item.getName() + " был удален из избранного", Toast.LENGTH_SHORT).show();
					favouritesManager.remove(item);
					buttonFavourite.setBackgroundResource(R.drawable.favourite_off);
				} else {
					// add to favourites
					Toast.makeText(context, item.getName() + " был добавлен в избранное", Toast.LENGTH_SHORT).show();
					favouritesManager.add(item);
					buttonFavourite.setBackgroundResource(R.drawable.favourite);
				}
			}
		});
		

		final ImageView iconView = (ImageView) findViewById(R.id.dish_icon);
		iloader = ImagesLoadingManager.getInstance(context);
		
		final ImageView bigIcon = (ImageView) findViewById(R.id.dish_big_icon);
			// Index 0 selects the first picture URL for the large image.
			String bigIconUrl = ImageAdapter.getUrlUsingItem(0, item);
			
			// The bitmap is not returned here; it arrives later through presentationChanged once
			// the loader has it.
			iloader.registerHandler(bigIconUrl, new IImageChangeHandler(){
				@Override
				public void presentationChanged(Bitmap presentation) {
					bigIcon.setImageBitmap(presentation);
				}
			}, context);
			bigIcon.setPadding(10, 10, 10, 10);

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// The box is the screen width minus 5 px by half the screen height, e.g. a 480x800
			// display gives 475x400 px, and CENTER_CROP fills it by cropping.
			int width = display.getWidth() - 5;
			int height = display.getHeight();

			height = height / 2; // a half of screen height
			bigIcon.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			bigIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Tap and long-press open the gallery, and the badge overlay is added, only for items with
		// more than one picture.
		if (item.getPictureNumber() > 1) {
			BadgeIconView zoomed = new BadgeIconView(context, bigIcon);
			zoomed.setBadgePosition(777);
			zoomed.setImageResource(R.drawable.image);
			zoomed.bringToFront();
			zoomed.toggle();

			bigIcon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (item.getPictureNumber() > 1) {
						Dialog dialog = onLongClickDialog(context);
						dialog.show();
					}
					// Consumed, so the release does not open a second gallery through the click.
					return true;
				}
			});

			bigIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.getPictureNumber() > 1) {
						Dialog dialog = onLongClickDialog(context);
						dialog.show();
					}
				}
			});
		}

		String url = item.getPictureUrl();
		
		iloader.registerHandler(url, new IImageChangeHandler() {
			@Override
			public void presentationChanged(Bitmap presentation) {
				iconView.setImageBitmap(presentation);
			}	
		}, context);

		final WebView descriptionView = (WebView) findViewById(R.id.dish_view_description);

		// The price is truncated to whole units, e.g. 149.9 becomes 149; a price of 0 or less
		// hides the price text, counter and basket button, and INVISIBLE keeps their layout space.
		int price = (int) item.getPrice();

		final int visibility = (price > 0) ? (View.VISIBLE) : (View.INVISIBLE);

		final TextView textView = (TextView) findViewById(R.id.dish_text_view);
		String priceText = "\nЦена: "+String.format("%d руб.", price);
		if(visibility!=View.VISIBLE)
			priceText = "";
		String value = item.getName() + priceText;
		textView.setText(value);

		
		
		final Button inBasket = (Button) findViewById(R.id.buttonAdd);
		
		// The basket button is relabelled whenever the fetched quantity is zero or more.
		if (item.getQuantity() >= 0) {
			inBasket.setText("Сохранить");
		}
		inBasket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An item already in the basket is removed and re-added with the new count, so the
				// basket keeps one entry for it. A count of 0 leaves it removed, or out of the basket.
				int previousCount = item.getQuantity();
				// previousCount was read before this overwrite, so it still says whether the item
				// was in the basket. For example, a basket count of 3 lowered to 0 removes the
				// entry and shows the removal toast.
				item.setQuantity(mCounter);
				if (previousCount > 0) { // has already been in basket
					basketManager.remove(item);
					if (mCounter==0) {
						// remove
						Toast.makeText(context, item.getName() + " был удален из корзины", Toast.LENGTH_SHORT).show();
					} else {
						// add item to basket
						Toast.makeText(context, "Изменения соханены", Toast.LENGTH_SHORT).show();
						basketManager.add(item);
					}
				} else if (mCounter > 0) {
					// adding for the first time
					Toast.makeText(context, item.getName() + " был добавлен в корзину", Toast.LENGTH_SHORT).show();
					basketManager.add(item);
				}
			}
		});

		String mime = "text/html";
		String encoding = "utf-8";
		String html = item.getDescription();
		
		WebSettings settings = descriptionView.getSettings();
		// The description is shown as static HTML with scripts off; the item name serves as the
		// base URL and the history URL is empty.
		settings.setJavaScriptEnabled(false);
		descriptionView.loadDataWithBaseURL(item.getName(), html, mime, encoding, "");
		descriptionView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

			}
			
		});
		
		
		descriptionView.setBackgroundColor(Color.TRANSPARENT);
		
		// The counter starts from the basket's count and the item is given that count, so the save
		// handler can tell a re-save from a first add. With nothing in the basket the item keeps 0
		// while the display starts at 1.
		mCounter = getQuantity(item);
		item.setQuantity(mCounter);
		
		
		if (mCounter == 0) {
			mCounter = 1;
		}
		// Created on the thread running onCreate, so inc and dec run there even when the executor
		// thread posts the messages.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_INC:
					inc();
					break;
				case MSG_DEC:
					dec();
					break;
				default:
					super.handleMessage(msg);
				}
			}

		};
		mIncButton = (Button) findViewById(R.id.buttonPlus);
		mDecButton = (Button) findViewById(R.id.buttonMinus);

		mText = (EditText) findViewById(R.id.editTextNumber);
		mText.setText(Integer.toString(mCounter));
		// Disabled so the count changes only through the buttons, which keep it within 0 to 99.
		mText.setEnabled(false);

		// onTouch and onKey return false, so a tap still reaches onClick for one step, and a hold
		// adds repeats on top. For example, holding for 450 ms gives repeats at 200 and 400 ms
		// plus the release click, three steps in all.
		mIncButton.setOnTouchListener(this);
		mIncButton.setOnKeyListener(this);
		mIncButton.setOnClickListener(this);

		mDecButton.setOnTouchListener(this);
		mDecButton.setOnKeyListener(this);
		mDecButton.setOnClickListener(this);

		mIncButton.setVisibility(visibility);
		mText.setVisibility(visibility);
		mDecButton.setVisibility(visibility);
		inBasket.setVisibility(visibility);
		
		buttonFavourite.setFocusable(true);
		buttonFavourite.setFocusableInTouchMode(true);
		buttonFavourite.requestFocus();
	}

	/**
	 * Looks the item up in the basket by id rather than by equals, and returns 0 when it is absent
	 * or basketManager is not set.
	 */
	private int getQuantity(ListItem item) {
		if(basketManager!=null) {
			ListItem realItem = basketManager.getBasket().getDish(item.getId());
			if(realItem!=null)
				return realItem.getQuantity();			
		}
		return 0;
	}

	private static final int MSG_INC = 0;
	private static final int MSG_DEC = 1;
	private Handler mHandler;
	private int mCounter = 1;
	private boolean isImage = true;

	private EditText mText;
	private Button mIncButton;
	private Button mDecButton;
	private ScheduledExecutorService mUpdater;

	private void inc() {
		// Capped at 99; at the cap the text is still refreshed but the value stays put.
		if (mCounter < 99) {
			mCounter++;
		}
		mText.setText(Integer.toString(mCounter));
	}

	private void dec() {
		// Floored at 0, so holding minus stops at 0 rather than going negative.
		if (mCounter > 0) {
			mCounter--;
		}
		mText.setText(Integer.toString(mCounter));
	}

	/**
	 * Only one repeater runs at a time; a second press while one is active is logged and ignored.
	 * The first tick comes 200 ms after the press and then every 200 ms.
	 */
	private void startUpdating(boolean inc) {
		if (mUpdater != null) {
			Log.e(this.getClass().getSimpleName(),	"Another executor is still active");
		} else {
			mUpdater = Executors.newSingleThreadScheduledExecutor();
			mUpdater.scheduleAtFixedRate(new UpdateCounterTask(inc), 200, 200, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * shutdownNow interrupts the repeating task. Resetting to null lets the next press start a new
	 * one. A release with no press before it has nothing to stop.
	 */
	private void stopUpdating() {
		if (mUpdater != null) {
			mUpdater.shutdownNow();
			mUpdater = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mIncButton) {
			inc();
		} else {
			dec();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the D-pad centre and Enter keys drive the repeat; returning false leaves normal key
		// handling, including the click, to the button.
		final boolean isKeyOfInterest = (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				|| (keyCode == KeyEvent.KEYCODE_ENTER);
		final boolean isUp = event.getAction() == KeyEvent.ACTION_UP;
		final boolean isDown = (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getAction() != KeyEvent.ACTION_MULTIPLE);

		if (isKeyOfInterest && isUp) {
			stopUpdating();
		} else if (isKeyOfInterest && isDown) {
			startUpdating(v == mIncButton);
		}

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// CANCEL counts as a release so the repeat also stops when the gesture is taken away from
		// the button.
		final boolean isUp = (event.getAction() == MotionEvent.ACTION_UP)
				|| (event.getAction() == MotionEvent.ACTION_CANCEL);
		final boolean isDown = event.getAction() == MotionEvent.ACTION_DOWN;

		if (isUp) {
			stopUpdating();
		} else if (isDown) {
			startUpdating(v == mIncButton);
		}

		return false;
	}

	/**
	 * Runs on the executor's thread and touches no views itself; it only posts a message for
	 * mHandler to act on.
	 */
	private class UpdateCounterTask implements Runnable {
		private boolean mInc;

		public UpdateCounterTask(boolean inc) {
			mInc = inc;
		}

		@Override
		public void run() {
			if (mInc) {
				mHandler.sendEmptyMessage(MSG_INC);
			} else {
				mHandler.sendEmptyMessage(MSG_DEC);
			}
		}
	}

	/**
	 * A new dialog and adapter are built on every call, replacing the adapter field, so
	 * onDestroyCaches sees only the most recently opened gallery's URLs.
	 */
	protected Dialog onLongClickDialog(final Context context) {
		Dialog dialog;

		dialog = new Dialog(context);
		dialog.setContentView(R.layout.gallery_dialog);
		dialog.setTitle("Галерея");
		dialog.setCancelable(true);

		final Gallery gallery = (Gallery) dialog.findViewById(R.id.gallery_element);

		if (item.getPictureNumber() > 1) {
			final TextView pageText = (TextView) dialog.findViewById(R.id.textPage);
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					// Positions are zero-based, so the third picture of five shows 3 of 5.
					pageText.setText((position + 1) +" из "+ parent.getCount());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					pageText.setText("");
				}
			});

			adapter = new ImageAdapter(context, item, iloader);
			gallery.setAdapter(adapter);
		}

		Button button = (Button) dialog.findViewById(R.id.ButtonCancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses the gallery and leaves the dish view as it was.
				dialog.dismiss();
			}
		});

		return dialog;
	}

}

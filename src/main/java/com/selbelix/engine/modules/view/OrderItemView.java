/*
 * Shows the items of a cart order as a list with alternating row backgrounds, thumbnails, prices,
 * option text and quantity buttons, and hides items whose quantity is zero. An "Order" message
 * refills orderItems, while "OrderItem" messages and the cart fetcher fill itemsById with the
 * products the rows need; until its product is known, a row shows the loading text. Quantity
 * buttons and a contextual action mode for deleting several items at once turn user input into
 * "Update" or "Delete" order updates, which ModuleManager sends to the module's owner. setUp must
 * run after the module data is set and before any message arrives or row is drawn, since it
 * creates the lists, adapter and fetcher.
 */
package com.selbelix.engine.modules.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.ImageCallback;
import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.Checkout;
import com.selbelix.engine.cart.model.LineItem;
import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleData;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.theme.TintedColorDrawable;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

public class OrderItemView
    extends ListView
    implements Module, ActionMode.Callback, View.OnClickListener, View.OnLongClickListener, ImageCallback, CartFetcherListener
{

	public OrderItemView(Context context)
	{
		super(context);
	}

	public OrderItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public OrderItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Adapter whose rows are drawn from the enclosing view's orderItems and itemsById, not from
	 * its own array. It also holds the positions selected while the action mode is active.
	 */
	protected class OrderItemAdapter extends ArrayAdapter<Object>
	{
		// The view this adapter fills, read by ThumbnailLoadRunnable.
		final OrderItemView owner = OrderItemView.this;
		private LayoutInflater inflater;
		/**
		 * Callers pass the row view id to toggleSelection, and getView sets that id to the
		 * orderItems index.
		 */
		private HashSet<Integer> selectedPositions;
		private boolean selectionMode;

		public OrderItemAdapter(Context context, int textViewResourceId, ArrayList<Object> objects, LayoutInflater inflater)
		{
			super(context, textViewResourceId, objects);
			this.inflater = inflater;
			this.selectionMode = false;
			this.selectedPositions = new HashSet<Integer>();
		}

		/**
		 * Called when the action mode is created; clearing here drops any selection left over from
		 * earlier.
		 */
		public void startSelection()
		{
			this.selectionMode = true;
			this.selectedPositions.clear();
		}

		/**
		 * Selection changes only while selectionMode is on. Pressing the same position twice
		 * removes it again.
		 */
		public void toggleSelection(int position)
		{
			if(this.selectionMode)
			{
				if(!this.selectedPositions.contains(Integer.valueOf(position)))
				{
					this.selectedPositions.add(Integer.valueOf(position));
				}
				else
				{
					this.selectedPositions.remove(Integer.valueOf(position));
				}
			}
		}

		public void endSelection()
		{
			this.selectionMode = false;
			this.selectedPositions.clear();
		}

		public boolean isSelected(int position)
		{
			return this.selectedPositions.contains(Integer.valueOf(position));
		}

		public int getSelectedCount()
		{
			return this.selectedPositions.size();
		}

		/**
		 * Keeps the selection aligned after the item at position leaves the list: that index is
		 * dropped and every higher index moves down by one, so {1, 3, 5} with position 3 becomes
		 * {1, 4}. Higher indexes shift even when position itself was not selected. An empty set is
		 * left as is.
		 */
		public void removeSelectedPosition(int position)
		{
			if(this.selectedPositions.size() > 0)
			{
				Iterator<Integer> iterator = this.selectedPositions.iterator();
				HashSet<Integer> newSet = new HashSet<Integer>(this.selectedPositions.size() - 1);

				while(iterator.hasNext())
				{
					int index = iterator.next().intValue();

					if(index == position)
					{
						continue;
					}

					if(index > position)
					{
						index--;
					}

					newSet.add(Integer.valueOf(index));
				}

				this.selectedPositions = newSet;
			}
		}

		/**
		 * Only items with a quantity above zero count as rows, so zero-quantity items take no
		 * place in the list.
		 */
		@Override
		public int getCount()
		{
			return getTotalOrderItemsWithQuantity();
		}

		/**
		 * The list position picks the row's stripe and separator, while adjustForZeroQuantity maps
		 * that position to the orderItems index whose line item and product fill the texts and
		 * thumbnail.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// True only for a freshly inflated row, so the one-time styling and listener setup
			// below is not repeated on recycled views.
			boolean resetBackground = false;

			// If we don't have a View that we can reuse, we must inflate one
			if (convertView == null)
			{
				convertView = this.inflater.inflate(R.layout.orderitemview_list_item, parent, false);
				resetBackground = true;

				// Set once per inflated row; a recycled row keeps these listeners.
				convertView.setOnLongClickListener(OrderItemView.this);
				convertView.setOnClickListener(OrderItemView.this);
			}

			final TextView titleLabel = (TextView) convertView.findViewById(R.id.textviewTitle);
			final TextView combLabel = (TextView) convertView.findViewById(R.id.textviewCombination);
			final TextView priceLabel = (TextView) convertView.findViewById(R.id.textviewPrice);
			final ImageView thumbImage = (ImageView) convertView.findViewById(R.id.imageviewThumbnail);
			final TextView quantityLabel = (TextView)convertView.findViewById(R.id.textviewQuantity);
			final TextView amountLabel = (TextView)convertView.findViewById(R.id.textviewEach);
			final View separatorGraphic = convertView.findViewById(R.id.separator);
			final LinearLayout mainContainer = (LinearLayout)convertView.findViewById(R.id.mainContainer);
			Drawable rowBackground = null;

			// Even positions use RowBackground1 and odd ones RowBackground2, which gives
			// alternating stripes.
			if(position % 2 == 0)
			{
				rowBackground = getModuleData().getDrawable("RowBackground1", 0xFFf0f0f0);
			}
			else
			{
				rowBackground = getModuleData().getDrawable("RowBackground2", 0xFFe5e5e5);
			}

			if(resetBackground)
			{
				titleLabel.setTextColor(getModuleData().getColor2("Title", 0xFF000000));
				Number titleFontSize = ValueParser.toNumber(getModuleData().data.get("TitleFontSize"));
				if(titleFontSize!=null)
				{
					titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize.floatValue());
				}
				priceLabel.setTextColor(getModuleData().getColor2("Title", 0xFF999999));
				combLabel.setTextColor(getModuleData().getColor2("Text", 0xFF999999));
				quantityLabel.setTextColor(getModuleData().getColor2("Text", 0xFF999999));
				amountLabel.setTextColor(getModuleData().getColor2("Text", 0xFF999999));

				// The Border drawable is cast to TintedColorDrawable so that only its color is
				// applied to the separator.
				separatorGraphic.setBackgroundColor(((TintedColorDrawable)getModuleData().getDrawable("Border", 0xFFf0f0f0)).getColor());

				ImageButton upButton = (ImageButton)convertView.findViewById(R.id.buttonUp);
				ImageButton downButton = (ImageButton)convertView.findViewById(R.id.buttonDown);
				// Clicks on these buttons reach this view's onClick, which sends ImageButton
				// clicks to onQuantityButtonClick.
				upButton.setOnClickListener(OrderItemView.this);
				downButton.setOnClickListener(OrderItemView.this);
			}

			// A selected row shows an adjusted version of its stripe drawable as a highlight.
			if(this.selectionMode && this.isSelected(position))
			{
				rowBackground = TintedColorDrawable.adjustColorDrawable(rowBackground);
			}
			convertView.setBackgroundDrawable(rowBackground);

			// For example, position 1 with quantities [0, 2, 0, 3] maps to index 3, the second
			// item with a nonzero quantity.
			final int newPosition = adjustForZeroQuantity(position);
			HashMap<String,Object> orderValues = ValueParser.toMap(orderItems.get(newPosition));
			LineItem lineItem = new LineItem(orderValues);
			Product item = itemsById.get((String)lineItem.values.get("ItemId"));
			HashMap<String,Object> subChoices = null;

			if(item != null)
			{
				subChoices = lineItem.findOverride(item);
			}
			// The row's id becomes its orderItems index. onQuantityButtonClick, onClick,
			// onLongClick and onSuccess read it back to find the item or the row.
			convertView.setId(newPosition);

			if(item != null)
			{
				titleLabel.setText((String)item.values.get("Title"));
			}
			else
			{
				titleLabel.setText(R.string.loading_dotdotdot);
			}

			if(item != null)
			{
				// A price in the option override returned by findOverride replaces the product
				// price. A missing or unparsable price shows as 0.0.
				String itemPriceStr = (String)item.values.get("Price");
				if(subChoices != null && subChoices.containsKey("Price"))
				{
					itemPriceStr = (String)subChoices.get("Price");
				}
				float itemPrice = 0.0f;
				if(itemPriceStr != null)
				{
					itemPrice = ValueParser.parseFloatOr(itemPriceStr, 0.0f);
				}
				priceLabel.setText(CartManager.getInstance().formatPrice(itemPrice));
			}
			else
			{
				priceLabel.setText("");
			}

			Number quantity = ValueParser.toNumber(lineItem.values.get("Quantity"));

			quantityLabel.setText(ValueParser.numberToString(quantity));

			// The "each" label appears only when more than one unit is ordered.
			if(quantity.intValue() > 1)
			{
				amountLabel.setVisibility(View.VISIBLE);
			}
			else
			{
				amountLabel.setVisibility(View.GONE);
			}

			String combinationStr = lineItem.describeOptions(item);

			if(combinationStr != null)
			{
				// The options come back comma separated; each ", " becomes a line break so that
				// each option sits on its own line.
				combinationStr = combinationStr.replace(", ", "\n");
			}

			if(combinationStr != null)
			{
				combLabel.setVisibility(View.VISIBLE);
				combLabel.setText(combinationStr);
			}
			else
			{
				combLabel.setVisibility(View.GONE);
			}

			if(item != null)
			{
				// With no cached image, the configured placeholder is shown while the thumbnail
				// loads, or the built-in placeholder drawable when none loads.
				if(item.image == null)
				{
					String placeholderPath = (String)getModuleData().data.get("PlaceholderImage");
					Bitmap placeholder = null;

					if(placeholderPath != null)
					{
						placeholder = ConfigurationManager.getInstance().loadThumbnail(placeholderPath);
					}

					if(placeholder != null)
					{
						thumbImage.setImageBitmap(placeholder);
					}
					else
					{
						thumbImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder));
					}

					// The product's enabled flag is set before the load is posted, so later
					// getView calls for the same product show the placeholder without posting
					// another load.
					if(!item.enabled)
					{
						item.enabled = true;

						// The load is posted to the view's message queue instead of running inside
						// getView.
						OrderItemView.this.post(new ThumbnailLoadRunnable(this, item, newPosition, thumbImage));
					}
				}
				else
				{
					thumbImage.setImageBitmap(item.image);
				}
			}
			else
			{
				thumbImage.setImageBitmap(null);
			}

			RelativeLayout.LayoutParams sepParams = (RelativeLayout.LayoutParams)separatorGraphic.getLayoutParams();

			// The last visible row gets a full-width separator. The others use 75% of the screen
			// width, for example 810 px on a display 1080 px wide.
			if(position == getTotalOrderItemsWithQuantity() - 1)
			{
				sepParams.width = LayoutParams.MATCH_PARENT;
			}
			else
			{
				DisplayMetrics metrics = OrderItemView.this.getResources().getDisplayMetrics();

				sepParams.width = (int)(0.75f * (float)metrics.widthPixels);
			}

			separatorGraphic.setLayoutParams(sepParams);
			// The separator is hidden when this row or the next one is selected, so it does not
			// cut through a highlighted area.
			separatorGraphic.setVisibility(this.selectedPositions.contains(Integer.valueOf(position)) || this.selectedPositions.contains(Integer.valueOf(position + 1)) ? View.INVISIBLE : View.VISIBLE);

			// Selected rows get a light grey inner container; the others get white.
			mainContainer.setBackgroundColor(this.selectedPositions.contains(Integer.valueOf(position)) ? 0xFFe0e0e0 : 0xFFffffff);

			return convertView;
		}
	}

	// Maps a visible row position to the index in orderItems, skipping items with zero quantity
	private int adjustForZeroQuantity(int position)
	{
		int newPosition = position;

		// Each zero quantity at or before the target pushes the target one further, and the loop
		// bound grows with it, so skipped items are checked too. For quantities [0, 2, 0, 3] and
		// position 1, i=0 moves the target to 2, i=2 moves it to 3, and 3 is returned. The
		// position must be below the visible row count, or the loop reads past the end of
		// orderItems.
		for(int i = 0; i <= newPosition; i++)
		{
			HashMap<String,Object> orderValues = ValueParser.toMap(this.orderItems.get(i));
			LineItem lineItem = new LineItem(orderValues);
			Number quantity = ValueParser.toNumber(lineItem.values.get("Quantity"));

			if(quantity.intValue() == 0)
			{
				newPosition += 1;
			}
		}

		return newPosition;
	}

	protected OrderItemAdapter itemAdapter;
	/**
	 * Order line items as received. The adapter holds this same list instance, and sendMessage
	 * refills it in place rather than replacing it.
	 */
	protected ArrayList<Object> orderItems;
	/**
	 * Products keyed by item id, filled from "OrderItem" messages and from fetcher results.
	 */
	protected HashMap<String,Product> itemsById;
	protected OrderItems order;
	protected Checkout locale;
	/**
	 * The "no items found" footer shown while orderItems is empty; footerShown tracks whether it
	 * is attached, so it is never added twice or removed when absent.
	 */
	protected View footerView;
	protected boolean footerShown;
	/**
	 * The fetcher from setUp, kept only when it accepts per-id messages. It is used to request
	 * products that arrive without one.
	 */
	protected CartFetchCallbacks.MessageCallback itemLoader;

	/**
	 * Posts a FinishActionModeRunnable for the active mode after delay milliseconds, or nothing
	 * when no mode is active. new Handler() binds to the calling thread's looper, so this must run
	 * on a looper thread such as the UI thread.
	 */
	void invalidateActionModeDelayed(long delay)
	{
		ActionMode activeActionMode = getActiveActionMode();
		if(activeActionMode != null)
		{
			new Handler().postDelayed(new FinishActionModeRunnable(this, activeActionMode), delay);
		}
	}

	protected void setupAdapter(Context context, LayoutInflater inflater)
	{
		// Row views come from the overridden getView, so no text view resource is needed and 0 is
		// passed.
		this.itemAdapter = new OrderItemAdapter(context, 0, this.orderItems, inflater);
		OrderItemView.this.setAdapter(this.itemAdapter);
	}

	@Override
	public void onSuccess(Bitmap bitmap, Object token)
	{
		// The token is the orderItems index that loadThumbnail passed to the asset loader.
		int position = ((Integer)token).intValue();

		if(position >= 0 && position < this.orderItems.size())
		{
			HashMap<String,Object> orderValues = ValueParser.toMap(this.orderItems.get(position));
			if(orderValues == null)
			{
				return;
			}
			Product item = this.itemsById.get((String)orderValues.get("ItemId"));

			// The bitmap is cached on the product only if none is set yet, so rows drawn later
			// reuse it without a new load.
			if(item != null && item.image == null)
			{
				item.image = bitmap;
			}
		}

		// Finds the on-screen row by the id that getView gave it. A row scrolled out of view is
		// not found, and the result is only logged.
		View itemView = OrderItemView.this.findViewById(position);

		if(itemView != null)
		{
			ImageView thumbImage = (ImageView)itemView.findViewById(R.id.imageviewThumbnail);
			thumbImage.setImageBitmap(bitmap);
		}
		else
		{
			Log.i("OrderItemView", "Image in cart not received! Token = " + token);
		}
	}

	/**
	 * Failures need no action here; the row keeps its placeholder image.
	 */
	@Override
	public void onFailure(Throwable exception, Object token)
	{
	}

	/**
	 * Requests the image at the size of the target ImageView, or 0 by 0 when no view is given. A
	 * view not yet laid out also reports 0. The position goes along as the token so that onSuccess
	 * can find the row.
	 */
	void loadThumbnail(String itemPhotos, int position, ImageView thumbImage)
	{
		int width = 0;
		int height = 0;

		if(thumbImage!=null)
		{
			width = thumbImage.getWidth();
			height = thumbImage.getHeight();
		}
		else
		{
			height = 0;
			width = 0;
		}

		AssetLoader.getInstance().load(itemPhotos, this, Integer.valueOf(position), width, height);
	}

	@Override
	public void onItemsLoaded(CartFetcher fetcher, ArrayList<?> results)
	{
		// Only the first result is used. Products without an "Id", or already known, are ignored,
		// so the list is refreshed only when a new product arrives.
		if(results.size() == 0)
		{
			return;
		}
		Product item = (Product)results.get(0);
		String itemId = (String)item.values.get("Id");

		if(itemId == null)
		{
			return;
		}

		if(this.itemsById.containsKey(itemId))
		{
			return;
		}

		this.itemsById.put(itemId, item);
		this.refreshAdapter();
	}

	void refreshAdapter()
	{
		if(this.itemAdapter != null)
		{
			this.itemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Completion and errors of the fetcher need no handling; rows whose product never loads keep
	 * the loading text.
	 */
	@Override
	public void onLoadFinished(CartFetcher fetcher, boolean success)
	{
	}

	@Override
	public void onError(CartFetcher fetcher, Throwable exception)
	{
	}

	/**
	 * Supplies the adapter's row count as the number of items with a quantity above zero, for
	 * example 2 for [0, 2, 0, 3].
	 */
	private int getTotalOrderItemsWithQuantity()
	{
		int count = 0;

		for(int i = 0, length = this.orderItems.size(); i < length; ++i)
		{
			HashMap<String,Object> orderValues = ValueParser.toMap(this.orderItems.get(i));
			LineItem lineItem = new LineItem(orderValues);
			Number quantity = ValueParser.toNumber(lineItem.values.get("Quantity"));

			if(quantity.intValue() > 0)
			{
				++count;
			}
		}

		return count;
	}

	void onQuantityButtonClick(View view)
	{
		// The row is five levels above the button, which depends on how the row layout is nested;
		// its id is the orderItems index set by getView.
		View parent = (View)view.getParent().getParent().getParent().getParent().getParent();
		int position = parent.getId();

		if(position >= 0 && position < this.orderItems.size())
		{
			HashMap<String,Object> orderValues = ValueParser.toMap(this.orderItems.get(position));
			if(orderValues == null)
			{
				return;
			}

			String qStr = orderValues.get("Quantity").toString();
			int quantity = ValueParser.parseIntOr(qStr, 0);
			final HashMap<String,Object> itemData = orderValues;
			final int itemPosition = position;

			// Down never goes below 0. For example, "3" with up gives 4 and is sent at once, while
			// "1" with down gives 0, which first asks the user for confirmation;
			// OrderItemRemoveCallback receives the item and its index.
			if(view.getId() == R.id.buttonDown)
			{
				quantity = quantity - 1;
				if(quantity < 0)
				{
					quantity = 0;
				}
			}
			else
			{
				quantity = quantity + 1;
			}

			if(quantity == 0)
			{
				AppDialogs.showConfirmDialog(getResources().getString(R.string.zero_quantity_warning_message), getResources().getString(R.string.zero_quantity_warning_title),
						getResources().getString(R.string.yes), getResources().getString(R.string.no), new OrderItemRemoveCallback(this, itemData, itemPosition));
			}
			else
			{
				this.updateQuantity(itemData, quantity, itemPosition);
			}
		}
	}

	/**
	 * A quantity of 0 becomes a "Delete" and shifts the selected indexes down, since the item will
	 * leave the list. Any other quantity becomes an "Update", with the quantity stored as text.
	 */
	void updateQuantity(HashMap<String,Object> itemValues, int quantity, int position)
	{
		if(quantity == 0)
		{
			this.itemAdapter.removeSelectedPosition(position);
		}
		LineItem lineItem = LineItem.withId(itemValues);
		lineItem.values.put("Quantity", Integer.valueOf(quantity).toString());
		this.sendItemUpdate(lineItem, quantity > 0 ? "Update" : "Delete");
	}

	@Override
	public void sendMessage(String what, Object object, Module source)
	{
		// A new order replaces the items in place and shows the empty footer only when no items
		// remain. The footerShown flag prevents adding or removing the footer twice.
		if(what.equals("Order"))
		{
			this.order = (OrderItems)object;
			ArrayList<Object> items = CollectionUtils.getOrCreateList(this.order.values, "OrderItem", false);

			this.orderItems.clear();
			if(items != null)
			{
				this.orderItems.addAll(items);
			}
			if(this.orderItems.size() == 0)
			{
				if(!this.footerShown)
				{
					this.footerShown = true;

					this.addFooterView(this.footerView);
				}
			}
			else
			{
				if(this.footerShown)
				{
					this.footerShown = false;

					this.removeFooterView(this.footerView);
				}
			}
			this.refreshAdapter();
		}
		else if(what.equals("OrderItem"))
		{
			LineItem lineItem = (LineItem)object;
			String itemId = (String)lineItem.values.get("ItemId");

			// A product that comes with its line item is cached at once. Otherwise itemLoader is
			// asked for it, but only when cancel() on the current request returns true.
			if(itemId != null && !this.itemsById.containsKey(itemId))
			{
				if(lineItem.product != null)
				{
					this.itemsById.put(itemId, lineItem.product);
				}
				else
				{
					if(this.itemLoader != null)
					{
						if(this.itemLoader.cancel())
						{
							this.itemLoader.onMessage(itemId);
							this.itemLoader.start();
						}
					}
				}
			}
		}
		else if(what.equals("Locale"))
		{
			this.locale = (Checkout)object;
		}
		else if(what.equals("HideEvent"))
		{
			// Hiding the view posts the action-mode runnable after 300 ms. Messages not named here
			// are ignored.
			this.invalidateActionModeDelayed(300);
		}
	}

	/**
	 * Sends one change to the owner as an OrderUpdate whose Type is the operation and whose Value
	 * is the line item's values map. Nothing is sent when there is no owner or no item.
	 */
	void sendItemUpdate(LineItem orderItem, String operation)
	{
		if(getModuleData().owner == null || getModuleData().owner.get() == null || orderItem == null)
		{
			return;
		}

		OrderUpdate update = new OrderUpdate();

		update.values.put("Type", operation);
		update.values.put("Value", orderItem.values);
		ModuleManager.getInstance().notifyListener("OrderItemUpdate", update, this, getModuleData().owner.get());
	}

	/**
	 * Batch form used for deleting several items: null items are skipped, and nothing is sent when
	 * none remain.
	 */
	void sendItemUpdates(ArrayList<LineItem> orderItems, String operation)
	{
		ArrayList<OrderUpdate> updates = new ArrayList<OrderUpdate>();

		if(getModuleData().owner == null || getModuleData().owner.get() == null)
		{
			return;
		}

		for(LineItem orderItem : orderItems)
		{
			if(orderItem != null)
			{
				OrderUpdate update = new OrderUpdate();

				update.values.put("Type", operation);
				update.values.put("Value", orderItem.values);
				updates.add(update);
			}
		}

		if(updates.size() != 0)
		{
			ModuleManager.getInstance().notifyListener("OrderItemUpdateArray", updates, this, getModuleData().owner.get());
		}
	}

	@Override
	public boolean handleEvent(boolean fromUi, String event, Module source)
	{
		return true;
	}

	@Override
	public void setUp()
	{
		Context context = this.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.list_footer, null);
		TextView text = ((TextView)view.findViewById(R.id.textviewLabel));
        text.setTextColor(getModuleData().getColor2("Text", 0xFF999999));
        text.setText(R.string.no_items_found);
        text.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        ((ProgressBar)view.findViewById(R.id.activityIndicator)).setVisibility(View.GONE);

        // The list starts empty, so the footer is shown from the start. It is attached before
        // setAdapter, which ListView requires on older Android versions.
        this.footerView = view;
        this.footerShown = true;
        this.addFooterView(this.footerView);

		// Both must exist before setupAdapter runs and before any message arrives.
		this.orderItems = new ArrayList<Object>();
		this.itemsById = new HashMap<String,Product>();

		setBackgroundDrawable(this.getModuleData().getDrawable("Background", Color.WHITE));

		this.setupAdapter(context, inflater);

		this.setFooterDividersEnabled(false);
		this.setDividerHeight(0);

		CartFetcher fetcher = CartManager.getInstance().createFetcher("Item");

		if(fetcher != null)
		{
			// With this view as listener, fetched products arrive in onItemsLoaded.
			fetcher.listener = this;
		}
		if(fetcher instanceof CartFetchCallbacks.MessageCallback)
		{
			this.itemLoader = (CartFetchCallbacks.MessageCallback)fetcher;
		}
	}

	/**
	 * Collects line items for the selected indexes that are still inside orderItems, clears the
	 * selection, and sends them all in one "Delete" batch.
	 */
	void deleteSelectedItems()
	{
		ArrayList<LineItem> orderItems = new ArrayList<LineItem>();

		for(Integer position : this.itemAdapter.selectedPositions)
		{
			if(position.intValue() < this.orderItems.size())
			{
				HashMap<String,Object> orderValues = ValueParser.toMap(this.orderItems.get(position));
				if(orderValues != null)
				{
					orderItems.add(LineItem.withId(orderValues));
				}
			}
		}
		this.itemAdapter.selectedPositions.clear();

		sendItemUpdates(orderItems, "Delete");
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem)
	{
		boolean handled = false;

		if(menuItem.getItemId() == R.id.delete)
		{
			deleteSelectedItems();

			mode.invalidate();
			handled = true;

			// deleteSelectedItems has already cleared the selection, so after a delete this check
			// passes and the runnable is posted with no delay.
			if(this.itemAdapter.getSelectedCount() == 0)
			{
				invalidateActionModeDelayed(0);
			}
		}

		return handled;
	}

	@Override
	public void onClick(View view)
	{
		// The quantity buttons are ImageButtons that also report here. They take the quantity
		// path, so pressing one never toggles the selection.
		if(view instanceof Button || view instanceof ImageButton)
		{
			onQuantityButtonClick(view);
			return;
		}

		BaseViewController viewController = ModuleManager.getInstance().findViewController(this);

		if(viewController != null && viewController.navigationController != null)
		{
			ActionMode activeActionMode = viewController.navigationController.getActiveActionMode();

			// Outside an action mode, a row click does nothing. With no selection left, the
			// runnable is posted; otherwise invalidate re-runs onPrepareActionMode to update the
			// title.
			if(activeActionMode != null && this.itemAdapter != null)
			{
				int position = view.getId();

				this.itemAdapter.toggleSelection(position);

				if(this.itemAdapter.getSelectedCount() == 0)
				{
					invalidateActionModeDelayed(0);
				}
				else
				{
					activeActionMode.invalidate();
				}

				this.refreshAdapter();
			}
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu)
	{
		MenuInflater inflater = actionMode.getMenuInflater();

		// Clears any old selection. The inflated menu holds the delete entry that
		// onActionItemClicked handles.
		if(this.itemAdapter != null)
		{
			this.itemAdapter.startSelection();
		}
		inflater.inflate(R.menu.delete_selected, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode)
	{
		// Turns selection off and clears the navigation controller's record so that a later long
		// click can start a new mode, then redraws rows without the highlight.
		if(this.itemAdapter != null)
		{
			this.itemAdapter.endSelection();
		}
		BaseViewController viewController = ModuleManager.getInstance().findViewController(this);
		if(viewController != null && viewController.navigationController != null)
		{
			viewController.navigationController.clearActionMode();
		}
		this.refreshAdapter();
	}

	private ActionMode getActiveActionMode()
	{
		// Null unless a view controller with a navigation controller and an activity is found.
		ActionMode activeActionMode = null;

		BaseViewController viewController = ModuleManager.getInstance().findViewController(this);
		if(viewController != null && viewController.navigationController != null && viewController.getActivity() != null)
		{
			activeActionMode = viewController.navigationController.getActiveActionMode();
		}

		return activeActionMode;
	}

	final void invalidateActionMode()
	{
		ActionMode activeActionMode = this.getActiveActionMode();

		if(activeActionMode != null)
		{
			activeActionMode.invalidate();
		}
	}

	@Override
	public boolean onLongClick(View view)
	{
		boolean started = false;
		BaseViewController viewController = ModuleManager.getInstance().findViewController(this);

		if(viewController != null && viewController.navigationController != null)
		{
			Activity activity = viewController.getActivity();

			if(activity != null)
			{
				ActionMode activeActionMode = viewController.navigationController.getActiveActionMode();

				// A mode starts only if none is active. It is stored with the navigation
				// controller so that onClick finds it, and the pressed row becomes the first
				// selection. Returning true consumes the long click.
				if(activeActionMode == null)
				{
					ActionMode.Callback callback = this;
					ActionMode mode = activity.startActionMode(callback);
					viewController.navigationController.setActiveActionMode(mode);

					if(this.itemAdapter != null)
					{
						int position = view.getId();

						this.itemAdapter.toggleSelection(position);
						mode.invalidate();

						this.refreshAdapter();
					}

					started = true;
				}
			}
		}
		return started;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		boolean handled = false;

		if(this.itemAdapter != null)
		{
			int count = this.itemAdapter.getSelectedCount();

			// The title shows the selected count through the x_selected format string. Locale.US
			// keeps the digits independent of the device locale.
			mode.setTitle(String.format(Locale.US, getResources().getString(R.string.x_selected), Integer.valueOf(count)));
			handled = true;
		}

		return handled;
	}

	/**
	 * Supplies colors, drawables, font size and placeholder path. It must be set through
	 * setModuleData before setUp and getView read it.
	 */
	private ModuleData moduleData;

	@Override
	public void setModuleData(ModuleData moduleData)
	{
		this.moduleData = moduleData;
	}

	@Override
	public ModuleData getModuleData()
	{
		return this.moduleData;
	}

}

/*
 * Shows a contact form with an email field and a message field, sent from a send icon in the
 * navigation menu. Callers set the email title and both hints before the view is created, because
 * onViewCreated reads them once. Pressing send checks the email, then checks that the message is
 * not blank, and only then sets the sending flag, shows a blocking overlay and passes the text to
 * the support email service. ContactFormCallback clears the flag and the overlay when the service
 * reports back.
 */
package com.selbelix.engine.controllers;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.SupportEmailService;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.FieldValidator;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.helpers.ValueHolder;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

public class ContactFormController extends BaseViewController implements MenuItem.OnMenuItemClickListener {

	private EditText emailField;
	private EditText contentField;

	private String emailTitle;
	private String emailHint;
	private String contentHint;

	/**
	 * True while a send is outstanding, so further taps are ignored until ContactFormCallback
	 * clears it on success or failure.
	 */
	boolean sending;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		emailField = (EditText) view.findViewById(R.id.tbEmail);
		contentField = (EditText) view.findViewById(R.id.tbContent);

		// The email field's text is pushed right past the title by padding it with the title's
		// label padding plus the measured text width plus 4dp. For example, a title 120px wide on
		// a density-2 screen with 10px label padding gives 10 + 120 + 8 = 138px.
		if (!TextUtils.isEmpty(emailTitle)) {
			TextView tv = (TextView) view.findViewById(R.id.lblEmailTitle);
			tv.setText(emailTitle);

			Rect bounds = new Rect();
			Paint textPaint = tv.getPaint();
			textPaint.getTextBounds(emailTitle, 0, emailTitle.length(), bounds);
			int textWidth = bounds.width();
			int margin = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, view.getResources().getDisplayMetrics());
			emailField.setPadding(tv.getPaddingLeft() + textWidth + margin, 0, 0, 0);
		}

		emailField.setHint(emailHint);
		contentField.setHint(contentHint);

		// Focus and the keyboard go to the email field so typing can start at once.
		emailField.requestFocus();
		toggleKeyboard(emailField, true);

		navigationCallback.setNavigationItem(new ContactMenuItem());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.contactformviewcontroller, null);
		return root;
	}

	/**
	 * These setters take effect only if called before onViewCreated; later values never reach the
	 * views.
	 */
	public void setEmailTitle(String value) {
		emailTitle = value;
	}

	public void setEmailHint(String value) {
		emailHint = value;
	}

	public void setContentHint(String value) {
		contentHint = value;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Validation runs in order and stops at the first problem: an invalid email shows the
		// validator's message, and a message of only whitespace counts as empty because of trim.
		// The method returns false in every case.
		if (!sending) {
			ValueHolder<String> errorMessage = new ValueHolder<String>();
			if (!FieldValidator.validateEmail(emailField.getText().toString(), errorMessage)) {
				AppDialogs.showErrorMessage(view.getResources().getString(R.string.contact_email_not_valid),
						errorMessage.value);
			} else if (TextUtils.isEmpty(contentField.getText().toString().trim())) {
				AppDialogs.showErrorMessage(view.getResources().getString(R.string.contact_body_not_filled), view
						.getResources().getString(R.string.contact_body_not_filled_title));
			} else {
				sending = true;
				OverlayActivityIndicator.showIndicator(navigationController,
						OverlayActivityIndicator.IndicatorStyle.BlackOverlay, "");
				SupportEmailService.getInstance().sendEmail(emailField.getText().toString(),
						contentField.getText().toString(), new ContactFormCallback(this));

				AnalyticsDispatcher.getInstance().setUserProperty("contact form", "contact view controller");
			}
		}
		return false;
	}

	private class ContactMenuItem extends NavigationController.NavigationItem {
		public ContactMenuItem() {
			super("");
		}

		@Override
		public void setupMenu(Menu menu) {
			// The send icon is white by default and black only when the root module is a side-menu
			// tab bar with a light title bar.
			MenuItem menuItem = menu.add("");
			boolean bWhiteBg = true;
			if (ModuleManager.getInstance().getRootModule() instanceof SideMenuTabBarController) {
				bWhiteBg = !((SideMenuTabBarController) ModuleManager.getInstance().getRootModule()).isLightTitlebar();
			}

			int iconResId = bWhiteBg ? R.drawable.contact_form_send_white : R.drawable.contact_form_send_black;
			menuItem.setIcon(iconResId);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menuItem.setOnMenuItemClickListener(ContactFormController.this);
			super.setupMenu(menu);
		}
	}
}

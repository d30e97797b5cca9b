package com.selbelix.engine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class BaseDialog implements DialogInterface.OnShowListener {

	protected String title;


	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)  {
		return null;
	}

	public String getTitle() {
		return title;
	}
	/**
	 * create and show a new dialog
	 */
	@SuppressLint("NewApi")
	public void show(final Context context) {
		// createDialog returns null here, so show does nothing unless a subclass supplies a
		// dialog.
		final Dialog d = createDialog(context);
		if (d !=null ){
			// With no title set, the dialog keeps its own default title.
			if (title != null)
				d.setTitle(title);

			d.setOnShowListener(this);
			// The window resizes when the soft keyboard opens, so the content is not hidden behind
			// it.
			d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			d.show();
		}
	}

	/* Hide the keyboard by code */
	public static void hideKeyboard(final View v) {
		final InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

    @Override
    public void onShow(final DialogInterface dialogInterface) {

    }

    public void onViewCreated(final View view, final Bundle savedInstanceState){

	}

    public void setTitle(String title) {
		this.title = title;
	}
    

    public Dialog createDialog(final Context context){
    	return null;
    }

    /**
     * create a content view for a given context - this content could be used in to create an alert dialog
     * @param context
     * @return
     */
    protected View createContentView(final Context context){

		// There is no container or saved state. onViewCreated runs only when a view was produced.
		final View v = onCreateView(LayoutInflater.from(context), null, null);

		// on view created event
		if (v != null){
			onViewCreated(v, null);
		}

		return v;
	}
}

/*
 * Lists extra tabs as icon rows and pushes the fragment behind a tapped row onto this fragment's
 * navigator. setTabs must be called before the view is created for any rows to appear, because the
 * adapter is built once in onViewCreated.
 */
package com.selbelix.engine.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbelix.engine.BaseFragment;
import com.selbelix.engine.helpers.IconListAdapter;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;

public class MoreTabsController extends BaseFragment implements AdapterView.OnItemClickListener {

	private ArrayList<IconListAdapter.IconListItem> tabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.moretabscontroller, container, false);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView listView = (ListView) view.findViewById(R.id.listView);
		if (tabs != null) {
			listView.setAdapter(new IconListAdapter(getActivity(), tabs));
		}

		listView.setOnItemClickListener(this);
	}

	public void setTabs(ArrayList<IconListAdapter.IconListItem> value) {
		tabs = value;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions outside the list are ignored. Each item's tag must hold a BaseFragment, or the
		// cast throws.
		if (position >= 0 && position < tabs.size()) {
			BaseFragment fragment = (BaseFragment) tabs.get(position).tag;
			navigator.pushFragment(fragment, true);
		}
	}

}

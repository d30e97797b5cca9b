/*
 * Shows a list of icon items. When one is tapped, it pushes the BaseViewController stored in that
 * item's tag onto the navigation controller. Items appear only if setItems ran before the view was
 * created; otherwise the list gets no adapter.
 */
package com.selbelix.engine.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.helpers.IconListAdapter;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;

public class MoreTabsController2 extends BaseViewController implements AdapterView.OnItemClickListener
{
	private ArrayList<IconListAdapter.IconListItem> items;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		ListView list = (ListView) view.findViewById(R.id.listView);
		
		if(items != null)
			list.setAdapter(new IconListAdapter(getActivity(), items));
		list.setOnItemClickListener(this);
	}
	
	public void setItems(ArrayList<IconListAdapter.IconListItem> items)
	{
		this.items = items;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.moretabscontroller, container, false);
		
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Ignores positions outside the items range; for example, position 5 with 5 items is
		// rejected.
		if(position < 0 || position >= items.size())
			return;
		
		// The tag must hold a BaseViewController, or this cast throws.
		BaseViewController item = (BaseViewController) items.get(position).tag;
		this.navigationController.push(item, null, true);
	}
}

/*
 * Placeholder module screen: it inflates a fixed layout without attaching it to the container, and
 * its setup only hands the module's configuration data to initData, adding no behaviour of its
 * own.
 */
package com.selbelix.engine.modules.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbelix.engine.modules.ActivityModule;
import com.wix.touch.standalone.app.R;

public class UnimplementedDemoActivity extends ActivityModule {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        ViewGroup        root   = null;
        
        root = (ViewGroup)inflater.inflate(R.layout.unimplementeddemoactivity, container, false);
        
        return root;

    }

    @Override
    public void setUp() {
        initData(getModuleData().data);

    }


}

package com.selbelix.engine.helpers;

import android.view.View;

class MallTranslationResetRunnable extends ObjectRunnable{

    final MallOptionsMenu menu;

    MallTranslationResetRunnable(MallOptionsMenu menu, Object target)
    {
        super(target);
        this.menu = menu;
    }
    @Override
    public void run() {
        ((View)target).setTranslationX(0.0f);
    }
}

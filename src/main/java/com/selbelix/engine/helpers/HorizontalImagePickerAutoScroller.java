package com.selbelix.engine.helpers;

class HorizontalImagePickerAutoScroller implements Runnable {

    final HorizontalImagePicker picker;

    HorizontalImagePickerAutoScroller(HorizontalImagePicker picker)
    {
        this.picker = picker;
    }
    @Override
    public void run() {
        picker.autoScrollNext();
        // Reschedules its own task, so scrolling repeats until removed from the handler. The
        // interval is in seconds: 2.5 gives 2500 ms.
        picker.autoScrollHandler.postDelayed(picker.autoScrollTask, Math.round(picker.autoScrollInterval * 1000.0f));
    }
}

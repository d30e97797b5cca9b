/*
 * Reloads the quilt through refreshData if either the product list or the category list is empty.
 * If both have items, it does nothing.
 */
package com.selbelix.engine.modules.view;

class QuiltEmptyCheckRunnable implements Runnable {
    final QuiltView view;

    QuiltEmptyCheckRunnable(QuiltView quiltView) {
        this.view = quiltView;
    }

    @Override
    public void run() {
        if (view.products.size() == 0 || view.categories.size() == 0) {
            this.view.refreshData();
        }
    }
}

package com.selbelix.engine.modules.view;

import android.graphics.Bitmap;

import com.selbelix.engine.asset.ImageCallback;

/**
 * Counts finished image loads for one quilt cell and starts the quilt's entry animation once every
 * pending cell has finished.
 */
class QuiltImageCallback implements ImageCallback {
    final QuiltView.CellView owner;

    QuiltImageCallback(QuiltView.CellView cellView) {
        owner = cellView;
    }

    @Override
    public void onSuccess(Bitmap bitmap, Object index) {
        // A stale result for a different cell, or a null bitmap, is not counted.
        if (index == owner.cell && bitmap != null) {
            owner.quiltView.completedCellCount++;
            if (!owner.quiltView.cellsShown && owner.quiltView.completedCellCount >= owner.quiltView.pendingCellCount) {
                owner.quiltView.startEntryAnimation();
            }
        }
    }

    @Override
    public void onFailure(Throwable e, Object index) {
        // Failures count as finished, so one bad image cannot hold back the entry animation.
        // A stale failure for a different cell is not counted.
        if (index != owner.cell) {
            return;
        }
        owner.quiltView.completedCellCount++;
        if (!owner.quiltView.cellsShown && owner.quiltView.completedCellCount >= owner.quiltView.pendingCellCount) {
            owner.quiltView.startEntryAnimation();
        }
    }
}

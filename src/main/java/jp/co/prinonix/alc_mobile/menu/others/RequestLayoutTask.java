/*
 * Runnable that asks the given view's parent to lay out again. A null view does nothing, and the
 * activity argument is not kept.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.view.View;

class RequestLayoutTask implements Runnable {
    RequestLayoutTask(QrCodeReadActivity activity, View view) {
        this.view = view;
    }

    final View view;

    @Override
    // java.lang.Runnable
    public void run() {
        if (this.view != null) {
            this.view.getParent().requestLayout();
        }
    }
}

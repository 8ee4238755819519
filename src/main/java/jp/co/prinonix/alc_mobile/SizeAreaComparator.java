package jp.co.prinonix.alc_mobile;

import android.util.Size;

import java.util.Comparator;

class SizeAreaComparator implements Comparator<Size> {
    SizeAreaComparator(SurfaceTextureCallback callback) {
    }

    /**
     * The products are computed as long so large sizes do not overflow int. signum returns -1, 0
     * or 1.
     */
    @Override
    public int compare(Size lhs, Size rhs) {
        // We cast here to ensure the multiplications won't overflow
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                (long) rhs.getWidth() * rhs.getHeight());
    }
}

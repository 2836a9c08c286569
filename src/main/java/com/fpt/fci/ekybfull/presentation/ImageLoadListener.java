/*
 * Glide listener for drawable loads that logs each failure or success.
 */
package com.fpt.fci.ekybfull.presentation;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fpt.fci.ekybfull.utils.Logger;

public final class ImageLoadListener implements RequestListener<Drawable> {
    /**
     * Returning true marks the failure as handled, so Glide does not pass it on to the target.
     */
    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        Logger.log("onLoadFailed");
        return true;
    }

    /**
     * Returning false lets Glide deliver the drawable to the target as usual.
     */
    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        Logger.log("onResourceReady");
        return false;
    }
}

package com.velrotor.floatplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.Collections;

/**
 * Loads an image (URL or local path) into an ImageView with Glide, as it is, as a circle, or with
 * rounded corners.
 */
public class GlideImageUtil {

    private static RequestManager sManager;
    private static Context sManagerContext;

    /**
     * Loads for the whole application, as Glide.with does for an application context. Glide.with
     * itself is not called: its other forms name the support library, which this build lacks.
     */
    private static RequestManager glide(Context context) {
        Context app = context.getApplicationContext();
        if (sManager == null || sManagerContext != app) {
            sManager = new RequestManager(app, LifecycleListener::onStart, Collections::emptySet);
            sManagerContext = app;
        }
        return sManager;
    }

    public static void loadImage(Context context, String src, ImageView view) {
        glide(context).load(src).into(view);
    }

    public static void loadCircleImage(Context context, String src, ImageView view) {
        glide(context).load(src).asBitmap().transform(new RoundTransform(context, -1)).into(view);
    }

    public static void loadRoundImage(Context context, String src, ImageView view, int radius) {
        glide(context).load(src).asBitmap().transform(new RoundTransform(context, radius)).into(view);
    }

    /**
     * Rounds the corners by radius px; a negative radius crops the centre square to a circle.
     */
    private static class RoundTransform extends BitmapTransformation {
        private final int radius;

        RoundTransform(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap src, int outWidth, int outHeight) {
            int size = Math.min(src.getWidth(), src.getHeight());
            int w = radius < 0 ? size : src.getWidth();
            int h = radius < 0 ? size : src.getHeight();
            Bitmap out = pool.get(w, h, Bitmap.Config.ARGB_8888);
            if (out == null) {
                out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            m.setTranslate((w - src.getWidth()) / 2f, (h - src.getHeight()) / 2f);
            shader.setLocalMatrix(m);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            float r = radius < 0 ? size / 2f : radius;
            new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
            return out;
        }

        @Override
        public String getId() {
            return "GlideImageUtil.RoundTransform(" + radius + ")";
        }
    }
}

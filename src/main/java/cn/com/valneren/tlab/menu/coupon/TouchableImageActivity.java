/*
 * Loads the image at the "webview.url" extra through a Volley ImageLoader backed by the coupon
 * image cache, and once a bitmap arrives switches the ImageView to matrix mode and fits it
 * centered after layout. Every touch goes to onImageTouch, which feeds the ScaleGestureDetector
 * and handles one-finger drags; ScaleListener handles pinches. Drag, zoom and fit all edit the one
 * mMatrix, call keepInView to pull the image back into view, and apply it with setImageMatrix. The
 * pending load is cancelled in onDestroy.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.utils.UtilLog;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 全屏显示优惠券图片（"webview.url"），可以双指缩放、单指拖动。
 */
public class TouchableImageActivity extends BaseActivity {

    /**
     * Largest zoom as a multiple of the fit scale, e.g. fit 0.5 allows up to 2.0.
     */
    private static final float MAX_SCALE_TIMES = 4f;

    private ImageView mImageView;
    private Bitmap mBitmap;
    /**
     * The single transform shared by fitCenter, dragging and zooming.
     */
    private Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    // 图片完整显示在画面中时的缩放比例（最小比例）
    private float mFitScale = 1f;
    /**
     * Last finger position; each drag step moves the image by the difference from it.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Kept so the request can be cancelled when the screen closes.
     */
    private ImageLoader.ImageContainer mImageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_touchable_image);

        mImageView = (ImageView) findViewById(R.id.touchable_image);
        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onImageTouch(event);
            }
        });

        String url = getIntent().getStringExtra("webview.url");
        if (url != null) {
            // Uses the same cache path as CouponCursorAdapter, so an image already cached for the
            // list is read from the cache.
            CouponLruImageCache imageCache = CouponLruImageCache.instance(this, CouponCursorAdapter.COUPONS_SUB_PATH);
            AeonApplication app = (AeonApplication) getApplicationContext();
            ImageLoader imageLoader = new ImageLoader(app.getReqQueue(), imageCache);
            mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // ImageLoader can call back first with no bitmap while the load is pending;
                    // only a real bitmap is shown.
                    if (response.getBitmap() != null) {
                        showBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    UtilLog.e("TouchableImageActivity: " + error.getMessage());
                    // On failure mBitmap stays null, so touches are ignored and only the default
                    // image is shown, centered.
                    mImageView.setScaleType(ImageView.ScaleType.CENTER);
                    mImageView.setImageResource(R.drawable.coupon_detail_default);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (mImageContainer != null) {
            // Cancelling stops the listener from being called after the activity is gone.
            mImageContainer.cancelRequest();
        }
        super.onDestroy();
    }

    private void showBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // setImageMatrix only takes effect in MATRIX scale type.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setImageBitmap(bitmap);
        // 画面的大小确定后再把图片缩放到画面中央
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                fitCenter();
            }
        });
    }

    private void fitCenter() {
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        // The view has no size before layout, and zero sizes would divide by zero below.
        if (mBitmap == null || viewWidth == 0 || viewHeight == 0
                || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
            return;
        }
        // E.g. a 1080x1920 view and a 540x1200 bitmap give min(2.0, 1.6) = 1.6, a 864x1920 image
        // shifted right by (1080 - 864) / 2 = 108 and down by 0.
        mFitScale = Math.min((float) viewWidth / mBitmap.getWidth(),
                (float) viewHeight / mBitmap.getHeight());
        mMatrix.reset();
        mMatrix.postScale(mFitScale, mFitScale);
        mMatrix.postTranslate((viewWidth - mBitmap.getWidth() * mFitScale) / 2,
                (viewHeight - mBitmap.getHeight() * mFitScale) / 2);
        mImageView.setImageMatrix(mMatrix);
    }

    private boolean onImageTouch(MotionEvent event) {
        // Before a bitmap is shown, touches are not consumed and nothing moves.
        if (mBitmap == null) {
            return false;
        }
        // Every event reaches the detector, including those the switch below also handles.
        mScaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // 剩下的手指继续拖动
            int index = event.getActionIndex() == 0 ? 1 : 0;
            mLastX = event.getX(index);
            mLastY = event.getY(index);
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging needs exactly one finger and no pinch in progress, so a pinch does not also
            // pan.
            if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                keepInView();
                mImageView.setImageMatrix(mMatrix);
                mLastX = event.getX();
                mLastY = event.getY();
            }
            break;
        default:
            break;
        }
        // Consuming the events keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * 图片比画面小时放在中央，比画面大时不留出空白。
     */
    private void keepInView() {
        // The bitmap's bounds mapped through the matrix give where the image now sits in the view.
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        float dx = 0;
        float dy = 0;
        // Narrower than the view, it is centered: width 864 at left 50 in a 1080 view gives dx =
        // 108 - 50 = 58. Wider, an edge gap is closed: left 30 gives dx = -30.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float[] values = new float[9];
            mMatrix.getValues(values);
            // Scaling always uses the same factor on both axes, so the X scale is the current
            // zoom.
            float scale = values[Matrix.MSCALE_X];
            float factor = detector.getScaleFactor();
            // 缩放比例限制在完整显示和它的MAX_SCALE_TIMES倍之间
            float target = Math.max(mFitScale, Math.min(scale * factor, mFitScale * MAX_SCALE_TIMES));
            factor = target / scale;
            // Scaling around the fingers' focus point keeps the pinched spot under the fingers.
            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepInView();
            mImageView.setImageMatrix(mMatrix);
            return true;
        }
    }
}

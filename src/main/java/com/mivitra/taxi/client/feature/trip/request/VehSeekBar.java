/*
 * Shows a horizontal seek bar with one stop per entry of the vehicle list. Its thumb is that
 * entry's icon, downloaded from the image URL base plus the icon name, clipped to a circle and
 * cached per vehicle type. setVehicleNears must run first: it stores the list and sets a max of 0
 * or 1500 and the side padding. From then on, onProgressChanged maps progress to an index and
 * swaps the thumb whenever the index changes. Releasing a drag animates to the nearest stop and
 * reports it with fromUser true, and setSelectedVehicle moves there from code and reports fromUser
 * false. A short tap on the thumb reports a click after a 400 ms timer instead.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.SeekBar;

import com.google.common.collect.Iterables;
import com.mivitra.xcar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.DeviceDbHelper;
import unnamed.ScreenUtils;
import unnamed.VehicleNear;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

@SuppressWarnings("ConstantConditions")
public class VehSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    public interface VehSeekBarListener {
        void onVehicleNearChanged(String vehicleId, boolean fromUser);

        void onSeeBarVehicleClick(String vehicleId);
    }

    /**
     * Side length in pixels that every downloaded icon is scaled to before it is clipped to a
     * circle.
     */
    private static final int IMAGE_SIZE = 74;

    /**
     * Marker that onDraw draws at each inner stop. Its bounds are set once at the origin, so each
     * copy is placed by translating the canvas.
     */
    private Drawable nodeDrawable;
    /**
     * Thumb container. Its layer with id normal is swapped for each vehicle's icon, and getThumb
     * returns it, so the superclass and isOverThumb both work with its bounds.
     */
    private LayerDrawable layerDrawable;
    // Save thumb drawable for type car are loaded from server
    // Cache
    private HashMap<String, Drawable> thumbCache = new HashMap<>();

    private Drawable backgroundDrawable;
    private List<VehicleNear> vehicleNears = new ArrayList<>();
    /**
     * Index of the vehicle whose thumb is shown. It starts at -1, so the first progress change on
     * a non-empty list always loads a thumb.
     */
    private int currentIndex = -1;
    private Interpolator interpolator;
    /**
     * Progress when the current touch began. animateToVehicle starts from it when the touch made
     * at most one user change, and setSelectedVehicle overwrites it with the current progress.
     */
    private int touchStartProgress;
    /**
     * Number of user-made progress changes since the last touch start. More than one means a real
     * drag, so the snap starts from the current progress instead.
     */
    private int userChangeCount;
    /**
     * Pending click timer. A new thumb tap disposes it first, so only the last tap is reported.
     */
    private Disposable timerDisposable;
    private int touchSlop;
    @SuppressWarnings("FieldCanBeLocal")
    private float touchDownX;
    /**
     * Whether the last ACTION_DOWN fell inside the thumb's horizontal bounds.
     */
    private boolean touchOnThumb;
    private VehSeekBarListener listener;

    public VehSeekBar(Context context) {
        this(context, null);
    }

    public VehSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VehSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setListener(VehSeekBarListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("ConstantConditions")
    private void init(Context context) {
        // The bar listens to itself, so the three SeekBar callbacks below are its own progress and
        // tracking hooks.
        setOnSeekBarChangeListener(this);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        // Used by isMovedBeyondSlop to tell a tap from a drag.
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The drawables are loaded here after inflation, not in init. onDraw, getThumb and
        // setVehicleNears rely on them, so the bar has to be inflated from XML before use.
        nodeDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_seek_node);
        assert nodeDrawable != null;
        nodeDrawable.setBounds(0, 0, nodeDrawable.getIntrinsicWidth(), nodeDrawable.getIntrinsicHeight());
        layerDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.veh_seek_bar);
        backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_seek_background);
        setThumb(layerDrawable);
        // The same decelerating interpolator is reused by animateToVehicle for the snap animation.
        interpolator = new DecelerateInterpolator();
        setInterpolator(interpolator);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes are counted; the animator's setProgress calls arrive with fromUser
        // false.
        if (fromUser) {
            userChangeCount++;
        }
        // The thumb is reloaded only when the rounded index changes, not on every progress step.
        if (!vehicleNears.isEmpty()) {
            int newIndex = getVehicleIndex(seekBar);
            VehicleNear vn = vehicleNears.get(newIndex);
            if (currentIndex != newIndex) {
                // New vehicle type
                currentIndex = newIndex;
                loadThumb(vn);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userChangeCount = 0;
        touchStartProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Picks the stop nearest the release point. With an empty list the get call throws, so a
        // list has to be set before the bar can be touched.
        final int newIndex = getVehicleIndex(seekBar);
        final VehicleNear vn = vehicleNears.get(newIndex);
        final String vehicleId = vn.getVehicleType();

        // Animation and report also run when the index did not change, so releasing near the same
        // stop still snaps back to it and reports it.
        animateToVehicle(newIndex, true);
        if (listener != null) {
            listener.onVehicleNearChanged(vehicleId, true);
        }
    }

    /**
     * Uses the cached round drawable when there is one. Otherwise, if the entry has an icon name,
     * Glide fetches it and hands it to setRoundedThumb. With neither, the current thumb stays.
     */
    private void loadThumb(final VehicleNear vehicleNear) {
        if (thumbCache.containsKey(vehicleNear.getVehicleType())) {
            setThumbT(thumbCache.get(vehicleNear.getVehicleType()));
        } else if (!TextUtils.isEmpty(vehicleNear.getIcon())) {
            String urlImages = DeviceDbHelper.getInstance(getContext()).getImageUrl();
            String url = urlImages + vehicleNear.getIcon();
            Glide.with(getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    setRoundedThumb(vehicleNear, resource);
                }
            });
        }
    }

    private void setRoundedThumb(VehicleNear vehicleNear, Bitmap bitmap) {
        // The download is asynchronous. If another stop has been selected since, the bitmap is
        // dropped and not cached, so that type is fetched again next time.
        if (currentIndex == vehicleNears.indexOf(vehicleNear)) {
            if (!(bitmap.getHeight() == IMAGE_SIZE && bitmap.getWidth() == IMAGE_SIZE)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, IMAGE_SIZE, IMAGE_SIZE, true);
            }
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            // The corner radius equals the full width, more than half the side, so the rounded
            // rectangle becomes a circle 74 px across.
            final float roundPx = bitmap.getWidth();

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps the icon's pixels only where the circle was painted, which leaves the
            // corners transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            Drawable res = new BitmapDrawable(getResources(), output);
            thumbCache.put(vehicleNear.getVehicleType(), res);
            setThumbT(res);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                // Thumb bounds are relative to the track, so x is shifted by the left padding
                // before it is tested.
                touchOnThumb = isOverThumb(Math.abs(touchDownX - getPaddingLeft()));
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap counts as a click only if it is released (not cancelled), started on the
                // thumb and moved no more than the touch slop. A drag or a tap on the track goes to
                // the normal seek handling.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null && touchOnThumb && !isMovedBeyondSlop(event.getX())) {
                    // Click on thumb. (Not click on background)
                    if (timerDisposable != null && !timerDisposable.isDisposed()) {
                        timerDisposable.dispose();
                    }

                    // The click is reported 400 ms later on the main thread through
                    // onTouchTimeout, which computes the index from the progress at that moment.
                    timerDisposable = Observable.timer(400, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onTouchTimeout, Throwable::printStackTrace);

                    // The event is consumed here, so the superclass never sees the UP and the
                    // progress stays where it is; but when the superclass already started tracking
                    // on the DOWN (pressed: outside a scrolling container) it gets the UP to stop
                    // tracking, and the bar snaps to the nearest stop.
                    return isPressed() ? super.onTouchEvent(event) : true;
                }
        }
        return super.onTouchEvent(event);
    }

    private boolean isOverThumb(float x) {
        Rect bounds = layerDrawable.getBounds();
        return x >= bounds.left && x <= bounds.right;
    }

    /**
     * Uses the same rounding as getVehicleIndex, applied to this bar, to report the stop the bar
     * shows when the timer fires.
     */
    private void onTouchTimeout(Long ignore) {
        int maxProgress = getMax();
        int progress = getProgress();
        int vehicleSize = vehicleNears.size();

        int index = vehicleSize > 1 ? (progress / ((maxProgress + 1) / ((vehicleSize - 1) * 2)) + 1) / 2 : 0;
        VehicleNear vn = vehicleNears.get(index);
        if (listener != null) {
            listener.onSeeBarVehicleClick(vn.getVehicleType());
        }
    }

    private boolean isMovedBeyondSlop(float eventX) {
        float dx = eventX - touchDownX;
        return Math.abs(dx) > touchSlop;
    }

    @Override
    public Drawable getThumb() {
        return layerDrawable;
    }

    /**
     * Puts the new icon into the normal layer and applies the container again with setThumb so the
     * bar picks up the new size. The offset of a third of the width matches the one set in
     * setVehicleNears.
     */
    private void setThumbT(Drawable drawable) {
        layerDrawable.setDrawableByLayerId(R.id.normal, drawable);
        // Correct for drawing horizontal offsets.
        int offset = layerDrawable.getIntrinsicWidth() / 3;

        setThumb(layerDrawable);
        setThumbOffset(offset);
    }

    private void animateToVehicle(int index, boolean animate) {
        // Stop i sits at i * max / (n - 1): with a max of 1500 and four vehicles, index 2 gives
        // 1000. Math.max keeps the divisor at least 1, so a single vehicle gives 0.
        int to = (index * getMax()) / Math.max(1, vehicleNears.size() - 1);
        int from = touchStartProgress;
        // A tap makes at most one user change, so the animation starts from the progress before
        // the touch. A drag starts from where the finger left the bar.
        if (userChangeCount > 1) {
            from = getProgress();
        }
        if (animate) {
            ValueAnimator progressAnimator = ValueAnimator.ofInt(from, to);
            progressAnimator.setDuration(300);
            progressAnimator.setInterpolator(interpolator);
            progressAnimator.addUpdateListener(this::setProgressFromAnimator);
            progressAnimator.start();
        }
    }

    private void setProgressFromAnimator(ValueAnimator animation) {
        setProgress((Integer) animation.getAnimatedValue());
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        // Every progress drawable is passed through mapLayers before the superclass stores it.
        super.setProgressDrawable(mapLayers(d));
    }

    /**
     * Rebuilds a LayerDrawable layer by layer, recursing into nested LayerDrawables and copying
     * each layer's id so that lookups by id keep working. Any other drawable is returned as it is.
     */
    private Drawable mapLayers(Drawable d) {
        if (d instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) d;
            int layerCount = layerDrawable.getNumberOfLayers();

            Drawable drawables[] = new Drawable[layerCount];
            for (int i = 0; i < layerCount; i++) {
                drawables[i] = mapLayers(layerDrawable.getDrawable(i));
            }

            LayerDrawable result = new LayerDrawable(drawables);
            for (int i = 0; i < layerCount; i++) {
                result.setId(i, layerDrawable.getId(i));
            }
            return result;
        } else {
            return d;
        }
    }

    /**
     * Rounds progress to the nearest stop. The divisor is half the stop spacing, so the quotient
     * counts half-steps and (q + 1) / 2 rounds them. With a max of 1500 and four vehicles the
     * half-step is 1501 / 6 = 250: progress 400 gives (1 + 1) / 2 = 1, and progress 800 gives (3 +
     * 1) / 2 = 2. Zero or one vehicle gives 0.
     */
    private int getVehicleIndex(SeekBar seekBar) {
        int maxProgress = seekBar.getMax();
        int progress = seekBar.getProgress();
        int vehicleSize = vehicleNears.size();

        return vehicleSize > 1 ? (progress / ((maxProgress + 1) / ((vehicleSize - 1) * 2)) + 1) / 2 : 0;
    }

    @Override
    public synchronized void onDraw(@NonNull Canvas canvas) {
        // Background and stop markers are drawn only for two or more vehicles, and before the
        // superclass, so the progress and thumb appear on top of them.
        if (vehicleNears.size() > 1) {
            int bgWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int bgHeight = getHeight();

            int left = getPaddingLeft();
            // The right edge mirrors the left padding; setVehicleNears always sets both side
            // paddings to the same value.
            int right = getWidth() - left;
            backgroundDrawable.setBounds(left, getPaddingTop(), right, bgHeight);
            backgroundDrawable.draw(canvas);

            int nodeWidth = nodeDrawable.getIntrinsicWidth();
            int nodeRealWidth = nodeWidth;
            // Centres the marker vertically and shifts it down by half the top padding.
            int posY = (int) (bgHeight / 2f - nodeDrawable.getIntrinsicHeight() / 2f + getPaddingTop() / 2f);

            int childSize = vehicleNears.size();
            int items = childSize - 1, itemWidth = bgWidth / items;
            // Markers go only at the inner stops 1 to n - 2, each centred on left + i * itemWidth,
            // and the two ends get none. With four vehicles there are two markers, at a third and
            // at two thirds of the track.
            for (int i = 1, l = items; i < l; i++) {
                canvas.save();
                int offsetLeft = left + itemWidth * i;
                offsetLeft -= (nodeRealWidth / 2f);
                canvas.translate(offsetLeft, posY);
                nodeDrawable.draw(canvas);
                canvas.restore();
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onInitializeAccessibilityEvent(@NonNull AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    /**
     * Public APIs
     */
    public void setSelectedVehicle(String vehicleId) {
        // Looks among the top-level entries first. When vehicleId belongs to a child, the parent
        // that holds it is selected, because only top-level entries have stops.
        VehicleNear selectedVehicleNear = findNear(vehicleNears, vehicleId);
        int index;

        if (selectedVehicleNear == null) {
            // Cannot find car in first level
            // Finding for child
            for (VehicleNear aVehicleNear : vehicleNears) {
                if (aVehicleNear.getChild() != null) {
                    VehicleNear vehicleNear = findNear(aVehicleNear.getChild(), vehicleId);
                    if (vehicleNear != null) {
                        selectedVehicleNear = aVehicleNear;
                        break;
                    }
                }
            }
        }

        // This fallback takes entry 0, which throws on an empty list, so a non-empty list is
        // required here.
        if (selectedVehicleNear == null) {
            // Cannot found => select first level
            selectedVehicleNear = vehicleNears.get(0);
        }

        // index of parent. For animate & load thumb
        index = vehicleNears.indexOf(selectedVehicleNear);

        // When the index is unchanged, nothing moves and the thumb is kept, but the listener below
        // is still told.
        if (index != currentIndex) {
            // New vehicle type, slid to from where the bar is now, not from an old touch's start
            touchStartProgress = getProgress();
            animateToVehicle(index, true);
            loadThumb(selectedVehicleNear);
        }

        // Reported with fromUser false and with the top-level type, even when a child id was
        // passed in.
        if (listener != null) {
            listener.onVehicleNearChanged(selectedVehicleNear.getVehicleType(), false);
        }
    }

    private VehicleNear findNear(List<VehicleNear> vehicleNears, final String vehicleId) {
        // Returns the first entry whose vehicle type equals vehicleId, or null. Null entries are
        // skipped by isNearForType.
        return Iterables.tryFind(vehicleNears, vehicleNear -> isNearForType(vehicleId, vehicleNear)).orNull();
    }

    private static boolean isNearForType(String vehicleId, VehicleNear vn) {
        return vn != null && vn.getVehicleType().equals(vehicleId);
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        // The list is kept by reference, not copied.
        this.vehicleNears = vehicleNears;

        // Layout params must already be set, because their width is changed here.
        ViewGroup.LayoutParams params = getLayoutParams();
        int maxProgress;
        // One vehicle or none gets a max of 0 and wraps its content, so there is nothing to slide.
        // Two or more get 1500 progress units across the full width.
        if (vehicleNears.size() < 2) {
            maxProgress = 0;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            maxProgress = 1500;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        setMax(maxProgress);
        setLayoutParams(params);

        int paddingDimen = ScreenUtils.paddingRadio(getContext(), vehicleNears.size());
        setPadding(paddingDimen, getPaddingTop(), paddingDimen, getPaddingBottom());
        // Same third-of-width offset as in setThumbT, so the thumb sits the same way before and
        // after an icon loads.
        setThumbOffset(layerDrawable.getIntrinsicWidth() / 3);
        requestLayout();
        invalidate();
    }
}

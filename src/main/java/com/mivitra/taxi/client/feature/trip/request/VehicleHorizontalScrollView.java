/*
 * Shows one radio button per vehicle entry in a horizontally scrolling group, sized so that at
 * most three fit the screen width, and snaps the scroll position to item boundaries.
 * setVehicleNears, or setVehicleNear for a parent's children, reuses radios by vehicle type,
 * reorders and resizes them, and shrinks the label text until the longest name fits. It then drops
 * radios whose type is gone and checks the first radio when none is checked. The touch, scroll and
 * layout callbacks share currentScrollX and the tracking flag to decide when to snap. Checks and
 * taps are passed on through the listener.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.Iterables;
import com.mivitra.xcar.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.DeviceDbHelper;
import unnamed.VehicleNear;
import com.bumptech.glide.Glide;

public class VehicleHorizontalScrollView extends HorizontalScrollView implements View.OnLayoutChangeListener, RadioGroup.OnCheckedChangeListener {
    public interface VehicleScrollListener {
        void onVehicleClick(String vehicleId);

        void onVehicleNearHorizontalChanged(String vehicleId, boolean fromUser);

        void onHideNext(boolean nextHidden);

        void onHidePre(boolean preHiddenIn);

        void backToHome();
    }

    /**
     * Items per page, used both for the item width and for deciding when to hide the next button.
     */
    private static final float VEHICLE_OF_PAGE = 3.0F;

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private boolean nextHidden = false, preHidden = false;

    @SuppressWarnings("unused")
    private VehicleScrollListener listener;
    private TextPaint textPaint;
    private int itemPadding;
    private Interpolator interpolator;

    @BindView(R.id.vehicle)
    RadioGroup mRadioGroup;

    private WindowManager windowManager;
    private VehicleNear vehicleNear;
    private List<VehicleNear> vehicleNears;
    /**
     * Scroll x from the latest onScrollChanged, or as set by onLayoutChange. Every scroll
     * animation starts from it.
     */
    private int currentScrollX;
    /**
     * True from a touch down until up or cancel, and set again when a snap starts. This keeps the
     * scroll steps of a drag or of the snap animation from starting another snap.
     */
    private boolean tracking;
    private float lastTouchX;
    /**
     * Distance of the last move event from the last counted point, not the total drag. A small
     * value on release means the finger had slowed or stopped.
     */
    private float dragDistance;
    /**
     * Set while setVehicleNears checks the first radio, so that check is not reported as a user
     * change.
     */
    private boolean suppressCheckCallback;
    private boolean injected;

    public VehicleHorizontalScrollView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("ConstantConditions")
    public VehicleHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VehicleHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inflated layout has to contain the RadioGroup with id vehicle. It is bound here and
        // then watched for checks and layout changes.
        inflate(context, R.layout.vehicle_horizontal_scroll_view, this);
        ButterKnife.bind(this);
        mRadioGroup.setOnCheckedChangeListener(this);

        // Injection happens only when the context is a BaseActivity.
        if (!injected && context instanceof BaseActivity) {
            ((BaseActivity) context).inject(this);
            injected = true;
        }

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Gap between items and at both ends, used by calcItemWidth and scrollToVehicle.
        itemPadding = getResources().getDimensionPixelSize(R.dimen.pad_28);

        Rect rect = new Rect();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_12));
        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(context, R.color.text));
        textPaint.getTextBounds("W", 0, 1, rect);
        textPaint.setTypeface(Typeface.DEFAULT);

        interpolator = new DecelerateInterpolator();
        mRadioGroup.addOnLayoutChangeListener(this);
    }

    boolean isNextHidden() {
        return nextHidden;
    }

    boolean isPreHidden() {
        return preHidden;
    }

    VehicleNear getVehicleNear() {
        return vehicleNear;
    }

    /**
     * Shows the children of the given entry, so its child list must not be null.
     */
    void setVehicleNear(VehicleNear vehicleNear) {
        this.vehicleNear = vehicleNear;
        setVehicleNears(vehicleNear.getChild());
    }

    public void setListener(VehicleScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Splits the screen width into size items with a gap before, between and after them, counting
     * at most three. With a 1080 px screen and 40 px gaps, three or more items are (1080 - 160) /
     * 3 = 306 px wide, and two are (1080 - 120) / 2 = 480 px.
     */
    private int calcItemWidth(float size) {
        if (size > 3) {
            size = 3;
        }

        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return (int) ((screenSize.x - itemPadding * (1 + size)) / size);
    }

    void setVehicleNears(List<VehicleNear> vehicleNears) {
        this.vehicleNears = vehicleNears;
        // each list is measured from the full size, not from the size an earlier list shrank to
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_12));

        float textSize = 0;
        String longestString = "";
        // Snapshot of the radios taken before any are added. indexOf below and removeStaleRadios
        // see the old set and the old order.
        List<VehicleTypeRadio> vehicleRadios = getVehicleRadios();
        int index = 0, itemWidth = calcItemWidth(vehicleNears.size());
        String urlImages = DeviceDbHelper.getInstance(getContext()).getImageUrl();
        for (VehicleNear vehicleNear : vehicleNears) {
            final VehicleTypeRadio vehicleTypeRadio;

            VehicleTypeRadio found = findRadio(vehicleRadios, vehicleNear.getVehicleType());
            // A type without a radio gets a newly inflated one. It is appended, and since it is
            // not in the snapshot, the position check below moves it into place.
            if (found == null) {
                // Not set it in parent view
                vehicleTypeRadio = (VehicleTypeRadio) inflate(getContext(), R.layout.vehicle_type_radio, null);
                mRadioGroup.addView(vehicleTypeRadio);
            } else {
                vehicleTypeRadio = found;
            }

            // Moves the radio to position index when its position in the snapshot differs.
            if (index != vehicleRadios.indexOf(vehicleTypeRadio)) {
                mRadioGroup.removeView(vehicleTypeRadio);
                mRadioGroup.addView(vehicleTypeRadio, index);
            }

            // Every radio gets the computed width again, since the item count may have changed.
            vehicleTypeRadio.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            vehicleTypeRadio.setListener(vehicleId -> notifyVehicleClick(vehicleId));
            vehicleTypeRadio.setVehicleId(vehicleNear.getVehicleType());
            vehicleTypeRadio.setUrl(Glide.with(getContext()), urlImages + vehicleNear.getImage(), itemWidth);
            vehicleTypeRadio.setText(vehicleNear.getDisplayName());

            // Keeps the widest display name measured at the full text size.
            float width = textPaint.measureText(vehicleNear.getDisplayName());
            if (textSize == 0 || width > textSize) {
                textSize = width;
                longestString = vehicleNear.getDisplayName();
            }

            index++;
        }

        float defaultSize = textPaint.getTextSize();

        // Shrinks the text 1 px at a time until the widest name fits one item width. The resulting
        // size is applied to all radios, not to each separately.
        while (textSize > itemWidth) {
            defaultSize -= 1;
            textPaint.setTextSize(defaultSize);
            textSize = textPaint.measureText(longestString);
        }
        setTextSize(defaultSize);
        // Runs before the check test below, so removing the checked radio clears the check and
        // leads to the first radio being checked.
        removeStaleRadios(vehicleRadios, vehicleNears);

        // With nothing checked, the first radio is checked silently and backToHome is called
        // instead of a change report.
        if (mRadioGroup.getCheckedRadioButtonId() == -1) {
            suppressCheckCallback = true;
            // An empty list leaves no radio to check.
            if (mRadioGroup.getChildCount() > 0) mRadioGroup.check(mRadioGroup.getChildAt(0).getId());
            suppressCheckCallback = false;
            if (listener != null){
                listener.backToHome();
            }
        }
    }

    private void notifyVehicleClick(String vehicleId) {
        if (listener != null) {
            listener.onVehicleClick(vehicleId);
        }
    }

    private void setTextSize(float size) {
        for (VehicleTypeRadio vehicleTypeRadio : getVehicleRadios()) {
            vehicleTypeRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Requires a checked radio, since the view found for the checked id is used directly.
     */
    String getVehicleId() {
        int checkedId = mRadioGroup.getCheckedRadioButtonId();
        VehicleTypeRadio view = mRadioGroup.findViewById(checkedId);
        return view.getVehicleId();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        currentScrollX = l;

        // Resting at the start resets both hidden flags and skips the listener update and the
        // snap.
        if (l == 0 && oldl == 0) {
            nextHidden = false;
            preHidden = false;
            return;
        }

        int parentIndex = getIndexAtScroll(currentScrollX);

        if (listener != null) {
            // Hide button next
            int vehicleSize = vehicleNears.size();
            // Next is hidden when all items fit on one page, or when the index leaves exactly
            // three items to the end: with five vehicles, index 2 hides it.
            nextHidden = vehicleSize <= VEHICLE_OF_PAGE || (vehicleSize - parentIndex) == VEHICLE_OF_PAGE;
            listener.onHideNext(nextHidden);

            // Hide button pre: at the first item there is nothing to scroll back to
            preHidden = parentIndex < 1;
            listener.onHidePre(preHidden);
        }

        // Snap to element when scroll stop
        if (!tracking && Math.abs(l - oldl) < 2) {
            // A step under 2 px while no finger is down marks the end of a fling. Setting tracking
            // first keeps the snap animation's own small steps from starting more snaps until the
            // next release.
            tracking = true;
            snapToNearest();
        }
    }

    // Pages by the view width, then snaps to a vehicle item
    @Override
    public boolean pageScroll(int direction) {
        boolean right = direction == FOCUS_RIGHT;
        int nextX = 0, width = getWidth();

        // At scroll 0, a right page starts from half a gap. The target is clamped so the view
        // never pages past the end of the content, and paging left clamps at 0.
        if (right) {
            nextX = (getScrollX() > 0 ? getScrollX() : itemPadding / 2) + width;
            if (getChildCount() > 0) {
                View view = getChildAt(0);
                if (nextX + width > view.getRight()) {
                    nextX = view.getRight() - width;
                }
            }
        } else {
            nextX = getScrollX() - width;
            if (nextX < 0) {
                nextX = 0;
            }
        }

        // The target x is turned into an item index, and with smooth false the view goes to that
        // item's own boundary. The move is still animated by scrollToVehicle.
        int index = getIndexAtScroll(nextX);
        scrollToVehicle(index, false);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes the average x of all pointers and leaves out the one going up on
        // ACTION_POINTER_UP, so adding or lifting a finger does not make the position jump.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean isPointerUp = action == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = isPointerUp ? event.getActionIndex() : -1;
        float sumX = 0;
        int pointersCount = event.getPointerCount();

        for (int i = 0; i < pointersCount; ++i) {
            if (skipIndex == i)
                continue;
            sumX += event.getX(i);
        }
        int div = isPointerUp ? pointersCount - 1 : pointersCount;
        float x = sumX / div;

        // A new touch sets tracking and the reference point before the superclass decides whether
        // to intercept.
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchX = x;
            tracking = true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean isPointerUp = action == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = isPointerUp ? event.getActionIndex() : -1;
        float sumX = 0;
        int pointersCount = event.getPointerCount();

        for (int i = 0; i < pointersCount; ++i) {
            if (skipIndex == i)
                continue;
            sumX += event.getX(i);
        }
        int div = isPointerUp ? pointersCount - 1 : pointersCount;
        float x = sumX / div;

        switch (action) {
            // lastTouchX and tracking were already set in onInterceptTouchEvent, which sees the
            // down first.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                dragDistance = Math.abs(lastTouchX - x);
                // The reference point moves only after at least 2 px, so tiny jitter builds up
                // until it counts.
                if (dragDistance >= 2) {
                    lastTouchX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                // A slow release snaps here. A faster release leaves a fling running, and
                // onScrollChanged snaps once it slows below 2 px per step.
                if (dragDistance <= 5) {
                    snapToNearest();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void snapToNearest() {
        int index = getIndexAtScroll(currentScrollX);
        scrollToVehicle(index, true);
    }

    /**
     * Uses the same half-step rounding as the seek bar, over the content width. With content 999
     * px wide and four vehicles the half-step is 1000 / 6 = 166, and scroll 300 gives (1 + 1) / 2
     * = 1.
     */
    private int getIndexAtScroll(int scrollX) {
        int width = getChildAt(0).getWidth();
        final int vehicleSize = vehicleNears.size();
        return vehicleSize > 1 ? ((scrollX / ((width + 1) / ((vehicleSize - 1) * 2))) + 1) / 2 : 0;
    }

    private void scrollToVehicle(int index, boolean smooth) {
        int itemWidth = calcItemWidth(vehicleNears.size());
        // Item i starts at i * (itemWidth + itemPadding). When smooth, the nearer of that boundary
        // and the next one is used: with 306 px items and 40 px gaps, index 2 gives 692 or 1038,
        // and from 900 the view goes to 1038.
        int preItemScrollX = (itemPadding + itemWidth) * index;
        int nextItemScrollX = (index + 1) * (itemWidth + itemPadding);
        int scrollTo = preItemScrollX;

        if (smooth) {
            if (Math.abs(currentScrollX - preItemScrollX) > Math.abs(currentScrollX - nextItemScrollX)) {
                scrollTo = nextItemScrollX;
            }
        }

        // Always animated over 300 ms from currentScrollX. Each step calls scrollTo, which updates
        // currentScrollX through onScrollChanged.
        ValueAnimator progressAnimator = ValueAnimator.ofInt(currentScrollX, scrollTo);
        progressAnimator.setDuration(300);
        progressAnimator.setInterpolator(interpolator);
        progressAnimator.addUpdateListener(this::onScrollAnimationUpdate);
        progressAnimator.start();
    }

    private void onScrollAnimationUpdate(ValueAnimator value) {
        int x = (Integer) value.getAnimatedValue();
        scrollTo(x, 0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Skips the check made by code in setVehicleNears.
        if (suppressCheckCallback) {
            return;
        }

        VehicleTypeRadio vehicleTypeRadio = group.findViewById(checkedId);
        // A cleared check passes an id that matches no radio, so nothing is reported.
        if (vehicleTypeRadio != null) {
            String vehicleId = vehicleTypeRadio.getVehicleId();
            if (listener != null) {
                listener.onVehicleNearHorizontalChanged(vehicleId, true);
            }
        }
    }

    /**
     * Removes every radio whose vehicle type is missing from the new list. When that radio is the
     * checked one, the check is cleared first.
     */
    private void removeStaleRadios(List<VehicleTypeRadio> vehicleRadios, List<VehicleNear> newVehicleNears) {
        for (final VehicleTypeRadio radio : vehicleRadios) {
            if (!Iterables.any(newVehicleNears, vehicleNear -> isRadioForNear(radio, vehicleNear))) {
                if (radio.isChecked()) {
                    mRadioGroup.clearCheck();
                }
                mRadioGroup.removeView(radio);
            }
        }
    }

    private static boolean isRadioForNear(VehicleTypeRadio radio, VehicleNear vehicleNear) {
        return vehicleNear != null && radio.getVehicleId().equals(vehicleNear.getVehicleType());
    }

    /**
     * Every child of the group is cast to VehicleTypeRadio, so the group must hold nothing else.
     */
    private List<VehicleTypeRadio> getVehicleRadios() {
        final List<VehicleTypeRadio> vehicleTypeRadios = new ArrayList<>();
        final int childCount = mRadioGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final VehicleTypeRadio radio = (VehicleTypeRadio) mRadioGroup.getChildAt(i);
            vehicleTypeRadios.add(radio);
        }
        return vehicleTypeRadios;
    }

    private VehicleTypeRadio findRadio(List<VehicleTypeRadio> radios, final String vehicleId) {
        return Iterables.tryFind(radios, vehicleTypeRadio -> isRadioForId(vehicleId, vehicleTypeRadio)).orNull();
    }

    private static boolean isRadioForId(String vehicleId, VehicleTypeRadio vehicleTypeRadio) {
        return vehicleTypeRadio != null && vehicleTypeRadio.getVehicleId().equals(vehicleId);
    }

    /**
     * Reports the checked radio's type again with fromUser false, so a radio must be checked.
     */
    public void notifyDataSetChanged() {
        if (listener != null) {
            listener.onVehicleNearHorizontalChanged(getVehicleId(), false);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Handle on elements are added in run time (After view loaded); an emptied list has no
        // checked radio to scroll to.
        if (oldRight != right && mRadioGroup.getCheckedRadioButtonId() != -1) {
            // The scroll position is set to the checked radio's left edge, or to half a gap when
            // that edge is 0. The view is then animated to that radio's index boundary, without
            // choosing the nearer boundary.
            final View view = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
            currentScrollX = view.getLeft() != 0 ? view.getLeft() : itemPadding / 2;
            scrollToVehicle(mRadioGroup.indexOfChild(view), false);
        }
    }
}

package talvevan.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 设置页的滑动开关。点击或把滑块拖到另一侧时切换并通知监听器；
 * setChecked()只改显示，不通知（设置页在监听器里根据保存的值回设开关）。
 */
public class PushSlideSwitchView extends View {

    public interface OnSwitchChangedListener {
        void onSwitchChange(PushSlideSwitchView switchView, boolean isChecked);
    }

    private OnSwitchChangedListener listener;
    private boolean mChecked;
    private float downX;
    private float thumbOffset; // 拖动中的滑块位移
    private boolean dragging;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PushSlideSwitchView(Context context) {
        this(context, null);
    }

    public PushSlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnChangeListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    private float thumbRange() {
        return getWidth() - getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(mChecked ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xcc, 0xcc, 0xcc));
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        float x = (mChecked ? thumbRange() : 0) + thumbOffset;
        x = Math.max(0, Math.min(thumbRange(), x));
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x + h / 2, h / 2, h / 2 - 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                thumbOffset = event.getX() - downX;
                if (Math.abs(thumbOffset) > touchSlop) {
                    dragging = true;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                boolean newState;
                if (dragging) {
                    float x = (mChecked ? thumbRange() : 0) + thumbOffset;
                    newState = x > thumbRange() / 2;
                } else {
                    newState = !mChecked;
                }
                thumbOffset = 0;
                if (newState != mChecked) {
                    mChecked = newState;
                    if (listener != null) {
                        listener.onSwitchChange(this, mChecked);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                thumbOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}

package talvevan.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动选项，松手后停在最近的一项；中间一行为选中项。
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private List<String> data = new ArrayList<String>();
    private int selected;
    private float moveOffset; // 拖动中相对选中项的位移（像素）
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        selected = this.data.size() / 2;
        moveOffset = 0;
        invalidate();
    }

    /** 当前选中项，没有数据时为null */
    public String getSelected() {
        if (data.isEmpty()) {
            return null;
        }
        return data.get(selected);
    }

    private float itemHeight() {
        return (float) getHeight() / VISIBLE_ITEMS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + (i - selected) * itemHeight + moveOffset;
            float distance = Math.abs(y - centerY);
            if (distance > getHeight() / 2f + itemHeight) {
                continue;
            }
            float scale = Math.max(0.5f, 1 - distance / getHeight());
            paint.setTextSize(itemHeight * 0.5f * scale);
            paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
            canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveOffset += event.getY() - lastY;
                lastY = event.getY();
                settle(false);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle(true);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** 位移超过半项时换选中项；松手时归位到选中项 */
    private void settle(boolean release) {
        float itemHeight = itemHeight();
        if (itemHeight <= 0 || data.isEmpty()) {
            moveOffset = 0;
            return;
        }
        while (moveOffset > itemHeight / 2 && selected > 0) {
            selected--;
            moveOffset -= itemHeight;
        }
        while (moveOffset < -itemHeight / 2 && selected < data.size() - 1) {
            selected++;
            moveOffset += itemHeight;
        }
        if (release) {
            moveOffset = 0;
        }
    }
}

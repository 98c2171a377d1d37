package talvevan.android.view.swipeback;

public interface SwipeBackActivityBase {
    /**
     * @return the SwipeBackLayout associated with this activity.
     */
    public SwipeBackLayout getSwipeBackLayout();
    
    /**
     * Turns swipe-to-finish on or off for this activity's layout.
     */
    public void setSwipeBackEnable(boolean enable);
    
    /**
     * Scroll out contentView and finish the activity
     */
    public void scrollToFinishActivity();

}

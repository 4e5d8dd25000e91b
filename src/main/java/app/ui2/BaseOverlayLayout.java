package app.ui2;

import android.content.Context;
import android.util.AttributeSet;
import app.OverlayHost;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 覆盖层布局基类
 * <p>
 * 继承自 ConstraintLayout。
 */
public abstract class BaseOverlayLayout extends ConstraintLayout implements OverlayHost {

    /**
     * No code shown reads this constant; it is only a named zero.
     */
    public static final int INITIAL_STATE = 0;

    /**
     * Passes the context and attributes straight to the ConstraintLayout constructor.
     */
    protected BaseOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Layout parameters for a child of a CoordinatorLayout, holding anchor, keyline, gravity,
 * inset-edge and Behavior settings. The XML constructor reads the styled attributes and then
 * creates the Behavior by reflection, caching constructors in a per-thread map held in
 * CoordinatorLayout.sConstructors. blocksDirection maps 0 to the horizontal flag and 1 to the
 * vertical flag.
 */
package app.compat.coordinator;

import A.Styleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.umeng.analytics.pro.A_2;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

final public class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
	public Behavior behavior;
	public boolean behaviorSet = false;
	public int keyline = 0;
	public View anchorView;
	public int anchorGravity = 0;
	public int gravity = -1;
	public int anchorId = -1;
	public int insetEdge = 0;
	public int dodgeInsetEdges = 0;
	public int offsetX;
	public int offsetY;
	public boolean insetsApplied;
	public final Rect insetRect = new Rect();
	public View dodgeView;
	public boolean blocksHorizontal;
	public boolean blocksVertical;
	/**
	 * Both sizes are -2, which is ViewGroup.LayoutParams.WRAP_CONTENT.
	 */
	public CoordinatorLayoutParams() {
		super(-2, -2);
	}
	public CoordinatorLayoutParams(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet, Styleable.CoordinatorLayout_Layout);
		keyline = typedArray.getInteger(0, 0);
		anchorId = typedArray.getResourceId(1, -1);
		anchorGravity = typedArray.getInteger(2, 0);
		gravity = typedArray.getInteger(6, -1);
		insetEdge = typedArray.getInt(5, 0);
		dodgeInsetEdges = typedArray.getInt(4, 0);
		// behaviorSet stays true even when the name is empty and behavior ends up null.
		behaviorSet = typedArray.hasValue(3);
		if (behaviorSet) {
			String name = typedArray.getString(3);
			Behavior parsed;
			if (TextUtils.isEmpty(name)) {
				parsed = null;
			} else {
				// 相对类名补全为完整类名
				if (name.startsWith(".")) {
					name = context.getPackageName() + name;
				} else if (name.indexOf(46) < 0) {
					String widgetPackage = CoordinatorLayout.WIDGET_PACKAGE_NAME;
					if (!TextUtils.isEmpty(widgetPackage)) {
						name = widgetPackage + "." + name;
					}
				}
				try {
					// The map is per thread and keyed by the resolved name, so each thread builds
					// its own cache on first use and looks up each class once.
					ThreadLocal constructorsHolder = CoordinatorLayout.sConstructors;
					Map map = (Map) constructorsHolder.get();
					if (map == null) {
						map = new HashMap<>();
						constructorsHolder.set(map);
					}
					Constructor constructor = (Constructor) map.get(name);
					if (constructor == null) {
						constructor = Class.forName(name, false, context.getClassLoader())
								.getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
						constructor.setAccessible(true);
						map.put(name, constructor);
					}
					parsed = (Behavior) constructor.newInstance(context, attributeSet);
				} catch (Exception e) {
					throw new RuntimeException(A_2.u("Could not inflate Behavior subclass ", name), e);
				}
			}
			behavior = parsed;
		}
		// Every attribute is read before the recycle call, because a recycled TypedArray must not
		// be read again.
		typedArray.recycle();
		if (behavior != null) {
			behavior.onAttachedToLayoutParams(this);
		}
	}
	/**
	 * These copy constructors take only superclass fields from their argument; the fields declared
	 * here keep their initial values.
	 */
	public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
		super(marginLayoutParams);
	}
	public CoordinatorLayoutParams(CoordinatorLayoutParams coordinatorLayoutParams) {
		super(coordinatorLayoutParams);
	}
	public CoordinatorLayoutParams(ViewGroup.LayoutParams layoutParams) {
		super(layoutParams);
	}
	public boolean blocksDirection(int direction) {
		if (direction != 0) {
			if (direction != 1) {
				return false;
			} else {
				return blocksVertical;
			}
		} else {
			return blocksHorizontal;
		}
	}
}

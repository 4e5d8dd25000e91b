/*
 * Static one-line wrappers over platform calls: bar contrast on a Window, session tickets on an
 * SSL socket, creating WindowInsets.Builder objects and setting their inset types, and saving
 * attribute data on a CoordinatorLayout. The class holds no state, and each method passes its
 * arguments straight through.
 */
package app.compat.coordinator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.net.ssl.SSLSockets;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import javax.net.ssl.SSLSocket;

public abstract class WindowCompat {
	public static void disableStatusBarContrast(Window window) {
		window.setStatusBarContrastEnforced(false);
	}
	public static void enableNavigationBarContrast(Window window) {
		window.setNavigationBarContrastEnforced(true);
	}
	public static void enableSessionTickets(SSLSocket sslSocket) {
		SSLSockets.setUseSessionTickets(sslSocket, true);
	}
	public static WindowInsets.Builder newBuilder() {
		return new WindowInsets.Builder();
	}
	public static WindowInsets.Builder newBuilderFrom(WindowInsets windowInsets) {
		// The builder starts from the given insets' values, so setters below change only the types
		// they set.
		return new WindowInsets.Builder(windowInsets);
	}
	public static void saveAttributeData(CoordinatorLayout coordinatorLayout, Context context, int[] attrs, AttributeSet attrsSet, TypedArray data) {
		// The caller's arguments are forwarded with two fixed trailing arguments that callers
		// cannot vary.
		coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attrsSet, data, 2130903417, 0);
	}
	/**
	 * The inset setters mutate the passed builder in place, so several can be chained on one
	 * builder before it is built.
	 */
	public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setMandatorySystemGestureInsets(insets);
	}
	public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setStableInsets(insets);
	}
	public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setSystemGestureInsets(insets);
	}
	public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setSystemWindowInsets(insets);
	}
	public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setTappableElementInsets(insets);
	}
}

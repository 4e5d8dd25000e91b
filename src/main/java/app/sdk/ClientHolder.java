/*
 * Creates one shared client per process on first request. The work is synchronized on the
 * singleton instance, so concurrent first calls to getClient create the client only once.
 */
package app.sdk;

import android.content.Context;

import com.google.android.gms.common.h;

/**
 * 客户端持有类
 * <p>
 * 提供单例模式的客户端实例管理。
 * 确保客户端实例在整个应用生命周期中只创建一次。
 */
public final class ClientHolder {

    /** 单例实例 */
    public static final ClientHolder INSTANCE = new ClientHolder();

    /** 客户端实例，首次获取时创建 */
    public h client = null;

    /**
     * 获取客户端实例
     *
     * @param context 上下文，优先使用其应用上下文
     * @return 客户端实例
     */
    public static h getClient(Context context) {
        ClientHolder holder = INSTANCE;
        synchronized (holder) {
            if (holder.client == null) {
                // The application context is preferred so the cached client is not tied to a
                // short-lived context. The passed context is used only when getApplicationContext
                // returns null.
                Context applicationContext = context.getApplicationContext();
                holder.client = new h(applicationContext != null ? applicationContext : context, (byte) 0);
            }

            return holder.client;
        }
    }
}

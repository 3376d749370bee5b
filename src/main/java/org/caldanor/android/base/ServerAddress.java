/*
 * Holds the app's server addresses in one subclass instance that init builds reflectively from a
 * class name and getInstance returns. bind prefixes request paths with the address stored under
 * base_url in app_config, or the subclass default when none is stored. The push server address,
 * port, id and client group feed the packets that Network sends.
 */
package org.caldanor.android.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 获取服务器的基本地址,并保存起来
 */
public abstract class ServerAddress {
    private String baseUrl = null;
    private Context context;
    
    private static ServerAddress serverAddress;

    public abstract String getPushServiceServerAddress();
    public abstract int getPushServiceServerPort();
    protected abstract String getDefaultAddress();
    
    /**
     * Subclasses may override this; the default 0 is written into each status packet as the push
     * server id, and getClientGroup works the same way.
     */
    public long getPushServerId() {
        return 0;
    }
    
    public long getClientGroup() {
        return 0;
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected static void init(Context context, String subClassName) {
        // The subclass needs a constructor taking exactly one Context; setAccessible lets it be
        // private or protected. On any caught failure the stack trace is printed and the previous
        // instance, null on first start, stays in place.
        try {
            Class subClass = Class.forName(subClassName);
            Class[] argtype = { Context.class };
            Object[] arg = { context };
            Constructor declaredConstructor = subClass.getDeclaredConstructor(argtype);
            declaredConstructor.setAccessible(true);
            serverAddress = (ServerAddress) declaredConstructor.newInstance(arg);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    protected ServerAddress(Context context) {
        this.context = context;
    }
    
    public static ServerAddress getInstance() {
        return serverAddress;
    }
    
    public void setServerAddress(String url) {
        SharedPreferences preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("base_url", url);
        // The cached baseUrl is not reset here, so bind on this instance keeps returning the
        // address it read first; an instance created later reads the new value.
        editor.commit();
    }
    
    public String bind(String requestPath) {
        // The address is read once and then cached. Joining is plain concatenation with no slash
        // added or removed, so base "A/" and path "b" give "A/b".
        if (baseUrl == null) {
            SharedPreferences preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
            baseUrl = preferences.getString("base_url", getDefaultAddress());
        }
        
        return baseUrl + requestPath;
    }
}

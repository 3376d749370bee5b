/*
 * Supplies the locations the base ServerAddress asks for: a fixed default base address for HTTP
 * calls, the push host and port read from the app_config preferences with built-in fallbacks, a
 * fixed push server id, and a client group taken from the area code.
 */
package com.caldanor.dangzheng.base;

import android.content.Context;

import org.caldanor.android.base.ServerAddress;

public class BaseServerAddress extends ServerAddress {
    private Context context;
    
    protected BaseServerAddress(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected String getDefaultAddress() {
        return "http://news-server.example:7788/app/";
    }

    @Override
    public String getPushServiceServerAddress() {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString("push_server_address", "203.0.113.10");
    }

    @Override
    public int getPushServiceServerPort() {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getInt("push_server_port", 6666);
    }

    @Override
    public long getPushServerId() {
        return 20140423;
    }

    @Override
    public long getClientGroup() {
        // parseLong throws NumberFormatException unless the area code is purely numeric, and
        // Resource must be initialized first.
        return Long.parseLong(Resource.getInstance().getUserAreaCode());
    }

}

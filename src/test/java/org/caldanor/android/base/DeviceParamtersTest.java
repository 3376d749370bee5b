/*
 * Uses Robolectric's shadow ConnectivityManager to present a device with no mobile network and one
 * connected Wi-Fi network, then expects the DeviceParamters singleton to report WIFI_NETWORK as
 * its network state.
 */
package org.caldanor.android.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceParamtersTest {

    @Test
    public void wifiOnlyDeviceReportsItsWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null entry takes the mobile network away, so the device looks Wi-Fi only, as the test
        // name says.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // newInstance takes, in order, detailed state CONNECTED, type TYPE_WIFI, subtype 0,
        // available true and state CONNECTED.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(DeviceParamters.WIFI_NETWORK, DeviceParamters.getInstance().getNetworkState());
    }
}

// Stand-in for EasyDeviceInfo (not served here): network state from ConnectivityManager and
// WifiManager, addresses from the network interfaces, through the app's privacy hook.
package github.nisrulz.easydeviceinfo.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.sina.heimao.hook.PrivacyHook;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class EasyNetworkMod {
    private final Context context;

    public EasyNetworkMod(Context context) {
        this.context = context;
    }

    private NetworkInfo activeNetwork() {
        return PrivacyHook.getActiveNetworkInfo((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isWifiEnabled() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    /** The active network's type name, e.g. "WIFI" or "MOBILE"; "unknown" when offline. */
    public String getNetworkType() {
        NetworkInfo info = activeNetwork();
        return info == null ? "unknown" : info.getTypeName();
    }

    public String getIPv4Address() {
        return firstAddress(Inet4Address.class);
    }

    public String getIPv6Address() {
        return firstAddress(Inet6Address.class);
    }

    /** The first non-loopback address of that family, "" when there is none. */
    private String firstAddress(Class<? extends InetAddress> family) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                Enumeration<InetAddress> addresses = PrivacyHook.getInetAddresses(nif);
                for (InetAddress address : Collections.list(addresses)) {
                    if (!address.isLoopbackAddress() && family.isInstance(address)) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}

// Stand-in for EasyDeviceInfo (not served here): the newest last known position of the enabled
// providers, {0, 0} when there is none or no permission.
package github.nisrulz.easydeviceinfo.base;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class EasyLocationMod {
    private final Context context;

    public EasyLocationMod(Context context) {
        this.context = context;
    }

    public double[] getLatLong() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        return best == null ? new double[]{0, 0} : new double[]{best.getLatitude(), best.getLongitude()};
    }
}

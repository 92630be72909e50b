package smartpower.topband.lib_ble;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: keeps the application context for code that has none of its own.
 */
public class BleApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}

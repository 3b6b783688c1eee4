package sg.vallavio.laylio2;

import android.app.Application;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.SdkConfig;
import com.obleno.sdk.SdkParams;

/**
 * Starts the ad SDK when the app starts, against the ad server that the settings name.
 */
public class Laylio2Application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process start, before any activity, service or receiver of the app, so the
        // ad SDK is ready for all of them.
        SdkConfig server = new SdkConfig();
        server.host = getString(R.string.obleno_server_host);
        server.protocol = getString(R.string.obleno_server_protocol);
        server.configName = getString(R.string.obleno_config_name);
        AdSdk.init(this, new SdkParams(), server);
    }
}

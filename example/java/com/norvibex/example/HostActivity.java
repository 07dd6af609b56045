package com.norvibex.example;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;

/**
 * The example Cordova app's activity, as a generated Cordova app has it: it loads the app's page
 * into the web view; Cordova's PluginManager creates the plugins named in res/xml/config.xml.
 */
public class HostActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }

    public CordovaPlugin plugin(String service) {
        return appView.getPluginManager().getPlugin(service);
    }
}

package com.prirator.frame.react;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.prirator.frame.common.base.FMFCompatActivity;
import com.prirator.frame.react.delegate.FMFBaseReactActivityDelegate;

import okhttp3.OkHttpClient;

/**
 * Base activity hosting a React Native component, the activity twin of FMFBaseReactFragment:
 * the delegate is created in onCreate and gets the lifecycle, results, permissions, new intents
 * and back presses.
 */
public abstract class FMFBaseReactActivity extends FMFCompatActivity
        implements DefaultHardwareBackBtnHandler, PermissionAwareActivity, FMFReactActivityPageProperties {

    private FMFBaseReactActivityDelegate mDelegate;

    /**
     * Get the name of the RN Main Component name made registered using "AppRegistry.registerComponent"
     */
    protected String getMainComponentName() {
        return null;
    }

    protected FMFBaseReactActivityDelegate createReactActivityDelegate() {
        return new FMFBaseReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate = createReactActivityDelegate();
        final OkHttpClient client = FMFReactConfigHelper.INSTANCE.getHttpClient();
        if (client != null) {
            // Every OkHttp client React Native builds from now on is the configured one.
            OkHttpClientProvider.setOkHttpClientFactory(() -> client);
        }
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
        FMFReactConfigHelper.INSTANCE.sendEvent("RNPagePauseEvent", getPageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
        FMFReactConfigHelper.INSTANCE.sendEvent("RNPageResumeEvent", getPageName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!mDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (!mDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mDelegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected final ReactNativeHost getReactNativeHost() {
        return mDelegate.getReactNativeHost();
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return mDelegate.getReactInstanceManager();
    }
}

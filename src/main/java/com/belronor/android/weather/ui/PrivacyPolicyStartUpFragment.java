/*
 * Shows the privacy policy in a WebView during startup and moves on once the user agrees.
 * Agreement is stored in WSIAppUiSettings; if it is already stored, initializeContent navigates
 * immediately but still builds the view. Both paths go through handleNavigation, which picks HOME
 * after the first-user-experience flow and FUE_LOCATIONS before it. The policy URL is loaded on
 * every onResume, and onPause stops loading and pauses the WebView, once directly and once by
 * reflection.
 */
package com.belronor.android.weather.ui;

import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The fragment, which is shown during application startup, and contains information about
 * personal data usage by application.
 */
public class PrivacyPolicyStartUpFragment extends WSIAppFragment {

    /**
     * Assigned in initializeContent and used in onResume, which follows it.
     */
    private WebView mWebView;

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.PRIVACY_POLICY;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_privacy_policy_startup;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View contentView) {
        super.initializeContent(inflater, contentView);

        // Final so the agree-button listener can use the same settings object.
        final WSIAppUiSettings uiSettings = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class);

        // Navigation does not return from this method, so the rest of the view setup still runs.
        if (uiSettings.isPrivacyPolicyAgreed()) {
            handleNavigation(uiSettings);
        }

        TextView text = (TextView) Ui.viewById(contentView, R.id.privacy_policy_text);

        // Once the first-user-experience flow has been passed, the extended review text replaces
        // the layout's default.
        if (uiSettings.isFirstUserExperienceFlowPassed()){
            text.setText(R.string.privacy_policy_review_policy_extended);
        }

        View iAgreeBtn = contentView.findViewById(R.id.privacy_policy_i_agree_button_holder);
        iAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreement is stored before navigating, so later starts take the early-navigation
                // path above.
                uiSettings.setPrivacyPolicyAgreed();
                handleNavigation(uiSettings);
            }
        });

        mWebView = (WebView)contentView.findViewById(R.id.privacy_policy_web_view);
        initWebViewSettings(mWebView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume; with LOAD_NO_CACHE set in initWebViewSettings the page is not
        // served from cache.
        mWebView.loadUrl(mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getHelpSettings().getPrivacyPolicyUrl());
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        // getView is null when no view exists; the WebView is looked up again from the view rather
        // than through mWebView.
        View contentView = getView();
        if(contentView != null) {
            WebView view = (WebView)contentView.findViewById(R.id.privacy_policy_web_view);
            view.stopLoading();
            view.onPause();
            // Invokes onPause by name again after the direct call; failures are only logged.
            callHiddenWebViewMethod(view, "onPause");
        }
        super.onPause();
    }

    private void handleNavigation(WSIAppUiSettings uiSettings){
        // Same destination rule as used for an already-agreed policy in initializeContent.
        if (uiSettings.isFirstUserExperienceFlowPassed()) {
            mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.HOME,
                    null, Navigator.NavigationAction.STARTUP);
        } else {
            mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.FUE_LOCATIONS,
                    null, Navigator.NavigationAction.FUE);
        }
    }

    /**
     * Configures the web view which shows the privacy policy.
     *
     * @param webView web view to configure
     */
    private void initWebViewSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // setAllowUniversalAccessFromFileURLs exists from API level 16, so older devices skip it.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        // HTML5 configuration settings.
        webSettings.setDomStorageEnabled(true);
    }

    private void callHiddenWebViewMethod(WebView webView, String name){
        if(webView != null) {
            try {
                // getMethod with no parameter types finds only a public no-argument method,
                // inherited ones included.
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // Each reflection failure is logged at debug level and swallowed, so onPause
                // continues.
                Log.d(mTag, "callHiddenWebViewMethod :: No such method: " + name, e);
            } catch (IllegalAccessException e) {
                Log.d(mTag, "callHiddenWebViewMethod :: Illegal Access: " + name, e);
            } catch (InvocationTargetException e) {
                Log.d(mTag, "callHiddenWebViewMethod :: Invocation Target Exception: " + name, e);
            }
        }
    }
}

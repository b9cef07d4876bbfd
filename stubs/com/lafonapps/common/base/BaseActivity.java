/*
 * Stand-in for the ad SDK's base activity, not the SDK itself: it fetches and shows no ads, makes
 * no network call, and puts a plain placeholder where the banner and the full-screen ad would be.
 */
package com.lafonapps.common.base;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public abstract class BaseActivity extends Activity {
    private static final String AD = "\u5e7f\u544a";

    /**
     * The view the banner goes into.
     */
    protected abstract ViewGroup getBannerContainer();

    /**
     * The banner of this screen.
     */
    public Banner f() {
        return new Banner();
    }

    public void showAd() {
        Toast.makeText(this, AD, Toast.LENGTH_SHORT).show();
    }

    public void onTabSwitched() {
        f().b();
    }

    public class Banner {
        /**
         * Puts the placeholder banner into the banner container, in place of what it held.
         */
        public void b() {
            TextView banner = new TextView(BaseActivity.this);
            banner.setText(AD);
            getBannerContainer().removeAllViews();
            getBannerContainer().addView(banner);
        }
    }
}

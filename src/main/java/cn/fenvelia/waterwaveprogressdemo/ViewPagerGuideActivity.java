/*
 * Shows each string of the guide_pages array as a centred text page in a ViewFlipper that is
 * itself the content view. A tap on the flipper moves one page on, and a tap while the last page
 * shows finishes the activity instead.
 */
package cn.fenvelia.waterwaveprogressdemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dianchiyishengxiufu.co.R;

/**
 * Battery care guide: one page at a time. A tap shows the next page, a tap on the last closes
 * the guide.
 */
public class ViewPagerGuideActivity extends Activity {
    private ViewFlipper pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pages = new ViewFlipper(this);
        for (String text : getResources().getStringArray(R.array.guide_pages)) {
            TextView page = new TextView(this);
            page.setText(text);
            page.setTextSize(20);
            page.setGravity(Gravity.CENTER);
            page.setPadding(48, 0, 48, 0);
            pages.addView(page);
        }
        pages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDisplayedChild is zero-based, so with three pages the last is index 2.
                // Finishing there matters because showNext on the last child would wrap back to
                // the first page, and the guide would never close.
                if (pages.getDisplayedChild() == pages.getChildCount() - 1) {
                    finish();
                } else {
                    pages.showNext();
                }
            }
        });
        setContentView(pages);
    }
}

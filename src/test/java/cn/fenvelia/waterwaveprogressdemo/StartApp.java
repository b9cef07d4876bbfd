/*
 * Launches the main activity under Robolectric, feeds it one sticky battery-changed broadcast, and
 * lets the main looper run so the activity can react. It then reads the resulting views in order:
 * the title, every list row, the ring's content description and whichever panels are visible.
 * Last, it draws the whole window into a PNG.
 */
package cn.fenvelia.waterwaveprogressdemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianchiyishengxiufu.co.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts MainActivity in Robolectric, does the phone's part (one battery broadcast, from -Dlevel,
 * -Dscale, -Dstatus, -Dtemperature and -Dtechnology), prints what the screen shows and saves it
 * as target/screen.png. Not part of the test suite: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each extra falls back to its default when the property is unset or not an integer, so a
        // bare run reports level 57 of scale 100.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", Integer.getInteger("level", 57))
                .putExtra("scale", Integer.getInteger("scale", 100))
                .putExtra("status", Integer.getInteger("status", 2))
                .putExtra("temperature", Integer.getInteger("temperature", 315))
                .putExtra("technology", System.getProperty("technology", "Li-ion")));
        // Robolectric queues broadcast delivery on the paused main looper, so without this idle
        // the views below would still show the state from before the broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("title: " + ((TextView) activity.findViewById(R.id.caitoutar)).getText());
        ListAdapter rows = ((ListView) activity.findViewById(R.id.lv)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index; rows are
            // printed from 1.
            View row = rows.getView(i, null, null);
            System.out.println("row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.ItemTitle)).getText()
                    + " " + ((TextView) row.findViewById(R.id.ItemText)).getText());
        }
        System.out.println("ring: " + activity.findViewById(R.id.my_round_process).getContentDescription());
        for (int panel : new int[]{R.id.qupo, R.id.erjidakaijiemian, R.id.dishangejiemian}) {
            // Panels that are INVISIBLE or GONE are skipped, so zero, one or several lines may
            // print.
            if (activity.findViewById(panel).getVisibility() == View.VISIBLE) {
                System.out.println("visible panel: " + activity.getResources().getResourceEntryName(panel));
            }
        }

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup() having laid out
        // the window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}

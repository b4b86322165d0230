/*
 * The start command (see README): under Robolectric, the host here, launches the manifest's launcher
 * activity with the native game stand-in loaded, lets the splash hand over to the game screen, prints
 * what the screen shows and, where Robolectric's native graphics run, saves a screenshot.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * One Robolectric test drives it all: the activity from Host.launch is dumped by the recursive
 * print, then the latest dialog if it still shows, and the decor view is drawn to a PNG only when
 * the graphics mode property is NATIVE.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        Activity shown = Host.launch(0x20000).get();
        System.out.println("== screen: " + shown.getClass().getName());
        print(shown.getWindow().getDecorView(), "  ");
        // The latest dialog may already be dismissed, so it is dumped only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View root = shown.getWindow().getDecorView();
            // Bitmap.createBitmap throws for a width or height of zero, so the decor view must
            // already be laid out here.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // With start.screenshot unset, file is null and the FileOutputStream constructor
            // throws NullPointerException, which fails the test.
            String file = System.getProperty("start.screenshot");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file);
        }
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            // getResourceEntryName throws Resources.NotFoundException for an id outside the
            // resources, such as a generated one, and the catch then prints the raw integer id
            // instead.
            id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            id = " #" + view.getId();
        }
        // Also matches TextView subclasses such as Button, giving lines like Button #start "Play"
        // 240x96.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

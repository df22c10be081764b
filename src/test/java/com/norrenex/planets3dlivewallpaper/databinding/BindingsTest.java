/*
 * Inflates each generated view binding class and checks that its fields point at the views of its
 * layout, and where those views sit in the tree. The second test binds a root with no children to
 * show how a binding reports a required view it cannot find.
 */
package com.norrenex.planets3dlivewallpaper.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void everyBindingBindsItsLayout() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

        // inflate with no parent returns a binding whose root is the layout's top view, so getRoot
        // and the activityMain field are the same object.
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
        assertSame(main.getRoot(), main.activityMain);
        assertSame(main.imageSplash, main.imageMars.getParent());
        assertSame(main.imageSplash, main.imageView.getParent());
        assertSame(main.activityMain, main.mylist.getParent());

        ActivityMainNoPanoBinding noPano = ActivityMainNoPanoBinding.inflate(inflater);
        assertSame(noPano.activityMain, noPano.mylist.getParent());

        ActivityMainTvBinding tv = ActivityMainTvBinding.inflate(inflater);
        assertSame(tv.activityMainTv, tv.mylist.getParent());

        HelpWindowBinding help = HelpWindowBinding.inflate(inflater);
        assertEquals("Close", help.ButtonClose.getText().toString());
        assertEquals("What does this wallpaper do?", help.TextViewQMessage1.getText().toString());
        // The answer text sits two levels below the scroll view, inside one container between
        // them.
        assertSame(help.scrollViewMain, help.TextViewAMessage2.getParent().getParent());

        PreferenceSeekbarDialogBinding dialog = PreferenceSeekbarDialogBinding.inflate(inflater);
        assertSame(dialog.getRoot(), dialog.seekbar.getParent());
        assertSame(dialog.getRoot(), dialog.seekbarValue.getParent());

        RowlayoutBinding row = RowlayoutBinding.inflate(inflater);
        assertSame(row.getRoot(), row.icon.getParent());
        assertSame(row.getRoot(), row.label.getParent());
    }

    @Test
    public void aMissingViewIsNamed() {
        // bind looks up each required id under the given root. A bare LinearLayout has none of
        // them, so the call throws at the icon lookup, with the full resource name in the message.
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> RowlayoutBinding.bind(new LinearLayout(RuntimeEnvironment.getApplication())));
        assertEquals("Missing required view with ID: com.norrenex.planets3dlivewallpaper:id/icon", e.getMessage());
    }
}

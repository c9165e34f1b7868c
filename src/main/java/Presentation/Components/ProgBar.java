/*
 * Toggles a screen between its loading state and its content: show makes the progress layout
 * visible and takes the main layout out of the layout with GONE, and hide reverses both.
 */
package Presentation.Components;

import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Swaps a screen's progress overlay and its main layout.
 */
public class ProgBar {

    public static void show(ConstraintLayout pgLayout, LinearLayout mainLayout) {
        pgLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    public static void hide(ConstraintLayout pgLayout, LinearLayout mainLayout) {
        pgLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }
}

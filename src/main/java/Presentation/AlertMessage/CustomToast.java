package Presentation.AlertMessage;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast with a title: "title: message", or the message alone when withTitle is false.
 */
public class CustomToast {
    private Toast toast;

    public CustomToast(Context context, String message, String title, int duration, boolean withTitle) {
        toast = Toast.makeText(context, withTitle ? title + ": " + message : message, duration);
    }

    public void show() {
        toast.show();
    }
}

/*
 * Shows short, centered toasts through one shared Toast, so a new message replaces the previous
 * text instead of queueing another toast.
 */
package cn.weldabex.wcsf.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Created with the context of the first call and kept for the life of the process.
     */
    private static Toast toast;

    public static void show(String s, Context context){
        if (toast == null){
            // Created with null text; the message is applied right after by setText.
            toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
            toast.setText(s);
        }else {
            toast.setText(s);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0 ,0);
        toast.show();
    }

    /**
     * Takes a string resource id instead of text.
     */
    public static void show(Context context, int stringId){
        if (toast == null){
            toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
            toast.setText(stringId);
        }else {
            toast.setText(stringId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0 ,0);
        toast.show();
    }

    /**
     * Same behaviour as show(String, Context), with the parameters in the other order.
     */
    public static void show(Context context, String s){
        if (toast == null){
            toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
            toast.setText(s);
        }else {
            toast.setText(s);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0 ,0);
        toast.show();
    }
}

/*
 * On click, opens a fixed web page through an ACTION_VIEW intent on the stored context, then
 * dismisses the dialog. Mode 0 opens one page; mode 1 and every other mode open a second page.
 */
package app.install;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class LinkClickListener implements View.OnClickListener {
    public final int mode;
    public final Context context;
    public final Dialog dialog;

    public LinkClickListener(Context context, Dialog dialog, int mode) {
        this.mode = mode;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Context ctx = context;
        Dialog dlg = dialog;
        switch (mode) {
            case 0:
                // The activity starts before the dismiss. If no app handles the intent,
                // startActivity throws and the dialog stays open.
                ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.portal.example")));
                dlg.dismiss();
                break;
            case 1:
                ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.portal.example/vips")));
                dlg.dismiss();
                break;
            default:
                ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.portal.example/vips")));
                dlg.dismiss();
                break;
        }
    }
}

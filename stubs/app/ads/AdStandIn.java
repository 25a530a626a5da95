// Stand-in for the ad network, which is not rebuilt: no network, no ads; a banner is a plain
// placeholder view with the word "Ad".
package ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdStandIn {

    public static void init(Context context) {
    }

    public static void loadBanner(Context context, LinearLayout layout) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.GRAY);
        layout.addView(banner);
    }
}

/*
 * Stand-in for the ad network's banner view, which is not rebuilt here: a grey strip that says
 * "Ad" once it has loaded with the network ready, and stays empty before.
 */
package standin.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {
    public BannerView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(String placement) {
        setText(AdNetwork.isReady(getContext()) ? "Ad (" + placement + ")" : "");
    }
}

package elvitec.com.noteandmotion.tools;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * One page shown whole in the photo pager: the page's image over its background.
 */
public class FullPhotoView extends ImageView {

    public FullPhotoView(Context context) {
        super(context);
        // FIT_CENTER keeps the aspect ratio and shows the whole image, centred.
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * A page with its own background picture (PNG bytes). The third argument is the
     * adapter's page kind and is not read here.
     */
    public FullPhotoView(Context context, byte[] background, int kind) {
        this(context);
        // Null or empty bytes give a null bitmap, so the page gets a drawable that draws nothing
        // rather than an exception.
        setBackground(new BitmapDrawable(context.getResources(), ImageUtils.Bytes2Bitmap(background)));
    }
}

/*
 * Shows an ad image with a close button inside a fragment. The bitmap may arrive before the view
 * exists, so sendAdImageBitmap either applies it at once or parks it in a static field that
 * onCreateView picks up. Tapping the image reports a click to WeldevoAdsEngine, and tapping the
 * close icon or the surrounding layout reports a close. Either way the fragment then removes
 * itself.
 */
package pl.weldevo.netigenads;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AdsFragment extends Fragment {

    private RelativeLayout adLayout;
    private ImageView closeImage;
    private ImageView adImage;
    /**
     * True only between onCreateView and dismiss, and decides whether a bitmap can be applied to
     * the views yet.
     */
    private boolean created;
    /**
     * Static, so a bitmap sent before the view is inflated survives until onCreateView reads it;
     * dismiss clears it.
     */
    private static Bitmap bitmapToAdd;
    private RelativeLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ad_layout, container, false);
        closeImage = (ImageView) rootView.findViewById(R.id.closeAdImageView);
        closeImage.setOnClickListener(closeClickListener);
        adLayout = (RelativeLayout) rootView.findViewById(R.id.adImageLayout);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rootAdsFragmentLayout);
        // The root layout shares the close listener, so a tap outside the ad image also closes the
        // ad.
        rootLayout.setOnClickListener(closeClickListener);
        adImage = (ImageView) rootView.findViewById(R.id.adImageView);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeldevoAdsEngine.getInstance().adClick();
                dismiss();
            }
        });

        created = true;

        if (bitmapToAdd != null){
            setAdImageBitmap(bitmapToAdd);
        }

        return rootView;
    }
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WeldevoAdsEngine.getInstance().adClose();
            dismiss();
        }
    };
    /**
     * Clears the pending bitmap first because the field is static, so a later instance would
     * otherwise show the old image.
     */
    private void dismiss() {
        bitmapToAdd = null;
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().remove(this).commit();
        created = false;
    }

    public void sendAdImageBitmap(Bitmap bitmap){
        if (created){
            setAdImageBitmap(bitmap);
        }
        else {
            bitmapToAdd = bitmap;
        }
    }

    private void setAdImageBitmap(Bitmap bitmap){
        int adWidth = bitmap.getWidth();
        int adHeight = bitmap.getHeight();

        ViewGroup.LayoutParams params = adLayout.getLayoutParams();
        // The container is sized 1.11 times the bitmap; for example, a 900x675 bitmap gives a
        // 999x749 container after the int casts truncate.
        params.width = (int)(adWidth*1.11f);
        params.height = (int)(adHeight*1.11f);

        adImage.setImageBitmap(bitmap);
    }
}

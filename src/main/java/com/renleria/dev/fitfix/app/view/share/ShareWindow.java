/*
 * Shows a full-width popup grid of share targets at the bottom of the screen and sends a tapped
 * target to the matching share helper, using data fetched on demand from a caller-supplied source.
 * The constructor inflates the layout, sizes the popup, picks the item list by share type and
 * wires the grid, so show can be called right after construction. On a tap, the item's "id"
 * selects mail, a social network, the browser or, for any other id, a background image download
 * whose callback saves the picture to the gallery. Each tap ends by closing the popup.
 */
package com.renleria.dev.fitfix.app.view.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.model.ShareModel;
import com.renleria.dev.fitfix.app.util.ShareUtils;
import com.renleria.dev.framework.imgload.AsyncImageLoader;
import com.renleria.dev.framework.imgload.ImageInfo;
import com.renleria.dev.framework.model.MapEntity;
import com.renleria.dev.framework.util.Loger;
import com.renleria.dev.framework.util.MyApplication;

import java.util.List;
import java.util.Map;

public class ShareWindow {
    private Context mContext;
    private PopupWindow mPopWindow;
    private View mContentView;
    private Button mCancel;
    private GridView mGridView;
    /**
     * Rows backing the grid; each map supplies "icon" and "label" to the adapter and an "id" read
     * on click, and the list is chosen once in the constructor.
     */
    private List<Map<String, Object>> mItemsList;
    /**
     * Queried only at click time, so a source set after show is still used; while it is null a tap
     * just closes the popup.
     */
    private ShareDataSource shareDataSource;
    /**
     * Created on the first save-to-gallery tap and reused for later saves from this same window.
     */
    private AsyncImageLoader asyncImageLoader = null;

    public enum ShareType{
        POST,
        SLIDE
    }

    public interface ShareDataSource{
        /**
         * Keys under which getData's entity holds each value; of these, only key_imageUrlString is
         * read here, for the gallery save.
         */
        int key_title = 1;
        int key_summary = 2;
        int key_urlString = 3;
        int key_imageUrlString = 4;
        int key_videoImageUrlString = 5;
        int key_nid = 6;

        /**
         * Called once per tap, on the click thread, just before the chosen share action runs.
         */
        MapEntity getData();
    }

    public ShareWindow(Context context, ShareType shareType){
        mContext = context;
        mContentView = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.share, null);

        // Height comes from a dimension resource rather than wrapping the content; focusable lets
        // the popup take key and touch focus.
        mPopWindow = new PopupWindow(mContentView,
                LayoutParams.MATCH_PARENT,
                (int)mContext.getResources().getDimension(R.dimen.share_height));
        mPopWindow.setFocusable(true);

        // POST gets the full item list, and any other type (SLIDE) gets the slide list.
        if(shareType == ShareType.POST)
            mItemsList = ShareModel.getItems();
        else
            mItemsList = ShareModel.getItemsForSlide();

        // Must run after mItemsList is set, because the adapter is built from it.
        initViews();
    }

    public void setShareDataSource(ShareDataSource dataSource){
        shareDataSource = dataSource;
    }

    public void show(View parent){
        // Anchored to the bottom of the window that holds parent, with no offset.
        mPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void close(){
        mPopWindow.dismiss();
    }

    private void initViews(){
        mCancel = (Button)mContentView.findViewById(R.id.share_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });

        mGridView = (GridView)mContentView.findViewById(R.id.share_gridView);
        mGridView.setAdapter(getAdapter());
        mGridView.setOnItemClickListener(new ShareItemClickListener());
    }

    private SimpleAdapter getAdapter(){
        // The two arrays pair up by position: each row's "icon" goes to the item image and its
        // "label" to the item label.
        return new SimpleAdapter(mContext, mItemsList, R.layout.share_grid_item,
                new String[]{"icon","label"},
                new int[]{R.id.share_grid_item_image, R.id.share_grid_item_label});
    }

    private class ShareItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowid) {
            // The "id" value is converted to a string and parsed, so it may be stored as an
            // Integer or a String; a missing id throws NullPointerException and a non-numeric one
            // throws NumberFormatException.
            int shareId = Integer.parseInt(mItemsList.get(position).get("id").toString());
            Loger.d("Share Item ID: " + shareId);
            if(shareDataSource != null){
                MapEntity data = shareDataSource.getData();
                // Facebook, Twitter, Pinterest and Google+ all go through shareSns, which receives
                // the id to tell them apart; mail and browser have their own helpers.
                if(ShareModel.ID_MAIL == shareId){
                    ShareUtils.sendMail(mContext, data);
                }else if(ShareModel.ID_FACEBOOK == shareId){
                    ShareUtils.shareSns(mContext, shareId, data);
                }else if(ShareModel.ID_TWITTER == shareId){
                    ShareUtils.shareSns(mContext, shareId, data);
                }else if(ShareModel.ID_PINTEREST == shareId){
                    ShareUtils.shareSns(mContext, shareId, data);
                }else if(ShareModel.ID_BROWSERS == shareId){
                    ShareUtils.openInBrowsers(mContext, data);
                }else if(ShareModel.ID_GOOGLE_PLUS == shareId){
                    ShareUtils.shareSns(mContext, shareId, data);
                }else{
                    // Any other item saves the shared image to the gallery
                    if(asyncImageLoader == null)
                        asyncImageLoader = new AsyncImageLoader(new ShareWindow.SavePhotoCallback(), 5, 20);
                    asyncImageLoader.loadImage(new ImageInfo(data.getString(ShareDataSource.key_imageUrlString)));
                }

            }
            // Runs on every tap, even with no data source; an image save keeps running in the
            // loader after the popup is gone.
            close();
        }
    }

    /**
     * Handles the result of the gallery-save download, showing a toast through the application
     * context either way.
     */
    private class SavePhotoCallback implements AsyncImageLoader.IImageLoadCallback{

        @Override
        public void success(ImageInfo imageInfo) {
            // Runs when the image has loaded; inserts it into the media store and then asks for a
            // media scan (apps may not send the system's media-mounted broadcast).
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), imageInfo.getBitmap(), null, null);
            // Asks for a scan of the external storage root so gallery apps pick up the newly
            // inserted picture.
            mContext.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));

            Toast.makeText(MyApplication.getApp(), R.string.share_save_photo_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void fail(ImageInfo imageInfo) {
            // A failed download only shows the failure toast; nothing is written.
            Toast.makeText(MyApplication.getApp(), R.string.share_save_photo_failed, Toast.LENGTH_SHORT).show();
        }
    }
}

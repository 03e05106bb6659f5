// Stand-in for the online music SDK: a decoded bitmap known by its digest.
package com.baidu.music.manager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

public class Image implements Parcelable {

    private final Bitmap mBitmap;
    private final String mDigest;

    private Image(Bitmap bitmap, String digest) {
        mBitmap = bitmap;
        mDigest = digest;
    }

    public static Image create(Bitmap bitmap, String digest) {
        return bitmap == null ? null : new Image(bitmap, digest);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getDigest() {
        return mDigest;
    }

    public void recycle() {
        mBitmap.recycle();
    }

    public boolean isRecycled() {
        return mBitmap.isRecycled();
    }

    /** Shows the bitmap in the view and tags the view with the digest under tagId. */
    public void renderTo(ImageView view, int tagId) {
        if (!isRecycled()) {
            view.setImageBitmap(mBitmap);
            view.setTag(tagId, mDigest);
        }
    }

    /** Shows the bitmap in each image view of the list whose tag under tagId is tag. */
    public void renderToListView(ListView listView, String tag, int tagId) {
        renderToChildren(listView, tag, tagId);
    }

    private void renderToChildren(ViewGroup group, String tag, int tagId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView && tag != null && tag.equals(child.getTag(tagId))) {
                if (!isRecycled()) {
                    ((ImageView) child).setImageBitmap(mBitmap);
                }
            } else if (child instanceof ViewGroup) {
                renderToChildren((ViewGroup) child, tag, tagId);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mBitmap, flags);
        dest.writeString(mDigest);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            Bitmap bitmap = source.readParcelable(Bitmap.class.getClassLoader());
            return new Image(bitmap, source.readString());
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}

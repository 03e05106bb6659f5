/*
 * Binds a list of Music items to playback-queue rows that show a 1-based index, the title and the
 * artist, and marks the current track with highlight colors and a visible icon. Callers push state
 * in through changeData, updateStatus, updatePlayingPos, updatePlayingStatus and updateAudioID,
 * and getView reads those stored fields whenever the list redraws. When an audio ID is set, the
 * current track is matched by that ID; when the ID is -1, it is matched by position. The playing
 * flag only switches the icon's selected state on the highlighted row.
 */
package com.miraro.music.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.utils.LogHelper;

import java.util.List;

public class PlaySongListAdapter extends BaseAdapter {
    private final String TAG = LogHelper.__FILE__();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Track ID that decides which row is highlighted. It starts at 0, so matching by mCurrentPos
     * only takes effect after updateAudioID(-1) has been called.
     */
    private long mCurrentAudioID;
    private int mCurrentPos;

    private String mCurrentFilePath;
    private int mNormalSongColor;
    private int mNormalArtistColor;
    private int mHignlightSongColor;
    private int mHignlightArtistColor;
    private boolean isPlaying;

    private List<Music> mSongs;

    /**
     * Constructor of <code>PlaySongListAdapter</code>
     *
     * @param context
     *            The context
     */
    public PlaySongListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        // Normal rows use white at reduced alpha: 0xCC for titles, and 0x80 for artists and the
        // index. Highlighted rows use one green for all three texts.
        mNormalSongColor = 0xCCFFFFFF;
        mNormalArtistColor = 0x80FFFFFF;
        mHignlightSongColor = 0xE600A54B;
        mHignlightArtistColor = 0xE600A54B;
    }

    /**
     * Stores the caller's list reference together with the current position and playing flag, then
     * redraws once for all three changes.
     */
    public void changeData(List<Music> mData, int pos, boolean isPlaying) {
        mSongs = mData;
        mCurrentPos = pos;
        this.isPlaying = isPlaying;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null list counts as empty, so the adapter can be attached to a list before changeData
        // is first called.
        return (mSongs == null) ? 0 : mSongs.size();

    }

    @Override
    public Object getItem(int position) {

        return mSongs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the ID, so an ID does not follow a song when the list
        // changes.
        return position;
    }

    public void updateFilePath(final String path) {
        mCurrentFilePath = path;
    }

    public void updateAudioID(final long audioId) {
        mCurrentAudioID = audioId;
    }

    /**
     * A negative pos leaves the current position as it is. Unlike the two single-field updaters
     * below, this method redraws even when nothing has changed.
     */
    public void updateStatus(int pos, boolean isPlaying) {
        if (pos >= 0 && pos != mCurrentPos) {
            mCurrentPos = pos;
        }

        if (this.isPlaying != isPlaying) {
            this.isPlaying = isPlaying;
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws only when pos is non-negative and differs from the stored position.
     */
    public void updatePlayingPos(int pos) {
        if (pos >= 0 && pos != mCurrentPos) {
            mCurrentPos = pos;
            notifyDataSetChanged();
        }
    }

    public void updatePlayingStatus(boolean isPlaying) {
        if (this.isPlaying != isPlaying) {
            this.isPlaying = isPlaying;
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        ImageView mIconView;
        TextView mIndexView;
        TextView mTitleView;
        TextView mArtistView;
        LinearLayout mRoot;
        View mUnderline;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Child views are looked up and cached in a ViewHolder only for newly inflated rows.
        // Recycled rows reuse the holder stored in their tag.
        if (null == convertView) {
            mHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.mmmusic_playback_list_listitem, null);
            mHolder.mRoot = (LinearLayout) convertView.findViewById(R.id.playlist_root);
            mHolder.mIconView = (ImageView) convertView.findViewById(R.id.common_listitem_lefticon);
            mHolder.mIndexView = (TextView) convertView.findViewById(R.id.common_listitem_index);
            mHolder.mTitleView = (TextView) convertView.findViewById(R.id.playlist_songtitle);
            mHolder.mArtistView = (TextView) convertView.findViewById(R.id.playlist_artist);
            mHolder.mUnderline = convertView.findViewById(R.id.underline);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        Music m = (Music) mSongs.get(position);
        boolean bHighlight = false;
        // Example: with mCurrentAudioID at -1 and mCurrentPos at 2, only row 2 is highlighted.
        // With an ID of 42, a YLMusic row matches on its numeric ID, and any other Music matches
        // when its mId string equals "42", ignoring case.
        if (mCurrentAudioID == -1) {// no audio id: highlight by position
            if (mCurrentPos == position) {
                bHighlight = true;
            } else {
                bHighlight = false;
            }
        } else {
            if (m instanceof YLMusic) {
                long _id = ((YLMusic) m).ID;
                if (_id == mCurrentAudioID) {
                    bHighlight = true;
                }
            } else {
                bHighlight = (m != null && ("" + mCurrentAudioID).equalsIgnoreCase(m.mId));
            }
        }

        if (bHighlight) {
            mHolder.mIndexView.setText("" + (position + 1));
            mHolder.mIndexView.setVisibility(View.VISIBLE);

            mHolder.mIconView.setVisibility(View.VISIBLE);

            // The icon's selected state tells playing apart from paused, and only on the
            // highlighted row.
            if (isPlaying) {
                mHolder.mIconView.setSelected(true);
            } else {
                mHolder.mIconView.setSelected(false);
            }
            mHolder.mIndexView.setTextColor(mHignlightArtistColor);
            mHolder.mTitleView.setTextColor(mHignlightSongColor);
            mHolder.mArtistView.setTextColor(mHignlightArtistColor);
            mHolder.mRoot.setPressed(true);
        } else {
            mHolder.mIndexView.setText("" + (position + 1));
            mHolder.mIndexView.setVisibility(View.VISIBLE);

            // The icon is INVISIBLE rather than GONE, so it keeps its space and text stays aligned
            // with the highlighted row.
            mHolder.mIconView.setVisibility(View.INVISIBLE);
            mHolder.mIndexView.setTextColor(mNormalArtistColor);
            mHolder.mTitleView.setTextColor(mNormalSongColor);
            mHolder.mArtistView.setTextColor(mNormalArtistColor);
            convertView.setPressed(false);
        }
        // A null item still gets text: both DatabaseUtils checks are called with null. A real
        // artist name is also passed through the artist check before it is shown.
        if (null != m) {
            mHolder.mTitleView.setText(m.mTitle);
            
            String artist = m.mArtist;
            artist = DatabaseUtils.getCheckedArtistName(mContext, artist);
            mHolder.mArtistView.setText(artist);
        } else {
            mHolder.mTitleView.setText(DatabaseUtils.getCheckedTrackName(mContext, null));
            mHolder.mArtistView.setText(DatabaseUtils.getCheckedArtistName(mContext, null));
        }

        return convertView;
    }
}

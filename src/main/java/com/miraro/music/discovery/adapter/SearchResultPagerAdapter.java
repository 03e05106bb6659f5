/*
 * Pages three search result lists, for songs, artists and albums, in a PagerAdapter. Each page
 * view holds a list view with id search_listview, and page i is driven by the i-th result adapter
 * built in the constructor. Each page also owns a "more" footer with its text view, which callers
 * show or hide, plus a saved first position and top offset so the list can be returned to the same
 * place. instantiateItem wires each list to its adapter, to a scroll-bottom callback that records
 * the position and forwards to the OnScrollBottomListener, and to this class for clicks, which are
 * routed by the list's tag to that page's adapter.
 */
package com.miraro.music.discovery.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.discovery.common.CPSearchResultData;
import com.miraro.music.discovery.view.ScrollLoadListView;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchResultPagerAdapter extends PagerAdapter implements
		AdapterView.OnItemClickListener {

    private static final String TAG = LogHelper.__FILE__();
    private Context mContext;
    /**
     * Page views in order. Every per-page list below is indexed by the same page position.
     */
    private List<View> mViews;
    
    /**
     * Song, artist and album adapters, in that order. notifySearchResultChanged and
     * notifySearchResultUpdate loop over exactly indexes 0 to 2 of this list and of the scroll
     * lists, so at least three pages are needed.
     */
    private List<ISearchResultAdapter> mResultAdapters;
    private List<View> mFootViewForMores;
    private List<TextView> mMoreTextViews;
    /**
     * Per-page scroll state: the pixel top of the first visible child and the first visible
     * position. They are filled when a list reaches its bottom and read by setSelectionFromTop.
     */
    private List<Integer> mListViewTopPos;
    private List<Integer> mListViewFirstPos;
    private List<ListView> mListViews;
    private Handler mHandler;

    /**
     * A null page list leaves every per-page list null, and most public methods then return early.
     * Only the song adapter receives the handler.
     */
    public SearchResultPagerAdapter(Context context, List<View> list, Handler handler) {
        mViews = list;
        mContext = context;
        mHandler = handler;

        if (list != null) {
            mListViews = new ArrayList<ListView>(list.size());
            mResultAdapters = new ArrayList<ISearchResultAdapter>(list.size());
            mFootViewForMores = new ArrayList<View>(list.size());
            mMoreTextViews = new ArrayList<TextView>(list.size());
            mListViewTopPos = new ArrayList<Integer>();
            mListViewFirstPos = new ArrayList<Integer>();
            
            SearchSongResultAdapter adapter = new SearchSongResultAdapter(context);
            adapter.setHandler(mHandler);
            mResultAdapters.add(adapter);
            mResultAdapters.add(new SearchArtistResultAdapter(context));
            mResultAdapters.add(new SearchAlbumResultAdapter(context));
            View moreView = null;
            ListView listview = null;
            for (View view : list) {
            	// Each page view is expected to contain a ListView with this id. A missing one is
            	// stored as null, and getListView then searches the page view again.
            	listview = (ListView) view.findViewById(R.id.search_listview);
            	mListViews.add(listview);
            	moreView = LayoutInflater.from(context).inflate(
            			R.layout.mmmusic_searchmore_foot, null);
                mFootViewForMores.add(moreView);
                TextView mMoreTextView = (TextView) moreView
                        .findViewById(R.id.tingplaza_foot_text);
                mMoreTextViews.add(mMoreTextView);
            	mListViewTopPos.add(0);
            	mListViewFirstPos.add(0);
            }
            
        }
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Removes the stored page view. It is the same object that instantiateItem returned for this
     * position, which is what isViewFromObject compares against.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        final ListView listview = getListView(position);
        if (listview != null) {
            // Older Android versions only accept addFooterView before setAdapter. Adding and at
            // once removing the footer lets the list wrap its adapter for footers, so
            // showFooterView can add the footer later.
            listview.addFooterView(getFootViewForMore(position));
            listview.setAdapter(mResultAdapters.get(position));
            listview.removeFooterView(getFootViewForMore(position));
            // The page index stored as the tag is how onItemClick finds this page's adapter.
            listview.setTag(position);
            listview.setOnItemClickListener(this);
            if (listview instanceof ScrollLoadListView) {
                final int pos = position;
                final ScrollLoadListView mSearchListView = ((ScrollLoadListView) listview);
                mSearchListView
                        .setOnTopOrBottomListener(new ScrollLoadListView.OnScrollTopOrBottomListener() {
                            @Override
                            public void onScrollTop() {
                            }

                            @Override
                            public void onScrollBottom() {
                                // 有头没尾时不显示更多
                                if (mSearchListView.getFooterViewsCount() == 0) {
                                    return;
                                }
                                // Saving the first visible row and its pixel offset before
                                // notifying the listener lets setSelectionFromTop later put the
                                // list back at that spot.
                                if (listener != null) {
                                    mListViewFirstPos.set(pos,
                                            mSearchListView.getFirstVisiblePosition());
                                    View firstChild = mSearchListView.getChildAt(0);
                                    mListViewTopPos.set(pos, firstChild == null ? 0 : firstChild.getTop());
                                    listener.onScrollBottom(mSearchListView);
                                }
                            }
                        });

                // Artist and album lists get the pause-on-scroll behaviour; the song list does
                // not.
                if (!(mResultAdapters.get(position) instanceof SearchSongResultAdapter)) {
                    mSearchListView.setPauseOnScrollListener();
                }
            }
        }
        return mViews.get(position);
    }

    /**
     * Prefers the list cached by the constructor and falls back to a lookup in the page view. An
     * out-of-range position throws.
     */
    public ListView getListView(int position){
    	ListView view = null;
    	
    	if (mListViews != null) {
			view = mListViews.get(position);
			if (view != null) {
				return view;
			}
		}
        if (mViews == null) {
        	return null;
		}
	    view = (ListView) mViews.get(position).findViewById(R.id.search_listview);
        return view;
    }
    
    public void setListVisibility(int visiable) {
        if (mViews == null) {
            return;
        }
        for (int i = 0; i < mViews.size(); i++) {
            ListView list = getListView(i);
            if (list != null) {
                list.setVisibility(visiable);
            }
        }
    }
    
    /**
     * Returns the cached footer when one exists. Otherwise it rebuilds the footer and text lists
     * for all pages, one per cached list view, so after unShowAllFilterFooterView has cleared
     * them, the next call creates new footers for every page at once. The rebuild needs mListViews
     * to be non-null.
     */
    public View getFootViewForMore(int position) {
        if (mFootViewForMores != null && mFootViewForMores.size() > position 
    			&& mFootViewForMores.get(position) != null) {
			return mFootViewForMores.get(position);
		} else if (mFootViewForMores == null) {
			mFootViewForMores = new ArrayList<View>();
		}
        mFootViewForMores.clear();
        if (mMoreTextViews == null) {
			mMoreTextViews = new ArrayList<TextView>();
		}
        mMoreTextViews.clear();
        View view = null;
        TextView mMoreTextView = null;
        // Rebuild one footer per list view
        for (@SuppressWarnings("unused") ListView listView : mListViews) {
        	view = LayoutInflater.from(mContext).inflate(
					R.layout.mmmusic_searchmore_foot, null);
			mFootViewForMores.add(view);
			mMoreTextView = (TextView) view.findViewById(R.id.tingplaza_foot_text);
			mMoreTextViews.add(mMoreTextView);
		}
        return mFootViewForMores.get(position);
    }
    
    /**
     * Calling getFootViewForMore first rebuilds mMoreTextViews if it was cleared, which keeps the
     * two lists the same length before indexing.
     */
    public TextView getMoreTextView(int position) {
        getFootViewForMore(position);
        return mMoreTextViews.get(position);
    }
    
    /**
     * Sets each page's footer text to the loading string. After the lists have been cleared, the
     * loop runs zero times.
     */
    public void showMoreLoading() {
        if (mMoreTextViews == null) {
			return;
		}
        for (int i = 0; i < mMoreTextViews.size(); i++) {
        	getMoreTextView(i).setText(R.string.online_loading);
		}
    }
    
    /**
     * The footer is added only when the list has none, so repeated calls don't stack footers. Its
     * text is reset to the "more" string each time.
     */
    public void showFooterView(int position) {
        ListView mSearchListView = getListView(position);
        if (mSearchListView != null) {
            if (mSearchListView.getFooterViewsCount() == 0) {
                mSearchListView.addFooterView(getFootViewForMore(position));
            }
            getMoreTextView(position).setText(R.string.str_online_more_music);
        }
    }

    /**
     * Removes this page's cached footer only when the list currently has a footer attached.
     */
    public void unShowFooterView(int position) {
        ListView mSearchListView = getListView(position);
        View footView = getFootViewForMore(position);
        if (footView != null && mSearchListView != null
                && mSearchListView.getFooterViewsCount() != 0) {
            mSearchListView.removeFooterView(footView);
        }
    }
    
    /**
     * After removing every footer, the cached footers and texts are dropped, so the next footer
     * request inflates fresh views for all pages.
     */
    public void unShowAllFilterFooterView() {
        if (mViews == null) {
            return;
        }
        for(int j = 0; j < mViews.size(); j++)
        	unShowFooterView(j);
        mFootViewForMores.clear();
        mMoreTextViews.clear();
    }

    public void showAllFilterFooterView() {
        if (mViews == null) {
            return;
        }
        for(int j = 0; j < mViews.size(); j++)
        	showFooterView(j);
    }
    
    /**
     * Appends the result to one page's adapter, which merges it into what that adapter already
     * holds.
     */
    public void notifySearchResultChanged(int position, CPSearchResultData searchResult) {
        if(mResultAdapters == null){
            return;
        }
        ISearchResultAdapter adapter = mResultAdapters.get(position);
        if(adapter == null){
            return;
        }
        adapter.notifyListDataAdd(searchResult);
    }
    
	/**
	 * Hands the same result to each of the three adapters in turn.
	 */
	public void notifySearchResultChanged(CPSearchResultData searchResult){
        if (mResultAdapters == null || mViews == null) {
            return;
		}
		int count = 3;
        for (int i = 0; i < count; i++) {
        	notifySearchResultChanged(i, searchResult);
		}
    }
    
    /**
     * Replaces the data in all three adapters and resets their saved scroll state to row 0 with
     * offset 0, so a later setSelectionFromTop goes to the top. A null result is passed on as
     * null, which makes the artist adapter empty both of its sections.
     */
    public void notifySearchResultUpdate(CPSearchResultData searchResult) {
        if (mResultAdapters == null || mViews == null) {
            return;
        }

        for (int i = 0; i < 3; i++) {
        	// 更新位置信息
            mListViewFirstPos.set(i, 0);
            mListViewTopPos.set(i, 0);
            
            ISearchResultAdapter adapter = mResultAdapters.get(i);
            if (adapter == null) {
                continue;
            }
            if (searchResult != null) {
                adapter.notifyListDataChange(searchResult);
            } else {
                adapter.notifyListDataChange(null);
            }
        }
    }
    
    /**
     * Restores the position saved by the scroll-bottom callback, or the top after
     * notifySearchResultUpdate.
     */
    public void setSelectionFromTop(int position) {
        ListView mSearchListView = getListView(position);
        if (mSearchListView != null) {
            mSearchListView.setSelectionFromTop(mListViewFirstPos.get(position),
            		mListViewTopPos.get(position));
            
        }
     }
    
    public interface OnScrollBottomListener {
		public void onScrollBottom(ListView mListView);
	}
    
    /**
     * Single receiver for bottom-of-list events. While it is null, reaching the bottom does
     * nothing and no position is saved.
     */
    private OnScrollBottomListener listener;

	public void setOnScrollListener(OnScrollBottomListener listener) {
		this.listener = listener;
	}
    
    /**
     * arg0 is the clicked list, whose tag instantiateItem set to its page index, and arg2 is the
     * row position, which is passed on to that page's adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    		long arg3) {
    	CoolLog.d(TAG, "onItemClick pos:" + arg2);
		int filter = (Integer) arg0.getTag();
		mResultAdapters.get(filter).onItemClick(arg2);
    }
    
}

/*
 * Wraps one search keyword so it can be passed between Android components as a Parcelable, sorted
 * and matched. writeToParcel writes only the keyword and CREATOR reads that one string back into a
 * new bean; compareTo and equals both work on the keyword alone.
 */
package com.miraro.music.discovery.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchWordsBean implements Parcelable,
        Comparable<SearchWordsBean> {
    private String mKeyWord;

    public SearchWordsBean(String str) {
        mKeyWord = str;
    }

    public void setKeyWord(String str) {
        mKeyWord = str;
    }

    public String getKeyWord() {
        return mKeyWord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mKeyWord);
    }

    public static final Parcelable.Creator<SearchWordsBean> CREATOR = new Parcelable.Creator<SearchWordsBean>() {

        @Override
        public SearchWordsBean createFromParcel(Parcel source) {
            // Reads the same single string writeToParcel wrote, keeping the parcel order in step.
            SearchWordsBean searchSuggestBean = new SearchWordsBean(
                    source.readString());
            return searchSuggestBean;
        }

        @Override
        public SearchWordsBean[] newArray(int size) {
            return new SearchWordsBean[size];
        }

    };

    @Override
    public int compareTo(SearchWordsBean another) {
        // Plain case-sensitive String ordering, so "Rock" sorts before "jazz".
        return getKeyWord().compareTo(another.getKeyWord());
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        // A bean also equals a bare String: new SearchWordsBean("jazz").equals("jazz") is true.
        if (o instanceof String) {
            String str = (String) o;
            ret = getKeyWord().equals(str);
        } else if (o instanceof SearchWordsBean) {
            SearchWordsBean bean = (SearchWordsBean) o;
            ret = getKeyWord().equals(bean.getKeyWord());
        } else {
            ret = super.equals(o);
        }
        return ret;
    }

}

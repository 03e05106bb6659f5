// Stand-in for the online music SDK: the banner entries of the catalogue.
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.Catalogue;
import com.baidu.music.model.FocusItem;
import com.baidu.music.model.FocusList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusManager {

    public interface FocusListener {
        void onGetFocusList(FocusList focusList);
    }

    public void getFocusListAsync(Context context, FocusListener listener) {
        Request.submit(() -> {
            FocusList list = new FocusList();
            JSONArray focus = Catalogue.get().list("focus");
            for (int i = 0; i < focus.length(); i++) {
                JSONObject json = focus.optJSONObject(i);
                FocusItem item = new FocusItem();
                item.mType = json.optInt("type");
                item.mCode = json.optString("code");
                item.mImageUrl = json.optString("image");
                list.addItem(item);
            }
            return list;
        }, listener::onGetFocusList);
    }
}

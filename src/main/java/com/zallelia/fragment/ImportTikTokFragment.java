package com.zallelia.fragment;

import android.os.Bundle;

import com.zallelia.adapter.ImportAdapter;

/**
 * The TikTok twin of ImportInstagramFragment: the user's TikTok videos (their covers and
 * captions) become posts the same way.
 */
public class ImportTikTokFragment extends ImportInstagramFragment implements ImportAdapter.TiktokListener {

    @Override
    public void initUI(Bundle savedInstanceState) {
        super.initUI(savedInstanceState);
        title.setText("TikTok");
    }

    @Override
    protected ImportAdapter newAdapter() {
        return new ImportAdapter(mContext, mediaList, (ImportAdapter.TiktokListener) this);
    }

    @Override
    protected String service() {
        return "tiktok";
    }

    @Override
    public void onTicked(String url, String caption, String id) {
        selected.put(url, caption);
    }

    @Override
    public void onUnticked(String url, String caption, String id) {
        selected.remove(url);
    }
}

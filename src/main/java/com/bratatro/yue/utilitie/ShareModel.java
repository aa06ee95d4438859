package com.bratatro.yue.utilitie;

import com.bratatro.yue.base.BaseActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares the sponsor's link (title, description, image) to WeChat friends or moments through
 * Umeng; the listener hears how it went.
 */
public class ShareModel {
    private final UMShareListener listener;
    private BaseActivity activity;
    private final ShareSponsor sponsor;

    public ShareModel(UMShareListener listener, BaseActivity activity, ShareSponsor sponsor) {
        this.listener = listener;
        this.activity = activity;
        this.sponsor = sponsor;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /** Nothing happens without an activity. */
    public void share() {
        if (activity == null) {
            return;
        }
        ShareData data = sponsor.getShareData();
        UMWeb web = new UMWeb(data.getUrl());
        web.setTitle(data.getTitle());
        web.setDescription(data.getDescription());
        web.setThumb(new UMImage(activity, data.getImage()));
        new ShareAction(activity)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(listener)
                .open();
    }

    /** Who has something to share. */
    public interface ShareSponsor {
        ShareData getShareData();
    }

    /** A link to share; also read from a page's JSON (title, image, url, description). */
    public static class ShareData {
        private String title;
        private String image;
        private String url;
        private String description;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}

/*
 * Ad banner with an image URL, a link and the municipality ids it targets. valid() needs both URLs
 * non-empty, and filter narrows a list in place to ads aimed at any of the given ids.
 */
package jp.fentaria.bcp.model.ad;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.fentaria.bcp.model.Model;

/**
 * 広告バナー
 */
public class AdDataModel extends Model {
    /** 画像のURL */
    public String bannar;

    /** タップで開くURL */
    public String link;

    /** 配信先の市区町村コード */
    public List<String> shikuchousonIds;

    @Override
    public boolean valid() {
        return !isEmpty(bannar) && !isEmpty(link);
    }

    /**
     * 配信先にshikuchousonIdsのどれも含まない広告をadsから取り除く
     */
    public static void filter(List<String> shikuchousonIds, List<AdDataModel> ads) {
        // Removing through the iterator avoids ConcurrentModificationException and keeps the
        // survivors in order; ads must be a modifiable list.
        Iterator<AdDataModel> it = ads.iterator();
        while (it.hasNext()) {
            AdDataModel ad = it.next();
            // An ad with no target list is dropped. An empty id list drops every ad, because
            // disjoint is true when the lists share nothing.
            if (ad.shikuchousonIds == null || Collections.disjoint(ad.shikuchousonIds, shikuchousonIds)) {
                it.remove();
            }
        }
    }
}

package app.weather;

/**
 * Remote settings, each field tagged with its key name. Unset fields stay null, except the two int
 * triggers, which stay 0.
 */
public class RemoteConfig  {
    @a8.c_2("ARTICLE_LIST_RECTANGLE")
    @a8.a_2
    private String articleListRectangleAdId;
    @a8.c_2("ARTICLE_TOP_BANNER")
    @a8.a_2
    private String articleTopBannerAdId;
    /**
     * The key is spelled INTERSITIEL and differs from the field name. Match the key, not the
     * field, when the source changes.
     */
    @a8.c_2("INTERSITIEL")
    @a8.a_2
    private String interstitialAdId;
    @a8.c_2("REST_BANNER")
    @a8.a_2
    private String restBannerAdId;
    @a8.c_2("date")
    @a8.a_2
    private String configDate;
    @a8.c_2("bigaddid")
    @a8.a_2
    private String bigAdId;
    @a8.c_2("season")
    @a8.a_2
    private String season;
    /**
     * Boxed Integer, so it may be null; unboxing without a check throws. daysNumber behaves the
     * same way.
     */
    @a8.c_2("adlaunchtimeout")
    @a8.a_2
    private Integer adLaunchTimeout;
    @a8.c_2("ad")
    @a8.a_2
    private String adUnit;
    @a8.c_2("bigadpriority")
    @a8.a_2
    private String bigAdPriority;
    @a8.c_2("fanbig")
    @a8.a_2
    private String fanBigAdId;
    @a8.c_2("alaunch")
    @a8.a_2
    private String adLaunch;
    @a8.c_2("flaunch")
    @a8.a_2
    private String fanLaunch;
    @a8.c_2("adbig")
    @a8.a_2
    private String adBigId;
    @a8.c_2("adsmall")
    @a8.a_2
    private String adSmallId;
    @a8.c_2("adarticles")
    @a8.a_2
    private String adArticles;
    /**
     * Arrives as a String and must be parsed before any numeric use.
     */
    @a8.c_2("maxbigads")
    @a8.a_2
    private String maxBigAds;
    @a8.c_2("actionsadtrigger1")
    @a8.a_2
    private int actionsAdTrigger1;
    @a8.c_2("actionsadtrigger2")
    @a8.a_2
    private int actionsAdTrigger2;
    /**
     * All hour settings are Strings, not numbers.
     */
    @a8.c_2("nighthour")
    @a8.a_2
    private String nightHour;
    @a8.c_2("noonhour")
    @a8.a_2
    private String noonHour;
    @a8.c_2("eveninghour")
    @a8.a_2
    private String eveningHour;
    @a8.c_2("morninghour")
    @a8.a_2
    private String morningHour;
    @a8.c_2("hour")
    @a8.a_2
    private String hour;
    @a8.c_2("prem")
    @a8.a_2
    private String premiumLink;
    @a8.c_2("daysnumber")
    @a8.a_2
    private Integer daysNumber;
    @a8.c_2("mtk")
    @a8.a_2
    private String trackingKey;
    @a8.c_2("atk")
    @a8.a_2
    private String analyticsKey;
    @a8.c_2("gmaps")
    @a8.a_2
    private String mapsUrl;
    @a8.c_2("gmapslimits")
    @a8.a_2
    private String mapsLimits;
    @a8.c_2("im")
    @a8.a_2
    private String imageUrl;
    @a8.c_2("alerttextforeign")
    @a8.a_2
    private String foreignAlertText;


    public String getArticleListRectangleAdId() {
        return articleListRectangleAdId;
    }


    public String getArticleTopBannerAdId() {
        return articleTopBannerAdId;
    }


    public String getAnalyticsKey() {
        return analyticsKey;
    }

    public int getActionsAdTrigger1() {
        return actionsAdTrigger1;
    }

    public int getActionsAdTrigger2() {
        return actionsAdTrigger2;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdArticles() {
        return adArticles;
    }

    /**
     * The getter name differs from the field adBigId; both refer to the "adbig" key.
     */
    public String getAdBig() {
        return adBigId;
    }

    public Integer getAdLaunchTimeout() {
        return adLaunchTimeout;
    }

    public String getAdSmallId() {
        return adSmallId;
    }

    public String getAdLaunch() {
        return adLaunch;
    }

    public String getForeignAlertText() {
        return foreignAlertText;
    }

    public String getBigAdId() {
        return bigAdId;
    }

    public String getBigAdPriority() {
        return bigAdPriority;
    }

    public String getConfigDate() {
        return configDate;
    }

    public Integer getDaysNumber() {
        return daysNumber;
    }

    public String getEveningHour() {
        return eveningHour;
    }

    public String getFanBigAdId() {
        return fanBigAdId;
    }

    public String getFanLaunch() {
        return fanLaunch;
    }

    public String getMapsUrl() {
        return mapsUrl;
    }

    public String getMapsLimits() {
        return mapsLimits;
    }

    public String getHour() {
        return hour;
    }

    public String getInterstitialAdId() {
        return interstitialAdId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTrackingKey() {
        return trackingKey;
    }

    public String getMaxBigAds() {
        return maxBigAds;
    }

    public String getMorningHour() {
        return morningHour;
    }

    public String getNightHour() {
        return nightHour;
    }

    public String getNoonHour() {
        return noonHour;
    }

    public String getPremiumLink() {
        return premiumLink;
    }

    public String getRestBannerAdId() {
        return restBannerAdId;
    }

    public String getSeason() {
        return season;
    }
}

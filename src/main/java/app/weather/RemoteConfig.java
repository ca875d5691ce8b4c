/*
 * Gson model of a remote configuration document: ad unit ids with their launch, priority, interval
 * and flag settings, day-part hour strings, keys, URLs and texts. It has getters only, so every
 * value comes from deserialization. Object-typed fields are null when their key is missing, while
 * the two primitive int fields are 0. Every field carries @Expose, so each one is read whether or
 * not the Gson instance excludes fields without that annotation.
 */
package app.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteConfig  {
    @SerializedName("ARTICLE_LIST_RECTANGLE")
    @Expose
    private String articleListRectangleAdId;
    @SerializedName("ARTICLE_TOP_BANNER")
    @Expose
    private String articleTopBannerAdId;
    @SerializedName("INTERSITIEL")
    @Expose
    private String interstitialAdId;
    @SerializedName("REST_BANNER")
    @Expose
    private String restBannerAdId;
    /**
     * Kept as the received text; nothing here parses it as a date.
     */
    @SerializedName("date")
    @Expose
    private String configDate;
    @SerializedName("bigaddid")
    @Expose
    private String bigAdId;
    @SerializedName("season")
    @Expose
    private String season;
    /**
     * Integer rather than int, so it is null when the key is absent, and unboxing it without a
     * check throws NullPointerException.
     */
    @SerializedName("adlaunchtimeout")
    @Expose
    private Integer adLaunchTimeout;
    @SerializedName("ad")
    @Expose
    private String adUnit;
    @SerializedName("bigadpriority")
    @Expose
    private String bigAdPriority;
    @SerializedName("fanbig")
    @Expose
    private String fanBigAdId;
    @SerializedName("alaunch")
    @Expose
    private String adLaunch;
    @SerializedName("flaunch")
    @Expose
    private String fanLaunch;
    @SerializedName("adbig")
    @Expose
    private String adBigId;
    @SerializedName("adsmall")
    @Expose
    private String adSmallId;
    @SerializedName("adarticles")
    @Expose
    private String adArticles;
    /**
     * Text, not a number; any numeric use needs parsing first.
     */
    @SerializedName("maxbigads")
    @Expose
    private String maxBigAds;
    /**
     * These primitive ints default to 0 when the key is missing, so 0 and an absent key cannot be
     * told apart.
     */
    @SerializedName("actionsadtrigger1")
    @Expose
    private int actionsAdTrigger1;
    @SerializedName("actionsadtrigger2")
    @Expose
    private int actionsAdTrigger2;
    /**
     * The four day-part hours and the general hour are separate Strings, each null when absent,
     * with no shared default.
     */
    @SerializedName("nighthour")
    @Expose
    private String nightHour;
    @SerializedName("noonhour")
    @Expose
    private String noonHour;
    @SerializedName("eveninghour")
    @Expose
    private String eveningHour;
    @SerializedName("morninghour")
    @Expose
    private String morningHour;
    @SerializedName("hour")
    @Expose
    private String hour;
    @SerializedName("prem")
    @Expose
    private String premiumLink;
    /**
     * Integer like adLaunchTimeout, so it is null when absent.
     */
    @SerializedName("daysnumber")
    @Expose
    private Integer daysNumber;
    /**
     * Both keys are stored and returned verbatim, with no checking here.
     */
    @SerializedName("mtk")
    @Expose
    private String trackingKey;
    @SerializedName("atk")
    @Expose
    private String analyticsKey;
    /**
     * The maps URL and its limits arrive as plain text with no format check.
     */
    @SerializedName("gmaps")
    @Expose
    private String mapsUrl;
    @SerializedName("gmapslimits")
    @Expose
    private String mapsLimits;
    @SerializedName("im")
    @Expose
    private String imageUrl;
    @SerializedName("alerttextforeign")
    @Expose
    private String foreignAlertText;
    /**
     * The intervals, the refresh time ("no", "infinite" or seconds) and the cache duration arrive
     * as Strings; the flags are "1" when on.
     */
    @SerializedName("updatemessage")
    @Expose
    private String updateMessage;
    @SerializedName("bannerinterval")
    @Expose
    private String bannerInterval;
    @SerializedName("interstitialinterval")
    @Expose
    private String interstitialInterval;
    @SerializedName("nativeinterval")
    @Expose
    private String nativeInterval;
    @SerializedName("rewardedinterval")
    @Expose
    private String rewardedInterval;
    @SerializedName("appopeninterval")
    @Expose
    private String appOpenInterval;
    @SerializedName("refreshtime")
    @Expose
    private String refreshTime;
    @SerializedName("bannerflag")
    @Expose
    private String bannerFlag;
    @SerializedName("interstitialflag")
    @Expose
    private String interstitialFlag;
    @SerializedName("nativeflag")
    @Expose
    private String nativeFlag;
    @SerializedName("rewardedflag")
    @Expose
    private String rewardedFlag;
    @SerializedName("appopenflag")
    @Expose
    private String appOpenFlag;
    @SerializedName("premiumflag")
    @Expose
    private String premiumFlag;
    @SerializedName("radarflag")
    @Expose
    private String radarFlag;
    @SerializedName("alertsflag")
    @Expose
    private String alertsFlag;
    @SerializedName("nativeunitid")
    @Expose
    private String nativeUnitId;
    @SerializedName("rewardedunitid")
    @Expose
    private String rewardedUnitId;
    @SerializedName("appopenunitid")
    @Expose
    private String appOpenUnitId;
    @SerializedName("splashunitid")
    @Expose
    private String splashUnitId;
    @SerializedName("sharetext")
    @Expose
    private String shareText;
    @SerializedName("contactemail")
    @Expose
    private String contactEmail;
    @SerializedName("privacyurl")
    @Expose
    private String privacyUrl;
    @SerializedName("termsurl")
    @Expose
    private String termsUrl;
    @SerializedName("cacheduration")
    @Expose
    private String cacheDuration;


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
     * Returns adBigId, read from the "adbig" key, not the "bigaddid" key behind getBigAdId.
     */
    public String getAdBig() {
        return adBigId;
    }

    /**
     * May be null; check it before unboxing to int.
     */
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

    /**
     * May be null when the key is missing.
     */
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

    /**
     * Reads the "hour" key, which is separate from the four day-part hours.
     */
    public String getHour() {
        return hour;
    }

    /**
     * Reads the key spelled INTERSITIEL.
     */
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

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getBannerInterval() {
        return bannerInterval;
    }

    public String getInterstitialInterval() {
        return interstitialInterval;
    }

    public String getNativeInterval() {
        return nativeInterval;
    }

    public String getRewardedInterval() {
        return rewardedInterval;
    }

    public String getAppOpenInterval() {
        return appOpenInterval;
    }

    /**
     * Raw text; callers decide how to read "no", "infinite" or a number.
     */
    public String getRefreshTime() {
        return refreshTime;
    }

    /**
     * Raw flag text; comparing it with "1" is up to the caller, as for every flag getter below.
     */
    public String getBannerFlag() {
        return bannerFlag;
    }

    public String getInterstitialFlag() {
        return interstitialFlag;
    }

    public String getNativeFlag() {
        return nativeFlag;
    }

    public String getRewardedFlag() {
        return rewardedFlag;
    }

    public String getAppOpenFlag() {
        return appOpenFlag;
    }

    public String getPremiumFlag() {
        return premiumFlag;
    }

    public String getRadarFlag() {
        return radarFlag;
    }

    public String getAlertsFlag() {
        return alertsFlag;
    }

    public String getNativeUnitId() {
        return nativeUnitId;
    }

    public String getRewardedUnitId() {
        return rewardedUnitId;
    }

    public String getAppOpenUnitId() {
        return appOpenUnitId;
    }

    public String getSplashUnitId() {
        return splashUnitId;
    }

    public String getShareText() {
        return shareText;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    /**
     * Returned as the raw String, with no conversion of units.
     */
    public String getCacheDuration() {
        return cacheDuration;
    }
}

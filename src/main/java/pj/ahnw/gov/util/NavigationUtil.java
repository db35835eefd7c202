/*
 * Builds a fixed catalogue of thirteen navigation entries, each pairing an id, a title, a screen
 * class, an icon and a timestamp, and serves them as lazily built lists: a ten-entry default set,
 * the full set, and a search copy of the full set. getConfigurationNavigations reads the user's
 * saved set through a lazily created NavigationDBService and writes the defaults to the database
 * when it is empty. Every list holds the same static model objects, so a change made through
 * addTargeForModel shows up in each list. AhnwApplication.styleModel must be set before this class
 * is first loaded, because the static fields read it.
 */
package pj.ahnw.gov.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.CustomNavigationActivity;
import pj.ahnw.gov.activity.fragment.BcchClassifyFM;
import pj.ahnw.gov.activity.fragment.BuyHomePageFM;
import pj.ahnw.gov.activity.fragment.CustomInfoFM;
import pj.ahnw.gov.activity.fragment.ExpertAdviceFM;
import pj.ahnw.gov.activity.fragment.ExpertPersonalCenterFM;
import pj.ahnw.gov.activity.fragment.MarketAnalysisFM;
import pj.ahnw.gov.activity.fragment.MeteorologicalAgricultureFM;
import pj.ahnw.gov.activity.fragment.MyConsultationFM;
import pj.ahnw.gov.activity.fragment.NyzxFragment;
import pj.ahnw.gov.activity.fragment.PageExpertVideoFm;
import pj.ahnw.gov.activity.fragment.RuralImpressionFM;
import pj.ahnw.gov.activity.fragment.SkinFM;
import pj.ahnw.gov.database.NavigationDBService;
import pj.ahnw.gov.model.NavigationModel;

public class NavigationUtil {

    /**
     * Timestamps are text at minute precision; this one formatter serves both the class-load time
     * below and updateLastTime.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Computed once when the class loads, so every static entry starts with the same lastTime
     * rather than the time it is shown.
     */
    private static String lastTime = dateFormat.format(new Date());

    private static List<NavigationModel> defalutNavigatios;
    private static List<NavigationModel> allNavigatios;

    /**
     * A separate list object built once from getAllNavigations: it holds the same elements, but
     * adding to or removing from one list does not touch the other.
     */
    private static List<NavigationModel> searchAllNavigatios;
    private static NavigationDBService dbService = null;

    /**
     * Ids 1 to 13 are what addTargeForModel and the database lookups match on; entries 1 to 9 take
     * their icon from the style model as it is at class load, and entries 10 to 13 take fixed
     * drawables.
     */
    private static NavigationModel agricultureNews = new NavigationModel(1, "农业资讯", NyzxFragment.class,
            AhnwApplication.styleModel.nav_agricultureNews, null, lastTime);

    private static NavigationModel skin = new NavigationModel(2, "更换皮肤", SkinFM.class,
            AhnwApplication.styleModel.nav_skin, null, lastTime);

    private static NavigationModel expertAdvice = new NavigationModel(3, "专家咨询", ExpertAdviceFM.class,
            AhnwApplication.styleModel.nav_expertAdvice, null, lastTime);

    private static NavigationModel marketAnalysis = new NavigationModel(4, "行情分析", MarketAnalysisFM.class,
            AhnwApplication.styleModel.nav_marketAnalysis, null, lastTime);

    private static NavigationModel business = new NavigationModel(5, "我要买卖", BuyHomePageFM.class,
            AhnwApplication.styleModel.nav_business, null, lastTime);

    private static NavigationModel customInfo = new NavigationModel(6, "信息定制", CustomInfoFM.class,
            AhnwApplication.styleModel.nav_customInfo, null, lastTime);

    private static NavigationModel bcchDatabase = new NavigationModel(7, "病虫草害", BcchClassifyFM.class,
            AhnwApplication.styleModel.nav_bcchDatabase, null, lastTime);

    private static NavigationModel weather = new NavigationModel(8, "气象农业", MeteorologicalAgricultureFM.class,
            AhnwApplication.styleModel.nav_weather, null, lastTime);

    private static NavigationModel expertPersonalCenter = new NavigationModel(9, "专家中心", ExpertPersonalCenterFM.class,
            AhnwApplication.styleModel.nav_expertPersonalCenter, null, lastTime);
    
    private static NavigationModel expertVideo = new NavigationModel(10, "农网视频", PageExpertVideoFm.class,
            R.drawable.icon_expet_video, null, lastTime);
    
    private static NavigationModel ruralImpression = new NavigationModel(11, "乡村印象", RuralImpressionFM.class,
            R.drawable.icon_rural_impression, null, lastTime);
    
    private static NavigationModel consultation = new NavigationModel(12, "我要咨询", MyConsultationFM.class,
            R.drawable.icon_consultation, null, lastTime);

    private static NavigationModel navigation = new NavigationModel(13, "自定义导航", CustomNavigationActivity.class,
            R.drawable.icon_navigation, null, lastTime);

    /**
     * Holds 10 of the 13 entries, leaving out skin, customInfo and expertPersonalCenter. The
     * cached list itself is returned, so a caller that modifies it changes the defaults for later
     * calls.
     */
    public static List<NavigationModel> getDefaultNavigations() {
        if (defalutNavigatios == null) {
            defalutNavigatios = new ArrayList<NavigationModel>();
            defalutNavigatios.add(weather);
            defalutNavigatios.add(agricultureNews);
            defalutNavigatios.add(expertVideo);
            defalutNavigatios.add(expertAdvice);
            defalutNavigatios.add(business);
            defalutNavigatios.add(marketAnalysis);
            defalutNavigatios.add(bcchDatabase);
            defalutNavigatios.add(consultation);
            defalutNavigatios.add(ruralImpression);
            defalutNavigatios.add(navigation);
        }
        return defalutNavigatios;
    }

    public static List<NavigationModel> getConfigurationNavigations() {
        // A null or empty result means nothing is saved yet. The defaults are written to the
        // database and returned, so the next call reads them back from storage.
        List<NavigationModel> models = getDBService().getAllNavigationModels();
        if (models == null || models.size() <= 0) {
            models = getDefaultNavigations();
            getDBService().saveAllNavigationModels(models);
        }
        return models;
    }

    /**
     * All 13 entries, in an order that differs from the defaults; for example, skin sits right
     * after expertVideo and marketAnalysis comes before business. getAddNavigations walks this
     * order.
     */
    public static List<NavigationModel> getAllNavigations() {
        if (allNavigatios == null) {
            allNavigatios = new ArrayList<NavigationModel>();
            allNavigatios.add(weather);
            allNavigatios.add(agricultureNews);
            allNavigatios.add(expertVideo);
            allNavigatios.add(skin);
            allNavigatios.add(expertAdvice);
            allNavigatios.add(marketAnalysis);
            allNavigatios.add(business);
            allNavigatios.add(customInfo);
            allNavigatios.add(bcchDatabase);
            allNavigatios.add(consultation);
            allNavigatios.add(ruralImpression);
            allNavigatios.add(expertPersonalCenter);
            allNavigatios.add(navigation);
        }
        return allNavigatios;
    }

    public static List<NavigationModel> getAllNavigationsForSearch() {
        if (searchAllNavigatios == null) {
            searchAllNavigatios = new ArrayList<NavigationModel>();
            searchAllNavigatios.addAll(getAllNavigations());
        }
        return searchAllNavigatios;
    }

    /**
     * Plain substring match on the title. An empty string matches all 13 entries, and a null
     * argument throws NullPointerException from contains.
     */
    public static List<NavigationModel> searchNavigations(String serarchContent) {
        List<NavigationModel> models = new ArrayList<NavigationModel>();
        for (NavigationModel model : getAllNavigationsForSearch()) {
            if (model.title.contains(serarchContent)) {
                models.add(model);
            }
        }
        return models;
    }

    /**
     * Maps a model, such as one read back from the database, onto the shared static entry with the
     * same id: its position and lastTime are copied onto that entry, which is then returned.
     * Returns null when no entry has the id, for example id 14.
     */
    public static NavigationModel addTargeForModel(NavigationModel beforeModel) {
        // Assigning here makes sure the lazy list exists before iterating.
        allNavigatios = getAllNavigations();
        NavigationModel afterModel = null;
        for (Iterator<NavigationModel> iterator = allNavigatios.iterator(); iterator.hasNext();) {
            afterModel = iterator.next();
            if (afterModel.id == beforeModel.id) {
                afterModel.position = beforeModel.position;
                afterModel.lastTime = beforeModel.lastTime;
                return afterModel;
            }
        }
        return null;
    }

    public static NavigationDBService getDBService() {
        if (dbService == null) {
            dbService = new NavigationDBService();
        }
        return dbService;
    }

    /**
     * Stores the current time for this id in the database only; the in-memory models keep their
     * old lastTime.
     */
    public static void updateLastTime(int navid) {
        getDBService().updateLastTime(navid, dateFormat.format(new Date()));
    }

    /**
     * Lists the entries the user has not saved yet. Each of the 13 is looked up by id, one
     * database query per entry, and is kept when the lookup returns null.
     */
    public static List<NavigationModel> getAddNavigations() {
        List<NavigationModel> models = new ArrayList<NavigationModel>();
        for (NavigationModel model : getAllNavigations()) {
            NavigationModel tempModel = getDBService().getSingleMode(model.id);
            if (tempModel == null)
                models.add(model);
        }
        return models;
    }
}

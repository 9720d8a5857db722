/*
 * Stores dial-prefix routes in the app database and builds the list shown to the user. Rows are
 * tagged through custom: "0" for routes fetched from the server and "1" for routes the user added.
 * fetchRoutesFromServer replaces all "0" rows. User edits go through addCustomRoute, updateRoute
 * and deleteRoute, and each of these rebuilds the shared routeCache. buildRouteList wraps the
 * stored rows between a no-prefix entry and a custom entry.
 */
package app.login;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.RouteModel;

import java.util.ArrayList;
import java.util.List;

import log.Logger;
import app.db.AppDatabase;

public class RouteManager {
    private static volatile RouteManager instance;

    /**
     * 获取单例实例的方法
     */
    public static RouteManager getInstance() {
        if (instance == null) {
            synchronized (RouteManager.class) {
                if (instance == null) {
                    instance = new RouteManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static and returned by reference from buildRouteList, so any list a caller holds is cleared
     * and refilled by every later rebuild.
     */
    private static List<RouteModel> routeCache = new ArrayList<>();

    private void resetServerRoutes() {
        AppDatabase.getInstance().getDatabase().routeDao().deleteByCustom("0");
    }

    /**
     * Forces the server tag on each row and writes back the id that the insert returns.
     */
    private void saveRoutes(List<RouteModel> routeList) {
        if (!CollectionUtils.isNotEmpty(routeList)) {
            return;
        }

        for (RouteModel route : routeList) {
            route.setCustom("0");
            route.setId(AppDatabase.getInstance().getDatabase().routeDao().insert(route));
        }
    }

    public void refreshRoutes() {
        queryRoutes(false);
    }

    public void clearRoutes() {
        AppDatabase.getInstance().getDatabase().routeDao().deleteAll();
    }

    /**
     * Deletes by id whatever the row's tag, then rebuilds the cached list.
     */
    public void deleteRoute(Context context, Long id) {
        AppDatabase.getInstance().getDatabase().routeDao().deleteById(id);
        buildRouteList(context);
    }

    public List<RouteModel> queryRoutes(boolean isCustom) {
        return isCustom ? AppDatabase.getInstance().getDatabase().routeDao().queryByCustom("1") : AppDatabase.getInstance().getDatabase().routeDao().queryAll();
    }

    /**
     * The two server types answer in different JSON shapes. The supported server returns an
     * errcode plus outbound_first_dial_pattern, with route_name and first_dial_pattern per entry.
     * The other returns a data array that maps straight onto RouteModel.
     */
    public void fetchRoutesFromServer() {
        List<RouteModel> routeList = new ArrayList<>();
        if (LoginManager.getInstance().isSupportedServer()) {
            ResultModel resultModel = AppSdk.getRoutesBlock(1);
            if (resultModel != null && resultModel.getCode() == 0) {
                String object = resultModel.getObject().toString();
                if (!TextUtils.isEmpty(object)) {
                    JSONObject jsonObject = JSON.parseObject(object);
                    Logger.debug("PSeries getRoutesBlock json:%s", JSON.toJSONString(jsonObject));
                    int errcode = jsonObject.getIntValue("errcode");
                    if (errcode == 0 && jsonObject.containsKey("outbound_first_dial_pattern")) {
                        JSONArray data = jsonObject.getJSONArray("outbound_first_dial_pattern");
                        if (CollectionUtils.isNotEmpty(data)) {
                            for (JSONObject obj : (Iterable<JSONObject>) (Iterable) data) {
                                RouteModel route = new RouteModel();
                                route.setName(obj.getString("route_name"));
                                route.setPrefix(obj.getString("first_dial_pattern"));
                                route.setCustom("0");
                                routeList.add(route);
                            }
                        }
                    }
                }
            }
        } else {
            ResultModel resultModel = AppSdk.getRoutesBlock(0);
            if (resultModel != null && resultModel.getObject() != null && !TextUtils.isEmpty(resultModel.getObject().toString())) {
                routeList = JSON.parseObject(resultModel.getObject().toString()).getJSONArray("data").toJavaList(RouteModel.class);
                Logger.info("SSeries getRoutesBlock json:%s", resultModel.getObject().toString());
            }
        }

        // Server rows are deleted even when the fetch produced nothing, so an empty or failed
        // answer leaves only user routes stored.
        resetServerRoutes();

        if (CollectionUtils.isNotEmpty(routeList)) {
            Logger.info("getFromServer  routeList is not null");
            saveRoutes(routeList);
        }
    }

    /**
     * Example: two server rows and one user row give five entries: no-prefix, the three stored
     * rows in the order queryAll returns them, then custom. The first entry is tagged "1" and the
     * last "2"; both have an empty prefix and are never written to the database.
     */
    public List<RouteModel> buildRouteList(Context context) {
        routeCache.clear();

        List<RouteModel> routeList = queryRoutes(false);
        RouteModel notUseRoute = new RouteModel();
        notUseRoute.setPrefix("");
        notUseRoute.setCustom("1");
        notUseRoute.setName(context.getString(R.string.call_prefix_without));
        routeCache.add(notUseRoute);

        if (CollectionUtils.isNotEmpty(routeList)) {
            routeCache.addAll(routeList);
        }

        RouteModel customRoute = new RouteModel();
        customRoute.setPrefix("");
        customRoute.setCustom("2");
        customRoute.setName(context.getString(R.string.call_prefix_custom));
        routeCache.add(customRoute);

        return routeCache;
    }

    public void addCustomRoute(Context context, RouteModel route) {
        // A route with no name or no prefix is dropped without error, and the list is not rebuilt.
        if (route == null || TextUtils.isEmpty(route.getName()) || TextUtils.isEmpty(route.getPrefix())) {
            return;
        }

        route.setCustom("1");
        route.setId(AppDatabase.getInstance().getDatabase().routeDao().insert(route));

        buildRouteList(context);
    }

    /**
     * Counts user rows ("1") with the given prefix (isP) or name (otherwise); a positive count
     * means the value is already used.
     */
    public int deleteRoutesByType(boolean isP, String firstDialPattern) {
        if (isP) {
            return AppDatabase.getInstance().getDatabase().routeDao().deleteForPSeries("1", firstDialPattern);
        } else {
            return AppDatabase.getInstance().getDatabase().routeDao().deleteForSSeries("1", firstDialPattern);
        }
    }

    /**
     * Returns the name of the row that queryByPrefix finds for the prefix, or null when none
     * matches.
     */
    public String getRouteName(String firstDialPattern) {
        RouteModel route = AppDatabase.getInstance().getDatabase().routeDao().queryByPrefix(firstDialPattern);
        if (route != null) {
            return route.getName();
        }
        return null;
    }

    public void updateRoute(Context context, RouteModel route) {
        // Same validation as addCustomRoute: a route missing its name or prefix is ignored and the
        // cache is left as it was.
        if (route == null || TextUtils.isEmpty(route.getName()) || TextUtils.isEmpty(route.getPrefix())) {
            return;
        }

        AppDatabase.getInstance().getDatabase().routeDao().update(route);

        buildRouteList(context);
    }
}

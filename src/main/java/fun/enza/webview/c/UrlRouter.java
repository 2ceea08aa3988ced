package fun.enza.webview.c;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlRouter {
    //可适配的url
    List<String> schemes;
    //注册的控制器
    Map<String, UrlController> controllers;
    public UrlRouter() {
        this.schemes = new ArrayList<>();
        this.controllers = new HashMap<>();
    }

    /**
     * 处理url
     * @param url url
     * @return url是否进入路由
     */
    public boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String controllerName;
        String action;
        String argument;
        //如果无法处理这种scheme，直接放行
        if (schemes.indexOf(scheme) == -1) {
            return false;
        }
        controllerName = uri.getHost();
        // The path must hold at least one segment. For example, "/buy/1" splits into "", "buy",
        // "1", so the action is "buy". A URL without one is not routed.
        String[] segments = uri.getPath() == null ? new String[0] : uri.getPath().split("/");
        if (segments.length < 2) {
            return false;
        }
        action = segments[1];
        argument = uri.getQueryParameter("argument");

        if (controllers.containsKey(controllerName)) {
            // The controller's result is returned unchanged, so false means the URL was not
            // handled.
            return controllers.get(controllerName).invoke(action, argument, uri.getQuery());
        }
        return false;
    }

    /**
     * 添加识别的scheme
     * @param scheme 要识别的scheme
     */
    public void addScheme(String scheme) {
        this.schemes.add(scheme);
    }

    /**
     * 注册url对应的对象和方法
     * @param controller 以其名称（url中的host）注册的控制器
     */
    public void registerController(UrlController controller) {
        // A second controller with the same name replaces the first.
        this.controllers.put(controller.getControllerName(), controller);
    }
}

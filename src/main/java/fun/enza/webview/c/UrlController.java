package fun.enza.webview.c;

/**
 * Controllers are looked up by the URL host. Returning false from invoke makes handleUrl return
 * false.
 */
public interface UrlController {
    /**
     * 通过host来分发要处理的控制器
     * @return 控制器的名称，在Url中称为host
     */
    public String getControllerName();

    /**
     * 由控制器处理不同的pathItems，下文简称为action
     * @param action 执行action，即pathItems的第一个元素
     * @param argument 传递的参数
     * @param part url的完整query字符串
     * @return 是否处理掉了url
     */
    public boolean invoke(String action, String argument, String part);
}

// Plain stand-in for the unavailable ad SDK: something that acts on an ad's click URL.
package adhandler;

public interface UrlHandler {
    HandleResult handle(String url);
}

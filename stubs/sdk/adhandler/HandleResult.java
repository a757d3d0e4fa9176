// Plain stand-in for the unavailable ad SDK: the outcome of handling a click URL.
package adhandler;

public enum HandleResult {
    SUCCESS
}

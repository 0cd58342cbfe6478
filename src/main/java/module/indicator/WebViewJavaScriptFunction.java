/*
 * Callback taking a single string key, as its method name suggests, from JavaScript.
 */
package module.indicator;

public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String key);

}

/*
 * The screen name and first parameter that Navigator.openDeeplink writes into the deeplink URI.
 */
package co.classplus.app.data.model.common.deeplink;

public class DeeplinkModel {
    public String screen;
    public String paramOne;
}

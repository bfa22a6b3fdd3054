/*
 * Immutable description of one advertised app, with toString joining the four fields with
 * semicolons. The engine appends fullAdLink to the sources base link to build the image URL.
 */
package pl.weldevo.netigenads;

class ApplicationAd {

    public final String packageName;
    public final String appName;
    public final String iconLink;
    public final String fullAdLink;

    ApplicationAd(String packageName, String appName, String iconLink, String fullAdLink) {
        this.packageName = packageName;
        this.appName = appName;
        this.iconLink = iconLink;
        this.fullAdLink = fullAdLink;
    }

    @Override
    public String toString() {
        return "ApplicationAd(" + packageName + ";" + appName + ";" + iconLink + ";" + fullAdLink + ")";
    }
}

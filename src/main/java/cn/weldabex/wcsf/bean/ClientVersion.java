/*
 * Read-only holder for a release's version, name, description, download URL and force-update flag,
 * all strings. It has no setters, so the tests fill it through Gson, which sets the private fields
 * directly.
 */
package cn.weldabex.wcsf.bean;

/**
 * 服务器返回的最新版本
 */
public class ClientVersion {
    private String version;
    private String name;
    private String vdescribe;
    private String enclosureUrl;
    private String forceupdate;

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getVdescribe() {
        return vdescribe;
    }

    public String getEnclosureUrl() {
        return enclosureUrl;
    }

    public String getForceupdate() {
        return forceupdate;
    }
}

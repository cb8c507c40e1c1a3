// Stand-in of the host platform's API (kd.bos), written from this project's calls only.
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public String getLangTag() {
        return name();
    }
}

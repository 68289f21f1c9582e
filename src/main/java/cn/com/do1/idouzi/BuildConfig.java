package cn.com.do1.idouzi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

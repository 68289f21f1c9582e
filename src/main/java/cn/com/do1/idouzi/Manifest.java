/*
 * Holds a permission name string as a constant in a nested class.
 */
package cn.com.do1.idouzi;

public final class Manifest { 
    public final static class permission { 
        public final static String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    } 
}

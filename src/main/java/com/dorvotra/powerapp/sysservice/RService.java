/*
 * Builds a map from resource keys such as "R.string.app_name" to their integer ids by reflecting
 * over the nested classes of a package's R class; init fills the map and getRID looks keys up.
 */
package com.dorvotra.powerapp.sysservice;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class RService {
    public Map<String, Integer> mMapID = new HashMap<String, Integer>();
    public String mSpackage = "";

    public Integer getRID(String key) {
        return this.mMapID.get(key);
    }

    public void init(String packageName) {
        this.mSpackage = packageName;
        Class obj;
        try {
            obj = Class.forName(this.mSpackage + ".R");
            Class[] arrayOfClass = obj.getClasses();
            for (Class c : arrayOfClass) {
                Field[] arrayOfField = c.getDeclaredFields();
                for (Field f : arrayOfField) {
                    // The key drops the outer class prefix up to "$", so nested class
                    // "pkg.R$layout" with field "main" gives "R.layout.main".
                    String key = "R." + c.getName().substring(c.getName().indexOf("$") + 1) + "." + f.getName();
                    try {
                        int id = f.getInt(obj);
                        mMapID.put(key, id);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (ClassNotFoundException | IllegalArgumentException e) {
        }
    }
}

/*
 * Names, by class, the Resource and database helper implementations the shared application code
 * uses, so the 沂南 build gets its own texts, pictures and database.
 */
package com.caldanor.dangzheng.yinan;

import com.caldanor.dangzheng.base.DangZhengApplication;

/**
 * The 沂南 app: its resources and its database.
 */
public class YiNanApplication extends DangZhengApplication {

    @Override
    protected String getResourceImplClassName() {
        return YiNanResource.class.getName();
    }

    @Override
    protected String getDataBaseHelperImplClassName() {
        return YiNanDatabaseHelper.class.getName();
    }
}
